import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import javax.microedition.lcdui.Canvas;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// A round played with keys and taps, and the rules play rests on.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    static Object call(String name, int... a) throws Exception {
        Method m = GameScreen.class.getDeclaredMethod(name, a.length == 0 ? new Class[0] : new Class[] {int.class});
        m.setAccessible(true);
        return a.length == 0 ? m.invoke(null) : m.invoke(null, a[0]);
    }

    static int index(int id) {
        for (int i = 0; i < GameScreen.achievementIds.length; i++) {
            if (GameScreen.achievementIds[i] == id) {
                return i;
            }
        }
        return -1;
    }

    // Chooses Play in the main menu (or play again in the results), passes the help pages and
    // waits for the countdown to end; items then move at the speed they reach later.
    static void round() throws Exception {
        Emu.start();
        if (!GameScreen.inMenu) {
            Emu.toMenu();
        }
        Emu.key(-5);
        for (int i = 0; i < 300 && !(GameScreen.screenState == 2 && GameScreen.startCountdown > 0); i++) {
            if (GameScreen.screenState == 10 || GameScreen.inMenu && i % 10 == 9) {
                Emu.key(-5);
            }
            Thread.sleep(50);
        }
        Emu.waitFor("play", 10000, () -> GameScreen.cellData != null && GameScreen.startCountdown == 0);
        GameScreen.itemSpeed = GameScreen.itemSpeedTarget;
    }

    // Gives every item still below the zone the kind, waits until one is inside the zone and
    // returns its lane.
    static int next(int kind) throws Exception {
        int top = GameScreen.barCenterY - (GameScreen.barHeight >> 1);
        int bottom = top + GameScreen.barHeight;
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            for (int[] c : GameScreen.cellData) {
                if (c[7] == 0 && c[0] != 0 && c[4] > bottom + 20) {
                    c[0] = kind + 1;
                } else if (c[7] == 0 && c[0] == kind + 1 && c[4] >= top + 6 && c[4] <= bottom) {
                    return c[1];
                }
            }
        }
        throw new AssertionError("no item reached the zone");
    }

    @Test
    public void a_addScoreCapsAndUnlocksByScore() throws Exception {
        Emu.start();
        Emu.toMenu();
        int i = index(84);
        GameScreen.unlockFlags[i] = 0;
        GameScreen.scoreValue = 990;
        call("addScore", 5);
        assertEquals(0, GameScreen.unlockFlags[i]);
        GameScreen.isUnlockBannerVisible = false;
        call("addScore", 10);
        assertEquals(1005, GameScreen.scoreValue);
        assertEquals(1, GameScreen.unlockFlags[i]);
        assertTrue("announced", GameScreen.isUnlockBannerVisible);
        GameScreen.isUnlockBannerVisible = false;
        call("addScore", 10);
        assertFalse("announced once", GameScreen.isUnlockBannerVisible);
        GameScreen.scoreValue = GameScreen.scoreCap - 5;
        call("addScore", 50);
        assertEquals(GameScreen.scoreCap, GameScreen.scoreValue);
    }

    @Test
    public void b_weightedPickKeepsLockedAndHarmfulKindsOut() throws Exception {
        Emu.start();
        Emu.toMenu();
        for (int i = 1; i < GameScreen.unlockFlags.length; i++) {
            GameScreen.unlockFlags[i] = 0;
        }
        GameScreen.roundCatches = 0;
        Set<Object> kinds = new HashSet<>();
        for (int i = 0; i < 3000; i++) {
            kinds.add(call("pickItemKind"));
        }
        kinds.remove(0);
        assertEquals(Set.of(1, 2, 3, 4, 7, 8, 10), kinds);
        GameScreen.unlockFlags[index(84)] = 1;
        GameScreen.roundCatches = GameScreen.extendedKindsMinCatches;
        for (int i = 0; i < 3000; i++) {
            kinds.add(call("pickItemKind"));
        }
        assertTrue(kinds.toString(), kinds.contains(5) && kinds.contains(12) && kinds.contains(13));
        assertFalse(kinds.toString(), kinds.contains(6) || kinds.contains(11) || kinds.contains(14));
    }

    // The first item to reach the zone brings up the tutor alert; the field holds with the item
    // in the zone until its side is pressed, which also catches it.
    @Test
    public void c_tutorAlertHoldsTheFieldUntilAnswered() throws Exception {
        round();
        int lane = next(0);
        assertTrue(GameScreen.alertShown);
        int[] y = new int[GameScreen.cellData.length];
        for (int i = 0; i < y.length; i++) {
            y[i] = GameScreen.cellData[i][4];
        }
        Thread.sleep(600);
        for (int i = 0; i < y.length; i++) {
            assertEquals(y[i], GameScreen.cellData[i][4]);
        }
        Emu.key(lane == 0 ? Canvas.KEY_NUM4 : Canvas.KEY_NUM6);
        Emu.waitFor("10 points", 2000, () -> GameScreen.scoreValue == 10);
        assertFalse(GameScreen.alertShown);
    }

    // The first misses are forgiven; the one after them ends the round.
    @Test
    public void d_missAfterTheForgivenOnesEndsTheRound() throws Exception {
        if (!GameScreen.running || GameScreen.inMenu) {
            round();
        }
        GameScreen.scoreValue = 0;
        assertEquals(GameScreen.missSlotCount, GameScreen.missSlotsLeft);
        for (int left = GameScreen.missSlotsLeft - 1; left > 0; left--) {
            int l = left;
            next(0);
            Emu.waitFor("a miss", 8000, () -> GameScreen.missSlotsLeft == l);
            assertTrue(GameScreen.running && !GameScreen.inMenu && GameScreen.fallFrame == 0);
        }
        next(0);
        Emu.waitFor("the round's end", 10000, () -> GameScreen.inMenu);
    }

    // A good item is caught with a key and another with a press, a harmful one costs a life, and
    // the next harmful one with no life left loses the round.
    @Test
    public void e_roundIsPlayedWithKeysAndEndsWhenLost() throws Exception {
        round();
        assertEquals(0, GameScreen.scoreValue);
        int lane = next(0);
        Emu.key(lane == 0 ? Canvas.KEY_NUM4 : -4);
        Emu.waitFor("10 points", 2000, () -> GameScreen.scoreValue == 10);
        lane = next(5);
        Emu.tap(lane == 0 ? 20 : GameScreen.screenWidth - 20, GameScreen.screenHeight - 30);
        Emu.waitFor("20 points more", 2000, () -> GameScreen.scoreValue == 30);
        int lives = GameScreen.lifeCount;
        lane = next(11);
        Emu.key(lane == 0 ? -3 : Canvas.KEY_NUM6);
        Emu.waitFor("a life lost", 2000, () -> GameScreen.lifeCount == lives - 1);
        assertEquals(30, GameScreen.scoreValue);
        GameScreen.lifeCount = 0;
        lane = next(12);
        Emu.key(lane == 0 ? Canvas.KEY_NUM4 : Canvas.KEY_NUM6);
        Emu.waitFor("the round's end", 10000, () -> GameScreen.inMenu);
        assertTrue(GameScreen.failed);
    }

    // After 20 catches birds come one after another, each collected with 5 or a tap for its
    // prize; a tap leaves the Hints option as it was.
    @Test
    public void f_birdsComeOneAfterAnother() throws Exception {
        round();
        int[] b = GameScreen.bonusState;
        GameScreen.isHintShown = false;
        for (int i = 0; i < 2; i++) {
            GameScreen.roundCatches = 20;
            GameScreen.missSlotsLeft = GameScreen.missSlotCount;
            Emu.waitFor("a bird", 3000, () -> b[0] != 0);
            b[3] = 0;
            Emu.waitFor("the bird on screen", 5000, () -> GameScreen.bonusOnScreen);
            int kind = b[0], score = GameScreen.scoreValue;
            GameScreen.rareBirdTime = GameScreen.antibonusFreeTime = 0;
            if (i == 1) {
                Emu.tap(b[1], b[2]);
            } else {
                Emu.key(Canvas.KEY_NUM5);
            }
            Emu.waitFor("the prize of bird " + kind, 3000, () -> kind == 143 ? GameScreen.scoreValue == score + 100
                    : kind == 144 ? GameScreen.scoreValue == score + 250
                    : kind == 145 ? GameScreen.rareBirdTime > 0 : GameScreen.antibonusFreeTime > 0);
        }
        assertFalse(GameScreen.isHintShown);
    }
}
