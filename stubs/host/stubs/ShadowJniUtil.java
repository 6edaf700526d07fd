// Stand-in for the Qt C++ side of JniUtil's native method: a Robolectric shadow that prints the
// call and keeps it in ShadowExtendsQtNative.calls.
package stubs;

import com.cydelix.classroom.JniUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JniUtil.class)
public class ShadowJniUtil {

    @Implementation
    protected static void callNativeProcessPush(String strJson) {
        ShadowExtendsQtNative.record("callNativeProcessPush", strJson);
    }
}
