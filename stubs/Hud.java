// Stand-in for an outside portal/ads/premium SDK: always disabled and unpaid.
import javax.microedition.lcdui.Graphics;

public class Hud {
    static GameScreen canvas;
    static BitmapFont font;
    static int textColor, darkColor, lightColor, midColor, borderColor, highlightColor, titleColor;
    static boolean layoutFlag;
    static boolean premium;
    static long cooldown;

    static void init(GameScreen c, BitmapFont f) {
        canvas = c;
        font = f;
    }

    static int rgb(int r, int g, int b) {
        return (r << 16) | (g << 8) | b;
    }

    // Address of the "more games" page, from -Dmoregames.url; null hides the menu entry.
    static String fetchName() {
        return System.getProperty("moregames.url");
    }

    static boolean checkPremium() {
        return premium;
    }

    static boolean checkEnabled(boolean current) { return false; }
    static boolean shouldExit() { return false; }
    static boolean poll(boolean gameOver) { return false; }
    static boolean isSuspended() { return false; }
    static boolean isBusy() { return false; }
    static boolean isActive() { return false; }
    static boolean draw(Graphics g) { return false; }
    static boolean handleKey(int keyCode) { return false; }
    static boolean keyReleased() { return false; }
    static void resume() { }
}
