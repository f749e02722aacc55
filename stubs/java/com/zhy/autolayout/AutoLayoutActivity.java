// Stand-in for AutoLayout (com.zhy:autolayout), which is not served here.
package com.zhy.autolayout;

import android.support.v7.app.AppCompatActivity;

/**
 * Base activity of the screens.
 */
public class AutoLayoutActivity extends AppCompatActivity {
}
