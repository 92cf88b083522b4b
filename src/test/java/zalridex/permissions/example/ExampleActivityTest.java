/*
 * Drives ExampleActivity in Robolectric: it marks the camera as a permission whose rationale may
 * be shown, denies the first prompt and checks that the rationale dialog shows the default
 * RationaleDialogConfig texts. One test then presses the positive button and grants the new
 * prompt, expecting "granted". The other presses the negative button, expecting "refused". Each
 * step prints what the screen or dialog shows.
 */
package zalridex.permissions.example;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import zalridex.permissions.Prompt;
import zalridex.permissions.rational.RationaleDialogConfig;

/**
 * Runs the example as a user would and prints what the screen shows after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {

    /**
     * Set by startAndDeny so the tests can answer prompts on this activity and read its outcome.
     */
    private ExampleActivity activity;

    /** Starts the example and denies the camera at the first prompt; the user may be asked again. */
    private AlertDialog startAndDeny() {
        // Without this flag the denial would go to @Forbidden and no rationale dialog would
        // appear.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        System.out.println("started; screen shows: '" + activity.outcome.getText() + "'");
        // Answers the prompt that onCreate started; this denial is what brings up the dialog.
        Prompt.answer(activity, PERMISSION_DENIED);
        // The rationale dialog is the most recent dialog shown, so its title, message and buttons
        // can be read here.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        TextView message = dialog.findViewById(android.R.id.message);
        System.out.println("denied; dialog shows: '" + title.getText() + "' / '" + message.getText() + "'");
        // A new default config holds the same texts the activity passed, so it serves as the
        // expected values.
        RationaleDialogConfig config = new RationaleDialogConfig();
        assertEquals(config.title, title.getText().toString());
        assertEquals(config.content, message.getText().toString());
        assertEquals(config.positiveText, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(config.negativeText, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        return dialog;
    }

    @Test
    public void askAgainFromTheDialogAndAllow() {
        AlertDialog dialog = startAndDeny();
        // The positive button asks again, so a second prompt is pending for Prompt.answer below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        System.out.println("pressed '" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "'");
        Prompt.answer(activity, PERMISSION_GRANTED);
        System.out.println("allowed; screen shows: '" + activity.outcome.getText() + "'");
        assertEquals("granted", activity.outcome.getText().toString());
    }

    @Test
    public void refuseFromTheDialog() {
        AlertDialog dialog = startAndDeny();
        // The negative button ends the request without a new prompt, so no Prompt.answer follows.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets posted work run before the outcome is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("pressed '" + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText()
                + "'; screen shows: '" + activity.outcome.getText() + "'");
        assertEquals("refused", activity.outcome.getText().toString());
    }
}
