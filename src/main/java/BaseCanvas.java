import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Canvas base: full screen, key normalisation and translucent fills.
public abstract class BaseCanvas extends Canvas {
    static BaseCanvas screen;

    protected BaseCanvas() {
        setFullScreenMode(true);
        screen = this;
    }

    private static Image tile;
    private static int tileColor;

    // Blends rgb over the rectangle at opacity alpha (0..255) inside the clip, on any Graphics.
    // A cached 32x32 ARGB tile is drawn with drawImage, which blends on devices and MicroEmulator
    // alike (MicroEmulator's drawRGB copies pixels without blending).
    static void fillTranslucent(Graphics g, int x, int y, int w, int h, int rgb, int alpha) {
        int c = (alpha << 24) | (rgb & 0xffffff);
        Image t = tile;
        if (t == null || tileColor != c) {
            int[] px = new int[32 * 32];
            for (int i = 0; i < px.length; i++) {
                px[i] = c;
            }
            tile = t = Image.createRGBImage(px, 32, 32, true);
            tileColor = c;
        }
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        for (int ty = y; ty < y + h; ty += 32) {
            for (int tx = x; tx < x + w; tx += 32) {
                g.drawImage(t, tx, ty, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(cx, cy, cw, ch);
    }

    // Normalises key codes: -1 up, -2 down, -3 left, -4 right, -5 fire, -6/-7 soft keys; digits, # and * unchanged.
    static int mapKey(int k) {
        if ((k >= KEY_NUM0 && k <= KEY_NUM9) || k == KEY_POUND || k == KEY_STAR || (k <= -1 && k >= -7)) {
            return k;
        }
        switch (screen.getGameAction(k)) {
            case UP: return -1;
            case DOWN: return -2;
            case LEFT: return -3;
            case RIGHT: return -4;
            case FIRE: return -5;
        }
        return k;
    }

    void repaintNow() {
        repaint();
        serviceRepaints();
    }

    // Layout size the game was built for; compared with getWidth()/getHeight() to detect rotation.
    int viewWidth() {
        return GameScreen.screenWidth;
    }

    int viewHeight() {
        return GameScreen.screenHeight;
    }
}
