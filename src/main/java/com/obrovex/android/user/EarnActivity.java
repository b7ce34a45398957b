/*
 * Shows the user's earnings summary and links to the withdrawal and earning record screens. The
 * content layout stays hidden until getInfo loads a ProfitInfoBean, which showContentView writes
 * into the labels and turns into an estimate in money. The withdraw row reads the same bean and
 * shows a dialog only when the balance is below the minimum.
 */
package com.obrovex.android.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.ProfitInfoBean;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;

public class EarnActivity extends BaseActivity {
    private View contentView;
    /**
     * Set only by a successful load; the withdraw check and showContentView both read it.
     */
    private ProfitInfoBean profitInfoBean;

    public static void open(Context context){
        context.startActivity(new Intent(context,EarnActivity.class));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn);
        initView();
        getInfo();
    }
    private void initView(){
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentView = findViewById(R.id.content_layout);
        // Hidden until data arrives so empty labels are not shown.
        contentView.setVisibility(View.GONE);
        findViewById(R.id.withdraw_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A balance below the minimum shows a dialog naming that minimum, for example a
                // balance of 8 against a minimum of 10; at or above the minimum the tap does
                // nothing more.
                if(profitInfoBean.getBanlance()<profitInfoBean.getWithdraw_min()){
                    new AlertDialog.Builder(EarnActivity.this)
                            .setTitle("提示")
                            .setMessage("抱歉,您的余额还未达到最低提现金额"+profitInfoBean.getWithdraw_min()+"元")
                            .setNegativeButton("确定",null)
                            .create().show();
                }
            }
        });
        findViewById(R.id.withdraw_record_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WithdrawRecordActivity.open(EarnActivity.this);
            }
        });
        findViewById(R.id.earn_record_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EarnHistoryActivity.open(EarnActivity.this);
            }
        });
    }
    private void getInfo(){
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
                    public void onNext(BaseResponse<ProfitInfoBean> baseResponse) {
                        if(baseResponse.isSuccess()){
                            // Only a successful response replaces the bean and shows the content;
                            // a server failure shows its message and leaves the layout hidden.
                            profitInfoBean = baseResponse.getData();
                            showContentView();
                        }else{
                            Toast.makeText(EarnActivity.this, baseResponse.getRm(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only hides the dialog, so the content stays hidden and
                        // no message appears.
                        hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }
    private void showContentView(){
        contentView.setVisibility(View.VISIBLE);
        // Shown as a ratio with 1 in front, so an exchange of 1000 reads "1:1000".
        int exchange = profitInfoBean.getExchange();
        ((TextView)findViewById(R.id.exchange_tv)).setText("1:"+exchange);
        ((TextView)findViewById(R.id.cur_gold_tv)).setText(""+profitInfoBean.getGold());
        ((TextView)findViewById(R.id.banlance_tv)).setText("¥"+profitInfoBean.getBanlance());
        ((TextView)findViewById(R.id.all_earn_tv)).setText("¥"+profitInfoBean.getIncome());

        // "#.00" always prints two decimals and drops a leading zero. For example, 1234 gold at
        // exchange 1000 gives "1.23", and 500 at 1000 gives ".50". The gold is the loaded one
        // shown above. An exchange of 0 yields a float infinity rather than an exception.
        DecimalFormat df = new DecimalFormat("#.00");
        // Converting the gold to a Float first makes this a floating-point division, so the
        // fraction is kept before formatting.
        String mayEarn = df.format(Float.valueOf(profitInfoBean.getGold())/profitInfoBean.getExchange());
        ((TextView)findViewById(R.id.may_earn_tv)).setText("¥"+mayEarn);
    }
}
