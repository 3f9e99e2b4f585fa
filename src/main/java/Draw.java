/*
 * Static helpers for the game screen. They read resources as bytes, UTF-8 text, '|' tables or
 * wrapped lines, load images, and do 8.8 fixed point and random numbers. They also draw widgets
 * and a loading bar, run a blocking menu and text view, and keep one record per store. The
 * blocking loops (pollMenu, runTextView) read and clear GameScreen.keyAction, set
 * GameScreen.screenState, then call frame(). The matching draw methods (drawMenu, drawOverlay,
 * drawList) run during painting and may set keyAction from taps, so a tap reaches the loop on its
 * next pass. init must run before anything that uses fonts or resources.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

// Engine utilities: fonts, resources, images, fixed point, random numbers, widgets, loading bar,
// menu runner, text view and record stores. The instance (Draw.resources) is the resource reader.
public class Draw {
    /**
     * init builds four fonts with identical settings; every widget here draws and measures with
     * fonts[0] only.
     */
    static BitmapFont[] fonts;
    static Draw resources;
    static GameScreen canvas;
    static int sw, sh;
    static final int BG = 0x2BB6E7, DARK = 0x203050, LIGHT = 0x4070B0, WHITE = 0xFFFFFF;
    private static final Random rnd = new Random();

    /**
     * scale is the step that tick adds to scrollX; 1 is used while scale is zero or negative.
     */
    static int minStep = 256, stepSize, scale, frameSkip;
    static Image[] cornerImages, buttonImages;
    /**
     * tick sets bounceOffset and advances scrollX, and drawItemRow may reset scrollX. drawTextBox
     * advances scrollOffset, which all its tickers share.
     */
    static int lineHeight, sideMargin, buttonWidth, buttonHeight, bounceOffset, scrollOffset, scrollX;
    static boolean needsBackground = true;
    private static int ticks;

    static int codeState;
    static boolean[] codeFlags;
    /**
     * Stamped with System.currentTimeMillis() whenever runTextView sees a scroll or close key.
     */
    static long lastKeyTime;
    static int recordMode;

    /**
     * Must run before any drawing or resource call, since fonts and resources stay null until
     * here.
     */
    static void init(GameScreen c, int w, int h) {
        canvas = c;
        sw = w;
        sh = h;
        fonts = new BitmapFont[4];
        for (int i = 0; i < 4; i++) {
            fonts[i] = new BitmapFont();
        }
        resources = new Draw();
        codeFlags = new boolean[4];
        // Runs last because lineHeight is taken from fonts[0], built just above.
        initLayout();
    }

    // ---- resources (instance methods of Draw.resources) ----

    byte[] read(String name, int len) {
        // A '/' is put in front so the name is looked up from the resource root; the whole
        // resource comes back, and len does not limit it.
        return bytes(new StringBuffer().append('/').append(name).toString());
    }

    int sizeOf(String path) {
        // The path is used as given, without a '/' prefix, and the whole resource is read just to
        // count it; a missing one yields -1.
        byte[] b = bytes(path);
        return b == null ? -1 : b.length;
    }

    /**
     * Reads a resource fully in 1024-byte chunks and stops on -1 or a read of 0 bytes; returns
     * null when it is missing or any read fails.
     */
    private byte[] bytes(String path) {
        InputStream in = null;
        try {
            in = getClass().getResourceAsStream(path);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int k;
            while ((k = in.read(b)) > 0) {
                o.write(b, 0, k);
            }
            return o.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            // When the resource was missing, in is null and the exception from close is swallowed
            // here, so the null return stands.
            try {
                in.close();
            } catch (Exception e) {
            }
        }
    }

    // UTF-8 text without '\r' and byte-order mark; null when missing.
    String getText(String key) {
        byte[] b = bytes(new StringBuffer().append('/').append(key).toString());
        if (b == null) {
            return null;
        }
        try {
            // Every '\r' and every U+FEFF is dropped wherever it occurs, so CRLF lines become LF
            // lines.
            String s = new String(b, "UTF-8");
            StringBuffer r = new StringBuffer();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c != '\r' && c != '\uFEFF') {
                    r.append(c);
                }
            }
            return r.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Splits text into rows at '\n' and each row into cells at '|'. "a|b\nc" gives
     * [["a","b"],["c"]] and a blank line gives one empty cell. A final '\n' adds no row, and empty
     * text gives no rows.
     */
    String[][] readStrings(String name) {
        String t = getText(name);
        if (t == null) {
            return null;
        }
        Vector rows = new Vector();
        for (int i = 0, n = t.length(); i < n; ) {
            int j = t.indexOf('\n', i);
            if (j < 0) {
                j = n;
            }
            Vector v = new Vector();
            for (int a = i; ; ) {
                int b = t.indexOf('|', a);
                // A '|' beyond the line end belongs to a later line, so the cell is cut at the
                // line end instead.
                if (b < 0 || b > j) {
                    b = j;
                }
                v.addElement(t.substring(a, b));
                // The cell ending at the line end is the last one, so "a|" gives the two cells "a"
                // and "".
                if (b >= j) {
                    break;
                }
                a = b + 1;
            }
            String[] row = new String[v.size()];
            v.copyInto(row);
            rows.addElement(row);
            i = j + 1;
        }
        String[][] r = new String[rows.size()][];
        rows.copyInto(r);
        return r;
    }

    // Greedy word wrap; '\n' forces a break, words wider than width are cut.
    String[] wrapText(String t, BitmapFont f, int width, boolean flag) {
        if (t == null) {
            return null;
        }
        Vector v = new Vector();
        String line = "";
        // i runs up to n inclusive so the piece after the last space or '\n' is always handled;
        // text ending in '\n' therefore ends with an empty line. With room for "ab" but not "ab
        // cd", "ab cd" gives "ab" then "cd".
        for (int i = 0, n = t.length(); i <= n; ) {
            int j = i;
            while (j < n && t.charAt(j) != ' ' && t.charAt(j) != '\n') {
                j++;
            }
            String word = t.substring(i, j);
            String c = line.length() == 0 ? word : new StringBuffer(line).append(' ').append(word).toString();
            if (line.length() > 0 && f.stringWidth(c) > width) {
                v.addElement(line);
                c = word;
            }
            // A word wider than width is cut: k shrinks from length-1 until the prefix fits or k
            // reaches 1. Each cut emits at least one character, and a single character wider than
            // width stays whole.
            while (c.length() > 1 && f.stringWidth(c) > width) {
                int k = c.length() - 1;
                while (k > 1 && f.stringWidth(c.substring(0, k)) > width) {
                    k--;
                }
                v.addElement(c.substring(0, k));
                c = c.substring(k);
            }
            line = c;
            if (j >= n || t.charAt(j) == '\n') {
                v.addElement(line);
                line = "";
            }
            i = j + 1;
        }
        String[] r = new String[v.size()];
        v.copyInto(r);
        return r;
    }

    static String decode(int[] k) {
        // Null or empty input gives ""; otherwise the first element in decimal, so {42, 7} gives
        // "42".
        return k == null || k.length == 0 ? "" : String.valueOf(k[0]);
    }

    static Image loadImage(String name) {
        try {
            // Adds '/' and ".png"; any failure gives null instead of an exception, while
            // createImage below keeps the name's own extension and throws.
            return Image.createImage(new StringBuffer().append('/').append(name).append(".png").toString());
        } catch (Exception e) {
            return null;
        }
    }

    static Image createImage(String name) throws IOException {
        return Image.createImage(new StringBuffer().append('/').append(name).toString());
    }

    // ---- numbers ----

    static int random(int min, int max) {
        // Both ends are inclusive: random(2, 4) is 2 + nextInt(3), so 2, 3 or 4. When max is not
        // above min, the result is min.
        return max <= min ? min : min + rnd.nextInt(max - min + 1);
    }

    static int toFixed(int px) {
        return px << 8;
    }

    static int toInt(int fx) {
        // The shift floors toward negative infinity: 384 (1.5) gives 1, and -128 (-0.5) gives -1.
        return fx >> 8;
    }

    static int divide(int a, int b) {
        // Truncates toward zero, so -7 / 2 is -3; a zero divisor throws ArithmeticException.
        return a / b;
    }

    static int abs(int x) {
        return x < 0 ? -x : x;
    }

    // ---- layout ----

    static void initLayout() {
        sideMargin = 4;
        buttonWidth = 8;
        buttonHeight = 6;
        lineHeight = fonts != null && fonts[0] != null ? fonts[0].getHeight() : 12;
    }

    // Draw has no art of its own to load: its widgets are drawn, and menu rows take the text height.
    static void prepareScreen() {
    }

    static int measureBar(int h) {
        return h;
    }

    static void tick() {
        // p cycles 0,0,1,1,2,2,3,3 over eight ticks. Folding 3 back to 1 makes bounceOffset run
        // 0,1,1,2,2,1,1,0 from the first call, a small bob down and back.
        int p = (++ticks >> 1) & 3;
        bounceOffset = p == 3 ? 1 : p;
        scrollX += scale > 0 ? scale : 1;
    }

    private static void repaint() {
        try {
            // Any exception, including one from a null NET_Lizard.canvas, is swallowed, so loading
            // steps can run before the canvas exists.
            NET_Lizard.canvas.repaintNow();
        } catch (Exception e) {
        }
    }

    // One frame of a blocking loop: repaint through the game, pace, animate.
    private static void frame() {
        try {
            NET_Lizard.canvas.waitFrame();
        } catch (Exception e) {
        }
        try {
            // A fixed 30 ms pause per pass holds a blocking loop to about 33 passes a second at
            // most; the animation then advances once per pass.
            Thread.sleep(30);
        } catch (Exception e) {
        }
        tick();
    }

    private static void text(Graphics g, String s, int x, int y, int anchor) {
        // BitmapFont.drawString picks its own colours and restores the one it found, so the WHITE
        // set here is the colour g keeps afterwards.
        if (s != null) {
            g.setColor(WHITE);
            fonts[0].drawString(g, s, x, y, anchor);
        }
    }

    // ---- widgets ----

    // Translucency without alpha: solid when nearly opaque, else a 50% checkerboard of 45° lines.
    static void drawTile(Graphics g, int x, int y, int w, int h, int rgb, int alpha) {
        g.setColor(rgb);
        // Any alpha below 200 gives the same line pattern, whatever its value.
        if (alpha >= 200) {
            g.fillRect(x, y, w, h);
            return;
        }
        // clipRect can only narrow the clip, so the caller's clip is saved first and restored
        // after.
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        for (int k = 0; k < w + h; k += 2) {
            g.drawLine(x + k, y, x + k - h, y + h);
        }
        g.setClip(cx, cy, cw, ch);
    }

    static void drawSideButton(Graphics g, int dir, int x, int y, int w, int h, boolean pressed) {
        if (cornerImages != null && cornerImages[dir] != null) {
            g.drawImage(cornerImages[dir], x, y, Graphics.HCENTER | Graphics.VCENTER);
            return;
        }
        g.setColor(pressed ? LIGHT : WHITE);
        int t = y - (h >> 1), b = t + h;
        // dir 0 points up with its apex at the top, and any other dir points down; (x, y) is the
        // centre of the w by h box.
        if (dir == 0) {
            g.fillTriangle(x, t, x - (w >> 1), b, x + (w >> 1), b);
        } else {
            g.fillTriangle(x, b, x - (w >> 1), t, x + (w >> 1), t);
        }
    }

    static void drawItemRow(Graphics g, BitmapFont f, String s, int x, int y, int w, int h, boolean selected,
            int tx, int ty, int anchor) {
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        int over = f.stringWidth(s) - w;
        if (selected && over > 0) {
            // The text shifts left by scrollX clamped to 0..over and holds at the end until
            // scrollX passes over+20. Then scrollX jumps to -20, so it holds at the start too.
            // With over 20 and a step of 1 it scrolls 20 ticks, holds 20, resets and holds 20.
            int off = scrollX < 0 ? 0 : scrollX;
            if (off > over) {
                off = over;
                if (scrollX > over + 20) {
                    scrollX = -20;
                }
            }
            tx -= off;
        }
        f.drawString(g, s, tx, ty, anchor);
        g.setClip(cx, cy, cw, ch);
    }

    static void drawTextBox(Graphics g, BitmapFont f, String s, int x, int y, int w, int h, boolean flag,
            int tx, int ty, int anchor, boolean autoScroll) {
        if (s == null) {
            return;
        }
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        // period is the text width plus a 20 px gap between repeats; text that fits is drawn once
        // at the caller's position.
        int period = f.stringWidth(s) + 20;
        if (period - 20 <= w) {
            f.drawString(g, s, tx, ty, anchor);
        } else {
            if (autoScroll) {
                scrollOffset++;
            }
            // The modulo is corrected for a negative scrollOffset so off stays in 0..period-1.
            int off = scrollOffset % period;
            if (off < 0) {
                off += period;
            }
            anchor = (anchor & ~(Graphics.HCENTER | Graphics.RIGHT)) | Graphics.LEFT;
            // Two copies one period apart, pinned to the box's left edge. With text 120 wide
            // (period 140) and off 10, they start at x-10 and x+130, so the second enters as the
            // first leaves.
            f.drawString(g, s, x - off, ty, anchor);
            f.drawString(g, s, x - off + period, ty, anchor);
        }
        g.setClip(cx, cy, cw, ch);
    }

    // The splash picture is missing: its blank placeholder is the fill.
    static void drawSplash(Graphics g) {
        g.setColor(BG);
        g.fillRect(0, 0, sw, sh);
    }

    // ---- loading bar ----

    private static int ldTotal, ldDone, ldX, ldY, ldW, ldH;
    /**
     * ldTotal is the number of steps the bar is divided into, and ldDone the steps reported so
     * far; (ldX, ldY, ldW, ldH) is the bar itself.
     */
    private static String ldCaption;
    private static boolean ldBoxed;

    static void startLoading(int steps, int x, int y, int w, int h, String caption) {
        beginLoading(steps, x, y, w, h, caption, false);
    }

    static void drawLoadingBox(int steps, int x, int y, int w, int h, String caption) {
        beginLoading(steps, x, y, w, h, caption, true);
    }

    private static void beginLoading(int steps, int x, int y, int w, int h, String caption, boolean boxed) {
        // Resets progress to zero and repaints at once so the caption and empty bar show before
        // the first step.
        ldTotal = steps;
        ldDone = 0;
        ldX = x;
        ldY = y;
        ldW = w;
        ldH = h;
        ldCaption = caption;
        ldBoxed = boxed;
        repaint();
    }

    static void advanceLoading(int n) {
        ldDone += n;
        repaint();
    }

    // No repaint: the caller has already switched to the next screen, which is laid out after this.
    static void finishLoading() {
        // With ldTotal 0 a later drawList shows a full bar, and text() skips the null caption.
        ldTotal = 0;
        ldCaption = null;
    }

    // Loading screen (state 5): caption above the bar; the boxed variant frames both.
    static void drawList(Graphics g) {
        g.setColor(BG);
        g.fillRect(0, 0, sw, sh);
        int fh = fonts[0].getHeight();
        if (ldBoxed) {
            g.setColor(DARK);
            // The frame spans the caption row and the bar with 4 px at each side. It starts fh+6
            // above the bar and ends 4 below it. The outline is one pixel smaller because drawRect
            // covers width+1 by height+1 pixels.
            g.fillRect(ldX - 4, ldY - fh - 6, ldW + 8, fh + ldH + 10);
            g.setColor(WHITE);
            g.drawRect(ldX - 4, ldY - fh - 6, ldW + 7, fh + ldH + 9);
        }
        text(g, ldCaption, ldX + (ldW >> 1), ldY - 2, Graphics.HCENTER | Graphics.BOTTOM);
        g.setColor(DARK);
        g.fillRect(ldX, ldY, ldW, ldH);
        int done = ldDone > ldTotal ? ldTotal : ldDone;
        g.setColor(WHITE);
        // Fill width is proportional: ldW 100 with 3 of 8 steps gives 37. Steps past ldTotal are
        // clamped, and ldTotal 0 draws the full bar without dividing by zero.
        g.fillRect(ldX, ldY, ldTotal > 0 ? ldW * done / ldTotal : ldW, ldH);
    }

    // ---- menu runner ----

    private static byte[][] mItems;
    /**
     * mItems is indexed by row id, and a null entry is a plain action row. [0] is the kind: 0
     * page, 1 action, 2 number 0..10, 3 two-way choice, 4 background picker. [2] is the value, or
     * a page's row count with its row ids from [4]. A choice's [3] is the label index of its first
     * option.
     */
    private static String[] mLabels;
    /**
     * mPage is the page shown and mSel the selected row on it; layout recomputes mTop, mStep,
     * mVis, mY0 and mCount.
     */
    private static int mX, mY, mW, mH, mRowH, mGap, mPage, mSel, mTop, mDepth, mStep, mVis, mY0, mCount;
    /**
     * Holds (page, selection) pairs; menuKey pushes only while mDepth is below 15, so at most
     * eight levels are saved.
     */
    private static int[] mStack = new int[16];
    private static boolean mInGame;

    static void openMenu(byte[][] items, String[] labels, int x, int y, int w, int h, int rowH, int gap,
            boolean inGame) {
        mItems = items;
        mLabels = labels;
        mX = x;
        mY = y;
        mW = w;
        mH = h;
        mRowH = rowH > 0 ? rowH : lineHeight;
        mGap = gap;
        mInGame = inGame;
        mPage = mSel = mTop = mDepth = 0;
        for (int i = 0; i < items.length; i++) {
            // Background picker rows take the current GameScreen.backgroundIndex each time the
            // menu opens.
            if (items[i] != null && items[i][0] == 4) {
                items[i][2] = (byte) GameScreen.backgroundIndex;
            }
        }
    }

    static void closeMenu() {
        mItems = null;
        mLabels = null;
    }

    private static String label(int i) {
        return mLabels != null && i >= 0 && i < mLabels.length && mLabels[i] != null ? mLabels[i] : "";
    }

    private static int kind(int id) {
        return mItems[id] == null ? 1 : mItems[id][0];
    }

    // Places the current page: row step, visible rows, first visible row and top edge.
    private static void layout() {
        byte[] p = mItems[mPage];
        // The page's declared count is capped by the id slots after index 3: [2] of 5 in a 7-byte
        // array gives 3 rows.
        mCount = Math.min(p[2], p.length - 4);
        // Row pitch is the button art height (or mRowH) plus 2 plus the gap, but never under the
        // font height plus 4. With mRowH 12, gap 2 and a 13 px font it is max(16, 17) = 17, and an
        // mH of 60 then shows 3 rows.
        int rh = (buttonImages != null && buttonImages[0] != null ? buttonImages[0].getHeight() : mRowH) + 2;
        mStep = Math.max(rh + mGap, fonts[0].getHeight() + 4);
        mVis = Math.max(1, mH / mStep);
        if (mSel >= mCount) {
            mSel = mCount - 1;
        }
        if (mSel < 0) {
            mSel = 0;
        }
        if (mSel < mTop) {
            mTop = mSel;
        }
        if (mSel >= mTop + mVis) {
            mTop = mSel - mVis + 1;
        }
        // When the page has fewer rows than fit, mCount - mVis is negative and mTop becomes 0; an
        // empty page ends with mSel 0.
        mTop = Math.max(0, Math.min(mTop, mCount - mVis));
        // Centres the shown rows in the box: 3 rows of 17 in 60 px leaves 9, so the first row
        // starts 4 px below mY.
        mY0 = mY + ((mH - Math.min(mCount, mVis) * mStep) >> 1);
    }

    private static int rowId(int i) {
        return mItems[mPage][4 + i];
    }

    private static String rowText(int id) {
        byte[] r = mItems[id];
        // Kind 2 shows "Label: 7" and kind 3 "Label: " plus the label of option r[3]+r[2]. Kind 4
        // shows "Label 3" for value 2, counting from 1.
        switch (kind(id)) {
            case 2:
                return new StringBuffer(label(id)).append(": ").append(r[2]).toString();
            case 3:
                return new StringBuffer(label(id)).append(": ").append(label(r[3] + r[2])).toString();
            case 4:
                return new StringBuffer(label(id)).append(' ').append(r[2] + 1).toString();
        }
        return label(id);
    }

    // Handles one key; returns the chosen action id or -1.
    private static int menuKey(int k) {
        if (mCount <= 0) {
            return -1;
        }
        // The row id is read before the selection moves, so left, right and fire act on the row
        // selected when the key came; an empty page ignores every key.
        int id = rowId(mSel);
        switch (k) {
            case -1:
            case Canvas.KEY_NUM2:
                // Up and down wrap: with 4 rows, up from row 0 goes to row 3.
                mSel = (mSel + mCount - 1) % mCount;
                break;
            case -2:
            case Canvas.KEY_NUM8:
                mSel = (mSel + 1) % mCount;
                break;
            case -3:
            case Canvas.KEY_NUM4:
                change(id, -1, false);
                break;
            case -4:
            case Canvas.KEY_NUM6:
                change(id, 1, false);
                break;
            case -5:
            case -6:
            case Canvas.KEY_NUM5:
                int t = kind(id);
                if (t == 0) {
                    if (mDepth < 15) {
                        mStack[mDepth++] = mPage;
                        mStack[mDepth++] = mSel;
                        mPage = id;
                        mSel = mTop = 0;
                    }
                } else if (t == 1) {
                    return id;
                } else {
                    change(id, 1, true);
                }
                break;
            case -7:
            case Canvas.KEY_POUND:
                if (mDepth > 0) {
                    // Pops in the reverse order of the push, and layout scrolls back to the
                    // restored selection. At depth 0 back does nothing.
                    mSel = mStack[--mDepth];
                    mPage = mStack[--mDepth];
                    mTop = 0;
                }
                break;
        }
        return -1;
    }

    // Steps a value row and applies it to the game at once.
    private static void change(int id, int d, boolean wrap) {
        int t = kind(id);
        if (t < 2) {
            return;
        }
        int max = t == 2 ? 10 : t == 3 ? 1 : GameScreen.backgroundCount - 1;
        int v = mItems[id][2] + d;
        // Without wrap the value is clamped. With wrap it goes round, so a number at 10 stepped up
        // by fire becomes 0; a negative maximum ends at 0.
        if (v > max) {
            v = wrap ? 0 : max;
        }
        if (v < 0) {
            v = wrap ? max : 0;
        }
        if (v < 0) {
            v = 0;
        }
        mItems[id][2] = (byte) v;
        // The ids acted on depend on whether the menu opened in game: sound is row 1 in game or 8
        // outside, and animation is 18 or 37. Row 21 changes the background in either mode. Sound
        // value 3 sets 30 percent and turns every sound flag on, while 0 turns them off.
        if (id == (mInGame ? 1 : 8)) {
            GameScreen.volumePercent = v * 10;
            GameScreen.audioOn = GameScreen.musicEnabled = GameScreen.volumeOn = v > 0;
            GameScreen.setSoundLevel(v * 10);
        } else if (id == (mInGame ? 18 : 37)) {
            GameScreen.animPaused = v == 0;
        } else if (id == 21) {
            GameScreen.backgroundIndex = v - 1;
            GameScreen.switchBackground();
        } else if (!mInGame) {
            if (id == 9) {
                // Vibration is on at value 0, the first option of its choice.
                GameScreen.vibrateOn = v == 0;
            } else if (id == 33) {
                GameScreen.isHintShown = v == 1;
            }
        }
    }

    // Runs the open menu until an action row is chosen; returns its id.
    static byte pollMenu() {
        for (;;) {
            layout();
            int k = GameScreen.keyAction;
            // The key is cleared once read so each press, or tap turned into a key by drawMenu, is
            // handled once.
            GameScreen.keyAction = 0;
            int r = k != 0 ? menuKey(k) : -1;
            if (r >= 0) {
                return (byte) r;
            }
            GameScreen.screenState = 1;
            frame();
        }
    }

    static void drawMenu(Graphics g) {
        if (mItems == null) {
            return;
        }
        // Only a menu opened outside the game fills the background; an in-game menu is drawn over
        // the picture already there.
        if (!mInGame) {
            GameScreen.fillBackground(g, BG);
        }
        layout();
        int h = mStep - 2, cx = mX + (mW >> 1);
        for (int i = 0; i < mVis && mTop + i < mCount; i++) {
            int id = rowId(mTop + i);
            boolean sel = mTop + i == mSel;
            // The selected row bobs by bounceOffset. The tap test uses the unbobbed position and
            // the full step, gap included, so the hit area stays still.
            int y = mY0 + i * mStep + (sel ? bounceOffset : 0);
            g.setColor(sel ? LIGHT : DARK);
            g.fillRect(mX, y, mW, h);
            g.setColor(WHITE);
            g.drawRect(mX, y, mW - 1, h - 1);
            text(g, rowText(id), cx, y + (h >> 1), Graphics.HCENTER | Graphics.VCENTER);
            // Taps are seen while painting (they last one painted frame): a row is chosen.
            if (GameScreen.isTapIn(mX, mY0 + i * mStep, mW, mStep)) {
                mSel = mTop + i;
                // Queued as fire, which pollMenu's next pass applies to this row.
                GameScreen.keyAction = -5;
            }
        }
        // A tap outside the menu box goes back one page.
        if (GameScreen.isTapIn(0, 0, sw, sh) && !GameScreen.isTapIn(mX, mY, mW, mH)) {
            GameScreen.keyAction = -7;
        }
        // Arrows show only when rows are hidden above or below the window.
        if (mTop > 0) {
            drawSideButton(g, 0, cx, mY0 - buttonHeight, buttonWidth, buttonHeight, false);
        }
        if (mTop + mVis < mCount) {
            drawSideButton(g, 1, cx, mY0 + mVis * mStep + buttonHeight, buttonWidth, buttonHeight, false);
        }
    }

    // ---- text view ----

    private static String[] tvLines;
    private static int tvX, tvY, tvW, tvH, tvScroll;

    static void openTextView(String name, int x, int y, int w, int h, boolean a, boolean b, boolean c, int d,
            boolean e, boolean f) {
        tvX = x;
        tvY = y;
        tvW = w;
        tvH = h;
        tvScroll = 0;
        // Wrapped to w-8, matching the 4 px padding drawOverlay leaves at each side; missing text
        // gives an empty view.
        tvLines = resources.wrapText(resources.getText(name), fonts[0], w - 8, true);
        if (tvLines == null) {
            tvLines = new String[0];
        }
    }

    private static int tvStep() {
        return fonts[0].getHeight() + fonts[0].lineSpacing;
    }

    static void runTextView() {
        int last = -1;
        for (;;) {
            int k = GameScreen.keyAction;
            GameScreen.keyAction = 0;
            int d = k == -1 || k == Canvas.KEY_NUM2 ? -1 : k == -2 || k == Canvas.KEY_NUM8 ? 1 : 0;
            boolean close = k == -7 || k == -6 || k == -5 || k == Canvas.KEY_NUM5;
            if (d != 0 || close) {
                lastKeyTime = System.currentTimeMillis();
            }
            if (close) {
                return;
            }
            tvScroll += d * tvStep();
            if (GameScreen.isDragIn(tvX, tvY, tvW, tvH)) {
                if (last >= 0) {
                    // The text follows the finger: the pointer rising 10 px since the last pass
                    // raises tvScroll by 10. last resets when the drag stops, so the next drag
                    // starts without a jump.
                    tvScroll += last - GameScreen.pointerY;
                }
                last = GameScreen.pointerY;
            } else {
                last = -1;
            }
            // The furthest scroll shows the last line plus 8 px: 10 lines of 14 px in a 100 px box
            // give 48. Short text makes max negative, and the clamp order then leaves 0.
            int max = tvLines.length * tvStep() - tvH + 8;
            if (tvScroll > max) {
                tvScroll = max;
            }
            if (tvScroll < 0) {
                tvScroll = 0;
            }
            GameScreen.screenState = 11;
            frame();
        }
    }

    static void drawOverlay(Graphics g) {
        if (tvLines == null) {
            return;
        }
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        // setClip, not clipRect, so the box is drawn whatever the caller's clip was; that clip is
        // restored at the end.
        g.setClip(tvX, tvY, tvW, tvH);
        g.setColor(DARK);
        g.fillRect(tvX, tvY, tvW, tvH);
        g.setColor(WHITE);
        g.drawRect(tvX, tvY, tvW - 1, tvH - 1);
        int st = tvStep();
        for (int i = 0; i < tvLines.length; i++) {
            int y = tvY + 4 + i * st - tvScroll;
            if (y + st > tvY && y < tvY + tvH) {
                text(g, tvLines[i], tvX + 4, y, Graphics.LEFT | Graphics.TOP);
            }
        }
        // A tap above or below the box closes the view.
        if (GameScreen.isTapIn(0, 0, sw, tvY) || GameScreen.isTapIn(0, tvY + tvH, sw, sh)) {
            GameScreen.keyAction = -7;
        }
        int ax = tvX + tvW - sideMargin - (buttonWidth >> 1);
        if (tvScroll > 0) {
            drawSideButton(g, 0, ax, tvY + sideMargin + (buttonHeight >> 1), buttonWidth, buttonHeight, false);
        }
        // The down arrow uses the same limit as runTextView, so it hides once the end is reached.
        if (tvScroll < tvLines.length * st - tvH + 8) {
            drawSideButton(g, 1, ax, tvY + tvH - sideMargin - (buttonHeight >> 1), buttonWidth, buttonHeight, false);
        }
        g.setClip(cx, cy, cw, ch);
    }

    static void closeTextView() {
        tvLines = null;
    }

    // ---- records: one record per store ----

    private static ByteArrayOutputStream out;
    /**
     * out is the one record being built and in the one being read.
     */
    private static DataInputStream in;

    static void beginRecord(int key) {
        // The key goes first as 4 bytes so openRecord can check it before anything else is read.
        out = new ByteArrayOutputStream();
        appendData(encodeInt(key));
    }

    static byte[] encodeInt(int v) {
        // Big-endian, as DataInputStream.readInt expects: 258 becomes 0, 0, 1, 2.
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    static byte[] encodeBoolean(boolean b) {
        return new byte[]{(byte) (b ? 1 : 0)};
    }

    static byte[] encodeInts(int[] a) {
        // A count, then each value, 4 bytes apiece: {5, 6} takes 12 bytes, and null is written as
        // a count of 0.
        int n = a == null ? 0 : a.length;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(encodeInt(n), 0, 4);
        for (int i = 0; i < n; i++) {
            o.write(encodeInt(a[i]), 0, 4);
        }
        return o.toByteArray();
    }

    static void appendData(byte[] b) {
        if (out != null && b != null) {
            out.write(b, 0, b.length);
        }
    }

    static void writeRecord(String store) {
        if (out == null) {
            return;
        }
        // The store is deleted and made again so it holds this one record; every failure is
        // swallowed, and out stays until endRecord.
        deleteRecord(store);
        try {
            byte[] b = out.toByteArray();
            RecordStore r = RecordStore.openRecordStore(store, true);
            r.addRecord(b, 0, b.length);
            r.closeRecordStore();
        } catch (Exception e) {
        }
    }

    static void endRecord() {
        out = null;
    }

    // False when the store is missing or written under another key.
    static boolean openRecord(String store, int key) {
        in = null;
        try {
            RecordStore r = RecordStore.openRecordStore(store, false);
            byte[] b;
            try {
                RecordEnumeration e = r.enumerateRecords(null, null, false);
                // Takes the first record the enumeration gives; a missing or empty store throws,
                // and the method returns false.
                b = e.nextRecord();
                e.destroy();
            } finally {
                r.closeRecordStore();
            }
            in = new DataInputStream(new ByteArrayInputStream(b));
            // Reading the key consumes it, so later reads start at the first value.
            if (in.readInt() == key) {
                return true;
            }
        } catch (Exception e) {
        }
        in = null;
        return false;
    }

    static int readInt(int n) {
        try {
            // n does not change what is read; with no open record or no data left the result is 0.
            return in.readInt();
        } catch (Exception e) {
            return 0;
        }
    }

    static boolean readBoolean() {
        try {
            return in.readBoolean();
        } catch (Exception e) {
            return false;
        }
    }

    static int[] readInts(int n) {
        // Keeps the first n of the stored values and skips the rest; missing ones stay 0. Stored
        // {1, 2, 3} read with n 2 gives {1, 2}.
        int[] r = new int[n];
        int m = readInt(1);
        for (int i = 0; i < m; i++) {
            int v = readInt(1);
            if (i < n) {
                r[i] = v;
            }
        }
        return r;
    }

    static void closeRecord() {
        in = null;
    }

    static boolean recordExists(String store) {
        try {
            String[] a = RecordStore.listRecordStores();
            for (int i = 0; a != null && i < a.length; i++) {
                if (a[i].equals(store)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    static void deleteRecord(String store) {
        try {
            RecordStore.deleteRecordStore(store);
        } catch (Exception e) {
        }
    }

    // Best-score data: key 0, best score, elapsed time (long as two ints), best kind-1 and kind-10 catches in a round.
    static void saveRecord(String store) {
        // The record being built is set aside and put back, so saving can happen in the middle of
        // another record.
        ByteArrayOutputStream keep = out;
        beginRecord(0);
        appendData(encodeInt(GameScreen.bestScore));
        // High word first; it reads back as ((long) hi << 32) | (lo & 0xFFFFFFFFL).
        appendData(encodeInt((int) (GameScreen.elapsedMillis >> 32)));
        appendData(encodeInt((int) GameScreen.elapsedMillis));
        appendData(encodeInt(GameScreen.bestRoundKind1Catches));
        appendData(encodeInt(GameScreen.bestRoundKind10Catches));
        writeRecord(store);
        out = keep;
    }

    static void resetRecords() {
        recordMode = 0;
    }
}
