/*
 * Signs a user in against the server and stores the returned profile. onCreate sends an already
 * signed-in user, one with a non-empty stored uid, straight to MainActivity, and records the
 * device IP when a network is available. The login button runs attemptLogin, which checks both
 * fields and starts one UserLoginTask; the task builds the request URL on the UI thread, reads the
 * reply on a background thread into the static JSON_STRING, and decides success from its "success"
 * field. onPostExecute parses JSON_STRING again: on success it writes the profile into the
 * "UserDetails" preferences and opens MainActivity, otherwise it shows the server's ui_msg.
 */
package com.evvenix.collections;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evvenix.collections.Utils.SharedPreferencesUserDetails;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Non-null while a login task is running; attemptLogin ignores clicks until onPostExecute or
     * onCancelled clears it, so only one request is in flight at a time.
     */
    private UserLoginTask mAuthTask = null;
    private View mProgressView;
    private View mLoginFormView;
    Button login;
    EditText et_tag, et_password;
    String ui_msg;
    /**
     * Set only in onCreate and only when a network was available then; otherwise it is still null
     * when the login URL is built.
     */
    String ip_address;
    private static final String TAG = "LoginActivity";
    /**
     * Reply buffer shared by doInBackground, which writes it, and onPostExecute, which parses it
     * again; onPreExecute clears it before each attempt.
     */
    private static String JSON_STRING;
    private SharedPreferencesUserDetails userDetails;
    /**
     * Opened once in onCreate on the private "UserDetails" preferences; profile values are only
     * committed after a successful login.
     */
    private SharedPreferences.Editor editor;
    public Context context = this;
    ProgressDialog mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        SharedPreferences sp = getSharedPreferences("UserDetails",MODE_PRIVATE);
        editor = sp.edit();

        //get userDetails from sharedPreferences
        userDetails = new SharedPreferencesUserDetails(LoginActivity.this);

        login = findViewById(R.id.login);
        et_tag = findViewById(R.id.tag);
        et_password = findViewById(R.id.password);


        //check login
        checkLoginornot(userDetails);

        navBAR nav = new navBAR(this);
        nav.showBuilder();


        // The IP is read once at startup; if there is no network now, it is not read again before
        // a login attempt.
        if(nav.isNetworkAvailable()) {
            ip_address = getIp();
            Log.d(TAG, "MAIN-Ip = " + ip_address);
        }
        else
        {
            Toast.makeText(this, "Please Connect to the internet",Toast.LENGTH_SHORT).show();
        }

        login.setOnClickListener(view -> {
            Log.d(TAG, "onClick: pre login");
            attemptLogin();
            Log.d(TAG, "onClick: post login");
        });


    }

    /**
     * For Wi-Fi the address comes from WifiManager as an int and is formatted as dotted text; for
     * mobile data every interface address is scanned and the last non-loopback one seen wins,
     * which may be an IPv6 address. Any other network type, no active network, or a
     * SocketException before an address is found gives "".
     */
    public String getIp() {
        String ip = "";
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    final WifiManager wm = (WifiManager) context.getSystemService(WIFI_SERVICE);
                    ip = android.text.format.Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    try {
                        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                            NetworkInterface intf = en.nextElement();
                            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                                InetAddress inetAddress = enumIpAddr.nextElement();
                                if (!inetAddress.isLoopbackAddress()) {
                                    ip = inetAddress.getHostAddress();
                                }
                            }
                        }
                    } catch (SocketException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        return ip;
    }

    private void checkLoginornot(SharedPreferencesUserDetails userDetails) {
        //check the status of the logged or not
        String id = userDetails.getUid();
        // Expects getUid to return a non-null string; empty means nobody is signed in, so this
        // screen stays.
        if (!id.isEmpty()) {
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void attemptLogin() {
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        et_tag.setError(null);
        et_password.setError(null);

        // Store values at the time of the login attempt.
        String tag = et_tag.getText().toString();
        String password = et_password.getText().toString();

        boolean cancel = false;
        View focusView = null;


        // Check that a password was entered.
        if (TextUtils.isEmpty(password)) {
            et_password.setError(getString(R.string.error_field_required));
            focusView = et_password;
            cancel = true;
        }
        // Check that a username was entered.
        if (TextUtils.isEmpty(tag)) {
            et_tag.setError(getString(R.string.error_field_required));
            focusView = et_tag;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Kick off a background task to perform the user login attempt.
            mAuthTask = new UserLoginTask(tag, password);
            // mAuthTask is set before execute, so a second click returns at the top of
            // attemptLogin; execute then runs onPreExecute, doInBackground and onPostExecute in
            // that order.
            mAuthTask.execute((Void) null);
        }
    }

    /**
     * As an inner class it reads userDetails, ip_address and editor from the activity and writes
     * mAuthTask, ui_msg, mProgressBar and JSON_STRING back to it.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        private final String Tag;
        private final String Password;
        String json_url;
        AlertDialog DialogMessage;

        //constructor
        UserLoginTask(String tag, String password) {
            Tag = tag;
            Password = password;
        }

        @Override
        protected void onPreExecute() {
            // load loading bar before the modules are authenticated
            // Each path segment is encoded, so a '/', '?' or '#' in the input stays in its segment.
            json_url = userDetails.getDomain() + "api/colls-login-auth/!"+Uri.encode(Tag)+"/"+Uri.encode(Password)+"/"+Uri.encode(ip_address);
            // A failed request must not leave the previous attempt's reply to be read.
            JSON_STRING = null;
            // The password is masked and the values are not encoded in this log line, so it can
            // differ from the URL actually requested.
            Log.e(TAG,"URL:"+ userDetails.getDomain() + "api/colls-login-auth/!"+Tag+"/****/"+ip_address);

            //loading the progress dialog - Start
            mProgressBar = new ProgressDialog(LoginActivity.this.context, R.style.AppCompatAlertDialogStyle);
            // Back can dismiss the spinner, but the request keeps running and mAuthTask stays set
            // until it finishes.
            mProgressBar.setCancelable(true);
            mProgressBar.setMessage(getResources().getString(R.string.auth_message));
            mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressBar.show();
            //loading the progress dialog - End
        }

        //background thread. caution : cannot change the main elements in the UI here.
        @Override
        protected Boolean doInBackground(Void... params) {
            HttpURLConnection httpURLConnection = null;
            try {

                URL url = new URL(json_url);
                // No request method is set, so this is a GET and all input travels in the URL
                // path.
                httpURLConnection = (HttpURLConnection) url.openConnection();
                // Getting the data
                InputStream inputStream = httpURLConnection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String line;
                StringBuilder stringBuilder = new StringBuilder();

                // Reading the data
                while ((line = bufferedReader.readLine()) != null) {
                    // Lines are rejoined with "\n", and the trailing newline is trimmed when
                    // JSON_STRING is set.
                    stringBuilder.append(line + "\n");
                }
                bufferedReader.close();
                inputStreamReader.close();
                inputStream.close();
                httpURLConnection.disconnect();
                JSON_STRING = stringBuilder.toString().trim();
                Log.e(TAG, "Response from url: " + JSON_STRING);


                // creating fake delay
                Thread.sleep(200);

            } catch (InterruptedException e) {
                // Only Thread.sleep throws this, after JSON_STRING is already set, so a reply can
                // exist even though the task reports failure.
                Log.e(TAG, "InterruptedException: " + e.getMessage());
                return false;
            } catch (MalformedURLException e) {
                Log.e(TAG, "MalformedURLException: " + e.getMessage());
                return false;
            } catch (ProtocolException e) {
                Log.e(TAG, "ProtocolException: " + e.getMessage());
                return false;
            } catch (IOException e) {
                Log.e(TAG, "IOException: " + e.getMessage());
                return false;
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return false;
            } finally {
                // Runs on every path, including the early returns in the catch blocks above.
                if (httpURLConnection != null) httpURLConnection.disconnect();
            }
            // Parsing the data
            if (JSON_STRING != null) {
                try {
                    JSONObject jobj = new JSONObject(JSON_STRING);
                    // getString turns a JSON boolean into text, so "success": true and "success":
                    // "true" both become "true"; any other value, including "True", counts as
                    // failure.
                    String status = jobj.getString("success");
                    JSONObject jobj1 = jobj.getJSONObject("data");
                    // The value is discarded; the call only demands that "data" holds a "msg" key,
                    // and a reply without it throws JSONException and counts as failure.
                    jobj1.getString("msg");

                    if (status.compareTo("true") == 0) {
                        Log.e(TAG, "Response status: " + status);
                        return true;
                    } else {
                        Log.e(TAG, "Response status: " + status);
                        return false;
                    }

                } catch (NullPointerException e) {
                    Log.e(TAG, "NullPointerException: " + e.getMessage());
                } catch (JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                }
            } else {
                Log.e(TAG, "Couldn't get json from server. Check LogCat for possible errors!");
            }

            // Reached after a parse error or when no reply was read; both count as a failed login.
            return false;
        }

        //post execute used for reset the primary elements present in the UI
        @Override
        protected void onPostExecute(final Boolean success) {
            // Runs on the UI thread; the guard is cleared first so a new attempt is possible even
            // if parsing below throws.
            mAuthTask = null;

            mProgressBar.cancel();

            // Getting the data
            JSONObject jobj = null;
            try {
                // The reply is parsed a second time here because doInBackground hands back only a
                // Boolean.
                jobj = new JSONObject(JSON_STRING);
                // "data" must exist on both the success and the failure path; without it the
                // generic toast is shown instead of any server message.
                JSONObject jobj1 = jobj.getJSONObject("data");
                String uid, xtag, name,
                        mail, mobile, door_no, apartment_name, address1, address2,
                        landmark, locality, city, state, pin, country,
                        reg_date, rating, profile_img_url, shopDetails;


                if (success) {
                    Log.d(TAG, "msg->" + success);
                    if (JSON_STRING != null) {
                        // uid, shopDetails, xtag, mail, mobile, name and ui_msg are required: a
                        // missing one throws JSONException before anything is written, so the user
                        // stays here and sees the generic toast. The optString fields become ""
                        // when absent.
                        uid = jobj1.getString("uid");
                        shopDetails = jobj1.getString("shopDetails");
                        xtag = jobj1.getString("xtag");
                        mail = jobj1.getString("mail");
                        mobile = jobj1.getString("mobile");
                        name = jobj1.getString("name");
                        door_no = jobj1.optString("door_no").toString();
                        apartment_name = jobj1.optString("appartment_name").toString();
                        address1 = jobj1.optString("address1").toString();
                        address2 = jobj1.optString("address2").toString();
                        landmark = jobj1.optString("landmark").toString();
                        locality = jobj1.optString("locality").toString();
                        city = jobj1.optString("city").toString();
                        pin = jobj1.optString("pin").toString();
                        state = jobj1.optString("state").toString();
                        country = jobj1.optString("country").toString();
                        reg_date = jobj1.optString("reg_date").toString();
                        rating = jobj1.optString("rating").toString();
                        profile_img_url = jobj1.optString("profile_img_url").toString();
                        ui_msg = jobj1.getString("ui_msg").toString();

                        editor.putString("uid", uid);
                        editor.putString("shopDetails", shopDetails);
                        editor.putString("xtag", xtag);
                        editor.putString("mail", mail);
                        editor.putString("mobile", mobile);
                        editor.putString("name", name);
                        editor.putString("door_no", door_no);
                        // The preference key keeps the same "appartment_name" text the JSON uses,
                        // so code reading it must use that spelling.
                        editor.putString("appartment_name", apartment_name);
                        editor.putString("address1", address1);
                        editor.putString("address2", address2);
                        editor.putString("landmark", landmark);
                        editor.putString("locality", locality);
                        editor.putString("city", city);
                        editor.putString("pin", pin);
                        editor.putString("state", state);
                        editor.putString("country", country);
                        editor.putString("reg_date", reg_date);
                        editor.putString("rating", rating);
                        editor.putString("profile_img_url", profile_img_url);
                        // commit writes synchronously, so the profile is stored before
                        // MainActivity is started.
                        editor.commit();


                        Toast.makeText(LoginActivity.this, "Redirecting...", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                    } else {
                        Log.e(TAG, "Couldn't get jsonString from LoginActivity. Check LogCat for possible errors!");
                    }
                    // Closes the login screen so Back from MainActivity does not return to it.
                    finish();

                } else {
                    // A reply whose success is not "true" shows the server's message and leaves
                    // the form open for another try.
                    ui_msg = jobj1.getString("ui_msg").toString();
                    Toast.makeText(LoginActivity.this, ui_msg, Toast.LENGTH_LONG).show();
                }
            } catch (NullPointerException e) {
                // No reply was received.
                Log.e(TAG, "NullPointerException: " + e.getMessage());
                Toast.makeText(LoginActivity.this, "Somethings went worng!!! ", Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                Log.e(TAG, "JSON parsing error: " + e.getMessage());
                Toast.makeText(LoginActivity.this, "Somethings went worng!!! ", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            // onPostExecute is skipped for a cancelled task, so the guard must be released here
            // for later attempts to start.
            mAuthTask = null;
        }

    }
}
