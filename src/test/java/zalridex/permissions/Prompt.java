package zalridex.permissions;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the user at the system permission prompt that Robolectric stands in for.
 */
public class Prompt {

    /**
     * Intent extras the platform prompt uses for the requested names and their results.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /** Answers the pending prompt of activity with one result a permission, in the prompt's order. */
    public static void answer(Activity activity, int... results) {
        // Lets the pending request start its prompt activity before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no permission prompt is showing", prompt);
        // Names are copied from the prompt itself, so results must follow the prompt's order, one
        // each.
        Intent data = new Intent()
                .putExtra(NAMES, prompt.intent.getStringArrayExtra(NAMES))
                .putExtra(RESULTS, results);
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, data);
        // Delivers the result to the permission callbacks and the handlers they dispatch to.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
