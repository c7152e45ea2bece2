/*
 * Records uncaught exceptions whose stack trace passes through classes of a registered package. It
 * stores the trace, cut to a fixed length, with app, SDK and device details through CrashDao. It
 * then hands the exception on to whatever default handler was installed before it. Each BaseServer
 * constructor calls init, which adds that server's package prefix; only the first call installs
 * this handler as the process default. DDPSDK later uploads the stored records and deletes them.
 */
package com.rendara.sdk.base;

import android.os.Build;

import com.rendara.sdk.base.Crash.CrashDao;
import com.rendara.sdk.base.Crash.CrashInfo;

import java.util.HashSet;

class CrashHandler implements Thread.UncaughtExceptionHandler{
    
    /**
     * The default handler present when this one was installed. If it is null, the exception is not
     * passed any further.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler;
    private static CrashHandler instance;
    /**
     * First three segments of each registered server class name. For example,
     * com.rendara.sdk.video.VideoServer adds com.rendara.sdk, and repeats collapse in the set.
     */
    static HashSet<String> packagePrefixes = new HashSet<String>();

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Recording runs first and any Throwable it throws is caught, so the earlier handler
        // receives the original exception either way.
        try{
            recordCrash(thread, ex);
        }catch (Throwable t) {
            if(defaultHandler == null){
                return;
            }
            defaultHandler.uncaughtException(thread, ex);
            return;
        }
        if(defaultHandler == null){
            return;
        }
        defaultHandler.uncaughtException(thread, ex);
    }
    
    static synchronized void init(BaseServer server){
    	String[] parts = server.getClass().getName().split("\\.");
    	// A class name with three or fewer segments adds no prefix.
    	if(parts!=null && parts.length>3){
    		packagePrefixes.add(parts[0]+"."+parts[1]+"."+parts[2]);
    	}
        // Guarded by instance so that repeated init calls do not install this handler a second
        // time or replace the saved default handler with it.
        if(instance == null){
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            instance = new CrashHandler();
            Thread.setDefaultUncaughtExceptionHandler(instance);
        }

    }

    private void recordCrash(Thread thread, Throwable ex){
        if(ex == null){
            return;
        }
        String crashTrace = buildCrashTrace(thread, ex);
        // When no frame of the exception matches a prefix, its direct cause is tried. Deeper
        // causes are not examined, and a miss on both drops the crash unrecorded.
        if(crashTrace==null){
        	crashTrace = buildCrashTrace(thread, ex.getCause());
        }
        if(crashTrace == null){
        	return;
        }
        SDKInfo sdkInfo = DDPSDK.getSDKInfo();
        CrashInfo crashInfo = new CrashInfo();
        crashInfo.appKey = sdkInfo.appKey;
        crashInfo.appVersion = sdkInfo.appVersion;
        crashInfo.sdkVersion = sdkInfo.sdkVersion;
        // The outer exception's message is prepended even when the trace was built from the cause.
        crashTrace = ex.getMessage()+"\n"+crashTrace;
        crashInfo.crashTrace = truncateTrace(crashTrace);
        crashInfo.crashTime = System.currentTimeMillis();
        crashInfo.camVersion = "";
        crashInfo.camModel = "";
        crashInfo.camUuid = "";
        crashInfo.phoneModel = Build.MODEL;
        crashInfo.phoneVersion = Build.VERSION.RELEASE;
        CrashDao.instance().insert(crashInfo);
    }
    
    private String truncateTrace(String crashTrace){
        // Keeps at most the first 2000 characters, message line included. For example, a
        // 2500-character trace is cut to 2000.
        return crashTrace != null && crashTrace.length() > 2000 ? crashTrace.substring(0, 2000) : crashTrace;
    }
    
    /**
     * Returns null for a null exception or when no frame's class name starts with a registered
     * prefix. Otherwise it returns the thread line (when a thread is given), the exception class
     * and message, then one Class.method(File:line) line per frame.
     */
    public String buildCrashTrace(Thread thread, Throwable ex){
        if(ex == null)
            return null;
        
        int packagePrefixesFindCount = 0;
        StringBuilder threadSb = new StringBuilder();
        if(thread != null){
            threadSb.append("id:");
            threadSb.append(thread.getId());
            threadSb.append(" ");
            threadSb.append("name:");
            threadSb.append(thread.getName());
            threadSb.append(" ");
            threadSb.append("priority:");
            threadSb.append(thread.getPriority());
            threadSb.append("\n");
        }
        threadSb.append(ex.getClass().getName());
        threadSb.append(" message:");
        threadSb.append(ex.getMessage());
        threadSb.append("\n");
        StackTraceElement[] traceElements = ex.getStackTrace();
        if(traceElements!=null){
	        for(int i=0; i<traceElements.length; i++){
	        	String clsName = traceElements[i].getClassName();
	            threadSb.append("\n");
	            threadSb.append(clsName);
	            threadSb.append(".");
	            threadSb.append(traceElements[i].getMethodName());
	            threadSb.append("(");
	            threadSb.append(traceElements[i].getFileName());
	            threadSb.append(":");
	            threadSb.append(traceElements[i].getLineNumber());
	            threadSb.append(")");
	            // Prefix matching stops after the first hit, but every frame is still appended.
	            if(packagePrefixesFindCount == 0){
		            for(String packagePrefix:packagePrefixes){
		            	if(clsName.startsWith(packagePrefix)){
		            		packagePrefixesFindCount = 1;
		            		break;
		            	}
		            }
	            }
	        }
        }
        if(packagePrefixesFindCount == 0){
		    return null;
	    }
        return threadSb.toString();
    }

}
