/*
 * Starts the app the way a device launcher would, after the base class has brought up the local
 * service and pointed the app at it. The launcher activity is looked up from the package manager
 * and fully set up. Its view tree is then walked to print the visible texts, and the decor view is
 * drawn into a PNG.
 */
package com.zaldatia.kkl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The host's part of the README's start command: the stand-in service, then the manifest's launcher
 * activity; prints the first screen's visible texts and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends ServiceCase {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in service at " + server.baseUrl());
        // Resolving the launcher intent at run time means the test follows whichever activity the
        // manifest marks as launcher.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = launch((Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName()), launcher);
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen " + activity.getClass().getSimpleName() + ":");
        print(root);
        // Width and height come from the layout pass that launch's setup ran. createBitmap throws
        // if either is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static void print(View view) {
        // A hidden or gone view is skipped along with its whole subtree, so only texts a user
        // could see are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit texts are TextViews too, so their labels and contents are printed.
        // Empty ones are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
