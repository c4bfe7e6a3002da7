/*
 * Single Robolectric test that runs with native graphics. It starts the StandIn server, launches
 * the app through AppStartTest.launch, and prints the shown activity's class and its visible
 * texts. It then lays the window out at 1080 by 1920 pixels and saves it as a PNG named after the
 * activity.
 */
package com.tencent.fit.ccm;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandIn;

/**
 * The README's start command (not part of the test run): launches the app through its launcher with the stand-in
 * server, prints the screen it then shows with its visible texts, and writes a screenshot under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is started before launch, so the requests made while launching get answers.
        StandIn.start();
        Activity shown = AppStartTest.launch();
        System.out.println("Shown: " + shown.getClass().getName());
        // The decor view is the window's root, so both the text walk and the drawing cover every
        // view, bars included.
        View root = shown.getWindow().getDecorView();
        printTexts(root);
        // Measuring and laying out at exactly 1080 by 1920 gives the root the size of the bitmap
        // below, so the drawing fills it edge to edge.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // Draws the whole tree into the bitmap through a Canvas; native graphics mode lets this
        // produce real pixels.
        root.draw(new Canvas(bitmap));
        // The file goes into a start folder that sits beside the directory named by the
        // standin.dir property, named by the activity's simple name, for example
        // LoginActivity.png.
        File png = new File(System.getProperty("standin.dir"), "../start/" + shown.getClass().getSimpleName() + ".png");
        // mkdirs creates the folder on the first run; without it, opening the stream below would
        // fail.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getCanonicalPath());
    }

    private static void printTexts(View view) {
        // A view that isn't visible skips its whole subtree, since its children can't be seen
        // either.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // An empty field falls back to its hint, so empty input fields still print what they
            // show.
            if (text != null && text.length() > 0) System.out.println("  text: " + text);
            else if (hint != null && hint.length() > 0) System.out.println("  hint: " + hint);
        }
        if (view instanceof ViewGroup) {
            // Walks depth-first in child order, so texts print top-down as the tree holds them.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
