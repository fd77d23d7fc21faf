/*
 * Prepares an image share in the background, then opens the system share chooser. doInBackground
 * expects the Intent as its first parameter. prepareShareIntent fetches an http or ftp image, or
 * decodes a base64 data URI, into an app file and attaches it as the stream. onPostExecute runs on
 * the UI thread: it executes the optional callback script in the hidden view, then starts the
 * chooser.
 */
package com.elravo.fzmobile.fzview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.elravo.fzmobile.ChooserStrings;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;

import org.apache.commons.io.IOUtils;

class ShareImageTask extends AsyncTask {
	private final Uri uri;
	private final String callbackScript;
	final FzClientController owner;

	ShareImageTask(FzClientController parent, Uri uri, String callbackScript) {
		this.owner = parent;
		this.uri = uri;
		this.callbackScript = callbackScript;
	}
	
	@SuppressLint("WorldReadableFiles")
	protected Intent prepareShareIntent(Intent... params) {
		Intent intent = params[0];
		Uri sharedUri = null;
		
		// startsWith also matches https and ftps; any other scheme leaves the intent unchanged.
		if (uri.getScheme().startsWith("http") || uri.getScheme().startsWith("ftp")) {
			String saveIn = "SharedImage." + MimeTypeMap.getFileExtensionFromUrl(uri.toString());
			try  {
                InputStream  is = new URL(uri.toString()).openStream();
                // Opened world-readable so the app chosen for sharing can read the file URI. The
                // name is reused, so each share overwrites the last file with the same extension.
                FileOutputStream fos = owner.getContext().openFileOutput(saveIn, Context.MODE_WORLD_READABLE);
                IOUtils.copy(is, fos);
                is.close();
                fos.close();
                sharedUri = Uri.fromFile(owner.getContext().getFileStreamPath(saveIn));
    		} catch(FileNotFoundException ex) {
    			owner.logger.log(Level.SEVERE, "File not found "  + saveIn);
    			ex.printStackTrace();
    		} catch(MalformedURLException ex) {
    			owner.logger.log(Level.SEVERE, "Bad url format " + uri);
    			ex.printStackTrace();
    		} catch(IOException ex) {
    			owner.logger.log(Level.SEVERE, "I/O Error on get data from url " + uri);
    			ex.printStackTrace();
    		} catch (Exception ex) {
    			owner.logger.log(Level.SEVERE, "Some error on get data from url " + uri);
    			ex.printStackTrace();
    		}
		} else if (uri.getScheme().equals("data")) {
			String saveIn = "SharedImage";
			try {
				String dataUri = uri.toString();
				// Example: data:image/png;base64,AAAA becomes image/png, then the separator, then
				// AAAA. parts[0] is image/png, which gives SharedImage.png, and parts[1] is the
				// payload to decode.
				String typeAndData = dataUri.replaceFirst("data:(\\S+)/(\\S+);base64,","$1/$2" + "#%#%#%");
				String[] parts = typeAndData.split("#%#%#%");
				saveIn = saveIn + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(parts[0]);
				byte[] decodedString = Base64.decode(parts[1], Base64.DEFAULT);
				ByteArrayInputStream is = new ByteArrayInputStream(decodedString);
				FileOutputStream fos = owner.getContext().openFileOutput(saveIn, Context.MODE_WORLD_READABLE);
				IOUtils.copy(is, fos);
				is.close();
				fos.close();
				sharedUri = Uri.fromFile(owner.getContext().getFileStreamPath(saveIn));
			} catch(FileNotFoundException ex) {
				owner.logger.log(Level.SEVERE, "File not found "  + saveIn);
				ex.printStackTrace();
			} catch (Exception ex) {
				owner.logger.log(Level.SEVERE, "Some error on get data from base64string " + uri);
				ex.printStackTrace();
			}
		}
		
		// After any failure the intent goes out without a stream or type, and the chooser still
		// opens.
		if(sharedUri != null) {
			intent.putExtra(Intent.EXTRA_STREAM, sharedUri);
			intent.setType("image/*");
		}
		return intent;
	}
	
	protected void launchShareChooser(Intent intent) {
		// The callback runs before the chooser starts, whether or not a file was attached.
		if (null != callbackScript && callbackScript.length() > 0) {
			owner.getFzView().getControllerHidden().executeScript(callbackScript);
		}
		owner.getContext().startActivity(Intent.createChooser(intent, ChooserStrings.getString(ChooserStrings.SHARE)));		
	}

	@Override
	protected Object doInBackground(Object... params) {
		return prepareShareIntent((Intent) params[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		launchShareChooser((Intent) result);
	}
}
