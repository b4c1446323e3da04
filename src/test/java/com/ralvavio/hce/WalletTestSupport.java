package com.ralvavio.hce;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.util.Manager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Starts the app as Android's launcher would, against the backend stand-in, and waits for its screens. */
public final class WalletTestSupport {

    private WalletTestSupport() {
    }

    /** The backend stand-in on loopback (its port also for the app, so runs with -Dbackend.port stay apart), then MainActivity through its whole start. */
    public static ActivityController<MainActivity> launch() {
        BackendServer.ensureStarted();
        Manager.JSON_SERVER = "https://127.0.0.1:" + BackendServer.port();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** Runs the main looper until the condition holds (background tasks and the server answer meanwhile). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; screen: " + describe());
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        idle();
    }

    /** Waits until the app shows a screen of the given class. */
    public static <T extends Screen> T waitForScreen(Class<T> screen) {
        waitFor(screen.getSimpleName(), () -> screen.isInstance(Manager.getCurrentScreen()));
        return screen.cast(Manager.getCurrentScreen());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The current screen's class and the texts that show on it. */
    public static String describe() {
        Screen screen = Manager.getCurrentScreen();
        List<String> texts = new ArrayList<>();
        if (Manager.getActivity() != null) {
            collectTexts(Manager.getActivity().findViewById(R.id.main), texts);
        }
        return (screen == null ? "none" : screen.getClass().getSimpleName()) + " " + texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File savePicture(MainActivity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
