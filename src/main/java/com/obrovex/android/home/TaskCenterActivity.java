/*
 * Shows a task center screen with a row of daily check-in cells and a list of tasks, both filled
 * from one task-center response. getTaskList fetches that response when the activity is created
 * (if logged in) and again on every resume. It stores the data in taskCenterBean and canQd,
 * rewrites each task's button text, finished flag and first expanded row, and then refreshes
 * MyAdapter, which reads the same bean. Tapping the check-in area or an eligible cell calls
 * qiandao, which on success disables the button and fetches the list again. Tapping a task button
 * routes by task type to another screen, a share, a link or an ad wall.
 */
package com.obrovex.android.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xianwan.sdklibrary.util.XWUtils;
import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.base.Config;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.TaskCenterBean;
import com.obrovex.android.request.bean.TaskCenterBean.TasklistBean;
import com.obrovex.android.user.BankAccountActivity;
import com.obrovex.android.user.LoginActivity;
import com.obrovex.android.user.UInfoActivity;
import com.obrovex.android.user.UlevelHelpActivity;
import com.obrovex.android.user.WithdrawActivity;
import com.obrovex.android.utils.EventUtil;
import com.obrovex.android.utils.UrlJumpUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TaskCenterActivity extends BaseActivity {
    /**
     * Public request code that callers can pass to openForResult; nothing in this class reads it.
     */
    public static final int REQUEST_CODE = 110;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context. For a logged-in launch,
     * onCreate sets newTask from the boolean passed in.
     */
    public static void open(Context context, boolean newTask) {
        Intent intent = new Intent(context, TaskCenterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("newTask", newTask);
        // onCreate only checks whether this extra is present, so the string value itself is never
        // read.
        intent.putExtra("hasTopBar", "hasTopBar");
        context.startActivity(intent);
    }

    /**
     * Starts without FLAG_ACTIVITY_NEW_TASK and without the newTask extra, so newTask stays false
     * and type 2 tasks go through HomeActivity.goToHome.
     */
    public static void openForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), TaskCenterActivity.class);
        intent.putExtra("hasTopBar", "hasTopBar");
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * These values are matched against TasklistBean.getType() for type 1 tasks in
     * taskClickListener. Values 103, 104, 105 and 107 have no case there, so they fall to default
     * and do nothing.
     */
    private static final int NEW_TASK_BIND_ALIPAY = 101; // 绑定支付宝
    private static final int NEW_TASK_BIND_PHONE = 102; // 绑定手机
    private static final int NEW_TASK_OPEN_LBS = 103; // 开启定位服务
    private static final int NEW_TASK_OPEN_CONTACT = 104; // 允许访问联系人
    private static final int NEW_TASK_OPEN_ALBUM = 105; // 允许访问相册
    private static final int NEW_TASK_INFO = 106; // 完善资料
    /**
     * Whether today's check-in is still allowed. getTaskList sets it from the response and a
     * successful qiandao clears it. Both check-in click handlers read it.
     */
    private boolean canQd = false;
    private static final int NEW_TASK_CAMERA = 107;
    private static final int NEW_TASK_WITHDRAW = 111;
    /**
     * Holds the latest successful response data. It is null until the first response arrives,
     * which is why the click handlers check it first.
     */
    private TaskCenterBean taskCenterBean;
    private ListView listView;
    private LinearLayout showLayout;
    private View contentLayout;
    private boolean hasTopBar = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hasTopBar must be set before initView runs, because initView reads it to show the top
        // bar.
        if (getIntent().hasExtra("hasTopBar")) {
            hasTopBar = true;
        }

        initView();
        // When logged out, nothing is fetched here, but onResume still calls getTaskList right
        // after onCreate. When logged in, the first start therefore sends two requests. newTask is
        // only taken from the intent in this branch.
        if (Config._isLogin) {
            showToast("正在加载数据...");
            getTaskList();
            if (getIntent().getBooleanExtra("newTask", false)) {
                newTask = true;
            }
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        getTaskList();
    }

    /**
     * content_layout stays hidden until a non-null bean arrives. The help icon is shown only when
     * logged in.
     */
    protected void initView() {
        setContentView(R.layout.activity_taskcenterjiucai);
        listView = findViewById(R.id.listview);
        listView.setAdapter(listAdapter);

        findViewById(R.id.qiandao_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the first response are ignored. After that, canQd decides between
                // sending the check-in and showing the already-checked-in toast.
                if (taskCenterBean != null) {
                    if (canQd) {
                        qiandao();
                    } else {
                        showToast("您今天已经签过到了");
                    }
                }
            }
        });
        showLayout = findViewById(R.id.qiandao_show_layout);
        contentLayout = findViewById(R.id.content_layout);
        contentLayout.setVisibility(View.GONE);
        findViewById(R.id.help_iv).setVisibility(Config._isLogin ? View.VISIBLE : View.GONE);
        findViewById(R.id.help_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UlevelHelpActivity.open(getContext());
            }
        });
        findViewById(R.id.left_btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (hasTopBar) {
            findViewById(R.id.top_bar).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Rebuilds the check-in row from scratch on every call. removeAllViews keeps a refetch from
     * appending duplicate cells. Each cell gets the screen width divided by the cell count; for
     * example, 1080 / 7 gives 154 px, and the 2 px remainder of the integer division is left
     * unused.
     */
    private void updateQiandaoView() {
        if (taskCenterBean != null) {
            List<TaskCenterBean.QdlistBean> qdlist = taskCenterBean.getQdlist();
            showLayout.removeAllViews();
            int size = qdlist.size();
            int width = Config._ScreenWidth / size;
            for (int i = 0; i < size; i++) {
                TaskCenterBean.QdlistBean qdlistBean = qdlist.get(i);
                int layoutId;
                // Status 1 and status 2 each get their own layout, and any other status uses the
                // third layout.
                if (qdlistBean.getStatus() == 1) {
                    layoutId = R.layout.show_qiandao_item;
                } else if (qdlistBean.getStatus() == 2) {
                    layoutId = R.layout.show_qiandao_item2;
                } else {
                    layoutId = R.layout.show_qiandao_item3;
                }
                if (getContext() == null) {
                    continue;
                }
                View childView = View.inflate(getContext(), layoutId, null);
                TextView countTv = childView.findViewById(R.id.count_tv);
                countTv.setText(qdlistBean.getNumDesc());
                TextView dayTv = childView.findViewById(R.id.day_tv);
                dayTv.setText(qdlistBean.getDay());
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
                showLayout.addView(childView, param);

                // Only status 2 cells are clickable. They share the main button's check-in logic,
                // so they also respect canQd.
                if (qdlistBean.getStatus() == 2) {
                    childView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (taskCenterBean != null) {
                                if (canQd) {
                                    qiandao();
                                } else {
                                    showToast("您今天已经签过到了");
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * The request runs on the io scheduler and its result is delivered on the main thread, so
     * onNext can touch views directly. On success it replaces the bean, normalises every task's
     * display fields, then refreshes the adapter.
     */
    public void getTaskList() {
        RequestFactory.getInstance().api().getTaskCenterInfo().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse<TaskCenterBean>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<TaskCenterBean> response) {
                if (response.isSuccess()) {
                    taskCenterBean = response.getData();
                    // When data is null, content stays hidden, canQd keeps its previous value and
                    // the loop below runs over an empty list.
                    if (taskCenterBean != null) {
                        canQd = taskCenterBean.canQd();
                        contentLayout.setVisibility(View.VISIBLE);
                        updateQiandaoView();
                    }

                    // Tracks whether a task has been expanded yet. Only the first unfinished type
                    // 1 task or first unfinished counted task is expanded; type 10 never takes the
                    // slot.
                    boolean expand = false;

                    List<TasklistBean> tasklist = taskCenterBean != null && taskCenterBean.getTasklist() != null
                            ? taskCenterBean.getTasklist() : new ArrayList<TasklistBean>();
                    for (TasklistBean tb : tasklist) {
                        int total = tb.getTotal();
                        int today = tb.getToday();
                        // Type 10 always shows the open label and counts as unfinished, whatever
                        // its counts say.
                        if (tb.getTaskType() == 10) {//闲玩
                            tb.setText("立即完成");
                            tb.setFinish(0);
                            continue;
                        } else {
                            // Type 1 uses the server's finish flag instead of comparing counts.
                            if (tb.getTaskType() == 1) {
                                if (tb.isFinish()) {
                                    tb.setText("已完成");
                                    tb.setFinish(1);
                                } else {
                                    tb.setText("立即完成");
                                    tb.setFinish(0);
                                    if (!expand) {
                                        tb.setExpand(true);
                                        expand = true;
                                    }
                                }
                                continue;
                            }

                            // Counts decide the state for all other types. For example, total 3
                            // and today 1 gives "立即完成 1/3" and unfinished, while total 3 and today
                            // 3 gives "已完成 3/3" and finished. Type 3 drops the count suffix.
                            if (total > today) {

                                if (!expand) {
                                    tb.setExpand(true);
                                    expand = true;
                                }
                                tb.setText("立即完成 " + today + "/" + total);
                                if (tb.getTaskType() == 3) {
                                    tb.setText("立即完成");
                                }
                                tb.setFinish(0);
                            } else {
                                tb.setText("已完成" + " " + today + "/" + total);
                                if (tb.getTaskType() == 3) {
                                    tb.setText("已完成");
                                }
                                tb.setFinish(1);
                            }
                        }
                    }
                    listAdapter.notifyDataSetChanged();
                    if (!canQd) {//不能签到将签到按钮变成不可点击
                        disableQiandaoBtn();
                    }
                } else {
                    // On a failed response only the server message is shown; the list and check-in
                    // row keep their previous state.
                    showToast(response.getRm());
                }
            }

            @Override
            public void onError(Throwable e) {
                hideProgressDialog();
                showToast("加载数据失败，请稍后重试");
            }

            @Override
            public void onComplete() {

                hideProgressDialog();
            }
        });

    }

    /**
     * Disabling qiandao_layout stops its click listener. Status 2 cells stay clickable, but with
     * canQd false they only show the toast.
     */
    private void disableQiandaoBtn() {
        findViewById(R.id.qiandao_layout).setEnabled(false);
        TextView qiandaoBtn = findViewById(R.id.qiandao_tv);
        qiandaoBtn.setText("已签到");
    }

    /**
     * On success, canQd is cleared locally before the refetch, so a tap during the reload shows
     * the toast instead of sending a second check-in. The server message is shown whether the
     * check-in succeeded or not.
     */
    private void qiandao() {
        showToast("正在签到...");
        RequestFactory.getInstance().api().qiandao().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse response) {
                hideProgressDialog();
                showToast(response.getRm());
                if (response.isSuccess()) {
                    canQd = false;
                    disableQiandaoBtn();

                    showToast("正在刷新数据...");
                    getTaskList();
                }
            }

            @Override
            public void onError(Throwable e) {
                hideProgressDialog();
                showToast("签到失败，请稍后重试");
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Handed out through getUmShareListener. Each callback closes the progress dialog, and success
     * and error also show a toast.
     */
    protected UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            hideProgressDialog();
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(getApplicationContext(), "分享成功!", Toast.LENGTH_SHORT).show();
            hideProgressDialog();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getApplicationContext(), "分享失败,请稍后重试", Toast.LENGTH_SHORT).show();
            Log.e("err", "" + t.getMessage());
            hideProgressDialog();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

            hideProgressDialog();
        }
    };

    /**
     * MyAdapter reads taskCenterBean directly, so after the bean is replaced, notifyDataSetChanged
     * is the only step needed to redraw the list.
     */
    private BaseAdapter listAdapter = new MyAdapter();
    private int taskType;
    /**
     * True only when opened through open(context, true) while logged in. It makes type 2 tasks
     * call HomeActivity.open instead of goToHome.
     */
    private boolean newTask;

    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (taskCenterBean != null && taskCenterBean.getTasklist() != null)
                return taskCenterBean.getTasklist().size();
            return 0;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored. Because of this, a
            // header inserted at index 0 never carries over into another row.
            View view = View.inflate(getContext(), R.layout.task_center_item, null);
            final TasklistBean tasklistBean = taskCenterBean.getTasklist().get(position);
            // Only one header is added per row, checked in order: the 007 start first, then the
            // new-user start, then the daily start.
            if (tasklistBean.isTask007start()) {
                ((ViewGroup) view).addView(View.inflate(getContext(), R.layout.task_center_007_header, null), 0);
            } else if (tasklistBean.getTaskNewUserStart() == 1) { // 新手任务开始
                ((ViewGroup) view).addView(View.inflate(getContext(), R.layout.task_center_new_header, null), 0);
            } else if (tasklistBean.getTaskDailyStart() == 1) { // 每日任务开始
                ((ViewGroup) view).addView(View.inflate(getContext(), R.layout.task_center_daily_header, null), 0);
            }

            TextView titleTv = view.findViewById(R.id.title_tv);
            TextView infoTv = view.findViewById(R.id.info_tv);
            TextView info1Tv = view.findViewById(R.id.info1_tv);
            TextView descTv = view.findViewById(R.id.desc_tv);
            TextView doTv = view.findViewById(R.id.do_tv);
            ImageView hintIv = view.findViewById(R.id.hint_iv);
            ImageView arrowIv = view.findViewById(R.id.arrow_iv);
            ImageView hanshuiIv = view.findViewById(R.id.hanshui_iv);
            View descLayout = view.findViewById(R.id.desc_layout);
            View titleLayout = view.findViewById(R.id.title_layout);
            titleLayout.setTag(position);
            // Flips the bean's expand flag and redraws the whole list. getView then picks the
            // description visibility and arrow icons from that flag.
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tasklistBean.setExpand(!tasklistBean.isExpand());
                    listAdapter.notifyDataSetChanged();
                }
            });
            ImageView jiucaiIv = view.findViewById(R.id.jiucai_iv);
            jiucaiIv.setVisibility(View.VISIBLE);
            // Types 20 and 30 hide the title row, so they cannot be toggled. Type 3 and type 50
            // get their own icons, and other types keep the layout's icon.
            if (tasklistBean.getTaskType() == 20 || tasklistBean.getTaskType() == 30) {
                titleLayout.setVisibility(View.GONE);
            } else {
                titleLayout.setVisibility(View.VISIBLE);
                if (tasklistBean.getTaskType() == 3) {
                    jiucaiIv.setImageResource(R.drawable.rmb);
                } else if (tasklistBean.getTaskType() == 50) {
                    jiucaiIv.setImageResource(R.drawable.icon_newpresent);
                }
            }
            Log.d("----------------------", "getView: ====" + tasklistBean);
            titleTv.setText(tasklistBean.getTitle());
            infoTv.setText(tasklistBean.getAlldesc());
            info1Tv.setText(tasklistBean.getAlldesc1());
            descTv.setText(tasklistBean.getDesc());
            doTv.setText(tasklistBean.getText());
            if (tasklistBean.getTaskType() == 10) { // 查看闲玩
                hanshuiIv.setVisibility(View.GONE);
            }
            // A finished row's button is disabled, so taskClickListener does not fire for it. The
            // green icon replaces the default for every type except 3 and 50, which keep their own
            // icons.
            if (tasklistBean.isFinish()) {
                if (tasklistBean.getTaskType() != 3 && tasklistBean.getTaskType() != 50) {
                    jiucaiIv.setImageResource(R.drawable.icon_jiucai_green);
                }
                doTv.setEnabled(false);
            } else {
                doTv.setEnabled(true);
            }
            // The tag carries the bean to the shared taskClickListener, which casts it back.
            doTv.setTag(tasklistBean);
            doTv.setOnClickListener(taskClickListener);
            if (tasklistBean.isExpand()) {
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
    }

    /**
     * Logs an analytics event on every tap, then dispatches on the task type. Type 1 is split
     * further by getType, using the NEW_TASK constants. The tapped type is stored in taskType
     * after dispatch.
     */
    private View.OnClickListener taskClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TasklistBean t = (TasklistBean) view.getTag();
            MobclickAgent.onEvent(getApplicationContext(), "jc_task_go");
            if (t.getTaskType() == 1) {
                switch (t.getType()) {
                    case NEW_TASK_BIND_PHONE:
                        // The phone-binding screen opens only when the user has no phone yet;
                        // otherwise a toast says it is already bound.
                        if (!Config._userInfo.noPhone()) {
                            showToast("您已经绑定过手机号了");
                        } else {
                            LoginActivity.openForBindPhone(TaskCenterActivity.this);
                        }
                        break;
                    case NEW_TASK_INFO:
                        UInfoActivity.open(TaskCenterActivity.this);
                        break;
                    case NEW_TASK_BIND_ALIPAY:
                        BankAccountActivity.open(TaskCenterActivity.this);
                        break;
                    case NEW_TASK_WITHDRAW:
                        WithdrawActivity.open(getApplicationContext());
                        break;
                    default:
                        break;
                }
            } else if (t.getTaskType() == 2) {
                if (newTask) {
                    HomeActivity.open(getContext());
                } else {
                    HomeActivity.goToHome();
                }
            } else if (t.getTaskType() == 3) {
                TaskActivity.open(getContext());
            } else if (t.getTaskType() == 10) {//闲玩
                // The user id comes from the logged-in user when one exists, otherwise from
                // Config.jczxId. It is passed to init before jumpToAd.
                String userId = Config._userInfo != null ? ("" + Config._userInfo.getId()) : Config.jczxId;
                XWUtils.getInstance(getContext()).init("YOUR_XW_APP_ID", "YOUR_XW_APP_SECRET", userId);
                XWUtils.getInstance(getContext()).jumpToAd();
                MobclickAgent.onEvent(getContext(), "xw_click");
            } else if (t.getTaskType() == 20) {//分享朋友圈
                showToast("正在生成分享图片");
                // WEIXIN_CIRCLE targets WeChat Moments, while type 30 below uses WEIXIN for chats.
                showShoutuShareView(SHARE_MEDIA.WEIXIN_CIRCLE);
            } else if (t.getTaskType() == 30) {//分享微信群
                showToast("正在生成分享图片");
                showShoutuShareView(SHARE_MEDIA.WEIXIN);
            } else if (t.getTaskType() == 50) {
                // A task with a null link does nothing and records no event.
                if (t.getLink() != null) {
                    Log.d("link", t.getLink());
                    UrlJumpUtil.openUrl(getApplicationContext(), t.getLink(), true);
                    EventUtil.rocordHanshuiEvent(getApplicationContext(), 121, 0);
                }
            } else if (t.getTaskType() == 40) {
                EarnActivity.open(getApplicationContext());
            }
            taskType = t.getTaskType();
        }
    };

    @Override
    public UMShareListener getUmShareListener() {
        return umShareListener;
    }

    /**
     * Returns the activity itself; the anonymous listeners and the adapter call it when they need
     * a Context.
     */
    private Context getContext() {
        return this;
    }
}
