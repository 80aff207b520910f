/*
 * Sends form posts and multipart uploads through one shared HttpClient and unwraps the JSON reply.
 * A static initializer builds that client once for use from several threads, with HTTP/1.1, UTF-8,
 * no expect-continue and 30 second timeouts. doRequest adds version and platform fields to the
 * caller's map, URL-encodes it and returns the raw body. request and requestBill parse that body
 * and return its data member, and they differ in the status field they check. upload sends a file
 * with extra fields as multipart and unwraps the reply the same way request does.
 */
package com.android.zing;

import android.util.Log;

import com.android.zing.api.ZME_ASyncGraphAPI;
import com.android.zing.dbg.multipart.MultipartEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class ZME_Connection {
	/**
	 * Shared by every request, set once by the static initializer and returned by getHttpClient.
	 */
	private static HttpClient httpClient = null;
	
	public static final int BUFFER_SIZE = 4096;
	/**
	 * All boundary strings derive from MultipartEntity.BOUNDARY, so the parts written here and
	 * CONTENT_TYPE agree on one separator.
	 */
	protected static final String CONTENT_TYPE = "multipart/form-data; boundary=" + MultipartEntity.BOUNDARY;
	/**
	 * Each part opens with "--", the boundary and CRLF, and the body ends with "--", the boundary,
	 * "--" and CRLF.
	 */
	protected final static String BOUNDARY_START = "--" + MultipartEntity.BOUNDARY + "\r\n";
	protected final static String BOUNDARY_END = "--" + MultipartEntity.BOUNDARY + "--\r\n";
	
	static {
		// Create an HttpClient with the ThreadSafeClientConnManager.
		// This connection manager must be used if more than one thread will
		// be using the HttpClient.

		KeyStore trustStore = null;
		try {
			// load(null, null) initialises an empty key store of the default type, which is then
			// handed to KeyStoreSocketFactory for https.
			trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		} catch (KeyStoreException e) {
			trustStore = null;
			e.printStackTrace();
		}
		try {
			trustStore.load(null, null);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		SSLSocketFactory sf = null;
		try {
			sf = new KeyStoreSocketFactory(trustStore);
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		}
		// Host names are checked with the library's browser-compatible rules rather than the
		// strict ones.
		sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		HttpParams params = new BasicHttpParams();

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "utf-8");
		// Disables Expect: 100-continue, so a POST body is sent at once instead of waiting for an
		// interim response.
		params.setBooleanParameter("http.protocol.expect-continue", false);
		// Both limits are in milliseconds: 30 s to connect, and 30 s of silence between reads.
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);

		// Register the "http" and "https" schemes.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http",
				PlainSocketFactory.getSocketFactory(), 80));
		// https goes through the socket factory built above, and http uses plain sockets on port
		// 80.
		schemeRegistry.register(new Scheme("https", sf , 443));

		ClientConnectionManager cm = new ThreadSafeClientConnManager(params,
				schemeRegistry);

		// Create an HttpClient with the ThreadSafeClientConnManager Connection
		// Manager.
		httpClient = new DefaultHttpClient(cm, params);
	}

	/**
	 * Copies each map entry into a form pair, in the map's iteration order.
	 */
	private static List<NameValuePair> buildPostData(final Map<String, String> params) {
		Log.d("ZME_Connection", ">>> buildPostData");
		final List<NameValuePair> retVal = new ArrayList<NameValuePair>();
		for (final Map.Entry<String, String> entry : params.entrySet()) {
			retVal.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		Log.d("ZME_Connection", "<<< buildPostData: " + retVal);
		return retVal;
	}

	/**
	 * Changes the caller's map: _ver, _client_ver and platform are added before encoding and
	 * overwrite any entries with the same names. The reply body is decoded with the response
	 * charset, or ISO-8859-1 if none is given.
	 */
	public static String doRequest(String endpoint, final Map<String, String> params) throws HttpException, ClientProtocolException, IOException {
		Log.d("ZME_Connection", ">>> doRequest() - endpoint: " + endpoint);
		HttpResponse response = null;
		final HttpClient httpClient = getHttpClient();
		
		params.put("_ver", "6.01");
		params.put("_client_ver", "android-6.01");
		params.put("platform", "android");
		
		final HttpPost httpPost = createPostRequest(endpoint, ZME_Connection.buildPostData(params));
		try {
			// Exceptions are printed and rethrown unchanged, so callers see the original
			// IOException or ClientProtocolException.
			response = httpClient.execute(httpPost);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}

		return EntityUtils.toString(response.getEntity());
	}

	
	public static HttpClient getHttpClient() {
		return httpClient;
	}
	
	/**
	 * Each entry becomes one part; {a=1}, for example, gives the boundary line,
	 * Content-Disposition with name "a", a blank line, then 1 and CRLF. No closing boundary is
	 * added here, because upload supplies it in its footer. A null or empty map yields an empty
	 * string.
	 */
	private static String buildMultipartBody(final Map<String, String> params) {
		final StringBuilder builder = new StringBuilder();
		
		try {
			if (params != null) {
				if (params.size() > 0) {
					for (final String key : params.keySet()) {
						final String val = params.get(key);
						builder.append(BOUNDARY_START);
						builder.append("Content-Disposition: form-data; name=\"");
						builder.append(key);
						builder.append("\"\r\n\r\n");
						builder.append(val);
						builder.append("\r\n");
						
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return builder.toString();
	}

	/**
	 * Parameters are URL-encoded as UTF-8, and an encoding failure is rethrown as HttpException.
	 */
	private static HttpPost createPostRequest(final String url, final List<NameValuePair> parameters) throws HttpException {
		final HttpPost post = new HttpPost(url);
		try {
			post.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
		} catch (final UnsupportedEncodingException e) {
			Log.d("ZME_Connection", "Got exception in getPostEntity(). Cannot initialize parameter for post request!");
			e.printStackTrace();
			throw new HttpException("Unable to initialize POST request");
		}

		return post;
	}

	/**
	 * The cast throws ClassCastException when the body starts with an array or a plain value, and
	 * nextValue throws JSONException on empty or malformed text.
	 */
	private static JSONObject parseResponse(final String response) throws ParseException, JSONException, IOException {
		return (JSONObject) new JSONTokener(response).nextValue();
	}
	
	/**
	 * Network exceptions from doRequest propagate to the caller. A nonzero error_code raises
	 * ZME_Error with the server's message, type and code. Parse failures, such as a non-JSON body
	 * or a missing error_code or data, are printed and return null.
	 */
	public static Object request(final String endpoint, final Map<String, String> params) throws HttpException, ClientProtocolException, IOException, ZME_Error {
		Log.d("ZME_Connection", ">>>> ZME_Connection :: do request with endpoint '" + endpoint + "'");
		final long startTime = System.currentTimeMillis();
		final String response = ZME_Connection.doRequest(endpoint, params);
		
		Object retVal = null;
		try {
			Log.d("ZME_Connection", ">>>> ZME_Connection:: response => " + response);
			final JSONObject json = ZME_Connection.parseResponse(response);
			if (json == null) {
				throw new ZME_Error("response null",-9999);
			}

			// Example: {"error_code":0,"data":{...}} returns the data object, while
			// {"error_code":5,"error_message":"x"} throws ZME_Error("x", "", 5).
			final Long err_code = json.getLong("error_code");
			if (err_code.longValue() != 0) {
				final String err_type = json.has("error_type") ? json.getString("error_type") : "";
				final String err_msg = json.has("error_message") ? json.getString("error_message") : "unknown error";

				throw new ZME_Error(err_msg, err_type, err_code.intValue());
			}

			retVal = json.get("data");
		} catch (ZME_Error e) {
			throw e;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		final long end = System.currentTimeMillis();
		Log.d("ZME_Connection", "<<<< ZME_Connection :: do request with endpoint '" + endpoint + "'"+"-elapse="+(end-startTime)+" msecs");
		return retVal;
	}
	
	/**
	 * Follows the same flow as request, but success means returnCode equals 1 and the message
	 * comes from returnMessage, with an empty type; returnCode 0, for example, throws with code 0.
	 */
	public static Object requestBill(final String endpoint, final Map<String, String> params) throws ClientProtocolException, HttpException, IOException, ZME_Error {
		Log.d("ZME_Connection", ">>>> ZME_Connection :: do request with endpoint '" + endpoint + "'");
		final long startTime = System.currentTimeMillis();
		final String response = ZME_Connection.doRequest(endpoint, params);
		
		
		Object retVal = null;
		try {
			Log.d("ZME_Connection", ">>>> ZME_Connection:: response => " + response);
			final JSONObject json = ZME_Connection.parseResponse(response);
			if (json == null) {
				throw new ZME_Error("response null",-9999);
			}

			final Long err_code = json.getLong("returnCode");
			if (err_code.longValue() != 1) {
				final String err_msg = json.has("returnMessage") ? json.getString("returnMessage") : "unknown error";

				throw new ZME_Error(err_msg, "", err_code.intValue());
			}

			retVal = json.get("data");
		} catch (ZME_Error e) {
			throw e;
		} catch (Exception ex) {
			Log.d("ZME_Connection", ex.getMessage());
			ex.printStackTrace();
		}
		
		final long end = System.currentTimeMillis();
		Log.d("ZME_Connection", "<<<< ZME_Connection :: do request with endpoint '" + endpoint + "'"+"-elapse="+(end-startTime)+" msecs");
		return retVal;
	}

	/**
	 * Sends the file as a multipart body and unwraps data like request; every failure other than
	 * a server error leaves as ZME_Error with code -100005.
	 */
	public static Object upload(final File photo, String endpoint, final Map<String, String> params, ZME_ASyncGraphAPI.RequestListener listener, int bufferSize) throws ZME_Error, IOException {
		Log.d("ZME_Connection", ">>>> ZME_Connection :: do upload with endpoint '" + endpoint + "'");
		final long startTime = System.currentTimeMillis();
		
		// An unreadable file skips this block. An open failure becomes ZME_Error code -100005, and
		// a read or close error escapes as IOException before any request is sent.
		if (photo.canRead()) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(photo);
			} catch (Exception ex) {
				throw new ZME_Error("upload", ex.getMessage(), -100005);
			}

			final byte[] pBuffer = new byte[(int) photo.length()];
			in.read(pBuffer);
			in.close();
		}

		final String filePath = photo.getAbsolutePath();
		// Both values are cut at the last '/' and the last '.', so /a/pic.jpg gives pic.jpg and
		// jpg, and the part is labelled image/jpg.
		final String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
		final String fileExtension = filePath.substring(filePath.lastIndexOf(".") + 1);
		
		HttpClient httpClient;
		
		
		String response = "";
		Object retVal = null;
		httpClient = getHttpClient();
		
		try {
			//prepare param
			final String paramsBody = buildMultipartBody(params);
			final String headerStr = BOUNDARY_START 
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n" 
					+ "Content-Type: image/" + fileExtension + "\r\n\r\n";
			final byte[] headerBytes = headerStr.getBytes();
			final byte[] paramsBytes = paramsBody.getBytes("UTF-8");
			// The footer starts with CRLF to end the file bytes before the closing boundary.
			final byte[] footerBytes = ("\r\n" + BOUNDARY_END).getBytes();

			// A new BasicHttpContext keeps this call's execution state apart from other requests
			// on the shared client.
			final HttpContext localContext = new BasicHttpContext();
			final HttpPost httpPost = new HttpPost(endpoint);
			
			// The entity receives the File itself along with the header, field and footer bytes
			// and the chunk size, and the listener is passed to it.
			final MultipartEntity entity = new MultipartEntity(photo, headerBytes, paramsBytes, footerBytes, bufferSize);
			entity.setListener(listener);
			
			httpPost.setEntity(entity);
			
			final HttpResponse httpResponse = httpClient.execute(httpPost, localContext);
			response = EntityUtils.toString(httpResponse.getEntity());
			final JSONObject json = parseResponse(response);
			if (json == null) {
				throw new ZME_Error("response null",-9999);
			}

			final Long err_code = json.getLong("error_code");
			if (err_code.longValue() != 0) {
				final String err_type = json.has("error_type") ? json.getString("error_type") : "";
				final String err_msg = json.has("error_message") ? json.getString("error_message") : "unknown error";

				throw new ZME_Error(err_msg, err_type, err_code.intValue());
			}
			retVal = json.get("data");
		} catch (final ClientProtocolException e) {
			throw new ZME_Error("resp='"+response+"-"+e.getMessage(), "httpclient-ClientProtocolException", -100005);
		} catch (final IOException e) {
			throw new ZME_Error("resp='"+response+"-"+e.getMessage(), "httpclient-IOException", -100005);
		} catch (final ZME_Error e) {
			// A server error reaches the caller with its own code and type.
			throw e;
		} catch (final Exception e) {
			throw new ZME_Error("resp='"+response+"-"+ e.getMessage(), "httpclient-Exception", -100005);
		}
		final long end = System.currentTimeMillis();
		Log.d("ZME_Connection", "<<<< ZME_Connection :: do upload with endpoint '" + endpoint + "'"+"-elapse="+(end-startTime)+" msecs");
		return retVal;
	}
}
