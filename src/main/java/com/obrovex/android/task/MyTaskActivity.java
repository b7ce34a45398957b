/*
 * Shows the user's claimed tasks under four tabs, each a pre-inflated page in a ViewPager, and
 * lets the user sort, delete, submit and share them. One BaseAdapter and one TaskBean list serve
 * every tab: initPageView binds them to the current page's ListView and refresh layout, and
 * cleanPageView unbinds them from the neighbouring pages. getList is the single loader; it reads
 * the shared curTab, offset, sortType and load-more flag, and its reply either replaces or extends
 * the list. Sharing runs openQrcodeView, then shareTask to check the input and request a QR code
 * item, then share, whose listener closes this screen and opens QrcodeListActivity.
 */
package com.obrovex.android.task;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.base.Config;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.ListBean;
import com.obrovex.android.request.bean.QrcodeItemBean;
import com.obrovex.android.request.bean.TaskBean;
import com.obrovex.android.views.CommonPopupWindow;
import com.obrovex.android.views.TabView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MyTaskActivity extends BaseActivity {

    /**
     * Starts this screen from any context; it needs no extras because everything is loaded from
     * the server.
     */
    public static void open(Context context){
        context.startActivity(new Intent(context,MyTaskActivity.class));
    }

    /**
     * initView must run before getList, because getList's reply calls refreshLayout and the
     * adapter, which initView sets up for page 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mytask);
        initView();
        showToast("正在加载信息...");
        getList();
    }

    /**
     * Index into tabNames of the shown tab; it is sent as the list filter and also decides which
     * row controls the adapter shows.
     */
    private int curTab = 0;
    private TabView tabView;
    private ViewPager viewPager;
    private RefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Rows of the current tab only. It stays null until the first successful reply and is replaced
     * or extended by getList.
     */
    private List<TaskBean> list;
    /**
     * Last QR code item passed to share, kept so the share branches read the same object.
     */
    QrcodeItemBean itemBean = null;

    /**
     * Shared by every page. It always renders the current tab's list, so only the current page's
     * ListView may have it attached.
     */
    private BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // A null list gives zero rows, so the ListView can be shown before any reply arrives.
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
            // Recycled rows keep the old listeners and visibilities, so every text, listener and
            // visibility below is set again on each call.
            if (convertView == null) {
                convertView = View.inflate(MyTaskActivity.this, R.layout.mytask_item, null);
            }
            final TaskBean taskBean = list.get(position);
            TextView failReasonTv = convertView.findViewById(R.id.fail_reason_tv);
            TextView nameTv = convertView.findViewById(R.id.name_tv);
            TextView dateTv = convertView.findViewById(R.id.date_tv);
            TextView statusTv = convertView.findViewById(R.id.status_tv);
            TextView priceTv = convertView.findViewById(R.id.price_tv);
            View gaojiIv = convertView.findViewById(R.id.gaoji_iv);
            TextView upTextView = convertView.findViewById(R.id.up_textView);
            View viewDel = convertView.findViewById(R.id.view_del);
            ImageView deleteImageIv = convertView.findViewById(R.id.delete_image_iv);

            TextView createDateTv2 = convertView.findViewById(R.id.create_date_tv2);
            createDateTv2.setText("认领时间: " + taskBean.getCreatedOn());
            nameTv.setText(taskBean.getTitle());
            priceTv.setText(taskBean.getPrice());
            dateTv.setText("截止时间: " + taskBean.getEnddate());
            // Only the first tab mixes statuses, so the status line is shown there alone.
            statusTv.setVisibility(curTab == 0 ? View.VISIBLE : View.GONE);
            statusTv.setText("状态: " + taskBean.getStatus());
            gaojiIv.setVisibility(taskBean.isHighLevel() ? View.VISIBLE : View.GONE);
            // The row's task is stored as the tag; the click handlers below capture taskBean
            // directly and do not read it.
            convertView.setTag(taskBean);
            upTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the submit screen for this task with request code 108.
                    TaskSubmitActivity.openForResult(MyTaskActivity.this, taskBean.getId(), 108, false);
                }
            });

            View promoteTv = convertView.findViewById(R.id.textView6);
            promoteTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openQrcodeView(taskBean);
                }
            });
            // The button label follows the status text. Two of the three named statuses share one
            // label, and any other status falls back to the last label.
            if (taskBean.getStatus().equalsIgnoreCase("待审核")) {
                upTextView.setText("修改核销");
            }
            else if (taskBean.getStatus().equalsIgnoreCase("已核销")) {
                upTextView.setText("查看核销");
            }
            else if (taskBean.getStatus().equalsIgnoreCase("未通过")) {
                upTextView.setText("修改核销");
            }
            else {
                upTextView.setText("上传核销");
            }


            // Submit and promote only make sense for confirmed tasks, so both buttons are hidden
            // together when the task is not confirmed.
            if (taskBean.isConfirmed()) {
                upTextView.setVisibility(View.VISIBLE);
                promoteTv.setVisibility(View.VISIBLE);
            } else {
                upTextView.setVisibility(View.GONE);
                promoteTv.setVisibility(View.GONE);
            }

            // INVISIBLE rather than GONE keeps the row layout the same width on the third tab
            // while the delete control is hidden.
            if (curTab == 2) {
                deleteImageIv.setVisibility(View.INVISIBLE);
                viewDel.setVisibility(View.INVISIBLE);
            } else {
                deleteImageIv.setVisibility(View.VISIBLE);
                viewDel.setVisibility(View.VISIBLE);
            }
            //此处为删除
            viewDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion only happens after the positive button; the negative button just
                    // closes the dialog.
                    new AlertDialog.Builder(MyTaskActivity.this)
                            .setTitle("确认删除任务吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which) {
                                           RequestFactory.getInstance().api().deleteTask(taskBean.getId())
                                                   .subscribeOn(Schedulers.io())
                                                   .observeOn(AndroidSchedulers.mainThread())
                                                   .subscribe(new Observer<BaseResponse>() {
                                                       @Override
                                                       public void onSubscribe(Disposable d) {

                                                       }

                                                       @Override
                                                       public void onNext(BaseResponse response) {
                                                           // A successful delete reloads from the first page
                                                           // with the default sort, so the removed row
                                                           // disappears and paging starts again.
                                                           if (response.isSuccess()) {
                                                               offset = "";
                                                               sortType = "";
                                                               getList();
                                                           } else {
                                                               Toast.makeText(MyTaskActivity.this, response.getRm(), Toast.LENGTH_SHORT).show();
                                                           }
                                                       }

                                                       @Override
                                                       public void onError(Throwable e) {
                                                           // Both indicators are ended whether the request
                                                           // failed or completed, so a delete begun during a
                                                           // pull never leaves a spinner running.
                                                           hideProgressDialog();
                                                           refreshLayout.finishRefresh();
                                                           refreshLayout.finishLoadmore();
                                                       }

                                                       @Override
                                                       public void onComplete() {
                                                           hideProgressDialog();
                                                           refreshLayout.finishRefresh();
                                                           refreshLayout.finishLoadmore();
                                                       }
                                                   });
                                       }
                                   }
                            )
                            .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create().show();
                }
            });
            // Sets the task-type icon from the task's type through SetTaskType.
            ImageView task_type_iv3 = convertView.findViewById(R.id.task_type_iv3);
            SetTaskType setTaskType = new SetTaskType(taskBean.getTaskType(), task_type_iv3);
            setTaskType.invoke();
            return convertView;
        }
    };
    /**
     * Set only by the load-more listener; getList reads and clears it, so it belongs to the one
     * request it starts.
     */
    private boolean loadindgMore = false;
    /**
     * Paging cursor returned by the server. An empty value asks for the first page; every reset to
     * "" also restarts the list.
     */
    private String offset = "";

    private void initView() {
        // One page view per tab is inflated up front, so pageViews must be filled before
        // initPageView or the pager adapter read it.
        for (int i = 0; i < tabNames.length; i++) {
            pageViews.add(View.inflate(this, R.layout.list_page, null));
        }
        viewPager = findViewById(R.id.viewPager);
        // Page 0 is bound first, matching the initial curTab of 0.
        initPageView(0);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabView = findViewById(R.id.tab_layout);
        tabView.init(tabNames);
        tabView.setOnTabChangedListener(new TabView.OnTabChangedListener() {
            @Override
            public void onTabChanged(int index) {
                // A tab change restarts paging and sort, and empties the shared list at once so
                // old rows of the previous tab are never shown under the new one.
                offset = "";
                curTab = index;
                sortType = "";
                if (list != null) {
                    list.clear();
                    listAdapter.notifyDataSetChanged();
                }
                viewPager.setCurrentItem(index);
                initPageView(index);
                // The pager keeps neighbouring pages alive, so the shared adapter is detached from
                // them; for index 0 the call with -1 is ignored by the bounds check.
                cleanPageView(index - 1);
                cleanPageView(index + 1);
                showToast("正在加载...");
                getList();
            }
        });
        // Swiping the pager only moves the tab selection; reloading is left to the tab change
        // listener.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                tabView.setSelection(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side attached, which is why the neighbours must lose the shared
        // adapter in cleanPageView.
        viewPager.setOffscreenPageLimit(1);
        findViewById(R.id.rgt_image_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSortView();
            }
        });
    }

    private void cleanPageView(int index) {
        // Skips indexes outside the tabs, so callers may pass index - 1 or index + 1 at either
        // end, for example -1 or 4.
        if (index >= 0 && index < tabNames.length) {
            ((ListView) pageViews.get(index).findViewById(R.id.listview)).setAdapter(null);
        }
    }

    /**
     * Rebinds the shared refreshLayout and listView fields to the chosen page; later replies from
     * getList act on this page's layout.
     */
    private void initPageView(int index) {
        refreshLayout = pageViews.get(index).findViewById(R.id.refresh_layout);
        // Load-more may fire even when rows do not fill the screen; it stays off until a reply
        // reports more data.
        refreshLayout.setEnableLoadmoreWhenContentNotFull(true);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A pull reloads with the current offset and sort; the load-more flag is not set,
                // so the reply replaces the list.
                getList();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Marks the next request as an append; getList takes the flag and clears it before
                // the request goes out.
                loadindgMore = true;
                getList();
            }
        });
        listView = pageViews.get(index).findViewById(R.id.listview);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Confirmed tasks open their detail screen; other tasks open the request screen
                // with request code 107, passing the task's price.
                TaskBean bean = list.get(position);
                if (bean.isConfirmed()) {
                    TaskDetailMineActivity.open(MyTaskActivity.this, bean.getId(), false);
                } else {
                    RequestTaskActivity.openForResult(MyTaskActivity.this, bean.getId(), bean.getPrice(), 107, false);
                }
            }
        });
    }

    /**
     * Serves the pre-inflated page views instead of creating new ones, so each tab keeps a single
     * view for its whole life.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return tabNames.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are their own keys, so the object returned by instantiateItem is the view
            // itself.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            // A page view may still be attached when it is asked for again; removing it first
            // avoids adding the same child twice.
            if (container.indexOfChild(view) >= 0) {
                container.removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = pageViews.get(position);
            if (container.indexOfChild(view) >= 0) {
                container.removeView(view);
            }
        }
    };
    private String sortType = "";
    private List<View> pageViews = new ArrayList<>();

    /**
     * Four tabs; their indexes are the values sent to the server as the list filter and compared
     * in getView.
     */
    private String tabNames[] = new String[]{"全部", "待上传", "待审核", "已结束"};

    /**
     * Loads one page of the current tab with the current offset and sort, then replaces or extends
     * the list and stores the next offset from the reply.
     */
    private void getList() {
        // The tab and flag are copied before the request so a reply can be checked against the tab
        // it was meant for, even if the user switched tabs meanwhile.
        final int tab = curTab;
        final boolean more = loadindgMore;
        loadindgMore = false;
        RequestFactory.getInstance().api().getMyList(tab, offset, sortType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListBean<TaskBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponse<ListBean<TaskBean>> listBeanBaseResponse) {
                        // Replies for an older tab are dropped; for example a reply for tab 1
                        // arriving after a switch to tab 3 changes nothing.
                        if (tab == curTab) {
                            if (listBeanBaseResponse.isSuccess()) {
                                // A load-more reply appends to the existing rows. Any other reply
                                // replaces the list and ends the refresh indicator. The flag is
                                // set only by the load-more listener and taken by the request it
                                // starts, so a failed or dropped load-more leaves it clear.
                                if (more) {
                                    if (list != null) {
                                        list.addAll(listBeanBaseResponse.getData().getList());
                                    }
                                } else {
                                    refreshLayout.finishRefresh();
                                    list = listBeanBaseResponse.getData().getList();
                                }
                                // The server decides whether load-more stays on; when it reports
                                // no more data the footer is disabled until a later reply turns it
                                // back on.
                                if (listBeanBaseResponse.getData().hasMore()) {
                                    refreshLayout.setEnableLoadmore(true);
                                } else {
                                    refreshLayout.setEnableLoadmore(false);
                                }
                                listAdapter.notifyDataSetChanged();
                                // The next page starts from this offset. A load-more then sends
                                // it, while tab changes, sort choices and onResume reset it to "".
                                offset = listBeanBaseResponse.getData().getOffset();
                            } else {
                                Toast.makeText(MyTaskActivity.this, listBeanBaseResponse.getRm(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Indicators are ended on both error and completion so a failed request
                        // never leaves the pull or footer spinning.
                        hideProgressDialog();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                    }
                });
    }


    private void openQrcodeView(final TaskBean taskBean) {

        // Builds a bottom popup in which the user names the promotion and sets a price, then picks
        // a platform to share on.
        View view = View.inflate(this, R.layout.create_qrcode_view, null);

        final CommonPopupWindow window = new CommonPopupWindow.Builder(this)
                .setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOutsideTouchable(true)
                .setBackGroundLevel(0.5f)
                .create();
        window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Anchored to the decor view so the popup sits at the bottom of the whole window.
        window.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        getWindow().getAttributes();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView channel_name = view.findViewById(R.id.channel_name);
        // Reads the current user's name from Config, so the user info must be loaded before this
        // popup opens.
        channel_name.setText(Config._userInfo.getName());
        final TextView qrnameEt, qrpriceEt;
        qrnameEt = view.findViewById(R.id.qrname_et);
        qrnameEt.setText(taskBean.getTitle());
        qrpriceEt = view.findViewById(R.id.qrprice_et);
        // The hint shows the task price as the upper limit, the same limit shareTask checks.
        qrpriceEt.setHint("请输入" + taskBean.getTaskPrice() + "元以内的价格");
        // Each share icon passes its platform; the last one uses GENERIC, which share treats as
        // copying the link.
        view.findViewById(R.id.imageView_share_0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTask(qrnameEt, qrpriceEt, taskBean, SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        });
        view.findViewById(R.id.imageView_share_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTask(qrnameEt, qrpriceEt, taskBean, SHARE_MEDIA.WEIXIN);
            }
        });
        view.findViewById(R.id.imageView_share_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTask(qrnameEt, qrpriceEt, taskBean, SHARE_MEDIA.QQ);
            }
        });
        view.findViewById(R.id.imageView_share_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTask(qrnameEt, qrpriceEt, taskBean, SHARE_MEDIA.SINA);
            }
        });
        view.findViewById(R.id.imageView_share_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTask(qrnameEt, qrpriceEt, taskBean, SHARE_MEDIA.GENERIC);
            }
        });
    }

    /**
     * Checks the typed name and price, then asks the server for a QR code item and hands the
     * result to share with the chosen platform.
     */
    public void shareTask(TextView nameEt, final TextView priceEt, TaskBean bean, final SHARE_MEDIA media) {
        final String name = nameEt.getText().toString();
        final String price = priceEt.getText().toString();
        // Starts at 0 so text that cannot be parsed falls into the price check below.
        float priceValue = 0;
        try {
            priceValue = Float.valueOf(price);
        } catch (NumberFormatException e) {
            // An empty price, or one that is no number such as ".", stays 0 and is refused below
        }
        // Checks run in order, for example with task price 10: an empty name is refused first,
        // then an empty price, then "0" or "-3", then "12.5"; "8" passes.
        if (TextUtils.isEmpty(name)) {
            showToast("请输入推广名称");
        } else if (TextUtils.isEmpty(price)) {
            showToast("请输入价格");
        }
        else if (priceValue <= 0.0f) {
            showToast("您输入的价格不正确");
        } else if (priceValue > bean.getTaskPrice()) {
            showToast("您输入的价格不能高于任务价格");
        } else {
            showToast("正在生成推广任务...");
            // The price is sent as the typed text, not the parsed float, so "8.0" and "8" reach
            // the server as different strings.
            RequestFactory.getInstance().api().createQrcode(bean.getId(), name, price)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<QrcodeItemBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(BaseResponse<QrcodeItemBean> response) {
                            if (response.isSuccess()) {
                                // share does nothing with a null item, so for an empty reply only
                                // this toast is seen.
                                if (response.getData() == null) {
                                    Toast.makeText(MyTaskActivity.this, "生成推广任务失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                }
                                QrcodeItemBean data = response.getData();
                                // The keyboard is closed through the price field before the share
                                // UI appears.
                                hideKeyboard(priceEt);
                                share(data,media);
                            } else {
                                Toast.makeText(MyTaskActivity.this, response.getRm(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideProgressDialog();
                            Toast.makeText(MyTaskActivity.this, "生成推广任务失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            hideProgressDialog();
                        }
                    });
        }
    }
        /**
         * A null item is ignored; otherwise the item is kept in the field and shared either to the
         * clipboard or to a social platform.
         */
        private void share (QrcodeItemBean itemBean,SHARE_MEDIA media){
            if (itemBean != null) {
                this.itemBean = itemBean;
                // GENERIC copies the share link instead of calling a platform, then opens the QR
                // code list without waiting for any callback.
                if (media.equals(SHARE_MEDIA.GENERIC)) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText("Label", this.itemBean.getShareLink()));
                    Toast.makeText(MyTaskActivity.this, "分享链接复制成功，可以发给朋友们了。", Toast.LENGTH_SHORT).show();
                    QrcodeListActivity.open(getApplicationContext(),null,true);
                } else {
                    // Other platforms get a web card with the item's link, name, description and
                    // the app's share logo; the outcome arrives at umShareListener.
                    UMWeb web = new UMWeb(this.itemBean.getShareLink());
                    web.setTitle(this.itemBean.getQrcodeName());
                    web.setDescription(this.itemBean.getShareDesc());
                    web.setThumb(new UMImage(MyTaskActivity.this, R.drawable.share_logo));
                    new ShareAction(MyTaskActivity.this)
                            .withMedia(web)
                            .setPlatform(media)
                            .setCallback(umShareListener)
                            .share();
                }
            }
        }
    /**
     * Every finished share, whether it succeeded, failed or was cancelled, closes this screen and
     * opens the QR code list; only the toast differs.
     */
    private UMShareListener umShareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(MyTaskActivity.this,"分享成功!", Toast.LENGTH_SHORT).show();
            // finish is called before the next screen is opened through the application context,
            // so the new screen does not depend on this activity staying alive.
            MyTaskActivity.this.finish();
            QrcodeListActivity.open(getApplicationContext(),null,true);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(MyTaskActivity.this,"分享失败,请稍后重试", Toast.LENGTH_SHORT).show();
            Log.e("err", "" + t.getMessage());
            MyTaskActivity.this.finish();
            QrcodeListActivity.open(getApplicationContext(),null,true);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            MyTaskActivity.this.finish();
            QrcodeListActivity.open(getApplicationContext(),null,true);
        }
    };
        /**
         * 排序
         */
        private void openSortView () {
            // Shows four sort choices in a dropdown under the sort icon; each sets a sort code
            // from "0" to "3".
            View view = View.inflate(this, R.layout.task_sort_item, null);
            final CommonPopupWindow sortWindow = new CommonPopupWindow.Builder(this)
                    .setView(view)
                    .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setOutsideTouchable(true)
                    .setBackGroundLevel(0.5f)
                    .create();
            sortWindow.showAsDropDown(findViewById(R.id.rgt_image_view));
            view.findViewById(R.id.sort_c1_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new sort restarts paging at the first page before reloading, so rows from
                    // the previous order are not appended to.
                    sortType = "0";
                    offset = "";
                    sortWindow.dismiss();
                    getList();
                }
            });
            view.findViewById(R.id.sort_c2_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortType = "1";
                    offset = "";
                    sortWindow.dismiss();
                    getList();
                }
            });
            view.findViewById(R.id.sort_c3_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortType = "2";
                    offset = "";
                    sortWindow.dismiss();
                    getList();
                }
            });
            view.findViewById(R.id.sort_c4_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortType = "3";
                    offset = "";
                    sortWindow.dismiss();
                    getList();
                }
            });
        }

        @Override
        public void onBackPressed () {
            super.onBackPressed();
        }

        /**
         * Runs after onCreate too, so opening the screen sends a second first-page request; on
         * every return, such as from the submit or request screens, the list is reloaded from the
         * start.
         */
        @Override
        protected void onResume () {
            super.onResume();
            offset = "";
            getList();
        }

    }
