import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Sound and vibration. Sound 0 is the menu theme, sound 1 the failure sound.
 */
public class Snd {

    private static final String[] FILES = {"/menu.mid", "/fail.mid"};

    // null until load_sounds has made them, or where a player could not be made
    public static Player[] players = new Player[FILES.length];

    private static void create(int n) throws Exception {
        players[n] = Manager.createPlayer(Mid.ins.getClass().getResourceAsStream(FILES[n]), "audio/midi");
        players[n].prefetch();
        if (n == 0) {
            // the theme repeats while the main menu is shown
            players[n].setLoopCount(-1);
        }
    }

    public static void load_sounds() {
        for (int i = 0; i < FILES.length; i++) {
            try {
                create(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void sndPlay(int n) {
        if (!Data.isSoundOn) {
            return;
        }
        stopAllSounds();
        try {
            // MicroEmulator closes a player at the end of its media; a closed one is made anew.
            if (players[n].getState() == Player.CLOSED) {
                create(n);
            }
            players[n].setMediaTime(0);
            players[n].start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopAllSounds() {
        for (int i = 0; i < players.length; i++) {
            try {
                if (players[i] != null) {
                    players[i].stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void playVibra() {
        if (Data.isVibraOn) {
            Display.getDisplay(Mid.ins).vibrate(500);
        }
    }
}
