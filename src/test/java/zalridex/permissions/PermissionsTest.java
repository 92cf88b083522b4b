/*
 * Runs Permissions in Robolectric from a support activity, a framework activity, a support
 * fragment and a framework fragment, each with the same three handlers. Every handler appends to
 * the shared static calls list, which setUp clears, and the test checks that list. Prompt.answer
 * acts as the user at the system dialog. setUp marks only RECORD_AUDIO as one whose rationale may
 * be shown, so denying it calls @Failure and denying READ_CONTACTS calls @Forbidden. Other tests
 * cover a permission already granted, a handler that throws, an undeclared permission and routing
 * by request code to a separate receiver.
 */
package zalridex.permissions;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zalridex.permissions.annotation.Failure;
import zalridex.permissions.annotation.Forbidden;
import zalridex.permissions.annotation.Success;

import java.util.ArrayList;
import java.util.List;

/**
 * Each host asks for CAMERA, RECORD_AUDIO and READ_CONTACTS; the user allows the camera, denies
 * the microphone (may be asked again) and denies the contacts for good.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    /**
     * Static so handlers on any host or receiver can record into it; it outlives each test, hence
     * the clear in setUp.
     */
    static final List<String> calls = new ArrayList<>();

    public static class SupportHost extends FragmentActivity {
        @Success(permission = CAMERA) void success() { calls.add("success"); }
        @Failure(permission = RECORD_AUDIO) void failure() { calls.add("failure"); }
        @Forbidden(permission = READ_CONTACTS) void forbidden() { calls.add("forbidden"); }
    }

    public static class FrameworkHost extends Activity {
        @Success(permission = CAMERA) void success() { calls.add("success"); }
        @Failure(permission = RECORD_AUDIO) void failure() { calls.add("failure"); }
        @Forbidden(permission = READ_CONTACTS) void forbidden() { calls.add("forbidden"); }
    }

    public static class SupportFragmentHost extends Fragment {
        @Success(permission = CAMERA) void success() { calls.add("success"); }
        @Failure(permission = RECORD_AUDIO) void failure() { calls.add("failure"); }
        @Forbidden(permission = READ_CONTACTS) void forbidden() { calls.add("forbidden"); }
    }

    public static class FrameworkFragmentHost extends android.app.Fragment {
        @Success(permission = CAMERA) void success() { calls.add("success"); }
        @Failure(permission = RECORD_AUDIO) void failure() { calls.add("failure"); }
        @Forbidden(permission = READ_CONTACTS) void forbidden() { calls.add("forbidden"); }
    }

    @Before
    public void setUp() {
        calls.clear();
        // Denying a permission with this flag set counts as Failure; without it, as in
        // READ_CONTACTS, the denial counts as Forbidden.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
    }

    private static void askAndAnswer(Permissions permissions, Activity activity) {
        // The two permissions() calls add up, so one prompt holds all three permissions; the three
        // results below rely on that.
        permissions.permissions(CAMERA).permissions(RECORD_AUDIO, READ_CONTACTS).request();
        // Results go in prompt order: CAMERA granted, RECORD_AUDIO denied, READ_CONTACTS denied.
        Prompt.answer(activity, PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_DENIED);
        // Forbidden is expected before failure, which differs from the order the permissions were
        // asked in.
        assertEquals(asList("success", "forbidden", "failure"), calls);
    }

    @Test
    public void asksFromSupportActivity() {
        // setup() moves the activity through create, start and resume, so a fragment can be added.
        SupportHost activity = Robolectric.buildActivity(SupportHost.class).setup().get();
        Permissions.with(activity); // the second with() before the commit reuses its fragment
        askAndAnswer(Permissions.with(activity), activity);
        List<Fragment> added = activity.getSupportFragmentManager().getFragments();
        // Only one PermissionFragment is expected in the support manager after two with() calls.
        assertEquals(1, added.size());
        assertTrue(added.get(0) instanceof PermissionFragment);
    }

    @Test
    public void asksFromFrameworkActivity() {
        FrameworkHost activity = Robolectric.buildActivity(FrameworkHost.class).setup().get();
        askAndAnswer(Permissions.with(activity), activity);
        // The framework path adds a FrameworkPermissionFragment under this tag to the framework
        // fragment manager.
        assertTrue(activity.getFragmentManager().findFragmentByTag("permission.permission_helper")
                instanceof FrameworkPermissionFragment);
    }

    @Test
    public void asksFromSupportFragment() {
        // with() on a fragment that no activity holds fails at once with this message.
        assertEquals("fragment is not attached yet", assertThrows(RuntimeException.class,
                () -> Permissions.with(new SupportFragmentHost())).getMessage());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SupportFragmentHost fragment = new SupportFragmentHost();
        // commitNow attaches the fragment before with() is called, so it has an activity to ask
        // from.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();
        // The activity is passed because the prompt is started from the activity that holds the
        // fragment.
        askAndAnswer(Permissions.with(fragment), activity);
    }

    @Test
    public void asksFromFrameworkFragment() {
        assertEquals("fragment is not attached yet", assertThrows(RuntimeException.class,
                () -> Permissions.with(new FrameworkFragmentHost())).getMessage());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameworkFragmentHost fragment = new FrameworkFragmentHost();
        activity.getFragmentManager().beginTransaction().add(fragment, "host").commitNow();
        askAndAnswer(Permissions.with(fragment), activity);
    }

    /**
     * Its handler names no permission and throws, to check that the failure reaches the code that
     * called request().
     */
    static class FailingReceiver {
        @Success void fail() { throw new IllegalStateException("handler failed"); }
    }

    @Test
    public void grantedPermissionsSucceedWithoutPrompt() {
        // The permission is granted before the request, so no prompt should start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        SupportHost activity = Robolectric.buildActivity(SupportHost.class).setup().get();
        Permissions.with(activity).permissions(CAMERA).request();
        // Lets posted work run before checking that success was recorded and no prompt was
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("success"), calls);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // A handler's own failure reaches the caller.
        assertEquals("handler failed", assertThrows(RuntimeException.class, () -> Permissions
                .with(activity).receiver(new FailingReceiver()).permissions(CAMERA).request())
                .getCause().getMessage());
    }

    @Test
    public void undeclaredPermissionIsRefused() {
        SupportHost activity = Robolectric.buildActivity(SupportHost.class).setup().get();
        // A permission the app does not declare makes request() throw with a message that names
        // it.
        assertEquals("have you declared android.permission.SEND_SMS in AndroidManifest.xml?",
                assertThrows(RuntimeException.class, () -> Permissions.with(activity)
                        .permissions(CAMERA, "android.permission.SEND_SMS").request()).getMessage());
    }

    /**
     * These handlers differ in request code and permissions, to show which one is chosen for code
     * 5.
     */
    static class Receiver {
        @Success(code = 5, permission = CAMERA) void camera() { calls.add("success camera"); }
        @Success(code = 5) void all() { calls.add("success all"); }
        @Success(permission = CAMERA) void otherCode() { calls.add("success code 199"); }
        @Failure(code = 5, permission = {CAMERA, RECORD_AUDIO}) void both() { calls.add("failure both"); }
        @Failure(code = 5) void failure() { calls.add("failure all"); }
    }

    @Test
    public void routesByCodePermissionsAndReceiver() {
        SupportHost activity = Robolectric.buildActivity(SupportHost.class).setup().get();
        // With a receiver set, handlers are looked up on it instead of on the host; SupportHost's
        // own success() is not expected to run.
        Permissions.with(activity).receiver(new Receiver()).permissions(CAMERA, RECORD_AUDIO).request(5);
        Prompt.answer(activity, PERMISSION_GRANTED, PERMISSION_DENIED);
        // CAMERA granted on code 5 picks camera(), not all() or otherCode(); RECORD_AUDIO denied
        // alone leaves out both(), which lists both permissions, and falls back to failure().
        assertEquals(asList("success camera", "failure all"), calls);
    }
}
