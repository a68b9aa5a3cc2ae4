/*
 * Runs the login screen of the device. On start it asks for location settings and for the phone,
 * camera and location permissions, reads the server base URL from local storage and the app
 * version, and reads the device id. A second later it offers the login form and checks whether
 * local reference data needs a refresh. The refresh path pings the server, validates the device
 * and version, downloads dispatch statuses, routes, products and stations through GetJSONTask, and
 * rebuilds the local tables in downloadDispatchStatus before it reopens the login form. A login
 * posts the typed credentials and route, stores the returned user and courier details locally and
 * in Constants, and opens DashboardActivity. Handler delays and AsyncTask callbacks chain the
 * steps, which share the typed credentials, the mainJsonArray slots holding the latest responses,
 * and the dialog references.
 */
package mds.itrc.com.bookingdispatchmobile.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import mds.itrc.com.bookingdispatchmobile.R;
import mds.itrc.com.bookingdispatchmobile.dao.DispatchStatusDataSource;
import mds.itrc.com.bookingdispatchmobile.dao.LastUpdateDataSource;
import mds.itrc.com.bookingdispatchmobile.dao.ProductDataSource;
import mds.itrc.com.bookingdispatchmobile.dao.RouteDataSource;
import mds.itrc.com.bookingdispatchmobile.dao.StationDataSource;
import mds.itrc.com.bookingdispatchmobile.dao.URLDataSource;
import mds.itrc.com.bookingdispatchmobile.dao.UserDataSource;
import mds.itrc.com.bookingdispatchmobile.domain.LastUpdate;
import mds.itrc.com.bookingdispatchmobile.manager.JSONParser;
import mds.itrc.com.bookingdispatchmobile.service.LocationService;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    /**
     * Endpoint names. They are static, so every instance of this activity shares them. GetJSONTask
     * picks the request by the ending of the url it is given, so these matter only as the text
     * appended to Constants.URLPATH before execute.
     */
    private static String METHOD = "", METHOD1 = "", METHOD2 ="",METHOD3 ="";
    /**
     * The activity serves as the Context for dialogs and toasts built inside anonymous listeners
     * and runnables, where this would mean the inner object.
     */
    Context context = this;
    /**
     * Set from the login form when Enter is pressed. GetJSONTask reads them later on a background
     * thread for validateUserV8, and getCourier uses them again for the user-route row. They are
     * empty until the first Enter.
     */
    private String adminUser = "", adminPass = "", adminRoute = "";
    /**
     * One parser instance is shared by every GetJSONTask, including the four download tasks that
     * beginUpdate queues together.
     */
    JSONParser jParser = new JSONParser();
    /**
     * Holds the last parsed response. Each getHttpConnection call replaces it before reading its
     * array, so it is scratch space rather than a cached result.
     */
    JSONObject json;
    /* Timeout */
    private int downloadTimeout = 4000, uploadTimeout = 4000;
    /* Array for JSON */
    JSONArray mainJsonArray = new JSONArray();
    /**
     * Slots 1 to 3 hold the routes, products and stations downloads from beginUpdate, which
     * downloadDispatchStatus reads. mainJsonArray is reused for dispatch statuses and for each
     * single-request call (device check, login, courier), so each of those overwrites the value
     * the others left.
     */
    JSONArray mainJsonArray1 = new JSONArray();
    JSONArray mainJsonArray2 = new JSONArray();
    JSONArray mainJsonArray3 = new JSONArray();
    /* Progress Bar */
    private ProgressDialog progress, progress1;
    /* Alert Dialogs */
    AlertDialog alertAccessDialog, alertConfirmationDialog, alertValidateDialog, alertDownloadDialog, alertVersionDialog;
    /* TextView */
    TextView version;
    /* Data sources */
    private DispatchStatusDataSource dispatchStatusDatasource;
    /**
     * Each data source is opened and closed around every use, including once per row in the
     * download loops, so none stays open between steps.
     */
    private RouteDataSource routeDataSource;
    private ProductDataSource productDataSource;
    private URLDataSource urlDataSource;
    private LastUpdateDataSource lastUpdateDatasource;
    private StationDataSource stationDataSource;
    private UserDataSource userDataSource;
    /* Location */
    private Location location;
    private LocationService locationService;
    private LocationManager locationManager;
    double lat = 0.0;
    double lon = 0.0;

    /* Permission */
    private static final int MY_PERMISSIONS_REQUEST_ACCOUNTS = 1;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 101;
    /**
     * This is the code passed to the one requestPermissions call, which asks for phone state,
     * camera and fine location together.
     */
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 999;
    private static final int PERMISSIONS_REQUEST_CAMERA = 993;
    private static final int PERMISSIONS_REQUEST_ACCESS_LOCATION = 994;

    @SuppressLint({"HardwareIds", "MissingPermission"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The location settings check is asynchronous. Its callback may show the system dialog
        // over this screen while the rest of onCreate goes on.
        displayLocationSettingsRequest(LoginActivity.this);

        // The data sources are built before any delayed step can run, because confirmation,
        // access, getCourier and the download task all use them.
        urlDataSource = new URLDataSource(context);
        dispatchStatusDatasource = new DispatchStatusDataSource(context);
        routeDataSource = new RouteDataSource(context);
        productDataSource = new ProductDataSource(context);
        stationDataSource = new StationDataSource(context);
        lastUpdateDatasource = new LastUpdateDataSource(context);
        userDataSource = new UserDataSource(context);

        urlDataSource.open();
        // Row 1 of the URL table holds the server base. Endpoint names are appended to it
        // directly, for example URLPATH + "getRoutes.htm", so the stored value must already end
        // with whatever separator the server paths need. Every request in this class is built from
        // Constants.URLPATH.
        System.out.println("URL::: " + urlDataSource.getURLById(1).getUrl());
        Constants.URLPATH = urlDataSource.getURLById(1).getUrl();
        urlDataSource.close();

        version = (TextView) findViewById(R.id.version);

        // Before Android 6.0 the permissions are granted at install, so there is nothing to ask.
        if(Build.VERSION.SDK_INT>=23 && checkSelfPermission( android.Manifest.permission.READ_PHONE_STATE ) != PackageManager.PERMISSION_GRANTED ){
            // All three permissions go in one request under one code. Whether to ask at all
            // depends on READ_PHONE_STATE alone, and that same permission's answer decides the
            // outcome in onRequestPermissionsResult.
            requestPermissions( new String[]{ Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }else{
            // Permission is already held: read the device id, which also schedules the login and
            // update steps, then start the location service.
            getDeviceImei();
            startService( new Intent( getApplicationContext(), LocationService.class ));
        }

        try {
            // The manifest version name is shown on screen and kept in Constants.VERSION. The
            // validateIMEIV4 and validateUserV8 requests send it as their version parameter.
            String versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            System.out.println("Version:: " + versionName);
            version.setText(versionName);
            Constants.VERSION = versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            System.out.println(e);
        }

    }

    /**
     * Handles the answer to the single permission request made in onCreate. grantResults has one
     * entry per requested permission, in request order, so three or more entries means the dialog
     * completed and index 0 is READ_PHONE_STATE. If the user dismissed the dialog, the array is
     * empty and the denial path runs. The camera and location answers are not checked here.
     */
    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults ) {
        if( grantResults.length >= 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED ){
            // Mirrors the already-granted path in onCreate. getDeviceImei then schedules the login
            // form and the update check.
            startService( new Intent( this, LocationService.class ));
            getDeviceImei();
        }else{
            // On denial the activity closes. finish() does not stop this method, so the relaunch
            // below still runs when its condition holds.
            Toast.makeText(getApplicationContext(), "This app requires to be granted",Toast.LENGTH_LONG).show();
            finish();
            // Asked again on restart, unless the user chose not to be asked again: the request
            // would then be denied at once, over and over.
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                startActivity(getIntent());
            }
        }
    }

    /**
     * Reads the device id into Constants.IMEI, which the device and user validation requests send,
     * then schedules the start of the interactive flow. Without READ_PHONE_STATE it returns early
     * and schedules nothing, so neither the login form nor the update check comes from this call.
     */
    private void getDeviceImei() {
        TelephonyManager telephonyManager =((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        if( ActivityCompat.checkSelfPermission( LoginActivity.this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ) {
            return;
        }
        // A device without a phone radio has no id: null, which the server does not know.
        Constants.IMEI = telephonyManager.getDeviceId();
        // After one second, access() shows the login form and confirmation() runs right after it,
        // so its prompt or validating dialog opens over the form. When a GetJSONTask finishes, its
        // onPostExecute dismisses that form, and the update path reopens it with access() when it
        // is done.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                System.out.println("hello..");
                access();
                confirmation();
            }
        }, 1000);

    }

    /**
     * Decides whether to refresh local reference data. An empty dispatch-status table is taken to
     * mean no download has happened yet, so the update starts without asking. Otherwise the user
     * chooses, with the stored last-update time shown. Both update routes start CheckInternetTask
     * after a 100 ms post.
     */
    public void confirmation() {
        int dispatchStatusCount;
        dispatchStatusDatasource.open();
        dispatchStatusCount = dispatchStatusDatasource.getDispatchStatusCount();
        dispatchStatusDatasource.close();

        if (dispatchStatusCount == 0) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    new CheckInternetTask().execute("");
                }
            }, 100);
        } else {
            String lastUpdate = "";

            lastUpdateDatasource.open();
            LastUpdate lastUpdateStation = lastUpdateDatasource.getLastUpdateById(1);
            lastUpdateDatasource.close();
            // The dateTime comes from row 1 of the last-update table, which downloadDispatchStatus
            // writes from the stations response. It is shown exactly as the server sent it.
            lastUpdate = lastUpdateStation.getDateTime();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            builder.setTitle("Confirm Update");
            builder.setMessage("Do you want to update device data? \nRecords last updated: " + lastUpdate);
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            // These null buttons replace the empty No listener above. The real handlers are
            // attached after show(), because getButton returns the buttons only once the dialog is
            // shown. A listener set directly on a button stops the dialog from closing by itself,
            // so each handler cancels it explicitly.
            builder.setPositiveButton("Yes", null);
            builder.setNegativeButton("No", null);

            alertConfirmationDialog = builder.create();
            alertConfirmationDialog.show();

            alertConfirmationDialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertConfirmationDialog.cancel();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            new CheckInternetTask().execute("");
                        }
                    }, 100);
                }
            });

            alertConfirmationDialog.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No skips the server checks and reopens the login form, which then works with
                    // the data already stored on the device.
                    alertConfirmationDialog.cancel();
                    access();
                }
            });
        }
    }

    /**
     * Returns true as soon as any network the system knows of reports CONNECTED, not only the
     * active one, and it does not contact the server. For example, Wi-Fi disconnected with mobile
     * data connected gives true. CheckInternetTask uses it to tell "no network" apart from "server
     * unreachable", and getCourier checks it before its request.
     */
    public boolean isConnectedToInternet() {

        ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Asks the server whether this device id and app version may download data, then branches.
     * "valid" closes the validating dialog and starts beginUpdate. "outdated" shows the store
     * prompt. Any other answer or failure closes the dialog and reopens the login form. It runs
     * from a Handler post, and task.get waits on this thread up to uploadTimeout (4000 ms).
     */
    public void validateUpdate() {
        boolean isUpdate = false, isPopupVersion = false;

        GetJSONTask task = new GetJSONTask();
        METHOD = "validateIMEIV4.htm";
        task.execute(Constants.URLPATH + METHOD);

        try {
            mainJsonArray = task.get(uploadTimeout, TimeUnit.MILLISECONDS);

            if (mainJsonArray != null) {
                // Only element 0 is read, and its isValid string selects the branch. "invalid" and
                // "inactive" show a toast and then fall through to the login form, like any
                // unrecognised value.
                String result = mainJsonArray.getJSONObject(0).getString("isValid");

                if (result.equals("valid")) {
                    isUpdate = true;
                }else if(result.equals("invalid")){
                    Toast.makeText(context, "Device is not registered in the system", Toast.LENGTH_LONG).show();
                }else if(result.equals("inactive")){
                    Toast.makeText(context, "Device is not active in the system", Toast.LENGTH_LONG).show();
                }else if(result.equals("outdated")){
                    isPopupVersion = true;
                }
            }
        } catch (InterruptedException e) {
            Toast.makeText(context, "E1: " + e, Toast.LENGTH_LONG).show();
            e.printStackTrace();
            alertValidateDialog.cancel();
            access();
        } catch (ExecutionException e) {
            Toast.makeText(context, "E2: " + e, Toast.LENGTH_LONG).show();
            e.printStackTrace();
            alertValidateDialog.cancel();
            access();
        } catch (JSONException e) {
            Toast.makeText(context, "E3: " + e, Toast.LENGTH_LONG).show();
            e.printStackTrace();
            alertValidateDialog.cancel();
            access();
        } catch (TimeoutException e) {
            e.printStackTrace();
            Toast.makeText(context, "Unable to connect to server due to poor connection.", Toast.LENGTH_LONG).show();
        }

        if (isUpdate) {
            alertValidateDialog.cancel();
            beginUpdate();
        } else if(isPopupVersion){
            popupVersion();
        }else{
            alertValidateDialog.cancel();
            access();
        }
    }

    /**
     * Shows a prompt that cannot be cancelled; the Update button, which opens this app's store
     * page, is the only way out. The market: scheme is tried first. When no installed app handles
     * it, startActivity throws ActivityNotFoundException and the same page opens as a web address
     * instead.
     */
    public void popupVersion(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Update");
        builder.setMessage(" A new version is available \n in Google Playstore.")
                .setCancelable(false);
        builder.setPositiveButton("Update", null);

        alertVersionDialog = builder.create();
        alertVersionDialog.show();
        alertVersionDialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    alertVersionDialog.cancel();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    alertVersionDialog.cancel();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
    }

    /**
     * Downloads the four reference lists and hands them to downloadDispatchStatus. Four separate
     * GetJSONTask objects are needed because an AsyncTask can be executed only once. Each returns
     * the array under its endpoint's key: dispatchStatusList, routeList, productList or
     * stationList.
     */
    private void beginUpdate() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle("Downloading");
        builder.setMessage("Please wait...");

        alertDownloadDialog = builder.create();
        alertDownloadDialog.show();

        final GetJSONTask task = new GetJSONTask();
        final GetJSONTask task1 = new GetJSONTask();
        final GetJSONTask task2 = new GetJSONTask();
        final GetJSONTask task3 = new GetJSONTask();

        /* Get dispatch statuses, routes, products and stations */
        METHOD = "getDispatchStatusV2.htm";
        METHOD1 = "getRoutes.htm";
        METHOD2 = "getProducts.htm";
        METHOD3 = "getStationList.htm";
        task.execute(Constants.URLPATH + METHOD);
        task1.execute(Constants.URLPATH + METHOD1);
        task2.execute(Constants.URLPATH + METHOD2);
        task3.execute(Constants.URLPATH + METHOD3);

        // After 100 ms the results are collected in order, and each get allows its own
        // downloadTimeout of 4000 ms. If every task is slow, the total wait can reach about 16
        // seconds. A TimeoutException ends up in the generic Exception branch.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    mainJsonArray = task.get(downloadTimeout, TimeUnit.MILLISECONDS);
                    mainJsonArray1 = task1.get(downloadTimeout, TimeUnit.MILLISECONDS);
                    mainJsonArray2 = task2.get(downloadTimeout, TimeUnit.MILLISECONDS);
                    mainJsonArray3 = task3.get(downloadTimeout, TimeUnit.MILLISECONDS);

                    alertDownloadDialog.cancel();

                    // The tables are rebuilt only when all four lists arrived. If any one is null,
                    // the login form reopens and every existing table is left untouched.
                    if (mainJsonArray != null && mainJsonArray1 != null && mainJsonArray2 != null && mainJsonArray3 != null) {
                        new downloadDispatchStatus().execute("");
                    } else {
                        access();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    access();
                    alertDownloadDialog.cancel();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    access();
                    alertDownloadDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                    access();
                    alertDownloadDialog.cancel();
                }
            }
        }, 100);
    }

    /**
     * Opens DashboardActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an
     * existing dashboard in the task. It then closes this screen so that Back does not return to
     * the login.
     */
    private void goToMainPage() {
        Intent intent = new Intent(context, DashboardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Replaces the four local reference tables with the lists downloaded in beginUpdate, then
     * reopens the login form. In each list, element 0 carries the record count as a string
     * ("length", or "sizes" for routes) next to its own data, and the loop reads that many
     * elements from index 0. For example, a product list whose first element has length "3"
     * inserts elements 0, 1 and 2. Each table has its own try, so an error in one list still lets
     * the next lists run.
     */
    private class downloadDispatchStatus extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            if (mainJsonArray != null) {
                try {
                    // A count larger than the array makes getJSONObject throw JSONException at the
                    // first missing index. Rows inserted before that point remain, and since the
                    // table was just recreated, it is left partly filled.
                    String dispatchStatusLength = mainJsonArray.getJSONObject(0).getString("length");
                    int dispatchStatusInteger = Integer.parseInt(dispatchStatusLength);

                    System.out.println("LENGTH:: " + mainJsonArray.getJSONObject(0).getString("length"));

                    dispatchStatusDatasource.open();
                    // Drop and recreate clear the old rows, so the downloaded list replaces them
                    // instead of being appended to them.
                    dispatchStatusDatasource.dropDispatchStatusDatabase();
                    dispatchStatusDatasource.createDispatchStatusDatabase();
                    dispatchStatusDatasource.close();

                    for (int i = 0; i < dispatchStatusInteger; i++) {
                        String dispatchStatusCode = mainJsonArray.getJSONObject(i).getString("code");
                        String dispatchStatusName = mainJsonArray.getJSONObject(i).getString("name");
                        String dispatchStatusCategory = mainJsonArray.getJSONObject(i).getString("category");

                        dispatchStatusDatasource.open();
                        dispatchStatusDatasource.createDispatchStatus(dispatchStatusCode, dispatchStatusName, dispatchStatusCategory);
                        dispatchStatusDatasource.close();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (mainJsonArray1 != null) {
                try {
                    // Routes carry their count under "sizes", unlike the other three lists, which
                    // use "length".
                    String sizeCount = mainJsonArray1.getJSONObject(0).getString("sizes");
                    int sizeInteger = Integer.parseInt(sizeCount);

                    System.out.println("SIZES:: " + mainJsonArray1.getJSONObject(0).getString("sizes"));

                    routeDataSource.open();
                    routeDataSource.dropRouteDatabase();
                    routeDataSource.createRouteDatabase();
                    routeDataSource.close();

                    for (int x = 0; x < sizeInteger; x++) {
                        String routeCode = mainJsonArray1.getJSONObject(x).getString("code");

                        routeDataSource.open();
                        routeDataSource.createRoute(routeCode);
                        routeDataSource.close();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (mainJsonArray2 != null) {
                try {
                    String productLength = mainJsonArray2.getJSONObject(0).getString("length");
                    int productInteger = Integer.parseInt(productLength);

                    System.out.println("LENGTH:: " + mainJsonArray2.getJSONObject(0).getString("length"));

                    productDataSource.open();
                    productDataSource.dropProductDatabase();
                    productDataSource.createProductDatabase();
                    productDataSource.close();

                    for (int j = 0; j < productInteger; j++) {
                        String productName = mainJsonArray2.getJSONObject(j).getString("name");

                        productDataSource.open();
                        productDataSource.createProduct(productName);
                        productDataSource.close();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (mainJsonArray3 != null) {
                try {
                    String stationLength = mainJsonArray3.getJSONObject(0).getString("length");
                    int stationInteger = Integer.parseInt(stationLength);
                    int i = 0, complete = 0;

                    System.out.println("LENGTH:: " + mainJsonArray3.getJSONObject(0).getString("length"));

                    // The stations response also supplies the last-update timestamp, taken from
                    // element 0. confirmation shows it the next time this screen starts.
                    String dateTime = mainJsonArray3.getJSONObject(0).getString("dateTime");

                    lastUpdateDatasource.open();
                    LastUpdate lastUpdate = lastUpdateDatasource.getLastUpdateById(1);
                    lastUpdateDatasource.close();

                    // An entry with id 0 from getLastUpdateById is treated as "no stored row yet",
                    // so one is created. Otherwise the existing row keeps its id and gets the new
                    // time.
                    if (lastUpdate.getId() == 0) {
                        lastUpdateDatasource.open();
                        lastUpdateDatasource.createLastUpdate(dateTime);
                        lastUpdateDatasource.close();
                    } else {
                        lastUpdateDatasource.open();
                        lastUpdateDatasource.updateLastUpdate(lastUpdate.getId(), dateTime);
                        lastUpdateDatasource.close();
                    }

                    // This task is started only when all four arrays are non-null, which is also
                    // the condition onPreExecute uses to create the bar. Its maximum is the
                    // station count, so for 250 stations it runs from 1 to 250 in steps of 1.
                    progress.setMax(stationInteger);

                    stationDataSource.open();
                    stationDataSource.dropStationDatabase();
                    stationDataSource.createStationDatabase();
                    stationDataSource.close();

                    // i is incremented before use, so i - 1 is the current index. On the first
                    // pass i becomes 1 and element 0 is read, and complete stays equal to i
                    // throughout.
                    while (i < stationInteger) {
                        i++;
                        complete++;
                        progress.setProgress(complete);
                        String stationName = mainJsonArray3.getJSONObject(i - 1).getString("name");
                        String stationCode = mainJsonArray3.getJSONObject(i - 1).getString("code");

                        stationDataSource.open();
                        stationDataSource.createStation(stationName, stationCode);
                        stationDataSource.close();
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Nothing inspects the returned string. onPostExecute runs the same way whatever the
            // blocks above managed to write.
            return "Executed";
        }

        /**
         * Runs on the main thread after the rebuild. It closes the progress bar from onPreExecute
         * and shows the login form, which now works with the refreshed tables.
         */
        @Override
        protected void onPostExecute(String result) {
            progress.dismiss();
            access();
        }

        @Override
        protected void onPreExecute() {

            // Created on the main thread before doInBackground starts, so the station loop can
            // move it.
            if(mainJsonArray3 != null) {
                progress = new ProgressDialog(context);
                progress.setMessage("Updating Data...");
                progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progress.setIndeterminate(false);
                progress.setProgress(0);
                progress.setTitle("Please wait");
                progress.show();
                progress.setCancelable(false);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Builds and shows the login form: username, password and route code fields stacked
     * vertically, with a blank row below as spacing. Enter closes the form, shows a validating
     * dialog, copies the three fields for GetJSONTask to post, and after 500 ms waits up to
     * uploadTimeout (4000 ms) for the validateUserV8 answer. Each call creates a new dialog and
     * replaces alertAccessDialog, so only the latest form can be reached through that field.
     */
    public void access() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Access");

        LinearLayout main = new LinearLayout(context);
        main.setOrientation(LinearLayout.VERTICAL);

        final TextView username = new TextView(this);
        final EditText usernameText = new EditText(this);
        username.setText("Username");
        username.setGravity(Gravity.CENTER);
        usernameText.setGravity(Gravity.CENTER);
        usernameText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        main.addView(username);
        main.addView(usernameText);

        final TextView password = new TextView(this);
        final EditText passwordText = new EditText(context);
        password.setText("Password");
        password.setGravity(Gravity.CENTER);
        passwordText.setGravity(Gravity.CENTER);
        passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        main.addView(password);
        main.addView(passwordText);

        final TextView routeCode = new TextView(this);
        final EditText routeText = new EditText(this);
        routeCode.setText("Route Code");
        routeCode.setGravity(Gravity.CENTER);
        routeText.setGravity(Gravity.CENTER);
        // Route codes are typed in capitals. GetJSONTask trims the value before sending it.
        routeText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        main.addView(routeCode);
        main.addView(routeText);

        final TextView empty = new TextView(this);
        empty.setGravity(Gravity.CENTER);
        empty.setText("");
        main.addView(empty);

        builder.setView(main);
        builder.setPositiveButton("Enter", null);

        alertAccessDialog = builder.create();
        alertAccessDialog.getWindow().setLayout(10, 10);
        alertAccessDialog.show();

        // Attached after show() so that the button exists. Handling the click on the Button itself
        // keeps the dialog from closing on its own, which lets the "invalid" branch below show the
        // same form again with its fields cleared.
        alertAccessDialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertAccessDialog.cancel();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(false);
                builder.setTitle("Validating");
                builder.setMessage("Please wait...");

                final AlertDialog alertValidate = builder.create();
                alertValidate.show();

                // The text is copied into fields before the task starts because GetJSONTask reads
                // these fields, not the EditTexts, on its background thread. Appending "" turns
                // each Editable into a String.
                adminUser = usernameText.getText() + "";
                adminPass = passwordText.getText() + "";
                adminRoute = routeText.getText() + "";

                METHOD = "validateUserV8.htm";
                final GetJSONTask task = new GetJSONTask();
                task.execute(Constants.URLPATH + METHOD);

                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            mainJsonArray = task.get(uploadTimeout, TimeUnit.MILLISECONDS);
                            // When the task failed and returned null, this line throws
                            // NullPointerException, which is handled below with the
                            // poor-connection message.
                            String result = mainJsonArray.getJSONObject(0).getString("isValid");

                            if (result.equals("valid")) {
                                // A valid login returns pin, userId and name in element 0. They
                                // are kept in Constants for later screens and also saved locally.
                                String adminPIN = mainJsonArray.getJSONObject(0).getString("pin");
                                String adminUserID = mainJsonArray.getJSONObject(0).getString("userId");
                                String adminName = mainJsonArray.getJSONObject(0).getString("name");

                                Constants.USER_ID = adminUserID;
                                Constants.PIN = adminPIN;
                                Constants.NAME = adminName;

                                Intent intent = new Intent(context, DashboardActivity.class);

                                // Row 1 is updated when any user row exists and created otherwise,
                                // so repeated logins rewrite row 1 instead of adding rows.
                                userDataSource.open();
                                if (userDataSource.getAllUser().size() > 0) {
                                    userDataSource.updateUser(1, adminUser, adminPass, Constants.PIN, Constants.NAME);
                                } else {
                                    userDataSource.createUser(adminUser, adminPass, Constants.PIN, Constants.NAME);
                                }
                                userDataSource.close();

                                // getCourier sends Constants.USER_ID, so it must run after the
                                // assignments above. Its request is read about 500 ms later, after
                                // the dashboard below has started. With no network, it instead
                                // finishes and relaunches this activity at once.
                                getCourier();

                                System.out.println("USER ID DASHBOARD:::: " + adminUserID);

                                intent.putExtra("routeCode", adminRoute);
                                intent.putExtra("userId", adminUserID);
                                intent.putExtra("username", adminUser);
                                // The dashboard gets the typed route code and username plus the
                                // server's user id, with request code 0 for its result.
                                startActivityForResult(intent, 0);

                                alertValidate.dismiss();
                            } else {
                                // "invalid" clears all three fields and shows the same form again.
                                // Each other listed answer only shows a toast and closes the
                                // validating dialog, which leaves no form on screen because the
                                // form was cancelled on Enter.
                                if (result.equals("invalid")) {
                                    Toast.makeText(context, "Invalid User.", Toast.LENGTH_LONG).show();
                                    usernameText.setText("");
                                    passwordText.setText("");
                                    routeText.setText("");

                                    alertValidate.dismiss();
                                    alertAccessDialog.show();
                                } else if (result.equals("inactive")) {
                                    Toast.makeText(context, "Device is not active in the system", Toast.LENGTH_LONG).show();
                                    alertValidate.dismiss();
                                } else if (result.equals("none")) {
                                    Toast.makeText(context, "Device is not registered in the system", Toast.LENGTH_LONG).show();
                                    alertValidate.dismiss();
                                } else if (result.equals("outdated")) {
                                    Toast.makeText(context, "Version of the Application needs to be updated", Toast.LENGTH_LONG).show();
                                    alertValidate.dismiss();
                                }else if (result.equals("invalidRoute")) {
                                    Toast.makeText(context, "Route does not exist", Toast.LENGTH_LONG).show();
                                    alertValidate.dismiss();
                                }else if(result.equals("routeNotTag")){
                                    Toast.makeText(context, "The route code you are trying to use is not tagged to your account.", Toast.LENGTH_LONG).show();
                                    alertValidate.dismiss();
                                }else if(result.equals("notCourier")){
                                    Toast.makeText(context, "The account you are trying to use is not a courier account.", Toast.LENGTH_LONG).show();
                                    alertValidate.dismiss();
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            alertValidate.dismiss();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                            alertValidate.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            alertAccessDialog.cancel();
                            alertValidate.dismiss();
                        }catch (TimeoutException e) {
                            e.printStackTrace();
                            alertValidate.dismiss();
                            Toast.makeText(context, "Unable to connect to server due to poor connection.", Toast.LENGTH_LONG).show();
                        } catch (NullPointerException e){
                            e.printStackTrace();
                            alertValidate.dismiss();
                            Toast.makeText(context, "Unable to connect to server due to poor connection.", Toast.LENGTH_LONG).show();
                        }
                    }
                }, 500);
            }
        });
    }

    /**
     * Fetches the courier id for the logged-in user by posting Constants.USER_ID. It then saves
     * username, route code, user id and courier id as user-route row 1, updating that row when any
     * user-route row exists. Both ids go through Integer.parseInt before they are stored.
     */
    private void getCourier(){
        if (isConnectedToInternet()) {
            METHOD = "getCourierByUser.htm";
            final GetJSONTask task = new GetJSONTask();
            task.execute(Constants.URLPATH + METHOD);

            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                public void run() {
                    try {
                        // After 500 ms it waits up to uploadTimeout. A null result throws
                        // NullPointerException on the next line, which is reported as a poor
                        // connection.
                        mainJsonArray = task.get(uploadTimeout, TimeUnit.MILLISECONDS);
                        String result = mainJsonArray.getJSONObject(0).getString("isValid");
                        if (result.equals("valid")) {
                            Constants.COURIER = mainJsonArray.getJSONObject(0).getString("courierId");
                            int courierID = Integer.parseInt(Constants.COURIER);
                            int userID = Integer.parseInt(Constants.USER_ID);
                            System.out.println("userID :: "+userID);

                            userDataSource.open();
                            System.out.println("USER-ROUTE::"+userDataSource.getAllUserRoute().size());
                            if (userDataSource.getAllUserRoute().size() > 0) {
                                userDataSource.updateUserRoute(1, adminUser, adminRoute, userID, courierID);
                            } else {
                                userDataSource.createUserRoute(adminUser, adminRoute, userID, courierID);
                            }
                            userDataSource.close();
                        } else {
                            // Any isValid other than "valid" is taken to mean no courier for this
                            // user, and nothing is stored.
                            Toast.makeText(context, "Sorry there is no booking assigned to you.", Toast.LENGTH_LONG).show();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "ERROR1", Toast.LENGTH_LONG).show();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "ERROR2", Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "ERROR3", Toast.LENGTH_LONG).show();
                    } catch (TimeoutException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Unable to connect to server due to poor connection.", Toast.LENGTH_LONG).show();
                    } catch (NullPointerException e){
                        e.printStackTrace();
                        Toast.makeText(context, "Unable to connect to server due to poor connection.", Toast.LENGTH_LONG).show();
                    }
                }
            }, 500);
        } else {
            Toast.makeText(context, "Check Internet Connection.", Toast.LENGTH_LONG).show();
            // finish() followed by startActivity(getIntent()) relaunches this screen through
            // onCreate, which repeats the permission, device id and update steps.
            finish();
            startActivity(getIntent());
        }
    }

    /**
     * Sends one POST to the server and returns the JSON array under the key that endpoint answers
     * with, or null when the call fails. The url's ending selects the endpoint. The form
     * parameters are read from this activity's fields and Constants when doInBackground runs, so
     * callers set them before execute. Callers collect the result with get(timeout), not through
     * onPostExecute.
     */
    private class GetJSONTask extends AsyncTask<String, JSONArray, JSONArray> {
        /**
         * Starts null in each new task, and stays null when the url matches no branch, the
         * response lacks the expected key, or the request throws.
         */
        private JSONArray resp;

        @Override
        protected JSONArray doInBackground(String... urls) {
            try {
                // With several urls, the last one's array would be returned; each caller here
                // passes a single url.
                for (String url : urls) {
                    resp = getHttpConnection(url);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return resp;
        }

        private JSONArray getHttpConnection(String url) throws IOException, JSONException {
            json = new JSONObject();


            // The 2 is only an initial capacity; the list grows to five entries for a login.
            List<NameValuePair> params = new ArrayList<NameValuePair>(2);

            if (url.endsWith("validateUserV8.htm")) {
                params.add(new BasicNameValuePair("username", adminUser));
                params.add(new BasicNameValuePair("password", adminPass));
                params.add(new BasicNameValuePair("imei", Constants.IMEI));
                params.add(new BasicNameValuePair("version", Constants.VERSION));
                params.add(new BasicNameValuePair("routeCode", adminRoute.trim()));

                // If the parser returns null, getJSONArray throws NullPointerException, which is
                // caught below, and resp stays null.
                json = jParser.makeHttpRequest(url, "POST", params);

                try {
                    resp = json.getJSONArray("isValid");
                } catch (NullPointerException e) {
                    System.out.println("validateUserV3 NULL");
                }
            } else if (url.endsWith("getDispatchStatusV2.htm")) {
                try {
                    json = jParser.makeHttpRequest(url, "POST", params);
                    resp = json.getJSONArray("dispatchStatusList");
                } catch (NullPointerException e) {
                    System.out.println("getDispatchStatus NULL");
                }
            } else if (url.endsWith("validateIMEIV4.htm")) {
                try {
                    // The device check sends the id read in getDeviceImei and the manifest
                    // version. The answer comes under "isValid" and is interpreted in
                    // validateUpdate.
                    params.add(new BasicNameValuePair("imei", Constants.IMEI));
                    params.add(new BasicNameValuePair("version", Constants.VERSION));
                    json = jParser.makeHttpRequest(url, "POST", params);
                    resp = json.getJSONArray("isValid");
                }catch (NullPointerException e){
                    System.out.println("validateIMEIV4 NULL");
                }
            }else if (url.endsWith("getRoutes.htm")) {
                try {
                    json = jParser.makeHttpRequest(url, "POST", params);
                    resp = json.getJSONArray("routeList");
                } catch (NullPointerException e) {
                    System.out.println("getRoutes NULL");
                }
            }else if (url.endsWith("getProducts.htm")) {
                try {
                    json = jParser.makeHttpRequest(url, "POST", params);
                    resp = json.getJSONArray("productList");
                } catch (NullPointerException e) {
                    System.out.println("getRoutes NULL");
                }
            }else if (url.endsWith("getStationList.htm")) {
                try {
                    json = jParser.makeHttpRequest(url, "POST", params);
                    resp = json.getJSONArray("stationList");
                } catch (NullPointerException e) {
                    System.out.println("getRoutes NULL");
                }
            }else if (url.endsWith("getCourierByUser.htm")) {
                try {
                    // Sends the user id that the login branch in access() stored.
                    params.add(new BasicNameValuePair("userId", Constants.USER_ID));

                    json = jParser.makeHttpRequest(url, "POST", params);
                    resp = json.getJSONArray("isValid");
                } catch (NullPointerException e) {
                    System.out.println("GET COURIER USER NULL");
                }
            }

            return resp;
        }

        /**
         * Any finished request closes the current login form, if one was ever created. This is how
         * the form shown by getDeviceImei goes away once the update check's request completes.
         * After a login attempt the form is already cancelled, so the call changes nothing
         * visible.
         */
        @Override
        protected void onPostExecute(JSONArray result) {
            if (alertAccessDialog != null) {
                alertAccessDialog.dismiss();
            }
        }

        @Override
        protected void onProgressUpdate(JSONArray... values) {
        }
    }

    /**
     * Asks the user to turn on location. Yes opens the system location settings. No shows a toast,
     * cancels the dialog and relaunches this activity, so onCreate runs its location settings
     * check again.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        Toast.makeText(getApplicationContext(), "GPS not enable", Toast.LENGTH_SHORT).show();
                        dialog.cancel();
                        finish();
                        startActivity(getIntent());
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Confirms that the server itself can be reached before the device check. doInBackground needs
     * an active, connected network and then an HTTP 200 from Constants.URLPATH, with 5000 ms to
     * connect and 5000 ms to read. Anything else, including an IOException, gives false. The
     * outcome travels as the string "true" or "false".
     */
    class CheckInternetTask extends AsyncTask<String, Void, String> {
        private Exception exception;

        protected void onPreExecute() {

        }

        protected String doInBackground(String... urls) {
            boolean result = false;
            HttpURLConnection connection;

            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {
                try {
                    URL url = new URL(Constants.URLPATH);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestProperty("User-Agent", "Test");
                    // Connection: close asks the server not to keep the connection alive, since it
                    // serves only this one status check.
                    connection.setRequestProperty("Connection", "close");
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.connect();

                    // Only 200 counts. Any other status, such as 404 for the base URL, is reported
                    // the same as no server.
                    if (connection.getResponseCode() == 200) {
                        result = true;
                    } else {
                        result = false;
                    }
                    connection.disconnect();

                } catch (IOException e) {
                    result = false;
                }
            } else {
                result = false;
            }

            return result + "";
        }

        /**
         * On success it shows the validating dialog and runs validateUpdate 100 ms later, which
         * closes that dialog. On failure, isConnectedToInternet picks the message, telling no
         * connected network apart from a network that cannot reach the server, and then the login
         * form reopens.
         */
        protected void onPostExecute(String result) {
            if (result.toLowerCase().trim().equals("true")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(false);
                builder.setTitle("Validating");
                builder.setMessage("Please wait...");

                alertValidateDialog = builder.create();
                alertValidateDialog.show();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        validateUpdate();
                    }
                }, 100);

            } else {
                if (!isConnectedToInternet()) {
                    Toast.makeText(context, "Check Internet Connection.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Unable to connect to server due to poor connection.", Toast.LENGTH_LONG).show();
                }

                access();
            }
        }
    }

    /**
     * Asks Google Play services whether the current settings satisfy a high-accuracy location
     * request (10 s interval, 5 s fastest). When the user can fix them, it shows the system dialog
     * for turning location on. The check is asynchronous, and its result arrives in the callback
     * on this activity.
     */
    private void displayLocationSettingsRequest(Context context) {


        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // setAlwaysShow(true) makes Play services show the dialog even if the user declined it
        // before, and without a "never" choice.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.i("GPS", "All location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i("GPS", "Location settings are not satisfied. Show the user a dialog to " +
                                "upgrade location settings ");

                        // The system dialog reports the user's choice back to this activity with
                        // request code 101.
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(LoginActivity.this,101);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i("GPS", "PendingIntent unable to execute request.");
                        }
                        break;
                    // The settings cannot be changed from a dialog in this case. Only a log entry
                    // is written, and the login flow goes on as before.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i("GPS", "Location settings are inadequate, and cannot be fixed here. Dialog " +
                                "not created.");
                        break;
                }
            }
        });
    }



}
