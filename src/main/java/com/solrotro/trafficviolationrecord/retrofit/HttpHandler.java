/*
 * Wraps the app's network calls as static methods that each build a Retrofit service, enqueue one
 * asynchronous request and report the outcome to an HttpCallBack through onSucceed or
 * onError(code, message). Four lazily built, shared Retrofit instances back these calls: a plain
 * API client, an API client with CustomInterceptor, a client for the recognition host and a client
 * for the police host. The police client returns raw text, which is passed through
 * Utils.hexStringToBytes, Utils.decryptByDes and Codec.decoder before its ret code picks the
 * callback. The JSON endpoints check the wrapper's success flag, and a null body or a transport
 * failure maps to code -1. One method drives the Baidu OCR SDK directly and only logs its result.
 */
package com.solrotro.trafficviolationrecord.retrofit;

import android.util.Log;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solrotro.trafficviolationrecord.bean.BaiduRecBean;
import com.solrotro.trafficviolationrecord.config.ConfigMgr;
import com.solrotro.trafficviolationrecord.bean.DeviceInfoBean;
import com.solrotro.trafficviolationrecord.bean.DicTypeBean;
import com.solrotro.trafficviolationrecord.bean.MemberTokenStatus;
import com.solrotro.trafficviolationrecord.bean.PlateBean;
import com.solrotro.trafficviolationrecord.bean.UploadV3Response;
import com.solrotro.trafficviolationrecord.bean.UploadViolateMessage;
import com.solrotro.trafficviolationrecord.bean.UserDataBean;
import com.solrotro.trafficviolationrecord.bean.ViolationBean;
import com.solrotro.trafficviolationrecord.util.Codec;
import com.solrotro.trafficviolationrecord.util.LogUtil;
import com.solrotro.trafficviolationrecord.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class HttpHandler {
    private static String TAG = "HttpHandler";

    /**
     * Built on the first call to getInterceptorRetrofit made while a member and token are set,
     * then reused by every later call; it stays null until then.
     */
    static Retrofit interceptorRetrofit;
    /**
     * Client for the recognition host, used by recLicensePlate(String, HttpCallBack) and getPlate;
     * responses are parsed by Gson.
     */
    static Retrofit recRetrofit;
    /**
     * Plain client for the API host, used by the endpoints that need no CustomInterceptor and as
     * the fallback when no member is logged in.
     */
    static Retrofit retrofit;
    /**
     * Client for the police host; its scalars converter yields responses as raw Strings.
     */
    static Retrofit policeRetrofit;


    /**
     * Creates the recognition client once and returns the same instance on every later call. The
     * base URL is read from ConfigMgr at that moment, so a later host change there does not affect
     * an instance that already exists.
     */
    private static Retrofit getRecRetrofit() {
        if (recRetrofit == null) {
            HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    //打印retrofit日志
                    Log.w(LogUtil.RETROFITLOG, message);
                }
            });
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            // Connect, read and write timeouts are all 30 seconds here, much longer than the
            // 4-second connect timeout on the API and police clients.
            OkHttpClient.Builder okhttpBuilder = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS);
            recRetrofit = new Retrofit.Builder()
                    .baseUrl(ConfigMgr.getInstance().getRecHost())
                    .client(okhttpBuilder.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return recRetrofit;
    }

    /**
     * While Utils.member or Utils.memberToken is null, this returns the plain client from
     * getRetrofit and caches nothing, so the first call after both are set builds and stores the
     * interceptor client. Once stored, that client is returned even if those fields later become
     * null again.
     */
    private static Retrofit getInterceptorRetrofit() {
        if (interceptorRetrofit == null) {
            if (Utils.member == null || Utils.memberToken == null) {
                return getRetrofit();
            }
            // Connect timeout is 4 seconds, and read and write keep OkHttp's 10-second defaults.
            // CustomInterceptor runs on every request sent through this client, and no logging
            // interceptor is attached.
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(4, TimeUnit.SECONDS)//设置连接超时时间
                    .retryOnConnectionFailure(true)//设置进行连接失败重试
                    .addInterceptor(new CustomInterceptor())
                    .build();
            interceptorRetrofit = new Retrofit.Builder()
                    .baseUrl(ConfigMgr.getInstance().getApiHost())
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            // Logs the API host at error level, once, when this client is first built.
            Log.e(TAG, "=================domain:" + ConfigMgr.getInstance().getApiHost());
        }
        return interceptorRetrofit;
    }

    /**
     * Creates the plain API client once. Later calls return it unchanged, whatever the login
     * state.
     */
    private static Retrofit getRetrofit() {
        if (retrofit == null) {
            HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    //打印retrofit日志
                    Log.i("RetrofitLog", "retrofitBack = " + message);
                }
            });
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient.Builder okhttpBuilder = new OkHttpClient.Builder().connectTimeout(4, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true);
            // At BODY level the interceptor writes full request and response headers and bodies to
            // the log under the RetrofitLog tag, including form fields such as the phone number
            // and code sent by login.
            okhttpBuilder.addInterceptor(logInterceptor);
            // A default Gson is built and passed explicitly, so parsing is the same as
            // GsonConverterFactory.create() with no argument.
            Gson gson = new GsonBuilder()
                    .create();
            retrofit = new Retrofit.Builder()
                    .baseUrl(ConfigMgr.getInstance().getApiHost())
                    .client(okhttpBuilder.build())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }
        return retrofit;
    }

    /**
     * Creates the police-host client once, with the same 4-second connect timeout and body logging
     * as the plain client, but logged at error level.
     */
    private static Retrofit getPoliceRetrofit() {
        if (policeRetrofit == null) {
            HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    //打印retrofit日志
                    Log.e("RetrofitLog", "retrofitBack = " + message);
                }
            });
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient.Builder okhttpBuilder = new OkHttpClient.Builder().connectTimeout(4, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true);
            okhttpBuilder.addInterceptor(logInterceptor);
            policeRetrofit = new Retrofit.Builder()
                    .baseUrl(ConfigMgr.getInstance().getPoliceHost())
                    .client(okhttpBuilder.build())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();
        }
        return policeRetrofit;
    }

    /**
     * Looks up device info through the plain client and passes the whole HttpResult wrapper, not
     * just its data, to onSucceed.
     */
    public static void getDeviceByUuid(HashMap<String, Object> params, final HttpCallBack<HttpResult<DeviceInfoBean>> callBack) {
        BasicService service = getRetrofit().create(BasicService.class);
        Call<HttpResult<DeviceInfoBean>> call = service.getDeviceByUuid(params);
        call.enqueue(new Callback<HttpResult<DeviceInfoBean>>() {
            @Override
            public void onResponse(Call<HttpResult<DeviceInfoBean>> call, Response<HttpResult<DeviceInfoBean>> response) {
                HttpResult<DeviceInfoBean> data = response.body();
                // Retrofit leaves body() null for a non-2xx status, so HTTP errors arrive here and
                // report -1 with the fixed message instead of the server's error code.
                if (data == null) {
                    callBack.onError(-1, "服务器响应失败");
                    return;
                }
                if (data.getInfo().isSuccess()) {
                    // The try stops an exception thrown by the caller's onSucceed from escaping
                    // the Retrofit callback. The exception is only printed, and onError is not
                    // called.
                    try {
                        callBack.onSucceed(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    callBack.onError(data.getInfo().getErrorCode(), data.getInfo().getErrorMsg());
                }
            }

            @Override
            public void onFailure(Call<HttpResult<DeviceInfoBean>> call, Throwable t) {
                // Reached on connection failure, timeout, or a body that Gson cannot convert; the
                // throwable's message is appended directly to the fixed text, with no separator.
                callBack.onError(-1, "服务器响应失败" + t.getMessage());
            }
        });
    }

    /**
     * BaseResult keeps its status under getResult() rather than getInfo(), and the whole
     * BaseResult goes to onSucceed.
     */
    public static void bindCameraDevice(HashMap<String, Object> params, final HttpCallBack callBack) {
        BasicService service = getRetrofit().create(BasicService.class);
        Call<BaseResult> call = service.bindCameraDevice(params);
        call.enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                BaseResult data = response.body();
                if (data == null) {
                    callBack.onError(-1, "服务器响应失败");
                    return;
                }
                if (data.getResult().isSuccess()) {
                    try {
                        callBack.onSucceed(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    callBack.onError(data.getResult().getErrorCode(), data.getResult().getErrorMsg());
                }
            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                callBack.onError(-1, "服务器响应失败" + t.getMessage());
            }
        });
    }


    /**
     * Uses the plain client, so no member is needed. On success only result.getData() reaches
     * onSucceed, not the wrapper.
     */
    public static void getPhoneCode(String phoneNum, final HttpCallBack callBack) {
        BasicService service = getRetrofit().create(BasicService.class);
        Call<HttpResult> callMsg = service.getCode(phoneNum);
        callMsg.enqueue(new Callback<HttpResult>() {
            @Override
            public void onResponse(Call<HttpResult> call, Response<HttpResult> response) {
                HttpResult result = response.body();
                if (result == null) {
                    callBack.onError(-1, "服务器响应失败");
                    return;
                }
                if (result.getInfo().isSuccess()) {
                    //请求服务器返回正确数据
                    try {
                        callBack.onSucceed(result.getData());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    callBack.onError(result.getInfo().getErrorCode(), result.getInfo().getErrorMsg());
                }
            }

            @Override
            public void onFailure(Call<HttpResult> call, Throwable t) {
                // Unlike the other methods, this failure path reports t.toString(), which starts
                // with the exception class name, with no fixed prefix.
                callBack.onError(-1, t.toString());
            }
        });
    }

    /**
     * Sends the member id and token as call arguments through the plain client. The body is read
     * into a raw HttpResult, so onSucceed receives getData() typed only as Object.
     */
    public static void flashToken(String memberId, String token, final HttpCallBack callBack) {
        BasicService service = getRetrofit().create(BasicService.class);
        Call<HttpResult<MemberTokenStatus>> callMsg = service.flashToken(memberId, token);
        callMsg.enqueue(new Callback<HttpResult<MemberTokenStatus>>() {
            @Override
            public void onResponse(Call<HttpResult<MemberTokenStatus>> call, Response<HttpResult<MemberTokenStatus>> response) {
                HttpResult result = response.body();
                if (result == null) {
                    callBack.onError(-1, "服务器响应失败");
                    return;
                }
                if (result.getInfo().isSuccess()) {
                    //请求服务器返回正确数据
                    try {
                        callBack.onSucceed(result.getData());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    callBack.onError(result.getInfo().getErrorCode(), result.getInfo().getErrorMsg());
                }
            }

            @Override
            public void onFailure(Call<HttpResult<MemberTokenStatus>> call, Throwable t) {
                callBack.onError(-1, "服务器响应失败" + t.getMessage());
            }
        });
    }

    /**
     * Sends phone and code through the plain client, which works before Utils.member is set.
     * onSucceed receives the payload from getData() rather than the HttpResult wrapper.
     */
    public static void login(String phone, String code, final HttpCallBack callBack) {
        BasicService service = getRetrofit().create(BasicService.class);
        Call<HttpResult<UserDataBean>> callMsg = service.userLogin(phone, code);
        callMsg.enqueue(new Callback<HttpResult<UserDataBean>>() {
            @Override
            public void onResponse(Call<HttpResult<UserDataBean>> call, Response<HttpResult<UserDataBean>> response) {
                HttpResult result = response.body();
                if (result == null) {
                    callBack.onError(-1, "服务器响应失败");
                    return;
                }
                if (result.getInfo().isSuccess()) {
                    //请求服务器返回正确数据
                    try {
                        callBack.onSucceed(result.getData());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    callBack.onError(result.getInfo().getErrorCode(), result.getInfo().getErrorMsg());
                }
            }

            @Override
            public void onFailure(Call<HttpResult<UserDataBean>> call, Throwable t) {
                callBack.onError(-1, "服务器响应失败" + t.getMessage());
            }
        });
    }

    /**
     * Goes through getInterceptorRetrofit, so before Utils.member and Utils.memberToken are both
     * set the request is sent by the plain client without CustomInterceptor. The whole wrapper
     * reaches onSucceed, and callers read the list from its data.
     */
    public static void getViolaListByDeviceId(HashMap<String, Object> params, final HttpCallBack<HttpResult<List<ViolationBean>>> callBack) {
        BasicService service = getInterceptorRetrofit().create(BasicService.class);
        Call<HttpResult<List<ViolationBean>>> callMsg = service.listViolsByDeviceId(params);
        callMsg.enqueue(new Callback<HttpResult<List<ViolationBean>>>() {
            @Override
            public void onResponse(Call<HttpResult<List<ViolationBean>>> call, Response<HttpResult<List<ViolationBean>>> response) {
                HttpResult<List<ViolationBean>> result = response.body();
                if (result == null) {
                    callBack.onError(-1, "服务器响应失败");
                    return;
                }
                if (result.getInfo().isSuccess()) {
                    //请求服务器返回正确数据
                    try {
                        callBack.onSucceed(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    callBack.onError(result.getInfo().getErrorCode(), result.getInfo().getErrorMsg());
                }
            }

            @Override
            public void onFailure(Call<HttpResult<List<ViolationBean>>> call, Throwable t) {
                callBack.onError(-1, "服务器响应失败" + t.getMessage());
            }
        });
    }

    /**
     * Same flow as getViolaListByDeviceId, but it calls listViols, so only the endpoint differs
     * while client choice and result handling are identical.
     */
    public static void getViolaList(HashMap<String, Object> params, final HttpCallBack<HttpResult<List<ViolationBean>>> callBack) {
        BasicService service = getInterceptorRetrofit().create(BasicService.class);
        Call<HttpResult<List<ViolationBean>>> callMsg = service.listViols(params);
        callMsg.enqueue(new Callback<HttpResult<List<ViolationBean>>>() {
            @Override
            public void onResponse(Call<HttpResult<List<ViolationBean>>> call, Response<HttpResult<List<ViolationBean>>> response) {
                HttpResult<List<ViolationBean>> result = response.body();
                if (result == null) {
                    callBack.onError(-1, "服务器响应失败");
                    return;
                }
                if (result.getInfo().isSuccess()) {
                    //请求服务器返回正确数据
                    try {
                        callBack.onSucceed(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    callBack.onError(result.getInfo().getErrorCode(), result.getInfo().getErrorMsg());
                }
            }

            @Override
            public void onFailure(Call<HttpResult<List<ViolationBean>>> call, Throwable t) {
                callBack.onError(-1, "服务器响应失败" + t.getMessage());
            }
        });
    }

    /**
     * Takes any Map, not only a HashMap, and always uses the plain client; the whole HttpResult
     * goes to onSucceed.
     */
    public static void getDicType(Map<String, Object> params, final HttpCallBack<HttpResult<DicTypeBean>> callBack) {
        BasicService service = getRetrofit().create(BasicService.class);
        Call<HttpResult<DicTypeBean>> callMsg = service.getDicType(params);
        callMsg.enqueue(new Callback<HttpResult<DicTypeBean>>() {
            @Override
            public void onResponse(Call<HttpResult<DicTypeBean>> call, Response<HttpResult<DicTypeBean>> response) {
                HttpResult<DicTypeBean> result = response.body();
                if (result == null) {
                    callBack.onError(-1, "服务器响应失败");
                    return;
                }
                if (result.getInfo().isSuccess()) {
                    //请求服务器返回正确数据
                    try {
                        callBack.onSucceed(result);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    callBack.onError(result.getInfo().getErrorCode(), result.getInfo().getErrorMsg());
                }
            }

            @Override
            public void onFailure(Call<HttpResult<DicTypeBean>> call, Throwable t) {
                callBack.onError(-1, "服务器响应失败" + t.getMessage());
            }
        });
    }

    /**
     * Builds a multipart upload and sends it through getInterceptorRetrofit. All parts are created
     * before the call is enqueued, so file argument problems surface synchronously to the caller
     * rather than through onError.
     */
    public static void uploadViolaAccessV1(HashMap<String, Object> params, File videoFile, List<File> violateImageFiles, File audioFile, File videoThumbFile, final HttpCallBack callBack) {
        BasicService service = getInterceptorRetrofit().create(BasicService.class);
        //1、创建RequestBody封装file
        RequestBody videoRequestFile = RequestBody.create(MediaType.parse("multipart/form-data"), videoFile);
        // The form field names here, videoFile, videoThumbFile and the repeated violateImageFiles,
        // are what the upload carries. Renaming any of them changes the request the server
        // receives.
        MultipartBody.Part videoBody = MultipartBody.Part.createFormData("videoFile", videoFile.getName(), videoRequestFile);
        RequestBody videoThumbRequestFile = RequestBody.create(MediaType.parse("image/jpg"), videoThumbFile);
        MultipartBody.Part videoThumbBody =
                MultipartBody.Part.createFormData("videoThumbFile", videoThumbFile.getName(), videoThumbRequestFile);
        // Each image becomes its own part under the same field name, in list order. An empty list
        // sends no image parts, and a null list throws here.
        List<MultipartBody.Part> violateImages = new ArrayList<>(violateImageFiles.size());
        for (File violateImageFile : violateImageFiles) {
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpg"), violateImageFile);
            MultipartBody.Part body = MultipartBody.Part.createFormData("violateImageFiles", violateImageFile.getName(), requestFile);
            violateImages.add(body);
        }

        // The params map and the video, thumbnail and image parts are handed to uploadAccessV1
        // together as one call.
        Call<HttpResult> callMsg = service.uploadAccessV1(params, videoBody, videoThumbBody, violateImages);
        callMsg.enqueue(new Callback<HttpResult>() {
            @Override
            public void onResponse(Call<HttpResult> call, Response<HttpResult> response) {
                HttpResult result = response.body();
                if (result == null) {
                    callBack.onError(-1, "服务器响应失败");
                    return;
                }
                if (result.getInfo().isSuccess()) {
                    //请求服务器返回正确数据
                    try {
                        callBack.onSucceed(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    callBack.onError(result.getInfo().getErrorCode(), result.getInfo().getErrorMsg());
                }
            }

            @Override
            public void onFailure(Call<HttpResult> call, Throwable t) {
                callBack.onError(-1, "服务器响应失败" + t.getMessage());
            }
        });
    }


    /**
     * Uses the plain client regardless of login state, and reads the status from
     * ResultData.getResult(). The whole ResultData reaches onSucceed.
     */
    public static void uploadViolaAccessV2(HashMap<String, Object> params, final HttpCallBack callBack) {
        BasicService service = getRetrofit().create(BasicService.class);
        Call<ResultData<UploadViolateMessage>> callMsg = service.uploadAccessV2(params);
        callMsg.enqueue(new Callback<ResultData<UploadViolateMessage>>() {
            @Override
            public void onResponse(Call<ResultData<UploadViolateMessage>> call, Response<ResultData<UploadViolateMessage>> response) {
                ResultData<UploadViolateMessage> result = response.body();
                if (result == null) {
                    callBack.onError(-1, "服务器响应失败");
                    return;
                }
                if (result.getResult().isSuccess()) {
                    //请求服务器返回正确数据
                    try {
                        callBack.onSucceed(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    callBack.onError(result.getResult().getErrorCode(), result.getResult().getErrorMsg());
                }
            }

            @Override
            public void onFailure(Call<ResultData<UploadViolateMessage>> call, Throwable t) {
                callBack.onError(-1, "服务器响应失败" + t.getMessage());
            }
        });
    }


    /**
     * Sends params to the police host and decodes the text reply itself, because that client has
     * no JSON converter.
     */
    public static void uploadViolaAccessV3(HashMap<String, Object> params, final HttpCallBack callBack) {
        BasicService service = getPoliceRetrofit().create(BasicService.class);
        Call<String> callMsg = service.uploadAccessV3(params);
        callMsg.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                // Logs the raw body before decoding, so the log shows exactly what the server sent
                // even when decoding later fails.
                Log.e(TAG, String.valueOf(body));
                // A body judged empty by Utils.isEmpty reports -1 without any decoding attempt.
                if (Utils.isEmpty(body)) {
                    callBack.onError(-1, "服务器响应失败");
                } else {
                    // These two calls sit outside the try below, so only failures from
                    // Codec.decoder onward are turned into onError(-1, ...).
                    String json = Utils.decryptByDes(Utils.hexStringToBytes(body));
                    Log.e(TAG, String.valueOf(json));
                    try {
                        UploadV3Response reply = Codec.decoder(json);
                        Log.e(TAG, reply.toString());
                        // ret is compared as a String, and "1" is the only success, passing the
                        // whole UploadV3Response. "0", "2" and "3" each become onError with that
                        // number as the code; for example, ret "3" gives onError(3, desc).
                        switch (reply.getRet()) {
                            case "0":
                                callBack.onError(Integer.valueOf(reply.getRet()), reply.getDesc());
                                break;
                            case "1":
                                // onSucceed runs inside the try, so an exception thrown by the
                                // caller's handler lands in the catch-all below and also triggers
                                // onError(-1, ...) after the success callback.
                                callBack.onSucceed(reply);
                                break;
                            case "2":
                                callBack.onError(Integer.valueOf(reply.getRet()), reply.getDesc());
                                break;
                            case "3":
                                callBack.onError(Integer.valueOf(reply.getRet()), reply.getDesc());
                                break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(-1, "服务器响应失败");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onError(-1, "服务器响应失败");
                    } catch (Exception e) {
                        e.printStackTrace();
                        callBack.onError(-1, "服务器响应失败");
                    }

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callBack.onError(-1, "服务器响应失败" + t.getMessage());
            }
        });
    }

    /**
     * Follows the same decode-and-dispatch steps as uploadViolaAccessV3 against the police host,
     * but calls the checkUser endpoint and does not log the raw body before decoding.
     */
    public static void checkUser(HashMap<String, Object> params, final HttpCallBack callBack) {
        BasicService service = getPoliceRetrofit().create(BasicService.class);
        Call<String> callMsg = service.checkUser(params);
        callMsg.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                if (Utils.isEmpty(body)) {
                    callBack.onError(-1, "服务器响应失败");
                } else {
                    // As in uploadViolaAccessV3, the hex and DES steps run outside the try, so
                    // only errors from Codec.decoder onward reach onError.
                    String json = Utils.decryptByDes(Utils.hexStringToBytes(body));
                    Log.e(TAG, String.valueOf(json));
                    try {
                        UploadV3Response reply = Codec.decoder(json);
                        Log.e(TAG, reply.toString());
                        switch (reply.getRet()) {
                            case "0":
                                callBack.onError(Integer.valueOf(reply.getRet()), reply.getDesc());
                                break;
                            case "1":
                                callBack.onSucceed(reply);
                                break;
                            case "2":
                                callBack.onError(Integer.valueOf(reply.getRet()), reply.getDesc());
                                break;
                            case "3":
                                callBack.onError(Integer.valueOf(reply.getRet()), reply.getDesc());
                                break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(-1, "服务器响应失败");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onError(-1, "服务器响应失败");
                    } catch (Exception e) {
                        e.printStackTrace();
                        callBack.onError(-1, "服务器响应失败");
                    }

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callBack.onError(-1, "服务器响应失败" + t.getMessage());
            }
        });
    }


    /**
     * Passes mid and token as explicit call arguments while also going through the interceptor
     * client. onSucceed receives the returned ViolationBean from getData().
     */
    public static void editViola(String mid, String token, HashMap<String, Object> params, final HttpCallBack callBack) {
        BasicService service = getInterceptorRetrofit().create(BasicService.class);
        Call<HttpResult<ViolationBean>> callMsg = service.editViola(mid, token, params);
        callMsg.enqueue(new Callback<HttpResult<ViolationBean>>() {
            @Override
            public void onResponse(Call<HttpResult<ViolationBean>> call, Response<HttpResult<ViolationBean>> response) {
                HttpResult<ViolationBean> result = response.body();
                if (result == null) {
                    callBack.onError(-1, "服务器响应失败");
                    return;
                }
                if (result.getInfo().isSuccess()) {
                    //请求服务器返回正确数据
                    try {
                        callBack.onSucceed(result.getData());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    callBack.onError(result.getInfo().getErrorCode(), result.getInfo().getErrorMsg());
                }
            }

            @Override
            public void onFailure(Call<HttpResult<ViolationBean>> call, Throwable t) {
                callBack.onError(-1, "服务器响应失败" + t.getMessage());
            }
        });
    }

    /**
     * Sends a base64 image to the recognition host, with access_token carried in the params map
     * beside the image, and reports the parsed BaiduRecBean.
     */
    public static void recLicensePlate(String base64Image, final HttpCallBack<BaiduRecBean> callBack) {
        BasicService service = getRecRetrofit().create(BasicService.class);
        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", "YOUR_BAIDU_ACCESS_TOKEN");
        Call<BaiduRecBean> callMsg = service.recLicensePlate(params, base64Image);
        callMsg.enqueue(new Callback<BaiduRecBean>() {
            @Override
            public void onResponse(Call<BaiduRecBean> call, Response<BaiduRecBean> response) {
                BaiduRecBean result = response.body();
                Log.e(LogUtil.RETROFITLOG, response.toString());
                // Only an error_code of -1 counts as success. A null body reports the bare
                // message, and any other code is appended to it; for example, error_code 17 gives
                // the message followed by 17.
                if (result == null || result.getError_code() != -1) {
                    if (result == null) {
                        callBack.onError(-1, "图片识别失败");

                    } else {

                        callBack.onError(-1, "图片识别失败" + result.getError_code());
                    }
                } else {
                    //请求服务器返回正确数据
                    try {
                        callBack.onSucceed(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Logs the recognized number only after onSucceed has already run, so the
                    // caller is notified before this log line.
                    Log.e(LogUtil.RETROFITLOG, result.getWords_result().getNumber());
                }
            }

            @Override
            public void onFailure(Call<BaiduRecBean> call, Throwable t) {
                // Failures are logged with the full throwable text and report -1 with that text
                // appended to the recognition-failure message.
                String error = t.toString();
                Log.e(LogUtil.RETROFITLOG, t.toString());
                callBack.onError(-1, "图片识别失败" + error);
            }
        });
    }

    /**
     * Runs the Baidu OCR SDK's vehicle license recognition on image.jpg directly under Utils.root.
     * It only logs the JSON result or error message under the ocr tag, and nothing is reported
     * back to the caller.
     */
    public static void recLicensePlate(String path) {
        String filePath = Utils.root + File.separator + "image.jpg";
        OcrRequestParams params = new OcrRequestParams();
        params.setImageFile(new File(filePath));
        // The SDK performs recognition and calls one of the two listener methods when done;
        // neither one touches app state.
        OCR.getInstance().recognizeVehicleLicense(params, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult ocrResponseResult) {
                Log.e("ocr", ocrResponseResult.getJsonRes());
            }

            @Override
            public void onError(OCRError ocrError) {
                Log.e("ocr", ocrError.getMessage());
            }
        });
    }


    /**
     * Uploads one image as a multipart part named file to the recognition host and reports the
     * parsed PlateBean. There is no error_code check, so any non-null body counts as success.
     */
    public static void getPlate(File file, final HttpCallBack<PlateBean> callBack) {
        BasicService service = getRecRetrofit().create(BasicService.class);
        //1、创建RequestBody封装file
        RequestBody imageRequestFile = RequestBody.create(MediaType.parse("image/jpg"), file);
        MultipartBody.Part imageBody = MultipartBody.Part.createFormData("file", file.getName(), imageRequestFile);
        Call<PlateBean> callMsg = service.getPlate(imageBody);
        callMsg.enqueue(new Callback<PlateBean>() {
            @Override
            public void onResponse(Call<PlateBean> call, Response<PlateBean> response) {
                PlateBean result = response.body();
                Log.e(LogUtil.RETROFITLOG, response.toString());
                // Only a null body, as from a non-2xx status or an empty response, is treated as a
                // recognition failure and reported as -1.
                if (result == null) {
                    callBack.onError(-1, "图片识别失败");
                } else {
                    //请求服务器返回正确数据
                    try {
                        callBack.onSucceed(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e(LogUtil.RETROFITLOG, "");
                }
            }

            @Override
            public void onFailure(Call<PlateBean> call, Throwable t) {
                String error = t.toString();
                Log.e(LogUtil.RETROFITLOG, t.toString());
                callBack.onError(-1, "图片识别失败" + error);
            }
        });
    }

}
