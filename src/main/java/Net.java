/*
 * Plays sound effects and looped music through MMAPI players, and vibrates the display. A sound is
 * found as the resource '/'+name with each extension in EXT tried in order. The first one found
 * goes to Manager with the MIME type at the same index. One effect player and one music player are
 * kept, and each new one closes its predecessor first. Music created before open() is realized but
 * not started.
 */
import java.io.InputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

// Sound and vibration on MMAPI. Any player failure (no audio device, missing file) is swallowed:
// the game then plays on silently.
public class Net {
    static Object connection, buffer, session;
    /**
     * state is the id of the last effect from sendCode, -1 after sendEvent; volume is the level
     * each player gets.
     */
    static int state = -1, volume = 100, defaultVolume;
    static Player effect, music;
    static int track = -1;
    static final String[] EXT = {".wav", ".mid", ".amr", ".mp3"};
    static final String[] MIME = {"audio/x-wav", "audio/midi", "audio/amr", "audio/mpeg"};

    static void init(MIDlet m) {
        connection = m;
    }

    // Whether the sound effect (isActive) or the music (isPlaying) plays.
    static boolean isActive() {
        return started(effect);
    }

    static boolean isPlaying() {
        return started(music);
    }

    // Sound effect id: the first of "/"+id+.wav/.mid/.amr/.mp3 that exists.
    static void sendCode(int id) {
        sendEvent(String.valueOf(id));
        // Set after sendEvent, which itself resets state to -1.
        state = id;
    }

    static void sendEvent(String name) {
        state = -1;
        free(effect);
        effect = play(name, 1, true);
    }

    // Music track "/mm"+n, looped; it starts once open() has been called.
    static void start(int n) {
        buffer = EXT;
        // Asking for the loaded track keeps it playing without a restart.
        if (n == track) {
            return;
        }
        free(music);
        track = n;
        music = play(new StringBuffer("mm").append(n).toString(), -1, session != null);
    }

    static void open() {
        // Starts any waiting track; later tracks start as soon as they are created.
        session = EXT;
        try {
            if (music != null) {
                music.start();
            }
        } catch (Throwable t) {
        }
    }

    static void reset() {
        free(effect);
        free(music);
        effect = music = null;
        track = -1;
    }

    static void close() {
        reset();
        buffer = session = null;
    }

    static void applyVolume() {
        level(effect);
        level(music);
    }

    static void pulse(int ms) {
        Display.getDisplay(NET_Lizard.instance).vibrate(ms);
    }

    private static Player play(String name, int loops, boolean go) {
        for (int i = 0; i < EXT.length; i++) {
            InputStream in = Net.class.getResourceAsStream(new StringBuffer().append('/').append(name).append(EXT[i]).toString());
            if (in != null) {
                Player p = null;
                try {
                    p = Manager.createPlayer(in, MIME[i]);
                    // Music passes -1, which MMAPI loops indefinitely; effects pass 1 and play
                    // once.
                    p.setLoopCount(loops);
                    p.realize();
                    level(p);
                    if (go) {
                        p.start();
                    }
                    return p;
                } catch (Throwable t) {
                    // A player that fails to set up is closed, and no further extension is tried.
                    free(p);
                    return null;
                }
            }
        }
        return null;
    }

    private static boolean started(Player p) {
        try {
            // A null player throws here, which counts as not started.
            return p.getState() == Player.STARTED;
        } catch (Throwable t) {
            return false;
        }
    }

    private static void level(Player p) {
        try {
            ((VolumeControl) p.getControl("VolumeControl")).setLevel(volume);
        } catch (Throwable t) {
        }
    }

    private static void free(Player p) {
        try {
            p.close();
        } catch (Throwable t) {
        }
    }
}
