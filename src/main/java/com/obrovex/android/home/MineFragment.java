/*
 * Builds the user's personal screen: a header that shows either the logged-in user's profile and
 * counters or a login prompt, plus entry points that open other screens. initView wires each
 * entry, and many of them send the user to LoginActivity with request code 101 while
 * Config._isLogin is false. On each resume, updateUserInfo first paints from the locally stored
 * UserBean. updateData then asks the server through auth(), saves the returned user locally and
 * paints again. onActivityResult repaints after a login result and routes a task-center result to
 * a tab of the host activity.
 */
package com.obrovex.android.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.xianwan.sdklibrary.util.XWUtils;
import com.obrovex.android.R;
import com.obrovex.android.base.BaseFragment;
import com.obrovex.android.base.Config;
import com.obrovex.android.promotion.DevoteListActivity;
import com.obrovex.android.promotion.EnterCodeActivity;
import com.obrovex.android.promotion.ShoutuActivity;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.UserBean;
import com.obrovex.android.settings.QAActivity;
import com.obrovex.android.settings.SettingActivity;
import com.obrovex.android.task.MyTaskActivity;
import com.obrovex.android.user.FavHisActivity;
import com.obrovex.android.user.FeedbackActivity;
import com.obrovex.android.user.LoginActivity;
import com.obrovex.android.user.MsgActivity;
import com.obrovex.android.user.UInfoActivity;
import com.obrovex.android.user.UlevelActivity;
import com.obrovex.android.utils.GlideUtil;
import com.obrovex.android.utils.LocalDataUtil;
import com.obrovex.android.utils.WordCupUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 我的
 */

public class MineFragment extends BaseFragment {

