/*
 * Declares the doctor app's HTTP endpoints as a Retrofit interface, so each method maps to a
 * relative path resolved against the base URL of the Retrofit instance that builds it. Each call
 * returns an RxJava Flowable that carries out the request when subscribed. Most results come
 * wrapped in BaseObjectBean for a single value or BaseArrayBean for a list, while a few beans are
 * returned unwrapped. Request data travels four ways: @Body objects go through the Retrofit
 * instance's converter, @Field values as form fields, @Query values in the query string and @Path
 * values substituted into the URL.
 */
package com.ralnolix.base.net;

import com.ralnolix.base.bean.AddPatient;
import com.ralnolix.base.bean.BannerBean;
import com.ralnolix.base.bean.BaseArrayBean;
import com.ralnolix.base.bean.BaseObjectBean;
import com.ralnolix.base.bean.ClinicalHistoryBean;
import com.ralnolix.base.bean.ClinicalHistoryPatientBean;
import com.ralnolix.base.bean.ClinicalTrreatmentResultShow;
import com.ralnolix.base.bean.Department;
import com.ralnolix.base.bean.DoctorAuthInfo;
import com.ralnolix.base.bean.DoctorBean;
import com.ralnolix.base.bean.FeedBackListBean;
import com.ralnolix.base.bean.FeedbackType;
import com.ralnolix.base.bean.HomeData;
import com.ralnolix.base.bean.HospitalList;
import com.ralnolix.base.bean.MedicalRecordListBean;
import com.ralnolix.base.bean.MessageBean;
import com.ralnolix.base.bean.MessageCountBean;
import com.ralnolix.base.bean.MessageListBean;
import com.ralnolix.base.bean.News;
import com.ralnolix.base.bean.PagerResult;
import com.ralnolix.base.bean.PatientListBean;
import com.ralnolix.base.bean.RdCheckTypeListBean;
import com.ralnolix.base.bean.RdCommitTreatmentInfo;
import com.ralnolix.base.bean.RdLastCommitTreatmentInfo;
import com.ralnolix.base.bean.ResearchHistoryPatientBean;
import com.ralnolix.base.bean.TreatmentAttributes;
import com.ralnolix.base.bean.TreatmentInfo;
import com.ralnolix.base.bean.TreatmentResult;
import com.ralnolix.base.bean.TreatmentResultShow;
import com.ralnolix.base.bean.UpdateInfo;
import com.ralnolix.base.bean.UserLoginData;
import com.ralnolix.base.bean.UserProtocol;

