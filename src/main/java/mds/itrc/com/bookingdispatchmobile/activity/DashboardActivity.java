/*
 * Acts as the courier app's home screen. It starts the location and push services, polls the
 * server while resumed, and sends its buttons to the booking download, dispatch and HWB screens.
 * On resume, if local dispatch statuses exist, mHandlerTask runs isNetworkAvailable, which checks
 * connectivity, requests Constants.URLPATH and validates the device through GetJSONTask. A valid
 * reply loads bookings to update, an outdated one shows the update prompt, and anything else
 * reposts the task after INTERVAL. GetJSONTask picks its request by URL suffix and reads activity
 * fields such as route, courierId and adminUser, so these must be set before execute, and replies
 * are collected with task.get on the main thread.
 */
package mds.itrc.com.bookingdispatchmobile.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import mds.itrc.com.bookingdispatchmobile.R;
import mds.itrc.com.bookingdispatchmobile.dao.BookingDataSource;
import mds.itrc.com.bookingdispatchmobile.dao.DispatchStatusDataSource;
import mds.itrc.com.bookingdispatchmobile.dao.URLDataSource;
import mds.itrc.com.bookingdispatchmobile.dao.UserDataSource;
import mds.itrc.com.bookingdispatchmobile.domain.Booking;
import mds.itrc.com.bookingdispatchmobile.domain.HWB;
import mds.itrc.com.bookingdispatchmobile.domain.UserRoute;
import mds.itrc.com.bookingdispatchmobile.manager.JSONParser;
import mds.itrc.com.bookingdispatchmobile.manager.PushNotificationService;
import mds.itrc.com.bookingdispatchmobile.map.LocationMap;
import mds.itrc.com.bookingdispatchmobile.service.SavingLocation;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "DefaultLocale" })
public class DashboardActivity extends Activity {
	// The flag is static, so it is shared by every instance of this activity in the process. Each
	// resume and each scheduled retry set it, and a check that ends polling leaves it cleared.
	private static volatile boolean running = true;
	// Refers to this activity. It serves as the Context for data sources, intents, dialogs and
	// toasts, including inside anonymous listeners, where this would mean the listener.
	Context context = this;
	
	// Created in onCreate. Each use opens the source, runs one query or insert and closes it
	// again.
	BookingDataSource bookingDatasource;
	DispatchStatusDataSource dispatchStatusDatasource;
	UserDataSource userDatasource;
	TextView textView;
	TextView gpsToggle;
	ImageView expressLogo;
	private URLDataSource urlDataSource;
	
	// Shared by the map text and the GPS toggle, so taps on either count toward the same total.
	// For example, six taps on the map text and then four on the GPS text open the location
	// settings, not the map.
	private int counter;
	
	private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
	
	// Holds the last parsed reply object. getHttpConnection replaces it on every request, from the
	// task's background thread.
	JSONObject json;
	
	// Set from task.get in both isNetworkAvailable and searchBooking, so it holds whichever reply
	// was read last.
	JSONArray mainJsonArray = new JSONArray();
	JSONArray mainJsonArray1 = new JSONArray();
	// Set to the endpoint name before each task starts. GetJSONTask chooses its request by the
	// URL's ending, not by this field.
	public static String METHOD = "";
	// JSON Parser instance
	JSONParser jParser = new JSONParser(); 
	
	LocationManager locationManager;

	Handler mHandler = new Handler();
	// Retry delay for the polling task, in milliseconds: 20 seconds between checks while the
	// server is unreachable or the device reply is neither valid nor outdated.
	private static final int INTERVAL = 20000; 
	
	// Filled from the HWB dialog's text field and looked up in the local booking store.
	private String hwbNo ="";
	
	// Sent to dispatchBooking1.htm in their string form, so a list holding B1 and B2 goes out as
	// the text [B1, B2].
	List<String> bookingNos = new ArrayList<String>();
	List<String> bookingHWBNos = new ArrayList<String>();
	// Filled by updateDoneBooking with the stored bookings that have a status for the user's route
	// and courier. It is cleared first, so it keeps no entries from an earlier call.
	List<Booking> bookingToUpdate = new ArrayList<Booking>();
	// for admin login
	private String adminUser = "";
	private String adminPass = "";
	private String adminRoute = "";
	private String adminUserId = "";

	// Set by searchBooking when at least one reply row is not found locally and gets stored. It
	// picks which toast the search shows.
	public boolean hasNewBooking = false;

