import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Texts and their drawing. Language i has a glyph table /f<i> (its characters in code order,
 * UTF-8; digits are codes 0..9) and a text file /t<i> (one text a line, line n is text id n,
 * UTF-8, text 0 the language's own name). Texts are kept as byte arrays of glyph codes, where -1
 * is a space and -2 a line break ('|' in a text file). Codes 206 and 230 of each table are the
 * play screen's two soft-key icons. Glyphs are drawn with the phone's font.
 * Anchors are the callers' own: 0 top-left, 1 horizontal centre, 2 right, 4 vertical centre, 8
 * bottom.
 */
public class FontText {

    public static int curLang = 0;

    // the glyph table (String) of each language
    private static Vector fonts = new Vector();
    // the texts (byte[][]) of each language
    private static Vector texts = new Vector();

    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    public static void loadFonts(String prefix) {
        fonts.removeAllElements();
        for (int i = 0; Menu.fileExist("/" + prefix + i); i++) {
            fonts.addElement(readFile("/" + prefix + i));
        }
    }

    public static void loadTexts(String prefix) {
        texts.removeAllElements();
        for (int i = 0; Menu.fileExist("/" + prefix + i); i++) {
            String file = readFile("/" + prefix + i);
            Vector lines = new Vector();
            for (int from = 0; from < file.length();) {
                int to = file.indexOf('\n', from);
                if (to < 0) {
                    to = file.length();
                }
                lines.addElement(toCodes(file.substring(from, to), table(i)));
                from = to + 1;
            }
            byte[][] t = new byte[lines.size()][];
            lines.copyInto(t);
            texts.addElement(t);
        }
    }

    private static String readFile(String name) {
        StringBuffer sb = new StringBuffer();
        try {
            InputStreamReader in = new InputStreamReader(Mid.ins.getClass().getResourceAsStream(name), "UTF-8");
            for (int c = in.read(); c != -1; c = in.read()) {
                sb.append((char) c);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    private static byte[] toCodes(String s, String table) {
        byte[] b = new byte[s.length()];
        for (int i = 0; i < b.length; i++) {
            char c = s.charAt(i);
            b[i] = (byte) (c == ' ' ? -1 : c == '|' ? -2 : table.indexOf(c));
        }
        return b;
    }

    private static String table(int lang) {
        return (String) fonts.elementAt(lang);
    }

    public static int getFontCnt() {
        return fonts.size();
    }

    /**
     * Negative ids: -2 and -3 are the Options rows for sound and vibration with their state, -10 -
     * i is the name of language i.
     */
    public static byte[] textByIndex(int id, int lang) {
        if (id <= -10) {
            return textByIndex(0, langOf(id));
        }
        if (id == -2 || id == -3) {
            boolean on = id == -2 ? Data.isSoundOn : Data.isVibraOn;
            return concatTexts(textByIndex(id == -2 ? 11 : 12, lang), textByIndex(on ? 15 : 16, lang), (byte) -1);
        }
        return ((byte[][]) texts.elementAt(lang))[id];
    }

    // the language whose glyphs a text id is written in
    private static int langOf(int id) {
        return id <= -10 ? -10 - id : curLang;
    }

    public static byte[] stringToByte(String s) {
        return toCodes(s, table(curLang));
    }

    public static byte[] concatTexts(byte[] a, byte[] b, byte sep) {
        byte[] r = new byte[a.length + 1 + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        r[a.length] = sep;
        System.arraycopy(b, 0, r, a.length + 1, b.length);
        return r;
    }

    private static char glyph(byte code, String table) {
        return code == -1 || code == -2 ? ' ' : table.charAt(code & 0xFF);
    }

    private static int width(byte[] t, int from, int to, String table) {
        int w = 0;
        for (int i = from; i < to; i++) {
            w += font.charWidth(glyph(t[i], table));
        }
        return w;
    }

    public static int textWidth(int id, int lang) {
        byte[] t = textByIndex(id, lang);
        return width(t, 0, t.length, table(langOf(id)));
    }

    // Draws t[from..to) in one line, sets the clip to it and returns its width.
    private static int draw(Graphics g, byte[] t, int from, int to, String table, int x, int y, int anchor) {
        int w = width(t, from, to, table);
        int h = font.getHeight();
        if ((anchor & 1) != 0) {
            x -= w / 2;
        } else if ((anchor & 2) != 0) {
            x -= w;
        }
        if ((anchor & 4) != 0) {
            y -= h / 2;
        } else if ((anchor & 8) != 0) {
            y -= h;
        }
        g.setClip(x, y, w, h);
        g.setFont(font);
        g.setColor(0xFFFFFF);
        for (int i = from; i < to; i++) {
            char c = glyph(t[i], table);
            g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
            x += font.charWidth(c);
        }
        return w;
    }

    public static void renderText(Graphics g, int id, int x, int y, int anchor) {
        byte[] t = textByIndex(id, curLang);
        draw(g, t, 0, t.length, table(langOf(id)), x, y, anchor);
    }

    public static void renderText(Graphics g, byte[] t, int x, int y, int anchor) {
        draw(g, t, 0, t.length, table(curLang), x, y, anchor);
    }

    public static int renderSymbol(Graphics g, int code, int x, int y, int anchor) {
        return draw(g, new byte[] {(byte) code}, 0, 1, table(curLang), x, y, anchor);
    }

    /**
     * Splits text id into lines no wider than width. Element 0 of the result is the id, so that
     * renderParseText finds the text; then come the start and end of each line.
     */
    public static short[] parseText(int id, int width) {
        byte[] t = textByIndex(id, curLang);
        short[] parsed = parseText(t, 0, t.length, width);
        parsed[0] = (short) id;
        return parsed;
    }

    /**
     * Splits txt[from..to) into lines no wider than width, breaking at -2 and at the last space
     * that fits (inside a word only where the word alone is too wide). Returns {0, start0, end0,
     * start1, end1, ...}.
     */
    public static short[] parseText(byte[] txt, int from, int to, int width) {
        String table = table(curLang);
        short[] lines = new short[3 + 2 * (to - from)];
        int n = 1;
        int start = from;
        int space = -1;
        for (int i = from; i <= to; i++) {
            int end = -1;
            if (i == to || txt[i] == -2) {
                end = i;
            } else {
                if (txt[i] == -1) {
                    space = i;
                }
                if (i > start && width(txt, start, i + 1, table) > width) {
                    end = space > start ? space : i;
                }
            }
            if (end >= 0) {
                lines[n++] = (short) start;
                lines[n++] = (short) end;
                // a space or line break that ends a line is not drawn
                start = end < to && (txt[end] == -1 || txt[end] == -2) ? end + 1 : end;
                space = -1;
            }
        }
        short[] parsed = new short[n];
        System.arraycopy(lines, 0, parsed, 0, n);
        return parsed;
    }

    public static int renderParseText(Graphics g, short[] parsed, int scroll, int[] rect, int anchor) {
        return renderParseText(g, textByIndex(parsed[0], curLang), parsed, scroll, rect, anchor);
    }

    /**
     * Draws the lines of parsed from line scroll on inside rect {left, top, right, bottom}. Up and
     * Down move the scroll a line, within the text, and the scroll for the next frame is returned.
     */
    public static int renderParseText(Graphics g, byte[] txt, short[] parsed, int scroll, int[] rect, int anchor) {
        // On the frame a stage begins, Game hands in the text of an earlier screen, or none yet:
        // nothing is drawn of what that text does not hold.
        int lines = txt == null ? 0 : parsed.length / 2;
        int h = font.getHeight();
        int visible = (rect[3] - rect[1]) / h;
        if (Menu.keys[Menu.UP]) {
            Menu.keys[Menu.UP] = false;
            if (scroll > 0) {
                scroll--;
            }
        }
        if (Menu.keys[Menu.DOWN]) {
            Menu.keys[Menu.DOWN] = false;
            if (scroll < lines - visible) {
                scroll++;
            }
        }
        int y = rect[1];
        if ((anchor & 4) != 0 && lines < visible) {
            y += (rect[3] - rect[1] - lines * h) / 2;
        }
        int x = (anchor & 1) != 0 ? (rect[0] + rect[2]) / 2 : (anchor & 2) != 0 ? rect[2] : rect[0];
        for (int i = scroll; i < lines && i < scroll + visible && parsed[2 + 2 * i] <= txt.length; i++, y += h) {
            draw(g, txt, parsed[1 + 2 * i], parsed[2 + 2 * i], table(curLang), x, y, anchor & 3);
        }
        return scroll;
    }
}
