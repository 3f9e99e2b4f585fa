import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class MenuTest {
    static void menu() throws Exception {
        if (Emu.emulator != null && !GameScreen.thread.isAlive()) {
            Emu.restart();
        }
        Emu.start();
        Emu.toMenu();
    }

    // Play (34) or Continue (41) from the main menu, through how to play.
    static void play(int id) throws Exception {
        Ui.choose(id);
        for (int i = 0; i < 20 && GameScreen.screenState != 2; i++) {
            Emu.key(Canvas.KEY_NUM5);
            Thread.sleep(300);
        }
        Emu.waitFor("play", 5000, () -> GameScreen.screenState == 2);
    }

    static void pause() throws Exception {
        Emu.key(Canvas.KEY_POUND);
        Emu.waitFor("the pause menu", 3000, () -> GameScreen.screenState == 1 && !GameScreen.running);
    }

    // A switch changed on the options page reaches the game and is shown when the page opens again.
    @Test
    public void optionShownWhenPageOpensAgain() throws Exception {
        menu();
        Ui.choose(1);
        boolean was = GameScreen.animPaused;
        Ui.choose(37);
        Emu.waitFor("the setting", 2000, () -> GameScreen.animPaused != was);
        Emu.key(-7);
        Ui.choose(1);
        String[] l = GameScreen.labelTable[1];
        assertTrue(Ui.shown().contains(l[37] + ": " + l[GameScreen.animPaused ? 56 : 57]));
        Ui.choose(37);
        Emu.key(-7);
        assertEquals(was, GameScreen.animPaused);
    }

    // Exit on the main menu ends the game thread and the MIDlet.
    @Test
    public void exitEndsTheMidlet() throws Exception {
        menu();
        Thread t = GameScreen.thread;
        Ui.select(14);
        Emu.display().keyPressed(-5);
        t.join(5000);
        assertFalse(t.isAlive());
        assertNotEquals(NET_Lizard.instance, org.microemu.MIDletBridge.getCurrentMIDlet());
    }

    // In a round the pause key opens the pause menu; resume goes back to the same round.
    @Test
    public void pauseAndResume() throws Exception {
        menu();
        play(34);
        int score = GameScreen.scoreValue, lives = GameScreen.lives;
        pause();
        Ui.choose(2);
        Emu.waitFor("play again", 3000, () -> GameScreen.screenState == 2 && GameScreen.running);
        assertEquals(score, GameScreen.scoreValue);
        assertEquals(lives, GameScreen.lives);
        pause();
        Ui.choose(4);
        Emu.waitFor("the main menu", 8000, () -> GameScreen.inMainMenu && GameScreen.screenState == 1);
    }

    // Options -> Background picks the background kept for a continued round: a new round starts
    // on image 1, and after pause -> Main menu, Continue shows the chosen one. The pause menu
    // offers the choice too.
    @Test
    public void backgroundOptionSetsTheContinuedBackground() throws Exception {
        menu();
        Ui.choose(1);
        Ui.select(21);
        int was = GameScreen.backgroundIndex;
        Emu.key(was == 0 ? -4 : -3);
        Emu.key(-7);
        int chosen = GameScreen.backgroundIndex;
        assertNotEquals(was, chosen);
        play(34);
        assertEquals(1, GameScreen.selectedImage);
        pause();
        byte[] page = ((byte[][]) Ui.get(GameScreen.class, "pauseMenuItems"))[13];
        boolean offered = false;
        for (int i = 4; i < page.length; i++) {
            offered |= page[i] == 21;
        }
        assertTrue(offered);
        Ui.choose(4);
        Emu.waitFor("the main menu", 8000, () -> GameScreen.inMainMenu && GameScreen.screenState == 1);
        play(41);
        assertEquals(chosen, GameScreen.selectedImage);
        pause();
        Ui.choose(4);
        Emu.waitFor("the main menu", 8000, () -> GameScreen.inMainMenu && GameScreen.screenState == 1);
    }
}
