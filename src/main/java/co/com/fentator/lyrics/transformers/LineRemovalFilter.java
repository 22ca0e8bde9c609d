package co.com.fentator.lyrics.transformers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LineRemovalFilter extends TextFilter {
	/*
	 * (non-Javadoc)
	 * @see
	 * co.com.fentator.lyrics.transformers.TextFilter#apply(java.lang.String )
	 */
	public String apply(String original) {
		String from = params.get("from");
		String to = params.get("to");
		// Both markers must be set. If only one is set, no lines are dropped by marker.
		if (from != null && to != null) {
			original = removeBetweenMarkers(original, from, to);
		}

		String regex = params.get("regex");
		if (regex != null) {
			original = removeRegexMatches(original, regex);
		}

		return original;
	}

	/**
	 * Drops the lines from the one containing {@code from} through the one containing {@code to}.
	 * @param original Original
	 * @param from From
	 * @param to To
	 * @return String value
	 */
	private String removeBetweenMarkers(String original, String from, String to) {
		BufferedReader br = new BufferedReader(new StringReader(original));

		StringBuffer buffer = new StringBuffer();
		String line = null;
		boolean read = true;

		try {
			// A line holding 'from' starts the skip. A line holding 'to' ends it, and that line is
			// itself dropped, even when both markers sit on the same line.
			while ((line = br.readLine()) != null) {
				if (line.contains(from)) {
					read = false;
				}
				if (read) {
					buffer.append(line);
					buffer.append("\n");
				} else if (line.contains(to)) {
					read = true;
				}
			}
		} catch (IOException e) {
		}

		return buffer.toString();
	}

	/**
	 * Repeatedly removes the first group of each match of {@code regex}.
	 * @param original Original
	 * @param regex Regex
	 * @return String value
	 */
	private String removeRegexMatches(String original, String regex) {
		// DOTALL lets '.' match line breaks, so one match can span several lines.
		Pattern p = Pattern.compile(regex, Pattern.DOTALL);
		Matcher m = p.matcher(original);

		// The pattern must have at least one group. Every occurrence of group 1's text is removed,
		// then matching restarts on the shortened string.
		while (m.find()) {
			// A group that is empty or takes no part removes nothing; the search goes on past it.
			if (m.group(1) == null || m.group(1).isEmpty()) {
				continue;
			}
			original = original.replace(m.group(1), "");
			m = p.matcher(original);
		}
		return original;
	}
}
