/*
 * Drives the fight through Play by setting Game's static fields directly: window states in
 * t_state, their timers in t_time, Game.HP, the KILLED and FAILED counters, and the stage number
 * l_stage. Each test then feeds keys, touches, typed digits or frames and checks the new values.
 * Time-based steps are forced by moving stored times back instead of waiting, so a single frame
 * crosses each timer. The numbers checked are Game's own state and stage codes; the side comments
 * name what the tests take them to be.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {

    @BeforeClass
    public static void start() throws Exception {
        Play.start();
    }

    /**
     * Game's timers are compared with wall-clock time, so the tests backdate them from this value.
     */
    static long now() {
        return System.currentTimeMillis();
    }

    @Test
    public void keysAndTouchesShootWhatIsInTheWindow() {
        Play.fight();
        Play.ui(new Runnable() {
            public void run() {
                // Each test starts from a fresh fight at stage 60, the stage in which shots are
                // handled.
                assertEquals(60, Game.l_stage);
                Game.t_state[0] = 49; // a pistol waiting
                Game.t_state[1] = 53; // a hostage
                Game.t_state[2] = 54; // a treat
                Game.t_state[4] = 50; // a kalashnikov
                Game.HP = 40;
                // Keys 1 to 4 shoot windows 0 to 3 in turn. Window 3 holds no object: the shot
                // there is expected to mark it broken and to leave cop_position at 0.
                Play.key(Canvas.KEY_NUM1);
                Play.key(Canvas.KEY_NUM2);
                Play.key(Canvas.KEY_NUM3);
                Play.key(Canvas.KEY_NUM4);
                // The pistol goes from 49 to 30, the hostage from 53 to 45 and the treat from 54
                // to 48. The treat also brings Game.HP from 40 back to 100.
                assertEquals(30, Game.t_state[0]);
                assertEquals(45, Game.t_state[1]);
                assertEquals(48, Game.t_state[2]);
                assertEquals(100, Game.HP);
                assertTrue(Game.broken[3]);
                assertEquals(0, Game.cop_position);
                // A touch 5 pixels above Game.X[4], Game.Y[4] counts as a shot at window 4. It
                // turns 50 into 34 and moves cop_position to 1.
                game().pointerPressed(Game.X[4], Game.Y[4] - 5);
                assertEquals(34, Game.t_state[4]);
                assertEquals(1, Game.cop_position);
                // The two kills are the pistol and the kalashnikov; the one failure is the
                // hostage.
                assertEquals(2, Game.KILLED);
                assertEquals(1, Game.FAILED);
                // a protected hostage is not hit
                Game.hostage_protect = true;
                Game.t_state[5] = 53;
                Play.key(Canvas.KEY_NUM6);
                // The flag is cleared before asserting, since Game's fields are static and outlive
                // this test.
                Game.hostage_protect = false;
                assertEquals(53, Game.t_state[5]);
                assertEquals(1, Game.FAILED);
            }
        });
    }

    @Test
    public void anEnemyLeftWaitingFiresAndTheScreenShakes() {
        Play.fight();
        Play.ui(new Runnable() {
            public void run() {
                Game.t_state[0] = 51;
                // Backdating t_time by one millisecond more than WAITING_TIME[0] makes the waiting
                // 51 fire on the next frame.
                Game.t_time[0] = now() - Data.WAITING_TIME[0] - 1;
                Play.frame();
                // After the shot, 51 becomes 37 and the level 0 sniper damage is taken once. The
                // following frame sets VIBRA but takes no more from Game.HP.
                assertEquals(37, Game.t_state[0]);
                assertEquals(100 - Data.SNIPER_DAMAGE[0], Game.HP);
                Play.frame();
                assertTrue(Game.VIBRA);
                assertEquals(100 - Data.SNIPER_DAMAGE[0], Game.HP);
            }
        });
    }

    @Test
    public void aShahidHitKillsEveryEnemyOnceAndEveryHostageIsAFailure() {
        Play.fight();
        Play.ui(new Runnable() {
            public void run() {
                Game.t_state[0] = 52; // shahid
                Game.t_state[1] = 49;
                Game.t_state[2] = 29;
                Game.t_state[3] = 53; // hostage
                Game.t_state[4] = 54; // treat
                Game.t_state[5] = 30; // already dying
                // Shooting the shahid in window 0 counts kills for states 52, 49 and 29, which
                // makes three. The hostage is a failure and the treat goes to 48. Window 5 is
                // already dying at 30 and is not counted again.
                Play.key(Canvas.KEY_NUM1);
                assertEquals(3, Game.KILLED);
                assertEquals(1, Game.FAILED);
                assertEquals(42, Game.t_state[0]);
                assertEquals(45, Game.t_state[3]);
                assertEquals(48, Game.t_state[4]);
                assertTrue(Game.explosion);
            }
        });
    }

    @Test
    public void messagesShowFailuresAllowedTerroristsLeftAndStreaks() {
        Play.fight();
        Play.ui(new Runnable() {
            public void run() {
                Game.t_state[1] = 53;
                Play.key(Canvas.KEY_NUM2);
                // The frame after a hostage is shot is expected to show a message at y 185.
                Play.frame();
                assertTrue(Play.textAt(185));
                // With failed cleared and ten terrorists left at level 5, a message is still
                // expected at y 185.
                Game.failed = false;
                Game.LEV = 5;
                Game.KILLED = Data.NUM_OF_TERRORS[5] - 10;
                Play.frame();
                assertTrue(Play.textAt(185));
                // With KILLED at 3, there is still nothing drawn at y 200.
                Game.KILLED = 3;
                Play.frame();
                assertFalse(Play.textAt(200));
                // Eight pistols shot one after another with keys 1 to 8 form a streak: text
                // appears at y 200, and none at y 185.
                for (int i = 0; i < 8; i++) {
                    Game.t_state[i] = 49;
                    Play.key(Canvas.KEY_NUM1 + i);
                }
                Play.frame();
                assertTrue(Play.textAt(200));
                assertFalse(Play.textAt(185));
            }
        });
    }

    @Test
    public void levelEndShowsStatsThenNextLevelAndSaves() throws Exception {
        Play.fight();
        Play.ui(new Runnable() {
            public void run() {
                // Reaching NUM_OF_TERRORS[0] kills with one failure ends level 0 at stage 61.
                Game.KILLED = Data.NUM_OF_TERRORS[0];
                Game.FAILED = 1;
                Play.frame();
                assertEquals(61, Game.l_stage);
                Play.frame();
                // The stats text parses into three lines, one each for time, kills and failures.
                assertEquals(3, Menu.parsed.length / 2); // time, kills, failures
                // Moving last_stage_time back 5000 ms passes the stats to stage 59 at level 1. The
                // level's kills and failures are added to the totals.
                Game.last_stage_time -= 5000;
                Play.frame();
                assertEquals(59, Game.l_stage);
                assertEquals(1, Game.LEV);
                assertEquals(Data.NUM_OF_TERRORS[0], Game.TOTAL_KILLED);
                assertEquals(1, Game.TOTAL_FAILED);
            }
        });
        // After the UI run, record 1 of Menu.RS_GAME starts with the level and the total kills,
        // written as ints.
        RecordStore rs = RecordStore.openRecordStore(Menu.RS_GAME, false);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        assertEquals(1, saved.readInt());
        assertEquals(Data.NUM_OF_TERRORS[0], saved.readInt());
    }

    @Test
    public void noHealthOrTooManyFailuresIsGameOverThenTheSameLevel() {
        Play.fight();
        Play.ui(new Runnable() {
            public void run() {
                Game.LEV = 2;
                // Exactly NUM_OF_FAILED[2] failures still leaves play at 60; one more gives game
                // over at 62.
                Game.FAILED = Data.NUM_OF_FAILED[2];
                Play.frame();
                assertEquals(60, Game.l_stage);
                Game.FAILED++;
                Play.frame();
                assertEquals(62, Game.l_stage);
                // 3000 ms later, stage 59 comes back at the same level 2 rather than the next one.
                Game.last_stage_time -= 3000;
                Play.frame();
                assertEquals(59, Game.l_stage);
                assertEquals(2, Game.LEV);
                // Back at stage 60, Game.HP of 0 also leads to 62.
                Game.l_stage = 60;
                Game.HP = 0;
                Play.frame();
                assertEquals(62, Game.l_stage);
            }
        });
    }

    @Test
    public void theTwelfthLevelEndsInTheFinalScreen() {
        Play.fight();
        Play.ui(new Runnable() {
            public void run() {
                Game.LEV = 10;
                Game.KILLED = Data.NUM_OF_TERRORS[10];
                // Ending level 10 passes through 5000 ms of stats and then 3000 ms of stage 59, so
                // that level 11 plays at stage 60.
                Play.frame();
                Game.last_stage_time -= 5000;
                Play.frame();
                Game.last_stage_time -= 3000;
                Play.frame();
                assertEquals(60, Game.l_stage);
                assertEquals(11, Game.LEV);
                Game.KILLED = Data.NUM_OF_TERRORS[11];
                // Finishing level 11 takes two frames to reach stage 63, and both levels' kills
                // end up in the total.
                Play.frame();
                Play.frame();
                assertEquals(63, Game.l_stage);
                assertEquals(Data.NUM_OF_TERRORS[10] + Data.NUM_OF_TERRORS[11], Game.TOTAL_KILLED);
            }
        });
    }

    @Test
    public void miniGameHitMissAndTimeout() {
        Play.fight();
        Play.ui(new Runnable() {
            public void run() {
                // Stage 64, with APPEARING_TIME[0] already elapsed, becomes stage 65 on the next
                // frame.
                Game.l_stage = 64;
                Game.last_stage_time = now() - Data.APPEARING_TIME[0];
                Play.frame();
                assertEquals(65, Game.l_stage);
                // With an aim offset of -6, key 5 is a hit: stage 66 and one kill.
                Game.aim_dis_x = -6;
                Play.key(Canvas.KEY_NUM5);
                assertEquals(66, Game.l_stage);
                assertEquals(1, Game.KILLED);
                Game.l_stage = 65;
                Game.aim_dis_x = 0;
                // With no offset, a touch 10 pixels right of and above Game.X[4], Game.Y[4] is a
                // miss: stage 67 and a failure.
                game().pointerPressed(Game.X[4] + 10, Game.Y[4] - 10);
                assertEquals(67, Game.l_stage);
                assertEquals(1, Game.FAILED);
                Game.l_stage = 65;
                // Letting MINI_GAME_TIME[0] run out is also a miss, giving the second failure.
                // Once DYING_TIME[0] more has passed, the fight resumes at stage 60.
                Game.last_stage_time = now() - Data.MINI_GAME_TIME[0];
                Play.frame();
                assertEquals(67, Game.l_stage);
                assertEquals(2, Game.FAILED);
                Game.last_stage_time -= Data.DYING_TIME[0];
                Play.frame();
                assertEquals(60, Game.l_stage);
            }
        });
    }

    @Test
    public void leftSoftKeyShowsAndHidesTheWindowNumbers() {
        Play.fight();
        Play.ui(new Runnable() {
            public void run() {
                // Key -6 flips tip, and the change is seen on the frame after each press.
                Play.key(-6);
                Play.frame();
                assertTrue(Game.tip);
                Play.key(-6);
                Play.frame();
                assertFalse(Game.tip);
            }
        });
    }

    @Test
    public void pauseOpensTheMenuAndContinueResumesWithTimersShifted() {
        Play.fight();
        Play.ui(new Runnable() {
            public void run() {
                long t = now();
                Game.t_state[0] = 49;
                Game.t_time[0] = t;
                // Key -7 pauses into the main menu with play stopped, and the first menu item is
                // expected to be 8.
                Play.key(-7);
                Play.frame();
                assertEquals(Menu.SCENE_MAIN, Menu.curScene);
                assertFalse(Game.playing);
                assertEquals(8, Menu.curList[0]);
                // The pause is made 5000 ms longer, so after resuming with -5 each waiting timer
                // must have moved forward by at least that much.
                Game.pause_time -= 5000;
                Play.key(-5);
                Play.frame();
                assertEquals(Menu.SCENE_CONTINUE, Menu.curScene);
                assertTrue(Game.playing);
                assertTrue(Game.t_time[0] >= t + 5000);
                // hideNotify stops play, and showNotify then brings up the main menu instead of
                // the fight.
                game().hideNotify();
                assertFalse(Game.playing);
                game().showNotify();
                assertEquals(Menu.SCENE_MAIN, Menu.curScene);
            }
        });
    }

    @Test
    public void continueAfterARestartLoadsTheSavedLevelAndTotals() {
        Play.fight();
        Play.ui(new Runnable() {
            public void run() {
                Game.LEV = 3;
                Game.TOTAL_KILLED = 42;
                // This saves level 3 and 42 kills, then clears both in memory along with
                // Menu.active. Key -5 on the main menu can then only restore them from the record
                // store.
                game().saveGame();
                // a new start: no game active, nothing in memory
                Menu.active = false;
                Game.LEV = 0;
                Game.TOTAL_KILLED = 0;
                Menu.setNextScene(Menu.SCENE_MAIN);
                Play.key(-5);
                Play.frame();
                assertEquals(3, Game.LEV);
                assertEquals(42, Game.TOTAL_KILLED);
                assertTrue(Game.playing);
            }
        });
    }

    @Test
    public void cheatsTypedDuringTheFight() {
        Play.fight();
        Play.ui(new Runnable() {
            public void run() {
                Game.HP = 10;
                // Each code is typed as digits that start and end with 0. This one sets Game.HP to
                // 100 and shows a message; the next two each toggle a flag on and then off again.
                Play.type("0443325550");
                assertEquals(100, Game.HP);
                assertEquals("!health up!", Game.cheat_message);
                Play.type("0466630");
                assertTrue(Game.god);
                Play.type("0466630");
                assertFalse(Game.god);
                Play.type("0033360");
                assertTrue(Game.hostage_protect);
                Play.type("0033360");
                assertFalse(Game.hostage_protect);
                Game.t_state[0] = 49;
                // This code kills the waiting pistol and counts the kill; the next one ends the
                // level at stage 61.
                Play.type("0554445550");
                assertEquals(30, Game.t_state[0]);
                assertEquals(1, Game.KILLED);
                Play.type("0555338880");
                assertEquals(61, Game.l_stage);
            }
        });
        // A fresh fight is needed, since the last code left stage 61. This code goes straight to
        // the final screen at 63.
        Play.fight();
        Play.ui(new Runnable() {
            public void run() {
                Play.type("0426330");
                assertEquals(63, Game.l_stage);
                assertEquals("!You are real cheater:)!", Game.cheat_message);
            }
        });
    }

    /**
     * The canvas that Play drives; the tests need it for touches, save calls and notify calls.
     */
    static Game game() {
        return Play.game;
    }
}
