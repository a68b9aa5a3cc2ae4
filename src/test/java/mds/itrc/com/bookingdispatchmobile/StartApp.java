package mds.itrc.com.bookingdispatchmobile;

import static mds.itrc.com.bookingdispatchmobile.AppHarness.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.DispatchServer;

/**
 * The README's start command: runs the app under Robolectric against the dispatch server
 * stand-in, prints what it shows and writes target/start.png. Named so that surefire skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        // Running through JUnit lets the Robolectric runner set up the Android environment that
        // main alone would lack.
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit status 0 only when the run passed, so a script can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        DispatchServer server = startServer();
        System.out.println("Dispatch server stand-in on http://127.0.0.1:" + server.port() + "/mds/");
        phone(ACTIVE_IMEI);
        Activity activity = launch();
        settle(3000);

        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen (" + activity.getClass().getSimpleName() + "): " + texts(screen));
        AlertDialog open = dialog();
        // A dialog still counts as the latest after dismissal, so only one still showing is
        // printed and drawn.
        View dialogView = open != null && open.isShowing() ? open.getWindow().getDecorView() : null;
        if (dialogView != null) {
            System.out.println("Dialog: " + texts(dialogView));
        }

        // Drawing yields real pixels only because the class runs in native graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialogView != null) {
            // Centres the dialog on the screen: for example, a 480-wide screen and a 400-wide
            // dialog give a left offset of 40.
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        // FileOutputStream creates no directories, so target/ must already exist.
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
        server.stop();
    }
}
