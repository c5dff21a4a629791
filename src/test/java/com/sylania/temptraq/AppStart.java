package com.sylania.temptraq;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.sylania.temptraq.consumer.TTConsumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as a device would: the application that the manifest names,
 * its content providers, then the MAIN/LAUNCHER activity. Prints what the screen shows and writes
 * a PNG of the window to target/start.png; then opens the drawer and does the same
 * (target/start-drawer.png). Run it with the README's start command; the normal
 * test run leaves it out (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TTConsumer.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.installManifestProviders(RuntimeEnvironment.getApplication());
        Activity activity = TestSupport.launch().get();
        View window = activity.getWindow().getDecorView();

        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(window, "");
        writePng(window, "target/start.png");

        // the user opens the navigation drawer
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        System.out.println("Drawer opened:");
        printTexts(activity.findViewById(R.id.left_drawer), "");
        writePng(window, "target/start-drawer.png");
    }

    private static void writePng(View window, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window written to " + path);
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
