/*
 * Checks that the share and analytics calls exposed on MainActivity reach their SDKs, by matching
 * the text those SDKs print while the printed block runs. The installed checks follow packages
 * added to the shadow package manager. The WeChat entry activity turns a shown message into a
 * MainActivity intent that carries the join parameters.
 */
package com.cydelix.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.cydelix.classroom.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ShareTest extends ClassroomTestBase {

    /**
     * Adds a package to the shadow package manager, so the installed checks that look it up will
     * find it.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void qqShareReachesTheQQSdkAndInstalledFollowsThePackage() throws Exception {
        MainActivity first = launch();
        assertFalse(MainActivity.isQQAppInstalled());
        install("com.tencent.mobileqq");
        assertTrue(MainActivity.isQQAppInstalled());

        String out = printed(() -> MainActivity.sendTextToQQSceneSession("Class", "Starts at 9", "http://img/c.png", "http://class/1"));
        // from= shows which activity a share is sent from. After the first activity finishes and a
        // second is launched, shares come from the second one, so the sender follows the latest
        // launch rather than staying on the first.
        assertTrue(out, out.contains("title=Class targetUrl=http://class/1 summary=Starts at 9 imageUrl=http://img/c.png from=" + first));

        first.finish();
        MainActivity second = launch();
        out = printed(() -> MainActivity.sendTextToQQSceneSession("Class", "Starts at 9", "http://img/c.png", "http://class/1"));
        assertTrue(out, out.contains("from=" + second));
    }

    @Test
    public void wechatSharesReachTheWeChatSdkWithTheirScene() throws Exception {
        launch();
        assertFalse(MainActivity.isWXAppInstalled());
        install("com.tencent.mm");
        assertTrue(MainActivity.isWXAppInstalled());

        String out = printed(() -> {
            // The session share with wxshare as its last argument sends scene 0 with a non-empty
            // thumbnail; the timeline share with nothing sends scene 1 with a zero-byte thumbnail.
            MainActivity.sendTextToWXSceneSession("Class", "Starts at 9", "http://class/1", "wxshare");
            MainActivity.sendTextToWXTimeline("Class", "Starts at 9", "http://class/2", "nothing");
        });
        assertTrue(out, out.matches("(?s).*scene=0 url=http://class/1 title=Class description=Starts at 9 thumb=[1-9][0-9]* bytes.*"));
        assertTrue(out, out.contains("scene=1 url=http://class/2 title=Class description=Starts at 9 thumb=0 bytes"));

        out = printed(() -> {
            // The refresh broadcast makes the app register again with its configured app id.
            app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
            shadowMainLooper().idle();
        });
        assertTrue(out, out.contains("WeChat registerApp YOUR_WECHAT_APP_ID"));
    }

    @Test
    public void wechatShowMessageOpensMainActivityWithThePcode() throws Exception {
        ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        // Command type 4 with this ext info makes the entry activity start MainActivity and finish
        // itself.
        Intent fromWeChat = new Intent(app, WXEntryActivity.class)
                .putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, 4)
                .putExtra(WXAPIFactory.EXTRA_EXT_INFO, "classroom://join?pcode=123");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).create().get();

        Intent open = shadowOf(entry).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(entry.isFinishing());
        // Handing that intent to the running MainActivity exposes the query part, pcode=123, under
        // the other key of the join parameter JSON.
        main.newIntent(open);
        assertEquals("pcode=123", new JSONObject(MainActivity.getThirdPartyAppJoinMeetingParam()).getString("other"));
    }

    @Test
    public void mtaEventsReachTheMtaSdkWithTheirProperties() throws Exception {
        launch();
        String out = printed(() -> {
            // Enabling starts the stat service with its key and version. KV events take JSON and
            // print it as a map, so {"room":5} shows as {room=5}, while an empty string sends no
            // event at all.
            MainActivity.setMTAEnable(true);
            MainActivity.trackCustomEvent("join", "room5");
            MainActivity.trackCustomKVEvent("join", "{\"room\":5}");
            MainActivity.trackCustomKVEvent("empty", "");
            MainActivity.trackCustomKVEventBegin("talk", "{\"room\":5}");
            MainActivity.trackCustomKVEventEnd("talk", "{\"room\":5}");
            MainActivity.onPageStart("Lobby");
            MainActivity.onPageEnd("Lobby");
            MainActivity.setMTAEnable(false);
        });
        assertTrue(out, out.contains("MTA startStatService YOUR_MTA_APP_KEY 2.0.4"));
        assertTrue(out, out.contains("MTA trackCustomEvent join room5"));
        assertTrue(out, out.contains("MTA trackCustomKVEvent join {room=5}"));
        assertFalse(out, out.contains("empty"));
        assertTrue(out, out.contains("MTA trackCustomBeginKVEvent talk {room=5}"));
        assertTrue(out, out.contains("MTA trackCustomEndKVEvent talk {room=5}"));
        // The page begin and end must appear on consecutive lines, with nothing printed between
        // them.
        assertTrue(out, out.contains("MTA trackBeginPage Lobby\nMTA trackEndPage Lobby"));
        assertTrue(out, out.contains("MTA setEnableStatService false"));
    }
}
