/*
 * Runs a full-screen menu canvas whose background thread repaints about every 40 ms. Each paint
 * first advances the current scene's logic from the key flags and then draws it, except for game
 * scenes, which go to gameLoop alone. Scenes are rows of SC_DATA: setNextScene builds one through
 * constructScene, which fills shared static fields that updateScene, renderScene and processSoft
 * then read. The flow runs from logo images through a loading phase to the language list or
 * straight to the main list, depending on whether saved options exist. Options and game progress
 * are each kept as a single record written with data streams, and hooks such as newGame, gameLoop
 * and nextLoadPhase are empty here.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class Menu extends Canvas implements Runnable {

    /**
     * Loaded in the constructor and drawn behind the loading bar.
     */
    public static Image splash_img;

    /**
     * Pressed-key flags, indexed by the constants below. keyPressed sets them, and the scene logic
     * clears each flag as it consumes it, so one press acts once; setNextScene clears them all so
     * a press cannot carry into the next scene.
     */
    public static boolean keys[] = new boolean[7];
    public static int UP = 0;
    public static int DOWN = 1;
    public static int LEFT = 2;
    public static int RIGHT = 3;
    public static int FIRE = 4;
    public static int SOFT_L = 5;
    public static int SOFT_R = 6;


    /**
     * Milliseconds each logo image stays on screen before the next one is tried.
     */
    private static long LOGO_DELAY = 3000;
    /**
     * Time the current logo image appeared. It is zeroed when the logo scene is built, so the
     * first image loads on the first update.
     */
    private static long lastTime;

    /**
     * Set by newGame. While true, the continue scene resumes instead of loading from storage, and
     * the main list offers its continue entry.
     */
    protected static boolean active = false;

    /**
     * The last constructed canvas, through which the static scene code reaches the overridable
     * hooks.
     */
    public static Menu instance;
    /**
     * False until run has built the first scene; paint draws nothing before that.
     */
    private boolean running;

    public final static int W = 240; // width
    public final static int H = 400; // height

    /**
     * Scene ids are row indexes into SC_DATA, so their order must match the table rows.
     */
    public final static int SCENE_MAIN = 0;
    public final static int SCENE_HELP = 1;
    public final static int SCENE_ABOUT = 2;
    public final static int SCENE_SOUND_QUERY = 3;
    public final static int SCENE_LOAD = 4;
    public final static int SCENE_LOGO = 5;
    public final static int SCENE_OPTIONS = 6;
    public final static int SCENE_EXIT_QUERY = 7;
    public final static int SCENE_GAME = 8;
    public final static int SCENE_CONTINUE = 9;
    public final static int SCENE_LANG = 10;

    // scene methods
    private static void drawBox(final Graphics g, final int x, final int y, final int w, final int h) {
        // The clip keeps the fill inside the box.
        g.setClip(x, y, w, h);
        g.setColor(0x28241D);
        g.fillRect(x, y, w, h);
        g.setColor(0x000000);
        g.drawRect(x, y, w, h);
    }

    private static void drawButton(final Graphics g, final int x, final int y, final boolean active, final int w, int txt) {
        // Clips to one row. The selected button gets a lighter fill and border, and its label is
        // drawn at the row's centre point.
        g.setClip(x, y, w, itemH);

        g.setColor(active ? 0xCDB175 : 0x524E31);
        g.fillRect(x, y, w, itemH);

        g.setColor(active ? 0xE2CB99 : 0x2B2818);
        g.drawRect(x, y, w - 1, itemH - 1);

        FontText.renderText(g, txt, x + w / 2, y + itemH / 2, 5);
    }

    private static void drawHeader(final Graphics g, int header) {
        g.setClip(0, 0, W, itemH);
        g.setColor(0x524E31);
        g.fillRect(0, 0, W, itemH);

        g.setColor(0x524E31);
        g.drawRect(0, 0, W - 1, itemH - 1);

        FontText.renderText(g, header, W / 2, 0, Graphics.HCENTER);
    }

    public static int itemH = 20;

    /**
     * Fills the bottom row white, draws the splash from the top-left, then draws a red bar of
     * width W * curItem / (loadCnt + 2). With loadCnt 5, step 3 gives 240 * 3 / 7 = 102 pixels.
     * setColor keeps only the low 24 bits, so 0xFFFFFFFF is white.
     */
    public static void drawLoadBar(final Graphics g) {
        g.setColor(0xFFFFFFFF);
        g.setClip(0, 0, W, H);
        g.fillRect(0, H - itemH, W, itemH);
        g.drawImage(splash_img, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xFF0000);
        g.fillRect(0, H - itemH, W * curItem / (loadCnt + 2), itemH);
    }

    /**
     * An id of -1 on either side leaves that side without a label, matching the -1 entries in the
     * scene table.
     */
    public static void drawSoftBar(final Graphics g, int softL, int softR) {
        g.setClip(0, H - itemH, W, itemH);

        g.setColor(0x000000);
        g.fillRect(0, H - itemH, W, itemH);

        g.setColor(0x000000);
        g.drawRect(0, H - itemH, W - 1, itemH - 1);

        if (softL != -1) {
            drawSoftL(g, softL);
        }
        if (softR != -1) {
            drawSoftR(g, softR);
        }
    }

    public static void drawSoftL(final Graphics g, int softL) {
        FontText.renderText(g, softL, 0, H, 8);
    }

    public static void drawSoftR(final Graphics g, int softR) {
        FontText.renderText(g, softR, W, H, 10);
    }

    private static boolean isActive() {
        return active;
    }

    public void nextLoadPhase(int phase) { // override in game canvas
    }

    public void newGame() {
        active = true;
    }

    public void pauseGame() {
    }

    public void resumeGame() {
    }

    /**
     * instance is set before the thread starts, so the scene code can reach the hooks from the
     * first paint.
     */
    public Menu() {
    	try {
            splash_img = Image.createImage("/splash.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        instance = this;
        setFullScreenMode(true);
        new Thread(this).start();
    }

    protected void paint(final Graphics _g) {
        if (!running) {
            return;
        }
        // Game scenes draw only through gameLoop. Menu scenes run one logic step and then draw, so
        // each frame shows the state just computed.
        if (SC_DATA[curScene][0] == SC_TYPE_GAME) {
            gameLoop(_g);
            return;
        } else {
            updateScene();
        }
        drawBG(_g);
        renderScene(_g);
    }

    public void run() {
        // The first scene is built before running is set, so paint skips until the logo state
        // exists.
        setNextScene(Menu.SCENE_LOGO);
        running = true;
        // Repaints about 25 times a second; each paint also advances the scene logic, and the
        // animations counted in frames (the explosion, the sight, the shaking) take their pace
        // from it. serviceRepaints waits for each paint, so no new request meets the host's
        // handling of the last one.
        while (true) {
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private static void resetKeys() {
        for (int i = 0; i < keys.length; ++i) {
            keys[i] = false;
        }
    }

    /**
     * Maps digit keys and negative device codes to the direction, fire and soft-key flags. Only
     * those keys set flags and call gameKey, soft keys never call numKeyPressed, and the pound key
     * is ignored.
     */
    protected void keyPressed(final int code) {
        if (code == KEY_NUM6 || code == -4) {
            keys[RIGHT] = true;
            gameKey(RIGHT);
            numKeyPressed(6);
        } else if (code == KEY_NUM4 || code == -3) {
            keys[LEFT] = true;
            gameKey(LEFT);
            numKeyPressed(4);
        } else if (code == KEY_NUM2 || code == -1) {
            keys[UP] = true;
            gameKey(UP);
            numKeyPressed(2);
        } else if (code == KEY_NUM8 || code == -2) {
            keys[DOWN] = true;
            gameKey(DOWN);
            numKeyPressed(8);
        } else if (code == KEY_NUM9) {
            numKeyPressed(9);
        } else if (code == KEY_NUM3) {
            numKeyPressed(3);
        } else if (code == KEY_NUM1) {
            numKeyPressed(1);
        } else if (code == KEY_NUM0) {
            numKeyPressed(0);
        } else if (code == KEY_POUND) {
        } else if (code == KEY_NUM7) {
            numKeyPressed(7);
        } else if (code == KEY_NUM5 || code == -5) {
            keys[FIRE] = true;
            gameKey(FIRE);
            numKeyPressed(5);
        } else if (code == -6) {
            keys[SOFT_L] = true;
            gameKey(SOFT_L);
        } else if (code == -7) {
            keys[SOFT_R] = true;
            gameKey(SOFT_R);
        }
    }

    public void drawBG(final Graphics g) {
        g.setClip(0, 0, W, H);
        g.setColor(0x222222);
        g.fillRect(0, 0, W, H);
    }

    public void gameKey(int key) {
    } // override in game canvas

    public void numKeyPressed(int num) {
    }

    // current scene
    public static int curScene = 0;
    //scene types
    public final static int SC_TYPE_LIST = 0;
    /**
     * The type in column 0 decides how every step treats a scene; negative types have neither list
     * nor text.
     */
    public final static int SC_TYPE_LOGO = -2;
    public final static int SC_TYPE_LOAD = -1;  // loading scene
    public final static int SC_TYPE_TEXT = 2;   // text scene
    public final static int SC_TYPE_GAME = -3;

    /**
     * Image of the current scene: the resource named by column 4 of its row, or the current logo
     * frame. It is null when neither exists.
     */
    public static Image img;
    
     // scene data
    public final static short[][] SC_DATA = {
        //type, header_id,    soft_left_id,   soft_right_id,  image_id,   soft_right_scene, next_scene, text_id,    list_id
            //menu
            {SC_TYPE_LIST,  9,              23,             7,                 -1,         7,              -1,             -1,         0},
            //help
            {SC_TYPE_TEXT,  4,              -1,             9,                 -1,          0,              -1,             26},
            //about
            {SC_TYPE_TEXT,  5,              -1,             9,                 -1,          0,              -1,             27},
            //sound query
            {SC_TYPE_TEXT,  11,             21,             22,                0,          0,              -1,             28},
            //load screen
            {SC_TYPE_LOAD, -1,              -1,             -1,                -1,          -1,             -1,             -1},
            //logo screen
            {SC_TYPE_LOGO, -1,              -1,             -1,                -1,          -1,             -1,             -1},
            //options
            {SC_TYPE_LIST,  3,              23,             10,                -1,          0,              -1,             -1,         2},
            //exit query
            {SC_TYPE_TEXT,  7,              21,             22,                -1,          0,              -1,             7},

            //game
            {SC_TYPE_GAME, -1,              -1,             -1,                -1,           -1,            -1},
            //continue?
            {SC_TYPE_GAME, -1,              -1,             -1,                -1,          -1,             -1},
            //lang
            {SC_TYPE_LIST, 14,              23,             -1,                -1,          3,              -1,             -1,         -1},
        
    };

    /**
     * Each list is flat pairs of text id and target scene: item i shows curList[2i], and Fire goes
     * to curList[2i+1]. In the first list {2,8} shows text 2 and opens scene 8, the game. The
     * second list is the first with a continue pair in front. The options list's -1 targets are
     * never read, because processSoft acts on the item index there.
     */
    public final static int [][] itemList = {
        //main
        {2,8, 3,6, 5,2, 4,1, 7,7},
        //main2
        {8,9, 2,8, 3,6, 5,2, 4,1, 7,7},
        //options
        {-2,-1, -3,-1, 14,-1},
    };
    
    /**
     * itemMaxVis counts the rows that fit, itemCnt the pairs, curItem the selection and itemShift
     * the index of the top visible row. The loading and logo scenes reuse curItem as a step
     * counter.
     */
    public static int itemMaxVis = 0;
    public static int itemCnt = 0;
    public static int curItem = 0;
    public static int itemShift = 0;
    public static int[] curList;

    /**
     * Y of the first button once the list is laid out.
     */
    public static int itemTop = 0;
    public static int header = 0;
    public static int softL = 0;
    public static int softR = 0;

    /**
     * Wrapped text of a text scene and its scroll position, returned by each render.
     */
    public static short[] parsed;
    public static byte[] txt;
    public static int scroll;
    /**
     * Stored through setloadCnt, which adds 2 to the count it is given.
     */
    public static int loadCnt = 0;

    /**
     * Keys are reset, sound changes and options may be saved on every call. A target of -1 stops
     * there and keeps the current scene.
     */
    public static void setNextScene(final int sc) {
        resetKeys();
        if (sc == SCENE_MAIN) {
            // Entering the main list starts sound 0; every other call stops all sounds.
            Snd.sndPlay(0);
        } else {
            Snd.stopAllSounds();
        }

        // Leaving options or the language list always writes the options record, even when sc is
        // -1.
        if (curScene == SCENE_OPTIONS || curScene == SCENE_LANG) {
            saveOpt();
        }
        if (sc == -1) {
            return;
        }
        constructScene(sc);
        curScene = sc;
    }

    public static void constructScene(final int sc) {

        // Rows differ in length: column 7 is read only for text scenes and column 8 only for
        // lists, so the game rows end early.
        short[] data = SC_DATA[sc];
        final int type = data[0];

        header = data[1];
        softL = data[2];
        softR = data[3];

        // Column 4 names an image resource by number; for example, 0 gives /0.png for the sound
        // query. A failed load keeps the previous img.
        if (data[4] != -1) {
            try {
                img = Image.createImage("/" + data[4] + ".png");
            } catch (final Exception e) {
                e.printStackTrace();
            }
        } else {
            img = null;
        }

        switch (type) {
            case SC_TYPE_GAME:
                // The game scene always starts fresh. The continue scene resumes a running game,
                // or otherwise restores the saved state first.
                if (sc == SCENE_GAME) {
                    instance.newGame();
                } else {
                    if (isActive()) {
                        instance.resumeGame();
                    } else {
                        instance.loadGame();
                    }
                }
                break;

            case SC_TYPE_TEXT:
                // Column 7 is the text id, wrapped to the screen width.
                parsed = FontText.parseText(data[7], W);
                scroll = 0;
                break;

            case SC_TYPE_LOAD:
                curItem = 0;
                break;
            case SC_TYPE_LOGO:
                curItem = 0;
                lastTime = 0;
                break;
            case SC_TYPE_LIST:
                itemTop = itemH;
                if (img != null) {
                    itemTop += img.getHeight();
                }

                curItem = itemShift = 0;
                if (data[8] == -1) {// language list
                    // One pair per font, both ids -10 - n, so two fonts give {-10,-10,-11,-11}.
                    // The chosen index becomes curLang in processSoft.
                    curList = new int[FontText.getFontCnt() * 2];
                    for (int i = 0; i < curList.length; ++i) {
                        curList[i] = -10 - i / 2;
                    }
                } else {
                    curList = itemList[data[8]];
                    // The main list gains the continue entry when a saved game exists or one is
                    // running.
                    if ((hasRS(Menu.RS_GAME) || isActive()) && sc == Menu.SCENE_MAIN) {
                        curList = itemList[data[8] + 1];
                    }
                }
                itemCnt = curList.length / 2;
                // For the main list without an image: itemTop is 20 and itemCnt is 5, so
                // itemMaxVis = min(5, 360 / 23 = 15) = 5. Then itemTop = 200 + 10 - 115 / 2 = 153,
                // which centres the buttons below the header.
                itemMaxVis = Math.min(itemCnt, (H - itemH - itemTop) / (itemH + 3));
                itemTop = H / 2 + itemTop / 2 - itemMaxVis * (itemH + 3) / 2;
                
                break;
            default:
                break;
        }

    }

    public static void renderScene(final Graphics g) {
        // render scene
        g.setClip(0, 0, W, H);
        g.setColor(0x373421);
        g.fillRect(0, 0, W, H);
        if (Menu.header != -1) {
            drawHeader(g, Menu.header);
        }
        drawSoftBar(g, Menu.softL, Menu.softR);

        // The logo and load scenes paint over the header and soft bar drawn above.
        switch (SC_DATA[curScene][0]) {
            case SC_TYPE_LOGO:
                g.setClip(0, 0, W, H);
                g.setColor(0xFFFFFFFF);
                g.fillRect(0, 0, W, H);
                g.drawImage(img, W / 2, H / 2, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case SC_TYPE_LIST:
                for (int i = 0; i < itemMaxVis; ++i) {
                    drawButton(g, 12, itemTop + i * (itemH + 3), i + itemShift == curItem, 216, curList[(i + itemShift) * 2]);
                }
                break;
            case SC_TYPE_TEXT:
                drawBox(g, 0, itemH, W, H - itemH * 2);
                scroll = FontText.renderParseText(g, parsed, scroll, new int[]{0, itemH, W, H - itemH}, 5);
                break;
            case SC_TYPE_LOAD:
                drawLoadBar(g);
                break;
            default:
        }
    }

    public static void updateScene() {
        // Each paint does one loading step and then advances curItem. Step 0 loads fonts and step
        // 1 loads texts; later steps call nextLoadPhase starting from 0. With loadCnt 5, steps 2
        // to 6 call phases 0 to 4. At step 7 the scene moves on: to the main list after restoring
        // saved options, or to the language list when none are saved.
        if (SC_DATA[curScene][0] == SC_TYPE_LOAD) {
            switch (curItem) {
                case 0:
                    FontText.loadFonts("f");
                    break;
                case 1:
                    FontText.loadTexts("t");
                    break;
                default:
                    if (curItem > loadCnt+1) {
                        if (Menu.hasRS(Menu.RS_OPT)) {
                            loadOpt();
                            Menu.setNextScene(SCENE_MAIN);
                        } else {
                            Menu.setNextScene(SCENE_LANG);
                        }
                        return;
                    }
                    Menu.instance.nextLoadPhase(curItem - 2);
            }

            curItem++;
            return;
        }
        if (SC_DATA[curScene][0] == SC_TYPE_LOGO) {
            // show logo images one after another until the next one is missing
            try {
                long time = System.currentTimeMillis();
                // Each image stays up for LOGO_DELAY ms, and the return skips key handling while
                // logos play.
                if (time - lastTime > LOGO_DELAY) {
                    img = Image.createImage("/l" + curItem + ".png");
                    curItem++;
                    lastTime = time;
                }
                return;
            } catch (Exception e) {
                // The first image that cannot be loaded ends the sequence; without /l0.png the
                // load scene follows on the first update.
                setNextScene(SCENE_LOAD);
            }
        } else if (SC_DATA[curScene][0] == SC_TYPE_LIST) {
            if (keys[UP]) {
                keys[UP] = false;
                // At the top visible row the list scrolls up, and at the first item it wraps to
                // the end. With 6 items and 4 visible, Up on item 0 gives curItem 5 and itemShift
                // 2.
                if (curItem <= itemShift) {
                    if (itemShift > 0) {
                        // scroll the list up
                        --itemShift;
                        --curItem;
                    } else {
                        // wrap to the last item
                        curItem = itemCnt - 1;
                        itemShift = Math.max(itemCnt - itemMaxVis, 0);
                    }
                } else {
                    --curItem;
                }
            } else if (keys[DOWN]) {
                keys[DOWN] = false;

                // Below the bottom visible row the selection moves down or wraps to 0. At that row
                // the list scrolls while hidden items remain; otherwise it returns to the top.
                if (curItem < itemMaxVis + itemShift - 1) {
                    if (curItem < itemCnt - 1) {
                        ++curItem;
                    } else {
                        // wrap to the first item
                        curItem = 0;
                    }
                } else if (itemShift < itemCnt - itemMaxVis) {
                    // scroll the list down
                    ++itemShift;
                    ++curItem;
                } else {
                    curItem = 0;
                    itemShift = 0;
                }
            }
        }
        // Reached by list and text scenes, and once by the logo scene on the update that ends it.
        processSoft();
    }

    /**
     * The right soft key goes to column 5 of the scene row, while Fire and the left soft key
     * confirm. The flags are cleared first so one press acts once.
     */
    public static void processSoft() {
        if (keys[SOFT_R]) {
            keys[SOFT_R] = false;
            setNextScene(SC_DATA[curScene][5]);
        } else if (keys[SOFT_L] || keys[FIRE]) {
            keys[FIRE] = false;
            keys[SOFT_L] = false;
            if (curScene == SCENE_SOUND_QUERY) {
                    // Confirming the sound query switches sound on and saves it; the right soft key
                    // moves to the table target without changing it.
                    Data.isSoundOn = true;
                    saveOpt();
                    setNextScene(SCENE_MAIN);
            } else if (curScene == SCENE_LANG) {
                // The item index is the language index, since the language list has one item per
                // font. The sound question is asked only on a first run, when no options are
                // saved.
                System.out.println("item " + curItem);
                FontText.curLang = curItem;
                if (Menu.hasRS(Menu.RS_OPT)) {
                    setNextScene(SCENE_MAIN);
                } else {
                    setNextScene(SCENE_SOUND_QUERY);
                }
            } else if (curScene == SCENE_OPTIONS) {
                // Items 0 and 1 toggle sound and vibration and stay on the options list; any other
                // item opens the language list. saveOpt then runs, so a toggle is written at once.
                if (curItem == 0) {//sounds
                    Data.isSoundOn = !Data.isSoundOn;
                } else if (curItem == 1) {//vibra
                    Data.isVibraOn = !Data.isVibraOn;
                } else {
                    setNextScene(SCENE_LANG);
                }
                saveOpt();
                
            } else if (curScene == SCENE_EXIT_QUERY) {
                try {
                    // Confirming the exit query calls destroyApp(true) on Mid.ins.
                    Mid.ins.destroyApp(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // Other scenes go to column 6, or for a list to the target paired with the
                // selection; main item 2, {5,2}, opens scene 2. Help and about hold -1 there, so
                // Fire leaves them open.
                int next = SC_DATA[curScene][6];
                if (SC_DATA[curScene][0] == SC_TYPE_LIST) {
                    next = curList[curItem * 2 + 1];
                }
                setNextScene(next);
            }
        }
    }

    public void gameLoop(Graphics g) {
    }

    public static void setloadCnt(int lC) {
        // The 2 counts the font and text steps that precede the game's own phases.
        loadCnt = lC + 2;
    }

    /**
     * Record store names, each holding its data in record 1.
     */
    public static final String RS_GAME = "bobr.save";
    public static final String RS_OPT = "bobr.save.opt";

    /**
     * Reads in the order saveGame writes: int level, two ints, a long and a boolean. Any failure,
     * including a missing store, is printed and leaves the fields not yet read unchanged.
     */
    public void loadGame() {    
        DataInputStream dis = recordGet(RS_GAME);   
        try {
            Game.LEV = (short) dis.readInt();
            System.out.println("load level " + Game.LEV + 1);
            Game.TOTAL_KILLED = dis.readInt();
            Game.TOTAL_FAILED = dis.readInt();
            Game.game_time = dis.readLong();
            Data.isSoundOn = dis.readBoolean();
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveGame() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(Game.LEV);
            System.out.println("save " + Game.LEV + 1);
            dos.writeInt(Game.TOTAL_KILLED);
            dos.writeInt(Game.TOTAL_FAILED);
            dos.writeLong(Game.game_time);
            dos.writeBoolean(Data.isSoundOn);
            // DataOutputStream writes straight through to baos, so all bytes are there when
            // recordSet copies them before the streams close.
            recordSet(baos, RS_GAME);
            dos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

     /**
      * Reads in the order saveOpt writes: two booleans and a byte.
      */
     public static void loadOpt() {    
        DataInputStream dis = recordGet(RS_OPT);   
        try {
            Data.isSoundOn = dis.readBoolean();
            Data.isVibraOn = dis.readBoolean();
            FontText.curLang = dis.readByte();
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveOpt() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeBoolean(Data.isSoundOn);
            dos.writeBoolean(Data.isVibraOn);
            // Only the low 8 bits of curLang are stored.
            dos.writeByte(FontText.curLang);
            recordSet(baos, RS_OPT);
            dos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens without creating the store and returns record 1 as a stream, or null on any failure.
     */
    private static final DataInputStream recordGet(String recordName) {
   
        try {
            RecordStore record = RecordStore.openRecordStore(recordName, false);
            byte[] data = record.getRecord(1);	
            record.closeRecordStore();
            return new DataInputStream(new ByteArrayInputStream(data));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opening with creation turned off fails for an absent store, so success means the store
     * exists.
     */
    public static final boolean hasRS(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            rs.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * setRecord on id 1 fails in a fresh store, and addRecord then creates the first record, which
     * gets id 1, so later calls find it. Returns true only once the store has closed after the
     * write.
     */
    public static boolean recordSet(ByteArrayOutputStream baos, String name) {
        boolean result = false;
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            try {
                rs.setRecord(1, baos.toByteArray(), 0, baos.size());
            } catch (Exception e) {
                rs.addRecord(baos.toByteArray(), 0, baos.size());
                e.printStackTrace();
            }
            rs.closeRecordStore();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * getResourceAsStream returns null for a missing resource, giving false.
     */
    public static boolean fileExist(String fileName) {
        InputStream is;
        boolean result = false;
        try {
            is = Mid.ins.getClass().getResourceAsStream(fileName);
            if (is != null) {
                result = true;
                is.close();
            }
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Pauses play and silences sound whenever the canvas leaves the screen.
     */
    protected void hideNotify() {
        pauseGame();
        Snd.stopAllSounds();
    }

    /**
     * Coming back during a game-type scene opens the main list instead of resuming play directly.
     */
    protected void showNotify() {
        if (SC_DATA[curScene][0] == SC_TYPE_GAME)
            setNextScene(SCENE_MAIN);
    }
        
}
