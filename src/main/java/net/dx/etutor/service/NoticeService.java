/*
 * Starts one named background thread running a NoticeRunnable when the service is created, clears
 * the running flag and interrupts it on destroy, and returns no binder, so clients can only start
 * it.
 */
package net.dx.etutor.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class NoticeService extends Service {

	Handler handler = new NoticeHandler(this);
	private Thread thread;
	boolean running = true;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Runnable r = new NoticeRunnable(this);
		thread = new Thread(null, r, "NoticeService");
		thread.start();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (thread != null) {
			running = false;
			thread.interrupt(); 
			thread = null;
		}
	}
}
