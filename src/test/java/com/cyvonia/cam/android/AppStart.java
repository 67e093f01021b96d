package com.cyvonia.cam.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command's runner (start.sh): the real app under Robolectric, as its host would run it.
 * CAMApp comes from the manifest, SplashActivity is launched, then each activity the app starts is
 * launched in turn; for each screen it prints the activity's name and the texts on it and saves a
 * PNG under target/screens/. The user's part: the agreement's button, a seeded staff's phone number
 * with the SMS code from the stand-in's log, the password. The host's part: the services the app
 * starts (the base-data download) are run. Not a test (surefire skips the name);
 * run by start.sh.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {
    private int shot = 0;

    @Test
    public void start() throws IOException {
        System.out.println("server stand-in: " + server().url() + " (the app's homeurl setting)");
        Activity splash = launchSplash();
        show(splash.getClass().getName(), splash.getWindow().getDecorView());
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        show("user agreement (dialog)", ShadowDialog.getLatestDialog().getWindow().getDecorView());
        acceptAgreement();
        show(splash);

        Activity bindView = next(splash);
        show(bindView);
        bind(bindView, STAFF);
        show(bindView);

        Activity pwdLogin = next(bindView);
        type(pwdLogin, R.id.pwd_login_pwd_edittext, PASSWORD);
        show(pwdLogin);
        click(pwdLogin, R.id.pwd_login_confirm_btn);

        CAMActivity main = next(pwdLogin);
        runBaseDataService();// the base-data download (staff list) that CAMActivity starts
        settle();
        show(main);
        main.getShowBadgeView(1).performClick();// the workbench tab
        settle();
        show(main.getClass().getName() + " / " + main.getLocalActivityManager().getCurrentActivity().getClass().getName(),
                main.getWindow().getDecorView());
    }

    /** Lets the screen's requests come back. */
    private static void settle() {
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private void show(Activity activity) throws IOException {
        show(activity.getClass().getName(), activity.getWindow().getDecorView());
    }

    private void show(String name, View root) throws IOException {
        shot++;
        System.out.println("== " + shot + " " + name);
        List<String> texts = new ArrayList<String>();
        texts(root, texts);
        for (String t : texts) {
            System.out.println("   " + t);
        }
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        int w = Math.max(root.getWidth(), 1);
        int h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = String.format("%02d-%s.png", shot, name.replaceAll(".*\\.", "").replaceAll("\\W+", "_"));
        try (FileOutputStream out = new FileOutputStream(new File(dir, file))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   -> " + new File(dir, file).getPath());
    }

    /** Texts of the visible text views (an empty field shows its hint in brackets). */
    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().toString().trim();
            if (text.isEmpty() && view instanceof EditText && tv.getHint() != null) {
                text = "[" + tv.getHint() + "]";
            }
            if (!text.isEmpty()) {
                out.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