	public boolean stopTask = false;
	
	// Uses for Download
	private int userId = 0;
	// Copied, with userId and route, from the stored user route by searchBooking. They are sent as
	// the searchBooking2.htm and getCourierByUser.htm parameters.
	private int courierId = 0;
	private String route ="";

	// Connect timeout for the server check
	private int uploadTimeout = 10000;
	// Longest wait on the main thread for a server reply
	private int downloadTimeout = 4000;
	

	@SuppressLint("ClickableViewAccessibility") @Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard);
		
		// Both services are started on every create. A startService call on a service that is
		// already running delivers a new start request rather than creating a second instance.
		Intent intent = new Intent(getApplicationContext() ,SavingLocation.class);
		startService(intent);
		startService(new Intent(getApplicationContext(), PushNotificationService.class));
		
		// When the activity is opened from a notification, the server base URL is loaded from the
		// stored URL with id 1 before searchBooking. This is needed because the request URL is
		// built from Constants.URLPATH.
		if (getIntent().hasExtra("fromNotification")) {
			urlDataSource = new URLDataSource(context);
			urlDataSource.open();
			Constants.URLPATH = urlDataSource.getURLById(1).getUrl();
			urlDataSource.close();
			searchBooking();
		}

		// The answer arrives in onRequestPermissionsResult, which finishes the activity when the
		// camera is refused.
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
		
		dispatchStatusDatasource = new DispatchStatusDataSource(context);
		bookingDatasource = new BookingDataSource(context);
		userDatasource = new UserDataSource(context);
		
		textView = (TextView) findViewById(R.id.show_map);
		
		textView.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			counter++;
			// Only the tenth tap acts. The counter then returns to zero, so another ten taps are
			// needed.
			if(counter == 10){
				counter = 0;
				Intent intent = new Intent(getApplicationContext(),LocationMap.class);
				startActivity(intent);
			}
		}});
		
		gpsToggle = (TextView) findViewById(R.id.gpsToggle);
		
		gpsToggle.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			counter++;
			if(counter == 10){
				counter = 0;
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		}});

		expressLogo = (ImageView) findViewById(R.id.expressLogo);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Permitting all thread operations lets isNetworkAvailable open its HttpURLConnection on
		// the main thread. Under the platform's default policy on these versions, that call would
		// throw NetworkOnMainThreadException.
		if (Build.VERSION.SDK_INT > 15) { 
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}          

		// A triple tap on the logo opens the settings password prompt
		expressLogo.setOnTouchListener(new View.OnTouchListener() {

			// Per-listener tap state: the count of quick taps so far, the time the last tap ended
			// and the time the current touch began.
			Handler handler = new Handler();

			int numberOfTaps = 0;
			long lastTapTimeMs = 0;
			long touchDownMs = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: 
						touchDownMs = System.currentTimeMillis();
						break;
					case MotionEvent.ACTION_UP:
						handler.removeCallbacksAndMessages(null);

						// A press held longer than the system tap timeout is not a tap, and it
						// restarts the sequence.
						if ((System.currentTimeMillis() - touchDownMs) > ViewConfiguration.getTapTimeout()) {
							//it was not a tap so reset the counter
							numberOfTaps = 0;
							lastTapTimeMs = 0;
							break;
						}
						// A tap counts toward the sequence only if it ends within the double-tap
						// timeout of the previous one. Otherwise it starts a new sequence at one.
						// For example, three releases, each within the timeout of the last, give
						// counts 1, 2 and 3 and open the password prompt.
						if (numberOfTaps > 0 && (System.currentTimeMillis() - lastTapTimeMs) < ViewConfiguration.getDoubleTapTimeout()) {
							numberOfTaps += 1;
						} else {
							numberOfTaps = 1;
						}

						lastTapTimeMs = System.currentTimeMillis();
						if (numberOfTaps == 3) {
							settingPassword();
						}
						else if (numberOfTaps == 2) {
							handler.postDelayed(new Runnable() {
								public void run() {
								}
							}, ViewConfiguration.getDoubleTapTimeout());
						}
						break;  
				}
				// Returning true consumes every touch event, so the logo gets no click handling of
				// its own.
				return true;
			}
		});

		// Admin details come from the launching intent. A missing key leaves null in its field,
		// since Bundle.getString returns null for absent keys, and adminUser is later sent as the
		// username to the server.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			adminRoute = extras.getString("routeCode");
			adminUserId = extras.getString("userId");
			adminUser = extras.getString("username");
		}

	}

	/**
	 * Restarts the activity when the camera permission is not granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// If the camera permission is denied, or the request result comes back empty, the activity
		// finishes. It starts itself again, so that onCreate asks again, unless the user chose not
		// to be asked again: the request would then be denied at once, over and over.
		if (requestCode != MY_PERMISSIONS_REQUEST_CAMERA || grantResults.length == 0
				|| grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(getApplicationContext(), "This app requires to be granted", Toast.LENGTH_LONG).show();
			finish();
			if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
				startActivity(getIntent());
			}
		}
	}

	// Shows a password dialog, opened by the logo's triple tap. The entry is trimmed and compared
	// with a fixed string before the settings screen can open.
	public void settingPassword(){

		AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);

		builder.setTitle("Access");

		LinearLayout lila1= new LinearLayout(context);
		lila1.setOrientation(LinearLayout.VERTICAL);

		final TextView tv = new TextView(DashboardActivity.this);
		final EditText et = new EditText(context);

		tv.setText("Password");
		tv.setGravity(Gravity.CENTER);

		et.setGravity(Gravity.CENTER);
		// Masks the typed characters as a password.
		et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		final TextView bottomMargin= new TextView(DashboardActivity.this);
		bottomMargin.setGravity(Gravity.CENTER);
		bottomMargin.setText("");

		lila1.addView(tv);
		lila1.addView(et);
		lila1.addView(bottomMargin);

		builder.setView(lila1);

		builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.setPositiveButton("Enter", null);

		final AlertDialog alertDialog = builder.create();
		alertDialog.getWindow().setLayout(10, 10);
		alertDialog.show();

		// The positive button's listener is attached after show(). This replaces the default
		// handler, which would close the dialog before the password is checked.
		Button theButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		theButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = et.getText().toString().trim();

				// On a match, polling stops before SettingsActivity opens, so no check runs while
				// it is in front, and the next onResume starts polling again. Either way the
				// dialog closes, so a wrong entry needs another triple tap.
				if(password.equals("bookingdispatchmds")){
					mHandler.removeCallbacks(mHandlerTask);
					Intent intent = new Intent(context,SettingsActivity.class);
					startActivityForResult(intent,0);
					alertDialog.dismiss();
				}else{
					Toast.makeText(getApplicationContext(), "Incorrect", Toast.LENGTH_SHORT).show();
					alertDialog.dismiss();
				}

			}
		});

	}


	// Button handler for the booking download. It runs the same search as a launch from a
	// notification.
	public void getBookingPage(View view){
		searchBooking();
	}

	
	// Dispatch needs GPS. With the GPS provider off, this only shows the enable prompt. Otherwise
	// it stops polling and opens DispatchBookingActivity with the admin username.
	public void dispatchBookingPage(View view){
	
		locationManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
		if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
			buildAlertMessageNoGps();
		}else{
			mHandler.removeCallbacks(mHandlerTask);
			
			Intent intent = new Intent(context, DispatchBookingActivity.class);
			
			// Admin username
			intent.putExtra("adminUser", adminUser);
			
			startActivityForResult(intent, 0);
		}
	
	}
	
	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
		.setCancelable(false)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") 
		final int id) {
		// Opens the system location settings. The dispatch screen is not opened from here, so the
		// user must press dispatch again after enabling GPS.
		startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
		public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") 
		final int id) {
			Toast.makeText(getApplicationContext(), "GPS must enable to update Booking", Toast.LENGTH_LONG).show();
			dialog.cancel();
		}
	});
	final AlertDialog alert = builder.create();
	alert.show();
	}
	
	// Same launch as dispatchBookingPage, but with no GPS check, for bookings already downloaded.
	public void gotoDownloadedBooking(View view){
		mHandler.removeCallbacks(mHandlerTask);
		
		Intent intent = new Intent(context, DispatchBookingActivity.class);


		// Admin username
		intent.putExtra("adminUser", adminUser);
		
		startActivityForResult(intent, 0);
		
	}
	
	// Stops polling before the HWB dialog, so no check runs while the user types.
	public void encodeHWBPage(View view){
		mHandler.removeCallbacks(mHandlerTask);
		getHWBNo();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Polling starts only when local dispatch statuses exist. Otherwise the user is asked to
		// restart through the login screen to download them.
		if(checkData()) {
			// A retry still pending from before the pause gives way to this check, so that one
			// poll runs at a time.
			mHandler.removeCallbacks(mHandlerTask);
			running = true;
			final Handler handler = new Handler();
			// The first check runs 100 ms after onResume returns, rather than inside it.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mHandlerTask.run();

				}
			}, 100);

		} else {
			resetConfirmation();
		}
		
	}

	// Asks for a numeric HWB number. It opens EncodeHWBActivity for that number only when the
	// local store has a matching HWB.
	@SuppressWarnings("deprecation")
	private void getHWBNo() {
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		
		LinearLayout lila1= new LinearLayout(context);
		lila1.setOrientation(LinearLayout.VERTICAL);
		
		final TextView tv = new TextView(this);
		final EditText et = new EditText(this);
		final TextView bottomMargin= new TextView(this);

		tv.setText("Enter HWB No.:");
		tv.setGravity(Gravity.CENTER);

		et.setGravity(Gravity.CENTER);
		et.setInputType(InputType.TYPE_CLASS_NUMBER);

		
		bottomMargin.setGravity(Gravity.CENTER);
		bottomMargin.setText("");

		lila1.addView(tv);
		lila1.addView(et);
		lila1.addView(bottomMargin);
		builder.setView(lila1);
		
		builder.setPositiveButton("Enter", null);
		
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			
			}
		});
		
		// This later call replaces the text and listener set just above. The negative button's
		// click listener is attached after show instead.
		builder.setNegativeButton("Cancel", null);

		final AlertDialog alertDialog = builder.create();
		alertDialog.getWindow().setLayout(10, 10);
		alertDialog.show();
		
		Button theButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		theButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input does nothing and leaves the dialog open, because the replaced
				// positive listener dismisses only after a lookup.
				hwbNo = "" + et.getText();
				
				if (!hwbNo.isEmpty()) {

					HWB hwb = null;
					bookingDatasource.open();
					hwb = bookingDatasource.getHWBByHWBNo(hwbNo);
					bookingDatasource.close();

					// A missing HWB shows a toast and closes the dialog. Polling is stopped only
					// when the encode screen actually opens.
					if (hwb != null) {
						mHandler.removeCallbacks(mHandlerTask);
						Intent intent = new Intent(context, EncodeHWBActivity.class);
						intent.putExtra("hwbNo", hwb.getHwbNo());
						startActivityForResult(intent, 0);
						alertDialog.dismiss();
					} else {
						Toast.makeText(getApplicationContext(), "HWB No. does not exist.", Toast.LENGTH_SHORT).show();

						alertDialog.dismiss();
					}

						
				}
				
			}
		});

		Button theButton1 = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		theButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

	}
	
	// Posts the request for the given service URL and returns the JSON result
	private class GetJSONTask extends AsyncTask<String, JSONArray, JSONArray> {

		/**
		 * Keeps the last reply. With several URLs, only the last one's reply is returned. After an
		 * IOException or JSONException, the result is whatever an earlier loop step stored, or
		 * null.
		 */
		private JSONArray resp;

		@Override
		protected JSONArray doInBackground(String... urls) {

			try {
				for (String url : urls) {
					resp = getHttpConnection(url);
				}
				return resp;

			} catch (IOException e) {
				System.out.println("e:: " + e.getMessage());

				e.printStackTrace();
			} catch (JSONException e) {
				System.out.println("e 2:: " + e.getMessage());
				e.printStackTrace();
			}
			
			return resp;
		}

		@Override
		protected void onProgressUpdate(JSONArray... params) {
		}

		@Override
		protected void onPostExecute(JSONArray values) {

		}

		// Sends the parameters of the called service
		private JSONArray getHttpConnection(String url) throws IOException,
		JSONException {

			// Parameter for the connection
			json = new JSONObject();
			// Each branch below is chosen by the URL's ending, adds that endpoint's parameters and
			// returns one array from the reply. An unknown endpoint returns null. If
			// makeHttpRequest returns null, getJSONArray raises NullPointerException, which four
			// of the five branches catch and turn into a null result.
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);

			// Establish connection if the process is for validate IMEI
			if (url.endsWith("validateIMEIV5.htm")) {
				try {
					params.add(new BasicNameValuePair("imei", Constants.IMEI));						
					params.add(new BasicNameValuePair("version", Constants.VERSION));	

					json = jParser.makeHttpRequest(url, "POST", params);
					return json.getJSONArray("isValid");
				} catch (NullPointerException e) {
					System.out.println("validateIMEIV5 NULL");
				}
			}else if(url.endsWith("dispatchBooking1.htm")){

				params.add(new BasicNameValuePair("bookings", "" + bookingNos));
				params.add(new BasicNameValuePair("bookingHWBNos", "" + bookingHWBNos));
				params.add(new BasicNameValuePair("username", adminUser));
				params.add(new BasicNameValuePair("imei", Constants.IMEI));

				json = jParser.makeHttpRequest(url, "POST", params);

				try {
					return json.getJSONArray("isUpdated");
				} catch (NullPointerException e) {
					System.out.println("dispatchBooking NULL");
				}
			}else if (url.endsWith("validateUserV9.htm")) {
				params.add(new BasicNameValuePair("username", adminUser));
				params.add(new BasicNameValuePair("password", adminPass));
				params.add(new BasicNameValuePair("imei", Constants.IMEI));
				params.add(new BasicNameValuePair("version", Constants.VERSION));


				json = jParser.makeHttpRequest(url, "POST", params);
				return json.getJSONArray("isValid");
			}else if (url.endsWith("searchBooking2.htm")) {

				params.add(new BasicNameValuePair("routeCode", route));
				// Always requests page 0 of the search results.
				params.add(new BasicNameValuePair("page", "" + 0));
				params.add(new BasicNameValuePair("courier", "" + courierId));

				json = jParser.makeHttpRequest(url, "POST", params);
				
				try {
					return json.getJSONArray("result");
				} catch (NullPointerException e) {
					System.out.println("searchBooking2 NULL");
				}
			}else if (url.endsWith("getCourierByUser.htm")) {

				try {
					params.add(new BasicNameValuePair("userId", "" + userId));
					json = jParser.makeHttpRequest(url, "POST", params);
					return json.getJSONArray("isValid");
				} catch (NullPointerException e) {
					System.out.println("GET COURIER USER NULL");
				}
			}

			return null;
		}

	}

	// Posted on mHandler, which was created with the activity on the main thread. So each run,
	// including the blocking network check, happens on that thread.
	Runnable mHandlerTask = new Runnable()  {
		@Override 
		public void run() {
			if(running){
				isNetworkAvailable();
			}
		}
	};



	private void isNetworkAvailable() {
		// The flag is cleared before the check and set again only when a retry is scheduled, so a
		// task still posted after a check that ended polling exits at the running check.
		running = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		boolean internetConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
		if(internetConnected) {
			try {

				// Only the base URL is requested. A status of exactly 200 counts as reachable, so
				// a redirect or a server error leads to a retry.
				HttpURLConnection urlc = (HttpURLConnection) (new URL(Constants.URLPATH).openConnection());
				urlc.setRequestProperty("User-Agent", "Test");
				urlc.setRequestProperty("Connection", "close");
				// 1 second connect and read timeouts keep the main thread blocked for only a short
				// time on each poll. isNetworkAvailable2() uses the longer uploadTimeout instead.
				urlc.setConnectTimeout(1000);
				urlc.setReadTimeout(1000);
				urlc.connect();
				internetConnected = (urlc.getResponseCode() == 200);
				urlc.disconnect();
			} catch (IOException e) {

				internetConnected = false;
			}
		}

		if(internetConnected){

			// The device is validated by IMEI and app version through the background task.
			METHOD = "validateIMEIV5.htm";
			GetJSONTask task = new GetJSONTask();
			task.execute(new String[] { Constants.URLPATH + METHOD });
			boolean isValid = false;
			boolean isForceUpdate = false;
			try {
				// task.get() blocks the calling thread until the background request finishes, or
				// for downloadTimeout at most. This runs on the main thread, so the UI stalls that
				// long.
				mainJsonArray = task.get(downloadTimeout, TimeUnit.MILLISECONDS);
				if(mainJsonArray!=null){
					// Only the first element's isValid field is read. The value valid ends polling
					// and loads bookings, and outdated ends polling and shows the update prompt.
					// Any other value, a null reply, a timeout or a JSON error falls through to
					// the retry branch below.
					String status = mainJsonArray.getJSONObject(0).getString("isValid");
					if(status.equals("valid")){
						mHandler.removeCallbacks(mHandlerTask);
						isValid = true;
					}else if(status.equals("outdated")){
						isForceUpdate = true;
					}
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			}

			if(isValid){
				mHandler.removeCallbacks(mHandlerTask);
				updateDoneBooking();
			}else if(isForceUpdate){
				mHandler.removeCallbacks(mHandlerTask);
				popupVersion();
			}else{
				// Setting the flag again lets the reposted task pass its check. Retries repeat
				// every 20 seconds until a valid or outdated reply arrives.
				running = true;
				mHandler.postDelayed(mHandlerTask, INTERVAL);
			}
		}else{
			running = true;
			mHandler.postDelayed(mHandlerTask, INTERVAL);
		}
	}


	// Reads the stored user route and collects the bookings with a status for that route code and
	// courier. They are copied to bookingToUpdate only when some network is connected and at least
	// one booking exists. Otherwise bookingToUpdate keeps its previous contents.
	public void updateDoneBooking() {
		userDatasource.open();
		UserRoute userRoute1 = userDatasource.getUserRoute();
		userDatasource.close();
		
		bookingDatasource.open();                                                                                                              
		List<Booking> bookings = bookingDatasource.getAllBookingWithStatus(userRoute1.getRouteCode(), userRoute1.getCourierId()); 
		bookingDatasource.close();
		if(isConnectedToInternet() && bookings.size() > 0){ 
			mHandler.removeCallbacks(mHandlerTask);
			bookingToUpdate.clear();
			bookingToUpdate.addAll(bookings);
		}
	}

	// Runs the same reachability test as isNetworkAvailable, but returns the result directly. It
	// also waits up to uploadTimeout, 10 seconds, for the connection instead of one second.
	private boolean isNetworkAvailable2() {
		ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		boolean internetConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
		if(internetConnected){
			try {
				HttpURLConnection urlc = (HttpURLConnection) (new URL(Constants.URLPATH).openConnection());
                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(uploadTimeout);
                urlc.connect();
                return urlc.getResponseCode() == 200;
            } catch (IOException e) {
            	return false;
            }
		}
		else
			return false;
	}

	@Override
	public void onBackPressed() {
	    // Confirming brings the home screen to the front instead of finishing, so this activity is
	    // not destroyed by the back key.
	    new AlertDialog.Builder(this)
	        .setTitle("Really Exit?")
	        .setMessage("Are you sure you want to exit?")
	        .setNegativeButton(android.R.string.no, null)
	        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

	            public void onClick(DialogInterface arg0, int arg1) {
	                Intent startMain = new Intent(Intent.ACTION_MAIN);
	                startMain.addCategory(Intent.CATEGORY_HOME);
	                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                startActivity(startMain);
	            }

	        }).create().show();
	}

	// Downloads the route's bookings. It reads the stored user route, starts searchBooking2.htm in
	// the background and, 500 ms later, reads the reply on the main thread and stores rows that
	// are not found locally.
	private void searchBooking() {
		if(isConnectedToInternet()){
			UserDataSource userSource = new UserDataSource(context);
			userSource.open();
			UserRoute userRoute = userSource.getUserRoute();
			userSource.close();
			// A route with a null code leaves the previous userId, courierId and route values in
			// place. The search then runs with those values, which start as 0, 0 and "".
			if(userRoute.getRouteCode() != null) {
				userId = userRoute.getUserId();
				courierId = userRoute.getCourierId();
				route = userRoute.getRouteCode();
				System.out.println("RouteDetails=" + userId + ":" + courierId + ":" + route);
			}

			METHOD = "searchBooking2.htm";
			final GetJSONTask task = new GetJSONTask();
			task.execute(new String[] { Constants.URLPATH + METHOD });

			// The delay gives the task time to finish, but task.get() still blocks, for
			// downloadTimeout at most, if the result is not ready after 500 ms. A null result
			// raises NullPointerException, which is reported as a poor connection, as is a timeout.
			final Handler handler3 = new Handler();
			handler3.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						mainJsonArray = task.get(downloadTimeout, TimeUnit.MILLISECONDS);
						// The first row's length field gives how many rows to read. For example, a
						// length of 3 reads rows 0, 1 and 2, and a length of 0 shows the
						// no-booking toast. A row without one of the fields below makes getString
						// throw JSONException, which shows ERROR3 and ends the loop, while rows
						// already stored stay.
						int length =Integer.parseInt(mainJsonArray.getJSONObject(0).getString("length"));

						hasNewBooking = false;
						if(length>0){
							for (int k = 0; k < length; k++) {
								String bookingNo = mainJsonArray.getJSONObject(k).getString("bookingNo");
								String status = mainJsonArray.getJSONObject(k).getString("status");
								String accountNo = mainJsonArray.getJSONObject(k).getString("accountNo");
								String accountName = mainJsonArray.getJSONObject(k).getString("accountName");
								String destinationName = mainJsonArray.getJSONObject(k).getString("destinationName");
								String contactPerson = mainJsonArray.getJSONObject(k).getString("contactPerson");
								String address = mainJsonArray.getJSONObject(k).getString("address");
								String pickupDate = mainJsonArray.getJSONObject(k).getString("pickupDate");
								String description = mainJsonArray.getJSONObject(k).getString("description");
								String instruction = mainJsonArray.getJSONObject(k).getString("instruction");
								String contactNo = mainJsonArray.getJSONObject(k).getString("contactNo");
								String destinationCode = mainJsonArray.getJSONObject(k).getString("destinationCode");
								String bookingRoute = mainJsonArray.getJSONObject(k).getString("bookingRoute");
								Integer isAcknowledge =mainJsonArray.getJSONObject(k).getInt("isAcknowledge");

								bookingDatasource.open();
								// A row is stored only when getBookingByBookingNoAndNotUpdated
								// finds nothing for its number. The new booking takes the
								// courierId read from the user route above.
								Booking booking = bookingDatasource.getBookingByBookingNoAndNotUpdated(bookingNo);
								bookingDatasource.close();
								if (booking == null) {
									hasNewBooking = true;

									bookingDatasource.open();
									bookingDatasource
											.createBooking(bookingNo,
													status,
													accountNo,
													accountName,
													destinationCode,
													destinationName,
													address,
													contactPerson,
													contactNo,
													description,
													instruction,
													pickupDate,
													bookingRoute,
													isAcknowledge,courierId);
									bookingDatasource.close();
								}
							}

							if(hasNewBooking){
								Toast.makeText(context, "Successfully downloaded.", Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText(context, "No Booking to download", Toast.LENGTH_LONG).show();
							}

						}else{
							Toast.makeText(context, "No booking to download.", Toast.LENGTH_LONG).show();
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
						Toast.makeText(context,  "Unable to connect to server due to poor connection.", Toast.LENGTH_LONG).show();
					} catch (NullPointerException e) {
						e.printStackTrace();
						Toast.makeText(context,  "Unable to connect to server due to poor connection.", Toast.LENGTH_LONG).show();
					}



				}
			}, 500);
		}else{
			Toast.makeText(context,  "Check Internet Connection.", Toast.LENGTH_LONG).show();
			finish();
			// The restart does not search again, or a notice touched offline would restart it
			// without end.
			getIntent().removeExtra("fromNotification");
			startActivity(getIntent());
		}


	}

	// Returns true when any network the system reports is in the CONNECTED state. Unlike
	// isNetworkAvailable, it makes no request to the server.
	public boolean isConnectedToInternet(){
		ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) 
		{
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) 
				for (int i = 0; i < info.length; i++) 
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}

		}
		return false;
	}


	// Counts the stored dispatch statuses. onResume polls only when there is at least one, and
	// otherwise shows resetConfirmation.
	private boolean checkData() {
		dispatchStatusDatasource.open();
		List<?> dispatchStatuses = dispatchStatusDatasource.getAllDispatchStatus();
		dispatchStatusDatasource.close();

		return dispatchStatuses.size() !=0;
	}

	// Shows a dialog whose only button opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP and
	// finishes this activity. The dialog is left cancelable, so back or a tap outside closes it
	// without a restart.
	private void resetConfirmation() {

		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Restart Application");
		builder.setMessage("There are needed data to download from MDS. \n1. Open mobile data. \n2. Restart application. \n3. Update device data.");
		builder.setPositiveButton("Restart",null);
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();

		Button theButton1 = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		theButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				alertDialog.dismiss();

			}
		});

	}

	// Shows a dialog that cannot be cancelled, reached when the server reports this version as
	// outdated. Its only button opens the store listing for this package.
	public void popupVersion() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Update");
		builder.setMessage(" A new version is available \n" +
				" in Google Playstore.")
				.setCancelable(false);
		builder.setPositiveButton("Update",null);
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();


		Button theButton1 = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		theButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
				try {
					// The market scheme opens the store app. If no activity handles it, the
					// store's web page for the same package opens instead.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
				}
				alertDialog.dismiss();
			}
		});
	}

}
