/*
 * A lyrics source whose pages need a form post-back. findLyricUrls narrows the base class's
 * results using the song title. fetchContent downloads the page, copies its three hidden form
 * fields and posts them back with an event target to the same address. It then runs the result
 * transformers over the whole returned body instead of applying a result pattern.
 */
package co.com.fentator.lyrics3;

import co.com.fentator.lyrics.model.LyricsSite;
import co.com.fentator.commons.util.HttpDownloader;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RaaLyricsSite extends LyricsSite {

    private static final List<String> hiddenFieldNames =
            Arrays.asList("__VIEWSTATEGENERATOR", "__EVENTVALIDATION", "__VIEWSTATE");

    /**
     * Captures the value attribute that follows the field name, up to the next double quote. A
     * missing field throws IllegalArgumentException, which is unchecked and is not turned into an
     * IOException.
     */
    private String extractFormValue(String html, String variable) {
        Pattern pattern = Pattern.compile("" + variable + "\" value=\"([^\"]*)");
        Matcher matcher = pattern.matcher(html);
        if (matcher.find()) {
            return matcher.group(1);
        } else {
            throw new IllegalArgumentException("Could not find value.");
        }
    }

    @Override
    public List<String> findLyricUrls(String artist, String title) throws IOException {
        List<String> rawUrls = super.findLyricUrls(artist, title);
        List<String> urls = new ArrayList<String>();
        String[] titleParts = title.split("");
        for (String url : rawUrls) {
            for (String part : titleParts) {
                // Compares case-insensitively. The break stops at the first matching part, so each
                // URL is added at most once.
                if (url.toLowerCase().contains(part.toLowerCase())) {
                    urls.add(url);
                    break;
                }
            }
        }
        return urls;
    }

    @Override
    public String fetchContent(String url) throws IOException {
        URL requestUrl = new URL(url);
        String body = HttpDownloader.download(requestUrl);
        // Post the page's form state back to get the plain lyrics view
        HashMap<String, String> formData = new HashMap<String, String>();
        for (String name : hiddenFieldNames) {
            formData.put(name, extractFormValue(body, name));
        }
        formData.put("__EVENTTARGET", "ctl00$ContentPlaceHolder1$btnlyricssimple");
        // The query string is cut off the post target, keeping only the text before the first "?".
        body = HttpDownloader.post(url.split("\\?")[0], formData, null);
        return applyTransformers(body, getResultTransformers());
    }

}
