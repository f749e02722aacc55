/*
 * Copies the ISBN string out of a ZXing ISBNParsedResult into a serializable result holder.
 */
package com.zaldatia.kkl.zxing.scanner.result;

import com.google.zxing.client.result.ISBNParsedResult;

public class ISBNResult extends Result{



	private final String isbn;

	public ISBNResult(ISBNParsedResult result) {

		isbn = result.getISBN();


	}

	public String getISBN() {
		return isbn;
	}
}
