/*
 * Sends GET and form POST requests with HttpURLConnection and returns their bodies. Each public
 * method gets its connection from open, which sets both timeouts, then reads through readBody,
 * which checks the status before touching the stream. It always disconnects in a finally block,
 * whether reading succeeded or threw. Text results are decoded by charsetOf from the Content-Type
 * header. The compiled charset pattern is the only state shared between calls.
 */
package co.com.fentator.commons.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain HTTP downloads through HttpURLConnection, so the JVM's proxy settings apply. Any failure,
 * a status outside 2xx included, is an IOException.
 */
public class HttpDownloader {

    private static final int DEFAULT_TIMEOUT_MS = 15000;

    /**
     * Accepts an optional opening quote and stops at whitespace, a semicolon or a quote, so
     * "text/html; Charset=\"ISO-8859-1\"" yields ISO-8859-1.
     */
    private static final Pattern CHARSET = Pattern.compile("charset=\"?([^\\s;\"]+)", Pattern.CASE_INSENSITIVE);

    private HttpDownloader() {
    }

    /**
     * The body as text, decoded with the charset the response names, else UTF-8.
     */
    public static String download(URL url) throws IOException {
        HttpURLConnection connection = open(url, DEFAULT_TIMEOUT_MS);

        try {
            byte[] body = readBody(connection);
            // A charset name the platform does not know makes this constructor throw
            // UnsupportedEncodingException, itself an IOException.
            return new String(body, charsetOf(connection));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The body as bytes; timeoutMs applies to connecting and to each read.
     */
    public static byte[] download(URL url, int timeoutMs) throws IOException {
        HttpURLConnection connection = open(url, timeoutMs);

        try {
            return readBody(connection);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Posts the form URL-encoded (UTF-8) and returns the response body as text. headers may be
     * null.
     */
    public static String post(String url, HashMap<String, String> form, Map<String, String> headers) throws IOException {
        // Pairs are joined in the map's iteration order; URLEncoder turns spaces into '+', so a="x
        // y" becomes "a=x+y".
        StringBuilder body = new StringBuilder();

        for (Map.Entry<String, String> field : form.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(field.getKey(), "UTF-8"));
            body.append('=');
            body.append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }

        // Encoding the body before opening gives its exact byte length for fixed-length streaming
        // below.
        byte[] bytes = body.toString().getBytes("UTF-8");
        HttpURLConnection connection = open(new URL(url), DEFAULT_TIMEOUT_MS);

        try {
            // Method, output mode and headers must all be set before getOutputStream starts the
            // request. A header in headers named Content-Type replaces the default one, since
            // setRequestProperty overwrites a key.
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            // Sends a Content-Length header and streams the body without buffering it in the
            // connection.
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }

            byte[] response = readBody(connection);
            return new String(response, charsetOf(connection));
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(URL url, int timeoutMs) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        return connection;
    }

    private static byte[] readBody(HttpURLConnection connection) throws IOException {
        // Also sends the request if it has not gone out yet, then waits for the status line.
        int status = connection.getResponseCode();

        if (status < 200 || status > 299) {
            throw new IOException("HTTP " + status + " for " + connection.getURL());
        }

        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Copies only the bytes each read returned, until read reports end of stream with -1.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String charsetOf(HttpURLConnection connection) {
        String contentType = connection.getContentType();

        if (contentType != null) {
            Matcher matcher = CHARSET.matcher(contentType);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }

        return "UTF-8";
    }
}
