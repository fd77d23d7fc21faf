/*
 * Controls the main web view that shows content for a location. showFunzai resets the per-show
 * flags, builds the URL and loads it. Later page finishes and the page's "main_view_ready" message
 * decide whether the view is shown or, if the user cancelled meanwhile, closed. cancelState
 * records cancellation: cancelNotHidden sets CANCELLED_FZ_NOT_HIDDEN, and cancelToFzHidden moves
 * it to CANCELLED_FZ_HIDDEN and calls closeFunzay. Errors from the main URL's host show an error
 * page, and retry reloads or restarts the service depending on login. Facebook connect calls from
 * the page, and the activity results they need, go to a FacebookProvider.
 */
package com.elravo.fzmobile.fzview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.elravo.fzmobile.ChooserStrings;
import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.webview.FzWebView;
import com.elravo.fzmobile.webview.StateListener;
import com.elravo.fzmobile.facebook.FacebookProvider;
import com.elravo.fzmobile.facebook.FacebookProviderImpl;
import com.elravo.fzmobile.fzview.observer.MessageObserver;
import com.elravo.fzmobile.service.FzService;
import com.elravo.fzmobile.service.FzServiceInterface;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

class MainFzViewController extends FzClientController implements StateListener, MessageObserver {
	public static final String fbConnectAction = "fbconnect";
	final Logger log = Logger.getLogger("MainFzViewController");
	volatile boolean errorPageShown = false;
	/**
	 * Set on the first finished load from the main URL's host in each show; it is cleared by
	 * showFunzai but not by resetState.
	 */
	volatile boolean hostLoaded;
	private volatile CancelState cancelState;
	/**
	 * Replaceable through setFacebook.
	 */
	FacebookProvider facebook = new FacebookProviderImpl();
	volatile URI mainUrl;

	public MainFzViewController(FzView f) {
		super(f);
		f.getController().addObserver(this);
	}

	private void handleFacebookCall(JSONArray args) {
		getFzView().postOnUiThread(new FacebookConnectRunnable(this, args));
	}

	/**
	 * Any cancelled state, not only CANCELLED_FZ_NOT_HIDDEN, closes instead of showing. The
	 * loading overlay is dismissed in both cases.
	 */
	private void onMainViewReady(){
		if(cancelState == CancelState.NOT_CANCELLED ){
			getFzView().postOnUiThread(new ShowMainViewRunnable(this));
		} else {
			cancelToFzHidden();
		}
		getFzView().getControllerLoading().dismissLater();
	}

	private void cancelToFzHidden() {
		// The state is set before closeFunzay runs.
		cancelState = CancelState.CANCELLED_FZ_HIDDEN;
		closeFunzay();
	}

	enum CancelState {
		NOT_CANCELLED,
		CANCELLED_FZ_NOT_HIDDEN,
		CANCELLED_FZ_HIDDEN
	}

	void forwardActivityResult(int requestCode, int resultCode, Intent data) {
		facebook.onActivityResult((Activity) getContext(), requestCode, resultCode, data);
	}

	@Override
	public void onPageStarted(FzWebView view, String url, Bitmap favicon) {
	}


	@Override
	public void onPageFinished(FzWebView view, String url) {
		// Loads of the empty page used by clearMain are ignored.
		if (!Constants.EMPTY_HTML_URL.equals(url)) {
			if (Constants.DEFAULT_DATA_ROOT.equals(url)) {
				if(cancelState == CancelState.CANCELLED_FZ_NOT_HIDDEN ){
					cancelToFzHidden();
				}
				// Finishing the data root dismisses the overlay and, if a cancel is pending,
				// closes.
				getFzView().getControllerLoading().dismissLater();
			} else {
				// The script interface is added only for real content pages, not the empty page or
				// data root.
				getWebView().addJavascriptInterface(this, FzView.JAVASCRIPT_OBJECT_NAME);
				try{
					String path = (new URI(url)).getPath();
					if(path != null && path.startsWith(Constants.Location.PAGE_CLANS.toString())){
						// Scale the clans page to fit a 1024x768 layout
						float xScale = 1024f / getWebviewWidth();
						float yScale = 768f / getWebviewHeight();
						// The larger product is used. Example: width 512, height 512 and density
						// 1.5 give xScale 2.0 and yScale 1.5, so scale = max(3.0, 2.25) = 3.0.
						float scale = Math.max(getContext().getResources().getDisplayMetrics().density * xScale, getContext().getResources().getDisplayMetrics().density * yScale);
						getFzView().getControllerMain().setScale(scale);
					}
				}catch(URISyntaxException e){
						log.log(Level.WARNING, "Can't parse main view url", e);
				}
				// Acts once per show, on the first finished page whose URL contains the main host,
				// and only while no error page is shown. A cancel made earlier takes effect here.
				if(!errorPageShown && mainUrl != null && url.contains(mainUrl.getHost()) && !hostLoaded){
					hostLoaded = true;
					if(cancelState == CancelState.CANCELLED_FZ_NOT_HIDDEN){
						cancelToFzHidden();
					}
				}
			}
		}
	}


