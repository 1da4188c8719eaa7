package cn.welsania.puppycam;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Host part: Android accepts Toast.makeText(context, null, duration) followed by setText, which the
 * app does throughout; Robolectric's toast shadow does not, so this one lets a null text through.
 */
@Implements(Toast.class)
public class NullTextToastShadow extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // A null text is passed on as empty so the base shadow accepts it; the app sets the real
        // text afterwards.
        return ShadowToast.makeText(context, text == null ? "" : text, duration);
    }
}
