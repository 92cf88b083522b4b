/*
 * Method annotation kept at runtime, pairing a list of permission names with a request code.
 */
package zalridex.permissions.annotation;

import zalridex.permissions.Permissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Forbidden {
    // When omitted, the array holds one entry, PERMISSION_ALL, rather than being empty.
    String[] permission() default {"PERMISSION_ALL"};

    int code() default Permissions.DEFAULT_CODE;
}
