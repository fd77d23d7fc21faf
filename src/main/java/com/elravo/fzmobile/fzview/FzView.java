/*
 * A FrameLayout that stacks five web views (hidden, event, main, a loading page with a progress
 * spinner, and a notification view on top), hands each to its own controller and binds FzService
 * for host and listener calls. Loads and reloads are posted to the UI thread as tasks, so callers
 * may invoke them from any thread. While attached to a window it registers a receiver for push
 * broadcasts, turns each accepted broadcast into an HTML snippet and passes it to the hidden web
 * view's script. Detaching marks the view dead, unbinds the service and stops the notification
 * controller.
 */
package com.elravo.fzmobile.fzview;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.common.ObservableView;
import com.elravo.fzmobile.fzview.observer.FzObserver;
import com.elravo.fzmobile.fzview.observer.ObserverRegistry;
import com.elravo.fzmobile.service.FzService;
import com.elravo.fzmobile.service.FzServiceInterface;
import com.elravo.fzmobile.service.FzServiceListener;
import com.elravo.fzmobile.util.AppUtils;
import com.elravo.fzmobile.util.PreferenceStore;
import com.elravo.fzmobile.webview.FzNotificationWebView;
import com.elravo.fzmobile.webview.FzWebView;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class FzView extends FrameLayout implements ObservableView
{
	/**
	 * These values equal the platform's View layer type constants (none 0, software 1, hardware
	 * 2), so they can be passed straight to setLayerType.
	 */
	public final static int LAYER_TYPE_NONE = 0;
	public final static int LAYER_TYPE_HARDWARE = 2;
	public final static int LAYER_TYPE_SOFTWARE = 1;

	public final static String JAVASCRIPT_OBJECT_NAME = "FzClient";

	private NotificationReceiver receiver;

	private Handler handler;

	private FrameLayout loadingWrapper;

	volatile String url;
	EventViewController controllerEvent;

	MainFzViewController controllerMain;
	HiddenFzViewController controllerHidden;
	RequestQueueController controllerNotification;
	LoadingFzViewController controllerLoading;

	private FzController controller;
	volatile FzServiceInterface fzService;

	FzWebView webViewEvent;
	FzWebView webViewMain;
	FzWebView webViewHidden;
	FzWebView webViewLoading;
	FzWebView webViewNotification;

	private ProgressBar progressLoading;

	/**
	 * Cleared in onDetachedFromWindow before the service is unbound, so code polling isAlive can
	 * tell the view is being torn down.
	 */
	private volatile boolean alive = true;

	private ServiceConnection serviceConnection = new FzServiceConnection(this);

	/**
	 * Set once wrapWebViews has run, so setRotatable wraps the web views at most once per view.
	 */
	private boolean rotated = false;

	volatile Constants.Location location;
	volatile Constants.Location pendingLocation = null;
	final Logger logger = Logger.getLogger("FzView");

	/**
	 * Written in onLayout, which may run on the UI thread, and read through the getters, hence
	 * volatile.
	 */
	private volatile int heightMeasured = 0;
	private volatile int widthMeasured = 0;

	ObserverRegistry observable = new ObserverRegistry();

	private FzServiceListener.ServiceCallback serviceListener = new FzServiceListenerImpl(this);

	public FzView(final Context context)
	{
		super(context);
		init();
	}

	public FzView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	/**
	 * Precondition: fzService must already be assigned; a RemoteException is only logged, leaving
	 * the listener unregistered.
	 */
	final void registerServiceListener()
	{
		try
		{
			fzService.addListener(serviceListener);
		}
		catch (final RemoteException ex)
		{
			logger.log(Level.SEVERE, "RemoteException occured while addition of listener", ex);
		}
	}

	/**
	 * The token is forwarded before it is deleted, so a pending token is sent once and then
	 * cleared from preferences; with no stored token nothing happens.
	 */
	final void sendPendingPushToken()
	{
		final String token = PreferenceStore.getString(getContext(), Constants.PUSH_TOKEN, null);
		if (token != null)
		{
			getController().updatePushToken(token);
			PreferenceStore.remove(getContext(), Constants.PUSH_TOKEN);
		}
	}

	/**
	 * For the main and loading web views, each not yet wrapped is removed from its parent at once,
	 * wrapped in a DelegatingView that keeps the old layout params, and handed with its former
	 * child index and focus state to a task posted to this view's queue.
	 */
	private void wrapWebViews()
	{
		for (final View view : new View[]
		{
			getWebViewMain(), getWebViewLoading()
		})
		{
			if (view != null && !(view instanceof DelegatingView))
			{
				final boolean hasFocus = view.hasFocus();
				final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				final ViewGroup parent = (ViewGroup) view.getParent();
				final int indexOfChild = parent.indexOfChild(view);
				parent.removeView(view);
				final DelegatingView delegate = new DelegatingView(getContext(), (FzWebView) view);
				delegate.setLayoutParams(layoutParams);
				post(new WrapWebViewsTask(this, parent, delegate, indexOfChild, hasFocus));
			}
		}

		// The layer type switch also reaches the five web views through the overridden
		// setLayerType.
		setLayerType(LAYER_TYPE_SOFTWARE, null);

		rotated = true;
	}

	/**
	 * FrameLayout draws later children on top, so the add order below fixes the stacking: hidden,
	 * event, main, loading wrapper, then notification highest.
	 */
	private void init()
	{
		controller = new FzController(this);
		final FrameLayout layout = new FrameLayout(getContext());
		addView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		final LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		handler = new Handler(Looper.getMainLooper());

		webViewHidden = new FzWebView(getContext());
		webViewHidden.setVisibility(View.INVISIBLE);
		layout.addView(webViewHidden, params);

		webViewEvent = new FzWebView(getContext());
		webViewEvent.setVisibility(View.INVISIBLE);
		layout.addView(webViewEvent, params);

		webViewMain = new FzWebView(getContext());
		webViewMain.setVisibility(View.INVISIBLE);
		layout.addView(webViewMain, params);

		loadingWrapper = new FrameLayout(getContext());
		// Hiding the wrapper hides both the loading web view and the spinner inside it, so neither
		// needs its own visibility here.
		loadingWrapper.setVisibility(View.INVISIBLE);
		layout.addView(loadingWrapper, params);

		webViewLoading = new FzWebView(getContext());
		loadingWrapper.addView(webViewLoading, params);

		progressLoading = new ProgressBar(getContext());
		final FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		loadingWrapper.addView(progressLoading, progressParams);

		webViewNotification = new FzNotificationWebView(getContext());
		webViewNotification.setVisibility(View.INVISIBLE);
		layout.addView(webViewNotification, params);

		rotated = false;

		// In a layout editor preview only the views are built; controllers, service binding and
		// the receiver are skipped, which is why the window callbacks check isInEditMode too.
		if (!isInEditMode())
		{
			//init controllers
			controllerEvent = new EventViewController(this);
			controllerMain = new MainFzViewController(this);
			controllerHidden = new HiddenFzViewController(this);
			controllerNotification = new RequestQueueController(this);
			controllerLoading = new LoadingFzViewController(this);

			webViewEvent.setListener(controllerEvent);
			webViewMain.setListener(controllerMain);
			webViewHidden.setListener(controllerHidden);
			webViewNotification.setListener(controllerNotification);

			//bindService
			getContext().bindService(new Intent(getContext(), FzService.class), serviceConnection, Context.BIND_AUTO_CREATE);

			receiver = new NotificationReceiver();
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * Uses the main-looper handler, which posts even while the view is not attached, unlike the
	 * view's own post used by loadLocation.
	 */
	final void reload()
	{
		postOnUiThread(new ReloadTask(this));
	}

	void load()
	{
		loadLocation(null, null);
	}

	void load(Constants.Location location)
	{
		loadLocation(location, null);
	}

	/**
	 * A null location falls back to PAGE_EMPTY, so the posted task never receives null for it;
	 * defaultArea may stay null.
	 */
	void loadLocation(Constants.Location location, final String defaultArea)
	{
		if (location == null)
			location = Constants.Location.PAGE_EMPTY;
		post(new LoadLocationTask(this, location, defaultArea));
	}

	void postOnUiThread(final Runnable runnable)
	{
		handler.post(runnable);
	}

	public void addObserver(final FzObserver observer)
	{
		observable.addObserver(observer);
	}

	/**
	 * Casts without a check, so passing anything but an FzObserver throws ClassCastException.
	 */
	@Override
	public void addObserver(final Object observer)
	{
		addObserver((FzObserver) observer);
	}

	public FzController getController()
	{
		return controller;
	}

	EventViewController getControllerEvent()
	{
		return controllerEvent;
	}

	HiddenFzViewController getControllerHidden()
	{
		return controllerHidden;
	}

	LoadingFzViewController getControllerLoading()
	{
		return controllerLoading;
	}

	MainFzViewController getControllerMain()
	{
		return controllerMain;
	}

	RequestQueueController getControllerNotification()
	{
		return controllerNotification;
	}

	FzServiceInterface getFzService()
	{
		return fzService;
	}

	int getHeightMeasured()
	{
		return heightMeasured;
	}

	/**
	 * Any failure, including fzService not yet bound (a caught NullPointerException) or a
	 * malformed host string, is logged and yields null, so callers must check the result.
	 */
	public URI getHost()
	{
		URI uri = null;
		try
		{
			uri = new URI(fzService.getHost());
		}
		catch (final Exception ex)
		{
			logger.log(Level.SEVERE, "Unexpected exception at FzView.getHost", ex);
		}
		return uri;
	}

	View getLoadingWrapper()
	{
		return loadingWrapper;
	}

	public ObserverRegistry getObservable()
	{
		return observable;
	}

	ProgressBar getProgressLoading()
	{
		return progressLoading;
	}

	FzWebView getWebViewEvent()
	{
		return webViewEvent;
	}

	FzWebView getWebViewHidden()
	{
		return webViewHidden;
	}

	FzWebView getWebViewLoading()
	{
		return webViewLoading;
	}

	FzWebView getWebViewMain()
	{
		return webViewMain;
	}

	FzWebView getWebViewNotification()
	{
		return webViewNotification;
	}

	int getWidthMeasured()
	{
		return widthMeasured;
	}

	public boolean isAlive()
	{
		return alive;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		controllerMain.forwardActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (!isInEditMode())
		{
			// Only senders holding that permission can deliver to this receiver; it is registered
			// on every attach and unregistered on detach.
			getContext().registerReceiver(receiver, receiver.createIntentFilter(), "com.google.android.c2dm.permission.SEND", null);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		if (!isInEditMode())
		{
			// The flag is cleared first so other code sees the view as dead before the service
			// connection goes away.
			alive = false;
			getContext().unbindService(serviceConnection);
			try
			{
				// unregisterReceiver throws when the receiver is not registered, so the exception
				// is swallowed and teardown continues.
				getContext().unregisterReceiver(receiver);
			}
			catch (final Exception ex)
			{
				//nothing to do here
			}
			controllerNotification.stop();
		}

		super.onDetachedFromWindow();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		// The short-circuit means onBackPressed is only asked on a back key down; if it returns
		// false, the event falls through to the default handling.
		final boolean handled = (event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_BACK) && getController().onBackPressed();
		return handled || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b)
	{
		// Every child is laid out at the full size of this view, ignoring margins and gravity, and
		// the measured size is stored for the controllers.
		if (!isInEditMode())
		{
			for (int i = 0; i < getChildCount(); i++)
			{
				getChildAt(i).layout(0, 0, r - l, b - t);
			}
			widthMeasured = getMeasuredWidth();
			heightMeasured = getMeasuredHeight();
		}
	}

	public void onPause()
	{
		try
		{
			if (fzService != null)
				fzService.onPause();
		}
		catch (final RemoteException ex)
		{
			logger.log(Level.SEVERE, "FzService onPause remote exception", ex);
		}
		controllerHidden.pauseSdk();
	}

	public void onResume()
	{
		try
		{
			// onResume is sent only when the service reports itself paused, so a second resume
			// does not reach it.
			if (fzService != null)
				if (fzService.isPaused())
					fzService.onResume();
		}
		catch (final RemoteException ex)
		{
			logger.log(Level.SEVERE, "FzService onResume remote exception", ex);
		}
		controllerHidden.resumeSdk();
	}

	public void removeObserver(final FzObserver observer)
	{
		observable.removeObserver(observer);
	}

	@Override
	public void removeObserver(final Object observer)
	{
		removeObserver((FzObserver) observer);
	}

	@SuppressLint(
			{
				"NewApi", "Override"
			})
	@Override
	public void setLayerType(final int layerType, final Paint paint)
	{
		// The web view fields are null until init creates them, so a call made earlier only
		// changes this view's own layer.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			super.setLayerType(layerType, paint);
			if (webViewEvent != null)
				webViewEvent.setLayerType(layerType, paint);
			if (webViewLoading != null)
				webViewLoading.setLayerType(layerType, paint);
			if (webViewMain != null)
				webViewMain.setLayerType(layerType, paint);
			if (webViewHidden != null)
				webViewHidden.setLayerType(layerType, paint);
			if (webViewNotification != null)
				webViewNotification.setLayerType(layerType, paint);
		}
	}

	public void setRotatable(final boolean rotatable)
	{
		if (rotatable && !rotated)
		{
			wrapWebViews();
		}
	}

	public void setShareable(final boolean shareable)
	{
		// Passing null clears the shareable view; passing true registers this view.
		NativeHelper.setShareableView(shareable ? this : null);
	}

	private class NotificationReceiver extends BroadcastReceiver
	{
		private static final String TAG = "FzBroadcastReceiver";
		/**
		 * Width in CSS pixels of the notification icon and the threshold for downsampling in
		 * encodeImage.
		 */
		private static final int MAX_ICON_SIZE = 20;

		private String encodeImage(final String imageUrl, final Context context)
		{
			String encodedImage = "";
			final Uri imgUri = Uri.parse(imageUrl);
			final String scheme = imgUri.getScheme();
			if ("res".equalsIgnoreCase(scheme))
			{
				try
				{
					final List<String> segments = imgUri.getPathSegments();
					final String imgName = segments.get(1);
					final String imgType = segments.get(0);
					final BitmapFactory.Options options = new BitmapFactory.Options();
					// The first decode reads only the bounds, so the loop can pick a sample size
					// without loading pixels.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeResource(getResources(),
							getResources().getIdentifier(imgName, imgType, context.getPackageName()),
							options);
					int sample = 1;
					// Halving continues while both sides stay above 20, e.g. 100x80: sample 1, 2,
					// then 4 gives 25x20 and stops; inSampleSize becomes 2, decoding 50x40, so the
					// bitmap stays at or above icon size and CSS shrinks it.
					while (options.outWidth / sample > MAX_ICON_SIZE && options.outHeight / sample > MAX_ICON_SIZE)
					{
						sample *= 2;
					}
					options.inJustDecodeBounds = false;
					// When the loop never runs, sample / 2 is 0, which BitmapFactory treats as 1.
					options.inSampleSize = sample / 2;

					final Bitmap loadedImage = BitmapFactory.decodeResource(
							getResources(),
							getResources().getIdentifier(imgName, imgType, context.getPackageName()),
							options);
					final ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
					// PNG is lossless, so the quality argument has no effect.
					loadedImage.compress(Bitmap.CompressFormat.PNG, 87, byteArrayOS);
					// Newlines inserted by Base64.DEFAULT are stripped so the data fits inside a
					// single-line CSS url() and JavaScript literal.
					encodedImage = Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT).replace("\n", "");
				}
				catch (final Exception e)
				{
					e.printStackTrace();
				}
			}
			return encodedImage;
		}

		/**
		 * Makes a value safe inside a double-quoted string in an inline script: a"b becomes a\"b,
		 * null becomes empty, and <, > and & become unicode escapes so the text cannot end the
		 * script element; U+2028 and U+2029 are escaped because older JavaScript treats them as
		 * line breaks.
		 */
		private String escapeScriptString(final String value)
		{
			if (value == null)
				return "";
			final StringBuilder sb = new StringBuilder(value.length());
			for (int i = 0; i < value.length(); i++)
			{
				final char c = value.charAt(i);
				switch (c)
				{
					case '\\':
						sb.append("\\\\");
						break;
					case '"':
						sb.append("\\\"");
						break;
					case '\'':
						sb.append("\\'");
						break;
					case '\n':
						sb.append("\\n");
						break;
					case '\r':
						sb.append("\\r");
						break;
					case '<':
						sb.append("\\u003c");
						break;
					case '>':
						sb.append("\\u003e");
						break;
					case '&':
						sb.append("\\u0026");
						break;
					case '\u2028':
						sb.append("\\u2028");
						break;
					case '\u2029':
						sb.append("\\u2029");
						break;
					default:
						sb.append(c);
				}
			}
			return sb.toString();
		}

		public IntentFilter createIntentFilter()
		{
			final String pkg = getContext().getPackageName();
			final IntentFilter intentFilter = new IntentFilter("com.google.android.c2dm.intent.RECEIVE");
			// The category limits delivery to messages addressed to this package name.
			intentFilter.setPriority(10);
			intentFilter.addCategory(pkg);
			return intentFilter;
		}

		@Override
		public final void onReceive(final Context context, final Intent intent)
		{
			String message = "";
			String imgTag = "";
			final StringBuilder hashSource = new StringBuilder();
			String scriptTag = "";
			Log.v(TAG, "onReceive: " + intent.getAction());
			// Either a message_type extra or the expected sender passes this check, but only the
			// expected sender with fzmessage or alert fills the message; anything else leaves it
			// empty, and nothing is sent to the web view.
			if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())
					&& ((intent.hasExtra("message_type") || (intent.hasExtra("sender") && "funzay".equals(intent.getStringExtra("sender"))))))
			{
				if ((intent.hasExtra("fzmessage") || intent.hasExtra("alert")) && (intent.hasExtra("sender") && "funzay".equals(intent.getStringExtra("sender"))))
				{
					if (intent.hasExtra("fzmessage"))
					{
						message = intent.getStringExtra("fzmessage");
					}
					else if (intent.hasExtra("alert"))
					{
						//workaround for receiving native push messages
						message = intent.getStringExtra("alert");
					}
					// The id passed to hideNotificationById is the hashCode of the raw message
					// followed by the title; when the title extra is absent, getStringExtra
					// returns null and StringBuilder appends the text "null".
					hashSource.append(message);
					if (intent.hasExtra("title"))
					{
						// Only the title is HTML-encoded; the message text is inserted as HTML.
						message = "<span style=\"color:red\">" + TextUtils.htmlEncode(intent.getStringExtra("title")) + "</span> " + message;
					}
					hashSource.append(intent.getStringExtra("title"));

					// An installed target package takes priority over a url extra; each builds a
					// click handler on the notificationBody element that acts and then hides this
					// notification.
					if (intent.hasExtra("package_name") && AppUtils.isPackageInstalled(getContext(), intent.getStringExtra("package_name")))
					{
						scriptTag = ""
								+ "<script>" + "document.getElementById(\"notificationBody\").addEventListener(\"click\", function() {"
								+ FzView.JAVASCRIPT_OBJECT_NAME + ".runApp(\"" + escapeScriptString(intent.getStringExtra("package_name")) + "\");"
								+ FzView.JAVASCRIPT_OBJECT_NAME + ".hideNotificationById(" + hashSource.toString().hashCode() + ");"
								+ "});</script>";
						message += scriptTag;
					}
					else if (intent.hasExtra("url"))
					{
						scriptTag = ""
								+ "<script>" + "document.getElementById(\"notificationBody\").addEventListener(\"click\", function() {"
								+ FzView.JAVASCRIPT_OBJECT_NAME + ".openURL(\"" + escapeScriptString(intent.getStringExtra("url")) + "\");"
								+ FzView.JAVASCRIPT_OBJECT_NAME + ".hideNotificationById(" + hashSource.toString().hashCode() + ");"
								+ "});</script>";
						message += scriptTag;
					}

					if (intent.hasExtra("img_uri"))
					{
						final String imageUri = intent.getStringExtra("img_uri");
						final String base64Image = encodeImage(imageUri, context);
						if (!TextUtils.isEmpty(base64Image))
						{
							imgTag = "<span style=\"background:url("
									+ "data:image/png;base64," + base64Image
									+ ") no-repeat 0 center;"
									+ "position:relative;top:-3px;display:inline-block;margin:0 3px -10px 7px;width:"
									+ MAX_ICON_SIZE + "px;height:24px;background-size:" + MAX_ICON_SIZE + "px auto;\"></span>";
							// The icon is prepended ahead of the title span as well as the text.
							message = imgTag + message;
						}
					}
				}
				if (!TextUtils.isEmpty(message))
				{
					// escape the message for a single-quoted JavaScript string literal
					final String escapedMessage = message.replace("\\", "\\\\").replace("'", "\\'")
							.replace("\n", "\\n").replace("\r", "\\r");
					getControllerHidden().runScript(";Notification.notifyCustom('" + escapedMessage + "');");
				}
			}
		}
	}
}
