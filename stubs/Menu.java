// Stand-in for an outside score-table and list UI: it keeps what it is given and only shows messages.
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu {
    static GameScreen canvas;
    static BitmapFont font;
    static int mode, selection, top, height;
    static String content, message;
    static Image image;
    static String[][] texts = new String[10][1];

    static {
        texts[9][0] = "Could not open: ";
    }

    static void init(GameScreen c, BitmapFont f) {
        canvas = c;
        font = f;
    }

    static void layout(int y, int h) {
        top = y;
        height = h;
    }

    static void setContent(String c) {
        content = c;
    }

    static void setImage(Image i) {
        image = i;
    }

    // Shows the text over the game until a key is pressed.
    static void showMessage(String title, String text) {
        message = title == null ? text : new StringBuffer(title).append('\n').append(text).toString();
    }

    static boolean draw(Graphics g) {
        String m = message;
        if (m == null) {
            return false;
        }
        int w = canvas.getWidth(), h = canvas.getHeight();
        String[] lines = Draw.resources.wrapText(m, font, w - 24, true);
        if (lines == null) {
            lines = new String[] {m};
        }
        int lh = font.getHeight() + font.lineSpacing, bh = lines.length * lh + 16, y = (h - bh) / 2;
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        g.setColor(0x203080);
        g.fillRect(4, y, w - 8, bh);
        g.setColor(0xffffff);
        g.drawRect(4, y, w - 9, bh - 1);
        for (int i = 0; i < lines.length; i++) {
            font.drawString(g, lines[i], w / 2, y + 8 + i * lh, Graphics.TOP | Graphics.HCENTER);
        }
        return true;
    }

    static boolean handleKey(int keyCode) {
        if (message == null) {
            return false;
        }
        message = null;
        return true;
    }

    static boolean keyReleased() {
        return false;
    }

    static void reset() {
        content = message = null;
        image = null;
        mode = selection = 0;
    }
}
