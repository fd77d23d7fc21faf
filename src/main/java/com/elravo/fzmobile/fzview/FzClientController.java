package com.elravo.fzmobile.fzview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.webview.FzWebView;

import java.net.HttpURLConnection;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base of the controllers of the event, hidden, main and notification web views. Each is its
 * page's "FzClient": the page calls call(action, argsJson), whose actions are the names of the
 * methods they run, and sendMessage, which reaches the FzController's observers.
 */
abstract class FzClientController extends ViewController {
	final Logger logger = Logger.getLogger(getClass().getSimpleName());

	FzClientController(FzView view) {
		super(view);
	}

	Context getContext() {
		return getFzView().getContext();
	}

	/** Runs the script in this controller's web view, on the UI thread. */
	void executeScript(final String script) {
		getFzView().postOnUiThread(new Runnable() {
			@Override
			public void run() {
				getWebView().runJavascript(script);
			}
		});
	}

	protected void loadPage(String script) {
		executeScript(script);
	}

	@JavascriptInterface
	public void call(String action, String argsJson) {
		try {
			handleJsCall(action, new JSONArray(argsJson == null ? "[]" : argsJson));
		} catch (JSONException e) {
			logger.log(Level.WARNING, "Bad arguments for " + action, e);
		}
	}

	@JavascriptInterface
	public void sendMessage(String message) {
		getFzView().getController().onMessage(getClass().getName(), message);
	}

	protected void handleJsCall(String action, JSONArray args) {
		FzView view = getFzView();
		try {
			if ("runScript".equals(action)) {
				view.getControllerEvent().runScript(args.getString(0), args.optString(1, null));
			} else if ("runScriptWithCallback".equals(action)) {
				view.getControllerEvent().runScriptWithCallback(args.getString(0), args.getString(1), args.optString(2));
			} else if ("incrementDepth".equals(action)) {
				view.getControllerEvent().incrementDepth();
			} else if ("decrementDepth".equals(action)) {
				view.getControllerEvent().decrementDepth();
			} else if ("enqueueUri".equals(action)) {
				view.getControllerNotification().enqueueUri(view.getHost().resolve(args.getString(0)));
			} else if ("enqueueScript".equals(action)) {
				view.getControllerNotification().enqueueScript(args.getString(0));
			} else if ("shareImage".equals(action)) {
				new ShareImageTask(this, Uri.parse(args.getString(0)), args.optString(1, null))
						.execute(new Intent(Intent.ACTION_SEND));
			} else if ("startService".equals(action)) {
				view.postOnUiThread(new ServiceStarter(this, args.getString(0)));
			} else {
				logger.log(Level.WARNING, "Unknown action " + action);
			}
		} catch (JSONException e) {
			logger.log(Level.WARNING, "Bad arguments for " + action, e);
		}
	}

	@JavascriptInterface
	public void runApp(String packageName) {
		Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			getContext().startActivity(intent);
		}
	}

	@JavascriptInterface
	public void openURL(String url) {
		getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** A notification was dismissed: the notification queue goes on to its next item. */
	@JavascriptInterface
	public void hideNotificationById(int id) {
		getFzView().getControllerNotification().wakeWorker();
	}

	/** Hides and clears the main view. */
	@JavascriptInterface
	public void closeFunzay() {
		getFzView().postOnUiThread(new Runnable() {
			@Override
			public void run() {
				getFzView().getControllerMain().clearMain();
			}
		});
	}

	public void retry() {
		getWebView().reload();
	}

	public boolean isBusy() {
		return false;
	}

	public boolean onBackPressed() {
		return false;
	}

	public void onPageStarted(FzWebView view, String url, Bitmap favicon) {
		onEventStarted(view, url);
		if (favicon != null) {
			onEventIcon(view, url, favicon);
		}
	}

	public void onPageFinished(FzWebView view, String url) {
		onEventFinished(view, url, HttpURLConnection.HTTP_OK);
	}

	public void onReceivedError(FzWebView view, String url, int errorCode) {
		onEventFinished(view, url, errorCode);
	}

	public void onEventStarted(FzWebView view, String url) {
	}

	public void onEventFinished(FzWebView view, String url, int statusCode) {
	}

	public void onEventIcon(FzWebView view, String url, Bitmap favicon) {
	}

	void prepareView() {
		getWebView().stopLoading();
		getWebView().setVisibility(View.INVISIBLE);
	}

	/** The portal's page for the location; the parameter, if any, is appended as it is. */
	URI buildUrl(Constants.Location location, String parameter) {
		return getFzView().getHost().resolve(location + (parameter == null ? "" : parameter));
	}

	/** Shows the HTML in this view, based at Constants.DEFAULT_DATA_ROOT. */
	void showErrorPage(String html) {
		getWebView().loadDataWithBaseURL(Constants.DEFAULT_DATA_ROOT, html, "text/html", "UTF-8", null);
		getWebView().setVisibility(View.VISIBLE);
	}

	void setScale(float scale) {
		getWebView().setInitialScale((int) (scale * 100));
	}

	int getWebviewWidth() {
		return getFzView().getWidthMeasured();
	}

	int getWebviewHeight() {
		return getFzView().getHeightMeasured();
	}

	/** The main view is hidden again: default scale, and the notifications may show. */
	void onViewCleared() {
		getWebView().setInitialScale(0);
		getFzView().getControllerNotification().setPaused(false);
	}
}
