package com.solrotro.trafficviolationrecord;

import android.content.SharedPreferences;

import com.solrotro.trafficviolationrecord.config.ConfigMgr;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The host's part for the upload tests: the app's storage and police hosts (ConfigMgr "osshost",
 * "policehost") pointed at the stand-ins.
 */
final class UploadHosts {
    private UploadHosts() {
    }

    static void point(String ossHost, String policeHost) throws Exception {
        Field f = ConfigMgr.class.getDeclaredField("mPreference");
        f.setAccessible(true);
        for (SharedPreferences p : new SharedPreferences[]{RuntimeEnvironment.getApplication().getSharedPreferences("conf", 0),
                (SharedPreferences) f.get(ConfigMgr.getInstance())}) {
            p.edit().putString("osshost", ossHost).putString("policehost", policeHost).commit();
        }
    }
}
