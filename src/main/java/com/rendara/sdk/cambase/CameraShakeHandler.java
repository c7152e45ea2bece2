/*
 * Keeps a periodic liveness check for each registered camera. The static register, start, pause
 * and unregister methods find a handler by the camera's factory uuid under a lock on the shared
 * map, then drive its IDLE, PAUSE and SHAKE state. Once started, a Timer runs a task every 3
 * seconds. While the state is SHAKE and the camera is connected, the task sends the mailbox
 * command synchronously and, on success, makes sure a TCP transport to the camera's control port
 * is running, with incoming data passed to QuickMsgHandler. Failed rounds can lead to a re-logon
 * or to CameraServer.cameraDisConn with a code. register must come before the other static calls,
 * which otherwise return false or do nothing.
 */
package com.rendara.sdk.cambase;

import com.rendara.sdk.cambase.api.AbsApi;
import com.rendara.sdk.cambase.api.QuickMsgHandler;
import com.rendara.sdk.cambase.api.RemoteOptor;
import com.rendara.sdk.cambase.model.Camera;
import com.rendara.sdk.cambase.network.NetworkMgr;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.impl.tcp.TcpTransport;
import com.bririrex.app.sdk.transport.model.ConnInfo;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.VLog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

class CameraShakeHandler {
	
	enum ShakeState {
		IDLE, PAUSE, SHAKE;
	}
	/**
	 * Registry keyed by camFactoryInfo.uuid, so at most one handler exists per uuid; every access
	 * goes through a synchronized block on this map.
	 */
	private static final HashMap<String, CameraShakeHandler> sInstances = new HashMap<String, CameraShakeHandler>();
	private ShakeState state = ShakeState.IDLE;
	private TcpTransport transport;
	private Timer timer;
	private int failCount;
	private final Camera camera;
	private CameraServer cameraServer;
	private String tag;

	private CameraShakeHandler(Camera camera) {
		this.camera = camera;
		this.cameraServer = CameraServer.intance();
		this.state = ShakeState.IDLE;
		tag =  "CameraShakeHands_" + camera.getName() + camera.camFactoryInfo.uuid;
		transport = new TcpTransport();
		transport.setDataHandler(new QuickMsgHandler(camera));
		transport.enblaeUio(false);
	}
	
	/**
	 * Runs on the Timer thread with no delay at first and then every 3000 ms, for as long as the
	 * timer is not cancelled.
	 */
	private TimerTask shakeTask = new TimerTask() {
		
		@Override
		public void run() {
			if(!camera.isConnected) {
				// Moves the state to PAUSE and stops the transport, but the timer keeps firing;
				// later rounds return at the state check until startShaking sets SHAKE again.
				pauseShaking();
				return;
			}
			if(state != ShakeState.SHAKE) {
				return;
			}
			if (checkShakeHands()) {
				failCount = 0;
				startTransport();
			} else {
				// disconnect after more than 3 consecutive failed rounds
				if (failCount++>3) {
					cameraServer.cameraDisConn(camera,327937);
				}
			}
		}
	};

	/**
	 * Returns true only for faultNo 0 or a re-logon that yields 0. The other listed codes end in
	 * cameraDisConn with a matching code; any unlisted faultNo, such as -1 for a null camera,
	 * returns false. Exceptions are logged and give false.
	 */
	private boolean checkShakeHands() {
		boolean success = false;
		try {
			RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(camera,AbsApi.MAIL_CMD, null);
			if(rspMsg.faultNo == 0) {
				success = true;
			} else if (rspMsg.faultNo == 1996488765) {
				if (!NetworkMgr.instance().isCameraWifiConnected(camera)) {
					cameraServer.cameraDisConn(camera,327937);
					return false;
				}
				int errorCode = cameraServer.logonCamera(camera, null,null);
				switch(errorCode) {
				case 0:
					success = true;
					break;
				case 1996488784:
					cameraServer.cameraDisConn(camera,327939);
					break;
				case 1996488789:
					cameraServer.cameraDisConn(camera,327940);
					break;
				default:
					cameraServer.cameraDisConn(camera,327942);
					break;
				}
			} else if (rspMsg.faultNo == 1996488770) {
				CameraServer.intance().cameraDisConn(camera,328193);
			}
		} catch (Throwable e) {
			VLog.e(tag, "shake hands life:" + state, e);
		}

		return success;
	}
	/**
	 * Stops a running transport when shaking is off or the camera dropped; otherwise opens it once
	 * to the camera's IP on NetworkContast.ctrlPort and leaves a running one alone.
	 */
	private void startTransport() {
		try {
			if (state != ShakeState.SHAKE || !camera.isConnected) {
				if (transport.isRunning()) {
					transport.stop(true);
				}
				return;
			}
			if (!transport.isRunning()) {
				ConnInfo connInfo = new ConnInfo();
				connInfo.ipAddr = camera.ipAddrStr;
				connInfo.port = NetworkContast.ctrlPort;
				transport.init(connInfo);
				transport.start();
			}
		} catch (Exception e) {
			VLog.v(tag, "shake hands life:" + state, e);
		}
	}
	
	/**
	 * The Timer is created and scheduled only on the first start; later starts after a pause just
	 * set SHAKE and reset the failure count.
	 */
	private void startShaking() {
		if (state == ShakeState.SHAKE) {
			return;
		}
		state = ShakeState.SHAKE;
		failCount = 0;
		if (timer == null) {
			timer = new Timer(tag+" "+System.currentTimeMillis());
			timer.schedule(shakeTask, 0, 3000);
		}
	}
	
	private void pauseShaking() {
		// Keeps the timer alive, so a later startShaking resumes without rescheduling.
		if (state == ShakeState.IDLE || state == ShakeState.PAUSE) {
			return;
		}
		state = ShakeState.PAUSE;
		failCount = 0;
		if (transport.isRunning()) {
			transport.stop(true);
		}
	}
	
	/**
	 * Pauses first so the transport stops, then cancels the timer and returns to IDLE.
	 */
	private void releaseShaking() {
		pauseShaking();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		state = ShakeState.IDLE;
		failCount = 0;
	}
	
	/**
	 * A null camera is ignored, and a second register for the same uuid keeps the existing
	 * handler.
	 */
	static void register(Camera camera) {
		if (camera == null) {
			return ;
		}
		synchronized (sInstances) {
			if (!sInstances.containsKey(camera.camFactoryInfo.uuid)) {
				sInstances.put(camera.camFactoryInfo.uuid, new CameraShakeHandler(camera));
			}
		}
	}
	static boolean startCameraShaking(Camera camera) {
		synchronized (sInstances) {
			CameraShakeHandler handler = sInstances.get(camera.camFactoryInfo.uuid);
			if (handler == null) {
			    return false;
			}
			handler.startShaking();
			return true;
		}
	}
	
	static boolean pauseCameraShaking(Camera camera) {
		synchronized (sInstances) {
			CameraShakeHandler handler = sInstances.get(camera.camFactoryInfo.uuid);
			if (handler == null) {
				return false;
			}
			handler.pauseShaking();
			return true;
		}
	}
	
	synchronized static void unregister(Camera camera) {
		synchronized (sInstances) {
			CameraShakeHandler handler = sInstances.get(camera.camFactoryInfo.uuid);
			if (handler == null) {
				return;
			}
			handler.releaseShaking();
			sInstances.remove(camera.camFactoryInfo.uuid);
		}
	}
}
