/*
 * Sends one GET request through Volley for a request-type code. If no reply arrives within 100 ms
 * it shows a progress dialog, then hands the response string to the screen given to the
 * constructor. Each constructor fills one caller field, and the switches in callRequest pick the
 * field by code, so a code must be paired with a constructor whose field that case uses. Failures
 * either notify MainActivity or schedule a new callRequest on the same instance. retryDelay is
 * kept on the instance, so it keeps growing across retries.
 */
package com.raltetec.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;

import com.amy.appsguruluckyvideocall.R;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.raltetec.activity.BaseActivity;
import com.raltetec.activity.ChatSelection;
import com.raltetec.activity.MainActivity;
import com.raltetec.activity.MyApplication;
import com.raltetec.activity.VideoCallActivity;
import com.raltetec.fragments.OpponentsFragment;

public class WebAPIHelperPost {

    /**
     * Selects the route in both switches. The default of -1 matches no case.
     */
    int requestNumber = -1;
    boolean loadingMessage = true;
    private MyProgressDialog progressdialog;
    boolean isConnected = true;
    private OpponentsFragment opponentsFragment;
    private MainActivity mainActivity;
    private ChatSelection selectChat;
    private BaseActivity baseActivity;
    private VideoCallActivity callActivity;
    private String url;
    /**
     * Wait in ms before a failed request is sent again; it doubles with each failure, up to 60 s.
     */
    private long retryDelay = 1000;


    /**
     * This is the only constructor that accepts a null caller. In that case progressdialog stays
     * null, which is why callRequest checks it before showing or dismissing.
     */
    public WebAPIHelperPost(int requestNumber, BaseActivity _BaseActivity, boolean loadingMessage) {
        baseActivity = _BaseActivity;
        this.requestNumber = requestNumber;
        this.loadingMessage = loadingMessage;
        if (baseActivity != null)
            progressdialog = new MyProgressDialog(baseActivity);

    }

    public WebAPIHelperPost(int requestNumber, ChatSelection activity, boolean loadingMessage) {
        selectChat = activity;
        this.requestNumber = requestNumber;
        this.loadingMessage = loadingMessage;
        progressdialog = new MyProgressDialog(selectChat);
    }

    public WebAPIHelperPost(int requestNumber, MainActivity mainActivity, boolean loadingMessage) {
        this.mainActivity = mainActivity;
        this.requestNumber = requestNumber;
        this.loadingMessage = loadingMessage;
        progressdialog = new MyProgressDialog(mainActivity);
    }

    public WebAPIHelperPost(int requestNumber, VideoCallActivity videoCallActivity, boolean loadingMessage) {
        callActivity = videoCallActivity;
        this.requestNumber = requestNumber;
        this.loadingMessage = loadingMessage;
        progressdialog = new MyProgressDialog(callActivity);
    }

    /**
     * The dialog is built on the fragment's host activity, so the fragment must already be
     * attached when this runs.
     */
    public WebAPIHelperPost(int requestNumber, OpponentsFragment activity, boolean loadingMessage) {
        opponentsFragment = activity;
        this.requestNumber = requestNumber;
        this.loadingMessage = loadingMessage;
        progressdialog = new MyProgressDialog(opponentsFragment.getActivity());
    }

    public void callRequest(final String urlAppend) {
        // Only spaces are escaped; other characters pass through as-is. For example, "a b" is sent
        // as "a%20b".
        url = Constant.BASEURL + urlAppend.replaceAll(" ", "%20");
        // A Handler made with no Looper binds to the calling thread, so callRequest must run on a
        // thread that has one.
        Handler handler = new Handler();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (loadingMessage && progressdialog != null)
                    progressdialog.show();
            }
        };
        // The dialog appears 100 ms later, and only when loadingMessage is set and no reply has
        // come by then.
        handler.postDelayed(run, 100);

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The catch also covers exceptions thrown from inside viewData or updateStatus,
                // which are printed and otherwise swallowed.
                try {
                    // finduser and updateSessionOpponent have no case here, so their responses
                    // are dropped once the dialog closes.
                    switch (requestNumber) {
                        case Constant.newuser:
                            mainActivity.viewData(response, requestNumber);
                            break;
                        case Constant.quickupdate:
                            mainActivity.viewData(response, requestNumber);
                            break;
                        case Constant.sessionstart:
                            selectChat.viewData(response, requestNumber);
                            break;
                        case Constant.getList:
                            opponentsFragment.viewData(response, requestNumber);
                            break;
                        case Constant.updateSession:
                            // updateSession serves two callers. When both are set, the video-call
                            // screen takes precedence.
                            if (callActivity != null)
                                callActivity.updateStatus(response, requestNumber);
                            else if (baseActivity != null)
                                baseActivity.updateStatus(response, requestNumber);
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Cancelling the pending runnable stops the dialog from appearing after a
                    // reply that arrived within 100 ms.
                    handler.removeCallbacks(run);
                    if (progressdialog != null)
                        progressdialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("volly error:", error.getMessage());
                handler.removeCallbacks(run);
                if (progressdialog != null)
                    progressdialog.dismiss();
                // Most request types are retried on failure, after retryDelay
                switch (requestNumber) {
                    // A newuser failure is not retried; MainActivity is told instead. getList and
                    // finduser failures only close the dialog.
                    case Constant.newuser:
                        mainActivity.FailedToCreate();
                        break;
                    case Constant.quickupdate:
                        retry(urlAppend);
                        break;
                    case Constant.sessionstart:
                        retry(urlAppend);
                        break;
                    case Constant.updateSession:
                        retry(urlAppend);
                        break;
                    case Constant.updateSessionOpponent:
                        retry(urlAppend);
                        break;
                }
            }
        });
        MyApplication.getInstance().addToRequestQueue(strReq, "Luckychat");
    }

    /**
     * Each failure schedules another full callRequest with no upper limit on attempts. The waits
     * run 1000, 2000, 4000, 8000, 16000, 32000 ms, then 60000 ms from then on, since 64000 is
     * capped at 60000.
     */
    private void retry(final String urlAppend) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                callRequest(urlAppend);
            }
        }, retryDelay);
        // The doubling happens after scheduling, so the current attempt waits the old value.
        // Nothing resets the delay after a success.
        retryDelay = Math.min(retryDelay * 2, 60000);
    }

    /**
     * An inner, non-static dialog with a transparent window background, so only the progress
     * layout is visible.
     */
    public class MyProgressDialog extends AlertDialog {

        protected MyProgressDialog(Context context) {
            super(context);
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }


        @Override
        public void show() {
            // The content view is set after super.show() because AlertDialog installs its own
            // layout when first shown, which would replace a view set earlier.
            super.show();
            // here we can simply call our custom progressdialog xml view.
            setContentView(R.layout.dialog_progress);

        }

    }
}
