/*
 * Package-private serializable base class shared by the scan result holders in this package.
 */
package com.zaldatia.kkl.zxing.scanner.result;

import java.io.Serializable;

class Result implements Serializable {

  Result() {
  }

}
