/*
 * Holds app-wide helpers: one opens the image preview screen for a path, and one fetches the
 * dictionary data and keeps it in the static commonDicData for other screens.
 */
package com.solrotro.trafficviolationrecord.util;

import android.app.Activity;
import android.content.Intent;

import com.solrotro.trafficviolationrecord.ImagePreviewActivity;
import com.solrotro.trafficviolationrecord.bean.DicTypeBean;
import com.solrotro.trafficviolationrecord.retrofit.HttpCallBack;
import com.solrotro.trafficviolationrecord.retrofit.HttpHandler;
import com.solrotro.trafficviolationrecord.retrofit.HttpResult;

import java.util.IdentityHashMap;
import java.util.Map;

public class CommonAction {
    /**
     * Null until getBasicParams succeeds.
     */
    public static DicTypeBean commonDicData;

    public static void imgPreview(Activity mActivity, String path) {
        // Nothing opens when Utils.isEmpty reports the path empty.
        if (Utils.isEmpty(path)) {
            return;
        }
        Intent it = new Intent(mActivity, ImagePreviewActivity.class);
        it.putExtra("path", path);
        mActivity.startActivity(it);
    }

    //获取基础初始化信息
    public static void getBasicParams(CommonCallBack callBack) {
        // IdentityHashMap compares keys by reference, so each new String becomes its own entry,
        // giving four "types" keys with values A, C, D and E; an ordinary map would keep only E.
        Map<String, Object> map = new IdentityHashMap<>();
        map.put(new String("types"), "A");
        map.put(new String("types"), "C");
        map.put(new String("types"), "D");
        map.put(new String("types"), "E");
        HttpHandler.getDicType(map, new HttpCallBack<HttpResult<DicTypeBean>>() {
            @Override
            public void onError(int code, String msg) {
                // Code and message are joined with no separator, so 404 and "Not Found" give
                // "404Not Found".
                callBack.onFailed(code+msg);
            }

            @Override
            public void onSucceed(HttpResult<DicTypeBean> result) throws Exception {
                // The data is stored before onSuccess runs, so the callback can read
                // commonDicData; it receives null itself.
                commonDicData = result.getData();
                callBack.onSuccess(null);
            }
        });
    }

    public interface CommonCallBack{
        void onSuccess(Object data);
        void onFailed(Object error);
    }

}
