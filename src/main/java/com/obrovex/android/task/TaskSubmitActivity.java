/*
 * Lets a user fill in and submit the fields of one task, with optional picture attachments. A
 * caller starts it through openForResult with a task id. onCreate reads the id, builds the views
 * and fetches the task's field definitions into bean. updateView then renders one input row per
 * field and the attachment slider. Picked images are compressed and uploaded one at a time, and
 * each accepted attachment is put at the front of bean's list. Deleted attachments are kept as
 * comma-joined ids. submit reads the rows in field order, sends them as JSON and returns RESULT_OK
 * on success. bean is the state shared by rendering, the adapter, uploads and submit.
 */
package com.obrovex.android.task;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.TaskPicUploadFactory;
import com.obrovex.android.request.bean.TaskFieldsBean;
import com.obrovex.android.utils.GlideUtil;
import com.obrovex.android.views.CommonPopupWindow;
import com.obrovex.android.views.HotSliderSpaceItemDecoration;

import id.zelory.compressor.Compressor;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class TaskSubmitActivity extends BaseActivity {

    /**
     * Request code passed to the image selector and matched again in onActivityResult; the two
     * must stay equal.
     */
    private static final int REQUEST_IMAGE = 105;
    private View submitBtn;
    private LinearLayout fieldsLayout;
    /**
     * Task data from getNeedFields; stays null until that request succeeds, so every reader checks
     * it or runs only after a load.
     */
    private TaskFieldsBean bean;

    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private String taskId;
    private View uploadPicLayout;
    private RecyclerView recyclerView;
    private TextView statusView;
    private CommonPopupWindow popupWindow;
    /**
     * Paths picked in the selector; together with curIndex it is the cursor of the sequential
     * upload chain, and a new pick replaces both.
     */
    private List<String> tobeUploadFile;
    private int curIndex;
    /**
     * Ids of attachments deleted in this screen, joined by commas, for example "a1,b2"; it is sent
     * with submit only when non-empty.
     */
    private String removedAttachmentIds = "";

    /**
     * With newTask true, FLAG_ACTIVITY_NEW_TASK is added. The result reaches the caller's
     * onActivityResult under requestCode once submit succeeds.
     */
    public static void openForResult(Activity activity, String taskid, int requestCode, boolean newTask) {

        Intent intent = new Intent(activity, TaskSubmitActivity.class);
        intent.putExtra("taskid",taskid);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initData must set taskId before getNeedFields uses it, and initView must
        // find the views before the load callback fills them.
        initData();
        initView();
        getNeedFields();
    }

    private void initData() {
        if (getIntent() != null) {
            taskId = getIntent().getStringExtra("taskid");
        }
    }

    private void initView() {
        setContentView(R.layout.activity_task_submit);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fieldsLayout = findViewById(R.id.fields_layout);
        submitBtn = findViewById(R.id.take_task_layout);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        uploadPicLayout = findViewById(R.id.upload_pic_layout);
        findViewById(R.id.select_pic_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The runtime check only applies from API 23 upward; below that the selector opens
                // at once. Code 321 must match the check in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(TaskSubmitActivity.this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(TaskSubmitActivity.this, permissions, 321);
                } else {
                    // Opens the selector in multi mode with at most 9 images; paths come back to
                    // onActivityResult under REQUEST_IMAGE.
                    MultiImageSelector.create()
                            .count(9)
                            .multi()
                            .start(TaskSubmitActivity.this, REQUEST_IMAGE);
                }
            }
        });
        recyclerView = findViewById(R.id.slider_rv);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // A horizontal list, so attachments scroll sideways as a strip.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        // The adapter reads bean directly, so it shows nothing until bean is loaded and notified.
        recyclerView.setAdapter(sliderAdapter);
        recyclerView.addItemDecoration(new HotSliderSpaceItemDecoration(10));
        statusView = findViewById(R.id.textView_status);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            // Get the result list of select image paths
            List<String> path = data.getStringArrayListExtra("select_result");

            // An empty or missing result starts no upload, and the previous cursor is left as it
            // was.
            if (path != null && path.size() > 0) {
                tobeUploadFile = path;
                // Resetting to 0 restarts the chain at the first newly picked path.
                curIndex = 0;
                showToast("正在上传图片...");
                uploadPics();
            }
        }
    }

    private void updatePicView() {
        // Nothing is refreshed when the list is empty or bean is unset.
        if (bean != null && bean.getAttachments() != null && bean.getAttachments().size() != 0) {
            sliderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uploads one path per call; the network callbacks advance curIndex and call back in, so
     * uploads run strictly in sequence. With 3 paths it handles indices 0, 1 and 2, and at
     * curIndex 3 it reaches the finishing branch.
     */
    private void uploadPics() {
        if (tobeUploadFile != null) {
            if (curIndex >= tobeUploadFile.size()) {
                showToast("上传图片成功");
                hideProgressDialog();
                updatePicView();
            } else {
                try {
                    // Shrinks each image to at most 720 by 720 at quality 60 before sending it.
                    Compressor compressor = new Compressor(this)
                            .setMaxWidth(720)
                            .setMaxHeight(720)
                            .setQuality(60);
                    uploadFile(compressor.compressToFile(new File(tobeUploadFile.get(curIndex))));
                } catch (IOException e) {

                    // A file that cannot be compressed is skipped so the rest of the batch still
                    // uploads.
                    curIndex++;
                    uploadPics();
                }
            }
        }
    }

    private void uploadFile(File file) {
        if (file != null) {
            Map<String, RequestBody> params = new HashMap<>();
            // The task id goes as a text/plain multipart field, which links the upload to this
            // task.
            params.put("attachOwnerId", convertToRequestBody(taskId));
            TaskPicUploadFactory.getInstance().api().uploadPic(params, filesToMultipartBodyPart(file)).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<TaskFieldsBean.AttachmentsBean>>() {
                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            // A failed request is skipped like a failed compression, so the chain
                            // carries on.
                            curIndex++;
                            uploadPics();
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponse<TaskFieldsBean.AttachmentsBean> response) {
                            if (response.isSuccess()) {
                                TaskFieldsBean.AttachmentsBean attachmentsBean = response.getData();
                                if (bean.getAttachments() == null) {
                                    bean.setAttachments(new ArrayList<>());
                                }
                                // Index 0 puts the newest upload first in the slider. The list is
                                // created on first use.
                                bean.getAttachments().add(0, attachmentsBean);
                            }
                            // A refused upload is skipped as a failed one is, so the rest still go.
                            curIndex++;
                            uploadPics();
                        }
                    });
        }
    }


    /**
     * Wraps the file as a multipart part named "file" with type image/jpeg and keeps its file
     * name.
     */
    private MultipartBody.Part filesToMultipartBodyPart(File file) {
        // create RequestBody instance from file
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("image/jpeg"), file);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        return body;
    }

    private RequestBody convertToRequestBody(String param) {
        return RequestBody.create(MediaType.parse("text/plain"), param);
    }

    /**
     * Renders bean: title, price, one row per field, attachments and status. It must run on the
     * main thread, which the load's observeOn gives.
     */
    private void updateView() {
        if (bean != null) {
            TextView nameTv = findViewById(R.id.name_tv);
            nameTv.setText(bean.getTitle());

            TextView priceTv = findViewById(R.id.price_tv);
            priceTv.setText(bean.getPrice());

            if (bean.getFields() != null) {
                // Old rows are cleared first so a repeated render does not duplicate them. Row i
                // stays paired with field i, and submit relies on that.
                fieldsLayout.removeAllViews();
                for (TaskFieldsBean.FieldsBean field : bean.getFields()) {
                    View view = View.inflate(this, R.layout.fields_item, null);
                    TextView titleTv = view.findViewById(R.id.title_tv);
                    titleTv.setText(field.getTitle() + ":");
                    EditText valueEt = view.findViewById(R.id.value_et);
                    valueEt.setHint("请输入" + field.getTitle());
                    // Prefills any value the server already has, so a task sent back for changes
                    // opens with its earlier input.
                    if (!TextUtils.isEmpty(field.getValue())) {
                        valueEt.setText(field.getValue());
                    }
                    // Two titles get a multi-line top-aligned box: the first gets 3 to 5 lines,
                    // the second 10 to 100. All other fields keep the layout's default editor.
                    if (field.getTitle().equalsIgnoreCase("备注")) {

                        valueEt.setMinLines(3);
                        valueEt.setMaxLines(5);
                        valueEt.setGravity(Gravity.TOP);
                        valueEt.setSingleLine(false);
                        valueEt.setBackgroundResource(R.drawable.shap_textarea);
                    } else if (field.getTitle().equalsIgnoreCase("内容")) {
                        valueEt.setMinLines(10);
                        valueEt.setMaxLines(100);
                        valueEt.setGravity(Gravity.TOP);
                        valueEt.setSingleLine(false);
                        valueEt.setBackgroundResource(R.drawable.shap_textarea);
                    }
                    fieldsLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }
            // When requireAttachment is false, the upload area and the slider keep their
            // visibility from the layout.
            if (bean.requireAttachment()) {
                uploadPicLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);

                sliderAdapter.notifyDataSetChanged();
            }

            // The checks are separate ifs on one status string. APPROVED hides the submit button,
            // and NEW hides the status line, as there is nothing to report yet.
            if (bean.getStatus().equalsIgnoreCase("APPROVED")) {
                submitBtn.setVisibility(View.GONE);
                statusView.setText("审核状态:  已核销");
            }
            if (bean.getStatus().equalsIgnoreCase("NEW")) {
                statusView.setVisibility(View.GONE);
            }
            if (bean.getStatus().equalsIgnoreCase("SUBMITED")) {
                statusView.setText("审核状态:  待审核");
            }
            if (bean.getStatus().equalsIgnoreCase("REJECTED")) {
                statusView.setText("审核状态:  未通过");
            }
        }
    }

    /**
     * Builds the strip from bean's attachments, reading the list live at bind time, so any change
     * to that list needs a notify call.
     */
    private RecyclerView.Adapter<HotSliderViewHolder> sliderAdapter = new RecyclerView.Adapter<HotSliderViewHolder>() {
        @Override
        public HotSliderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HotSliderViewHolder(View.inflate(parent.getContext(), R.layout.task_pic_slider_item, null));
        }

        @Override
        public void onBindViewHolder(final HotSliderViewHolder holder, int position) {
            // The position indexes bean's list directly, so getItemCount must use the same list.
            TaskFieldsBean.AttachmentsBean attachmentsBean = bean.getAttachments().get(position);

            holder.setCover(attachmentsBean.getPath());
            View deleteV = holder.getDeleteV();
            // The bound attachment is stored as the tag, so a click acts on the item it was bound
            // with, not on a saved position.
            deleteV.setTag(attachmentsBean);
            deleteV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TaskFieldsBean.AttachmentsBean bean = (TaskFieldsBean.AttachmentsBean) v.getTag();
                    if (bean != null) {
                        // Removal is by object through List.remove(Object). Then the id is added
                        // to removedAttachmentIds: "a1" first, then "a1,b2".
                        TaskSubmitActivity.this.bean.getAttachments().remove(bean);
                        if (TextUtils.isEmpty(removedAttachmentIds)) {
                            removedAttachmentIds = bean.get_id();
                        } else {
                            removedAttachmentIds += "," + bean.get_id();
                        }
                        sliderAdapter.notifyDataSetChanged();
                    }
                }
            });
            // A tap on the thumbnail itself opens the full-size view of the same attachment.
            holder.itemView.setTag(attachmentsBean);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TaskFieldsBean.AttachmentsBean bean = (TaskFieldsBean.AttachmentsBean) v.getTag();
                    if (bean != null) {
                        showPicPopup(bean.getPath());
                    }
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // There is only one row type.
            return 0;
        }

        @Override
        public int getItemCount() {
            // Returns 0 before load or when no attachments exist, so onBindViewHolder is never
            // called while bean is null.
            return bean != null && bean.getAttachments() != null ? bean.getAttachments().size() : 0;
        }
    };

    /**
     * Holds the thumbnail and delete button of one slider row. It is an inner class because
     * setCover needs the activity as its Glide context.
     */
    private class HotSliderViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverIv;
        private View deleteV;

        public HotSliderViewHolder(View itemView) {
            super(itemView);

            coverIv = itemView.findViewById(R.id.cover_iv);
            deleteV = itemView.findViewById(R.id.delete_tv);
        }

        public View getDeleteV() {
            return deleteV;
        }

        public void setCover(String imageUrl) {
            GlideUtil.loadCrossfadeImage(TaskSubmitActivity.this, coverIv, imageUrl, 0);
        }
    }

    /**
     * Does nothing before bean loads. The first empty row stops the submit with a toast naming
     * that field, so nothing is sent until every field has a value.
     */
    private void submit() {
        if (bean != null) {

            Map<String, String> params = new HashMap<>();

            for (int i = 0; i < fieldsLayout.getChildCount(); i++) {
                View fieldV = fieldsLayout.getChildAt(i);
                EditText valueEt = fieldV.findViewById(R.id.value_et);
                String value = valueEt.getText().toString();
                // The row's index is used for bean.getFields(), which depends on updateView
                // inflating rows in field order.
                TaskFieldsBean.FieldsBean field = bean.getFields().get(i);
                if (TextUtils.isEmpty(value)) {
                    showToast("请您填写" + field.getTitle());
                    return;
                } else {
                    // Field ids are the JSON keys. removedAttachmentIds shares the same map, so
                    // the body looks like {"f1":"x","removedAttachmentIds":"a1,b2"}.
                    params.put(field.getId(), value);
                }
            }
            if (!TextUtils.isEmpty(removedAttachmentIds)) {
                params.put("removedAttachmentIds", removedAttachmentIds);
            }
            Gson gson = new GsonBuilder().create();
            String body = gson.toJson(params);
            showToast("正在提交...");
            // The map goes as a JSON string together with the task id and an empty third argument.
            RequestFactory.getInstance().api().submitTask(taskId, body, "").subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<TaskFieldsBean>>() {
                        @Override
                        public void onError(Throwable e) {
                            hideProgressDialog();
                            Toast.makeText(TaskSubmitActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            hideProgressDialog();
                        }

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponse<TaskFieldsBean> response) {
                            // The server message is shown whether or not the submit succeeded.
                            // Only success sets RESULT_OK and closes the screen for the caller.
                            showToast(response.getRm());
                            if (response.isSuccess()) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    });
        }
    }

    /**
     * Without a task id no request is made and the screen stays blank.
     */
    private void getNeedFields() {
        if (!TextUtils.isEmpty(taskId)) {
            showToast("正在加载数据...");
            RequestFactory.getInstance().api().getNeedFields(taskId).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<TaskFieldsBean>>() {
                        @Override
                        public void onError(Throwable e) {
                            hideProgressDialog();
                            Toast.makeText(TaskSubmitActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            hideProgressDialog();
                        }

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponse<TaskFieldsBean> response) {
                            // On success the response replaces bean and the screen is rendered
                            // again. On refusal only the server message is shown.
                            if (response.isSuccess()) {
                                bean = response.getData();
                                updateView();
                            } else {
                                Toast.makeText(TaskSubmitActivity.this, response.getRm(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }


    /**
     * Shows the picture full screen over a half-dimmed background. A tap on the image or outside
     * it closes it, and each call replaces the popupWindow field.
     */
    private void showPicPopup(String picUrl) {
        View view = View.inflate(TaskSubmitActivity.this, R.layout.pic_show_view, null);
        popupWindow = new CommonPopupWindow.Builder(TaskSubmitActivity.this)
                .setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setBackGroundLevel(0.5f)
                .setOutsideTouchable(true)
                .create();

        ImageView picImageView = view.findViewById(R.id.pic_show_iv);
        Glide.with(this).load(picUrl).into(picImageView);
        picImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        popupWindow.showAtLocation(getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens the selector only when request 321 was granted. A denial leaves the screen as it
        // was, and the user can tap again to be asked again.
        if (requestCode == 321 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            MultiImageSelector.create()
                    .count(9)
                    .multi()
                    .start(TaskSubmitActivity.this, REQUEST_IMAGE);
        }
    }
}
