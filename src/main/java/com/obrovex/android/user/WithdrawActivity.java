/*
 * Shows the user's coin balance and exchange rate, lets them pick one of four fixed cash amounts
 * to redeem, and after a successful redemption opens a popup with a share card and QR code. On
 * creation two server calls run: getInfo loads profit data into the static profitBean and then
 * wires the redemption controls through initView, while getWithdrawUsers loads platform totals and
 * a record list that renderWithdrawInfo rotates through on a Handler timer. A tile click in
 * onClick stores withdrawAmount and shows the confirm panel, whose button checks balance and
 * payout account before withdraw posts the request. showShareView builds the popup, and its
 * buttons pass a captured view to the sharing helper, with umShareListener reporting the outcome.
 */
package com.obrovex.android.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.bumptech.glide.Glide;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.base.BaseApplication;
import com.obrovex.android.base.Config;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.ProfitInfoBean;
import com.obrovex.android.request.bean.WithdrawRecordBean;
import com.obrovex.android.request.bean.WithdrawRecordSum;
import com.obrovex.android.request.bean.WithdrawSumResponse;
import com.obrovex.android.views.CommonPopupWindow;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class WithdrawActivity extends BaseActivity implements View.OnClickListener {

    /**
     * FLAG_ACTIVITY_NEW_TASK is set so the activity can be started from a non-Activity context
     * such as the application context, where Android requires that flag.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, WithdrawActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Static, so the last loaded profit data is shared across instances and outlives this
     * activity; it stays null until the first successful getInfo response, and initView and the
     * confirm button read it without checking.
     */
    private static ProfitInfoBean profitBean;

    private View tixianView;
    private TextView duihuan1, duihuan2;
    private TextView totalMoneyTv,totalEx,total_user_tv;

    private CommonPopupWindow popupWindow;

    /**
     * Cash amount in whole yuan chosen by the last tile click (1, 100, 300 or 500); it stays 0
     * until a tile is clicked, and the confirm button and withdraw both read it.
     */
    private int withdrawAmount;

    /**
     * Set by showShareView when the withdrawal position ends in 8; it switches the QR content to
     * the lucky URL and shows the lucky badge, and a successful share resets it.
     */
    private boolean lucky = false;

    /**
     * Callbacks from the share SDK; onResult and onError dismiss popupWindow, so they expect
     * showShareView to have created the popup before any share starts.
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(getApplicationContext(), "分享成功!", Toast.LENGTH_SHORT).show();
            popupWindow.dismiss();
            if (lucky) {
                lucky = false;
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getApplicationContext(), "分享失败,请稍后重试", Toast.LENGTH_SHORT).show();
            Log.e("err", "" + t.getMessage());
            popupWindow.dismiss();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };
    private ImageView shareIv;
    private View shareView;
    private TextView notice_label;
    private TextView money_tv_right;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        shareIv = findViewById(R.id.share_withdraw_iv2);
        shareIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Amount 0 and no record make showShareView open the generic share card without a
                // cash figure or position.
                showShareView(0,null);
            }
        });
        notice_label = findViewById(R.id.notice_label);
        money_tv_right = findViewById(R.id.money_tv_right);
        totalMoneyTv = findViewById(R.id.total_money_tv);
        totalEx = findViewById(R.id.total_ex_tv);
        total_user_tv = findViewById(R.id.total_user_tv);
        // Profit info and the rotating record list load independently; getInfo runs again in
        // onResume, so the first resume refreshes the balance a second time.
        getInfo();
        getWithdrawUsers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the balance whenever the screen returns, for example after the user sets a
        // payout account in BankAccountActivity.
        getInfo();

    }

    private void getWithdrawUsers() {
        RequestFactory.getInstance().api()
                .getWithdrawUsers()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<WithdrawSumResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<WithdrawSumResponse> value) {
                        // On success the record list and totals are stored in fields;
                        // showShareView reads the totals later when filling its card.
                        if (value.isSuccess()) {
                            if (value.getData() != null){
                                withdrawList = value.getData().getList();
                                sum = value.getData().getData();
                                // Starts the rotation loop. getWithdrawUsers runs only from
                                // onCreate, so only one chain of posted runnables is started.
                                renderWithdrawInfo();
                                if (sum!=null){
                                    totalEx.setText(sum.getExchangeCount()+"");
                                    total_user_tv.setText(sum.getProfitUserCount()+"");
                                    totalMoneyTv.setText(sum.getExchangeTotalMoney()+"");
                                }
                            }

                        } else {
                            Toast.makeText(BaseApplication.getContext(), value.getRm(), Toast.LENGTH_SHORT).show();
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

    /**
     * Platform-wide totals from getWithdrawUsers; showShareView reads this field through this.sum,
     * while its own sum parameter carries the result of a single withdrawal.
     */
    WithdrawRecordSum sum;
    List<WithdrawRecordBean> withdrawList;

    /**
     * Position of the next record to show; it wraps to 0 when it reaches the list size.
     */
    int withdrawIndex = 0;
    private Handler handler = new Handler();

    // Cycles through the withdraw records, showing one every two seconds
    private void renderWithdrawInfo() {
        if (withdrawList != null && !withdrawList.isEmpty()) {
            // Guards against the index running past the end, so the loop starts again from the
            // first record after the last one.
            if (withdrawIndex>=withdrawList.size()){
                withdrawIndex = 0;
            }
            WithdrawRecordBean item = withdrawList.get(withdrawIndex);
            notice_label.setText(item.getName() + "  使用" + ((int) (item.getAmount() * 1000)));
            money_tv_right.setText("兑换了" + ((int) item.getAmount()) + "元");
            withdrawIndex++;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    renderWithdrawInfo();
                }
            },2000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing every pending callback stops the two-second loop; otherwise it would keep
        // reposting and holding this activity after it is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private void getInfo() {
        showToast("正在加载...");
        RequestFactory.getInstance().api()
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
                            profitBean = value.getData();
                            // initView runs after every successful load, so it rebinds the
                            // listeners and refreshes the rate and balance text each time.
                            initView();
                        } else {
                            Toast.makeText(BaseApplication.getContext(), value.getRm(), Toast.LENGTH_SHORT).show();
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

    private void initView() {
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The exchange value is the number of coins per one yuan; the label reads "<rate>=1元" and
        // the confirm check uses the same value.
        int bili = profitBean.getExchange();
        TextView textView10 = findViewById(R.id.textView10);
        textView10.setText("" + bili);

        TextView bili2 = findViewById(R.id.textView14);
        bili2.setText("=1元");
        TextView gold = findViewById(R.id.banlance_tv);
        gold.setText("当前：" + profitBean.getGold());

        // The four tiles all route to this activity's onClick, which chooses the amount by view
        // id.
        findViewById(R.id.tixian_layout1).setOnClickListener(this);
        findViewById(R.id.tixian_layout2).setOnClickListener(this);
        findViewById(R.id.tixian_layout3).setOnClickListener(this);
        findViewById(R.id.tixian_layout4).setOnClickListener(this);
        tixianView = findViewById(R.id.show_layout);
        duihuan1 = findViewById(R.id.duihuan1_tv);
        duihuan2 = findViewById(R.id.duihuan2_tv);


        findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tixianView.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.view6_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tixianView.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.show_close_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Affordability test: the cost is the amount times the rate. Example: rate 1000
                // and amount 100 need 100000 coins, so a balance of 99999 opens the "not enough"
                // dialog and nothing is sent.
                if (profitBean.getGold() < withdrawAmount * profitBean.getExchange()) {
                    new AlertDialog.Builder(WithdrawActivity.this)
                            .setTitle("提示")
                            .setMessage("抱歉,您的好看头条不足")
                            .setNegativeButton("确定", null)
                            .create()
                            .show();
                } else {
                    // A payout account has to exist before a request is sent; without one the user
                    // is sent to BankAccountActivity, and the onResume reload shows the new state
                    // on return.
                    if (profitBean.hasAccount()) {
                        new AlertDialog.Builder(WithdrawActivity.this)
                                .setTitle("提示")
                                .setMessage("确定将您的好看头条兑换？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        withdraw();
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .create()
                                .show();
                    } else {
                        Toast.makeText(BaseApplication.getContext(), "请先设置提现账号", Toast.LENGTH_SHORT).show();
                        BankAccountActivity.open(WithdrawActivity.this);
                    }
                }
            }
        });
    }

    /**
     * Sends the chosen withdrawAmount to the server; on success it opens the share popup with that
     * amount and the returned record, whose position drives the lucky check.
     */
    private void withdraw() {
        // Stops the request when profit data never loaded, since the amount was never checked
        // against a balance in that case.
        if (profitBean == null) {
            Toast.makeText(BaseApplication.getContext(), "兑换失败", Toast.LENGTH_SHORT).show();
            return;
        }
        showToast("正在兑换提现...");
        RequestFactory.getInstance().api()
                .requestWithdraw(withdrawAmount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<WithdrawRecordSum>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<WithdrawRecordSum> value) {
                        if (value.isSuccess()) {
                            Toast.makeText(BaseApplication.getContext(), "申请兑换成功!", Toast.LENGTH_SHORT).show();
                            showShareView(withdrawAmount,value.getData());
                        } else {
                            Toast.makeText(BaseApplication.getContext(), value.getRm(), Toast.LENGTH_SHORT).show();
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
    public void onClick(View v) {
        // Each tile sets the confirm panel's two labels and withdrawAmount together and then shows
        // the panel; the labels are fixed text and do not use the server rate.
        switch (v.getId()) {
            case R.id.tixian_layout1:
                duihuan1.setText("使用1000");
                duihuan2.setText("¥1");
                withdrawAmount = 1;
                tixianView.setVisibility(View.VISIBLE);
                break;
            case R.id.tixian_layout2:
                duihuan1.setText("使用100000");
                duihuan2.setText("¥100");
                withdrawAmount = 100;
                tixianView.setVisibility(View.VISIBLE);
                break;
            case R.id.tixian_layout3:
                duihuan1.setText("使用300000");
                duihuan2.setText("¥300");
                withdrawAmount = 300;
                tixianView.setVisibility(View.VISIBLE);
                break;
            case R.id.tixian_layout4:
                duihuan1.setText("使用500000");
                duihuan2.setText("¥500");
                withdrawAmount = 500;
                tixianView.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Builds and shows the share popup. A positive money means a withdrawal just succeeded, so the
     * balance is reloaded and the cash figure is shown; 0 hides the figure and switches to the
     * second share layout. The sum parameter supplies the withdrawal position, while the field
     * this.sum supplies platform totals.
     */
    private void showShareView(int money,WithdrawRecordSum sum) {
        final View contentView = View.inflate(this, R.layout.qrcode_share_withdraw, null);

        // tixianView is null until initView has run, so the share icon can be tapped before profit
        // data loads without touching the panel.
        if (tixianView != null) {
            tixianView.setVisibility(View.GONE);
        }
        if (money>0){
            getInfo();
        }

        // A new popup is built on every call and stored in the field, so the share listener and
        // close button act on the most recent one.
        popupWindow = new CommonPopupWindow.Builder(this)
                .setView(contentView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOutsideTouchable(false)
                .setBackGroundLevel(0.5f)
                .create();


        TextView nameTv = contentView.findViewById(R.id.name_tv);
        nameTv.setText("@" + Config._userInfo.getName());

        TextView moneyTv = contentView.findViewById(R.id.money_tv);
        moneyTv.setText("¥" + money);

        TextView descTv = contentView.findViewById(R.id.desc_tv);
        final View shareV1 = contentView.findViewById(R.id.share_v_1);
        final View shareV2 = contentView.findViewById(R.id.share_v_2);

        if (money == 0) {
            descTv.setText("在好看头条中成功兑换了现金");
            moneyTv.setText("");
            shareV1.setVisibility(View.GONE);
            shareV2.setVisibility(View.VISIBLE);
        }


        shareView = contentView.findViewById(R.id.share_items);

        TextView tv_total = contentView.findViewById(R.id.tv_total);
        TextView tv_withdraw = contentView.findViewById(R.id.tv_withdraw);
        TextView tv_people = contentView.findViewById(R.id.tv_people);
        TextView position_tv = contentView.findViewById(R.id.position_tv);

        // Platform totals come from the field filled by getWithdrawUsers; they stay unset if that
        // response has not arrived yet.
        if (this.sum!=null){
            tv_total.setText(this.sum.getExchangeCount()+"");
            tv_people.setText(this.sum.getProfitUserCount()+"");
            tv_withdraw.setText(this.sum.getExchangeTotalMoney()+"");
        }
        if (sum!=null){
            position_tv.setText("第"+sum.getPosition() + "次");
            // Lucky test on the decimal text of the position: 18 and 108 end in "8" and set lucky,
            // while 80 does not.
            if ((sum.getPosition()+"").endsWith("8")){
                lucky = true;
            }
        }

        String promo_code = Config._userInfo.getPromo_code();
        String content = getCodeUrl(promo_code);
        // The lucky URL replaces the normal one only when lucky is set, which happens after a
        // withdrawal whose position ends in 8.
        if (lucky) {
            content = getLuckyCodeUrl(promo_code);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The content is encoded into a 200-pixel QR bitmap, compressed to PNG bytes, and those
        // bytes are what Glide loads into the image view.
        QRCodeEncoder.syncEncodeQRCode(content, 200).compress(Bitmap.CompressFormat.PNG, 100, baos);
        ImageView imageView = contentView.findViewById(R.id.qrcode_iv);
        Glide.with(this).load(baos.toByteArray()).asBitmap().into(imageView);

        contentView.findViewById(R.id.imageView16).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Anchored to the top bar and centered, so the popup shows over the middle of the screen.
        popupWindow.showAtLocation(findViewById(R.id.top_bar), Gravity.CENTER, 0, 0);

        TextView share_tv_3 = contentView.findViewById(R.id.share_tv_3);
        share_tv_3.setText("提现次数逢8结尾的幸运用户分享\n再得额外好看头条奖励，另有更多彩蛋等着你！");
        ImageView luckyIv = contentView.findViewById(R.id.imageView_LC);
        if (lucky) {
            luckyIv.setVisibility(View.VISIBLE);
        }
        // This view is the card image handed to the share helper; the share buttons switch it to
        // the second layout first, so that layout is what gets shared.
        final View captureView = contentView.findViewById(R.id.llll);
        contentView.findViewById(R.id.imageView_share_0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInfo();
                captureView.destroyDrawingCache();
                captureView.buildDrawingCache();
                captureView.destroyDrawingCache();
                shareV1.setVisibility(View.GONE);
                shareV2.setVisibility(View.VISIBLE);
                popupWindow.update();
                onResume();
                // Every result or error comes back through umShareListener, which dismisses the
                // popup and clears the lucky flag after a successful share.
                showShoutuShareView(SHARE_MEDIA.WEIXIN_CIRCLE, captureView, umShareListener);//微信朋友圈
            }
        });
        contentView.findViewById(R.id.imageView_share_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInfo();
                shareV1.setVisibility(View.GONE);
                shareV2.setVisibility(View.VISIBLE);
                captureView.destroyDrawingCache();
                captureView.buildDrawingCache();
                captureView.destroyDrawingCache();
                popupWindow.update();
                onResume();
                showShoutuShareView(SHARE_MEDIA.WEIXIN, captureView, umShareListener);//微信
            }
        });
        contentView.findViewById(R.id.imageView_share_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareV1.setVisibility(View.GONE);
                shareV2.setVisibility(View.VISIBLE);
                captureView.destroyDrawingCache();
                captureView.buildDrawingCache();
                captureView.destroyDrawingCache();
                // Unlike the two buttons above, this one does not reload the balance or update the
                // popup before sharing.
                showShoutuShareView(SHARE_MEDIA.QQ, contentView.findViewById(R.id.llll), umShareListener);
            }
        });

        contentView.findViewById(R.id.imageView_share_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareV1.setVisibility(View.GONE);
                shareV2.setVisibility(View.VISIBLE);

                showShoutuShareView(SHARE_MEDIA.SINA, contentView.findViewById(R.id.llll), umShareListener);

            }
        });

        contentView.findViewById(R.id.imageView_share_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareV1.setVisibility(View.GONE);
                shareV2.setVisibility(View.VISIBLE);
                View view = contentView.findViewById(R.id.llll);
                view.buildDrawingCache();
                // The drawing cache is built directly here and the resulting bitmap is saved to
                // the album instead of being shared; this path does not go through
                // umShareListener.
                savePicToAlbum(view.getDrawingCache());
            }
        });

    }

}
