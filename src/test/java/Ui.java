import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import javax.microedition.lcdui.Graphics;

// Test helpers over the running game: choose a menu row by id, read the text a frame draws, drag.
class Ui {
    static Object get(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static void choose(int id) throws Exception {
        select(id);
        Emu.key(-5);
    }

    // Moves the selection of the open menu page (Draw's runner) to the row with this id.
    static void select(int id) throws Exception {
        byte[] row = ((byte[][]) get(Draw.class, "mItems"))[(Integer) get(Draw.class, "mPage")];
        int at = 0;
        while (row[4 + at] != id) {
            at++;
        }
        for (int s = (Integer) get(Draw.class, "mSel"); s != at; s += s < at ? 1 : -1) {
            Emu.key(s < at ? -2 : -1);
        }
    }

    // The strings that one frame of the current screen draws, painted into a recording Graphics.
    static String shown() {
        StringBuffer b = new StringBuffer();
        Graphics g = new Graphics() {
            public void drawString(String s, int x, int y, int anchor) {
                b.append(s).append('\n');
            }
        };
        PrintStream err = System.err;
        // The base Graphics prints a trace for every call it does not implement.
        System.setErr(new PrintStream(new ByteArrayOutputStream()));
        try {
            NET_Lizard.canvas.paint(g);
        } finally {
            System.setErr(err);
        }
        return b.toString();
    }

    static void drag(int x, int y0, int y1) throws InterruptedException {
        Emu.display().pointerPressed(x, y0);
        for (int i = 1; i <= 4; i++) {
            Thread.sleep(80);
            Emu.display().pointerDragged(x, y0 + (y1 - y0) * i / 4);
        }
        Thread.sleep(80);
        Emu.display().pointerReleased(x, y1);
        Thread.sleep(200);
    }
}
