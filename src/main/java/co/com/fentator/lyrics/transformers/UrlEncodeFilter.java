/*
 * Encodes text for a URL query with the platform default charset; spaces become '+'.
 */
package co.com.fentator.lyrics.transformers;

import java.net.URLEncoder;

public class UrlEncodeFilter extends TextFilter {


	/* (non-Javadoc)
	 * @see co.com.fentator.lyrics.transformers.TextFilter#apply(java.lang.String)
	 */
	public String apply(String original) {
		return URLEncoder.encode(original);
	}

}
