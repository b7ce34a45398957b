/*
 * Shows a list of activity entries fetched from the server, each row with a title and an image,
 * and opens an entry's link when it is tapped. onResume calls getHuoDongList, which runs the
 * request on an IO thread and handles the result on the main thread. onNext replaces or appends to
 * the shared list field and then notifies listAdapter, which reads that same field for its row
 * count and contents. The Disposable captured in onSubscribe is disposed in onDestroyView. A flag
 * set by the load-more listener decides whether the next response is appended or replaces the
 * list.
 */
package com.obrovex.android.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.dd.ShadowLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.qq.e.comm.util.StringUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;
import com.obrovex.android.R;
import com.obrovex.android.base.BaseFragment;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.RequseData;
import com.obrovex.android.request.bean.HuoDongBean;
import com.obrovex.android.utils.UrlJumpUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class HuoDongFragment extends BaseFragment {

    /**
     * Shared between the adapter and the request callback; it stays null until the first
     * successful response, and getCount treats null as zero rows.
     */
    private List<HuoDongBean> list;
    private ListView listView;
    private RefreshLayout refreshLayout;
    /**
     * Holds only the most recent subscription, since each getHuoDongList call overwrites it in
     * onSubscribe.
     */
    private Disposable listDisposable;


    /**
     * Renders list by position; getItem and getItemId return fixed values, so the click listener
     * reads list directly rather than asking the AdapterView for the item.
     */
    private BaseAdapter listAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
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
            // A fresh row is inflated only when ListView offers no recycled one; otherwise every
            // view below is rebound to the new position.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.huodong_item, null);
            }
            HuoDongBean bean = list.get(position);
            final RoundedImageView roundedImageView = convertView.findViewById(R.id.imageView1);
            final ShadowLayout shadowLayout =convertView.findViewById(R.id.shadow_layout);
            TextView hd_title_tv = convertView.findViewById(R.id.hd_title);
            hd_title_tv.setText(bean.getTitle());

            // The image goes into a SimpleTarget rather than straight into the view, so the shadow
            // frame is shown only after an image has actually loaded. The target rides in the
            // view's tag, so a reused row cancels the load it started for its earlier item.
            if (roundedImageView.getTag() instanceof Target) {
                Glide.clear((Target) roundedImageView.getTag());
            }
            // Glide's into returns the target it was given, so the tag ends up holding this
            // SimpleTarget for the next rebind of the row to clear.
            roundedImageView.setTag(Glide.with(getContext()).load(bean.getImage()).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    // With a null resource, neither the image nor the shadow frame is touched.
                    if(resource != null){
                        roundedImageView.setImageDrawable(resource);
                        shadowLayout.setVisibility(View.VISIBLE);
                    }
                }
            }));
            return convertView;
        }
    };

    /**
     * Set by the load-more listener so the next response is appended to the list instead of
     * replacing it; it is cleared after the append.
     */
    private boolean loadindgMore = false;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this fragment always refetches the whole list.
        getHuoDongList();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops an in-flight request so its callbacks don't reach views that are gone; it is null
        // if no request has subscribed yet.
        if (listDisposable != null) {
            listDisposable.dispose();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.huodong_fragment;
    }

    @Override
    protected void initView(View rootView) {
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        // Both pull gestures start out disabled, so the two listeners below only run if something
        // enables the gestures.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadindgMore = true;
                getHuoDongList();
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getHuoDongList();
            }
        });


        listView = rootView.findViewById(R.id.listview);

        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to a list index because the adapter adds no header
                // rows.
                HuoDongBean bean = list.get(position);
                if (bean != null) {
                    // The analytics event is named by the activity ID itself and is skipped when
                    // that ID is empty; the link opens either way.
                    if (!StringUtil.isEmpty(bean.getActivityId())) {
                        MobclickAgent.onEvent(getContext(), bean.getActivityId());
                    }
                    UrlJumpUtil.openUrl(getContext(), bean.getLink());
                 }
           }
        });
    }


    private void getHuoDongList() {
        RequestFactory.getInstance().api().getHuoDong()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RequseData<HuoDongBean>>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        listDisposable = disposable;
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Both terminal callbacks close the progress dialog and end the refresh
                        // animation, so the indicator stops on failure as well as on success.
                        hideProgressDialog();
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onNext(RequseData<HuoDongBean> data) {
                        if (data.isSuccess()) {
                            // For example, with 10 rows shown and a load-more page of 5, the list
                            // grows to 15; a normal load replaces it with whatever the server
                            // sent, which may be null.
                            if (loadindgMore) {
                                list.addAll(data.getData());
                                loadindgMore = false;
                            } else {
                                list = data.getData();
                                refreshLayout.finishRefresh();
                            }
                            // An empty result still makes the list visible and notifies the
                            // adapter, so rows from an earlier load disappear alongside the toast.
                            if (list == null || list.size() == 0) {
                                showToast("暂无活动信息");
                            }
                            listView.setVisibility(View.VISIBLE);
                            listAdapter.notifyDataSetChanged();
                        } else {
                            // A response marked unsuccessful leaves the current list untouched and
                            // shows the server's message.
                            showToast(data.getRm());
                        }
                    }
                });

    }

}
