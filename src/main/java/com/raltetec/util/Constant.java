/*
 * Holds the request-type codes, the service base URL, mutable app-wide flags and the preference
 * key names, plus helpers that show a Snackbar, check for an active network and store a status
 * read from a JSON reply. The request codes are what the switches in WebAPIHelperPost match on.
 * The key-name strings are passed to SecurePreference, so the static preference store must have
 * been set up before setStatus writes through it.
 */
package com.raltetec.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.Snackbar;

import org.json.JSONException;
import org.json.JSONObject;

public class Constant {
    /**
     * Request-type codes given to WebAPIHelperPost. The code picks which caller gets the response
     * and whether a failure is retried.
     */
    public static final int newuser = 1;
    public static final int quickupdate = 2;
    public static final int sessionstart = 3;
    public static final int finduser = 4;
    public static final int getList = 5;
    public static final int updateSession = 6;
    public static final int updateSessionOpponent = 7;
    /**
     * This field is not final. callRequest prepends its current value to every path it sends.
     */
    public static String BASEURL = "https://services.example/app/LuckyChat/services/";
    public static boolean IsIntertial = true;
    public static final String EXTRA_DIALOG = "dialog";
    public static String device_id = "";
    public static String chatOpenId = "";
    public static boolean active = true;
    public static boolean canShowAd = true;
    public static int chatMode = 0;
    /**
     * prefName names the SharedPreferences file. The strings that follow are key names, not stored
     * values.
     */
    public static String prefName = "userinfo";
    public static String FriendUsername= "FriendChatU";
    public static String FriendPassword= "FriendChatP";
    public static String userid = "userid";
    public static String username = "username";
    public static String password = "password";
    public static String quickblox_id= "quickblox_id";
    public static String userStatus= "userStatus";
    public static String country= "country";
    public static String age= "age";
    public static String gender= "gender";


    public static void ShowSnackBar(String TextToDisplay,Context context)
    {
        // The context is cast to Activity, so any other Context throws ClassCastException. The
        // Snackbar attaches to the activity's content root.
        Snackbar snackbar = Snackbar.make(((Activity) context).findViewById(android.R.id.content), TextToDisplay, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    public static boolean isNetworkConnected(Context context)
    {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Only checks that an active network exists. Reachability of the service is not tested.
        return cm.getActiveNetworkInfo() != null;
    }

    public static void setStatus(Context activity, String response){
        if(activity!=null)
        {
            try {
                // The response must be a JSON object with a "status" string. If it is malformed or
                // lacks the key, a JSONException is printed and nothing is stored.
                JSONObject object = new JSONObject(response);
                SecurePreference.setString(userStatus, object.getString("status"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
