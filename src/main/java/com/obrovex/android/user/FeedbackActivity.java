/*
 * Runs a chat-style feedback screen. It loads earlier feedback from the server and shows each
 * entry as a bubble: the user's own messages on the right, staff replies on the left. It can send
 * either typed text or a picture picked from the gallery. The shared list backs the adapter and
 * grows as the server accepts new messages. picturePath is set when a picture is picked and read
 * again when the upload succeeds, so the new row can show the local image. A layout listener on
 * the root view scrolls to the last row whenever the root height changes by more than a fifth of
 * the screen, which is how keyboard show and hide is detected.
 */
package com.obrovex.android.user;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.FeedbackBean;
import com.obrovex.android.request.bean.ListBean;
import com.obrovex.android.request.bean.UserBean;
import com.obrovex.android.utils.GlideUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 用户反馈页面
 */
public class FeedbackActivity extends BaseActivity {

    /**
     * Holds the list only, because initView turns off both pull-to-refresh and load-more.
     */
    private RefreshLayout refreshLayout;
    private ListView listView;
    private View rootView;
    private EditText msgEt;

    /**
     * Null until the first successful load; the adapter treats null as zero rows, and both send
     * callbacks create the list if it is still null.
     */
    private List<FeedbackBean> list;
    /**
     * Path of the last picked image, read by the upload callback after the request finishes rather
     * than when it starts.
     */
    private String picturePath;

    public static void open(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    /**
     * Matched against the request code in onActivityResult to recognise the gallery result.
     */
    private int ALBUM_REQUEST_CODE = 1001;//相册

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
        showToast("正在加载...");
        getList();
    }

    private void initView() {
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);
        listView = findViewById(R.id.listview);
        listView.setAdapter(listAdapter);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // 监听键盘弹出与否的处理
        rootView = findViewById(R.id.root_layout);
        // Example: a 1920-pixel-tall display gives keyHeight 384, the minimum height change the
        // layout listener treats as the keyboard opening or closing.
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        keyHeight = screenHeight / 5;

