/*
 * A lyrics source that talks to a binary search service instead of scraping HTML. findLyricUrls
 * formats an XML search query, encodes it with encodeQuery and posts it. It then reverses the
 * reply with decodeResponse and pulls lyric URLs from the decoded text with extractServerUrls.
 * fetchContent just downloads one of those URLs and returns its body unchanged, with no pattern or
 * transformers.
 */
package co.com.fentator.lyrics3;

import android.text.TextUtils;

import co.com.fentator.lyrics.model.LyricsSite;
import co.com.fentator.commons.util.HttpDownloader;
import co.com.fentator.commons.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import lombok.Lombok;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class VLyricsSite extends LyricsSite {

    private static final byte[] salt = "".getBytes();

    @Override
    public List<String> findLyricUrls(String artist, String title) {
        try {
            String query = "<?xml version='1.0' encoding='utf-8' ?><searchV1 artist=\"%s\" title=\"%s\" OnlyMatched=\"1\" %s/>";
            String options = "client=\"ViewLyricsOpenSearcher\"";
            options += String.format(" RequestPage='%d'", 0);
            if (artist == null) {
                artist = "";
            }
            // The artist and title are HTML-escaped so quotes or ampersands in a name cannot break
            // the XML attributes. The options string fills the third placeholder unescaped.
            query = String.format(query, TextUtils.htmlEncode(artist), TextUtils.htmlEncode(title), options);
            Log.d("VLyrics", "Search Query: " + query);
            BasicHttpParams httpParams = new BasicHttpParams();
            // Two seconds to connect and one second between reads; a slower server fails the
            // search.
            HttpConnectionParams.setConnectionTimeout(httpParams, 2000);
            HttpConnectionParams.setSoTimeout(httpParams, 1000);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
            String url = "http://search.crintsoft.com/searchlyrics.htm";
            HttpPost post = new HttpPost(url);
            post.setHeader("User-Agent", "MiniLyrics");
            httpClient.getParams().setBooleanParameter("http.protocol.expect-continue", true);
            try {
                post.setEntity(new ByteArrayEntity(encodeQuery(query.getBytes("UTF-8"))));
            } catch (NoSuchAlgorithmException e) {
                throw new IOException("Could not assemble query");
            }
            try {
                HttpResponse response = httpClient.execute(post);
                // ISO-8859-1 maps each byte to one char in 0–255, so decodeResponse can recover
                // the raw bytes by casting each char back to byte.
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "ISO_8859_1"));
                StringBuilder responseText = new StringBuilder();
                char[] chars = new char[8192];
                int numRead;
                while ((numRead = reader.read(chars, 0, chars.length)) > 0) {
                    responseText.append(chars, 0, numRead);
                }
                return extractServerUrls(decodeResponse(responseText.toString()));
            } finally {
                // closes the response's connection too
                httpClient.getConnectionManager().shutdown();
            }
        } catch (Throwable t) {
            // Rethrows any checked exception, IOException included, without declaring it, so
            // callers receive the original exception type.
            throw Lombok.sneakyThrow(t);
        }
    }

    @Override
    public String fetchContent(String url) throws IOException {
        URL requestUrl = new URL(url);
        return HttpDownloader.download(requestUrl);
    }

    @Override
    public boolean matchesUrl(String url) {
        // Matches on fixed substrings instead of the host of a configured template.
        return url.contains("viewlyrics") || url.contains("minilrics") || url.contains("crintsoft");
    }

    /**
     * Builds the request body: a 6-byte header, the digest of query plus salt,
     * then the query XOR-ed with the average of its bytes.
     */
    public static byte[] encodeQuery(byte[] query) throws IOException, NoSuchAlgorithmException {
        // The digest input is the query followed by salt. It is computed before the query bytes
        // are changed below.
        byte data[] = new byte[query.length + salt.length];
        System.arraycopy(query, 0, data, 0, query.length);
        System.arraycopy(salt, 0, data, query.length, salt.length);
        MessageDigest messageDigest = MessageDigest.getInstance("");
        byte[] digest = messageDigest.digest(data);
        int total = 0;
        for (int i = 0; i < query.length; i++) {
            total += query[i];
        }
        // Signed integer mean of the query bytes, truncated toward zero. For bytes 65, 66, 67 the
        // total is 198 and xorVal is 66, which turns them into 3, 0, 1. An empty query divides by
        // zero and throws ArithmeticException.
        byte xorVal = (byte) (total / query.length);
        for (int i = 0; i < query.length; i++) {
            // Changes the caller's array in place. findLyricUrls passes a fresh array from
            // getBytes, so nothing else sees the change.
            query[i] = (byte) (query[i] ^ xorVal);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(2);
        bos.write(xorVal);
        bos.write(4);
        bos.write(0);
        bos.write(0);
        bos.write(0);
        // The body is laid out as the six header bytes, then the digest, then the encoded query.
        bos.write(digest);
        bos.write(query);
        return bos.toByteArray();
    }

    /**
     * Decodes a response: the key is the second character and the payload starts after a 22-character header.
     */
    public static String decodeResponse(String xml) {
        // A reply shorter than two characters throws StringIndexOutOfBoundsException here, and one
        // of 22 characters or fewer decodes to an empty string.
        byte xorVal = (byte) xml.charAt(1);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (int i = 22; i < xml.length(); i++) {
            bos.write((byte) (xml.charAt(i) ^ xorVal));
        }
        // toString without a charset decodes the bytes with the platform default.
        return bos.toString();
    }

    /**
     * Takes the token after each "server_url" as the base. Each later token that contains "/",
     * differs from the base and has no line or form-feed break is appended to that base. Tokens
     * before the first "server_url" are ignored.
     */
    private static ArrayList<String> extractServerUrls(String xml) {
        String[] tokens = xml.split("");
        ArrayList<String> urls = new ArrayList<String>();
        String baseUrl = null;
        for (int i = 0; i < tokens.length; i++) {
            String token = tokens[i];
            if (token.equals("server_url")) {
                baseUrl = tokens[i + 1];
            } else if (baseUrl != null && token.contains("/") && !token.equals(baseUrl) && !token.contains("\n") && !token.contains("\f")
                    && !token.contains("\r")) {
                urls.add(baseUrl + token);
            }
        }
        return urls;
    }

}
