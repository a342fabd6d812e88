/*
 * Runs HTTP requests described by an HttpRequest and returns the body as raw bytes or decoded
 * text. readString calls readBytes, readBytes calls openStream, and openStream calls
 * openConnection. openConnection builds and configures the connection, writes any form body, sends
 * the request through getResponseCode and logs the response headers. openStream then picks a body
 * stream by status: 200 with optional gzip, 301/302 by following Location recursively, and 401 by
 * writing "tokenError" into the request's content type. The HttpRequest is shared state:
 * openStream writes the URL and content type into it, and readString reads the content type back
 * to choose a charset.
 */
package com.tortatix.push.net;

import android.os.Build;
import android.text.TextUtils;

import com.tortatix.push.util.Logger2;
import com.tortatix.push.util.StreamUtils;
import com.tortatix.push.util.StringUtils2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/***
 * HttpTransport
 *
 */
public class HttpTransport {

	/**
	 * Shared zero-length result for every failure or empty body, so readBytes never returns null.
	 */
	private final static byte[] EMPTY_BYTES = new byte[0];;

	/**
	 * The stream is closed in finally even if reading fails. Any exception, including one from
	 * openStream, is logged and yields EMPTY_BYTES.
	 */
	public byte[] readBytes(HttpRequest request) {
		try {
			InputStream stream = openStream(request);
			if (stream == null) {
				return EMPTY_BYTES;
			}
			byte[] bs;
			try {
				bs = StreamUtils.readBytes(stream);
			} finally {
				stream.close();
			}
			if (bs.length != 0) {
				return bs;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return EMPTY_BYTES;
	}

	/**
	 * 读取http请求的数据，并按响应的编码转换为字符串
	 * @param request	请求
	 * @return 读到的数据流内容
	 */
	public String readString(HttpRequest request) {
		byte[] bs = readBytes(request);
		String data = "";
		if(bs == null || bs.length == 0){
			return data;
		}

		// openStream sets this content type on a 401, so the marker is returned before any charset
		// handling.
		if (TextUtils.equals(request.getContentType(), "tokenError")) {
			return "tokenError";
		}

		String contentType = request.getContentType();

		// Only text or json types are decoded. Any other type, such as image/png, returns "" even
		// when bytes were read.
		if (contentType != null && (contentType.contains("text") || contentType.contains("json"))) {
			try {
				// The lookbehind takes the token after "charset=", so "application/json;
				// charset=GBK" gives "GBK".
				String charset = StringUtils2.match("(?<=charset=)[\\w-]+", contentType);
				if (!StringUtils2.isEmpty(charset)) {
					data = new String(bs, charset);
				}else {
					// With no charset in the header, the body is decoded as UTF-8 first so the
					// markup can be searched, then decoded again if the document declares its own
					// charset.
					data = new String(bs, "UTF-8");
					if (contentType.contains("html")) {
						// For example, <meta http-equiv="Content-Type" content="text/html;
						// charset=gbk"> matches, and the second pattern pulls out "gbk". The
						// pattern needs no quote right after "charset=".
						String dataCharset = StringUtils2.match("<meta[^>]*?charset=[a-zA-Z0-9-]+", data);

						if (!StringUtils2.isEmpty(dataCharset)) {
							charset = StringUtils2.match("(?<=charset=)[\\w-]+", dataCharset);
							if (!StringUtils2.isEmpty(charset)) {
								data = new String(bs, charset);
							}
						}
					} else if (contentType.contains("xml")) {
						// For example, an XML prolog with encoding="ISO-8859-1" under text/xml
						// re-decodes the body as ISO-8859-1.
						String dataCharset = StringUtils2.match("(?<=encoding=\")[\\w-]+", data);
						if (!StringUtils2.isEmpty(dataCharset)) {
							data = new String(bs, dataCharset);
						}
					}
				}
			} catch (Exception e) {
				// An unknown charset name throws here. data keeps the last successful decode: ""
				// if the header charset failed, or the UTF-8 text if a declared charset failed.
				e.printStackTrace();
			}
		}

		Logger2.debug(data);
		return data;
	}

	/**
	 * 获取网络连接的数据流
	 * @param request 请求
	 * @return 数据流
	 */
	public InputStream openStream(HttpRequest request) {
		HttpURLConnection connection = null;
		InputStream stream = null;
		try {
			connection = openConnection(request);

			// The request was already sent in openConnection, so this reads the stored status.
			int responseCode = connection.getResponseCode();
			switch (responseCode) {
				case 200: {
					// Saved on the request so readString can choose the charset.
					request.setContentType(connection.getContentType());
					String encoding = connection.getContentEncoding();
					// Only an exact "gzip" encoding is unwrapped; any other encoding is returned
					// as raw bytes.
					if (!StringUtils2.isEmpty(encoding) && encoding.equals("gzip")) {
						stream = new GZIPInputStream(connection.getInputStream());
					} else {
						stream = connection.getInputStream();
					}
					if (stream != null) {
						return stream;
					}
					break;
				}
				case 301:
				case 302: {	//302跳转。对于这种跳转，使用重定向对url再次访问
					if (null != request) {
						// Location replaces the request URL, so callers later see the final
						// address; each redirect recurses with a new connection.
						request.setUrl(connection.getHeaderField("location"));
						return openStream(request);
					}
					break;
				}

				// 401 未授权：标记为tokenError
				case 401: {
					request.setContentType("tokenError");
					// A non-empty stream lets readBytes return bytes, so readString reaches its
					// tokenError check.
					return new ByteArrayInputStream("tokenError".getBytes());
				}

				// Other statuses, such as 404 or 500, fall through to return null, which readBytes
				// turns into EMPTY_BYTES.
				default:
					break;
			}
		} catch (IOException e) {
			// The error body is read and its stream closed; its text is not used.
			if (connection != null) {
				// read error stream
				readErrorStream(connection);
			}
			Logger2.error("error when getStream:" + request.getUrl() + "\n" + e.getMessage());
		}
		return null;
	}

	public HttpURLConnection openConnection(HttpRequest request) throws IOException {
		HttpURLConnection connection = null;
		Proxy proxy = null;
		// The request's proxy applies only on API 16 and below; newer devices always connect
		// directly.
		if (Build.VERSION.SDK_INT <= 16) {
			proxy = request.getProxy();
		}
		try {
			switch (request.getMethod()) {

				// POST sends a form-encoded UTF-8 body, and doOutput makes the body get written
				// below.
				case 1: { // POST
					if (proxy == null) {   //如果不存在代理，则用生成不带代理的网络请求
						connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
					} else {
						connection = (HttpURLConnection) new URL(request.getUrl()).openConnection(proxy);
					}
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
					break;
				}

				// PUT sets doOutput but no content type here; the request's headers can supply
				// one.
				case 2: { // PUT
					if (proxy == null) {
						connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
					} else {
						connection = (HttpURLConnection) new URL(request.getUrl()).openConnection(proxy);
					}
					connection.setRequestMethod("PUT");
					connection.setDoOutput(true);
					break;
				}

				case 0: { // GET
					// When getParams is non-null, the encoded params follow "?" in the URL and no
					// body is written.
					URL url = (request.getParams() != null) ?
							new URL(request.getUrl() + "?" + request.getEncodedParams()) :
							new URL(request.getUrl());
					if (proxy == null) {
						connection = (HttpURLConnection) url.openConnection();
					} else {
						connection = (HttpURLConnection) url.openConnection(proxy);
					}
					connection.setRequestMethod("GET");

					break;
				}

				case 3: { // DELETE
					if (proxy == null) {
						connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
					} else {
						connection = (HttpURLConnection) new URL(request.getUrl()).openConnection(proxy);
					}
					connection.setRequestMethod("DELETE");
					break;
				}

				default:
					// This is not an IOException, so openStream lets it pass and readBytes catches
					// it.
					throw new IllegalArgumentException("Unknown HTTP method");
			}
		} catch (ProtocolException e) {
			e.printStackTrace();
			return null;
		}

		connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729; .NET4.0C; .NET4.0E)");
		connection.setConnectTimeout(request.getConnectTimeout());
		connection.setReadTimeout(request.getReadTimeout());

		connection.setInstanceFollowRedirects(true);
		// The static setter changes the default for every HttpURLConnection in the process.
		// HttpURLConnection does not follow a redirect that switches protocol, which is the case
		// openStream handles itself.
		HttpURLConnection.setFollowRedirects(true);
		if (request.isTrustAll()) {
			trustAllCertificates(connection);
		}
		HashMap<String, String> headerMap = request.getHeaders();
		if(headerMap!=null){
			// addRequestProperty adds a value rather than replacing one, so a header set above,
			// such as Content-Type, can end up with two values.
			for(String key:headerMap.keySet()){
				String value=headerMap.get(key);
				connection.addRequestProperty(key,value);
				Logger2.info("--------> " + key + " : " + value);
			}
		}

		if (!StringUtils2.isEmpty(request.getReferer())) {
			connection.addRequestProperty("referer", request.getReferer());
		}

		// The body must be written before getResponseCode, which sends the request.
		if (connection.getDoOutput() && request.getParams() != null && !request.getParams().isEmpty()) {
			String params = request.getEncodedParams();
			// write params to output stream.
			writeBody(connection, params);
		}
		// Calling this sends the request and reads the status, so callers receive a connection
		// that has already been executed.
		int responseCode = connection.getResponseCode();
		StringBuilder sb = new StringBuilder();
		sb.append("\n");
		sb.append(request.getUrl());
		sb.append("\n");
		sb.append("responseCode: ");
		sb.append(responseCode);
		sb.append("\n");
		Map map = connection.getHeaderFields();
		if(map!=null){
			for(Object key:map.keySet()){
				for(String value:connection.getHeaderFields().get(key)){
					sb.append(key);
					sb.append(" : ");
					sb.append(value);
					sb.append("\n");
				}
			}
		}
		Logger2.info(sb.toString());
		return connection;
	}



	/**
	 * Builds a TLS context from the platform's default trust managers (a null KeyStore selects the
	 * system store) and attaches it only to HTTPS connections. If the context cannot be built, the
	 * connection keeps its default socket factory.
	 */
	private void trustAllCertificates(HttpURLConnection connection) {
		SSLContext sslcontext = null;
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			sslcontext = SSLContext.getInstance("TLS");
			sslcontext.init(null, tmf.getTrustManagers(), new SecureRandom());

		} catch(GeneralSecurityException e){
			e.printStackTrace();
		}
		if (sslcontext != null && connection instanceof HttpsURLConnection) {
			((HttpsURLConnection) connection).setSSLSocketFactory(sslcontext.getSocketFactory());
		}
	}

	/**
	 * write string content to connection.
	 */
	protected void writeBody(HttpURLConnection connection, String body) {
		// The body is written as UTF-8 and the stream is closed in finally. A write failure is
		// only logged, so openConnection still goes on to read the response.
		OutputStream out = null;
		try {

			out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
			Logger2.error("error when writeOutputStream" + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * read <code>connection.getErrorStream()</code> into a string if it is
	 * valid.
	 */
	protected String readErrorStream(HttpURLConnection connection) {
		// Returns null when there is no connection or error stream, "" when reading fails, and
		// otherwise the error body text.
		InputStream errorStream = null;
		String eStream = null;
		if (connection != null) {
			errorStream = connection.getErrorStream();
			if (errorStream != null) {
				try {
					eStream = StreamUtils.readString(errorStream);
				} catch (IOException e) {
					eStream = "";
				} finally {
					if (errorStream != null) {

						try {
							errorStream.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}
		return eStream;
	}

}
