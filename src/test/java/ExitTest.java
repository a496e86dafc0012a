/*
 * Checks the exit question scene: key -7 there answers back to the main menu, and key -6 ends the
 * run, so the emulator's current MIDlet is no longer Mid.ins.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @BeforeClass
    public static void start() throws Exception {
        Play.start();
    }

    @Test
    public void exitQuestionNoReturnsToTheMenuYesEndsTheMidlet() {
        Play.ui(new Runnable() {
            public void run() {
                Menu.setNextScene(Menu.SCENE_EXIT_QUERY);
                Play.key(-7);
                Play.frame();
                assertEquals(Menu.SCENE_MAIN, Menu.curScene);
                Menu.setNextScene(Menu.SCENE_EXIT_QUERY);
                Play.key(-6);
                Play.frame();
            }
        });
        // This is checked outside the Play.ui runnable, after the frame that handled the answer
        // has run.
        assertNotSame(Mid.ins, MIDletBridge.getCurrentMIDlet());
    }
}
