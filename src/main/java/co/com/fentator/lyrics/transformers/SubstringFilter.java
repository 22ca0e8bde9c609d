/*
 * Keeps characters from index "from" up to but excluding "to", both parsed from params as
 * integers.
 */
package co.com.fentator.lyrics.transformers;

public class SubstringFilter extends TextFilter {


	/* (non-Javadoc)
	 * @see co.com.fentator.lyrics.transformers.TextFilter#apply(java.lang.String)
	 */
	public String apply(String original) {
		return original.substring(Integer.parseInt(params.get("from")), Integer.parseInt(params.get("to")));
	}

}
