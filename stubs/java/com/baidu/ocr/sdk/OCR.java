package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;

/**
 * Stand-in for the Baidu OCR SDK's entry (not served; its service is Baidu's cloud, not here).
 * Getting a token needs the licence file in the assets (aip.license) and Baidu's cloud: without
 * the file it reports that, with it the service being out of reach. A recognition reports an
 * error: a missing picture as such, any other as the service being out of reach.
 */
public class OCR {
    private static final OCR instance = new OCR();

    public static OCR getInstance() {
        return instance;
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        try {
            context.getAssets().open("aip.license").close();
        } catch (java.io.IOException e) {
            listener.onError(new OCRError("licence file aip.license not found"));
            return;
        }
        listener.onError(new OCRError("OCR service not reachable"));
    }

    public void recognizeVehicleLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        if (params.getImageFile() == null || !params.getImageFile().exists()) {
            listener.onError(new OCRError("image file not found: " + params.getImageFile()));
        } else {
            listener.onError(new OCRError("OCR service not reachable"));
        }
    }
}
