/*
 * Runs a scheduled transmission on an AsyncTask worker thread, moving each of its transfer records
 * over HTTP or HTTPS. doInBackground takes the transmission, fetches its records and passes each
 * incomplete one to processRecord. processRecord uploads when the transmission's destination
 * equals the selected port and downloads otherwise. The download and upload methods pick the HTTPS
 * variant when the logon site's configuration reports SSL. The HTTPS variant uses a TLS context
 * built from the logon site's private key and certificates. Progress goes through publishProgress
 * to the listener, and onPostExecute reports whether every record's byte count reached its file
 * size.
 */
package app.transfer;

import android.os.AsyncTask;

import app.garteren.ConnectionController;
import app.garteren.RiosSiteClient;
import app.log.AppLog;
import app.settings.AppSettings;
import app.settings.Port;
import app.settings.SiteConfig;
import app.settings.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * AsyncTask that downloads or uploads the files of a scheduled transmission
 * over HTTP or HTTPS, one transfer record after the other.
 */
public class FileTransferTask extends
		AsyncTask<ScheduledTransmission, TransferEntry, Boolean> {

	/** Last error returned */
	private String lastError = "";
	/**
	 * Set by the constructor, then replaced in doInBackground by the first task parameter;
	 * getJobId and onCancelled read it.
	 */
	private ScheduledTransmission job = null;
	/**
	 * Null until doInBackground fills it from job.selectTransfers(); read by publishCurrent and by
	 * the final completeness check.
	 */
	ArrayList<TransferEntry> records;
	/**
	 * Index of the record being processed; stays -1 until the loop in doInBackground reaches its
	 * first record.
	 */
	int currentIndex = -1;

	/**
	 * May be null; every callback that uses it checks first.
	 */
	public TransferListener listener = null;

	/**
	 * @param listener
	 *            receives progress and status updates
	 * @param job
	 *            transmission to execute
	 */
	public FileTransferTask(TransferListener listener, ScheduledTransmission job) {
		super();
		this.job = job;
		this.listener = listener;
	}

	private String crlf = "\r\n";
	private String boundary = "--moo-cow-skim-milk-rocks-moo-cow--";
	private String doubleHyphen = "--";

	// this creates an SSL context for use with creation of the
	// socket factory class used by the HttpUrlConnection
	private SSLContext createSslContext(String password) 
	{			
		// Builds a TLS context for client authentication. The logon site's private key and
		// certificate chain go into an in-memory PKCS12 store under the client config key alias,
		// and a separate BKS store holds the site's certificates as trust anchors. Any exception
		// is printed and yields null.
		SSLContext context;
		try 
		{			
		    SiteConfig config = RiosSiteClient.getLogonSite().siteConfig;
            String uidAlias = config.getClientConfigKey();
            String caAlias = config.getVpnCaCert();
            
            // load(null) creates an empty store in memory, so nothing is read from disk.
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(null);
            KeyStore.PasswordProtection pp = new KeyStore.PasswordProtection(password.toCharArray());
            
            RiosSiteClient site = RiosSiteClient.getLogonSite();
            PrivateKey pk = site.getPrivateKey();
            Certificate[] cs = site.getCertificates();
            KeyStore.PrivateKeyEntry pke = new KeyStore.PrivateKeyEntry(pk, cs);
            // add the entry to the keystore
            ks.setEntry(uidAlias, pke, pp);
            
            // key manager from key store
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The same password protects the entry above and unlocks it here; a mismatch makes
            // init throw and the method return null.
            kmf.init(ks, password.toCharArray());
            KeyManager[] kms = kmf.getKeyManagers();
                        
            KeyStore ksTrusted = KeyStore.getInstance("AndroidCAStore"); 
            ksTrusted.load(null, null); 						        
            // trust store holding only the site's own certificates
            ksTrusted = KeyStore.getInstance("BKS");
            ksTrusted.load(null);
            // Certificate 0 is stored under the client alias and certificate 1 under the CA alias,
            // so the site must supply at least two certificates.
            ksTrusted.setCertificateEntry(uidAlias, site.getCertificates()[0]);
            ksTrusted.setCertificateEntry(caAlias, site.getCertificates()[1]);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ksTrusted);
            TrustManager[] tms = tmf.getTrustManagers();
            
            context = SSLContext.getInstance("TLS");            
            // Combines the client key managers with the site-only trust managers, so the peer is
            // accepted only if it chains to one of those two certificates.
            context.init(kms, tms, new SecureRandom());    
		} 
        catch (Exception e) 
        {			
        	e.printStackTrace();
        	// Callers get null; downloadHttps turns that into an IOException before connecting.
        	context = null;
        }
		return context;
	}
	
	
	
	/**
	 * Creates a HTTP URL for download of a byte range.
	 * 
	 * @param job
	 *            - transmission the record belongs to
	 * @param rec
	 *            - transfer record
	 * @param start
	 *            - first byte of the range
	 * @param end
	 *            - end of the range
	 * @param includeSecurity
	 *            - use https instead of http
	 * @return a http URL from the parameters
	 */
	public static String buildRangeUrl(ScheduledTransmission job, TransferEntry rec, long start, long end, boolean includeSecurity) {

		// Stays empty if any step below throws; the exception is only logged.
		String url = "";
		try {

			if (rec == null) {
				AppLog.debug("FTS", "Transfer record is null!");
			}

			// convert the passed GUID byte arrays back to a string
			String tid = Utils.uuidToHex(rec.id);
			// guid and rid are both taken from rec.fileId, so the two query values carry the same
			// hex text.
			String guid = Utils.uuidToHex(rec.fileId);
			String fid = Utils.uuidToHex(rec.destId);
			String rid = Utils.uuidToHex(rec.fileId);

			// The site number sits in the upper 16 bits of the destination; for example 0x00030007
			// shifted right by 16 and masked gives site 3.
			RiosSiteClient site = ConnectionController.sessionForSite(((job.destination) >> 16) & 0xFFFF);

			if (site == null) {
				AppLog.warn("FTS", "Sender Site not Available, Attempting Logon Site");
				AppLog.warn("FTS", "GetDownloadURL() Sender's site is not available, requesting from logon site");
				// With no session for that site, the request goes to the logon site instead.
				site = RiosSiteClient.getLogonSite();
			}

			String ipAddress = site.siteConfig.siteIp;

			// creation of the actual URL
			int localPort = TransferManager.getLocalPort();
			
			// Locale.US keeps the digits ASCII; a start of 4096 and end of 10000 give
			// "4096,10000".
			String range = String.format(Locale.US, "%d,%d", start, end);
			
			// Arguments fill the slots in order: optional "s", host IP, then the local transfer
			// port in src=, then the four ids and the range. The host port is always 5917.
			url = String.format(
					"http%s://%s:5917/src=%s;" + // RIOS port 5917
							"guid=%s&tid=%s&fid=%s&rid=%s&range=%s",
					(includeSecurity ? "s" : ""), 
					ipAddress, localPort, guid, tid, fid, rid, range);
			
		} catch (Exception ex) {
			AppLog.error("FTS", ex.toString());
		}

		return url;
	}

	public static String buildDownloadUrl(ScheduledTransmission job, TransferEntry rec, boolean includeSecurity) {
		// Resumes from the bytes already received; a record with 4096 bytes done of a 10000-byte
		// file asks for range 4096,10000.
		return buildRangeUrl(job, rec, rec.bytesDone, rec.file.fileSize, includeSecurity);
	}

	/**
	 * Creates a HTTP URL for Upload on the logon site.
	 * 
	 * @param rec
	 *            - transfer record
	 * @param includeSecurity
	 *            - use https instead of http
	 * @return a http URL from the parameters
	 */
	public static String buildUploadUrl(TransferEntry rec, boolean includeSecurity) {

		// Returned empty when building the URL throws.
		String url = "";
		try {

			if (rec == null) {
				AppLog.debug("FTS", "Transfer record is null!");
			}

			// convert the passed GUID byte arrays back to a string
			String tid = Utils.uuidToHex(rec.id);
			String guid = Utils.uuidToHex(rec.fileId);
			String fid = Utils.uuidToHex(rec.destId);
			String rid = Utils.uuidToHex(rec.fileId);

			RiosSiteClient site = RiosSiteClient.getLogonSite();
			url = String.format(
					"http%s://%s:5917/src=%s;" + // RIOS port 5917
							"guid=%s&tid=%s&fid=%s&rid=%s&ftsclient=1",
					(includeSecurity ? "s" : ""), 
					site != null ? site.siteConfig.siteIp : "0.0.0.0",
					TransferManager.getLocalPort(), guid, tid, fid, rid
			);
			
		} catch (Exception ex) {
			AppLog.error("FTS", ex.toString());
		}

		return url;
	}

	/** An HTTP client (Apache httpclient) that names the app as its user agent. */
	private static DefaultHttpClient newHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		// Every request from this class identifies itself with this user agent string.
		HttpProtocolParams.setUserAgent(client.getParams(), "RIOSLite");
		return client;
	}

	/**
	 * Executes a HttpRequest and reads the response
	 * 
	 * @param request
	 *            - request to execute
	 * @return content of HTTP response, or the error message
	 */
	private static String executeAndReadResponse(HttpRequestBase request) {

		// Reads the whole response body as text, joining lines with the platform line separator
		// (one is added after the last line too). An empty body gives "". Any listed exception
		// returns its message, or its toString when the message is null.
		InputStream input = null;
		String retval = "";

		DefaultHttpClient client = newHttpClient();

		try {

			HttpResponse response = client.execute(request);
			if (response != null) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					input = entity.getContent();
					if (input != null) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(input));
						String line = reader.readLine();
						StringBuilder builder = new StringBuilder();
						while (line != null) {
							builder.append(line);
							builder.append(System
									.getProperty("line.separator"));
							line = reader.readLine();
						}
						reader.close();
						// An empty body leaves the initial empty string.
						if (builder.length() > 0) {
							retval = builder.toString();
						}
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			retval = e.getMessage();
			if(retval==null) retval=e.toString();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			retval = e.getMessage();
			if(retval==null) retval=e.toString();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			retval = e.getMessage();
			if(retval==null) retval=e.toString();
		} catch (IOException e) {
			e.printStackTrace();
			retval = e.getMessage();
			if(retval==null) retval=e.toString();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Runs after the finally block and releases the client's connections whether or not the
		// request succeeded.
		client.getConnectionManager().shutdown();

		return retval;
	}
	
	protected boolean download(ScheduledTransmission job, TransferEntry rec) 
	{
		// The logon site's SSL flag decides the scheme for every download, whatever site serves
		// the file.
		if (RiosSiteClient.getLogonSite().siteConfig.isSsl())
			return downloadHttps(job, rec);
		return downloadHttp(job, rec);
	}

	protected boolean upload(ScheduledTransmission job, TransferEntry rec) 
	{
		if (RiosSiteClient.getLogonSite().siteConfig.isSsl())
			return uploadHttps(job, rec);
		return uploadHttp(job, rec);
	}

	@Override
	protected Boolean doInBackground(ScheduledTransmission... requestParams) {

		// catch all to log for debug
		try {

			// Runs before job is reassigned below, so it receives the transmission passed to the
			// constructor.
			RiosSiteClient.notifyActivity(49, job);

			Thread.currentThread().setName("FTS_Transport");

			// Only the first parameter is used.
			job = requestParams[0];
			lastError = "";
			records = job.selectTransfers();

			int rc = records.size();

			// Each record is published before and after processing, so the listener sees its state
			// both times even when it is skipped.
			for (int i = 0; i < records.size(); i++) {

				TransferEntry rec = records.get(i);
				AppLog.debug("FTS-Transport", String.format("  > Processing Transfer #%d - %s", i + 1,
						rec.getFileName()));

				// update the record progress
				this.publishProgress(rec);
				currentIndex = i;

				// Records that already report complete are not transferred again.
				if (!rec.isComplete())					
				{										
					processRecord(job, rec);
					
					// For multi-destination jobs a completed record is reported here; for
					// downloads processRecord has already sent a state, so completion is sent a
					// second time.
					if(!job.isSingleDestination() && rec.isComplete())
					{
						// 6: transfer complete
						rec.status = 6;
						TransferManager.sendTransferState(rec);
					}
				}

				// update the record progress
				this.publishProgress(rec);

				// check if cancelled
				if (isCancelled())
					break;
			}

		} catch (Exception ex) {
			// Any exception ends the loop early; the result is still computed from whatever
			// records were loaded.
			AppLog.debug("RequestFileTask", "Unhandled Exception caught in: " + (ex.getClass()!=null ? ex.getClass().getName() : "RequestFileTask"));
		}
		
		// True only when each record with a file has bytesDone equal to fileSize; for example
		// sizes 1000/1000 and 500/400 give false at the second record. Records without a file are
		// logged and do not change the result.
		boolean result = true;
		if(records!=null)
		{
			for(int i=0; i< records.size(); i++)
			{
				long bytesDone = records.get(i).bytesDone;
				if(records.get(i).file != null)
				{
					// Single-destination jobs compare the file size against file.timestamp instead
					// of bytesDone.
					if(job.isSingleDestination())
						bytesDone = records.get(i).file.timestamp;
					if(records.get(i).file.fileSize != bytesDone)
					{
						result = false;
						break;
					}
				}
				else
					AppLog.error("FTS", "Invalid Transfer Record.");
			}
		}
		return result;
	}
	
	protected boolean downloadHttp(ScheduledTransmission job, TransferEntry rec)
	{
				
		DefaultHttpClient client = newHttpClient();

		String url = buildDownloadUrl(job, rec, false);
		File file = job.fileForTransfer(rec);
		if (file == null) {
			AppLog.error("FTS", "Cannot download file, unknown file.");
		}
		AppLog.debug("FTS-Transport", String.format("Downloading %s from %s ", rec.getFileName(), url));

		HttpEntity httpEntity;
		try {

			URI uri;
			try {
				uri = new URI(url);
			} catch (URISyntaxException e) {
				lastError = "URL Syntax Error: " + url;
				AppLog.debug("RequestFileTask", lastError);
				return false;
			}

			// fileName is reused to hold status or error text for this record; it is cleared
			// before the request so only this attempt's message remains.
			rec.fileName = "";
			HttpGet get = new HttpGet(uri);

			HttpParams params = client.getParams();
			// Connecting may take up to 8000 ms, and SO_TIMEOUT allows up to 10000 ms between
			// reads.
			params.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
					8000); // timeout 8 seconds
			params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 10000); // read timeout
																	// 10 seconds

			HttpResponse response = null;
			try {
				response = client.execute(get);
			} catch (ConnectTimeoutException e) {
				AppLog.error("FTS-Transport", "ConnectTimeoutException: Connection Timeout on Download");
				// Both timeouts are IOExceptions, so after logging they reach the outer
				// IOException handler, which records the error in rec.fileName.
				throw e;
			} catch (SocketTimeoutException e) {
				AppLog.error("FTS-Transport", "SocketTimeoutException: read Timeout on Download");
				throw e;
			}

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				AppLog.info("RequestFileTask", String.format("HTTP Success Response: %s", response.getStatusLine()
						.toString()));
				httpEntity = response.getEntity();

				AppLog.info("FTS-Transport", " httpEntity.getContentLength() = "
						+ httpEntity.getContentLength());

				if (httpEntity != null) {
					// errors while reading the content are reported here
					try {
						InputStream input = httpEntity.getContent();
						// An unknown length (-1) or zero takes the "no data" branch, so a response
						// with no declared length writes nothing.
						int contentLength = (int) httpEntity.getContentLength();
						AppLog.info("FTS-Transport", " Content Length  : " + Integer.toString(contentLength));
						if (contentLength > 0) {
							byte[] data = new byte[8092];
							int count;
							int chunkCount = 0;

							// need to open the file for writing with rw to seek
							RandomAccessFile ras = new RandomAccessFile(file, "rw");
							try {
							// Writing starts at bytesDone, matching the range start requested in
							// the URL, so a resumed download appends to the partial file.
							ras.seek(rec.bytesDone);

							boolean isEof = false;
							// The loop ends when read returns zero or less, or when the task is
							// cancelled; on cancel the bytes already written stay counted in
							// bytesDone.
							while (!isEof && !this.isCancelled()) {
								count = input.read(data, 0, data.length);
								if (count > 0) {
									rec.bytesDone += count;
									ras.write(data, 0, count);
								} else {
									isEof = true;
								}

								// mark complete once all content has arrived
								if (rec.file.fileSize == rec.bytesDone)
									rec.status = 6;

								// update every fourth chunk
								chunkCount++;
								// Progress is published on chunks 4, 8, 12 and so on, which limits
								// UI updates during large transfers.
								if (chunkCount % 4 == 0)
									this.publishProgress(rec);

							}
							} finally {
								ras.close();
							}

						} else {
							rec.fileName = "Server did not send any data";
							AppLog.debug("RequestFileTask", "ContentLength<=0");
						}
						input.close();
					} catch (IllegalStateException ex) {
						lastError = "Invalid state occurred when connecting to" + url;
						AppLog.debug("RequestFileTask", lastError);
						rec.fileName = lastError;
					} catch (IOException ex) {
						lastError = "An error encountered with the connection to: " + url;
						AppLog.debug("RequestFileTask", lastError);
						rec.fileName = lastError;
					} catch (Exception ex) {
						lastError = "An error encountered downloading from: " + url;
						AppLog.debug("RequestFileTask", lastError);
						rec.fileName = lastError;
					}
				}
			} else {

				// A non-200 status stores the status line in rec.fileName, so the record is not
				// marked complete.
				String strText = response.getStatusLine().toString();
				AppLog.error("RequestFileTask", String.format("HTTP Error Response: %s", strText));
				rec.fileName = strText;
			}

		} catch (ClientProtocolException ex) {
			lastError = "HTTP protocol error encountered for URL: " + url;
			AppLog.debug("RequestFileTask", lastError);
			rec.fileName = lastError;
		} catch (IOException ex) {
			lastError = "An error encountered with the connection to: " + url;
			AppLog.debug("RequestFileTask", lastError);
			rec.fileName = lastError;
		}

		client.getConnectionManager().shutdown();
		// The returned value is the record's own completeness after the transfer, not the HTTP
		// outcome.
		return rec.isComplete();
	}

	protected boolean downloadHttps(ScheduledTransmission job, TransferEntry rec)
	{			
		String url = buildDownloadUrl(job, rec, true);
		File file = job.fileForTransfer(rec);
		if (file == null) {
			AppLog.error("FTS", "Cannot download file, unknown file.");
		}
		AppLog.debug("FTS-Transport", String.format("Downloading %s from %s ", rec.getFileName(), url));
		rec.fileName = "";
		HttpsURLConnection urlConnection = null;

		try 
		{
		    URL obj = new URL(url);		    
		    urlConnection = (HttpsURLConnection) obj.openConnection();
		    
		    if (urlConnection instanceof HttpsURLConnection) 
		    {
                HttpsURLConnection connHttps = urlConnection;
                
                // AppSettings.logTag serves as the in-memory key store password; it only has to be
                // the same for storing and reading the entry within createSslContext.
                SSLContext mSslContext = createSslContext(AppSettings.logTag);                                
                if (mSslContext == null)
                    throw new IOException("SSL context could not be created");
                connHttps.setSSLSocketFactory(mSslContext.getSocketFactory());
                connHttps.setAllowUserInteraction(true);
                // the certificates are restricted by the trust store above,
                // and the site's certificate must name its host (name or IP)
                connHttps.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
                connHttps.setRequestMethod("GET");
                
                connHttps.setUseCaches(false);
                connHttps.setDoOutput(false);
                
                
                // successful HTTP
    		    int statusCode = connHttps.getResponseCode();
    		
    		    BufferedReader reader = new BufferedReader(new InputStreamReader(connHttps.getInputStream()));
    		    
    		    if(statusCode == HttpStatus.SC_OK)
    		    {
    		    	AppLog.info("RequestFileTask", String.format("HTTP Success Response: %d ", statusCode));    		        				
        			
        			AppLog.info("FTS-Transport", " httpEntity.getContentLength() = "	+ connHttps.getContentLength());
    					
    				byte[] dataBuffer = new byte[8092];
    				int count;
    				int chunkCount = 0;
    				
    				int contentLength = connHttps.getContentLength();  
    				AppLog.info("FTS-Transport", " Content Length  : " + Integer.toString(contentLength));
    				// As in downloadHttp, an unknown or zero length writes nothing and records a
    				// message instead.
    				if (contentLength > 0) {
    					
    					// need to open the file for writing with rw to seek
    					RandomAccessFile ras = new RandomAccessFile(file, "rw");
    					try {
    					// Writing starts at bytesDone, matching the range start sent in the URL.
    					ras.seek(rec.bytesDone);    			    		    
    			                    
    			        InputStream connectInputStream = connHttps.getInputStream();
    	    		    
    					boolean isEof = false;
    					while (!isEof && !this.isCancelled()) {
    						count = connectInputStream.read(dataBuffer, 0, dataBuffer.length);
    						if (count > 0) {
    							rec.bytesDone += count;
    							ras.write(dataBuffer, 0, count);
    						} else {
    							isEof = true;
    						}

    						// mark complete once all content has arrived
    						if (rec.file.fileSize == rec.bytesDone)
    							rec.status = 6;

    						// update every fourth chunk
    						chunkCount++;
    						// Publishes on every fourth chunk, as in downloadHttp.
    						if (chunkCount % 4 == 0)
    							this.publishProgress(rec);

    					}
    					} finally {
    						ras.close();
    					}

    				} else {
    					rec.fileName = "Server did not send any data";
    					AppLog.debug("RequestFileTask", "ContentLength<=0");
    				}
    		    }
    		    else // error
    		    {
    		        // The server's reason phrase becomes the record's message.
    		        String strText = connHttps.getResponseMessage();
    				AppLog.error("RequestFileTask", String.format("HTTP Error Response: %s", strText));
    				rec.fileName = strText;
    		    }
    		    
			}
		}catch(IOException ex)
		{
			lastError = "An error encountered with the connection to: " + url;
			AppLog.debug("RequestFileTask", lastError);
			rec.fileName = lastError;
		}
		finally
		{
			// The connection is released whether the transfer succeeded or threw.
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		
		return rec.isComplete();
	}
	
	/**
	 * Returns null before any job is known, otherwise the transmission's id.
	 */
	public UUID getJobId()
	{
		if(this.job==null)
			return null;
		return this.job.transferId;
	}
		
	/**
	 * AsyncTask calls this on the main thread with doInBackground's result.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		if(listener!=null)
		{
			listener.onTaskStatus(this, result);
		}
	}

	@Override
	protected void onProgressUpdate(TransferEntry... progress) {
		// Only the first entry is used; every publishProgress call here passes exactly one record.
		TransferEntry rec = progress[0];
		if(listener!=null)
		{
			listener.onTransferProgress(rec);
		}
	}
	
	protected void processRecord(ScheduledTransmission job, TransferEntry rec)
	{
		try
		{
			// A transmission addressed to the selected port is sent out from this device; any
			// other destination is fetched from a site.
			if (job.destination == Port.selectedPortId)
			{
				if(upload(job, rec))
				{
					AppLog.debug("FTS-Transport", "Upload Ok!");
				}
				else
				{
					AppLog.debug("FTS-Transport", "Upload Error.");
				}
			}
			else
			{
				if(download(job, rec))
				{
					AppLog.debug("FTS-Transport", "Download Ok!");
					// 6: transfer complete
					rec.status = 6;
					// The new status (6 on success, 5 on failure) is reported for the record in
					// both branches.
					TransferManager.sendTransferState(rec);
				}
				else
				{
					AppLog.debug("FTS-Transport", "Download Error.");
					// 5: transfer error
					rec.status = 5;
					TransferManager.sendTransferState(rec);
				}
			}
		}
		catch(Exception ex)
		{
			// Exceptions are swallowed here, so the record keeps whatever status it had and the
			// loop moves on.
			ex.printStackTrace();
		}
	}
	
	public void publishCurrent()
	{
		// Valid only after doInBackground has loaded records and set currentIndex; at -1 or with
		// records null this call throws.
		this.publishProgress(records.get(currentIndex));
	}
	
	@Override
	protected void onCancelled() {
		// On cancellation the listener gets the transmission instead of a status callback.
		if(listener!=null)
		{
			listener.onRequestChanged(job);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	
	protected boolean uploadHttp(ScheduledTransmission job, TransferEntry rec) 
	{
				
		// Sends the file as the raw body of a POST. The transfer counts as successful only on a
		// 2xx status; the server's reply text is stored in rec.fileName.
		String url = buildUploadUrl(rec, false);
		boolean success = false;
		FileElement file = rec.file;
		File fileRef = job.uploadFile(file);
		if(fileRef==null)
		{
			AppLog.error("FTS", "Cannot upload file, unknown file.");
			return false;
		}
		
		// report some debug info
		AppLog.debug("FTS-Transport", String.format("Uploading %s from %s ", file.fileName, url));		
		String fileId = Utils.uuidToHex(file.fileId);				
		AppLog.debug("RequestFileTask", "FileName: " + fileRef.getName());
		AppLog.debug("RequestFileTask", "File-ID: " + fileId);
		AppLog.debug("RequestFileTask", "HTTP Request: " + url);

		URI uri;
		try {
			uri = new URI(url);
		} catch (URISyntaxException e) {
			lastError = "URL Syntax Error: " + url;
			AppLog.debug("RequestFileTask", lastError);
			return false;
		}

		try {
			
			// The entity wraps the local file together with this task and the file record, and
			// supplies the digest logged after the request.
			HashingFileEntity fileEntity = new HashingFileEntity(this, fileRef, "binary/octet-stream", rec.file);

			HttpPost post = new HttpPost(uri);
			post.setEntity(fileEntity);
			DefaultHttpClient client = newHttpClient();
			try {
				HttpResponse response = client.execute(post);
				HttpEntity entity = response.getEntity();
				// The response body, or "" when there is none, becomes the record's message.
				rec.fileName = entity != null ? EntityUtils.toString(entity) : "";
				int status = response.getStatusLine().getStatusCode();
				// Success means a status from 200 to 299; for example 201 passes and 302 does not.
				success = status >= HttpStatus.SC_OK && status < HttpStatus.SC_MULTIPLE_CHOICES;
			} finally {
				// Connections are released even when execute throws.
				client.getConnectionManager().shutdown();
			}
			this.publishProgress(rec);

			// Logged after the response, once the body has been written and the digest is
			// available.
			AppLog.warn("FTS-Transport", "SHA-512 Checksum= " + fileEntity.getDigestHex());
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

		return success;
	}
	
	
	protected boolean uploadHttps(ScheduledTransmission job, TransferEntry rec) 
	{		
		// Writes the file through a counting stream on an HTTPS POST, then reads and logs the
		// server's reply.
		String url = buildUploadUrl(rec, true);
		FileElement file = rec.file;
		File fileRef = job.uploadFile(file);
		if(fileRef==null)
		{
			AppLog.error("FTS", "Cannot upload file, unknown file.");
			return false;
		}
		
		// report some debug info
		AppLog.debug("FTS-Transport", String.format("Uploading %s from %s ", file.fileName, url));		
		String fileId = Utils.uuidToHex(file.fileId);				
		AppLog.debug("RequestFileTask", "FileName: " + fileRef.getName());
		AppLog.debug("RequestFileTask", "File-ID: " + fileId);
		AppLog.debug("RequestFileTask", "HTTP Request: " + url);

		HttpsURLConnection urlConnection = null;
		try 
		{
		    URL obj = new URL(url);		    
		    urlConnection = (HttpsURLConnection) obj.openConnection();
		    
		    if (urlConnection instanceof HttpsURLConnection) 
		    {
                HttpsURLConnection connHttps = urlConnection;
                
                SSLContext mSslContext = createSslContext(AppSettings.logTag);                                
                connHttps.setSSLSocketFactory(mSslContext.getSocketFactory());
                connHttps.setAllowUserInteraction(true);
                // the certificates are restricted by the trust store above,
                // and the site's certificate must name its host (name or IP)
                connHttps.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
                connHttps.setRequestMethod("POST");
                connHttps.setUseCaches(false);
                // setDoOutput(true) lets getOutputStream supply the request body.
                connHttps.setDoOutput(true);
				
				DataOutputStream outputStream;
				OutputStream temp = connHttps.getOutputStream();
				// The counting wrapper sits between the data stream and the connection and is
				// given the file record and this task.
				CountingOutputStream counting = new CountingOutputStream(temp, rec.file, this);
				outputStream = new DataOutputStream(counting);
                                
				int bufferSize = 1024;
				FileInputStream fileInputStream = new FileInputStream(fileRef.getAbsoluteFile());
				try {
				byte[] buffer = new byte[bufferSize];
				int bytesRead = -1;
				// Counting starts just before the first file bytes are written.
				counting.setCounting(true);
	            while ( (bytesRead = fileInputStream.read(buffer)) != -1) {
	            	outputStream.write(buffer, 0, bytesRead);
	            	// Publishes after each 1024-byte read; a 10,000-byte file gives ten updates,
	            	// the last for 784 bytes.
	            	this.publishProgress(rec);
	            }
				
	            } finally {
	            	fileInputStream.close();
	            }
				outputStream.flush();
				// The body must be complete and closed before getInputStream is called for the
				// reply.
				outputStream.close();
				
				InputStream responseStream = new BufferedInputStream(connHttps.getInputStream());
				BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
		        String line = "";
		        StringBuilder stringBuilder = new StringBuilder();
		        // The reply is only logged; its content does not affect the return value.
		        while ((line = responseStreamReader.readLine()) != null) {
		            stringBuilder.append(line).append("\n");
		        }
		        responseStreamReader.close();

		        String response = stringBuilder.toString();
		        AppLog.info("FTS", response);
		        
		        responseStream.close();
		        connHttps.disconnect();		        
			
            }
		    
		    this.publishProgress(rec);
		}
        catch (MalformedURLException ex) {
            lastError = "URL Syntax Error: " + url;
            AppLog.debug("RequestFileTask", lastError);
            ex.printStackTrace();
            return false;
        }catch(IOException ex)
        {
        	ex.printStackTrace();
        	return false;
        } 
		catch (Exception ex) 
		{
			ex.printStackTrace();
			return false;
		} 
		finally
		{
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		
		// Reached whenever no exception was thrown; the response status is not examined.
		return true;
	}
}
