/*
 * Implementations submit a permission request under a request code with a receiver, and answer per
 * permission whether a rationale applies.
 */
package zalridex.permissions.rational;

import androidx.annotation.NonNull;

import zalridex.permissions.PermissionReceiver;

/**
 * 硬件无关的接口，就是请求权限，权限获取，被拒绝可以抽出来在这里囊括
 */
public interface PermissionDeliver {
    boolean showPermissionRationale(String permission);

    void request(@NonNull String[] permissions, int requestCode, PermissionReceiver receiver);
}
