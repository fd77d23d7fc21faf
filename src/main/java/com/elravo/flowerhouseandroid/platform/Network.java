/*
 * Bridges native code to Android networking. makeRequest runs an HTTP request off the main thread
 * and reports the result back through nativeRequestDone or nativeRequestError, keyed by the
 * caller's reqId. isOnline reports connectivity as 1 or 0. reportCrashes uploads crash files one
 * at a time as multipart posts. All three read the static activity stored by registerClass, so
 * registerClass must be called first. A redirected request re-enters makeRequest with the new
 * address and the same reqId, and each accepted crash upload re-enters reportCrashes until no file
 * is left.
 */
package com.elravo.flowerhouseandroid.platform;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Random;

public class Network {
	static final String TAG = Network.class.getSimpleName();
	static final String NETWORK_ERROR_MSG = "Bad HTTP status";

	/**
	 * Upper bound in bytes for an uploadable crash file: 2*1024*1024 = 2097152. Larger files are
	 * deleted without being sent.
	 */
	static final int MaxCrashLogSize = 2*1024*1024;
	/**
	 * Field containing the Activity instance.
	 */
	static Activity mainActivity_ = null;

	/**
	 * Stores the Activity instance.
	 */
	public static void registerClass(Activity a)
	{
		mainActivity_ = a;
	}

	/**
	 * Returns 1 when an active network exists and is connected, and 0 otherwise, including when
	 * there is no active network at all.
	 */
	public static int isOnline()
	{
		ConnectivityManager cm =
				(ConnectivityManager)mainActivity_.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		boolean connected = netInfo != null && netInfo.isConnected();

		return connected?1:0;
	}

