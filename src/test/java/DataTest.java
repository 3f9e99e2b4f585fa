import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DataTest {
    // At start the label, unlock, frame, pattern, composite and sine tables are loaded, and frame 1
    // (81 px wide) picks layout class 2 for the 240x320 screen.
    @Test
    public void tablesLoadedAtStart() throws Exception {
        Emu.start();
        Emu.waitFor("the start-up screens", 10000, () -> GameScreen.screenState != 0 && GameScreen.screenState != 14);
        assertTrue(GameScreen.labelTable.length >= 16 && GameScreen.labelTable[1].length >= 56);
        assertTrue(GameScreen.achievementNames.length > 10);
        assertTrue(GameScreen.frameWidths.length >= 147);
        assertTrue(GameScreen.patternTable.length >= 26);
        assertTrue(GameScreen.compositeParts.length > 0);
        assertEquals(16384, GameScreen.sinTable[240]);
        assertEquals(81, GameScreen.frameWidths[1]);
        assertEquals(2, GameScreen.layoutClass);
    }

    // A missing resource reads as null, or a size of 0 or less, in every reader.
    @Test
    public void missingResourceIsNull() throws Exception {
        Emu.start();
        assertNull(Draw.resources.read("none", -1));
        assertNull(Draw.resources.getText("none"));
        assertNull(Draw.resources.readStrings("none"));
        assertNull(Draw.loadImage("none"));
        assertTrue(Draw.resources.sizeOf("/none") <= 0);
    }

    // A line exactly as wide as the limit stays whole, one pixel less breaks it; '\n' always breaks.
    @Test
    public void wrapTextAtTheWidthLimit() throws Exception {
        Emu.start();
        BitmapFont f = Draw.fonts[0];
        int w = f.stringWidth("ab cd");
        assertArrayEquals(new String[] {"ab cd"}, Draw.resources.wrapText("ab cd", f, w, true));
        assertArrayEquals(new String[] {"ab", "cd"}, Draw.resources.wrapText("ab cd", f, w - 1, true));
        assertArrayEquals(new String[] {"ab", "cd"}, Draw.resources.wrapText("ab\ncd", f, 999, true));
    }
}
