/*
 * Shows a fixed help screen for user levels, opened through the static open helper, whose only
 * behaviour is a back button that closes it.
 */
package com.obrovex.android.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;

public class UlevelHelpActivity extends BaseActivity {

    public static void open(Context context) {
        context.startActivity(new Intent(context, UlevelHelpActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ulevel_help);
        initView();
    }

    /**
     * Binds the layout's back button to finish, returning to whichever screen opened this one.
     */
    private void initView() {
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
