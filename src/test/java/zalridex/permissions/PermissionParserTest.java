/*
 * Tests how PermissionParser.findMethods picks handler methods from a receiver for one annotation,
 * request code and list of permissions. One test checks that a method naming the asked permission
 * is returned and the method with no permission is left out. The other checks that a handler with
 * a parameter, or with an empty permission list, is refused with a set exception type and message.
 */
package zalridex.permissions;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import zalridex.permissions.annotation.Failure;
import zalridex.permissions.annotation.Success;

import java.lang.reflect.Method;

public class PermissionParserTest {

    /**
     * One handler names permission "a" and the other names none, so asking for "a" shows which of
     * the two wins.
     */
    static class Handlers {
        @Failure(permission = "a") void named() {}
        @Failure void all() {}
    }

    @Test
    public void namedMatchLeavesOutThePermissionAllFallback() {
        Method[] methods = PermissionParser.findMethods(new Handlers(), Permissions.FAILURE,
                Permissions.DEFAULT_CODE, asList("a"), false);
        // Only the named handler is expected, so the handler with no permission is not added next
        // to a named match.
        assertEquals(1, methods.length);
        assertEquals("named", methods[0].getName());
    }

    static class WithParameter {
        @Success void handler(int x) {}
    }

    static class WithoutPermission {
        @Success(permission = {}) void handler() {}
    }

    @Test
    public void rejectsHandlersWithParametersOrNoPermission() {
        // A parameter gives IllegalStateException, while an explicitly empty permission array
        // gives IllegalArgumentException; each message names the method.
        assertEquals("method handler must not have parameter", assertThrows(IllegalStateException.class,
                () -> PermissionParser.findMethods(new WithParameter(), Permissions.SUCCESS, 199, asList("a"), true))
                .getMessage());
        assertEquals("you need to specify permission on method handler", assertThrows(IllegalArgumentException.class,
                () -> PermissionParser.findMethods(new WithoutPermission(), Permissions.SUCCESS, 199, asList("a"), true))
                .getMessage());
    }
}
