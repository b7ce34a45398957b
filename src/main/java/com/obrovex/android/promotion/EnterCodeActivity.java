/*
 * Lets the user type a code and submit it through sendPromoCode. Empty input is refused locally
 * with a toast. Otherwise the request runs on the io scheduler and its result is handled on the
 * main thread. Success shows a toast and closes the screen; a non-success response shows the
 * server's message and keeps the screen open for another try.
 */
package com.obrovex.android.promotion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class EnterCodeActivity extends BaseActivity {

    public static void open(Context context) {
        context.startActivity(new Intent(context, EnterCodeActivity.class));
    }

    private EditText codeEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_code);
        initView();
    }

    private void initView() {
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        codeEt = findViewById(R.id.code_et);
        findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPromoCode();
            }
        });
    }

    private void submitPromoCode() {
        // Taken exactly as typed, without trimming, so input made only of spaces passes the
        // TextUtils.isEmpty check and is sent.
        String promoCode = codeEt.getText().toString();
        if (TextUtils.isEmpty(promoCode)) {
            showToast("请填写邀请码");
            return;
        }
        showToast("正在确认邀请码...");
        RequestFactory.getInstance().api().sendPromoCode(promoCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        if (response.isSuccess()) {
                            showToast("恭喜您拜师成功，快去向师父请教赚钱秘诀吧");
                            // Closes the screen only on success, so a rejected code leaves the
                            // input in place for correction.
                            finish();
                        } else {
                            showToast(response.getRm());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An Rx stream ends with either onError or onComplete, never both, so each
                        // one hides the progress dialog.
                        showToast("发生未知错误，请稍后重试");
                        hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }
}
