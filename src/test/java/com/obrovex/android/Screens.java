package com.obrovex.android;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrovex.android.base.Config;
import com.obrovex.android.request.RequestApis;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.UserBean;
import com.obrovex.android.server.ApiServer;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: log a phone in on the local server, wait on the main looper for the app's Rx answers, and read the
 * texts on screen.
 */
public class Screens {

    // Logs the phone in with the SMS code the local server sent, and keeps the user as the login screen does
    public static UserBean login(String phone) throws Exception {
        ApiServer server = settle();
        RequestApis api = RequestFactory.getInstance().api();
        api.sendSmsCode(phone, phone).blockingFirst();
        UserBean user = api.loginByCode(phone, phone, server.smsCode(phone)).blockingFirst().getData();
        Config.saveLocalUserInfo(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /**
     * Lets the answers to an earlier test's requests arrive before this test sets its own user: the server has been
     * quiet for a while and the main looper has run what they posted. Otherwise a late answer (the Me tab's user/auth,
     * say) stores that earlier user as the logged-in one.
     */
    public static ApiServer settle() throws Exception {
        ApiServer server = ApiServer.start();
        waitFor(() -> server.quietMillis() > 300);
        return server;
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the screen");
            }
            Thread.sleep(20);
        }
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    // The shown view whose text is exactly text, or null
    public static View byText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
