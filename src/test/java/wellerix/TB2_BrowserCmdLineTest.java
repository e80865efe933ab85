/*
 * Reaches the private nested options class and its setOpen method by reflection and feeds it lists
 * of values. Two well-formed values are stored unchanged in the public open field. Each malformed
 * value is refused, and the test checks that the refusal is an IllegalArgumentException.
 */
package wellerix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The "-o type@ip" rule of the command line (TB2_Browser.CmdLineOptions.setOpen).
 */
class TB2_BrowserCmdLineTest {

    @Test
    void openValuesMustBeTypeAtAddress() throws Exception {
        // The options class is nested and not accessible, so it is loaded by its binary name.
        Class<?> c = Class.forName("wellerix.TB2_Browser$CmdLineOptions");
        Constructor<?> ctor = c.getDeclaredConstructor();
        ctor.setAccessible(true);
        Object options = ctor.newInstance();
        // setOpen takes the whole list, so a list of several values is checked in one call.
        Method setOpen = c.getDeclaredMethod("setOpen", List.class);
        setOpen.setAccessible(true);

        setOpen.invoke(options, Arrays.asList("state@127.0.0.1", "rigcontrol@127.0.0.1"));
        assertEquals(Arrays.asList("state@127.0.0.1", "rigcontrol@127.0.0.1"), c.getField("open").get(options));

        // The bad values are a value without "@", one with two "@" signs, and one whose type is
        // unknown.
        for (String bad : new String[] {"state", "state@127.0.0.1@x", "nosuch@127.0.0.1"}) {
            // Reflection wraps whatever setOpen throws, so the real exception is its cause.
            InvocationTargetException e = assertThrows(InvocationTargetException.class,
                    () -> setOpen.invoke(options, Arrays.asList(bad)));
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        }
    }
}
