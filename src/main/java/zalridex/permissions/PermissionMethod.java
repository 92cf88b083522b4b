/*
 * Wraps one annotated handler method with its request code and permission list. The constructor
 * rejects methods that take parameters and declarations with no permissions. match decides whether
 * the handler applies to a given result list.
 */
package zalridex.permissions;

import java.lang.reflect.Method;
import java.util.List;

class PermissionMethod {

    private Method method;

    private int code;

    private String[] permissions;

    PermissionMethod(Method method, int code, String[] permissions){
        this.method = method;
        this.code = code;
        this.permissions = permissions;
        checkMethod();
        checkPermission();
    }

    /**
     * Matches when the codes are equal and either the handler declares only PERMISSION_ALL while
     * isAllGranted is true, or every declared permission appears in result. For example, declared
     * {CAMERA} matches result [CAMERA, MIC], but declared {CAMERA, MIC} does not match [CAMERA].
     */
    boolean match(int requestCode, List<String> result, boolean isAllGranted){
        if(requestCode != code) {
            return false;
        }

        if(isAllGranted && matchAll()){
            return true;
        }

        for(int i = 0; i < permissions.length; i++){
            if (!result.contains(permissions[i])){
                return false;
            }
        }
        return true;
    }

    Method getMethod(){
        return this.method;
    }

    private void checkMethod(){
        if(method.getParameterTypes().length != 0){
            throw new IllegalStateException("method " + method.getName() + " must not have parameter");
        }
    }

    private void checkPermission(){
        if(permissions == null || permissions.length == 0){
            throw new IllegalArgumentException("you need to specify permission on method " + method.getName());
        }
    }

    /**
     * Only a list made of exactly PERMISSION_ALL counts; if it is mixed with other names, it is
     * treated as an ordinary name that must appear in the result.
     */
    private boolean matchAll(){
        return permissions.length == 1 && permissions[0].equals(Permissions.PERMISSION_ALL);
    }
}
