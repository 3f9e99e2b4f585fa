import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The results overlay, play again, the new-record dialog, and pause and resume.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoundEndTest {
    // Ends the round in play with the score: the next miss is the one past the forgiven ones. The
    // tutor alert, which holds the field, is answered with 5.
    static void lose(int score) throws Exception {
        GameScreen.scoreValue = score;
        GameScreen.missSlotsLeft = 1;
        PlayTest.next(0);
        if (GameScreen.alertShown) {
            Emu.key(Canvas.KEY_NUM5);
        }
        Emu.waitFor("the round's end", 10000, () -> GameScreen.inMenu || GameScreen.screenState == 16);
    }

    @Test
    public void a_lostRoundShowsResultsAndPlayAgainStartsAFreshRound() throws Exception {
        PlayTest.round();
        GameScreen.bestScore = 5000;
        lose(70);
        assertTrue(GameScreen.inMenu);
        assertEquals(2, GameScreen.screenState);
        assertEquals("70", GameScreen.rowLabels[0][1]);
        assertEquals(1, GameScreen.menuIndex);
        PlayTest.round();
        assertEquals(0, GameScreen.scoreValue);
        assertTrue(GameScreen.running && !GameScreen.inMenu);
    }

    // A new best of at least recordThreshold opens the dialog; accepting hands over to Menu and
    // leaves it, and the results follow.
    @Test
    public void b_newBestOpensTheRecordDialog() throws Exception {
        if (!GameScreen.running || GameScreen.inMenu) {
            PlayTest.round();
        }
        int best = GameScreen.recordThreshold + 50;
        GameScreen.bestScore = best - 1;
        lose(best);
        assertEquals(16, GameScreen.screenState);
        assertEquals(best, GameScreen.bestScore);
        Emu.key(Canvas.KEY_NUM5);
        Emu.waitFor("the results", 3000, () -> GameScreen.screenState == 2 && GameScreen.inMenu);
        assertEquals("" + best, GameScreen.rowLabels[0][1]);
    }

    // The phone hides the game during play: the pause menu opens; once shown again, Resume
    // brings play back.
    @Test
    public void c_hideNotifyPausesAndShowNotifyResumes() throws Exception {
        PlayTest.round();
        GameScreen.scoreValue = 40;
        NET_Lizard.canvas.hideNotify();
        Emu.waitFor("the pause menu", 3000, () -> GameScreen.screenState == 1 && GameScreen.inPauseMenu);
        assertTrue(GameScreen.paused);
        NET_Lizard.canvas.showNotify();
        assertFalse(GameScreen.paused);
        assertEquals(0, GameScreen.busyCount);
        Emu.key(-5);
        Emu.waitFor("play", 3000, () -> GameScreen.screenState == 2 && GameScreen.running && !GameScreen.inPauseMenu);
        Emu.waitFor("items again", 5000, () -> GameScreen.cellData != null && GameScreen.startCountdown == 0);
        assertEquals(40, GameScreen.scoreValue);
    }
}
