/*
 * Maps a command module and a camera's devApiType to an IMsgHandler, building handlers lazily and
 * caching them in a two-level SparseArray. It also picks an HTTP method and a URL prefix per
 * devApiType. RemoteOptor calls getMsgHandler and getHttpMethod for each synchronous command.
 */
package com.rendara.sdk.cambase.api;

import android.util.SparseArray;

import com.rendara.sdk.cambase.api.mail.MailMsgHandler;
import com.rendara.sdk.cambase.bz.command.DeviceMsgHandler;
import com.rendara.sdk.cambase.bz.command.LiveMsgHandler;
import com.rendara.sdk.cambase.bz.resources.ResMsgHandler;
import com.rendara.sdk.cambase.bz.resources.TrackMsgHandler;
import com.bririrex.app.sdk.transport.constant.NetworkContast;

public class ApiHandlerMgr {
	/**
	 * 公用
	 */
	public static final int MAIL_MODULE = 0;
	/**
	 * 系统模块
	 */
	public static final int DEV_MODULE = 1;
	/**
	 * 相册模块
	 */
	public static final int ALBUM_MODULE = 2;
	/**
	 * 视频模块
	 */
	public static final int VIDEO_MODULE = 3;
	/**
	 * 用户模块
	 */
	public static final int USER_MODULE = 4;
	/**
	 * GPS相关模块信息
	 */
	public static final int GPS_MODULE = 5;

	public static final int UNKNOWN_MODULE = -1;

	/**
	 * Outer key is devApiType, inner key is moduleId, so each pair keeps one handler instance that
	 * is reused for later calls.
	 */
	private static SparseArray<SparseArray<IMsgHandler>> handlerCache = new SparseArray<SparseArray<IMsgHandler>>();
	
	/**
	 * 方法模块和设备型号获取对应的实现类
	 */
	public static IMsgHandler getMsgHandler(int moduleId, int devApiType) {
		IMsgHandler handler = null;
		// A cache hit returns at once, so a handler is built only the first time a pair is asked
		// for.
		if(handlerCache.get(devApiType) != null && (handler = handlerCache.get(devApiType).get(moduleId)) != null){
			return handler;
		}

		// Only devApiType 0 builds handlers; any other type returns null and caches nothing.
		switch (devApiType) {
			case 0:
				switch (moduleId) {
				case MAIL_MODULE:
					handler = new MailMsgHandler();
					break;
				case DEV_MODULE:
					handler = new DeviceMsgHandler();
					break;
				case ALBUM_MODULE:
					handler = new ResMsgHandler();
					break;
				case VIDEO_MODULE:
					handler = new LiveMsgHandler();
					break;
				case GPS_MODULE:
					handler = new TrackMsgHandler();
					break;
				// USER_MODULE (4), UNKNOWN_MODULE (-1) and any unlisted id fall back to a
				// MailMsgHandler.
				default:
					handler = new MailMsgHandler();
					break;
				}
				break;
	
			default:
				break;
		}

		if(handler != null){
			if(handlerCache.get(devApiType) == null){
				SparseArray<IMsgHandler> subCache = new SparseArray<IMsgHandler>();
				subCache.put(moduleId , handler);
				handlerCache.put(devApiType , subCache);
			}else{
				handlerCache.get(devApiType).put(moduleId , handler);
			}
		}
		return handler;
	}
	
	static int getHttpMethod(int devApiType) {
		// devApiType 1 gives GET; 0 and every other value give POST.
		int method = NetworkContast.HTTP_METHOD_POST;
		switch (devApiType) {
		case 0:
			method = NetworkContast.HTTP_METHOD_POST;
			break;
		case 1:
			method = NetworkContast.HTTP_METHOD_GET;
			break;
		default:
			break;
		}
		return method;
	}
	public static String getHttpUrlPre(int devApiType) {
		String urlPre = "";
		switch (devApiType) {
            // devApiType 0 gives "/vcam/cmd.cgi?cmd=", 1 gives "/?", and any other value gives "".
            case 0:
                urlPre = AbsApi.HTTP_URL_PRE;
                break;
            case 1:
                urlPre = "/?";
                break;
            default:
                break;
        }
		return urlPre;
	}
}
