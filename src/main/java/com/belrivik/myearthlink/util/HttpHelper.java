/*
 * Fetches a URL with HttpURLConnection and hands the response stream to a pluggable handler that
 * builds the result; two ready handlers give raw bytes or decoded text. The public handleUrlBytes
 * sends a GET, or a form-encoded POST when parameters are given. It attaches cookies from the
 * caller's map and stores matching Set-Cookie values back into that same map. A 302 is followed by
 * recursion with the shared cookie map and no parameters, up to a fixed limit. The two
 * copyAndClose overloads do the stream copying for the handlers.
 */
package com.belrivik.myearthlink.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class HttpHelper {

    private static final String TAG = "HttpHelper";

    private static final int MAX_REDIRECTS = 20;


    /**
     * Turns an open response stream into a result. charset comes from the Content-Type header, or
     * is UTF-8 when none is given, and only the text handler uses it.
     */
    interface ByteStreamHandler<X> {
        X handle(InputStream is, String charset) throws IOException;
    }

    /**
     * For binary content
     */
    public static final ByteStreamHandler<Object> streamToBytesHandler = new ByteStreamHandler<Object>() {

        @Override
        public Object handle(InputStream is, String charset) throws IOException {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // copyAndClose closes baos, which is harmless, since ByteArrayOutputStream.toByteArray
            // still works after close.
            HttpHelper.copyAndClose(new BufferedInputStream(is), baos);

            return baos.toByteArray();
        }
    };

    /**
     * For text
     */
    public static final ByteStreamHandler<String> streamToStringHandler = new ByteStreamHandler<String>() {

        @Override
        public String handle(InputStream is, String charset) throws IOException {
            // Decodes with the charset named by the response. An unknown name makes the
            // InputStreamReader constructor throw UnsupportedEncodingException, which is an
            // IOException.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, charset));
            StringWriter sw = new StringWriter();
            
            HttpHelper.copyAndClose(reader, sw);
            
            return sw.toString();
        }
    };

    

    /**
     * Starts the redirect count at zero. postParams and cookies must be non-null, and an empty
     * postParams means GET. Returns null on 404, otherwise whatever the handler returns.
     */
    public static <X> X handleUrlBytes(String urlString, Map<String, String> postParams, Map<String, String> cookies, ByteStreamHandler<X> handler) throws IOException {
        return handleUrlBytes(urlString, postParams, cookies, handler, 0);
    }

    private static <X> X handleUrlBytes(String urlString, Map<String, String> postParams, Map<String, String> cookies, ByteStreamHandler<X> handler, int redirects) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
        X responseBytes;
        
        try {

            // Redirects are followed by hand below, so that cookies set by each hop are captured
            // and the number of hops is bounded.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setReadTimeout(16000);
            urlConnection.setConnectTimeout(10000);
            
            urlConnection.setRequestMethod(postParams.size() > 0 ? "POST" : "GET");

            for(Entry<String, String> cookie : cookies.entrySet()) {
                // Only names and values made wholly of uppercase letters and digits are sent. A
                // cookie such as "sid=ab" or "ID=a-1" is skipped. Each accepted cookie is added as
                // its own Cookie request property.
                if (cookie.getKey().matches("[A-Z0-9]+") && cookie.getValue().matches("[A-Z0-9]+")) {
                    urlConnection.addRequestProperty("Cookie", cookie.getKey() + "=" + cookie.getValue());
                }
            }

            urlConnection.setDoInput(true);
            
            if (postParams.size() > 0) {
                urlConnection.setDoOutput(true);

                List<String> pairs = new LinkedList<String>();
                for(Entry<String, String> entry : postParams.entrySet()) {
                    // Keys are sent as given and only values are URL-encoded, in the map's
                    // iteration order. For example, {a: "x y", b: "1&2"} becomes a=x+y&b=1%262.
                    pairs.add(entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
                String urlParameters = TextUtils.join("&", pairs.toArray(new String[0]));

                // The body has to be written before getResponseCode, which sends the request.
                OutputStream os = urlConnection.getOutputStream();
                os.write(urlParameters.getBytes("UTF-8"));
                os.close();
                Log.d(TAG, "submitted " + pairs.size() + " parameters");
            }
            
            int responseCode = urlConnection.getResponseCode();
            Log.d(TAG, "got response code " + responseCode);
            // A 404 yields null instead of an exception, and the finally block still disconnects.
            // 200, 302 and 304 go on. Any other code, such as 500, becomes an IOException, which
            // the catch below wraps again with the URL.
            if (responseCode == 404) {
                return null;
            } else if ((responseCode != 200) && (responseCode != 302) && (responseCode != 304)) {
                throw new IOException("Got " + responseCode + " instead of 200");
            }
            Log.d(TAG, "Headers: " + urlConnection.getHeaderFields());
            List<String> setCookies = urlConnection.getHeaderFields().get("Set-Cookie");
            if (setCookies != null) {
                try {
                    for (String header: setCookies) {
                        // Keeps only the name=value part before the first ';'. For example,
                        // "SID=AB12; Path=/" stores SID=AB12. Pairs failing the
                        // uppercase-and-digit check are ignored.
                        String[] strings = header.split(";")[0].trim().split("=");
                        if (strings.length > 1 && strings[0].matches("[A-Z0-9]+") && strings[1].matches("[A-Z0-9]+")) {
                            cookies.put(strings[0], strings[1]);
                        }
                    }
                } catch (UnsupportedOperationException e) {
                    // The given cookie map may be read-only
                    Log.i(TAG, "cookieJar is immutable");
                }
            }
            // Location is resolved against the current URL, so a relative "/login" keeps the
            // scheme and host. The next hop drops POST parameters and reuses the cookie map, so
            // cookies stored above are sent with it. Calls with counts 0 to 19 may redirect, so at
            // most 20 redirects are followed, and a 302 at count 20 throws.
            if (responseCode == 302) {
                urlConnection.disconnect();
                if (redirects >= MAX_REDIRECTS) {
                    throw new IOException("Too many redirects");
                }
                String location = new URL(url, urlConnection.getHeaderField("Location")).toString();
                return handleUrlBytes(location, Collections.<String, String>emptyMap(), cookies, handler, redirects + 1);
            }

            InputStream is = urlConnection.getInputStream();
            // "text/html; charset=ISO-8859-1" splits into two pieces, then into "charset" and
            // "ISO-8859-1", which gives that charset. Any other shape, such as no parameter or two
            // parameters, keeps UTF-8.
            String charset = "UTF-8";
            String contentType = urlConnection.getContentType();
            if (contentType != null) {
                String[] pieces= contentType.split(";");
                if (pieces.length == 2) {
                    String[] param = pieces[1].split("=");
                    if ((param.length == 2) && (param[1].length() > 0)) {
                        charset = param[1];
                    }
                }
            }
            responseBytes = handler.handle(is, charset);
            
        } catch (IOException ioe) {
            // Every IOException is rewrapped with this call's URL, including those thrown above
            // and those from nested redirect calls. So a failure after redirects carries one
            // prefix per hop.
            throw new IOException("Failed to retrieve from " + urlString + ": " + ioe, ioe);
        } finally {
            urlConnection.disconnect();
        }
        
        return responseBytes;
    }

    /**
     * Copies in 4096-byte chunks until read returns -1, then flushes and closes both streams.
     * Returns the total number of bytes copied.
     */
    public static int copyAndClose(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        
        int bytesRead = in.read(buffer);
        int bytesReadTotal = 0;
        
        while (bytesRead != -1) {
            out.write(buffer, 0, bytesRead);
            bytesReadTotal += bytesRead;
            
            bytesRead = in.read(buffer);
        }
        
        out.flush();
        in.close();
        out.close();
        
        return bytesReadTotal;
    }

    /**
     * Uses the same loop for characters, so the returned total counts chars, not bytes.
     */
    public static int copyAndClose(Reader in, Writer out) throws IOException {
        char[] buffer = new char[4096];
        
        int bytesRead = in.read(buffer);
        int bytesReadTotal = 0;
        
        while (bytesRead != -1) {
            out.write(buffer, 0, bytesRead);
            bytesReadTotal += bytesRead;
            
            bytesRead = in.read(buffer);
        }
        
        out.flush();
        in.close();
        out.close();
        
        return bytesReadTotal;
    }
}