	/**
	 * Starts one request and returns at once. At most one native callback follows for this reqId,
	 * and none from this task if a redirect hands the request on. data must be non-null, and an
	 * empty array sends no body. A non-empty file turns the body into multipart form data. The
	 * AsyncTask is built and started inside runOnUiThread because AsyncTask is meant to be created
	 * and executed on the main thread.
	 */
	static void makeRequest(final int reqId, final String address, final String method, final byte[] data, final byte[] file) {
		mainActivity_.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AsyncTask<Void, Void, byte[]> task = new AsyncTask<Void, Void, byte[]>() {
					// Written by doInBackground and read by onPostExecute to build the error
					// callback. statusCode stays -1 when the connection fails before any response
					// arrives.
					int statusCode;
					String errorMsg;
					// Set when a redirect was passed to a new makeRequest call, so this task stays
					// silent and only the follow-up request reports to native code.
					boolean moved = false;

					@Override
					protected byte[] doInBackground(Void... params) {
						statusCode = -1;
						errorMsg = "error";
						byte[] ret = null;
						HttpURLConnection urlConnection = null;
						try {
							URL url = new URL(address);
							urlConnection = (HttpURLConnection) url.openConnection();
							urlConnection.setConnectTimeout(5000);
							urlConnection.setRequestMethod(method);
							urlConnection.setInstanceFollowRedirects(true);

							// This static setter changes the default for HttpURLConnection
							// instances created later in the process, not for this connection,
							// whose own setting was made on the line above.
							HttpURLConnection.setFollowRedirects(false);

							if (data.length > 0) {
								ByteArrayOutputStream bos = new ByteArrayOutputStream();

								bos.write(data);

								urlConnection.setDoOutput(true);

								if(file.length > 0) {
									String boundary = "------------------------------illusion";
									urlConnection.setRequestProperty("Content-Type", String.format("multipart/form-data; boundary=%s", boundary));
									final Charset UTF_8 = Charset.forName("UTF-8");

									// data is parsed as form text: it is split on '&', then each
									// piece is split once on '='. So "a=1&b=x=y" gives part a with
									// "1" and part b with "x=y". A piece without '=' makes kv[1]
									// throw, and the catch below turns that into an error
									// callback. Values are copied as they are, without
									// URL-decoding.
									String [] s = new String(data, UTF_8).split("&");
									for(int i = 0; i < s.length; i++) {
										String [] kv = s[i].split("=", 2);
										bos.write(String.format("\r\n--%s\r\n", boundary).getBytes(UTF_8));
										bos.write(String.format("Content-Disposition: form-data; name=\"%s\"\r\n", kv[0]).getBytes(UTF_8));
										bos.write("Content-Type: text/plain\r\n\r\n".getBytes(UTF_8));
										bos.write(kv[1].getBytes(UTF_8));
									}
									bos.write(String.format("\r\n--%s\r\n", boundary).getBytes(UTF_8));
									// The file goes last, as a part named file, followed by the
									// closing boundary that ends with two dashes.
									bos.write("Content-Disposition: form-data; name=\"file\"; filename=\"backup.amf3.gz\"\r\n".getBytes(UTF_8));
									bos.write("Content-Type: application/octet-stream\r\n\r\n".getBytes(UTF_8));
									bos.write(file);
									bos.write(String.format("\r\n--%s--\r\n", boundary).getBytes(UTF_8));
								}
								else {
									urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
									// The body here is exactly data, so its length is the content
									// length.
									urlConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
								}

								OutputStream os = urlConnection.getOutputStream();
								os.write(bos.toByteArray());
								os.close();
							}
							statusCode = urlConnection.getResponseCode();
							// A 301 or 302 with a new Location starts a fresh request with the
							// same reqId and arguments, and this task ends without a callback. A
							// missing Location, or one equal to the current address, is not
							// followed. moved then stays false, so native code gets an error with
							// the 3xx status and the message "error".
							if( statusCode == HttpURLConnection.HTTP_MOVED_PERM || statusCode == HttpURLConnection.HTTP_MOVED_TEMP )
							{
								String location = urlConnection.getHeaderField("Location");
								if( location == null || location.equals(address) )
									return null;

								makeRequest(reqId, location, method, data, file);

								moved = true;
								return null;
							}
							// Any other status except 200, including other 2xx codes, is reported
							// as an error with NETWORK_ERROR_MSG and the status code.
							if (statusCode != HttpURLConnection.HTTP_OK) {
								Log.e(TAG, "Bad HTTP status! " + statusCode);
								errorMsg = NETWORK_ERROR_MSG;
								return null;
							}
							InputStream in = urlConnection.getInputStream();

							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							byte[] buf = new byte[1024]; // Android recommended size

							boolean quit = false;
							int len;
							// Reads until read returns -1, appending a chunk only when it is not
							// the end marker. For example, a 2500-byte body may arrive as 1024 +
							// 1024 + 452 bytes.
							do {
								len = in.read(buf);
								if( len == -1 ) {
									quit = true;
								}

								if( quit == false )
									bos.write(buf, 0, len);

							} while( !quit );

							ret = bos.toByteArray();

							bos.flush();
							bos.close();
							in.close();
						} catch (Exception e) {
							Log.e( TAG, "Connection problems!" );
							e.printStackTrace();
							errorMsg = e.getLocalizedMessage();
							ret = null;
						} finally {

							// Runs on every path, including the early returns for redirects and
							// bad statuses.
							if (urlConnection != null)
								urlConnection.disconnect();
						}
						return ret;
					}

					@Override
					protected void onPostExecute(final byte[] ret) {
						// A null result means failure. A successful empty body gives an empty
						// array, not null, so it still reaches nativeRequestDone.
						if(!moved) {
							mainActivity_.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(ret == null) {
										nativeRequestError(reqId, statusCode, errorMsg);
									}
									else {
										nativeRequestDone(reqId, ret);
									}
								}
							});
						}
					}
				};
				// From Honeycomb on, the thread pool executor lets several requests run in
				// parallel. Otherwise the default executor would run them one after another.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					task.execute();
			}
		});
	}

	/**
	 * Uploads one crash file per call and, when the server answers 200, deletes it and calls
	 * itself again for the next file. With no connection, no directory or no matching files, it
	 * only logs. Only names ending in .dmp or .stacktrace are considered, and the listing and size
	 * checks run on the main thread.
	 */
	public static void reportCrashes(final String path, final String url) {
		Log.d(TAG, "reportCrashes: " + path);
		if(isOnline() != 0) {
			mainActivity_.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final File dir = new File(path);
					if (dir.exists() && dir.isDirectory()) {
						FilenameFilter filter = new FilenameFilter() {
							@Override
							public boolean accept(File dir, String filename) {
								return filename.endsWith(".dmp") || filename.endsWith(".stacktrace");
							}
						};

						File[] files = dir.listFiles(filter);
						if(files.length != 0) {
							File file = null;
							// oversized crash files are deleted, the first small enough one is sent
							for (int i = 0; i < files.length; i++) {
								file = files[i];
								// Example: with files of 3 MB, 1 MB and 500 KB listed in that
								// order, the 3 MB file is deleted and the 1 MB file is chosen. The
								// 500 KB file waits for a later call.
								if(file.length() <= MaxCrashLogSize)
									break;
								file.delete();
								file = null;
							}
							// Reached when every listed file was too large and has been deleted.
							if(file == null) {
								Log.d(TAG, "no crashes - good file");
								return ;
							}

							final File crashFile = file;

							AsyncTask<File, Void, File> task = new AsyncTask<File, Void, File>() {
								int statusCode;

								@Override
								protected File doInBackground(File... filesIn) {
									// Stays 0 unless the upload gets a response. So a failed read,
									// missing game info or a failed connection never leads to
									// deletion or to the next round in onPostExecute.
									statusCode = 0;
									File file = filesIn[0];
									byte[] buf = null;
									try {
										InputStream is = new FileInputStream(file);
										ByteArrayOutputStream bos = new ByteArrayOutputStream();
										byte[] readBuf = new byte[1024]; // Android recommended size

										boolean quit = false;
										int len;
										do {
											len = is.read(readBuf);
											if( len == -1 ) {
												quit = true;
											}

											if( quit == false )
												bos.write(readBuf, 0, len);

										} while( !quit );

										buf = bos.toByteArray();
										is.close();

									}
									catch (Exception e){
										e.printStackTrace();
										buf = null;
									}

									// An unreadable file is deleted and null is returned.
									// onPostExecute then sees status 0 and stops the chain.
									if(buf == null) {
										file.delete();
										file = null;
										return file;
									}

									// Without game info the file stays on disk for a later call.
									Platform.GameInfo gi = Platform.getGameInfo();
									if(gi == null)
										return null;

									HttpURLConnection urlConnection = null;
									try {
										URL uploadUrl = new URL(url);
										urlConnection = (HttpURLConnection) uploadUrl.openConnection();
										urlConnection.setConnectTimeout(5000);
										urlConnection.setRequestMethod("POST");

										ByteArrayOutputStream bos = new ByteArrayOutputStream();
										urlConnection.setDoOutput(true);


										Random rand = new Random();
										// The boundary is 27 dashes plus two random ints, each
										// written as eight uppercase hex digits. For example, 26
										// and -1 give 0000001A and FFFFFFFF, so the boundary
										// changes with each upload.
										String boundary = String.format("---------------------------%08X%08X", rand.nextInt(), rand.nextInt());
										urlConnection.setRequestProperty("Content-type", String.format("multipart/form-data; boundary=%s", boundary));
										final Charset UTF_8 = Charset.forName("UTF-8");

										// Each field part is a boundary line, a disposition
										// header, a blank line, the value and a CRLF. URLEncoder
										// leaves these plain field names unchanged, and only the
										// model value is itself URL-encoded.
										bos.write(String.format("--%s\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n",
												boundary,
												URLEncoder.encode("guid", UTF_8.name()),
												gi.androidID
										).getBytes(UTF_8));
										bos.write(String.format("--%s\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n",
												boundary,
												URLEncoder.encode("IDFV", UTF_8.name()),
												"null"
										).getBytes(UTF_8));
										bos.write(String.format("--%s\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n",
												boundary,
												URLEncoder.encode("ver", UTF_8.name()),
												gi.version
										).getBytes(UTF_8));
										bos.write(String.format("--%s\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n",
												boundary,
												URLEncoder.encode("prod", UTF_8.name()),
												gi.packageName
										).getBytes(UTF_8));
										bos.write(String.format("--%s\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n",
												boundary,
												URLEncoder.encode("IDFA", UTF_8.name()),
												"null"
										).getBytes(UTF_8));
										bos.write(String.format("--%s\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n",
												boundary,
												URLEncoder.encode("OpenUDID", UTF_8.name()),
												gi.openUDID
										).getBytes(UTF_8));
										bos.write(String.format("--%s\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n",
												boundary,
												URLEncoder.encode("ptime", UTF_8.name()),
												"51000"
										).getBytes(UTF_8));
										bos.write(String.format("--%s\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n",
												boundary,
												URLEncoder.encode("platform", UTF_8.name()),
												"Android"
										).getBytes(UTF_8));
										bos.write(String.format("--%s\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n",
												boundary,
												URLEncoder.encode("model", UTF_8.name()),
												URLEncoder.encode(gi.model, UTF_8.name())
										).getBytes(UTF_8));
										// The dump bytes go in a file part named
										// upload_file_minidump with the fixed filename
										// minidump.dmp, whatever the local file is called.
										bos.write(String.format("--%s\r\nContent-Disposition: form-data; name=\"%s\"; filename=\"minidump.dmp\"\r\nContent-Type: application/octet-stream\r\n\r\n",
												boundary,
												URLEncoder.encode("upload_file_minidump", UTF_8.name())).getBytes(UTF_8));
										bos.write(buf);
										bos.write(String.format("\r\n--%s--\r\n",boundary).getBytes(UTF_8));

										OutputStream os = urlConnection.getOutputStream();
										os.write(bos.toByteArray());
										os.close();

										// Any status is stored, but onPostExecute counts only 200
										// as delivered. A file answered with any other code stays
										// on disk, and the chain stops.
										statusCode = urlConnection.getResponseCode();
										return file;
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										if (urlConnection != null)
											urlConnection.disconnect();
									}
									return file;
								}

								@Override
								protected void onPostExecute(final File file) {
									// file is non-null here, because status 200 can only be set
									// after the read succeeded. The recursive call checks
									// connectivity again and picks the next file.
									if(statusCode == HttpURLConnection.HTTP_OK) {
										Log.d(TAG, "crash file sended and deleted. name: " + file.getName());
										file.delete();
										reportCrashes(path, url);
									}
								}
							};
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
								task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, crashFile);
							else
								task.execute(crashFile);
						}
						else
							Log.d(TAG, "no crashes - no files");
					}
					else
						Log.d(TAG, "no crashes - no folder");
				}
			});
		}
	}

	/**
	 * Implemented in native code. makeRequest calls one of these per reqId, on the main thread.
	 */
	public static native void nativeRequestDone(int reqId, byte[] resp);
	public static native void nativeRequestError(int reqId, int code, String errMsg);
}
