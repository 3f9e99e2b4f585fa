import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game font. The glyph art is missing, so letters are drawn with the phone's own Font, in the
// glyphs' own colours (white with a dark outline), readable on any background.
public class BitmapFont {
    Image image;
    int height, descent, lineSpacing;
    Font font;

    public BitmapFont() {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        height = font.getHeight();
        descent = 2;
        lineSpacing = 1;
    }

    // Builds a font and tries its glyph image "fnt"+image; metrics are not needed by the phone font.
    static BitmapFont load(String image, String metrics) {
        BitmapFont f = new BitmapFont();
        f.image = Draw.loadImage(new StringBuffer("fnt").append(image).toString());
        return f;
    }

    int getHeight() {
        return height;
    }

    int stringWidth(String s) {
        return font.stringWidth(s);
    }

    void drawString(Graphics g, String s, int x, int y, int anchor) {
        if ((anchor & Graphics.VCENTER) != 0) {
            anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
            y -= height / 2;
        }
        if ((anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) == 0) {
            anchor |= Graphics.LEFT;
        }
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
            anchor |= Graphics.TOP;
        }
        g.setFont(font);
        int c = g.getColor();
        g.setColor(0x102040);
        for (int i = 0; i < 4; i++) {
            g.drawString(s, x + (i & 1) * 2 - 1, y + (i & 2) - 1, anchor);
        }
        g.setColor(0xFFFFFF);
        g.drawString(s, x, y, anchor);
        g.setColor(c);
    }

    int drawChar(Graphics g, char c, int x, int y, int anchor) {
        drawString(g, String.valueOf(c), x, y, anchor);
        return font.charWidth(c);
    }
}
