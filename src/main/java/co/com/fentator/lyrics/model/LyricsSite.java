/*
 * Turns an artist and title into candidate lyric page URLs, then downloads one page and pulls the
 * lyrics out with a regular expression. findLyricUrls fills the URL template from the
 * UrlReplacement list. When a query-extractor pattern is set, it also downloads that URL as a
 * search page and collects the links the pattern matches. fetchContent takes one of those URLs,
 * applies the result pattern and passes the first captured group through the result transformers.
 * Both lookup methods read the fields directly, so the setters and the returned lists must be
 * filled before either is called.
 */
package co.com.fentator.lyrics.model;

import co.com.fentator.lyrics.transformers.TextFilter;
import co.com.fentator.commons.util.HttpDownloader;
import co.com.fentator.commons.util.Log;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LyricsSite {
    private String name;
    private String urlPattern;
    /**
     * Returned by getUrlReplacements so the loader can add to it. Entries run in list order, each
     * on the template the previous one produced.
     */
    private List<UrlReplacement> urlReplacements = new ArrayList<UrlReplacement>();
    /**
     * Compiled with DOTALL so "." also matches line breaks, letting group 1 span many lines of
     * HTML.
     */
    private Pattern resultPattern;
    private String resultPatternString;
    private Pattern queryExtractorPattern;
    /**
     * A non-null value switches findLyricUrls from returning the filled template to scraping a
     * search page.
     */
    private String queryExtractorString;
    private List<TextFilter> resultTransformers = new ArrayList<TextFilter>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrlPattern(String urlPattern) {
        this.urlPattern = urlPattern;
    }

    public List<UrlReplacement> getUrlReplacements() {
        return urlReplacements;
    }

    public void setResultPattern(String resultPatternString) {
        this.resultPatternString = resultPatternString;
        resultPattern = Pattern.compile(resultPatternString, Pattern.DOTALL);
    }

    public void setQueryExtractorPattern(String queryExtractorString) {
        this.queryExtractorString = queryExtractorString;
        queryExtractorPattern = Pattern.compile(queryExtractorString, Pattern.DOTALL);
    }

    public List<TextFilter> getResultTransformers() {
        return resultTransformers;
    }

    public List<String> findLyricUrls(String artist, String title) throws IOException {
        String url = urlPattern;
        for (UrlReplacement urlReplacement : urlReplacements) {
            String replacementField;
            // Only "artist" and "title" are accepted. Any other song field stops the whole lookup
            // with IllegalArgumentException.
            switch (urlReplacement.getSongField()) {
                case "artist":
                    replacementField = applyTransformers(artist, urlReplacement.getTransformers());
                    break;
                case "title":
                    replacementField = applyTransformers(title, urlReplacement.getTransformers());
                    break;
                default:
                    throw new IllegalArgumentException("Invalid replacement argument " + urlReplacement.getSongField());
            }
            url = url.replaceAll(urlReplacement.getText(), Matcher.quoteReplacement(replacementField));
        }

        if (queryExtractorString == null) {
            // Direct-URL mode makes no network request; the one filled URL is returned as is.
            return Collections.singletonList(url);
        }
        // Search page: collect result links, resolving relative ones against the page's directory
        List<String> results = new ArrayList<String>();
        URL requestUrl = new URL(url);
        String content = HttpDownloader.download(requestUrl);
        Matcher matcher = queryExtractorPattern.matcher(content);
        while (matcher.find()) {
            // Group 1 of each match becomes one entry. A page with no match gives an empty list,
            // not an exception.
            results.add(new URL(requestUrl, matcher.group(1)).toString());
        }
        return results;
    }

    public String fetchContent(String url) throws IOException {
        Log.i("Site", "Getting content from " + name);
        URL requestUrl = new URL(url);
        String content = HttpDownloader.download(requestUrl);
        Matcher matcher = resultPattern.matcher(content);
        String matchedGroup = null;
        // Only the first match is used; later ones are ignored.
        if (matcher.find()) {
            matchedGroup = applyTransformers(matcher.group(1), resultTransformers);
        }
        // No match and a match that the transformers reduce to an empty string are treated alike:
        // both end in an IOException.
        if (matchedGroup == null || matchedGroup.equals("")) {
            throw new IOException("ERROR: Pattern doesn't match");
        }
        return matchedGroup;
    }

    public boolean matchesUrl(String url) {
        try {
            // Only the template's host is compared, as a substring of the given URL. A template
            // URI cannot parse ends in the catch and gives false. So does one with no host,
            // because getHost returns null and contains(null) throws.
            String host = new URI(urlPattern).getHost();
            return url.contains(host);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Protected so subclasses can run their own transformer lists. Each filter gets the previous
     * output, and an empty list returns the input unchanged.
     */
    protected String applyTransformers(String input, List<TextFilter> transformers) {
        for (TextFilter transformer : transformers) {
            input = transformer.apply(input);
        }
        return input;
    }

}