        msgEt = findViewById(R.id.send_et);
        findViewById(R.id.send_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed, so whitespace-only text counts as empty: it triggers the
                // prompt toast and sends no request.
                String msg = msgEt.getText().toString().trim();
                if (TextUtils.isEmpty(msg)) {
                    Toast.makeText(FeedbackActivity.this, "请输入您宝贵的意见和建议", Toast.LENGTH_SHORT).show();
                } else {
                    // Passing a null part makes sendFeedback take its text branch.
                    sendFeedback(msg, null);
                }
            }
        });
        findViewById(R.id.pic_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When storage permission is missing, checkPermission starts the system request
                // and returns false, so the user has to tap again after granting it.
                if (checkPermission()) {
                    Intent picture = new Intent(Intent.ACTION_PICK, null);
                    picture.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    String SDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    File targetPath = new File(SDCardPath + "/jiucaizixun/");
                    if (!targetPath.exists()) {
                        targetPath.mkdirs();
                    }
                    long times = new Date().getTime();
                    File targetfile = new File(targetPath, "feedback" + times + ".jpg");
                    if (targetfile.exists()) {
                        targetfile.delete();
                    }
                    // The picked image comes back through onActivityResult under
                    // ALBUM_REQUEST_CODE.
                    startActivityForResult(picture, ALBUM_REQUEST_CODE);
                }
            }
        });
    }

    /**
     * 默认权限
     */
    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    /**
     * Below Android M there are no runtime permissions, so this returns true. On M and above it
     * returns true only if write access is already granted; otherwise it asks for permission with
     * request code 321 and returns false.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this, permissions[0])
                        != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, 321);
            return false;
        } else {
            return true;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or any other request code is ignored.
        if (requestCode == ALBUM_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String[] proj = new String[]{MediaStore.Images.Media.DATA};
            // The picked item is a content Uri. Its DATA column is queried to get a filesystem
            // path for the upload. A null cursor, an empty one or a null path ends with a toast and
            // nothing is sent.
            Cursor cursor = getContentResolver().query(data.getData(), proj, null, null, null);
            if (cursor != null) {
                picturePath = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(proj[0])) : null;
                cursor.close();
                File file = picturePath == null ? null : new File(picturePath);
                if (file != null) {
                    // A null text with a non-null part selects the upload branch of sendFeedback.
                    sendFeedback(null, filesToMultipartBodyPart(file));
                } else {
                    showToast("获取图片失败，请重新选取");
                }
            } else {
                showToast("获取图片失败，请重新选取");
            }
        }
    }

    /**
     * Wraps the file as a multipart form field named "file", keeping the file's own name and
     * labelling the body as image/jpeg.
     */
    @NonNull
    private MultipartBody.Part filesToMultipartBodyPart(File file) {
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("image/jpeg"), file);
        return MultipartBody.Part.createFormData("file", file.getName(), requestFile);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The layout listener is attached each time the activity resumes.
        rootView.addOnLayoutChangeListener(changeListener);
    }

    /**
     * getItem and getItemId return fixed values, so getView reads the shared list directly by
     * position.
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
            // Rows are recycled, so both bubble layouts have their visibility set on every call;
            // otherwise a reused row could show the previous entry's side.
            FeedbackBean bean = list.get(position);
            if (convertView == null) {
                convertView = View.inflate(FeedbackActivity.this, R.layout.feedback_item, null);
            }
            View leftLayout = convertView.findViewById(R.id.left_layout);
            View rightLayout = convertView.findViewById(R.id.right_layout);
            // Every user-side row shows the avatar of the locally stored user, looked up again for
            // each row.
            String msgAvatar = UserBean.localUserBean(FeedbackActivity.this).getAvatar();
            // from_user equal to 1 marks a message the user sent, drawn on the right; any other
            // value is drawn on the left as a staff message.
            if (bean.getFrom_user() == 1) {
                // right 用户发送
                leftLayout.setVisibility(View.GONE);
                rightLayout.setVisibility(View.VISIBLE);
                TextView contentTv = rightLayout.findViewById(R.id.right_content_tv);
                // Empty content hides the text bubble, as in a picture-only message.
                if(!TextUtils.isEmpty(bean.getContent()) && bean.getContent().length() > 0){
                    contentTv.setVisibility(View.VISIBLE);
                    contentTv.setText(bean.getContent());
                }else{
                    contentTv.setVisibility(View.GONE);
                }

                ((TextView) rightLayout.findViewById(R.id.right_date_tv)).setText(bean.getDate());
                ImageView msgIv = rightLayout.findViewById(R.id.right_iv);
                GlideUtil.loadCircleImage(FeedbackActivity.this, msgIv, msgAvatar, R.drawable.default_avatar);
                ImageView imageView = rightLayout.findViewById(R.id.pic_msg_view);
                if (TextUtils.isEmpty(bean.getPicMsgUrl())) {
                    imageView.setVisibility(View.GONE);
                } else {
                    // Values starting with "http", which includes https, load from the network.
                    // Anything else is treated as a local path, which is the case for a picture
                    // just sent, since its URL was set from picturePath.
                    if(bean.getPicMsgUrl().startsWith("http")){
                        GlideUtil.loadImage(FeedbackActivity.this, imageView, bean.getPicMsgUrl(), R.drawable.default_avatar);
                    }else{
                        GlideUtil.loadImage(FeedbackActivity.this, imageView, new File(bean.getPicMsgUrl()), R.drawable.default_avatar);
                    }
                    // When a picture is shown, the avatar is aligned to the bottom of the picture
                    // instead of its default position.
                    RelativeLayout.LayoutParams rel = (RelativeLayout.LayoutParams) msgIv.getLayoutParams();
                    rel.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.pic_msg_view);
                    // 重新为iamgeview设置新的布局参数
                    msgIv.setLayoutParams(rel);
                    imageView.setVisibility(View.VISIBLE);
                }
            } else {
                // left 系统消息, 来自运营
                leftLayout.setVisibility(View.VISIBLE);
                rightLayout.setVisibility(View.GONE);
                ((TextView) leftLayout.findViewById(R.id.left_content_tv)).setText(bean.getContent());
                ((TextView) leftLayout.findViewById(R.id.left_date_tv)).setText(bean.getDate());
                ImageView msgIv = leftLayout.findViewById(R.id.left_iv);
                // Staff rows always use icon_staff as the placeholder image, because no avatar URL
                // is passed for them.
                GlideUtil.loadCircleImage(FeedbackActivity.this, msgIv, "", R.drawable.icon_staff);
            }
            return convertView;
        }
    };


    /**
     * 获取反馈意见
     */
    private void getList() {
        RequestFactory.getInstance().api()
                .getFeedbackList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListBean<FeedbackBean>>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(final BaseResponse<ListBean<FeedbackBean>> feedbackListResponse) {
                        if (feedbackListResponse.isSuccess()) {
                            // The server list replaces the local one wholesale. The adapter is
                            // then notified, and the view jumps to the last entry so the newest
                            // message is visible.
                            list = feedbackListResponse.getData().getList();
                            listView.setVisibility(View.VISIBLE);
                            listAdapter.notifyDataSetChanged();
                            // The size check avoids selecting position -1 when there is no
                            // feedback yet.
                            if (list != null && list.size() > 0) {
                                listView.setSelection(list.size() - 1);
                            }
                        } else {
                            Toast.makeText(FeedbackActivity.this, feedbackListResponse.getRm(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        hideProgressDialog();
                        Toast.makeText(FeedbackActivity.this, "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }

    /**
     * Exactly one argument is meant to be non-null: a non-null file selects the picture upload,
     * otherwise the text is sent.
     */
    private void sendFeedback(String content, MultipartBody.Part file) {
        showToast("正在发送...");
        if (file != null) {
            // 发送图片
            RequestFactory.getInstance().api()
                    .sendFileFeedback(file)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<FeedbackBean>>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onNext(final BaseResponse<FeedbackBean> feedbackListResponse) {
                            if (feedbackListResponse.isSuccess()) {
                                FeedbackBean bean = feedbackListResponse.getData();
                                if (bean != null) {
                                    if (list == null) {
                                        list = new ArrayList<>();
                                    }
                                    // The server's bean gets the local file path, so getView's
                                    // non-http branch shows the image from disk instead of waiting
                                    // for a remote URL.
                                    bean.setPicMsgUrl(picturePath);
                                    list.add(bean);
                                    listAdapter.notifyDataSetChanged();
                                }
                            } else {
                                Toast.makeText(FeedbackActivity.this, feedbackListResponse.getRm(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            hideProgressDialog();
                            Toast.makeText(FeedbackActivity.this, "发送失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            hideProgressDialog();
                        }
                    });
        } else {
            // 发送文字
            RequestFactory.getInstance().api()
                    .sendFeedback(content)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<FeedbackBean>>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onNext(final BaseResponse<FeedbackBean> feedbackListResponse) {
                            if (feedbackListResponse.isSuccess()) {
                                FeedbackBean bean = feedbackListResponse.getData();
                                if (bean != null) {
                                    if (list == null) {
                                        list = new ArrayList<>();
                                    }
                                    list.add(bean);
                                    listAdapter.notifyDataSetChanged();
                                    // 清空输入框
                                    msgEt.setText("");
                                }
                            } else {
                                Toast.makeText(FeedbackActivity.this, feedbackListResponse.getRm(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // Logs the full stack trace of the failed text request before the
                            // toast is shown.
                            Log.d("---------", "onError: ===="+ Log.getStackTraceString(throwable));
                            hideProgressDialog();
                            Toast.makeText(FeedbackActivity.this, "发送图片失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            hideProgressDialog();
                        }
                    });
        }

    }

    /**
     * Both heights are filled in initView during onCreate, before onResume registers the listener
     * that reads them.
     */
    private int keyHeight = 0; // 设置默认键盘高度
    private int screenHeight = 0; // 手机屏幕高度

    /**
     * A zero old or new bottom, as on the first layout pass, is skipped. Otherwise a change larger
     * than keyHeight in either direction scrolls to the last row. Example with keyHeight 384:
     * bottom going from 1800 to 1000 shrinks by 800 and scrolls, while a 100-pixel change is
     * ignored.
     */
    View.OnLayoutChangeListener changeListener = new View.OnLayoutChangeListener() {
        // v 表示当前view，left、top、right、bottom代表布局后的新的位置，oldLeft之类代表旧位置
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            //布局高度变化超过1/5屏幕高，就认为软键盘弹起或收起
            if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
                listView.setSelection(listAdapter.getCount() - 1);

            } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {
                listView.setSelection(listAdapter.getCount() - 1);

            }
        }
    };

}
