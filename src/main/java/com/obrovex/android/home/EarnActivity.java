/*
 * Shows the user's earnings screen: gold balance with a cash estimate, total and yesterday's
 * income, ranking position, and a paged income ranking list, with buttons leading to withdrawal,
 * record, bank account and task screens. Setup depends on Config._isLogin: onCreate builds the
 * views and loads data when it is set, otherwise it starts login with request code 101 and
 * onActivityResult builds the views afterwards. Profit data flows from getInfo into
 * profitInfoBean, which showContentView renders and which gates the withdraw and share buttons.
 * Ranking pages flow from getList into list, advance the offset cursor and drive the refresh
 * layout's load-more state. The share card turns the user's promo code into a QR image inside a
 * popup and passes its content layout to showShoutuShareView with umShareListener.
 */
package com.obrovex.android.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.base.Config;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.ListBean;
import com.obrovex.android.request.bean.ProfitInfoBean;
import com.obrovex.android.request.bean.WithdrawRecordBean;
import com.obrovex.android.task.TaskCenterActivity;
import com.obrovex.android.user.BankAccountActivity;
import com.obrovex.android.user.EarnHistoryActivity;
import com.obrovex.android.user.LoginActivity;
import com.obrovex.android.user.WithdrawActivity;
import com.obrovex.android.user.WithdrawRecordActivity;
import com.obrovex.android.utils.EventUtil;
import com.obrovex.android.utils.GlideUtil;
import com.obrovex.android.views.CommonPopupWindow;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class EarnActivity extends BaseActivity {
    private RefreshLayout refreshLayout;
    /**
     * Null until the first successful getProfitInfo response, and replaced by each later
     * successful one; while it is null the withdraw and share buttons ignore taps.
     */
    private ProfitInfoBean profitInfoBean;

    private TextView top_label;

    private ListView listView;

    /**
     * Accumulates every page returned by getList in server order; the adapter reads it directly,
     * so changes must happen on the main thread and be followed by notifyDataSetChanged.
     */
    private List<WithdrawRecordBean> list = new ArrayList<>();

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity context such as the application
     * context.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, EarnActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Config._isLogin) {
            getInfo();
        } else {
            Toast.makeText(getContext(), "请您登录后查看收益", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and the first list page are set up only when logged in; otherwise the login screen
        // opens with request code 101 and onActivityResult sets them up once the user is logged in.
        if (Config._isLogin) {
            initView();
            getInfo();
            getList();
        } else {
            LoginActivity.openForResult(this, 101);
        }
    }

    /**
     * Calls setContentView and wires every button, so it should run once per activity instance;
     * onActivityResult treats a non-null refreshLayout as the sign that it already ran.
     */
    protected void initView() {
        setContentView(R.layout.activity_earn_new);
        // Both withdraw entries behave alike: logged out, they start login for code 101; logged
        // in, they open WithdrawActivity only once profitInfoBean has arrived, and otherwise the
        // tap does nothing.
        findViewById(R.id.withdraw_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Config._isLogin) {
                    LoginActivity.openForResult(EarnActivity.this, 101);
                } else if (profitInfoBean != null) {
                    WithdrawActivity.open(getContext());
                }
            }
        });
        findViewById(R.id.withdraw_layout3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Config._isLogin) {
                    LoginActivity.openForResult(EarnActivity.this, 101);
                } else if (profitInfoBean != null) {
                    WithdrawActivity.open(getContext());
                }
            }
        });
        // The record, history, bank account and task buttons only check login, not profit data,
        // and fall back to the same code 101 login.
        findViewById(R.id.withdraw_record_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Config._isLogin) {
                    WithdrawRecordActivity.open(getContext());
                } else {
                    LoginActivity.openForResult(EarnActivity.this, 101);
                }
            }
        });

        findViewById(R.id.earn_record_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Config._isLogin) {
                    EarnHistoryActivity.open(getContext());
                } else {
                    LoginActivity.openForResult(EarnActivity.this, 101);
                }
            }
        });

        findViewById(R.id.earn_setting_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Config._isLogin) {
                    BankAccountActivity.open(getContext());
                } else {
                    LoginActivity.openForResult(EarnActivity.this, 101);
                }
            }
        });

        findViewById(R.id.task_center_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Config._isLogin) {
                    TaskCenterActivity.open(EarnActivity.this, false);
                    // The task_center_earn analytics event is logged only for logged-in taps that
                    // actually open the task center.
                    MobclickAgent.onEvent(getContext(), "task_center_earn");
                } else {
                    LoginActivity.openForResult(EarnActivity.this, 101);
                }
            }
        });

        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        shareIv = findViewById(R.id.share_income_iv);
        // Sharing needs profitInfoBean because the card text reads its income.
        shareIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (profitInfoBean != null) {
                    showShareView();
                }
            }
        });

        refreshLayout = findViewById(R.id.refresh_layout);
        // Load-more stays allowed even when the first page does not fill the screen, so a short
        // first page can still trigger the next request.
        refreshLayout.setEnableLoadmoreWhenContentNotFull(true);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setEnableRefresh(true);

        listView = findViewById(R.id.listview);

        // Attached before any data exists; getCount returns 0 until getList appends a page.
        listView.setAdapter(listAdapter);

        bar_one = findViewById(R.id.bar_one);
        bar_two = findViewById(R.id.bar_two);
        top_label = findViewById(R.id.top_label);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override public void onLoadmore(RefreshLayout refreshlayout) {
                // The flag is set before getList so the response handler knows this request came
                // from load-more and skips finishRefresh.
                loadindgMore = true;
                getList();
            }
        });
    }

    /**
     * Sends requestWithdraw(0) once profit info exists. A successful response opens the withdrawal
     * record screen, a failed one shows the server's getRm message, and a network error only calls
     * hideProgressDialog without a toast.
     */
    private void withdraw() {
        if (profitInfoBean == null) {
            Toast.makeText(getContext(), "提现失败", Toast.LENGTH_SHORT).show();
            return;
        }
        showToast("正在申请提现...");

        RequestFactory.getInstance()
            .api()
            .requestWithdraw(0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<BaseResponse>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(BaseResponse value) {
                    if (value.isSuccess()) {
                        Toast.makeText(getContext(), "申请提现成功!", Toast.LENGTH_SHORT).show();
                        WithdrawRecordActivity.open(getContext());
                    } else {
                        Toast.makeText(getContext(), value.getRm(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    hideProgressDialog();
                }

                @Override
                public void onComplete() {
                    hideProgressDialog();
                }
            });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login started with code 101 counts. The refreshLayout null check stops initView
        // and the first getList from running twice when the views already exist, as after a login
        // started from a button. Profit info is not fetched here because onResume follows and
        // calls getInfo.
        if (requestCode == 101 && Config._isLogin && refreshLayout == null) {
            initView();
            getList();
        }
    }

    /**
     * On success, stores the data and renders it. On a failed response, shows getRm and leaves the
     * previous profitInfoBean and the values on screen unchanged.
     */
    private void getInfo() {
        showToast("正在加载...");

        RequestFactory.getInstance()
            .api()
            .getProfitInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<BaseResponse<ProfitInfoBean>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(BaseResponse<ProfitInfoBean> value) {
                    if (value.isSuccess()) {
                        profitInfoBean = value.getData();
                        showContentView();
                    } else {
                        Toast.makeText(getContext(), value.getRm(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    hideProgressDialog();
                }

                @Override
                public void onComplete() {
                    hideProgressDialog();
                }
            });
    }

    private void showContentView() {
        // One catch-all covers every field, so an exception partway through leaves all later
        // fields showing their old values.
        try {

            int exchange = profitInfoBean.getExchange();
            ((TextView) findViewById(R.id.textView10)).setText(exchange + "");
            ((TextView) findViewById(R.id.cur_gold_tv)).setText(profitInfoBean.getGold() + "");
            ((TextView) findViewById(R.id.banlance_tv)).setText(profitInfoBean.getGold() + "");
            ((TextView) findViewById(R.id.all_earn_tv)).setText("¥" + profitInfoBean.getIncome());

            TextView btWithdrawTv = findViewById(R.id.jbanlance_tv);
            // The cash estimate is gold divided by the exchange rate in float arithmetic, rounded
            // half-up to two places: gold 15000 at exchange 10000 gives 1.5, shown as 1.50. An
            // exchange of 0 makes the quotient infinite or NaN, which new BigDecimal rejects, so
            // the catch skips the rest.
            float exchangeRate = exchange;
            btWithdrawTv.setText("≈" + new BigDecimal(profitInfoBean.getGold() / exchangeRate).setScale(2,
                RoundingMode.HALF_UP).toString() + "元");

            ((TextView) findViewById(R.id.may_earn_tv)).setText(
                "" + (int) profitInfoBean.getYesterday());

            ((TextView) findViewById(R.id.banlance_tv3)).setText("我：" + profitInfoBean.getGold());

            ((TextView) findViewById(R.id.jbanlance_tv3)).setText(
                "≈" + new BigDecimal(profitInfoBean.getGold() / exchangeRate).setScale(2,
                    RoundingMode.HALF_UP).toString() + "元");

            // A position of 0 gets the unranked label; any other value is shown as the place
            // number.
            if (profitInfoBean.getPosition() == 0) {
                top_label.setText("收入排行（我: 未入榜）");
            } else {
                top_label.setText("收入排行（我: " + profitInfoBean.getPosition() + "名）");
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows 0, 1 and 2 each have their own layout, and every later row uses income_user_item; each
     * layout is expected to contain user_name_tv, amount_tv, order_tv and user_avarta.
     */
    private BaseAdapter
        listAdapter =
        new BaseAdapter() {
            @Override
            public int getCount() {
                return list == null ? 0 : list.size();
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    if (position == 0) {
                        convertView = View.inflate(EarnActivity.this, R.layout.income_user_item_one, null);
                    } else if (position == 1) {
                        convertView = View.inflate(EarnActivity.this, R.layout.income_user_item_two, null);
                    } else if (position == 2) {
                        convertView = View.inflate(EarnActivity.this, R.layout.income_user_item_three, null);
                    } else {
                        convertView = View.inflate(EarnActivity.this, R.layout.income_user_item, null);
                    }
                }
                // Rows 0 to 2 are inflated fresh on every call whatever convertView holds, so only
                // rows from 3 on ever reuse a recycled view.
                if(position == 0){
                    convertView = View.inflate(EarnActivity.this, R.layout.income_user_item_one, null);
                }else if(position == 1){
                    convertView = View.inflate(EarnActivity.this, R.layout.income_user_item_two, null);
                }else if(position == 2){
                    convertView = View.inflate(EarnActivity.this, R.layout.income_user_item_three, null);
                }

                // A recycled top-three row must not be reused for the plain rows
                if(position >2 && convertView.findViewById(R.id.top_tv) != null){
                    convertView = View.inflate(EarnActivity.this, R.layout.income_user_item, null);
                }

                // Indexes list directly, so getCount and list must agree, which holds while list
                // is only changed before notifyDataSetChanged.
                WithdrawRecordBean info = list.get(position);

                TextView nameTv = convertView.findViewById(R.id.user_name_tv);
                TextView amountTv = convertView.findViewById(R.id.amount_tv);
                TextView orderTv = convertView.findViewById(R.id.order_tv);
                ImageView avatarIv = convertView.findViewById(R.id.user_avarta);
                // The amount is divided by 1000 as a float and printed with String.valueOf, so
                // 1500 shows ¥1.5 and 2000 shows ¥2.0.
                amountTv.setText("¥"+String.valueOf(info.getAmount() / 1000f));
                nameTv.setText(info.getName());
                // default_avatar is used when the avatar URL cannot be shown.
                GlideUtil.loadCircleImage(getContext(), avatarIv, info.getAvatar(), R.drawable.default_avatar);
                // The displayed rank is 1-based: position 0 shows 1.
                orderTv.setText(position + 1 + "");
                return convertView;
            }
        };

    private View bar_one;
    private View bar_two;
    /**
     * Paging cursor sent to getIncomeSumList. It starts at "0" and is replaced by the server's
     * offset only after a non-empty page, so an empty page leaves it unchanged.
     */
    private String offset = "0";
    private boolean refresh = false;
    /**
     * Set by the load-more listener and cleared by getList's handler on both successful and failed
     * responses; it decides whether a successful response finishes the refresh animation.
     */
    private boolean loadindgMore = false;

    /**
     * Fetches one ranking page from offset and appends it, so the list only grows; nothing here
     * clears list or resets offset.
     */
    private void getList() {
        RequestFactory.getInstance()
            .api()
            .getIncomeSumList(offset)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<BaseResponse<ListBean<WithdrawRecordBean>>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(BaseResponse<ListBean<WithdrawRecordBean>> value) {
                    if (value.isSuccess()) {
                        List<WithdrawRecordBean> page = value.getData().getList();
                        // A null or empty page adds nothing and leaves offset and the list's
                        // visibility as they were, but the refresh and load-more state below is
                        // still settled.
                        if (page != null && page.size() > 0) {
                            list.addAll(page);
                            offset = value.getData().getOffset();
                            listView.setVisibility(View.VISIBLE);
                        }
                        listAdapter.notifyDataSetChanged();
                        // A load-more response only clears the flag, because the refresh animation
                        // was never started for it; the first load and pull-to-refresh responses
                        // end the refresh animation instead.
                        if (loadindgMore) {
                            loadindgMore = false;
                        } else {
                                refreshLayout.finishRefresh();
                        }
                        // While the server reports more pages, load-more is re-enabled and the
                        // current load ends normally; otherwise the no-more-data state stops
                        // further load-more requests.
                        if (value.getData().hasMore()) {
                            refreshLayout.setEnableLoadmore(true);
                            refreshLayout.finishLoadmore();
                        } else {
                            refreshLayout.finishLoadmoreWithNoMoreData();
                        }
                    } else {
                        // A failed response shows the server message and stops both animations so
                        // the layout does not stay in a loading state.
                        Toast.makeText(EarnActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                        loadindgMore = false;
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // A network error also stops both animations, but shows no message and keeps
                    // the offset and list unchanged.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadmore();
                }

                @Override
                public void onComplete() {
                }
            });
    }

    /**
     * Holds the most recently shown share popup; umShareListener and the close button dismiss
     * whichever popup this references.
     */
    private CommonPopupWindow popupWindow;

    private View shareView;

    private ImageView shareIv;



    /**
     * Builds a share card with the user's promo QR code and total income. It reads
     * Config._userInfo and profitInfoBean directly; the share icon does nothing until
     * profitInfoBean has loaded.
     */
    private void showShareView() {
        View view = View.inflate(this, R.layout.qrcode_share_jc, null);
        // The popup spans the full width, ignores outside touches and dims the background to half.
        popupWindow =
            new CommonPopupWindow.Builder(this).setView(view).setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).setOutsideTouchable(false).setBackGroundLevel(0.5f).create();

        ImageView qrcodeIv = view.findViewById(R.id.qrcode_iv);
        ByteArrayOutputStream pngStream = new ByteArrayOutputStream();
        // Encodes the promo link into a 200-pixel QR bitmap, compresses it to PNG bytes and lets
        // Glide load those bytes into the image view.
        Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(getCodeUrl(Config._userInfo.getPromo_code()), 200);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, pngStream);
        Glide.with(this).load(pngStream.toByteArray()).asBitmap().into(qrcodeIv);

        ((TextView) view.findViewById(R.id.name_tv)).setText("@" + Config._userInfo.getName());
        ((TextView) view.findViewById(R.id.desc_tv)).setText("我在好看头条中已累计收入" + profitInfoBean.getIncome() + "，四舍五入一个亿！");

        shareView = view.findViewById(R.id.share_items);
        view.findViewById(R.id.imageView16).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        // Anchored through withdraw_layout's window and centred, so initView must have run before
        // the share icon can be tapped.
        popupWindow.showAtLocation(findViewById(R.id.withdraw_layout), Gravity.CENTER, 0, 0);

        // The card area that every share button passes on and that the save button captures as an
        // image.
        View contentLayout =view.findViewById(R.id.content_l);

        // The four share buttons differ only in the SHARE_MEDIA target: WeChat moments, WeChat, QQ
        // and Sina; all report back through umShareListener.
        view.findViewById(R.id.imageView_share_0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShoutuShareView(SHARE_MEDIA.WEIXIN_CIRCLE, contentLayout, umShareListener);
            }
        });
        view.findViewById(R.id.imageView_share_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShoutuShareView(SHARE_MEDIA.WEIXIN, contentLayout, umShareListener);
            }
        });
        view.findViewById(R.id.imageView_share_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShoutuShareView(SHARE_MEDIA.QQ, contentLayout, umShareListener);
            }
        });
        view.findViewById(R.id.imageView_share_3).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                showShoutuShareView(SHARE_MEDIA.SINA, contentLayout, umShareListener);
            }
        });

        view.findViewById(R.id.imageView_share_4).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Builds the drawing cache of the card and passes that bitmap to savePicToAlbum,
                // so the saved image matches what the popup shows.
                contentLayout.buildDrawingCache();
                Bitmap bitmap = contentLayout.getDrawingCache();
                savePicToAlbum(bitmap);
            }
        });
    }

    /**
     * Returns the activity itself, so toasts, Glide and screen launches here use the activity
     * context.
     */
    private Context getContext() {
        return this;
    }

    /**
     * Shared by all four share targets; onResult and onError close the popup, while onStart and
     * onCancel do nothing.
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // A successful share records event 120 through EventUtil before the toast, then
            // dismisses the popup.
            EventUtil.rocordHanshuiEvent(getApplicationContext(), 120, 0);
            Toast.makeText(getApplicationContext(), "分享成功!", Toast.LENGTH_SHORT).show();
            popupWindow.dismiss();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getApplicationContext(), "分享失败,请稍后重试", Toast.LENGTH_SHORT).show();
            // The failure is logged under the tag err with its message, after a toast asks the
            // user to retry.
            Log.e("err", "" + t.getMessage());
            popupWindow.dismiss();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };
}
