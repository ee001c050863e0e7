/*
 * Stand-in for the device's PendingIntent records: a device copies the Intent into each
 * PendingIntent when it is made, while Robolectric's keeps a reference to the caller's Intent, so
 * an Intent changed and reused after the call would change (and match) every PendingIntent made
 * from it. This keeps a copy, as a device does, for the kinds the app makes.
 */
package device;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

@Implements(PendingIntent.class)
public class ShadowDevicePendingIntent extends ShadowPendingIntent {

    @Implementation
    protected static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags) {
        return ShadowPendingIntent.getActivity(context, requestCode, new Intent(intent), flags);
    }

    @Implementation
    protected static PendingIntent getService(Context context, int requestCode, Intent intent, int flags) {
        return ShadowPendingIntent.getService(context, requestCode, new Intent(intent), flags);
    }
}
