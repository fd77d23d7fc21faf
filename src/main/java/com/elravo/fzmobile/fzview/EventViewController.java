/*
 * Runs scripts in the event web view one at a time and reports each request's outcome to a script
 * callback in the hidden view. A request first passes canRunNow. dispatchScript then either posts
 * it to the UI thread and marks the view busy, or queues it. closeEvent clears busy. Once depth
 * reaches zero, decrementDepth either shows a deferred event or sends one queued script.
 */
package com.elravo.fzmobile.fzview;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.JavascriptInterface;

import java.text.MessageFormat;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.elravo.fzmobile.webview.FzWebView;
import com.elravo.fzmobile.webview.StateListener;

class EventViewController extends FzClientController implements StateListener {
	// Status codes passed to the callback
	public static final int STATUS_OK = 200;
	public static final int STATUS_LOADING = 120;
	public static final int STATUS_HIDDEN = 121;
	public static final int STATUS_PENDING = 122;
	public static final int STATUS_CLOSED = 123;
	final Logger log = Logger.getLogger("EventViewController");
	private ConcurrentLinkedQueue<String> pendingQueue = new ConcurrentLinkedQueue<String>();
	private volatile boolean busy = false;
	private volatile boolean showRequested = false;
	/**
	 * Starts at 1, so nothing runs until decrementDepth has been called once; incrementDepth and
	 * decrementDepth nest.
	 */
	private volatile int depth = 1;
	private String callbackFn = null;

	public EventViewController(FzView fzView) {
		super(fzView);
	}

	/**
	 * Checks the blockers in order: depth, busy or a pending show, the loading screen or a visible
	 * main view, then an active native script. The first one found is reported to the callback,
	 * which clears it. Returns true only when none applies.
	 */
	private boolean canRunNow() {
		if (depth > 0) {
			fireCallback(STATUS_PENDING);
		} else {
			if (busy || showRequested) {
				fireCallback(STATUS_HIDDEN);
			} else if (getFzView().getControllerLoading().isShowing()
					|| getFzView().getWebViewMain().getVisibility() == View.VISIBLE) {
				fireCallback(STATUS_LOADING);
			} else if (NativeHelper.isScriptActive()) {
				fireCallback(STATUS_HIDDEN); 
			} else {
				return true;
			}
		}
		return false;
	}

	final void drainPending() {
		// Sends at most one queued script per call; dispatchScript queues it again if the view is
		// still not free.
		if (!pendingQueue.isEmpty()) {
			dispatchScript(pendingQueue.poll());
		}
	}

	void fireCallback(int statusCode) {
		// Each callback fires at most once because it is cleared after use. Example: callback
		// onDone with STATUS_OK produces the script ;onDone(200);.
		if (callbackFn != null) {
			String script = MessageFormat.format(
					";{0}({1});", callbackFn, statusCode);
			getFzView().getControllerHidden().executeScript(script);
			callbackFn = null;
		}
	}

	@Override
	public void onEventStarted(FzWebView view, String url) {
		getWebView().addJavascriptInterface(this, FzView.JAVASCRIPT_OBJECT_NAME);
	}

	@Override
	public void onEventFinished(FzWebView view, String url, int statusCode) {
		closeEvent();
	}

	@Override
	public void onEventIcon(FzWebView view, String url, Bitmap favicon) {
		return;
	}
	
	@Override
	public boolean isBusy() {
		// Asks the page to close the current event and always reports busy.
		executeScript(";closeEvent();");
		return true;
	}

	void runScript(String script, String callback) {
		callbackFn = callback;
		if (canRunNow()) {
			dispatchScript(script);
			fireCallback(STATUS_OK);
		}
	}
	
	void runScriptWithCallback(String event, String method, String callback) {
		// An empty callback name counts as none, so no status will be sent.
		callbackFn = "".equals(callback) ? null : callback;
		if (canRunNow()) {
			NativeHelper.runScriptResource(event, method);
		}
	}
	
	public void incrementDepth() {
		depth++;
		assert depth < 4;
	}
	
	@Override
	protected FzWebView getWebView() {
		return getFzView().getWebViewEvent();
	}

	void dispatchScript(String js) {
		// The conditions are checked again here because a queued script can arrive later from
		// drainPending, when the state has changed.
		if (!busy && depth == 0
				&& !getFzView().getControllerLoading().isShowing()
				&& getFzView().getWebViewMain().getVisibility() != View.VISIBLE) {
			busy = true;
			getFzView().postOnUiThread(new EventScriptTask(this, js));
		} else {
			// Keep it until the event view is free
			pendingQueue.offer(js);
		}
	}

	public void decrementDepth() {
		depth--;
		assert depth >= 0;
		// Extra decrements are clamped to zero when assertions are disabled.
		if (depth < 0) depth = 0;
		if (0 == depth) {
			// A show that was deferred while depth was positive takes precedence over draining the
			// queue.
			if (showRequested) {
				showEvent();
			} else {
				drainPending();
			}
		}
	}
	
	@JavascriptInterface
	public void closeEvent() {
		busy = false;
		getFzView().postOnUiThread(new CloseEventTask(this));
	}

	@JavascriptInterface
	public void showEvent() {
		if (depth > 0) {
			showRequested = true;
		} else {
			showRequested = false;
			log.log(Level.FINE, "showEvent");
			getFzView().postOnUiThread(new ShowEventTask(this));
		}
	}
}
