/*
 * Captures the product ID and its normalized form from a ZXing ProductParsedResult at
 * construction. Both values are kept as final fields of a serializable Result.
 */
package com.zaldatia.kkl.zxing.scanner.result;

import com.google.zxing.client.result.ProductParsedResult;

public class ProductResult extends Result{


	private final String productID;

	private final String normalizedProductID;

	public ProductResult(ProductParsedResult result) {
		productID = result.getProductID();
		normalizedProductID = result.getNormalizedProductID();

	}

	public String getProductID() {
		return productID;
	}

	public String getNormalizedProductID() {
		return normalizedProductID;
	}
}
