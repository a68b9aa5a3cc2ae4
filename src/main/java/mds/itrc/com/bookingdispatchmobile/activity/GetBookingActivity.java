package mds.itrc.com.bookingdispatchmobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import mds.itrc.com.bookingdispatchmobile.R;
import mds.itrc.com.bookingdispatchmobile.dao.BookingDataSource;
import mds.itrc.com.bookingdispatchmobile.dao.UserDataSource;
import mds.itrc.com.bookingdispatchmobile.manager.JSONParser;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GetBookingActivity extends Activity implements SurfaceHolder.Callback {
	Context context = this;
	BookingDataSource bookingDatasource;
	UserDataSource userDatasource;
	LinearLayout form;
	/**
	 * Static, so every instance shares the last method name set.
	 */
	private static String METHOD = "";
	private String adminUser = "";
	private String adminPass = "";
	private String adminRoute = "";
	private String routeCode = "";
	JSONParser jParser = new JSONParser();
	JSONObject json;
	private int downloadTimeout = 4000;
	private int uploadTimeout = 4000;
	TableLayout bookingTable;
	EditText pickupDateET, dateET, pageET, routeET;
	JSONArray mainJsonArray = new JSONArray();
	
	Camera camera;
	AlertDialog alertIntruderDialog;
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	Camera.PictureCallback jpegCallback;
	Camera.PictureCallback rawCallback;
	Camera.ShutterCallback shutterCallback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_booking);
		bookingDatasource = new BookingDataSource(context);
		userDatasource = new UserDataSource(context);
		
		form = (LinearLayout) findViewById(R.id.form);
		pickupDateET = (EditText) findViewById(R.id.pickupDateET);
		dateET = (EditText) findViewById(R.id.dateET);
		pageET = (EditText) findViewById(R.id.pageET);
		routeET = (EditText) findViewById(R.id.routeET);
		bookingTable = (TableLayout) findViewById(R.id.bookingTable);
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		// The launching intent must carry extras with "routeCode", or this line throws.
		routeCode = getIntent().getExtras().getString("routeCode");
		// Search requests read the route from Constants.ROUTE, which starts as the intent's route.
		Constants.ROUTE = routeCode;
		pickupDateET.setText(dateFormat.format(date));
		
		pickupDateET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
					alertDialog.setCancelable(false);
					alertDialog.setTitle("Pick-up Date");
					LinearLayout layout = new LinearLayout(context);
					layout.setOrientation(LinearLayout.VERTICAL);
					layout.setFocusable(true);
					TextView text = new TextView(context);
					final DatePicker datePick = new DatePicker(context);
					text.setText("Date");
					text.setGravity(Gravity.CENTER);
					
					String [] Date = pickupDateET.getText().toString().split("-");
					// The field must hold yyyy-MM-dd text. DatePicker months count from 0, so a
					// month part of "03" is passed as 2.
					datePick.init(Integer.parseInt(Date[0]), Integer.parseInt(Date[1])-1, Integer.parseInt(Date[2]), null);
					
					TextView text2 = new TextView(context);
					text2.setGravity(Gravity.CENTER);
					text2.setText("");
					layout.addView(datePick);
					layout.addView(text2);
					alertDialog.setView(layout);
					alertDialog.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										form.requestFocus();
									}
								});
					// The positive listener is attached after show() so that a click can run the
					// search without the dialog closing itself first. getButton() returns the
					// button only once the dialog is showing.
					alertDialog.setPositiveButton("Search", null);
					final AlertDialog dialog = alertDialog.create();
					dialog.show();
					
					Button theButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
					theButton.setOnClickListener(new View.OnClickListener() {
				        public void onClick(View v) {
							int day = datePick.getDayOfMonth();
							// getMonth() counts from 0, so one is added back. Months and days
							// below 10 get a leading zero to keep the yyyy-MM-dd shape the search
							// and the picker rely on; for example, month 3 and day 7 give
							// "-03-07".
							int month = datePick.getMonth() + 1;
							String year = "" + datePick.getYear();
							String MonthDay;
							if (month < 10) {
								MonthDay = year + "-0" + month;
							} else {
								MonthDay = year + "-" + month;
							}
							if (day < 10) {
								MonthDay += "-0" + day;
							} else {
								MonthDay += "-" + day;
							}
				            pickupDateET.setText(MonthDay);
				            form.requestFocus();
				            dialog.dismiss();
				            getBooking();
				        }
				    });
				}
			}
		});
		
		surfaceView = (SurfaceView) findViewById(R.id.cameraView);
		// Registers the surface callbacks and builds the picture callback before any capture.
		runCamera();
		access();
	}
	
	private void access() {
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(false);
		alertDialog.setTitle("Access");
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView textPrompt = new TextView(this);
		final EditText textInput = new EditText(this);
		textPrompt.setText("Username");
		textPrompt.setGravity(Gravity.CENTER);
		textInput.setGravity(Gravity.CENTER);
		layout.addView(textPrompt);
		layout.addView(textInput);

		TextView textPrompt2 = new TextView(this);
		final EditText textInput2 = new EditText(context);
		textPrompt2.setText("Password");
		textPrompt2.setGravity(Gravity.CENTER);
		textInput2.setGravity(Gravity.CENTER);
		textInput2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		layout.addView(textPrompt2);
		layout.addView(textInput2);

		TextView textPromptRoute = new TextView(this);
		final EditText textRouteInput = new EditText(this);
		textPromptRoute.setText("Route Code");
		textPromptRoute.setGravity(Gravity.CENTER);
		textRouteInput.setGravity(Gravity.CENTER);
		textRouteInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		layout.addView(textPromptRoute);
		layout.addView(textRouteInput);

		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("");
		layout.addView(text);
		alertDialog.setView(layout);
		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						Intent mainMenuActivity = new Intent(context, DashboardActivity.class);
						startActivityForResult(mainMenuActivity, 0);
					}
				});

		// The positive listener is set after show(), so a failed validation keeps the access
		// dialog open for another try.
		alertDialog.setPositiveButton("Enter", null);

		final AlertDialog dialog = alertDialog.create();
		final Window newWindow = dialog.getWindow();
		// The window size is set before show().
		newWindow.setLayout(10, 10);
		dialog.show();

		Button theButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		theButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				adminUser = "" + textInput.getText();
				adminPass = "" + textInput2.getText();
				adminRoute = "" + textRouteInput.getText();
				
				if (adminRoute.toString().equals("")) {
					Toast.makeText(context,
							"Please enter Route code",
							Toast.LENGTH_LONG).show();
				} else {
					final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
					alertDialog.setCancelable(false);
					alertDialog.setTitle("Validating");
					alertDialog.setMessage("Please wait...");
					final AlertDialog alertValidate = alertDialog.create();
					alertValidate.show();

					 METHOD = "validateUserV8.htm";
					 final GetJSONTask task = new GetJSONTask();
					 task.execute(new String[] { Constants.URLPATH + METHOD });
					
					// After a 500 ms delay, the result is read on the main thread, waiting up to
					// uploadTimeout (4000 ms) more. A slow server therefore blocks the screen for
					// up to about 4.5 s.
					new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
					try {
					 	mainJsonArray = task.get(uploadTimeout, TimeUnit.MILLISECONDS);
						// The reply's first element carries the status in "isValid". Only "valid"
						// stores the typed route in Constants.ROUTE and runs the search.
						String isValid = mainJsonArray.getJSONObject(0).getString("isValid");
						if (isValid.equals("valid")) {
							// The typed route becomes the route that searchBooking.htm sends from
							// then on.
							Constants.ROUTE = adminRoute;
							System.out.println("CONSTANTS ROUTE::"+routeCode);
							dialog.dismiss();
							alertValidate.dismiss();
							getBooking();
						} else if (isValid.equals("invalid")) {
							Toast.makeText(context, "Invalid User.", Toast.LENGTH_LONG).show();
							textInput.setText("");
							textInput2.setText("");
							alertValidate.dismiss();
						} else if (isValid.equals("inactive")) {
							Toast.makeText(context, "Device is not active in the system", Toast.LENGTH_LONG).show();
							alertValidate.dismiss();
						} else if (isValid.equals("none")) {
							Toast.makeText(context, "Device is not registered in the system", Toast.LENGTH_LONG).show();
							// An unregistered device starts the front-camera capture loop.
							captureImage();
							alertValidate.dismiss();
						} else if (isValid.equals("outdated")) {
							Toast.makeText(context, "Version of the Application needs to be updated", Toast.LENGTH_LONG).show();
							alertValidate.dismiss();
						} else if (isValid.equals("invalidRoute")) {
							Toast.makeText(context, "Route does not exist", Toast.LENGTH_LONG).show();
							textRouteInput.setText("");
							alertValidate.dismiss();
						} else if (isValid.equals("routeNotTag")) {
							Toast.makeText(context, "Route is not tagged to your account", Toast.LENGTH_LONG).show();
							textRouteInput.setText("");
							alertValidate.dismiss();
						} else if (isValid.equals("notCourier")) {
							Toast.makeText(context, "Not a courier account", Toast.LENGTH_LONG).show();
							alertValidate.dismiss();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						alertValidate.dismiss();
					} catch (ExecutionException e) {
						e.printStackTrace();
						alertValidate.dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
						alertValidate.dismiss();
					} catch (TimeoutException e) {
						e.printStackTrace();
						alertValidate.dismiss();
						Toast.makeText(context, "Unable to connect to server due to poor connection.", Toast.LENGTH_LONG).show();
					} catch (NullPointerException e) {
						e.printStackTrace();
						alertValidate.dismiss();
						Toast.makeText(context, "Unable to connect to server due to " +
								"poor connection.", Toast.LENGTH_LONG).show();
					}
					}
					}, 500);

				}

			}
		});

	}
	
	public void searchBooking(View view) {
		getBooking();
	}
	
	private void getBooking() {
		METHOD = "searchBooking.htm";
		final GetJSONTask task = new GetJSONTask();
		task.execute(new String[] { Constants.URLPATH + METHOD });
		
		new Handler().postDelayed(new Runnable() {
		@Override
		public void run() {
		try {
			// The same 500 ms delay plus a 4000 ms timeout applies as in validation.
			mainJsonArray = task.get(uploadTimeout, TimeUnit.MILLISECONDS);
			// The count comes from the first object. The loop reads objects 0 to length-1, so the
			// array must hold at least that many entries, or getJSONObject throws JSONException. A
			// count of 0 skips the loop.
			int length = Integer.parseInt(mainJsonArray.getJSONObject(0).getString("length"));
			if (length > 0) {
				for (int index = 0; index < length; index++) {
					String bookingNo = mainJsonArray.getJSONObject(index).getString("bookingNo");
					String status = mainJsonArray.getJSONObject(index).getString("status");
					String accountNo = mainJsonArray.getJSONObject(index).getString("accountNo");
					String accountName = mainJsonArray.getJSONObject(index).getString("accountName");
					String destinationName = mainJsonArray.getJSONObject(index).getString("destinationName");
					String contactPerson = mainJsonArray.getJSONObject(index).getString("contactPerson");
					String address = mainJsonArray.getJSONObject(index).getString("address");
					String pickupDate = mainJsonArray.getJSONObject(index).getString("pickupDate");
					String description = mainJsonArray.getJSONObject(index).getString("description");
					String instruction = mainJsonArray.getJSONObject(index).getString("instruction");
					String contactNo = mainJsonArray.getJSONObject(index).getString("contactNo");
					String destinationCode = mainJsonArray.getJSONObject(index).getString("destinationCode");
					String bookingRoute = mainJsonArray.getJSONObject(index).getString("bookingRoute");
					
					// The data source is opened and closed around each single lookup.
					bookingDatasource.open();
					bookingDatasource.getBookingByBookingNo(bookingNo);
					bookingDatasource.close();
				}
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
		} catch (NullPointerException e) {
			e.printStackTrace();
			Toast.makeText(context, "Unable to connect to server due to " +
					"poor connection.", Toast.LENGTH_LONG).show();
		}}}, 500);
	}
	
	/**
	 * Returns -1 when no camera faces the front.
	 */
	private int findFrontFacingCamera() {
	    int cameraId = -1;
	    int numberOfCameras = Camera.getNumberOfCameras();
	    for (int i = 0; i < numberOfCameras; i++) {
	        Camera.CameraInfo info = new Camera.CameraInfo();
	        Camera.getCameraInfo(i, info);
	        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	            cameraId = i;
	            break;
	        }
	    }
	    return cameraId;
	}
	
	public void captureImage() {
		ProgressDialog.show(GetBookingActivity.this, "", "Loading. . .",	true);
		surfaceView.setVisibility(View.VISIBLE);
		// The front camera is opened here, while surfaceCreated opens the default camera.
		camera = Camera.open(findFrontFacingCamera());
		runCamera();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The one-second delay gives the preview time to start before the picture is
				// taken.
				camera.takePicture(null, null, jpegCallback);
			}
		}, 1000);
	}
	
	public void runCamera() {
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		jpegCallback = new Camera.PictureCallback() {
			public void onPictureTaken(byte[] data, Camera camera) {
				// Any earlier picture dialog is closed, so only one stays on screen as the loop
				// repeats.
				if (alertIntruderDialog != null && alertIntruderDialog.isShowing()) {
					alertIntruderDialog.cancel();
				}
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
				alertDialog.setTitle("Unauthorized Device");
	
				ScrollView sv = new ScrollView(context);
				LinearLayout mainLayout = new LinearLayout(context);
				TableLayout table = new TableLayout(context);
				TableRow row = new TableRow(context);
				ImageView imageview = new ImageView(context);
				row.addView(imageview);
				table.addView(row);
				sv.addView(table);
				mainLayout.addView(sv);
				alertDialog.setView(mainLayout);
				alertIntruderDialog = alertDialog.create();
				alertIntruderDialog.setCancelable(false);
				alertIntruderDialog.show();
	
				Bitmap bm;
				bm = BitmapFactory.decodeByteArray(data, 0, data.length);
				// The picture is scaled to 500 by 500 pixels before it is shown.
				imageview.setImageBitmap(Bitmap.createScaledBitmap(bm, 500, 500, true));
	
				// Taking a picture stops the preview, so the preview is restarted before the next
				// shot.
				refreshCamera();
				// Keep taking a picture every five seconds
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						GetBookingActivity.this.camera.takePicture(null, null, jpegCallback);
					}
				}, 5000);
			}
		};
	}
	
	public void testBooking(View view) {
		METHOD = "searchBooking.htm";
		final GetJSONTask task = new GetJSONTask();
		task.execute(new String[] { Constants.URLPATH + METHOD });
		
		new Handler().postDelayed(new Runnable() {
		@Override
		public void run() {
		try {
			// The same 500 ms delay plus a 4000 ms timeout applies as in validation.
			mainJsonArray = task.get(uploadTimeout, TimeUnit.MILLISECONDS);
			int length = Integer.parseInt(mainJsonArray.getJSONObject(0).getString("length"));
			Toast.makeText(context, length + "", Toast.LENGTH_LONG).show();
				if (length > 0) {
					for (int index = 0; index < length; index++) {
						String bookingNo = mainJsonArray.getJSONObject(index).getString("bookingNo");
						System.out.println("TESTUSER    "+bookingNo);
					}
				} else {
					Toast.makeText(context, "No Booking to dispatch.",
							Toast.LENGTH_LONG).show();
				}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
			Toast.makeText(context, "Unable to connect to server due to poor connection.", Toast.LENGTH_LONG).show();
		} catch (NullPointerException e) {
			e.printStackTrace();
			Toast.makeText(context, "Unable to connect to server due to " +
					"poor connection.", Toast.LENGTH_LONG).show();
		}}}, 500);
	}
	
	public void gotoMainMenu(View view) {
		Intent intent = new Intent(context, DashboardActivity.class);
		// Clear the activities above the target
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 0);
	}
	
	public void gotoDownloadedBooking(View view) {
		Intent intent = new Intent(context, DispatchBookingActivity.class);
		// Clear the activities above the target
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 0);
	}
	
	public void refreshCamera() {
		// Without a surface there is nothing to attach the preview to, so nothing is done.
		if (surfaceHolder.getSurface() == null) {
			return;
		}
		// Stopping a preview that is not running may throw, and that case is ignored.
		try {
			camera.stopPreview();
		} catch (Exception e) {
		}
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (Exception e) {
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		refreshCamera();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// If the camera cannot be opened, the preview setup is skipped.
			camera = Camera.open();
		} catch (RuntimeException e) {
			System.err.println(e);
			return;
		}
		Camera.Parameters param;
		param = camera.getParameters();
		// modify parameter
		param.setPreviewSize(352, 288);
		camera.setParameters(param);
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (Exception e) {
			System.err.println(e);
			return;
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is released so that other code can open it again; the field is cleared after
		// release. There is none to release when surfaceCreated could not open it.
		if (camera == null) {
			return;
		}
		camera.stopPreview();
		camera.release();
		camera = null;
	}
	
	/**
	 * Runs the service calls off the main thread. The result is read through get() rather than
	 * onPostExecute.
	 */
	private class GetJSONTask extends AsyncTask<String, JSONArray, JSONArray> {
		private JSONArray resp;
		@Override
		protected JSONArray doInBackground(String... urls) {
			try {
				for (String url : urls) {
					resp = getHttpConnection(url);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Holds the result of the last URL only. It is null if the request or parsing failed.
			return resp;
		}
				
		// Posts the request for the given service URL and returns the JSON array of its reply
		private JSONArray getHttpConnection(String urlString) throws IOException, JSONException {
			JSONArray jsonArray = null;
			json = new JSONObject();
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			
			// The URL suffix decides which parameters are posted and which reply key is read. A
			// URL matching neither suffix returns null.
			if (urlString.endsWith("validateUserV8.htm")) {
				params.add(new BasicNameValuePair("username", adminUser));
				params.add(new BasicNameValuePair("password", adminPass));
				params.add(new BasicNameValuePair("imei", Constants.IMEI));
				params.add(new BasicNameValuePair("version", Constants.VERSION));
				// The route comes from the launching intent, not from the route typed in the
				// access dialog.
				params.add(new BasicNameValuePair("routeCode", routeCode.trim()));
				json = jParser.makeHttpRequest(urlString, "POST", params);
				try {
				 	// A null reply from the parser lands in the catch, and the method then returns
				 	// null.
				 	jsonArray = json.getJSONArray("isValid");
				} catch (NullPointerException e) {
					System.out.println("validateUserV8 NULL");
				}
			} if (urlString.endsWith("searchBooking.htm")) {
				System.out.println("ROUTE CODE:: " + Constants.ROUTE);
				System.out.println("DATE:: " + pickupDateET.getText().toString().trim());
				params.add(new BasicNameValuePair("routeCode",Constants.ROUTE));
				params.add(new BasicNameValuePair("page","0"));
				// The date is read from the field on the worker thread at the moment the request
				// is built.
				params.add(new BasicNameValuePair("date",pickupDateET.getText().toString().trim()));
				json = jParser.makeHttpRequest(urlString, "POST", params);
				try {
					jsonArray = json.getJSONArray("result");
				} catch (NullPointerException e) {
					System.out.println("searchBooking NULL");
				}
			}
			return jsonArray;
		}

		@Override
		protected void onProgressUpdate(JSONArray... values) {
		}

		@Override
		protected void onPostExecute(JSONArray result) {
		}
	}
}