import io.reactivex.Flowable;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface APIService {

    /**
     * The caller chooses the keys of the params map, and each entry becomes a body field through
     * the configured converter, so the server's expected login field names must be supplied by the
     * caller.
     */
    @POST("mobile/doctor/v3/login")
    Flowable<BaseObjectBean<UserLoginData>> loginByPassword(@Body HashMap<String, Object> params);

    @POST("mobile/doctor/v3/registerAndLogin")
    Flowable<BaseObjectBean<UserLoginData>> quickRegistrationOrLogin(@Body HashMap<String, Object> params);

    @POST("mobile/doctorAuth/v3/auth")
    Flowable<BaseObjectBean<Object>> auth(@Body HashMap<String, String> auth);

    @POST("mobile/doctor/v3/logout")
    Flowable<BaseObjectBean<Object>> logout();

    @FormUrlEncoded
    @POST("mobile/account/sendVerifyCode")
    Flowable<BaseObjectBean<Object>> getVerificationCode(@Field("mobile") String phoneNumber, @Field("verify") int verify);

    @GET("mobile/check/verify")
    Flowable<BaseObjectBean<Object>> checkVerify();


    @GET("mobile/carouselPicture/carouselPictureList/{type}")
    Flowable<BaseArrayBean<BannerBean>> getBanner(@Path("type") String type);

    @FormUrlEncoded
    @POST("mobile/account/updatePassword")
    Flowable<BaseObjectBean<Object>> forgetPassword(@Field("mobile") String phoneNumber, @Field("verifyCode") String verifyCode, @Field("newPassword") String password);

    /**
     * The literal segments code/name stay fixed in the path while code and name also travel as
     * query parameters. For example, ("A1", "x", 2) requests
     * mobile/hospital/v3/hospitalList/code/name?code=A1&name=x&pageIndex=2. Retrofit drops a null
     * query value rather than sending it.
     */
    @GET("mobile/hospital/v3/hospitalList/code/name")
    Flowable<BaseObjectBean<HospitalList>> getHospital(@Query("code") String code, @Query("name") String name, @Query("pageIndex") int pageIndex);

    @GET("mobile/department/v3/departmentList/{hospitalId}")
    Flowable<BaseArrayBean<Department>> getDepartmentList(@Path("hospitalId") int hospitalId);

    @GET("mobile/message/v3/messageInfo/{msgId}")
    Flowable<BaseObjectBean<MessageBean>> getMessageInfo(@Path("msgId") int msgId);

    @POST("mobile/doctor/v3/doctor")
    Flowable<BaseObjectBean<Object>> modifyDoctorInfo(@Body HashMap<String, String> doctor);

    /**
     * The single query parameter keeps the name hasPhote exactly as the server receives it.
     */
    @GET("mobile/doctor/v3/doctor")
    Flowable<BaseObjectBean<UserLoginData>> getDoctorInfo(@Query("hasPhote") String hasPhote);

    @FormUrlEncoded
    @POST("mobile/doctor/v3/mergeDoctor")
    Flowable<BaseObjectBean<UserLoginData>> mergeDoctor(@Field("mergeUserCode") int mergeUserCode);

    @FormUrlEncoded
    @POST("mobile/doctor/v3/updateNickName")
    Flowable<BaseObjectBean<Object>> updateNickName(@Field("nickName") String nickName);

    @POST("mobile/doctor/v3/unbind")
    Flowable<BaseObjectBean<UserLoginData>> unbindingWeChat();

    @POST("mobile/doctor/v3/bindDoctorInfo")
    Flowable<BaseObjectBean<Object>> binding(@Body HashMap<String, Object> params);

    @POST("mobile/doctor/v4/wxBindMobile")
    Flowable<BaseObjectBean<UserLoginData>> wxBindMobile(@Body HashMap<String, String> params);

    /**
     * This method sends a DELETE with no body or parameters, so the server decides which messages
     * "all" covers from the session.
     */
    @DELETE("mobile/message/v4/del/all")
    Flowable<BaseObjectBean<Object>> deleteAll();

    /**
     * All ids travel in one string form field, so the caller must join them in whatever format the
     * server parses.
     */
    @FormUrlEncoded
    @POST("mobile/message/v4/batchDelMessage")
    Flowable<BaseObjectBean<Object>> batchDelMessage(@Field("messageIds") String messageIds);

    /**
     * Paging is driven entirely by the caller's pageIndex and pageSize. Because they are ints,
     * both are always sent.
     */
    @GET("mobile/message/v3/listSysMessage")
    Flowable<BaseObjectBean<MessageListBean>> getSysMessageList(@Query("msgType") int msgType,
                                                                @Query("pageIndex") int pageIndex,
                                                                @Query("pageSize") int pageSize);

    @GET("mobile/message/v3/sysMessageCount")
    Flowable<BaseObjectBean<MessageCountBean>> getMessageCount();

    /**
     * A plain GET on the message path marks that message read, so repeating the call must be
     * harmless on the server side.
     */
    @GET("mobile/message/v3/message/{msgId}")
    Flowable<BaseObjectBean<Object>> setMessageRead(@Path("msgId") int msgId);


    @GET("mobile/message/v3/setMessageIsReadByType")
    Flowable<BaseObjectBean<Object>> setMessageReadAll();

    @GET("mobile/suggest/type")
    Flowable<BaseArrayBean<FeedbackType>> getSuggestType();

    @POST("mobile/suggest/v4/add")
    Flowable<BaseObjectBean<Object>> suggestAdd(@Body HashMap<String, String> params);

    @GET("mobile/appVersion/v4/detectVersionUpdate")
    Flowable<BaseObjectBean<UpdateInfo>> isUpdate(@Query("version") String version, @Query("deviceType") int deviceType);

    /**
     * Both arguments become path segments in order. For example, ("abc", 7) requests
     * mobile/suggest/abc/7.
     */
    @GET("mobile/suggest/{customMsg}/{id}")
    Flowable<BaseObjectBean<FeedBackListBean>> getFeedbackDetails(@Path("customMsg") String customMsg, @Path("id") int id);

    @GET("mobile/suggest/list")
    Flowable<BaseObjectBean<PagerResult<FeedBackListBean>>> getSuggestList(@Query("pageIndex") int pageIndex,
                                                                           @Query("pageSize") int pageSize);

    @POST("mobile/doctorAuth/v4/review")
    Flowable<BaseObjectBean<Object>> reviewDoctorInfo(@Body HashMap<String, String> info);

    /**
     * HomeData is returned directly rather than inside BaseObjectBean, so it must map the whole
     * response on its own.
     */
    @GET("mobile/disease/v4/listAll")
    Flowable<HomeData> getHomeData();

    @GET("mobile/agreement/custom")
    Flowable<BaseArrayBean<UserProtocol>> userProtocol();

    @GET("mobile/agreement/code/{code}")
    Flowable<BaseObjectBean<UserProtocol>> getProtocolByCode(@Path("code") String code);

    /**
     * The body is the bare list of agreement ids, serialized as a collection, and the response
     * returns refreshed login data.
     */
    @POST("mobile/agreement/agree")
    Flowable<BaseObjectBean<UserLoginData>> agreeUserProtocol(@Body List<Integer> ids);

    @FormUrlEncoded
    @POST("mobile/doctor/v3/editPassword")
    Flowable<BaseObjectBean<Object>> editPassword(@Field("oldPwd") String oldPwd, @Field("newPwd") String newPwd);

    @POST("mobile/treatment/v3/add")
    Flowable<BaseObjectBean<TreatmentInfo>> createTreatment(@Body HashMap<String, String> params);

    /**
     * patientId fills the path and diseaseId is appended as a query. The result is an unwrapped
     * MedicalRecordListBean.
     */
    @GET("mobile/treatment/v3/list/{patientId}")
    Flowable<MedicalRecordListBean> getMedicalRecord(@Path("patientId") int patientId,
                                                     @Query("diseaseId") int diseaseId);

    /**
     * This is a POST that carries only the userCode path segment and no body.
     */
    @POST("mobile/doctorAuth/v3/authInfo/code/{userCode}")
    Flowable<BaseObjectBean<DoctorBean>> getAuthInfo(@Path("userCode") int userCode);

    @GET("mobile/doctorAuth/v3/listUnAuthDoctor")
    Flowable<BaseObjectBean<PagerResult<DoctorBean>>> getListUnAuthDoctor(@Query("pageIndex") int pageIndex);

    /**
     * The disease id is a string path segment, and the patient fields go in the map body.
     */
    @POST("mobile/patient/v3/add/{diseaseId}")
    Flowable<BaseObjectBean<AddPatient>> addPatient(@Path("diseaseId") String diseaseId,
                                                    @Body HashMap<String, String> params);

    @GET("mobile/disease/v4/treatment/{diseaseCode}/attributes")
    Flowable<BaseArrayBean<TreatmentAttributes>> getTreatmentAttributes(@Path("diseaseCode") String diseaseCode);

    @GET("mobile/disease/all/checkInfo")
    Flowable<BaseObjectBean<Object>> getAllCheckInfo();

    /**
     * A null patientName is left out of the query, while the int paging values are always sent.
     */
    @GET("mobile/patient/v3/patients/{diseaseId}")
    Flowable<PatientListBean> getPatientListByDiseaseId(@Path("diseaseId") String diseaseId,
                                                        @Query("patientName") String patientName,
                                                        @Query("pageIndex") int pageIndex,
                                                        @Query("pageSize") int pageSize);

    @POST("mobile/treatment/v3/done/{treatmentId}")
    Flowable<BaseObjectBean<Object>> finishTreatment(@Path("treatmentId") int treatmentId);

    /**
     * The course id fills the {longTreatmentId} path segment.
     */
    @POST("mobile/medicalOrder/v3/order/{longTreatmentId}")
    Flowable<BaseObjectBean<RdLastCommitTreatmentInfo>> getCurrentTreatments(@Path("longTreatmentId") int longTreatmentId);

    /**
     * Retrofit binds by the annotation name, so the Java parameter treatmentId fills the
     * {longTreatmentId} placeholder. The list of check entries becomes the request body.
     */
    @POST("mobile/check/v3/saveCheckInfo/{longTreatmentId}")
    Flowable<BaseObjectBean<TreatmentResult>> saveCheckInfo(@Path("longTreatmentId") int treatmentId, @Body List<RdCheckTypeListBean> checkInfos);

    /**
     * The whole RdCommitTreatmentInfo object is serialized as the body, without any path or query
     * values.
     */
    @POST("mobile/guest/score")
    Flowable<BaseObjectBean<TreatmentResult>> saveGuestCheckInfo(@Body RdCommitTreatmentInfo treatmentResult);

    @POST("mobile/treatment/v3/delete/{treatmentId}")
    Flowable<BaseObjectBean<Object>> deleteTreatment(@Path("treatmentId") int treatmentId);

    @GET("mobile/medicalOrder/v3/rdcheckInfo/{medicalOrderId}")
    Flowable<BaseArrayBean<RdCheckTypeListBean>> getRdcheckInfo(@Path("medicalOrderId") int medicalOrderId);

    @GET("mobile/medicalOrder/v3/result/{medicalOrderId}")
    Flowable<BaseArrayBean<TreatmentResultShow>> getResearchResult(@Path("medicalOrderId") int medicalOrderId);

    @GET("mobile/authority/v4/list")
    Flowable<BaseArrayBean<String>> getAuthority();

    @GET("mobile/guest/results/{guestMedicalOrderId}")
    Flowable<BaseArrayBean<ClinicalTrreatmentResultShow>> getClinicalResult(@Path("guestMedicalOrderId") int guestMedicalOrderId);

    @GET("mobile/guest/guestRdCheckInfo/{patientId}")
    Flowable<BaseArrayBean<ClinicalHistoryBean>> getClinicalHistory(@Path("patientId") int patientId);

    /**
     * 研究操作历史列表
     */
    @GET("mobile/patient/v4/listHistory")
    Flowable<PagerResult<ResearchHistoryPatientBean>> getResearchRecordList(@Query("pageIndex") int pageIndex,
                                                                            @Query("diseaseId") String diseaseId,
                                                                            @Query("patientName") String patientName);

    /**
     * 临床实践操作列表
     */
    @GET("mobile/record/v4/list")
    Flowable<PagerResult<ClinicalHistoryPatientBean>> getClinicalRecordList(@Query("pageIndex") int pageIndex,
                                                                            @Query("diseaseId") String diseaseId,
                                                                            @Query("patientName") String patientName,
                                                                            @Query("beginDate") String beginDate,
                                                                            @Query("endDate") String endDate);

    @GET("mobile/doctorAuth/v3/authInfo")
    Flowable<BaseObjectBean<DoctorAuthInfo>> getAuthInfoWithAuditResults();

    @FormUrlEncoded
    @POST("mobile/doctorAuth/v4/firstReview")
    Flowable<BaseObjectBean<Object>> uploadWorkPhoto(@Field("picName") String picName);

    @FormUrlEncoded
    @POST("mobile/doctor/v4/updateProfilePhoto")
    Flowable<BaseObjectBean<Object>> updateProfilePhoto(@Field("picName") String picName);

    /**
     * This list endpoint returns a single News object wrapped in BaseObjectBean, and the caller
     * controls paging with pageIndex and pageSize.
     */
    @GET("mobile/information/v3/getInformationList")
    Flowable<BaseObjectBean<News>> getNewsList(@Query("pageIndex") int pageIndex,
                                               @Query("pageSize") int pageSize);
}
