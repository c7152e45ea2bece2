/*
 * Retrofit turns each method into an HTTP call on its path, relative to the base URL of the
 * Retrofit instance. Violation-server replies are wrapped in HttpResult, BaseResult or ResultData,
 * uploadAccessV3 and checkUser return the raw body as a String, and the recognition calls return
 * their own beans. Calls are returned unstarted; the caller runs them with execute or enqueue.
 */
package com.solrotro.trafficviolationrecord.retrofit;

import com.solrotro.trafficviolationrecord.bean.BaiduRecBean;
import com.solrotro.trafficviolationrecord.bean.DeviceInfoBean;
import com.solrotro.trafficviolationrecord.bean.DicTypeBean;
import com.solrotro.trafficviolationrecord.bean.MemberTokenStatus;
import com.solrotro.trafficviolationrecord.bean.PlateBean;
import com.solrotro.trafficviolationrecord.bean.UploadViolateMessage;
import com.solrotro.trafficviolationrecord.bean.UserDataBean;
import com.solrotro.trafficviolationrecord.bean.ViolationBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The HTTP endpoints HttpHandler calls. The violation server (member, device, violate, dict),
 * the recognition host (license_plate, plate) and the police host (police/...).
 */
public interface BasicService {
    @GET("device/getByUuid")
    Call<HttpResult<DeviceInfoBean>> getDeviceByUuid(@QueryMap HashMap<String, Object> params);

    @FormUrlEncoded
    @POST("device/bind")
    Call<BaseResult> bindCameraDevice(@FieldMap HashMap<String, Object> params);

    /**
     * Raw HttpResult: data has no type, so only the info status can be read reliably.
     */
    @GET("member/getCode")
    Call<HttpResult> getCode(@Query("mobile") String phone);

    /**
     * mid and token go in the form body here, apart from the headers CustomInterceptor adds.
     */
    @FormUrlEncoded
    @POST("member/flashToken")
    Call<HttpResult<MemberTokenStatus>> flashToken(@Field("mid") String memberId, @Field("token") String token);

    @FormUrlEncoded
    @POST("member/login")
    Call<HttpResult<UserDataBean>> userLogin(@Field("mobile") String phone, @Field("code") String code);

    @GET("violate/listByDevice")
    Call<HttpResult<List<ViolationBean>>> listViolsByDeviceId(@QueryMap HashMap<String, Object> params);

    @GET("violate/list")
    Call<HttpResult<List<ViolationBean>>> listViols(@QueryMap HashMap<String, Object> params);

    /**
     * The map may hold one key several times (an IdentityHashMap): each entry becomes a query.
     */
    @GET("dict/types")
    Call<HttpResult<DicTypeBean>> getDicType(@QueryMap Map<String, Object> params);

    @Multipart
    @POST("violate/uploadV1")
    Call<HttpResult> uploadAccessV1(@QueryMap HashMap<String, Object> params, @Part MultipartBody.Part videoFile,
                                    @Part MultipartBody.Part videoThumbFile, @Part List<MultipartBody.Part> violateImageFiles);

    @FormUrlEncoded
    @POST("violate/uploadV2")
    Call<ResultData<UploadViolateMessage>> uploadAccessV2(@FieldMap HashMap<String, Object> params);

    @FormUrlEncoded
    @POST("police/uploadV3")
    Call<String> uploadAccessV3(@FieldMap HashMap<String, Object> params);

    @FormUrlEncoded
    @POST("police/checkUser")
    Call<String> checkUser(@FieldMap HashMap<String, Object> params);

    /**
     * mid and token go in the query as well, while the edited fields travel as form fields.
     */
    @FormUrlEncoded
    @POST("violate/edit")
    Call<HttpResult<ViolationBean>> editViola(@Query("mid") String mid, @Query("token") String token,
                                              @FieldMap HashMap<String, Object> params);

    /**
     * The picture is sent as the string form field "image"; the query map carries the other
     * parameters.
     */
    @FormUrlEncoded
    @POST("rest/2.0/ocr/v1/license_plate")
    Call<BaiduRecBean> recLicensePlate(@QueryMap HashMap<String, Object> params, @Field("image") String image);

    /**
     * A single file part, with its name set when the part is built.
     */
    @Multipart
    @POST("plate")
    Call<PlateBean> getPlate(@Part MultipartBody.Part file);
}
