package mds.itrc.com.bookingdispatchmobile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import mds.itrc.com.bookingdispatchmobile.activity.Constants;
import mds.itrc.com.bookingdispatchmobile.activity.DashboardActivity;
import mds.itrc.com.bookingdispatchmobile.dao.URLDataSource;
import server.DispatchServer;

/**
 * What the tests and the start command share: the dispatch server stand-in on 127.0.0.1 with the
 * app's url setting pointed at it, the phone's part that Robolectric leaves unset, and ways to
 * let the app run and to read what it shows.
 */
public class AppHarness {
    /** A registered, active device of the server's data file. */
    public static final String ACTIVE_IMEI = "356938035643809";
    /**
     * Resolved against the working directory, so the tests must run from the project root.
     */
    public static final Path DATA = Paths.get("stubs/server/dispatch-data.txt");

    /** AsyncTasks not yet finished; they run one at a time, as AsyncTask.execute runs them. */
    private static final AtomicInteger PENDING = new AtomicInteger();
    /**
     * One daemon thread: tasks run in the order given, and one that hangs does not keep the JVM
     * from exiting.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "AsyncTask");
        thread.setDaemon(true);
        return thread;
    });

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the server on a free port, with its data file changed by the given line pairs. */
    public static DispatchServer startServer(String... replacements) throws IOException {
        Path data = DATA;
        if (replacements.length > 0) {
            // Replacements come in (old, new) pairs, and each replaces every occurrence. An odd
            // count throws on the last index.
            String text = Files.readString(DATA);
            for (int i = 0; i < replacements.length; i += 2) {
                text = text.replace(replacements[i], replacements[i + 1]);
            }
            // Changes go to a temporary copy, so the shared data file is never altered.
            data = Files.createTempFile("dispatch-data", ".txt");
            Files.writeString(data, text);
        }
        // Port 0 lets the system choose a free port, which server.port() reports.
        DispatchServer server = new DispatchServer(data, 0);
        pointUrlAt("http://127.0.0.1:" + server.port() + "/mds/");
        return server;
    }

    /** Sets url row 1, the app's server setting, as SettingsActivity does. */
    public static void pointUrlAt(String url) {
        URLDataSource urls = new URLDataSource(app());
        urls.open();
        urls.getURLById(1);
        urls.updateURL(1, url);
        urls.close();
    }

    /** The phone: its device id, and the permissions granted. Statics left by earlier runs are reset. */
    public static void phone(String imei) throws Exception {
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
        ShadowPausedAsyncTask.overrideExecutor(command -> {
            // The count rises before the task is queued, so settle never misses a task that has
            // just started.
            PENDING.incrementAndGet();
            WORKER.execute(() -> {
                try {
                    command.run();
                } finally {
                    // The count falls even when the task throws.
                    PENDING.decrementAndGet();
                }
            });
        });
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Null coordinates stand for no fix; JSONParser sends them as empty values.
        Constants.LATITUDE = null;
        Constants.LONGITUDE = null;
        Constants.COURIER = "";
    }

    /**
     * Lets the app run for the given time of its clock; at each step its AsyncTasks, and what is
     * due on the services' own threads, are given the real time they need to finish.
     */
    public static void settle(long millis) throws InterruptedException {
        // Steps of 50 ms. The first, at t = 0, runs what is already due without moving the clock,
        // so settle(0) still makes one full round. For example, settle(1000) makes 21 rounds and
        // moves the clock 1000 ms.
        for (long t = 0; t <= millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(t == 0 ? 0 : 50));
            // At most 10 s of real time per step for pending tasks; after that the step goes on,
            // so a hung task slows a test rather than stalling it.
            long deadline = System.currentTimeMillis() + 10000;
            while (PENDING.get() > 0 && System.currentTimeMillis() < deadline) {
                Thread.sleep(2);
            }
            // Runs what finished tasks posted back to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // The loopers of the services' own threads are idled as well; a dead thread's
                // looper is skipped.
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
    }

    /**
     * Lets the app's clock run without waiting for its AsyncTasks: what the app waits for on its
     * main thread, the test waits for too, as a phone's screen would.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity that the manifest's launch intent names. */
    public static Activity launch() throws ClassNotFoundException {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The class comes from the manifest, so the test follows whatever is declared as the
        // launcher.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the activity that the given one started last, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // This consumes the intent, so each started activity can be followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " started, got " + intent);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Types into an Access dialog (username, password, route code) and presses Enter. */
    public static void enterAccess(String username, String password, String route) {
        enterAccess(dialog(), username, password, route);
    }

    public static void enterAccess(AlertDialog access, String username, String password, String route) {
        // The fields sit at children 1, 3 and 5 in that order; the dialog's layout must keep them
        // there.
        ViewGroup fields = (ViewGroup) shadowOf(access).getView();
        ((EditText) fields.getChildAt(1)).setText(username);
        ((EditText) fields.getChildAt(3)).setText(password);
        ((EditText) fields.getChildAt(5)).setText(route);
        access.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Opens the app, lets its first-run update finish, signs in, and opens the Dashboard. */
    public static DashboardActivity signIn(String username, String password, String route) throws Exception {
        Activity login = launch();
        settle(3000);
        enterAccess(username, password, route);
        // 1500 ms for the sign-in request before the Dashboard is expected to have started.
        settle(1500);
        return follow(login, DashboardActivity.class);
    }

    /** Signs in with GPS on and downloads the route's bookings from the Dashboard. */
    public static DashboardActivity signInAndDownload(String username, String password, String route) throws Exception {
        // GPS is turned on before sign-in, so the Dashboard sees it on when created.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DashboardActivity dashboard = signIn(username, password, route);
        dashboard.findViewById(R.id.getBookingPage).performClick();
        settle(1000);
        return dashboard;
    }

    public static AlertDialog dialog() {
        // Null when no dialog has been shown; a dismissed dialog still counts as the latest.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String toast() {
        // Null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every text that a view tree shows, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only visible text views count. An EditText is a TextView, so its typed text is included.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
