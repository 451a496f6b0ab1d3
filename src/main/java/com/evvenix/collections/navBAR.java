/*
 * Wires the three icons of a navigation bar to their actions: home and profile open their screens,
 * and logout clears the stored session and tells the server. Logout runs showProgressBar, then
 * logout_user, which wipes xtag and uid from "UserDetails" and then either calls the server
 * through updateLoggedInUserDetails or, when offline, goes straight to openLogin. DialogMessage is
 * shared state that openLogin and the task's success branch both cancel, so it must exist before
 * logout_user runs. UserXtag carries the name shown in the farewell toast from logout_user to the
 * background task.
 */
package com.evvenix.collections;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.evvenix.collections.Utils.SharedPreferencesUserDetails;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class navBAR {
    private String TAG="navBAR";
    private String UserXtag =null;
    Activity activity ;
    Context context;
    ImageView profile,home,logout;
    private SharedPreferencesUserDetails userDetails;
    AlertDialog DialogMessage;
    private AlertDialog.Builder builder;
    ProgressDialog mProgressBar;
    private SharedPreferences.Editor editor;
    /**
     * The context must be an Activity, because it is cast here for dialogs and finishAffinity; any
     * other context throws ClassCastException.
     */
    public navBAR(ImageView home,ImageView profile,ImageView logout,Context navContext){
        this.home=home;
        this.profile=profile;
        this.logout=logout;
        context=navContext;
        activity=(Activity)navContext;

        userDetails= new SharedPreferencesUserDetails(context);

        this.home.setOnClickListener(view->{
            Log.d(TAG,"Home Icon Clicked");
            Intent intent = new Intent(this.context,MainActivity.class);
            // NO_HISTORY keeps the started screen off the back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(intent);
        });
        this.profile.setOnClickListener(view->{
            Log.d(TAG,"Profile Icon Clicked");
            Intent intent = new Intent(this.context,ProfileActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(intent);
        });
        this.logout.setOnClickListener(view->{
            // The dialog is shown first because openLogin and the success branch cancel
            // DialogMessage later in the logout flow.
            showProgressBar(navContext.getResources().getString(R.string.logout_message));
            Log.d(TAG,"Logout Icon Clicked");
            Toast.makeText(navContext, "Processing ... ", Toast.LENGTH_SHORT).show();
            logout_user();
        });
    }

    /**
     * Only the context is set here: no listeners are attached, and activity and userDetails stay
     * null.
     */
    public navBAR(LoginActivity loginActivity) {
        context=loginActivity;
    }

    public void showProgressBar(String titleString){
        AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(activity,R.style.AppCompatAlertDialogStyle);

        dialogBuilder.setCancelable(true);
        dialogBuilder.setMessage(titleString);
        DialogMessage=dialogBuilder.create();
        DialogMessage.show();

    }

    public void showBuilder(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            builder=new AlertDialog.Builder(context,android.R.style.Theme_DeviceDefault_Dialog_Alert);
        }
        else {
            builder=new AlertDialog.Builder(context);
        }
        if(isNetworkAvailable()){
              // Rebuilt because SharedPreferencesUserDetails copies preferences only once, so a
              // fresh instance picks up values saved since this object was built.
              userDetails= new SharedPreferencesUserDetails(context);

            // The Handler binds to the calling thread's looper, so showBuilder must run on a
            // thread that has one, such as the main thread. The posted task only logs after 500
            // ms.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("TAG","Check Version run ");
                }
            }, 500);
        }
        else {
            builder.setTitle("There is no Internet Connection")
                    .setMessage("Please check your connection and try again.")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .show();
        }
    }
    public boolean isNetworkAvailable(){
        ConnectivityManager cm=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork=cm.getActiveNetworkInfo();
        // Returns false when there is no active network at all, or when one exists but is not
        // connected yet.
        return activeNetwork!=null && activeNetwork.isConnected();
    }

    public void logout_user() {

        SharedPreferences preferences = context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // xtag and uid are read before they are removed: the uid builds the logout URL, and the
        // xtag is kept in UserXtag for the farewell toast.
        UserXtag= preferences.getString("xtag", "").toString();
        String UserId= preferences.getString("uid", "").toString();
        editor.putString("xtag", null);
        editor.putString("uid", null);
        editor.remove("xtag");
        editor.remove("uid");
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a SharedPreferencesUserDetails built after this line reads empty strings for both keys.
        editor.apply();

        //------Notify the server of the logout
        if (isNetworkAvailable()) {
            Toast.makeText(context, "Processing ...", Toast.LENGTH_LONG).show();
            new updateLoggedInUserDetails().execute(userDetails.getDomain()+"api/session-logout-authentication/"+UserId);
        }
        else {
            Toast.makeText(context,"Internet Not Connected, Please Check Your Connection", Toast
                            .LENGTH_SHORT)
                            .show();
            // Without a network the server is never told, and the user goes straight to the login
            // screen.
            openLogin();
        }
    }

    /**
     * The stored login is already cleared, so a logout the server did not confirm still closes the
     * dialog and returns to the login screen.
     */
    private void openLogin(){
        // Throws if showProgressBar was never called on this instance, since DialogMessage is only
        // set there.
        DialogMessage.cancel();
        Intent login = new Intent(context.getApplicationContext(), LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the current task, so Back cannot return to the
        // signed-in screens.
        login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(login);
        // Also finishes this activity and the ones below it in the task that share its affinity.
        ActivityCompat.finishAffinity(activity);
    }

    public class updateLoggedInUserDetails extends AsyncTask<String,Void,Boolean> {
        /**
         * Holds the trimmed response body. It stays null when any exception occurs, and
         * onPostExecute treats that as failure.
         */
        String jsonString;
        @Override
        protected Boolean doInBackground(String... params) {

            HttpURLConnection httpURLConnection=null;
            try {
                URL url = new URL(params[0]);
                httpURLConnection=(HttpURLConnection)url.openConnection();
                // getInputStream throws IOException for HTTP error statuses such as 404 or 500, so
                // those responses also leave jsonString null.
                InputStream inputStream=httpURLConnection.getInputStream();
                BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder=new StringBuilder();
                String jsonResponse;
                while ((jsonResponse=bufferedReader.readLine())!=null){
                    stringBuilder.append(jsonResponse+"\n");
                }
                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();
                jsonString=stringBuilder.toString().trim();
                // Runs only after a successful read, and holds back the result for two seconds on
                // the background thread.
                Thread.sleep(2000);


            } catch (MalformedURLException e) {
                Log.d(TAG, "doInBackground: MalformedURLException "+e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                Log.d(TAG, "doInBackground: IOException "+e.getMessage());
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.d(TAG, "doInBackground: InterruptedException "+e.getMessage());
            } finally {
                if (httpURLConnection!=null) httpURLConnection.disconnect();
            }


            // The result is always false, so onPostExecute decides by jsonString instead.
            return false;
        }


        @Override
        protected void onPostExecute(Boolean b) {
            // When the request failed the login screen opens all the same.
            if (jsonString!=null){
                try {
                    JSONObject jsonRootObject =new JSONObject(jsonString);
                    // getString turns a JSON boolean true into the string "true", so both true and
                    // "true" pass the check below. A missing "success" or "data" key throws
                    // JSONException.
                    String responseStatus=jsonRootObject.getString("success");
                    JSONObject dataObject=jsonRootObject.getJSONObject("data");
                    Log.d(TAG, "succees data" + jsonRootObject);
                    Log.d(TAG, "data " + dataObject);
                    if ("true".equals(responseStatus)){
                        Intent login = new Intent(context.getApplicationContext(), LoginActivity.class);
                        login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                                .FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(login);
                        ActivityCompat.finishAffinity(activity);
                        // Shows the xtag captured in logout_user, because the stored copy has
                        // already been removed.
                        Toast.makeText(context,UserXtag+", Has been logged Out", Toast.LENGTH_LONG).show();
                        DialogMessage.cancel();

                    }
                } catch (JSONException e) {
                    // A malformed body is only logged, and no navigation follows.
                    e.printStackTrace();
                    Log.d(TAG, "doInBackground: JSONException "+e.getMessage());
                }
            } else {
                Toast.makeText(context,"Somethings went worng!!! ", Toast.LENGTH_SHORT).show();
                openLogin();
            }

        }
    }
}
