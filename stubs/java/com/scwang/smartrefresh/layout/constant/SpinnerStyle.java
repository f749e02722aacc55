// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout), which is not served here.
package com.scwang.smartrefresh.layout.constant;

/**
 * How a header or footer moves in; this stand-in slides it in with the content.
 */
public enum SpinnerStyle {
    Scale
}
