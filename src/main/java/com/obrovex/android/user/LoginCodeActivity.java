/*
 * Runs a slider captcha and reports the outcome to LoginActivity in the extra
 * login_code_valid_result: "1" after a match, "0" when the user backs out. The seek bar moves the
 * puzzle piece, and releasing the bar asks SwipeCaptchaView to check the position, which then
 * calls matchSuccess or matchFailed.
 */
package com.obrovex.android.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.mcxtzhang.captchalib.SwipeCaptchaView;
import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;

public class LoginCodeActivity extends BaseActivity {
    SwipeCaptchaView mSwipeCaptchaView;
    SeekBar mSeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_code);
        mSwipeCaptchaView = findViewById(R.id.swipeCaptchaView);
        mSeekBar = findViewById(R.id.dragBar);
        // A failed match draws a new puzzle and returns the bar to 0, so the user can try again
        // any number of times.
        mSwipeCaptchaView.setOnCaptchaMatchCallback(new SwipeCaptchaView.OnCaptchaMatchCallback() {
            @Override
            public void matchSuccess(SwipeCaptchaView swipeCaptchaView) {
                Intent data = new Intent();
                data.putExtra("login_code_valid_result", "1");
                setResult(LoginActivity.LOGIN_CODE_REQUEST_CODE, data);
                mSeekBar.setEnabled(false);
                finish();
            }

            @Override
            public void matchFailed(SwipeCaptchaView swipeCaptchaView) {
                mSwipeCaptchaView.createCaptcha();
                mSeekBar.setProgress(0);
            }
        });
        // The in-screen back button and onBackPressed both return "0", which makes LoginActivity
        // finish as well.
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                data.putExtra("login_code_valid_result", "0");
                setResult(LoginActivity.LOGIN_CODE_REQUEST_CODE, data);
                finish();
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mSwipeCaptchaView.setCurrentSwipeValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The bar's max is set to the captcha's max swipe value on every touch, so
                // progress maps one-to-one onto the swipe offset.
                mSeekBar.setMax(mSwipeCaptchaView.getMaxSwipeValue());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mSwipeCaptchaView.matchCaptcha();
            }
        });

        mSwipeCaptchaView.setImageResource(R.drawable.login_code_pic);
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("login_code_valid_result", "0");
        setResult(LoginActivity.LOGIN_CODE_REQUEST_CODE, data);
        super.onBackPressed();
    }
}
