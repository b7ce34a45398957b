/*
 * Runs the home news feed: a horizontal channel strip kept in step with a ViewPager that has one
 * page per channel, each page holding a refresh layout and an article list. Changing page points
 * the shared fields (listView, refreshLayout, articleList, channelid, curBean) at that page, and a
 * page with no articles gets listeners and a first request. Article batches come from
 * RequestFactory with a server offset and a pull count kept per channel; a pull-down prepends and
 * load-more appends. The headline channel "-1" also gets a banner header and a hot slider row.
 * After each batch, native ads from the adhub SDK or the express-ad SDK are spliced into the
 * article list every few rows.
 */
package com.obrovex.android.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hubcloud.adhubsdk.NativeAd;
import com.hubcloud.adhubsdk.NativeAdListener;
import com.hubcloud.adhubsdk.NativeAdResponse;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.util.AdError;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.obrovex.android.R;
import com.obrovex.android.article.ArticleChannelActivity;
import com.obrovex.android.base.BaseFragment;
import com.obrovex.android.base.Config;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.ArticleBean;
import com.obrovex.android.request.bean.ArticleChannelBean;
import com.obrovex.android.request.bean.HomeSliderBean;
import com.obrovex.android.request.bean.HotSliderBean;
import com.obrovex.android.request.bean.HotSliderListBean;
import com.obrovex.android.request.bean.ListBean;
import com.obrovex.android.request.bean.Searchs;
import com.obrovex.android.search.SearchActivity;
import com.obrovex.android.user.LoginActivity;
import com.obrovex.android.utils.AdUtil;
import com.obrovex.android.utils.DPIUtil;
import com.obrovex.android.utils.EventUtil;
import com.obrovex.android.utils.GlideUtil;
import com.obrovex.android.utils.LocalDataUtil;
import com.obrovex.android.utils.UrlJumpUtil;
import com.obrovex.android.views.ArticleListView;
import com.obrovex.android.views.BannerView;
import com.obrovex.android.views.ChannelSpaceItemDecoration;
import com.obrovex.android.views.CommonPopupWindow;
import com.obrovex.android.views.HotSliderSpaceItemDecoration;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * The fragment itself is passed as the listener to each NativeExpressAD built in refreshAd, so
 * that SDK's load, render, exposure and click callbacks all arrive in the methods near the end of
 * this class.
 */
public class HomeFragment extends BaseFragment implements NativeExpressAD.NativeExpressADListener {

    public static String TAG = "HomeFragment";

    // 频道列表
    private RecyclerView channelsView;

    /**
     * Holds one page per channel index; its pages are the views in pageViews, handed out by
     * pagerAdapter. onPageSelected is the single place where changing channel takes effect.
     */
    private ViewPager viewPager;

    // 文章列表
    private ArticleListView listView;

    // 刷新布局
    public static RefreshLayout refreshLayout;

    // 频道列表
    private List<ArticleChannelBean> articleChannelList = new ArrayList<>();

    // 文章列表
    private List<ArticleBean> articleList = new ArrayList<ArticleBean>();

    /**
     * Gate for the express-ad loader: refreshAd starts a load only while this is true and clears
     * it at once. onADLoaded and onNoAD set it back, so at most one express-ad load is in flight
     * at a time.
     */
    private boolean adRefreshed = true;

    // Banner滚动视图
    private BannerView bannerView;

    // 红包入口按钮
    private View hongbaoView;

    // 频道item点击的index
    private int selectedPosition;

