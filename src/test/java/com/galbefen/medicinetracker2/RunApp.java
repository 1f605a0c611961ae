/*
 * Starts the main screen as the launcher would, prints every button label in its view tree and
 * draws the screen into a 480 by 800 PNG under target. Native graphics mode makes the canvas hold
 * real pixels.
 */
package com.galbefen.medicinetracker2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does: prints the main screen's buttons and writes
 * target/screen.png. Run with: mvn -B test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @Test
    public void launch() throws Exception {
        // MAIN with the LAUNCHER category, limited to the app's package, is the intent a home
        // screen sends.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.galbefen.medicinetracker2");
        TrackMain tm = Robolectric.buildActivity(TrackMain.class, launcher).setup().visible().get();
        printButtons(tm.getWindow().getDecorView());

        View root = tm.getWindow().getDecorView();
        // EXACTLY specs force the window to 480 by 800; layout must follow measure before draw, or
        // the views have no size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The target folder must exist or the stream cannot be opened; try-with-resources closes
        // the file even if compression fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen drawn to target/screen.png");
    }

    /**
     * A depth-first walk: a Button's children are not visited, and views that are neither buttons
     * nor groups are skipped.
     */
    private void printButtons(View v) {
        if (v instanceof Button)
            System.out.println("Button: " + ((Button) v).getText());
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                printButtons(((ViewGroup) v).getChildAt(i));
    }
}
