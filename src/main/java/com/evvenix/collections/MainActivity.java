/*
 * Runs a single screen where a logged-in user records an amount against a customer and shop, looks
 * up a customer's balance, and lists payment history for a date range and shop, each through a
 * form POST to a path appended to the stored domain. onCreate fills two shop spinners from stored
 * shop JSON, seeds the date fields and wires the buttons. Save and balance clicks pass a validator
 * before their request method runs; search sends without one. Each request method shows a progress
 * dialog, posts through the shared Volley queue and updates the views in its callbacks. The three
 * date pickers and most date formatters read or write one shared Calendar field.
 */
package com.evvenix.collections;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evvenix.collections.Utils.SharedPreferencesUserDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * user_shop1 supplies the shop for save and balance requests and carries the "Select shop"
     * placeholder; user_shop2 supplies the shop for the history search.
     */
    public Spinner user_shop1,user_shop2;
    public ImageButton save,check_balance,clear,clear2,search;
    public AutoCompleteTextView autoCompleteTextView,et_mobile_no;
    public EditText et_date,et_description;
    public EditText et_amount;
    public TextView response_msgs,top_user_id;
    public SharedPreferencesUserDetails userDetails;
    public RecyclerView recyclerView;
    /**
     * Replaced with a fresh list on every search response, then handed to a new Adapter.
     */
    public List<Alldata> alldataList;
    public Adapter adapter;
    /**
     * Shared by all three date pickers and by currentdate, updateLablefromDate and
     * updateLabletoDate. It starts at the moment the activity is created and only goes back to now
     * when a clear button replaces it.
     */
    public Calendar calendar = Calendar.getInstance();
    public EditText et_start_date,et_end_date;
    /**
     * Each request method puts a new dialog in this field. The callbacks dismiss whichever dialog
     * the field holds when they run.
     */
    ProgressDialog mProgressBar;
    /**
     * Holds the result of the last validation run. Each save or balance click overwrites it before
     * it is read.
     */
    boolean isAllFieldsChecked = false;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        userDetails = new SharedPreferencesUserDetails(MainActivity.this);
        // One queue serves every request of this screen and is stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(this);
        // If no user id is stored, this starts the login screen and finishes the activity, but the
        // rest of onCreate still runs on this instance.
        checkLoginornot(userDetails);
        LinearLayout mainLayout = findViewById(R.id.bottom_nav_linear_layout);
        // The bar is inflated with no parent and then appended to the bottom container.
        View myLayout = getLayoutInflater().inflate(R.layout.bottom_navigation_bar, null);
        mainLayout.addView(myLayout);

        ImageView imgHome = findViewById(R.id.home_icon);
        ImageView imgProfile = findViewById(R.id.profile_icon);
        ImageView imgLogout = findViewById(R.id.logout_icon);
        // navBAR gets the three icons and this activity; showBuilder is called once, right after.
        navBAR navmenu = new navBAR(imgHome, imgProfile, imgLogout, this);
        navmenu.showBuilder();

        save = findViewById(R.id.save);
        clear = findViewById(R.id.clear);
        check_balance = findViewById(R.id.check_balance);
        search = findViewById(R.id.search);
        clear2 = findViewById(R.id.clear2);
        autoCompleteTextView = findViewById(R.id.cus_tag);
        et_mobile_no = findViewById(R.id.mobile_no);
        user_shop1 = findViewById(R.id.shop1);
        et_date=findViewById(R.id.date);
        et_amount = findViewById(R.id.amount);
        et_description = findViewById(R.id.description);
        et_start_date = findViewById(R.id.start_date);
        et_end_date = findViewById(R.id.end_date);
        user_shop2 = findViewById(R.id.shop2);
        response_msgs = findViewById(R.id.response_msg);
        top_user_id = findViewById(R.id.top_user_id);
        // The stored tag is shown in the top bar.
        String logXtag = userDetails.getXtag();
        top_user_id.setText(logXtag);
        //Shop List
        List<String> top_shop = new ArrayList<String>();
        JSONArray jsonArray = null;
        try {
            // Stored shop details must be a JSON array of objects, each with a "shop_name" key. If
            // parsing fails, the exception is only printed and this spinner gets no adapter.
            jsonArray = new JSONArray(userDetails.getShopDetails());
            // looping through all shops
            top_shop.add(0, "Select shop");
            for (int i = 0; i < jsonArray.length(); i++) {
                String shop_name = jsonArray.getJSONObject(i).getString("shop_name");
                Log.d("TAG", "Shop Name - " +shop_name);
                top_shop.add(shop_name);
            }
            // Creating adapter for spinner
            ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_dropdown_item, top_shop);
            // attaching data adapter to spinner
            user_shop1.setAdapter(dataAdapter3);
            dataAdapter3.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //Shop List
        List<String> bottom_shop = new ArrayList<String>();
        JSONArray jsonArray1 = null;
        try {
            // The same stored text is parsed a second time for the search spinner, which has its
            // own list rules.
            jsonArray1 = new JSONArray(userDetails.getShopDetails());
            // With exactly one shop, the list holds only that shop, so a search always sends its
            // name. For example, a single stored shop "A" gives just "A".
            if (jsonArray1.length()==1){
                for (int i = 0; i < jsonArray1.length(); i++) {
                    String shop_name = jsonArray1.getJSONObject(i).getString("shop_name");
                    Log.d("TAG", "Shop Name - " +shop_name);
                    bottom_shop.add(shop_name);
                }
                // Creating adapter for spinner
                ArrayAdapter<String> dataAdapter4 = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_dropdown_item, bottom_shop);
                // attaching data adapter to spinner
                user_shop2.setAdapter(dataAdapter4);
                dataAdapter4.notifyDataSetChanged();
            } else {
                // looping through all shops
                bottom_shop.add(0, "All");
                for (int i = 0; i < jsonArray1.length(); i++) {
                    String shop_name = jsonArray1.getJSONObject(i).getString("shop_name");
                    Log.d("TAG", "Shop Name - " + shop_name);
                    bottom_shop.add(shop_name);
                }
                // Creating adapter for spinner
                ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_dropdown_item, bottom_shop);
                // attaching data adapter to spinner
                user_shop2.setAdapter(dataAdapter3);
                dataAdapter3.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The start date is today minus seven days and never comes from the shared calendar. The
        // end date and entry date format the shared calendar, which here is still the creation
        // time.
        updateLablefromDateprev7(et_start_date);
        updateLabletoDate(et_end_date);
        currentdate(et_date);
        et_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three pickers open from, and write back to, the single shared calendar.
                // Picking any date therefore changes where the other pickers open, until a clear
                // sets it back to today.
                new DatePickerDialog(MainActivity.this, fromDatePickerCurrentDate, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        //Pick end date
        et_end_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(MainActivity.this, fromDatePickertoDate, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        //Pick start date, opening a week back
        et_start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The initial day passed is the shared calendar's day of month minus seven, with
                // year and month left as they are.
                new DatePickerDialog(MainActivity.this, fromDatePickerfromDate, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)-7).show();
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoCompleteTextView.setText("");
                et_mobile_no.setText("");
                et_amount.setText("");
                et_description.setText("");
                // The shared calendar goes back to today, whatever date was last picked.
                calendar = Calendar.getInstance();
                currentdate(et_date);
                response_msgs.setText("");

                autoCompleteTextView.setError(null);
                et_mobile_no.setError(null);
                et_amount.setError(null);
                et_description.setError(null);
                // The spinner's item layout is a text view, so its selected view is cast to
                // TextView to clear the error mark placed by a validator.
                TextView errorText = (TextView) user_shop1.getSelectedView();
                errorText.setError(null);

                Toast.makeText(MainActivity.this, "Clear All Fields...", Toast.LENGTH_SHORT).show();
            }
        });
        clear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start date is always recomputed from today minus seven days. The end date
                // comes from the shared calendar, set back to today first.
                calendar = Calendar.getInstance();
                updateLablefromDateprev7(et_start_date);
                updateLabletoDate(et_end_date);
                Toast.makeText(MainActivity.this, "Clear All Fields...", Toast.LENGTH_SHORT).show();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs first, and it also clears old error marks. The field values are
                // read either way, but the request is sent only when validation passed.
                isAllFieldsChecked = validateforSaveAmount();
                String custag_val = autoCompleteTextView.getText().toString().trim();
                String mobileno_val= et_mobile_no.getText().toString().trim();
                String amount_val =et_amount.getText().toString().trim();
                // Validation has already rejected the placeholder, so this is a real shop name
                // when the request goes out.
                String shop_name_val =user_shop1.getSelectedItem().toString().trim();
                String date_val=et_date.getText().toString().trim();
                String desc_val =et_description.getText().toString().trim();

                if (isAllFieldsChecked) {
                    // The logged-in user id goes with the save so the server can record who
                    // collected the amount.
                    String log_userid =userDetails.getUid();
                    saveCustomerAmount(custag_val,mobileno_val,amount_val,shop_name_val,date_val,desc_val,log_userid);

                }

            }
        });
        check_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The balance check requires a tag or mobile and a shop, but no amount.
                isAllFieldsChecked = validateforChechBalance();
                String custag_val = autoCompleteTextView.getText().toString().trim();
                String mobileno_val= et_mobile_no.getText().toString().trim();
                String shop_name_val =user_shop1.getSelectedItem().toString().trim();

                if (isAllFieldsChecked) {
                   checkBalance(custag_val, mobileno_val,shop_name_val);
                }

            }
        });
        //Search button
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String log_userid = userDetails.getUid();
                String from_date_val = et_start_date.getText().toString().trim();
                String to_date_val = et_end_date.getText().toString().trim();
                String shop_name_val = user_shop2.getSelectedItem().toString().trim();

                // The list view is looked up here, before the request, because the response
                // callback uses the field.
                recyclerView = findViewById(R.id.mainlist);
                searchCollectionMoney(from_date_val,to_date_val,shop_name_val,log_userid);

            }
        });

    } //End OnCreate

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so requests still waiting in it are not
        // processed once the screen is gone.
        requestQueue.stop();
    }

    /**
     * Clears earlier error marks, then checks in a fixed order: customer identity, then shop, then
     * amount. It stops at the first failing group, so at most one group is marked per click. The
     * description is never checked.
     */
    private boolean validateforSaveAmount() {
        autoCompleteTextView.setError(null);
        et_mobile_no.setError(null);
        et_amount.setError(null);
        // String.matches must match the whole trimmed text, so exactly ten digits pass. "98765"
        // and "98765432100" both fail.
        String MobilePattern = "[0-9]{10}";
        TextView errorText = (TextView) user_shop1.getSelectedView();
        errorText.setError(null);

        String mobileno_val= et_mobile_no.getText().toString().trim();
        // Either a non-empty tag or a ten-digit mobile is enough. For example, an empty tag with
        // "9876543210" passes, and a tag "X1" with an empty mobile also passes.
        if ((autoCompleteTextView.length() == 0) && (!mobileno_val.matches(MobilePattern))) {
            if (!mobileno_val.matches(MobilePattern)) {
                et_mobile_no.setError("Enter valid !Tag or Mobile");
                et_mobile_no.requestFocus();
            }
            if (autoCompleteTextView.length() == 0) {
                autoCompleteTextView.setError("Enter valid !Tag or Mobile");
                // Focus is requested on the tag field last, so when both fields are marked, the
                // cursor ends in the tag field.
                autoCompleteTextView.requestFocus();
            }
            return false;
        }
        else if (errorText.getText().equals("Select shop")) {
            errorText.setError(getString(R.string.select_shop_validate));
            user_shop1.requestFocus();
            return false;
        }
        else if (et_amount.length() == 0) {
            et_amount.setError(getString(R.string.error_field_required));
            et_amount.requestFocus();
            return false;
        }
        return true;
    }
    /**
     * Follows validateforSaveAmount's rules and order for identity and shop, and has no amount
     * step.
     */
    private boolean validateforChechBalance() {
        autoCompleteTextView.setError(null);
        et_mobile_no.setError(null);
        String MobilePattern = "[0-9]{10}";
        TextView errorText = (TextView) user_shop1.getSelectedView();
        errorText.setError(null);

        String mobileno_val= et_mobile_no.getText().toString().trim();
        if ((autoCompleteTextView.length() == 0) && (!mobileno_val.matches(MobilePattern))) {
            if (!mobileno_val.matches(MobilePattern)) {
                et_mobile_no.setError("Enter valid !Tag or Mobile");
                et_mobile_no.requestFocus();
            }
            if (autoCompleteTextView.length() == 0) {
                autoCompleteTextView.setError("Enter valid !Tag or Mobile");
                autoCompleteTextView.requestFocus();
            }
            return false;
        }
        else if (errorText.getText().equals("Select shop")) {
            errorText.setError(getString(R.string.select_shop_validate));
            user_shop1.requestFocus();
            return false;
         }
        return true;
    }

    public  void searchCollectionMoney(final String from_date_val,final String to_date_val,final String shop_name_val, final String log_userid){
        // The path is appended directly to the stored domain, with no separator added.
        String url= userDetails.getDomain()+ "api/colls-search-pmt-history";
        mProgressBar= new ProgressDialog(MainActivity.this, R.style.AppCompatAlertDialogStyle);
        // The user can cancel the dialog with back. This does not cancel the request, whose
        // callbacks still run and update the list.
        mProgressBar.setCancelable( true );
        mProgressBar.setMessage( getResources().getString(R.string.processing) );
        mProgressBar.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        mProgressBar.show();
        StringRequest request= new StringRequest(
                Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("TAG","Result data -  "+response);
                // The list is rebuilt from scratch on every response. If parsing stops partway,
                // the rows read before the failure are still shown, with an error toast.
                alldataList= new ArrayList<>();
                try{
                    JSONObject jsonObject= new JSONObject(response);
                    // "success" is read as text. Android's org.json getString turns a JSON boolean
                    // true into "true", so a boolean or a string both pass this check.
                    String status= jsonObject.getString("success");
                    Log.d("TAG","Result data123 -  "+status);
                    if (status.equals("true")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // An empty array gives a toast and an empty list. The adapter is still
                        // replaced below, so earlier rows disappear.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each row must have name, payment_date, payment_description and
                                // payment_amt. A missing key throws and stops the loop, keeping
                                // only the rows added before it.
                                JSONObject o = jsonArray.getJSONObject(i);
                                Log.d("Tag", "name -  " + o.getString("name"));
                                Alldata alldata = new Alldata();
                                alldata.setDate(o.getString("payment_date").trim());
                                alldata.setRemarks(o.getString("payment_description").trim());
                                alldata.setCollectedby(o.getString("name").trim());
                                alldata.setCollectedamt(o.getString("payment_amt").trim());

                                alldataList.add(alldata);

                            }
                        } else {
                            Toast.makeText(MainActivity.this, "No Record Found" ,2000).show();

                        }
                    }
                    else {
                        Toast.makeText(MainActivity.this, "No Record Found" ,2000).show();
                    }

                }catch(JSONException e){
                    Log.e("TAG","JSONException: "+e.getMessage());
                    Toast.makeText(MainActivity.this,"Somethings went worng!!! ", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    mProgressBar.dismiss();
                }
                catch(NullPointerException e){
                    Log.e("TAG","NullPointerException: "+e.getMessage());
                    mProgressBar.dismiss();
                }
                // This runs after success or after a caught exception, so the list view is rebuilt
                // in every case that reaches here.
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                // A new adapter is built on every response, not refilled, and setAdapter replaces
                // the old one.
                adapter= new Adapter(MainActivity.this,alldataList);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                mProgressBar.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressBar.dismiss();
                Toast.makeText(MainActivity.this,"Somethings went worng!!! ", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as a form-encoded POST body. The dates go in the dd-MM-yyyy
                // text shown in the fields.
                Map<String,String> Params= new HashMap<String, String>();
                Params.put("from_date_val",from_date_val);
                Params.put("to_date_val",to_date_val);
                Params.put("shop_name_val",shop_name_val);
                Params.put("log_userid",log_userid);

                return Params;
            }
        };
        requestQueue.add(request);
        // The policy uses a zero initial timeout, the default retry count and the default backoff
        // multiplier. Volley grows each retry's timeout by the current timeout times the
        // multiplier, so it stays zero.
        request.setRetryPolicy(new DefaultRetryPolicy(0,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    //Check Balance
    public void checkBalance(final String custag_val, final String mobileno_val, final String shop_name_val){
        // Posts the customer tag, mobile and shop, then reads four keys from the reply: data,
        // user_xtag, user_mobile_no and msg. A missing key throws before any view changes, and
        // only the dialog is dismissed.
        String url= userDetails.getDomain()+ "api/colls-check-cus-wallet";
        mProgressBar= new ProgressDialog(MainActivity.this, R.style.AppCompatAlertDialogStyle);
        mProgressBar.setCancelable( true );
        mProgressBar.setMessage( getResources().getString(R.string.processing) );
        mProgressBar.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        mProgressBar.show();
        StringRequest request= new StringRequest(
                Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject jsonObject= new JSONObject(response);
                    String res_msg= jsonObject.getString("data");
                    String cus_tag = jsonObject.getString("user_xtag");
                    String cus_mobile= jsonObject.getString("user_mobile_no");
                    String err_msg = jsonObject.getString("msg");
                    // When the server returns both tag and mobile, both fields are overwritten
                    // with them, so a lookup by mobile alone fills in the tag.
                    if ((!cus_tag.isEmpty()) && (!cus_mobile.isEmpty())){
                        et_mobile_no.setText(cus_mobile);
                        autoCompleteTextView.setText(cus_tag);

                        // a negative balance is shown in red
                        // Any '-' anywhere in the balance text marks it as negative, not only a
                        // leading sign.
                        boolean is_negative = res_msg.contains("-");
                        Log.d("TAG", "char at  -  " + is_negative);
                        // For example, "-250" is shown in red and "250" in green.
                        if (is_negative){
                            response_msgs.setText(res_msg);
                            response_msgs.setTextColor(Color.RED);

                        }else {
                            response_msgs.setText(res_msg);
                            response_msgs.setTextColor(getResources().getColor(R.color.green));
                        }

                    } else {
                        // In this branch the text colour is not set, so it stays as the last
                        // balance left it.
                        response_msgs.setText(err_msg);
                    }

                }catch(JSONException e){
                    Log.e("TAG","JSONException: "+e.getMessage());
                    e.printStackTrace();
                    mProgressBar.dismiss();
                }
                catch(NullPointerException e){
                    Log.e("TAG","NullPointerException: "+e.getMessage());
                    mProgressBar.dismiss();
                }
                mProgressBar.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressBar.dismiss();
                Toast.makeText(MainActivity.this,"Somethings went worng!!! ", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> Params= new HashMap<String, String>();
                // The shop name comes from the top spinner. No user id is sent for a balance
                // check.
                Params.put("customer_xtag",custag_val);
                Params.put("customer_mobile", mobileno_val);
                Params.put("shop_name", shop_name_val);

                return Params;
            }
        };
        requestQueue.add(request);
        request.setRetryPolicy(new DefaultRetryPolicy(0,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    //insert amount
    public  void saveCustomerAmount(final String custag_val, final String mobileno_val, final String amount_val, final String shop_name_val, final String date_val, final String desc_val, final String log_userid){
        // Posts the seven entry values and reads user_xtag, user_mobile_no and msg from the reply.
        // msg is shown in both branches, and the tag and mobile fields are refilled only when both
        // come back non-empty. A missing key skips every view update.
        String url= userDetails.getDomain()+ "api/colls-save-cus-amt";
        mProgressBar= new ProgressDialog(MainActivity.this, R.style.AppCompatAlertDialogStyle);
        mProgressBar.setCancelable( true );
        mProgressBar.setMessage( getResources().getString(R.string.processing) );
        mProgressBar.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        mProgressBar.show();
        StringRequest request= new StringRequest(
                Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("TAG","Result data -  "+response);
                try{
                    JSONObject jsonObject= new JSONObject(response);
                    String cus_tag = jsonObject.getString("user_xtag");
                    String cus_mobile= jsonObject.getString("user_mobile_no");
                    String err_msg = jsonObject.getString("msg");
                    if ((!cus_tag.isEmpty()) && (!cus_mobile.isEmpty())){
                        et_mobile_no.setText(cus_mobile);
                        autoCompleteTextView.setText(cus_tag);
                        response_msgs.setText(err_msg);
                    } else {
                        response_msgs.setText(err_msg);
                    }

                }catch(JSONException e){
                    Log.e("TAG","JSONException: "+e.getMessage());
                    Toast.makeText(MainActivity.this,"Somethings went worng!!! ", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    mProgressBar.dismiss();
                }
                catch(NullPointerException e){
                    Log.e("TAG","NullPointerException: "+e.getMessage());
                    mProgressBar.dismiss();
                }
                mProgressBar.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressBar.dismiss();
                Toast.makeText(MainActivity.this,"Somethings went worng!!! ", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> Params= new HashMap<String, String>();
                Params.put("customer_xtag",custag_val);
                Params.put("log_userid", log_userid);
                Params.put("customer_mobile", mobileno_val);
                // The amount is sent as typed text, after trimming in the click handler.
                Params.put("customer_khata_amount",amount_val);
                Params.put("shop_name", shop_name_val);
                // The date is the dd-MM-yyyy text from et_date, which the picker or a clear last
                // wrote.
                Params.put("customer_khata_date", date_val);
                Params.put("customer_khata_description",desc_val);
                return Params;
            }
        };
        requestQueue.add(request);
        request.setRetryPolicy(new DefaultRetryPolicy(0,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public void checkLoginornot(SharedPreferencesUserDetails userDetails) {
        // An empty stored uid counts as logged out.
        if(userDetails.getUid().isEmpty()){
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    //Date Picker
    DatePickerDialog.OnDateSetListener fromDatePickerCurrentDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            // Mutates the shared calendar, so this choice carries over to the other pickers until
            // a clear.
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            currentdate(et_date);
        }

    };
    DatePickerDialog.OnDateSetListener fromDatePickerfromDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months are zero-based, the same as Calendar.MONTH, so they are stored
            // unchanged. Picking a start date also moves the shared calendar, so the end-date
            // picker opens on the picked start date next time.
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLablefromDate(et_start_date);
        }
    };
    DatePickerDialog.OnDateSetListener fromDatePickertoDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            // Writes the picked end date into the shared calendar. clear2 later replaces the
            // calendar but leaves any other field text alone.
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabletoDate(et_end_date);
        }

    };

    /**
     * Formats the shared calendar, which may hold a picked date rather than today. The parameter
     * shadows the field of the same name.
     */
    private void currentdate(EditText et_date) {
        String dateFormat = "dd-MM-yyyy";
        // Locale.US keeps the digits ASCII whatever the device locale is, so the server always
        // gets dd-MM-yyyy text in Latin digits.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        et_date.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Formats the shared calendar in the same way as currentdate and updateLabletoDate, and
     * differs from them only in which field the caller passes.
     */
    private void updateLablefromDate(EditText et_start_date) {
        String dateFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        et_start_date.setText(sdf.format(calendar.getTime()));
    }

    private void updateLablefromDateprev7(EditText et_start_date) {
        String dateFormat = "dd-MM-yyyy";
        // A fresh calendar is used, so the start default is always relative to now and unaffected
        // by any picked date.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        // Calendar.add rolls months and years: from the 3rd of a month, seven days back lands near
        // the end of the previous month, and the year changes when needed.
        cal.add(Calendar.DATE, -7);
        String currentDate = sdf.format(cal.getTime());
        et_start_date.setText(currentDate);
    }

    /**
     * Formats the shared calendar, so after a start-date pick and before a clear, this shows the
     * picked start date.
     */
    private void updateLabletoDate(EditText et_end_date) {
        String dateFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        et_end_date.setText(sdf.format(calendar.getTime()));
    }

} //end Main activity
