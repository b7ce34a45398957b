/*
 * A ListView that shows ArticleBean items and can insert one extra hot view at a fixed adapter
 * position. The inner BaseAdapter maps adapter positions to indexes in articleList, skipping the
 * hot slot. It picks each row's layout from the article's style: native ad rows for "adhub_xxl"
 * and "gdt_xxl", and article rows for everything else. initView installs the click handler, which
 * uses the same mapping to record history and open the article's link. setListAdapter attaches the
 * adapter. setArticleList and sethotView do not notify the adapter, so refreshView is needed
 * afterwards. Taps on a row's ignore button reach the ArticleListViewListener with the article's
 * index.
 */
package com.obrovex.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hubcloud.adhubsdk.internal.nativead.NativeAdEventListener;
import com.hubcloud.adhubsdk.internal.nativead.NativeAdUtil;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.obrovex.android.R;
import com.obrovex.android.request.bean.ArticleBean;
import com.obrovex.android.utils.AdUtil;
import com.obrovex.android.utils.EventUtil;
import com.obrovex.android.utils.GlideUtil;
import com.obrovex.android.utils.HistoryUtil;
import com.obrovex.android.utils.UrlJumpUtil;

import java.util.List;

public class ArticleListView extends ListView {
    private Context context;
    private List<ArticleBean> articleList;
    private ArticleListViewListener listener;
    /**
     * Adapter position of the hot view, not counting headers; -1 means there is no hot slot.
     */
    private int hotposition = -1;
    private View hotview;
    /**
     * Reads the tag set in getView, which is the index into articleList rather than the adapter
     * position, so the listener can act on articleList directly.
     */
    private View.OnClickListener ignoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (listener != null) {
                listener.onIgnoreClicked(position);
            }
        }
    };
    /**
     * When false, getView hides every ignore button.
     */
    private boolean ignoreEnabled = true;

    public ArticleListView(Context context) {
        super(context);
        this.context = context;
    }

    public ArticleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ArticleListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Must be called after construction; until it is, row taps do nothing.
     */
    public void initView() {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header views come before the adapter's rows, so their count is subtracted first.
                // Example: with one header and hotposition 2, a tap at list position 5 gives
                // viewposition 4, which is past the hot slot, so article 3 opens. A tap at
                // position 3 gives viewposition 2, which is the hot view, and is ignored here.
                int viewposition = position - getHeaderViewsCount();
                if (viewposition != hotposition) {
                    ArticleBean articleBean;
                    if (hotposition < 0 || viewposition <= hotposition) {
                        articleBean = articleList.get(viewposition);
                    } else {
                        articleBean = articleList.get(viewposition - 1);
                    }

                    // add to history
                    if (articleBean != null && articleBean.getLink() != null) {
                        HistoryUtil.addHistory(context, articleBean);
                        // context is held as a Context, so this calls the two-argument UrlJumpUtil
                        // overload, which routes the link without the .apk download check.
                        UrlJumpUtil.openUrl(context, articleBean.getLink());
                    }

                    if (articleBean.getClickCallback() != null) {
                        AdUtil.adCallback(context, articleBean.getClickCallback());
                    }
                }
            }
        });
    }

    /**
     * Attaches the adapter only once; later calls leave the existing adapter in place.
     */
    public void setListAdapter() {
        if (getAdapter() == null) {
            setAdapter(listAdapter);
        }
    }

    public boolean isIgnoreEnabled() {
        return ignoreEnabled;
    }

    public void setIgnoreEnabled(boolean ignoreEnabled) {
        this.ignoreEnabled = ignoreEnabled;
    }

    public List<ArticleBean> getArticleList() {
        return articleList;
    }

    public void setArticleList(List<ArticleBean> articleList) {
        this.articleList = articleList;
    }

    public void refreshView() {
        listAdapter.notifyDataSetChanged();
    }

    public void setListener(ArticleListViewListener listener) {
        this.listener = listener;
    }

    /**
     * With the list nulled and no hot view, getCount returns 0, so no article rows are shown.
     */
    public void cleanView() {
        articleList = null;
        listAdapter.notifyDataSetChanged();
    }

    /**
     * position is an adapter position, not counting headers. Pass -1 for no hot slot. The change
     * shows at the next adapter refresh.
     */
    public void sethotView(View hotView, int position) {
        hotview =hotView;
        hotposition = position;
    }

    private BaseAdapter listAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // The hot slot is counted only when a hot view is set and the list has more than
            // hotposition items. Example: 5 articles with hotposition 2 give 6 rows: rows 0–1 are
            // articles 0–1, row 2 is the hot view, and rows 3–5 are articles 2–4.
            int count = articleList == null ? 0 : articleList.size();
            if (hotview != null && count > hotposition) {
                return count + 1;
            } else {
                return count;
            }
        }

        @Override
        public Object getItem(int position) {
            // Neither the item nor its id is used; the click handler resolves the article on its
            // own.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("ResourceType")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A hot position without a hot view is dropped by resetting hotposition to -1, so the
            // row is filled from the article list instead.
            if (hotposition >= 0 && position == hotposition) {
                if (hotview != null) {
                    return hotview;
                } else {
                    hotposition = -1;
                }
            }

            // index into articleList, skipping the hot view slot
            int dataPosition = 0;

            // Rows after the hot slot shift back by one. Without a hot slot (-1), positions map
            // one to one.
            if (position > hotposition && hotposition >=0) {
                dataPosition = position - 1;
            } else {
                dataPosition = position;
            }

            final ArticleBean articleBean = articleList.get(dataPosition);

            String style = articleBean.getStyle();
            if (style.equals("adhub_xxl")) {
                // A recycled row is reused only when its id equals the layout resource id, which
                // is why the ResourceType lint check is suppressed; otherwise a new row is
                // inflated.
                if (convertView == null || convertView.getId() != R.layout.article_item_single) {
                    convertView = View.inflate(context, R.layout.article_item_single, null);
                }
                TextView titleTv = convertView.findViewById(R.id.titleTv);
                ImageView imageIv = convertView.findViewById(R.id.ivSingle);
                TextView authorTv = convertView.findViewById(R.id.author_tv);

                if (articleBean.getAuthor() != null) {
                    authorTv.setText(articleBean.getAuthor());
                }
                titleTv.setText(articleBean.getTitle());
                GlideUtil.loadCrossfadeImage(context, imageIv, articleBean.getImg_link(), 0);

                View ignoreIv = convertView.findViewById(R.id.ignore_iv);
                if (ignoreIv != null) {
                    ignoreIv.setVisibility(ignoreEnabled && !articleBean.isTop() ? VISIBLE : GONE);
                    // The tag carries the article index that ignoreClickListener reads.
                    ignoreIv.setTag(dataPosition);
                    ignoreIv.setOnClickListener(ignoreClickListener);
                }

                // ADHUB
                NativeAdUtil.registerTracking(articleBean.getResponse(),
                        convertView , new NativeAdEventListener() {

                            @Override
                            public void onAdWasClicked() {
                                // Called by the ad SDK when the registered row is clicked; records
                                // the user event.
                                EventUtil.recordUserEvent("AD_CLICK_6685");
                            }

                            @Override
                            public void onAdWillLeaveApplication() {

                            }
                        });

            } else if (style.equals("gdt_xxl")) {
                if (convertView == null || convertView.getId() != R.layout.article_item_gdt) {
                    convertView = View.inflate(context, R.layout.article_item_gdt, null);
                }

                ViewGroup gdt_ad_container = convertView.findViewById(R.id.gdt_ad_view);
                // A View can have only one parent, so the ad view is detached from any earlier
                // container, which may be another recycled row. It is then added here and rendered
                // once attached.
                NativeExpressADView adView = articleBean.getExpressADView();
                if (adView.getParent() != null) {
                    ((ViewGroup) articleBean.getExpressADView().getParent()).removeAllViews();
                }
                gdt_ad_container.removeAllViews();
                gdt_ad_container.addView(adView);
                adView.render();

            } else {
                // Unknown styles fall back to the single small-picture layout.
                int layoutRes = R.layout.article_item_single;
                if (style.equals("1smallpic")) {
                    layoutRes = R.layout.article_item_single;
                } else if (style.equals("1bigpic")) {
                    layoutRes = R.layout.article_item_single_big;
                } else if (style.equals("3pic")) {
                    layoutRes = R.layout.article_item_three;
                } else if (style.equals("video")) {
                    layoutRes = R.layout.article_item_video;
                }
                if (convertView == null || convertView.getId() != layoutRes) {
                    convertView = View.inflate(context, layoutRes, null);
                }

                TextView titleTv = convertView.findViewById(R.id.titleTv);
                TextView authorTv = convertView.findViewById(R.id.author_tv);
                TextView timeTv = convertView.findViewById(R.id.time_tv);
                TextView commentTv = convertView.findViewById(R.id.comment_tv);
                ImageView imageIv = convertView.findViewById(R.id.ivSingle);
                ImageView imageIv1 = convertView.findViewById(R.id.iv1);
                ImageView imageIv2 = convertView.findViewById(R.id.iv2);
                ImageView imageIv3 = convertView.findViewById(R.id.iv3);

                titleTv.setText(articleBean.getTitle());

                authorTv.setText(articleBean.getAuthor());
                timeTv.setText(articleBean.getPublish_time());

                // Layouts with ivSingle get the first cover. Three-picture layouts get up to three
                // covers, one for each cover available.
                if (articleBean.getCovers() != null) {
                    if (imageIv != null && articleBean.getCovers().size() > 0) {
                        GlideUtil.loadCrossfadeImage(context, imageIv, articleBean.getCovers().get(0).getUrl(), 0);
                    } else if (imageIv1 != null && articleBean.getCovers().size() > 0) {
                        GlideUtil.loadCrossfadeImage(context, imageIv1, articleBean.getCovers().get(0).getUrl(), 0);
                        if (imageIv2 != null && articleBean.getCovers().size() > 1) {
                            GlideUtil.loadCrossfadeImage(context, imageIv2, articleBean.getCovers().get(1).getUrl(), 0);
                        }
                        if (imageIv3 != null && articleBean.getCovers().size() > 2) {
                            GlideUtil.loadCrossfadeImage(context, imageIv3, articleBean.getCovers().get(2).getUrl(), 0);
                        }
                    }
                } else if (articleBean.getImg_link() != null) {
                    // A row with no covers but with img_link is treated as a video: its length
                    // goes into video_length and img_link into ivSingle, so the inflated layout
                    // must contain video_length.
                    TextView videoTime = convertView.findViewById(R.id.video_length);
                    videoTime.setText(articleBean.getVideo_time());
                    authorTv.setText(articleBean.getAuthor());
                    GlideUtil.loadCrossfadeImage(context, imageIv, articleBean.getImg_link(), 0);
                }

                if (commentTv != null) {
                    // The comment count is always hidden in these rows.
                    commentTv.setVisibility(GONE);
                }

                // top and ad markers
                View topIv = convertView.findViewById(R.id.top_iv);
                // top_iv and ad_iv must exist in every layout chosen in this branch.
                topIv.setVisibility(articleBean.isTop() ? VISIBLE : GONE);

                View adIv = convertView.findViewById(R.id.ad_iv);
                adIv.setVisibility(articleBean.isAd() ? VISIBLE : GONE);

                // ignore iv
                View ignoreIv = convertView.findViewById(R.id.ignore_iv);
                if (ignoreIv != null) {
                    ignoreIv.setVisibility(ignoreEnabled && !articleBean.isTop() ? VISIBLE : GONE);
                    ignoreIv.setTag(dataPosition);
                    ignoreIv.setOnClickListener(ignoreClickListener);
                }

                // The ad's show callback fires on every bind, so scrolling a row back into view
                // reports it again.
                if (articleBean.isAd()) {
                    AdUtil.adCallback(context, articleBean.getShowCallback());
                }
            }

            return convertView;
        }
    };

    /**
     * Receives the articleList index of the article whose ignore button was tapped.
     */
    public interface ArticleListViewListener {
        void onIgnoreClicked(int position);
    }
}
