/*
 * Pluggable builder turning a config and a click listener into a rationale Dialog.
 */
package zalridex.permissions.rational;

import android.app.Dialog;

import zalridex.permissions.DialogListener;

/**
 * 用于阐明权限何时需要的对话
 */
public interface RationaleDialogFactory {
    Dialog createDialog(RationaleDialogConfig config, DialogListener listener);
}
