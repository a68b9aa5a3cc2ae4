/*
 * Polls the server for the courier's route bookings and posts a notification when a returned
 * booking has no matching local row. onCreate starts a looper thread. onStartCommand builds the
 * notification and posts a runnable that reschedules itself every 20 seconds on that thread. Each
 * run reads the route and base URL from local tables and sends the request through GetJSONTask on
 * the AsyncTask pool. It then blocks for the result and checks each booking number with
 * BookingDataSource. route and courierId are set on the polling thread before each request and
 * read by the task when it builds the request parameters.
 */
package mds.itrc.com.bookingdispatchmobile.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import mds.itrc.com.bookingdispatchmobile.R;
import mds.itrc.com.bookingdispatchmobile.activity.DashboardActivity;
import mds.itrc.com.bookingdispatchmobile.dao.BookingDataSource;
import mds.itrc.com.bookingdispatchmobile.dao.URLDataSource;
import mds.itrc.com.bookingdispatchmobile.dao.UserDataSource;
import mds.itrc.com.bookingdispatchmobile.domain.Booking;
import mds.itrc.com.bookingdispatchmobile.domain.UserRoute;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationService extends Service {

    JSONParser jParser = new JSONParser();
    JSONObject json;
    int userId = 0;
    int courierId = 0;
    String route = "";

    JSONArray mainJsonArray = new JSONArray();

    // The polls run on their own thread, so a slow server holds up no screen. The thread ends
    // with the service.
    final HandlerThread pollThread = new HandlerThread("PushNotificationService");
    /**
     * Bound to pollThread's looper in onCreate, so it is null before then, and everything posted
     * through it runs on that thread.
     */
    Handler handler;

    @Override
    public IBinder onBind(Intent arg0)
    {
        // Returning null means no client can bind; the service only runs as a started service.
        return null;
    }

    @Override
    public void onCreate()
    {
        pollThread.start();
        // getLooper() returns null for a thread that has not been started, so start() must come
        // first.
        handler = new Handler(pollThread.getLooper());
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        final PushNotificationService context=this;

        System.out.println("ROUTE 2222424:: " );

        final Intent notifIntent = new Intent(this, DashboardActivity.class);
        notifIntent.putExtra("fromNotification", true);

        // Tapping the notification opens DashboardActivity with fromNotification set to true. With
        // flags 0, an existing matching PendingIntent is reused as it is.
        final PendingIntent pIntent = PendingIntent.getActivity(this, 0, notifIntent,0);

        String NOTIFICATION_CHANNEL_ID = "1";
        String channelName = getString(R.string.channel_name);
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

        mBuilder.setSmallIcon(R.drawable.ic_stat_notification);
        mBuilder.setContentIntent(pIntent);
        mBuilder.setAutoCancel(true);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        mBuilder.setContentTitle("Swiftline Booking and Pick-up");
        mBuilder.setContentText("You have shipments to pick-up.");
        mBuilder.setSubText("Touch to download booking details.");

        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android 8.0 a notification needs a registered channel, so the builder is moved to
        // my_channel_01 and that channel is created with high importance. Creating an existing
        // channel id again adds no new channel on repeated starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            mBuilder.setChannelId("my_channel_01");

            NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", channelName, NotificationManager.IMPORTANCE_HIGH);

            notificationManager.createNotificationChannel(notificationChannel);
        }


        // Every 20 seconds, ask the server for the route's bookings and notify if any is not stored locally yet.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                System.out.println("Build="+Build.VERSION.SDK_INT+":" + Build.VERSION_CODES.O);

                UserDataSource userDatasource = new UserDataSource(context);
                userDatasource.open();
                UserRoute userRoute = userDatasource.getUserRoute();
                userDatasource.close();

                URLDataSource urlDatasource = new URLDataSource(context);
                urlDatasource.open();
                String baseURL = urlDatasource.getURLById(1).getUrl();
                urlDatasource.close();

                // Without a stored route code there is nothing to request, so the run only
                // reschedules itself.
                if (userRoute.getRouteCode()!=null) {

                    userId = userRoute.getUserId();
                    courierId = userRoute.getCourierId();
                    route = userRoute.getRouteCode();

                    System.out.println("puskid="+userId+":"+courierId+":"+route);

                    if (isConnectedToInternet()) {

                        GetJSONTask getJSONTask = new GetJSONTask();
                        System.out.println("URL=" + baseURL + ":searchBooking2.htm");
                        // Runs on the thread pool rather than the app-wide serial executor, so the
                        // wait below is not held behind other queued AsyncTasks.
                        getJSONTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, baseURL + "searchBooking2.htm");

                        try {
                            // Blocks the polling thread until the background request finishes.
                            mainJsonArray = getJSONTask.get();

                            boolean isHaveNewBooking = false;

                            BookingDataSource bookingDataSource = new BookingDataSource(context);

                            // The count comes from the "length" field of the first element, not
                            // from the array size. A null array, from a failed or skipped request,
                            // gives 0. For example, a first element with length "3" makes the loop
                            // read elements 0, 1 and 2. An empty array makes getJSONObject(0)
                            // throw a JSONException, which is caught below.
                            int length = mainJsonArray == null ? 0
                                    : Integer.parseInt(mainJsonArray.getJSONObject(0).getString("length"));
                            if (length > 0)
                                for (int i = 0; i < length; i++) {

                                    String bookingNo = mainJsonArray.getJSONObject(i).getString("bookingNo");

                                    bookingDataSource.open();
                                    // A null result means no local row passes this lookup for the
                                    // booking number. One such booking is enough to raise the
                                    // notification, though the loop still checks the rest.
                                    Booking booking = bookingDataSource.getBookingByBookingNoAndNotUpdated(bookingNo);
                                    bookingDataSource.close();

                                    if (booking == null){
                                        isHaveNewBooking = true;
                                    }
                                }


                            if(isHaveNewBooking == true) {
                                // Uses the fixed id 1, so a new alert replaces the one already
                                // shown instead of adding another.
                                notificationManager.notify(1, mBuilder.build());
                            }


                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
                // Rescheduled at the end of every run, including runs that skipped the request or
                // caught an exception, so one posted runnable keeps polling until the thread
                // quits.
                handler.postDelayed(this, 20000);

            }
        }, 20000);

        // START_STICKY has the system recreate the service after it is killed. onStartCommand then
        // runs again with a null intent and posts a fresh polling runnable.
        return START_STICKY;
    }



    /**
     * Returns true as soon as any network reports CONNECTED, and false when none does or the
     * connectivity service is missing. It does not test whether the server answers.
     */
    public boolean isConnectedToInternet(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }

        }
        return false;
    }




    @Override
    public void onDestroy() {
        // quit() drops the pending delayed runnable, which ends the polling loop; a run already in
        // progress completes first.
        pollThread.quit();
    }






    /**
     * The polling thread reads the result only through get(), so the value returned by
     * doInBackground is what counts and the UI-thread callbacks below do nothing.
     */
    private class GetJSONTask extends AsyncTask<String, JSONArray, JSONArray> {

        private JSONArray resp;

        @Override
        protected JSONArray doInBackground(String... urls) {


            try {
                int count = urls.length;
                for (int i = 0; i < count; i++) {
                    resp = getHttpConnection(urls[i]);
                }
            } catch (IOException e1) {
                System.out.println("e:: " + e1.getMessage());
                e1.printStackTrace();
            } catch (JSONException e2) {
                System.out.println("e 2:: " + e2.getMessage());
                e2.printStackTrace();
            }

            // Each poll creates a new task, so this is null when the request threw before resp was
            // set.
            return resp;
        }


        private JSONArray getHttpConnection(String urlString) throws IOException, JSONException {

            json = new JSONObject();
            List<NameValuePair> params;

            // Only this endpoint gets a request; any other URL returns null without contacting the
            // server.
            if (urlString.endsWith("searchBooking2.htm")) {
                params = new ArrayList<NameValuePair>(2);
                params.add(new BasicNameValuePair("routeCode", route));
                params.add(new BasicNameValuePair("page", "0"));
                params.add(new BasicNameValuePair("courier", ""+courierId));

                jParser = new JSONParser();
                json = jParser.makeHttpRequest(urlString, "POST", params);
                // A null response from makeHttpRequest surfaces here as a NullPointerException and
                // becomes a null result. A response without "result" instead throws a
                // JSONException back to doInBackground.
                try {
                    return json.getJSONArray("result");
                } catch (NullPointerException e) {
                    System.out.println("searchBooking2 NULL");
                }
            }

            return null;
        }


        @Override
        protected void onPostExecute(JSONArray result) {
        }


        @Override
        protected void onProgressUpdate(JSONArray... values) {
        }
    }


}
