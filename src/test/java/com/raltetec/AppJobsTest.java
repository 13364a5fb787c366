/*
 * Runs the app's flows end to end in Robolectric. Each test starts a fresh ServicesStandIn, points
 * Constant.BASEURL at it and makes users by calling its PHP paths over HTTP. It then drives
 * MainActivity, ChatSelection or VideoCallActivity and checks the next screen, the saved
 * preferences, the latest QuickBlox session and the server's user lists. Waiting uses either
 * StartApp.idleUntil, which moves the looper clock, or settle, which does not. Users get ids 1, 2,
 * 3 in the order they are made, and expected names such as "User2" rely on that order.
 */
package com.raltetec;

import static com.raltetec.StartApp.idleUntil;
import static com.raltetec.StartApp.nextScreen;
import static com.raltetec.StartApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.amy.appsguruluckyvideocall.R;
import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.QBRTCTypes;
import com.raltetec.activity.ChatSelection;
import com.raltetec.activity.MainActivity;
import com.raltetec.activity.MyApplication;
import com.raltetec.activity.VideoCallActivity;
import com.raltetec.stubs.ServicesStandIn;
import com.raltetec.util.Constant;
import com.raltetec.util.SecurePreference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The jobs of ../shared/JOBS.md, run through the app's own screens against the services'
 * stand-in; other users are made through the stand-in's own paths.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * Read once, when the class loads and before startServices rewrites Constant.BASEURL, so the
     * server answers on the same path that the app's requests use.
     */
    private static final String BASE_PATH = URI.create(Constant.BASEURL).getPath();
    private ServicesStandIn services;

    @Before
    public void startServices() throws Exception {
        services = new ServicesStandIn(BASE_PATH);
        Constant.BASEURL = services.url();
        // Reset for every test, because the interstitial test expects showing an ad to clear this
        // flag and closing the ad to set it again.
        Constant.canShowAd = true;
    }

    @After
    public void stopServices() {
        services.stop();
    }

    /**
     * Calls the server directly, outside the app. A 404 reply makes openStream throw, so a failed
     * call fails the test.
     */
    private static String get(String path) throws Exception {
        try (InputStream in = new URL(Constant.BASEURL + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Makes a user with the given QuickBlox id, free for calls when free is set; returns its id. */
    private static String user(int quickbloxId, boolean free) throws Exception {
        // newuser.php numbers users from 1 upward, so the first user made in a test is "1" and is
        // named "User1".
        String id = new JSONObject(get("newuser.php")).getString("id");
        get("quickupdate.php?user_id=" + id + "&quickblox_id=" + quickbloxId);
        // sessionstart.php sets status 1, and userlist.php lists only other users with status 1
        // and a quickblox_id.
        if (free)
            get("sessionstart.php?user_id=" + id);
        return id;
    }

    /** Makes a user and saves it as the app's own. */
    private static String signedIn(int quickbloxId, boolean free) throws Exception {
        String id = user(quickbloxId, free);
        // Saves the same fields MainActivity saves after sign-up, so the app treats this user as
        // its own and skips sign-up.
        MyApplication.securepref.setPrefData(id, "User" + id, "LockyChat" + id, String.valueOf(quickbloxId));
        return id;
    }

    /** Runs what is due on the main looper for a second of real time, without moving its clock. */
    private static void settle() throws InterruptedException {
        // A hundred idle rounds with 10 ms sleeps give server replies about a second to reach the
        // looper. Delayed work, such as retries or list polls, does not fire, because the clock
        // stays put.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static String status() {
        return SecurePreference.getString(Constant.userStatus, "");
    }

    private static boolean shows(Activity activity, String text) {
        return texts(activity.getWindow().getDecorView()).contains(text);
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.opponentsList);
    }

    /** Opens the opponents screen in the given mode and waits for the first list of count users. */
    private static ActivityController<VideoCallActivity> opponents(int mode, int count) throws Exception {
        Constant.chatMode = mode;
        ActivityController<VideoCallActivity> controller = Robolectric.buildActivity(VideoCallActivity.class).setup();
        RecyclerView list = list(controller.get());
        // The adapter must exist and hold exactly count rows. The controller is returned so
        // callers can reach the activity.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count));
        return controller;
    }

    private static void check(Activity activity, int row) {
        // getChildAt takes a laid-out child index. It matches the adapter row only while every row
        // is on screen, which is why callers wait for getChildCount first where it matters.
        list(activity).getChildAt(row).findViewById(R.id.opponentsCheckBox).performClick();
    }

    private static QBRTCSession session() {
        // QBRTCClient keeps one instance and its latest session, so comparing with an earlier
        // session() shows whether a new call was made.
        return QBRTCClient.getInstance(RuntimeEnvironment.getApplication()).getSession();
    }

    @Test
    public void signUpSavesTheNewUserTellsItsQuickbloxIdAndOpensChatChoice() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The chain runs newuser.php, then QBUsers.signUp, then quickupdate.php, whose reply opens
        // ChatSelection.
        assertEquals(ChatSelection.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(main.isFinishing());
        String id = SecurePreference.getString(Constant.userid, "");
        assertEquals("User" + id, SecurePreference.getString(Constant.username, ""));
        String password = SecurePreference.getString(Constant.password, "");
        // The password must be the random one from sign-up, not the login string.
        assertFalse(password.isEmpty() || password.equals("LockyChat" + id));
        get("sessionstart.php?user_id=" + id);
        // The new user is marked free so that another user's list includes it. The quickblox_id
        // listed must equal the saved one, which shows that quickupdate.php got the signed-up id.
        JSONArray seen = new JSONArray(get("userlist.php?user_id=" + user(900, true) + "&limit=10"));
        assertEquals(SecurePreference.getString(Constant.quickblox_id, ""), seen.getJSONObject(0).getString("quickblox_id"));
    }

    @Test
    public void savedUserGoesStraightToChatChoice() throws Exception {
        signedIn(10, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(ChatSelection.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void failedAccountCreationShowsMessage() throws Exception {
        // With the server stopped before launch, newuser.php cannot be reached. The test expects
        // the failure toast, an open screen and no saved user id.
        services.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(idleUntil(() -> shows(main, main.getString(R.string.failed_to_create))));
        assertFalse(main.isFinishing());
        assertEquals("", SecurePreference.getString(Constant.userid, ""));
    }

    @Test
    public void groupChoiceStartsSessionStoresStatusAndOpensCall() throws Exception {
        signedIn(10, false);
        ChatSelection choice = Robolectric.buildActivity(ChatSelection.class).setup().get();
        choice.findViewById(R.id.btnGroup).performClick();
        // Lets the sessionstart reply arrive without moving the clock.
        settle();

        assertEquals(VideoCallActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals(2, Constant.chatMode);
        // "1" is the status from the sessionstart reply, stored by viewData.
        assertEquals("1", status());
        Dialog loading = ShadowDialog.getLatestDialog();
        // Any loading dialog must be closed once the reply is handled.
        assertFalse(loading != null && loading.isShowing());
    }

    @Test
    public void failedSessionStartIsRetriedUntilItSucceeds() throws Exception {
        // User 1 is saved, but the server has no users yet, so sessionstart.php answers 404 until
        // a user with id 1 exists.
        MyApplication.securepref.setPrefData("1", "User1", "LockyChat1", "10");
        ChatSelection choice = Robolectric.buildActivity(ChatSelection.class).setup().get();
        choice.findViewById(R.id.btnGroup).performClick();
        // Runs the full 20 s of looper clock while every request fails, giving the app time to
        // retry.
        idleUntil(() -> false);
        assertEquals("", status());

        get("newuser.php");
        // After the newuser.php call above creates user 1, a retry can succeed. settle alone must
        // not open the next screen, because the retry waits on the clock, which nextScreen then
        // advances.
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(VideoCallActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("1", status());
    }

    @Test
    public void opponentsListReportsFreePollsAndKeepsCheckedUsers() throws Exception {
        String me = signedIn(10, false);
        String other = user(11, true);
        user(12, true);
        // The two users made above, with quickblox ids 11 and 12, are named User2 and User3.
        Activity activity = opponents(2, 2).get();

        assertTrue(texts(list(activity)).containsAll(Arrays.asList("User2", "User3")));
        assertEquals(View.GONE, activity.findViewById(R.id.pulsator).getVisibility());
        // me was made without sessionstart, so its place at the head of other's list shows that
        // opening the screen reported the user as free.
        assertEquals(me, new JSONArray(get("userlist.php?user_id=" + other + "&limit=10")).getJSONObject(0).getString("id"));

        // Row 0 is checked before a fourth user joins. The count growing to 3 shows the list is
        // polled, and the check marks show the checked user survives the refresh.
        check(activity, 0);
        user(13, true);
        assertTrue(idleUntil(() -> list(activity).getAdapter().getItemCount() == 3));
        idleUntil(() -> list(activity).getChildCount() == 3);
        assertTrue(((CheckBox) list(activity).getChildAt(0).findViewById(R.id.opponentsCheckBox)).isChecked());
        assertFalse(((CheckBox) list(activity).getChildAt(1).findViewById(R.id.opponentsCheckBox)).isChecked());
    }

    @Test
    public void groupCallStartsWithCheckedUsersAndReportsBusy() throws Exception {
        String me = signedIn(10, true);
        String other = user(11, true);
        user(12, true);
        user(13, true);
        Activity activity = opponents(2, 3).get();
        QBRTCSession before = session();

        activity.findViewById(R.id.btnVideoCall).performClick();
        assertTrue(idleUntil(() -> shows(activity, "Choose one opponent")));
        // With nothing checked, pressing call must only show the prompt and leave the session
        // unchanged.
        assertSame(before, session());

        check(activity, 2);
        check(activity, 0);
        activity.findViewById(R.id.btnVideoCall).performClick();
        // Rows hold quickblox ids 11, 12 and 13, so checking row 2 and then row 0 gives [13, 11].
        // Opponents follow the order of checking, not row order.
        assertEquals(Arrays.asList(13, 11), session().opponents);
        assertEquals(QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO, session().conferenceType);
        assertTrue(idleUntil(() -> status().equals("2")));
        // Status 2 is not listed, so me vanishing from other's list shows that sessionupdate.php
        // ran.
        assertFalse(get("userlist.php?user_id=" + other + "&limit=10").contains("\"id\":\"" + me + "\""));
    }

    @Test
    public void moreThanSixOpponentsAreRefused() throws Exception {
        signedIn(10, true);
        // Seven free users, one more than the limit of 6 that QBRTCConfig returns here.
        for (int i = 1; i <= 7; i++)
            user(10 + i, true);
        Activity activity = opponents(2, 7).get();
        idleUntil(() -> list(activity).getChildCount() == 7);
        for (int row = 0; row < 7; row++)
            check(activity, row);
        QBRTCSession before = session();

        activity.findViewById(R.id.btnVideoCall).performClick();
        assertTrue(idleUntil(() -> shows(activity, "Max number of opponents is 6")));
        // The refused call must leave the earlier session in place.
        assertSame(before, session());
    }

    @Test
    public void randomCallSearchesAndCallsTheOneUserFound() throws Exception {
        signedIn(10, false);
        user(11, true);
        user(12, true);
        ChatSelection choice = Robolectric.buildActivity(ChatSelection.class).setup().get();
        QBRTCSession before = session();
        choice.findViewById(R.id.btnSingle).performClick();
        // Passes on the started intent, so the activity is built the way ChatSelection launched
        // it.
        Activity activity = Robolectric.buildActivity(VideoCallActivity.class, nextScreen()).setup().get();

        assertEquals(1, Constant.chatMode);
        assertTrue(shows(activity, "Searching.."));
        for (int id : new int[] {R.id.opponentsList, R.id.selectedtext, R.id.btnVideoCall, R.id.adView})
            assertEquals(View.INVISIBLE, activity.findViewById(id).getVisibility());
        assertTrue(idleUntil(() -> session() != before));
        // Of the free users with ids 11 and 12, the call goes to one: 11, the first in creation
        // order.
        assertEquals(Arrays.asList(11), session().opponents);
        assertEquals(View.GONE, activity.findViewById(R.id.pulsator).getVisibility());
    }

    @Test
    public void backArrowLeavesTheOpponentsScreen() throws Exception {
        signedIn(10, true);
        Constant.chatMode = 2;
        Activity activity = Robolectric.buildActivity(VideoCallActivity.class).setup().get();

        activity.findViewById(R.id.ivback).performClick();
        // The back arrow must finish the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerLoadsAndInterstitialShowsOnceUntilClosed() throws Exception {
        signedIn(10, true);
        Constant.chatMode = 2;
        Activity activity = Robolectric.buildActivity(VideoCallActivity.class).setup().get();

        // AdView here sets the text "Ad" once it is loaded.
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // Showing the interstitial clears canShowAd, and dismissing it should set the flag again.
        assertFalse(Constant.canShowAd);
        ad.dismiss();
        // The result is not used, because the next line asserts the flag.
        idleUntil(() -> Constant.canShowAd);
        assertTrue(Constant.canShowAd);
    }
}
