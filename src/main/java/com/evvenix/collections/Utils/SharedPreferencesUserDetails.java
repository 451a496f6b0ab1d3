/*
 * Reads the signed-in user's profile from the "UserDetails" preferences file into one read-only
 * snapshot and exposes each value through a getter, along with the server base address. Values are
 * copied once, at construction, so a caller must build a new instance to see later changes to the
 * stored preferences.
 */
package com.evvenix.collections.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUserDetails {

    private Context context;
     /**
      * Base server address: the "collections.domain" system property when it is set, otherwise the
      * default shown. Callers append API paths directly, so the default ends in a slash.
      */
     private String domain =System.getProperty("collections.domain", "https://www.marketplace.example/");
    private final String uid,name,xtag,u_type,mail,mobile,doorNo,apartmentName,address1,address2,landmark,locality,city,state,country,pin,reg_date,shopDetails;
    /**
     * Each key missing from the preferences yields an empty string rather than null, so a cleared
     * session reads as empty values.
     */
    public SharedPreferencesUserDetails(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        uid= preferences.getString("uid", "");
        name= preferences.getString("name", "");
        xtag= preferences.getString("xtag", "");
        u_type= preferences.getString("u_type", "");
        mail= preferences.getString("mail", "");
        mobile= preferences.getString("mobile", "");
        doorNo= preferences.getString("door_no", "");
        // The stored key is spelled "appartment_name"; anything that writes this field must use
        // that exact key or this reads empty.
        apartmentName= preferences.getString("appartment_name", "");
        address1= preferences.getString("address1", "");
        address2= preferences.getString("address2", "");
        landmark= preferences.getString("landmark", "");
        locality= preferences.getString("locality", "");
        city= preferences.getString("city", "");
        state= preferences.getString("state", "");
        country= preferences.getString("country", "");
        pin= preferences.getString("pin", "");
        reg_date= preferences.getString("reg_date", "");
        shopDetails= preferences.getString("shopDetails", "");
    }

    public String getShopDetails() {
        return shopDetails;
    }

    public String getUid() {
        return uid;
    }

    public String getXtag() {
        return xtag;
    }

    public String getU_type() {
        return u_type;
    }

    public String getName() {
        return name;
    }

    public String getMail() {
        return mail;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDoorNo() {
        return doorNo;
    }

    public String getApartmentName() {
    return apartmentName;
}

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getLocality() {
        return locality;
    }

    public String getCity() {
        return city;
    }

    public String getPin() {
        return pin;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * Returns the registration date exactly as stored, with no parsing or formatting.
     */
    public String getRegdate(){ return  reg_date;}

}
