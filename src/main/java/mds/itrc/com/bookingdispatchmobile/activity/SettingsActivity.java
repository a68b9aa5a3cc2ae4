/*
 * Lets the user view and change the stored URL in row 1 of the URL table, and shows
 * Constants.IMEI. onCreate opens the URLDataSource and fills the edit field from row 1.
 * saveSettings writes the field back to the table and copies the stored value into
 * Constants.URLPATH. onDestroy closes the data source. The back key is swallowed, so the user
 * leaves through returnHome.
 */
package mds.itrc.com.bookingdispatchmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import mds.itrc.com.bookingdispatchmobile.R;
import mds.itrc.com.bookingdispatchmobile.dao.URLDataSource;
import mds.itrc.com.bookingdispatchmobile.domain.URL;

public class SettingsActivity extends Activity {

    Context context = this;
    private URLDataSource urlDataSource;

    private EditText urlPath;
    private TextView imei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ip_selection);

        urlDataSource = new URLDataSource(this);
        urlDataSource.open();

        URL url = this.urlDataSource.getURLById(1);
        urlPath = (EditText) findViewById(R.id.update_manifest_v2);
        imei = (TextView)findViewById(R.id.imeiTV);

        // Any exception raised while filling the field is printed and the field keeps its layout
        // text, so the screen still opens.
        try {
            urlPath.setText(url.getUrl());
        } catch (Exception e) {
            System.out.println(e);
        }

        imei.setText(Constants.IMEI);
    }

    public void saveSettings(View v) {
        urlPath = (EditText) findViewById(R.id.update_manifest_v2);
        this.urlDataSource.updateURL(1, urlPath.getText().toString());

        // Reading row 1 back, rather than taking the field text, makes URLPATH hold exactly what
        // the table now stores.
        Constants.URLPATH = this.urlDataSource.getURLById(1).getUrl();
        Toast.makeText(this, "Settings Updated.", Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            onBackPressed();
        }
        // True is returned for every key code, not only back, so no key event reaches the default
        // Activity handling.
        return true;
    }

    public void returnHome(View v) {
        Intent intent = new Intent(context, DashboardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("inside", "yes");
        intent.putExtras(bundle);
        // With CLEAR_TOP, if a DashboardActivity is already on the back stack, the activities
        // above it are finished rather than a second copy being stacked; the extra "inside" =
        // "yes" goes with the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 0);

    }

    /**
     * Closes the data source that onCreate opened for saveSettings.
     */
    @Override
    protected void onDestroy() {
        urlDataSource.close();
        super.onDestroy();
    }

    /**
     * Left empty, so neither the back key nor onKeyDown's call here closes the screen.
     */
    @Override
    public void onBackPressed() {
    }
}
