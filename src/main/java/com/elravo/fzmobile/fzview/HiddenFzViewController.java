/*
 * Runs the SDK's page script in a hidden web view and keeps calls into it in order with that
 * page's readiness. The constructor registers the controller as a message observer on the view's
 * controller. Scripts passed to runScript before the page reports "fzclient_ready" are queued. On
 * that message the start script goes to loadPage first, the ready flag is set, and then the queue
 * is handed to loadPage in order and cleared. Resume and pause scripts are sent only once the
 * ready flag is set, and token-update messages set the push registration flag.
 */
package com.elravo.fzmobile.fzview;

import android.graphics.Bitmap;

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.webview.FzWebView;
import com.elravo.fzmobile.webview.StateListener;
import com.elravo.fzmobile.fzview.observer.MessageObserver;
import com.elravo.fzmobile.gcm.PushRegistrar;

import java.net.URI;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

class HiddenFzViewController extends FzClientController implements StateListener, MessageObserver {
	public static final String sdkStartScript = "onSDKStart();";
	public static final String sdkResumeScript = "onSDKResume();";
	public static final String sdkPauseScript = "onSDKPause();";
	public static final String jsWebViewReadyScript = "onJSWebViewReady();";
	private final Logger log = Logger.getLogger("HiddenFzViewController");
	private volatile boolean sdkReady;
	private static final long defaultDelay = 5000;
	private static final float scaleFactor = 1.5f;
	private static final long longDelay = 60000;
	/**
	 * Starts at defaultDelay (5000); volatile so a write from one thread is seen by readers on
	 * another.
	 */
	volatile long pollDelay = defaultDelay;
	// Scripts queued until the hidden page reports it is ready
	private List<String> pendingScripts = Collections.synchronizedList(new LinkedList<String>());

	/**
	 * Any exception while resolving HIDDEN_PATH against the host is logged and yields null, which
	 * loadHiddenPage checks before loading.
	 */
	private URI buildScriptsUri() {
		URI sdkUri = null;
		try {
			sdkUri = getFzView().getHost().resolve(Constants.HIDDEN_PATH);
		} catch (Exception e) {
			log.log(Level.SEVERE,"Unexpected exception at FzView.loadHiddenWebviewUrl", e);
		}
		return sdkUri;
	}

	public HiddenFzViewController(FzView f) {
		super(f);
		f.getController().addObserver(this);
	}

	@Override
	public void onPageStarted(FzWebView view, String url, Bitmap favicon) {
	}


	@Override
	public void onPageFinished(FzWebView view, String url) {
		// Re-added after every finished load, so each page that loads can reach this controller
		// under JAVASCRIPT_OBJECT_NAME.
		getWebView().addJavascriptInterface(this, FzView.JAVASCRIPT_OBJECT_NAME);
	}


	@Override
	public void onReceivedError(FzWebView view, String description, int errorCode) {
		// Each reported error starts a separate HiddenReloadThread, so repeated errors give
		// repeated reload threads.
		new HiddenReloadThread(this).start();
	}

	@Override
	public synchronized void onMessage(String type, String message) {
		// Only messages typed with this class's fully qualified name are handled; all others are
		// ignored.
		if (type.equals(getClass().getName())) {
			if (message.equals("fzclient_ready")) {
				loadPage(HiddenFzViewController.sdkStartScript);
				sdkReady = true;
				for (String script : pendingScripts) {
					loadPage(script);
				}
				pendingScripts.clear();
			}else if( message.equals("rpc_token_update_error")){
				PushRegistrar.setRegisteredOnServer(getContext(), false);
			}else if(message.equals("rpc_token_update_sucess")){
				PushRegistrar.setRegisteredOnServer(getContext(), true);
			}
		}
	}

	@Override
	protected FzWebView getWebView() {
		return getFzView().getWebViewHidden();
	}

	/**
	 * Before the ready flag is set the resume script is dropped, not queued.
	 */
	public void resumeSdk() {
		if (sdkReady) {
			getFzView().getWebViewHidden().runJavascript(sdkResumeScript);
		}
	}

	/**
	 * Example: runScript("a") and runScript("b") before readiness give the queue [a, b], and the
	 * ready message then sends start, a, b in that order. After readiness scripts go straight to
	 * runJavascript.
	 */
	public synchronized void runScript(String script) {
		if (!sdkReady) {
			pendingScripts.add(script);
		} else {
			getWebView().runJavascript(script);
		}
	}

	public void pauseSdk() {
		if (sdkReady){
			getFzView().getWebViewHidden().runJavascript(sdkPauseScript);
		}
	}

	public void loadHiddenPage() {
		URI scripts = buildScriptsUri();
		if (null != scripts)
			getFzView().getWebViewHidden().loadUrl(scripts.toString());
	}

	@Override
	public boolean onBackPressed() {
		// The hidden view never consumes the back key.
		return false;
	}

}
