/*
 * Base class for SDK server modules. Constructing one requires a finished DDPSDK.init. The
 * constructor then takes the app context and a private copy of the SDK authentication. When that
 * copy fails OnAuthent, it warns the user, and it registers the subclass's package with
 * CrashHandler. Subclasses may override OnAuthent and getOnAuthentIllegelMsg to change the check
 * and the warning text.
 */
package com.rendara.sdk.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.rendara.sdk.base.Exception.SDKUnInitiallizedException;
import com.rendara.sdk.base.msg.MsgService;
import com.rendara.sdk.base.tools.VTimeFormat;
import com.rendara.sdk.base.utils.DialogUtil;
import com.rendara.sdk.base.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.lang.ref.WeakReference;

public abstract class BaseServer extends MsgService {
    protected Context context;
    protected AccessAuthentication accessAuthentication;
    protected String moduleName;
    private WeakReference<Handler> handlerRef;

    protected BaseServer(String moduleName) {
        this.moduleName = moduleName;

        // DDPSDK sets its initialized flag only as the last step of init. A server built before
        // init returns, or after an init that gave up on a null context, throws here.
        if (!DDPSDK.isInitialized()) {
            throw new SDKUnInitiallizedException("please call DDPSDK.init() on Main Thread.");
        }

        context = DDPSDK.getAppContext();
        // Usually a clone, so later changes DDPSDK makes to its shared authentication, such as the
        // server check result, do not reach this server. If cloning throws, the shared instance
        // itself is used.
        accessAuthentication = DDPSDK.copyAuthentication();
        if (!OnAuthent()) {
            showIllegalMessage();
        }
        VTimeFormat.init(context);
        CrashHandler.init(this);
    }

    private void showIllegalMessage(){
        // The default message is empty, so nothing is shown unless a subclass overrides
        // getOnAuthentIllegelMsg.
        if(StringUtils.isEmpty(getOnAuthentIllegelMsg())){
            VLog.v("BaseServer", "illeageMsg isEmpty, return.");
            return;
        }
        // The toast and the dialog are built on the main thread. From any other thread the same
        // work is posted to the main-looper handler that DDPSDK created in init.
        if(Looper.myLooper() == Looper.getMainLooper()){
            Toast.makeText(context, getOnAuthentIllegelMsg(), Toast.LENGTH_LONG).show();
            DialogUtil.showAlertDialog(getOnAuthentIllegelMsg());
        }else {
            DDPSDK.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, getOnAuthentIllegelMsg(), Toast.LENGTH_LONG).show();
                    DialogUtil.showAlertDialog(getOnAuthentIllegelMsg());
                }
            });
        }
    }

    /**
     * UI线程--handler
     */
    protected Handler getUiHandler() {
        // The first call, or any call after the weak reference has been cleared, returns DDPSDK's
        // main-looper handler. It also posts the creation of a new main-thread Handler, which
        // later calls reuse while it is still referenced.
        Handler handler = null;
        if (handlerRef != null) {
            handler = handlerRef.get();
        }
        if (handler == null) {
            handler = DDPSDK.getHandler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handlerRef = new WeakReference<Handler>(new Handler());
                }
            });
        }

        return handler;
    }

    /**
     * @return 是否通过授权认证
     */
    protected boolean OnAuthent() {
        return accessAuthentication.isValid();
    }

    public String getCache(String name) {
        // Example: in a subclass named VideoServer, getCache("a.bin") gives <cache
        // root>/VideoServer/a.bin. Only the path is built; no directory is created.
        return DDPSDK.getSDKCacheRootDir() + "/" + getClass().getSimpleName() + "/" + name;
    }

    protected String getOnAuthentIllegelMsg() {
        return "";
    }
}
