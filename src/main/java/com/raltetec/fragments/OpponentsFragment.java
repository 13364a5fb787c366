/*
 * Fetches users from a server on a timer, shows them in a three-column grid with checkboxes, and
 * passes the ids of the checked users to VideoCallActivity to start a video call. onStart reports
 * session status 1 and schedules a runnable that reposts itself every pollDelay until onStop
 * removes it. viewData turns each JSON reply into the adapter's list, but only while the static
 * callStatus is 0; stopping the fragment or starting an automatic call sets it to 1. In chatMode 1
 * a one-user reply selects that user, stops the pulsing indicator and, through goActivity, calls
 * MakeVideoCall. A banner ad and one delayed interstitial load alongside, and the shared
 * Constant.canShowAd flag limits when the interstitial appears.
 */
package com.raltetec.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amy.appsguruluckyvideocall.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCConfig;
import com.quickblox.videochat.webrtc.QBRTCTypes;
import com.raltetec.activity.MyApplication;
import com.raltetec.activity.VideoCallActivity;
import com.raltetec.adapters.OpponentsAdapter;
import com.raltetec.holder.DataHolder;
import com.raltetec.util.Constant;
import com.raltetec.util.WebAPIHelperPost;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

/**
 * Polls the server for opponents, lists them and starts a video call with the selection. When
 * Constant.chatMode is 1 the list stays hidden and a call starts by itself once exactly one user
 * is returned.
 */
