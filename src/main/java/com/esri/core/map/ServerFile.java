/*
 * Describes a file on a server by name and URL and downloads it to local disk, resuming any
 * partial copy. Instances come either from a JSON object under a parent folder or from a URL whose
 * last path segment becomes the name. download writes into a sibling ".part" file starting at its
 * current length, reports progress to the optional listener, and renames the file to its final
 * name only when the stream ends without interruption. getPath then prefers the directory last
 * downloaded to over the parent folder.
 */
package com.esri.core.map;

import com.esri.core.io.EsriSecurityException;
import com.esri.core.internal.io.handler.PortalRequestHandler;
import com.esri.core.internal.io.handler.ResponseListener;
import com.esri.core.internal.io.handler.ServiceCredentials;
import com.esri.core.io.UserCredentials;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class ServerFile  {

	/**
	 * Called after each block is written, with the bytes stored so far and the expected total,
	 * both of which include any earlier partial data.
	 */
	public static interface ProgressListener {
		 void reportProgress(String file, long loaded, long total);
	}
	private String name;
	private String url;
	private ServerFolder parent;
	private String downloadDirectory;
	private ProgressListener progressListener;
	private UserCredentials credentials;

	/**
	 * Expected full size: taken from the response's content length, then increased by the resume
	 * offset.
	 */
	protected long _downloadSize;
	
	public ServerFile(ServerFolder parent) {
		this.parent = parent;
	}

	/**
	 * Only the name and URL are set, and parent stays null; for a URL ending in /files/a.zip the
	 * name is a.zip.
	 */
	public ServerFile(String fileUrl) throws MalformedURLException {
		URL url = new URL(fileUrl);
		File serverFile = new File(url.getPath());
		name = serverFile.getName();
		this.url = fileUrl;
	}

	
	private void notifyProgress(long loaded) {
		if (progressListener != null)
			progressListener.reportProgress(getName(), loaded, _downloadSize);
	}

	/**
	 * Reads only name and url, skipping every other field along with its children; the parser must
	 * be on the opening brace, or null is returned.
	 */
	public static ServerFile fromJson(JsonParser reader, ServerFolder parent,
			UserCredentials credentials) throws IOException {
		JsonToken token = reader.getCurrentToken();

		if (token != JsonToken.START_OBJECT)
			return null;

		ServerFile tmp = new ServerFile(parent);
		tmp.setCredentials(credentials);

		while (reader.nextToken() != JsonToken.END_OBJECT) {
			String fieldname = reader.getCurrentName();

			reader.nextToken();
			if (fieldname.equals("name")) {
				tmp.name = reader.getText();
			} else if (fieldname.equals("url")) {
				tmp.url = reader.getText();
			} else {
				reader.skipChildren();
			}
		}

		return tmp;
	}
	
	public File download(File targetDir ) throws IOException, EsriSecurityException{
		return download(targetDir, false);
	}	

	public String getName() {
		return name;
	}

	public ServerFolder getParent() {
		return parent;
	}

	public String getPath() {
		File f = null;
		if (downloadDirectory != null) {
			f = new File(downloadDirectory, name);
		} else if (parent != null) {
			f = new File(parent.getPath(), name);
		} else {
			f = new File(name);
		}

		return f.getPath();
	}

	public String getUrl() {
		return url;
	}

	public void setCredentials(UserCredentials credentials) {
		this.credentials = credentials;
	}

	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	@Override
	public String toString() {
		return name + "\r";
	}

	/**
	 * Splits on both slash kinds and rejects any name with a ".." segment, so "a/../b" is refused
	 * while "a..b" and a null name pass.
	 */
	private static boolean isRelativeName(String fileName) {
		if (fileName == null) {
			return true;
		}
		for (String part : fileName.split("[/\\\\]")) {
			if ("..".equals(part)) {
				return false;
			}
		}
		return true;
	}
	
	public File download(File downloadDir_or_targetFile, boolean isTargetFile ) throws IOException, EsriSecurityException  {
		File localFile, tempFile;
		if (!isTargetFile) {
			if (!isRelativeName(name)) {
				throw new IOException("Invalid file name: " + name);
			}
			downloadDirectory = downloadDir_or_targetFile.getPath();
			localFile = new File(downloadDir_or_targetFile, name);
			tempFile = new File(downloadDir_or_targetFile, name + ".part");
		} else {
			// treat downloadDir_or_targetFile as the download location instead of the direcoty to dowwload to
			localFile = downloadDir_or_targetFile;
			downloadDirectory = downloadDir_or_targetFile.getParent();
			tempFile = new File(downloadDirectory, downloadDir_or_targetFile.getName() + ".part");
		}				
		// If the final file already exists, it is returned as is and no request is made.
		if (!localFile.exists()) {
			long offset = 0;
			// The length of a leftover .part file becomes the resume offset, so 4096 bytes on disk
			// make the request start at byte 4096; otherwise the folder and an empty .part file
			// are created.
			if (tempFile.exists()) {
				offset = tempFile.length();
			} else {
				File fldr = tempFile.getParentFile();
				if (fldr != null && !fldr.exists()) {
					fldr.mkdirs();
				}
				tempFile.createNewFile();
			}
			InputStream input = null;
			RandomAccessFile output = null;
			boolean isCompleted = false;
			try {
				input = PortalRequestHandler.openRangeStream(url, null, offset,
						ServiceCredentials.create(url, credentials),
						new ResponseListener() {
							@Override
							public boolean onResponseInterception(
									HttpResponse response) {
								if (response != null) {
									HttpEntity entity = response.getEntity();
									if (entity != null)
										_downloadSize = entity
												.getContentLength();
								}
								return false;
							}
						});
				output = new RandomAccessFile(tempFile.getAbsoluteFile(), "rw");
				// Adds the offset to the length reported for the requested range, so progress
				// totals describe the whole file.
				_downloadSize += offset;
				output.seek(offset);
				byte data[] = new byte[1024];
				int count;
				long loaded = offset;
				// Checking the interrupt flag on each block lets a cancelled download stop early
				// and keep its partial data for a later resume.
				while ((count = input.read(data)) != -1
						&& !Thread.currentThread().isInterrupted()) {
					output.write(data, 0, count);
					loaded += count;
					notifyProgress(loaded);
				}
				isCompleted = !Thread.currentThread().isInterrupted();
			} finally {
				try {
					if (output != null)
						output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if (input != null)
						input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Only a finished transfer is renamed; otherwise the .part file stays, and the
			// returned file may not exist yet.
			if (isCompleted) {
				tempFile.renameTo(localFile);
			}
		}
		return localFile;		
	}
}
