/*
 * Shows the booking and house waybill details for the HWB number passed in the launching Intent
 * and lets the user choose a destination station and an item product, then uploads those choices
 * after a PIN check. onCreate calls showBookingDetails, which reads the HWB, its booking link and
 * the booking from local data sources, fills the station and product arrays, and builds the table
 * with two picker dialogs. submit opens accessPin, which copies the form values into static
 * Constants fields and calls savePreAlert. savePreAlert runs GetJSONTask and waits for the server
 * reply; on "success" it updates the local HWB row and moves to the dashboard. The spinner arrays
 * are shared by the adapters and the dialog handlers, and the Constants fields carry the form
 * values to the background task.
 */
package mds.itrc.com.bookingdispatchmobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import mds.itrc.com.bookingdispatchmobile.R;
import mds.itrc.com.bookingdispatchmobile.dao.BookingDataSource;
import mds.itrc.com.bookingdispatchmobile.dao.ProductDataSource;
import mds.itrc.com.bookingdispatchmobile.dao.StationDataSource;
import mds.itrc.com.bookingdispatchmobile.dao.UserDataSource;
import mds.itrc.com.bookingdispatchmobile.domain.Booking;
import mds.itrc.com.bookingdispatchmobile.domain.BookingHWB;
import mds.itrc.com.bookingdispatchmobile.domain.HWB;
import mds.itrc.com.bookingdispatchmobile.domain.Product;
import mds.itrc.com.bookingdispatchmobile.domain.Station;
import mds.itrc.com.bookingdispatchmobile.domain.User;
import mds.itrc.com.bookingdispatchmobile.manager.JSONParser;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EncodeHWBActivity extends Activity {


    /**
     * Each data source is opened right before a single call and closed right after, so none stays
     * open between methods.
     */
    BookingDataSource bookingDatasource;
    StationDataSource stationDataSource;
    ProductDataSource productDataSource;
    UserDataSource userDataSource;

    /**
     * Alias of this activity, used inside the anonymous listeners below, where `this` would refer
     * to the listener object rather than to the activity.
     */
    Context context = this;
    /**
     * Reassigned on the background thread by getHttpConnection to hold the last parsed server
     * reply.
     */
    JSONObject json;
    /**
     * Replaced by the task result in savePreAlert and read at index 0 for the status object.
     */
    JSONArray mainJsonArray = new JSONArray();
    /**
     * Static, so one value is shared by every instance of this activity; it holds the endpoint
     * name that is appended to Constants.URLPATH.
     */
    private static String METHOD = "";

    JSONParser jParser=new JSONParser();
    /**
     * Longest wait, in milliseconds, for the server's reply on the main thread.
     */
    private int uploadTimeout = 4000;

    /**
     * Filled from the "hwbNo" Intent extra in onCreate; showBookingDetails uses it as the lookup
     * key for the HWB.
     */
    private String hwbNo = "";
    /**
     * Kept as fields because accessPin and savePreAlert read these views after showBookingDetails
     * has built them; tvHwbId is hidden and holds the local HWB row id as text.
     */
    TextView tvHWBNo;
    TextView tvHwbId;
    TextView tvBookingNo;
    /**
     * Picker fields: gaining focus opens a dialog, and only a value confirmed in that dialog is
     * written back; accessPin reads their text on submit.
     */
    EditText etDestinationStation;
    EditText etItemProduct;
    LinearLayout form;
    /**
     * Parallel arrays with index 0 left empty and index n holding the code and the name of the
     * n-th station; for three stations both have length 4 and indexes 1 to 3 are filled.
     */
    String[] spinnerValues;
    String[] spinnerSubs;
    /**
     * Laid out like spinnerValues, holding product names after an empty entry at index 0.
     */
    String[] productValues;
    TableLayout bookingTable;
    /**
     * Characters rejected by the input filter on the picker text boxes.
     */
    private String blockCharacterSet = ";~";

    //Adapter=========================================

    ArrayAdapter<String>  dataAdapter;
    /**
     * dataAdapter backs the station spinner and dataAdapter1 the product spinner; both are created
     * in showBookingDetails, and their getPosition calls locate entries by exact string.
     */
    ArrayAdapter<String>  dataAdapter1;

    //================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before the findViewById lookups of form and bookingTable, which
        // otherwise return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encode_hwb);

        form = (LinearLayout) findViewById(R.id.form);

        bookingDatasource = new BookingDataSource(this);
        stationDataSource = new StationDataSource(this);
        productDataSource = new ProductDataSource(this);
        userDataSource = new UserDataSource(this);

        bookingTable = (TableLayout) findViewById(R.id.bookingTable);

        // The launching Intent must carry a "hwbNo" string extra; getExtras returns null when it
        // has no extras, and the next line would then throw.
        Bundle bundle = getIntent().getExtras();

        hwbNo = bundle.getString("hwbNo");


        // Needs hwbNo, so it runs only after the extra has been read.
        showBookingDetails();
    }

    /**
     * Resolves the HWB, its booking link and its booking in three chained lookups, loads every
     * station and product, and builds eight table rows: read-only booking data, a station field
     * and a product field. It also fills the spinner arrays and attaches the focus listeners that
     * open the picker dialogs, so it must run once per layout.
     */
    public void showBookingDetails(){

        //getBookingByHWBNo
        bookingDatasource.open();
        // The result is dereferenced straight away, so an HWB with this number must exist in the
        // local database.
        HWB hwb = bookingDatasource.getHWBByHWBNoNotEncode(hwbNo);
        bookingDatasource.close();

        System.out.println("HWB:::"+" ---" + hwb.getHwbNo());

        bookingDatasource.open();
        // The chain runs HWB id, then the link record, then its booking id, then the Booking; each
        // step needs the one before it.
        BookingHWB bookingHWB = bookingDatasource.getBookingHWBByHwbId(hwb.getId());
        bookingDatasource.close();

        bookingDatasource.open();
        Booking booking = bookingDatasource.getBookingById(bookingHWB.getBookingId());
        bookingDatasource.close();

        stationDataSource.open();
        List list = stationDataSource.getAllStations();
        stationDataSource.close();

        productDataSource.open();
        List productList = productDataSource.getAllProducts();
        productDataSource.close();

        List stationList=new ArrayList();

        List productNameList= new ArrayList();
        TableRow trBookingNo=new TableRow(context);
        TableRow trHwbNo=new TableRow(context);
        TableRow trAccountNo=new TableRow(context);
        TableRow trShipper=new TableRow(context);
        TableRow trAccountName=new TableRow(context);
        TableRow trDestination=new TableRow(context);
        TableRow trDestinationStation=new TableRow(context);
        TableRow trItemProduct=new TableRow(context);

        // Focus is parked on the form container, and both dialogs hand focus back to it, so
        // tapping a field again counts as a new focus gain and reopens its picker.
        form.requestFocus();

        TextView tvBookingNoLbl=new TextView(context);
        tvBookingNo=new TextView(context);
        tvHwbId=new TextView(context);
        TextView tvHwbNoLbl=new TextView(context);
        tvHWBNo= new TextView(context);
        TextView tvAccountNoLbl=new TextView(context);
        TextView tvAccountNo=new TextView(context);
        TextView tvShipper=new TextView(context);
        TextView tvAccountNameLbl=new TextView(context);
        TextView tvAccountName=new TextView(context);
        TextView tvDestination=new TextView(context);
        TextView tvDestinationStationLbl=new TextView(context);
        etDestinationStation=new EditText(context);
        TextView tvItemProductLbl=new TextView(context);
        etItemProduct=new EditText(context);


        tvBookingNoLbl.setText("Booking Reference Number:");
        tvBookingNoLbl.setTypeface(tvBookingNoLbl.getTypeface(), Typeface.BOLD);
        tvBookingNoLbl.setTextColor(Color.BLACK);
        tvBookingNoLbl.setPadding(10, 0, 0, 5);
        tvBookingNo.setText(booking.getBookingNo());
        tvBookingNo.setTypeface(tvBookingNo.getTypeface(), Typeface.BOLD);
        tvBookingNo.setTextColor(Color.BLACK);
        tvBookingNo.setPadding(10, 0, 0, 5);
        // Stored as text and hidden with GONE; savePreAlert parses it back to an int to update the
        // local row after a successful upload.
        tvHwbId.setText(hwb.getId()+"");
        tvHwbId.setVisibility(View.GONE);
        tvHwbNoLbl.setText("HWB No.:");
        tvHwbNoLbl.setTypeface(tvHwbNoLbl.getTypeface(), Typeface.BOLD);
        tvHwbNoLbl.setTextColor(Color.BLACK);
        tvHwbNoLbl.setPadding(10, 0, 0, 5);
        tvHWBNo.setText(hwb.getHwbNo());
        tvHWBNo.setTypeface(tvHWBNo.getTypeface(), Typeface.BOLD);
        tvHWBNo.setTextColor(Color.BLACK);
        tvHWBNo.setPadding(10, 0, 0, 5);
        tvAccountNoLbl.setText("Account No.");
        tvAccountNoLbl.setTypeface(tvAccountNameLbl.getTypeface(), Typeface.BOLD);
        tvAccountNoLbl.setTextColor(Color.BLACK);
        tvAccountNoLbl.setPadding(10, 0, 0, 5);
        tvAccountNo.setText(booking.getAccountNo());
        tvAccountNo.setTypeface(tvAccountNo.getTypeface(), Typeface.BOLD);
        tvAccountNo.setTextColor(Color.BLACK);
        tvAccountNo.setPadding(10, 0, 0, 5);
        tvShipper.setText("Shipper Details");
        tvShipper.setTypeface(tvShipper.getTypeface(), Typeface.BOLD);
        tvShipper.setTextColor(Color.BLACK);
        tvShipper.setPadding(10, 0, 0, 5);
        tvAccountNameLbl.setText("Account Name:");
        tvAccountNameLbl.setTypeface(tvAccountNameLbl.getTypeface(), Typeface.BOLD);
        tvAccountNameLbl.setTextColor(Color.BLACK);
        tvAccountNameLbl.setPadding(10, 0, 0, 5);
        tvAccountName.setText(booking.getAccountName());
        tvAccountName.setTypeface(tvAccountName.getTypeface(), Typeface.BOLD);
        tvAccountName.setTextColor(Color.BLACK);
        tvAccountName.setPadding(10, 0, 0, 5);
        tvDestination.setText("Destination Details");
        tvDestination.setTypeface(tvDestination.getTypeface(), Typeface.BOLD);
        tvDestination.setTextColor(Color.BLACK);
        tvDestination.setPadding(10, 0, 0, 5);
        tvDestinationStationLbl.setText("Destination Station:");
        tvDestinationStationLbl.setTypeface(tvDestinationStationLbl.getTypeface(), Typeface.BOLD);
        tvDestinationStationLbl.setTextColor(Color.BLACK);
        tvDestinationStationLbl.setPadding(10, 0, 0, 5);

        // len counts filled slots; the pre-increment writes from index 1, so index 0 keeps the
        // empty entry used to mean "nothing chosen".
        int len=0;
        spinnerValues = new String[list.size()+1];
        spinnerSubs = new String[list.size()+1];
        spinnerValues[0] = "";
        spinnerSubs[0] = "";
        stationList.add("");

        for(Iterator i = list.iterator(); i.hasNext();) {
            Station item = (Station) i.next();
            stationList.add(item.getCode()) ;
            spinnerValues[++len] = item.getCode();
            spinnerSubs[len] = item.getName();
        }

        // MyAdapter draws each position from spinnerValues and spinnerSubs; the array passed here
        // is what getPosition searches.
        dataAdapter =new MyAdapter(context,R.layout.station_spinner, spinnerValues);

        etDestinationStation.setTextColor(Color.BLACK);
        etDestinationStation.setPadding(10, 0, 0, 5);
        // The keyboard shows a Done action, and in landscape no full-screen extract editor opens.
        etDestinationStation.setImeOptions(EditorInfo.IME_ACTION_DONE |
                EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etDestinationStation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Acts only when focus is gained; losing focus does nothing.
                if(b){
                    final AlertDialog.Builder stationBuilder = new AlertDialog.Builder(context);
                    // Not cancelable, so the back key and outside taps leave it open; only Cancel
                    // or a valid Done closes it.
                    stationBuilder.setCancelable(false);
                    stationBuilder.setTitle("Destination Station");

                    final LinearLayout stationLayout=new LinearLayout(context);
                    stationLayout.setOrientation(LinearLayout.VERTICAL);
                    stationLayout.setFocusable(true);

                    final TextView tvCode=new TextView(context);
                    final EditText codeText=new EditText(context);
                    final Spinner codeSpin=new Spinner(context);

                    tvCode.setText("Station Code");
                    tvCode.setGravity(Gravity.CENTER);
                    codeText.setGravity(Gravity.CENTER);
                    // The keyboard suggests capitals, and the filter blocks the characters in
                    // blockCharacterSet.
                    codeText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                    codeText.setFilters(new InputFilter[]{filter});
                    // The dialog starts from the current field value. The codeSpin.setSelection
                    // call below selects the matching spinner entry, and an unmatched value falls
                    // to whatever getPosition returns for a missing item.
                    codeText.setText(etDestinationStation.getText());
                    codeText.setOnKeyListener(new View.OnKeyListener() {

                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {

                            // Only the key-down event is handled, so one Enter press runs the
                            // lookup once instead of once for down and again for up.
                            if (event.getAction() != KeyEvent.ACTION_DOWN)
                                return false;

                            if (keyCode == KeyEvent.KEYCODE_ENTER) {

                                boolean found=false;
                                String code = codeText.getText().toString().trim();
                                codeText.setText(code);
                                String toReturn = "";
                                // Match ignoring case, then show the stored spelling; typing "mnl"
                                // when the list holds "MNL" leaves "MNL" in the box. Empty input
                                // matches the blank entry at index 0, so Enter on an empty box
                                // counts as found.
                                for (String w : spinnerValues) {
                                    if(code.toUpperCase().equals(w.toUpperCase())){
                                        found=true;
                                        toReturn=w;
                                        codeText.setText(toReturn);
                                        break;
                                    }
                                }
                                if (!found) {
                                    codeText.setText("");
                                    // The blank entry sits at index 0, so this resets the spinner
                                    // to "nothing chosen".
                                    codeSpin.setSelection(dataAdapter.getPosition(""));
                                    Toast.makeText(context, "Code not found.", Toast.LENGTH_LONG).show();
                                }else{
                                    codeSpin.setSelection(dataAdapter.getPosition(toReturn));
                                }
                                // Returning true consumes Enter so the key is not passed on to the
                                // text box.
                                return true;
                            }

                            return false;
                        }
                    });
                    // The adapter must be set before the setSelection call below, or there is
                    // nothing to select.
                    codeSpin.setAdapter(dataAdapter);

                    codeSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Choosing a spinner entry copies its code into the text box; typed
                            // text moves the spinner only through the Enter and Done handlers.
                            codeText.setText(adapterView.getSelectedItem().toString());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    codeSpin.setSelection(dataAdapter.getPosition(etDestinationStation.getText().toString()));

                    final TextView tvSpace=new TextView(context);
                    tvSpace.setGravity(Gravity.CENTER);
                    tvSpace.setText("");

                    stationLayout.addView(tvCode);
                    stationLayout.addView(codeText);
                    stationLayout.addView(codeSpin);
                    stationLayout.addView(tvSpace);
                    stationBuilder.setView(stationLayout);
                    stationBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            form.requestFocus();
                        }
                    });
                    // A null listener here, with the real one attached to the button after show,
                    // keeps the dialog open when the code is not found; getButton returns null
                    // before show, so the order matters.
                    stationBuilder.setPositiveButton("Done", null);

                    final AlertDialog stationDialog = stationBuilder.create();
                    stationDialog.show();

                    stationDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            String code = codeText.getText().toString().trim();
                            // Confirming an empty box clears the destination field and closes the
                            // dialog, so the station can be left blank.
                            if(code.equals("")){
                                etDestinationStation.setText("");
                                form.requestFocus();
                                stationDialog.dismiss();
                            }
                            else {

                                boolean found=false;
                                codeText.setText(code);
                                String toReturn = "";
                                for (String c : spinnerValues) {
                                    // Same case-insensitive match as the Enter handler; only a
                                    // matched value reaches etDestinationStation.
                                    if(code.toUpperCase().equals(c.toUpperCase())){
                                        found=true;
                                        toReturn=c;
                                        codeText.setText(toReturn);
                                        break;
                                    }
                                }
                                if (found) {
                                    codeSpin.setSelection(dataAdapter.getPosition(toReturn));
                                    etDestinationStation.setText(toReturn);
                                    stationDialog.dismiss();
                                    form.requestFocus();
                                } else {
                                    codeText.setText("");
                                    codeSpin.setSelection(dataAdapter.getPosition(""));
                                    Toast.makeText(context, "Code not found.", Toast.LENGTH_LONG).show();
                                }
                            }

                        }
                    });


                }
            }
        });
        tvItemProductLbl.setText("Item Product:");
        tvItemProductLbl.setTypeface(tvItemProductLbl.getTypeface(), Typeface.BOLD);
        tvItemProductLbl.setTextColor(Color.BLACK);
        tvItemProductLbl.setPadding(10, 0, 20, 5);
        etItemProduct.setTextColor(Color.BLACK);
        etItemProduct.setPadding(10, 0, 20, 5);
        etItemProduct.setImeOptions(EditorInfo.IME_ACTION_DONE|  EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // len is reused for products and reset to 0 so that filling again starts at index 1.
        len=0;
        productValues = new String[productList.size()+1];
        productValues[0] = "";
        productNameList.add("");

        for (Iterator i = productList.iterator(); i.hasNext(); ) {
            Product item = (Product) i.next();
            productNameList.add(item.getName()) ;
            productValues[++len] = item.getName();
        }

        // MyAdapter1 draws each position from productValues with no subtitle.
        dataAdapter1 =new MyAdapter1(context, R.layout.product_spinner, productValues);

        etItemProduct.setTextColor(Color.BLACK);
        // These calls repeat the setup above; padding ends up as (10, 0, 0, 5), since the later
        // call wins.
        etItemProduct.setPadding(10, 0, 0, 5);
        etItemProduct.setImeOptions(EditorInfo.IME_ACTION_DONE|  EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Product picker that mirrors the station dialog, with one difference: names match
        // exactly, including case, in the Enter key handler and in the Done button's handler.
        etItemProduct.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){

                    final AlertDialog.Builder productBuilder = new AlertDialog.Builder(context);
                    productBuilder.setCancelable(false);
                    productBuilder.setTitle("Item Product");

                    final LinearLayout productLayout=new LinearLayout(context);
                    productLayout.setOrientation(LinearLayout.VERTICAL);
                    productLayout.setFocusable(true);

                    final TextView tvName=new TextView(context);
                    final EditText nameText=new EditText(context);
                    final Spinner nameSpin=new Spinner(context);

                    tvName.setText("Product Name");
                    tvName.setGravity(Gravity.CENTER);
                    nameText.setGravity(Gravity.CENTER);
                    // Plain text with no capital-letters flag, matching the case-sensitive lookups
                    // below.
                    nameText.setInputType(InputType.TYPE_CLASS_TEXT);
                    nameText.setFilters(new InputFilter[]{filter});
                    nameText.setText(etItemProduct.getText());
                    nameText.setOnKeyListener(new View.OnKeyListener() {

                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {

                            if (event.getAction() != KeyEvent.ACTION_DOWN)
                                return false;

                            if (keyCode == KeyEvent.KEYCODE_ENTER) {

                                boolean found=false;
                                String name = nameText.getText().toString().trim();
                                nameText.setText(name);
                                String toReturn = "";
                                for (String p : productValues) {
                                    if(name.equals(p)){
                                        found=true;
                                        toReturn=p;
                                        nameText.setText(toReturn);
                                        break;
                                    }
                                }
                                if (!found) {
                                    nameText.setText("");
                                    // Resets the product spinner to the blank entry at index 0.
                                    nameSpin.setSelection(dataAdapter1.getPosition(""));
                                    Toast.makeText(context, "Product not found.", Toast.LENGTH_LONG).show();
                                }else{
                                    nameSpin.setSelection(dataAdapter1.getPosition(toReturn));
                                }
                                return true;
                            }

                            return false;
                        }
                    });
                    nameSpin.setAdapter(dataAdapter1);

                    nameSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            nameText.setText(adapterView.getSelectedItem().toString());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    nameSpin.setSelection(dataAdapter1.getPosition(etItemProduct.getText().toString()));

                    final TextView tvSpace=new TextView(context);
                    tvSpace.setGravity(Gravity.CENTER);
                    tvSpace.setText("");

                    productLayout.addView(tvName);
                    productLayout.addView(nameText);
                    productLayout.addView(nameSpin);
                    productLayout.addView(tvSpace);
                    productBuilder.setView(productLayout);
                    productBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            form.requestFocus();
                        }
                    });
                    productBuilder.setPositiveButton("Done", null);

                    final AlertDialog productDialog = productBuilder.create();
                    productDialog.show();

                    // Attached after show for the same reason as the station dialog's Done button:
                    // a name that is not found keeps the dialog open.
                    productDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            String name = nameText.getText().toString().trim();
                            // Empty input clears the product field and closes the dialog, so the
                            // product can be left blank.
                            if(name.equals("")){
                                etItemProduct.setText("");
                                form.requestFocus();
                                productDialog.dismiss();
                            }
                            else {

                                boolean found=false;
                                nameText.setText(name);
                                String toReturn = "";
                                for (String p : productValues) {
                                    if(name.equals(p)){
                                        found=true;
                                        toReturn=p;
                                        nameText.setText(toReturn);
                                        break;
                                    }
                                }

                                if (found) {
                                    nameSpin.setSelection(dataAdapter1.getPosition(toReturn));
                                    etItemProduct.setText(toReturn);
                                    productDialog.dismiss();
                                    form.requestFocus();
                                } else {
                                    nameText.setText("");
                                    nameSpin.setSelection(dataAdapter1.getPosition(""));
                                    Toast.makeText(context, "Product not found.", Toast.LENGTH_LONG).show();
                                }
                            }

                        }
                    });

                }
            }
        });

        trBookingNo.addView(tvBookingNoLbl);
        trBookingNo.addView(tvBookingNo);
        // The hidden id view rides in the booking row only so that it belongs to the view tree.
        trBookingNo.addView(tvHwbId);
        trHwbNo.addView(tvHwbNoLbl);
        trHwbNo.addView(tvHWBNo);
        trAccountNo.addView(tvAccountNoLbl);
        trAccountNo.addView(tvAccountNo);
        trShipper.addView(tvShipper);
        trAccountName.addView(tvAccountNameLbl);
        trAccountName.addView(tvAccountName);
        trDestination.addView(tvDestination);
        trDestinationStation.addView(tvDestinationStationLbl);
        trDestinationStation.addView(etDestinationStation);
        trItemProduct.addView(tvItemProductLbl);
        trItemProduct.addView(etItemProduct);

        // The order of these calls sets the order of the rows on screen, from top to bottom.
        bookingTable.addView(trBookingNo);
        bookingTable.addView(trHwbNo);
        bookingTable.addView(trAccountNo);
        bookingTable.addView(trShipper);
        bookingTable.addView(trAccountName);
        bookingTable.addView(trDestination);
        bookingTable.addView(trDestinationStation);
        bookingTable.addView(trItemProduct);

    }

    /**
     * Takes a View so it can serve as a click handler; the view is not used, and the work starts
     * at the PIN dialog.
     */
    public void submit(View v){
        accessPin();
    }

    /**
     * Checks connectivity, then uploads the form through GetJSONTask after a short delay; on
     * success it records the choices locally and moves to the dashboard. Every handled outcome,
     * online or offline, ends by finishing and restarting this activity.
     */
    public void savePreAlert(){

        if  (isConnectedToInternet()){

            // Built on the thread that runs the click, so the runnable runs on the UI thread and
            // the get call below blocks that thread until the reply comes or the timeout passes.
            final Handler handler = new Handler();
            // The delay matters for ordering. accessPin calls this method before it copies the form
            // values into the Constants fields, and the task reads those fields only when the
            // runnable runs 500 ms later.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // getHttpConnection builds the request body only for a URL ending with this
                    // name.
                    METHOD = "encodeHWB.htm";
                    GetJSONTask jsonTask = new GetJSONTask();
                    jsonTask.execute(new String[] { Constants.URLPATH + METHOD });

                    try {
                        // get() waits for the background task to finish, for uploadTimeout at
                        // most, and returns its result. That result is null when the request
                        // failed or returned no "success" array, and the next line then throws
                        // the NullPointerException caught below.
                        mainJsonArray = jsonTask.get(uploadTimeout, TimeUnit.MILLISECONDS);

                        // The reply's first object carries a "success" field; a reply of
                        // [{"success":"success"}] counts as saved, and any other string is
                        // reported as a duplicate HWB.
                        JSONObject jsonObject = mainJsonArray.getJSONObject(0);
                        String result = jsonObject.getString("success");
                        System.out.println("IS SUCCESS:: " + result);

                        if(result.equals("success")){
                            Toast.makeText(context, "HWB is successfully saved.", Toast.LENGTH_LONG).show();

                            // Reads back the local row id that showBookingDetails stored in the
                            // hidden view.
                            int id = Integer.parseInt(tvHwbId.getText().toString());

                            bookingDatasource.open();
                            // Saves the uploaded station and product on the local HWB row, taken
                            // from the Constants fields rather than the form, which accessPin has
                            // already cleared.
                            bookingDatasource.updateHWB(id, Constants.DESTINATION_STATION, Constants.ITEM_PRODUCT, 1);
                            bookingDatasource.close();

                            // This inner handler shadows the outer one. Its runnable fires 100 ms
                            // later, after the current runnable has already finished and restarted
                            // this activity, and it then opens the dashboard.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    changeActivity();
                                }
                            }, 100);
                        }
                        else{
                            Toast.makeText(context, "HWB is already exist.", Toast.LENGTH_LONG).show();
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Added Failed.", Toast.LENGTH_LONG).show();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Added Failed.", Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Added Failed.", Toast.LENGTH_LONG).show();
                    } catch (TimeoutException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Unable to connect to server due to poor connection.", Toast.LENGTH_LONG).show();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Unable to connect to server due to poor connection.", Toast.LENGTH_LONG).show();
                    }

                    // Reopens this screen with the same Intent and extras, so the form reloads
                    // from the database; this runs after success as well as after each caught
                    // error.
                    finish();
                    startActivity(getIntent());
                }
            }, 500); // execute in 500 ms
        }
        else {
            // Offline: nothing is sent, and the screen restarts at once.
            Toast.makeText(context, "Check Internet Connection.", Toast.LENGTH_LONG).show();
            finish();
            startActivity(getIntent());
        }

    }

    /**
     * Starts the dashboard with a plain Intent; this activity is not finished here.
     */
    public void changeActivity(){


        Intent intent = new Intent(this,  DashboardActivity.class);
        startActivity(intent);

    }

    /**
     * Shows a PIN dialog for the stored user. On a matching PIN it starts savePreAlert, copies the
     * booking, HWB, station and product values into the static Constants fields, clears the two
     * picker fields and closes the dialog. A wrong PIN clears the entry and keeps the dialog open.
     */
    private void accessPin() {
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle("Access");

        final LinearLayout alertLayout=new LinearLayout(context);
        alertLayout.setOrientation(LinearLayout.VERTICAL);
        userDataSource.open();
        // The result is dereferenced below, so a user record must already exist locally.
        final User user = userDataSource.getUser();
        userDataSource.close();

        final TextView welcome=new TextView(this);
        final TextView tvPin=new TextView(this);
        final EditText pinText=new EditText(context);

        welcome.setText("Hi! "+user.getName());
        welcome.setGravity(Gravity.LEFT);
        // Set as soon as the dialog is built, before any PIN is checked.
        Constants.USERNAME = user.getUsername();

        tvPin.setText("PIN");
        tvPin.setGravity(Gravity.CENTER);
        pinText.setGravity(Gravity.CENTER|Gravity.CENTER_HORIZONTAL);
        // Digits only, masked as a password.
        pinText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pinText.setTransformationMethod(PasswordTransformationMethod.getInstance());

        final TextView tvSpace=new TextView(this);
        tvSpace.setGravity(Gravity.CENTER);
        tvSpace.setText("");

        alertLayout.addView(welcome);
        alertLayout.addView(tvPin);
        alertLayout.addView(pinText);
        alertLayout.addView(tvSpace);
        alertBuilder.setView(alertLayout);
        alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        // Null here, and the handler is attached after show, so a wrong or empty PIN leaves the
        // dialog open.
        alertBuilder.setPositiveButton("Enter", null);

        final AlertDialog dialog = alertBuilder.create();
        // Called before show; the size passed is in pixels.
        dialog.getWindow().setLayout(10, 10);
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!pinText.getText().toString().equals("")){
                    // The PIN is compared as a plain string against the stored one, so leading
                    // zeros count: "0123" does not match "123".
                    if(user.getPin().equals(pinText.getText().toString())){
                        savePreAlert();
                        String hwbNo = tvHWBNo.getText().toString();
                        String bookingNo = tvBookingNo.getText().toString();
                        String destinationStation = etDestinationStation.getText().toString();
                        String itemProduct = etItemProduct.getText().toString();

                        // These static fields are the only copy of the form values once the two
                        // fields are cleared below; getHttpConnection and the local update both
                        // read them.
                        Constants.HWB_NO = hwbNo;
                        Constants.BOOKING_NO = bookingNo;
                        Constants.DESTINATION_STATION = destinationStation;
                        Constants.ITEM_PRODUCT = itemProduct;
                        etDestinationStation.setText("");
                        etItemProduct.setText("");
                        dialog.dismiss();

                    }else {
                        pinText.setText("");
                        Toast.makeText(context, "Invalid Pin", Toast.LENGTH_LONG).show();
                    }
                } else {

                    Toast.makeText(context, "Please enter your Pin", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing dashboard instance in the task
     * instead of stacking a new one on top.
     */
    public void gotoMainMenu(View view){
        Intent main = new Intent(context, DashboardActivity.class);

        main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(main, 0);
    }

    /**
     * Both the closed spinner and its drop-down list go through getCustomView, which inflates a
     * new row each time and reads the outer arrays by position. spinnerSubs must therefore be at
     * least as long as the adapter's array, which holds here because both are built in the same
     * loop.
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
        public View getCustomView(int pos, View convertView, ViewGroup parent) {
            LayoutInflater inflater=getLayoutInflater();
            // Passing the parent with false gives the row the parent's layout parameters without
            // attaching it, since the spinner attaches it itself.
            View mySpinner = inflater.inflate(R.layout.station_spinner, parent, false);
            TextView topTxt = (TextView) mySpinner.findViewById(R.id.text_main_seen);
            topTxt.setText(spinnerValues[pos]);

            TextView subTxt = (TextView) mySpinner.findViewById(R.id.sub_text_seen);
            subTxt.setText(spinnerSubs[pos]);
            return mySpinner;
        }
    }

    /**
     * Same rendering scheme as MyAdapter, with one text line taken from productValues.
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
        public View getCustomView(int pos, View convertView, ViewGroup parent) {
            LayoutInflater inflater=getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.product_spinner, parent, false);
            TextView topTxt = (TextView) mySpinner.findViewById(R.id.prod_main_seen);
            topTxt.setText(productValues[pos]);
            return mySpinner;
        }
    }

    /**
     * Returns true as soon as any network reports CONNECTED, and false when the manager is null,
     * the array is null or no network is connected.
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

    /**
     * Rejects an insertion when its whole text appears inside blockCharacterSet: typing ";" or "~"
     * returns empty text and drops the keystroke, while "A" returns null and is kept. An empty
     * source, as in a deletion, also passes the check, and the empty result leaves the deletion
     * unchanged.
     */
    private InputFilter filter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            if (source != null
                    && blockCharacterSet.contains(("" + source)))
                return "";
            return null;
        }
    };

    //EncodeHWBAsyncTask===================================================
    private class GetJSONTask extends
            AsyncTask<String, JSONArray, JSONArray> {
        /**
         * Holds the result for the last URL processed; it stays null when an exception ends the
         * request before the assignment.
         */
        private JSONArray resp;

        @Override
        protected JSONArray doInBackground(String... urls) {
            // IO and JSON errors are printed and swallowed here, so the caller's get returns null
            // instead of throwing ExecutionException.
            try {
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

        /**
         * Empty because savePreAlert reads the result through get on the UI thread.
         */
        @Override
        protected void onPostExecute(JSONArray result) {

        }

        @Override
        protected void onProgressUpdate(JSONArray... values) {

        }

        /**
         * Builds the POST body from the Constants fields set by accessPin and returns the "success"
         * array from the reply. Any other URL gets null without a request being made.
         */
        private JSONArray getHttpConnection(String url) throws IOException,
                JSONException {

            // Reset on each call, so a failed request cannot leave an older reply in place.
            json = new JSONObject();

            // The initial capacity is only a hint; the list grows to hold the five parameters
            // added below.
            List<NameValuePair> params = new ArrayList<NameValuePair>(2);

            if(url.endsWith("encodeHWB.htm")){

                params.add(new BasicNameValuePair("hwbNo", Constants.HWB_NO));
                System.out.println("HWB:::::::::" + Constants.HWB_NO);
                params.add(new BasicNameValuePair("bookingNo", Constants.BOOKING_NO));
                System.out.println("BOOKING NO:::::::::" + Constants.BOOKING_NO);
                params.add(new BasicNameValuePair("destinationStation", Constants.DESTINATION_STATION));
                System.out.println("DESTINATION STATION:::::::::" + Constants.DESTINATION_STATION);
                params.add(new BasicNameValuePair("itemProduct", Constants.ITEM_PRODUCT));
                System.out.println("ITEM PRODUCT:::::::::" + Constants.ITEM_PRODUCT);
                // Sent as a fixed value on every encode request.
                params.add(new BasicNameValuePair("preAlertHwbType", "Picked-up Shipment"));

                // A null reply makes the getJSONArray call below throw NullPointerException, which
                // returns null; a reply without a "success" array throws JSONException, which
                // doInBackground catches.
                json = jParser.makeHttpRequest(url, "POST", params);

                try {
                    return json.getJSONArray("success");
                }catch (NullPointerException nll){
                    System.out.println("encodeHWB NULL");
                    return null;
                }
            }
            return null;

        }

    }

}
