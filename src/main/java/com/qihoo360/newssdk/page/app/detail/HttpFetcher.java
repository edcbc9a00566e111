/*
 * Performs an HTTP GET and returns the body as text, with two helpers that parse that text as a
 * JSON object or a JSON array. The helpers catch any exception, whether from the network or from
 * parsing, and return null. fetchString decompresses gzip bodies when the response header says so,
 * decodes as UTF-8, and releases its streams and the connection on every path.
 */
package com.qihoo360.newssdk.page.app.detail;

import com.qihoo360.newssdk.NewsSDK;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpFetcher {

    /**
     * Only decides whether exceptions caught by the JSON helpers print stack traces.
     */
    private static boolean debug = NewsSDK.isDebug();

    public static JSONObject fetchJsonObject(String url) {
        try {
            String jsonString = fetchString(url);
            if (jsonString == null) {
                return null;
            }
            // An empty or partial body, for example after a read error swallowed in fetchString,
            // makes the parser throw, and the catch turns that into null.
            return new JSONObject(jsonString);
        } catch (Exception e) {
            if (debug)
                e.printStackTrace();
        }
        return null;
    }

    public static JSONArray fetchJsonArray(String url) {
        try {
            String jsonString = fetchString(url);
            if (jsonString == null) {
                return null;
            }
            return new JSONArray(jsonString);
        } catch (Exception e) {
            if (debug)
                e.printStackTrace();
        }
        return null;
    }

    /**
     * Errors from building the URL or opening the connection propagate as IOException. Errors
     * while reading are caught and printed, and the text read so far is returned, possibly "".
     * Lines are joined without separators, so the body's line breaks are dropped.
     */
    public static String fetchString(String urlString) throws IOException {
        StringBuffer stringBuffer = new StringBuffer();
        URL url = new URL(urlString);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        // The connect step and each read are bounded, to five seconds.
        urlConnection.setConnectTimeout(5 * 1000);
        urlConnection.setReadTimeout(5 * 1000);
        urlConnection.setRequestMethod("GET");
        BufferedReader reader = null;
        InputStream inStream = null;
        GZIPInputStream gzin = null;
        try {
            inStream = urlConnection.getInputStream();
            InputStream readStream=inStream;
            String contentEncoding = urlConnection
                    .getHeaderField("Content-Encoding");
            if (contentEncoding != null) {
                // Only a Content-Encoding of "gzip", in any case, triggers decompression; any
                // other encoding is read raw.
                if ("gzip".equalsIgnoreCase(contentEncoding)) {
                    gzin = new GZIPInputStream(inStream);
                    readStream=gzin;
                }
            }
            // UTF-8 is assumed whatever charset the response declares.
            reader = new BufferedReader(new InputStreamReader(readStream,
                    "UTF-8"));
            String inputLine = null;
            while ((inputLine = reader.readLine()) != null) {
                stringBuffer.append(inputLine);
            }
            // The finally block closes the reader again; closing an already-closed BufferedReader
            // has no effect.
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Resources are released from the outermost wrapper inward, and the connection is
            // disconnected last.
            if (reader != null)
                reader.close();
            if (gzin != null)
                gzin.close();
            if (inStream != null)
                inStream.close();
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return stringBuffer.toString();
    }
}
