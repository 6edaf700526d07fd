/*
 * Runs the push flow end to end against PushServer. Login starts the push service with the
 * server's HTTPS address and waits until the comet thread has subscribed. Pushed messages are then
 * checked in the app's SQLite table, in notifications and popups, and in the calls made toward qt.
 * One server is shared by all tests; its keystore is trusted before each test and its version and
 * URL fields are reset after each one. Every test that logs in also logs out, because the comet
 * thread only ends once a message wakes it from its long poll after the service is gone.
 */
package com.cydelix.classroom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.cydelix.classroom.cometmessage.ICometClient;
import com.cydelix.classroom.cometmessage.ICometUtility;
import com.cydelix.classroom.cometmessage.MessageInputStream;
import com.cydelix.classroom.service.PushService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.AndroidHost;
import stubs.PushServer;

/**
 * The push jobs against the push server stand-in. Its HTTP side listens on port 80, where
 * message.example (ICometClient.sendActiveConnectionMsg's host) points through the hosts file.
 */
public class PushTest extends ClassroomTestBase {

    /**
     * The keystore file is shared by the server and by trust(). Port 0 lets the HTTPS side take a
     * free port, which is read back through httpsPort().
     */
    private static final File KEYSTORE = new File("target/push-server.p12");
    private static PushServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new PushServer(0, 80, KEYSTORE);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void trustServer() throws Exception {
        PushServer.trust(KEYSTORE);
    }

    @After
    public void resetServer() {
        // Restores the values that tests change, so a later test sees version 1.0, no forced
        // update, and the download and subscribe URLs cleared to null.
        server.version = "1.0";
        server.force = false;
        server.downloadUrl = null;
        server.subUrl = null;
    }

    /**
     * Builds a message body with an id, a type and a data object holding a title and a desc. Every
     * such message carries title Class and desc Starts at 9, which the notification checks expect
     * joined as "Class:Starts at 9".
     */
    private static String content(String id, String type) {
        return "{\"id\":\"" + id + "\",\"type\":\"" + type + "\",\"data\":{\"title\":\"Class\",\"desc\":\"Starts at 9\"}}";
    }

    /** The statuses of the stored rows of this message id. */
    private List<String> stored(String msgId) {
        return stored(msgId, "MsgStatus");
    }

    /** This column of the stored rows of this message id. */
    private List<String> stored(String msgId, String column) {
        // Returns an empty list while the database file does not exist yet, so waitFor can poll
        // this before the first message has arrived.
        File file = app.getDatabasePath("TangClientPhone.db");
        if (!file.exists()) {
            return Collections.emptyList();
        }
        List<String> statuses = new ArrayList<String>();
        // The database is opened read-only and closed on every call, so polling never keeps the
        // app's database open between checks.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Only msgId is bound as a parameter; the column name is concatenated into the query, and
        // callers pass fixed column names.
        try (Cursor c = db.rawQuery("select " + column + " from PushMessageTable111 where MsgID = ?", new String[]{msgId})) {
            while (c.moveToNext()) {
                statuses.add(c.getString(0));
            }
        } catch (SQLiteException e) {
            // the table is not made yet
        } finally {
            db.close();
        }
        return statuses;
    }

    /** What the Qt UI does after login, with the app's task running. */
    private void login(String cname) throws Exception {
        // Marks the app's task as running, which makes pushed messages take the foreground path.
        // The background test clears this flag after login.
        AndroidHost.setRunning(true);
        MainActivity.startPushMsgService("https://127.0.0.1:" + server.httpsPort(), cname);
        // Returns only once the server has seen the subscription, so messages pushed after login
        // are not lost.
        waitFor(cname + " subscribed", () -> server.subscribed(cname));
    }

    /** Logs out; a message then wakes the comet thread from its long poll, so that it ends. */
    private void logout(String cname) throws Exception {
        MainActivity.stopPushMsgService();
        // The wake-up push is sent only after the service is destroyed. It has type 30, a type
        // that the first test shows is never stored.
        waitFor("the push service destroyed", () -> AndroidHost.services().isEmpty());
        server.push(cname, content("0", "30"));
        // isCanExit turning true means the comet thread has ended, so no thread from this test
        // outlives it.
        waitFor("the comet thread ended", () -> ICometClient.getInstance(app).isCanExit());
    }

