/*
 * Replaces every match of the "original" regex param with the "replace" param, where $n inserts
 * groups.
 */
package co.com.fentator.lyrics.transformers;

public class RegexReplaceFilter extends TextFilter {


	/* (non-Javadoc)
	 * @see co.com.fentator.lyrics.transformers.TextFilter#apply(java.lang.String)
	 */
	public String apply(String original) {
		return original.replaceAll(params.get("original"), params.get("replace"));
	}

}
