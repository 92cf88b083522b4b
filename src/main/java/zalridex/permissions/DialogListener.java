/*
 * Handles the rationale dialog's buttons. The positive button drops the dialog config and repeats
 * the request with the saved code, so a second denial goes straight to FAILURE handling. Any other
 * button runs the REFUSE handlers for the denied permissions.
 */
package zalridex.permissions;

import android.content.DialogInterface;

import java.util.List;

public class DialogListener implements DialogInterface.OnClickListener{

    private Permissions mPermissions;
    private List<String> denied;
    private boolean isAll;

    public DialogListener(Permissions permissions,List<String> denied,boolean isAll){
        mPermissions = permissions;
        this.denied = denied;
        this.isAll = isAll;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which == DialogInterface.BUTTON_POSITIVE){
            mPermissions.clearConfig();
            mPermissions.request(mPermissions.requestCode);
        }else {
            mPermissions.invoke(Permissions.REFUSE, denied, isAll);
        }
    }
}
