/*
 * Task center screen: it loads one TaskCenterBean that drives a row of sign-in tiles and an
 * expandable task list. getTaskList stores the bean, copies its canQd flag, rebuilds the tiles and
 * refreshes the adapter, whose getView reads the same bean for every row. Tapping a row header
 * expands that row alone through curShowIndex. The do button returns a tab index to the caller and
 * closes the screen. A successful sign-in disables the sign-in button and reloads everything.
 */
package com.obrovex.android.task;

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
import android.widget.Toast;

import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.base.Config;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.TaskCenterBean;
import com.obrovex.android.user.UlevelHelpActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class TaskCenterActivity extends BaseActivity {
	public static final int REQUEST_CODE = 110;
	
	private ListView listView;
	private View contentLayout;

	private TaskCenterBean taskCenterBean;

	/**
	 * Copied from the bean on each load and cleared after a successful sign-in; it guards both the
	 * sign-in button and the status-2 tiles.
	 */
	private boolean canQd = false;
	/**
	 * Position of the one expanded row; it stays -1 until getView reaches the first unfinished
	 * task.
	 */
	private int curShowIndex = -1;

	private LinearLayout showLayout;
	
	public static void open(Context context, boolean newActivity){
		Intent intent = new Intent(context, TaskCenterActivity.class);
		if(newActivity){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
	
	/**
	 * The caller's fragment receives RESULT_OK with a tabindex extra when a do button is tapped.
	 */
	public static void openForResult(Fragment fragment, int requestCode) {
		Intent intent = new Intent(fragment.getContext(), TaskCenterActivity.class);
		fragment.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		showToast("正在加载数据...");
		getTaskList();
	}

	private void initView() {
		setContentView(R.layout.activity_task_center);
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = findViewById(R.id.listview);
		listView.setAdapter(listAdapter);
		findViewById(R.id.qiandao_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(taskCenterBean != null){
					if(canQd){
						qiandao();
					}else{
						showToast("您今天已经签过到了");	
					}
				}
			}
		});
		showLayout = findViewById(R.id.qiandao_show_layout);
		contentLayout = findViewById(R.id.content_layout);
		// Stays hidden until a load returns a non-null bean.
		contentLayout.setVisibility(View.GONE);

		findViewById(R.id.help_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UlevelHelpActivity.open(TaskCenterActivity.this);
			}
		});
	}

	private void updateQiandaoView(){
		if(taskCenterBean != null){
			List<TaskCenterBean.QdlistBean> qdlistBeans = taskCenterBean.getQdlist();
			showLayout.removeAllViews();
			// qdlist must be non-null and non-empty here, since its size is the divisor below.
			int size = qdlistBeans.size();
			// Tiles share the screen width equally; for example, 1080 px over 7 days gives 154 px
			// per tile, and the 2 px remainder is left over.
			int width = Config._ScreenWidth / size;
			for (int i = 0; i < size; i ++){
				TaskCenterBean.QdlistBean qdBean = qdlistBeans.get(i);
				View view =null;
				// Status 1, status 2 and any other status each inflate their own layout; only
				// status 2 tiles are made clickable below.
				if(qdBean.getStatus() == 1){
					view = View.inflate(this, R.layout.show_qiandao_item, null);
				}else if(qdBean.getStatus() == 2){
					view = View.inflate(this, R.layout.show_qiandao_item2, null);
				}else{
					view = View.inflate(this, R.layout.show_qiandao_item3, null);
				}
				TextView numTv = view.findViewById(R.id.count_tv);
				TextView dayTv = view.findViewById(R.id.day_tv);
				numTv.setText(qdBean.getNumDesc());
				dayTv.setText(qdBean.getDay());
				showLayout.addView(view, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
				// A status-2 tile behaves exactly like the main sign-in button.
				if(qdBean.getStatus() == 2){
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(taskCenterBean != null){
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
	
	/**
	 * Rows read taskCenterBean directly, so replacing the bean and calling notifyDataSetChanged
	 * redraws them; getCount is 0 while the bean or its list is null.
	 */
	private BaseAdapter listAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			if(taskCenterBean != null && taskCenterBean.getTasklist() != null){
				return taskCenterBean.getTasklist().size();
			}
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated fresh without reusing convertView, so the header added below
			// cannot carry over to other positions.
			View view = View.inflate(TaskCenterActivity.this, R.layout.task_center_item, null);
			TaskCenterBean.TasklistBean bean = taskCenterBean.getTasklist().get(position);

			// The row flagged task007start records its position in task007index and gets a header
			// inserted as the first child of its root, which must be a ViewGroup.
			if(bean.isTask007start()){
				task007index = position;
				((ViewGroup)view).addView(View.inflate(TaskCenterActivity.this, R.layout.task_center_007_header, null), 0);
			}

			TextView titleTv = view.findViewById(R.id.title_tv);
			TextView info1Tv = view.findViewById(R.id.info_tv);
			TextView info2Tv = view.findViewById(R.id.info1_tv);
			TextView descTv = view.findViewById(R.id.desc_tv);
			TextView doTv = view.findViewById(R.id.do_tv);
			ImageView hintIv = view.findViewById(R.id.hint_iv);
			ImageView arrowIv = view.findViewById(R.id.arrow_iv);
			View descLayout = view.findViewById(R.id.desc_layout);
			View titleLayout = view.findViewById(R.id.title_layout);
			// The position is stored in the tag so the shared listener knows which row to expand;
			// tapping the row that is already open changes nothing.
			titleLayout.setTag(position);
			titleLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = (int)v.getTag();
					if(curShowIndex != index){
						curShowIndex = index;
						listAdapter.notifyDataSetChanged();
					}
				}
			});
			// Positions 0 to 3 show jiucai_iv and later positions hide it.
			if(position > 3){
				view.findViewById(R.id.jiucai_iv).setVisibility(View.GONE);
			}else{
				view.findViewById(R.id.jiucai_iv).setVisibility(View.VISIBLE);
			}
			titleTv.setText(bean.getTitle());
			info1Tv.setText(bean.getAlldesc());
			info2Tv.setText(bean.getAlldesc1());
			descTv.setText(bean.getDesc());

			int total = bean.getTotal();
			int today = bean.getToday();


			// Items from the 007 section on show no progress counter
			if(total > today){
				doTv.setText("立即完成 " + today + "/" + total);
				if(position>= task007index){
					doTv.setText("立即完成");
				}
				doTv.setEnabled(true);
			}else{
				doTv.setText("已完成 " + today + "/" + total);
				if(position>= task007index){
					doTv.setText("已完成");
				}
				doTv.setEnabled(false);
			}
			doTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Tab 1 is returned when the expanded row is past position 3, otherwise 0; the
					// value comes from curShowIndex, not from the tapped row's position.
					intent.putExtra("tabindex", curShowIndex > 3 ? 1 : 0);
					setResult(RESULT_OK, intent);
					finish();
				}
			});

			// Expand the first unfinished task by default
			if(curShowIndex< 0 && total > today){
				curShowIndex = position;
			}
			
			if(curShowIndex == position){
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
	/**
	 * Starts at 10000, so rows below it show counters until a task007start row is drawn and lowers
	 * the value; only getView assigns it.
	 */
	private int task007index = 10000;
	
	private void getTaskList(){
		RequestFactory.getInstance().api().getTaskCenterInfo().
				subscribeOn(Schedulers.io()).
				observeOn(AndroidSchedulers.mainThread()).
				subscribe(new Observer<BaseResponse<TaskCenterBean>>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(BaseResponse<TaskCenterBean> response) {
						if(response.isSuccess()){
							taskCenterBean = response.getData();
							if(taskCenterBean != null){
								// canQd and the tiles update only for a non-null bean, but the
								// list refreshes either way.
								canQd= taskCenterBean.canQd();
								contentLayout.setVisibility(View.VISIBLE);
								updateQiandaoView();
							}
							listAdapter.notifyDataSetChanged();
							// Also disables the button when the bean is null, with canQd keeping
							// its previous value.
							if(!canQd){
								disableQiandaoBtn();
							}
						}else{
							Toast.makeText(TaskCenterActivity.this, response.getRm(), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onError(Throwable e) {
						hideProgressDialog();
						Toast.makeText(TaskCenterActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete() {
						hideProgressDialog();
					}
				});
	}
	
	/**
	 * Disables the sign-in layout and relabels it as signed in; nothing in this class enables it
	 * again.
	 */
	private void disableQiandaoBtn(){
		findViewById(R.id.qiandao_layout).setEnabled(false);
		((TextView)findViewById(R.id.qiandao_tv)).setText("已签到");
	}
	
	private void qiandao(){
		showToast("正在签到...");
		RequestFactory.getInstance().api().qiandao().
				subscribeOn(Schedulers.io()).
				observeOn(AndroidSchedulers.mainThread()).
				subscribe(new Observer<BaseResponse>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(BaseResponse response) {
						// The dialog is hidden here because onComplete is empty; on success,
						// getTaskList then runs its own load.
						hideProgressDialog();
						Toast.makeText(TaskCenterActivity.this, response.getRm(), Toast.LENGTH_SHORT).show();
						if(response.isSuccess()){
							// Cleared before the reload, so taps during the refresh report that
							// the user has already signed in.
							canQd = false;
							disableQiandaoBtn();
							showToast("正在刷新数据...");
							getTaskList();
						}
					}

					@Override
					public void onError(Throwable e) {
						hideProgressDialog();
						Toast.makeText(TaskCenterActivity.this, "签到失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete() {

					}
				});
	}
	
}
