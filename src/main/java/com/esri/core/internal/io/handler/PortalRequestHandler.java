/*
 * Sends HTTP requests through the inherited shared client and returns either the whole body as
 * bytes or an open stream. Both paths first attach credentials: a token parameter for token
 * authentication, or client credentials for HTTP authentication. When an image was requested
 * (f=image) but a text body holding a JSON service error comes back, a token-authenticated call
 * requests a fresh token and repeats the request once. On the stream path, f=json bodies may also
 * be checked for errors and reopened at a URL that check returns. Failures that signal
 * unauthorized access become EsriSecurityException, and checked exceptions leave unchecked.
 */
package com.esri.core.internal.io.handler;

import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;
import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

public class PortalRequestHandler extends ServiceHttpClient {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Returns the request's response as an array of bytes.
	 */
	public static byte[] fetchBytes(String requestUrl, Map<String, String> params) throws IOException {
	    // Passes null credentials, so no token or HTTP credentials are attached, and no
	    // interceptor ever sees the response.
	    return fetchBytesWithAuth(requestUrl, params, null);
	}
	
    public static InputStream openStreamWithAuth(String requestUrl, Map<String, String> params,ServiceCredentials serviceCredentials) throws Exception {
        // Position -1 sends no Range header, and the retry count starts at 1; the caller receives
        // a live stream and must close it.
        return openStreamWithRetry(requestUrl, params, -1, 1,serviceCredentials,null);
    }
	
    /**
     * Returns the request's response as an array of bytes.
     */
    public static byte[] fetchBytesWithAuth(String requestUrl, Map<String, String> params,ServiceCredentials serviceCredentials) {
        // Delegates with no interceptor, so the response is never handed to a listener.
        return fetchBytesIntercepted(requestUrl, params, serviceCredentials, null);
    }


