package com.elravo.fzmobile.fzview;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

/**
 * The portal view's bridge to the game's engine: the script resources that event pages ask for
 * are fetched into local files and handed to the engine.
 */
public final class NativeHelper {
	static final Logger logger = Logger.getLogger("NativeHelper");
	private static volatile FzView shareableView;
	private static final AtomicInteger activeScripts = new AtomicInteger();

	public static void setShareableView(FzView view) {
		shareableView = view;
	}

	/** True while a script resource is being fetched for the engine. */
	public static boolean isScriptActive() {
		return activeScripts.get() > 0;
	}

	/**
	 * Fetches the resources (paths on the portal host, comma-separated) into local files, on a
	 * thread of its own, then has the engine run the script.
	 */
	public static void runScriptResource(String resources, String scriptName) {
		final FzView view = shareableView;
		if (view == null) {
			logger.warning("No portal view for script " + scriptName);
			return;
		}
		final ResourceLoadTask task = new ResourceLoadTask(new ArrayList<String>(Arrays.asList(resources.split(","))),
				view.getHost(), scriptName, view);
		activeScripts.incrementAndGet();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} finally {
					activeScripts.decrementAndGet();
				}
			}
		}).start();
	}

	/** The local copy of a portal resource, under the app's files; null if the URL has no path. */
	public static File getLocalFile(String url) {
		FzView view = shareableView;
		String path;
		try {
			path = URI.create(url).getPath();
		} catch (IllegalArgumentException e) {
			return null;
		}
		if (view == null || path == null || path.isEmpty()) {
			return null;
		}
		File file = new File(view.getContext().getFilesDir(), "fzresources" + path);
		file.getParentFile().mkdirs();
		return file;
	}

	/** Has the engine run the script; 0 means it can't yet. */
	public static native int nativeRunScriptResource(String scriptName);
}
