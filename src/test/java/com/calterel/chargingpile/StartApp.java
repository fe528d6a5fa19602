package com.calterel.chargingpile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calterel.chargingpile.login.login.StartActivity;

import org.junit.Test;

/**
 * The start command's host part (README): with the backend replacement running in-process, Robolectric
 * launches the app from its launcher and this prints the screen it reached and what that screen shows.
 * Run with: mvn -B -q test -Dtest=StartApp
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        StartActivity splash = launch(StartActivity.class, launcher);
        System.out.println("Backend replacement: " + System.getProperty("chargingpile.server"));
        System.out.println("Launched: " + splash.getClass().getSimpleName());
        idleFor(2600);
        Activity main = next(MainActivity.class);
        StringBuilder shown = new StringBuilder();
        collect(main.getWindow().getDecorView(), shown);
        System.out.println("Screen reached: " + main.getClass().getSimpleName());
        System.out.println("It shows:" + shown);
    }

    private static void collect(View view, StringBuilder shown) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
