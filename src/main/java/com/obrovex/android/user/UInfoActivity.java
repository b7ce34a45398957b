/*
 * Shows the signed-in user's profile and lets them change nickname, gender, birthday and avatar,
 * bind a phone or WeChat account, and open the bank account screen. Each resume fetches the
 * profile into bean, which updateView renders, and every editing tap is ignored until bean is set.
 * Edits are staged in pending fields (nameStr, gender, birthStr, mCropFile), and saveInfo sends
 * every staged one in a single multipart request, clearing them once it completes. The avatar path
 * runs from the gallery picker to the system crop activity, which writes a temporary file, and
 * then to the upload and a fresh fetch. The date and gender pickers are inline panels that hide
 * each other and close on back.
 */
package com.obrovex.android.user;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.base.Config;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.UserBean;
import com.obrovex.android.request.bean.UserInfoBean;
import com.obrovex.android.utils.GlideUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UInfoActivity extends BaseActivity {
    /**
     * Share SDK entry point, used to check that WeChat is installed and to fetch its login
     * profile.
     */
    private UMShareAPI umShareAPI;
    /**
     * Profile from the last WeChat authorization; it is set only when the map holds a unionid, and
     * wxBind reads it.
     */
    private Map<String, String> wxinfoMap;

    /**
     * Last profile fetched by getInfo; null until the first successful fetch, and every edit
     * handler checks it so nothing opens before data arrives.
     */
    private UserInfoBean bean;
    /**
     * Request code telling onActivityResult that the gallery pick has returned; it must differ
     * from CROP_REQUEST_CODE.
     */
    private int ALBUM_REQUEST_CODE = 1001;
    private int CROP_REQUEST_CODE = 1002;
    /**
     * Pending avatar: the temporary file the crop activity writes into. While it is non-null,
     * saveInfo attaches it as the avatar part.
     */
    private File mCropFile;

    private DatePicker datePicker;
    private View datePickerLayout;
    /**
     * Pending birthday as yyyy-MM-dd; only the picker's date-changed callback fills it, and it is
     * empty when nothing is pending.
     */
    private String birthStr;

    private View genderPickLayout;
    /**
     * Pending gender code: 1 male, 2 female, 0 when none is pending; saveInfo sends it only when
     * above zero.
     */
    private int gender;

    /**
     * Pending nickname, empty when none; set from the name dialog and cleared after a save
     * completes.
     */
    private String nameStr;
    private EditText nameEt;

    /**
     * Launches the screen with no extras, since it loads all its data itself on resume.
     */
    public static void open(Context context) {
        context.startActivity(new Intent(context, UInfoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_info);

        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Birthday row opens the inline date picker once the profile has loaded.
        findViewById(R.id.birth_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean != null) {
                    showDatePicker();
                }
            }
        });

        findViewById(R.id.name_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bean != null) {
                    showNameInputView();
                }
            }
        });

        // Gender row shows the gender panel, first hiding the date panel so only one inline panel
        // is visible.
        findViewById(R.id.gender_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bean != null) {
                    if (datePickerLayout.isShown()) {
                        datePickerLayout.setVisibility(View.GONE);
                    }
                    genderPickLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Without storage permission the check only asks for it and returns false, so the user
        // must tap again after granting. With permission the gallery opens, and the flow continues
        // in onActivityResult.
        findViewById(R.id.avatar_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean != null) {
                    if (checkPermission()) {
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, ALBUM_REQUEST_CODE);
                    }
                }
            }
        });

        // Phone row leads to binding only when no phone is on file; with a phone the tap does
        // nothing.
        findViewById(R.id.phone_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bean != null) {
                    if (TextUtils.isEmpty(bean.getPhone())) {
                        LoginActivity.openForBindPhone(UInfoActivity.this);
                    }
                }
            }
        });

        findViewById(R.id.alipay_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean != null) {
                    BankAccountActivity.open(UInfoActivity.this);
                }
            }
        });

        umShareAPI = UMShareAPI.get(this);
        // An account that already has a WeChat unionid is shown as bound, and its row gets no
        // listener, so tapping it does nothing.
        if (Config._userInfo != null && !TextUtils.isEmpty(Config._userInfo.getWx_unionid())) {
            TextView tv = findViewById(R.id.weixin_tv);
            tv.setText("已绑定");
        } else {
            findViewById(R.id.weixin_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean != null) {
                        if (umShareAPI.isInstall(UInfoActivity.this, SHARE_MEDIA.WEIXIN)) {
                            // Asks WeChat for the user's profile; the callbacks arrive later, and
                            // only a map carrying a unionid goes on to the server bind.
                            umShareAPI.getPlatformInfo(UInfoActivity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                                @Override
                                public void onStart(SHARE_MEDIA share_media) {

                                }

                                @Override
                                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                                    if (map != null && map.containsKey("unionid")) {
                                        wxinfoMap = map;
                                        wxBind();
                                    } else {
                                        Toast.makeText(UInfoActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                                    String errmsg = throwable.getMessage();
                                    Toast.makeText(UInfoActivity.this, "绑定失败：" + errmsg, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onCancel(SHARE_MEDIA share_media, int i) {

                                }
                            });
                        } else {
                            Toast.makeText(UInfoActivity.this, "您还没有安装微信，暂时无法绑定", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

        datePickerLayout = findViewById(R.id.date_picker_layout);
        // Cancel drops any date picked since the last clear, so the next save won't carry it.
        datePickerLayout.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerLayout.setVisibility(View.GONE);
                birthStr = "";
            }
        });

        // OK sends whatever birthStr holds, together with any other pending values; if the date
        // was not changed since the last clear, no birthday is sent.
        datePickerLayout.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerLayout.setVisibility(View.GONE);
                showToast("正在设置生日...");
                saveInfo();
            }
        });

        datePicker = findViewById(R.id.date_picker);
        // The divider is recolored before init. The picker starts at 1 January 1990, and the
        // listener fires only when the user changes the date.
        setDatePickerDividerColor(datePicker);
        datePicker.init(1990, 0, 1, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, so one is added, and month and day are
                // zero-padded: year 1990, month index 0 and day 5 give "1990-01-05".
                monthOfYear += 1;
                String month = String.valueOf(monthOfYear);
                if (monthOfYear < 10) {
                    month = "0" + month;
                }
                String day = String.valueOf(dayOfMonth);
                if (dayOfMonth < 10) {
                    day = "0" + day;
                }
                birthStr = year + "-" + month + "-" + day;
            }
        });

        genderPickLayout = findViewById(R.id.gender_pick_layout);
        genderPickLayout.findViewById(R.id.gender_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderPickLayout.setVisibility(View.GONE);
            }
        });
        // Choosing a gender hides the panel, stages the code (1 here, 2 for female below) and
        // saves at once.
        genderPickLayout.findViewById(R.id.gender_male_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderPickLayout.setVisibility(View.GONE);
                showToast("正在设置性别...");
                gender = 1;
                saveInfo();
            }
        });
        genderPickLayout.findViewById(R.id.gender_female_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderPickLayout.setVisibility(View.GONE);
                showToast("正在设置性别...");
                gender = 2;
                saveInfo();
            }
        });
    }

    /**
     * Back first closes an open inline panel, and closing the date panel also discards its pending
     * date; it leaves the screen only when neither panel is shown.
     */
    @Override
    public void onBackPressed() {
        if (datePickerLayout.isShown()) {
            datePickerLayout.setVisibility(View.GONE);
            birthStr = "";
        } else if (genderPickLayout.isShown()) {
            genderPickLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The profile is refetched on every resume, so returning from phone binding, the bank account
     * screen or the crop screen shows current data.
     */
    @Override
    protected void onResume() {
        super.onResume();

        getInfo();
        showToast("正在更新个人信息...");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picked image URI goes straight to the crop step; the upload waits for the crop
        // result.
        if (requestCode == ALBUM_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            cropImageUri(uri);
        } else if (requestCode == CROP_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The upload goes through saveInfo, which also sends any other pending values in the
            // same request.
            if (mCropFile != null) {
                showToast("正在上传头像...");
                saveInfo();
            }
        } else if (requestCode == CROP_REQUEST_CODE) {
            // A cancelled crop drops the empty file made for it.
            mCropFile = null;
        }
    }

    /**
     * Write access to external storage, needed because the crop output file is created there.
     */
    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Returns true when the gallery may be opened. Before Android M that is always the case; from
     * M on, it is true only if the permission is already granted. Otherwise it starts a permission
     * request with code 321 and returns false.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(UInfoActivity.this, permissions[0]);
            if (result != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 321);
                return false;
            }
        }

        return true;
    }

    /**
     * Renders bean into the rows. An empty alipay, phone or birth, or a gender other than 1 or 2,
     * shows a prompt text in yellow; set values show in the normal color.
     */
    private void updateView() {
        if (bean != null) {
            TextView nameTv = findViewById(R.id.name_tv);
            TextView alipayTv = findViewById(R.id.alipay_tv);
            TextView phoneTv = findViewById(R.id.phone_tv);
            TextView genderTv = findViewById(R.id.gender_tv);
            TextView birthTv = findViewById(R.id.birth_tv);

            ImageView avatarIv = findViewById(R.id.avatar_iv);
            // The avatar load falls back to the default drawable.
            GlideUtil.loadCircleImage(this, avatarIv, bean.getAvatar(), R.drawable.default_avatar);

            nameTv.setText(bean.getName());

            if (TextUtils.isEmpty(bean.getAlipay())) {
                alipayTv.setText("去绑定");
                alipayTv.setTextColor(getResources().getColor(R.color.textYellow));
            } else {
                alipayTv.setText(bean.getAlipay());
                alipayTv.setTextColor(getResources().getColor(R.color.text90));
            }

            if (TextUtils.isEmpty(bean.getPhone())) {
                phoneTv.setText("去绑定");
                phoneTv.setTextColor(getResources().getColor(R.color.textYellow));
            } else {
                phoneTv.setText(bean.getPhone());
                phoneTv.setTextColor(getResources().getColor(R.color.text90));
            }

            // Gender code 1 shows male and 2 shows female; any other value, such as 0, shows
            // unknown.
            if (bean.getGender() != 1 && bean.getGender() != 2) {
                genderTv.setText("未知");
                genderTv.setTextColor(getResources().getColor(R.color.textYellow));
            } else {
                genderTv.setText(bean.getGender() == 1 ? "男" : "女");
                genderTv.setTextColor(getResources().getColor(R.color.text90));
            }

            if (TextUtils.isEmpty(bean.getBirth())) {
                birthTv.setText("未知");
                birthTv.setTextColor(getResources().getColor(R.color.textYellow));
            } else {
                birthTv.setText(bean.getBirth());
                birthTv.setTextColor(getResources().getColor(R.color.text90));
            }
        }
    }

    /**
     * Fetches the profile on an IO thread and delivers it on the main thread. Only a success
     * response replaces bean and redraws the rows; a failure shows the server message and keeps
     * the old bean.
     */
    private void getInfo() {
        RequestFactory.getInstance().api().getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<UserInfoBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<UserInfoBean> userInfoBeanBaseResponse) {
                        if (userInfoBeanBaseResponse.isSuccess()) {
                            bean = userInfoBeanBaseResponse.getData();
                            updateView();
                        } else {
                            showToast(userInfoBeanBaseResponse.getRm());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The BaseActivity progress dialog is hidden on both error and completion.
                        hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }

    /**
     * Prepares an empty JPEG file in a folder on external storage, deleting any leftover from an
     * earlier crop, then asks the system crop activity to write a 720 by 720 image into it.
     */
    private void cropImageUri(Uri uri) {
        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File path = new File(sdPath + "/jiucaizixun/");
        if (!path.exists()) {
            path.mkdirs();
        }

        File file = new File(path, "avatar_tmp.jpg");
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            Uri outUri = Uri.fromFile(file);
            // Stored before the crop is launched so the CROP result can find the file.
            mCropFile = file;

            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");

            intent.putExtra("crop", "true");

            // Models whose name contains HUAWEI get a different aspectX/aspectY pair from the 1:1
            // used elsewhere.
            if (android.os.Build.MODEL.contains("HUAWEI"))
            {
                intent.putExtra("aspectX", 9998);
                intent.putExtra("aspectY", 9999);
            } else
            {
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
            }


            intent.putExtra("outputX", 720);
            intent.putExtra("outputY", 720);
            intent.putExtra("scale", true);

            intent.putExtra("output", outUri);// 保存文件URI,此为关键选项。

            // With return-data false the cropped image does not come back in the result intent; it
            // is read only from the output file.
            intent.putExtra("return-data", false);// 是否将数据保留在Bitmap中返回

            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); // 输出格式
            intent.putExtra("noFaceDetection", true); // face detection
            startActivityForResult(intent, CROP_REQUEST_CODE);
        } catch (Throwable e) {
            e.printStackTrace();

            showToast("选取图片失败，请稍后再试");
        }
    }

    /**
     * Builds one request from every pending value: birth, name and gender as text parts only when
     * set, plus the avatar file part when mCropFile is set. For example, choosing female with
     * nothing else pending sends only gender=2, and avatarPart stays null.
     */
    private void saveInfo() {
        HashMap<String, RequestBody> fields = new HashMap<>();
        if (!TextUtils.isEmpty(birthStr)) {
            fields.put("birth", convertToRequestBody(birthStr));
        }

        if (!TextUtils.isEmpty(nameStr)) {
            fields.put("name", convertToRequestBody(nameStr));
        }

        if (gender > 0) {
            fields.put("gender", convertToRequestBody(String.valueOf(gender)));
        }

        MultipartBody.Part avatarPart = null;
        if (mCropFile != null) {
            avatarPart = filesToMultipartBodyPart(mCropFile);
        }

        RequestFactory.getInstance().api().setInfo(fields, avatarPart)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        // onNext runs before onComplete, so the pending values are still set here
                        // and decide which rows get updated.
                        if (baseResponse.isSuccess()) {
                            // A new avatar URL comes only from the server, so the profile is
                            // refetched instead of being patched locally.
                            if (mCropFile != null) {
                                getInfo();
                            }

                            if (!TextUtils.isEmpty(birthStr)) {
                                TextView birthTv = findViewById(R.id.birth_tv);
                                birthTv.setText(birthStr);
                                showToast("生日设置成功");
                            }

                            if (gender > 0) {
                                TextView genderTv = findViewById(R.id.gender_tv);
                                genderTv.setText(gender == 1 ? "男" : "女");
                                showToast("性别设置成功");
                            }

                            if (!TextUtils.isEmpty(nameStr)) {
                                TextView nameTv = findViewById(R.id.name_tv);
                                nameTv.setText(nameStr);
                                showToast("昵称修改成功");
                            }
                        } else {
                            showToast(baseResponse.getRm());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        // Pending values are cleared here, after the request finishes. Any change
                        // that was still pending when this request was built has now been sent
                        // with it. A cancelled date or crop and a refused name are cleared at once.
                        mCropFile = null;
                        birthStr = "";
                        gender = 0;
                        nameStr = "";
                        hideProgressDialog();
                    }
                });
    }

    /**
     * Wraps a value as a text/plain body for a multipart field.
     */
    private RequestBody convertToRequestBody(String string) {
        return RequestBody.create(MediaType.parse("text/plain"), string);
    }

    /**
     * Sends the file under the form field "avatar", with its own file name and an image/jpeg type.
     */
    private MultipartBody.Part filesToMultipartBodyPart(File file) {
        return MultipartBody.Part.createFormData("avatar", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
    }

    /**
     * Shows the date panel after hiding the gender panel, so only one panel is open at a time.
     */
    private void showDatePicker() {
        if (genderPickLayout.isShown()) {
            genderPickLayout.setVisibility(View.GONE);
        }

        datePickerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Walks the picker's views on the assumption that child 0 holds a layout whose child 0 holds
     * the spinners. For each NumberPicker it sets the private mSelectionDivider field by
     * reflection to a ColorDrawable of mainRed. A failure on one field is printed, and the loop
     * moves on.
     */
    private void setDatePickerDividerColor(DatePicker datePicker) {
        try {
            LinearLayout llFirst = (LinearLayout) datePicker.getChildAt(0);

            // 获取 mSpinners
            LinearLayout mSpinners = (LinearLayout) llFirst.getChildAt(0);

            // 获取 NumberPicker
            for (int i = 0; i < mSpinners.getChildCount(); i++) {
                if (mSpinners.getChildAt(i) instanceof NumberPicker) {
                    NumberPicker picker = (NumberPicker) mSpinners.getChildAt(i);

                    Field[] pickerFields = NumberPicker.class.getDeclaredFields();
                    for (Field pf : pickerFields) {
                        if (pf.getName().equals("mSelectionDivider")) {
                            pf.setAccessible(true);
                            try {
                                pf.set(picker, new ColorDrawable(getResources().getColor(R.color.mainRed)));
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                }
            }
        } catch (SecurityException e) {
            // reflection not permitted: keep the default divider
        }
    }

    /**
     * Builds a fresh input view for each dialog, with the current name as hint, and keeps the
     * field in nameEt so the OK handler can read it.
     */
    private void showNameInputView() {
        View v = View.inflate(this, R.layout.name_input_view, null);
        nameEt = v.findViewById(R.id.name_et);
        nameEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        nameEt.setHint(bean.getName());
        nameEt.setTextColor(getResources().getColor(R.color.text1a));
        nameEt.setHintTextColor(getResources().getColor(R.color.text66));

        new AlertDialog.Builder(this)
                .setTitle("请修改昵称")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(v)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        nameStr = nameEt.getText().toString();
                        // Names longer than 16 characters are rejected with a toast and not kept.
                        // An empty entry keeps the current name, and no request is made.
                        if (nameStr.length() > 16) {
                            showToast("您输入的昵称过长");
                            nameStr = "";
                        } else if (nameStr.length() != 0) {
                            showToast("正在修改昵称...");
                            saveInfo();
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Turns the WeChat profile into the bind request. The unionid is always sent, and avatar and
     * name only when present. Location is "province city" when both exist or the city alone, and a
     * province without a city adds nothing. Gender maps the Chinese labels to 1 or 2, and anything
     * else to 0.
     */
    private void wxBind() {
        HashMap<String, String> map = new HashMap<>();
        map.put("unionid", wxinfoMap.get("unionid"));

        if (wxinfoMap.containsKey("profile_image_url")) {
            map.put("avatar", wxinfoMap.get("profile_image_url"));
        }

        if (wxinfoMap.containsKey("screen_name")) {
            map.put("name", wxinfoMap.get("screen_name"));
        }

        if (wxinfoMap.containsKey("city")) {
            String location = wxinfoMap.get("city");
            if (wxinfoMap.containsKey("province")) {
                location = wxinfoMap.get("province") + " " + location;
            }
            map.put("location", location);
        }

        if (wxinfoMap.containsKey("gender")) {
            String gender = wxinfoMap.get("gender");
            if (gender.equals("男")) {
                gender = "1";
            } else if (gender.equals("女")) {
                gender = "2";
            } else {
                gender = "0";
            }

            map.put("gender", gender);
        }

        showToast("正在绑定微信...");

        // The bind result is shown only as a toast; this screen's WeChat row is not changed on
        // success.
        RequestFactory.getInstance().api().wxbind(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<UserBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<UserBean> userBeanBaseResponse) {
                        if (userBeanBaseResponse.isSuccess()) {
                            Toast.makeText(UInfoActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(UInfoActivity.this, userBeanBaseResponse.getRm(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                        Toast.makeText(UInfoActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }
}
