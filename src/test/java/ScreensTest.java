import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class ScreensTest {
    // How to play shows before the first round: its items are laid out a cell apart and shown one
    // by one on each page; 5, a tap and the left soft key turn its pages, then play starts.
    @Test
    public void howToPlayTurnsPagesThenCloses() throws Exception {
        Emu.start();
        Emu.toMenu();
        Ui.choose(34);
        Emu.waitFor("how to play", 8000, () -> GameScreen.screenState == 10);
        assertTrue(GameScreen.legendCellWidth >= GameScreen.frameWidths[80]);
        Emu.waitFor("three items shown", 5000, () -> GameScreen.legendShownCount >= 3);
        Emu.key(Canvas.KEY_NUM5);
        Emu.waitFor("page 2", 2000, () -> GameScreen.legendPage == 1);
        Emu.waitFor("page 2 shown from its first item", 2000, () -> GameScreen.legendShownCount == 1);
        Emu.tap(120, 100);
        Emu.waitFor("page 3", 2000, () -> GameScreen.legendPage == 2);
        Emu.key(-6);
        Emu.waitFor("play", 8000, () -> GameScreen.screenState == 2);
        Emu.key(Canvas.KEY_POUND);
        Emu.waitFor("the pause menu", 3000, () -> GameScreen.screenState == 1 && !GameScreen.running);
        Ui.choose(4);
        Emu.waitFor("the main menu", 8000, () -> GameScreen.inMainMenu && GameScreen.screenState == 1);
    }

    // The unlock list opens from the menu; down selects the next row, whose box shows its goal and progress.
    @Test
    public void unlockListMovesSelection() throws Exception {
        Emu.start();
        Emu.toMenu();
        Ui.choose(42);
        Emu.waitFor("the unlock list", 8000, () -> GameScreen.screenState == 9);
        String progress = ". " + GameScreen.labelTable[14][0] + " ";
        assertTrue(Ui.shown().contains(GameScreen.achievementNames[1][2] + progress));
        Emu.key(-2);
        Emu.waitFor("row 2", 2000, () -> GameScreen.listSelectedRow == 1);
        assertTrue(Ui.shown().contains(GameScreen.achievementNames[2][2] + progress));
        Emu.key(-7);
        Emu.waitFor("the menu", 8000, () -> GameScreen.screenState == 1);
    }

    // Help scrolls with a key and a drag and closes with the right soft key; the menu then has its
    // own background again.
    @Test
    public void helpScrollsAndCloses() throws Exception {
        Emu.start();
        Emu.toMenu();
        int[] menuPixel = new int[1];
        GameScreen.background.getRGB(menuPixel, 0, 1, 0, 0, 1, 1);
        Ui.choose(6);
        Ui.choose(12);
        Emu.waitFor("help", 5000, () -> GameScreen.screenState == 11);
        String top = Draw.resources.getText(GameScreen.animPaused ? "h1" : "h").substring(0, 8);
        assertTrue(Ui.shown().contains(top));
        Emu.key(-2);
        Emu.key(-2);
        assertFalse(Ui.shown().contains(top));
        Ui.drag(120, 120, 220);
        assertTrue(Ui.shown().contains(top));
        Emu.key(-7);
        Emu.waitFor("the menu", 5000, () -> GameScreen.screenState == 1);
        Emu.key(-7);
        int[] pixel = new int[1];
        GameScreen.background.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(menuPixel[0], pixel[0]);
    }

    // Typing # 8 x x 5 in About unlocks every item once the view closes.
    @Test
    public void aboutCodeUnlocksAll() throws Exception {
        Emu.start();
        Emu.toMenu();
        int[] kept = GameScreen.unlockFlags.clone();
        Ui.choose(6);
        Ui.choose(13);
        Emu.waitFor("about", 5000, () -> GameScreen.screenState == 11);
        Thread.sleep(1100);
        Emu.key(Canvas.KEY_POUND);
        Emu.key(Canvas.KEY_NUM8);
        Thread.sleep(1100);
        Emu.key(Canvas.KEY_NUM1);
        Emu.key(Canvas.KEY_NUM1);
        Emu.key(Canvas.KEY_NUM5);
        Emu.waitFor("the menu", 5000, () -> GameScreen.screenState == 1);
        for (int i = 1; i < kept.length; i++) {
            assertEquals(1, GameScreen.unlockFlags[i]);
        }
        System.arraycopy(kept, 0, GameScreen.unlockFlags, 0, kept.length);
        Emu.key(-7);
    }
}
