import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import javax.microedition.lcdui.Canvas;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecordsTest {
    static Object field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    // On the open menu page (row `page` of the table), moves to the entry `id` and chooses it.
    static void choose(String table, int page, int id) throws Exception {
        byte[] row = ((byte[][]) field(GameScreen.class, table))[page];
        int i = 4;
        while (row[i] != id) {
            i++;
        }
        for (int d = i - 4 - (Integer) field(Draw.class, "mSel"); d != 0; d -= Integer.signum(d)) {
            Emu.key(d > 0 ? -2 : -1);
        }
        Emu.key(-5);
    }

    // From the main menu, Play (or Continue) through the item legend into a running round.
    static void play(int id) throws Exception {
        choose("mainMenuItems", 0, id);
        for (int i = 0; i < 40 && GameScreen.screenState != 2; i++) {
            Thread.sleep(300);
            if (GameScreen.screenState == 10) {
                Emu.key(-5);
            }
        }
        Emu.waitFor("a round", 10000, () -> GameScreen.screenState == 2 && GameScreen.running);
    }

    static void backToMenu() throws Exception {
        for (int i = 0; i < 20 && GameScreen.screenState != 1; i++) {
            Emu.key(GameScreen.alertShown ? -5 : Canvas.KEY_POUND);
            Thread.sleep(300);
        }
        choose("pauseMenuItems", 0, 4);
        Emu.waitFor("the main menu", 20000, () -> GameScreen.screenState == 1 && GameScreen.inMainMenu);
    }

    // A changed setting and an unlock are read back after a restart; the round left through the
    // pause menu continues with its score; deleting records removes the continue entry.
    @Test
    public void settingsUnlocksAndContinue() throws Exception {
        Emu.start();
        Emu.toMenu();
        choose("mainMenuItems", 0, 1);
        choose("mainMenuItems", 1, 9);
        Emu.key(-7);
        assertFalse(GameScreen.vibrateOn);
        play(34);
        Emu.waitFor("the five-minute unlock", 5000, () -> {
            GameScreen.playTime = Math.max(GameScreen.playTime, 300000);
            return GameScreen.unlockFlags[10] == 1;
        });
        GameScreen.scoreValue = 120;
        backToMenu();

        // A new start on a phone begins with nothing in memory but the record stores.
        GameScreen.vibrateOn = true;
        GameScreen.unlockFlags = new int[11];
        GameScreen.scoreValue = 0;
        Emu.restart();
        Emu.toMenu();
        assertFalse(GameScreen.vibrateOn);
        assertEquals(1, GameScreen.unlockFlags[10]);
        play(41);
        assertEquals(120, GameScreen.scoreValue);
        backToMenu();

        choose("mainMenuItems", 0, 1);
        choose("mainMenuItems", 1, 25);
        choose("mainMenuItems", 25, 22);
        Emu.waitFor("the continue record deleted", 10000, () -> !Draw.recordExists("NLHCAT_con"));
        Emu.waitFor("the menu after the notice", 10000, () -> GameScreen.screenState == 1);
        byte[] main = ((byte[][]) field(GameScreen.class, "mainMenuItems"))[0];
        for (int i = 4; i < main.length; i++) {
            assertTrue(main[i] != 41 && main[i] != 11);
        }
    }

    // A record written under another key reads as missing.
    @Test
    public void foreignRecordReadsAsMissing() throws Exception {
        Emu.start();
        Draw.beginRecord(7);
        Draw.appendData(Draw.encodeInts(new int[] {3, 4}));
        Draw.writeRecord("t");
        Draw.endRecord();
        assertFalse(Draw.openRecord("t", 8));
        assertTrue(Draw.openRecord("t", 7));
        assertArrayEquals(new int[] {3, 4}, Draw.readInts(2));
    }
}
