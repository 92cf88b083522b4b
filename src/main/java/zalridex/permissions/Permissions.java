/*
 * Fluent entry point for permission requests. with picks a deliverer fragment for the host;
 * permissions, factory and config describe the request. request either reports an immediate full
 * grant or checks the manifest and hands the request to the deliverer, with this object as
 * receiver. Each result is split into granted, denied with rationale, and denied without
 * rationale, and each non-empty list runs the receiver's handlers for SUCCESS, FAILURE or
 * FORBIDDEN. When a config is set and some denials still allow a rationale, a dialog replaces the
 * FAILURE handlers, and DialogListener then either re-requests or runs REFUSE handlers.
 */
package zalridex.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import zalridex.permissions.rational.PermissionDeliver;
import zalridex.permissions.rational.RationaleDialogConfig;
import zalridex.permissions.rational.RationaleDialogFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Permissions implements PermissionReceiver{

    /**
     * Result categories passed to PermissionParser to choose which annotation to look for.
     */
    static final int SUCCESS = 0x01;
    static final int FAILURE = 0x02;
    static final int FORBIDDEN = 0x03;
    static final int REFUSE = 0x04;

    public static final int DEFAULT_CODE = 199;

    /**
     * A handler declaring only this value runs when its list holds every requested permission. For
     * categories other than SUCCESS, it also runs as a fallback when no more specific handler
     * matches.
     */
    public static final String PERMISSION_ALL = "PERMISSION_ALL";

    private Context mContext;
    private PermissionDeliver mDeliver;

    private RationaleDialogFactory mDialogFactory;
    private RationaleDialogConfig mConfig;

    /**
     * Object whose annotated methods are invoked; it defaults to the host passed to with.
     */
    private Object receiver;

    private String[] permissions;

    /**
     * Package-visible so DialogListener can repeat the request with the same code.
     */
    int requestCode;

    private Permissions(PermissionDeliver deliver,Context context){
        this.mContext = context;
        this.mDeliver = deliver;
    }

    /**
     * FragmentActivity and plain Activity both arrive here; PermissionHelper chooses the matching
     * fragment manager.
     */
    public static Permissions with(Activity activity){
        Permissions permissions = new Permissions(PermissionHelper.get(activity),activity);
        permissions.receiver = activity;
        return permissions;
    }

    /**
     * The context must exist now because later grant and manifest checks use it.
     */
    public static Permissions with(Fragment fragment){
        if(fragment.getContext() == null){
            throw new RuntimeException("fragment is not attached yet");
        }
        Permissions permissions = new Permissions(PermissionHelper.get(fragment),fragment.getContext());
        permissions.receiver = fragment;
        return permissions;
    }

    public static Permissions with(android.app.Fragment fragment){
        if(fragment.getActivity() == null){
            throw new RuntimeException("fragment is not attached yet");
        }
        Permissions permissions = new Permissions(PermissionHelper.get(fragment),fragment.getActivity());
        permissions.receiver = fragment;
        return permissions;
    }

    public Permissions receiver(Object receiver){
        this.receiver = receiver;
        return this;
    }

    /**
     * Calls accumulate: permissions(A) followed by permissions(B, C) requests A, B and C, and
     * duplicates are kept.
     */
    public Permissions permissions(String... permissions){
        this.permissions = add(this.permissions,permissions);
        return this;
    }

    public Permissions factory(RationaleDialogFactory factory){
        this.mDialogFactory = factory;
        return this;
    }

    /**
     * Copies this object's context into the config, so passing null throws here.
     */
    public Permissions config(RationaleDialogConfig config){
        this.mConfig = config;
        this.mConfig.mContext = mContext;
        return this;
    }

    void clearConfig(){
        this.mConfig = null;
    }

    public void request(){
        request(DEFAULT_CODE);
    }

    public void request(int requestCode) {
        this.requestCode = requestCode;
        // Below API 23 hasPermissions always returns true, so the handlers run synchronously from
        // here with no fragment request.
        if(hasPermissions(mContext,permissions)) {
            notifyAlreadyHasPermissions(requestCode,permissions);
        }else {
            // Throws before any prompt if a requested permission is not declared in the manifest.
            checkManifestPermission();
            mDeliver.request(permissions,requestCode,this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        List<String> haves = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        List<String> refuse = new ArrayList<>();
        for(int i = 0; i < permissions.length; i++){
            String permission = permissions[i];
            if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                haves.add(permission);
            }else {
                denied.add(permission);
            }
        }
        // Denied permissions for which shouldShowRequestPermissionRationale is false move to
        // refuse. The i-- makes up for the removal so the next item is not skipped. Example: with
        // denied [A, B] and A lacking a rationale, A is removed at i=0, i returns to 0, and B is
        // checked next.
        for(int i = 0; i < denied.size(); i++){
            if(!mDeliver.showPermissionRationale(denied.get(i))){
                refuse.add(denied.remove(i--));
            }
        }

        // Each flag compares a list's size with the full request length. For example, with three
        // permissions requested and three granted the flag is true, but with two granted it is
        // false.
        invoke(Permissions.SUCCESS,requestCode,haves,haves.size() == permissions.length);

        invoke(Permissions.FORBIDDEN,requestCode,refuse,refuse.size() == permissions.length);

        // When the dialog is shown, FAILURE handlers do not run here, and the outcome is left to
        // DialogListener.
        if(mConfig != null && denied.size() > 0){
            mDialogFactory.createDialog(mConfig,new DialogListener(this,denied,denied.size() == permissions.length))
                    .show();
        }else{
            invoke(Permissions.FAILURE,requestCode,denied,denied.size() == permissions.length);
        }
    }

    private void invoke(int type,int requestCode, List<String> permissions,boolean isAllGranted) {
        // An empty list returns early, so a category with no permissions never triggers its
        // handlers, not even PERMISSION_ALL ones.
        if(permissions.size() == 0){
            return;
        }

        Method[] methods = PermissionParser.findMethods(receiver, type, requestCode, permissions, isAllGranted);
        for (int i = 0; i < methods.length; i++) {
            try {
                Method method = methods[i];
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                // Handlers take no parameters, which PermissionMethod enforces.
                method.invoke(receiver);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                // A handler's own exception escapes as a RuntimeException wrapping its cause
                // rather than the reflection wrapper.
                throw new RuntimeException(e.getCause());
            }
        }
    }

    /**
     * Public entry used by DialogListener; it reuses the code stored by the most recent request.
     */
    public void invoke(int type, List<String> permissions,boolean isAllGranted) {
        invoke(type,requestCode,permissions,isAllGranted);
    }
    
    private void assertNotNull(String[] permissions, String message){
        if(permissions == null){
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Every requested permission must appear in the package's requested-permissions list; a
     * missing one throws a RuntimeException naming it.
     */
    private void checkManifestPermission(){
        assertNotNull(permissions, "permission is null");

        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_PERMISSIONS);

            assertNotNull(packageInfo.requestedPermissions, "no permission declared in AndroidManifest.xml");

            List<String> permissionList = Arrays.asList(packageInfo.requestedPermissions);
            for(String permission : permissions){
                if(!permissionList.contains(permission)){
                    throw new RuntimeException("have you declared " + permission + " in AndroidManifest.xml?");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the manifest check is skipped after the stack trace is
            // printed.
            e.printStackTrace();
        }
    }


    /**
     * One ungranted permission is enough to return false; all must be granted for true.
     */
    private boolean hasPermissions(Context context, @NonNull String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (context == null) {
            throw new IllegalArgumentException("Can't check permissions for null context");
        }

        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Builds an all-granted result so the normal result path runs the SUCCESS handlers with
     * isAllGranted true, without involving the deliverer.
     */
    private void notifyAlreadyHasPermissions(int requestCode, @NonNull String[] permissions) {
        int[] grantResults = new int[permissions.length];
        for(int i = 0; i < permissions.length; i++){
            grantResults[i] = PackageManager.PERMISSION_GRANTED;
        }

        // Notify callbacks
        onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    /**
     * Returns sourceArr itself when nothing has been collected yet; otherwise it returns a new
     * array with destArr's entries first.
     */
    private static String[] add(String[] destArr, String... sourceArr) {
        //合并数组
        if(destArr == null){
            return sourceArr;
        }else{
            String[] newPermissions = new String[destArr.length + sourceArr.length];
            System.arraycopy(destArr, 0, newPermissions, 0, destArr.length);
            System.arraycopy(sourceArr, 0, newPermissions, destArr.length, sourceArr.length);
            return newPermissions;
        }
    }
}
