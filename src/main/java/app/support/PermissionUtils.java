/*
 * Reports whether a runtime permission is granted, checking it through the application context.
 */
package app.support;

import android.content.Context;
import android.content.pm.PackageManager;

public abstract class PermissionUtils {

    public static boolean hasPermission(Context ctx, String permission){
        return ( ctx.getApplicationContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }
}
