package unnamed;

import MLand.MLand_2;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;

import static org.junit.Assert.fail;

/**
 * What the tests do as a player does: press keys on the screen in front and wait for the game.
 */
final class Play {
    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what);
            }
            Thread.sleep(5);
        }
    }

    /** Waits until the host shows a screen of the given kind, and returns it. */
    static Displayable waitForScreen(final Class<?> type) throws Exception {
        waitFor(type.getSimpleName(), new Condition() {
            public boolean holds() {
                return type.isInstance(MLand_2.display.getCurrent());
            }
        });
        return MLand_2.display.getCurrent();
    }

    /** A private field of the game, read as the player reads it off the screen. */
    static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }
}
