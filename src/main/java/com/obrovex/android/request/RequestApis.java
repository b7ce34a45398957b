/*
 * Declares the backend's HTTP endpoints as a Retrofit interface; RequestFactory builds the
 * implementation, and every method returns an RxJava Observable that sends its request when
 * subscribed. Paths resolve against the base URL configured there, except adCallback, which takes
 * a whole URL. Gson parses each body into BaseResponse around a bean type, except getHuoDong,
 * which uses RequseData. The factory's interceptor adds headers to every call and appends its
 * device and app parameters to GET query strings and to form-encoded POST bodies, while multipart
 * calls only receive the headers.
 */
package com.obrovex.android.request;

import com.obrovex.android.request.bean.AdBean;
import com.obrovex.android.request.bean.ArticleBean;
import com.obrovex.android.request.bean.ArticleChannelBean;
import com.obrovex.android.request.bean.ArticleDetailBean;
import com.obrovex.android.request.bean.BankinfoBean;
import com.obrovex.android.request.bean.CheckAgencyBean;
import com.obrovex.android.request.bean.CommentBean;
import com.obrovex.android.request.bean.CommentReplyBean;
import com.obrovex.android.request.bean.DailyBean;
import com.obrovex.android.request.bean.DetailListBean;
import com.obrovex.android.request.bean.DevoteConfBean;
import com.obrovex.android.request.bean.DevoteListBean;
import com.obrovex.android.request.bean.EarnListBean;
import com.obrovex.android.request.bean.FeedbackBean;
import com.obrovex.android.request.bean.HomeSliderBean;
import com.obrovex.android.request.bean.HotSliderBean;
import com.obrovex.android.request.bean.HotSliderListBean;
import com.obrovex.android.request.bean.HuoDongBean;
import com.obrovex.android.request.bean.IsfavBean;
import com.obrovex.android.request.bean.ListBean;
import com.obrovex.android.request.bean.MsgBean;
import com.obrovex.android.request.bean.NewTaskInfoBean;
import com.obrovex.android.request.bean.ProfitInfoBean;
import com.obrovex.android.request.bean.QaBean;
import com.obrovex.android.request.bean.QrcodeDetailBean;
import com.obrovex.android.request.bean.QrcodeItemBean;
import com.obrovex.android.request.bean.QrcodeSeqBean;
import com.obrovex.android.request.bean.RequestAgencyInfoBean;
import com.obrovex.android.request.bean.Searchs;
import com.obrovex.android.request.bean.TaskBean;
import com.obrovex.android.request.bean.TaskCenterBean;
import com.obrovex.android.request.bean.TaskFieldsBean;
import com.obrovex.android.request.bean.TaskRequestInfoBean;
import com.obrovex.android.request.bean.UlevelInfoBean;
import com.obrovex.android.request.bean.UnreadcountBean;
import com.obrovex.android.request.bean.UpdateBean;
import com.obrovex.android.request.bean.UserBean;
import com.obrovex.android.request.bean.UserInfoBean;
import com.obrovex.android.request.bean.WithdrawRecordBean;
import com.obrovex.android.request.bean.WithdrawRecordSum;
import com.obrovex.android.request.bean.WithdrawSumResponse;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface RequestApis {

    /**
     * The caller chooses the parameter names, and each map entry is appended to the query string.
     */
    @GET("user/wxlogin")
    Observable<BaseResponse<UserBean>> wxLogin(@QueryMap Map<String, String> params);

    /**
     * This map goes out as form fields in the POST body, so the interceptor merges its common
     * parameters into that same body.
     */
    @FormUrlEncoded
    @POST("user/wxreg")
    Observable<BaseResponse<UserBean>> wxReg(@FieldMap Map<String, String> params);

    /**
     * Declared as HashMap, but Retrofit treats it like any Map of query parameters.
     */
    @GET("user/wxbind")
    Observable<BaseResponse<UserBean>> wxbind(@QueryMap HashMap<String, String> params);

    /**
     * Phone, access token and code all travel in the URL of a GET rather than in a body.
     */
    @GET("user/loginByCode")
    Observable<BaseResponse<UserBean>> loginByCode(@Query("phone") String phone, @Query("access_token") String accessToken, @Query("code") String code);

    /**
     * Declared with a raw BaseResponse, so no bean type is given for its data.
     */
    @GET("user/sendCode")
    Observable<BaseResponse> sendSmsCode(@Query("phone") String phone, @Query("access_token") String accessToken);

    /**
     * Form-encoded, so the interceptor rebuilds this body with the common fields added after
     * promo_code.
     */
    @FormUrlEncoded
    @POST("user/parentCode")
    Observable<BaseResponse> sendPromoCode(@Field("promo_code") String promoCode);


    /**
     * Takes no parameters; the result list is wrapped in ListBean.
     */
    @GET("qalist")
    Observable<BaseResponse<ListBean<QaBean>>> qalist();

    @GET("user/auth")
    Observable<BaseResponse<UserBean>> auth();

    @GET("user/info")
    Observable<BaseResponse<UserInfoBean>> getUserInfo();


    /**
     * Phone and password go in the POST body as form fields, not in the URL.
     */
    @FormUrlEncoded
    @POST("user/login")
    Observable<BaseResponse<UserBean>> login(@Field("phone") String phone, @Field("password") String password);

    /**
     * Text parts come from partMap and one file is added as its own part; the body is not a
     * FormBody, so the interceptor adds no common fields here.
     */
    @Multipart
    @POST("user/setInfo")
    Observable<BaseResponse> setInfo(@PartMap Map<String, RequestBody> partMap, @Part MultipartBody.Part file);

    @GET("user/levelInfo")
    Observable<BaseResponse<UlevelInfoBean>> getUlevelInfo();

    @GET("ad/fullscreen")
    Observable<BaseResponse<AdBean>> getAdFull();

    @GET("getDetailAd")
    Observable<BaseResponse<DetailListBean>> getDetailAd();

    /**
     * offset is passed through as a String query value, as in the other paged lists in this
     * interface.
     */
    @GET("article/tuijian")
    Observable<BaseResponse<ListBean<DetailListBean>>> getArticleTuijiantList(@Query("offset") String offset);

    @GET("checkupdate")
    Observable<BaseResponse<UpdateBean>> checkUpdate();

    @GET("article/channels")
    Observable<BaseResponse<ListBean<ArticleChannelBean>>> getArticleChannels();

    /**
     * refresh and re_time are ints, written into the query as their decimal text.
     */
    @GET("article/list")
    Observable<BaseResponse<ListBean<ArticleBean>>> getArticleList(@Query("channelId") String channelId, @Query("offset") String offset, @Query("refresh") int refresh, @Query("re_time") int re_time);

    /**
     * {id} in the path is replaced by the id argument.
     */
    @GET("article_v2/{id}")
    Observable<BaseResponse<ArticleDetailBean>> getArticleDetail(@Path("id") int id);

    @GET("articleweb/{id}")
    Observable<BaseResponse<ArticleDetailBean>> getArticleWebDetail(@Path("id") int id);

    @GET("article/{id}/comment/list")
    Observable<BaseResponse<ListBean<CommentBean>>> getArticleCommentList(@Path("id") int id, @Query("offset") String offset);

    /**
     * The article id goes in the path, and the comment text and refercid go as form fields.
     */
    @FormUrlEncoded
    @POST("article/{id}/comment")
    Observable<BaseResponse<CommentBean>> sendComment(@Path("id") int id, @Field("comment") String comment, @Field("refercid") int refercid);

    @GET("article/comment/{id}/reply")
    Observable<BaseResponse<CommentReplyBean<CommentBean>>> getCommentReply(@Path("id") int id, @Query("offset") String offset);

    /**
     * Deletion is a GET, so the common parameters are added to its query string.
     */
    @GET("article/comment/{id}/delete")
    Observable<BaseResponse> deleteComment(@Path("id") int id);

    @GET("fav/list")
    Observable<BaseResponse<ListBean<ArticleBean>>> getFavList();

    /**
     * type, item_id and act are all sent as form fields of one POST.
     */
    @FormUrlEncoded
    @POST("fav")
    Observable<BaseResponse> fav(@Field("type") String type, @Field("item_id") int item_id, @Field("act") int act);

    @GET("isfav")
    Observable<BaseResponse<IsfavBean>> isfav(@Query("type") String type, @Query("item_id") int item_id);

    @FormUrlEncoded
    @POST("user/hanshuiEvent")
    Observable<BaseResponse> recordHanshui(@Field("type") int type, @Field("read_time") int read_time);

    @GET("search")
    Observable<BaseResponse<ListBean<ArticleBean>>> search(@Query("keyword") String keyword);

    @GET
    Observable<BaseResponse> adCallback(@Url String url);

    @GET("feedback/list")
    Observable<BaseResponse<ListBean<FeedbackBean>>> getFeedbackList();

    /**
     * Sends text feedback as the f_content form field to the same path that sendFileFeedback uses.
     */
    @FormUrlEncoded
    @POST("feedback")
    Observable<BaseResponse<FeedbackBean>> sendFeedback(@Field("f_content") String content);

    /**
     * The file variant is multipart, so unlike sendFeedback it gets no common fields in its body.
     */
    @Multipart
    @POST("feedback")
    Observable<BaseResponse<FeedbackBean>> sendFileFeedback(@Part MultipartBody.Part file);

    /**
     * Both the article id and reason are ints sent as form fields.
     */
    @FormUrlEncoded
    @POST("article/ignore")
    Observable<BaseResponse> ignore(@Field("article_id") int article_id, @Field("reason") int reason);


    @GET("task/taskcenter/info_v2")
    Observable<BaseResponse<TaskCenterBean>> getTaskCenterInfo();

    @GET("task/checkagency")
    Observable<BaseResponse<CheckAgencyBean>> checkAgency();

    @GET("task/takepromo")
    Observable<BaseResponse<TaskBean>> takeTaskPromo(@Query("task_id") String taskId);

    @GET("task/qiandao")
    Observable<BaseResponse> qiandao();

    /**
     * Form fields come entirely from the caller's map, with the common parameters merged in by the
     * interceptor.
     */
    @FormUrlEncoded
    @POST("task/requestagency")
    Observable<BaseResponse> requestAgency(@FieldMap Map<String, String> fields);

    @GET("task/agencyinfo")
    Observable<BaseResponse<RequestAgencyInfoBean>> getAgencyInfo();

    /**
     * Unlike getTaskList, this call also sends a sortType query value.
     */
    @GET("task/mylist_v2")
    Observable<BaseResponse<ListBean<TaskBean>>> getMyList(@Query("type") int type, @Query("offset") String offset, @Query("sortType") String sortType);

    @GET("task/list1")
    Observable<BaseResponse<ListBean<TaskBean>>> getTaskList(@Query("type") int type, @Query("offset") String offset);

    /**
     * The task id is a String here and is placed in the path.
     */
    @GET("task/take/{id}")
    Observable<BaseResponse<TaskBean>> takeTask(@Path("id") String id);

    @GET("task/delete")
    Observable<BaseResponse> deleteTask(@Query("id") String id);

    @GET("task/needfields/{id}")
    Observable<BaseResponse<TaskFieldsBean>> getNeedFields(@Path("id") String id);

    /**
     * The response data is the nested TaskFieldsBean.AttachmentsBean rather than a top-level bean.
     */
    @Multipart
    @POST("api/app/task/uppic.service")
    Observable<BaseResponse<TaskFieldsBean.AttachmentsBean>> uploadPic(@PartMap Map<String, RequestBody> partMap, @Part MultipartBody.Part file);

    /**
     * The task id goes in the path, while taskName and taskPrice go as query values.
     */
    @GET("task/qrcode/create/{taskid}")
    Observable<BaseResponse<QrcodeItemBean>> createQrcode(@Path("taskid") String id, @Query("taskName") String taskName, @Query("taskPrice") String taskPrice);

    @GET("task/qrcodeseq")
    Observable<BaseResponse<QrcodeSeqBean>> getQrcodeSeq(@Query("taskId") String taskId);

    @GET("task/qrcodelist")
    Observable<BaseResponse<ListBean<QrcodeItemBean>>> getQrcodeList(@Query("taskId") String taskId, @Query("offset") String offset);

    @GET("task/qrcode/{id}")
    Observable<BaseResponse<QrcodeDetailBean>> getQrcodeDetail(@Path("id") String id);

    /**
     * fields and removedAttachmentIds are each sent as a single String form value, so any
     * structure must already be encoded in those strings by the caller.
     */
    @FormUrlEncoded
    @POST("task/submit/{id}")
    Observable<BaseResponse<TaskFieldsBean>> submitTask(@Path("id") String id, @Field("fields") String fields, @Field("removedAttachmentIds") String removedAttachmentIds);

    @GET("task/taskrequestinfo/{id}")
    Observable<BaseResponse<TaskRequestInfoBean>> getTaskRequestInfo(@Path("id") String id);

    /**
     * ismine is an int query flag that goes with the path id.
     */
    @GET("task/detail/{id}")
    Observable<BaseResponse<TaskBean>> getTaskDetail(@Path("id") String id, @Query("ismine") int ismine);

    @GET("user/bankinfo")
    Observable<BaseResponse<BankinfoBean>> getBankInfo();

    /**
     * All requests are carried in one String form field.
     */
    @FormUrlEncoded
    @POST("task/requesttask")
    Observable<BaseResponse> requestTask(@Field("requests") String requests);

    /**
     * The bank details come from the caller's HashMap, and the interceptor appends the common
     * fields to the form body.
     */
    @FormUrlEncoded
    @POST("user/bankinfo")
    Observable<BaseResponse> setBankInfo(@FieldMap HashMap<String, String> fields);


    /**
     * type selects the list on the server side and is sent as an int query value.
     */
    @GET("promotion/devotelist")
    Observable<BaseResponse<DevoteListBean>> getDevoteList(@Query("type") int type);

    @GET("sys/devoteConf")
    Observable<BaseResponse<DevoteConfBean>> getDevoteConf();

    @GET("search_keywords")
    Observable<BaseResponse<ListBean<Searchs>>> listSearchKeywords();

    @GET("profit/info")
    Observable<BaseResponse<ProfitInfoBean>> getProfitInfo();

    /**
     * year, month and day are separate int query values, next to the String offset.
     */
    @GET("profit/dailymoney/list")
    Observable<BaseResponse<EarnListBean<DailyBean>>> getDailyMoneyList(@Query("offset") String offset, @Query("year") int year, @Query("month") int month, @Query("day") int day);

    /**
     * Takes the same parameters as getDailyMoneyList and differs only in its path.
     */
    @GET("profit/dailygold/list")
    Observable<BaseResponse<EarnListBean<DailyBean>>> getDailyGoldList(@Query("offset") String offset, @Query("year") int year, @Query("month") int month, @Query("day") int day);


    @GET("home/hotslider")
    Observable<BaseResponse<HotSliderListBean<HotSliderBean>>> getHotSliderList();

    @GET("home/slider")
    Observable<BaseResponse<ListBean<HomeSliderBean>>> getHomeSliderList();

    @GET("msg/list")
    Observable<BaseResponse<ListBean<MsgBean>>> getMsgList(@Query("offset") String offset);

    @GET("msg/unreadcount")
    Observable<BaseResponse<UnreadcountBean>> getUnreadMsgCount();

    @GET("profit/withdraw/list")
    Observable<BaseResponse<ListBean<WithdrawRecordBean>>> getWithdrawList();

    @GET("profit/withdraw/users")
    Observable<BaseResponse<WithdrawSumResponse>> getWithdrawUsers();

    @GET("user/userEvent")
    Observable<BaseResponse> recordUserEvent(@Query("eventType") String eventType);

    /**
     * The amount is an int sent in the query string of a GET.
     */
    @GET("profit/withdraw")
    Observable<BaseResponse<WithdrawRecordSum>> requestWithdraw(@Query("amount") int amount);

    /**
     * Paged by offset, and parsed into the same WithdrawRecordBean list type as getWithdrawList.
     */
    @GET("income/sumlist")
    Observable<BaseResponse<ListBean<WithdrawRecordBean>>> getIncomeSumList(@Query("offset") String offset);

    @GET("task/newTaskInfo")
    Observable<BaseResponse<ListBean<NewTaskInfoBean>>> getNewTaskInfoList();

    /**
     * type is sent as an int form field.
     */
    @FormUrlEncoded
    @POST("task/newTask/event")
    Observable<BaseResponse> doNewTask(@Field("type") int type);

    /**
     * Unlike every other method, the body is parsed into RequseData instead of BaseResponse, and
     * the path is used exactly as written.
     */
    @GET("activity/avtivityList")
    Observable<RequseData<HuoDongBean>> getHuoDong();

}
