/*
 * Holds the HTTP and HTTPS server prefixes with built-in defaults. init replaces the defaults only
 * when both given prefixes are non-empty, then calls ServerApi.build. DDPSDK calls init at the end
 * of loading config.info, even when the file is absent.
 */
package com.rendara.sdk.base;

import com.rendara.sdk.base.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

public class ServerApiPre {

public static final String TAG = "ServerApiPre";
    public static String SERVER_API_PRE_RELEASE_HTTP = "http://app.dashcam.example/d" ;
    public static String SERVER_API_PRE_RELEASE_HTTPS = "https://app.dashcam.example/d";

    public static  void init(String serverUrlHttpPre,String serverUrlHttpsPre){
        // Supplying only one of the two prefixes changes neither.
        if(!StringUtils.isEmpty(serverUrlHttpPre) && !StringUtils.isEmpty(serverUrlHttpsPre)){
            SERVER_API_PRE_RELEASE_HTTP = serverUrlHttpPre;
            SERVER_API_PRE_RELEASE_HTTPS = serverUrlHttpsPre;
        }
        ServerApi.build();
        VLog.i(TAG,"SERVER_API_PRE_RELEASE_HTTP:"+SERVER_API_PRE_RELEASE_HTTP+",SERVER_API_PRE_RELEASE_HTTPS:"+SERVER_API_PRE_RELEASE_HTTPS);
    }
}
