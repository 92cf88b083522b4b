/*
 * Selects which annotated handler methods on a receiver should run for one result category.
 * findMethods scans the receiver's class for the annotation that belongs to the category and wraps
 * each hit in PermissionMethod, which throws for invalid declarations. It keeps the handlers whose
 * match succeeds, with a PERMISSION_ALL fallback for categories other than SUCCESS.
 */
package zalridex.permissions;

import zalridex.permissions.annotation.Failure;
import zalridex.permissions.annotation.Forbidden;
import zalridex.permissions.annotation.Refuse;
import zalridex.permissions.annotation.Success;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

class PermissionParser {

    private static List<PermissionMethod> getMethods(Object o,int type) {
        return findMatchMethod(o.getClass(),type);
    }

    private static List<PermissionMethod> findMatchMethod(Class cls,int type){
        List<PermissionMethod> list = new ArrayList<>();
        // getDeclaredMethods lists only methods declared on the receiver's own class, so handlers
        // inherited from a superclass are not found. A type outside the four constants yields an
        // empty list.
        for(Method method : cls.getDeclaredMethods()){
            if(type == Permissions.SUCCESS){
                Success success = method.getAnnotation(Success.class);
                if(success != null) {
                    list.add(new PermissionMethod(method,success.code(),success.permission()));
                }
            }else if(type == Permissions.FAILURE) {
                Failure failure = method.getAnnotation(Failure.class);
                if(failure != null) {
                    list.add(new PermissionMethod(method,failure.code(),failure.permission()));
                }
            }else if(type == Permissions.FORBIDDEN) {
                Forbidden forbidden = method.getAnnotation(Forbidden.class);
                if (forbidden != null) {
                    list.add(new PermissionMethod(method, forbidden.code(), forbidden.permission()));
                }
            }else if(type == Permissions.REFUSE) {
                Refuse refuse = method.getAnnotation(Refuse.class);
                if (refuse != null) {
                    list.add(new PermissionMethod(method, refuse.code(), refuse.permission()));
                }
            }
        }
        return list;
    }

    /**
     * Returns an empty array, never null, when nothing matches.
     */
    static Method[] findMethods(Object o,int type,int requestCode, List<String> result,boolean isAllGranted){
        Method[] matched = new Method[0];

        List<PermissionMethod> methods = getMethods(o,type);
        for(PermissionMethod p : methods){
            if (p.match(requestCode,result,isAllGranted)){
                matched = add(matched,p.getMethod());
            }
        }

        // The second pass forces isAllGranted to true. Handlers that failed the first pass for a
        // missing name fail again, so only PERMISSION_ALL handlers are added. Example: CAMERA and
        // MIC are requested and only CAMERA is denied; with no CAMERA-specific @Failure handler, a
        // @Failure(PERMISSION_ALL) handler still runs.
        if(matched.length == 0 && type != Permissions.SUCCESS){
            // nothing matched exactly: fall back to handlers declared for PERMISSION_ALL
            for(PermissionMethod p : methods){
                if(p.match(requestCode,result, true)){
                    matched = add(matched,p.getMethod());
                }
            }
        }
        return matched;
    }

    private static Method[] add(Method[] methods, Method method){
        if(methods == null){
            methods = new Method[1];
            methods[0] = method;
            return methods;
        }

        // Each call copies into an array one element longer, which preserves the order in which
        // handlers matched.
        Method[] newMethods = new Method[methods.length + 1];
        System.arraycopy(methods,0,newMethods,0,methods.length);
        newMethods[methods.length] = method;
        return newMethods;
    }
}
