/*
 * Default factory that builds an AppCompat AlertDialog from the config's texts and Context.
 */
package zalridex.permissions.rational;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import zalridex.permissions.DialogListener;

public class SimpleRationalDialogFactory implements RationaleDialogFactory {

    @Override
    public Dialog createDialog(RationaleDialogConfig config, DialogListener listener) {
        // One listener serves both buttons, so its onClick must check the button id; create()
        // returns the dialog unshown, leaving show() to the caller.
        return new AlertDialog.Builder(config.mContext)
                .setTitle(config.title)
                .setMessage(config.content)
                .setPositiveButton(config.positiveText, listener)
                .setNegativeButton(config.negativeText, listener)
                .create();
    }
}
