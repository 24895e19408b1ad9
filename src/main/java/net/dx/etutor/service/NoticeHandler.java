/*
 * Turns each message sent to it into a notification posted through the service. The message's
 * string object becomes the notification's text, and its what value becomes the notification's id.
 */
package net.dx.etutor.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class NoticeHandler extends Handler {

	private NoticeService service;

	public NoticeHandler(NoticeService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		Notification notification = new Notification.Builder(service)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentText((String) msg.obj)
				.build();
		NotificationManager manager = (NotificationManager) service
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with the same id replaces the earlier notification.
		manager.notify(msg.what, notification);
	}
}
