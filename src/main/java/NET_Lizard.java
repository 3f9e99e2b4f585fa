import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet: creates the GameScreen on its first start and shows it again on resume.
public class NET_Lizard extends MIDlet {
    static NET_Lizard instance;
    static GameScreen canvas;
    static int netConfig;

    protected void startApp() {
        if (instance != this) {
            instance = this;
            canvas = new GameScreen();
            canvas.showScreen();
        } else {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    static void exit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    static void quit() {
        exit();
    }
}
