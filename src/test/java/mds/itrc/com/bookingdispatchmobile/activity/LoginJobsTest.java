package mds.itrc.com.bookingdispatchmobile.activity;

import static mds.itrc.com.bookingdispatchmobile.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import mds.itrc.com.bookingdispatchmobile.dao.DispatchStatusDataSource;
import mds.itrc.com.bookingdispatchmobile.dao.LastUpdateDataSource;
import mds.itrc.com.bookingdispatchmobile.dao.ProductDataSource;
import mds.itrc.com.bookingdispatchmobile.dao.RouteDataSource;
import mds.itrc.com.bookingdispatchmobile.dao.StationDataSource;
import mds.itrc.com.bookingdispatchmobile.dao.UserDataSource;
import mds.itrc.com.bookingdispatchmobile.domain.UserRoute;
import mds.itrc.com.bookingdispatchmobile.service.LocationService;
import server.DispatchServer;

/** Opening the app, updating device data, signing in, the Dashboard. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private DispatchServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        phone(ACTIVE_IMEI);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void openReadsTheUrlAndDeviceAndStartsLocationService() throws Exception {
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity login = launch();
        settle(100);
        assertEquals("http://127.0.0.1:" + server.port() + "/mds/", Constants.URLPATH);
        assertEquals(ACTIVE_IMEI, Constants.IMEI);
        assertEquals(LocationService.class.getName(), shadowOf(login).getNextStartedService().getComponent().getClassName());
        // With GPS off, the location-settings check opens the location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(login).getNextStartedActivity().getAction());
    }

    @Test
    public void openWithoutPermissionsAsksForThem() throws Exception {
        shadowOf(app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity login = launch();
        String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION};
        assertArrayEquals(asked, shadowOf(login).getLastRequestedPermission().requestedPermissions);
        assertNull(shadowOf(login).getNextStartedService());

        // Refused: the screen starts again to ask, unless the user chose not to be asked again.
        int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        login.onRequestPermissionsResult(999, asked, refused);
        assertEquals(LoginActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        shadowOf(login).clearNextStartedActivities();
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
        login.onRequestPermissionsResult(999, asked, refused);
        assertEquals("This app requires to be granted", toast());
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void openBeforeAndroid6ReadsTheDeviceWithoutAsking() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            Activity login = launch();
            assertNull(shadowOf(login).getLastRequestedPermission());
            assertEquals(ACTIVE_IMEI, Constants.IMEI);
            assertEquals(LocationService.class.getName(), shadowOf(login).getNextStartedService().getComponent().getClassName());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void firstRunStoresTheServersDataAndAsksForAccess() throws Exception {
        launch();
        settle(3000);
        assertEquals(4, count(new DispatchStatusDataSource(app())));
        RouteDataSource routes = new RouteDataSource(app());
        routes.open();
        assertEquals(3, routes.getRouteCount());
        ProductDataSource products = new ProductDataSource(app());
        products.open();
        assertEquals(3, products.getProductCount());
        StationDataSource stations = new StationDataSource(app());
        stations.open();
        assertEquals("Cebu", stations.getStationByCode("CEB").getName());
        assertEquals("2026-12-12 08:00:00", lastUpdate());
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog
                && texts(d.getWindow().getDecorView()).contains("Updating Data...")));
        assertEquals("Access", shadowOf(dialog()).getTitle());
    }

    @Test
    public void laterRunAsksToConfirmTheUpdate() throws Exception {
        LoginActivity login = (LoginActivity) launch();
        settle(3000);
        DispatchStatusDataSource statuses = new DispatchStatusDataSource(app());
        statuses.open();
        statuses.dropDispatchStatusDatabase();
        statuses.createDispatchStatusDatabase();
        statuses.createDispatchStatus("OLD", "OLD STATUS", "OK");
        statuses.close();

        login.confirmation();
        assertTrue(shadowOf(dialog()).getMessage().toString().endsWith("Records last updated: 2026-12-12 08:00:00"));
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("Access", shadowOf(dialog()).getTitle());
        assertEquals(1, count(statuses));

        login.confirmation();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(2000);
        assertEquals(4, count(statuses));
    }

    @Test
    public void updateRefusals() throws Exception {
        phone("111111111111111");
        launch();
        settle(3000);
        assertEquals("Device is not registered in the system", toast());
        assertEquals(0, count(new DispatchStatusDataSource(app())));

        phone("356938035643817");
        launch();
        settle(3000);
        assertEquals("Device is not active in the system", toast());

        // A phone without a radio has no device id.
        phone(null);
        launch();
        settle(3000);
        assertEquals("Device is not registered in the system", toast());

        server.stop();
        server = startServer("version|1.0", "version|2.0");
        phone(ACTIVE_IMEI);
        launch();
        settle(3000);
        assertEquals("Update", shadowOf(dialog()).getTitle());
        assertEquals(0, count(new DispatchStatusDataSource(app())));

        pointUrlAt("http://127.0.0.1:1/mds/");
        launch();
        settle(3000);
        assertEquals("Unable to connect to server due to poor connection.", toast());
        assertEquals("Access", shadowOf(dialog()).getTitle());
    }

    @Test
    public void updateAndSignInGiveUpOnASlowServer() throws Exception {
        // A reply slower than the wait is given up on, each time the main thread waits for one.
        server.delays.put("validateIMEIV4.htm", 5000L);
        launch();
        settle(3000);
        assertEquals("Unable to connect to server due to poor connection.", toast());
        assertEquals(0, count(new DispatchStatusDataSource(app())));

        server.delays.clear();
        server.delays.put("getRoutes.htm", 5000L);
        LoginActivity login = (LoginActivity) launch();
        settle(1100);
        idle(300);
        settle(0);
        assertEquals(0, count(new DispatchStatusDataSource(app())));

        server.delays.clear();
        server.delays.put("getCourierByUser.htm", 5000L);
        login.access();
        enterAccess("jdelacruz", "secret1", "R01");
        idle(1100);
        assertEquals("Unable to connect to server due to poor connection.", toast());
        settle(0);
        UserDataSource users = new UserDataSource(app());
        users.open();
        assertNull(users.getUserRoute().getRouteCode());
    }

    @Test
    public void signInStoresTheUserAndRouteAndOpensTheDashboard() throws Exception {
        Activity login = launch();
        settle(3000);
        enterAccess("jdelacruz", "secret1", "R01");
        settle(1500);
        UserDataSource users = new UserDataSource(app());
        users.open();
        assertEquals("1234", users.getUser().getPin());
        assertEquals("Juan Dela Cruz", users.getUser().getName());
        UserRoute route = users.getUserRoute();
        assertEquals("R01", route.getRouteCode());
        assertEquals(21, route.getCourierId());
        assertEquals(7, route.getUserId());
        Intent dashboard = shadowOf(login).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        assertEquals("R01", dashboard.getStringExtra("routeCode"));
        assertEquals("7", dashboard.getStringExtra("userId"));
        assertEquals("jdelacruz", dashboard.getStringExtra("username"));
    }

    @Test
    public void signInRefusals() throws Exception {
        LoginActivity login = (LoginActivity) launch();
        settle(3000);
        String[][] cases = {
                {"jdelacruz", "wrong", "R01", "Invalid User."},
                {"jdelacruz", "secret1", "R09", "Route does not exist"},
                {"jdelacruz", "secret1", "R03", "The route code you are trying to use is not tagged to your account."},
                {"mlopez", "secret3", "R01", "The account you are trying to use is not a courier account."}};
        for (String[] c : cases) {
            login.access();
            enterAccess(c[0], c[1], c[2]);
            settle(1000);
            assertEquals(c[3], toast());
        }
        // No refusal opens the Dashboard.
        assertNull(shadowOf(login).getNextStartedActivity());

        String[][] devices = {{"356938035643817", "Device is not active in the system"},
                {"111111111111111", "Device is not registered in the system"}};
        for (String[] d : devices) {
            Constants.IMEI = d[0];
            login.access();
            enterAccess("jdelacruz", "secret1", "R01");
            settle(1000);
            assertEquals(d[1], toast());
        }
        server.stop();
        server = startServer("version|1.0", "version|2.0");
        Constants.URLPATH = "http://127.0.0.1:" + server.port() + "/mds/";
        Constants.IMEI = ACTIVE_IMEI;
        login.access();
        enterAccess("jdelacruz", "secret1", "R01");
        settle(1000);
        assertEquals("Version of the Application needs to be updated", toast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void invalidUserClearsTheFieldsAndAsksAgain() throws Exception {
        launch();
        settle(3000);
        AlertDialog access = dialog();
        enterAccess("jdelacruz", "wrong", "R01");
        settle(1000);
        assertTrue(access.isShowing());
        assertEquals("", texts(shadowOf(access).getView()).get(1));
    }

    @Test
    public void dashboardPollsTheDeviceAndCollectsDispatchedBookings() throws Exception {
        DashboardActivity dashboard = signIn("jdelacruz", "secret1", "R01");
        mds.itrc.com.bookingdispatchmobile.dao.BookingDataSource bookings =
                new mds.itrc.com.bookingdispatchmobile.dao.BookingDataSource(app());
        bookings.open();
        bookings.updateBooking(bookings.createBooking("BK1001", "NEW", "", "", "", "", "", "", "", "", "", "", "R01", 1, 21).getId(),
                "", "DLV", null, null);
        bookings.close();
        // A reply slower than the wait is given up on, and the poll tries again 20 seconds later.
        server.delays.put("validateIMEIV5.htm", 5000L);
        settle(500);
        assertEquals(0, dashboard.bookingToUpdate.size());
        server.delays.clear();
        settle(20000);
        assertEquals(1, dashboard.bookingToUpdate.size());
        assertEquals("BK1001", dashboard.bookingToUpdate.get(0).getBookingNo());

        // The next Dashboard polls again; a server slow to answer the reachability check counts
        // as offline.
        DashboardActivity next = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        settle(500);
        assertEquals(1, next.bookingToUpdate.size());
        server.delays.put("", 5000L);
        next = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        settle(500);
        assertEquals(0, next.bookingToUpdate.size());
    }

    @Test
    public void dashboardShowsTheUpdateDialogForAnOutdatedApp() throws Exception {
        signIn("jdelacruz", "secret1", "R01");
        settle(500);
        server.stop();
        server = startServer("version|1.0", "version|2.0");
        Constants.URLPATH = "http://127.0.0.1:" + server.port() + "/mds/";
        phone(ACTIVE_IMEI);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        settle(500);
        assertEquals("Update", shadowOf(dialog()).getTitle());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=mds.itrc.com.bookingdispatchmobile",
                shadowOf(dashboard).getNextStartedActivity().getDataString());
    }

    @Test
    public void dashboardWithoutStatusesSendsBackToLogin() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals("Restart Application", shadowOf(dialog()).getTitle());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void dashboardRefusedTheCameraAsksAgainOrCloses() throws Exception {
        DashboardActivity dashboard = signIn("jdelacruz", "secret1", "R01");
        String[] asked = {Manifest.permission.CAMERA};
        int[] refused = {PackageManager.PERMISSION_DENIED};
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        dashboard.onRequestPermissionsResult(1, asked, refused);
        assertEquals(DashboardActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        shadowOf(dashboard).clearNextStartedActivities();
        // Refused for good, the request would be refused at once on every restart.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        dashboard.onRequestPermissionsResult(1, asked, refused);
        assertTrue(dashboard.isFinishing());
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void backAsksToExitAndYesGoesHome() throws Exception {
        DashboardActivity dashboard = signIn("jdelacruz", "secret1", "R01");
        dashboard.onBackPressed();
        assertEquals("Really Exit?", shadowOf(dialog()).getTitle());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(0);
        assertTrue(shadowOf(dashboard).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    private static int count(DispatchStatusDataSource statuses) {
        statuses.open();
        int n = statuses.getDispatchStatusCount();
        statuses.close();
        return n;
    }

    private static String lastUpdate() {
        LastUpdateDataSource updates = new LastUpdateDataSource(app());
        updates.open();
        return updates.getLastUpdateById(1).getDateTime();
    }
}