    /**
     * Header text views, filled only in the logged-in branch of updateUserInfo.
     */
    private TextView mName_tv, mHanshui_tv, mProm_code_tv, mLevel_tv, mLevel_title_tv, mInfo_tv;
    private RelativeLayout taskLayout,feedbackLayout;
    private RelativeLayout loginUserLayout, logoutUserLayout;
    private TextView msgCountTv;
    private View msgBtn;
    /**
     * The user as last read from local storage, reloaded on each logged-in updateUserInfo call.
     */
    private UserBean userBean;
    private RelativeLayout myEarnView;
    private ImageView wordCupImageView;
    private TextView jc_textView;



    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paints cached data first, so stored values are on screen while updateData's request runs
        // and may repaint afterwards.
        updateUserInfo();
        updateData();
    }

    private void updateData() {
        if (Config._isLogin) {
            // Only logged-in users are refreshed from the server; a failed or unsuccessful
            // response leaves the locally cached profile on screen.
            RequestFactory.getInstance().api().auth()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<UserBean>>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onNext(BaseResponse<UserBean> response) {
                            if (response.isSuccess()) {
                                // The user must be saved before repainting because updateUserInfo
                                // reads it back from local storage, not from this response.
                                Config.saveLocalUserInfo(getContext(), response.getData());
                                updateUserInfo();
                            }
                        }

                        @Override
                        public void onError(Throwable t) {

                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
        // Runs whether or not the user is logged in and draws into the image view found in
        // initView, so it depends on initView having run first.
        WordCupUtil.getWordCupSilderData(getContext(),wordCupImageView, false);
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
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        mName_tv = rootView.findViewById(R.id.name_tv);
        mHanshui_tv = rootView.findViewById(R.id.hanshui_tv);
        mProm_code_tv = rootView.findViewById(R.id.prom_code_tv);
        mLevel_tv = rootView.findViewById(R.id.level_tv);
        mLevel_title_tv = rootView.findViewById(R.id.level_title_tv);
        mInfo_tv = rootView.findViewById(R.id.info_tv);

        msgBtn = rootView.findViewById(R.id.msg_btn);
        msgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config._isLogin) {
                    MobclickAgent.onEvent(getContext(), "msg_click");
                    MsgActivity.open(getContext());
                } else {
                    // Request code 101 links this login back to onActivityResult, which repaints
                    // the header only when the login screen also returns result code 101.
                    LoginActivity.openForResult(MineFragment.this, 101);
                }
            }
        });

        View settingBtn = rootView.findViewById(R.id.setting_btn);
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.open(getActivity());
            }
        });

        View qaLayout = rootView.findViewById(R.id.qa_layout);
        qaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAActivity.open(getContext());
            }
        });

        taskLayout = rootView.findViewById(R.id.task_layout);
        taskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config._isLogin) {
                    MyTaskActivity.open(getContext());
                } else {
                    LoginActivity.openForResult(MineFragment.this, 101);
                }
            }
        });

        View favLayout = rootView.findViewById(R.id.fav_layout);
        favLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config._isLogin) {
                    FavHisActivity.open(getContext());
                } else {
                    LoginActivity.openForResult(MineFragment.this, 101);
                }
            }
        });


        View gameLayout = rootView.findViewById(R.id.game_layout);
        gameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user ID falls back to Config.jczxId when no user info is loaded; otherwise
                // the logged-in user's numeric ID is turned into a string.
                String userId = Config.jczxId;
                if (Config._userInfo!=null){
                    userId = Config._userInfo.getId() + "";
                }
                // init runs on every click right before jumpToAd, so the SDK gets the user ID that
                // is current at that moment.
                XWUtils.getInstance(getContext()).init(
                        "YOUR_XW_APP_ID",
                        "YOUR_XW_APP_SECRET",
                        userId);
                XWUtils.getInstance(getContext()).jumpToAd();
                MobclickAgent.onEvent(getContext(), "xw_click");
            }
        });

        loginUserLayout = rootView.findViewById(R.id.login_avatar_layout);
        loginUserLayout.findViewById(R.id.avatar_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UInfoActivity.open(getContext());
            }
        });
        loginUserLayout.findViewById(R.id.hanshui_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result returns through onActivityResult under
                // TaskCenterActivity.REQUEST_CODE, where a tab index picks where to navigate.
                TaskCenterActivity.openForResult(MineFragment.this, TaskCenterActivity.REQUEST_CODE);
            }
        });
        logoutUserLayout = rootView.findViewById(R.id.logout_avatar_layout);
        logoutUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LoginActivity.class);
                // Starts login with a plain intent instead of LoginActivity.openForResult, but
                // uses the same request code 101, so the same result branch handles it.
                startActivityForResult(intent, 101);
            }
        });

        msgCountTv = rootView.findViewById(R.id.msg_count_tv);

        feedbackLayout = rootView.findViewById(R.id.feedback_layout);
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config._isLogin) {
                    FeedbackActivity.open(getContext());
                } else {
                    LoginActivity.openForResult(MineFragment.this, 101);
                }
            }
        });


        rootView.findViewById(R.id.level_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UlevelActivity.open(getContext());
            }
        });

        rootView.findViewById(R.id.task_center_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskActivity.open(getContext());
            }
        });


        //新手赚金币
        rootView.findViewById(R.id.new_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config._isLogin) {
                    EarnActivity.open(getContext());
                } else {
                    LoginActivity.openForResult(MineFragment.this, 101);
                }
            }
        });

        //我的收徒
        rootView.findViewById(R.id.shoutu_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config._isLogin) {
                    ShoutuActivity.open(getContext());
                } else {
                    LoginActivity.openForResult(MineFragment.this, 101);
                }
            }
        });

        //我的徒弟
        rootView.findViewById(R.id.tudi_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config._isLogin) {
                    DevoteListActivity.open(getContext());
                } else {
                    LoginActivity.openForResult(MineFragment.this, 101);
                }
            }
        });

        //填写邀请码
        rootView.findViewById(R.id.enter_code_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config._isLogin) {
                    EnterCodeActivity.open(getContext());
                } else {
                    LoginActivity.openForResult(MineFragment.this, 101);
                }
            }
        });

        // earn_layout is looked up with a null check, so layouts without it still work; when it is
        // present it opens the same EarnActivity as new_layout.
        myEarnView = rootView.findViewById(R.id.earn_layout);
        if(myEarnView!=null){
            myEarnView.setVisibility(View.VISIBLE);
            myEarnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Config._isLogin) {
                        EarnActivity.open(getContext());
                    } else {
                        LoginActivity.openForResult(MineFragment.this, 101);
                    }
                }
            });
        }

        wordCupImageView = rootView.findViewById(R.id.word_cup_image_view_mine);
        jc_textView =  rootView.findViewById(R.id.jc_textView10);
        View guideView = rootView.findViewById(R.id.guide_one);
        // The guide overlay appears once: the flag is saved as soon as the overlay is shown, so
        // the next initView skips it even if the user never tapped it away.
        if(!LocalDataUtil.getBoolValue(getContext(),"mine_guide")){
            guideView.setVisibility(View.VISIBLE);
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideView.setVisibility(View.GONE);
                }
            });
            LocalDataUtil.setValue(getContext(),"mine_guide",true);
        }

        //如果渠道是vivo 隐藏掉游戏入口
        if(!TextUtils.isEmpty(Config._Channel)&&Config._Channel.equalsIgnoreCase("vivo")){
            rootView.findViewById(R.id.game_layout).setVisibility(View.GONE);
        }


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 101; a login closed with any other result code leaves the header
        // unchanged until the next resume repaints it.
        if (requestCode == 101 && resultCode == 101) {
            updateUserInfo();
        } else if (requestCode == TaskCenterActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // This branch expects TaskCenterActivity to return an intent along with RESULT_OK; tab
            // 0 goes home, tab 1 opens the task tab, and any other value does nothing.
            int tabIndex = data.getIntExtra("tabindex", 0);
            if (tabIndex == 0) {
                HomeActivity.goToHome();
            } else if (tabIndex == 1) {
                ((HomeActivity) getActivity()).goTask();
            }


        }
    }

    /**
     * Public so that other code can ask for a repaint. When logged in but no local user is stored,
     * it returns early and leaves both layouts in their current visibility.
     */
    public void updateUserInfo() {
        if (Config._isLogin) {
            userBean = UserBean.localUserBean(getContext());
            if (userBean == null) {
               return;
            }

            loginUserLayout.setVisibility(View.VISIBLE);
            logoutUserLayout.setVisibility(View.GONE);
            GlideUtil.loadCircleImage(getContext(), (ImageView) loginUserLayout.findViewById(R.id.avatar_iv),
                    userBean.getAvatar(), R.drawable.default_avatar);

            String invitecode = userBean.getPromo_code();

            mName_tv.setText(userBean.getName());
            mHanshui_tv.setText(userBean.getHanshui());
            mProm_code_tv.setText("我的邀请码: " + invitecode);
            mLevel_tv.setText(userBean.getLevel());
            mLevel_title_tv.setText(userBean.getLevel_title());

            // A count of zero or below clears the badge instead of showing "0".
            if (Config._unreadCount > 0) {
                msgCountTv.setText("" + Config._unreadCount);
            } else {
                msgCountTv.setText("");
            }

            int task_count = userBean.getTask_count();
            // Caps the displayed task count: 150 shows as 99, while 42 shows as 42.
            if (task_count > 99) {
                task_count = 99;
            }
            mInfo_tv.setText(String.valueOf(task_count));
            // The gold balance comes from the user's nested profile object, not from a top-level
            // field of UserBean.
            jc_textView.setText(String.valueOf(userBean.getProfile().getGold()));

        } else {
            logoutUserLayout.setVisibility(View.VISIBLE);
            loginUserLayout.setVisibility(View.GONE);
            // The task count and the top bar's unread badge are reset on logout. The other text
            // views keep their last values behind the hidden layout.
            mInfo_tv.setText("0");
            msgCountTv.setText("");
        }
    }

}
