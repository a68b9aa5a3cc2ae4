/*
 * Persists and uploads courier positions from a background service. onCreate starts a dedicated
 * HandlerThread. onStartCommand launches a connectivity probe and schedules a runnable on that
 * thread. The runnable reads the courier from the user route, parses the coordinates published in
 * Constants, inserts a row through LocationDataSource and calls updateLocation. When a network is
 * connected, updateLocation posts a second runnable to the same thread, which sends each
 * uncommitted row through GetJSONTask and waits for its answer. The location field carries the row
 * being sent into GetJSONTask.
 */
package mds.itrc.com.bookingdispatchmobile.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import mds.itrc.com.bookingdispatchmobile.activity.Constants;
import mds.itrc.com.bookingdispatchmobile.dao.LocationDataSource;
import mds.itrc.com.bookingdispatchmobile.dao.URLDataSource;
import mds.itrc.com.bookingdispatchmobile.dao.UserDataSource;
import mds.itrc.com.bookingdispatchmobile.domain.Location;
import mds.itrc.com.bookingdispatchmobile.domain.UserRoute;
import mds.itrc.com.bookingdispatchmobile.manager.JSONParser;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every 60 seconds stores the latest published position locally, then posts each pending row's
 * position to the server and marks the row committed once the server takes it.
 */
public class SavingLocation extends Service {

    LocationDataSource locationDataSource;
    /**
     * Set by updateLocation just before each request, and GetJSONTask reads its coordinates; the
     * blocking task.get() keeps one request in flight at a time, so the field always matches the
     * request being sent.
     */
    Location location;

    JSONObject json;
    /**
     * Endpoint name appended to the stored base URL; only "validateLocation.htm" makes
     * getHttpConnection build a request.
     */
    public static String METHOD = "";
    JSONParser jParser;
    /**
     * isCommittedValue stays 0, so each inserted row starts uncommitted. courierId keeps the last
     * value read from a route that has a route code.
     */
    int isCommittedValue = 0, courierId = 0;
    JSONArray mainJsonArray = new JSONArray();

    // Positions are saved and uploaded on their own thread, so a slow server holds up no screen.
    // The thread ends with the service.
    final HandlerThread saveThread = new HandlerThread("SavingLocation");
    Handler handler;

    public SavingLocation() {
        jParser = new JSONParser();
    }

    @Override
    public void onCreate() {
        saveThread.start();
        // The looper exists only after start(), so the thread must start before the handler is
        // made; onStartCommand posts to this handler.
        handler = new Handler(saveThread.getLooper());
    }

