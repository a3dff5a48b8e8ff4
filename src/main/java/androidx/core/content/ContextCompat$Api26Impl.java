/*
 * Static helpers that pass foreground-service starts and receiver registration straight to the
 * given Context, changing only the receiver's permission and flags based on bits of the flags
 * argument.
 */
package androidx.core.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;


public abstract class ContextCompat$Api26Impl {
    public static ComponentName startForegroundService(Context context, Intent intent) {
        return context.startForegroundService(intent);
    }

    public static Intent registerReceiver(
            Context context,
            BroadcastReceiver broadcastReceiver,
            IntentFilter intentFilter,
            String broadcastPermission,
            Handler handler,
            int flags) {
        // Only when bit 4 is set and no permission is given, the permission comes from
        // ContextCompat.obtainAndCheckReceiverPermission. This path uses the four-argument
        // overload, so no flags reach the Context.
        if ((flags & 4) != 0 && broadcastPermission == null) {
            return context.registerReceiver(broadcastReceiver, intentFilter,
                    ContextCompat.obtainAndCheckReceiverPermission(context), handler);
        }
        // Every other case keeps only bit 1 of flags: flags 5 with a permission passes 1, and
        // flags 4 passes 0.
        return context.registerReceiver(broadcastReceiver, intentFilter, broadcastPermission, handler, flags & 1);
    }
}
