/*
 * Sends the JVM's standard output and error to the log file for the whole run. It keeps the
 * console stream and passes it into run, so only the screen report reaches the console. run builds
 * the launcher activity and steps the main looper 100 ms at a time until some activity is started,
 * then builds that one too. It prints the texts of the shown screen and of the latest dialog, if
 * it is showing, and renders the decor view into a 480 by 800 bitmap.
 */
package com.pelvania.MyCCTV;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start on its host: launches the manifest's launcher activity as Android's launcher would, runs the main
 * looper until the next screen opens, prints that screen's activity and texts and writes a PNG of it under target/;
 * what the app itself logs goes to target/start.log.
 * Run it with: mvn -q test-compile exec:exec@start [-Dbrand=WG_KPS]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        PrintStream console = System.out;
        File log = new File("target/start.log");
        try (PrintStream appLog = new PrintStream(new FileOutputStream(log))) {
            System.setOut(appLog);     // what the app logs goes to the log file, as it would go to logcat
            System.setErr(appLog);
            run(console);
        }
        console.println("App log: " + log.getAbsolutePath());
    }

    private void run(PrintStream out) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Host.prepare();
        // The launch intent comes from the package's launcher entry, so the class built is
        // whatever the manifest declares, not a fixed splash class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Intent next = null;
        // At most 100 rounds of 100 ms, about 10 s of looper time; if nothing is started by then,
        // the launcher activity itself is reported and drawn.
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(app).getNextStartedActivity();
        }
        Activity shown = splash;
        if (next != null) {
            shown = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // A further 500 ms of looper time lets the new screen's delayed work run before its
            // views are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        out.println("Showing: " + shown.getClass().getName());
        View root = shown.getWindow().getDecorView();
        printTexts(out, root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.println("Dialog:");
            printTexts(out, dialog.getWindow().getDecorView());
        }
        // Exact specs give the decor view a fixed 480 by 800 size to lay out and draw at, whatever
        // the host's display size is.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file name carries the app_staticname string, so runs with different values of that
        // string write separate files.
        File png = new File("target/start-" + app.getString(R.string.app_staticname) + ".png");
        try (FileOutputStream file = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        out.println("Screen: " + png.getAbsolutePath());
    }

    private static void printTexts(PrintStream out, View view) {
        // An invisible or gone view is skipped with its whole subtree, so texts under a hidden
        // parent are never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(out, ((ViewGroup) view).getChildAt(i));
        }
    }
}
