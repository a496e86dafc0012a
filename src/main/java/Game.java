/*
 * Runs a shooting-gallery level on the MIDP lcdui Graphics. Nine slots, laid out as a 3x3 grid and
 * mapped to keys 1 to 9, show figures that appear, wait, fire and leave, and the player shoots a
 * slot by key or touch. Each call to gameLoop draws one frame: it shakes the view, draws the
 * background and overlays, and drives action_level. action_level is a stage machine in l_stage
 * covering the intro, fight, level stats, game over, final stats and a timed mini game, and it
 * advances each slot's own state machine in t_state and t_time through action_object.
 * numKeyPressed and pointerPressed change the same static fields the frame reads, including a
 * rolling key buffer matched against digit codes. nextLoadPhase phases 0 to 3 must run in order
 * before play, and load_level resets per-level state before each level.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All game state is static, so every Game instance and the static load_level work on one shared
 * set of fields.
 */
public class Game extends Menu {
	/**
	 * Background of the current layout, loaded from /bckgN.png with N = LEV % 3 + 1; gameLoop
	 * draws it at the shake offset.
	 */
	public static Image back;
	public static Image shot_img;
	/**
	 * Four-frame appear sequences and five-frame dying sequences per shooter kind; frame 3 of the
	 * appear set is the one shown while waiting and firing, and it also sizes the tip boxes and
	 * touch boxes.
	 */
	public static Image[] pistol_img, kalash_img, sniper_img, shahid_img, pistol_dying_img, kalash_dying_img, sniper_dying_img, shahid_dying_img;
	public static Image[] hostage_img;
	public static Image treat_img;
	public static Image[] minigame_img;
	public static Image mini_aim_img;
	public static Image[] cop_img;
	public static Image broken_img;
	public static Image blood_img;
	public static Image explosion_img;
	/**
	 * Index into cop_img (0, 1 or 2), taken in numKeyPressed from the column of the pressed key:
	 * 1/4/7 give 0, 2/5/8 give 1, 3/6/9 give 2.
	 */
	public static byte cop_position;
	/**
	 * Anchor table per layout: row LEV % 3; columns 0 to 8 are the slots read row by row, 12 is
	 * the mini-game aim centre and 13 is the cop. Each anchor is the bottom centre of the sprite
	 * drawn there.
	 */
	public static int [][] XX;
	public static int [][] YY;
	/**
	 * Screen points used for drawing and hit tests; shake rewrites entries 0 to 8 every frame from
	 * XX/YY plus the shake offset, view_aim rewrites entry 12, and entry 13 keeps its initial
	 * value.
	 */
	public static int []  X;
	public static int []  Y;
	/**
	 * Per-slot state code: 48 is empty; 27/31/35/39 appear, 28/32/36/40 disappear, 29/33/37/41
	 * fire and 30/34/38/42 die for the four shooter kinds; 43, 44, 45 are hostage appear,
	 * disappear, dying; 46, 54, 47 are treat states; 49 to 53 wait; 55 to 58 wait after firing.
	 */
	public static short [] t_state;
	/**
	 * Time in milliseconds at which each slot entered its current state; every timed state
	 * measures its frames from this value.
	 */
	public static long[] t_time;
	/**
	 * Slots that show a bullet hole; a shot at an empty slot sets the flag, and it is cleared when
	 * a level is completed, restarted after game over, or reloaded.
	 */
	public static boolean[] broken;
	/**
	 * Level stage: 68 waiting for the game scene, 59 intro, 60 fight, 61 level stats, 62 game
	 * over, 63 final stats, 64 mini game appearing, 65 mini game, 66 mini-game hit, 67 mini-game
	 * miss.
	 */
	public static short  l_stage;
	public static long last_object_time, last_stage_time, last_message_time, pause_time;
	/**
	 * Health 0 to 100; shooters subtract their damage when they start firing, view_HP clamps
	 * negatives to 0, and stage 60 ends the level at 0.
	 */
	public static int HP;
	public static int KILLED, FAILED, TOTAL_KILLED, TOTAL_FAILED;
	/**
	 * Zero-based level index into the Data tables; stage 61 treats 11 as the last level, so there
	 * are twelve.
	 */
	public static short LEV;
	/**
	 * Shake offset added to the background and slots 0 to 8, kept within plus or minus vibra_move
	 * by shake.
	 */
	public static int dis_x, dis_y;
	/**
	 * Offset of the mini-game aim from the XX/YY column 12 point; view_aim keeps it within half
	 * the mini-game image width and height.
	 */
	public static int aim_dis_x, aim_dis_y;
	/**
	 * Mini-game aim heading for view_aim: 0 left, 1 left-down, 2 down, 3 right-down, 4 right, 5
	 * right-up, 6 up, 7 left-up, in screen coordinates where y grows downward.
	 */
	public static byte aim_direct;
	public static long last_aim_direct_time,  last_aim_time;
	public static boolean VIBRA;
	public static int vibra_move;
	public static long explosion_begin_time;
	/**
	 * Times of the last eight counted kills, oldest first; view_message compares the newest entry
	 * with older ones to detect fast streaks.
	 */
	public static long[] murder_time;
	/**
	 * cheat_ar holds the last ten digit keys, newest at the end; each other array is a digit code
	 * that cheats() compares against the tail of that buffer.
	 */
	public static int [] cheat_ar = new int[10], cheat_health, cheat_god, cheat_lev, cheat_game, cheat_killall, cheat_hostages_protect;
	public static boolean explosion, god, hostage_protect;
	public static String cheat_message;
	public static long cheat_message_time;
	/**
	 * Number of explosion fragments drawn so far; view_explosion adds one per frame up to 40.
	 */
	public static int explosion_parts;
	/**
	 * Per-fragment offsets from the explosion origin, and 0/1 picks that choose which quarter of
	 * explosion_img each fragment shows.
	 */
	public static int[] explosion_parts_x, explosion_parts_y, explosion_parts_frag_x, explosion_parts_frag_y;
	/**
	 * Explosion origin: the anchor of the shahid that was shot, or slot 4 for the kill-all code.
	 */
	public static int shahid_x, shahid_y;
	/**
	 * When true, view_tip outlines every slot with its key number.
	 */
	public static boolean tip;
	public static long level_begin_time, level_time, game_time;
	/**
	 * Set when a hostage is hit or a shot in the mini game misses; view_message shows the
	 * remaining failure allowance for about a second, then clears it.
	 */
	public static boolean failed;
	/**
	 * last_treat_time and last_minigame_time start the cooldowns that make_new_object checks
	 * before spawning a treat or starting the mini game.
	 */
	public static long last_treat_time;
	public static long last_minigame_time;
	/**
	 * Gate for gameLoop and for shots; while false the frame returns before drawing anything.
	 */
	public static boolean playing;
	/**
	 * Slot of the last shot; view_fire draws the muzzle line toward it, and stages reset it to 4,
	 * the centre slot.
	 */
	public static byte aim_position;
	public static long last_intro_time;
	/**
	 * Time of the last shot that was not at a treat; view_fire shows the shot for 100 ms after it.
	 */
	public static long fire_time;
	public Game() {
		// Menu's loader is told of five load phases; nextLoadPhase does work for phases 0 to 3,
		// and any other phase falls to the default case.
		setloadCnt(5);
	}

	/**
	 * Starts from the first level with zeroed totals; saveGame runs after LEV is set to 0, and
	 * playing is set only after load_level has reset the level.
	 */
	public void newGame() {
		active = true;
		LEV = 0;
		TOTAL_KILLED = 0;
		TOTAL_FAILED = 0;
		game_time = 0;
		saveGame();
		load_level();
		playing = true;
	}
	/**
	 * Stops gameLoop from drawing and advancing, and records the moment so resumeGame can shift
	 * the timers by the length of the pause.
	 */
	public void pauseGame() {
		pause_time = System.currentTimeMillis();
		playing = false;
	}
	public void resumeGame() {
		// Pushing the slot timers, the stage timer and the level's start forward by the pause
		// length lets running animations continue from where they stopped, instead of jumping
		// ahead, and keeps the pause out of the level time.
		for (int i = 0; i < 9; i++) {
			t_time[i] += System.currentTimeMillis() - pause_time;
		}
		last_stage_time += System.currentTimeMillis() - pause_time;
		level_begin_time += System.currentTimeMillis() - pause_time;
		Snd.stopAllSounds();
		playing = true;
	}

	/**
	 * Restores saved data through Menu, then rebuilds the level from LEV with load_level, so play
	 * resumes at that level's intro (stage 68) rather than in the middle of a fight.
	 */
	public void loadGame() {
		super.loadGame();
		load_level();
		active = true;
		Snd.stopAllSounds();
		playing = true;
	}

