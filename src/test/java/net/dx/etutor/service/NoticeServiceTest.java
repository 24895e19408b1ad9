/*
 * Runs the service under Robolectric against a file URL and checks the notification texts from its
 * first poll. It then checks that destroying the service ends the worker thread.
 */
package net.dx.etutor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

@RunWith(RobolectricTestRunner.class)
public class NoticeServiceTest {

	// Texts notified by the first poll; destroying the service then ends the worker.
	private List<String> notifiedByFirstPoll(String url) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("notice_url", url).commit();
		ServiceController<NoticeService> controller = Robolectric.buildService(NoticeService.class).create();
		Thread worker = null;
		// Waits up to 500 × 10 ms = 5 s for the NoticeService thread to be sleeping, which means
		// its first poll is done.
		for (int i = 0; worker == null && i < 500; i++) {
			Thread.sleep(10);
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getName().equals("NoticeService") && t.getState() == Thread.State.TIMED_WAITING) {
					worker = t;
				}
			}
		}
		// The handler's messages stay queued on the main looper until it is idled here.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> texts = new ArrayList<>();
		for (Notification n : shadowOf((NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			texts.add(n.extras.getString(Notification.EXTRA_TEXT));
		}
		controller.destroy();
		// Destroying the service must end the worker within 5 s, so no poller outlives the test.
		worker.join(5000);
		assertFalse(worker.isAlive());
		return texts;
	}

	@Test
	public void eachNoticeLineIsNotified() throws Exception {
		File list = File.createTempFile("notices", ".txt");
		// The two lines become messages with what 0 and 1, and the test expects the texts in file
		// order.
		Files.writeString(list.toPath(), "Room 5\nNo class Friday\n");
		assertEquals(List.of("Room 5", "No class Friday"), notifiedByFirstPoll(list.toURI().toString()));
	}

	@Test
	public void unreadableAddressNotifiesNothing() throws Exception {
		// Opening the missing file throws, and the runnable swallows the exception and still
		// sleeps, so nothing is notified.
		assertEquals(List.of(), notifiedByFirstPoll("file:/no/such/notices.txt"));
	}
}
