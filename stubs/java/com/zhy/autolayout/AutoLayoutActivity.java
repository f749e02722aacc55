// Stand-in for AutoLayout (com.zhy:autolayout), which is not served here.
package com.zhy.autolayout;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zhy.autolayout.config.AutoLayoutConifg;

/**
 * Base activity of the screens. Like the library it needs the design size in the manifest's
 * meta-data design_width and design_height, and fails at once without them.
 */
public class AutoLayoutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AutoLayoutConifg.getInstance().init(this);
        super.onCreate(savedInstanceState);
    }
}
