/*
 * Asks for the camera from onCreate under request code 7, with a dialog factory and a default
 * dialog config for the rationale step. Each of the four handlers bound to that code writes one
 * word into the single TextView. As ExampleActivityTest shows, the dialog appears after a denial
 * that may be asked again, its negative button leads to the @Refuse handler, and its positive
 * button leads to a new prompt.
 */
package zalridex.permissions.example;

import android.Manifest;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import zalridex.permissions.Permissions;
import zalridex.permissions.annotation.Failure;
import zalridex.permissions.annotation.Forbidden;
import zalridex.permissions.annotation.Refuse;
import zalridex.permissions.annotation.Success;
import zalridex.permissions.rational.RationaleDialogConfig;
import zalridex.permissions.rational.SimpleRationalDialogFactory;

/**
 * Example: asks for the camera with the rationale dialog and shows the outcome in one TextView.
 */
public class ExampleActivity extends AppCompatActivity {

    /**
     * Links the request in onCreate to the four handlers below; a handler with another code would
     * not run for this request.
     */
    static final int REQUEST_CAMERA = 7;

    /**
     * Package-private so the test in this package can read what the screen shows.
     */
    TextView outcome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        outcome = new TextView(this);
        setContentView(outcome);

        // The request starts once the content view is set, so a handler can write to outcome as
        // soon as it runs.
        Permissions.with(this)
                .permissions(Manifest.permission.CAMERA)
                .factory(new SimpleRationalDialogFactory())
                .config(new RationaleDialogConfig())
                .request(REQUEST_CAMERA);
    }

    @Success(code = REQUEST_CAMERA)
    void granted() {
        outcome.setText("granted");
    }

    @Failure(code = REQUEST_CAMERA)
    void denied() {
        outcome.setText("denied");
    }

    @Forbidden(code = REQUEST_CAMERA)
    void forbidden() {
        outcome.setText("forbidden");
    }

    /**
     * Runs when the user presses the negative button of the rationale dialog.
     */
    @Refuse(code = REQUEST_CAMERA)
    void refused() {
        outcome.setText("refused");
    }
}
