/*
 * Shows the courier's bookings for the stored route, one table row per booking, where the user can
 * acknowledge each booking, choose a route and a dispatch status, add remarks and link HWB numbers
 * that are typed or scanned. onCreate builds every row and sets up its listeners. The acknowledge,
 * submit and clearBookings handlers each set the btn code, check a precondition and open
 * accessPin; once the PIN matches, it calls the local save and upload methods that match btn.
 * saveBooking and saveAcknowledge read values back from each row by child position, so the order
 * in which onCreate adds views to a row is a contract with them and with onActivityResult. Uploads
 * run GetJSONTask but block on its result with a timeout, then finish and restart the activity so
 * the table is rebuilt from the database.
 */
package mds.itrc.com.bookingdispatchmobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import mds.itrc.com.bookingdispatchmobile.R;
import mds.itrc.com.bookingdispatchmobile.dao.BookingDataSource;
import mds.itrc.com.bookingdispatchmobile.dao.DispatchStatusDataSource;
import mds.itrc.com.bookingdispatchmobile.dao.RouteDataSource;
import mds.itrc.com.bookingdispatchmobile.dao.UserDataSource;
import mds.itrc.com.bookingdispatchmobile.domain.Booking;
import mds.itrc.com.bookingdispatchmobile.domain.BookingHWB;
import mds.itrc.com.bookingdispatchmobile.domain.DispatchStatus;
import mds.itrc.com.bookingdispatchmobile.domain.HWB;
import mds.itrc.com.bookingdispatchmobile.domain.Route;
import mds.itrc.com.bookingdispatchmobile.domain.User;
import mds.itrc.com.bookingdispatchmobile.domain.UserRoute;
import mds.itrc.com.bookingdispatchmobile.manager.JSONParser;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DispatchBookingActivity extends Activity {
	Context context = this;
	
	/**
	 * Every data source below is opened just before a query and closed right after it, instead of
	 * being held open for the activity's lifetime.
	 */
	BookingDataSource bookingDatasource;
	DispatchStatusDataSource dispatchStatusDatasource;
	UserDataSource userDatasource;
	RouteDataSource routeDataSource;
	/**
	 * Holds the JSON object that jParser returned in getHttpConnection; each request overwrites
	 * it.
	 */
	JSONObject json;
	
	/**
	 * Holds whichever dialog was created last, either the booking detail dialog or the PIN dialog
	 * from accessPin. The upload runnables dismiss it, and at that point it is the PIN dialog.
	 */
	AlertDialog alertDialog;
	/**
	 * Progress dialog shown while an upload runs; dismissed on every outcome of updateAcknowledge.
	 */
	AlertDialog alertDialog1;
	/**
	 * Dialog that lists a booking's HWBs; its Close button cancels it through this field.
	 */
	AlertDialog alertDialog3;
	
	/**
	 * Reassigned for each row in onCreate, so after the loop it points at the last row's box;
	 * saveAcknowledge reads the boxes from the rows themselves.
	 */
	CheckBox acknowledgeCheck;
	TableLayout bookingTable;
	
		
	Button btnScan;
	
	LocationManager locationManager;
	
	/**
	 * Any status spinner's touch listener sets this to true, and no shown code sets it back. After
	 * the first touch on any row, every later selection on any row therefore passes the check in
	 * onItemSelected.
	 */
	private boolean isSpinnerTouched = false;
    	
	/**
	 * Upload records built by updateBookingDispatch and read on the background thread by
	 * getHttpConnection. It is cleared and refilled before each task starts.
	 */
	List<String> bookingNos = new ArrayList<String>();
	List<String> bookingHWBNos = new ArrayList<String>();
	/**
	 * Acknowledge records built by updateAcknowledge, sent the same way as bookingNos.
	 */
	List<String> bookingAcknowledges = new ArrayList<String>();
	/**
	 * Receives only the checkboxes of bookings that were not yet acknowledged when the screen
	 * loaded; selectedSpinner receives every row's status spinner in row order.
	 */
	final List<CheckBox> allCheckBox = new ArrayList<CheckBox>();
	final List<Spinner> selectedSpinner = new ArrayList<Spinner>();
	
	/**
	 * Row index of the Scan button last pressed, taken from that button's view id.
	 * onActivityResult adds 1 to it to find the row among the table's children.
	 */
	private int trId=0;
	/**
	 * Set to 2 by a Scan button so onActivityResult knows the scan result belongs in an HWB field.
	 * Local HWB variables named hwb inside the listeners hide this field.
	 */
	private int hwb =0;
	/**
	 * Endpoint name appended to Constants.URLPATH; getHttpConnection chooses the request body by
	 * matching the URL's ending against it.
	 */
	private static String METHOD = "";
	
	/**
	 * index counts rows and doubles as the view id of each row, its HWB field and its buttons.
	 * acknowledgeCnt is the net number of ticks minus unticks made in this session. statusCnt
	 * becomes 1 when a spinner receives a status list and 0 when an unacknowledged selection is
	 * reset; submit refuses to go on while it is 0.
	 */
	int index =0, acknowledgeCnt = 0, statusCnt =0;
	/**
	 * btn records which action the PIN dialog should run: 1 acknowledge, 2 submit, 3 clear.
	 * uploadTimeout is the number of milliseconds the upload methods wait on task.get.
	 */
	private int btn =0, downloadTimeout =4000, uploadTimeout =4000;
	
	/**
	 * Reassigned for each row. The touch and add-HWB listeners read these fields when they run, so
	 * they get the instances built for the last row, which come from the same queries.
	 */
	ArrayAdapter<String> dataAdapter,dataAdapter1,okVarianceDispatchStatusAdapter;
	
	/**
	 * Arrays the custom adapters read by position; index 0 of each holds the blank first choice.
	 */
	String[] spinnerValues,spinnerSubs,routeValues, okVarianceCodeSpinner, okVarianceNameSpinner;
	/**
	 * Assigned only in onActivityResult, to the HWB field of the row that was scanned; each row's
	 * own HWB field in onCreate is a separate local variable.
	 */
	EditText etHWB;	
	/**
	 * tvHWBNo serves only as a text holder. It keeps the last scanned HWB number, which every
	 * row's + button reads, so a scan is shared across rows until it is cleared.
	 */
	TextView tvHWBNo,tvManualHWBNo;
	
	JSONArray mainJsonArray = new JSONArray();
	JSONParser jParser = new JSONParser();
	
	private String adminUser ="", adminPass = "", adminPin ="";
	/**
	 * isNewStatus is overwritten for each row; each row's value is copied into that row's
	 * isNewStatusTV as the text "true" or "false".
	 */
	boolean isNewStatus = false,isHasHWB = false;
	String selectedStatus;
	int checkStatus = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispatch_booking);
        
        bookingDatasource = new BookingDataSource(context);
        dispatchStatusDatasource = new DispatchStatusDataSource(context);
        userDatasource = new UserDataSource(context);
        routeDataSource = new RouteDataSource(context);

        tvManualHWBNo = new TextView(context);
        
        // saveBooking and saveAcknowledge start reading at child position 1, and a row with id n
        // is fetched at position n+1, so this table is expected to hold one row before the rows
        // added below.
        bookingTable = (TableLayout)findViewById(R.id.booking_table);
        
        userDatasource.open();
        // The route code and courier id from this record select which bookings are loaded; submit,
        // acknowledge and clearBookings later query with the same pair.
        UserRoute userRoute = userDatasource.getUserRoute();
        userDatasource.close(); 
        
        bookingDatasource.open();
        List<Booking> bookings = bookingDatasource.getBookingsByRouteAndCourierId(userRoute.getRouteCode(), userRoute.getCourierId());
        bookingDatasource.close();
        
        tvHWBNo = new TextView(context);
               
        for(Booking booking : bookings) {
			final TableRow row = new TableRow(context);
	        row.setId(index);
	        // Every row except the first gets 10 pixels of top padding to space the rows apart.
	        if (index > 0) {
	           row.setPadding(0, 10, 0, 0);
	        }
	        
	        // Tapping a row opens a read-only dialog with the booking number, contact, item and
	        // destination details.
	        row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
		
					// The dialog is rebuilt on each tap from the Booking object captured when the
					// screen loaded, so it shows stored values and not unsaved edits made in the
					// row.
					AlertDialog.Builder builder = new AlertDialog.Builder(context);

					ScrollView scrollView = new ScrollView(context);
					LinearLayout layout = new LinearLayout(context);
					layout.setOrientation(LinearLayout.VERTICAL);
					TableLayout tableData = new TableLayout(context);
					TableLayout tableHolder = new TableLayout(context);
					TableRow accountNo = new TableRow(context);
					TableRow contactP = new TableRow(context);
			        TableRow pickUpA = new TableRow(context);
			        TableRow itemD = new TableRow(context); 
			        TableRow mobileN = new TableRow(context);
			        TableRow space = new TableRow(context);
			        TableRow destination = new TableRow(context);
			        TableRow row = new TableRow(context);
			        
			        TextView tvAccountNo_Label = new TextView(context);
			        tvAccountNo_Label.setTypeface(null, Typeface.BOLD);
			        tvAccountNo_Label.setGravity(Gravity.LEFT);
			        tvAccountNo_Label.setPadding(10, 5, 10, 5);

			        TextView tvAccountNo = new TextView(context);
			        tvAccountNo.setTypeface(null, Typeface.BOLD);
					tvAccountNo.setText(booking.getBookingNo());
					tvAccountNo.setGravity(Gravity.LEFT);
					tvAccountNo.setPadding(0, 5, 10, 5);
					
					TextView tvContactP_Label = new TextView(context);
					tvContactP_Label.setTypeface(null, Typeface.BOLD);
					tvContactP_Label.setText("Contact Person / Pick-up Address / Contact No. ");
					tvContactP_Label.setGravity(Gravity.LEFT);
					tvContactP_Label.setPadding(10, 5, 10, 5);
					
					TextView tvContactP = new TextView(context);
					tvContactP.setText(booking.getContactPerson() + " / " + booking.getAddress() + " / " + booking.getContactNo());
					tvContactP.setGravity(Gravity.LEFT);
					tvContactP.setPadding(0, 5, 10, 5);
					// Limits the value column to 450 pixels so long contact and address text wraps
					// instead of widening the dialog.
					tvContactP.setMaxWidth(450);
					
					TextView tvSpace= new TextView(context);
					tvContactP_Label.setPadding(10, 5, 10, 5);
					
					TextView tvItemD_Label = new TextView(context);
					tvItemD_Label.setTypeface(null, Typeface.BOLD);
					tvItemD_Label.setText("Item Description / Instructions / Pick-up Date ");
					tvItemD_Label.setGravity(Gravity.LEFT);
					tvItemD_Label.setPadding(10, 5, 10, 5);
					
					TextView tvItemD = new TextView(context);
					tvItemD.setText(booking.getDescription() + " / " + booking.getInstruction() + " / " +booking.getPickupDate());
					tvItemD.setGravity(Gravity.LEFT);
					tvItemD.setPadding(0, 5, 10, 5);
					tvItemD.setMaxWidth(450);
					
					TextView tvSpace2= new TextView(context);
					tvContactP_Label.setPadding(10, 5, 10, 5);
					
					TextView tvDestination_Label = new TextView(context);
					tvDestination_Label.setTypeface(null, Typeface.BOLD);
					tvDestination_Label.setText("Destination Station");
					tvDestination_Label.setGravity(Gravity.LEFT);
					tvDestination_Label.setPadding(10, 5, 10, 5);

					TextView tvDestination = new TextView(context);
					tvDestination.setText(booking.getDestinationName());
					tvDestination.setGravity(Gravity.LEFT);
					tvDestination.setPadding(0, 5, 10, 5);

					accountNo.addView(tvAccountNo_Label);
					accountNo.addView(tvAccountNo);
					
					contactP.addView(tvContactP_Label);
					contactP.addView(tvContactP);
					
					// pickUpA and mobileN each hold only an empty TextView and serve as spacer
					// rows between the detail rows.
					pickUpA.addView(tvSpace);
				    itemD.addView(tvItemD_Label);
				    itemD.addView(tvItemD);
				    
				    mobileN.addView(tvSpace2);
				    destination.addView(tvDestination_Label);
				    destination.addView(tvDestination);
				
					tableData.addView(accountNo);
					tableData.addView(contactP);
					tableData.addView(pickUpA);
					tableData.addView(itemD);
					tableData.addView(mobileN);
					tableData.addView(destination);
					
					row.addView(tableData);
					tableHolder.addView(row);
					
					scrollView.addView(tableHolder);
					layout.addView(scrollView);
					builder.setView(layout);
					// The listener is empty because an AlertDialog button already dismisses the
					// dialog when clicked.
					builder.setNegativeButton("Back", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
								
						}
					});
									
					alertDialog = builder.create();
					alertDialog.show();
				}
	        });
	        
			bookingTable.requestFocus();			
			acknowledgeCheck = new CheckBox(context);
			acknowledgeCheck.setHighlightColor(Color.parseColor("#4398ee"));
			acknowledgeCheck.setTextColor(Color.parseColor("#000000"));
			acknowledgeCheck.setGravity(Gravity.CENTER);
			
			// Keeps acknowledgeCnt in step with the ticks. For example, ticking two boxes and
			// unticking one leaves 1, which lets acknowledge go ahead. Boxes of acknowledged
			// bookings are disabled further down, so they never change the count.
			acknowledgeCheck.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
				    if (((CheckBox)view).isChecked()) {
				    	acknowledgeCnt++;
				    }
				    else {
				    	acknowledgeCnt--;
				    }
				    System.out.println("COUNTER::: " + acknowledgeCnt);
				}
			});
			
			// Bookings already acknowledged start checked and are kept out of allCheckBox.
			if(booking.getIsAcknowledge() == 1) {
				acknowledgeCheck.setChecked(true);
			}
			else {
				acknowledgeCheck.setChecked(false);
				allCheckBox.add(acknowledgeCheck);
			}
			
			TextView tvAccountNo = new TextView(context);
			tvAccountNo.setText(booking.getBookingNo());
			tvAccountNo.setTextColor(Color.BLACK);
			tvAccountNo.setPadding(10, 0, 0, 5);
			
			TextView tvAccountName = new TextView(context);
			tvAccountName.setText(booking.getAccountName());
			tvAccountName.setTextColor(Color.BLACK);
			tvAccountName.setPadding(10, 5, 10, 5);
			
			// The route list is reloaded from the database for every booking row.
			routeDataSource.open();
            List<Route> routes = routeDataSource.getAllRoutes();
            routeDataSource.close();
			
            List<String> routeSample = new ArrayList<String>();
            // One extra slot holds the blank choice at index 0, and routes start at 1. For
            // example, routes R1 and R2 with booking route R2 give ["", "R1", "R2"] and
            // selectedRoute 2; with no match, selectedRoute stays 0, the blank entry.
            routeValues = new String[routes.size()+1];
			int ctr=1, selectedRoute=0;
			routeValues[0]="";
			routeSample.add("");
			
			for(Route route : routes){
				routeSample.add(route.getCode());
				routeValues[ctr] = route.getCode();
				if(booking.getBookingRoute().equals(route.getCode())){
					selectedRoute=ctr;
				}
				ctr++;
			}
			
			// MyAdapter1 draws its text from the routeValues field and not from the array passed
			// here; at this point they are the same array.
			dataAdapter1 = new MyAdapter1(context,  R.layout.route_spinner, routeValues);
			
			Spinner routeSpinner = new Spinner(context);
			routeSpinner.setAdapter(dataAdapter1);
			routeSpinner.setSelection(selectedRoute);

			EditText etRemarks = new EditText(context);
			etRemarks.setText(booking.getRemarks());
			etRemarks.setGravity(Gravity.LEFT);
			etRemarks.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			
			dispatchStatusDatasource.open();
            List<DispatchStatus> dispatchStatuses = dispatchStatusDatasource.getAllDispatchStatus();
            dispatchStatusDatasource.close();
            
            List<String> spnList = new ArrayList<String>();
            // spinnerValues holds status codes and spinnerSubs the matching operation names, both
            // with a blank entry at index 0 so the arrays stay aligned by position.
            spinnerValues = new String[dispatchStatuses.size()+1];
            spinnerSubs = new String[dispatchStatuses.size()+1];
            
        	int ctr_dss=1, selectedStatus=0;
			spinnerValues[0] = "";
			spinnerSubs[0] = "";
			spnList.add("");
			
			List<DispatchStatus> okVarianceSOP = new ArrayList<DispatchStatus>();
			for(DispatchStatus dispatchStatus : dispatchStatuses) {
				spnList.add(dispatchStatus.getCode());
				spinnerValues[ctr_dss] = dispatchStatus.getCode();
				// After the loop, selectedStatus is the position of the last status whose
				// operation is COMPLETED. For example, [A/PICKED, B/COMPLETED] gives 2; with no
				// COMPLETED status it stays 0.
				if(dispatchStatus.getOperation().equals("COMPLETED"))
					selectedStatus=ctr_dss;
				spinnerSubs[ctr_dss] = dispatchStatus.getOperation();
					
				// Statuses in category OK or PPU are collected into the short list that a row
				// switches to once an HWB has been added.
				if(dispatchStatus.getCategory().equals("OK") || dispatchStatus.getCategory().equals("PPU")) {
					okVarianceSOP.add(dispatchStatus);
				}
				ctr_dss++;
			}
			
			dataAdapter = new MyAdapter(context, R.layout.custom_spinner, spinnerValues);

			// Resets the counter so the short-list arrays also start filling at index 1.
			ctr_dss = 1;
			// Index 0 of both arrays holds "" and is shown as the blank first choice; entries
			// start at 1, in the same way as spinnerValues.
			okVarianceCodeSpinner = new String[okVarianceSOP.size()+1];
			okVarianceNameSpinner = new String[okVarianceSOP.size()+1];
			okVarianceCodeSpinner[0] = "";
			okVarianceNameSpinner[0] = "";
			for(DispatchStatus dispatchStatus : okVarianceSOP) {
				okVarianceCodeSpinner[ctr_dss] = dispatchStatus.getCode();
				
				// Replaces selectedStatus with the COMPLETED position inside the short list; if no
				// short-list status has that operation, the full-list position from the loop above
				// is kept.
				if(dispatchStatus.getOperation().equals("COMPLETED"))
					selectedStatus=ctr_dss;
				
				okVarianceNameSpinner[ctr_dss] = dispatchStatus.getOperation();
				ctr_dss++;
			}
			
			// This adapter is attached to a row's spinner only when the row's + button links a new
			// HWB.
			okVarianceDispatchStatusAdapter = new CompletedVarianceAdapter(context, R.layout.custom_spinner, okVarianceCodeSpinner);

			final Spinner newStatus = new Spinner(context);
			
			newStatus.setAdapter(dataAdapter);
			
			// Runs on every touch before the drop-down opens. Bookings without an HWB get the full
			// list back; bookings with an HWB keep whichever adapter is attached.
			newStatus.setOnTouchListener(new View.OnTouchListener() {
				@Override
			    public boolean onTouch(View v, MotionEvent event) {
			    	
			    	bookingDatasource.open();
			    	List<BookingHWB> bookingHWB1s = bookingDatasource.getBookingHWBByBookingId(booking.getId());

	            	// Without any HWB the full status list is restored, keeping the current choice
	            	if(bookingHWB1s == null || bookingHWB1s.size() == 0){
			    		// Reads the currently chosen code before the adapter is replaced, so the
			    		// same code can be selected again in the full list.
			    		String valueByClick = (String) newStatus.getSelectedItem();
						newStatus.setAdapter(dataAdapter);
			    		// Every short-list code also appears in the full list, so a code chosen
			    		// from the short list is found here; the blank entry maps to position 0.
			    		int spinnerPosition = dataAdapter.getPosition(valueByClick);
						newStatus.setSelection(spinnerPosition);
						statusCnt = 1;
			    	}
					bookingDatasource.close();
			    	
			    	isSpinnerTouched = true;
			        // Returning false leaves the touch unconsumed, so the spinner still handles it
			        // and opens its list.
			        return false;
			    }
			});
			
			newStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

					// Ignore selections not made by the user
					if(isSpinnerTouched==false) {
						return;
					}

					// Checks the acknowledge flag loaded when the screen opened, so ticking the
					// box in this session does not unlock the status until the acknowledgement is
					// saved and the activity restarts. Resetting statusCnt also clears it for
					// every other row, since the counter is shared.
					if(booking.getIsAcknowledge() == 0){
						Toast.makeText(DispatchBookingActivity.this, "Please acknowledge the booking before updating the status.", Toast.LENGTH_LONG).show();
						newStatus.setSelection(0);
						statusCnt = 0;
						
						return;
					}
				}

				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			selectedSpinner.add(newStatus);

			bookingDatasource.open();
            isHasHWB = bookingDatasource.getAllBookingHWBByBookingId(booking.getId()).size() > 0 ? true : false;
            bookingDatasource.close();
            
		    TextView etNewStatus = new TextView(context);
		    // Shows a status that was already set; this view takes the spinner's place at position
		    // 5 in the row.
		    etNewStatus.setText(booking.getNewStatus());
		    
		    final EditText etHWB = new EditText(context);
			etHWB.setGravity(Gravity.LEFT);
			etHWB.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			// Shares the row index as its id with the row's buttons.
			etHWB.setId(index);
			tvManualHWBNo.setText(etHWB.getText());
			    		
		    Button btnAddHWB = new Button(context);
		    btnAddHWB.setText("+");
		    btnAddHWB.setTextSize(13);
		    btnAddHWB.setId(index);
		    btnAddHWB.setEnabled(true);

			bookingDatasource.open();
			
			// Copied into a final local so the + listener below can use the value chosen for this
			// row.
			final int finalSelectedStatus = selectedStatus;
		    btnAddHWB.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
					// Handles three cases: nothing entered and nothing scanned; a number typed in
					// this row's field, which takes precedence; or an empty field with a scanned
					// number still held in tvHWBNo.
					String etHwbNo = etHWB.getText().toString().trim();
					String tvAddedHwbNo = tvHWBNo.getText().toString();
					
					if(tvAddedHwbNo.equals("") && etHwbNo.equals("")) {
						Toast.makeText(context, "Please scan HWB first.", Toast.LENGTH_SHORT).show();
					}
					
		        	else if(!etHwbNo.equals("")) {
						bookingDatasource.open();
						// The duplicate check looks the HWB up by number alone, not by booking, so
						// a number already linked to any booking is refused.
						HWB hwb = bookingDatasource.getHWBByHWBNo(etHwbNo);
						bookingDatasource.close();
		        		
						if(hwb != null) {
				    	    Toast.makeText(context, "HWB already exist.", Toast.LENGTH_SHORT).show();
				    		etHWB.getText().clear();
				    		tvHWBNo.setText("");
				    	}
						else {
					    	// Creates the HWB first, because the link record needs the id that
					    	// createHWB returns.
					    	bookingDatasource.open();
					    	HWB hwb1 = bookingDatasource.createHWB(etHwbNo.toString());
							bookingDatasource.close();
							
					    	bookingDatasource.open();
					    	bookingDatasource.createBookingHWB(booking.getId(), hwb1.getId());
							bookingDatasource.close();
							
							etHWB.getText().clear();
				    		tvHWBNo.setText("");
				    		
				    		// Once an HWB is linked, the row's spinner switches to the OK/PPU list
				    		// with the COMPLETED entry chosen, and statusCnt 1 allows submit to
				    		// proceed.
				    		newStatus.setAdapter(okVarianceDispatchStatusAdapter);
							newStatus.setSelection(finalSelectedStatus);
							statusCnt = 1;
						}
		        	}
		        	else {
						bookingDatasource.open();
						HWB hwb = bookingDatasource.getHWBByHWBNo(tvAddedHwbNo);
						bookingDatasource.close();
		        	
				    	if(hwb != null) {
				    	    Toast.makeText(context, "HWB already exist.", Toast.LENGTH_SHORT).show();
				    		DispatchBookingActivity.this.etHWB.getText().clear();
				    	}
				    	else {
					    	bookingDatasource.open();
							HWB hwb1 = bookingDatasource.createHWB(tvAddedHwbNo.toString());
							bookingDatasource.close();
									
					    	bookingDatasource.open();
							bookingDatasource.createBookingHWB(booking.getId(), hwb1.getId());
							bookingDatasource.close();
									
							DispatchBookingActivity.this.etHWB.getText().clear();
						}
		        	}
		        }
		    });

		    // btnScan is a field reassigned for each row; the enable calls below act on this row's
		    // button.
		    btnScan = new Button(context);
		    btnScan.setText("Scan");
		    btnScan.setTextSize(8);
		    btnScan.setId(index);
		    btnScan.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	hwb=2;
		            // Stores the row index from the button's id; request code 1 tells
		            // onActivityResult that the result is a scan.
		            trId = v.getId();
		        	Intent intent = new Intent(context, ZBarScannerActivity.class);
			    	startActivityForResult(intent, 1);
		        }
		    });
		    
		    Button btnView = new Button(context);
		    btnView.setText("View");
		    btnView.setTextSize(8);
		    btnView.setId(index);
		    btnView.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	// Opens the HWB list dialog for the booking captured for this row.
		        	viewHWBs(booking);
		        }
		    });
		    
		    // Hidden columns, read back by position in saveBooking and saveAcknowledge
		    final TextView isNewStatusTV = new TextView(context);
			// GONE takes no screen space, but the view is still a child of the row, so it counts
			// toward every position that follows.
			isNewStatusTV.setVisibility(TextView.GONE);
		    
		    final TextView tvAccountNo_2 = new TextView(context);
			// Position 11 holds the account number, while the visible column at position 1 shows
			// the booking number.
			tvAccountNo_2.setText(booking.getAccountNo());
			tvAccountNo_2.setVisibility(TextView.GONE);
			
			TextView tvStatus = new TextView(context);
			tvStatus.setText(booking.getStatus());
			tvStatus.setVisibility(TextView.GONE);
			
			TextView tvDestinationCode = new TextView(context);
			tvDestinationCode.setText(booking.getDestinationCode());
			tvDestinationCode.setVisibility(TextView.GONE);
			
			TextView tvDestinationName = new TextView(context);
			tvDestinationName.setText(booking.getDestinationName());
			tvDestinationName.setVisibility(TextView.GONE);
			
			TextView tvAddress = new TextView(context);
			tvAddress.setText(booking.getAddress());
			tvAddress.setVisibility(TextView.GONE);
			
			TextView tvContactP = new TextView(context);
			tvContactP.setText(booking.getContactPerson());
			tvContactP.setVisibility(TextView.GONE);
			
			TextView tvContactNo = new TextView(context);
			tvContactNo.setText(booking.getContactNo());
			tvContactNo.setVisibility(TextView.GONE);
			
			TextView tvDescription = new TextView(context);
			tvDescription.setText(booking.getDescription());
			tvDescription.setVisibility(TextView.GONE);
			
			TextView tvInstruction = new TextView(context);
			tvInstruction.setText(booking.getInstruction());
			tvInstruction.setVisibility(TextView.GONE);
			
			TextView tvPickUpDate = new TextView(context);
			tvPickUpDate.setText(booking.getPickupDate());
			tvPickUpDate.setVisibility(TextView.GONE);
			
			final TextView tvId = new TextView(context);
			// The booking id is stored as text; both save methods parse it back into an int.
			tvId.setText(booking.getId()+"");
			tvId.setVisibility(TextView.GONE);

			TextView tvIsAcknowledge = new TextView(context);
			tvIsAcknowledge.setText(booking.getIsAcknowledge()+"");
			tvIsAcknowledge.setVisibility(TextView.GONE);
			
			// Acknowledged bookings are greyed out and their box is locked, so they cannot be
			// unacknowledged.
			if(booking.getIsAcknowledge() == 1) {
				tvAccountNo.setTextColor(Color.LTGRAY);
				tvAccountName.setTextColor(Color.LTGRAY);
				acknowledgeCheck.setEnabled(false);
			}
			
			// Rows that already have a new status lock their route, remarks, HWB field and
			// buttons; the View button stays enabled so their HWBs can still be listed.
			if(booking.getNewStatus().trim().equals("")) {
				routeSpinner.setEnabled(true);
				etRemarks.setEnabled(true);
				btnAddHWB.setEnabled(true);
				etHWB.setEnabled(true);
				btnScan.setEnabled(true);
			}
			else {
				routeSpinner.setEnabled(false);
				etRemarks.setEnabled(false);
				btnAddHWB.setEnabled(false);
				etHWB.setEnabled(false);
				btnScan.setEnabled(false);
			}
			
			
			// The order of these addView calls sets each child's position: 0 checkbox, 1 booking
			// number, 2 account name, 3 route, 4 remarks, 5 status spinner or text, 6 +, 7 HWB
			// field, 8 Scan, 9 View, 10 flag, and 11 to 22 the stored values, with the id at 21
			// and the acknowledge flag at 22. Any change here must be matched in saveBooking,
			// saveAcknowledge and onActivityResult.
			row.addView(acknowledgeCheck);
			row.addView(tvAccountNo);
			row.addView(tvAccountName);
			row.addView(routeSpinner);
			row.addView(etRemarks);
			
            // saveBooking parses this flag with Boolean.parseBoolean to decide whether position 5
            // holds a Spinner or a TextView before casting it.
            if(booking.getNewStatus().trim().equals("")) {
            	isNewStatus = true;
            	isNewStatusTV.setText(isNewStatus + "");
                row.addView(newStatus);   
            }
            else {
            	isNewStatus = false;
            	isNewStatusTV.setText(isNewStatus + "");
            	row.addView(etNewStatus);
            }
            
        	row.addView(btnAddHWB);
			row.addView(etHWB);
			row.addView(btnScan);
			row.addView(btnView);
			row.addView(isNewStatusTV);
			row.addView(tvAccountNo_2);
			row.addView(tvStatus);
			row.addView(tvDestinationCode);
			row.addView(tvDestinationName);
			row.addView(tvAddress);
			row.addView(tvContactP);
			row.addView(tvContactNo);
			row.addView(tvDescription);
			row.addView(tvInstruction);
			row.addView(tvPickUpDate);
			row.addView(tvId);
			row.addView(tvIsAcknowledge);

	        bookingTable.addView(row);
	        
	        // row.addView above gave each child a TableRow.LayoutParams, which is why these casts
	        // succeed; a view not yet added has no params at all.
	        TableRow.LayoutParams params2 = (TableRow.LayoutParams)tvIsAcknowledge.getLayoutParams();
			TableRow.LayoutParams params3 = (TableRow.LayoutParams)tvAccountNo.getLayoutParams();
			TableRow.LayoutParams params4 = (TableRow.LayoutParams)tvAccountName.getLayoutParams();
			TableRow.LayoutParams params6 = (TableRow.LayoutParams)tvStatus.getLayoutParams();
			TableRow.LayoutParams params7 = (TableRow.LayoutParams)routeSpinner.getLayoutParams();
			TableRow.LayoutParams params8 = (TableRow.LayoutParams)etRemarks.getLayoutParams();
			
			TableRow.LayoutParams params13;
	        if(booking.getNewStatus().trim().equals(""))
	        	params13 = (TableRow.LayoutParams)newStatus.getLayoutParams();
	        else
	        	params13 = (TableRow.LayoutParams)tvStatus.getLayoutParams();
			
			TableRow.LayoutParams params14 = (TableRow.LayoutParams)btnAddHWB.getLayoutParams();
			TableRow.LayoutParams params15 = (TableRow.LayoutParams)etHWB.getLayoutParams();
			TableRow.LayoutParams params16 = (TableRow.LayoutParams)btnScan.getLayoutParams();
			TableRow.LayoutParams params17 = (TableRow.LayoutParams)btnView.getLayoutParams();

			// The rows have not been laid out yet, so changes made in place to these params
			// objects take effect at the first layout without a setLayoutParams call.
			params2.weight = 1;
			params2.width = TableRow.LayoutParams.WRAP_CONTENT;
			params2.height = TableRow.LayoutParams.WRAP_CONTENT;
			
			params3.weight = 1;
			params3.width = TableRow.LayoutParams.WRAP_CONTENT;
			params3.height = TableRow.LayoutParams.WRAP_CONTENT;
			
			params4.weight = 1;
			params4.width = TableRow.LayoutParams.WRAP_CONTENT;
			params4.height = TableRow.LayoutParams.WRAP_CONTENT;

			params7.weight = 1;
			params7.width = TableRow.LayoutParams.WRAP_CONTENT;
			params7.height = TableRow.LayoutParams.WRAP_CONTENT;
			
			params8.weight = 1;		
			// The remarks column gets a fixed width of 250 pixels and the HWB field 200; the other
			// columns wrap their content, and weight 1 shares any spare width among them equally.
			params8.width = 250;				
			params8.height = TableRow.LayoutParams.WRAP_CONTENT;

			params6.weight = 1;
			params6.width = TableRow.LayoutParams.WRAP_CONTENT;
			params6.height = TableRow.LayoutParams.WRAP_CONTENT;
			
			params13.weight = 1;
			params13.width = TableRow.LayoutParams.WRAP_CONTENT;
			params13.height = TableRow.LayoutParams.WRAP_CONTENT;
			
			params14.weight = 1;
			params14.width = TableRow.LayoutParams.WRAP_CONTENT;
			params14.height = TableRow.LayoutParams.WRAP_CONTENT;
			
			params15.weight = 1;		
			params15.width = 200;				
			params15.height = TableRow.LayoutParams.WRAP_CONTENT;
			
			params16.weight = 1;
			params16.width = TableRow.LayoutParams.WRAP_CONTENT;
			params16.height = TableRow.LayoutParams.WRAP_CONTENT;
			
			params17.weight = 1;
			params17.width = TableRow.LayoutParams.WRAP_CONTENT;
			params17.height = TableRow.LayoutParams.WRAP_CONTENT;
			
	        // Incrementing here keeps each row's id equal to its position minus one, which the
	        // trId+1 lookup in onActivityResult depends on.
	        index++;
		}
        

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getString returns null if extras exist but the key is missing, replacing the empty
			// default.
			adminUser = extras.getString("adminUser");
		}
		
    }

	/**
	 * Lists the HWB numbers linked to a booking in a dialog, with a delete button on those not yet
	 * encoded.
	 */
	public void viewHWBs(Booking booking) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(booking.getBookingNo());
		builder.setMessage("HWBs");
		ScrollView scrollView = new ScrollView(context);
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		bookingDatasource.open();
		// Reads the links first, then each HWB by its id; a link whose id matches no HWB adds no
		// row.
		List<BookingHWB> bookingHwbs = bookingDatasource.getBookingHWBByBookingId(booking.getId());
		bookingDatasource.close();
		
		TableLayout tableC = new TableLayout(context);
		
		for(final BookingHWB bookingHWB : bookingHwbs) {
			
			bookingDatasource.open();
        	List<HWB> hwbs = bookingDatasource.getHwbById(bookingHWB.getHwbId());
        	bookingDatasource.close();                                                    
            
        	for(final HWB hwb : hwbs) {
        		TableRow row = new TableRow(context);
				TextView tv = new TextView(this);
				tv.setText(hwb.getHwbNo());
				tv.setGravity(Gravity.LEFT);
				tv.setPadding(10, 5, 10, 5);

				final Button btnCancel = new Button(this);
				btnCancel.setText("X");
				btnCancel.setGravity(Gravity.CENTER);
				btnCancel.setTextSize(8);
				// An isEncode value of 1 hides the delete button, so such HWBs cannot be removed
				// from this dialog.
				if(hwb.getIsEncode() == 1)
					btnCancel.setVisibility(Button.GONE);
				else
					btnCancel.setVisibility(Button.VISIBLE);
				
				btnCancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						
						AlertDialog.Builder builder = new AlertDialog.Builder(context);	
						builder.setTitle("Confirmation");
						builder.setMessage("Are you sure you want to delete HWB No. "+hwb.getHwbNo()+"?")	       
						       .setCancelable(false)
						       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
							    	
							        	// Deletes the HWB record and then its link. The row is
							        	// blanked and its button hidden but stays in the dialog
							        	// until it is opened again.
							        	bookingDatasource.open();
							        	bookingDatasource.deleteHWB(hwb);
										bookingDatasource.close();
										
										bookingDatasource.open();
							        	bookingDatasource.deleteBookingHWB(bookingHWB);
										bookingDatasource.close();
										tv.setText("");
										btnCancel.setVisibility(Button.GONE);
								
								}
						       })
						       .setNegativeButton("No", new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						                dialog.cancel();
						           }
						       });
						AlertDialog alert = builder.create();
						alert.show();													
					}
				});
				
				row.addView(tv);
				row.addView(btnCancel);
				tableC.addView(row);
        	}			
		}
		TableRow rowButton = new TableRow(context);
		final Button btnClose = new Button(context);
		btnClose.setText("Close");
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// alertDialog3 is assigned below before the dialog is shown, so it is set before
				// this button can be clicked.
				alertDialog3.cancel();
			}
		});
		rowButton.addView(btnClose);

		tableC.addView(rowButton);
		scrollView.addView(tableC);
		linearLayout.addView(scrollView);
		builder.setView(linearLayout);
		alertDialog3 = builder.create();
		alertDialog3.getWindow().setLayout(10, 10);
		alertDialog3.show();
		
		TableRow.LayoutParams params16 = (TableRow.LayoutParams)btnClose.getLayoutParams();
		// btnClose already has params because rowButton.addView ran above; a span of 2 stretches
		// it under both the number column and the delete column.
		params16.span = 2;
		params16.weight = 1;
		btnClose.setLayoutParams(params16);

	}

	/**
	 * For each row whose status differs from the stored one, writes the remarks, new status and
	 * current GPS constants to the database. It runs just before updateBookingDispatch, which
	 * uploads what was written.
	 */
	public void saveBooking() {

		// Starts at 1 to skip the table's first child and runs up to the last child inclusive.
		for(int i=1;i<=bookingTable.getChildCount()-1;i++){
			TableRow tableRow = (TableRow) bookingTable.getChildAt(i);
			
			CheckBox acknowledgeCheck = (CheckBox) tableRow.getChildAt(0);
            TextView tvAccountNo = (TextView) tableRow.getChildAt(1);
            TextView tvAccountName = (TextView) tableRow.getChildAt(2);
            Spinner routeSpinner = (Spinner) tableRow.getChildAt(3);
            EditText etRemarks = (EditText) tableRow.getChildAt(4);
            EditText etHWB = (EditText) tableRow.getChildAt(7);
            TextView isNewStatusTV = (TextView) tableRow.getChildAt(10);
            TextView tvAccountNo2 = (TextView) tableRow.getChildAt(11);
            TextView tvStatus = (TextView) tableRow.getChildAt(12);
            TextView tvDestinationCode = (TextView) tableRow.getChildAt(13);
            TextView tvDestinationName = (TextView) tableRow.getChildAt(14);
            TextView tvAddress = (TextView) tableRow.getChildAt(15);
            TextView tvContactP = (TextView) tableRow.getChildAt(16);
            TextView tvContactNo = (TextView) tableRow.getChildAt(17);
            TextView tvDescription = (TextView) tableRow.getChildAt(18);
            TextView tvInstruction = (TextView) tableRow.getChildAt(19);
            TextView tvPickUpDate = (TextView) tableRow.getChildAt(20);
			TextView tvId2 = (TextView) tableRow.getChildAt(21);
			TextView tvIsAcknowledge = (TextView) tableRow.getChildAt(22);
			
            String accountNo = tvAccountNo.getText().toString().trim();
            String accountName = tvAccountName.getText().toString().trim();
			String status = tvStatus.getText().toString().trim();
            String route = routeSpinner.getSelectedItem().toString().trim();
            String remarks = etRemarks.getText().toString().trim();
            String hwbNo = etHWB.getText().toString().trim();
			String accountNo2 = tvAccountNo2.getText().toString().trim();
			String destinationCode = tvDestinationCode.getText().toString().trim();
			String destinationName = tvDestinationName.getText().toString().trim();
			String address = tvAddress.getText().toString().trim();
			String contactP = tvContactP.getText().toString().trim();
			String contactNo = tvContactNo.getText().toString().trim();
			String description = tvDescription.getText().toString().trim();
			String instruction = tvInstruction.getText().toString().trim();
			String pickUpDate = tvPickUpDate.getText().toString().trim();
			String id = tvId2.getText().toString().trim();
			String isAcknowledge = tvIsAcknowledge.getText().toString().trim();
			
			// The id text was written from an int in onCreate, so it parses back into one.
			Integer bookingId = Integer.parseInt(id.trim());
			Integer isSelectedAcknowledge = Integer.parseInt(isAcknowledge);
			
            String newStatus ="";
			// Position 5 holds a Spinner only when the row's flag is "true"; otherwise it holds
			// the TextView with the status already set.
			if (Boolean.parseBoolean(isNewStatusTV.getText().toString()) == true) {
				Spinner spinnerRow = ((Spinner) tableRow.getChildAt(5));
				newStatus = spinnerRow.getSelectedItem().toString();
			} 
			else {
				TextView textrow = ((TextView) tableRow.getChildAt(5));
				newStatus = textrow.getText().toString();
			}

            // Rows whose status is unchanged are skipped entirely, including any remarks typed in
            // them. For example, a stored status of "" with the blank spinner choice "" gives
            // equal strings, so nothing is written.
            if(!status.equals(newStatus)) {
            	bookingDatasource.open();
            	bookingDatasource.updateBooking(bookingId,remarks,newStatus,Constants.LATITUDE,Constants.LONGITUDE);
            	bookingDatasource.close();
				
            	userDatasource.open();
        		 UserRoute userRoute = userDatasource.getUserRoute();
        		 userDatasource.close(); 
        		 
            	bookingDatasource.open();
        		List<BookingHWB> bookingHWB1s = bookingDatasource.getAllBookingHWBByBookingId(bookingId);
        		bookingDatasource.close(); 
        		
        		// Applies only from 11 links upward: with 10 links nothing changes, while with 11
        		// links all 11 HWBs are updated with two empty strings and 1.
        		if(bookingHWB1s.size() > 10){
        			for(BookingHWB hwb : bookingHWB1s) {
		        		bookingDatasource.open();
			        	bookingDatasource.updateHWB(hwb.getHwbId(), "", "", 1);
			        	bookingDatasource.close();
        			}
        		}
            }
		}
	}
	
	/**
	 * Writes each row's checkbox state as 1 or 0. Already-acknowledged rows are checked and
	 * disabled, so they are written as 1 again.
	 */
	public void saveAcknowledge() {

		for(int i=1;i<=bookingTable.getChildCount()-1;i++){
			TableRow tableRow = (TableRow) bookingTable.getChildAt(i);
			
			CheckBox acknowledgeCheck = (CheckBox) tableRow.getChildAt(0);
            TextView tvId = (TextView) tableRow.getChildAt(21);
            String id = tvId.getText().toString().trim().trim();
			Integer bookingId = Integer.parseInt(id.trim());
			Integer isSelectedCheckBox = 0;
			
			if(acknowledgeCheck.isChecked())
				isSelectedCheckBox = 1;			
			
        	bookingDatasource.open();
        	bookingDatasource.updateBookingAcknowledge(bookingId, isSelectedCheckBox);
        	bookingDatasource.close();                                                    
            
		}
	}
	
	public void clearBookings(View view) {
		
		// Code 3 makes the PIN dialog delete the bookings that have a status.
		btn = 3;
		 userDatasource.open();
		 UserRoute userRoute = userDatasource.getUserRoute();
		 userDatasource.close(); 
		
		bookingDatasource.open();
		final List<Booking> allAcknowledges = bookingDatasource.getBookingsByRouteAndCourierIdWithStatusUpdated(userRoute.getRouteCode(),userRoute.getCourierId());
		bookingDatasource.close();
		
		// The PIN dialog opens only if at least one booking for this route and courier has a
		// status.
		if(allAcknowledges.size() == 0) {
			Toast.makeText(context, "No booking to delete.", Toast.LENGTH_LONG).show();
			return;
		}
		
		accessPin();
		
	}

	public void submit(View view) {
		
		locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
		// With GPS off, only the enable prompt is shown; after turning GPS on, the user has to tap
		// submit again.
		if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
	        buildAlertMessageNoGps();   
	    }
	    else {
    		// Code 2 makes the PIN dialog save the rows and then upload them.
    		btn = 2;  
    		userDatasource.open();
    		UserRoute userRoute = userDatasource.getUserRoute();
    		userDatasource.close(); 
    		
    		 bookingDatasource.open();
    		 List<Booking> allBookings = bookingDatasource.getAllBookingWithoutStatusAndRouteCodeAndCourierId(userRoute.getRouteCode(),userRoute.getCourierId());
    		 bookingDatasource.close();
        	
        	if(allBookings.size() == 0) {
    			Toast.makeText(context, "No booking to update", Toast.LENGTH_LONG).show();
    			return;
    		}
        	
	    	// statusCnt 0 means no spinner received a status list in this session, or the last
	    	// selection was reset on an unacknowledged booking.
	    	if(statusCnt == 0) {
				Toast.makeText(context, "No booking to update", Toast.LENGTH_LONG).show();
				return;
			}
	        
	        accessPin();	
	    }
	}
		
	public void acknowledge(View view) {
		userDatasource.open();
		UserRoute userRoute = userDatasource.getUserRoute();
		userDatasource.close(); 
		
		locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
		if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
	        buildAlertMessageNoGps();   
	    }
	    else {
	    	// Code 1 makes the PIN dialog save the checkboxes and then upload the
	    	// acknowledgements.
	    	btn =1;
	    	bookingDatasource.open();
			final List<Booking> allAcknowledges = bookingDatasource.getAllBookingNotAcknowledge(userRoute.getRouteCode(),userRoute.getCourierId());
			bookingDatasource.close();
			
			int rowSize = bookingTable.getChildCount() -1;
	        
			System.out.println("TBL BOOKING SIZE::"+ rowSize);

			for(Booking booking: allAcknowledges) {
				System.out.println("Booking LIST SIZE:: " + allAcknowledges.size());
				System.out.println("BOOKING is acknowledged: " + booking.getIsAcknowledge());
			}

			if(allAcknowledges.size() == 0) {
				Toast.makeText(context, "No booking to acknowledge.", Toast.LENGTH_LONG).show();
				return;
			}

			// Stops here when the ticks in this session net to zero, even if some bookings are
			// still unacknowledged.
			if(acknowledgeCnt == 0) {
				Toast.makeText(context, "No booking to acknowledge.", Toast.LENGTH_LONG).show();
				return;
			}
	    	
			accessPin();
	    }
	}

	/**
	 * Asks for the user's PIN and, when it matches, runs the action that btn selected. Saving
	 * happens before uploading in every branch.
	 */
	private void accessPin() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle("Access");
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		userDatasource.open();
        final User user = userDatasource.getUser();
        userDatasource.close();

		final TextView tvMessage1 = new TextView(this);
		final TextView tvMessage2 = new TextView(this);
		final EditText etPass = new EditText(context);
        tvMessage1.setText("Hi! "+ user.getName());
		tvMessage1.setGravity(Gravity.LEFT);
        
		// Sets the username that getHttpConnection sends with each upload; it is set whenever this
		// dialog opens, even if the user then cancels.
		Constants.USERNAME = user.getUsername();
	        
		tvMessage2.setText("PIN");
		tvMessage2.setGravity(Gravity.CENTER);
				
		etPass.setGravity(Gravity.CENTER);
		// Numeric password input with a masking transformation, so the PIN shows as dots.
		etPass.setInputType(InputType.TYPE_CLASS_NUMBER 
	            | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		etPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
	       
		final TextView tvMessage4 = new TextView(this);
		tvMessage4.setGravity(Gravity.CENTER);
		tvMessage4.setText("");
		
		linearLayout.addView(tvMessage1);
		linearLayout.addView(tvMessage2);
		linearLayout.addView(etPass);

		linearLayout.addView(tvMessage4);
		
		builder.setView(linearLayout);
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// Gets a null listener here because the real handler is attached after show; AlertDialog's
		// own button handling would otherwise close the dialog even when the PIN is empty.
		// getButton returns null until the dialog has been shown, which sets the order of these
		// calls.
		builder.setPositiveButton("Enter", null);
		
		alertDialog = builder.create();
		alertDialog.getWindow().setLayout(10, 10);
		alertDialog.show();
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
	    	new View.OnClickListener() {
				public void onClick(View v) {
					if (etPass.getText().toString().equals("")) {
						Toast.makeText(context, "Please enter your Pin", Toast.LENGTH_LONG).show();
						// The dialog stays open so the user can type the PIN.
						alertDialog.show();
					} else {
						// Compares the stored PIN with the typed text as plain strings.
						if (user.getPin().equals(etPass.getText().toString())) {
							if(btn == 1) {
		                		saveAcknowledge();
		                		updateAcknowledge();
		                	}
								
							else if(btn == 2) {
		                		saveBooking();
		                		updateBookingDispatch();
							}
							else if(btn == 3) {
	                    		userDatasource.open();
	                    		UserRoute userRoute = userDatasource.getUserRoute();
	                    		userDatasource.close();
	                    		
	                    		bookingDatasource.open();
	                    		List<Booking> allBookings = bookingDatasource.getAllBookingWithStatus(userRoute.getRouteCode(),userRoute.getCourierId());
	                    		bookingDatasource.close();                    		
	                    		
	                    		for(Booking booking : allBookings) {
		                    		bookingDatasource.open();
		                        	bookingDatasource.updateClearBooking(booking.getId(),1);
		                        	bookingDatasource.close();

		                        	bookingDatasource.open();
		                    		List<BookingHWB> bookingHWBs = bookingDatasource.getAllBookingHWBByBookingId(booking.getId());
		                    		bookingDatasource.close();

			                        for(BookingHWB bookingHWB : bookingHWBs) {
			                        	bookingDatasource.open();
			    						List<HWB> hwbs = bookingDatasource.getHwbById(bookingHWB.getHwbId());
			    						bookingDatasource.close();
			    						
										for(HWB hwb : hwbs) {
				                        	bookingDatasource.open();
				                        	bookingDatasource.deleteHWB(hwb);
				                        	bookingDatasource.close();                	
										}

			                        	bookingDatasource.open();
			                        	bookingDatasource.deleteBookingHWB(bookingHWB);
			                        	bookingDatasource.close();                	
			                        }		                        	
		                            
			                        bookingDatasource.open();
		                        	bookingDatasource.deleteBooking(booking);
		                        	bookingDatasource.close();
		                    	}

		                    	Toast.makeText(context, "Successfully deleted.", Toast.LENGTH_LONG).show();
		                    	// Finishing and restarting with the same intent reloads the table
		                    	// with the bookings that remain.
		                    	finish();
		        				startActivity(getIntent());
	                		}

							// On the submit and acknowledge paths, the upload runs later from a
							// posted runnable, so this dismiss happens first.
							alertDialog.dismiss();
						} else {
							etPass.setText("");
							Toast.makeText(context, "Invalid Pin", Toast.LENGTH_LONG).show();
							alertDialog.dismiss();
						}
					}
				}
			});
	}
	
	/**
	 * Uploads every booking the database reports as having a status but not yet updated, not only
	 * this screen's rows. On success it marks them updated, and it always restarts the activity
	 * afterwards.
	 */
	private void updateBookingDispatch() {
		if(isConnectedToInternet()) {
			AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
			builder1.setCancelable(false);
			builder1.setTitle("Updating");
			builder1.setMessage("Including other booking Please wait...");
			alertDialog1 = builder1.create();
			alertDialog1.show();
			
			// A Handler created on the main thread runs the runnable there after 500 ms, which
			// gives the progress dialog time to appear; the runnable then blocks that thread on
			// task.get for up to uploadTimeout.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					
	        		bookingDatasource.open();
		    		List<Booking> allBookings = bookingDatasource.getAllBookingWithStatusAndNotUpdated();
		    		bookingDatasource.close();
		    		
		    		bookingNos.clear();
		    		for(Booking booking : allBookings){
		    			System.out.println("BOOKING IS UPDATED:: " + booking.getIsUpdated());
		    			
		    			String remarks = "";
		    			// The list is sent as its toString form, which puts ", " between entries,
		    			// so a comma inside remarks would look like an entry boundary. For
		    			// example, "left at gate, ok" is sent as "left at gate~ ok", and empty
		    			// remarks are sent as "~".
		    			if(booking.getRemarks().equals(""))
		    				remarks = "~";
		    			else
		    				remarks = booking.getRemarks().replace(",", "~");
		    			
		    			bookingDatasource.open();
						List<BookingHWB> bookingHWBs = bookingDatasource.getBookingHWBByBookingId(booking.getId());
						bookingDatasource.close();
						
						// HWB numbers are joined with ";;;". For example, H1 and H2 give
						// "H1;;;H2", and a booking with no HWB sends an empty last field.
						String hwbString = "";
		    			for(BookingHWB bookingHWB : bookingHWBs) {
							bookingDatasource.open();
							List<HWB> hwbs = bookingDatasource.getHwbById(bookingHWB.getHwbId());
							bookingDatasource.close();
				    		
							for(HWB hwb : hwbs) {
					    		if(hwbString.equals(""))
					    			hwbString = hwb.getHwbNo().toString().trim();
					    		else
					    			hwbString += ";;;" + hwb.getHwbNo().toString().trim();
							}
		    			}
		    			
						// Fields are separated by ";;;;;". For example:
						// B1;;;;;DL;;;;;time;;;;;~;;;;;1.2;;;;;3.4;;;;;H1;;;H2.
						String booking1 = booking.getBookingNo() +";;;;;"
				    		+ booking.getNewStatus() + ";;;;;" + booking.getTime() + ";;;;;"+remarks + ";;;;;" + booking.getLatitude() + ";;;;;" 
				    		+ booking.getLongitude()+ ";;;;;" +hwbString;
	
						bookingNos.add(booking1);
		    		}
		    		
	        		METHOD = "dispatchBooking1.htm";
					GetJSONTask task = new GetJSONTask();
					// bookingNos is filled before execute, so the background read in
					// getHttpConnection sees the complete list.
					task.execute(new String[] { Constants.URLPATH + METHOD });
	
					try {
	                    // Returns null when the request failed; the getJSONObject call then throws
	                    // NullPointerException, which the last catch handles.
	                    mainJsonArray = task.get(uploadTimeout, TimeUnit.MILLISECONDS);
	
	                    // The upload succeeds only when the first object's "success" value equals
	                    // "success". Every booking with a status is then flagged as updated, which
	                    // keeps it out of the next upload.
	                    if(mainJsonArray.getJSONObject(0).getString("success").equals("success")) {
	    						
	                    		bookingDatasource.open();
	                    		bookingDatasource.updateIsUpdatedOfBookingsWithStatus(1);
	                    		bookingDatasource.close();
	                            Toast.makeText(context, "Successfully Updated.", Toast.LENGTH_LONG).show();
	                    }
	                    else {
	                            Toast.makeText(context, "Update Failed.", Toast.LENGTH_LONG).show();
	                    }
	        			alertDialog1.dismiss();
	        			alertDialog.dismiss();
		    	    } catch (InterruptedException e) {
		    	    	e.printStackTrace();
		    	    	alertDialog1.dismiss();
						Toast.makeText(context, "Update Failed.", Toast.LENGTH_LONG).show();
	        			
						} catch (ExecutionException e) {
		            e.printStackTrace();
		            alertDialog1.dismiss();
	                alertDialog.dismiss();
	    			Toast.makeText(context, "Update Failed.", Toast.LENGTH_LONG).show();
		    	    } catch (JSONException e) {
		            e.printStackTrace();
		            alertDialog1.dismiss();
		            alertDialog.dismiss();
		            Toast.makeText(context, "Update Failed.", Toast.LENGTH_LONG).show();
		    	    } catch (TimeoutException e) {
		            e.printStackTrace();
		            Toast.makeText(context, "Unable to connect to server due to poor connection.", Toast.LENGTH_LONG).show();
		            alertDialog1.dismiss();
		            alertDialog.dismiss();
		            Toast.makeText(context, "Update Failed.", Toast.LENGTH_LONG).show();
		    	    } catch (NullPointerException e) {
		    	    	e.printStackTrace();
		    	    	alertDialog1.dismiss();
		    	    	alertDialog.dismiss();
		    	    	Toast.makeText(context, "Unable to connect to server due to poor connection.", Toast.LENGTH_LONG).show();
		    	    }
		    	// Runs after every outcome, so the screen always reloads from the database.
		    	finish();
				startActivity(getIntent());
				}
			}, 500);
							
			
		}
		else {
			// Without a connection, the rows saveBooking wrote stay stored locally and unflagged,
			// and the screen reloads without uploading.
			Toast.makeText(context, "Check Internet Connection.", Toast.LENGTH_LONG).show();
			finish();
			startActivity(getIntent());
		}
	}
	
	/**
	 * Uploads the acknowledge state of every booking the database returns as acknowledged, then
	 * restarts the activity. No local flag changes on success.
	 */
	private void updateAcknowledge() {
		if(isConnectedToInternet()) {
			AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
			builder1.setCancelable(false);
			builder1.setTitle("Acknowledging");
			builder1.setMessage("Please wait...");
			alertDialog1 = builder1.create();
			alertDialog1.show();
			
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					
	        		bookingDatasource.open();
		    		List<Booking> allBookings = bookingDatasource.getAllBookingWithAcknowledge();
		    		bookingDatasource.close();
		    		
		    		bookingAcknowledges.clear();
		    		for(Booking booking : allBookings){
		    			// Each record ends with a separator. For example, booking B1 with status
		    			// DL acknowledged gives "B1;;;;;DL;;;;;1;;;;;".
		    			String booking1 = booking.getBookingNo() +";;;;;"+ 
		    				booking.getStatus() + ";;;;;" + booking.getIsAcknowledge() + ";;;;;" ;
	
						bookingAcknowledges.add(booking1);
		    		}
		    		
	        		METHOD = "acknowledgeBooking.htm";
					GetJSONTask task = new GetJSONTask();
					task.execute(new String[] { Constants.URLPATH + METHOD });
	
					try {
	                    // As in updateBookingDispatch, a failed request gives null here and ends
	                    // in the NullPointerException catch.
	                    mainJsonArray = task.get(uploadTimeout, TimeUnit.MILLISECONDS);
	
	                    if(mainJsonArray.getJSONObject(0).getString("success").equals("success")) {
	                            Toast.makeText(context, "Successfully Acknowledged", Toast.LENGTH_LONG).show();
	                    }
	                    else {
	                            Toast.makeText(context, "Update Failed.", Toast.LENGTH_LONG).show();
	                    }
	        			alertDialog1.dismiss();
		    	    } catch (InterruptedException e) {
		    	    	e.printStackTrace();
		    	    	alertDialog1.dismiss();
						Toast.makeText(context, "Update Failed.", Toast.LENGTH_LONG).show();
	        			
					} catch (ExecutionException e) {
		            e.printStackTrace();
		            alertDialog1.dismiss();
						Toast.makeText(context, "Update Failed.", Toast.LENGTH_LONG).show();
		    	    } catch (JSONException e) {
		            e.printStackTrace();
		            alertDialog1.dismiss();
		            Toast.makeText(context, "Update Failed.", Toast.LENGTH_LONG).show();
		    	    } catch (TimeoutException e) {
		            e.printStackTrace();
		            Toast.makeText(context, "Unable to connect to server due to poor connection.", Toast.LENGTH_LONG).show();
		            alertDialog1.dismiss();
		            Toast.makeText(context, "Update Failed.", Toast.LENGTH_LONG).show();
		    	    } catch (NullPointerException e) {
		    	    	e.printStackTrace();
		    	    	alertDialog1.dismiss();
		    	    	Toast.makeText(context, "Unable to connect to server due to poor connection.", Toast.LENGTH_LONG).show();
		    	    }
		    	finish();
				startActivity(getIntent());
				}
			}, 500);
							
			
		}
		else {
			Toast.makeText(context, "Check Internet Connection.", Toast.LENGTH_LONG).show();
			finish();
			startActivity(getIntent());
		}
	}
	
	 /**
	  * Returns true as soon as any network reports CONNECTED; returns false if the connectivity
	  * service is unavailable or no network is connected.
	  */
	 public boolean isConnectedToInternet(){
	        ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext()
	                .getSystemService(Context.CONNECTIVITY_SERVICE);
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
	
	 public void gotoMainMenu(View view){
			Intent i=new Intent(context,DashboardActivity.class);
			// CLEAR_TOP removes the activities above an existing dashboard instance in the task
			// instead of stacking a new one on top.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(i, 0);
		}
		
		public void gotoGetBooking(View view){
			Intent i=new Intent(context,GetBookingActivity.class);
			userDatasource.open();
			// Passes the user's route code to the booking download screen.
			i.putExtra("routeCode", userDatasource.getUserRoute().getRouteCode());
			userDatasource.close();
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(i, 0);
		}

    /**
     * Places a scan result into the HWB field of the row whose Scan button launched the scanner.
     * For example, Scan on the third row (index 2) writes to child 3, position 7.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {    	    	
    	if (requestCode == 1) {
	    	if (resultCode == Activity.RESULT_OK) {
	        	if(hwb == 2){
		            String contents = data.getStringExtra(ZBarConstants.SCAN_RESULT);
		            // Also keeps the field in the etHWB field, which the + button's scanned-number
		            // branch clears.
		            etHWB = ((EditText) ((TableRow) bookingTable.getChildAt(trId+1)).getChildAt(7));
		            etHWB.setText(contents);
		            etHWB.setId(trId);
		            // Keeps the scanned number in tvHWBNo, from which any row's + button can still
		            // read it.
		            tvHWBNo.setText(contents);
       	
			       }		        
	    	} 
	    	else if (resultCode == Activity.RESULT_CANCELED && data != null) {
	    		String error = data.getStringExtra(ZBarConstants.ERROR_INFO);
	    		
				if (!TextUtils.isEmpty(error)) {
				    Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
				}
			}
	    		     
    	}
    }
    
    public void onNothingSelected(AdapterView<?> arg0) {

    }
    
	 /**
	  * Performs the HTTP request off the main thread; the callers block on get() for its result.
	  */
	 private class GetJSONTask extends AsyncTask<String, JSONArray, JSONArray> {
	
		private JSONArray resp;
		@Override
	    protected JSONArray doInBackground(String... urls) {
			try {
				for (String url : urls) {		           
					resp =  getHttpConnection(url);	           
				}
				return resp;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        return resp;
	    }
		
		@Override
	    protected void onPostExecute(JSONArray result) {
	    }
		
		@Override
	    protected void onProgressUpdate(JSONArray... progress) {
		}
	 
		//Background Code
		private JSONArray getHttpConnection(String urlString) throws IOException, JSONException {
			json = new JSONObject();
			// The 2 is only an initial capacity; the list grows to hold five parameters for a
			// dispatch upload.
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			
			if(urlString.endsWith("dispatchBooking1.htm")) {
				
				// The list is sent in its toString form, for example "[rec1, rec2]".
				params.add(new BasicNameValuePair("bookings", bookingNos + ""));
				params.add(new BasicNameValuePair("username", Constants.USERNAME));
                params.add(new BasicNameValuePair("imei", Constants.IMEI));
                params.add(new BasicNameValuePair("latitude", Constants.LATITUDE));
                params.add(new BasicNameValuePair("longitude", Constants.LONGITUDE));
		    	
		    	json = jParser.makeHttpRequest(urlString, "POST", params);
		    	
	            try {		    		
	            	// A null response from makeHttpRequest throws NullPointerException here; it is
	            	// caught, and the method goes on to return null. A missing "isUpdated" key
	            	// instead throws JSONException up to doInBackground.
	            	return json.getJSONArray("isUpdated");
				} catch (NullPointerException e) {
					System.out.println("dispatchBooking1 NULL");
				}
			} 
			else if(urlString.endsWith("acknowledgeBooking.htm")) {
				
				params.add(new BasicNameValuePair("bookings", bookingAcknowledges + ""));
				params.add(new BasicNameValuePair("username", Constants.USERNAME));
                params.add(new BasicNameValuePair("imei", Constants.IMEI));
		    	
		    	json = jParser.makeHttpRequest(urlString, "POST", params);
		    	
	            try {		    		
	            	return json.getJSONArray("isUpdated");
				} catch (NullPointerException e) {
					System.out.println("acknowledge booking NULL");
				}
			}
	    	return null;
	    }  	 
	}
	 
		/**
		 * Offers to open the location settings. Neither choice resumes the action that was
		 * interrupted; the user has to start it again.
		 */
		private void buildAlertMessageNoGps() {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
		            .setCancelable(false)
		            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		            	public void onClick(final DialogInterface dialog, final int id) {
		            		startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		                }
		            })
		            		            
		    		.setNegativeButton("No", new DialogInterface.OnClickListener() {
		                public void onClick(final DialogInterface dialog, final int id) {
		                	Toast.makeText(getApplicationContext(), "GPS must enable to Continue", Toast.LENGTH_LONG).show();
		        			dialog.cancel();
		        		}
		    		});
		    final AlertDialog alert = builder.create();
		    alert.show();
		}
		
		/**
		 * Draws route rows from the routeValues field by position. Every call inflates a new view,
		 * ignoring the view offered for reuse.
		 */
		private class MyAdapter1 extends ArrayAdapter<String> {
	         public MyAdapter1(Context ctx, int txtViewResourceId, String[] objects) {
	            super(ctx, txtViewResourceId, objects);
	         }

	         @Override
	         public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
	            return getCustomView(position, cnvtView, prnt);
	         }
	         
	         @Override
	         public View getView(int pos, View cnvtView, ViewGroup prnt) {
	            return getCustomView(pos, cnvtView, prnt);
	         }
	         
	         public View getCustomView(int position, View convertView, ViewGroup parent) {
	            View mySpinner = getLayoutInflater().inflate(R.layout.route_spinner, parent, false);
	            TextView main_text = (TextView) mySpinner.findViewById(R.id.route_main_seen);
	            main_text.setText(routeValues[position]);
	                        
	            return mySpinner;      
	         }
	         
	      }
		
		/**
		 * Shows a status code with its operation name underneath, read from spinnerValues and
		 * spinnerSubs at the same position.
		 */
		private class MyAdapter extends ArrayAdapter<String> {
	         public MyAdapter(Context ctx, int txtViewResourceId, String[] objects) {
	            super(ctx, txtViewResourceId, objects);
	         }

	         @Override
	         public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
	            return getCustomView(position, cnvtView, prnt);
	         }
	         @Override
	         public View getView(int pos, View cnvtView, ViewGroup prnt) {
	            return getCustomView(pos, cnvtView, prnt);
	         }
	         public View getCustomView(int position, View convertView, ViewGroup parent) {
	            View mySpinner = getLayoutInflater().inflate(R.layout.custom_spinner, parent, false);
	            TextView main_text = (TextView) mySpinner.findViewById(R.id.text_main_seen);
	            main_text.setText(spinnerValues[position]);
	            TextView sub_text = (TextView) mySpinner.findViewById(R.id.sub_text_seen);
	            sub_text.setText(spinnerSubs[position]);
	            
	            return mySpinner;      
	         }
	         
	      }
		
		/**
		 * Same two-line layout as MyAdapter, reading from the OK/PPU short-list arrays, so
		 * positions follow the short list rather than the full one.
		 */
		private class CompletedVarianceAdapter extends ArrayAdapter<String> {
	         public CompletedVarianceAdapter(Context ctx, int txtViewResourceId, String[] objects) {
	            super(ctx, txtViewResourceId, objects);
	         }

	         @Override
	         public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
	            return getCustomView(position, cnvtView, prnt);
	         }
	         @Override
	         public View getView(int pos, View cnvtView, ViewGroup prnt) {
	            return getCustomView(pos, cnvtView, prnt);
	         }
	         public View getCustomView(int position, View convertView, ViewGroup parent) {
	            View mySpinner = getLayoutInflater().inflate(R.layout.custom_spinner, parent, false);
	            TextView main_text = (TextView) mySpinner.findViewById(R.id.text_main_seen);
	            main_text.setText(okVarianceCodeSpinner[position]);
	            TextView sub_text = (TextView) mySpinner.findViewById(R.id.sub_text_seen);
	            sub_text.setText(okVarianceNameSpinner[position]);
	            
	            return mySpinner;      
	         }
	      }
	
}
