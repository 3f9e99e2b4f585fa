import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

// Runs the game MIDlet in MicroEmulator (headless, in this JVM, 240x320 device, RMS in memory) and drives it.
public class Emu {
    static Common emulator;

    // Starts the MIDlet once per JVM and waits until its game thread runs.
    static synchronized void start() throws Exception {
        if (emulator == null) {
            Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml",
                "--appclassloader", "system", "NET_Lizard"});
            Field f = Common.class.getDeclaredField("instance");
            f.setAccessible(true);
            emulator = (Common) f.get(null);
        }
        waitFor("game thread running", 10000, () -> NET_Lizard.canvas != null && GameScreen.thread.isAlive());
    }

    // Starts a new MIDlet instance, as a phone does after the game was closed. Record stores are
    // kept. GameScreen's statics are not reset (same class loader), except screenState (0). A game
    // thread still running after 3 s is stopped, as a phone kills an application; quit through the
    // game's menu first to test its own exit path.
    @SuppressWarnings("deprecation")
    static synchronized void restart() throws Exception {
        NET_Lizard old = NET_Lizard.instance;
        Thread t = GameScreen.thread;
        if (MIDletBridge.getCurrentMIDlet() == old) {
            old.notifyDestroyed();
        }
        t.join(3000);
        if (t.isAlive()) {
            t.stop();
            t.join(3000);
        }
        GameScreen.screenState = 0;
        emulator.initMIDlet(true);
        waitFor("new MIDlet", 10000, () -> NET_Lizard.instance != old);
        start();
    }

    // Presses fire through the start-up screens until the intro menu (state 1) shows.
    static void toMenu() throws InterruptedException {
        for (int i = 0; i < 40 && GameScreen.screenState != 1 && GameScreen.thread.isAlive(); i++) {
            key(-5);
            Thread.sleep(500);
        }
        waitFor("the menu", 5000, () -> GameScreen.screenState == 1);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(NET_Lizard.instance).getDisplayAccess();
    }

    // A key press held for ms milliseconds, delivered through the emulator's event queue.
    // Codes: -1 up, -2 down, -3 left, -4 right, -5 fire, -6/-7 soft keys, 48..57 digits, 35 #, 42 *.
    static void key(int code, int ms) throws InterruptedException {
        display().keyPressed(code);
        Thread.sleep(ms);
        display().keyReleased(code);
        Thread.sleep(ms);
    }

    static void key(int code) throws InterruptedException {
        key(code, 120);
    }

    static void tap(int x, int y) throws InterruptedException {
        display().pointerPressed(x, y);
        Thread.sleep(120);
        display().pointerReleased(x, y);
        Thread.sleep(120);
    }

    // Waits until the condition holds; fails with what after ms milliseconds.
    static void waitFor(String what, long ms, BooleanSupplier c) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!c.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
