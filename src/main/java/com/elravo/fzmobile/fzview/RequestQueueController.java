/*
 * Queues URIs and script strings for the notification web view and hands them to a QueueWorker
 * thread started in the constructor. The permits act as a pause gate: the worker needs one per
 * item, and setPaused grants or drains them. Completion is signalled through wakeWorker, after
 * which requestNextIfIdle posts an idle task if nothing is left in the queue.
 */
package com.elravo.fzmobile.fzview;

import android.graphics.Bitmap;

import java.net.URI;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

import com.elravo.fzmobile.webview.FzWebView;
import com.elravo.fzmobile.webview.StateListener;
import com.elravo.fzmobile.webview.UriCallback;

class RequestQueueController extends FzClientController implements StateListener {
	public static final String WELCOME_PATH = "/notifications/welcome";
	public static final String DATA_SCHEME = "data://";
	volatile boolean running = true;
	volatile boolean woken;
	
	/**
	 * Starts with no permits, so the worker holds its first item until setPaused(false) is called.
	 */
	final Semaphore permits = new Semaphore(0);
	final Object monitor = new Object();
	private Runnable worker = new QueueWorker(this);
	/**
	 * Holds URI and String items; the worker takes any other type but does nothing with it.
	 */
	LinkedBlockingQueue queue = new LinkedBlockingQueue();
	private final Thread thread = new Thread(worker);

	public RequestQueueController(FzView fzView) {
		super(fzView);
		thread.start();
	}

	void dispatchUri(URI uri, UriCallback cb) {
		getFzView().postOnUiThread(new UriLoadTask(this, uri, cb));
	}
	
	final void requestNextIfIdle() throws InterruptedException {
		if (queue.size() == 0) {
			getFzView().postOnUiThread(new QueueIdleTask(this));
		}
	}
	
	final void requestRefresh() throws InterruptedException {
		getFzView().postOnUiThread(new RefreshTask(this));
	}
	
	@Override
	public void onEventStarted(FzWebView webView, String url) {
		return;
		
	}

	@Override
	public void onEventFinished(FzWebView webView, String url, int statusCode) {
		getFzView().postOnUiThread(new NotificationFinishedTask(this));
	}

	@Override
	public void onEventIcon(FzWebView webView, String url, Bitmap favicon) {
		return;
		
	}
	public void enqueueUri(URI uri) {
		queue.offer(uri);
	}
	
	public void setPaused(boolean paused) {
		if (!paused) {
			// Draining before releasing Integer.MAX_VALUE keeps the count from passing the
			// maximum, which Semaphore rejects with an error. Each item uses one permit, so
			// unpaused means practically unlimited.
			permits.drainPermits();
			permits.release(Integer.MAX_VALUE);
		} else {
			permits.drainPermits();
		}
	}
	
	public void enqueueScript(String script) {
		queue.offer(script);
	}
	
	public boolean tryAcquirePermit() {
		return permits.tryAcquire();
	}
	void stop() {
		running = false;
		// The interrupt ends a wait in take(), acquire() or on the monitor, and running being
		// false makes the worker leave its loop.
		thread.interrupt();
	}
	@Override
	public boolean isBusy() {
		return false;
	}
	@Override
	protected FzWebView getWebView() {
		return getFzView().getWebViewNotification();
	}
	void wakeWorker() {
		synchronized (monitor) {
			// Setting woken under the monitor before notifyAll keeps the signal even if the worker
			// has not started waiting yet.
			woken = true;
			monitor.notifyAll();
		}
	}
	
}
