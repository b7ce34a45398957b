/*
 * Shows a task list and a daily qiandao strip, both filled from one getTaskCenterInfo response
 * once the user is logged in. onResume starts the fetch. A successful onNext stores the response
 * in taskCenterBean and canQd, reveals the content, rebuilds the strip and redraws the list. The
 * list adapter builds every row from taskCenterBean and keeps at most one row expanded, tracked by
 * curShowIndex. Tapping the qiandao layout, or a strip item with status 2, calls qiandao(), which
 * on success disables the button and fetches the list again.
 */
package com.obrovex.android.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrovex.android.R;
import com.obrovex.android.base.BaseFragment;
import com.obrovex.android.base.Config;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.TaskCenterBean;
import com.obrovex.android.user.LoginActivity;
import com.obrovex.android.user.UlevelHelpActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class TaskCenterFragment extends BaseFragment {
    public static final int REQUEST_CODE=110;
    private ListView listView;
    /**
     * Copied from taskCenterBean.canQd() after each load and set false after a successful qiandao;
     * both click handlers read it to choose between sending the request and a toast.
     */
    private boolean canQd=false;
    private TaskCenterBean taskCenterBean;
    private LinearLayout showLayout;
    private View contentLayout;
    /**
     * Position of the single expanded row. -1 means none is chosen yet, so getView picks the first
     * rendered row whose task is unfinished.
     */
    private int curShowIndex=-1;

    /**
     * newTask adds FLAG_ACTIVITY_NEW_TASK, which a non-Activity context needs in order to start an
     * activity.
     */
    public static void open(Context context,boolean newTask){
        Intent intent=new Intent(context,TaskCenterActivity.class);
        if(newTask)intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    /**
     * The result is delivered to the given fragment's onActivityResult under requestCode.
     */
    public static void openForResult(Fragment fragment, int requestCode){
        Intent intent=new Intent(fragment.getContext(),TaskCenterActivity.class);
        fragment.startActivityForResult(intent,requestCode);
    }
    private BaseAdapter listAdapter=new BaseAdapter() {
        @Override
        public int getCount() {
            // Stays zero until a successful load sets a bean with a non-null list, so getView only
            // runs when taskCenterBean can be dereferenced.
            return taskCenterBean==null||taskCenterBean.getTasklist()==null?0:taskCenterBean.getTasklist().size();
        }

        @Override
        public Object getItem(int i) {
            // Rows are built straight from taskCenterBean by position, so no item object or stable
            // id is supplied.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View v, ViewGroup viewGroup) {
            // The recycled view v is ignored and a fresh row is inflated on every call, so an
            // inserted header never carries over to another position.
            View view= View.inflate(getContext(), R.layout.task_center_item,null);
            TaskCenterBean.TasklistBean bean=taskCenterBean.getTasklist().get(i);
            // The flagged task records its position in task007index and gets the header inserted
            // as child 0 above its content; this cast requires the row root to be a ViewGroup.
            if(bean.isTask007start()){
                task007index=i;
                View header=View.inflate(getContext(), R.layout.task_center_007_header,null);
                ((ViewGroup)view).addView(header,0);
            }
            TextView titleTv=view.findViewById(R.id.title_tv);
            TextView infoTv=view.findViewById(R.id.info_tv);
            TextView info1Tv=view.findViewById(R.id.info1_tv);
            TextView descTv=view.findViewById(R.id.desc_tv);
            TextView doTv=view.findViewById(R.id.do_tv);
            ImageView hintIv=view.findViewById(R.id.hint_iv);
            ImageView arrowIv=view.findViewById(R.id.arrow_iv);
            View descLayout=view.findViewById(R.id.desc_layout);
            View titleLayout=view.findViewById(R.id.title_layout);
            // The tag carries the position to the listener. Tapping another row makes it the only
            // expanded one and redraws the list; tapping the already expanded row does nothing.
            titleLayout.setTag(i);
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int tag=(int)view.getTag();
                    if(curShowIndex!=tag) {
                        curShowIndex=tag;
                        listAdapter.notifyDataSetChanged();
                    }
                }
            });

            // Shown only for the first four rows, positions 0 to 3.
            if(i>3){
                view.findViewById(R.id.jiucai_iv).setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.jiucai_iv).setVisibility(View.VISIBLE);
            }
            titleTv.setText(bean.getTitle());
            infoTv.setText(bean.getAlldesc());
            info1Tv.setText(bean.getAlldesc1());
            descTv.setText(bean.getDesc());
            int total=bean.getTotal();
            int today=bean.getToday();
            // With today 2 and total 5 the button reads "立即完成 2/5" and is enabled. With 5/5 it
            // reads "已完成 5/5" and is disabled. From task007index on, the counts are dropped from
            // the text.
            if(total>today){
                doTv.setText("立即完成 "+today+"/"+total);
                if(i>=task007index){
                    doTv.setText("立即完成");
                }
                doTv.setEnabled(true);
            }else {
                doTv.setText("已完成 "+today+"/"+total);
                if(i>=task007index){
                    doTv.setText("已完成");
                }
                doTv.setEnabled(false);
            }
            doTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Branches on the expanded row in curShowIndex, not on this row's position:
                    // above 3 opens TaskActivity, otherwise HomeActivity.goToHome.
                    if(curShowIndex>3){
                        TaskActivity.open(getContext());
                    }else{
                        HomeActivity.goToHome();
                    }

                }
            });

            // Runs only while curShowIndex is -1, so the first unfinished row that is rendered
            // claims it. If rows 0 and 1 are done and row 2 is at 1/3, row 2 expands. If every
            // task is done, nothing expands and the value stays -1.
            if(curShowIndex<0&&total>today){
                curShowIndex=i;
            }
            if(curShowIndex==i){
                descLayout.setVisibility(View.VISIBLE);
                hintIv.setImageResource(R.drawable.icon_task_yc);
                arrowIv.setImageResource(R.drawable.icon_task_up);
            }else{
                descLayout.setVisibility(View.GONE);
                hintIv.setImageResource(R.drawable.icon_task_gc);
                arrowIv.setImageResource(R.drawable.icon_task_down);
            }
            return view;
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_task_center;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A logged-out user is sent to LoginActivity with request code 101; onResume then loads
        // data only if Config._isLogin has become true.
        if(!Config._isLogin){
            LoginActivity.openForResult(this,101);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment resumes, including the return from login or from
        // TaskActivity.
        if(Config._isLogin){
            showToast("正在加载数据...");
            getTaskList();
        }else{
            showToast("您需要先登录才能完成好看头条任务");
        }
    }

    @Override
    protected void initView(View rootView) {
        listView=rootView.findViewById(R.id.listview);
        listView.setAdapter(listAdapter);
        rootView.findViewById(R.id.qiandao_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until a load has set taskCenterBean.
                if(taskCenterBean!=null){
                    if(canQd){
                        qiandao();
                    }else{
                        showToast("您今天已经签过到了");
                    }
                }

            }
        });
        showLayout=rootView.findViewById(R.id.qiandao_show_layout);
        contentLayout=rootView.findViewById(R.id.content_layout);
        // Hidden until the first successful response with non-null data.
        contentLayout.setVisibility(View.GONE);
        // Visibility is set once when the view is created, from the login state at that moment.
        rootView.findViewById(R.id.help_iv).setVisibility(Config._isLogin? View.VISIBLE: View.GONE);
        rootView.findViewById(R.id.help_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UlevelHelpActivity.open(getContext());
            }
        });
    }

    /**
     * Clears and rebuilds the strip on each load. Every item gets an equal share of the screen
     * width, e.g. 1080 / 7 = 154 px. Status 1 uses show_qiandao_item, status 2 uses
     * show_qiandao_item2 and is clickable, and any other status uses show_qiandao_item3.
     */
    private void updateQiandaoView(){
        TaskCenterBean bean=taskCenterBean;
        if(bean!=null){
            List<TaskCenterBean.QdlistBean> list=bean.getQdlist();
            showLayout.removeAllViews();
            int count=list.size();
            int width=Config._ScreenWidth/count;
            for(int i=0;i<count;i++){
                TaskCenterBean.QdlistBean qdlistBean=list.get(i);
                int layoutId=R.layout.show_qiandao_item3;
                if(qdlistBean.getStatus()==1){
                    layoutId=R.layout.show_qiandao_item;
                }else if(qdlistBean.getStatus()==2){
                    layoutId=R.layout.show_qiandao_item2;
                }
                // A detached fragment has no context, so no item is inflated for it.
                if(getContext()==null)continue;
                View item=View.inflate(getContext(),layoutId,null);

                TextView tv=item.findViewById(R.id.count_tv);
                tv.setText(qdlistBean.getNumDesc());
                TextView dayTv=item.findViewById(R.id.day_tv);
                dayTv.setText(qdlistBean.getDay());
                showLayout.addView(item,new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.MATCH_PARENT));
                //可点击
                if(qdlistBean.getStatus()==2){
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(taskCenterBean!=null){
                                if(canQd){
                                    qiandao();
                                }else{
                                    showToast("您今天已经签过到了");
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    private void getTaskList(){
        // The request runs on the io scheduler and its callbacks run on the main thread, where
        // views may be touched.
        RequestFactory.getInstance().api().getTaskCenterInfo()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<TaskCenterBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<TaskCenterBean> response) {
                        if(response.isSuccess()){
                            // On success with null data, taskCenterBean becomes null and the list
                            // shows zero rows, while canQd keeps its previous value.
                            taskCenterBean=response.getData();
                            if(taskCenterBean!=null){
                                canQd=taskCenterBean.canQd();
                                contentLayout.setVisibility(View.VISIBLE);
                                updateQiandaoView();
                            }
                            listAdapter.notifyDataSetChanged();
                            // Runs after every successful load, so a day that is already done
                            // shows the disabled "已签到" state even on the first open.
                            if(!canQd){
                                disableQiandaoBtn();
                            }
                        }else {
                            showToast(response.getRm());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The progress dialog is hidden in both terminal callbacks, onError and
                        // onComplete.
                        hideProgressDialog();
                        showToast("加载数据失败，请稍后重试");
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }
    private void disableQiandaoBtn(){
        // getView() is null once the fragment's view is destroyed, and each lookup is
        // null-checked, so a late callback changes nothing.
        if(getView()!=null){
            View view=getView().findViewById(R.id.qiandao_layout);
            if(view!=null)view.setEnabled(false);
            TextView tv=getView().findViewById(R.id.qiandao_tv);
            if(tv!=null)tv.setText("已签到");
        }
    }
    private void qiandao(){
        showToast("正在签到...");
        RequestFactory.getInstance().api().qiandao()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        // The server message is shown whether or not the request succeeded.
                        hideProgressDialog();
                        showToast(response.getRm());
                        if(response.isSuccess()){
                            // canQd is cleared right away, so taps made before the reload finishes
                            // show a toast instead of sending the request again.
                            canQd=false;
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
     * Starts far above any real position, so no row drops its counts until the flagged row has
     * been rendered. The value then persists across reloads.
     */
    private int task007index=10000;
}
