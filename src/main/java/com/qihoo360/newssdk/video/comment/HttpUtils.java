/*
 * Sends simple HTTP GET and POST requests through Apache HttpClient and reads the response as
 * text. It also edits and reads URL query parameters as plain strings. fetchText,
 * fetchTextWithCookie and postText hand off to executeGet or executePost, which build a new client
 * each time with 10-second timeouts, and then pass the response to readBody. Any exception on that
 * path becomes a null result. The static charset is shared by form encoding and body decoding. The
 * query helpers match literal "&key=" or "?key=" text and never URL-decode.
 */
package com.qihoo360.newssdk.video.comment;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtils {

	/**
	 * Public and mutable, so changing it affects every later request: it sets the form encoding of
	 * POST fields and the decoding of every response body.
	 */
	public static String charset = "UTF-8";

	public static String fetchText(String url, boolean isGzip) {
		return fetchTextWithCookie(url, isGzip, null);
	}

	public static String fetchTextWithCookie(String url, boolean isGzip, String cookie) {
		HttpResponse resp = null;
		try {
			resp = executeGet(url, isGzip, cookie);
			// The status code is never checked, so the body of any response is returned, and the
			// caller gets null only when an exception is thrown.
			return readBody(resp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String postText(String url, List<NameValuePair> params, boolean isGzip, String cookie) {
		HttpResponse resp = null;
		try {
			resp = executePost(url, params, isGzip, cookie);
			return readBody(resp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static HttpResponse executeGet(String url, boolean isGzip, String cookie) throws IOException {
		HttpParams params = new BasicHttpParams();
		setTimeouts(params);
		DefaultHttpClient client = new DefaultHttpClient(params);
		HttpGet get = new HttpGet(url);
		if (!TextUtils.isEmpty(cookie)) {
			get.addHeader("Cookie", cookie);
		}
		// This only asks the server for compression; readBody decides whether to decompress from
		// the response's own Content-Encoding header.
		if (isGzip) {
			get.addHeader("Accept-Encoding", "gzip,deflate");
		}
		return client.execute(get);
	}

	public static HttpResponse executePost(String url, List<NameValuePair> params, boolean isGzip, String cookie) throws IOException {
		HttpParams httpParameters = new BasicHttpParams();
		setTimeouts(httpParameters);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		HttpPost postRequest = new HttpPost(url);
		// With null params the POST is sent with no body at all.
		if (params != null) {
			UrlEncodedFormEntity myEntity = new UrlEncodedFormEntity(params, charset);
			postRequest.setEntity(myEntity);
		}
		if (!TextUtils.isEmpty(cookie)) {
			postRequest.addHeader("Cookie", cookie);
		}
		if (isGzip) {
			postRequest.addHeader("Accept-Encoding", "gzip,deflate");
		}
		return client.execute(postRequest);
	}

	private static void setTimeouts(HttpParams params) {
		// Both values are in milliseconds: up to 10 seconds to connect, then up to 10 seconds of
		// silence between reads.
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);
	}

	private static String readBody(HttpResponse response) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		InputStream is = null;
		GZIPInputStream gzipInputStream = null;
		try {
			is = response.getEntity().getContent();
			boolean isGzip = false;
			Header[] headers = response.getHeaders("Content-Encoding");
			if (headers != null) {
				for (Header header : headers) {
					if (header == null)
						continue;
					// Decompression is chosen only when a header's whole value equals "gzip",
					// ignoring case; any other value is read as plain text.
					if ("gzip".equalsIgnoreCase(header.getValue())) {
						isGzip = true;
						break;
					}
				}
			}
			InputStream in = is;
			if (isGzip) {
				gzipInputStream = new GZIPInputStream(is);
				in = gzipInputStream;
			}
			reader = new BufferedReader(new InputStreamReader(in, charset), 8);
			String line = null;
			// readLine strips line terminators, so a multi-line body comes back joined with no
			// newlines.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} finally {
			if (gzipInputStream != null) {
				gzipInputStream.close();
			}
			if (is != null) {
				is.close();
			}
		}
		return sb.toString();
	}

	/**
	 * Removes the first match of key and appends key=value at the end of the URL; a null value
	 * only removes it. For example, ("a?x=1&uid=2&y=3", "uid", "9") gives "a?x=1&y=3&uid=9". The
	 * "&key=" form is checked before "?key=".
	 */
	public static String replaceParam(String url, String key, String value) {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
			return url;
		}
		String mk = "&" + key + "=";
		String mv = "?" + key + "=";
		if (url.contains(mk)) {
			int spos = url.indexOf(mk);
			int epos = -1;
			try {
				epos = url.indexOf("&", spos + mk.length());
			} catch (Exception e) {
			}
			if (epos > -1) {
				url = url.substring(0, spos) + url.substring(epos);
			} else {
				url = url.substring(0, spos);
			}
			if (value != null) {
				url = url + mk + value;
			}
		} else if (url.contains(mv)) {
			int spos = url.indexOf(mv);
			int epos = -1;
			try {
				epos = url.indexOf("&", spos + mv.length());
			} catch (Exception e) {
			}
			if (epos > -1) {
				// Using epos + 1 drops the '&', so the next parameter sits right after '?':
				// "a?uid=2&y=3" becomes "a?y=3" before "&uid=9" is appended.
				url = url.substring(0, spos) + "?" + url.substring(epos + 1);
				if (value != null) {
					url = url + mk + value;
				}
			} else {
				url = url.substring(0, spos);
				if (value != null) {
					url = url + mv + value;
				}
			}
		} else {
			if (value != null) {
				if (url.contains("?")) {
					url = url + mk + value;
				} else {
					url = url + mv + value;
				}
			}
		}
		return url;
	}

	/**
	 * Returns the raw, undecoded value of the first "&key=" match, or else the first "?key="
	 * match. For example, ("a?id=5&t=1", "id") gives "5". It returns null when the key is absent
	 * and "" for "key=" with no value.
	 */
	public static String getParam(String url, String key) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		String param = null;
		String mk = "&" + key + "=";
		String mv = "?" + key + "=";
		if (url.contains(mk)) {
			int spos = url.indexOf(mk);
			int epos = -1;
			try {
				epos = url.indexOf("&", spos + mk.length());
			} catch (Exception e) {
			}
			if (epos > -1) {
				param = url.substring(spos + mk.length(), epos);
			} else {
				param = url.substring(spos + mk.length());
			}
		} else if (url.contains(mv)) {
			int spos = url.indexOf(mv);
			int epos = -1;
			try {
				epos = url.indexOf("&", spos + mv.length());
			} catch (Exception e) {
			}
			if (epos > -1) {
				param = url.substring(spos + mv.length(), epos);
			} else {
				param = url.substring(spos + mv.length());
			}
		}
		return param;
	}

	/**
	 * Splits everything after the first '?' on '&', then splits each piece on its first '=' only.
	 * So "a?x=1&y&z=b=c" yields {x=1, z=b=c}. Pieces without '=' are dropped, and a repeated key
	 * keeps its last value. Any error returns the pairs collected so far.
	 */
	public static Map<String, String> parseParams(String url) {
		Map<String, String> params = new HashMap<String, String>();
		if (TextUtils.isEmpty(url)) {
			return params;
		}
		try {
			int pos = url.indexOf("?");
			if (pos > -1) {
				String p = url.substring(pos + 1);
				String[] keyvs = p.split("&");
				if (keyvs != null && keyvs.length > 0) {
					for (int i = 0; i < keyvs.length; i++) {
						String kv = keyvs[i];
						String[] kargs = kv.split("=", 2);
						if (kargs != null && kargs.length == 2) {
							params.put(kargs[0], kargs[1]);
						}
					}
				}
			}
		} catch (Throwable e) {
		}
		return params;
	}
}
