/*
 * Shows the list of new-user tasks fetched from the server, lets the user expand one row at a
 * time, and starts each unfinished task by its type. Task types 101–107 are used both as
 * runtime-permission request codes and as the identifier sent to the server when a task is
 * reported done. A tap on a row's action button goes through taskClickListener, which either opens
 * another screen or asks for a permission. Once the permission is held, doTask reports completion
 * and getTaskList reloads the list. onResume reloads on every return, so tasks finished on other
 * screens show their new state.
 */
package com.obrovex.android.task;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.base.Config;
import com.obrovex.android.promotion.ShoutuActivity;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.ListBean;
import com.obrovex.android.request.bean.NewTaskInfoBean;
import com.obrovex.android.user.BankAccountActivity;
import com.obrovex.android.user.LoginActivity;
import com.obrovex.android.user.UInfoActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class NewTaskActivity extends BaseActivity {

    /**
     * Each value is matched against NewTaskInfoBean.getType(), used as the permission request
     * code, and passed to doNewTask as the task to complete, so changing one changes all three
     * uses.
     */
    private static final int NEW_TASK_BIND_ALIPAY = 101;
    private static final int NEW_TASK_BIND_PHONE = 102;
    private static final int NEW_TASK_OPEN_LBS = 103;
    private static final int NEW_TASK_OPEN_CONTACT = 104;
    private static final int NEW_TASK_OPEN_ALBUM = 105;
    private static final int NEW_TASK_INFO = 106;
    private static final int NEW_TASK_CAMERA = 107;  //使用相机

    private View contentLayout;
    private ListView listView;
    /**
     * Position of the single expanded row. -1 means none is chosen yet, and getView then picks the
     * first unfinished row it renders. Once set, it is never reset to -1.
     */
    private int curShowIndex = -1;
    /**
     * Replaced as a whole by each successful load. It is null until the first load, and the
     * adapter treats null as an empty list.
     */
    private List<NewTaskInfoBean> taskList;

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity, such as an application
     * context, or startActivity throws.
     */
    public static void open(Context context, boolean taskTop){
        Intent intent = new Intent(context, NewTaskActivity.class);
        if (taskTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The request code comes back to the fragment's onActivityResult.
     */
    public static void openForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), NewTaskActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return from the screens the tasks open, so completed
        // tasks update without a manual refresh.
        showToast("正在更新数据...");
        getTaskList();
    }

    private void initView() {
        setContentView(R.layout.activity_new_task_info);

        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = findViewById(R.id.listview);
        listView.setAdapter(listAdapter);
        contentLayout = findViewById(R.id.content_layout);
        // Hidden until a load returns a non-null list.
        contentLayout.setVisibility(View.GONE);

        findViewById(R.id.top_bar_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShoutuActivity.open(NewTaskActivity.this);
            }
        });
    }

    private void getTaskList() {
        RequestFactory.getInstance().api().getNewTaskInfoList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListBean<NewTaskInfoBean>>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(BaseResponse<ListBean<NewTaskInfoBean>> response) {
                        // A server-side failure shows its message and leaves the previous taskList
                        // and layout untouched.
                        if (!response.isSuccess()) {
                            Toast.makeText(NewTaskActivity.this, response.getRm(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        taskList = response.getData().getList();
                        // Only a non-null list reveals the content. A null list leaves visibility
                        // as it was, and the adapter then shows zero rows.
                        if (taskList != null) {
                            contentLayout.setVisibility(View.VISIBLE);
                        }
                        listAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        hideProgressDialog();
                        Toast.makeText(NewTaskActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });

    }

    /**
     * Completes the task at once and returns true when the permission is already held or the
     * device is below Android 6.0 (API 23), where permissions are granted at install. Otherwise it
     * asks the user and returns false, and completion waits for onRequestPermissionsResult.
     */
    private boolean requestPermission(String permission, int requestCode){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { permission }, requestCode);
            return false;
        }
        doTask(requestCode);
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant of the first and only permission asked for continues the task. A denial, or
        // an empty result when the dialog is interrupted, does nothing. The request code is the
        // task type, so it goes straight to doTask.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            doTask(requestCode);
        }
    }

    private BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            if (taskList == null) {
                return 0;
            }
            return taskList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(NewTaskActivity.this, R.layout.new_task_item, null);

            NewTaskInfoBean bean = taskList.get(position);
            TextView titleTv = view.findViewById(R.id.title_tv);
            TextView infoTv = view.findViewById(R.id.info_tv);
            TextView descTv = view.findViewById(R.id.desc_tv);
            TextView doTv = view.findViewById(R.id.do_tv);
            ImageView hintIv = view.findViewById(R.id.hint_iv);
            ImageView arrowIv = view.findViewById(R.id.arrow_iv);
            View descLayout = view.findViewById(R.id.desc_layout);
            View titleLayout = view.findViewById(R.id.title_layout);
            View doneTv = view.findViewById(R.id.done_tv);
            ImageView jiucaiIv = view.findViewById(R.id.jiucai_iv);


            // The position is stored as a tag so the click handler knows which row to expand.
            // Tapping the row that is already expanded does nothing, so exactly one row stays
            // open.
            titleLayout.setTag(position);
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int)v.getTag();
                    if (curShowIndex != index) {
                        curShowIndex = index;
                        listAdapter.notifyDataSetChanged();
                    }
                }
            });

            titleTv.setText(bean.getTitle());
            infoTv.setText(String.valueOf(bean.getPoint()));
            descTv.setText(bean.getDesc());
            if (bean.isFinish()) {
                doneTv.setVisibility(View.VISIBLE);
                jiucaiIv.setImageResource(R.drawable.icon_jiucai_green);
                doTv.setText("已完成");
                // Disabling the button on finished tasks keeps taskClickListener from starting
                // them again.
                doTv.setEnabled(false);
            } else {
                doTv.setText("立即完成");
                doTv.setEnabled(true);
                doneTv.setVisibility(View.GONE);
                jiucaiIv.setImageResource(R.drawable.icon_jiucai);
            }

            // The bean is carried on the tag so the shared taskClickListener can read its type.
            doTv.setTag(bean);
            doTv.setOnClickListener(taskClickListener);

            // Example: with rows [finished, unfinished, unfinished] and no choice yet, row 0
            // leaves the index at -1 and row 1 sets it to 1, so row 1 is drawn expanded. If every
            // task is finished, no row is expanded.
            if (curShowIndex < 0 && !bean.isFinish()) {
                curShowIndex = position;
            }
            if (curShowIndex == position) {
                descLayout.setVisibility(View.VISIBLE);
                hintIv.setImageResource(R.drawable.icon_task_yc);
                arrowIv.setImageResource(R.drawable.icon_task_up);
            } else {
                descLayout.setVisibility(View.GONE);
                hintIv.setImageResource(R.drawable.icon_task_gc);
                arrowIv.setImageResource(R.drawable.icon_task_down);
            }
            return view;
        }

    };

    private View.OnClickListener taskClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Types 101, 102 and 106 open another screen and rely on onResume to reload
            // afterwards. Types 103, 104, 105 and 107 need a runtime permission before doTask
            // runs. Any other type is ignored.
            NewTaskInfoBean bean = (NewTaskInfoBean) v.getTag();
            switch (bean.getType()) {
                case NEW_TASK_BIND_ALIPAY: {
                    BankAccountActivity.open(NewTaskActivity.this);
                    break;
                }
                case NEW_TASK_BIND_PHONE: {
                    // Only users without a phone number are sent to binding; others just get a
                    // message.
                    if (Config._userInfo.noPhone()) {
                        LoginActivity.openForBindPhone(NewTaskActivity.this);
                    } else {
                        showToast("您已经绑定过手机号了");
                    }
                    break;
                }
                case NEW_TASK_OPEN_LBS: {
                    requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, NEW_TASK_OPEN_LBS);
                    break;
                }
                case NEW_TASK_OPEN_CONTACT: {
                    requestPermission(Manifest.permission.READ_CONTACTS, NEW_TASK_OPEN_CONTACT);
                    break;
                }
                case NEW_TASK_OPEN_ALBUM: {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, NEW_TASK_OPEN_ALBUM);
                    break;
                }
                case NEW_TASK_INFO: {
                    UInfoActivity.open(NewTaskActivity.this);
                    break;
                }
                case NEW_TASK_CAMERA: {
                    requestPermission(Manifest.permission.CAMERA, NEW_TASK_CAMERA);
                    break;
                }
            }
        }
    };


    /**
     * requestCode is the task type, which the server receives as the task to mark done.
     */
    private void doTask(int requestCode) {
        showToast("正在完成任务...");
        RequestFactory.getInstance().api().doNewTask(requestCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        if (!response.isSuccess()) {
                            Toast.makeText(NewTaskActivity.this, response.getRm(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        showToast("恭喜您完成任务");
                        // Reloading pulls the server's updated task states, so the completed row
                        // is redrawn as finished.
                        getTaskList();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        hideProgressDialog();
                        Toast.makeText(NewTaskActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }
}
