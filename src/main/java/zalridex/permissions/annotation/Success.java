/*
 * Method annotation retained at runtime, carrying permission names and a request code.
 */
package zalridex.permissions.annotation;

import zalridex.permissions.Permissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Success {
    // Any element left unset falls back to the single name PERMISSION_ALL.
    String[] permission() default {"PERMISSION_ALL"};

    int code() default Permissions.DEFAULT_CODE;
}
