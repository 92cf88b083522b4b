/*
 * Finds or creates the headless fragment that carries permission requests for a host. get picks
 * the AndroidX or framework fragment manager from the host type. It then looks for the fragment in
 * a static pending map, then by tag in the manager, and otherwise adds a new one. Because commit
 * runs later, a freshly added fragment stays in the pending map until a handler message removes
 * it, so calls in the meantime reuse the same instance instead of adding a second one.
 */
package zalridex.permissions;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import zalridex.permissions.rational.PermissionDeliver;

import java.util.HashMap;

class PermissionHelper {

    /**
     * Keyed by manager. It holds a fragment only between its add transaction and the handler
     * message that removes the entry.
     */
    private static HashMap<FragmentManager,PermissionFragment> pendingSupportFragment = new HashMap<>();

    private static HashMap<android.app.FragmentManager,FrameworkPermissionFragment> pendingFragment = new HashMap<>();

    private static final int REMOVE_FRAGMENT = 1;

    private static final int REMOVE_SUPPORT_FRAGMENT = 2;

    /**
     * Bound to the looper of the thread that first loads this class. Its messages only prune the
     * pending maps.
     */
    private static Handler HANDLER = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case REMOVE_FRAGMENT:
                    pendingFragment.remove(msg.obj);
                    break;
                case REMOVE_SUPPORT_FRAGMENT:
                    pendingSupportFragment.remove(msg.obj);
                    break;
            }
            return true;
        }
    });

    private final static String FRAGMENT_TAG = "permission.permission_helper";

    static PermissionDeliver get(Object host) {
        if(host == null){
            throw new IllegalArgumentException("host can not be null");
        }
        // FragmentActivity is tested before Activity because it is a subclass; in the other order,
        // AndroidX activities would get the framework manager.
        if (host instanceof FragmentActivity) {
            return getSupportDeliver(((FragmentActivity) host).getSupportFragmentManager());
        } else if (host instanceof Activity) {
            return getDeliver(((Activity) host).getFragmentManager());
        } else if (host instanceof Fragment){
            // Fragment hosts use their child manager, so the helper fragment is scoped to that
            // fragment rather than to its activity.
            return getSupportDeliver(((Fragment) host).getChildFragmentManager());
        } else if (host instanceof android.app.Fragment){
            return getDeliver(((android.app.Fragment) host).getChildFragmentManager());
        }else {
            throw new IllegalArgumentException("host is not supported");
        }
    }

    private static PermissionFragment getSupportDeliver(FragmentManager manager) {
        PermissionFragment fragment = pendingSupportFragment.get(manager);
        if(fragment != null) {
            return fragment;
        }

        // The cast assumes anything stored under FRAGMENT_TAG in an AndroidX manager is a
        // PermissionFragment.
        fragment = (PermissionFragment)manager.findFragmentByTag(FRAGMENT_TAG);
        if(fragment == null) {
            fragment = new PermissionFragment();
            // keep the fragment until the commit has run, so it isn't added twice
            pendingSupportFragment.put(manager,fragment);

            manager.beginTransaction()
                    .add(fragment,FRAGMENT_TAG)
                    .commit();

            // Removal is posted rather than done now, so repeated calls made before this message
            // is handled still find the pending instance.
            HANDLER.sendMessage(Message.obtain(HANDLER,REMOVE_SUPPORT_FRAGMENT,manager));
        }
        return fragment;
    }

    private static FrameworkPermissionFragment getDeliver(android.app.FragmentManager manager) {
        FrameworkPermissionFragment fragment = pendingFragment.get(manager);
        if(fragment != null){
            return fragment;
        }

        // Framework managers get a FrameworkPermissionFragment under the same tag, following the
        // same pending, then tag, then create order.
        fragment = (FrameworkPermissionFragment)manager.findFragmentByTag(FRAGMENT_TAG);
        if(fragment == null) {
            fragment = new FrameworkPermissionFragment();
            // keep the fragment until the commit has run, so it isn't added twice
            pendingFragment.put(manager,fragment);

            manager.beginTransaction()
                    .add(fragment,FRAGMENT_TAG)
                    .commit();

            HANDLER.sendMessage(Message.obtain(HANDLER,REMOVE_FRAGMENT,manager));
        }
        return fragment;
    }
}
