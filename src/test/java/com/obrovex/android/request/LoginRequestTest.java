/*
 * Tests of the login requests in RequestApis against a local ApiServer, started once for the
 * class. Each test requests an SMS code, reads the code the server issued back through
 * server.smsCode, and logs in with it or with a code that differs from it.
 * Config.saveLocalUserInfo stores the user, and the tests check the static Config fields, the user
 * read back from storage, and the auth request. One test clears the static fields and reruns the
 * application's onCreate to stand for a restart.
 */
package com.obrovex.android.request;

import android.content.Context;

import com.obrovex.android.base.Config;
import com.obrovex.android.request.bean.UserBean;
import com.obrovex.android.server.ApiServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginRequestTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() {
        server = ApiServer.start();
    }

    @Test
    public void smsLoginStoresUserAndTokenIsSentNext() {
        Context context = RuntimeEnvironment.getApplication();
        RequestApis api = RequestFactory.getInstance().api();
        String phone = "13800001111";
        // The code must be requested first; only then does server.smsCode have a code for this
        // phone.
        assertTrue(api.sendSmsCode(phone, phone).blockingFirst().isSuccess());

        BaseResponse<UserBean> login = api.loginByCode(phone, phone, server.smsCode(phone)).blockingFirst();
        assertTrue(login.getRm(), login.isSuccess());
        // Saving the returned user sets Config._isLogin and stores the user, which localUserBean
        // reads back.
        Config.saveLocalUserInfo(context, login.getData());
        assertTrue(Config._isLogin);
        assertEquals(login.getData().getId(), UserBean.localUserBean(context).getId());

        // auth is called after saving and answers with this phone, so the request is made as the
        // logged-in user.
        BaseResponse<UserBean> auth = api.auth().blockingFirst();
        assertTrue(auth.isSuccess());
        assertEquals(phone, auth.getData().getPhone());
    }

    @Test
    public void loginSurvivesARestart() {
        Context context = RuntimeEnvironment.getApplication();
        RequestApis api = RequestFactory.getInstance().api();
        String phone = "13800004444";
        api.sendSmsCode(phone, phone).blockingFirst();
        UserBean user = api.loginByCode(phone, phone, server.smsCode(phone)).blockingFirst().getData();
        Config.saveLocalUserInfo(context, user);

        Config._isLogin = false;
        Config._userInfo = null;
        Config._userToken = null;
        // Clearing the static fields and rerunning onCreate stands for a new process; the login
        // must come back from what saveLocalUserInfo stored.
        RuntimeEnvironment.getApplication().onCreate();

        assertTrue(Config._isLogin);
        assertEquals(user.getToken(), Config._userToken);
        assertEquals(phone, api.auth().blockingFirst().getData().getPhone());
    }

    @Test
    public void wrongCodeIsRefusedWithServerMessage() {
        RequestApis api = RequestFactory.getInstance().api();
        String phone = "13800002222";
        api.sendSmsCode(phone, phone).blockingFirst();
        // Picks whichever of two codes differs from the issued one, so the login below is always
        // wrong.
        String wrong = server.smsCode(phone).equals("0000") ? "1111" : "0000";

        BaseResponse<UserBean> login = api.loginByCode(phone, phone, wrong).blockingFirst();
        assertFalse(login.isSuccess());
        // getRm carries the server's message for the refusal unchanged.
        assertEquals("验证码错误", login.getRm());
    }
}
