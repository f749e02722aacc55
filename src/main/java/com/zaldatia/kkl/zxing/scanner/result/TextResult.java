/*
 * Keeps the text and its language from a ZXing TextParsedResult. Both are read once at
 * construction into final fields of a serializable Result.
 */
package com.zaldatia.kkl.zxing.scanner.result;

import com.google.zxing.client.result.TextParsedResult;

public class TextResult extends Result{

	private final String text;
	private final String language;

	public TextResult(TextParsedResult result) {

		text = result.getText();
		language = result.getLanguage();

	}

	public String getText() {
		return text;
	}

	public String getLanguage() {
		return language;
	}
}
