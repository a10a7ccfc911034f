package com.orange.airboxflybox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orange.airboxflybox.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.StandInBox;

/**
 * Starts the app as its users start it, on a phone (Robolectric) that is on the Wi-Fi of the
 * stand-in box: the launcher opens LoginActivity, the splash and the box detection run, then the
 * screen is printed (the text of every shown view, by id) and drawn into
 * target/start/login-MODE.png. The box's mode is the system property start.mode (huawei or
 * alcatel). Run it with: mvn -B test -Dtest=AppStart -Dstart.mode=huawei
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** Long enough for the splash and the detection of the box. */
    private static final long START_MS = 10000;

    @Test
    public void start() throws IOException {
        String mode = System.getProperty("start.mode", StandInBox.MODE_HUAWEI);
        StandInBox box = StandInBox.start(mode);
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, launch).setup();
            Activity activity = controller.get();
            View loginForm = activity.findViewById(R.id.ll_login_form);
            long end = System.currentTimeMillis() + START_MS;
            while (!loginForm.isShown() && System.currentTimeMillis() < end) {
                Phone.passTime(100);
                Phone.idleUntil(() -> true);
                sleep();
            }
            View screen = activity.getWindow().getDecorView();
            System.out.println("== " + activity.getClass().getSimpleName() + " on the " + mode + " stand-in box ==");
            print(screen);
            File png = new File("target/start/login-" + mode + ".png");
            draw(screen, png);
            System.out.println("== screen drawn in " + png.getAbsolutePath() + " ==");
        } finally {
            box.stop();
        }
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && view.getId() != View.NO_ID) {
            TextView textView = (TextView) view;
            String text = textView.getText().length() > 0 ? textView.getText().toString() : "(hint) " + textView.getHint();
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    private static void draw(View screen, File png) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
