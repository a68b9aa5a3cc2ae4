package mds.itrc.com.bookingdispatchmobile.activity;

import static mds.itrc.com.bookingdispatchmobile.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import mds.itrc.com.bookingdispatchmobile.R;
import mds.itrc.com.bookingdispatchmobile.dao.BookingDataSource;
import mds.itrc.com.bookingdispatchmobile.dao.LocationDataSource;
import mds.itrc.com.bookingdispatchmobile.dao.URLDataSource;
import mds.itrc.com.bookingdispatchmobile.manager.PushNotificationService;
import mds.itrc.com.bookingdispatchmobile.map.LocationMap;
import mds.itrc.com.bookingdispatchmobile.service.LocationService;
import mds.itrc.com.bookingdispatchmobile.service.SavingLocation;
import server.DispatchServer;

/** Downloading bookings, the new-booking notice, settings, positions, the map. */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {
    private DispatchServer server;

    @Before
    public void setUp() throws Exception {
        // Adds route R03, which has no bookings, to courier 21's line for
        // downloadWithNoBookingSaysSo.
        server = startServer("|21|R01,R02\n", "|21|R01,R02,R03\n");
        phone(ACTIVE_IMEI);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadStoresTheRoutesNewBookings() throws Exception {
        DashboardActivity dashboard = signIn("jdelacruz", "secret1", "R01");
        // Lets sign-in's tasks end before the delay is set, so only the download is slowed.
        settle(500);
        // A reply slower than the wait is given up on, and nothing is stored.
        server.delays.put("searchBooking2.htm", 5000L);
        dashboard.findViewById(R.id.getBookingPage).performClick();
        // idle moves only the app's clock and does not wait for the reply, so the toast comes from
        // the app's own wait running out.
        idle(600);
        assertEquals("Unable to connect to server due to poor connection.", toast());
        // Lets the abandoned task end before storage is checked, so a late store would show up.
        settle(0);
        assertEquals(0, bookings().size());
        server.delays.clear();

        dashboard.findViewById(R.id.getBookingPage).performClick();
        settle(1000);
        assertEquals("Successfully downloaded.", toast());
        List<mds.itrc.com.bookingdispatchmobile.domain.Booking> stored = bookings();
        assertEquals(3, stored.size());
        assertEquals("BK1003", stored.get(0).getBookingNo());
        assertEquals(1, stored.get(0).getIsAcknowledge());
        assertEquals("R01", stored.get(2).getBookingRoute());

        // Bookings already held are not stored again.
        Robolectric.buildActivity(DashboardActivity.class).setup().get().findViewById(R.id.getBookingPage).performClick();
        settle(1000);
        assertEquals("No Booking to download", toast());
        assertEquals(3, bookings().size());
    }

    @Test
    public void downloadWithNoBookingSaysSo() throws Exception {
        DashboardActivity dashboard = signIn("jdelacruz", "secret1", "R03");
        dashboard.findViewById(R.id.getBookingPage).performClick();
        settle(1000);
        assertEquals("No booking to download.", toast());
        assertEquals(0, bookings().size());
    }

    @Test
    public void noticeOfNewBookingsOpensTheDashboardWhichDownloads() throws Exception {
        DashboardActivity dashboard = signIn("jdelacruz", "secret1", "R01");
        // assertStarted consumes started-service intents up to the match.
        assertStarted(dashboard, PushNotificationService.class);
        NotificationManager notices = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // A destroyed service polls no more.
        Robolectric.buildService(PushNotificationService.class).create().startCommand(0, 1).destroy();
        settle(20000);
        assertEquals(0, shadowOf(notices).getAllNotifications().size());

        // The poll waits for a slow server on the service's own thread: the screens go on meanwhile.
        server.delays.put("searchBooking2.htm", 5000L);
        Robolectric.buildService(PushNotificationService.class).create().startCommand(0, 1);
        // 20 s of app clock must pass in under 2 s of real time while the server holds the reply
        // for 5 s.
        assertMainThreadFreeFor(20000);
        // Lets the delayed reply reach the service's thread and the notice be posted.
        settle(0);
        server.delays.clear();
        assertEquals(1, shadowOf(notices).getAllNotifications().size());
        Notification notice = shadowOf(notices).getAllNotifications().get(0);

        // The intent the notice's PendingIntent would deliver when touched.
        Intent touched = shadowOf(notice.contentIntent).getSavedIntent();
        assertTrue(touched.getBooleanExtra("fromNotification", false));
        Robolectric.buildActivity(DashboardActivity.class, touched).setup();
        settle(1000);
        assertEquals(3, bookings().size());

        // With every listed booking held, the next poll posts nothing.
        notices.cancelAll();
        settle(20000);
        assertEquals(0, shadowOf(notices).getAllNotifications().size());

        // Touched while offline, the notice's Dashboard restarts once, without searching again.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        DashboardActivity offline = Robolectric.buildActivity(DashboardActivity.class, touched).setup().get();
        assertEquals("Check Internet Connection.", toast());
        shadowOf(offline).getNextStartedActivity(); // the camera permission request, made last
        Intent restart = shadowOf(offline).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), restart.getComponent().getClassName());
        // Without the extra, the restarted Dashboard does not search again.
        assertFalse(restart.hasExtra("fromNotification"));
    }

    @Test
    public void settingsBehindTheLogoEditTheServerUrl() throws Exception {
        DashboardActivity dashboard = signIn("jdelacruz", "secret1", "R01");
        tripleTap(dashboard.findViewById(R.id.expressLogo));
        password("wrong");
        assertEquals("Incorrect", toast());

        tripleTap(dashboard.findViewById(R.id.expressLogo));
        password("bookingdispatchmds");
        SettingsActivity settings = follow(dashboard, SettingsActivity.class);
        EditText url = settings.findViewById(R.id.update_manifest_v2);
        assertEquals(Constants.URLPATH, url.getText().toString());
        assertEquals(ACTIVE_IMEI, ((TextView) settings.findViewById(R.id.imeiTV)).getText().toString());

        // A second server whose first booking number differs, so a download from it can be told
        // apart.
        DispatchServer other = startServer("booking|BK1001|", "booking|BK9001|");
        String otherUrl = "http://127.0.0.1:" + other.port() + "/mds/";
        // The stored URL is changed before saving, so the equality below proves that save wrote
        // it.
        pointUrlAt("http://127.0.0.1:1/mds/");
        url.setText(otherUrl);
        settings.findViewById(R.id.saveSettings).performClick();
        assertEquals(otherUrl, storedUrl());
        // The running app's setting changes as well, without reading the table again.
        assertEquals(otherUrl, Constants.URLPATH);

        settings.findViewById(R.id.returnHome).performClick();
        DashboardActivity home = follow(settings, DashboardActivity.class);
        home.findViewById(R.id.getBookingPage).performClick();
        settle(1000);
        assertEquals("BK9001", bookings().get(0).getBookingNo());
        other.stop();
    }

    @Test
    public void positionsAreKeptStoredAndReported() throws Exception {
        DashboardActivity dashboard = signIn("jdelacruz", "secret1", "R01");
        assertStarted(dashboard, SavingLocation.class);
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Kept so it can be destroyed at the end.
        ServiceController<LocationService> locationService = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        // Started again, as each new Dashboard starts it: it still saves once a minute.
        Robolectric.buildService(SavingLocation.class).create().startCommand(0, 1).startCommand(0, 2);

        // No fix yet: nothing is stored.
        settle(60000);
        assertEquals(0, markers().size());

        shadowOf(locations).simulateLocation(fix(LocationManager.GPS_PROVIDER, 14.5995, 120.9842));
        settle(0);
        // Coordinates are held as text in Constants.
        assertEquals("14.5995", Constants.LATITUDE);
        assertEquals("120.9842", Constants.LONGITUDE);

        // The upload waits for a slow server on the service's own thread: the screens go on
        // meanwhile.
        server.delays.put("validateLocation.htm", 5000L);
        // Just over one minute, so a save falls due. It must pass in under 2 s of real time while
        // the upload is delayed 5 s.
        assertMainThreadFreeFor(60600);
        // Lets the delayed upload finish before the row and the server are checked.
        settle(1000);
        List<mds.itrc.com.bookingdispatchmobile.domain.Location> stored = markers();
        assertEquals(1, stored.size());
        assertEquals(14.5995, stored.get(0).getLatitude(), 0);
        assertEquals(1, stored.get(0).getLocationIsCommitted());
        assertEquals(1, server.positions.size());
        // The server receives latitude, longitude, courier id and IMEI, in that order.
        assertArrayEquals(new String[]{"14.5995", "120.9842", "21", ACTIVE_IMEI}, server.positions.get(0));

        // A position the server could not take stays pending, and is sent with the next one.
        server.delays.clear();
        // Nothing answers on port 1, so this minute's upload fails and its row stays pending.
        pointUrlAt("http://127.0.0.1:1/mds/");
        settle(60000);
        pointUrlAt("http://127.0.0.1:" + server.port() + "/mds/");
        shadowOf(locations).simulateLocation(fix(LocationManager.GPS_PROVIDER, 14.6, 121.0));
        settle(60000);
        // Three positions: the first, the pending one resent, and the new one.
        assertEquals(3, server.positions.size());
        assertArrayEquals(new String[]{"14.5995", "120.9842", "21", ACTIVE_IMEI}, server.positions.get(1));
        assertArrayEquals(new String[]{"14.6", "121.0", "21", ACTIVE_IMEI}, server.positions.get(2));
        assertTrue(markers().stream().allMatch(m -> m.getLocationIsCommitted() == 1));

        // Destroyed, the location service follows the position no more, from any provider.
        locationService.destroy();
        settle(31000);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 10.3, 123.9));
        settle(0);
        // The last GPS value stays, so the network fix went unseen.
        assertEquals("14.6", Constants.LATITUDE);
    }

    private static Location fix(String provider, double latitude, double longitude) {
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Time and elapsed time are set so the fix is complete and current.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    @Test
    public void tenTapsOpenTheMapOrTheLocationSettings() throws Exception {
        DashboardActivity dashboard = signIn("jdelacruz", "secret1", "R01");
        // Cleared so that only the activities started by the taps are read.
        shadowOf(dashboard).clearNextStartedActivities();
        for (int i = 0; i < 10; i++) {
            dashboard.findViewById(R.id.show_map).performClick();
        }
        assertEquals(LocationMap.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        for (int i = 0; i < 10; i++) {
            dashboard.findViewById(R.id.gpsToggle).performClick();
        }
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(dashboard).getNextStartedActivity().getAction());
    }

    @Test
    public void mapPutsAMarkerOnEachStoredPosition() throws Exception {
        Robolectric.buildActivity(LocationMap.class).setup();
        settle(0);
        // No stored positions give this toast.
        assertEquals("No Data Found", toast());

        LocationDataSource positions = new LocationDataSource(app());
        positions.open();
        // Arguments are latitude, longitude, IMEI, courier id and the committed flag.
        positions.insertLocation(14.5, 121.0, ACTIVE_IMEI, 21, 1);
        positions.insertLocation(10.3, 123.9, ACTIVE_IMEI, 21, 1);
        positions.close();
        LocationMap map = Robolectric.buildActivity(LocationMap.class).setup().get();
        settle(0);
        String shown = texts(map.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("Marker (14.5, 121.0) Coordinates: 14.5 121.0"));
        assertTrue(shown, shown.contains("Marker (10.3, 123.9) Coordinates: 10.3 123.9"));
        // The camera sits on the last marker inserted.
        assertTrue(shown, shown.contains("Camera (10.3, 123.9) zoom 16.2"));
    }

    /** Lets the app's clock run; the main thread, which the screens share, is never held 2 s. */
    private static void assertMainThreadFreeFor(long millis) {
        long start = System.nanoTime();
        idle(millis);
        // Real milliseconds spent, not app clock.
        long held = (System.nanoTime() - start) / 1000000;
        assertTrue("main thread held " + held + " ms", held < 2000);
    }

    private static void assertStarted(android.app.Activity activity, Class<?> service) {
        // Each intent read is consumed, so services checked later must come later in start order.
        for (Intent started; (started = shadowOf(activity).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(service.getName())) {
                return;
            }
        }
        fail(service.getSimpleName() + " not started");
    }

    private static void tripleTap(View logo) {
        for (int i = 0; i < 3; i++) {
            // Down and up share one timestamp, so the three taps arrive in quick succession.
            long now = SystemClock.uptimeMillis();
            logo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            logo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        }
    }

    private static void password(String text) throws InterruptedException {
        AlertDialog prompt = dialog();
        assertEquals("Access", shadowOf(prompt).getTitle());
        ((EditText) ((android.view.ViewGroup) shadowOf(prompt).getView()).getChildAt(1)).setText(text);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(0);
    }

    private static List<mds.itrc.com.bookingdispatchmobile.domain.Booking> bookings() {
        BookingDataSource source = new BookingDataSource(app());
        source.open();
        // Reads only route R01 for courier 21, the tests' signed-in courier.
        return source.getBookingsByRouteAndCourierId("R01", 21);
    }

    private static List<mds.itrc.com.bookingdispatchmobile.domain.Location> markers() {
        LocationDataSource source = new LocationDataSource(app());
        source.open();
        return source.getAllMarkers();
    }

    private static String storedUrl() {
        URLDataSource urls = new URLDataSource(app());
        urls.open();
        return urls.getURLById(1).getUrl();
    }
}
