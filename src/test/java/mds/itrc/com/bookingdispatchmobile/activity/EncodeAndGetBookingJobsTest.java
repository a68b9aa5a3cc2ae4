package mds.itrc.com.bookingdispatchmobile.activity;

import static mds.itrc.com.bookingdispatchmobile.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mds.itrc.com.bookingdispatchmobile.R;
import mds.itrc.com.bookingdispatchmobile.dao.BookingDataSource;
import mds.itrc.com.bookingdispatchmobile.domain.HWB;
import server.DispatchServer;

/** Encoding an HWB, and the Get Booking screen. */
@RunWith(RobolectricTestRunner.class)
public class EncodeAndGetBookingJobsTest {
    private DispatchServer server;
    private DashboardActivity dashboard;
    private DispatchBookingActivity dispatch;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        phone(ACTIVE_IMEI);
        dashboard = signInAndDownload("jdelacruz", "secret1", "R01");
        dashboard.findViewById(R.id.dispatchBookingPage).performClick();
        dispatch = follow(dashboard, DispatchBookingActivity.class);
        // BK1003 sits in the first booking row; linking HWB7001 to it gives the encode tests an
        // HWB to find.
        TableRow bk1003 = (TableRow) ((TableLayout) dispatch.findViewById(R.id.booking_table)).getChildAt(1);
        ((EditText) bk1003.getChildAt(7)).setText("HWB7001");
        bk1003.getChildAt(6).performClick();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void encodeRecordsTheHwbsStationAndProduct() throws Exception {
        EncodeHWBActivity encode = openEncode("HWB7001");
        List<String> shown = texts(encode.findViewById(R.id.bookingTable));
        assertTrue(shown.toString(), shown.containsAll(List.of("BK1003", "HWB7001", "AC-300", "Coast Hardware")));
        EditText station = (EditText) row(encode, 6).getChildAt(1);
        EditText product = (EditText) row(encode, 7).getChildAt(1);

        pick(station, "ceb");
        assertEquals("CEB", station.getText().toString());
        // The product is chosen from the picker's spinner.
        product.requestFocus();
        settle(0);
        AlertDialog picker = dialog();
        // Child 2 is the name spinner; position 3 is the entry that comes out as Parcel.
        Spinner names = (Spinner) ((ViewGroup) shadowOf(picker).getView()).getChildAt(2);
        names.setSelection(3);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(0);
        assertEquals("Parcel", product.getText().toString());

        encode.findViewById(R.id.submit).performClick();
        pin("1234");
        settle(1000);
        assertEquals("HWB is successfully saved.", toast());
        BookingDataSource source = new BookingDataSource(app());
        source.open();
        HWB hwb = source.getHWBByHWBNoNotEncode("HWB7001");
        assertEquals(1, hwb.getIsEncode());
        assertEquals("CEB", hwb.getDestinationStation());
        assertEquals("Parcel", hwb.getItemProduct());
        assertArrayEquals(new String[]{"BK1003", "CEB", "Parcel"}, server.encoded.get("HWB7001"));
        // The form reloads, then the Dashboard opens last.
        assertEquals(DashboardActivity.class.getName(), shadowOf(encode).getNextStartedActivity().getComponent().getClassName());
        assertEquals(EncodeHWBActivity.class.getName(), shadowOf(encode).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void encodeRefusals() throws Exception {
        encodeHwbPrompt("HWB0000");
        assertEquals("HWB No. does not exist.", toast());

        EncodeHWBActivity encode = openEncode("HWB7001");
        EditText station = (EditText) row(encode, 6).getChildAt(1);
        pick(station, "XYZ");
        assertEquals("Code not found.", toast());
        assertTrue(dialog().isShowing());
        // An unknown code keeps the picker open with the field empty; the negative button closes
        // it.
        assertEquals("", station.getText().toString());
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle(0);
        // Unlike the station code, where "ceb" found CEB, the product "parcel" in lower case is
        // not found.
        pick((EditText) row(encode, 7).getChildAt(1), "parcel");
        assertEquals("Product not found.", toast());
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle(0);

        // Seeding the server's record makes it refuse the HWB as a duplicate, while the local copy
        // stays not encoded.
        server.encoded.put("HWB7001", new String[]{"BK1003", "MNL", "Document"});
        encode.findViewById(R.id.submit).performClick();
        pin("1234");
        settle(1000);
        assertEquals("HWB is already exist.", toast());
        BookingDataSource source = new BookingDataSource(app());
        source.open();
        assertEquals(0, source.getHWBByHWBNoNotEncode("HWB7001").getIsEncode());

        // A reply slower than the wait is given up on; the HWB stays not encoded.
        server.encoded.clear();
        server.delays.put("encodeHWB.htm", 5000L);
        encode.findViewById(R.id.submit).performClick();
        pin("1234");
        settle(1000);
        assertEquals("Unable to connect to server due to poor connection.", toast());
        assertEquals(0, source.getHWBByHWBNoNotEncode("HWB7001").getIsEncode());
    }

    @Test
    public void getBookingOpensOnItsSignInCheckAndSearches() throws Exception {
        GetBookingActivity screen = openGetBooking();
        enterAccess("jdelacruz", "secret1", "R02");
        settle(1000);
        // Signing in here replaces R01 from setUp with R02 as the global route.
        assertEquals("R02", Constants.ROUTE);
        assertFalse(dialog().isShowing());

        EditText date = screen.findViewById(R.id.pickupDateET);
        // The date field starts at today, as yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), date.getText().toString());
        date.requestFocus();
        AlertDialog picker = dialog();
        assertEquals("Pick-up Date", shadowOf(picker).getTitle());
        ((DatePicker) ((ViewGroup) shadowOf(picker).getView()).getChildAt(0)).updateDate(2026, 11, 14);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(1000);
        assertEquals("2026-12-14", date.getText().toString());

        // A search reply slower than the wait is given up on.
        server.delays.put("searchBooking.htm", 5000L);
        screen.findViewById(R.id.searchBooking).performClick();
        idle(600);
        assertEquals("Unable to connect to server due to poor connection.", toast());
        settle(0);
        // Delays are cleared so the searches below answer at once.
        server.delays.clear();

        screen.findViewById(R.id.testBooking).performClick();
        settle(1000);
        // For the picked date the test search answers "1"; for a date without bookings it answers
        // with the refusal.
        assertEquals("1", toast());
        date.setText("2026-12-31");
        screen.findViewById(R.id.testBooking).performClick();
        settle(1000);
        assertEquals("No Booking to dispatch.", toast());

        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(R.id.gotoMainMenu).performClick();
        assertEquals(DashboardActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.gotoDownloadedBooking).performClick();
        assertEquals(DispatchBookingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The screen's surface goes away with no camera open: there is none to release.
        screen.surfaceDestroyed(screen.surfaceHolder);
    }

    @Test
    public void getBookingSignInRefusals() throws Exception {
        openGetBooking();
        AlertDialog access = dialog();
        // Each case: user, password, route, then the toast expected.
        String[][] cases = {
                {"jdelacruz", "secret1", "", "Please enter Route code"},
                {"jdelacruz", "wrong", "R01", "Invalid User."},
                {"areyes", "secret2", "R02", "Route is not tagged to your account"},
                {"mlopez", "secret3", "R01", "Not a courier account"}};
        for (String[] c : cases) {
            enterAccess(access, c[0], c[1], c[2]);
            settle(1000);
            assertEquals(c[3], toast());
            // A refusal keeps the sign-in dialog open, so the same one takes the next case.
            assertTrue(access.isShowing());
        }
    }

    @Test
    public void getBookingOnAnUnregisteredDeviceTakesPictures() throws Exception {
        GetBookingActivity screen = openGetBooking();
        // Set after the screen opened, so only the sign-in sees a device the server does not know.
        Constants.IMEI = "111111111111111";
        enterAccess("jdelacruz", "secret1", "R01");
        settle(1000);
        assertEquals("Device is not registered in the system", toast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cameraView).getVisibility());
        // A progress dialog shows while the camera view is up; the second wait lets it end in the
        // Unauthorized Device dialog.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        settle(1000);
        assertEquals("Unauthorized Device", shadowOf(dialog()).getTitle());
    }

    private GetBookingActivity openGetBooking() throws Exception {
        dispatch.findViewById(R.id.gotoGetBooking).performClick();
        Intent intent = shadowOf(dispatch).getNextStartedActivity();
        // The dispatch screen passes its route on as the routeCode extra.
        assertEquals("R01", intent.getStringExtra("routeCode"));
        GetBookingActivity screen = org.robolectric.Robolectric.buildActivity(GetBookingActivity.class, intent).setup().get();
        // The screen opens with its sign-in dialog already shown.
        assertEquals("Access", shadowOf(dialog()).getTitle());
        return screen;
    }

    private void encodeHwbPrompt(String number) throws InterruptedException {
        dashboard.findViewById(R.id.encodeHWBPage).performClick();
        AlertDialog prompt = dialog();
        ((EditText) ((ViewGroup) shadowOf(prompt).getView()).getChildAt(1)).setText(number);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(0);
    }

    private EncodeHWBActivity openEncode(String number) throws InterruptedException {
        encodeHwbPrompt(number);
        return follow(dashboard, EncodeHWBActivity.class);
    }

    private static TableRow row(EncodeHWBActivity encode, int index) {
        return (TableRow) ((TableLayout) encode.findViewById(R.id.bookingTable)).getChildAt(index);
    }

    /** Focuses a picker field, types into its dialog and presses Done. */
    private static void pick(EditText field, String typed) throws InterruptedException {
        field.requestFocus();
        settle(0);
        AlertDialog picker = dialog();
        ((EditText) ((ViewGroup) shadowOf(picker).getView()).getChildAt(1)).setText(typed);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(0);
    }

    private static void pin(String pin) throws InterruptedException {
        AlertDialog access = dialog();
        ((EditText) ((ViewGroup) shadowOf(access).getView()).getChildAt(2)).setText(pin);
        access.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(0);
    }
}
