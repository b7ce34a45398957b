/*
 * Shows the user's level screen. On creation it wires the back and help buttons, attaches a list
 * adapter and requests level info on an IO thread. The response is delivered on the main thread,
 * and a successful one is stored in the bean field. The header text, the progress bar width and
 * the list rows are all read from that field. Until it arrives the bean is null and the list stays
 * empty.
 */
package com.obrovex.android.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.base.Config;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.UlevelInfoBean;
import com.obrovex.android.utils.DPIUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class UlevelActivity extends BaseActivity {

    private View progressTopView;
    private View progressThumbView;

    private ListView listView;

    /**
     * Holds the data of the last successful response and is null before it arrives, so each reader
     * either checks it or runs only after a nonzero count.
     */
    private UlevelInfoBean bean;

    /**
     * The intent carries no extras, so the screen fetches all of its data itself.
     */
    public static void open(Context context) {
        context.startActivity(new Intent(context, UlevelActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ulevel);

        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        progressTopView = findViewById(R.id.progress_top);
        progressThumbView = findViewById(R.id.progress_thumb);
        listView = findViewById(R.id.listview);
        // listAdapter is set by a field initializer, so it already exists when onCreate runs and
        // can be attached here while still empty.
        listView.setAdapter(listAdapter);
        findViewById(R.id.help_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UlevelHelpActivity.open(UlevelActivity.this);
            }
        });

        // Called last, after the views are bound, because the response handler writes into those
        // views.
        getInfo();
    }



    private void updateProgress() {
        ViewGroup.LayoutParams layoutParams = progressTopView.getLayoutParams();
        // bar spans the screen width minus margins, scaled by the level percent, never narrower than 8dp
        int w = (int) ((Config._ScreenWidth - DPIUtil.dip2px(30)) * bean.getPercent());
        int min = DPIUtil.dip2px(8);
        // For example, a percent of 0 gives w = 0, which is below min, so the bar stays 8dp wide
        // instead of vanishing.
        layoutParams.width = w>min?w:min;
        progressTopView.setLayoutParams(layoutParams);
    }

    private BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Both checks are needed because the bean may still be null and its list may be
            // missing.
            if(bean != null && bean.getLevelList() != null){
                return bean.getLevelList().size();
            }
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if(view == null){
                // The ListView hands back reused rows, so a new one is inflated only when none is
                // given, and every field is set below so no stale data shows.
                view = View.inflate(UlevelActivity.this, R.layout.ulevel_list_item, null);
            }
            // Indexing relies on getCount being nonzero only when the bean and its list are both
            // non-null.
            UlevelInfoBean.LevelListBean levelListBean = bean.getLevelList().get(i);
            ((TextView)view.findViewById(R.id.c1_tv)).setText(levelListBean.getC1());
            ((TextView)view.findViewById(R.id.c2_tv)).setText(levelListBean.getC2());
            ((TextView)view.findViewById(R.id.c3_tv)).setText(levelListBean.getC3());
            ((TextView)view.findViewById(R.id.c4_tv)).setText(levelListBean.getC4());

            // alternate row background colors
            view.findViewById(R.id.item_layout).setBackgroundColor(getResources().getColor(i%2==0?R.color.bgf7:R.color.white));
            return view;
        }
    };

    private void updateView() {
        // getData may return null even on success, and then the screen keeps its current contents.
        if(bean != null){
            ((TextView)findViewById(R.id.level_tv)).setText(bean.getLevel());
            ((TextView)findViewById(R.id.title_tv)).setText(bean.getTitle());
            ((TextView)findViewById(R.id.title1_tv)).setText(bean.getTitle1());
            ((TextView)findViewById(R.id.pre_level_tv)).setText(bean.getCurlevelInfo());
            ((TextView)findViewById(R.id.next_level_tv)).setText(bean.getNextlevelInfo());
            ((TextView)findViewById(R.id.level_title_tv)).setText(bean.getLevelInfoTile());

            updateProgress();
            // Makes the ListView re-read getCount, which now reflects the new bean.
            listAdapter.notifyDataSetChanged();
        }
    }

    private void getInfo(){
        // The request runs on the IO scheduler and its result comes back on the main thread, where
        // the view updates must happen.
        RequestFactory.getInstance().api().getUlevelInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<UlevelInfoBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<UlevelInfoBean> baseResponse) {
                        if(baseResponse.isSuccess()){
                            UlevelActivity.this.bean = baseResponse.getData();
                            updateView();
                        }else{
                            // On failure the bean keeps its previous value and the response
                            // message is shown as a toast.
                            showToast(baseResponse.getRm());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Error and completion both end the request, so each hides the progress
                        // dialog.
                        hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }



}
