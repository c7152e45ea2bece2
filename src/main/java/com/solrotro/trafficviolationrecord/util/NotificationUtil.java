/*
 * Shows and updates file transfer progress notifications, keyed by notification id.
 * showNotification posts a notification once per id and caches it, updateProgress changes the
 * cached notification's progress bar and posts it again under the same id, and cancel removes it
 * from both the system and the cache so the id can be shown afresh.
 */
package com.solrotro.trafficviolationrecord.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.rendara.sdk.build.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 创建通知栏，上传文件进度等
 */
public class NotificationUtil {
	//map中缓存的是已经显示过的通知栏
	private Map<Integer, Notification> map = null;
	private NotificationManager manager;
	private Context mContext;

	public NotificationUtil(Context context) {
		mContext = context;
		manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		map = new HashMap<Integer, Notification>();
	}

	/**
	 *上传的notificationId值为50，下载的为100
	 */
	public void showNotification(int notificationId) {
		// An id already in the cache is skipped, so repeated calls neither rebuild nor repost its
		// notification.
		if (!map.containsKey(notificationId)) {
			Notification notify = new Notification();
			notify.tickerText = "开始下载xx文件";
			notify.when = System.currentTimeMillis();
			notify.icon = R.drawable.ic_launcher;
			notify.flags = Notification.FLAG_AUTO_CANCEL;
			RemoteViews mRemoteViews = null;
			if (notificationId == 100) {
				mRemoteViews = new RemoteViews(mContext.getPackageName(), com.ddpaisdk.demo.R.layout.notification_contentview_download_file);
			} else if (notificationId == 50) {
				mRemoteViews = new RemoteViews(mContext.getPackageName(), com.ddpaisdk.demo.R.layout.notification_contentview_upload_file);
			}
			notify.contentView = mRemoteViews;
			manager.notify(notificationId, notify);
			map.put(notificationId, notify);
		}

	}

	public void cancel(int notificationId) {
		manager.cancel(notificationId);
		map.remove(notificationId);
	}

	public void updateProgress(int notificationId, int progress) {
		// Ids never shown, or already cancelled, have no cache entry and are ignored. The bar's
		// maximum is 100, so progress 40 draws it 40% full; posting with the same id replaces the
		// visible notification.
		Notification notify = map.get(notificationId);
		if (notify != null) {
			RemoteViews mRemoteViews = notify.contentView;
			mRemoteViews.setProgressBar(com.ddpaisdk.demo.R.id.pBar, 100, progress, false);
			manager.notify(notificationId, notify);
		}
	}
}
