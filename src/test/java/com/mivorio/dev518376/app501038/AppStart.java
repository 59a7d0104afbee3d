/*
 * Runs one activity start driven by system properties. It picks the activity, adds extras, and
 * builds and sets up the activity under Robolectric. It then lets the queued main-thread work run.
 * Finally it prints the visible texts and web pages and renders the decor view to a PNG. NATIVE
 * graphics mode is what makes drawing produce real pixels.
 */
package com.mivorio.dev518376.app501038;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, as the README says: mvn -q test -Dtest=AppStart
 * [-Dactivity=Website646710] [-Dextras=index_position=2,...]. Without -Dactivity it starts the
 * manifest's first MAIN/LAUNCHER activity. It prints the title and the texts shown, and writes a
 * PNG of the window to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity", "");
        // A given name is taken as a class in the app's package, e.g. Website646710 becomes
        // <package>.Website646710.
        Intent intent = name.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, context.getPackageName() + "." + name);
        String extras = System.getProperty("extras", "");
        // An empty property splits into one entry with no "=", which is skipped.
        for (String pair : extras.split(",")) {
            // Limit 2 keeps any further "=" in the value, e.g. q=a=b gives key q and value a=b.
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                // Whole numbers, signed or not, go in as int extras, e.g. index_position=2;
                // anything else stays a String.
                if (kv[1].matches("-?\\d+")) intent.putExtra(kv[0], Integer.parseInt(kv[1]));
                else intent.putExtra(kv[0], kv[1]);
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Lets the images decoded in the background arrive.
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of 50 ms give the background decoder about a second, and each idle
            // runs the posts it queued.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Activity: " + cls.getSimpleName());
        System.out.println("Title: " + activity.getTitle());
        print(root);
        // The bitmap takes the decor view's laid-out size, which setup has already measured.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", cls.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // A TextView with text prints it and a WebView prints the last URL it loaded; children are
        // then visited depth first.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            System.out.println("Page: " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
