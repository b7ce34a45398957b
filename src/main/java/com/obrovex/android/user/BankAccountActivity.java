/*
 * Lets the user view and edit the payout account, switching between a read-only view and an edit
 * form. The account is loaded on create and again on every resume through getInfo, and updateInfo
 * shows the edit form when no account is stored and the read-only view otherwise. The field type
 * holds the chosen kind, "alipay" or "weixin". The two selector rows set it, a loaded bean can
 * overwrite it, and saveInfo sends it. Sending a code and saving both need a loaded bean, because
 * the phone they send comes from it; the code button then locks itself for 60 seconds.
 */
package com.obrovex.android.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.BankinfoBean;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class BankAccountActivity extends BaseActivity {
    /**
     * Holds the last account data from the server and stays null until a load returns data;
     * sendSmsCode and saveInfo both stop early while it is null.
     */
    private BankinfoBean infoBean;

    /**
     * The bottom and top save buttons share this listener, so both run the same checks in
     * saveInfo.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener(){
        public void onClick(View v) {
            saveInfo();
        }
    };

    private TextView getsmsTv;
    private View showLayout;
    private View settingLayout;
    private EditText accountEt,nameEt;
    /**
     * Seconds left before another code can be requested; set back to 60 at the start and the end
     * of each countdown.
     */
    private int timerCount = 60;
    /**
     * False while a countdown runs, so sendSmsCode ignores repeated taps until it ends.
     */
    private boolean canSendSms = true;
    /**
     * Created on the activity's main thread, so countdown ticks run there and may update views;
     * onDestroy empties its queue.
     */
    private Handler handler = new Handler();
    private EditText smsCodeEt;
    private View alipayLayout;
    private ImageView aliSelectIv;
    /**
     * Payout kind sent on save; it starts as "alipay" and changes when a selector row is tapped or
     * when the server returns a non-empty type.
     */
    private String type = "alipay";
    private ImageView wxSelectIv;
    private View wxpayLayout;

    /**
     * Starts this screen from any context; no extras are needed.
     */
    public static void open(Context c){
        c.startActivity(new Intent(c,BankAccountActivity.class));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bankinfo);
        initView();
        getInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so a fresh start requests the account twice;
        // coming back from another screen reloads it.
        getInfo();
    }

    private void initView(){
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        settingLayout = findViewById(R.id.setting_layout);
        showLayout = findViewById(R.id.show_layout);
        // The change link sits in the read-only view and opens the edit form, filled from
        // infoBean.
        showLayout.findViewById(R.id.change_account_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingLayout();
            }
        });
        accountEt = findViewById(R.id.account_et);
        nameEt = findViewById(R.id.name_et);
        smsCodeEt = findViewById(R.id.smscode_et);
        aliSelectIv = findViewById(R.id.ali_select_iv);
        wxSelectIv = findViewById(R.id.wx_select_iv);
        alipayLayout = findViewById(R.id.alipay_layout);
        // A tap here updates type, both tick icons and the two field labels, but leaves the typed
        // account and name as they are.
        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "alipay";
                aliSelectIv.setImageResource(R.drawable.icon_select_on);
                wxSelectIv.setImageResource(R.drawable.icon_select_off);
                ((TextView)findViewById(R.id.account_title_tv)).setText("支付宝账号");
                ((TextView)findViewById(R.id.name_title_tv)).setText("支付宝姓名");
            }
        });
        wxpayLayout = findViewById(R.id.wxpay_layout);
        wxpayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "weixin";
                aliSelectIv.setImageResource(R.drawable.icon_select_off);
                wxSelectIv.setImageResource(R.drawable.icon_select_on);
                ((TextView)findViewById(R.id.account_title_tv)).setText("微信账号");
                ((TextView)findViewById(R.id.name_title_tv)).setText("微信姓名");
            }
        });
        findViewById(R.id.save_tv).setOnClickListener(saveClickListener);
        findViewById(R.id.top_save_tv).setOnClickListener(saveClickListener);

        getsmsTv = findViewById(R.id.get_smscode_tv);
        getsmsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsCode();
            }
        });
    }

    // Counts the resend button down once a second until sending is allowed again
    private void startTimer(){
        // Cleared before the first tick, so a second tap in the first second is already ignored.
        canSendSms = false;
        timerCount = 60;
        getsmsTv.setText("重发("+timerCount+"秒)");
        // Each tick re-posts itself 1000 ms later until the count reaches 0; from 60 the label
        // shows 59, 58 down to 1, and the 60th tick restores the request label and allows sending
        // again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    timerCount--;
                    if(timerCount<=0) {
                        canSendSms = true;
                        timerCount = 60;
                        getsmsTv.setText("获取验证码");
                    }else{
                        getsmsTv.setText("重发("+timerCount+"秒)");
                        handler.postDelayed(this,1000);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        },1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending countdown ticks so none run against the views after the screen is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private void sendSmsCode(){
        // Does nothing during a countdown or before the account data has loaded.
        if(!canSendSms || infoBean == null)
            return;
        final String phone = infoBean.getPhone();
        // An empty phone means no number is bound; the user is told, and no countdown starts.
        if(phone==null || phone.equalsIgnoreCase("")){
            showToast("您需要先绑定手机号，才能提现");
            return;
        }
        // The countdown starts before the request is made, so the button stays locked even when
        // sending fails.
        startTimer();
        // The same phone value fills both parameters of sendSmsCode.
        RequestFactory.getInstance().api()
                .sendSmsCode(phone,phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        if(baseResponse.isSuccess()){
                            // The success message shows the display form of the phone rather than
                            // the raw number that was sent.
                            String phone = infoBean.getDisplay_phone();
                            Toast.makeText(BankAccountActivity.this,"发送成功，请您在手机"+phone+"查收验证码", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(BankAccountActivity.this, baseResponse.getRm(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onError and onComplete are alternative terminal events in RxJava, so the
                        // dialog is hidden in both.
                        hideProgressDialog();
                        Toast.makeText(BankAccountActivity.this,"发送失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }
    /**
     * A null result keeps any earlier bean but still opens the edit form; a result with an empty
     * account is stored and also opens the form, so a user with no account lands on editing.
     */
    private void updateInfo(BankinfoBean res){
        if(res!=null)
            infoBean = res;
        if(res == null || TextUtils.isEmpty(res.getAccount())){
            showSettingLayout();
        }else{
            showShowLayout();
        }
    }

    private void showSettingLayout(){
        // Empty defaults leave both fields blank when no bean is loaded.
        String account = "",name="";
        if(infoBean !=null){
            account = infoBean.getAccount();
            name = infoBean.getName();
            // An empty type from the server keeps the current selection rather than clearing it.
            if(!TextUtils.isEmpty(infoBean.getType()))
                type = infoBean.getType();
        }
        accountEt.setText(account);
        nameEt.setText(name);
        // Any type other than "weixin" ticks the first row, matching the "alipay" default.
        aliSelectIv.setImageResource(type.equals("weixin")?R.drawable.icon_select_off:R.drawable.icon_select_on);
        wxSelectIv.setImageResource(type.equals("weixin")?R.drawable.icon_select_on:R.drawable.icon_select_off);
        showLayout.setVisibility(View.GONE);
        settingLayout.setVisibility(View.VISIBLE);
        // The top save button is shown here and hidden again by showShowLayout.
        findViewById(R.id.top_save_tv).setVisibility(View.VISIBLE);
    }
    /**
     * Reads every value from infoBean, so it needs a bean with account, name and type set; it runs
     * after a load that has an account and after a successful save.
     */
    private void showShowLayout(){
        ((TextView)showLayout.findViewById(R.id.bank_account_tv)).setText(infoBean.getAccount());
        ((TextView)showLayout.findViewById(R.id.bank_name_tv)).setText(infoBean.getName());
        ((ImageView)showLayout.findViewById(R.id.show_type_iv)).setImageResource(infoBean.getType().equals("weixin")?R.drawable.icon_weixin:R.drawable.icon_alipay_square);
        showLayout.setVisibility(View.VISIBLE);
        settingLayout.setVisibility(View.GONE);
        findViewById(R.id.top_save_tv).setVisibility(View.GONE);
        // Closes the keyboard that the edit form may have left open.
        hideKeyboard(nameEt);
    }

    private void getInfo(){
        showToast("正在获取信息...");
        RequestFactory.getInstance().api()
                .getBankInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<BankinfoBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponse<BankinfoBean> baseResponse) {
                        if(baseResponse.isSuccess()){
                            // The data, possibly null, goes to updateInfo, which picks the view to
                            // show.
                            updateInfo(baseResponse.getData());
                        }else{
                            // A failure reported by the server only shows its message; the bean
                            // and the current view stay unchanged.
                            Toast.makeText(BankAccountActivity.this, baseResponse.getRm(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                        Toast.makeText(BankAccountActivity.this,"您的账号出现异常，请重试或联系客服人员", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }
    private void saveInfo(){
        // Without loaded data there is no phone to send, so saving stops here.
        if(infoBean==null){
            Toast.makeText(this,"请重新登录好看头条", Toast.LENGTH_SHORT).show();
            return;
        }
        // TextUtils.isEmpty only rejects empty text, so an account or name of spaces passes these
        // checks.
        if(TextUtils.isEmpty(accountEt.getText().toString())){
            Toast.makeText(this,"请输入完整账号", Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(nameEt.getText().toString())){
            Toast.makeText(this,"请输入真实姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        showToast("正在保存设置...");
        // Final so the observer can read the submitted values once the request returns.
        final HashMap<String,String> dataMap = new HashMap<String, String>();
        dataMap.put("type",type);
        dataMap.put("account",accountEt.getText().toString());
        dataMap.put("name",nameEt.getText().toString());
        // The phone comes from the loaded bean, not from any input field.
        dataMap.put("phone",infoBean.getPhone());
        dataMap.put("access_token",infoBean.getPhone());
        // The code is sent as typed; an empty code is not checked here.
        dataMap.put("code",smsCodeEt.getText().toString());
        RequestFactory.getInstance().api()
                .setBankInfo(dataMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        if(baseResponse.isSuccess()){
                            Toast.makeText(BankAccountActivity.this,"新的设置已成功生效", Toast.LENGTH_SHORT).show();
                            // The loaded bean takes the saved account, name and type; its phone and
                            // other fields stay for the next save.
                            infoBean.setAccount(dataMap.get("account"));
                            infoBean.setName(dataMap.get("name"));
                            infoBean.setType(dataMap.get("type"));
                            // Shows the read-only view with the values just saved, without loading
                            // them again.
                            showShowLayout();
                        }else{
                            Toast.makeText(BankAccountActivity.this, baseResponse.getRm(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                        Toast.makeText(BankAccountActivity.this,"保存失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }
}
