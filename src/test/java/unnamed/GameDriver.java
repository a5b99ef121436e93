package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Starts main.MainMidlet in MicroEmulator's Headless host, as a phone starts it, and plays it
 * with keys. The game runs under MicroEmulator's MIDlet class loader, so its objects are reached
 * by reflection.
 */
public abstract class GameDriver {

    /**
     * Soft keys are sent as negative key codes; the keypad keys are sent as their digit
     * characters, so UP is the code of '2'.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int UP = '2';
    static final int DOWN = '8';
    static final int LEFT = '4';
    static final int RIGHT = '6';
    static final int FIRE = '5';

    /** What the game asked the phone to open (platformRequest). */
    static final List<String> requests = new ArrayList<String>();

    /**
     * The Headless host is started once per JVM, and later tests restart the MIDlet inside it.
     * That is why RecordStores written by one test are still there for the next.
     */
    private static boolean hostStarted;
    MIDlet midlet;

    /** Each test starts the MIDlet anew, in the one host of this JVM (its RecordStores stay). */
    @Before
    public void startMidlet() throws Exception {
        if (!hostStarted) {
            hostStarted = true;
            // Registered once, before the host starts, so requests made during the first test are
            // caught. The listener stays for the life of the JVM, so requests is cleared for each
            // test.
            Message.addListener(new MessageListener() {
                public void showMessage(int level, String title, String text, Throwable throwable) {
                    // Guarded by requests itself, since the listener and the test may run on
                    // different threads.
                    synchronized (requests) {
                        requests.add(text);
                    }
                }
            });
            // The 240x320 device size must match the sizes used in screen() and count().
            Headless.main(new String[] {"--resizableDevice", "240", "320", "main.MainMidlet"});
        } else {
            restartMidlet();
        }
        // Read again after every start or restart, so the test talks to the new MIDlet instance.
        midlet = MIDletBridge.getCurrentMIDlet();
        // Cleared after the start, so messages from start-up or an earlier test do not count.
        synchronized (requests) {
            requests.clear();
        }
    }

    static boolean requested(String url) {
        synchronized (requests) {
            // Searches the joined list, so the URL may appear anywhere in any recorded message.
            return requests.toString().contains(url);
        }
    }

