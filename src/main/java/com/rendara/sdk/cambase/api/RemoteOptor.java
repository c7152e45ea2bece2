/*
 * Sends an AbsApi command to a camera and waits for the answer. synSendCtrlCmd picks the
 * IMsgHandler and asks it for the real command string and payload. It sends these through the
 * camera's transport, tags the response with the camera, and lets the handler post-process it.
 * Failures come back as RspMsg fault numbers rather than exceptions.
 */
package com.rendara.sdk.cambase.api;

import android.text.TextUtils;

import com.rendara.sdk.cambase.model.Camera;
import com.bririrex.app.sdk.transport.ITransport;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.listener.UploadProgressListener;
import com.bririrex.app.sdk.transport.model.HttpSendMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;

/**
 * 构件通信消息<br>
 * 
 */
public class RemoteOptor {

    public static void upload(String fileUrl, File file, UploadProgressListener listener){
    }

    public static void download(String fileUri,File file ,DownloadProgressListener listener){
    }

    /**
     * 同步发送一条AbsApi消息
     * @param camera
     * @param cmd
     * @param paramObj
     * @return 同步发送回响内容
     */
    public static RspMsg synSendCtrlCmd(Camera camera,AbsApi cmd,Object paramObj){
        return synSendCtrlCmd(camera , cmd , paramObj , null);
    }

    /**
     * 同步发送一条AbsApi消息
     * @param camera
     * @param cmd
     * @param paramObj
     * @return 同步发送回响内容
     */
    public static RspMsg synSendCtrlCmd(Camera camera,AbsApi cmd,Object paramObj,IMsgHandler handler){
        RspMsg rsp = null;
        // A null camera yields faultNo -1 without touching any transport.
        if (camera == null) {
            rsp = new RspMsg();
            rsp.faultNo = -1;
            return rsp;
        }

        HttpSendMsg httpSendMsg = new HttpSendMsg(camera);
        httpSendMsg.sendCmd = cmd;

        if(handler == null){
            // The handler comes from the command's module and the camera's devApiType; for a
            // devApiType other than 0 this yields null.
            handler = ApiHandlerMgr.getMsgHandler(cmd.module, camera.devApiType);
        }

        try{
            rsp = sendSynCommand(camera.getTransport() , handler , httpSendMsg,paramObj);
        }catch (Exception e){
            VLog.e("RemoteOptor",e);
            rsp = new RspMsg();
            // Any exception from building or sending, including one from a null handler, returns
            // faultNo 4117 and skips handleSynMsg.
            rsp.faultNo = 4117;
            return rsp;
        }

        rsp.device = camera;

        try {
            // Errors from handler post-processing are logged only; the caller still gets rsp.
            handler.handleSynMsg(cmd, rsp);
        } catch (Throwable e) {
            VLog.e("RemoteOptor", e);
        }

        return rsp;
    }


    private static RspMsg sendSynCommand(ITransport transport , IMsgHandler handler , HttpSendMsg sendMsg,Object paramObj){
        // An empty real command returns a fresh RspMsg without sending; the caller still sets its
        // device and runs handleSynMsg on it.
        String realCmd = handler.getRealCmd((AbsApi) sendMsg.sendCmd);
        if(TextUtils.isEmpty(realCmd)){
            RspMsg rsp = new RspMsg();
            return rsp;
        }
        sendMsg.sendCmdStr = realCmd;
        try{
            // The method, parameter object and payload are filled in before the transport call,
            // because getSendCmdDetail receives this same message.
            sendMsg.httpMethod = ApiHandlerMgr.getHttpMethod(sendMsg.device.devApiType);
            sendMsg.paramObj = paramObj;
            sendMsg.payloadStr = handler.getSendCmdDetail((AbsApi) sendMsg.sendCmd, sendMsg);
            return transport.sendSynCmd(sendMsg);

        }catch (Throwable t){
            throw t;
        }
    }
}
