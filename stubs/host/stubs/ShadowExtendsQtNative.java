// Stand-in for the Qt C++ side of ExtendsQtNative's native methods (the Qt UI is not in this repo):
// a Robolectric shadow that prints each call with its arguments and keeps it in calls.
package stubs;

import com.cydelix.classroom.ExtendsQtNative;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ExtendsQtNative.class)
public class ShadowExtendsQtNative {

    /** Each call as "name arg1 arg2 ...", in order. */
    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    static void record(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name);
        for (Object arg : args) {
            sb.append(' ').append(arg);
        }
        System.out.println("Qt C++ <- " + sb);
        calls.add(sb.toString());
    }

    @Implementation
    protected void onAddressBookLoadProgress(int current, int total) {
        record("onAddressBookLoadProgress", current, total);
    }

    @Implementation
    protected void onThirdPartyAppJoinMeeting(String cname) {
        record("onThirdPartyAppJoinMeeting", cname);
    }

    @Implementation
    protected void OnImagePathChangedNotify(String imagePath) {
        record("OnImagePathChangedNotify", imagePath);
    }

    @Implementation
    protected void OnPhoneStateChangedNotify(String retStr) {
        record("OnPhoneStateChangedNotify", retStr);
    }

    @Implementation
    protected void OnVersionUpdateNotify(int versionCode) {
        record("OnVersionUpdateNotify", versionCode);
    }

    @Implementation
    protected void OnHeadsetPlugStateChangedNotify(int state) {
        record("OnHeadsetPlugStateChangedNotify", state);
    }

    @Implementation
    protected void OnMsgArriveNotify(int type, String uri, String msg) {
        record("OnMsgArriveNotify", type, uri, msg);
    }
}