    /**
     * Reads the whole response body into memory and releases the connection in the finally block
     * before returning. An interceptor whose onResponseInterception returns true takes over the
     * response, and null is returned. On an image request that yields a JSON error,
     * token-authenticated calls get one retry with a freshly requested token. A 301 or 302
     * reported as EsriServiceException is followed by fetching the new location.
     */
    public static byte[] fetchBytesIntercepted(String requestUrl, Map<String, String> params,ServiceCredentials serviceCredentials, ResponseListener interceptor) {
        try {
            // The resolved URL is used for the request, while HTTP credentials below are
            // registered against the unresolved requestUrl.
            String resolvedUrl = resolveUrl(requestUrl, serviceCredentials);
            byte[] bytes = null;
            
            HttpUriRequest req = null;
            HttpEntity entity = null;
            // params2 starts as the caller's map, so a token added below is written into that map;
            // a new map is made only when the caller passed null.
            Map<String, String> params2=params;
            try {
                // The type stays null when there are no credentials, so neither branch runs and
                // the request goes out without authentication.
                UserCredentials.AuthenticationType type=(serviceCredentials!=null&&serviceCredentials.credentials!=null)?serviceCredentials.credentials.getAuthenticationType():null;
                if (type==UserCredentials.AuthenticationType.TOKEN){
                    String token=getValidToken(serviceCredentials);
                    if (token!=null){
                        if (params2==null){
                            params2=new HashMap<String, String>();
                        }
                        params2.put("token", token);
                    }   
                }
                else if (type==UserCredentials.AuthenticationType.HTTP) {
                    setCredentials(requestUrl, serviceCredentials.credentials);
                }
                   
                
                // Redirect following is turned on per request; a 301 or 302 raised as
                // EsriServiceException is handled separately in the catch below.
                req = createRequest(resolvedUrl, params2, getReferer(serviceCredentials), false);
                req.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, Boolean.TRUE);
                
                HttpResponse res = httpClient.execute(req);
                checkHttpResponse(res);

                
                entity = res.getEntity();
              
                // The body is read fully here so it can both be parsed for an error and be
                // returned.
                bytes = EntityUtils.toByteArray(entity);


                // Only f=image responses are inspected: a non-empty content type containing text
                // means a message came back instead of an image.
                if (params2!=null&&params2.containsKey("f")){
                    String f = params2.get("f");
                    if (f.equals("image")) {
                        if (entity.getContentType() != null
                                && !entity.getContentType().getValue().equals("")
                                && entity.getContentType().getValue()
                                        .contains("text")) {
                            JsonParser jsonParser = null;
                            EsriServiceException error = null;
                            try {
                                // Parsing starts at the first token; a body that is not JSON
                                // leaves error null, and the bytes are returned as they are.
                                jsonParser = GeometryJsonUtils
                                        .createParser(bytes);
                                jsonParser.nextToken();
                                error = EsriServiceException
                                        .fromJson(jsonParser);
                            } catch (JsonParseException e) {
                                // a text response that is not JSON carries no service error
                            } finally {
                                if (jsonParser != null) {
                                    jsonParser.close();
                                }
                            }

                            if (error != null) {
                                // Without token authentication a fresh token cannot help, so the
                                // error is reported at once.
                                if (!usesTokenAuth(serviceCredentials)){
                                    throw new EsriServiceException(
                                            "Requested an image but received content type text. Either the token used to access this server has expired or the parameters of this request are invalid.");
                                }

                                // The first request is aborted and req cleared before the retry,
                                // so the catch block never aborts it a second time.
                                req.abort();
                                req = null;
                            
                                // An interrupted thread stops here with InterruptedIOException
                                // instead of requesting a new token.
                                Thread current = Thread.currentThread();
                                if (current.isInterrupted()) {
                                    throw new InterruptedIOException();
                                }          
                                // params2 is non-null at this point because f was found in it, so
                                // the new token can be put straight in.
                                requestToken(serviceCredentials,1);

                                String token=getValidToken(serviceCredentials);
                                params2.put("token", token);

                                req = createRequest(resolvedUrl, params2, getReferer(serviceCredentials), false);
                                
                                HttpResponse retryResponse = httpClient.execute(req);

                                checkHttpResponse(retryResponse);
                                HttpEntity retryEntity = retryResponse.getEntity();
                                // This check is stricter than the first one: an empty content type
                                // also counts as a failure.
                                if (params2.containsKey("f")&&
                                        params2.get("f").equals("image")) {
                                    // check again if we got another error
                                    if (retryEntity
                                            .getContentType() != null
                                            && (retryEntity
                                                    .getContentType()
                                                    .getValue()
                                                    .equals("") || retryEntity
                                                    .getContentType()
                                                    .getValue()
                                                    .contains("text"))) {

                                        throw new EsriServiceException(
                                                "Requested an image but received content type text. Either the token used to access this server has expired or the parameters of this request are invalid.");

                                    }
                                }
                                // entity now points at the retry response, so the finally block
                                // releases that one.
                                entity = retryEntity;
                                if (interceptor != null && interceptor.onResponseInterception(retryResponse)) {
                                    return null;
                                }
                                // the body of the retried response is returned
                                bytes = EntityUtils.toByteArray(retryEntity);
                                return bytes;
                            }
                        }
                    }
                         
                }

                
                // The interceptor sees the original response only after its body has already been
                // read into bytes.
                if (interceptor != null) {
                    if (interceptor.onResponseInterception(res))
                        return null;
                }

            } catch (Exception e) {

                // Aborting releases a failed request's connection; req is already null when it was
                // aborted before a retry.
                if (req != null) {
                    req.abort();
                    req=null;
                }
                
               // An HTTP error whose message mentions Unauthorized becomes AUTHENTICATION_FAILED;
               // any other HTTP error is rethrown unchanged.
               if (e instanceof HttpResponseException){
            	    if (((HttpResponseException) e).getMessage().contains(
                        "Unauthorized")) {
            	        throw new EsriSecurityException(
            	                EsriSecurityException.AUTHENTICATION_FAILED,
                            "Invalid or missing user credentials", e);
            	    }
            	    throw e;
               }
               else if (e instanceof EsriServiceException){
            	   EsriServiceException ee=(EsriServiceException)e;
            	   // Either code 401 or an Unauthorized message maps to an authentication failure.
            	   if (ee.getMessage().trim().contains("Unauthorized")||ee.getCode()==401){
            		   throw new EsriSecurityException(
            	                EsriSecurityException.AUTHENTICATION_FAILED,
            	                "Invalid or missing user credentials", e);
            	   }
            	   else if (ee.getCode()==302||ee.getCode()==301){
            	       // For redirects the exception message carries the new location. It is split
            	       // at the first colon into scheme and the rest, so a location x:y gives
            	       // scheme x and part y. The fetch is then repeated with the same parameters
            	       // and credentials.
            	       String newLoc=ee.getMessage();
            	       int i=newLoc.indexOf(':');
            	       URI newUri=new URI(newLoc.substring(0,i),newLoc.substring(i+1),null);
            	       bytes=fetchBytesWithAuth(newUri.toString(),params2,serviceCredentials);
            	   }
            	   else {
            		   throw e; 
            	   }
               }
               else {
                   throw e;  
               }
              
            } finally {

                // Consuming the content frees the connection; a socket error while doing so is
                // only printed, so it never replaces the result or the pending exception.
                if (entity != null) {
                    try {
                        entity.consumeContent();
                    }
                     catch(SocketException e){
                         e.printStackTrace();
                     }
                }

            }

            // Reached on normal completion or after a followed redirect, whose bytes replace the
            // original result.
            return bytes;
        } catch (Throwable t) {
            // Checked exceptions leave unchanged through rethrowUnchecked, since the method
            // declares none.
            throw rethrowUnchecked(t);
        }
    }
    
    /**
     * Sends Range: bytes=position-, so the body starts at that byte offset; for example, position
     * 1024 sends bytes=1024-. A listener that takes over the response makes the result null.
     */
    public static InputStream openRangeStream(String requestUrl,
            Map<String, String> params, long position, ServiceCredentials serviceCredentials, ResponseListener listener) {
        return openStreamWithRetry(requestUrl, params, position, 1,serviceCredentials,listener);
    }
	
	/**
	 * Opens the response body as a live stream and leaves the connection open for the caller,
	 * except on errors. retryCount counts the URLs from checkJsonError that have been followed;
	 * each one followed adds one.
	 */
	private static InputStream openStreamWithRetry(String requestUrl,
			Map<String, String> params, long position, int retryCount, ServiceCredentials serviceCredential, ResponseListener listener) {
	  try {
	    String resolvedUrl=resolveUrl(requestUrl, serviceCredential);
	  
	    HttpUriRequest req = null;
		try {

		    UserCredentials.AuthenticationType type=(serviceCredential!=null&&serviceCredential.credentials!=null)?serviceCredential.credentials.getAuthenticationType():null;

            Map<String, String> params2=params;
            // A URL that already contains token= gets no second token parameter.
            if (type==UserCredentials.AuthenticationType.TOKEN&&!requestUrl.contains("token=")){
                String token=getValidToken(serviceCredential);
                if (token!=null){
                    if (params2==null){
                        params2=new HashMap<String, String>();
                    }
                    params2.put("token", token);
                } 
            }
            else if (type==UserCredentials.AuthenticationType.HTTP) {
                 setCredentials(requestUrl, serviceCredential.credentials);
            }
            
		    req = createRequest(resolvedUrl, params2,getReferer(serviceCredential), false);
            req.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, Boolean.TRUE);
			// If the user has requested a range offset the query otherwise dont.
			if (position > -1) {
				String key = "Range";
				String value = "bytes=" + position + "-";
				req.addHeader(key, value);
			}
			
			HttpResponse res = httpClient.execute(req);
			checkHttpResponse(res);
			
			HttpEntity entity = res.getEntity();
			
			// The stream is taken before any checks; the branches below may read it out and
			// replace it with an in-memory copy.
			InputStream in = entity.getContent();

			// This is the same image check as in fetchBytesIntercepted: a non-empty text content
			// type on an f=image request.
			if (params2!=null&&params2.containsKey("f") && params2.get("f").equals("image")
					&& entity.getContentType() != null
					&& !entity.getContentType().getValue().equals("")
						&& entity.getContentType().getValue().contains("text")){
			
				JsonParser jsonParser = null;
				EsriServiceException error = null;
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				// The body is drained byte by byte, and in is swapped for a copy, so the stream
				// returned later still holds the whole body.
				int nextByte = in.read();
				while (nextByte != -1) {
					body.write(nextByte);
					nextByte = in.read();
				}
				in = new ByteArrayInputStream(body.toByteArray());
				try {
					jsonParser = GeometryJsonUtils.createParser(body.toByteArray());
					jsonParser.nextToken();
					error = EsriServiceException
							.fromJson(jsonParser);

				} catch (JsonParseException e) {
					// a text response that is not JSON carries no service error
				} finally {
					if (jsonParser != null) {
						jsonParser.close();
					}
				}

				if (error != null) {
				    // Only token-authenticated calls retry; all others fail with the
				    // text-instead-of-image message.
				    if (!usesTokenAuth(serviceCredential)){
	                    throw new EsriServiceException(
	                            "Requested an image but received content type text. Either the token used to access this server has expired or the parameters of this request are invalid.");
	                }
	                // The failed request is aborted and cleared, so the catch block below does not
	                // abort it again.
	                req.abort();
                    req=null;
                
                    Thread current = Thread.currentThread();
                    if (current.isInterrupted()) {
                        throw new InterruptedIOException();
                    }          
                    requestToken(serviceCredential,1);

                    String token=getValidToken(serviceCredential);
                    params2.put("token", token);

                    req = createRequest(resolvedUrl, params2, getReferer(serviceCredential), false);
                    
                    res= httpClient.execute(req);
                    
                    checkHttpResponse(res);
                    entity = res.getEntity();
                    
                    // The listener is asked before the retry's content type is checked, so it can
                    // take a response that the check below would reject.
                    if (listener!=null&&listener.onResponseInterception(res)){
                        return null;
                    }

                    // As in fetchBytesIntercepted, the retry also fails on an empty content type.
                    if (params2.containsKey("f")&&
                            params2.get("f").equals("image")) {
                        // check again if we got another error
                        if (entity
                                .getContentType() != null
                                && (entity
                                        .getContentType()
                                        .getValue()
                                        .equals("") || entity
                                        .getContentType()
                                        .getValue()
                                        .contains("text"))) {

                            throw new EsriServiceException(
                                    "Requested an image but received content type text. Either the token used to access this server has expired or the parameters of this request are invalid.");

                        }

                    }
                    in=entity.getContent();
                
                    return in;
				}
			}
			
            // f=json bodies with a content type starting with text are buffered and checked,
            // unless jsonStream is set and the length is at least 1024. For example, jsonStream
            // with 4096 bytes is streamed unchecked, while 500 bytes, or an unknown length
            // reported as negative, is buffered.
            if (params2!=null&&params2.containsKey("f")&&
                    params2.get("f").equals("json")) { 
                if (!((params2.get("jsonStream") != null) && (entity
                        .getContentLength() >= 1024l))
                        && entity.getContentType() != null
                        && entity.getContentType().getValue()
                                .startsWith("text")) {

                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    int currentByte = in.read();
                    while (currentByte != -1) {
                        data.write(currentByte);
                        currentByte = in.read();
                    }

                    data.flush();
                    byte[] content = data.toByteArray();
                    String resp = new String(content);
                    in = new ByteArrayInputStream(content);
                    JsonParser jsonParser = null;
                    try {
                        jsonParser = GeometryJsonUtils.jsonFactory
                                .createJsonParser(new ByteArrayInputStream(
                                        content));
                        jsonParser.nextToken();
                        EsriSecurityException[] authException=new EsriSecurityException[1];
                        
                        // checkJsonError gets the text and a parser placed at the first token. A
                        // non-null URL means the request is retried there; an exception put into
                        // authException is thrown.
                        String url=checkJsonError(resp,jsonParser, resolvedUrl, authException,retryCount,serviceCredential);
                        if (url!=null){
                        	req.abort();
                        	req=null;
                        	// The current request is aborted before recursing, and the
                        	// token-bearing params2 and the raised retry count are passed along.
                        	return openStreamWithRetry(url, params2, position, retryCount+1, serviceCredential,listener);
                        }
                        else{
                        	if (authException[0]!=null){
                        		throw authException[0];
                        	}
                        }
                    } catch (JsonParseException e) {
                       // a body that is not JSON is returned as it is
                    }

                }
            }
            
			
            // The listener sees the response last; returning true means it took over, and null is
            // returned instead of the stream.
            if (listener!=null && listener.onResponseInterception(res)){
                return null;
            }
            
			return in;
		} catch (Exception e) {

			// Only failed requests are aborted; on success the connection stays open until the
			// caller is done with the stream.
			if (req != null) {
				req.abort();
			}

			if (e instanceof HttpResponseException) {
				if (((HttpResponseException) e).getMessage().contains(
						"Unauthorized")) {
					
					throw new EsriSecurityException(
							EsriSecurityException.AUTHENTICATION_FAILED,
							"Invalid or missing user credentials", e);
				}
			}
			else if (e instanceof EsriServiceException){
	        	   EsriServiceException ee=(EsriServiceException)e;
	        	   if (ee.getMessage().trim().contains("Unauthorized")||ee.getCode()==401){
	        		   throw new EsriSecurityException(
	        	                EsriSecurityException.AUTHENTICATION_FAILED,
	        	                "Invalid or missing user credentials", e);
	        	   }
	        	   else {
	        		   throw e; 
	        	   }
	           }

			// Other exceptions, including HTTP errors without Unauthorized, are rethrown
			// unchanged.
			throw e;

		}
	  } catch (Throwable t) {
	      throw rethrowUnchecked(t);
	  }
	}

	/**
	 * Rethrows the given throwable without declaring it as a checked exception.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// Type erasure makes this cast unchecked at run time, so the original throwable is thrown
		// as it is. The RuntimeException return type only lets callers write throw
		// rethrowUnchecked(t).
		throw (T) thrown;
	}
}