	public void saveGame() {
		super.saveGame();
	}
	/**
	 * Resets per-level state without reloading sprites; it writes into broken, t_time and related
	 * arrays, so it needs nextLoadPhase phase 2 to have run first.
	 */
	public static void load_level() {
		try {
			// Layouts cycle with the level: for example LEV 0, 3, 6 and 9 use bckg1, LEV 4 uses
			// bckg2 and LEV 2 uses bckg3. If loading fails, the previous background stays, because
			// the assignment never happens.
			back = Image.createImage("/bckg" + (LEV % 3 + 1) + ".png");
		} catch (java.io.IOException ex) {
			ex.printStackTrace();
		}
		// Clearing the key buffer stops digits typed during an earlier level from completing a
		// code in this one.
		cheat_ar = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,  };
		god = false;
		HP = 100;
		KILLED = 0;
		FAILED = 0;
		// Stage 68 waits for SCENE_GAME and falls straight through to the level intro.
		l_stage = 68;
		dis_x = 0;
		dis_y = 0;
		aim_dis_x = 0;
		aim_dis_y = 0;
		// The mini-game aim starts heading left-up (code 7) from the centre.
		aim_direct = 7;
		VIBRA = false;
		explosion = false;
		explosion_parts = 0;
		explosion_begin_time = System.currentTimeMillis() - 350;
		tip = false;
		cop_position = 1;
		for (int i = 0; i < 9; i++) {
			broken[i] = false;
		}
		// Starting the newest entry at 10000 and the rest at 0 keeps view_message's streak spans
		// at 10000 ms or more; with all zeros, newest minus oldest would be 0, which is below
		// 2000, and a streak message would show before any kill.
		murder_time = new long [] {0, 0, 0, 0, 0, 0, 0, 10000 };
		t_time = new long[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		// Every slot starts empty (48).
		t_state = new short[] { 48, 48, 48, 48, 48, 48, 48, 48, 48 };
		// Starting these clocks now makes the first spawn wait TIME_BETWEEN, and makes the mini
		// game and treats wait their full cooldowns from the start of the level.
		last_object_time = System.currentTimeMillis();
		last_stage_time = System.currentTimeMillis();
		level_begin_time = System.currentTimeMillis();
		level_time = 0;
		last_message_time = System.currentTimeMillis();
		failed = false;
		last_treat_time = System.currentTimeMillis();
		last_minigame_time = System.currentTimeMillis();
	}
	public void gameLoop(Graphics g) {
		if (!playing) 
			return;
		// keys[] entries are cleared when handled, so one press acts once; the right soft key
		// pauses, plays sound 0 and switches to the main menu scene.
		if (keys[SOFT_R]) {
			keys[SOFT_R] = false;
			pauseGame();
			Snd.sndPlay(0);
			setNextScene(SCENE_MAIN);
			return;
		}
		// The left soft key toggles the slot-number overlay, and that frame is not drawn.
		if (keys[SOFT_L]) {
			keys[SOFT_L] = false;
			if (tip)
				tip = false;
			else
				tip = true;
			return;
		}
		// Zeroing every frame, before action_level checks the limit, means that while hostage
		// protect is on, neither hostage hits nor missed mini games can exceed NUM_OF_FAILED.
		if (hostage_protect)
			FAILED = 0;
		// Shaking first makes the background and every slot point in this frame use the same
		// offset.
		shake();
		// The clip is reset because every draw helper narrows it to its own box.
		g.setClip(0, 0, W, H);
		g.drawImage(back, dis_x, dis_y , Graphics.TOP | Graphics.LEFT);
		// Draw order sets layering: holes over the background, then tips, health, figures,
		// explosion, muzzle line, cop and finally text.
		view_broken (g);
		view_tip (g);
		view_HP(g);
	    action_level(g);
		if (l_stage == 60) {
			view_explosion(g);
		}
		view_fire(g);
		view_cop(g);
		// Remaining-count, failure and streak messages appear only during the fight and the
		// mini-game stages.
		if (l_stage == 60 || l_stage == 64 || l_stage == 65 || l_stage == 66
				|| l_stage == 67) {
			view_message(g);
		}
		view_cheat_message (g);
	    view_soft(g);		        	    		    
		// action_level builds txt and parsed during stages 61 and 63; they are rendered here in
		// the area from y 185 down.
		if (l_stage == 61 || l_stage == 63) {
			FontText.renderParseText(g, txt, parsed, 0, new int[] { 0, 185, W, H }, 5);
		}	
	    // Refilling after action_level undoes any damage taken this frame, and the second view_HP
	    // then draws the refilled bar.
	    if (god)
	    	HP = 100;
		view_HP(g);					
	}
	public void nextLoadPhase(int phase) {
	    switch(phase) {
	        case 0: 
				// Phase 0 loads the options and the first background, so there is something to
				// draw before the sprites are loaded.
				Menu.loadOpt();
		    	try {
					back = Image.createImage("/bckg1.png");
				} 
		        catch (java.io.IOException ex) {
		        	ex.printStackTrace();
		        }  
		        break;		        
	    	// Phase 1 loads every sprite. A failed load leaves that entry null; inside the loops,
	    	// one failure also skips the later images of the same iteration, because they share
	    	// one try block.
	    	case 1:
	    		pistol_img = new Image[4];
	    		kalash_img = new Image[4];
	    		sniper_img = new Image[4];
	    		shahid_img = new Image[4];
	    		pistol_dying_img = new Image[5];
	    		kalash_dying_img = new Image[5];
	    		sniper_dying_img = new Image[5];
	    		shahid_dying_img = new Image[5];
	    		hostage_img = new Image[4];
	    		minigame_img = new Image[4];
	    		
	    		for (int i = 0; i< 4; i++) {
	    			try {
						pistol_img[i] = Image.createImage("/tB"+ (i+1) +".png");
		    			kalash_img[i] = Image.createImage("/tC"+ (i+1) +".png");
		    			sniper_img[i] = Image.createImage("/tA"+ (i+1) +".png");
		    			shahid_img[i] = Image.createImage("/tD"+ (i+1) +".png");
		    			hostage_img[i] = Image.createImage("/h"+ (i+1) +".png");
		    			minigame_img[i] = Image.createImage("/th"+ (i+1) +".png");				
					} catch (java.io.IOException ex) {
						ex.printStackTrace();
					}
	    		}
	    		for (int i = 0; i< 5; i++) {
		    		try {
						pistol_dying_img[i] = Image.createImage("/tBd"+ (i+1) +".png");
			    		kalash_dying_img[i] = Image.createImage("/tCd"+ (i+1) +".png");
			    		sniper_dying_img[i] = Image.createImage("/tAd"+ (i+1) +".png");
			    		shahid_dying_img[i] = Image.createImage("/tDd"+ (i+1) +".png");
					} catch (java.io.IOException ex) {
						ex.printStackTrace();
					}
	    		}
	    		try {
					treat_img = Image.createImage("/treat.png");
				} catch (java.io.IOException ex) {
					ex.printStackTrace();
				}
	    		try {
					shot_img = Image.createImage("/fire.png");
				} catch (java.io.IOException ex) {
					ex.printStackTrace();
				}	    			
	    		try {
					mini_aim_img = Image.createImage("/aim.png");
				} catch (java.io.IOException ex) {
					ex.printStackTrace();
				}
		    	cop_img = new Image[3];
		    	try {
					cop_img [0] = Image.createImage("/cop1.png");
				} catch (java.io.IOException ex) {
					ex.printStackTrace();
				}
		    	try {
					cop_img [1] = Image.createImage("/cop2.png");
				} catch (java.io.IOException ex) {
					ex.printStackTrace();
				}
		    	try {
					cop_img [2] = Image.createImage("/cop3.png");
				} catch (java.io.IOException ex) {
					ex.printStackTrace();
				}	
		    	try {
					broken_img = Image.createImage("/shot.png");
				} catch (java.io.IOException ex) {
					ex.printStackTrace();
				}				
		    	try {
					blood_img = Image.createImage("/blood.png");
				} catch (java.io.IOException ex) {
					ex.printStackTrace();
				}
		    	try {
		    		explosion_img = Image.createImage("/explosion.png");
				} catch (java.io.IOException ex) {
					ex.printStackTrace();
				}
	    		break;	    	

	    	// Phase 2 builds the layout tables and initial state; the Y table reads
	    	// minigame_img[3], so phase 1 must have completed first.
	    	case 2:	    		    		
	    		XX = new int[][] {		
	    			{50, 130, 196, 49, 127, 210, 44, 121, 200, 120, 20, 205, 127, 120},
	    			{37, 105, 183, 29, 128, 202, 32, 128, 198, 120, 20, 205, 128, 120},
	    			{29, 112, 196, 58, 135, 200, 42, 116, 200, 120, 20, 205, 135, 120}
				};
	    		YY = new int[][] {
	    			{72, 69, 60, 154, 167, 147, 255, 252, 249, 2, 2, 2, 148, 400},
	    			{50, 44, 47, 150, 153, 179, 250, 247, 249, 2, 2, 2, 133, 400},
	    			{70, 63, 65, 150, 148, 147, 234, 238, 234, 2, 2, 2, 128, 400}
				};
	    		
	    		X = new int[] {90, 0, 225, 40, 140, 220, 40, 130, 200, 120, 20, 205, 140, 120};
	    		// Y[12] sits half the mini-game image height above 200; shake and view_aim
	    		// overwrite entries 0 to 8 and 12 before they are drawn.
	    		Y = new int[] {91, 91, 91,200, 200 ,200, 333, 323, 323, 2, 2, 2, 200 - (minigame_img[3].getHeight() >> 1), 400};
	    		cheat_ar = new int[] {0,0,0,0,0, 0,0,0,0,0};
	    		cheat_health = new int[] {0, 4,4,3,3, 2,5,5,5, 0};
	    		cheat_god = new int[] {0, 4,6,6,6, 3,0};
				cheat_lev = new int[] {0, 5,5,5,3, 3,8,8,8, 0};
				cheat_game = new int[] {0, 4,2,6,3, 3, 0};
				cheat_killall = new int[] {0, 5,5,4,4, 4,5,5,5, 0};
				cheat_hostages_protect = new int[] {0, 0, 3, 3, 3, 6, 0};				
				// These resets repeat load_level's, but vibra_move and the explosion fragment
				// pattern are set only here, so the fragment pattern stays the same for the whole
				// session.
				god = false;
				HP = 100;
				KILLED = 0;
				FAILED = 0;
				l_stage = 68;
				dis_x = 0;
				dis_y = 0;
				aim_dis_x = 0;
				aim_dis_y = 0;
				aim_direct = 7;
				VIBRA = false;
				// With vibra_move 5, shake keeps dis_x and dis_y between -5 and 5 pixels.
				vibra_move = 5;
				explosion = false;
				explosion_parts = 0;
				explosion_begin_time = System.currentTimeMillis() - 350;
				explosion_parts_x = new int[40];
				explosion_parts_y = new int[40];
				explosion_parts_frag_x = new int[40];
				explosion_parts_frag_y = new int[40];
				tip = false;
				for (int i = 0; i < 40; i++) {
					// Fragment spread grows with the index: rand(140) - 70 lies in -70..69, scaled
					// by i / 40. Fragment 0 always sits at the origin, and fragment 39 can be up
					// to about 68 pixels away.
					explosion_parts_x[i] = (rand(140) - 70) * i / 40;
					explosion_parts_y[i] = (rand(140) - 70) * i / 40;
					// Each 0/1 pick selects the left or right (and top or bottom) half of
					// explosion_img, so each fragment shows one quarter of the image.
					explosion_parts_frag_x[i] = rand(2);
					explosion_parts_frag_y[i] = rand(2);
				}
	    		cop_position = 1;
				// Twelve flags are allocated; slots use 0 to 8, and the mini-game handler in
				// numKeyPressed indexes key - 1.
				broken = new boolean[] {false, false,false, false,false, false,false, false,false, false,false, false};
				murder_time = new long[] {0, 0, 0, 0, 0, 0, 0, 10000 };
				break;
	    	// Phase 3 resets slots and clocks, loads sounds and leaves playing false until newGame
	    	// or loadGame starts play.
	    	case 3:		    		    	
				t_time = new long[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
				t_state = new short[] { 48, 48, 48, 48, 48, 48, 48, 48, 48 };
				last_object_time = System.currentTimeMillis();
				last_stage_time = System.currentTimeMillis();
				level_begin_time = System.currentTimeMillis();
				level_time = 0;
				game_time = 0;
				last_message_time = System.currentTimeMillis();
				failed = false;
				last_treat_time = System.currentTimeMillis();
				last_minigame_time = System.currentTimeMillis();
				playing = false;
				Snd.load_sounds();
	    		break;
	        default: break;
	    }  		
	}
	public void view_fire(Graphics g) {
		// The muzzle line shows only during the first 100 ms after fire_time.
		if (System.currentTimeMillis() - fire_time > 100)
			return;
		int x0 = 120;
		int y0 = H - 4 * cop_img[0].getHeight() / 5; 
			// The line starts from the cop's left edge, centre or right edge, chosen by the column
			// of the target slot (aim_position % 3).
			switch (aim_position) {
				case 0:
				case 3:
				case 6:
					x0 = 120 - (cop_img[0].getWidth() >> 1);
					break;
				case 1:
				case 4:
				case 7:
					x0 = 120;
					break;
				case 2:
				case 5:
				case 8:
					x0 = 120 + (cop_img[0].getWidth() >> 1);
					break;
				}
		g.setClip(0, 0, W, H);		
		g.setColor(255, 191, 0);
		// Only the middle third of the segment is drawn. With x0 120 and target x 50, (50 - 120) /
		// 3 truncates to -23, so the line runs from x 97 to x 73.
		g.drawLine(x0 + (XX[LEV % 3][aim_position] - x0) / 3, y0 + (YY[LEV % 3][aim_position] - y0) / 3, 
				XX[LEV % 3][aim_position] -(XX[LEV % 3][aim_position] - x0) / 3, YY[LEV % 3][aim_position] - (YY[LEV % 3][aim_position] - y0) / 3);
		g.drawImage(shot_img, x0, y0, Graphics.HCENTER | Graphics.VCENTER);																		
	}

	public void view_tip (Graphics g) {
		if (!tip)
			return;	
		for (int i = 0; i < 9; i ++) {
	    	// Each box is the size of the full pistol frame, with its bottom centre at the slot
	    	// anchor; the number drawn is the key (i + 1) that shoots that slot.
	    	g.setClip(X [i] - (pistol_img[3].getWidth() >> 1), Y[i] - pistol_img[3].getHeight(),pistol_img[3].getWidth(),pistol_img[3].getHeight());
	    	g.setColor(0xFFFFFF);
	    	g.drawRect (X [i] - (pistol_img[3].getWidth() >> 1), Y[i] - pistol_img[3].getHeight(), pistol_img[3].getWidth() - 1, pistol_img[3].getHeight() - 1);
	    	FontText.renderSymbol(g, i + 1, X[i], Y[i]-(pistol_img[3].getHeight() >> 1), 5);
	 	}
	}

	/**
	 * Picks the next occupied slot to the right of from in the current layout, moving down within
	 * from's column and wrapping round. If no other slot is occupied, it returns from.
	 */
	public byte set_next_right_position(byte from) {
		byte ret = 0;
		boolean got = false;
		// The seed candidate is the lowest-numbered occupied slot other than from.
		for (byte j = 0; j < 9; j++) {
			if (t_state[j] != 48 && j != from) {
				ret = j;
				got = true;
				break;
			}
		}
		if (!got)
			return from;		
		// Each occupied slot may replace ret, depending on ret's position relative to from. If ret
		// is left of from, a slot right of from, further left than ret, or below from in its
		// column wins. If ret is right of from, only a slot strictly between them or below from in
		// its column wins.
		for (byte i = 0; i < 9; i++) {
			if (t_state[i] != 48) {
				if (XX[LEV % 3][ret] < XX[LEV % 3][from]) {
					if ((XX[LEV % 3][i] > XX[LEV % 3][from]) || (XX[LEV % 3][i] < XX[LEV % 3][ret]) ||
							((XX[LEV % 3][i] == XX[LEV % 3][from]) && (YY[LEV % 3][i] > YY[LEV % 3][from])))
					ret = i;
				}
				else
				if (XX[LEV % 3][ret] > XX[LEV % 3][from]) {
					if ((XX[LEV % 3][i] > XX[LEV % 3][from]) && (XX[LEV % 3][i] < XX[LEV % 3][ret]) ||
							((XX[LEV % 3][i] == XX[LEV % 3][from]) && (YY[LEV % 3][i] > YY[LEV % 3][from])))
					ret = i;
				}
				else
				if ((XX[LEV % 3][ret] == XX[LEV % 3][from]) && (YY[LEV % 3][ret] > YY[LEV % 3][from])) {
					if ((XX[LEV % 3][i] == XX[LEV % 3][from]) && (YY[LEV % 3][i] > YY[LEV % 3][from]) && (YY[LEV % 3][i] < YY[LEV % 3][ret]))
					ret = i;
				}
				else
				if ((XX[LEV % 3][ret] == XX[LEV % 3][from]) && (YY[LEV % 3][ret] < YY[LEV % 3][from])) {
					if ((XX[LEV % 3][i] != XX[LEV % 3][from]) || (YY[LEV % 3][i] >= YY[LEV % 3][from]) || (YY[LEV % 3][i] <= YY[LEV % 3][ret]))
					ret = i;
				}
			}
		}
		if (got)
			return ret;
		return from;
	}
	/**
	 * Mirror of set_next_right_position: nearest occupied slot to the left, moving up within
	 * from's column, wrapping to the right side when nothing lies left.
	 */
	public byte set_next_left_position(byte from) {
		byte ret = 0;
		boolean got = false;
		for (byte j = 0; j < 9; j++) {
			if (t_state[j] != 48 && j != from) {
				ret = j;
				got = true;
				break;
			}
		}
		if (!got)
			return from;		
		for (byte i = 0; i < 9; i++) {
			if (t_state[i] != 48) {				
				if (XX[LEV % 3][ret] > XX[LEV % 3][from]) {
					if ((XX[LEV % 3][i] < XX[LEV % 3][from]) || (XX[LEV % 3][i] > XX[LEV % 3][ret]) ||
							((XX[LEV % 3][i] == XX[LEV % 3][from]) && (YY[LEV % 3][i] < YY[LEV % 3][from])))
					ret = i;					
				}
				else
				if (XX[LEV % 3][ret] < XX[LEV % 3][from]) {
					if ((XX[LEV % 3][i] < XX[LEV % 3][from]) && (XX[LEV % 3][i] > XX[LEV % 3][ret]) ||
							((XX[LEV % 3][i] == XX[LEV % 3][from]) && (YY[LEV % 3][i] < YY[LEV % 3][from])))
					ret = i;					
				}
				else
				if ((XX[LEV % 3][ret] == XX[LEV % 3][from]) && (YY[LEV % 3][ret] < YY[LEV % 3][from])) {
					if ((XX[LEV % 3][i] == XX[LEV % 3][from]) && (YY[LEV % 3][i] < YY[LEV % 3][from]) && (YY[LEV % 3][i] > YY[LEV % 3][ret]))
					ret = i;					
				}
				else
				if ((XX[LEV % 3][ret] == XX[LEV % 3][from]) && (YY[LEV % 3][ret] > YY[LEV % 3][from])) {
					if ((XX[LEV % 3][i] != XX[LEV % 3][from]) || (YY[LEV % 3][i] <= YY[LEV % 3][from]) || (YY[LEV % 3][i] >= YY[LEV % 3][ret]))
					ret = i;					
				}
			}
		}		
		if (got)
			return ret;
		return from;
	}
	/**
	 * Same scheme on the vertical axis: the slot with the nearest smaller YY wins, ties on one row
	 * go leftward, and the search wraps to the bottom.
	 */
	public byte set_next_top_position(byte from) {
		byte ret = 0;
		boolean got = false;
		for (byte j = 0; j < 9; j++) {
			if (t_state[j] != 48 && j != from) {
				ret = j;
				got = true;
				break;
			}
		}
		if (!got)
			return from;		
		for (byte i = 0; i < 9; i++) {
			if (t_state[i] != 48) {
				if (YY[LEV % 3][ret] > YY[LEV % 3][from]) {
					if ((YY[LEV % 3][i] < YY[LEV % 3][from]) || (YY[LEV % 3][i] > YY[LEV % 3][ret]) ||
							((YY[LEV % 3][i] == YY[LEV % 3][from]) && (XX[LEV % 3][i] < XX[LEV % 3][from])))
					ret = i;
				}
				else
				if (YY[LEV % 3][ret] < YY[LEV % 3][from]) {
					if ((YY[LEV % 3][i] < YY[LEV % 3][from]) && (YY[LEV % 3][i] > YY[LEV % 3][ret]) ||
							((YY[LEV % 3][i] == YY[LEV % 3][from]) && (XX[LEV % 3][i] < XX[LEV % 3][from])))
					ret = i;
				}
				else
				if ((YY[LEV % 3][ret] == YY[LEV % 3][from]) && (XX[LEV % 3][ret] < XX[LEV % 3][from])) {
					if ((YY[LEV % 3][i] == YY[LEV % 3][from]) && (XX[LEV % 3][i] < XX[LEV % 3][from]) && (XX[LEV % 3][i] > XX[LEV % 3][ret]))
					ret = i;
				}
				else
				if ((YY[LEV % 3][ret] == YY[LEV % 3][from]) && (XX[LEV % 3][ret] > XX[LEV % 3][from])) {
					if ((YY[LEV % 3][i] != YY[LEV % 3][from]) || (XX[LEV % 3][i] <= XX[LEV % 3][from]) || (XX[LEV % 3][i] >= XX[LEV % 3][ret]))
					ret = i;
				}
			}
		}
		if (got)
			return ret;
		return from;
	}
	/**
	 * Downward counterpart: the nearest larger YY wins, ties on one row go rightward, and the
	 * search wraps to the top.
	 */
	public byte set_next_bottom_position(byte from) {
		byte ret = 0;
		boolean got = false;
		for (byte j = 0; j < 9; j++) {
			if (t_state[j] != 48 && j != from) {
				ret = j;
				got = true;
				break;
			}
			
		}
		if (!got)
			return from;		
		for (byte i = 0; i < 9; i++) {
			if (t_state[i] != 48) {
				if (YY[LEV % 3][ret] < YY[LEV % 3][from]) {
					if ((YY[LEV % 3][i] > YY[LEV % 3][from]) || (YY[LEV % 3][i] < YY[LEV % 3][ret]) ||
							((YY[LEV % 3][i] == YY[LEV % 3][from]) && (XX[LEV % 3][i] > XX[LEV % 3][from])))
					ret = i;
				}
				else
				if (YY[LEV % 3][ret] > YY[LEV % 3][from]) {
					if ((YY[LEV % 3][i] > YY[LEV % 3][from]) && (YY[LEV % 3][i] < YY[LEV % 3][ret]) ||
							((YY[LEV % 3][i] == YY[LEV % 3][from]) && (XX[LEV % 3][i] > XX[LEV % 3][from])))
					ret = i;
				}
				else
				if ((YY[LEV % 3][ret] == YY[LEV % 3][from]) && (XX[LEV % 3][ret] > XX[LEV % 3][from])) {
					if ((YY[LEV % 3][i] == YY[LEV % 3][from]) && (XX[LEV % 3][i] > XX[LEV % 3][from]) && (XX[LEV % 3][i] < XX[LEV % 3][ret]))
					ret = i;
				}
				else
				if ((YY[LEV % 3][ret] == YY[LEV % 3][from]) && (XX[LEV % 3][ret] < XX[LEV % 3][from])) {
					if ((YY[LEV % 3][i] != YY[LEV % 3][from]) || (XX[LEV % 3][i] >= XX[LEV % 3][from]) || (XX[LEV % 3][i] <= XX[LEV % 3][ret]))
					ret = i;
				}
			}
		}
		if (got)
			return ret;
		return from;
	}
	/**
	 * Black squares in the bottom corners with FontText symbols mark the two soft keys that
	 * gameLoop and pointerPressed react to.
	 */
	public void view_soft (Graphics g) {			
		g.setColor(0);
		g.setClip (1, 382, 14, 14);
		g.fillRect (1, 382, 14, 14);
		g.setClip (225, 382, 14, 14);
		g.fillRect (225, 382, 14, 14);
    	FontText.renderSymbol(g, 206 , 8, 389, 5);
    	FontText.renderSymbol(g, 230 , 232, 386, 5);
	}
	/**
	 * VIBRA is true while any slot is in a firing state (29, 33, 37, 41) or an explosion is
	 * running; shake uses it to choose between jitter and stillness.
	 */
	public void set_vibra () {
		VIBRA = false;
		for (int i = 0; i < 9; i++) {
			if (t_state[i] == 29 || t_state[i] == 33 || t_state[i] == 37 || t_state[i] == 41) {
				VIBRA = true;
			 }
		}
		if (explosion)
			VIBRA = true;
	}
	public void view_cheat_message (Graphics g) {
		// A cheat confirmation stays on screen for 2000 ms after cheat_message_time.
		if (System.currentTimeMillis() - cheat_message_time < 2000) {
			g.setClip(0, 0, W, H);
			FontText.renderText(g, FontText.stringToByte(cheat_message), 120, 160, 5);
		}
	}
	public void shake(){
		// Only the fight stage moves the offset; in other stages dis_x and dis_y keep their last
		// values.
		if (l_stage == 60) {
			set_vibra();
			if (VIBRA) {
				// rand(3) gives 0, 1 or 2: 0 steps one pixel left (or up), 2 steps right (or
				// down), 1 leaves the axis as is, and steps that would pass vibra_move are
				// skipped.
				int rx =  rand(3) ;
				int ry =  rand(3) ;
				if (rx == 0 && dis_x > -vibra_move) {
					dis_x -- ;
				}
				else
					if (rx == 2 && dis_x < vibra_move) {
						dis_x ++ ;
					}
				
				if (ry == 0 && dis_y > -vibra_move) {
					dis_y -- ;
				}
				else
					if (ry == 2 && dis_y < vibra_move) {
						dis_y ++ ;
					}
			}
			else {
				dis_x = 0;
				dis_y = 0;
			}
		}
		// Slot points are rebuilt from the layout table every frame, so the shake offset never
		// accumulates in XX/YY.
		for (int i = 0; i < 9; i ++) {
			X[i] = XX[LEV % 3][i] + dis_x;
			Y[i] = YY[LEV % 3][i] + dis_y;
		}
	}
	/**
	 * Draws a number digit by digit and returns the total width that renderSymbol reports. For
	 * example, 1234 draws 1, 2, 3, 4 and 305 draws 3, 0, 5; a negative number draws nothing and
	 * returns 0.
	 */
	public int paint_int(Graphics g, int num, int x, int y) {
		if (num >= 1000)  {
			int tho =  FontText.renderSymbol(g, num / 1000, x, y, 0);			
			int hun =  FontText.renderSymbol(g, num%1000 /100, x + tho, y, 0);
			int dec =  FontText.renderSymbol(g, num%100 /10, x + tho + hun, y, 0);		
			return (tho +hun +dec + 
					FontText.renderSymbol(g, num % 10, x + tho + hun + dec, y, 0));					
		}
		if (num >=100 && num < 1000) {
			int hun =  FontText.renderSymbol(g, num /100, x, y, 0);			
			int dec =  FontText.renderSymbol(g, num%100 /10, x + hun, y, 0);				
			return (hun +dec + 
					FontText.renderSymbol(g, num % 10, x + hun + dec, y, 0));			
		}
		if (num < 100 && num >=10) {
			int dec = FontText.renderSymbol(g, num /10, x, y, 0);			
			return (dec + 
					FontText.renderSymbol(g, num % 10, x + dec, y, 0));				
		}
		if (num < 10 && num >=0)
			return FontText.renderSymbol(g, num, x, y, 0);
		return 0;
	}
	public void paint_message(Graphics g, String message) {
		// The text is centred at (120, 200), with Menu's itemTop passed as the last argument.
		FontText.renderText(g, FontText.stringToByte(message), 120, 200, itemTop);
	}
	public void view_HP(Graphics g) {
		// Clamping here keeps the bar width from going negative after damage.
		if (HP < 0)
			HP = 0;
		g.setClip(0, 397, W, H);
		g.setColor(0);
		g.fillRect(0, 397, W, H);	
		
		// HP 60 and above is green, 30 to 59 yellow and below 30 red; god mode overrides the
		// colour with amber.
		if (HP >=60)
			g.setColor(0x00FF00);
		else if (HP >= 30 && HP < 60)
			g.setColor(0xFFFF00);
		else if (HP >= 0 && HP < 30)
			g.setColor(0xFF0000);
		if (god)
			g.setColor(255, 191, 0);
		// Bar width is proportional to health: HP 45 fills W * 45 / 100 pixels from the left.
		g.fillRect(0, 398, W * HP / 100, H);				
	}
	public void view_broken (Graphics g) {
		for (int i = 0; i < 9; i++){
			if (broken[i]) {
				// The hole is drawn in the box whose bottom centre is the slot point, the same box
				// a figure occupies.
				g.setClip(X[i] - (broken_img.getWidth() >> 1), Y[i] -
						broken_img.getHeight(), broken_img.getWidth(), broken_img.getHeight());
				g.drawImage(broken_img, X[i] - (broken_img.getWidth() >> 1), Y[i] -
						broken_img.getHeight(), Graphics.TOP | Graphics.LEFT);	
			}
		}
	}
	
	/**
	 * Chooses the aim heading from narrow bands of aim_dis_x at about ±w/2, ±w/3 and ±w/6 of the
	 * mini-game image width w, plus exactly 0. The above-centre and below-centre halves use
	 * different tables; outside every band the heading is kept, so the aim moves straight until it
	 * reaches the next band.
	 */
	public void set_aim_direct () {
		if (aim_dis_y < 0) {  //up;
			if (aim_dis_x <= -minigame_img[3].getWidth() / 2 + 3) {
				aim_direct = 2;
			}
			else if (aim_dis_x <= -minigame_img[3].getWidth() / 3 + 3 && 
				aim_dis_x >= -minigame_img[3].getWidth() / 3) {
				aim_direct = 1;
			}
			else
				if (aim_dis_x <= -minigame_img[3].getWidth() / 6 + 3 && 
				aim_dis_x >= -minigame_img[3].getWidth() / 6) {
				aim_direct = 0;
			}
			else {
				if (aim_dis_x == 0) {
					// At the exact centre the heading is chosen at random between 7 (left-up) and
					// 5 (right-up).
					int t = rand(2);
					if (t == 0)
						aim_direct = 7;
					else
					if (t == 1)
						aim_direct = 5;
				}
					else
						if (aim_dis_x <= minigame_img[3].getWidth() / 6 + 3 && 
								aim_dis_x >= minigame_img[3].getWidth() / 6) {
								aim_direct = 4;
						}
						else
							if (aim_dis_x <= minigame_img[3].getWidth() / 3 + 3 && 
									aim_dis_x >= minigame_img[3].getWidth() / 3) {
									aim_direct = 3;
							}
							else
								if (aim_dis_x >= minigame_img[3].getWidth() / 2 - 3) {
									aim_direct = 2;
								}
			}
		}
		else {  //down;
			if (aim_dis_x <= -minigame_img[3].getWidth() / 2 + 3) {
				aim_direct = 3;
			}
			else if (aim_dis_x <= -minigame_img[3].getWidth() / 3 + 3 && 
				aim_dis_x >= -minigame_img[3].getWidth() / 3) {
				aim_direct = 4;
			}
			else
				if (aim_dis_x <= -minigame_img[3].getWidth() / 6 + 3 && 
				aim_dis_x >= -minigame_img[3].getWidth() / 6) {
				aim_direct = 5;
			}
			else {
				if (aim_dis_x == 0)  {
					int t = rand(2);
					if (t == 0)
						aim_direct = 7;
					else
					if (t == 1)
						aim_direct = 5;					
				}
					else							
						if (aim_dis_x <= minigame_img[3].getWidth() / 6 + 3 && 
								aim_dis_x >= minigame_img[3].getWidth() / 6) {
								aim_direct = 7;
						}
						else
							if (aim_dis_x <= minigame_img[3].getWidth() / 3 + 3 && 
									aim_dis_x >= minigame_img[3].getWidth() / 3) {
									aim_direct = 0;
							}
							else
								if (aim_dis_x >= minigame_img[3].getWidth() / 2 - 3) {
									aim_direct = 1;
								}
			}
		}
	}
	public void view_aim(Graphics g) {
		// The aim steps 3 pixels on each call that comes at least 1 ms after the last step, so its
		// speed follows the frame rate.
		if (System.currentTimeMillis() - last_aim_time >= 1) {
			set_aim_direct();
			switch (aim_direct) {
			case 0:
				// Each step is taken only while the coordinate is inside half the image size,
				// which keeps the aim over the mini-game figure.
				if (aim_dis_x > -(minigame_img[3].getWidth() >> 1))
					aim_dis_x -= 3;
				break;
			case 1:
				if (aim_dis_x > -(minigame_img[3].getWidth() >> 1))
					aim_dis_x -= 3;
				if (aim_dis_y < (minigame_img[3].getHeight() >> 1))
					aim_dis_y += 3;
				break;
			case 2:
				if (aim_dis_y < (minigame_img[3].getHeight() / 2))
					aim_dis_y += 3;
				break;
			case 3: 
				if (aim_dis_x < (minigame_img[3].getWidth() >> 1))
					aim_dis_x += 3;
				if (aim_dis_y < (minigame_img[3].getHeight() >> 1))
					aim_dis_y += 3;
				break;
			case 4: 
				if (aim_dis_x < (minigame_img[3].getWidth() >> 1))
					aim_dis_x += 3;
				break;
			case 5: 
				if (aim_dis_x < (minigame_img[3].getWidth() >> 1))
					aim_dis_x += 3;
				if (aim_dis_y > -(minigame_img[3].getHeight() >> 1))
					aim_dis_y -= 3;		
				break;
			case 6: 
				if (aim_dis_y > -(minigame_img[3].getHeight() >> 1))
					aim_dis_y -= 3;
				break;
			case 7: 
				if (aim_dis_x > -(minigame_img[3].getWidth() >> 1))
					aim_dis_x -= 3;
				if (aim_dis_y > -(minigame_img[3].getHeight() >> 1))
					aim_dis_y -= 3;
				break;
			}
			last_aim_time = System.currentTimeMillis();				
		}
		// The aim is drawn relative to column 12 of the layout without the shake offset.
		X[12] = XX[LEV % 3][12] + aim_dis_x; 
		Y[12] = YY[LEV % 3][12] + aim_dis_y;
		g.setClip(X[12] - (mini_aim_img.getWidth() >> 1), Y[12] - (mini_aim_img.getHeight() >> 1), mini_aim_img.getWidth(), mini_aim_img.getHeight());
		g.drawImage(mini_aim_img, X[12], Y[12], Graphics.HCENTER | Graphics.VCENTER);
	}
	public void make_new_object() {
		// Nothing spawns once the level's kill target is reached or while an explosion is running.
		if (KILLED == Data.NUM_OF_TERRORS[LEV] || explosion)
			return;
		// last_object_time is reset even when nothing spawns, so the spawn check runs at most once
		// per TIME_BETWEEN.
		if(System.currentTimeMillis() - last_object_time >= Data.TIME_BETWEEN[LEV]) {
			// Visible objects, hostages and treats included, count against both limits. For
			// example, with 20 terrors, 18 killed and 2 slots busy, nothing spawns.
			if (KILLED + busy_places() < Data.NUM_OF_TERRORS[LEV] && busy_places() < Data.NUM_ON_DISP[LEV] ) {
					// new_place needs a free slot; it is reached only when busy_places() is below
					// NUM_ON_DISP[LEV].
					int newplace = new_place();				
					t_time[newplace] = System.currentTimeMillis();
					// kind is 0..99. With HP above 30 the split is pistol 40%, kalash 20%, sniper
					// 10%, shahid 10%, hostage 5%, mini game 10%, treat 5%. The last two apply only
					// once their cooldown of six WAITING_TIME periods has passed; otherwise
					// nothing appears in that slot.
					int kind = rand(100);
					if (HP > 30) {
						if (kind >= 0 && kind < 40)
							t_state[newplace] = 27;
						else if (kind >= 40 && kind < 60)
							t_state[newplace] = 31;
						else if (kind >= 60 && kind < 70)
							t_state[newplace] = 35;
						else if (kind >= 70 && kind < 80)
							t_state[newplace] = 39; 
						else if (kind >= 80 && kind < 85)
							t_state[newplace] = 43;
						else if (kind >= 85 && kind < 95 && System.currentTimeMillis() - last_minigame_time > Data.WAITING_TIME[LEV] * 6) {
							// Starting the mini game sends every visible object to its
							// disappearing state and switches the level to stage 64; no object is
							// placed in newplace.
							all_disappear ();
							last_stage_time = System.currentTimeMillis();
							l_stage = 64;	
							last_minigame_time = System.currentTimeMillis();
			    		}
						else if (kind >= 95 && kind < 100 && System.currentTimeMillis() - last_treat_time > Data.WAITING_TIME[LEV] * 6)
							t_state[newplace] = 46;
						}
					else if (HP <= 30) {
						if (kind >= 0 && kind < 40)
							t_state[newplace] = 27;
						else if (kind >= 40 && kind < 55)
							t_state[newplace] = 31;
						else if (kind >= 55 && kind < 60)
							t_state[newplace] = 35;
						else if (kind >= 60 && kind < 70)
							t_state[newplace] = 39; 
						else if (kind >= 70 && kind < 75)
							t_state[newplace] = 43;
						else if (kind >= 75 && kind < 85 && System.currentTimeMillis() - last_minigame_time > Data.WAITING_TIME[LEV] * 6) {
							all_disappear ();
							last_stage_time = System.currentTimeMillis();
							l_stage = 64;	
							last_minigame_time = System.currentTimeMillis();
			    		}
						else if (kind >= 85 && kind < 100 && System.currentTimeMillis() - last_treat_time > Data.WAITING_TIME[LEV] * 6)
							t_state[newplace] = 46;
						}
				}
			last_object_time = System.currentTimeMillis();
		}
	}
	/**
	 * Draws random slots until it hits an empty one, so it loops until some slot is 48.
	 */
	public int new_place() {
		int place;
		do {			
			place = rand(9);
		}while(t_state[place] != 48);		
		return place;
	}
	/**
	 * One shared generator, seeded with the time the class was loaded.
	 */
	public static Random r = new Random(System.currentTimeMillis());
	public int rand(int mod) {		
		// The mask keeps 15 non-negative bits, so the result is 0..mod-1 for any mod up to 32768;
		// for example rand(3) yields 0, 1 or 2.
		return (r.nextInt() & 0x7FFF) % mod ;		
	}
	public int busy_places() {
		// Counts every slot not at 48, including dying and disappearing figures.
		short num = 0;
		for (int i = 0; i < 9; i++){
			if (t_state[i] != 48)
				num ++;
		}
		return num;
	}
	/**
	 * Sends every appearing, waiting or firing figure, and any treat, into its disappearing state
	 * with a fresh timer; dying and already-disappearing slots are left alone.
	 */
	public void all_disappear() {
		for (int i = 0; i < 9; i++){
			if (t_state[i] == 46 || t_state[i] == 54) {
				t_time[i] = System.currentTimeMillis();
				t_state[i] = 47;
			}
			else if (t_state[i] == 43 || t_state[i] == 53) {
				t_state[i] = 44;
				t_time[i] = System.currentTimeMillis();
			}
			else if (t_state[i] == 27 || t_state[i] == 49 || t_state[i] == 29 || t_state[i] == 55) {
				t_state[i] = 28;
				t_time[i] = System.currentTimeMillis();
			}
			else if (t_state[i] == 31 || t_state[i] == 50 || t_state[i] == 33 || t_state[i] == 56) {
				t_state[i] = 32;
				t_time[i] = System.currentTimeMillis();
			}
			else if (t_state[i] == 35 || t_state[i] == 51 || t_state[i] == 37 || t_state[i] == 57) {
				t_state[i] = 36;
				t_time[i] = System.currentTimeMillis();
			}
			else if (t_state[i] == 39 || t_state[i] == 52 || t_state[i] == 41 || t_state[i] == 58) {
				t_state[i] = 40;
				t_time[i] = System.currentTimeMillis();
			}
		}
	}
	
	//main func
 	public void action_level(Graphics g) {
		// Stage machine run once per drawn frame; each timed stage measures from last_stage_time,
		// which is reset on every transition.
		switch(l_stage) {			
		case 68:
			// Stage 68 waits for the scene switch and then restarts the intro clock, so the intro
			// shows in full once the game is on screen.
			if (curScene == SCENE_GAME) {
				Snd.stopAllSounds();
				last_stage_time = System.currentTimeMillis();
				l_stage = 59;
			}
			// falls through
		case 59://start level
			Snd.stopAllSounds();
			// For the first 2 s the intro shows text 1 with the one-based level number beside it,
			// and the level's terror count between texts 38 and 39; text 33 follows until 3 s.
			if (System.currentTimeMillis() - last_stage_time < 2000) {
				FontText.renderText(g, 1, 120, 140, 5);
				FontText.renderText (g, FontText.stringToByte((LEV +1) + ""), 120 + FontText.textWidth(1, FontText.curLang) / 2 + 10,  140, 4);
				FontText.renderText(g, 38, 120, 200, 5);
				FontText.renderText(g, FontText.stringToByte(Data.NUM_OF_TERRORS[LEV] + ""), 120, 215, 5);
				FontText.renderText(g, 39, 120, 226, 5);						
			}
			else
				if (System.currentTimeMillis() - last_stage_time >= 2000 && System.currentTimeMillis() - last_stage_time < 3000) {
		    		g.setClip(0, 0, W, H);    			
						FontText.renderText(g, 33, 120, 200, 5);						
				}
				else {
					// The fight starts with full health, zeroed counts and the aim on the centre
					// slot.
					last_stage_time = System.currentTimeMillis();				
					HP = 100;
					FAILED = 0;
					KILLED = 0;
					level_begin_time = System.currentTimeMillis();
					playing = true;
					aim_position = 4;
					explosion = false;
					l_stage = 60;
				}
			break;
		case 60://fight
			// Reaching the kill target clears the field and freezes level_time before the stats
			// stage.
			if (KILLED >= Data.NUM_OF_TERRORS[LEV]) { //level completed
				last_stage_time = System.currentTimeMillis();
	    		VIBRA = false;
	    		for (int i = 0; i < 9; i++) 
	    			t_state[i] = 48;
	    		level_time = System.currentTimeMillis() - level_begin_time;
	    		l_stage = 61; 	 //stats prepare 	    		    	
			}
			else {
				// A level is lost at zero health or when failures exceed the level's allowance.
				// For example, with NUM_OF_FAILED 3, the fourth failure ends it.
				if (HP <=0 || FAILED > Data.NUM_OF_FAILED[LEV]) {
					last_stage_time = System.currentTimeMillis();
					for (int i = 0; i < 9; i++) {
						t_state[i] = 48;
					}
					l_stage = 62; 	     // game over
				}
				else {
					// Spawning runs before the slot updates, so a new figure draws its first frame
					// in the same call.
					make_new_object();
					for (int i = 0; i < 9; i++)
						action_object(g, i);
					}
		    	}			
			break;
		case 61://level completed
			// After the last level (index 11) the totals are added and play goes straight to the
			// final stats.
			if (LEV == 11) {
				game_time += level_time;
				TOTAL_KILLED += KILLED;
				TOTAL_FAILED += FAILED;	
				
				l_stage = 63;//congratulations
				break;
			}
			// The level stats stay for 5 s; the text is rebuilt each frame and wrapped to width
			// 216 for gameLoop to render.
			if (System.currentTimeMillis() - last_stage_time < 5000) {
				for (int i = 0; i < 9; i++)
					action_object(g, i);
				FontText.renderText (g, 34, 120, 100, 5);
				txt = FontText.textByIndex(44, FontText.curLang);
				// Level time is shown in whole seconds; 83450 ms shows as 83.
				txt = FontText.concatTexts(txt, FontText.stringToByte((level_time /1000) +""), (byte) -1);
				txt = FontText.concatTexts(txt, FontText.textByIndex(46, FontText.curLang), (byte) -1);
				txt = FontText.concatTexts(txt, FontText.stringToByte(KILLED + ""), (byte) -2);
				txt = FontText.concatTexts(txt, FontText.textByIndex(42, FontText.curLang), (byte) -1);
				txt = FontText.concatTexts(txt, FontText.stringToByte(FAILED + ""), (byte) -2);
				txt = FontText.concatTexts(txt, FontText.textByIndex(43, FontText.curLang), (byte) -1);				
				parsed = FontText.parseText(txt, 0, txt.length,  216);
				
			}
			else {
			// After the stats, the level's totals are added, per-level counters reset and the next
			// level starts at the intro.
			for (int i = 0; i < 9; i++)
				broken[i] = false;
				game_time += level_time;
			TOTAL_FAILED += FAILED;	
			TOTAL_KILLED += KILLED;
			FAILED = 0;
			KILLED = 0;
			HP = 100;
			aim_position = 4;
    			try {
					// The background is chosen for LEV + 1 before the increment, matching what
					// load_level would pick for the new level; LEV 2 moves to bckg1.
					back = Image.createImage("/bckg" + ((LEV + 1) % 3 + 1) +".png");
				} catch (java.io.IOException ex) {
					ex.printStackTrace();
		        }
    		cop_position = 1;
			last_stage_time = System.currentTimeMillis();
			LEV ++;	
			// Saving after the increment stores progress at the start of the next level.
			saveGame();
			l_stage = 59;
					
			}			
			break;
		case 62://game over
			// Game over shows text 35 for 3 s, then restarts the same level, because LEV is left
			// unchanged.
			if (System.currentTimeMillis() - last_stage_time < 3000){
				FontText.renderText (g, 35, 120, 200, 5);
			}
			else {
				for (int i = 0; i < 9; i++)
					broken[i] = false;
				cop_position = 1;
				FAILED = 0;
				KILLED = 0;
				HP = 100;
				aim_position = 4;
				last_stage_time = System.currentTimeMillis();
				l_stage = 59;
				}					
			break;
		case 63:
			// The final stats use the whole-game totals; no transition out of this stage happens
			// here.
			FontText.renderText (g, 45, 120, 85, 5);
			FontText.renderText (g, 47, 120, 115, 5);
			txt = FontText.textByIndex(44, FontText.curLang);
			txt = FontText.concatTexts(txt, FontText.stringToByte((game_time /1000) +""), (byte) -1);
			txt = FontText.concatTexts(txt, FontText.textByIndex(46, FontText.curLang), (byte) -1);
			txt = FontText.concatTexts(txt, FontText.stringToByte(TOTAL_KILLED + ""), (byte) -2);
			txt = FontText.concatTexts(txt, FontText.textByIndex(42, FontText.curLang), (byte) -1);
			txt = FontText.concatTexts(txt, FontText.stringToByte(TOTAL_FAILED + ""), (byte) -2);
			txt = FontText.concatTexts(txt, FontText.textByIndex(43, FontText.curLang), (byte) -1);					
			parsed = FontText.parseText(txt, 0, txt.length,  216);
			break;
		case 64://mini game appearing
			// The mini-game figure appears at slot 4 over APPEARING_TIME in four frames. With 800
			// ms, the frames change at 200, 400 and 600 ms, and the stage moves on at 800.
			if (System.currentTimeMillis() - last_stage_time < Data.APPEARING_TIME[LEV] >> 2)
				view_image (g, minigame_img [0], X[4], Y[4]);
			else
				if (System.currentTimeMillis() - last_stage_time < Data.APPEARING_TIME[LEV] >> 1)
					view_image (g, minigame_img [1], X[4], Y[4]);
				else
					if (System.currentTimeMillis() - last_stage_time < 3 * (Data.APPEARING_TIME[LEV] >> 2) )
						view_image (g, minigame_img [2], X[4], Y[4]);
					else
						if (System.currentTimeMillis() - last_stage_time < Data.APPEARING_TIME[LEV])
							view_image (g, minigame_img [3], X[4], Y[4]);
						else {
							cop_position = 1;
							last_stage_time = System.currentTimeMillis();
							l_stage = 65;	
						}
			break;
		case 65://mini game
			// The countdown shows whole seconds left. With MINI_GAME_TIME 5000 and 1300 ms
			// elapsed, it shows 3.
			if (System.currentTimeMillis() - last_stage_time < Data.MINI_GAME_TIME[LEV]) {
				view_image (g, minigame_img [3], X[4], Y[4]);
				view_aim(g);
				paint_int (g, (int) ((Data.MINI_GAME_TIME[LEV] - (System.currentTimeMillis()) + last_stage_time) / 1000), 120, 100);
			}
			else {
				// Running out of time counts as a failure and shows the miss result.
				last_stage_time = System.currentTimeMillis();	
				Snd.sndPlay(1);
				FAILED ++;
				l_stage = 67;
			}
			break;
		case 66: //shot
			// A hit shows blood a quarter of the figure width left of centre for DYING_TIME, then
			// returns to the fight with an empty field.
			if (System.currentTimeMillis() - last_stage_time < Data.DYING_TIME[LEV]) {
				view_image (g, minigame_img [3], X[4], Y[4]);
				view_image (g, blood_img, X[4] - (minigame_img[3].getWidth() >> 2), Y[4]);
			}
			else {
				for (int i = 0; i < 9; i++)
					t_state[i] = 48;
				last_stage_time = System.currentTimeMillis();	
				aim_position = 4;
				l_stage = 60;
			}
			break;
		case 67: //failed
			// A miss shows blood right of centre, then restarts the mini-game cooldown and returns
			// to the fight.
			if (System.currentTimeMillis() - last_stage_time < Data.DYING_TIME[LEV]) {
				view_image (g, minigame_img [3], X[4], Y[4]);
				view_image (g, blood_img, X[4] + (minigame_img[3].getWidth() >> 2), Y[4]);
			}
			else {
				for (int i = 0; i < 9; i++)
					t_state[i] = 48;
				last_stage_time = System.currentTimeMillis();	
				last_minigame_time = System.currentTimeMillis();
				l_stage = 60;
				aim_position = 4;
			}
		}
	}
 	public void view_image (Graphics g, Image img, int x, int y) {
 		// (x, y) is the bottom centre of the sprite: the clip covers the box above it and the
 		// image is centred half its height higher.
 		g.setClip(x - (img.getWidth() >> 1), y - img.getHeight(),img.getWidth(), img.getHeight());
 		g.drawImage(img, x, y - (img.getHeight() >> 1), Graphics.HCENTER | Graphics.VCENTER);	
 	}
    /**
     * Advances and draws one slot. Each timed state compares its elapsed time with Data tables for
     * LEV, draws the matching frame and, when time is up, moves to the next state with a fresh
     * t_time.
     */
    public void action_object(Graphics g, int i) {
    	switch(t_state[i]) {	    	
    		case 27://pistol appearing
    			// Appearing uses quarters of APPEARING_TIME for frames 0 to 3. For example, 800 ms
    			// changes frames at 200, 400 and 600 and enters the wait state at 800.
    			if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 2) 
    				view_image(g, pistol_img[0], X[i], Y[i]);    				
    			else
    				if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 1) 
        				view_image(g, pistol_img[1], X[i], Y[i]);    					    		    				
    			else
        			if (System.currentTimeMillis() - t_time[i] < 3 * (Data.APPEARING_TIME[LEV] >> 2)) 
        				view_image(g, pistol_img[2], X[i], Y[i]);
        			else                
        				if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV]) 
            				view_image(g, pistol_img[3], X[i], Y[i]);
            			else {
            				// The first frame of the wait state is drawn here, so the figure does
            				// not vanish for one frame at the switch.
            				t_state[i] = 49;
							t_time[i] = System.currentTimeMillis();	
							view_image(g, pistol_img[3], X[i], Y[i]);    				
            			}
            			break;
           case 28://pistol disappearing
    			// Disappearing plays the appear frames in reverse over APPEARING_TIME, then frees
    			// the slot.
    			if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 2) 
    				view_image(g, pistol_img[3], X[i], Y[i]);    				
    			else
    				if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 1) 
        				view_image(g, pistol_img[2], X[i], Y[i]);    					    		    				
    			else
        			if (System.currentTimeMillis() - t_time[i] < 3 * (Data.APPEARING_TIME[LEV] >> 2)) 
        				view_image(g, pistol_img[1], X[i], Y[i]);
        			else                
        				if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV]) 
            				view_image(g, pistol_img[0], X[i], Y[i]);
            			else {
            				t_state[i] = 48;	            				
            				}
            			break;
           case 29://pistol firing            	
               	// Firing lasts SHOT_TIME; the damage was already applied when the wait ended.
               	if (System.currentTimeMillis() - t_time[i] < Data.SHOT_TIME[LEV]) {
               		view_image(g, pistol_img[3], X[i], Y[i]);
               		// The flash shows only on calls made at an even millisecond, which gives an
               		// irregular flicker. Its offset centres the flash on the figure's middle
               		// height.
               		if (System.currentTimeMillis() % 2 == 0)
               			view_image(g, shot_img, X[i], Y[i] + ((shot_img.getHeight() - pistol_img[3].getHeight()) >> 1));
               	}
               	else {
               					// After firing, the figure waits once more (state 55) before it
               					// leaves.
               					t_time[i] = System.currentTimeMillis();	
								t_state[i] = 55;
		    					view_image(g, pistol_img[3], X[i], Y[i]);            						    					
								}              		            					
            	break;
            case 30://pistol killing
            	// Dying plays five frames over fifths of DYING_TIME, with blood on the first. For
            	// example, 1000 ms changes frames at 200, 400, 600 and 800.
            	if (System.currentTimeMillis() - t_time[i] < Data.DYING_TIME[LEV] / 5) {
					view_image(g, pistol_dying_img[0], X[i], Y[i]);
					view_image(g, blood_img, X[i], Y[i]);            						
                }            					
            	else
            		if (System.currentTimeMillis() - t_time[i] < 2 * Data.DYING_TIME[LEV] / 5) {
     					view_image(g, pistol_dying_img[1], X[i], Y[i]);            						
                 } 
            	else
            		if (System.currentTimeMillis() - t_time[i] < 3 * Data.DYING_TIME[LEV] / 5) {
     					view_image(g, pistol_dying_img[2], X[i], Y[i]);            						
                 } 
            	else
            		if (System.currentTimeMillis() - t_time[i] < 4 * Data.DYING_TIME[LEV] / 5) {
     					view_image(g, pistol_dying_img[3], X[i], Y[i]);            						
                 } 
            	else
            		if (System.currentTimeMillis() - t_time[i] < Data.DYING_TIME[LEV]) {
     					view_image(g, pistol_dying_img[4], X[i], Y[i]);            						
                 }             					             					            					              					           					
            	else {
            		t_time[i] = System.currentTimeMillis();	
            		t_state[i] = 48;
            		}
           		break;
        	// Kalash, sniper and shahid below repeat the pistol timings with their own sprites and
        	// state codes.
        	case 31://kalash appearing
    			if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 2) 
    				view_image(g, kalash_img[0], X[i], Y[i]);    				
    			else
    				if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 1) 
        				view_image(g, kalash_img[1], X[i], Y[i]);    					    		    				
    			else
        			if (System.currentTimeMillis() - t_time[i] < 3 * (Data.APPEARING_TIME[LEV] >> 2)) 
        				view_image(g, kalash_img[2], X[i], Y[i]);
        			else                
        				if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV]) 
        					view_image(g, kalash_img[3], X[i], Y[i]);
            			else {
            				t_state[i] = 50;
							t_time[i] = System.currentTimeMillis();	
							view_image(g, kalash_img[3], X[i], Y[i]);    				
            			}
            			break;
           case 32://kalash disappearing
    			if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 2) 
    				view_image(g, kalash_img[3], X[i], Y[i]);    				
    			else
    				if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 1) 
        				view_image(g, kalash_img[2], X[i], Y[i]);    					    		    				
    			else
        			if (System.currentTimeMillis() - t_time[i] < 3 * (Data.APPEARING_TIME[LEV] >> 2)) 
        				view_image(g, kalash_img[1], X[i], Y[i]);
        			else                
        				if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV]) 
            				view_image(g, kalash_img[0], X[i], Y[i]);
        				else {
        					view_image(g, kalash_img[0], X[i], Y[i]);        				
        					t_state[i] = 48;	            				
            				}
            			break;
           case 33://kalash firing            	
               	if (System.currentTimeMillis() - t_time[i] < Data.SHOT_TIME[LEV]) {
               		view_image(g, kalash_img[3], X[i], Y[i]);
               		if (System.currentTimeMillis() % 2 == 0)
               			view_image(g, shot_img, X[i], Y[i] + ((shot_img.getHeight() - kalash_img[3].getHeight()) >> 1));
               	}
               	else {
               					t_time[i] = System.currentTimeMillis();	
								t_state[i] = 56;
		    					view_image(g, kalash_img[3], X[i], Y[i]);            						    					
								}              		            					
            	break;
            case 34://kalash killing
            	if (System.currentTimeMillis() - t_time[i] < Data.DYING_TIME[LEV] / 5) {
					view_image(g, kalash_dying_img[0], X[i], Y[i]);
					view_image(g, blood_img, X[i], Y[i]);            						
                }            					
            	else
            		if (System.currentTimeMillis() - t_time[i] < 2 * Data.DYING_TIME[LEV] / 5) {
     					view_image(g, kalash_dying_img[1], X[i], Y[i]);            						
                 } 
            	else
            		if (System.currentTimeMillis() - t_time[i] < 3 * Data.DYING_TIME[LEV] / 5) {
     					view_image(g, kalash_dying_img[2], X[i], Y[i]);            						
                 } 
            	else
            		if (System.currentTimeMillis() - t_time[i] < 4 * Data.DYING_TIME[LEV] / 5) {
     					view_image(g, kalash_dying_img[3], X[i], Y[i]);            						
                 } 
            	else
            		if (System.currentTimeMillis() - t_time[i] < Data.DYING_TIME[LEV]) {
     					view_image(g, kalash_dying_img[4], X[i], Y[i]);            						
                 }             					             					            					              					           					
            	else {
            		t_time[i] = System.currentTimeMillis();	
            		t_state[i] = 48;
            		}
           		break;
        	case 35://sniper appearing
    			if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 2) 
    				view_image(g, sniper_img[0], X[i], Y[i]);    				
    			else
    				if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 1) 
        				view_image(g, sniper_img[1], X[i], Y[i]);    					    		    				
    			else
        			if (System.currentTimeMillis() - t_time[i] < 3 * (Data.APPEARING_TIME[LEV] >> 2)) 
        				view_image(g, sniper_img[2], X[i], Y[i]);
        			else                
        				if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV]) 
        					view_image(g, sniper_img[3], X[i], Y[i]);
            			else {
            				t_state[i] = 51;
							t_time[i] = System.currentTimeMillis();	
							view_image(g, sniper_img[3], X[i], Y[i]);    				
            			}
            			break;
           case 36://sniper disappearing
    			if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 2) 
    				view_image(g, sniper_img[3], X[i], Y[i]);    				
    			else
    				if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 1) 
        				view_image(g, sniper_img[2], X[i], Y[i]);    					    		    				
    			else
        			if (System.currentTimeMillis() - t_time[i] < 3 * (Data.APPEARING_TIME[LEV] >> 2)) 
        				view_image(g, sniper_img[1], X[i], Y[i]);
        			else                
        				if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV]) 
        					view_image(g, sniper_img[0], X[i], Y[i]);
        				else {
        					view_image(g, sniper_img[0], X[i], Y[i]);        				
        					t_state[i] = 48;	            				
            				}
            			break;
           case 37://sniper firing            	
               	if (System.currentTimeMillis() - t_time[i] < Data.SHOT_TIME[LEV]) {
               		view_image(g, sniper_img[3], X[i], Y[i]);
               		if (System.currentTimeMillis() % 2 == 0)
               			view_image(g, shot_img, X[i], Y[i] + ((shot_img.getHeight() - sniper_img[3].getHeight()) >> 1));
               	}
               	else {
               					t_time[i] = System.currentTimeMillis();	
								t_state[i] = 57;
		    					view_image(g, sniper_img[3], X[i], Y[i]);            						    					
								}              		            					
            	break;
            case 38://sniper killing
            	if (System.currentTimeMillis() - t_time[i] < Data.DYING_TIME[LEV] / 5) {
					view_image(g, sniper_dying_img[0], X[i], Y[i]);
					view_image(g, blood_img, X[i], Y[i]);            						
                }            					
            	else
            		if (System.currentTimeMillis() - t_time[i] < 2 * Data.DYING_TIME[LEV] / 5) {
     					view_image(g, sniper_dying_img[1], X[i], Y[i]);            						
                 } 
            	else
            		if (System.currentTimeMillis() - t_time[i] < 3 * Data.DYING_TIME[LEV] / 5) {
     					view_image(g, sniper_dying_img[2], X[i], Y[i]);            						
                 } 
            	else
            		if (System.currentTimeMillis() - t_time[i] < 4 * Data.DYING_TIME[LEV] / 5) {
     					view_image(g, sniper_dying_img[3], X[i], Y[i]);            						
                 } 
            	else
            		if (System.currentTimeMillis() - t_time[i] < Data.DYING_TIME[LEV]) {
     					view_image(g, sniper_dying_img[4], X[i], Y[i]);            						
                 }             					             					            					              					           					
            	else {
            		t_time[i] = System.currentTimeMillis();	
            		t_state[i] = 48;
            		}
           		break;
        	case 39://shahid appearing
    			if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 2) 
    				view_image(g, shahid_img[0], X[i], Y[i]);    				
    			else
    				if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 1) 
        				view_image(g, shahid_img[1], X[i], Y[i]);    					    		    				
    			else
        			if (System.currentTimeMillis() - t_time[i] < 3 * (Data.APPEARING_TIME[LEV] >> 2)) 
        				view_image(g, shahid_img[2], X[i], Y[i]);
        			else                
        				if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV]) 
        					view_image(g, shahid_img[3], X[i], Y[i]);
            			else {
            				t_state[i] = 52;
							t_time[i] = System.currentTimeMillis();	
							view_image(g, shahid_img[3], X[i], Y[i]);    				
            			}
            			break;
           case 40://shahid disappearing
    			if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 2) 
    				view_image(g, shahid_img[3], X[i], Y[i]);    				
    			else
    				if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 1) 
        				view_image(g, shahid_img[2], X[i], Y[i]);    					    		    				
    			else
        			if (System.currentTimeMillis() - t_time[i] < 3 * (Data.APPEARING_TIME[LEV] >> 2)) 
        				view_image(g, shahid_img[1], X[i], Y[i]);
        			else                
        				if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV]) 
        					view_image(g, shahid_img[0], X[i], Y[i]);
        				else {
        					view_image(g, shahid_img[0], X[i], Y[i]);        				
        					t_state[i] = 48;	            				
            				}
            			break;
           case 41://shahid firing            	
               	if (System.currentTimeMillis() - t_time[i] < Data.SHOT_TIME[LEV]) {
               		view_image(g, shahid_img[3], X[i], Y[i]);
               		if (System.currentTimeMillis() % 2 == 0)
               			view_image(g, shot_img, X[i], Y[i] + ((shot_img.getHeight() - shahid_img[3].getHeight()) >> 1));
               	}
               	else {
               					t_time[i] = System.currentTimeMillis();	
								t_state[i] = 58;
		    					view_image(g, shahid_img[3], X[i], Y[i]);            						    					
								}              		            					
            	break;
            case 42://shahid killing
            	if (System.currentTimeMillis() - t_time[i] < Data.DYING_TIME[LEV] / 5) {
					view_image(g, shahid_dying_img[0], X[i], Y[i]);
					view_image(g, blood_img, X[i], Y[i]);            						
                }            					
            	else
            		if (System.currentTimeMillis() - t_time[i] < 2 * Data.DYING_TIME[LEV] / 5) {
     					view_image(g, shahid_dying_img[1], X[i], Y[i]);            						
                 } 
            	else
            		if (System.currentTimeMillis() - t_time[i] < 3 * Data.DYING_TIME[LEV] / 5) {
     					view_image(g, shahid_dying_img[2], X[i], Y[i]);            						
                 } 
            	else
            		if (System.currentTimeMillis() - t_time[i] < 4 * Data.DYING_TIME[LEV] / 5) {
     					view_image(g, shahid_dying_img[3], X[i], Y[i]);            						
                 } 
            	else
            		if (System.currentTimeMillis() - t_time[i] < Data.DYING_TIME[LEV]) {
     					view_image(g, shahid_dying_img[4], X[i], Y[i]);            						
                 }             					             					            					              					           					
            	else {
            		t_time[i] = System.currentTimeMillis();	
            		t_state[i] = 48;
            		}
           		break;
        	case 43://hostage appearing
    			if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 2) 
    				view_image(g, hostage_img[0], X[i], Y[i]);    				
    			else
    				if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 1) 
        				view_image(g, hostage_img[1], X[i], Y[i]);    					    		    				
    			else
        			if (System.currentTimeMillis() - t_time[i] < 3 * (Data.APPEARING_TIME[LEV] >> 2)) 
        				view_image(g, hostage_img[2], X[i], Y[i]);
        			else                
        				if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV]) 
        					view_image(g, hostage_img[3], X[i], Y[i]);
            			else {
            				t_state[i] = 53;
							t_time[i] = System.currentTimeMillis();	
							view_image(g, hostage_img[3], X[i], Y[i]);    				
            			}
            			break;
           case 44://hostage disappearing
    			if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 2) 
    				view_image(g, hostage_img[3], X[i], Y[i]);    				
    			else
    				if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 1) 
        				view_image(g, hostage_img[2], X[i], Y[i]);    					    		    				
    			else
        			if (System.currentTimeMillis() - t_time[i] < 3 * (Data.APPEARING_TIME[LEV] >> 2)) 
        				view_image(g, hostage_img[1], X[i], Y[i]);
        			else                
        				if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV]) 
        					view_image(g, hostage_img[0], X[i], Y[i]);
        				else {            				            				
            				t_state[i] = 48;	
            				t_time[i] = System.currentTimeMillis();	
                			view_image(g, hostage_img[0], X[i], Y[i]);
            				}
            			break;
           case 45://hostage killing
               	// A hit hostage shows with blood for DYING_TIME, then the slot frees.
               	if (System.currentTimeMillis() - t_time[i] < Data.DYING_TIME[LEV]) {
               		view_image(g, hostage_img[3], X[i], Y[i]);
               		view_image(g, blood_img, X[i], Y[i]);
               	}
               	else {
               					t_time[i] = System.currentTimeMillis();	
								t_state[i] = 48;
								}              		            					
            	break;   
           case 46://treat appearing
    			// A treat has no appear animation: it is drawn once and moves straight to waiting.
    			view_image(g, treat_img, X[i], Y[i]);            				            				
    			t_state[i] = 54;	
    			t_time[i] = System.currentTimeMillis();	            					
        	break;
        case 47://treat disappearing
			 // Freeing a treat restarts the treat cooldown that make_new_object checks.
			 last_treat_time = System.currentTimeMillis();
			 t_time[i] = System.currentTimeMillis();	
			 t_state[i] = 48;	            				
	     	break; 		       	
           case 49://pistol wait            	
               	// Once a shooter has waited WAITING_TIME unhit, its kind's damage is subtracted
               	// once and it starts firing.
               	if (System.currentTimeMillis() - t_time[i] < Data.WAITING_TIME[LEV]) {
               		view_image(g, pistol_img[3], X[i], Y[i]);
               	}
               	else {
               					t_state[i] = 29;
								HP -= Data.PISTOL_DAMAGE[LEV];
								t_time[i] = System.currentTimeMillis();	
                				view_image(g, pistol_img[3], X[i], Y[i]);			
								}              		            					
            	break; 
           case 50://kalash wait            	
               	if (System.currentTimeMillis() - t_time[i] < Data.WAITING_TIME[LEV]) {
               		view_image(g, kalash_img[3], X[i], Y[i]);
               	}
               	else {
               					t_state[i] = 33;
								HP -= Data.KALASH_DAMAGE[LEV];
								t_time[i] = System.currentTimeMillis();	
                				view_image(g, kalash_img[3], X[i], Y[i]);			
								}              		            					
            	break;
           case 51://sniper wait            	
               	if (System.currentTimeMillis() - t_time[i] < Data.WAITING_TIME[LEV]) {
               		view_image(g, sniper_img[3], X[i], Y[i]);
               	}
               	else {
               					t_state[i] = 37;
								HP -= Data.SNIPER_DAMAGE[LEV];
								t_time[i] = System.currentTimeMillis();	
                				view_image(g, sniper_img[3], X[i], Y[i]);			
								}              		            					
            	break;
           case 52://shahid wait            	
               	if (System.currentTimeMillis() - t_time[i] < Data.WAITING_TIME[LEV]) {
               		view_image(g, shahid_img[3], X[i], Y[i]);
               	}
               	else {
               					t_state[i] = 41;
								HP -= Data.SHAHID_DAMAGE[LEV];
								t_time[i] = System.currentTimeMillis();	
                				view_image(g, shahid_img[3], X[i], Y[i]);			
								}              		            					
            	break;
           case 53://hostage wait            	
               	// A hostage left alone just disappears, with no penalty.
               	if (System.currentTimeMillis() - t_time[i] < Data.WAITING_TIME[LEV]) {
               		view_image(g, hostage_img[3], X[i], Y[i]);
               	}
               	else {
               					t_state[i] = 44;
								t_time[i] = System.currentTimeMillis();	
                				view_image(g, hostage_img[3], X[i], Y[i]);			
								}              		            					
            	break;
           case 54://treat wait            	
               	// An untaken treat disappears after WAITING_TIME.
               	if (System.currentTimeMillis() - t_time[i] < Data.WAITING_TIME[LEV]) {
               		view_image(g, treat_img, X[i], Y[i]);
               	}
               	else {
                	t_time[i] = System.currentTimeMillis();	
               		t_state[i] = 47;	            				
							}              		            					
            	break;
           case 55://pistol wait after firing            	
               	// The second wait gives the player another window to shoot before the figure
               	// starts to leave.
               	if (System.currentTimeMillis() - t_time[i] < Data.WAITING_TIME[LEV]) {
               		view_image(g, pistol_img[3], X[i], Y[i]);
               	}
               	else {
               					t_state[i] = 28;
								t_time[i] = System.currentTimeMillis();	
								view_image(g, pistol_img[3], X[i], Y[i]);            						    					
								}              		            					
            	break;
           case 56://kalash wait after firing            	
               	if (System.currentTimeMillis() - t_time[i] < Data.WAITING_TIME[LEV]) {
               		view_image(g, kalash_img[3], X[i], Y[i]);
               	}
               	else {
               					t_state[i] = 32;
								t_time[i] = System.currentTimeMillis();	
		    					view_image(g, kalash_img[3], X[i], Y[i]);            						    					
								}              		            					
            	break;  
           case 57://sniper wait after firing          	
               	if (System.currentTimeMillis() - t_time[i] < Data.WAITING_TIME[LEV]) {
               		view_image(g, sniper_img[3], X[i], Y[i]);
               	}
               	else {
               					t_state[i] = 36;
								t_time[i] = System.currentTimeMillis();	
		    					view_image(g, sniper_img[3], X[i], Y[i]);            						    					
								}              		            					
            	break;
           case 58://shahid wait after firing           	
               	if (System.currentTimeMillis() - t_time[i] < Data.WAITING_TIME[LEV]) {
               		view_image(g, shahid_img[3], X[i], Y[i]);
               	}
               	else {
               					t_state[i] = 40;
								t_time[i] = System.currentTimeMillis();	
		    					view_image(g, shahid_img[3], X[i], Y[i]);            						    					
								}              		            					
            	break;
    	}   	
    }
    /**
     * Resolves the whole field at once: treats vanish, each hostage still present counts as a
     * failure, and each shooter not already dying counts as a kill. Dying slots keep their state,
     * so they are not counted twice.
     */
    public void kill_all() {
    	for (int i = 0; i < 9; i++){
    		if (t_state[i] == 46 || t_state[i] == 54 || t_state[i] == 47) {
    			t_time[i] = System.currentTimeMillis();
				t_state[i] = 48;
    			}
    		else if (t_state[i] == 43 || t_state[i] == 53 || t_state[i] == 44) {
				FAILED ++; 
				failed = true;
				t_state[i] = 45;
				t_time[i] = System.currentTimeMillis();					
			}
			else if (t_state[i] == 27 || t_state[i] == 49 || t_state[i] == 29 || t_state[i] == 55 || t_state[i] == 28) {
				KILLED ++;
				t_state[i] = 30;
				t_time[i] = System.currentTimeMillis();	                
			}
			else if (t_state[i] == 31 || t_state[i] == 50 || t_state[i] == 33 || t_state[i] == 56 || t_state[i] == 32) {
				KILLED ++; 
				t_state[i] = 34;
				t_time[i] = System.currentTimeMillis();	                
			}
			else if (t_state[i] == 35 || t_state[i] == 51 || t_state[i] == 37 || t_state[i] == 57 || t_state[i] == 36) {
				KILLED ++; 
				t_state[i] = 38;
				t_time[i] = System.currentTimeMillis();	                
			}
			else if (t_state[i] == 39 || t_state[i] == 52 || t_state[i] == 41 || t_state[i] == 58 || t_state[i] == 40) {
				KILLED ++; 
				t_state[i] = 42;
				t_time[i] = System.currentTimeMillis();	                
			}
    	} 
		// The explosion starts at shahid_x/shahid_y, which the caller sets before calling, and the
		// device vibrates.
		explosion_begin_time = System.currentTimeMillis();
		explosion = true;
		Snd.playVibra();		
    }
    public void view_explosion(Graphics g) {
    	if (!explosion)
    		return;
    	// One more fragment is drawn each frame, so the blast grows over 40 frames and then ends;
    	// it is drawn only in the fight stage.
    	if (explosion_parts < 40) {    		   		
    		for (int i = 0; i < explosion_parts; i++) {    				
	    		// Each fragment's clip is a half-width, half-height box centred on its offset
	    		// point, and the image is shifted so the chosen quarter lands in it.
	    		g.setClip(dis_x + (shahid_x + explosion_parts_x[i] 
	    		      		- (explosion_img.getWidth() >> 2)), dis_y + (shahid_y + explosion_parts_y[i] 
	    		      							- (explosion_img.getHeight() >> 2)), explosion_img.getWidth() >> 1, explosion_img.getHeight() >> 1);
	
	    		g.drawImage(explosion_img, dis_x + (shahid_x + explosion_parts_x[i] - (1 + 2 * explosion_parts_frag_x[i]) * 
	    						(explosion_img.getWidth() >> 2)), dis_y + (shahid_y + explosion_parts_y[i] 
										- (1 + 2 * explosion_parts_frag_y[i])* (explosion_img.getHeight() >> 2)),
								Graphics.TOP | Graphics.LEFT);				
    		}
    		explosion_parts ++;
    	}
    	else {
    		explosion = false;
    		explosion_parts = 0;    		
    		}	    		
    }
    public void view_cop(Graphics g) {
    		// The cop is drawn with its bottom centre at point 13, using the sprite for the last
    		// key column.
    		view_image(g, cop_img[cop_position], X[13], Y[13]);    		
    }
    /**
     * Keeps the times of the last eight kills, oldest first, for the streak messages in
     * view_message.
     */
    public void refresh_murder_time() {
    	// Shifting left drops the oldest entry; the new time goes at the end.
    	for (int i = 0; i < murder_time.length - 1; i++) {
    		murder_time[i] = murder_time[i + 1];
    	}
    	murder_time[murder_time.length - 1] = System.currentTimeMillis();
    }
    public void view_message(Graphics g) {
		// The failure message, which shows how many more failures are allowed, takes priority; it
		// is skipped once the allowance is exceeded or while hostage protect is on.
		if (failed && ((Data.NUM_OF_FAILED[LEV] - FAILED) >= 0) && !hostage_protect) {	
			FontText.renderText(g, FontText.stringToByte((Data.NUM_OF_FAILED[LEV] - FAILED) + ""), 120, 185, 5);
			FontText.renderText(g, 41, 120, 200, 5);
			if (System.currentTimeMillis() - last_message_time > 1000) {
				failed = false;
				last_message_time = System.currentTimeMillis();
			}
		}
		else
			if ((Data.NUM_OF_TERRORS[LEV] - KILLED) % 10 == 0 && KILLED > 0) {
				FontText.renderText(g, FontText.stringToByte((Data.NUM_OF_TERRORS[LEV] - KILLED) + ""), 120, 185, 5);
				FontText.renderText(g, 40, 120, 200, 5);
				if (System.currentTimeMillis() - last_message_time > 1000) {
					last_message_time = System.currentTimeMillis();
				}
			}
			else {
				// kill5 spans the newest six entries and kill7 all eight; kill7 is checked first,
				// so the larger streak's text (36) wins over text 37 when both are under 2000 ms.
				long kill5 = murder_time[murder_time.length - 1] - murder_time[murder_time.length - 6];
				long kill7 = murder_time[murder_time.length - 1] - murder_time[murder_time.length - 8];		    					
				if (kill7 < 2000) {
		    		g.setClip(0, 0, W, H);
		    			FontText.renderText(g, 36, 120, 200, 5);
		    	}			    				
			else
					if (kill5 < 2000) {
			    		g.setClip(0, 0, W, H);
			    			FontText.renderText(g, 37, 120, 200, 5);
						}
			}
    }
	/**
	 * True when the newest cheat.length keys in the buffer equal the code. For a code of 7 digits,
	 * cheat[i] is compared with cheat_ar[i + 3]; a code longer than the buffer never matches.
	 */
	public boolean cheats(int[] cheat) {
		if (cheat_ar.length < cheat.length)
			return false;
		for (int i = cheat.length - 1; i >= 0; i--) {
			if (cheat_ar[i + cheat_ar.length - cheat.length] != cheat [i])
				return false;
		}
		return true;
	}
    public void numKeyPressed(int key) {
    	// Every key, digit 0 included, enters the rolling buffer before it is handled.
    	for (int i = 0; i < cheat_ar.length - 1; i++) {
    		cheat_ar[i] = cheat_ar[i + 1];
    	}
    	cheat_ar[cheat_ar.length - 1] = key; 
    	System.out.println(key);
		// The key's column turns the cop; key 0 leaves it as it was.
		if (key == 2 || key == 5 || key == 8) 
				cop_position = 1;
		else
			if (key == 1 || key == 4 || key == 7)
				cop_position = 0;
			else
				if (key == 3 || key == 6 || key == 9)
					cop_position = 2; 
		// In the mini game, key 5 shoots. The shot hits only while the aim is left of centre
		// (aim_dis_x < 0); otherwise it counts as a failure.
		if (l_stage == 65) {
			if (key == 5 && playing) {				
				if (aim_dis_x < 0) {						
					KILLED ++;														
					last_stage_time = System.currentTimeMillis();
					l_stage = 66; //shot					
				}
				else {
					FAILED ++;
					last_stage_time = System.currentTimeMillis();
					failed = true;
					last_message_time = System.currentTimeMillis();
					l_stage = 67; //failed						
					}
				}
			else
				if (key == 0)
					return;
				else
					broken[key - 1] = true; 
			}
		else
			if (l_stage == 60) {				
				// Codes are checked in a fixed order on every key in the fight, and the key that
				// completes a code is still handled as a shot below.
				if (cheats (cheat_game)) {
					cheat_message_time = System.currentTimeMillis();
					cheat_message = "!You are real cheater:)!";
					VIBRA = false;
					last_stage_time = System.currentTimeMillis();
					// Ending the game by code adds the current level's elapsed time and counts to
					// the totals before the final stats.
					game_time += System.currentTimeMillis() - level_begin_time;
					TOTAL_FAILED += FAILED;
					TOTAL_KILLED += KILLED;
					
		    		l_stage = 63;
				}
				// Skipping the level goes through stage 61, which adds the level's totals and
				// advances LEV.
				if (cheats (cheat_lev)) {
					cheat_message_time = System.currentTimeMillis();
					cheat_message = "!You are cheater:)!";
		    		VIBRA = false;
		    		for (int i = 0; i < 9; i++) 
		    			t_state[i] = 48;
					last_stage_time = System.currentTimeMillis();
		    		level_time = System.currentTimeMillis() - level_begin_time;
		    		l_stage = 61;
				}
				if (cheats (cheat_killall)) {
					// The kill-all code uses the centre slot as the explosion origin.
					shahid_x = X[4];
					shahid_y = Y[4];
					kill_all();
				}
				if (cheats (cheat_god)) {
					cheat_message_time = System.currentTimeMillis();
					if (!god) {
						god = true;
						cheat_message = "!!GOD!!";
					}	
					else {				
						god = false;
						cheat_message = "!!GOD - off!!";
					}
				}
				if (cheats (cheat_health)) {
					HP = 100;
					cheat_message_time = System.currentTimeMillis();
					cheat_message = "!health up!";
				}
				if (cheats (cheat_hostages_protect)) {
					cheat_message_time = System.currentTimeMillis();
					if (!hostage_protect) {
						hostage_protect = true;
						cheat_message = "!!hostage protect!!";
					}	
					else {				
						hostage_protect = false;
						cheat_message = "!!hostage protect - off!!";
					}
				}
				// Keys 1 to 9 map to slots 0 to 8, so key 7 shoots slot 6, the bottom-left; key 0
				// becomes -1 and is ignored.
				if (--key < 0 || key > 8) 
					return;				
				if (!playing) 
					return;		
				aim_position = (byte) key;
				// Picking up a treat shows no muzzle line; any other shot, including one at an
				// empty slot, does.
				if (!(t_state[aim_position] == 46 || t_state[aim_position] == 54 || 
						t_state[aim_position] == 47))				
					fire_time = System.currentTimeMillis();
				// Shooting a treat at any of its stages restores full health and frees the slot.
				if (t_state[key] == 46 || t_state[key] == 54 || t_state[key] == 47) {					
					HP = 100;
					t_time[key] = System.currentTimeMillis();					
					t_state[key] = 48;
				}
				else if ((t_state[key] == 43 || t_state[key] == 53 || t_state[key] == 44) && !hostage_protect) {
					failed = true;
					last_message_time = System.currentTimeMillis();
					FAILED ++;
					t_state[key] = 45;
					t_time[key] = System.currentTimeMillis();					
				}
				else if (t_state[key] == 27 || t_state[key] == 49 || t_state[key] == 29 || t_state[key] == 55 || 
						t_state[key] == 28) {
					// A shooter counts as killed in any stage except dying, and the kill is added
					// to the streak times.
					KILLED ++;
					refresh_murder_time();					
					t_state[key] = 30;
					t_time[key] = System.currentTimeMillis();
				}
				else if (t_state[key] == 31 || t_state[key] == 50 || t_state[key] == 33 || t_state[key] == 56 || 
						t_state[key] == 32) {
					KILLED ++; 
					refresh_murder_time();					
					t_state[key] = 34;
					t_time[key] = System.currentTimeMillis();
				}
				else if (t_state[key] == 35 || t_state[key] == 51 || t_state[key] == 37 || t_state[key] == 57 || 
						t_state[key] == 36) {
					KILLED ++; 
					refresh_murder_time();					
					t_state[key] = 38;
					t_time[key] = System.currentTimeMillis();
				}
				else if (t_state[key] == 39 || t_state[key] == 52 || t_state[key] == 41 || t_state[key] == 58 || 
						t_state[key] == 40) {
					// Any shahid hit sets off kill_all from its slot; kill_all counts the shahid
					// itself, because its state still matches a shahid state there.
					refresh_murder_time();					
					shahid_x = X[key];
					shahid_y = Y[key];
					kill_all();
				}
				else if (t_state[key] == 48) {
					// A shot at an empty slot leaves a bullet hole there.
					broken[key] = true;
				}
				// Hitting a multiple of 10 remaining restarts the message clock for view_message.
				if ((Data.NUM_OF_TERRORS[LEV] - KILLED) % 10 == 0)
					last_message_time = System.currentTimeMillis();
			}
    }

    /**
     * Called when a pointer gets released from the screen.
     */
    protected void pointerReleased(int x, int y) {
    	
	}
    
    /**
     * Called when a pointer gets pressed on the screen.
     */
    protected void pointerPressed(int x, int y){
    	System.out.println(x + ":" + y);
		// In the mini game, a touch inside the figure's box (bottom centre at slot 4's point) is
		// resolved like key 5, using the same left-of-centre test.
		if (l_stage == 65) {
			if (x >= X[4] - (minigame_img[3].getWidth() >> 1) && x <= X[4] + (minigame_img[3].getWidth() >> 1) && 
					y >= Y[4] - (minigame_img[3].getHeight()) && y <= Y[4]) {				
				if (aim_dis_x < 0) {						
					KILLED ++;														
					last_stage_time = System.currentTimeMillis();
					l_stage = 66; //shot					
				}
				else {
					FAILED ++;
					failed = true;
					last_message_time = System.currentTimeMillis();
					last_stage_time = System.currentTimeMillis();									
					l_stage = 67; //failed						
					}
				}
			}
		else
			if (l_stage == 60) {				
				// Touching a slot's box is sent through numKeyPressed as key i + 1, so touches
				// also feed the cheat buffer and turn the cop.
				for (int i = 0 ; i < 9; i++) {
					if (x >= X [i] - (pistol_img[3].getWidth() / 2) && x <= X [i] + (pistol_img[3].getWidth() / 2) 
							&& y <= Y[i] && y >= Y [i] - pistol_img[3].getHeight()) {
						numKeyPressed(i + 1);
					}
				}				
			}	
    	// A touch in the bottom-right corner pauses to the main menu while playing; otherwise it
    	// is passed to Menu as the right soft key.
    	if (y > 370 && x > 140) {		    		
    		if (playing) {
    			keys[SOFT_R] = false;
    			pauseGame();
    			setNextScene(SCENE_MAIN); 
    			return;
    		}
    		else {
	    		Menu.keys[Menu.SOFT_R] = true;
	    		Menu.processSoft();
	    		Menu.keys[Menu.SOFT_R] = false; 
    		}
		}
    	// A touch in the bottom-left corner toggles the slot overlay while playing; otherwise it
    	// is passed to Menu as the left soft key.
    	if (y > 370 && x < 100) {		    		
    		if (playing) {
    			keys[SOFT_L] = false;
    			if (tip)
    				tip = false;
    			else
    				tip = true;
    			return;
    		}
    		else {
	    		Menu.keys[Menu.SOFT_L] = true;
	    		Menu.processSoft();
	    		Menu.keys[Menu.SOFT_L] = false; 
    		}
		}
    	if (SC_DATA[curScene][0] == SC_TYPE_LIST && x > 12 && x < 228 && y >itemTop 
				&& y < itemTop + itemCnt * (itemH + 3)) {
			// Rows are itemH + 3 pixels tall. With itemTop 100 and itemH 17, a touch at y 145
			// selects item (145 - 100) / 20 = 2 and presses FIRE.
			curItem = (y - itemTop) / (itemH + 3);
		    keys[FIRE] = true;
		}   	
    }
    
}
