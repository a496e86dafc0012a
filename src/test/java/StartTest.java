/*
 * Checks a first start of the MIDlet: the scene reached after logo and loading, the language list
 * and the sound question.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

    @BeforeClass
    public static void start() throws Exception {
        Play.start();
    }

    @Test
    public void firstStartShowsLogoAndLoadThenLanguageList() {
        // Play.start records the first scene after loading, following its single key press on the
        // logo.
        assertEquals(Menu.SCENE_LANG, Play.firstScene);
        assertEquals(2, FontText.getFontCnt());
    }

    @Test
    public void languageListSetsEveryTextAndAsksForSoundOnFirstStart() {
        Play.ui(new Runnable() {
            public void run() {
                Menu.setNextScene(Menu.SCENE_LANG);
                try {
                    // Removing the options store makes the choice behave as a first start; an
                    // exception only means there was no store.
                    RecordStore.deleteRecordStore(Menu.RS_OPT);
                } catch (Exception e) {
                    // no options store yet
                }
                // each row is a language under its own name
                assertEquals(-11, Menu.curList[2]);
                // Language 0 shows row -11 with the same text as index 0 has in language 1.
                assertArrayEquals(FontText.textByIndex(0, 1), FontText.textByIndex(-11, 0));
                // These two keys select language 1, and one frame is painted before anything is
                // checked.
                Play.key(-2);
                Play.key(-5);
                Play.frame();
                assertEquals(1, FontText.curLang);
                assertEquals("Новая игра".length(), FontText.textByIndex(2, FontText.curLang).length);
                assertEquals(Menu.SCENE_SOUND_QUERY, Menu.curScene);
                assertTrue(Menu.hasRS(Menu.RS_OPT));
                // Going back to language 0 keeps the other tests' texts unchanged.
                FontText.curLang = 0;
            }
        });
    }

    @Test
    public void soundQuestionYesTurnsSoundOnNoLeavesIt() {
        Play.ui(new Runnable() {
            public void run() {
                Data.isSoundOn = false;
                Menu.setNextScene(Menu.SCENE_SOUND_QUERY);
                // Key -7 answers no and key -6 answers yes; both lead on to the main menu.
                Play.key(-7);
                Play.frame();
                assertEquals(Menu.SCENE_MAIN, Menu.curScene);
                assertFalse(Data.isSoundOn);
                Menu.setNextScene(Menu.SCENE_SOUND_QUERY);
                Play.key(-6);
                Play.frame();
                assertEquals(Menu.SCENE_MAIN, Menu.curScene);
                assertTrue(Data.isSoundOn);
            }
        });
    }
}
