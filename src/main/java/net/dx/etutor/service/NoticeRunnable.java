/*
 * Loops while the service is running, fetching the notice list once a minute. Each line not seen
 * before goes to the service's handler as a message whose what is the line's index.
 */
package net.dx.etutor.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import android.preference.PreferenceManager;

public class NoticeRunnable implements Runnable {

	static final long POLL_PERIOD = 60 * 1000;

	private NoticeService service;
	// Lines already handed on; the server only appends.
	private int count = 0;

	public NoticeRunnable(NoticeService service) {
		this.service = service;
	}

	@Override
	public void run() {
		while (service.running) {
			try {
				poll();
			} catch (IOException e) {
				// Server down or bad address: the next poll tries again.
			}
			try {
				Thread.sleep(POLL_PERIOD);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void poll() throws IOException {
		// The address is read on every poll, so a changed address takes effect on the next poll.
		String url = PreferenceManager.getDefaultSharedPreferences(service)
				.getString("notice_url", "http://localhost:8000/notices.txt");
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				new URL(url).openStream(), StandardCharsets.UTF_8))) {
			String line;
			for (int i = 0; (line = reader.readLine()) != null; i++) {
				if (i >= count) {
					service.handler.obtainMessage(i, line).sendToTarget();
					// Advanced one line at a time, so a read that fails midway never resends
					// earlier lines. With count 2, a list that has grown to 3 lines sends only
					// index 2.
					count = i + 1;
				}
			}
		}
	}
}
