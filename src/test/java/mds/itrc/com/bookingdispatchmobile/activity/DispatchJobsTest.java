package mds.itrc.com.bookingdispatchmobile.activity;

import static mds.itrc.com.bookingdispatchmobile.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;

import mds.itrc.com.bookingdispatchmobile.R;
import mds.itrc.com.bookingdispatchmobile.dao.BookingDataSource;
import mds.itrc.com.bookingdispatchmobile.domain.Booking;
import server.DispatchServer;

/** The dispatch screen. Rows: 1 BK1003 (acknowledged), 2 BK1002, 3 BK1001. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DispatchJobsTest.RealSpinner.class)
public class DispatchJobsTest {
    /**
     * Robolectric's own spinner shadow calls the selection listener inside setSelection, even for
     * the position already chosen; this one leaves the real spinner, which tells it after layout.
     */
    @Implements(AbsSpinner.class)
    public static class RealSpinner extends org.robolectric.shadows.ShadowAdapterView {
    }

    /**
     * Each test gets a fresh server, stopped after it.
     */
    private DispatchServer server;
    private DashboardActivity dashboard;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        phone(ACTIVE_IMEI);
        dashboard = signInAndDownload("jdelacruz", "secret1", "R01");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void screenListsTheRoutesBookingsAndShowsARowsDetails() throws Exception {
        DispatchBookingActivity screen = open();
        TableLayout table = screen.findViewById(R.id.booking_table);
        // Row 0 holds no booking; the three bookings fill rows 1 to 3.
        assertEquals(4, table.getChildCount());
        assertEquals(Arrays.asList("BK1003", "BK1002", "BK1001"),
                Arrays.asList(cell(screen, 1, 1), cell(screen, 2, 1), cell(screen, 3, 1)));
        row(screen, 3).performClick();
        List<String> details = texts(shadowOf(dialog()).getView());
        assertTrue(details.toString(), details.containsAll(Arrays.asList("BK1001",
                "Pedro Santos / 12 Rizal St, Manila / 09171234567", "Cebu")));
    }

    @Test
    public void screenWithGpsOffAsksToEnableIt() throws Exception {
        gps(false);
        // Cleared so the check below sees only what this click starts; with GPS off, nothing is
        // started.
        shadowOf(dashboard).clearNextStartedActivities();
        dashboard.findViewById(R.id.dispatchBookingPage).performClick();
        assertEquals("Your GPS seems to be disabled, do you want to enable it?", shadowOf(dialog()).getMessage());
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        // The downloaded bookings open without GPS.
        dashboard.findViewById(R.id.gotoDownloadedBooking).performClick();
        assertEquals(4, ((TableLayout) follow(dashboard, DispatchBookingActivity.class).findViewById(R.id.booking_table)).getChildCount());
    }

    @Test
    public void acknowledgeSendsTheTickedBookings() throws Exception {
        DispatchBookingActivity screen = open();
        // Child 0 of a row is its tick box, and only BK1001 is ticked.
        row(screen, 3).getChildAt(0).performClick();
        screen.findViewById(R.id.acknowledge).performClick();
        pin("1234");
        // The wait lets the server's reply arrive before anything is checked.
        settle(1000);
        assertEquals("Successfully Acknowledged", toast());
        assertEquals(1, stored("BK1001").getIsAcknowledge());
        assertEquals(0, stored("BK1002").getIsAcknowledge());
        assertTrue(server.bookings.get("BK1001").acknowledged);
        assertFalse(server.bookings.get("BK1002").acknowledged);
    }

    @Test
    public void acknowledgeRefusals() throws Exception {
        DispatchBookingActivity screen = open();
        screen.findViewById(R.id.acknowledge).performClick();
        assertEquals("No booking to acknowledge.", toast());

        row(screen, 3).getChildAt(0).performClick();
        screen.findViewById(R.id.acknowledge).performClick();
        pin("");
        assertEquals("Please enter your Pin", toast());
        pin("9999");
        assertEquals("Invalid Pin", toast());
        assertEquals(0, stored("BK1001").getIsAcknowledge());
        assertFalse(server.bookings.get("BK1001").acknowledged);
    }

    @Test
    public void hwbsAreLinkedListedAndDeleted() throws Exception {
        DispatchBookingActivity screen = open();
        addHwb(screen, 1, "HWB7001");
        // Child 5 is the status spinner; linking an HWB sets it to DLV.
        Spinner status = (Spinner) row(screen, 1).getChildAt(5);
        assertEquals("DLV", status.getSelectedItem());
        assertEquals(3, status.getAdapter().getCount());
        // Its blank first entry can be chosen too; submitted, no status is sent for the row.
        choose(status, 0);
        screen.findViewById(R.id.submit).performClick();
        pin("1234");
        settle(1000);
        assertEquals("", server.bookings.get("BK1003").newStatus);

        addHwb(screen, 2, "HWB7001");
        // The same HWB cannot be linked to a second row.
        assertEquals("HWB already exist.", toast());
        addHwb(screen, 2, "");
        assertEquals("Please scan HWB first.", toast());

        // Child 9 lists the row's HWBs; X removes one and the positive button confirms it.
        row(screen, 1).getChildAt(9).performClick();
        AlertDialog list = dialog();
        assertEquals("BK1003", shadowOf(list).getTitle());
        assertTrue(texts(shadowOf(list).getView()).contains("HWB7001"));
        findButton((ViewGroup) shadowOf(list).getView(), "X").performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(0);
        BookingDataSource source = new BookingDataSource(app());
        source.open();
        // Both the HWB and its link to the booking are gone.
        assertNull(source.getHWBByHWBNo("HWB7001"));
        assertEquals(0, source.getBookingHWBByBookingId(stored("BK1003").getId()).size());
    }

    @Test
    public void scanPutsTheDecodedNumberInTheRowsField() throws Exception {
        DispatchBookingActivity screen = open();
        // Child 8 starts the scanner for a result.
        row(screen, 2).getChildAt(8).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        ZBarScannerActivity scanner = startScanner(scan);
        // The private camera is read by reflection so a frame can be pushed straight through its
        // preview callback.
        Field field = ZBarScannerActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        // The frame must match the preview size, or the scanner would read its bytes with the
        // wrong width.
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame("HWB5001", size.width, size.height));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("CODE_128", shadowOf(scanner).getResultIntent().getStringExtra(ZBarConstants.SCAN_RESULT_TYPE));

        // The same request intent is handed back, so the screen takes the scanner's reply as the
        // answer to its scan.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("HWB5001", ((EditText) row(screen, 2).getChildAt(7)).getText().toString());

        shadowOf(screen).receiveResult(scan, Activity.RESULT_CANCELED,
                new Intent().putExtra(ZBarConstants.ERROR_INFO, "Camera unavailable"));
        assertEquals("Camera unavailable", toast());
    }

    @Test
    public void submitSendsStatusesRemarksAndHwbs() throws Exception {
        DispatchBookingActivity screen = open();
        addHwb(screen, 1, "HWB7001");
        ((EditText) row(screen, 1).getChildAt(4)).setText("Left at gate, guard signed");
        screen.findViewById(R.id.submit).performClick();
        pin("1234");
        settle(1000);
        assertEquals("Successfully Updated.", toast());
        Booking sent = stored("BK1003");
        assertEquals("DLV", sent.getNewStatus());
        assertEquals(1, sent.getIsUpdated());
        DispatchServer.Booking recorded = server.bookings.get("BK1003");
        assertEquals("DLV", recorded.newStatus);
        assertEquals("Left at gate, guard signed", recorded.remarks);
        assertEquals(Arrays.asList("HWB7001"), recorded.hwbs);
        // The server keeps the time stamped on the stored booking.
        assertEquals(sent.getTime(), recorded.time);

        // A dispatched booking leaves the server's list, so the next download does not bring it back.
        dashboard.findViewById(R.id.getBookingPage).performClick();
        settle(1000);
        BookingDataSource source = new BookingDataSource(app());
        source.open();
        // Still three: the download does not add the dispatched BK1003 again.
        assertEquals(3, source.getBookingsByRouteAndCourierId("R01", 21).size());
    }

    @Test
    public void submitRefusals() throws Exception {
        DispatchBookingActivity screen = open();
        screen.findViewById(R.id.submit).performClick();
        assertEquals("No booking to update", toast());

        Spinner notAcknowledged = (Spinner) row(screen, 3).getChildAt(5);
        // Row 3 is BK1001, never acknowledged, so its status change is refused.
        choose(notAcknowledged, "CNA");
        assertEquals("Please acknowledge the booking before updating the status.", toast());
        // After the refusal the spinner is back on its blank first entry.
        assertEquals(0, notAcknowledged.getSelectedItemPosition());

        choose((Spinner) row(screen, 1).getChildAt(5), "CNA");
        screen.findViewById(R.id.submit).performClick();
        pin("1234");
        settle(1000);
        assertEquals("CNA", server.bookings.get("BK1003").newStatus);
        // A blank remark reaches the server as an empty string.
        assertEquals("", server.bookings.get("BK1003").remarks);
    }

    @Test
    public void clearDeletesDispatchedBookingsAndTheirHwbs() throws Exception {
        DispatchBookingActivity screen = open();
        screen.findViewById(R.id.clearBookings).performClick();
        assertEquals("No booking to delete.", toast());

        addHwb(screen, 1, "HWB7001");
        screen.findViewById(R.id.submit).performClick();
        pin("1234");
        settle(1000);
        // Submitting starts the screen anew, so the rest works on the newest instance.
        screen = follow(screen, DispatchBookingActivity.class);
        screen.findViewById(R.id.clearBookings).performClick();
        pin("1234");
        assertEquals("Successfully deleted.", toast());
        // stored gives null for a booking no longer kept.
        assertNull(stored("BK1003"));
        assertNotNull(stored("BK1002"));
        BookingDataSource source = new BookingDataSource(app());
        source.open();
        assertNull(source.getHWBByHWBNoNotEncode("HWB7001"));
        // Three children after clearing: BK1003 is gone and the other two stay below row 0.
        assertEquals(3, ((TableLayout) follow(screen, DispatchBookingActivity.class).findViewById(R.id.booking_table)).getChildCount());
    }

    private DispatchBookingActivity open() {
        dashboard.findViewById(R.id.dispatchBookingPage).performClick();
        return follow(dashboard, DispatchBookingActivity.class);
    }

    private static ZBarScannerActivity startScanner(Intent intent) {
        return org.robolectric.Robolectric.buildActivity(ZBarScannerActivity.class, intent).setup().get();
    }

    private static void gps(boolean on) {
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /**
     * Index 0 is not a booking; bookings begin at 1.
     */
    private static TableRow row(Activity screen, int index) {
        return (TableRow) ((TableLayout) screen.findViewById(R.id.booking_table)).getChildAt(index);
    }

    private static String cell(Activity screen, int row, int column) {
        return ((android.widget.TextView) row(screen, row).getChildAt(column)).getText().toString();
    }

    private static void addHwb(Activity screen, int index, String number) {
        ((EditText) row(screen, index).getChildAt(7)).setText(number);
        row(screen, index).getChildAt(6).performClick();
    }

    /** Touches the status spinner and picks an entry, as a user's choice does. */
    private static void choose(Spinner spinner, String code) throws InterruptedException {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (code.equals(spinner.getItemAtPosition(i))) {
                // There is no break, so every entry equal to the code is chosen in turn; when none
                // matches, nothing is chosen and nothing fails here.
                choose(spinner, i);
            }
        }
    }

    private static void choose(Spinner spinner, int position) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        // A down event goes in first so the change arrives as a finger's would, before the
        // position moves.
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        spinner.setSelection(position);
        // The real spinner tells its listener only after layout, so the choice reaches the screen
        // once this settles, not inside setSelection.
        settle(0);
    }

    private static void pin(String pin) throws InterruptedException {
        AlertDialog access = dialog();
        assertEquals("Access", shadowOf(access).getTitle());
        ((EditText) ((ViewGroup) shadowOf(access).getView()).getChildAt(2)).setText(pin);
        access.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(0);
    }

    /**
     * Searches depth-first and returns the first match, or null when no button has the text.
     */
    private static Button findButton(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof Button && ((Button) group.getChildAt(i)).getText().toString().equals(text)) {
                return (Button) group.getChildAt(i);
            }
            if (group.getChildAt(i) instanceof ViewGroup) {
                Button found = findButton((ViewGroup) group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Booking stored(String number) {
        BookingDataSource source = new BookingDataSource(app());
        source.open();
        return source.getBookingByBookingNo(number);
    }

    /** A camera preview frame (NV21) that shows a Code 128 barcode. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // Width less 40 leaves a 20-pixel margin on each side; half the height leaves a quarter
        // above and below.
        BitMatrix code = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, width - 40, height / 2);
        // NV21 holds one luma byte per pixel, then half as many chroma bytes; a 640x480 preview
        // needs 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 is neutral chroma, so the frame is grey; the loop below writes only the luma plane.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The code starts 20 pixels in and a quarter of the height down; the bound checks
                // keep code.get inside the matrix, and pixels past the frame edge are dropped.
                boolean black = x >= 20 && y >= height / 4 && x - 20 < code.getWidth() && y - height / 4 < code.getHeight()
                        && code.get(x - 20, y - height / 4);
                frame[y * width + x] = (byte) (black ? 0 : 255);
            }
        }
        return frame;
    }
}
