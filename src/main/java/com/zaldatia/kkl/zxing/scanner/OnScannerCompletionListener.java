/*
 * Callback that receives a finished scan as the raw ZXing result, its parsed form and a barcode
 * bitmap.
 */
package com.zaldatia.kkl.zxing.scanner;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public interface OnScannerCompletionListener {
    void onScannerCompletion(Result rawResult, ParsedResult parsedResult,
							 Bitmap barcode);
}
