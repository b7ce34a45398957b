/*
 * Shows a form for applying to take one task and sends it as a JSON body, either to submit it or
 * to save it. The form is filled from an earlier application for that task, or, if there is none,
 * from the user's agency profile. Submitting checks every field except the description, including
 * whether the typed price lies inside the task's price range. Saving skips all checks except the
 * phone number. A successful request sets RESULT_OK and closes the screen, and a save first opens
 * the user's task list.
 */
package com.obrovex.android.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.RequestAgencyInfoBean;
import com.obrovex.android.request.bean.TaskRequestInfoBean;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class RequestTaskActivity extends BaseActivity {

    public static int REQUEST_CODE = 103;

    /**
     * Opens the screen without a price range, so price stays null and the typed price is only
     * checked to be positive.
     */
    public static void openForResult(Activity activity, String taskId, int requestCode, boolean newTask) {
        Intent intent = new Intent(activity, RequestTaskActivity.class);
        intent.putExtra("taskid", taskId);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * price is the task's price-range text; requestTask expects the shape "¥min~max", for example
     * "¥1.5~3.0".
     */
    public static void openForResult(Activity activity, String taskId, String price, int requestCode, boolean newTask) {
        Intent intent = new Intent(activity, RequestTaskActivity.class);
        intent.putExtra("taskid", taskId);
        intent.putExtra("price", price);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
        getInfo();
    }

    /**
     * Filled from the intent extras and null when an extra is absent; taskId is used by getInfo
     * and sent in the request body.
     */
    private String taskId;
    private String price;

    private void initData() {
        if (getIntent() != null) {
            taskId = getIntent().getStringExtra("taskid");
            price=getIntent().getStringExtra("price");
        }
    }

    private EditText coEt;
    private EditText allEt;
    private EditText dailyEt;
    private EditText priceEt;
    private EditText nameEt;
    private EditText phoneEt;
    private EditText descEt;

    private void initView() {
        setContentView(R.layout.activity_request_task);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        coEt = findViewById(R.id.co_et);
        allEt = findViewById(R.id.all_et);
        dailyEt = findViewById(R.id.daily_et);
        priceEt = findViewById(R.id.price_et);
        nameEt = findViewById(R.id.name_et);
        phoneEt = findViewById(R.id.phone_et);
        descEt = findViewById(R.id.desc_et);
        // Submit calls requestTask(false), which runs the field checks; save calls
        // requestTask(true), which skips them.
        findViewById(R.id.submit_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestTask(false);
            }
        });
        findViewById(R.id.save_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestTask(true);
            }
        });
        // Allows at most two digits after the decimal point. Each pass deletes one character, and
        // changing the Editable inside afterTextChanged fires the watcher again. Pasted longer
        // input is therefore trimmed one character per pass until two decimals remain.
        priceEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                // 小数点的位置
                int posDot = temp.indexOf(".");
                // 没有小数点或小数点在开头
                if (posDot <= 0) return;
                // 小数点之后的文字超过两位
                if (temp.length() - posDot - 1 > 2) {
                    // For "12.345", posDot is 2 and three digits follow, so the character at index
                    // 5 is removed, leaving "12.34".
                    s.delete(posDot + 3, posDot + 4);
                }
            }
        });
    }


    /**
     * With isSave false, each check shows a toast and returns at the first failure. With isSave
     * true, the code goes straight to the phone check, so a saved draft still needs an exact
     * 11-digit phone.
     */
    private void requestTask(boolean isSave) {
        String co = coEt.getText().toString();
        String planAll = allEt.getText().toString();
        String planDaily = dailyEt.getText().toString();
        String priceStr = priceEt.getText().toString();
        String name = nameEt.getText().toString();
        String phone = phoneEt.getText().toString();
        String desc = descEt.getText().toString();
        if (!isSave) {
            if (TextUtils.isEmpty(co)) {
                showToast("请输入公司名称");
                return;
            }
            if (TextUtils.isEmpty(planAll)) {
                showToast("请输入计划完成总任务数");
                return;
            } else {
                try {
                    // parseInt throws for blanks, decimals and values beyond the int range, and
                    // the catch gives the same toast as zero or a negative count: "0", "-5", "2.5"
                    // and "9999999999" are all rejected.
                    if (Integer.parseInt(planAll) <= 0) {
                        showToast("请输入有效的计划完成总任务数");
                        return;
                    }
                } catch (Exception e) {
                    showToast("请输入有效的计划完成总任务数");
                    return;
                }
            }
            if (TextUtils.isEmpty(planDaily)) {
                showToast("请输入每日计划完成总任务数");
                return;
            } else {
                try {
                    if (Integer.parseInt(planDaily) <= 0) {
                        showToast("请输入有效每日计划完成总任务数");
                        return;
                    }
                } catch (Exception e) {
                    showToast("请输入有效每日计划完成总任务数");
                    return;
                }
            }
            if (TextUtils.isEmpty(priceStr)) {
                showToast("请输入期望最低价格");
                return;
            } else {
                try {
                    // Zero and negative prices are rejected here; text that is not a number throws
                    // and lands in the catch below.
                    if (Float.parseFloat(priceStr) <= 0) {
                        showToast("请输入有效期望最低价格");
                        return;
                    }
                    // Without a price range (the overload that takes none) the server alone checks
                    // the range. If price lacks "~" or "¥", this throws. The catch below then
                    // reports the typed price as invalid, even when the typed number itself
                    // parsed.
                    if (price != null) {
                        // For "¥1.5 ~ 3.0", the part before "~" is "¥1.5 " and the part after "¥"
                        // is "1.5 ", trimmed to min "1.5"; max is " 3.0" trimmed to "3.0". A typed
                        // 4 exceeds max and gets the range toast, while 1.5 and 3.0 themselves are
                        // accepted.
                        String min = price.split("~")[0].split("¥")[1].trim();
                        String max = price.split("~")[1].trim();
                        if (Float.parseFloat(priceStr) < Float.parseFloat(min) || Float.parseFloat(priceStr) > Float.parseFloat(max)) {
                            showToast("期望价格只能在任务价格区间[ " + min + "-" + max + " ]");
                            return;
                        }
                    }
                } catch (Exception e) {
                    showToast("请输入有效期望最低价格");
                    return;
                }
            }
            if (TextUtils.isEmpty(name)) {
                showToast("请输入联系人姓名");
                return;
            }
            if (TextUtils.isEmpty(phone)) {
                showToast("请输入联系人电话");
                return;
            }
        }
        // Runs for both submit and save; the whole text must be exactly eleven digits 0-9.
        if (phone.matches("\\d{11}$")) {
            showToast(isSave ? "正在保存..." : "正在提交申请...");
            Map<String, String> body = new HashMap<>();
            body.put("companyName", co);
            body.put("planedTotalTasks", planAll);
            body.put("planedTotalTasksPerDay", planDaily);
            body.put("expectedPrice", priceStr);
            body.put("contactName", name);
            body.put("mobileNumber", phone);
            body.put("expirence", desc);
            body.put("taskId", taskId);
            // Always present in the body: "true" for a save and an empty string for a submit.
            body.put("saveToMyTask", isSave ? "true" : "");
            // The map is turned into a single JSON object string keyed by these names, and
            // requestTask takes that string rather than the map.
            Gson gson = new GsonBuilder()
                    .create();
            String json = gson.toJson(body);
            showToast("正在提交...");
            RequestFactory.getInstance()
                    .api()
                    .requestTask(json)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(BaseResponse response) {
                            // The server's message is shown for both outcomes. RESULT_OK is set
                            // only on success, so otherwise the caller receives the default
                            // canceled result.
                            Toast.makeText(RequestTaskActivity.this, response.getRm(), Toast.LENGTH_SHORT).show();
                            if (response.isSuccess()) {
                                setResult(RESULT_OK);
                                if (isSave) {
                                    // After a save the task list is opened before this screen
                                    // finishes, so the user lands there rather than back on the
                                    // caller.
                                    MyTaskActivity.open(RequestTaskActivity.this);
                                }
                                finish();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideProgressDialog();
                            Toast.makeText(RequestTaskActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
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


    /**
     * Fills every field from the earlier application and shows its status text. A draft hides the
     * save button, which leaves submit as the only action.
     */
    private void updateView(TaskRequestInfoBean bean) {
        coEt.setText(bean.getCompanyName());
        allEt.setText(bean.getPlanedTotalTasks());
        dailyEt.setText(bean.getPlanedTotalTasksPerDay());
        priceEt.setText(bean.getExpectedPrice());
        nameEt.setText(bean.getContactName());
        phoneEt.setText(bean.getMobileNumber());
        descEt.setText(bean.getExpirence());
        findViewById(R.id.status_layout).setVisibility(View.VISIBLE);
        TextView statusTv = findViewById(R.id.status_tv);
        statusTv.setText(bean.getStatusDesc());
        if (bean.getStatus().equals("DRAFT")) {
            findViewById(R.id.save_tv).setVisibility(View.GONE);
        }
    }

    /**
     * Fallback pre-fill from the agency profile, covering only company, contact name and phone;
     * the task-specific fields stay empty.
     */
    private void updateView(RequestAgencyInfoBean bean) {
        coEt.setText(bean.getCompanyName());
        nameEt.setText(bean.getProposerName());
        phoneEt.setText(bean.getMobileNumber());
    }


    /**
     * Looks up this task's earlier application by taskId. A failed response or null data falls
     * back to loadAgencyInfo, but a transport error does not, which leaves the form blank.
     */
    private void getInfo() {
        showToast("正在加载数据...");
        RequestFactory.getInstance()
                .api()
                .getTaskRequestInfo(taskId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<TaskRequestInfoBean>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponse<TaskRequestInfoBean> response) {
                        if (response.isSuccess()) {
                            TaskRequestInfoBean data = response.getData();
                            if (data == null) {
                                loadAgencyInfo();
                                return;
                            }
                            // The TaskRequestInfoBean overload of updateView is chosen by the
                            // argument's static type.
                            RequestTaskActivity.this.updateView(data);
                        } else {
                            loadAgencyInfo();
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

    /**
     * Called only from getInfo's fallback paths; it applies the profile only when the response
     * succeeds and carries data.
     */
    private void loadAgencyInfo() {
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
