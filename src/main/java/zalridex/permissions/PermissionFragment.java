/*
 * AndroidX counterpart of the framework deliverer, used for FragmentActivity and AndroidX fragment
 * hosts. It defers a request made before attachment until onAttach and otherwise calls
 * requestPermissions at once. It forwards the first result to the receiver and then forgets the
 * receiver.
 */
package zalridex.permissions;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import zalridex.permissions.rational.PermissionDeliver;

/**
 * Headless fragment that performs permission requests and receives their results.
 */
public class PermissionFragment extends Fragment implements PermissionDeliver {

    private PermissionReceiver mReceiver;

    //delayed permission request
    private String[] permissions;
    private int requestCode;

    private boolean active;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        active = true;

        // Both fields must be set, meaning request ran before attachment; the saved requestCode is
        // reused so the result carries the caller's code.
        if(mReceiver != null && permissions != null){
            requestPermissions(permissions, requestCode);
            permissions = null;
        }
    }

    @Override
    public boolean showPermissionRationale(String target) {
        return shouldShowRequestPermissionRationale(target);
    }

    @Override
    public void request(@NonNull String[] permissions,int requestCode,PermissionReceiver receiver){
        this.mReceiver = receiver;
        if(active) {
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
            // Clearing the receiver stops a second result from being delivered to a finished
            // request.
            mReceiver = null;
        }
    }
}