    void restartMidlet() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    Object current() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrent();
    }

    /** Presses and releases a key the way the phone's keypad does. */
    void press(int key) throws InterruptedException {
        hold(key, 60);
    }

    void hold(int key, long millis) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(key);
        Thread.sleep(millis);
        display.keyReleased(key);
        // The pause after the release means the next press arrives as a separate press, not a
        // continuation of this one.
        Thread.sleep(60);
    }

    /** Holds a key down until the condition holds. */
    void holdUntil(int key, String what, Condition condition) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(key);
        try {
            waitFor(what, condition);
        } finally {
            display.keyReleased(key);
        }
    }

    /** Paints the current screen into an image and returns its pixels. */
    int[] screen() throws Exception {
        // The canvas is painted straight into an image the size of the device, so the pixels show
        // its state at this moment, not the last repaint.
        Image image = Image.createImage(240, 320);
        Object canvas = current();
        // getDeclaredMethod sees only methods declared by the runtime class itself, so that class
        // must override paint.
        Method paint = canvas.getClass().getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        paint.invoke(canvas, image.getGraphics());
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        return pixels;
    }

    /** How many pixels of a rectangle of the screen have the given colour. */
    static int count(int[] pixels, int x, int y, int width, int height, int rgb) {
        int n = 0;
        // Nothing checks bounds. A column of 240 or more reads the start of the next row, and a
        // rectangle outside the screen throws ArrayIndexOutOfBoundsException.
        for (int row = y; row < y + height; row++) {
            for (int col = x; col < x + width; col++) {
                // Alpha is masked off, so rgb is given as 0xRRGGBB; for example 0xFF285ADC counts
                // as 0x285ADC.
                if ((pixels[row * 240 + col] & 0xFFFFFF) == rgb) {
                    n++;
                }
            }
        }
        return n;
    }

    /** The field at a dotted path from an object, looked up through its classes. */
    static Object get(Object target, String path) throws Exception {
        // Each step looks up the field in the runtime class of the value reached so far. A null
        // partway along throws NullPointerException, which waitFor treats as "not there yet".
        for (String name : path.split("\\.")) {
            target = field(target.getClass(), name).get(target);
        }
        return target;
    }

    static int getInt(Object target, String path) throws Exception {
        // Accepts any Number, so byte, short and int fields all read the same way.
        return ((Number) get(target, path)).intValue();
    }

    static boolean has(Object target, String name) {
        try {
            field(target.getClass(), name);
            return true;
        } catch (NoSuchFieldException e) {
            return false;
        }
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField sees only the fields of one class, so the superclasses are searched in
        // turn. The first match wins, so a subclass field hides a superclass field of the same
        // name.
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

    /** Calls a method of a game object (any visibility) by name and number of arguments. */
    static Object call(Object target, String name, Object... args) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Matches on name and argument count only. Among overloads with the same count,
                // the first one getDeclaredMethods returns is used. Arguments arrive boxed, so a
                // byte parameter needs a Byte, as the (byte) casts at the call sites give.
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition condition) throws Exception {
        // A ten-second limit. Time is checked only after a failed try, so a condition that already
        // holds never times out.
        long end = System.currentTimeMillis() + 10000;
        while (!holds(condition)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }


    private static boolean holds(Condition condition) throws Exception {
        try {
            return condition.holds();
        } catch (NullPointerException e) {
            return false; // not there yet
        }
    }

    static String className(Object o) {
        return o == null ? null : o.getClass().getName();
    }

    /** The GameApp canvas. */
    Object app() throws Exception {
        return get(midlet, "app");
    }

    /** From the sound prompt, answers no and returns the main menu. */
    Object mainMenu() throws Exception {
        answerSoundPrompt(RIGHT_SOFT);
        return get(app(), "currentScene");
    }

    /** Answers the sound prompt with a soft key, waits for the main menu and returns the prompt. */
    Object answerSoundPrompt(int key) throws Exception {
        // The prompt's scene is read through current(), which stays null-safe because waitFor
        // retries on NullPointerException.
        waitFor("the sound prompt", () -> get(current(), "scene") != null);
        Object prompt = get(current(), "scene");
        press(key);
        waitFor("the main menu", () -> current() == app());
        return prompt;
    }

    /** The GameScene being played, and its player. */
    Object scene;
    Object player;

    /** Main menu item 1: waits through the loading bar and the curtain into level 1. */
    void play() throws Exception {
        mainMenu();
        press(FIRE);
        playing();
    }

    /** Main menu item 2 (continue) with the given level index saved. */
    void playLevel(int level) throws Exception {
        mainMenu();
        set(app(), "savedLevel", level);
        // Continue starts at the savedLevel set above. Index 0 is level 1 and index 7 is level 8.
        press(DOWN);
        press(FIRE);
        playing();
    }

    void playing() throws Exception {
        // The class is checked first, so the scene field is read only from a GameScene. A value of
        // 2 means playing; the loading bar (0) and the curtain (10) come before it.
        waitFor("the level", () -> className(get(app(), "currentScene")).equals("unnamed.GameScene")
                && getInt(get(app(), "currentScene"), "scene") == 2);
        scene = get(app(), "currentScene");
        player = get(scene, "player");
    }

    Vector<?> enemies() throws Exception {
        return (Vector<?>) get(scene, "sprites");
    }

    /**
     * Waits for the first wave, takes out all its enemies but one and keeps that one standing
     * idle, never guarding (the script's guard chance is set to 0).
     */
    Object loneEnemy() throws Exception {
        Vector<?> sprites = enemies();
        // Every level this is used on opens with a wave of two enemies.
        waitFor("the first wave", () -> sprites.size() == 2);
        Object other = sprites.get(1);
        set(other, "finished", true);
        // The survivor is taken at index 0 only after the scene has dropped the finished one.
        waitFor("the other enemy to be gone", () -> !sprites.contains(other));
        Object enemy = sprites.get(0);
        set(enemy, "guardChance", 0);
        // Enemy classes name their idle timers differently. Whichever pair the class has is set to
        // a million, so the enemy stays idle for the whole test.
        String[][] idleTimers = {{"idleTimer", "idleDuration"}, {"cooldown", "cooldownMax"}, {"countdown", "restTime"}};
        for (String[] timer : idleTimers) {
            if (has(enemy, timer[0])) {
                set(enemy, timer[0], 1000000);
                set(enemy, timer[1], 1000000);
            }
        }
        return enemy;
    }

    /** Puts the enemy, once it stands, on the player's row, dx columns away. */
    void place(Object enemy, int dx) throws Exception {
        // The enemy is moved only when standing (action 0, state 0), so no move in progress is cut
        // off. The method then also waits for the player to stand.
        waitFor("the enemy to stand", () -> getInt(enemy, "action") == 0 && getInt(enemy, "state") == 0);
        set(enemy, "posX", getInt(player, "posX") + dx);
        set(enemy, "posY", getInt(player, "posY"));
        waitForAction(0);
    }

    int mapOffset() throws Exception {
        // Only the horizontal offset, index 0, is used.
        return ((int[]) get(scene, "mapOffset"))[0];
    }

    void waitForAction(int action) throws Exception {
        waitFor("player action " + action, () -> getInt(player, "action") == action);
    }

    void waitForScene(int value) throws Exception {
        waitFor("scene " + value, () -> getInt(scene, "scene") == value);
    }
}
