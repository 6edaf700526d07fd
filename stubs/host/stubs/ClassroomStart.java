// The start: does Android's part for the app under Robolectric and no more. It starts MainActivity
// as the launcher does (or with the deep link given as -Dclassroom.link), lists its task among the
// running tasks, mounts the external storage (a temporary folder, printed; the push log is in its
// tangclient/pushServicelog), prints the app's log, and runs the main looper for
// -Dclassroom.seconds (default 5). With -Dclassroom.server (the PushServer's
// https://127.0.0.1:PORT) it then does what the Qt UI and Android do after login: calls
// MainActivity.startPushMsgService(server, -Dclassroom.cname) and builds the services that were
// started; with -Dclassroom.update=true it also accepts an update that the version check offers, as
// the Qt UI does when the user agrees: MainActivity.downloadPackageInstall(the published url).
// When the app ends itself with System.exit, the start prints what it had started, and stops. The
// contacts provider stand-in is registered.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;

import com.cydelix.classroom.MainActivity;
import com.cydelix.classroom.cometmessage.ICometUtility;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ClassroomStart {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        AndroidHost.mountExternalStorage();
        System.out.println("external storage: " + Environment.getExternalStorageDirectory());
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        String link = System.getProperty("classroom.link");
        Intent intent = link == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        AndroidHost.setRunning(true);

        long end = System.currentTimeMillis() + Long.getLong("classroom.seconds", 5) * 1000;
        String server = System.getProperty("classroom.server");
        if (server != null) {
            PushServer.trust(new File(System.getProperty("classroom.keystore", "target/push-server.p12")));
            MainActivity.startPushMsgService(server, System.getProperty("classroom.cname", "alice"));
            if (Boolean.getBoolean("classroom.update")) {
                while (ShadowExtendsQtNative.calls.stream().noneMatch(c -> c.startsWith("OnVersionUpdateNotify "))
                        && System.currentTimeMillis() < end) {
                    AndroidHost.run(0);
                }
                if (MainActivity.getVersionUpdateStatus() != 0) {
                    MainActivity.downloadPackageInstall(
                            ICometUtility.getVersionUpdateDownloadAdress(RuntimeEnvironment.getApplication()));
                }
            }
        }
        Integer exit = AndroidHost.exitStatus(() -> AndroidHost.run(end - System.currentTimeMillis()));
        // On this path MainActivity is never paused, stopped or destroyed, and its task stays
        // listed as running, whereas on Android the process ends with the app.
        if (exit != null) {
            System.out.println("the app ended with System.exit(" + exit + ") after starting "
                    + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            return;
        }

        main.pause().stop().destroy();
        AndroidHost.setRunning(false);
    }
}
