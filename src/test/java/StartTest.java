import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    // The MIDlet starts, its game thread paints frames and reaches the intro menu (state 1).
    @Test
    public void gameThreadRunsAndPaints() throws Exception {
        Emu.start();
        GameScreen.framePainted = false;
        Emu.waitFor("a painted frame", 10000, () -> GameScreen.framePainted);
        Emu.toMenu();
        GameScreen.framePainted = false;
        Emu.waitFor("a painted menu frame", 5000, () -> GameScreen.framePainted);
        assertTrue(GameScreen.thread.isAlive());
    }
}
