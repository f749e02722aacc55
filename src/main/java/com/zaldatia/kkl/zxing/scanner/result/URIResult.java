/*
 * Stores the URI and title read from a ZXing URIParsedResult at construction as final fields of a
 * serializable Result.
 */
package com.zaldatia.kkl.zxing.scanner.result;

import com.google.zxing.client.result.URIParsedResult;

public class URIResult extends Result{

	private final String uri;
	private final String title;

	public URIResult(URIParsedResult result) {

		uri = result.getURI();
		title = result.getTitle();

	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

}
