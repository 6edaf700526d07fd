/*
 * Drives MainActivity through Robolectric and checks what its static entry points do. This covers
 * lifecycle side effects, deep-link join parameters handed out once or passed to Qt, and window
 * flags for input mode, full screen and status bar. It also covers app info and exit, the
 * crash-report user, and the settings screen.
 */
package com.cydelix.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import com.cydelix.classroom.cometmessage.ICometUtility;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import stubs.AndroidHost;

public class MainActivityTest extends ClassroomTestBase {

    @Test
    public void launchRunsOnCreateAndHoldsTheWakeLockWhileResumed() {
        // setup runs create, start and resume, so both onCreate's work and the resume-time wake
        // lock are in place.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        MainActivity activity = controller.get();

        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.endsWith("onCreate end")));
        assertEquals(AudioManager.STREAM_VOICE_CALL, activity.getVolumeControlStream());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        assertEquals("0", ICometUtility.getVersionUpdateFlag(app));
        // The lock taken on resume is released on pause, matching the wake-lock helper's acquire
        // and release pair.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        controller.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void deepLinkParametersAreHandedOnOnce() throws Exception {
        // The empty room parameter is there to show that empty values survive into other.
        Uri link = Uri.parse("classroom://join?username=amy&password=secret&pcode=123&room=");
        ResolveInfo handler = app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW, link), 0);
        assertEquals(MainActivity.class.getName(), handler.activityInfo.name);

        launch(new Intent(Intent.ACTION_VIEW, link));
        JSONObject param = new JSONObject(MainActivity.getThirdPartyAppJoinMeetingParam());
        assertEquals("amy", param.getString("username"));
        assertEquals("secret", param.getString("password"));
        // Every query parameter other than username and password is joined into other in link
        // order, empty values included.
        assertEquals("pcode=123&room=", param.getString("other"));
        assertEquals("from", param.getString("from"));
        // A second read gives an empty string, because the parameters are handed out once.
        assertEquals("", MainActivity.getThirdPartyAppJoinMeetingParam());
    }

    @Test
    public void callsWhileRunningReachTheQtSide() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("classroom://join?username=amy&pcode=123"))).setup();
        // The launch link is read and consumed first, so later joins arrive only through the Qt
        // calls.
        assertEquals("amy", new JSONObject(MainActivity.getThirdPartyAppJoinMeetingParam()).getString("username"));
        assertEquals("", MainActivity.getThirdPartyAppJoinMeetingParam());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("classroom://join?username=lee&pcode=42")));
        // A join can come as a deep link or as plain extras on an explicit intent, and both are
        // expected to reach Qt.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("username", "kim").putExtra("pcode", "7"));
        // The join calls are read only after idling the main looper, so any work posted there has
        // run.
        shadowMainLooper().idle();
        List<JSONObject> joins = new ArrayList<JSONObject>();
        for (String call : qt) {
            if (call.startsWith("onThirdPartyAppJoinMeeting ")) {
                // Each call is recorded as its name, a space and the JSON argument.
                joins.add(new JSONObject(call.substring("onThirdPartyAppJoinMeeting ".length())));
            }
        }
        assertEquals(2, joins.size());
        assertEquals("lee", joins.get(0).getString("username"));
        assertEquals("pcode=42", joins.get(0).getString("other"));
        assertEquals("kim", joins.get(1).getString("username"));
        // The extras intent carries no password, which arrives as an empty string.
        assertEquals("", joins.get(1).getString("password"));
        assertEquals("pcode=7", joins.get(1).getString("other"));
    }

    @Test
    public void inputModeFullScreenAndStatusBarReachTheWindow() {
        MainActivity activity = launch();
        View decor = activity.getWindow().getDecorView();

        MainActivity.setInputMehodResize(true);
        // Each setter is followed by an idle, since its effect is checked only after the main
        // looper has run.
        shadowMainLooper().idle();
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED,
                activity.getWindow().getAttributes().softInputMode);
        MainActivity.setInputMehodResize(false);
        shadowMainLooper().idle();
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED,
                activity.getWindow().getAttributes().softInputMode);

        MainActivity.switchFullScreen(true);
        shadowMainLooper().idle();
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility());
        MainActivity.switchFullScreen(false);
        shadowMainLooper().idle();
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, decor.getSystemUiVisibility());

        MainActivity.toggleStatusBar(false);
        shadowMainLooper().idle();
        // Hiding the status bar sets three flags. Showing it clears all but LAYOUT_FULLSCREEN, so
        // content still lays out under the bar.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE,
                decor.getSystemUiVisibility());
        MainActivity.toggleStatusBar(true);
        shadowMainLooper().idle();
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, decor.getSystemUiVisibility());
    }

    @Test
    public void appTypeVersionAndClose() throws Exception {
        launch();
        assertEquals(1, MainActivity.getAppType());
        assertEquals("1.0", MainActivity.getCurrentAppVersion());
        // closeApplication is expected to exit with status 0.
        assertEquals(Integer.valueOf(0), AndroidHost.exitStatus(MainActivity::closeApplication));
    }

    @Test
    public void crashReportCarriesTheUser() {
        launch();
        MainActivity.setCrashReportUserInfo("alice", "42");
        // The crash-report user id is the name followed by the id in parentheses.
        assertEquals("alice(42)", CrashReport.getUserId());
        CrashReport.postCatchedException(new IllegalStateException("caught"));
    }

    @Test
    public void openNetworkSettingOpensTheSettings() {
        MainActivity activity = launch();
        MainActivity.openNetworkSetting();
        // Opening network settings starts the general settings action, not a network-specific
        // screen.
        assertEquals(android.provider.Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
