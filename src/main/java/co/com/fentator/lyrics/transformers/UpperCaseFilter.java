/*
 * Uppercases the whole input using the default locale's rules, ignoring any params.
 */
package co.com.fentator.lyrics.transformers;

public class UpperCaseFilter extends TextFilter {


	/* (non-Javadoc)
	 * @see co.com.fentator.lyrics.transformers.TextFilter#apply(java.lang.String)
	 */
	public String apply(String original) {
		return original.toUpperCase();
	}

}
