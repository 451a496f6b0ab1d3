/*
 * Shows the signed-in user's stored profile. onCreate adds the bottom navigation bar to the
 * layout, passes its three icons to navBAR, sends the user to LoginActivity when the stored uid is
 * empty, and fills the text views from SharedPreferencesUserDetails, joining the address parts
 * into one line. openDailer and openMail read the phone and mail text shown on screen and hand
 * them to the dialer and to a mailto intent.
 */
package com.evvenix.collections;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evvenix.collections.Utils.SharedPreferencesUserDetails;

public class ProfileActivity extends AppCompatActivity {

    private static String TAG = "ProfileActivity";
    private TextView username_xtag, user_mail_Id, user_phone_number, user_address,
            shop_name, user_registration_date;
    private SharedPreferencesUserDetails userDetails;
    private TextView top_user_id;
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        LinearLayout mainLayout = findViewById(R.id.bottom_nav_linear_layout);
        View v = getLayoutInflater().inflate(R.layout.bottom_navigation_bar, null);
        mainLayout.addView(v);

        ImageView home_icon = findViewById(R.id.home_icon);
        ImageView profile_icon = findViewById(R.id.profile_icon);
        ImageView logout_icon = findViewById(R.id.logout_icon);

        // The icons are looked up only after the bar was added to bottom_nav_linear_layout, and
        // navBAR receives those views together with this activity.
        navBAR nav = new navBAR(home_icon, profile_icon, logout_icon, context);
        nav.showBuilder();

        userDetails = new SharedPreferencesUserDetails(ProfileActivity.this.context);
        // finish() does not stop onCreate, so the views below are still filled with whatever is
        // stored.
        checkLoginornot(userDetails);

        username_xtag = findViewById(R.id.user_name_xtag);
        user_mail_Id = findViewById(R.id.user_mail_Id);
        user_phone_number = findViewById(R.id.user_phone_number);
        user_address = findViewById(R.id.user_address);
        shop_name = findViewById(R.id.shop_name);
        user_registration_date = findViewById(R.id.user_registration_date);
        top_user_id = findViewById(R.id.top_user_id);

        // The xtag fills both the top label and the user name field.
        top_user_id.setText(userDetails.getXtag());
        username_xtag.setText(userDetails.getXtag());
        user_mail_Id.setText(userDetails.getMail());
        user_phone_number.setText(userDetails.getMobile());
        user_registration_date.setText(userDetails.getRegdate());
        String address;
        // Each non-null, non-empty part is appended with a separator: the door number takes ", ",
        // the middle parts ",", and the pin none. With only door D, city C and pin P set this
        // gives "D, C,P"; with the pin empty the text ends in ",".
        address = ((userDetails.getDoorNo()!=null && !userDetails.getDoorNo().isEmpty())?(userDetails.getDoorNo()+", "):"");
        address +=((userDetails.getApartmentName()!=null && !userDetails.getApartmentName().isEmpty())?userDetails.getApartmentName()+",":"");
        address +=((userDetails.getAddress1()!=null && !userDetails.getAddress1().isEmpty())?userDetails.getAddress1()+",":"");
        address +=((userDetails.getAddress2()!=null && !userDetails.getAddress2().isEmpty())?userDetails.getAddress2()+",":"");
        address +=((userDetails.getLandmark()!=null && !userDetails.getLandmark().isEmpty())?userDetails.getLandmark()+",":"");
        address +=((userDetails.getLocality()!=null && !userDetails.getLocality().isEmpty())?userDetails.getLocality()+",":"");
        address +=((userDetails.getCity()!=null && !userDetails.getCity().isEmpty())?userDetails.getCity()+",":"");
        address +=((userDetails.getState()!=null && !userDetails.getState().isEmpty())?userDetails.getState()+",":"");
        address +=((userDetails.getPin()!=null && !userDetails.getPin().isEmpty())?userDetails.getPin():"");
        Log.e(TAG, "onCreateView: address "+address);
        user_address.setText(address);

    }

    private void checkLoginornot(SharedPreferencesUserDetails userDetails) {
        //check the status of the logged or not
        String id = userDetails.getUid();
        // Expects getUid to be non-null; an empty value means no one is signed in, so the login
        // screen opens instead.
        if (id.isEmpty()) {
            Intent intent = new Intent(ProfileActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }
    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the call is not placed and no
     * call permission is needed. The number is read back from the screen, so it is the text set in
     * onCreate.
     */
    public void openDailer(View view) {
        TextView user_phone_number = findViewById(R.id.user_phone_number);
        String get_mobile = user_phone_number.getText().toString();
        Intent i = new Intent(Intent.ACTION_DIAL);
        i.setData(Uri.parse("tel:" + get_mobile));
        startActivity(i);
    }
    public void openMail(View view){
        TextView user_mail_Id = findViewById(R.id.user_mail_Id);
        String mailId = user_mail_Id.getText().toString();
        String subject = "";
        String body = "";

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The mail address is inserted as is while subject and body are encoded; both are empty,
        // so a shown address a@b gives "mailto:a@b?subject=&body=".
        Uri data = Uri.parse("mailto:"+mailId
                +"?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body));
        intent.setData(data);
        startActivity(intent);
        //Note that the app will crash if no mail clients are presented in the mobile
    }
}
