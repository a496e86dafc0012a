/**
 * The two settings and the rules of each level, indexed by Game.LEV (0..11). Times are in ms,
 * damage in health points of 100.
 */
public class Data {

    public static boolean isSoundOn;
    public static boolean isVibraOn;

    // terrorists to kill to finish the level
    public static int[] NUM_OF_TERRORS = {10, 12, 14, 16, 18, 20, 22, 25, 28, 31, 35, 40};
    // failures allowed; one more ends the level
    public static int[] NUM_OF_FAILED = {5, 5, 4, 4, 4, 3, 3, 3, 3, 2, 2, 2};
    // most objects in the nine windows at once (under 9)
    public static int[] NUM_ON_DISP = {2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 6, 6};
    public static int[] TIME_BETWEEN = {1500, 1400, 1300, 1200, 1100, 1000, 950, 900, 850, 800, 750, 700};
    // the appear and disappear animation, four frames
    public static int[] APPEARING_TIME = {800, 800, 700, 700, 600, 600, 600, 500, 500, 500, 400, 400};
    // the wait before firing or leaving
    public static int[] WAITING_TIME = {2200, 2100, 2000, 1900, 1800, 1700, 1600, 1500, 1400, 1300, 1200, 1100};
    public static int[] SHOT_TIME = {500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500};
    // the dying animation, five frames
    public static int[] DYING_TIME = {1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000};
    public static int[] MINI_GAME_TIME = {8000, 8000, 7000, 7000, 7000, 6000, 6000, 6000, 5000, 5000, 5000, 4000};

    public static int[] PISTOL_DAMAGE = {5, 5, 5, 6, 6, 6, 7, 7, 7, 8, 8, 8};
    public static int[] KALASH_DAMAGE = {8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13};
    public static int[] SNIPER_DAMAGE = {12, 12, 13, 13, 14, 14, 15, 15, 16, 16, 17, 17};
    public static int[] SHAHID_DAMAGE = {15, 15, 16, 16, 17, 17, 18, 18, 19, 19, 20, 20};
}
