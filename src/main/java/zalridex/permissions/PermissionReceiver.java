/*
 * Callback through which a deliverer fragment hands the raw permission result back to Permissions.
 */
package zalridex.permissions;

import androidx.annotation.NonNull;

public interface PermissionReceiver {
    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
}
