package engine;

import com.elravo.fzmobile.fzview.NativeHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's side of NativeHelper's native: records the script and takes it. */
@Implements(NativeHelper.class)
public class ShadowNativeHelper {
    @Implementation
    protected static int nativeRunScriptResource(String scriptName) {
        Engine.record("nativeRunScriptResource", scriptName);
        return 1;
    }
}
