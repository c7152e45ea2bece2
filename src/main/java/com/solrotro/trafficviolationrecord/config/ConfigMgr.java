package com.solrotro.trafficviolationrecord.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrotro.trafficviolationrecord.Application;

public class ConfigMgr {
    /**
     * The instance is created when the class loads. Application.getContext() must therefore
     * already return a context before ConfigMgr is first touched.
     */
    private static final ConfigMgr ourInstance = new ConfigMgr();

    private SharedPreferences mPreference;

    public static ConfigMgr getInstance() {
        return ourInstance;
    }

    private ConfigMgr() {
        mPreference = Application.getContext().getSharedPreferences("conf", Context.MODE_PRIVATE);
    }

    /**
     * Returns this default only while the "apname" key is absent.
     */
    public String getApName() {
        return mPreference.getString("apname", "example-record");
    }

    public String getApPWD() {
        return mPreference.getString("appwd", "YOUR_AP_PASSWORD");
    }

    /**
     * Base URLs of the violation API, the recognition host and the police host (HttpHandler).
     */
    public String getApiHost() {
        return mPreference.getString("apihost", "http://api.violation-app.example");
    }

    public String getRecHost() {
        return mPreference.getString("rechost", "http://ai-test.violation-app.example");
    }

    public String getPoliceHost() {
        return mPreference.getString("policehost", "http://sh.122.gov.cn");
    }

    /**
     * The object storage's address, the domain bound to its bucket (Utils' storage client and
     * the links MainActivity reports).
     */
    public String getOssHost() {
        return mPreference.getString("osshost", "https://video-bucket.example");
    }
}
