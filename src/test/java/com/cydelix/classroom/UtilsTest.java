/*
 * Covers MainActivity helpers and the utility classes around them: the global alert popup and its
 * notification form, badge broadcasts for each device maker, the daily push log, the push message
 * table, photo handoff to qt, and the JAVEngine audio and video calls. Each test works on the
 * shadowed application and, where it needs one, the launched activity. Results are read back from
 * popups, broadcasts, files, the database and the qt list. Delayed work only runs when the main
 * looper is idled, so the tests advance it themselves.
 */
package com.cydelix.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydelix.classroom.log.LogUtil;
import com.cydelix.classroom.utils.CommonFunUtils;
import com.cydelix.classroom.utils.ConstantsUtils;
import com.ralnovel.db.DataBaseConstants;
import com.ralnovel.db.PushMessageDao;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.webrtc.JAVEngine;
import org.webrtc.videoengineapp.ViEAndroidJavaAPI;

public class UtilsTest extends ClassroomTestBase {

    @Test
    public void globalAlertPopupOpensMainActivityOnOkAndClosesOnCancel() throws Exception {
        launch();
        // The first argument acts as a delay: with 3, nothing is shown after two seconds of looper
        // time, and the popup is up once the third second passes.
        MainActivity.showGlobalAlertDialog(3, "Notice", "Class starts");
        shadowMainLooper().idleFor(Duration.ofSeconds(2));
        assertNull(popup());
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
        assertEquals("Notice", ((TextView) popup().findViewById(R.id.title)).getText().toString());
        assertEquals("Class starts", ((TextView) popup().findViewById(R.id.message)).getText().toString());
        // OK closes the popup and opens MainActivity. With a delay of 0 the popup appears on the
        // next idle, and cancel closes it without starting anything.
        popup().findViewById(R.id.positiveBtn).performClick();
        assertNull(popup());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        MainActivity.showGlobalAlertDialog(0, "Notice", "Class starts");
        shadowMainLooper().idle();
        popup().findViewById(R.id.negativeBtn).performClick();
        assertNull(popup());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void onXiaomiTheGlobalAlertIsANotification() {
        // For this manufacturer the alert is posted as a notification instead of a popup, with the
        // ticker built as title, colon, message.
        ShadowBuild.setManufacturer("Xiaomi");
        launch();
        MainActivity.showGlobalAlertDialog(0, "Notice", "Class starts");
        shadowMainLooper().idle();
        assertNull(popup());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Notice:Class starts", notification.tickerText.toString());
        assertEquals("Notice", shadowOf(notification).getContentTitle().toString());
    }

    /**
     * Returns the most recent broadcast sent from the application; each badge call is checked
     * against it.
     */
    private Intent lastBroadcast() {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        return broadcasts.get(broadcasts.size() - 1);
    }

    @Test
    public void badgeNumbersAreBroadcastForTheDeviceMaker() {
        // Each device maker gets its own action and extras. The count goes as an int for the first
        // maker, as a string with a show flag for the second, and with a component name for the
        // third. Reset sends a count of 0, or a show flag of false.
        ShadowBuild.setManufacturer("samsung");
        CommonFunUtils.sendBadgeNumber(app, "5");
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", lastBroadcast().getAction());
        assertEquals(5, lastBroadcast().getIntExtra("badge_count", -1));
        assertEquals("com.cydelix.classroom.MainActivity", lastBroadcast().getStringExtra("badge_count_class_name"));
        CommonFunUtils.resetBadgeNumber(app);
        assertEquals(0, lastBroadcast().getIntExtra("badge_count", -1));

        ShadowBuild.setManufacturer("Sony Mobile");
        CommonFunUtils.sendBadgeNumber(app, "3");
        assertEquals("com.sonyericsson.home.action.UPDATE_BADGE", lastBroadcast().getAction());
        assertEquals("3", lastBroadcast().getStringExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE"));
        assertTrue(lastBroadcast().getBooleanExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", false));
        CommonFunUtils.resetBadgeNumber(app);
        assertTrue(!lastBroadcast().getBooleanExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", true));

        ShadowBuild.setManufacturer("Xiaomi");
        CommonFunUtils.sendBadgeNumber(app, "2");
        assertEquals("android.intent.action.APPLICATION_MESSAGE_UPDATE", lastBroadcast().getAction());
        assertEquals("com.cydelix.classroom/.MainActivity",
                lastBroadcast().getStringExtra("android.intent.extra.update_application_component_name"));
    }

    @Test
    public void pushLogGoesToTodaysFileAndOlderFilesAreDeleted() throws Exception {
        // The log directory is created and a file with an old date is written first, so
        // deleteOldLogFile has something to remove.
        File dir = new File(ConstantsUtils.LOG_DIR);
        dir.mkdirs();
        File old = new File(dir, LogUtil.LOGPRESTR + "2020-01-01" + LogUtil.LOGAFTERSTR);
        Files.write(old.toPath(), "old".getBytes());

        LogUtil.i("PushMessageHandler", "message 101 stored in the database");
        // Today's file name is the prefix, the date as yyyy-MM-dd, then the suffix. Each line
        // holds -[I]-, the tag, --> and the message.
        File today = new File(dir, LogUtil.LOGPRESTR + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + LogUtil.LOGAFTERSTR);
        assertTrue(new String(Files.readAllBytes(today.toPath()), StandardCharsets.UTF_8)
                .contains("-[I]-PushMessageHandler-->message 101 stored in the database\n"));

        // Removes the dated file but keeps today's file.
        LogUtil.deleteOldLogFile();
        assertTrue(!old.exists() && today.exists());
    }

    @Test
    public void jniMessageReachesTheCppSide() {
        // sendMessage2c reaches the native side as callNativeProcessPush, and the call is recorded
        // in qt.
        JniUtil.sendMessage2c("{\"type\":\"push\"}");
        assertEquals("callNativeProcessPush {\"type\":\"push\"}", qt.get(0));
    }

    @Test
    public void pushMessagesAreDeletedAndTheTableDropped() {
        PushMessageDao dao = new PushMessageDao(app);
        // getDataByMsgId returns the message id while the row exists, and an empty string after
        // deleteMsg.
        dao.addPushMessage("alice", "101", "22", "{\"title\":\"Class\"}", "New");
        assertEquals("101", dao.getDataByMsgId("101"));
        dao.deleteMsg();
        assertEquals("", dao.getDataByMsgId("101"));

        // DropTable removes the table itself, not just its rows, so sqlite_master then has no
        // entry of that name.
        dao.DropTable(DataBaseConstants.PUSH_MESSAGE_TABLE);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(DataBaseConstants.DATABASE_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("select name from sqlite_master where name = ?", new String[]{DataBaseConstants.PUSH_MESSAGE_TABLE})) {
            assertEquals(0, c.getCount());
        } finally {
            db.close();
        }
    }

    /**
     * A 200 by 200 bitmap under the data extra, the shape the album and crop results hand back.
     */
    private static Intent photo() {
        return new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
    }

    private void assertPhotoHandedToQt() {
        String call = qt.get(qt.size() - 1);
        assertTrue(call, call.startsWith("OnImagePathChangedNotify file://" + ConstantsUtils.PHOTO_DIR + "/") && call.endsWith(".png"));
        assertTrue(new File(call.substring("OnImagePathChangedNotify file://".length())).length() > 0);
    }

    @Test
    public void photosFromAlbumAndCameraAreSavedAndHandedToQt() {
        MainActivity activity = launch();
        MainActivity.takeImageFromAlbum();
        // The album path starts ACTION_PICK, and a bitmap returned from it is saved straight away.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, photo());
        assertPhotoHandedToQt();

        qt.clear();
        MainActivity.takeImageFromCamera();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera result carries nothing itself. After an idle the app starts the crop
        // activity, and the bitmap in the crop's result is what gets saved.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
        shadowMainLooper().idle();
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, photo());
        assertPhotoHandedToQt();
    }

    @Test
    public void avEngineMutesMapsGroupsAndPlacesSurfaces() throws Exception {
        MainActivity activity = launch();
        JAVEngine.GetAVEngine(activity);
        JAVEngine engine = JAVEngine.GetInstance();
        // Audio is set up and a channel created; starting playout returns 0. Muting input sets
        // both the getter and the muteStatus field, and unmuting clears both.
        JAVEngine.SetUpAudio(0);
        int voice = JAVEngine.VoE_CreateChannel();
        assertEquals(0, JAVEngine.VoE_StartPlayout(voice));
        JAVEngine.VoE_SetInputMute(true);
        assertTrue(JAVEngine.VoE_GetInputMute() && JAVEngine.muteStatus);
        JAVEngine.VoE_SetInputMute(false);
        assertFalse(JAVEngine.VoE_GetInputMute() || JAVEngine.muteStatus);

        // Views take group slots in start order, so 7 goes to slot 0 and 8 to slot 1. Stopping 7
        // frees slot 0, which then reads 0.
        engine.VideoStartView(7, 0);
        engine.VideoStartView(8, 0);
        assertEquals(7, engine.GetGroupID(0));
        assertEquals(8, engine.GetGroupID(1));
        engine.VideoStopView(7);
        assertEquals(0, engine.GetGroupID(0));

        // NotifyUI is called from another thread, as the native side would call it. Once that
        // thread ends, the capture surface is the last child of the content view, placed at the
        // rect's left and top, 10 and 20.
        Thread cpp = new Thread(() -> engine.NotifyUI(JAVEngine.ANDROID_CMD_START_PREVIEW, 0, new Rect(10, 20, 11, 21)));
        cpp.start();
        waitFor("NotifyUI answered", () -> !cpp.isAlive());
        ViewGroup content = activity.findViewById(android.R.id.content);
        SurfaceView capture = (SurfaceView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(10, ((FrameLayout.LayoutParams) capture.getLayoutParams()).leftMargin);
        assertEquals(20, ((FrameLayout.LayoutParams) capture.getLayoutParams()).topMargin);

        SurfaceView first = new SurfaceView(activity);
        SurfaceView second = new SurfaceView(activity);
        // SetSurface adds each view to the content view, and RemoveSurface removes only the view
        // it is given.
        activity.SetSurface(first, 10, 20, 160, 120);
        activity.SetSurface(second, 0, 0, 160, 120);
        assertSame(content, first.getParent());
        activity.RemoveSurface(first);
        assertNull(first.getParent());
        assertSame(content, second.getParent());
        JAVEngine.ReleaseAVEngine();
    }

    @Test
    public void previewRendersAndShareSendsTheStartedCamera() {
        ViEAndroidJavaAPI api = JAVEngine.GetAVEngine(launch());
        JAVEngine engine = JAVEngine.GetInstance();
        // While camera 1 is busy the first preview renders nothing. Once the busy set is cleared,
        // the second start renders camera 1, and only that camera.
        api.busyCameras.add(1);
        engine.VideoStartPreview(0);
        api.busyCameras.clear();
        engine.VideoStartPreview(0);
        assertEquals(Collections.singleton(1), api.renderedCameras);

        engine.VideoStartAnotherPreview(0); // the back camera, 2
        engine.StopPreview();
        engine.SwitchCamera(1); // the front camera, still started
        // StartShare connects share channel 0 to the camera currently started, which is the front
        // one after SwitchCamera(1), not the back one previewed last.
        engine.StartShare(320, 240, 0);
        assertEquals("the share channel sends the front camera", Collections.singletonMap(0, 1), api.captureDevices);
        engine.VideoStartAnotherPreview(0); // the back camera, 3
        engine.ConnectGroupToDevice(0); // back to the front camera
        assertEquals(Collections.singletonMap(0, 1), api.captureDevices);
        engine.StopShare(0);
        JAVEngine.ReleaseAVEngine();
    }
}
