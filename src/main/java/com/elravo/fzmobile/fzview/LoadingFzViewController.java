package com.elravo.fzmobile.fzview;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.HtmlTemplateProvider;
import com.elravo.fzmobile.util.PreferenceStore;
import com.elravo.fzmobile.webview.FzWebView;
import com.elravo.fzmobile.webview.StateListener;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingFzViewController extends ViewController implements StateListener {
	private static final String settingsKey = "loadingSettings";
	private static final String templateKey = "tpl";
	private static final String closeUrl = "close://";
	private final Logger logger = Logger.getLogger("LoadingFzViewController");
	/**
	 * Hash of the last custom HTML handed to loadHtml; 0 marks the default page as current.
	 */
	int lastHash;

	public LoadingFzViewController(FzView f) {
		super(f);
		String html  = HtmlTemplateProvider.getDefaultHtml();
		lastHash = 0;
		getWebView().setListener(this);
		getWebView().loadDataWithBaseURL("", html, "text/html", "UTF-8", null);
		getWebView().addJavascriptInterface(this, FzView.JAVASCRIPT_OBJECT_NAME);
	}

	private void loadHtml(final String html){
		getFzView().postOnUiThread(new LoadHtmlRunnable(this, html));
	}

	public void reset(){
		// Leaves lastHash unchanged, so a later applyLoadingSettings that builds the same HTML
		// still yields null and no reload.
		loadHtml(null);
	}

	// Builds the loading page from the stored template for the location, filling {{key}} placeholders;
	// a null result means the page already shown is kept
	public void applyLoadingSettings(Constants.Location location){
		String map = PreferenceStore.getString(getFzView().getContext(), settingsKey,null);
		String html = null;
		// Settings are one JSON string; a null, empty or literal "null" value skips parsing and
		// counts as no custom page.
		if(map != null && !map.equals("") && !map.equals("null")){
			try {
				JSONObject object = new JSONObject(map);
				// Expected shape: each location name maps to an object whose "tpl" entry names the
				// preference holding the template, and whose other entries name the preference
				// holding each placeholder's value. Example:
				// {"<location>":{"tpl":"k1","title":"k2"}}, with k1 = "<h1>{{title}}</h1>" and k2
				// = "Hi", gives "<h1>Hi</h1>".
				if(object.has(location.toString())){
					JSONObject pageSettings = object.getJSONObject(location.toString());
					if(pageSettings.has(templateKey) ){
						html = PreferenceStore.getString(getFzView().getContext(), pageSettings.optString(templateKey), null);
						if(html != null && !html.equals("")){
							Iterator<?> iterator = pageSettings.keys();
							while(iterator.hasNext()){
								String key = iterator.next().toString();
								if(!key.equals(templateKey)) {
									String value = PreferenceStore.getString(getFzView().getContext(), pageSettings.optString(key), null);
									// A missing value blanks its placeholder; placeholders with no
									// matching key stay in the text.
									html = html.replace("{{" + key + "}}", value == null ? "" : value);
								}
							}
							// For example, the template "{{a}}" with no stored value for a becomes
							// empty, and is then treated as no custom page.
							if(html.equals("")){
								html = null;
							}
						}
					}
				}
			} catch (JSONException e) {
				logger.log(Level.SEVERE, "Exception occur on parsing loading map", e);
				// A parse failure is treated the same as having no settings.
				html = null;
			}
		}
		// New custom HTML whose hash differs is loaded and its hash stored, while the same hash
		// gives null. With no custom HTML after a custom page, the default is restored and the
		// hash reset to 0; if the default is already current, null is passed.
		if(html != null ){
			int actualHash = html.hashCode();
			if(actualHash != lastHash){
				lastHash = actualHash;
			}else{
				html  = null;
			}
		}else if(lastHash !=0){
			html = HtmlTemplateProvider.getDefaultHtml();
			lastHash = 0;
		}
		loadHtml(html);
	}

	@Override
	public void onPageFinished(FzWebView view, String url) {
		// The loaded notice runs 200 ms after the page finishes, not at once.
		getWebView().postDelayed(new PageLoadedRunnable(this), 200);
	}

	@Override
	public void onReceivedError(FzWebView view, String description, int errorCode) {
		// On a load error the loading web view is made visible.
		getWebView().setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageStarted(FzWebView view, String url, Bitmap favicon) {
		if (closeUrl.equals(url)) {
			onLoadingClose();
		}
	}


	public boolean isShowing() {
		return getWrapper().getVisibility() == View.VISIBLE;
	}

	public void dismissLater() {
		getFzView().postOnUiThread(new HideLoadingRunnable(this));
	}

	@Override
	protected FzWebView getWebView() {
		return getFzView().getWebViewLoading();
	}

	View getWrapper() {
		return getFzView().getLoadingWrapper();
	}

	@Override
	public boolean onBackPressed() {
		// Back is consumed only while the overlay wrapper is visible.
		if (isShowing()) {
			onLoadingClose();
			return true;
		}
		return false;
	}

	@JavascriptInterface
	public void onLoadingClose() {
		getFzView().getControllerMain().cancelNotHidden();
		dismissLater();
		getFzView().getObservable().notifyClosed();
		logger.log(Level.FINE,"onLoadingClose");
	}
}
