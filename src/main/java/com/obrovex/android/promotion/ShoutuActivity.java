/*
 * Shows the user's own code with two copy controls, the reward rules text, a help button that
 * opens PromoRuleActivity, and five share buttons. The code comes from Config._userInfo only when
 * Config._isLogin is true. Both copy controls copy whatever code_tv currently shows. The rules
 * text is built from Config._devoteConfBean in the same way as PromoRuleActivity, and each share
 * button passes a fixed SHARE_MEDIA target to share.
 */
package com.obrovex.android.promotion;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.base.Config;

public class ShoutuActivity extends BaseActivity {

    public static void open(Context context) {
        context.startActivity(new Intent(context, ShoutuActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoutu);
        initView();
    }

    private void initView() {
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Declared final so the copy click listeners can read it.
        final TextView codeTv = findViewById(R.id.code_tv);
        // When not logged in, code_tv keeps its layout text, and the copy controls copy that text
        // instead.
        if (Config._isLogin) {
            codeTv.setText(Config._userInfo.getPromo_code());
        }
        findViewById(R.id.code_copy_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the displayed text rather than reading Config again, so the clipboard
                // receives exactly what the user sees.
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("我的推荐码", codeTv.getText().toString());
                clipboardManager.setPrimaryClip(clipData);
                showToast("您的推荐码已成功复制到剪贴板");
            }
        });

        // A second control with the same copy behaviour as code_copy_tv.
        findViewById(R.id.copy_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("我的推荐码", codeTv.getText().toString());
                clipboardManager.setPrimaryClip(clipData);
                showToast("您的推荐码已成功复制到剪贴板");
            }
        });

        findViewById(R.id.help_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromoRuleActivity.open(ShoutuActivity.this);
            }
        });

        TextView rateTv = findViewById(R.id.rate_tv);
        // If Config._devoteConfBean is null, rate_tv keeps its layout text; the value is read only
        // once, during onCreate.
        if (Config._devoteConfBean != null) {
            String tudiLimit = Config._devoteConfBean.getDevoteAmountLimit();
            String tudiRate = Config._devoteConfBean.getTudiDevoteRate();
            String tusunLimit = Config._devoteConfBean.getDevoteAmountLimit();
            String tusunRate = Config._devoteConfBean.getTusunDevoteRate();
            // The two numbered lines are separated by a blank line, and each value is inserted as
            // the getter returns it.
            String rateStr = "4.每当徒弟完成日常任务，获得超过" + tudiLimit + "好看头条时，您还能得到TA的" + tudiRate + "倍同等好看头条奖励。\n\n" +
                    "5.每当徒孙完成日常任务，获得超过" + tusunLimit + "好看头条时，您还能得到TA的" + tusunRate + "倍同等好看头条奖励。";
            rateTv.setText(rateStr);
        }
        // Buttons 0 to 4 map to WEIXIN_CIRCLE, WEIXIN, QQ, SINA and GENERIC; swapping these ids in
        // the layout changes which target a button shares to.
        findViewById(R.id.imageView_share_0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        });
        findViewById(R.id.imageView_share_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SHARE_MEDIA.WEIXIN);
            }
        });
        findViewById(R.id.imageView_share_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SHARE_MEDIA.QQ);
            }
        });
        findViewById(R.id.imageView_share_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SHARE_MEDIA.SINA);
            }
        });
        findViewById(R.id.imageView_share_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SHARE_MEDIA.GENERIC);
            }
        });
    }
}
