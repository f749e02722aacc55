/*
 * Package-private conversion of a character sequence and an int into formatted text.
 */
package com.zaldatia.kkl.zxing.scanner.encode;

interface Formatter {

  CharSequence format(CharSequence contents, int methodDataBits);

}
