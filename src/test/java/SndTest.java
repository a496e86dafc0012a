/*
 * Checks that sound and vibration follow the player's settings in the running MIDlet. Each test
 * works inside Play.ui, so game state is changed and checked on the emulator's event thread, and a
 * failed assertion, being an Error, reaches JUnit unchanged. The sound tests leave Data.isSoundOn
 * off when they finish.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

public class SndTest {

    /**
     * Play.start returns at once when the MIDlet is already running, so every test class shares
     * one emulator and one Game.
     */
    @BeforeClass
    public static void start() throws Exception {
        Play.start();
    }

    /**
     * A player counts as playing only in the STARTED state; player 0 is checked on the menus and
     * player 1 when the mini game runs out.
     */
    static boolean playing(int sound) {
        return Snd.players[sound].getState() == Player.STARTED;
    }

    @Test
    public void themePlaysOnTheMainMenuOnlyWithSoundOn() {
        Play.ui(new Runnable() {
            public void run() {
                Data.isSoundOn = true;
                Menu.setNextScene(Menu.SCENE_MAIN);
                // Entering the main menu starts player 0 only with sound on, and moving on to
                // options stops it.
                assertTrue(playing(0));
                Menu.setNextScene(Menu.SCENE_OPTIONS);
                assertFalse(playing(0));
                Data.isSoundOn = false;
                Menu.setNextScene(Menu.SCENE_MAIN);
                assertFalse(playing(0));
            }
        });
    }

    @Test
    public void failureSoundWhenTheMiniGameRunsOut() {
        Play.fight();
        Play.ui(new Runnable() {
            public void run() {
                Data.isSoundOn = true;
                Game.l_stage = 65;
                // Backdating the stage start by exactly MINI_GAME_TIME[0] leaves no time, so the
                // next painted frame reaches the end of the mini game.
                Game.last_stage_time = System.currentTimeMillis() - Data.MINI_GAME_TIME[0];
                Play.frame();
                assertTrue(playing(1));
                Data.isSoundOn = false;
            }
        });
    }

    @Test
    public void shahidExplosionVibratesOnlyWhenVibrationIsOn() {
        Play.fight();
        Play.ui(new Runnable() {
            public void run() {
                final Device phone = DeviceFactory.getDevice();
                final int[] vibrations = new int[1];
                // The device is wrapped in a proxy that counts vibrate calls and passes every call
                // on to the real device, so the game runs as usual.
                DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                        new Class[] {Device.class}, new InvocationHandler() {
                            public Object invoke(Object p, Method m, Object[] args) throws Throwable {
                                if (m.getName().equals("vibrate")) {
                                    vibrations[0]++;
                                }
                                return m.invoke(phone, args);
                            }
                        }));
                try {
                    Data.isVibraOn = false;
                    // Windows 0 and 1 get state 52 and are hit with keys 1 and 2; the count must
                    // stay 0 with vibration off and reach 1 with it on.
                    Game.t_state[0] = 52;
                    Play.key(Canvas.KEY_NUM1);
                    assertEquals(0, vibrations[0]);
                    Data.isVibraOn = true;
                    Game.t_state[1] = 52;
                    Play.key(Canvas.KEY_NUM2);
                    assertEquals(1, vibrations[0]);
                } finally {
                    // Restoring the device in finally means a failed assertion still leaves the
                    // real device for later tests.
                    DeviceFactory.setDevice(phone);
                }
            }
        });
    }
}
