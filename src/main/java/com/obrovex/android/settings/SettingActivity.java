/*
 * Shows the settings screen with a back button and a logout button. Logout clears the static login
 * state in Config, removes the stored user JSON, and then closes the screen.
 */
package com.obrovex.android.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.base.Config;
import com.obrovex.android.request.bean.UserBean;
import com.obrovex.android.utils.LocalDataUtil;

public class SettingActivity extends BaseActivity {

    public static void open(Activity activity) {
        Intent intent = new Intent(activity, SettingActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.logout_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }

    private void logout() {
        // Clears memory first and storage second; after this, UserBean.localUserBean returns null
        // because its key no longer holds a value.
        Config._isLogin = false;
        Config._userInfo = null;
        Config._userToken = "";
        // Config.saveLocalUserInfo saved the user under its class name
        LocalDataUtil.removeKey(this, UserBean.class.getName());
        finish();
    }
}