public class OpponentsFragment extends Fragment implements View.OnClickListener, Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = OpponentsFragment.class.getSimpleName();
    private RecyclerView opponentsList;
    private Button btnVideoCall;
    private OpponentsAdapter opponentsAdapter;
    /**
     * Static, so it is shared by every instance of this fragment. A value of 0 lets viewData
     * update the list, and 1 makes it ignore replies.
     */
    public static int callStatus=0;
    private View view=null;

    private PulsatorLayout mPulsator;
    private ImageView centerimage;


    private InterstitialAd mInterstitialAd;
    private Handler pollHandler = new Handler();
    /**
     * Milliseconds between polls, and also the wait before the first poll after onStart.
     */
    private long pollDelay = 10000L;
    private Runnable runnable;
    public static String login;
    private Runnable runnableAd;
    private Handler adHandler;
    /**
     * True from onResume to onPause, so an interstitial that loads while the fragment is paused is
     * not shown.
     */
    boolean isOpen = true;
    /**
     * Milliseconds before the single interstitial request.
     */
    private int adDelay = 2000;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.fragment_opponents, container, false);

        TextView selectUsertextView = view.findViewById(R.id.selectUsertextView);
        TextView selectedtext = view.findViewById(R.id.selectedtext);

        centerimage=view.findViewById(R.id.centerimage);
        mPulsator=view.findViewById(R.id.pulsator);
        // This must run before the chatMode 1 block below, because it assigns opponentsList and
        // btnVideoCall, which that block hides.
        initUI(view);

        // Html.fromHtml turns the font tags into colored spans for the label.
        if (Constant.chatMode == 1) {
            centerimage.setImageResource(R.drawable.singlechatbutton);
            String next="<font color='#F55E27'>Searching..</font>";
            selectUsertextView.setText(Html.fromHtml(next));
        }
        else {
            centerimage.setImageResource(R.drawable.groupbutton);
            String first = "<font color='#FFFFFF'>Lucky</font> ";
            String next = "<font color='#F55E27'>Chat</font>";
            selectUsertextView.setText(Html.fromHtml(first + next));
        }

        // Asks for 1 user in chatMode 1 and 10 otherwise. The runnable reposts the field's own
        // instance, so onStop's removeCallbacks with the same reference ends the loop.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (Constant.chatMode ==1) {
                    initOpponentListAdapter(1);
                }
                else {
                    initOpponentListAdapter(10);
                }
                pollHandler.postDelayed(runnable, pollDelay);
            }
        };



        view.findViewById(R.id.ivback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VideoCallActivity)getActivity()).onBackPressed();
            }
        });

        // The pulsing animation runs until dismissProgressDialog stops and hides it.
        startProgressDialog();



        AdView mAdView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        // In chatMode 1 only the pulsing image stays visible while searching, because the list,
        // label, button and banner are hidden.
        if(Constant.chatMode ==1){
            opponentsList.setVisibility(View.INVISIBLE);
            selectedtext.setVisibility(View.INVISIBLE);
            btnVideoCall.setVisibility(View.INVISIBLE);
            mAdView.setVisibility(View.INVISIBLE);
        }
        else{
            mAdView.setVisibility(View.VISIBLE);
        }




        // Create the interstitial.

        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intertial_ad_unit_id) );
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Shows only while resumed and while Constant.canShowAd is true; clearing the flag
                // blocks further shows until onAdClosed sets it again.
                if(mInterstitialAd.isLoaded()&&isOpen&&Constant.canShowAd) {
                    mInterstitialAd.show();
                    Constant.canShowAd=false;
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Constant.canShowAd=true;
            }
        });

        adHandler=new Handler();
        runnableAd= new Runnable() {
            @Override
            public void run() {
                if(Constant.canShowAd)
                    requestNewInterstitial();
            }
        };
        // Posted once here and never reposted; onDestroy removes it if it has not run yet.
        adHandler.postDelayed( runnableAd,adDelay);

        return view;
    }

    /**
     * Only starts a load; the show happens in onAdLoaded once the ad arrives.
     */
    private void requestNewInterstitial() {
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder().build();

        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(adRequest);

    }
    @Override
    public void onStart() {
        super.onStart();
        // Resetting callStatus lets replies from the restarted polling update the list again. The
        // first poll waits pollDelay rather than running at once.
        callStatus=0;
        updateSession(1);
        pollHandler.postDelayed(runnable, pollDelay);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Setting callStatus stops replies that are still in flight from updating the list, and
        // removing the runnable ends the poll loop.
        callStatus=1;
        pollHandler.removeCallbacks(runnable);
    }


    @Override
    public void onPause() {
        super.onPause();
        isOpen=false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adHandler.removeCallbacks(runnableAd);
    }

    @Override
    public void onResume() {
        super.onResume();
        isOpen=true;
    }

    private void initOpponentListAdapter(int limit) { // init list of opponents
        WebAPIHelperPost webgetList = new WebAPIHelperPost(Constant.getList, OpponentsFragment.this, false);

        // Builds the query from the stored user id, or an empty string if none is stored, and the
        // limit. For example, limit 10 gives userlist.php?user_id=<id>&limit=10.
        webgetList.callRequest("userlist.php?user_id=" + MyApplication.securepref.getString(Constant.userid,"")+"&limit="+limit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Lets this fragment take part in the activity's options menu.
        setHasOptionsMenu(true);
        Log.d(TAG,"onCreate() from OpponentsFragment");
        super.onCreate(savedInstanceState);
    }

    private void initUI(View view) {
        login = getActivity().getIntent().getStringExtra("login");
        btnVideoCall = view.findViewById(R.id.btnVideoCall);
        btnVideoCall.setOnClickListener(this);
        opponentsList = view.findViewById(R.id.opponentsList);
        // Lays the opponents out in three columns.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        opponentsList.setLayoutManager(mLayoutManager);

    }

    @Override
    public void onClick(View v) {
        // Nothing happens until a first reply has created the adapter. After that, the selection
        // must hold at least one user and at most QBRTCConfig.getMaxOpponentsCount() users.
        if (opponentsAdapter!=null) {
            if (opponentsAdapter.getSelected().isEmpty()) {
                Constant.ShowSnackBar("Choose one opponent",getActivity());
            }
            else if (opponentsAdapter.getSelected().size() > QBRTCConfig.getMaxOpponentsCount()) {
                Constant.ShowSnackBar("Max number of opponents is 6",getActivity());
            }
            else {
                QBRTCTypes.QBConferenceType qbConferenceType = QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO;
                Map<String, String> userInfo = new HashMap<>();
                userInfo.put("any_custom_data", "some data");
                userInfo.put("my_avatar_url", "avatar_reference");
                List<QBUser> oponentdata= opponentsAdapter.getSelected();
                // Ids are collected in selection order, which is the order the checkboxes were
                // ticked or the order notifyData rebuilt them. Unlike MakeVideoCall, this path
                // leaves callStatus unchanged.
                ArrayList<Integer> oponent=new ArrayList<Integer>();
                for (int i = 0; i < oponentdata.size(); i++) {
                    oponent.add(oponentdata.get(i).getId());
                }
                ((VideoCallActivity) getActivity()).addConversationFragmentStartCall(oponent, qbConferenceType, userInfo);

            }
        }
    }

    private void MakeVideoCall() { // starts a video call with the selected opponents
        if (opponentsAdapter!=null) {
            if (opponentsAdapter.getSelected().isEmpty()) {
                Constant.ShowSnackBar("Choose one opponent",getActivity());
            }
            else if (opponentsAdapter.getSelected().size() > QBRTCConfig.getMaxOpponentsCount()) {
                Constant.ShowSnackBar("Max number of opponents is 6",getActivity());
            }
            else {
                Map<String, String> userInfo = new HashMap<>();
                userInfo.put("any_custom_data", "some data");
                userInfo.put("my_avatar_url", "avatar_reference");
                ArrayList<Integer> oponent=new ArrayList<Integer>();
                for (int i = 0; i < opponentsAdapter.getSelected().size(); i++) {
                    oponent.add(opponentsAdapter.getSelected().get(i).getId());
                }
                // This runs 300 ms after goActivity posts it, so the fragment may have been
                // detached by then. In that case getActivity is null and no call starts.
                if(getActivity()!=null) {
                    ((VideoCallActivity) getActivity()).addConversationFragmentStartCall(oponent, QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO, userInfo);
                    // Marks the call as started, so later poll replies neither replace the list
                    // nor auto-select again.
                    callStatus = 1;
                }

            }
        }
    }

    /**
     * Expects a JSON array of objects with id, quickblox_id and username. Login is "LockyChat" plus
     * id; the password is not known. A JSONException ends parsing with no update.
     */
    public void viewData(String data, int requestNumber) {
        ArrayList<QBUser> userList = new ArrayList<QBUser>();
        try {
            JSONArray j_array = new JSONArray(data);
            for (int i = 0; i < j_array.length(); i++) {
                JSONObject j_obj = j_array.getJSONObject(i);
                // Only the login and id come from the reply; full name is set below and the
                // password is left null.
                QBUser user = new QBUser("LockyChat"+j_obj.getString("id"), null);
                user.setId(Integer.parseInt(j_obj.getString("quickblox_id")));
                user.setFullName(j_obj.getString("username"));
                userList.add(user);
            }
            // The first accepted reply creates and attaches the adapter. Later replies go through
            // notifyData, which keeps checked users by id. DataHolder receives the same user list
            // either way.
            if (callStatus == 0) {
                if (opponentsAdapter == null) {
                    opponentsAdapter = new OpponentsAdapter(getActivity(), userList);
                    opponentsList.setAdapter(opponentsAdapter);
                } else {
                    opponentsAdapter.notifyData(userList);
                }
                DataHolder.createUsersList(userList);
            }
            // In chatMode 2 every non-empty reply reaches dismissProgressDialog again. Repeat
            // calls only re-hide views that are already hidden.
            if(Constant.chatMode ==2&&userList.size()>0)
                dismissProgressDialog();
            // When this is true, the callStatus block above has just run, so the adapter exists.
            // For example, in chatMode 1 a reply with one object selects that user, hides the
            // indicator, and 300 ms later MakeVideoCall starts the call and sets callStatus to 1.
            if(j_array.length()==1&&Constant.chatMode ==1&&callStatus==0)
                 {
                     opponentsAdapter.addSelected();
                     dismissProgressDialog();
                 }
        } catch (JSONException e) {
            e.printStackTrace();
        }



    }


    public void startProgressDialog()
    {
           mPulsator.start();
    }
    public void dismissProgressDialog() {

        try
        {
            // If any step throws, the method ends without reaching goActivity.
            centerimage.setVisibility(View.GONE);
            mPulsator.setVisibility(View.GONE);
            mPulsator.stop();
            goActivity();
        }
        catch (Exception e)
        {

        }
    }


    /**
     * After 300 ms it calls MakeVideoCall only when chatMode is 1; otherwise it does nothing.
     */
    public void goActivity()
    {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(Constant.chatMode ==1)
                    MakeVideoCall();
            }
        }, 300);
    }

    private void updateSession(int status) { // report session status to the server
        WebAPIHelperPost webUpdate = new WebAPIHelperPost(Constant.updateSessionOpponent, OpponentsFragment.this, false);
        // Sends the given status with the stored user id. onStart calls it with 1, giving
        // sessionupdate.php?user_id=<id>&status=1.
        webUpdate.callRequest("sessionupdate.php?user_id=" + MyApplication.securepref.getString(Constant.userid,"")+"&status="+status);
    }





}
