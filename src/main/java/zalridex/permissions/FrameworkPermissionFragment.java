/*
 * Framework-fragment (android.app) deliverer that runs permission requests for plain activities
 * and framework fragments on API 23+. A request made before the fragment is attached is kept in
 * fields and issued from onAttach. Once attached, requests go directly to requestPermissions. The
 * receiver is held until the first result arrives and is then cleared, so each request is answered
 * once.
 */
package zalridex.permissions;

import android.app.Fragment;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import zalridex.permissions.rational.PermissionDeliver;

@RequiresApi(api = Build.VERSION_CODES.M)
public class FrameworkPermissionFragment extends Fragment implements PermissionDeliver{

    /**
     * Set on every request and cleared after one result is forwarded.
     */
    private PermissionReceiver mReceiver;

    //delayed permission
    private String[] permissions;
    private int requestCode;
    /**
     * Becomes true in onAttach, and nothing here sets it back to false.
     */
    private boolean active;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        active = true;

        if(mReceiver != null && permissions != null){
            requestPermissions(permissions, requestCode);
            // Clearing the stored array keeps a later onAttach from repeating the same request.
            permissions = null;
        }
    }

    @Override
    public boolean showPermissionRationale(String target) {
        return shouldShowRequestPermissionRationale(target);
    }

    /**
     * Requests the permissions now if attached, otherwise keeps them until onAttach.
     */
    @Override
    public void request(@NonNull String[] permissions,int requestCode,PermissionReceiver receiver){
        this.mReceiver = receiver;
        if(active){
            requestPermissions(permissions,requestCode);
        }else {
            this.permissions = permissions;
            this.requestCode = requestCode;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(mReceiver != null) {
            mReceiver.onRequestPermissionsResult(requestCode,permissions,grantResults);
            // With the receiver gone, a repeated or late result is ignored until request supplies
            // a new one.
            mReceiver = null;
        }
    }
}
