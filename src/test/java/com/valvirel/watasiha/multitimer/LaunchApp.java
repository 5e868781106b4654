/*
 * Launches the app once and reports what its main screen shows: the visible texts of the view tree
 * go to standard output, and the decor view is drawn into a PNG file. AppCase supplies the
 * launched activity, and its native graphics mode lets the canvas draw real pixels.
 */
package com.valvirel.watasiha.multitimer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its launcher does: mvn -q test -Dtest=LaunchApp. Prints the texts of the main
 * screen and draws it to target/screenshots/main.png.
 */
public class LaunchApp extends AppCase {
    @Test
    public void showMainScreen() throws Exception {
        View decor = activity.getWindow().getDecorView();
        print(decor);
        // The bitmap takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/main.png");
        // Creates target/screenshots when missing, so the stream can open.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        // A view that is not visible is skipped together with all its children; texts are printed
        // depth first, empty ones left out.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
