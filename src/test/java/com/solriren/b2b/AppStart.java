/*
 * Runs the app's launcher screen under Robolectric with native graphics and records its first
 * screen both as an image and as text. It starts TestServer, launches IntroActivity by name and
 * lets the main looper and other threads run for a while. It then forces a layout if the window
 * has none, draws the decor view into a bitmap and walks the view tree for visible texts.
 */
package com.solriren.b2b;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false):
 * starts the backend stand-in, launches the launcher screen and saves what it shows to
 * target/app-start.png and target/app-start.txt. Not a test (the name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started before the activity so the screen's first requests have something to answer
        // them.
        TestServer.start();
        // No Google Play services here: the Facebook SDK's advertising-id lookup must not bind.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The manifest's launcher activity.
        Class<? extends Activity> launcher = Class.forName("com.solriren.b2b.IntroActivity").asSubclass(Activity.class);
        // setup drives the activity through create, start and resume, so the screen is showing
        // before the loop runs.
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        // Twenty rounds each advance the main looper's clock by 100 ms, 2 seconds in all, and
        // sleep 50 ms of real time so replies from other threads can be posted.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }

        View decor = activity.getWindow().getDecorView();
        // A decor view that was never laid out has zero size, and Bitmap.createBitmap throws for a
        // zero width or height, so the view is measured and laid out at the display size.
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            int w = activity.getResources().getDisplayMetrics().widthPixels;
            int h = activity.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));

        // A relative path, so both files land under the working directory.
        File dir = new File("target");
        dir.mkdirs();
        File png = new File(dir, "app-start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File txt = new File(dir, "app-start.txt");
        try (PrintWriter out = new PrintWriter(txt, "UTF-8")) {
            writeTexts(decor, out);
        }
        System.out.println("App start screen: " + png.getAbsolutePath() + " and " + txt.getAbsolutePath());
    }

    private static void writeTexts(View view, PrintWriter out) {
        // isShown is false when the view or any of its ancestors is hidden, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // The walk is depth-first, so texts come out in view-tree order; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                writeTexts(group.getChildAt(i), out);
            }
        }
    }
}
