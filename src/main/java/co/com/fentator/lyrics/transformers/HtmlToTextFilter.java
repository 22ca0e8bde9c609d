/*
 * Converts HTML markup to plain text through Android's Html.fromHtml parser.
 */
package co.com.fentator.lyrics.transformers;

public class HtmlToTextFilter extends TextFilter {


	@Override
	public String apply(String original) {
        return android.text.Html.fromHtml(original).toString();
	}

}
