package co.com.fentator.lyrics.transformers;

import java.util.Map;

public abstract class TextFilter {

	/**
	 * Filters that read params need setParams called before apply.
	 */
	Map<String, String> params;

	/**
	 * Set params
	 * @param params Params
	 */
	public void setParams(Map<String, String> params){
		this.params = params;
	}

	/**
	 * Apply original
	 * @param original Original
	 * @return String value
	 */
    public abstract String apply(String original);

}
