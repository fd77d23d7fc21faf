/*
 * Downloads one or more resources into local files, then runs a named native script, retrying
 * while the native side returns 0. Several URLs are fetched in one request to /static/batch with
 * numbered parameters, and a streaming parser splits the response into files. A single URL is
 * copied straight to its local file. Paths holding a .. segment get no local file.
 */
package com.elravo.fzmobile.fzview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;

import org.apache.commons.io.IOUtils;

import com.elravo.fzmobile.http.HttpManager;

class ResourceLoadTask implements Runnable {
	private final ArrayList urls;
	private final URI baseUri;
	private final String scriptName;
	private final FzView view;
	
	ResourceLoadTask(ArrayList urls, URI baseUri, String scriptName, FzView view) {
		this.urls = urls;
		this.baseUri = baseUri;
		this.scriptName = scriptName;
		this.view = view;
	}
	
	private static boolean hasParentSegment(URI uri) {
		// Splits on both slash kinds. normalize() can leave .. segments it cannot collapse, such
		// as a leading one, and those are caught here.
		String path = uri.getPath();
		if (null == path) {
			return false;
		}
		for (String segment : path.split("[/\\\\]")) {
			if ("..".equals(segment)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void run() {
		if (this.urls.size() > 1) {
			HttpManager hm = HttpManager.getInstance();
			// Example: urls a.js and b.css give /static/batch?1=a.js&2=b.css, resolved against
			// baseUri, with the values appended as they are.
			final String batchUrl = baseUri.resolve("/static/batch").toString();
			final StringBuilder urlBuilder = new StringBuilder(batchUrl)
					.append("?");
			for (int i = 0; i < urls.size(); i++) {
				if (i > 0) {
					urlBuilder.append("&");
				}
				urlBuilder.append(Integer.toString(i + 1)).append("=")
						.append(urls.get(i));
			}
			final String finalUrl = urlBuilder.toString();
			File lastFile = null;
			try {
				InputStream inputStream = hm.getRaw(finalUrl).response.getEntity()
						.getContent();
				int readPtr = 0;
				final int bufferSize = 1024;
				final byte EOL = '\n';
				byte[] buffer = new byte[bufferSize];
				byte[] protocolEol = null;
				FileOutputStream fileWriter = null;
				// Expected layout: a first line holding the end marker, then for each file a name
				// line, its bytes, the marker and one more byte. Example with marker --X: the
				// stream --X, newline, a.png, newline, ABC--X, newline writes ABC to the file for
				// a.png. readPtr counts carried-over name bytes while no file is open, and matched
				// marker bytes while a file is open.
				readLoop:
				while (true) {
					int read = inputStream.read(buffer, readPtr, bufferSize
							- readPtr);
					if (read <= 0) {
						// end of stream
						break;
					}
					read += readPtr; // the carried-over marker bytes are data too
					int start = 0; // the position where data can be written
					while (true) {
						int end;
						if (null == protocolEol) {
							// The first line is the marker that ends each file
							for (; start < read && buffer[start] != EOL; start++) {
							}
							// The bytes before the first newline of the first read become the
							// marker.
							protocolEol = Arrays.copyOf(buffer, start);
							end = start + 1;
						} else if (null == fileWriter) {
							// A line naming the next file
							for (end = start; end < read && buffer[end] != EOL; end++) {
							}
							if (end == read) {
								// The name goes on in the next read: carry its bytes over
								for (readPtr = 0; start + readPtr < read; readPtr++) {
									buffer[readPtr] = buffer[start + readPtr];
								}
								continue readLoop;
							}
							readPtr = 0;

							String fileUrl = new String(Arrays.copyOfRange(
									buffer, start, end));

							// The name resolves against baseUri; a name with a .. segment gets no
							// file.
							URI resolved = baseUri.resolve(fileUrl).normalize();
							lastFile = hasParentSegment(resolved) ? null
									: NativeHelper.getLocalFile(resolved
											.toString());
							if (null == lastFile
									|| (!lastFile.exists() && !lastFile
											.createNewFile())
									|| !lastFile.canWrite()) {
								// The file can't be written: stop, unless the buffer is used up
								if (end < read) {
									break readLoop;
								}
								continue readLoop;
							}
							fileWriter = new FileOutputStream(lastFile);
							// Skips the newline that ends the name line.
							end++;
						} else if (start + readPtr == read) {
							// Leftover
							// Move readPtr bytes at the beginning
							for (int i = 0; i < readPtr; i++) {
								buffer[i] = buffer[read - readPtr + i];
							}
							end = start + readPtr;
						} else if (readPtr == 0) {
							// Can write data
							// Try to detect the end of file
							for (; start < read && buffer[start] != protocolEol[0]; start++) {
								fileWriter.write(buffer[start]);
							}
							if (start < read) {
								// Found sign of end of file
								readPtr++;
							}
							end = start;
						} else {
							end = start;
							// Matches further marker bytes. On a mismatch, the held bytes plus the
							// mismatching byte are written as data, and scanning restarts after
							// them.
							while (end + readPtr < read && readPtr > 0
									&& readPtr < protocolEol.length) {
								if (buffer[end + readPtr] != protocolEol[readPtr]) {
									// Reset
									fileWriter.write(buffer, end, readPtr + 1);
									readPtr++;
									end += readPtr;
									readPtr = 0;
									continue;
								} else {
									readPtr++;
									continue;
								}
							}
							// A full marker closes the file only when a byte follows it; that byte
							// is skipped along with the marker, so end moves by the marker length
							// plus one.
							if (readPtr == protocolEol.length && end + readPtr < read) {
								// Close the file
								fileWriter.close();
								readPtr++;
								end += readPtr;
								readPtr = 0;
								lastFile = null;
								fileWriter = null;
							}
						}
						if (end >= read) {
							continue readLoop;
						}
						start = end;
					}
				}
				if (null != fileWriter) {
					fileWriter.close();
				}
				inputStream.close();
			} catch (IOException e) {
				NativeHelper.logger.log(Level.SEVERE, MessageFormat.format("LoadBatch IoException {0} occured while loading: {1}",
								e.getMessage(), finalUrl), e);
				// Deletes the file that was being written when the error occurred, so no partial
				// file is left.
				if (null != lastFile) {
					if (lastFile.exists()) {
						lastFile.delete();
					}
				}
			}
		} else if (urls.size() == 1) {
			final HttpManager hm = HttpManager.getInstance();
			final URI resolved = baseUri.resolve(urls.get(0).toString());
			final String resolvedString = resolved.toString();
			final File localFile = hasParentSegment(resolved.normalize()) ? null
					: NativeHelper.getLocalFile(resolvedString);
			if (null != localFile) {
				try {
					InputStream is = hm.getRaw(resolvedString).response.getEntity()
							.getContent();
					OutputStream os = new FileOutputStream(localFile);
					IOUtils.copy(is, os);
					os.flush();
					is.close();
					os.close();
				} catch (IOException e) {
					NativeHelper.logger.log(Level.SEVERE, MessageFormat.format("LoadOne IoException {0} occured while loading: {1}",
									e.getMessage(), resolvedString), e);
					if (localFile.exists())
						localFile.delete();
				}
			}
		}
		// Up to five attempts, with a 15-second pause between them. After the fifth attempt
		// returns 0, the event callback receives STATUS_CLOSED. This step runs even when no URL
		// was given.
		int loopCount = 5;
		while (loopCount > 0
				&& NativeHelper.nativeRunScriptResource(scriptName) == 0) {
			loopCount--;
			if (loopCount > 0) {
				try {
					Thread.sleep(15000);
				} catch (InterruptedException e) {
					// Retry right away
				}
			} else {
				// Give up and report the failure to the callback
				view.getControllerEvent().fireCallback(EventViewController.STATUS_CLOSED);
				break;
			}
		}
	}

}
