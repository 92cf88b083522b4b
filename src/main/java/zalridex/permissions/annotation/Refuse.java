/*
 * Runtime-visible method marker holding permission names and a request code, both with fallbacks
 * when left unset.
 */
package zalridex.permissions.annotation;

import zalridex.permissions.Permissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 拒绝并且不再请求权限后执行
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Refuse {

    String[] permission() default {"PERMISSION_ALL"};

    /**
     * Methods that omit the code share Permissions.DEFAULT_CODE, so they cannot be told apart by
     * code alone.
     */
    int code() default Permissions.DEFAULT_CODE;
}
