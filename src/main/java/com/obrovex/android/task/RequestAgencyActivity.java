/*
 * Shows a form for applying as an agency, fills it with any application the user already has, and
 * sends the six fields when submit is tapped. Both network calls run on the io scheduler and
 * deliver their results on the main thread, where they touch views. A successful submit closes the
 * screen; a rejected one keeps it open and shows the server's message.
 */
package com.obrovex.android.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.RequestAgencyInfoBean;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class RequestAgencyActivity extends BaseActivity {

    public static int REQUEST_CODE = 103;

    /**
     * Starts this screen from a fragment, so the result goes back to that fragment's
     * onActivityResult; newTask adds FLAG_ACTIVITY_NEW_TASK to the intent.
     */
    public static void openForResult(Fragment fragment, int requestCode, boolean newTask) {
        Intent intent = new Intent(fragment.getContext(), RequestAgencyActivity.class);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the fragment variant, but the result is delivered to the given activity.
     */
    public static void openForResult(Activity activity, int requestCode, boolean newTask) {
        Intent intent = new Intent(activity, RequestAgencyActivity.class);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        // initView must run before getInfo, because the load callback's updateView writes into the
        // EditText fields that initView assigns.
        initView();
        getInfo();
    }

    private void initData() {
        Intent intent = getIntent();
    }

    /**
     * Bound in initView, read by requestAgency when submitting and written by updateView when an
     * existing application loads.
     */
    private EditText coEt;
    private EditText busiEt;
    private EditText cityEt;

    private EditText phoneEt;
    private EditText proposerName_et;
    private EditText scaleEt;

    private void initView() {
        setContentView(R.layout.activity_request_agency);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        coEt = findViewById(R.id.co_et);
        busiEt = findViewById(R.id.busi_et);
        scaleEt = findViewById(R.id.guimo_et);
        cityEt = findViewById(R.id.city_et);
        phoneEt = findViewById(R.id.phone_et);
        proposerName_et = findViewById(R.id.proposerName_et);
        findViewById(R.id.submit_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestAgency();
            }
        });
    }

    /**
     * Checks the fields in screen order and shows a toast only for the first empty one, then
     * stops. The phone is checked and the request sent only when all six fields are non-empty.
     */
    private void requestAgency() {
        String co = coEt.getText().toString();
        String busi = busiEt.getText().toString();
        String city = cityEt.getText().toString();
        String scale = scaleEt.getText().toString();
        String phone = phoneEt.getText().toString();
        String proposer_name = proposerName_et.getText().toString();
        if (TextUtils.isEmpty(co)) {
            Toast.makeText(this, "请输入公司名称", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(busi)) {
            Toast.makeText(this, "请输入擅长业务", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(city)) {
            Toast.makeText(this, "请输入覆盖城市", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(scale)) {
            Toast.makeText(this, "请输入日任务规模", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入联系手机号码", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(proposer_name)) {
            Toast.makeText(this, "请输入联系人信息", Toast.LENGTH_SHORT).show();
        } else {
            // matches() has to cover the whole text, so only exactly eleven digits 0-9 pass:
            // "13800000000" is sent, while "1380000000" or "+8613800000000" gets the wrong-phone
            // toast.
            if (phone.matches("\\d{11}$")) {
                showToast("正在提交申请...");
                // Keys are the server's field names and values are the raw typed text with no
                // trimming, so a field holding only spaces passes the empty checks above.
                Map<String, String> body = new HashMap<>();
                body.put("companyName", co);
                body.put("businessDesc", busi);
                body.put("coverCities", city);
                body.put("dailyTasksAbility", scale);
                body.put("mobileNumber", phone);
                body.put("proposerName", proposer_name);
                RequestFactory.getInstance()
                        .api()
                        .requestAgency(body)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<BaseResponse>() {

                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(BaseResponse response) {
                                // The server's message is shown whether or not the request
                                // succeeded; only success closes the screen, so a rejected form
                                // stays editable.
                                Toast.makeText(RequestAgencyActivity.this, response.getRm(), Toast.LENGTH_SHORT).show();
                                if (response.isSuccess()) {
                                    finish();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On a transport or parse failure the typed form is left as it is,
                                // so the user can tap submit again.
                                hideProgressDialog();
                                Toast.makeText(RequestAgencyActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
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
     * Called only from getInfo with non-null data, so the status layout and progress view become
     * visible only when an application exists.
     */
    private void updateView(RequestAgencyInfoBean bean) {
        coEt.setText(bean.getCompanyName());
        busiEt.setText(bean.getBusinessDesc());
        scaleEt.setText(bean.getDailyTasksAbility());
        cityEt.setText(bean.getCoverCities());
        phoneEt.setText(bean.getMobileNumber());
        proposerName_et.setText(bean.getProposerName());
        findViewById(R.id.status_layout).setVisibility(View.VISIBLE);
        TextView statusTv = findViewById(R.id.status_tv);
        statusTv.setText(bean.getStatusDesc());
        findViewById(R.id.progress_view).setVisibility(View.VISIBLE);
    }

    /**
     * Loads the user's existing application. A failed response or null data leaves the form empty,
     * and an error only hides the progress dialog without telling the user.
     */
    private void getInfo() {
        showToast("正在加载数据...");
        RequestFactory.getInstance()
                .api()
                .getAgencyInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<RequestAgencyInfoBean>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponse<RequestAgencyInfoBean> response) {
                        if (response.isSuccess()) {
                            RequestAgencyInfoBean data = response.getData();
                            if (data != null) {
                                updateView(data);
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }
}
