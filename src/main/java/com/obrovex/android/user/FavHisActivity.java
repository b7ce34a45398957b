/*
 * Shows a two-tab pager with the user's favourites and reading history. Favourites come from the
 * server once, when the activity is created. History is read from local storage through
 * HistoryUtil on every resume, so it picks up entries added while the activity was in the
 * background. The two pages are inflated once in onCreate and handed out again and again by the
 * pager adapter. The adapter never creates new views. onCreate must set hisListView before
 * onResume reads it, and the activity lifecycle ensures that order.
 */
package com.obrovex.android.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.ArticleBean;
import com.obrovex.android.request.bean.ListBean;
import com.obrovex.android.utils.HistoryUtil;
import com.obrovex.android.views.ArticleListView;
import com.obrovex.android.views.ViewPager;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 我的收藏和历史浏览记录
 */
public class FavHisActivity extends BaseActivity {

    /**
     * Tab order must match the adapter positions: index 0 is the favourites page and index 1 is
     * the history page.
     */
    private String[] tabNames = {"我的关注", "阅读历史"};
    private View favPage, hisPage;
    private ViewPager viewPager;
    private ArticleListView favListView, hisListView;
    /**
     * articleList keeps the last non-empty favourites result from the server; hisList is replaced
     * with a fresh read on every onResume.
     */
    private List<ArticleBean> articleList, hisList;

    public static void open(Context context) {
        Intent intent = new Intent(context, FavHisActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_his);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewPager = findViewById(R.id.viewPager);
        viewPager.init(tabNames, null);
        // The adapter is a field initializer, so it already exists here even though favPage and
        // hisPage are only assigned on the following lines.
        viewPager.setAdapter(viewPagerAdapter);

        favPage = View.inflate(this, R.layout.pager_fav, null);
        // Both pages inflate the same layout, but each inflation yields its own view tree, so
        // favListView and hisListView are distinct widgets.
        hisPage = View.inflate(this, R.layout.pager_fav, null);
        favListView = favPage.findViewById(R.id.listview);
        favListView.initView();
        favListView.setIgnoreEnabled(false);
        favListView.setListAdapter();
        hisListView = hisPage.findViewById(R.id.listview);
        hisListView.initView();
        hisListView.setIgnoreEnabled(false);
        hisListView.setListAdapter();

        // Favourites are requested only here, so they are not reloaded when the user returns to
        // this screen.
        getFavList();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on the first resume as well, so the history page is filled right after onCreate
        // without a separate call.
        getHisList();
    }

    /**
     * The page count is fixed at 2, and both positions map to pre-inflated views that are reused
     * rather than rebuilt.
     */
    private PagerAdapter viewPagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough.
            return view == o;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v;
            if (position == 0) {
                v = favPage;
            } else {
                v = hisPage;
            }
            // The same view instance is added again each time, and an Android view can have only
            // one parent. Detaching it first keeps addView from failing when the page is still
            // attached.
            if (container.indexOfChild(v) >= 0) {
                container.removeView(v);
            }
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View v;
            if (position == 0) {
                v = favPage;
            } else {
                v = hisPage;
            }
            // Removal is conditional, so destroying a page that is already detached does nothing.
            if (container.indexOfChild(v) >= 0) {
                container.removeView(v);
            }
        }

    };

    /**
     * 获取收藏数据表
     */
    private void getFavList() {
        // The matching hideProgressDialog calls are in onError and onComplete, one of which ends
        // every subscription.
        showToast("正在加载收藏数据...");
        RequestFactory.getInstance().api()
                .getFavList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListBean<ArticleBean>>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(final BaseResponse<ListBean<ArticleBean>> articleListResponse) {
                        // A successful response with a non-empty list replaces the shown
                        // favourites. A null or empty list only shows a toast and leaves the list
                        // view as it was. A failed response shows the server's message from getRm.
                        if (articleListResponse.isSuccess()) {
                            articleList = articleListResponse.getData().getList();
                            if (articleList != null && articleList.size() > 0){
                                favListView.setArticleList(articleList);
                                favListView.refreshView();
                            }else{
                                Toast.makeText(FavHisActivity.this, "您的收藏夹还是空的哦", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else {
                            Toast.makeText(FavHisActivity.this, articleListResponse.getRm(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        hideProgressDialog();
                        Toast.makeText(FavHisActivity.this, "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }

    /**
     * 获取浏览历史表
     */
    private void getHisList() {
        // The history is read synchronously on the main thread on every call, and the list view is
        // refreshed with whatever it returns.
        hisList = HistoryUtil.getHistoryList(this);
        hisListView.setArticleList(hisList);
        hisListView.refreshView();
    }
}
