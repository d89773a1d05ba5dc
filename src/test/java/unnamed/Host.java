/*
 * Drives the real game inside MicroEmulator's headless host for the integration tests. start
 * launches the MIDlet, waits for its displayable and keeps the canvas, the MIDlet and their class
 * loader in statics. Every later helper resolves game classes through that loader, so start has to
 * run before type, get, set, call or key. Fields and methods are reached by reflection with access
 * forced open, and reflective failures surface as an AssertionError. Keys go through the canvas's
 * own keyPressed and keyReleased, and waits poll every 50 ms against a deadline.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's headless host and reaches the game's classes through the
 * MIDlet class loader, where the running game's statics live.
 */
final class Host {
    /**
     * Select is the 5 key. The soft keys are passed as the negative codes that the game's key
     * queue accepts.
     */
    static final int SELECT = Canvas.KEY_NUM5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static Object canvas;
    static MIDlet midlet;
    static ClassLoader loader;

    /**
     * Starts the game with a descriptor and extra host arguments, answers the sound question and
     * leaves it at the main wheel (state 5).
     */
    static void start(String jad, boolean sound, String... hostArgs) {
        // This value is remembered so that the wait below accepts only a displayable different
        // from one left by an earlier start in the same JVM.
        Object before = current();
        // Host arguments go first, then the descriptor option and its path, and the MIDlet class
        // name last.
        String[] args = new String[hostArgs.length + 3];
        System.arraycopy(hostArgs, 0, args, 0, hostArgs.length);
        args[hostArgs.length] = "--propertiesjad";
        args[hostArgs.length + 1] = jad;
        args[hostArgs.length + 2] = "com.raldania.circulate.GameMIDlet";
        Headless.main(args);
        await(() -> current() != null && current() != before, 30000);
        canvas = current();
        // Game classes must come from this loader, where the running game's statics live, not from
        // the test's own loader.
        loader = canvas.getClass().getClassLoader();
        midlet = (MIDlet) get("GameCanvas", "midlet", canvas);
        // Waits up to 30 s for the sound question. Left soft answers yes and right soft answers
        // no.
        awaitState(3, 30000);
        key(sound ? LEFT_SOFT : RIGHT_SOFT);
        awaitState(5, 5000);
    }

    static Object current() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        // Returns null until the bridge has a MIDlet and that MIDlet has a display.
        return access == null || access.getDisplayAccess() == null ? null : access.getDisplayAccess().getCurrent();
    }

    static Class<?> type(String name) {
        try {
            // A name without a dot is taken as a class in the unnamed package, and the class is
            // initialized on lookup.
            return Class.forName(name.indexOf('.') < 0 ? "unnamed." + name : name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Field field(String cls, String name) {
        try {
            // getDeclaredField sees only fields declared on that exact class, so cls must name the
            // declaring class.
            Field f = type(cls).getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

    static Object get(String cls, String name) {
        return get(cls, name, null);
    }

    static Object get(String cls, String name, Object target) {
        try {
            // A null target reads a static field.
            return field(cls, name).get(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static int num(String cls, String name) {
        // Any numeric field works here, and a long is narrowed to int.
        return ((Number) get(cls, name)).intValue();
    }

    static void set(String cls, String name, Object value) {
        set(cls, name, null, value);
    }

    static void set(String cls, String name, Object target, Object value) {
        try {
            field(cls, name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls the method of that name and argument count on target (a class name for statics). */
    static Object call(Object target, String name, Object... args) {
        // A String target names a class whose static method is wanted. Otherwise the search starts
        // at the object's runtime class and climbs its superclasses. The first method with a
        // matching name and argument count wins, whatever its parameter types.
        Class<?> c = target instanceof String ? type((String) target) : target.getClass();
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target instanceof String ? null : target, args);
                    } catch (ReflectiveOperationException e) {
                        // An exception thrown inside the game arrives wrapped, so its cause is
                        // reported instead.
                        throw new AssertionError(e.getCause() != null ? e.getCause() : e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    static String text(int index) {
        return ((String[]) get("GameRenderer", "texts"))[index];
    }

    static String label() {
        return (String) call(get("GameCanvas", "menu"), "currentLabel");
    }

    /** Turns the wheel until it shows the label, then chooses it. */
    static void choose(String label) {
        // Presses '6' at most eight times before giving up.
        for (int i = 0; i < 8 && !label().equals(label); i++) key('6');
        if (!label().equals(label)) throw new AssertionError("no " + label + " on the wheel");
        key(SELECT);
    }

    /** Waits until the MIDlet's loop thread has ended. */
    static void awaitEnded() {
        // The MIDlet class lies outside the unnamed package, so its full name is given.
        Thread loop = (Thread) get("com.raldania.circulate.GameMIDlet", "thread", midlet);
        await(() -> !loop.isAlive(), 5000);
    }

    static int state() {
        return num("GameCanvas", "state");
    }

    /**
     * Presses and releases each key as the host does and waits until the game loop has taken both
     * events.
     */
    static void key(int... codes) {
        // This is the canvas's KeyQueue. When its head equals its tail, the loop has read every
        // queued event.
        Object input = get("GameCanvas", "input");
        for (int code : codes) {
            call(canvas, "keyPressed", code);
            call(canvas, "keyReleased", code);
            await(() -> get("KeyQueue", "head", input).equals(get("KeyQueue", "tail", input)), 5000);
            sleep(150);
        }
    }

    static void await(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked first, so a condition that already holds costs no wait. The
        // deadline is checked only after a miss.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            sleep(50);
        }
    }

    static void awaitState(int state, long millis) {
        try {
            await(() -> state() == state, millis);
        } catch (AssertionError e) {
            // Replaces the bare timeout with the state actually reached.
            throw new AssertionError("state " + state() + ", expected " + state);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns early instead of throwing.
            Thread.currentThread().interrupt();
        }
    }
}
