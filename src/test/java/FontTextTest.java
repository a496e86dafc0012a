/*
 * Checks FontText's line splitting and anchored drawing against the phone's bold medium system
 * font, which is the font FontText draws with. The splitting test builds texts with stringToByte
 * and concatTexts and compares the start and end pairs that parseText returns. The anchor test
 * draws text id 9 with renderText into Play.g. It then scans Play.img for lit pixels to find the
 * box the text actually covers.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

public class FontTextTest {

    @BeforeClass
    public static void start() throws Exception {
        Play.start();
    }

    @Test
    public void linesBreakAtTheLastSpaceThatFitsAndAtLineBreaks() {
        Play.ui(new Runnable() {
            public void run() {
                // The line is exactly as wide as "aaa bbb", so "aaa bbb ccc" breaks at the space
                // at index 7. That gives lines [0,7) and [8,11), and the space itself is not
                // drawn.
                int width = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM).stringWidth("aaa bbb");
                byte[] t = FontText.stringToByte("aaa bbb ccc");
                assertArrayEquals(new short[] {0, 0, 7, 8, 11}, FontText.parseText(t, 0, t.length, width));
                t = FontText.concatTexts(FontText.stringToByte("a"), FontText.stringToByte("b"), (byte) -2);
                // The codes are a, -2, b: the break at index 1 ends line [0,1), and the next line
                // starts at 2.
                assertArrayEquals(new short[] {0, 0, 1, 2, 3}, FontText.parseText(t, 0, t.length, width));
                // a word wider than the line is cut where the line is full
                t = FontText.stringToByte("aaaaaaaaaaaaaaaaaaaa");
                short[] parsed = FontText.parseText(t, 0, t.length, width);
                // A word cut inside skips no character, so the first line's end equals the second
                // line's start.
                assertEquals(parsed[2], parsed[3]);
            }
        });
    }

    @Test
    public void anchorsPlaceTheTextAsTheCallersAsk() {
        Play.ui(new Runnable() {
            public void run() {
                // Anchor 10 is right (2) plus bottom (8), so the lit box should end near Menu.W
                // and Menu.H. The deltas allow for glyphs that do not fill their cells.
                int[] right = box(9, Menu.W, Menu.H, 10);
                assertEquals(Menu.W, right[2], 2);
                assertEquals(Menu.H, right[3], 4);
                // Anchor 8 alone keeps the left edge at x and the bottom at y.
                int[] left = box(9, 0, Menu.H, 8);
                assertEquals(0, left[0], 2);
                assertEquals(Menu.H, left[3], 4);
                // Anchor 5 is horizontal centre (1) plus vertical centre (4), so the box's middle
                // should sit at the screen's middle.
                int[] centre = box(9, Menu.W / 2, Menu.H / 2, 5);
                assertEquals(Menu.W / 2, (centre[0] + centre[2]) / 2, 2);
                assertEquals(Menu.H / 2, (centre[1] + centre[3]) / 2, 3);
            }
        });
    }

    /** The box {left, top, right, bottom} that text id covers when drawn at x, y on black. */
    static int[] box(int id, int x, int y, int anchor) {
        Graphics g = Play.g;
        // FontText's draw leaves the clip set to the last text it drew, so the whole screen is
        // unclipped before the fill.
        g.setClip(0, 0, Menu.W, Menu.H);
        g.setColor(0);
        g.fillRect(0, 0, Menu.W, Menu.H);
        FontText.renderText(g, id, x, y, anchor);
        int[] rgb = new int[Menu.W * Menu.H];
        Play.img.getRGB(rgb, 0, Menu.W, 0, 0, Menu.W, Menu.H);
        // The box starts inverted, with the minimums at the far edges and the maximums at zero, so
        // each lit pixel widens it. If nothing is drawn, it stays {W, H, 0, 0}.
        int[] b = {Menu.W, Menu.H, 0, 0};
        for (int i = 0; i < rgb.length; i++) {
            // The alpha byte is masked off, so any non-black colour counts; FontText draws in
            // white on the black fill.
            if ((rgb[i] & 0xFFFFFF) != 0) {
                b[0] = Math.min(b[0], i % Menu.W);
                b[1] = Math.min(b[1], i / Menu.W);
                b[2] = Math.max(b[2], i % Menu.W + 1);
                b[3] = Math.max(b[3], i / Menu.W + 1);
            }
        }
        return b;
    }
}
