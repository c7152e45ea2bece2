package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;

/**
 * Stand-in for the Baidu OCR SDK's entry (not served; its service is Baidu's cloud, not here).
 * A recognition reports an error: a missing picture as such, any other as the service being
 * out of reach.
 */
public class OCR {
    private static final OCR instance = new OCR();

    public static OCR getInstance() {
        return instance;
    }

    public void recognizeVehicleLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        if (params.getImageFile() == null || !params.getImageFile().exists()) {
            listener.onError(new OCRError("image file not found: " + params.getImageFile()));
        } else {
            listener.onError(new OCRError("OCR service not reachable"));
        }
    }
}
