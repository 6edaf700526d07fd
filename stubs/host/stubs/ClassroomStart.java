// The start: does Android's part for the app under Robolectric and no more. It starts MainActivity
// as the launcher does (or with the deep link given as -Dclassroom.link), lists its task among the
// running tasks, prints the app's log, and runs the main looper for -Dclassroom.seconds (default
// 5). With -Dclassroom.server (the PushServer's https://127.0.0.1:PORT) it then does what the Qt UI
// and Android do after login: calls MainActivity.startPushMsgService(server, -Dclassroom.cname) and
// builds the services that were started. The contacts provider stand-in is registered.
package stubs;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.cydelix.classroom.MainActivity;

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
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        String link = System.getProperty("classroom.link");
        Intent intent = link == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        AndroidHost.setRunning(true);

        String server = System.getProperty("classroom.server");
        if (server != null) {
            PushServer.trust(new File(System.getProperty("classroom.keystore", "target/push-server.p12")));
            MainActivity.startPushMsgService(server, System.getProperty("classroom.cname", "alice"));
        }
        AndroidHost.run(Long.getLong("classroom.seconds", 5) * 1000);

        main.pause().stop().destroy();
        AndroidHost.setRunning(false);
    }
}
