/*
 * Shows the reward rules, building the text from Config._devoteConfBean when that bean is set;
 * otherwise rate_tv keeps the text from its layout.
 */
package com.obrovex.android.promotion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.base.Config;

public class PromoRuleActivity extends BaseActivity {

    public static void open(Context context) {
        context.startActivity(new Intent(context, PromoRuleActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_rule);
        initView();
    }

    private void initView() {
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView rateTv = findViewById(R.id.rate_tv);
        // Read once, at creation, so later changes to Config._devoteConfBean show only when the
        // activity is created again.
        if (Config._devoteConfBean != null) {
            String tudiLimit = Config._devoteConfBean.getDevoteAmountLimit();
            String tudiRate = Config._devoteConfBean.getTudiDevoteRate();
            String tusunLimit = Config._devoteConfBean.getDevoteAmountLimit();
            String tusunRate = Config._devoteConfBean.getTusunDevoteRate();
            // Limits and rates are inserted exactly as the getters return them; a limit of "100"
            // and a rate of "0.2" appear in the sentences as 100 and 0.2.
            String rateStr = "每当徒弟完成日常任务获得超过" + tudiLimit + "好看头条时，师傅能得到徒弟的" + tudiRate + "倍同等好看头条奖励。\n" +
                    "每当徒孙完成日常任务获得超过" + tusunLimit + "好看头条时，师祖能得到徒孙的" + tusunRate + "倍同等好看头条奖励。";
            rateTv.setText(rateStr);
        }
    }
}
