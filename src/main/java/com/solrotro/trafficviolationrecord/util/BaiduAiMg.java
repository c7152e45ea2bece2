package com.solrotro.trafficviolationrecord.util;

import android.content.Context;
import android.util.Log;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;

/**
 * Baidu text recognition (OCR): gets its access token once at start, from the licence file in the
 * assets (HttpHandler.recLicensePlate then uses OCR).
 */
public class BaiduAiMg {
    private static final String TAG = "BaiduAiMg";

    public static void initORC(Context context) {
        OCR.getInstance().initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                Log.i(TAG, "OCR token: " + result.getAccessToken());
            }

            @Override
            public void onError(OCRError error) {
                Log.w(TAG, "OCR token: " + error.getMessage());
            }
        }, context);
    }
}
