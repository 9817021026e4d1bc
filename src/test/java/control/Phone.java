package control;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator's headless mode and plays it as a person would.
 * The game's classes come from the emulator's MIDlet class loader, so they are reached by reflection.
 */
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private static File home;

    /** Starts FMaya with record stores kept in one temporary home for the whole run; returns the splash screen. */
    static Displayable launch() throws Exception {
        // user.home is set only once, before the first start, so every later launch (as in job13
        // and job14) reads the stores that the last one wrote.
        if (home == null) {
            home = Files.createTempDirectory("fmaya-home").toFile();
            System.setProperty("user.home", home.getPath());
        }
        Headless.main(new String[] {"--rms", "file", "control.FMaya"});
        return waitFor("SplashScreen", 5000);
    }

    /** Makes sure the game is running and at its main menu. */
    static void ensureAtMenu() throws Exception {
        // After an exit, FMaya.instance is null, as exit() waits for, even when game() still
        // answers.
        if (game() == null || getStatic("control.FMaya", "instance") == null) {
            launch();
        }
        waitFor("MainMenu", 30000);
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

    static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            display().keyPressed(key);
            display().keyReleased(key);
        }
        sync();
    }

    /** Waits until the display's event queue has handled all that came before. */
    static void sync() throws InterruptedException {
        // If the queue has not drained within 5 seconds, this returns anyway, and the next check
        // then fails.
        CountDownLatch done = new CountDownLatch(1);
        display().getDisplay().callSerially(done::countDown);
        done.await(5, TimeUnit.SECONDS);
    }

    /** From the main menu, moves down to the item, opens it and waits for its screen. */
    static Displayable menu(int item, String screen) throws Exception {
        for (int i = 0; i < item; i++) {
            press(DOWN);
        }
        press(SELECT);
        return waitFor(screen, 5000);
    }

    /** Waits for a condition, painting the current screen meanwhile as the phone's display would. */
    static void waitUntil(String what, long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        Graphics g = Image.createImage(176, 208).getGraphics();
        // The condition is checked before the deadline, so a condition that is already true passes
        // at once.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; the screen is " + currentName());
            }
            display().paint(g);
            Thread.sleep(50);
        }
    }

    /** Waits until the current screen is of the named class, and returns it. */
    static Displayable waitFor(String screen, long millis) throws Exception {
        waitUntil(screen, millis, () -> screen.equals(currentName()));
        return current();
    }

    static Class<?> gameClass(String name) throws ClassNotFoundException {
        // The MIDlet's own loader is needed; the test's loader would give different classes.
        return Class.forName(name, true, game().getClass().getClassLoader());
    }

    /** Creates an instance of one of the game's classes. */
    static Object create(String className, Object... args) throws Exception {
        // Only public constructors are searched, and the first one with the right number of
        // parameters is used, whatever their types.
        for (Constructor<?> c : gameClass(className).getConstructors()) {
            if (c.getParameterCount() == args.length) {
                return c.newInstance(args);
            }
        }
        throw new NoSuchMethodException(className);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField sees only one class, so superclasses are searched too. The nearest
        // field wins.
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

    static int getInt(Object target, String name) throws Exception {
        return (Integer) get(target, name);
    }

    static boolean is(Object target, String name) throws Exception {
        return (Boolean) get(target, name);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    static Object getStatic(String className, String name) throws Exception {
        return field(gameClass(className), name).get(null);
    }

    /** Calls a method, of an object or (given a class name) a static one, by its name and number of arguments. */
    static Object call(Object target, String name, Object... args) throws Exception {
        // A String target means a static call on that class name.
        Class<?> type = target instanceof String ? gameClass((String) target) : target.getClass();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // The first method with this name and number of parameters is used. The argument
                // types are not compared.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof String ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static String string(int index) throws Exception {
        return (String) call("unnamed.Strings", "getString", index);
    }

    /** The first note of the tune playing now, which tells the game's three tunes apart; -1 when none plays. */
    static int tune() throws Exception {
        Object player = get(getStatic("unnamed.MusicPlayer", "instance"), "player");
        if (player == null) {
            return -1;
        }
        // Only the first track is read. Its first NOTE_ON gives the note number.
        Track track = ((Sequence) get(player, "sequence")).getTracks()[0];
        for (int i = 0; i < track.size(); i++) {
            MidiEvent event = track.get(i);
            if (event.getMessage() instanceof ShortMessage && ((ShortMessage) event.getMessage()).getCommand() == ShortMessage.NOTE_ON) {
                return ((ShortMessage) event.getMessage()).getData1();
            }
        }
        return -1;
    }

    /** The colour in the middle of an image, which tells the placeholder backgrounds apart. */
    static int colour(Image image) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, image.getWidth() / 2, image.getHeight() / 2, 1, 1);
        // The mask drops the alpha, so the result compares with 0xRRGGBB constants.
        return rgb[0] & 0xFFFFFF;
    }
}