	@Override
	public void onReceivedError(FzWebView view, String url, int errorCode) {
		// Errors from other hosts, such as embedded resources, are ignored.
		if (!url.contains(mainUrl.getHost())){
			return;
		}
		// Once cancelled, errors no longer show an error page.
		if (cancelState != CancelState.NOT_CANCELLED){
			return;
		}
		// An unauthorized response triggers retry, but the error page below is still shown.
		// ERROR_CODE_AUTHORIZE selects the authorize message, and any other code selects the
		// connection message.
		if(errorCode == HttpURLConnection.HTTP_UNAUTHORIZED){
			retry();
		}
		errorPageShown = true;
		showErrorPage(ChooserStrings.getErrorPage(errorCode == Constants.ERROR_CODE_AUTHORIZE ? ChooserStrings.ERROR_AUTHORIZE : ChooserStrings.ERROR_CONNECTION));
	}

	void setFacebook(FacebookProvider facebook) {
		this.facebook = facebook;
	}
	@Override
	protected void loadPage(String url) {
		// Loading is posted to the UI thread, so callers on other threads can use it.
		getFzView().postOnUiThread(new LoadPageRunnable(this, url));
	}

	@Override
	public void onMessage(String type, String message) {
		if (type.equals(getClass().getName())) {
			if(message.equals("main_view_ready")){
					onMainViewReady();
			}
		}
	}

	@Override
	protected void handleJsCall(String action, JSONArray args) {
		// Only "fbconnect" is handled here; every other action goes to the superclass.
		if (action.equals(fbConnectAction)) {
			handleFacebookCall(args);
		} else {
			super.handleJsCall(action, args);
		}
	}

	public void clearMain() {
		FzWebView webView = getWebView();
		// The empty page's finish is skipped by onPageFinished, so clearing triggers no show or
		// cancel logic.
		webView.loadUrl(Constants.EMPTY_HTML_URL);
		webView.setVisibility(View.INVISIBLE);
		webView.requestLayout();
		getFzView().getControllerMain().onViewCleared();
	}

	public void showFunzai(Constants.Location loc, String parameter) {
		// Flags from an earlier show are reset before the new load, so a stale cancel or error
		// cannot affect it.
		errorPageShown = false;
		cancelState = CancelState.NOT_CANCELLED;
		hostLoaded = false;
		FzWebView webView = getWebView();
		prepareView();
		try{
			mainUrl = buildUrl(loc,parameter);
			webView.loadUri(mainUrl);
		}catch (Exception e) {
			log.log(Level.WARNING,"Error occured on showFunzai", e);
			getFzView().getControllerLoading().dismissLater();
			getFzView().getObservable().notifyClosed();
		}
	}

	public void resetState() {
		errorPageShown = false;
		cancelState = CancelState.NOT_CANCELLED;
	}

	@Override
	public boolean onBackPressed() {
		// Back is consumed while the main view is visible, and it is passed to the page's
		// HistoryBack().
		if (getWebView().getVisibility() == View.VISIBLE) {
			getWebView().runJavascript("HistoryBack()");
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected FzWebView getWebView() {
		return getFzView().getWebViewMain();
	}

	void cancelNotHidden(){
		// The state is set before CancelRunnable is posted. The close itself waits for a later
		// page finish or the ready message.
		cancelState = CancelState.CANCELLED_FZ_NOT_HIDDEN;
		getFzView().postOnUiThread(new CancelRunnable(this));
	}
	@JavascriptInterface
	@Override
	public void retry() {
		final FzServiceInterface service = getFzView().getFzService();
		boolean loggedIn = false;
		if(service != null){
			try {
				loggedIn = service.isLoggedIn();
			} catch (RemoteException e) {
			}
		}
		if(loggedIn) {
			log.log(Level.FINE,"retry only reload");
			getFzView().postOnUiThread(new ReloadRunnable(this));
		}else{
			log.log(Level.FINE,"retry with restart service");
			Context context = getFzView().getContext();
			context.startService(new Intent(context, FzService.class));
			getFzView().postOnUiThread(new RestartRunnable(this));
		}
		getFzView().getControllerLoading().reset();
	}
}
