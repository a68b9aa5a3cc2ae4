package mds.itrc.com.bookingdispatchmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mds.itrc.com.bookingdispatchmobile.activity.LoginActivity;

/**
 * The launch intent leads to LoginActivity, which shows the manifest's version name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsLoginWithTheManifestVersion() throws Exception {
        // The phone is set up first, because launch starts the activity at once.
        AppHarness.phone(AppHarness.ACTIVE_IMEI);
        Activity activity = AppHarness.launch();
        assertTrue(activity instanceof LoginActivity);
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
    }
}
