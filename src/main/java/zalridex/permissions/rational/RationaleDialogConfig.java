/*
 * Mutable holder of the texts and Context that a rationale dialog factory reads when building its
 * dialog.
 */
package zalridex.permissions.rational;

import android.content.Context;

public class RationaleDialogConfig {
    public String title = "请求权限";               // 标题
    public String content = "拒绝之后可能会导致一些模块无法正常工作";        // 文本内容
    public String positiveText = "重新请求";           // 确认按钮文本
    public String negativeText = "拒绝";           // 取消按钮文本

    public RationaleDialogConfig() {
    }

    /**
     * Replaces all four default texts at once; any null argument is stored as given.
     */
    public RationaleDialogConfig(String title, String content, String positiveText, String negativeText) {
        this.title = title;
        this.content = content;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    /**
     * Neither constructor sets this, so callers must assign it before a factory builds the dialog.
     */
    public Context mContext;
}
