/*
 * Names the two directions a camera can face, back or front.
 */
package com.zaldatia.kkl.zxing.scanner.camera.open;

public enum CameraFacing {

  
  BACK,
  FRONT;
}
