/*
 * Shows one task's details, fetched by the id passed in the intent, and lets the user claim it.
 * onCreate reads the id, builds the views and listeners, then requests the detail. The response
 * fills taskBean, which updateView and every click handler read, so the buttons do nothing until
 * it arrives. A claim goes to login when the user is logged out, to an application screen for
 * unconfirmed ADVANCED tasks, and otherwise straight to the take request, which then opens the
 * claimed task or the user's task list.
 */
package com.obrovex.android.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.base.BaseWebview;
import com.obrovex.android.base.Config;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.TaskBean;
import com.obrovex.android.user.LoginActivity;
import com.obrovex.android.utils.UrlJumpUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class TaskActivity extends BaseActivity {
	private View infoLayout;
	private View urllayout;
	private View takeBtn;
	private BaseWebview webView;
	
	private String taskId;
	private TaskBean taskBean;
	
	/**
	 * Starts this screen for taskid; newActivity adds FLAG_ACTIVITY_NEW_TASK, which Android
	 * requires when context is not an Activity.
	 */
	public static void open(Context context, String taskid, boolean newActivity){
		Intent intent = new Intent(context, TaskActivity.class);
		intent.putExtra("taskid", taskid);
		if(newActivity){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run first so getTaskDetail sees taskId, and initView must run before the
		// request so updateView finds its views.
		initData();
		initView();
		getTaskDetail();
	}

	private void initData() {
		if(getIntent() != null){
			// taskId stays null when the extra is absent, and getTaskDetail and takeTask then skip
			// their requests.
			taskId = getIntent().getStringExtra("taskid");
		}
	}

	private void initView() {
		setContentView(R.layout.activity_task);
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		infoLayout = findViewById(R.id.info_layout);
		urllayout = findViewById(R.id.task_url_layout);
		takeBtn = findViewById(R.id.take_task_layout);
		urllayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps until the detail has loaded and the task carries a url.
				if(taskBean != null && taskBean.getUrl() != null){
					UrlJumpUtil.openUrl(TaskActivity.this, taskBean.getUrl());
				}
			}
		});
		takeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(taskBean != null){
					// A logged-out user is sent to login with request code 101, and no claim is
					// sent on this tap.
					if(!Config._isLogin){
						LoginActivity.openForResult(TaskActivity.this, 101);
					}else{
						// Only an ADVANCED task that is not yet confirmed must be applied for
						// first; getLevel must be non-null here.
						if(taskBean.getLevel().equals("ADVANCED") && (!taskBean.isConfirmed())){
							requestTask();
						}else {
							takeTask();
						}
					}
				}
			}
		});
		webView = findViewById(R.id.step_web_view);
		webView.initView();
	}
	
	private void requestTask(){
		if(taskBean != null){
			// Passes the task id and price to the application screen, with request code 107.
			RequestTaskActivity.openForResult(this, taskId, taskBean.getPrice(), 107, false);
		}
	}

	private void updateView(){
		if(taskBean != null){
			TextView dateTv = infoLayout.findViewById(R.id.date_tv);
			TextView remainTv = infoLayout.findViewById(R.id.remain_tv);
			TextView priceTv = infoLayout.findViewById(R.id.price_tv);
			TextView nameTv = infoLayout.findViewById(R.id.name_tv);
			nameTv.setText(taskBean.getTitle());
			priceTv.setText(taskBean.getPrice());
			dateTv.setText("截止日期: " + taskBean.getEnddate());
			remainTv.setText("剩余数量: " + taskBean.getRemain());
			// The button label changes only for ADVANCED tasks; other levels keep the layout's
			// text.
			if(taskBean.getLevel().equals("ADVANCED")){
				if(taskBean.isConfirmed()){
					((TextView)takeBtn).setText("马上认领");
				}else{
					((TextView)takeBtn).setText("申请认领");
				}
			}
			// The link row is hidden when the url is null or empty, which matches the click guard
			// above.
			if(TextUtils.isEmpty(taskBean.getUrl())){
				urllayout.setVisibility(View.GONE);
			}
			// The steps page is built from the task id and the screen width in pixels, passed as
			// query parameters.
			webView.loadUrl("https://wx.tasks.example/api/task/steps.service?planId="+taskBean.getId()+"&width=" + getScreeWidthPix());
			Log.d("url","https://wx.tasks.example/api/task/steps.service?planId="+taskBean.getId()+"&width=" + getScreeWidthPix());
		}
	}
	
	private void getTaskDetail(){
		if(!TextUtils.isEmpty(taskId)){
			showToast("正在加载任务详情...");
			RequestFactory.getInstance().api().getTaskDetail(taskId, 0).
					subscribeOn(Schedulers.io()).
					observeOn(AndroidSchedulers.mainThread()).
					subscribe(new Observer<BaseResponse<TaskBean>>() {
						@Override
						public void onSubscribe(Disposable d) {

						}

						@Override
						public void onNext(BaseResponse<TaskBean> response) {
							// A success with null data is still reported as a load failure.
							if(response.isSuccess()){
								taskBean = response.getData();
								if(taskBean == null){
									Toast.makeText(TaskActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
								}else {
									// Sets the task-type icon from getTaskType into task_type_iv
									// before filling the text views.
									new SetTaskType(taskBean.getTaskType(),(ImageView)findViewById(R.id.task_type_iv)).invoke();
									updateView();
								}
							}else{
								Toast.makeText(TaskActivity.this, response.getRm(), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onError(Throwable e) {
							// hideProgressDialog runs on either terminal event, so it runs whether
							// the request fails or completes.
							hideProgressDialog();
							Toast.makeText(TaskActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onComplete() {
							hideProgressDialog();
						}
					});
		}
	}
	
	private void takeTask(){
		if(!TextUtils.isEmpty(taskId)){
			showToast("正在认领任务...");
			RequestFactory.getInstance().api().takeTask(taskId).
					subscribeOn(Schedulers.io()).
					observeOn(AndroidSchedulers.mainThread()).
					subscribe(new Observer<BaseResponse<TaskBean>>() {
						@Override
						public void onSubscribe(Disposable d) {

						}

						@Override
						public void onNext(BaseResponse<TaskBean> response) {
							// The server message is shown whatever the outcome.
							Toast.makeText(TaskActivity.this, response.getRm(), Toast.LENGTH_SHORT).show();
							if(response.isSuccess()){
								// With data, the claimed task opens by its returned id; without
								// data, the user's task list opens. This screen stays open in both
								// cases.
								if(response.getData() != null) {
									TaskDetailMineActivity.open(TaskActivity.this, response.getData().getId(), true);
								}else{
									MyTaskActivity.open(TaskActivity.this);
								}
							}
						}

						@Override
						public void onError(Throwable e) {
							hideProgressDialog();
							Toast.makeText(TaskActivity.this, "认领失败，请稍后再试", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onComplete() {
							hideProgressDialog();
						}
					});
		}
	}
}
