import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test run in MicroEmulator's Headless host and drives the one Game
 * canvas as a player would. Each step runs on the emulator's event thread, between its own
 * frames, the way the phone delivers keys and touches.
 */
class Play {
    static int firstScene = -1;
    static Game game;
    static Image img;
    static Graphics g;

    static synchronized void start() throws Exception {
        if (Mid.ins != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Mid"});
        waitFor(Menu.SCENE_LOGO);
        game = (Game) Menu.instance;
        // a player who presses a key while the logo shows
        ui(new Runnable() {
            public void run() {
                key(Canvas.KEY_NUM5);
            }
        });
        waitFor(Menu.SCENE_LOAD);
        while (Menu.curScene == Menu.SCENE_LOAD) {
            Thread.sleep(10);
        }
        firstScene = Menu.curScene;
        ui(new Runnable() {
            public void run() {
                img = Image.createImage(Menu.W, Menu.H);
                g = img.getGraphics();
            }
        });
    }

    static void waitFor(int scene) throws InterruptedException {
        for (int i = 0; i < 2000 && Menu.curScene != scene; i++) {
            Thread.sleep(10);
        }
    }

    /** Runs r on the event thread and waits for it; what it throws is thrown here. */
    static void ui(final Runnable r) {
        final Throwable[] thrown = new Throwable[1];
        final boolean[] done = new boolean[1];
        Display.getDisplay(Mid.ins).callSerially(new Runnable() {
            public void run() {
                try {
                    r.run();
                } catch (Throwable t) {
                    thrown[0] = t;
                }
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            while (!done[0]) {
                try {
                    done.wait();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        if (thrown[0] instanceof Error) {
            throw (Error) thrown[0];
        }
        if (thrown[0] != null) {
            throw new RuntimeException(thrown[0]);
        }
    }

    static void key(int code) {
        game.keyPressed(code);
    }

    /** Digits typed one after another, as for a cheat. */
    static void type(String digits) {
        for (int i = 0; i < digits.length(); i++) {
            key(Canvas.KEY_NUM0 + digits.charAt(i) - '0');
        }
    }

    static void frame() {
        game.paint(g);
    }

    /** A new game from the menu, its intro run through, and the fight on with empty windows. */
    static void fight() {
        ui(new Runnable() {
            public void run() {
                Menu.setNextScene(Menu.SCENE_GAME);
                frame();
                Game.last_stage_time -= 3000;
                frame();
                for (int i = 0; i < 9; i++) {
                    Game.t_state[i] = 48;
                }
                Game.last_object_time = System.currentTimeMillis();
            }
        });
    }

    /** Whether the line of text centred on row y of the last frame holds white, as every text. */
    static boolean textAt(int y) {
        int[] rows = new int[Menu.W * 15];
        img.getRGB(rows, 0, Menu.W, 0, y - 7, Menu.W, 15);
        for (int i = 0; i < rows.length; i++) {
            if ((rows[i] & 0xFFFFFF) == 0xFFFFFF) {
                return true;
            }
        }
        return false;
    }
}
