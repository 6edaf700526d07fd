// Stand-in for the parts of Android's host that Robolectric lacks: it lists MainActivity's task
// among the running tasks while the app runs, presents the external storage mounted with free space,
// and, while it runs the main looper, creates, starts and destroys the services that the app starts
// and stops, and carries out the downloads that it queues (Robolectric only records those calls).
// It also keeps the app's System.exit from ending the JVM, and reports its status.
package stubs;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.ActivityManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.cydelix.classroom.MainActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

public class AndroidHost {

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId = 0;

    /** Lists MainActivity's task among the running tasks, or no task. */
    public static void setRunning(boolean running) {
        Application app = RuntimeEnvironment.getApplication();
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (running) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = new ComponentName(app, MainActivity.class);
            task.baseActivity = task.topActivity;
            tasks.add(task);
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(tasks);
    }

    /** A step of the host that may end the app. */
    public interface Action {
        void run() throws Exception;
    }

    /** The status that the action passed to System.exit, which is kept from ending this JVM; null if none. */
    @SuppressWarnings("removal")
    public static Integer exitStatus(Action action) throws Exception {
        final Integer[] status = {null};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (RuntimeException e) {
            if (status[0] == null) {
                throw e;
            }
        } finally {
            System.setSecurityManager(null);
        }
        return status[0];
    }

    /** Mounts the external storage with about 400 MB free, as a device has it. */
    public static void mountExternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The free-block count is fixed, so the free space reported stays the same however much
        // the app writes, unlike a device.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /** The created services, by class name. */
    public static Map<String, ServiceController<? extends Service>> services() {
        return services;
    }

    /**
     * Runs the main looper for about this long (one round at least), creating and starting the
     * services started meanwhile, destroying those stopped and carrying out the queued downloads.
     */
    @SuppressWarnings("unchecked")
    public static void run(long millis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + millis;
        do {
            shadowMainLooper().idleFor(Duration.ofMillis(50));
            Intent intent;
            // Here startId counts across all services together, so a service's first start may get
            // 3, whereas Android numbers each service's starts from 1.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                ServiceController<? extends Service> service = services.get(name);
                if (service == null) {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    services.put(name, service);
                }
                service.withIntent(intent).startCommand(0, ++startId);
            }
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
                if (service != null) {
                    service.destroy();
                }
            }
            download(app);
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * As Android's download service: fetches each new request's uri into its destination, marks it
     * successful (failed when the fetch fails) and broadcasts its completion.
     */
    private static void download(Application app) {
        ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
        // Requests are fetched one after another on the calling thread while the looper waits,
        // whereas Android's download service works apart from the app.
        for (long id = 0; id < downloads.getRequestCount(); id++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
            if (request.getStatus() != 0) { // Robolectric leaves a new request's status 0
                continue;
            }
            int status = DownloadManager.STATUS_SUCCESSFUL;
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                Files.copy(in, new File(request.getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                // A failed fetch fails at once, with no retry and no reason recorded, whereas
                // Android's service may pause a download that lost its network and retry it.
                status = DownloadManager.STATUS_FAILED;
            }
            request.setStatus(status);
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }
}