    @Override
    public void onDestroy() {
        // Quitting the looper drops any pending save or upload runnables.
        saveThread.quit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        CheckInternetTask task = new CheckInternetTask();
        task.execute();


        // One saving loop, however often the service is started.
        handler.removeCallbacksAndMessages(null);
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // The route is read again on each run, so a changed courier applies from the next
                // save.
                UserDataSource userDataSource = new UserDataSource(getApplicationContext());
                userDataSource.open();
                UserRoute userRoute = userDataSource.getUserRoute();
                userDataSource.close();

                double latitude = 0.0, longitude = 0.0;
                try{
                    // A null route throws NullPointerException here, before parsing, which leaves
                    // both coordinates at 0.0.
                    if (userRoute.getRouteCode() != null){
                        courierId = userRoute.getCourierId();
                    }


                    // Null Constants values also throw NullPointerException and leave the
                    // coordinates at 0.0.
                    latitude = Double.parseDouble(Constants.LATITUDE.trim());
                    longitude = Double.parseDouble(Constants.LONGITUDE.trim());

                    System.out.println("Latitude: "+latitude);
                    System.out.println("Longitude: "+longitude);
                    System.out.println("IMEI: "+Constants.IMEI);
                    System.out.println("CourierID: "+courierId);
                    System.out.println("IsCommittedValue: "+isCommittedValue);

                }

                catch (NullPointerException e){
                    e.printStackTrace();
                }


                // Only positions with both coordinates above zero are stored, so the 0.0 left by a
                // failed read is never saved. For example, 14.6, 121.0 is stored, while -33.9,
                // 151.2 is skipped as well.
                if (latitude > 0.0 && longitude > 0.0) {
                    locationDataSource = new LocationDataSource(SavingLocation.this);
                    locationDataSource.open();
                    locationDataSource.insertLocation(latitude, longitude, Constants.IMEI, courierId, isCommittedValue);
                    locationDataSource.close();
                    // The upload follows each insert, so the new row is sent together with any
                    // earlier rows still uncommitted.
                    updateLocation();
                } else {
                    System.out.println("Not Save!!");
                }


                // Saves and uploads are queued on one thread, so a long upload pass delays the
                // next save instead of overlapping it.
                handler.postDelayed(this, 60000);
            }
        };

        // The first save happens 60 seconds after the service starts.
        handler.postDelayed(run, 60000);



        return START_STICKY;
    }

    private class GetJSONTask extends AsyncTask<String, JSONArray, JSONArray> {
        /**
         * Holds the result of the last URL processed. With the single URL that updateLocation
         * passes, that is the server's answer, or null on failure.
         */
        private JSONArray resp;

        @Override
        protected JSONArray doInBackground(String... urls) {
            try {
                int count = urls.length;
                for (int i = 0; i < count; i++) {
                    resp = getHttpConnection(urls[i]);
                }
            } catch (IOException e) {
                // A failed request, or a response without a "success" array, is only logged; resp
                // then stays null for a new task.
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return resp;
        }

        @Override
        protected void onProgressUpdate(JSONArray... values) {
        }

        @Override
        protected void onPostExecute(JSONArray response) {
        }


        // Posts the current location and returns the "success" array of the response
        private JSONArray getHttpConnection(String urlString) throws
                IOException, JSONException {
            json = new JSONObject();
            List<NameValuePair> params = new ArrayList<NameValuePair>(2);

            if (urlString.endsWith("validateLocation.htm")){
                // The position of the row being sent, which updateLocation sets.
                params.add(new BasicNameValuePair("latitude", Double.toString(location.getLatitude())));
                params.add(new BasicNameValuePair("longitude", Double.toString(location.getLongitude())));
                // The courier sent comes from Constants.COURIER, not from the courierId stored
                // with the row.
                params.add(new BasicNameValuePair("courierId", Constants.COURIER));
                params.add(new BasicNameValuePair("imei", Constants.IMEI));


                // A null result makes json.getJSONArray throw NullPointerException below, and that
                // becomes a null return.
                json = jParser.makeHttpRequest(urlString, "POST", params);


                try {

                    return json.getJSONArray("success");

                }

                catch (NullPointerException e){
                    System.out.println("validateLocation NULL");
                }
            }
            // Any other endpoint name yields null without sending a request.
            return null;
        }
    }

    /**
     * Returns true as soon as any network reports CONNECTED; it does not check whether the server
     * can be reached.
     */
    public boolean isConnectedToInternet(){
        ConnectivityManager connectivityManager
                = (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] netInfos = connectivityManager.getAllNetworkInfo();
            if (netInfos != null)
                for (int i = 0; i < netInfos.length; i++)
                    if (netInfos[i].getState() == NetworkInfo.State.CONNECTED)
                        return true;
        }
        return false;
    }

    public void updateLocation(){
        // Without a connection nothing is sent; the rows stay uncommitted and are tried again
        // after the next save.
        if (isConnectedToInternet()){
            // Bound to the calling thread's looper; when called from the save runnable, that is
            // the saving thread.
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    URLDataSource urlDataSource = new URLDataSource(SavingLocation.this);
                    urlDataSource.open();
                    // The base URL is the stored entry with id 1, and METHOD is appended to it.
                    String URL_SEND = urlDataSource.getURLById(1).getUrl();
                    urlDataSource.close();

                    locationDataSource = new LocationDataSource(SavingLocation.this);
                    locationDataSource.open();
                    List<Location> locationList = locationDataSource.getIsCommitted();

                    long primaryKey;
                    // Each uncommitted row is posted with its own position, and marked committed
                    // only when the server answers "success"; the others are posted again with the
                    // next upload.
                    for (Location location: locationList){
                        primaryKey = location.getId();
                        int isCommittedValue = 1;
                        if (location.getLocationIsCommitted() == 0){
                            SavingLocation.this.location = location;
                            METHOD = "validateLocation.htm";
                            GetJSONTask task = new GetJSONTask();
                            // Uses the thread pool rather than the default serial executor, so the
                            // request does not queue behind other AsyncTasks such as
                            // CheckInternetTask.
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, URL_SEND + METHOD);

                            try {
                                // get() blocks the saving thread, whose looper runs this runnable,
                                // until the request finishes.
                                mainJsonArray = task.get();

                                // A reply counts as success when the first object's "success"
                                // field equals "success", e.g. [{"success":"success"}]. Any other
                                // value leaves the row at 0 for a later pass.
                                if (mainJsonArray
                                        .getJSONObject(0)
                                        .getString("success")
                                        .equals("success")) {
                                    System.out.println("isCommitedValue: "+isCommittedValue);
                                    // Sets the row's flag to 1 by its primary key, so later passes
                                    // skip it.
                                    locationDataSource.updateIsCommitted(primaryKey, isCommittedValue);
                                    System.out.println("Successfully Added");
                                }
                                else {
                                    System.out.println("Added Failed");
                                }

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                System.out.println("Added Failed");
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                                System.out.println("Added Failed");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                System.out.println("Added Failed");
                            } catch (NullPointerException e){
                                e.printStackTrace();
                                // Reached when the task returned null, as after a failed request;
                                // the loop then goes on with the next row.
                                Toast.makeText(getApplicationContext(), "Unable to connect to server due to poor connection."
                                        , Toast.LENGTH_LONG).show();
                                System.out.println("Unable to connect to server due to poor connection.");
                            }
                        }
                    }
                    // Closed only after every row has been sent or skipped, because
                    // updateIsCommitted uses the source inside the loop.
                    locationDataSource.close();
                }
            };
            // The upload starts 500 ms later on the saving thread, which calls this method.
            handler.postDelayed(runnable, 500);
        }
    }

    /**
     * Binding throws, so this service too runs only when started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Checks whether the server at Constants.URLPATH answers HTTP 200, and returns "true" or
     * "false" as a string.
     */
    class CheckInternetTask extends AsyncTask<String, Void, String> {

        private Exception exception;

        @Override
        protected String doInBackground(String... data) {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Without an active, connected network no request is made, and the result is "false".
            boolean connect = (networkInfo != null && networkInfo.isConnected());
            boolean isNetworkConnected = false;

            if (connect){
                HttpURLConnection urlConnection;
                try {
                    URL url = new URL(Constants.URLPATH);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestProperty("User-Agent", "Test");
                    urlConnection.setRequestProperty("Connection", "close");
                    // Connecting and reading each give up after 5 seconds; a timeout or any other
                    // IOException leaves the result "false".
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setReadTimeout(5000);
                    urlConnection.connect();

                    // Any status other than 200, e.g. 404 or 500, counts as unreachable.
                    isNetworkConnected = (urlConnection.getResponseCode() == 200);
                    urlConnection.disconnect();
                }
                catch (IOException e) {
                }
            }

            return isNetworkConnected + "";
        }
    }
}