    @Test
    public void pushedMessageIsStoredOnceNotifiedAndHandedToQt() throws Exception {
        launch();
        login("alice");

        server.push("alice", content("101", "22"));
        waitFor("message 101 stored", () -> !stored("101").isEmpty());
        // The first copy of 101 is stored exactly once, with status New.
        assertEquals(Collections.singletonList("New"), stored("101"));
        // Qt is told with a fixed notice text, not with the message content.
        waitFor("Qt told", () -> qt.contains("OnMsgArriveNotify 0 test message arrive, please notice..."));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the message id, 101. Its ticker joins the title and desc with a
        // colon, and tapping it opens MainActivity.
        Notification notification = shadowOf(notifications).getNotification(101);
        assertEquals("Class:Starts at 9", notification.tickerText.toString());
        assertEquals("Class", shadowOf(notification).getContentTitle().toString());
        assertEquals("Starts at 9", shadowOf(notification).getContentText().toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // A repeat of 101, a type 30 message and a type 26 message with nested data follow.
        // Waiting only on 103, the last one pushed, assumes the messages are handled in push
        // order, so that 101 and 102 are already in their final state by then.
        server.push("alice", content("101", "22"));
        server.push("alice", content("102", "30"));
        server.push("alice", "{\"id\":\"103\",\"type\":\"26\",\"data\":{\"title\":\"Room\",\"room\":{\"no\":12}}}");
        waitFor("message 103 stored", () -> !stored("103").isEmpty());
        // MsgData holds the data object as raw JSON text, with nested objects kept exactly as
        // sent.
        assertEquals(Collections.singletonList("{\"title\":\"Class\",\"desc\":\"Starts at 9\"}"), stored("101", "MsgData"));
        assertEquals(Collections.singletonList("{\"title\":\"Room\",\"room\":{\"no\":12}}"), stored("103", "MsgData"));
        // The repeated 101 is not stored a second time, and the type 30 message is not stored at
        // all.
        assertEquals(1, stored("101").size());
        assertTrue(stored("102").isEmpty());
        assertNull("type 26 is stored without a notification", shadowOf(notifications).getNotification(103));

        logout("alice");
    }

    @Test
    public void inTheBackgroundThePopupAsksAndCancelDropsTheMessage() throws Exception {
        launch();
        login("bob");
        // The task is marked as not running after login, so a type 23 message raises a popup
        // showing its title and desc instead of taking the foreground path.
        AndroidHost.setRunning(false);

        server.push("bob", content("201", "23"));
        waitFor("the popup", () -> popup() != null);
        View popup = popup();
        assertEquals("Class", ((TextView) popup.findViewById(R.id.title)).getText().toString());
        assertEquals("Starts at 9", ((TextView) popup.findViewById(R.id.message)).getText().toString());
        // Pressing OK stores the message and opens MainActivity.
        popup.findViewById(R.id.positiveBtn).performClick();
        waitFor("message 201 stored", () -> !stored("201").isEmpty());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        server.push("bob", content("202", "23"));
        waitFor("the popup", () -> popup() != null);
        // Cancel drops 202. The task is then marked running and 203 pushed; 203 being stored shows
        // that 202 was already handled before 202 is checked to be absent.
        popup().findViewById(R.id.negativeBtn).performClick();
        AndroidHost.setRunning(true);
        server.push("bob", content("203", "23"));
        waitFor("message 203 stored", () -> !stored("203").isEmpty());
        assertTrue(stored("202").isEmpty());

        logout("bob");
    }

    @Test
    public void logoutStopsTheServiceAndTheCometThread() throws Exception {
        launch();
        login("carol");
        logout("carol");
        assertTrue(ICometUtility.isLogout(app));
        assertEquals("", ICometUtility.getSignUrl(app));
        assertEquals("", ICometUtility.getSignMessageCookie(app));
    }

    @Test
    public void logoutEndsTheCometThreadWhileTheAppOrCometServerIsUnreachable() throws Exception {
        launch();
        AndroidHost.setRunning(true);
        // Each pass leaves one endpoint unreachable: a free port is taken and released so that
        // nothing listens on it. For the sign retry the service is started on that port; for the
        // comet retry the subscribe URL points there while signing still reaches the server.
        for (String retry : new String[]{"sign() sign nTryCounts", "getMessageFromComet() nTryCounts"}) {
            int down;
            try (ServerSocket socket = new ServerSocket(0)) {
                down = socket.getLocalPort();
            }
            server.subUrl = "127.0.0.1:" + down + "/sub";
            MainActivity.startPushMsgService("https://127.0.0.1:" + (retry.startsWith("sign") ? down : server.httpsPort()), "henry");
            // Waits for the matching retry line from ICometClient, so logout is tried while the
            // thread is still inside that retry loop.
            waitFor(retry, () -> ShadowLog.getLogsForTag("ICometClient").stream().anyMatch(log -> log.msg.contains(retry)));
            logout("henry");
        }
    }

    @Test
    public void versionCheckReportsTheUpdateFlagAtEachLogin() throws Exception {
        launch();
        // Each row is the server version, the force flag and the expected flag: the same version
        // gives 0 whether or not the update is forced, a newer version gives 2, and a newer forced
        // version gives 1.
        String[][] cases = {{"1.0", "false", "0"}, {"2.0", "false", "2"}, {"2.0", "true", "1"}, {"1.0", "true", "0"}};
        for (String[] c : cases) {
            server.version = c[0];
            server.force = Boolean.parseBoolean(c[1]);
            qt.clear();
            login("dave");
            waitFor("the version flag", () -> qt.contains("OnVersionUpdateNotify " + c[2]));
            // The flag sent to Qt is also kept and returned by getVersionUpdateStatus.
            assertEquals(Integer.parseInt(c[2]), MainActivity.getVersionUpdateStatus());
            logout("dave");
        }
    }

    /**
     * Logs out, then the Qt UI accepts the update that it was told of: the app downloads the package
     * that it was given. The process ends with it: what it had queued does not run.
     */
    private Integer logoutAndAcceptUpdate(String cname) throws Exception {
        logout(cname);
        // The download address is read after logout, which clears the sign URL and cookie but
        // leaves this address stored.
        String url = ICometUtility.getVersionUpdateDownloadAdress(app);
        // The waitFor never succeeds, so the block only ends when the app ends the process;
        // exitStatus then returns the status it exited with.
        return AndroidHost.exitStatus(() -> {
            MainActivity.downloadPackageInstall(url);
            waitFor("the app to end", () -> false);
        });
    }

    @Test
    public void publishedPackageIsDownloadedThenInstalled() throws Exception {
        server.version = "2.0";
        launch();
        login("frank");
        waitFor("the version flag", () -> qt.contains("OnVersionUpdateNotify 2"));
        // The bytes the server serves under this name, compared below with the file the app saves.
        byte[] served = server.apk("classroom-2.0.apk");
        // an earlier download of the app's, that failed
        app.getSystemService(DownloadManager.class).enqueue(new DownloadManager.Request(
                Uri.parse("http://127.0.0.1:" + server.httpPort() + "/download/classroom-1.5.apk")));
        AndroidHost.run(0);

        // The update exits with status 0 once the install has been started.
        assertEquals(Integer.valueOf(0), logoutAndAcceptUpdate("frank"));
        assertEquals("有新版本,正在下载安装包...", ShadowToast.getTextOfLatestToast());
        File apk = new File(Environment.getExternalStorageDirectory(), "tangclient/packagedownload/classroom-2.0.apk");
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + apk.getPath(), install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void aForcedUpdateWhosePackageFailsEndsTheApp() throws Exception {
        server.version = "3.0";
        server.force = true;
        // The URL has no port, so it goes to the server's HTTP side on port 80, where no such
        // package is served, and the download fails.
        server.downloadUrl = "http://127.0.0.1/download/classroom-9.9.apk";
        launch();
        login("gina");
        waitFor("the version flag", () -> qt.contains("OnVersionUpdateNotify 1"));

        // Even a forced update whose download fails exits with status 0, leaving no file and
        // starting no install activity.
        assertEquals(Integer.valueOf(0), logoutAndAcceptUpdate("gina"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "tangclient/packagedownload/classroom-9.9.apk").exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void activeConnectionMessageReachesTheAppServer() throws Exception {
        launch();
        login("erin");
        // The server records the created message under its recipient; the first one carries
        // msgType 10000.
        ICometClient.getInstance(app).sendActiveConnectionMsg();
        waitFor("the message created", () -> !server.messages("user@mail.example").isEmpty());
        assertTrue(server.messages("user@mail.example").get(0).contains("\"msgType\":\"10000\""));
        logout("erin");
    }

    @Test
    public void aStreamThatEndsWithoutALineGivesNoMessages() throws Exception {
        // A stream that ends before any line yields null rather than an empty message.
        assertNull(new MessageInputStream(new ByteArrayInputStream(new byte[0])).readMessage());
    }

    @Test
    public void timeTickAndBootRestartThePushServiceWhenASignUrlIsStored() {
        launch();
        AndroidHost.setRunning(true);
        MainActivity.registerSysTemTimeTickReceiver();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowMainLooper().idle();
        // With no sign URL stored, a time tick starts nothing.
        assertNull(shadowOf(app).getNextStartedService());

        // Once a sign URL and a name are stored, the next tick starts PushService and records
        // actiionTimeTick as what started it.
        ICometUtility.setLogin(app, "https://127.0.0.1:1/message/message/signMessage", "alice");
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowMainLooper().idle();
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("actiionTimeTick", ICometUtility.getServiceFromStart(app));

        // Once the activity manager lists PushService as running, a tick starts nothing.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, PushService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowMainLooper().idle();
        assertNull(shadowOf(app).getNextStartedService());

        // Boot completion starts the service even while it is listed as running, and records
        // bootCompleted as the start source.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowMainLooper().idle();
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("bootCompleted", ICometUtility.getServiceFromStart(app));
    }
}
