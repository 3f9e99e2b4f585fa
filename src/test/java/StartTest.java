import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import javax.microedition.lcdui.Displayable;
import org.junit.Test;

public class StartTest {
    // The MIDlet starts and paints; the start-up prompt (state 8) waits for a key, which skips it;
    // the splash picture has no label, and keys lead on to the intro menu (state 1).
    @Test
    public void gameThreadRunsAndPaints() throws Exception {
        Emu.start();
        GameScreen.framePainted = false;
        Emu.waitFor("a painted frame", 10000, () -> GameScreen.framePainted);
        Emu.waitFor("the prompt", 10000, () -> GameScreen.screenState == 8);
        Emu.waitFor("the prompt text", 3000, () -> Ui.shown().contains(GameScreen.labelTable[0][9]));
        Thread.sleep(1000);
        assertEquals(8, GameScreen.screenState);
        Emu.key(-5);
        Emu.waitFor("the splash", 5000, () -> GameScreen.screenState == 3);
        assertEquals("", Ui.shown());
        Emu.toMenu();
        GameScreen.framePainted = false;
        Emu.waitFor("a painted menu frame", 5000, () -> GameScreen.framePainted);
        assertTrue(GameScreen.thread.isAlive());
    }

    // A canvas turned against the 240x320 layout shows the "rot_scr_err" text instead of the
    // game; upright again, the game paints.
    @Test
    public void turnedCanvasShowsWarning() throws Exception {
        Emu.start();
        turn(320, 240);
        String text = Draw.resources.getText("rot_scr_err");
        Emu.waitFor("the warning", 3000, () -> Ui.shown().contains(text.substring(0, 12)));
        assertEquals(text, String.join(" ", NET_Lizard.canvas.orientationLines));
        GameScreen.framePainted = false;
        Thread.sleep(300);
        assertFalse(GameScreen.framePainted);
        turn(240, 320);
        Emu.waitFor("a game frame", 3000, () -> GameScreen.framePainted);
        assertFalse(Ui.shown().contains(text.substring(0, 12)));
    }

    static void turn(int w, int h) throws Exception {
        for (String n : new String[] {"width", "height"}) {
            Field f = Displayable.class.getDeclaredField(n);
            f.setAccessible(true);
            f.setInt(NET_Lizard.canvas, n == "width" ? w : h);
        }
    }
}
