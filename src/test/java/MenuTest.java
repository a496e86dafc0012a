/*
 * Checks the menu scenes through Play: the main menu's wrap-around and selection, touch hit
 * testing, the Continue item once a save exists, the Options toggles kept in the record store, and
 * the scrolling Help and About text screens. Each test enters a scene with Menu.setNextScene. It
 * then feeds keys and lets a frame handle them: -1 and -2 move the selection up and down, -5
 * selects and -7 goes back. The item counts depend on whether a saved game exists, so noGame
 * deletes the store first where the count matters.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Play.start();
    }

    /** No game going on and none saved, as at a first start. */
    static void noGame() {
        Menu.active = false;
        try {
            // Deleting the store removes any save, so the main menu is built without Continue.
            RecordStore.deleteRecordStore(Menu.RS_GAME);
        } catch (Exception e) {
            // none saved
        }
    }

    @Test
    public void mainMenuWrapsSelectsAndAsksToExit() {
        Play.ui(new Runnable() {
            public void run() {
                noGame();
                Menu.setNextScene(Menu.SCENE_MAIN);
                // With no save there are five items: -1 from item 0 wraps to 4, and -2 from item 4
                // wraps back to 0.
                assertEquals(5, Menu.itemCnt);
                Play.key(-1);
                Play.frame();
                assertEquals(4, Menu.curItem);
                Play.key(-2);
                Play.frame();
                assertEquals(0, Menu.curItem);
                // Key -7 opens the exit question, and -7 there answers back to the main menu. Key
                // -5 on item 0 then starts the game scene.
                Play.key(-7);
                Play.frame();
                assertEquals(Menu.SCENE_EXIT_QUERY, Menu.curScene);
                Play.key(-7);
                Play.frame();
                assertEquals(Menu.SCENE_MAIN, Menu.curScene);
                Play.key(-5);
                Play.frame();
                assertEquals(Menu.SCENE_GAME, Menu.curScene);
            }
        });
    }

    @Test
    public void aTouchSelectsTheButtonUnderItAndNothingBelowTheList() {
        Play.ui(new Runnable() {
            public void run() {
                Menu.setNextScene(Menu.SCENE_MAIN);
                int last = Menu.itemCnt - 1;
                // Buttons lie itemH + 3 apart from itemTop, so this touch falls just below the
                // last one. It selects nothing, and the menu stays on item 0.
                Play.game.pointerPressed(120, Menu.itemTop + Menu.itemCnt * (Menu.itemH + 3) + 2);
                Play.frame();
                assertEquals(0, Menu.curItem);
                assertEquals(Menu.SCENE_MAIN, Menu.curScene);
                // A touch 10 pixels into the last button selects it at once. The next frame acts
                // on it and opens the exit question.
                Play.game.pointerPressed(120, Menu.itemTop + last * (Menu.itemH + 3) + 10);
                assertEquals(last, Menu.curItem);
                Play.frame();
                assertEquals(Menu.SCENE_EXIT_QUERY, Menu.curScene);
            }
        });
    }

    @Test
    public void continueIsOfferedOnceASaveExists() {
        Play.ui(new Runnable() {
            public void run() {
                noGame();
                Menu.setNextScene(Menu.SCENE_MAIN);
                assertEquals(5, Menu.itemCnt);
                // After a save, the scene is entered again before counting: there are now six
                // items, with Continue second.
                Play.game.saveGame();
                Menu.setNextScene(Menu.SCENE_MAIN);
                assertEquals(6, Menu.itemCnt);
                assertEquals(Menu.SCENE_CONTINUE, Menu.curList[1]);
            }
        });
    }

    @Test
    public void optionsToggleAndStoreSoundAndVibration() {
        Play.ui(new Runnable() {
            public void run() {
                // Both flags start off, so the first Options row reads "Sound off". Key -5 toggles
                // the selected row, and the row text built by textByIndex(-2) follows the state.
                Data.isSoundOn = false;
                Data.isVibraOn = false;
                Menu.setNextScene(Menu.SCENE_OPTIONS);
                assertArrayEquals(FontText.stringToByte("Sound off"), FontText.textByIndex(-2, 0));
                Play.key(-5);
                Play.frame();
                assertTrue(Data.isSoundOn);
                assertArrayEquals(FontText.stringToByte("Sound on"), FontText.textByIndex(-2, 0));
                Play.key(-2);
                Play.key(-5);
                Play.frame();
                assertTrue(Data.isVibraOn);
                assertArrayEquals(FontText.stringToByte("Vibration on"), FontText.textByIndex(-3, 0));
                // the next start reads them back
                Data.isSoundOn = false;
                Data.isVibraOn = false;
                Menu.loadOpt();
                assertTrue(Data.isSoundOn);
                assertTrue(Data.isVibraOn);
                // The third row opens the language scene.
                Play.key(-2);
                Play.key(-5);
                Play.frame();
                assertEquals(Menu.SCENE_LANG, Menu.curScene);
            }
        });
    }

    @Test
    public void helpScrollsWithinItsTextAndGoesBack() {
        Play.ui(new Runnable() {
            public void run() {
                Menu.setNextScene(Menu.SCENE_HELP);
                // This is the same font as FontText uses, and the screen height less two item
                // heights, giving the number of whole lines Help shows.
                int visible = (Menu.H - 2 * Menu.itemH) / javax.microedition.lcdui.Font.getFont(0, 1, 0).getHeight();
                int lines = Menu.parsed.length / 2;
                assertTrue(lines > visible);
                // Key -1 at the top leaves scroll at 0. Pressing -2 once per line stops at lines -
                // visible, the limit renderParseText keeps.
                Play.key(-1);
                Play.frame();
                assertEquals(0, Menu.scroll);
                for (int i = 0; i < lines; i++) {
                    Play.key(-2);
                    Play.frame();
                }
                assertEquals(lines - visible, Menu.scroll);
                Play.key(-7);
                Play.frame();
                assertEquals(Menu.SCENE_MAIN, Menu.curScene);
                // About is expected to draw text at mid height. Key -5 leaves it on About, and -7
                // goes back to the main menu.
                Menu.setNextScene(Menu.SCENE_ABOUT);
                Play.frame();
                assertTrue(Play.textAt(Menu.H / 2));
                Play.key(-5);
                Play.frame();
                assertEquals(Menu.SCENE_ABOUT, Menu.curScene);
                Play.key(-7);
                Play.frame();
                assertEquals(Menu.SCENE_MAIN, Menu.curScene);
            }
        });
    }
}
