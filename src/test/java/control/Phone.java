package control;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator's headless mode and reaches into it. The game's
 * classes come from the emulator's MIDlet class loader, so they are reached by reflection.
 */
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private static File home;

    /** Starts FMaya, keeping record stores in one temporary home for the whole run, and waits for the main menu. */
    static Object start() throws Exception {
        if (home == null) {
            home = Files.createTempDirectory("fmaya-home").toFile();
            System.setProperty("user.home", home.getPath());
        }
        Headless.main(new String[] {"--rms", "file", "control.FMaya"});
        waitFor("MainMenu", 30000);
        return game();
    }

    static Object game() {
        return MIDletBridge.getCurrentMIDlet();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static String currentName() {
        Displayable d = current();
        return d == null ? null : d.getClass().getSimpleName();
    }

    static void press(int... keys) {
        for (int key : keys) {
            display().keyPressed(key);
            display().keyReleased(key);
        }
    }

    /** Waits until the current screen is of the named class, and returns it. */
    static Displayable waitFor(String screen, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!screen.equals(currentName())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("expected " + screen + " but the screen is " + currentName());
            }
            Thread.sleep(50);
        }
        return current();
    }

    static Class<?> gameClass(String name) throws ClassNotFoundException {
        return Class.forName(name, true, game().getClass().getClassLoader());
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    static Object getStatic(String className, String name) throws Exception {
        return field(gameClass(className), name).get(null);
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }
}
