import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

public class SoundTest {
    static final List<Object> vibrations = new Vector<Object>();

    // Opens the unlock list, taps its first row and leaves it.
    static void tapUnlockList() throws Exception {
        vibrations.clear();
        RecordsTest.choose("mainMenuItems", 0, 42);
        Emu.waitFor("the unlock list", 10000, () -> GameScreen.screenState == 9);
        Emu.tap(GameScreen.screenWidth / 2, GameScreen.listTop + GameScreen.listRowHeight / 2);
        Thread.sleep(300);
        Emu.key(-7);
        Emu.waitFor("the menu", 10000, () -> GameScreen.screenState == 1);
    }

    // Taps vibrate with the vibration option on: on a start-up card and a touch half for 130 ms,
    // on the results for 36 ms and in the unlock list for 77 ms; a catch by key does not. The
    // volume option reaches the player and starts the music; a catch past the best plays the
    // new-record sound (6), and the catch sound sent right after it does not cut it. With the
    // vibration option off a tap does not vibrate.
    @Test
    public void volumeVibrationAndNewRecordSound() throws Exception {
        Emu.start();
        Device d = DeviceFactory.getDevice();
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class<?>[] {Device.class}, (p, m, a) -> {
                    if (m.getName().equals("vibrate")) {
                        vibrations.add(a[0]);
                    }
                    return m.invoke(d, a);
                }));
        Emu.waitFor("the start-up card", 10000, () -> GameScreen.screenState == 8);
        Emu.tap(120, 160);
        Emu.waitFor("a vibration", 2000, () -> vibrations.contains(130));
        Emu.toMenu();
        RecordsTest.choose("mainMenuItems", 0, 1);
        Emu.key(-4);
        Emu.key(-4);
        Emu.key(-4);
        Emu.key(-7);
        assertEquals(30, Net.volume);

        GameScreen.bestScore = 1;
        RecordsTest.play(34);
        assertTrue(Net.isPlaying());
        vibrations.clear();
        for (int i = 0; i < 300 && GameScreen.roundCatches == 0; i++) {
            Emu.key(Canvas.KEY_NUM4, 40);
            Emu.key(Canvas.KEY_NUM6, 40);
        }
        Thread.sleep(200);
        assertEquals("[]", vibrations.toString());
        assertEquals(6, Net.state);
        assertTrue(Net.isActive());
        Emu.tap(20, GameScreen.screenHeight - 30);
        Emu.waitFor("a vibration", 2000, () -> vibrations.contains(130));
        RoundEndTest.lose(0);
        vibrations.clear();
        Emu.tap(GameScreen.screenWidth / 2, 10);
        Emu.waitFor("a vibration", 2000, () -> vibrations.contains(36));
        RecordsTest.backToMenu();

        tapUnlockList();
        assertEquals("[77]", vibrations.toString());
        RecordsTest.choose("mainMenuItems", 0, 1);
        RecordsTest.choose("mainMenuItems", 1, 9);
        Emu.key(-7);
        tapUnlockList();
        assertEquals("[]", vibrations.toString());
    }
}
