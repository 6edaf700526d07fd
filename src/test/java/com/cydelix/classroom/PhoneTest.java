/*
 * Drives MainActivity's static phone hooks through Robolectric shadows and checks what they report
 * or hand to the Qt side. Each test launches the activity first, because the statics reach system
 * services through it. Connectivity and call state are then set on the shadows. Broadcasts and
 * listener callbacks only land in qt after the main looper is idled, so each test idles it before
 * asserting.
 */
package com.cydelix.classroom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

public class PhoneTest extends ClassroomTestBase {

    /**
     * Builds a connected NetworkInfo of the given type and subtype. The subtype only matters in
     * the mobile cases, where LTE and EVDO_A give different status and type values.
     */
    private static NetworkInfo network(int type, int subtype) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void networkStatusAndTypeFollowTheActiveNetwork() {
        MainActivity activity = launch();
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));

        // The getters are asserted straight after each swap with no looper idle, so they read the
        // active network as it is at the call. Wi-Fi gives status 5 and type 0.
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals(5, MainActivity.getNetworkStatus());
        assertEquals(0, MainActivity.getNetworkType());
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals(4, MainActivity.getNetworkStatus());
        assertEquals(2, MainActivity.getNetworkType());
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EVDO_A));
        assertEquals(3, MainActivity.getNetworkStatus());
        assertEquals(1, MainActivity.getNetworkType());
        // With no active network both values fall back to 0, which is also the type value for
        // Wi-Fi, so the type alone cannot tell these two cases apart.
        connectivity.setActiveNetworkInfo(null);
        assertEquals(0, MainActivity.getNetworkStatus());
        assertEquals(0, MainActivity.getNetworkType());
    }

    @Test
    public void headsetPlugStatesReachQtUntilTheReceiverStops() {
        launch();
        // qt is cleared after launch, so only the plug notices sent below are counted.
        qt.clear();
        MainActivity.startHeadsetPlugStateReceiver();
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        // Both broadcasts are queued until this idle, which delivers them in send order; the list
        // equality checks that order.
        shadowMainLooper().idle();
        assertEquals(Arrays.asList("OnHeadsetPlugStateChangedNotify 1", "OnHeadsetPlugStateChangedNotify 0"), qt);

        // After the receiver stops, a further broadcast adds nothing, so qt keeps only the two
        // earlier entries.
        MainActivity.stopHeadsetPlugStateReceiver();
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowMainLooper().idle();
        assertEquals(2, qt.size());
    }

    @Test
    public void callStatesReachQtAsPhoneStates() {
        MainActivity activity = launch();
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        // The listener is started before qt is cleared, so anything recorded while it starts is
        // discarded.
        MainActivity.startPhoneStateListener();
        qt.clear();

        // Ringing, then off-hook, then idle maps to RINGING, CALLING and CALL_HANGUP: an idle that
        // follows an off-hook counts as the end of a call.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING);
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowMainLooper().idle();
        assertEquals(Arrays.asList("OnPhoneStateChangedNotify PHONE_STATE_RINGING",
                "OnPhoneStateChangedNotify PHONE_STATE_CALLING", "OnPhoneStateChangedNotify PHONE_STATE_CALL_HANGUP"), qt);

        qt.clear();
        // Ringing straight to idle, with no off-hook in between, is reported as NOTCALL_HANGUP at
        // index 1, right after the RINGING notice.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING);
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowMainLooper().idle();
        assertEquals("OnPhoneStateChangedNotify PHONE_STATE_NOTCALL_HANGUP", qt.get(1));

        telephony.setLine1Number("13800000000");
        assertEquals("13800000000", MainActivity.getPhoneNumber());
        // callNumbers starts an ACTION_CALL activity whose data is a tel: URI built from the
        // digits; the intent is read back from the shadow activity.
        MainActivity.callNumbers("10086");
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
    }
}
