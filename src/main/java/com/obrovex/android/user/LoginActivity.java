/*
 * Signs a user in on one screen by one of three routes: WeChat authorisation through UMShareAPI,
 * phone number plus SMS code, or binding a phone number to an account just created from WeChat.
 * Three layouts share the screen, and each show method makes one of them visible and hides the
 * other two. Each route sends its request through RequestFactory on the io scheduler and handles
 * the response on the main thread. Every success goes through doLoginSuccess, which saves the user
 * and closes the screen only once the account has a phone. The first SMS request from the
 * code-login layout goes through the LoginCodeActivity captcha, and both SMS buttons share one
 * 60-second countdown.
 */
package com.obrovex.android.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.base.Config;
import com.obrovex.android.home.HomeActivity;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.UserBean;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {

    /**
     * Returned as the result code, instead of RESULT_OK, when the user logs in or skips, so a
     * caller that used openForResult must compare resultCode against 101.
     */
    public final static int LOGIN_REQUEST_CODE = 101;
    /**
     * Request code for the captcha screen. LoginCodeActivity also uses it as its result code, but
     * onActivityResult here reads only the returned extra.
     */
    public final static int LOGIN_CODE_REQUEST_CODE = 9001;

    private View wxLoginLayout;

    private View codeLoginLayout;

    private View regLayout;

    private EditText phoneEt;

    private EditText codeEt;

    private View loginBtn;

    private View regBtn;

    private TextView getsmsTv;

    /**
     * Shared by both SMS buttons. It is false while the countdown from startTimer runs, and
     * sendSmsCode does nothing until it turns true again.
     */
    private boolean canSendSms = true;

    /**
     * Set once the captcha has been passed and never cleared, so after the first pass the
     * code-login SMS button sends directly.
     */
    private boolean codeValidSuccess = false;

    private TextView regCodeView;

    private UMShareAPI umShareAPI;

    /**
     * WeChat profile fields from the last authorisation that carried a unionid; wxLogin reads it,
     * so it must be set before that call.
     */
    private Map<String, String> wxinfoMap;

    /**
     * Sticky: a response can turn it true but never back to false. It is passed to
     * HomeActivity.openMine on every way out of the screen.
     */
    private boolean newUser = false;

    private View wxloginBtn;

    /**
     * Opens this screen for a result; on login or skip the caller receives LOGIN_REQUEST_CODE as
     * resultCode.
     */
    public static void openForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), LoginActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Sets the bind_phone extra to 1, which makes onCreate show the phone-binding layout. It is
     * started without a request code, so no result comes back.
     */
    public static void openForBindPhone(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("bind_phone", 1);
        context.startActivity(intent);
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.white;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        wxLoginLayout = findViewById(R.id.wxlogin_layout);
        codeLoginLayout = findViewById(R.id.codelogin_layout);
        regLayout = findViewById(R.id.bind_phone_layout);
        phoneEt = findViewById(R.id.phone_et);
        codeEt = findViewById(R.id.smscode_et);
        loginBtn = findViewById(R.id.login_tv);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginByCode();
            }
        });
        // The back button finishes without calling setResult and opens the home screen's mine page
        // instead.
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                HomeActivity.openMine(getApplicationContext(), newUser);
            }
        });

        umShareAPI = UMShareAPI.get(this);

        wxloginBtn = findViewById(R.id.weixin_login_iv);
        // The WeChat icon and its text label share one listener.
        wxloginBtn.setOnClickListener(wxloginClickLienter);
        findViewById(R.id.wxlogin_tv).setOnClickListener(wxloginClickLienter);

        getsmsTv = findViewById(R.id.get_smscode_tv);
        getsmsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (codeValidSuccess) {
                    sendSmsCode(phoneEt);
                } else {
                    // Captcha must be passed before the first SMS code is sent
                    startActivityForResult(new Intent(getApplicationContext(), LoginCodeActivity.class), LOGIN_CODE_REQUEST_CODE);
                }
            }
        });
        // The alipay button only shows a coming-soon toast and starts no request.
        findViewById(R.id.alipay_login_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(LoginActivity.this, "支付宝登录即将开通，敬请期待", Toast.LENGTH_SHORT).show();
            }
        });

        // The binding layout has its own phone and code fields. Its SMS button skips the captcha
        // but still shares the countdown and canSendSms.
        regPhoneEt = findViewById(R.id.reg_phone_et);
        regCodeEt = findViewById(R.id.reg_smscode_et);
        regPromoCodeEt = findViewById(R.id.reg_promo_code_et);
        regCodeView = findViewById(R.id.reg_get_smscode_tv);
        regCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsCode(regPhoneEt);
            }
        });
        regBtn = findViewById(R.id.reg_tv);
        regBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxReg();
            }
        });
        // The skip link reports LOGIN_REQUEST_CODE to the caller even though no login happened,
        // then goes to the home screen.
        findViewById(R.id.jump_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(LOGIN_REQUEST_CODE);
                finish();
                HomeActivity.openMine(getApplicationContext(), newUser);
            }
        });
        findViewById(R.id.use_code_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCodeLoginLayout();
            }
        });
        // Only openForBindPhone sets this extra; a missing extra or any other value leaves the
        // initial layout as set in the XML.
        if (getIntent() != null && getIntent().getIntExtra("bind_phone", 0) == 1) {
            showRegLayout();
            showToast("请绑定您的手机号");
        }
    }

    /**
     * Checks that WeChat is installed, then asks UMShareAPI for the platform profile. A map that
     * carries unionid is stored in wxinfoMap and handed on to wxLogin; anything else shows a
     * failure toast.
     */
    private View.OnClickListener wxloginClickLienter = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (umShareAPI.isInstall(LoginActivity.this, SHARE_MEDIA.WEIXIN)) {
                umShareAPI.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                        // unionid is required because wxLogin always puts it in the request
                        // without checking.
                        if (map != null && map.containsKey("unionid")) {
                            wxinfoMap = map;
                            wxLogin();
                        } else {
                            Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                        String msg = throwable.getMessage();
                        Toast.makeText(LoginActivity.this, "登录失败：" + msg, Toast.LENGTH_SHORT).show();
                    }

                    // Cancelling authorisation is silent, and the screen stays as it is.
                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {
                    }

                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                    }
                });
            } else {
                Toast.makeText(LoginActivity.this, "您还没有安装微信，暂时无法登录", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Saves the user locally in every case but leaves the screen only when the account already has
     * a phone. A WeChat user without one therefore stays here on the binding layout that wxLogin
     * has just shown.
     */
    private void doLoginSuccess(UserBean userBean) {
        Config.saveLocalUserInfo(this, userBean);
        if (!userBean.noPhone()) {
            setResult(LOGIN_REQUEST_CODE);
            finish();
            HomeActivity.openMine(getApplicationContext(), newUser);
        }
    }

    private EditText regPhoneEt;
    private EditText regCodeEt;
    private EditText regPromoCodeEt;

    /**
     * Validates the binding form, then posts the phone, SMS code and promo code; the promo code is
     * sent even when its field is empty. matches must match the whole input, so the phone must be
     * exactly 11 digits: "13800138000" passes, while "1380013800" (10 digits) or "+8613800138000"
     * fail. On success doLoginSuccess runs with the returned user and closes the screen only if
     * that user has a phone.
     */
    private void wxReg() {
        String phone = regPhoneEt.getText().toString();
        String code = regCodeEt.getText().toString();
        String promoCode = regPromoCodeEt.getText().toString();
        if (!phone.matches("\\d{11}$")) {
            Toast.makeText(LoginActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(code)) {
            Toast.makeText(LoginActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("phone", phone);
            paramMap.put("access_token", phone);
            paramMap.put("code", code);
            paramMap.put("promo_code", promoCode);
            showToast("正在绑定...");
            // Network work runs on the io scheduler and the callbacks run on the main thread, so
            // they can update views and show toasts directly.
            RequestFactory.getInstance().api().wxReg(paramMap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<UserBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponse<UserBean> result) {
                            if (result.isSuccess()) {
                                doLoginSuccess(result.getData());
                            } else {
                                Toast.makeText(LoginActivity.this, result.getRm(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // RxJava delivers either onError or onComplete, not both, so
                            // hideProgressDialog runs once per request.
                            hideProgressDialog();
                            Toast.makeText(LoginActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            hideProgressDialog();
                        }
                    });
        }
    }

    /**
     * Copies the WeChat profile into request parameters. unionid is always sent; avatar, name,
     * location and gender are sent only when present. Location is "province city" when both keys
     * exist, just the city when only city exists, and left out when only province exists. Gender
     * maps 男 to "1", 女 to "2" and any other value to "0".
     */
    private void wxLogin() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("unionid", wxinfoMap.get("unionid"));
        if (wxinfoMap.containsKey("profile_image_url")) {
            paramMap.put("avatar", wxinfoMap.get("profile_image_url"));
        }
        if (wxinfoMap.containsKey("screen_name")) {
            paramMap.put("name", wxinfoMap.get("screen_name"));
        }
        if (wxinfoMap.containsKey("city")) {
            String address = wxinfoMap.get("city");
            if (wxinfoMap.containsKey("province")) {
                String province = wxinfoMap.get("province");
                address = province + " " + address;
            }
            paramMap.put("location", address);
        }
        if (wxinfoMap.containsKey("gender")) {
            String gender = wxinfoMap.get("gender");
            paramMap.put("gender", gender.equals("男") ? "1" : (gender.equals("女") ? "2" : "0"));
        }
        showToast("正在登录...");
        RequestFactory.getInstance().api().wxLogin(paramMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<UserBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<UserBean> result) {
                        if (result.isSuccess()) {
                            // Once a response marks the user as new, it stays true for later
                            // responses.
                            if (!newUser) {
                                newUser = result.getData().isNewRegUser();
                            }
                            // A user without a phone is sent to the binding layout. doLoginSuccess
                            // below still saves that user, but then leaves the screen open.
                            if (result.getData().noPhone()) {
                                Toast.makeText(LoginActivity.this, "首次登录，请您绑定手机号获取高额奖励", Toast.LENGTH_SHORT).show();
                                showRegLayout();
                            } else {
                                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                            }
                            doLoginSuccess(result.getData());
                        } else {
                            Toast.makeText(LoginActivity.this, result.getRm(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                        Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }

    /**
     * Starts a 60-second countdown shown on both SMS buttons, ticking once a second through the
     * handler. Each tick decrements first, so after one second the label reads 59. On the tick
     * that reaches 0, both labels reset and canSendSms becomes true. The runnable reposts itself
     * only while the count is above 0.
     */
    private void startTimer() {
        canSendSms = false;
        timerCount = 60;
        getsmsTv.setText("重发(60秒)");
        regCodeView.setText("重发(60秒)");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    timerCount--;
                    if (timerCount <= 0) {
                        canSendSms = true;
                        timerCount = 60;
                        getsmsTv.setText("获取验证码");
                        regCodeView.setText("获取验证码");
                    } else {
                        getsmsTv.setText("重发(" + timerCount + "秒)");
                        regCodeView.setText("重发(" + timerCount + "秒)");
                        handler.postDelayed(this, 1000);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * Seconds left in the countdown. startTimer resets it to 60, and the runnable sets it back to
     * 60 when it runs out.
     */
    private int timerCount = 60;
    /**
     * Created together with the activity on the main thread, so countdown ticks run there and can
     * update the labels.
     */
    private Handler handler = new Handler();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown tick, so the runnable stops updating views of a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Sends an SMS code to the number in the given field and does nothing while the countdown
     * runs. With a valid number it starts the countdown before the request, so even a failed send
     * blocks resending for 60 seconds.
     */
    private void sendSmsCode(EditText editText) {
        if (canSendSms) {
            String phone = editText.getText().toString();
            if (phone.matches("\\d{11}$")) {
                startTimer();
                RequestFactory.getInstance().api().sendSmsCode(phone, phone)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<BaseResponse>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(BaseResponse baseResponse) {
                                if (baseResponse.isSuccess()) {
                                    Toast.makeText(LoginActivity.this, "发送成功，请您在手机查收验证码", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(LoginActivity.this, baseResponse.getRm(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                hideProgressDialog();
                                Toast.makeText(LoginActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onComplete() {
                                hideProgressDialog();
                            }
                        });
            } else {
                Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uses the same validation as wxReg, then logs in with phone and SMS code. Success only
     * updates newUser and passes the user to doLoginSuccess, with no separate step for a missing
     * phone.
     */
    private void loginByCode() {
        String phone = phoneEt.getText().toString();
        String smsCode = codeEt.getText().toString();
        if (!phone.matches("\\d{11}$")) {
            Toast.makeText(LoginActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(smsCode)) {
            Toast.makeText(LoginActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else {
            showToast("正在登录...");
            RequestFactory.getInstance().api().loginByCode(phone, phone, smsCode)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<UserBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponse<UserBean> result) {
                            if (result.isSuccess()) {
                                if (!newUser) {
                                    newUser = result.getData().isNewRegUser();
                                }
                                doLoginSuccess(result.getData());
                            } else {
                                Toast.makeText(LoginActivity.this, result.getRm(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideProgressDialog();
                            Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            hideProgressDialog();
                        }
                    });
        }
    }

    private void login() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (LOGIN_CODE_REQUEST_CODE == requestCode) {
            if (null != data && null != data.getExtras()) {
                String result = data.getExtras().getString("login_code_valid_result");
                if (null != result && !result.equals("0")) {
                    codeValidSuccess = true;
                    sendSmsCode(phoneEt);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showWxLoginLayout() {
        wxLoginLayout.setVisibility(View.VISIBLE);
        regLayout.setVisibility(View.GONE);
        codeLoginLayout.setVisibility(View.GONE);
    }

    /**
     * Shows only the code-login layout and slides it in from the bottom.
     */
    private void showCodeLoginLayout() {
        wxLoginLayout.setVisibility(View.GONE);
        regLayout.setVisibility(View.GONE);
        codeLoginLayout.setVisibility(View.VISIBLE);
        codeLoginLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in));
    }

    /**
     * Shows only the phone-binding layout. onCreate calls it for openForBindPhone, and wxLogin
     * calls it for users without a phone.
     */
    private void showRegLayout() {
        wxLoginLayout.setVisibility(View.GONE);
        regLayout.setVisibility(View.VISIBLE);
        codeLoginLayout.setVisibility(View.GONE);
        regLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in));
    }
}
