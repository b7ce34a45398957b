/*
 * Hosts four bottom tabs, each backed by one fragment that is created on first selection and then
 * hidden or shown, so a tab keeps its state while others are in use. onCreate, onNewIntent, tab
 * clicks, goTask and goToHome all switch tabs through selectTab. On start it loads a config object
 * into Config, and when logged in it fetches the unread count and then refreshes the mine tab if
 * that tab's view exists. A static reference to the running instance lets goToHome switch tabs
 * from elsewhere.
 */
package com.obrovex.android.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.base.Config;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.DevoteConfBean;
import com.obrovex.android.request.bean.UnreadcountBean;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class HomeActivity extends BaseActivity {

    /**
     * Tab indexes match positions in tabBtns and fragments; index 1 has no constant and maps to
     * HuoDongFragment in newFragment.
     */
    private static final int TAB_HOME = 0;
    private static final int TAB_TASK = 2;
    private static final int TAB_MINE = 3;

    /**
     * Set in onCreate and cleared in onDestroy only by the same instance, so destroying an older
     * activity does not drop a newer one's reference.
     */
    private static HomeActivity instance;

    private TextView[] tabBtns;
    private Fragment[] fragments = new Fragment[4];
    /**
     * -1 means no tab is shown yet, so the first selectTab adds a fragment without hiding one.
     */
    private int curIndex = -1;

    public static void open(Context context) {
        open(context, TAB_HOME);
    }

    public static void openMine(Context context, boolean newUser) {
        open(context, TAB_MINE);
    }

    public static void openNotNew(Context context) {
        open(context, TAB_HOME);
    }

    /**
     * NEW_TASK allows starting from a context that is not an activity. CLEAR_TOP with SINGLE_TOP
     * delivers the intent to an existing HomeActivity through onNewIntent instead of creating
     * another.
     */
    private static void open(Context context, int tab) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("tab", tab);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Does nothing when no HomeActivity is alive.
     */
    public static void goToHome() {
        if (instance != null) {
            instance.selectTab(TAB_HOME);
        }
    }

    public void goTask() {
        selectTab(TAB_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        instance = this;

        tabBtns = new TextView[]{
                (TextView) findViewById(R.id.tab_home_tv),
                (TextView) findViewById(R.id.tab_huodong_tv),
                (TextView) findViewById(R.id.tab_task_tv),
                (TextView) findViewById(R.id.tab_mine_tv)};
        for (int i = 0; i < tabBtns.length; i++) {
            // Each listener captures its own final copy of the loop index.
            final int index = i;
            tabBtns[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
        // When the extra is missing, the home tab is used.
        selectTab(getIntent().getIntExtra("tab", TAB_HOME));

        getDevoteConf();
        if (Config._isLogin) {
            getUnreadCount();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in line with the latest tab request.
        setIntent(intent);
        selectTab(intent.getIntExtra("tab", TAB_HOME));
        if (Config._isLogin) {
            getUnreadCount();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * index must be 0 to 3, the size of both arrays. Example: on first launch with tab 3, curIndex
     * is -1, so nothing is hidden; a MineFragment is created and added, tab 3 turns red and
     * curIndex becomes 3. Choosing tab 3 again then returns at once.
     */
    private void selectTab(int index) {
        if (index == curIndex) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (curIndex >= 0) {
            ft.hide(fragments[curIndex]);
            tabBtns[curIndex].setTextColor(getResources().getColor(R.color.text66));
        }
        if (fragments[index] == null) {
            fragments[index] = newFragment(index);
            ft.add(R.id.content_layout, fragments[index]);
        } else {
            ft.show(fragments[index]);
        }
        // commitAllowingStateLoss lets the switch go ahead even after the activity state has been
        // saved, where commit would throw.
        ft.commitAllowingStateLoss();
        tabBtns[index].setTextColor(getResources().getColor(R.color.mainRed));
        curIndex = index;
    }

    /**
     * Any index other than 1, 2 or 3 gets a HomeFragment.
     */
    private Fragment newFragment(int index) {
        switch (index) {
            case 1:
                return new HuoDongFragment();
            case TAB_TASK:
                return new AllTaskFragment();
            case TAB_MINE:
                return new MineFragment();
            default:
                return new HomeFragment();
        }
    }

    private void getDevoteConf() {
        // The request runs on an io thread and its result is handled on the main thread; only a
        // successful response replaces the stored config.
        RequestFactory.getInstance().api().getDevoteConf().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse<DevoteConfBean>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<DevoteConfBean> response) {
                if (response.isSuccess()) {
                    Config._devoteConfBean = response.getData();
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

    private void getUnreadCount() {
        RequestFactory.getInstance().api().getUnreadMsgCount().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse<UnreadcountBean>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<UnreadcountBean> response) {
                if (response.isSuccess()) {
                    Config._unreadCount = response.getData().getCount();
                    // getView is non-null only after the fragment's view has been created, so the
                    // refresh is skipped for a mine tab that has not been opened.
                    if (fragments[TAB_MINE] != null && fragments[TAB_MINE].getView() != null) {
                        ((MineFragment) fragments[TAB_MINE]).updateUserInfo();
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
}
