package com.solrotro.trafficviolationrecord.retrofit;

import com.solrotro.trafficviolationrecord.util.Utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs each request with the logged-in member's id and token (headers "mid" and "token"). They
 * are read per request, because the Retrofit that holds this interceptor is built only once.
 */
public class CustomInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        if (Utils.member != null && Utils.memberToken != null) {
            builder.header("mid", String.valueOf(Utils.member.getMid()))
                    .header("token", String.valueOf(Utils.memberToken.getToken()));
        }
        return chain.proceed(builder.build());
    }
}