    // 频道列表
    private RecyclerView.Adapter<ChannelViewHolder> chAdapter
            = new RecyclerView.Adapter<ChannelViewHolder>() {
        // Inflated with no parent, so the layout_ attributes on the item's root are not applied
        // and the RecyclerView gives the item default layout params.
        @Override
        public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(), R.layout.article_channel_item, null);
            return new ChannelViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ChannelViewHolder holder, final int position) {
            // Position indexes articleChannelList directly; getItemCount reads the same list, so
            // every bound position is in range.
            final ArticleChannelBean bean = articleChannelList.get(position);
            holder.setChannelText(bean.getName());
            // curHolder is cleared whenever the selected page changes, and the first bind of the
            // selected position after that records its holder here.
            if(curHolder == null && position == selectedPosition) {
                curHolder = holder;
            }
            // The highlight is chosen by comparing channel ids with curBean, not positions.
            // curBean is set before every notifyDataSetChanged that follows a non-empty list, so
            // it is non-null whenever a row is bound.
            if(bean.getId() == curBean.getId()) {
                holder.setClickedColor();
            }else {
                holder.setNormalColor();
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap only moves the pager; highlighting, loading and centring the strip all
                    // follow from onPageSelected, so a tap and a swipe take the same path.
                    viewPager.setCurrentItem(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as no channels, so the strip stays empty instead of throwing.
            return articleChannelList==null ? 0 : articleChannelList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // All channel rows share one layout, so a single view type is enough.
            return 0;
        }
    };

    // 当前频道
    private ArticleChannelBean curBean;

    // 当前频道item
    private ChannelViewHolder curHolder;

    // 当前频道id，"-1"为头条
    private String channelid = "-1";

    // 是否有更多数据
    private boolean hasMore = false;

    // 首页热门广告数据列表
    private List<HomeSliderBean> homeSiderList;

    // 热门广告视图
    private View hotSliderLayout;

    // 热门广告列表视图
    private RecyclerView hotSliderView;

    // 热门广告列表数据
    private HotSliderListBean<HotSliderBean> hotlistBean;

    /**
     * Reads hotlistBean live on every bind and count, so replacing that field in getHotSilders
     * changes what the next layout pass shows.
     */
    private RecyclerView.Adapter<HotSliderViewHolder> hotSLiderAdapter
            = new RecyclerView.Adapter<HotSliderViewHolder>() {
        @Override
        public HotSliderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(), R.layout.hot_slider_item, null);
            return new HotSliderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(HotSliderViewHolder holder, int position) {
            // Position indexes the current hot list directly; getItemCount below returns 0 while
            // the bean or its list is null, so no bind runs in that state.
            final HotSliderBean hotSliderBean = hotlistBean.getList().get(position);
            holder.setTitle(hotSliderBean.getTitle());
            holder.setCover(hotSliderBean.getCover());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A blank or null link leaves the item inert: the click listener is still set
                    // but does nothing.
                    if(!TextUtils.isEmpty(hotSliderBean.getLink())) {
                        UrlJumpUtil.openUrl(getContext(), hotSliderBean.getLink());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Either the response bean or its inner list can be null before or after a request,
            // and both count as an empty row.
            if(hotlistBean == null || hotlistBean.getList() == null) {
                return 0;
            }
            return hotlistBean.getList().size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }
    };
    /**
     * Index into articleList of the row whose ignore control was tapped. The list view's listener
     * sets it and ignoreView reads it once the popup choice is made. Ad rows merged into the same
     * list count toward this index.
     */
    private int ignorePosition;
    /**
     * One listener serves every banner page: each page view carries its HomeSliderBean as its tag,
     * set in initBannerView. A view with no tag is ignored. Otherwise the link is opened first,
     * then the click callback is reported only if the bean has one.
     */
    private View.OnClickListener sliderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The cast holds because initBannerView is the only place that attaches this listener,
            // and it always tags the view with its slider bean first.
            HomeSliderBean homeSliderBean = (HomeSliderBean) view.getTag();
            if(homeSliderBean != null) {
                UrlJumpUtil.openUrl(getContext(), homeSliderBean.getLink());
                if(homeSliderBean.getClickCallback() != null) {
                    AdUtil.adCallback(getContext(), homeSliderBean.getClickCallback());
                }
            }
        }
    };
    /**
     * True while a load started by code is under way. That load also calls autoRefresh, and the
     * refresh listener, seeing true, only ends the animation instead of sending a second request.
     * onComplete clears the flag one second after the request finishes.
     */
    private boolean isRefreshing;
    /**
     * True when the current channel's name contains "视频". It makes getArticleList take the stored
     * offset instead of the given one, picks the other placement id in refreshAd, and picks the
     * event names in onADExposure and onADClicked.
     */
    private boolean isDfttVideo = false;
    private boolean isVideo = false;

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Layout resource that supplies the channel strip, the viewPager, the hongbao, plus and search
     * buttons, and the guide overlay looked up in initView.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * The order of setup matters: updatePageView(0) must bind listView and refreshLayout to page 0
     * before getArticleList or autoRefresh use them. getArticleChannels may then add pages. The
     * first headline request goes out for the default channelid "-1" before any page change
     * happens.
     */
    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        channelsView = rootView.findViewById(R.id.channel_list_view);

        // Horizontal layout manager, so the channels scroll sideways as one strip;
        // showChannelItemToCenter casts it back to LinearLayoutManager.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        channelsView.setLayoutManager(layoutManager);
        channelsView.setAdapter(chAdapter);

        // 设置item间距
        ChannelSpaceItemDecoration itemDecoration = new ChannelSpaceItemDecoration(DPIUtil.dip2px(19));
        // 19 dp is converted to pixels for the decoration, so the gap between channel labels looks
        // the same on every screen density.
        channelsView.addItemDecoration(itemDecoration);

        viewPager = rootView.findViewById(R.id.viewPager);
        // A single page is inflated up front, so position 0 exists before the channel list loads;
        // pagerAdapter reports a count of 1 while the list is empty, and that count needs this
        // page.
        pageViews.add(View.inflate(getContext(), R.layout.article_list_page, null));
        updatePageView(0);
        viewPager.setAdapter(pagerAdapter);
        // Drives every channel switch, whether it comes from a swipe, a strip tap or
        // setCurrentItem.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected: ===="+position);
                // Pages and channels can be out of step, for example while the pager shows its
                // single placeholder page and the channel list is still empty, so such positions
                // are ignored.
                if(position < 0 || articleChannelList == null || position >= articleChannelList.size()) {
                    return;
                }
                selectedPosition = position;
                // Cleared so the next bind of the selected position records the new holder in
                // chAdapter.
                curHolder = null;
                curBean = articleChannelList.get(position);
                // channelid is the string form of the channel id and is the key into offsetMap and
                // retimes; it is "-1" for the headline channel.
                channelid = String.valueOf(curBean.getId());
                if(curBean.getName().contains("视频")) {
                    isDfttVideo = true;
                } else {
                    isDfttVideo = false;
                }
                // isVideo gets the broader match: "视频" or "收集派", where isDfttVideo takes only the
                // first.
                if(curBean.getName().contains("视频") || curBean.getName().contains("收集派")) {
                    isVideo = true;
                } else {
                    isVideo = false;
                }

                // Rebinds the whole strip so the old highlight clears and the new one shows.
                chAdapter.notifyDataSetChanged();
                // updatePageView returns true only for a page whose list is empty, and it has just
                // wired that page's listeners. A page that already has articles keeps its list,
                // offset and scroll position on a later visit, and no request is sent.
                boolean isFirst = updatePageView(position);
                if(isFirst) {
                    // The flag is set before autoRefresh, so the refresh callback it fires only
                    // finishes the animation and does not send a second request. The new empty
                    // articleList is replaced when the first batch arrives.
                    isRefreshing = true;
                    articleList = new ArrayList<>();
                    getArticleList(channelid, "0", 0, 0);
                    // Only the headline channel shows the banner and the hot slider row, so only
                    // it fetches them.
                    if(channelid.equals("-1")) {
                        getHomeSilders();
                        getHotSilders();
                    }
                    refreshLayout.autoRefresh(0);
                    listView.cleanView();

                    // For the headline channel the banner is attached after the first batch
                    // arrives (needAddHeader is read in getArticleList). Other channels stop the
                    // banner's loop and take it off the list view that is now current.
                    if(curBean.getId() == -1) {
                        needAddHeader = true;
                    }else {
                        if(bannerView != null) {
                            bannerView.startLoop(false);
                            listView.removeHeaderView(bannerView);
                        }
                    }
                }
                // Keeps the selected label in view as the strip scrolls.
                showChannelItemToCenter(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 频道列表
        getArticleChannels();

        // Mirrors the first-visit path of onPageSelected for the starting channel "-1": set the
        // flag, show the refresh animation, request the first batch, then mark the banner for
        // attachment and fetch the banner and hot slider data.
        isRefreshing = true;
        refreshLayout.autoRefresh(0);
        getArticleList(channelid, "0", 0, 0);
        // 文章banner列表
        needAddHeader = true;
        getHomeSilders();
        getHotSilders();

        // 红包按钮
        hongbaoView = rootView.findViewById(R.id.hongbao_iv);
        // The red-packet button is hidden from the start and is hidden again after a login result;
        // its click opens login with request code 101.
        hongbaoView.setVisibility(View.GONE);
        hongbaoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity.openForResult(HomeFragment.this, 101);
            }
        });

        // The plus button opens the channel editor with request code 102; onActivityResult reloads
        // the channel list and pages when that editor returns 102.
        View plusView = rootView.findViewById(R.id.channel_plus_iv);
        plusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArticleChannelActivity.openForResult(HomeFragment.this, 102);
            }
        });
        // The button text is the rotating keyword set by checkSearchKeywords, and a tap opens
        // search with whatever keyword is on screen at that moment.
        searchTextView = rootView.findViewById(R.id.right_btn);
        searchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String keyword = searchTextView.getText().toString();
                SearchActivity.open(getContext(), keyword);
            }
        });
        // 搜索关键词
        checkSearchKeywords();

        final View guideView = rootView.findViewById(R.id.guide_two);
        // 首次进入显示引导
        String key = "home_guide";
        // The stored flag is written as soon as the guide is shown, so it appears on one entry
        // only, even if the user never taps it away.
        if(!LocalDataUtil.getBoolValue(getContext(), key)) {
            guideView.setVisibility(View.VISIBLE);
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    guideView.setVisibility(View.GONE);
                }
            });
            LocalDataUtil.setValue(getContext(), key, true);
        }
    }

    private TextView searchTextView;
    /**
     * Index of the next keyword to show. It goes back to 0 after the last one, so it always stays
     * inside the list it was checked against.
     */
    private int searchIndex = 0;
    /**
     * Created on the thread that builds the fragment, so its posted runnables run on that thread.
     * onDestroyView removes all of them, which ends the rotation.
     */
    private Handler keywordHandler = new Handler();
    /**
     * Fetches the keyword list once and starts a rotation that first runs with no delay. A failed
     * response or a network error leaves the button text as it was.
     */
    private void checkSearchKeywords() {
        RequestFactory.getInstance().api().listSearchKeywords()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListBean<Searchs>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(final BaseResponse<ListBean<Searchs>> response) {
                        if(response.isSuccess()) {
                            final ListBean<Searchs> listBean = response.getData();
                            keywordHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty list shows nothing and posts nothing, so the
                                    // rotation never starts.
                                    if(listBean.getList().size() > 0) {
                                        // With three keywords the button shows entries 0, 1 and 2,
                                        // then 0 again, one every 6000 ms.
                                        searchTextView.setText(listBean.getList().get(searchIndex).getKeyword());
                                        searchIndex++;
                                        if(searchIndex >= listBean.getList().size()) {
                                            searchIndex = 0;
                                        }
                                        // The runnable reposts itself, so the rotation keeps
                                        // running for as long as the list is non-empty, until the
                                        // view is destroyed.
                                        keywordHandler.postDelayed(this, 6000);
                                    }
                                }
                            }, 0);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Makes the page at position current by pointing listView, refreshLayout and articleList at
     * its views. It returns true only when that page has no articles yet, and only then installs
     * its refresh, load-more and ignore listeners. An out-of-range position returns false and
     * leaves the fields as they were.
     */
    private boolean updatePageView(int position) {
        if(position < 0) {
            return false;
        }
        if(position >= pageViews.size()) {
            return false;
        }
        boolean hasData = false;
        View view = pageViews.get(position);
        listView = view.findViewById(R.id.listview);
        // A null article list counts as size 0, so an untouched page counts as empty.
        int size = (listView.getArticleList() == null ? 0 : listView.getArticleList().size());
        if(size > 0) {
            hasData = true;
        }

        refreshLayout = view.findViewById(R.id.refresh_layout);
        // articleList is the same object the list view renders, so later addAll and remove calls
        // on it change what the page shows after a refreshView.
        articleList = listView.getArticleList();
        if(!hasData) {
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshlayout) {
                    // When isRefreshing is false this is a user pull: it sends a type-1 request
                    // with the channel's pull count, which is 0 if none is stored. For example,
                    // the first pull on channel "5" sends 0, a success stores "1", and the next
                    // pull sends 1. When it is true, the callback came from autoRefresh, so the
                    // flag is cleared and the animation ends.
                    if(!isRefreshing) {
                        int retime = 0;
                        // Both listeners read the channelid field when they fire, not when they
                        // are built, so they act on whatever channel is current at that moment.
                        if (retimes.containsKey(channelid)) {
                            retime = Integer.valueOf(retimes.get(channelid));
                        }
                        getArticleList(channelid, "0", 1, retime);
                        if (channelid.equals("-1")) {
                            getHomeSilders();
                            getHotSilders();
                        }
                    }else {
                        isRefreshing = false;
                        refreshlayout.finishRefresh();
                    }
                }
            });
            refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
                @Override
                public void onLoadmore(RefreshLayout refreshlayout) {
                    // loadindgMore makes the next successful type-0 response append instead of
                    // replace. A channel with no stored offset yields null here, and
                    // getArticleList turns that into "0".
                    loadindgMore = true;
                    String offset = offsetMap.get(channelid);
                    getArticleList(channelid, offset, 0, 0);
                }
            });

            // Page setup runs only once, while the page is still empty; enabling the ignore
            // control is what routes taps into showIgnorePopup.
            listView.initView();
            listView.setIgnoreEnabled(true);
            listView.setListener(new ArticleListView.ArticleListViewListener() {
                @Override
                public void onIgnoreClicked(final int position) {
                    ignorePosition = position;
                    showIgnorePopup();
                }
            });
        }

        return !hasData;
    }

    /**
     * Rebuilds the headline banner from homeSiderList. It does nothing when there is no slider
     * data or the fragment has no context. Any earlier banner is detached and cleared first, so
     * the list never holds two banner headers.
     */
    private void initBannerView() {
        if(homeSiderList == null || homeSiderList.size() == 0) {
            return;
        }
        if(getContext() == null) {
            return;
        }
        if(bannerView != null) {
            listView.removeHeaderView(bannerView);
            bannerView.removeAllViews();
            bannerView = null;
        }
        bannerView = new BannerView(getContext());
        // The banner is half the screen width tall, for example 540 px on a 1080 px wide screen.
        float bannerHeight = (float) (Config._ScreenWidth*0.5);
        bannerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) bannerHeight));

        List<View> viewList = new ArrayList<>();
        for (int i = 0; i < homeSiderList.size(); i++) {
            final HomeSliderBean homeSliderBean = homeSiderList.get(i);
            View view = View.inflate(getContext(), R.layout.home_slider_item, null);
            // The tag is how sliderClickListener knows which slide was tapped.
            view.setTag(homeSliderBean);
            ImageView iv = view.findViewById(R.id.cover_iv);
            TextView title_tv = view.findViewById(R.id.title_tv);
            title_tv.setText(homeSliderBean.getTitle());
            GlideUtil.loadCrossfadeImage(getContext(), iv, homeSliderBean.getCover(), 0);
            viewList.add(view);
            view.setOnClickListener(sliderClickListener);

            // Each slide shows its own position over the total, for example "2" and " / 3" on the
            // second of three slides.
            TextView tv = view.findViewById(R.id.indicator_pos_tv);
            tv.setText(String.valueOf(i+1));
            TextView totalTv = view.findViewById(R.id.indicator_total_tv);
            totalTv.setText(" / "+homeSiderList.size());

            // Show callbacks are reported for each slide when the banner is built, not when a
            // slide scrolls into view.
            if(homeSliderBean.getShowCallback() != null) {
                AdUtil.adCallback(getContext(), homeSliderBean.getShowCallback());
            }
        }
        // With exactly two slides every page is built a second time, so the banner holds four
        // views in order 1, 2, 1, 2, and their indicators still read "1 / 2" and "2 / 2".
        if(homeSiderList.size() == 2) {
            for (int i = 0; i < homeSiderList.size(); i++) {
                final HomeSliderBean homeSliderBean = homeSiderList.get(i);
                View view = View.inflate(getContext(), R.layout.home_slider_item, null);
                view.setTag(homeSliderBean);
                ImageView iv = view.findViewById(R.id.cover_iv);
                TextView title_tv = view.findViewById(R.id.title_tv);
                title_tv.setText(homeSliderBean.getTitle());
                GlideUtil.loadCrossfadeImage(getContext(), iv, homeSliderBean.getCover(), 0);
                viewList.add(view);
                view.setOnClickListener(sliderClickListener);

                TextView tv = view.findViewById(R.id.indicator_pos_tv);
                tv.setText(String.valueOf(i+1));
                TextView totalTv = view.findViewById(R.id.indicator_total_tv);
                totalTv.setText(" / "+homeSiderList.size());

                if(homeSliderBean.getShowCallback() != null) {
                    AdUtil.adCallback(getContext(), homeSliderBean.getShowCallback());
                }
            }
        }
        bannerView.setViewList(viewList);
        // Only the headline channel gets the header and the auto-scroll. The loop runs only when
        // there is more than one slide, and the header is added only when the list has none yet.
        if(channelid.equals("-1")) {
            if(homeSiderList.size() > 1) {
                bannerView.startLoop(true);
            }
            if(listView.getHeaderViewsCount() == 0) {
                listView.addHeaderView(bannerView);
            }
        }
        listView.setListAdapter();
    }

    /**
     * Builds a fresh hot slider row on each call and hands it to the current list view at the
     * server-given position. It needs both a context and an activity, and returns early while
     * hotlistBean or its list is null.
     */
    private void initHotSliderView() {
        if(getContext() == null) {
            return;
        }
        if(getActivity() == null) {
            return;
        }
        if(hotlistBean == null || hotlistBean.getList() == null) {
            return;
        }

        hotSliderLayout = View.inflate(getContext(), R.layout.hot_slider_view, null);
        TextView titleTv = hotSliderLayout.findViewById(R.id.title_tv);
        titleTv.setText(hotlistBean.getTitle());
        hotSliderView = hotSliderLayout.findViewById(R.id.slider_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hotSliderView.setLayoutManager(layoutManager);
        // All rows built here share the one hotSLiderAdapter, which reads hotlistBean live.
        hotSliderView.setAdapter(hotSLiderAdapter);
        hotSliderView.addItemDecoration(new HotSliderSpaceItemDecoration(10));
        // The slot index comes from the response itself, so the server decides where the row sits
        // among the articles.
        listView.sethotView(hotSliderLayout, hotlistBean.getPosition());
        listView.refreshView();
    }

    /**
     * Request 101 is login, from the hongbao button or from ignoreView; after a successful login
     * the hongbao button stays hidden. Request 102 is the channel editor: the visible channels are
     * reread, the pages are resized, and the pager is moved to the first channel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 101) {
            if(resultCode == 101) {
                if(Config._isLogin) {
                    // 判断是否登录
                    hongbaoView.setVisibility(View.GONE);
                }
            }
        }
        if(requestCode == 102) {
            if(resultCode == 102) {
                articleChannelList = LocalDataUtil.getShowArticleChannelList(getContext());
                channelsView.scrollToPosition(0);
                chAdapter.notifyDataSetChanged();
                // Pages are added or removed only at the end, so each kept page keeps its list and
                // offsets, even if the channel order has changed.
                updatePageViewList(articleChannelList.size());
                viewPager.setCurrentItem(0);
            }
        }
    }

    /**
     * Set by the load-more listener and cleared by the next successful type-0 response that has a
     * list, which it makes append instead of replace.
     */
    private boolean loadindgMore = false;
    /**
     * Set whenever the headline list restarts. The first successful type-0 batch clears it, and
     * builds the banner only if the list has no header yet.
     */
    private boolean needAddHeader;
    /**
     * type 1 is a pull-down refresh whose items are prepended; type 0 is a first load or a
     * load-more. retime is passed on to the API unchanged. Each response is checked against the
     * channel that is current when it arrives, so results for a channel the user has left are
     * dropped.
     */
    private void getArticleList(final String channelId, String offset, final int type, final int retime) {
        // Video channels always use their stored offset in place of the argument, so a refresh on
        // such a channel also continues from the last offset instead of "0".
        if(isDfttVideo) {
            offset = offsetMap.get(channelId);
        }
        if(offset == null) {
            offset = "0";
        }
        refresh = type;
        // A pull-down scrolls the list to the top before the request, so prepended items appear
        // above what is on screen.
        if(type == 1) {
            listView.setSelection(0);
        }
        RequestFactory.getInstance().api().getArticleList(channelId, offset, type, retime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListBean<ArticleBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<ListBean<ArticleBean>> response) {
                        // Example: a request for channel "3" that returns after the user has moved
                        // to "7" is ignored here, but onComplete still ends the animations on the
                        // page that is now current.
                        if(!channelId.equals(channelid)) {
                            return;
                        }
                        Log.d(TAG, "onNext: ======"+response.getData());
                        if(response.isSuccess()) {
                            if(response.getData().getList() != null) {
                                if(type == 1) {
                                    // The pull count goes up only after a successful pull that
                                    // returned a list, so failed pulls resend the same value.
                                    retimes.put(channelId, String.valueOf(retime+1));
                                    if (articleList != null && response.getData().getList() != null) {
                                        // New items go in at index 0 of the shared list, above the
                                        // ones already shown.
                                        articleList.addAll(0, response.getData().getList());
                                    }
                                    // adSource picks the ad path for this batch. "adhub" tries the
                                    // adhub SDK and falls back to express ads if it fails; "gdt"
                                    // goes straight to express ads; anything else, or null, only
                                    // redraws. The batch size sets how many express ads are asked
                                    // for.
                                    if (response.getData().getList() != null && response.getData().getAdSource() != null && response.getData().getAdSource().equalsIgnoreCase("adhub")) {
                                        listView.refreshView();
                                        refreshAdHub(response.getData().getList().size());
                                    } else if (response.getData().getList() != null && response.getData().getAdSource() != null && response.getData().getAdSource().equalsIgnoreCase("gdt")) {
                                        listView.refreshView();
                                        refreshAd(response.getData().getList().size());
                                    } else {
                                        listView.refreshView();
                                    }
                                    // After a pull, a non-empty server message is shown as a
                                    // toast, if the fragment is still attached.
                                    if(response.getRm() != null && response.getRm().length() > 0) {
                                        if(getContext() != null) {
                                            Toast.makeText(getContext(), response.getRm(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    offsetMap.put(channelId, response.getData().getOffset());
                                } else {
                                    offsetMap.put(channelId, response.getData().getOffset());
                                    // hasMore is updated only by type-0 responses, so a pull-down
                                    // does not change whether load-more stays enabled.
                                    hasMore = response.getData().hasMore();
                                    if (loadindgMore) {
                                        if (articleList != null) {
                                            articleList.addAll(response.getData().getList());
                                        }
                                        loadindgMore = false;
                                    } else {
                                        // On a first load the response list becomes the shared
                                        // list and is handed to the list view, so articleList and
                                        // the view point at the same list again.
                                        articleList = response.getData().getList();
                                        listView.setArticleList(articleList);
                                    }
                                    listView.setListAdapter();
                                    if (!hasMore) {
                                        refreshLayout.setEnableLoadmore(false);
                                    }

                                    // The banner is built only after the first headline batch, so
                                    // it is added as a header to a list view that already has its
                                    // articles.
                                    if (needAddHeader) {
                                        needAddHeader = false;
                                        if (listView.getHeaderViewsCount() == 0) {
                                            initBannerView();
                                        }
                                    }
                                    if (response.getData().getList() != null && response.getData().getAdSource() != null && response.getData().getAdSource().equalsIgnoreCase("adhub")) {
                                        listView.refreshView();
                                        refreshAdHub(response.getData().getList().size());
                                    } else if (response.getData().getList() != null && response.getData().getAdSource() != null && response.getData().getAdSource().equalsIgnoreCase("gdt")) {
                                        listView.refreshView();
                                        refreshAd(response.getData().getList().size());
                                    } else {
                                        listView.refreshView();
                                    }
                                }
                            }
                        }else {
                            // A response that is not a success shows the server message as a toast
                            // and keeps the current list.
                            if(getContext() != null) {
                                Toast.makeText(getContext(), response.getRm(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error both the refresh and load-more animations are ended, whichever
                        // of them was running.
                        if(getContext() != null) {
                            Toast.makeText(getContext(), "获取信息失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                    }

                    @Override
                    public void onComplete() {
                        // isRefreshing stays true for 1000 ms after the request completes, so a
                        // refresh callback that arrives within that second is still handled as one
                        // started by code.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isRefreshing = false;
                            }
                        }, 1000);
                    }
                });
    }

    /**
     * Shows a bottom-sheet style popup for the row at ignorePosition. "Not like" sends type 1 and
     * "read" sends type 2 to ignoreView; close only dismisses. It is centred over the fragment's
     * root view.
     */
    private void showIgnorePopup() {
        View view = View.inflate(getContext(), R.layout.article_ignore_view, null);
        final CommonPopupWindow popupWindow = new CommonPopupWindow.Builder(getContext())
                .setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.AnimDown)
                .setBackGroundLevel(0.5f)
                .setOutsideTouchable(true)
                .create();
        view.findViewById(R.id.show_close_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.not_like_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ignoreView(1);
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.read_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ignoreView(2);
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
    }

    /**
     * A logged-out user is sent to login with code 101, and the row stays in the list. Otherwise
     * the row is removed at once and the ignore request is sent after; its result is not checked,
     * so the row stays removed even if the request fails.
     */
    private void ignoreView(int type) {
        if (!Config._isLogin) {
            // 跳转到登录页面
            LoginActivity.openForResult(HomeFragment.this, 101);
            return;
        }
        if(!articleList.isEmpty()) {
            // ignorePosition counts rows in articleList, ad rows included, since ads are merged
            // into this same list.
            ArticleBean articleBean = articleList.get(ignorePosition);
            articleList.remove(articleBean);
            listView.refreshView();
            RequestFactory.getInstance().api().ignore(articleBean.getId(), type)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponse response) {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * 获取首页热门广告
     */
    private void getHomeSilders() {
        // On success the banner list is replaced, but only when the response has data, and the
        // banner is rebuilt. Errors are ignored, and the banner stays as it was.
        RequestFactory.getInstance().api().getHomeSliderList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListBean<HomeSliderBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<ListBean<HomeSliderBean>> response) {
                        if(response.isSuccess()) {
                            if(response.getData() != null) {
                                homeSiderList = response.getData().getList();
                            }
                            initBannerView();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 获取首页热门广告
     */
    private void getHotSilders() {
        // On success hotlistBean is replaced even when the data is null, and the row is rebuilt;
        // initHotSliderView returns early when there is no list.
        RequestFactory.getInstance().api().getHotSliderList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<HotSliderListBean<HotSliderBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<HotSliderListBean<HotSliderBean>> response) {
                        if(response.isSuccess()) {
                            hotlistBean = response.getData();
                            initHotSliderView();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 获取文章频道
     */
    private void getArticleChannels() {
        // 加载本地频道
        articleChannelList = LocalDataUtil.getShowArticleChannelList(getContext());
        // The saved channel list is shown first, so the strip and pages exist before the network
        // answers. The first channel becomes curBean, so chAdapter can compare ids as soon as it
        // binds.
        if(articleChannelList != null && articleChannelList.size() > 0) {
            curBean = articleChannelList.get(0);
            chAdapter.notifyDataSetChanged();
            updatePageViewList(articleChannelList.size());
        }
        // 请求网络数据并更新本地数据
        RequestFactory.getInstance().api().getArticleChannels()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListBean<ArticleChannelBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<ListBean<ArticleChannelBean>> response) {
                        // A saved list merges in the server's new channels; with no saved list,
                        // the server list is saved as it is.
                        if(response.isSuccess()) {
                            List<ArticleChannelBean> list = response.getData().getList();
                            // 合并频道数据
                            if(LocalDataUtil.loadArticleChannelList(getContext()) != null) {       // 已经加载过一次，更新完频道
                                mergeChannelList(list);
                            }else {
                                LocalDataUtil.saveArticleChannelList(getContext(), list);
                            }
                            // After the save, the visible list is read back; curBean is reset to
                            // the first channel and curHolder is cleared, so the highlight is
                            // recomputed when the strip rebinds.
                            articleChannelList = LocalDataUtil.getShowArticleChannelList(getContext());
                            if(articleChannelList != null && articleChannelList.size() > 0) {
                                curBean = articleChannelList.get(0);
                                curHolder = null;
                                chAdapter.notifyDataSetChanged();
                                updatePageViewList(articleChannelList.size());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 合并网络请求的频道数据到本地
     * @param list
     */
    private void mergeChannelList(List<ArticleChannelBean> list) {
        // Appends each server channel whose id is not already saved, keeping the saved order and
        // any saved channels the server no longer sends. For example, saved [1, 2] and server [2,
        // 3] give [1, 2, 3]. A duplicate id inside the server list is added once, because each new
        // channel is checked against the growing local list. Nothing is saved if either list is
        // null.
        List<ArticleChannelBean> locaList = LocalDataUtil.loadArticleChannelList(getContext());
        if(list != null && locaList != null) {
            for (ArticleChannelBean bean:list) {
                Integer has = null;
                for (ArticleChannelBean localBean:locaList) {
                    if(localBean.getId() == bean.getId()) {
                        has = 1;
                        break;
                    }
                }
                if(has == null) {
                    locaList.add(bean);
                }
            }
            LocalDataUtil.saveArticleChannelList(getContext(), locaList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner loop starts again whenever a banner exists, since onPageSelected may have
        // stopped it.
        if(bannerView != null) {
            bannerView.startLoop(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every pending keyword runnable, which ends the self-reposting rotation once the
        // view is gone.
        keywordHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Adds or removes pages at the end until there is one per channel, then notifies the pager.
     * For example, with 3 pages, size 5 inflates 2 more and size 2 removes the last one. Kept
     * pages keep their views and content.
     */
    private void updatePageViewList(int size) {
        int curSize = pageViews.size();
        if(size > curSize) {
            for (int i = 0; i < (size-curSize); i++) {
                pageViews.add(View.inflate(getContext(), R.layout.article_list_page, null));
            }
        }else if(size < curSize) {
            for (int i = 0; i < (curSize-size); i++) {
                pageViews.remove(pageViews.size()-1);
            }
        }
        pagerAdapter.notifyDataSetChanged();
    }

    // 列表请求类型，1为下拉刷新
    private int refresh = 0;
    /**
     * Pull-down count per channel id, stored as a decimal string and sent as retime on the next
     * pull.
     */
    private HashMap<String, String> retimes = new HashMap<>();

    /**
     * Next offset per channel id, as returned by the server; a missing entry is treated as "0".
     */
    private HashMap<String, String> offsetMap = new HashMap<>();
    /**
     * One long-lived page view per channel index. pagerAdapter only attaches and detaches these
     * views and never creates new ones.
     */
    private List<View> pageViews = new ArrayList<>();
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // Reports at least one page, so the placeholder page inflated in initView shows while
            // the channel list is empty. Each list change calls updatePageViewList, so pageViews
            // matches this count.
            return articleChannelList == null || articleChannelList.size() == 0 ? 1 : articleChannelList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            // The same view object is reused each time its page is shown, so it is removed from
            // the container if still attached, because adding a view that already has a parent
            // throws IllegalStateException.
            if(container.indexOfChild(view) >= 0) {
                container.removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in pageViews with its list, so updatePageView finds
            // the data when the user comes back.
            View view = pageViews.get(position);
            if(container.indexOfChild(view) >= 0) {
                container.removeView(view);
            }
        }
    };

    /**
     * Scrolls the tab strip so the selected item is roughly centred. itemWidth is twice the
     * channel dimension plus 20dp, and visibleCount is how many items fit across the screen. For example,
     * a 1080 px screen with 180 px items gives visibleCount = 6, so position 5 scrolls to 2. Any exception
     * is logged and the strip is left as it is.
     */
    private void showChannelItemToCenter(int position) {
        try {
            int itemWidth = getResources().getDimensionPixelSize(
                    R.dimen.ar_channel_size) * 2
                    + DPIUtil.dip2px(20);
            int visibleCount = Config._ScreenWidth / itemWidth;
            int bias = 0;
            int truePosition = position - visibleCount / 2;
            // Items within the first half screen clamp to the start of the strip with no bias.
            if (truePosition < 0) {
                truePosition = 0;
            } else {
                bias = (visibleCount % 2 == 0 ? DPIUtil.dip2px(itemWidth / 2) : 0);
            }
            // Positions past the end are clamped to the last channel.
            if(truePosition >= articleChannelList.size()) {
                truePosition = articleChannelList.size()-1;
            }
            ((LinearLayoutManager)channelsView.getLayoutManager())
                    .scrollToPositionWithOffset(truePosition, -bias);
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * Loads one adhub native ad for the batch. If the load fails, or the fragment has no context,
     * it falls back to refreshAd with the same batch size.
     */
    private void refreshAdHub(final int size) {
        if(getContext() != null) {
            NativeAd nativeAd = new NativeAd(getContext(), "6685", new NativeAdListener() {
                @Override
                public void onAdFailed(int errorCode) {
                    refreshAd(size);
                    Log.d("lance","onAdFailed:" + errorCode);
                }

                @Override
                public void onAdLoaded(NativeAdResponse nativeAdResponse) {
                    List<ArticleBean> beans = new ArrayList<>();
                    ArticleBean bean = new ArticleBean();
                    // 获取大图列表
                    ArrayList<String> imageLayout_large_url = nativeAdResponse.getImageUrls();
                    // generateRandom(0, n) returns 0 to n - 1, so with three URLs any of the three
                    // can be shown.
                    if (imageLayout_large_url.size()>0){
                        // 随机展示其中一张大图
                        bean.setImg_link(imageLayout_large_url.get(generateRandom(0, imageLayout_large_url.size())));
                    }

                    ArrayList<String> desc_arr = nativeAdResponse.getTexts();
                    for(String s: desc_arr){
                        Log.d("jczx", s);
                    }
                    // One text becomes the title. With two or more, adhub_txt == 1 in the config
                    // makes the first text the title and the second the author; otherwise the two
                    // are swapped.
                    if (desc_arr.size()>0){
                        if (desc_arr.size()==1){
                            bean.setTitle(desc_arr.get(0));
                        }else if(Config._devoteConfBean != null && Config._devoteConfBean.getAdhub_txt() == 1){
                            bean.setAuthor(desc_arr.get(1));
                            bean.setTitle(desc_arr.get(0));
                        }else{
                            bean.setAuthor(desc_arr.get(0));
                            bean.setTitle(desc_arr.get(1));
                        }
                    }
                    // The row is marked as an ad with style "adhub_xxl", and the SDK response is
                    // kept on it so the list can render it.
                    bean.setIsAd(1);
                    bean.setStyle("adhub_xxl");
                    bean.setResponse(nativeAdResponse);
                    beans.add(bean);

                    int needCount = 0 - beans.size();
                    if(beans.size() > 0) {
                        if(beans.size() > 0) {
                            mergeAdIntoArticleList(beans);
                        }
                        if(needCount > 0) {
                            refreshAdHub(needCount);
                        }
                    }else {
                        if(needCount > 0) {
                            refreshAd(needCount);
                        }
                    }
                }
            });
            nativeAd.loadAd();
        }else {
            refreshAd(size);
        }
    }

    /**
     * Runs only for batches of more than two articles and only when no express load is pending. It
     * asks for half the batch, so a batch of 10 requests 5 ads and a batch of 2 requests none.
     * Video channels use the other placement id.
     */
    private void refreshAd(int size) {
        if(size > 2 && adRefreshed) {
            adRefreshed = false;
            ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
            if(isDfttVideo) {
                nativeExpressAD = new NativeExpressAD(getContext(), adSize, "YOUR_GDT_APP_ID", "2080431860603634", this);
            }else {
                nativeExpressAD = new NativeExpressAD(getContext(), adSize, "YOUR_GDT_APP_ID", "8090732775775009", this);
            }
            // Video ads autoplay only on Wi-Fi and start muted.
            nativeExpressAD.setVideoOption(new VideoOption.Builder()
                    .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)
                    .setAutoPlayMuted(true)
                    .build());
            nativeExpressAD.loadAD(size/2);
        }
    }

    @Override
    public void onNoAD(AdError error) {
        // A failed load reopens the gate, so the next batch can try again, and the list is
        // redrawn.
        adRefreshed = true;
        listView.refreshView();
        Log.i("AD_DEMO", String.format("onADError, error code: %d, error msg: %s",
                error.getErrorCode(), error.getErrorMsg()));
    }

    /**
     * Reopens the gate and wraps each ad view in an ArticleBean with style "gdt_xxl". When
     * articleList is null or empty, the loaded ads are dropped.
     */
    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        Log.i(TAG, "onADLoaded: " + adList.size());
        adRefreshed = true;

        if(articleList != null && articleList.size() > 0) {
            List<ArticleBean> beans = new ArrayList<>();
            for (int i = 0; i < adList.size(); i++) {
                ArticleBean bean = new ArticleBean();
                bean.setStyle("gdt_xxl");
                bean.setIsAd(1);
                NativeExpressADView ad = adList.get(i);
                bean.setExpressADView(ad);
                // 视频广告设置媒体监听
                if (ad.getBoundData().getAdPatternType() == 2) {
                    ad.setMediaListener(mediaListener);
                }
                beans.add(bean);
            }
            if(beans.size() > 0) {
                mergeAdIntoArticleList(beans);
            }
        }
    }

    /**
     * For each ad not yet merged, walks articleList, counting the non-ad rows since the last ad,
     * and inserts the ad before the first non-ad row reached once that count is at least 3. The
     * walk stops right after the insert, so the list is never changed mid-iteration. For example,
     * [A, B, C, D, E] becomes [A, B, C, ad1, D, E]; a second ad counts D and E only, reaches the
     * end and is left unplaced.
     */
    private void mergeAdIntoArticleList(List<ArticleBean> ads) {
        Integer curHasAd = null;
        Integer curIsAd = null;
        for (ArticleBean bean:ads) {
            if(!bean.isMerged()) {
                int limitCount = 3;
                int articlesSinceAd = 0;
                int sumCount = 0;
                for (ArticleBean articleBean:articleList) {
                    if(articlesSinceAd >= limitCount && !articleBean.isAd()) {
                        curHasAd = 1;
                        articleList.add(sumCount, bean);
                        bean.setMerged(true);
                        break;
                    }
                    if(articleBean.isAd()) {
                        articlesSinceAd = 0;
                    }else {
                        articlesSinceAd++;
                    }
                    sumCount++;
                }
                // The walk reaching the end of the list means this ad found no slot; curIsAd
                // records that.
                if(sumCount == articleList.size()) {
                    curIsAd = 1;
                }
            }
        }
        // curHasAd is then recomputed as whether any ad in the batch is still unplaced.
        curHasAd = null;
        for (ArticleBean bean:ads) {
            if(!bean.isMerged()) {
                curHasAd = 1;
                break;
            }
        }
        if(curHasAd != null && curIsAd == null) {
            mergeAdIntoArticleList(ads);
        }
        // Redraws once after all inserts, so the new ad rows appear.
        listView.refreshView();
    }

    /**
     * Listener set only on video-type express ads; its callbacks only log.
     */
    private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onVideoLoading(NativeExpressADView nativeExpressADView) {
            Log.i(TAG, "onVideoLoading");

        }

        @Override
        public void onVideoStart(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onVideoPause(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onVideoComplete(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {
            Log.i(TAG, "onVideoError");

        }

        @Override
        public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
            Log.i(TAG, "onVideoPageOpen");

        }

        @Override
        public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
            Log.i(TAG, "onVideoPageClose");

        }

        @Override
        public void onVideoReady(NativeExpressADView nativeExpressADView, long l) {
            Log.i(TAG, "onVideoReady");

        }
    };

    @Override
    public void onRenderFail(NativeExpressADView adView) {
        Log.i(TAG, "onRenderFail");
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
        Log.i(TAG, "onRenderSuccess");
    }

    /**
     * The event name is chosen from isDfttVideo when the callback fires, the same flag refreshAd
     * used to pick the placement.
     */
    @Override
    public void onADExposure(NativeExpressADView adView) {
        Log.i(TAG, "onADExposure");
        if(isDfttVideo) {
            EventUtil.recordUserEvent( "AD_EXPOSUE_2080431860603634");
        }else {
            EventUtil.recordUserEvent( "AD_EXPOSUE_8090732775775009");
        }
    }

    /**
     * Click events follow the same rule as exposures: the name depends on isDfttVideo at the time
     * of the click.
     */
    @Override
    public void onADClicked(NativeExpressADView adView) {
        Log.i(TAG, "onADClicked");
        if(isDfttVideo) {
            EventUtil.recordUserEvent("AD_CLICK_2080431860603634");
        }else {
            EventUtil.recordUserEvent("AD_CLICK_8090732775775009");
        }
    }

    @Override
    public void onADClosed(NativeExpressADView adView) {
        Log.i(TAG, "onADClosed");
    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {
        Log.i(TAG, "onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView adView) {
        Log.i(TAG, "onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView adView) {
        Log.i(TAG, "onADCloseOverlay");
    }

    /**
     * Returns a value from the lower bound up to, but not including, the upper one, whichever
     * order they are passed in: (0, 4) and (4, 0) both give 0 to 3. Callers must pass distinct
     * bounds, because equal bounds reach nextInt(0), which throws IllegalArgumentException.
     */
    public int generateRandom(int l, int r) {
        if (l > r) {
            return new Random().nextInt(l - r) + r;
        }
        return new Random().nextInt(r - l) + l;
    }

    /**
     * The most recent express-ad loader; each refreshAd call replaces it.
     */
    NativeExpressAD nativeExpressAD;

    // 频道item ViewHolder
    private class ChannelViewHolder extends RecyclerView.ViewHolder {

        /**
         * Label holding the channel name; its colour marks the selected channel.
         */
        private TextView titleTv;

        /**
         * Underline that is visible only under the selected channel.
         */
        private View indicatorView;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.channel_tv);
            indicatorView = itemView.findViewById(R.id.indicator_v);
        }

        public void setChannelText(String text) {
            titleTv.setText(text);
        }

        /**
         * Unselected style: text1a colour, underline hidden.
         */
        public void setNormalColor() {
            titleTv.setTextColor(getResources().getColor(R.color.text1a));
            indicatorView.setVisibility(View.GONE);
        }

        /**
         * Selected style: white text, underline shown.
         */
        public void setClickedColor() {
            titleTv.setTextColor(getResources().getColor(R.color.white));
            indicatorView.setVisibility(View.VISIBLE);
        }

    }

    // 热门列表ViewHolder
    private class HotSliderViewHolder extends RecyclerView.ViewHolder {

        private TextView titleTv;
        private ImageView coverIv;

        public HotSliderViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.title_tv);
            coverIv = itemView.findViewById(R.id.cover_iv);
        }

        public void setTitle(String title) {
            titleTv.setText(title);
        }

        /**
         * The image loads through the fragment's context, so the cover follows the fragment's
         * lifecycle, not the view's.
         */
        public void setCover(String url) {
            GlideUtil.loadCrossfadeImage(getContext(), coverIv,  url, 0);
        }
    }

}
