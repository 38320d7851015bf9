package util;

import sprite.GameData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Shared helpers: text, resources, record stores, numbers, random values and drawing.
 */
public final class Dice {

    /** The font every scene draws and measures text with. */
    public static Font font;

    /** Row height of a text line. */
    public static int lineHeight;

    private static final Random rng = new Random();

    /** Pixels a sliding view moves per frame on each axis. */
    private static final int SLIDE_STEP = 30;

    static {
        // Chosen once when the class loads; lineHeight comes from the same font, so row spacing
        // matches the measured widths.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        lineHeight = font.getHeight();
    }

    private Dice() {
    }

    // ---- text

    /**
     * Breaks s into lines no wider than maxWidth (a line holds at least one character): between
     * any two characters and at '\n', which is the only character left out. '{' and '}' are
     * colour marks with no width. null gives null; "" gives one empty line.
     */
    public static String[] wrapText(String s, Font f, int maxWidth) {
        if (s == null) {
            return null;
        }
        Vector lines = new Vector();
        int start = 0;
        int width = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\n') {
                lines.addElement(s.substring(start, i));
                start = i + 1;
                width = 0;
                continue;
            }
            // Colour marks take no width, so a line with marks wraps at the same place as its
            // plain text.
            int w = (c == '{' || c == '}') ? 0 : f.charWidth(c);
            // The i > start test keeps at least one character per line: with maxWidth 10 and
            // characters 12 wide, "ab" gives "a" and "b" instead of an empty line.
            if (width + w > maxWidth && i > start) {
                lines.addElement(s.substring(start, i));
                // The character that overflowed opens the next line; unlike '\n', it is kept.
                start = i;
                width = 0;
            }
            width += w;
        }
        // The tail is always added, so "a\n" yields "a" and "", and an empty string yields one
        // empty line.
        lines.addElement(s.substring(start));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** The text countLines measures; null reads as empty. */
    public static String prepareText(String s) {
        return s == null ? "" : s;
    }

    public static int countLines(String s, int width) {
        // Uses the shared font, so the count matches the rows drawWrappedText draws at the same
        // width.
        return wrapText(s, font, width).length;
    }

    /** Draws s wrapped to width, one row per lineHeight from (x, y). */
    public static void drawWrappedText(Graphics g, String s, int width, int x, int y, int color) {
        String[] lines = wrapText(s, font, width);
        g.setColor(color);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x, y + i * lineHeight, Graphics.TOP | Graphics.LEFT);
        }
    }

    // ---- streams, resources and record stores

    public static void close(InputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
        }
    }

    public static void close(OutputStream out) {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
        }
    }

    public static void closeQuietly(InputStream in) {
        close(in);
    }

    public static void closeQuietly(OutputStream out) {
        close(out);
    }

    public static DataInputStream openStream(byte[] data) {
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    /** The image at path, or null when it is missing or unreadable. */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads a short count, then that many writeUTF strings; null when the file is missing. */
    public static String[] loadStrings(String path) {
        InputStream in = Dice.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        DataInputStream dis = new DataInputStream(in);
        try {
            // Layout as written by DataOutputStream.writeShort followed by one writeUTF per
            // string.
            String[] strings = new String[dis.readShort()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = dis.readUTF();
            }
            return strings;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing the wrapper also closes the resource stream it reads.
            close(dis);
        }
    }

    /** Reads UTF-8 text split at '\n'; null when the file is missing. */
    public static String[] loadLines(String path) {
        InputStream in = Dice.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            // An unlimited width breaks at '\n' only.
            return wrapText(new String(bytes.toByteArray(), "UTF-8"), font, Integer.MAX_VALUE);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Only the resource stream needs releasing; the byte buffer lives in memory.
            close(in);
        }
    }

    /** The single record of the record store name, or null when there is none. */
    public static byte[] readRecord(String name) {
        RecordStore rs = null;
        try {
            // false: reading never creates a store; a missing one throws and yields null.
            rs = RecordStore.openRecordStore(name, false);
            // Record IDs in a record store start at 1, and writeRecord keeps the data there.
            return rs.getNumRecords() == 0 ? null : rs.getRecord(1);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /** Stores data as the single record of the record store name; null data is ignored. */
    public static void writeRecord(String name, byte[] data) {
        if (data == null) {
            return;
        }
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, true);
            // The first write adds the record, which a new store numbers 1; later writes overwrite
            // it, so repeated saves keep one record.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /** The current date and time as "MM/dd HH:mm", the label stored with a save slot. */
    public static String currentLabel() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0. Example: month index 2, day 5, 9:07 gives "03/05 09:07".
        return twoDigits(c.get(Calendar.MONTH) + 1) + "/" + twoDigits(c.get(Calendar.DAY_OF_MONTH))
                + " " + twoDigits(c.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(c.get(Calendar.MINUTE));
    }

    private static String twoDigits(int v) {
        return v < 10 ? "0" + v : String.valueOf(v);
    }

    // ---- numbers

    /** The low byte of v read as unsigned, 0..255. */
    public static int decode(int v) {
        // Example: -1 and 0x1FF both give 255.
        return v & 0xFF;
    }

    public static short unsigned(int v) {
        // The result is 0..255, so the short cast keeps the value.
        return (short) decode(v);
    }

    public static int toIndex(byte b) {
        return decode(b);
    }

    public static int toSlot(int v) {
        return decode(v);
    }

    public static int fromSignedByte(byte b) {
        return decode(b);
    }

    public static byte toByte(int v) {
        return (byte) v;
    }

    /** v limited to min..max. */
    public static int clamp(int v, int max, int min) {
        return v > max ? max : v < min ? min : v;
    }

    /** base + delta limited to min..max. */
    public static int clamp(int base, int delta, int max, int min) {
        return clamp(base + delta, max, min);
    }

    public static int addClamped(int base, int delta, int max, int min) {
        return clamp(base, delta, max, min);
    }

    /** Moves cur toward target by at most |step|, without overshooting. */
    public static int approach(int cur, int target, int step) {
        // A negative step moves by its size. Example: approach(10, 25, -8) gives 18, then 25, then
        // stays at 25.
        step = Math.abs(step);
        return cur < target ? Math.min(cur + step, target) : Math.max(cur - step, target);
    }

    /** One frame of a slide from (x, y) toward (tx, ty); ends exactly on the target. */
    public static int[] approach(int x, int y, int tx, int ty) {
        // Example: from (0, 0) to (70, 10) the frames give (30, 10), (60, 10), (70, 10).
        return new int[] { approach(x, tx, SLIDE_STEP), approach(y, ty, SLIDE_STEP) };
    }

    public static int[] stepToward(int x, int y, int tx, int ty) {
        return approach(x, y, tx, ty);
    }

    /** The camera position after scrolling by (dx, dy). */
    public static int[] scrollTarget(int camX, int camY, int dx, int dy) {
        return new int[] { camX + dx, camY + dy };
    }

    /** Path cost estimate: the x distance (the callers pass no node y, so ty is not used). */
    public static int heuristic(int x, int tx, int ty) {
        return Math.abs(x - tx);
    }

    /** True when rectangle b (x, y, width, height) wholly covers rectangle a. */
    public static boolean isInside(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        // Shared edges count, so a rectangle covers itself.
        return bx <= ax && by <= ay && bx + bw >= ax + aw && by + bh >= ay + ah;
    }

    public static boolean isInside(int[] a, int[] b) {
        return isInside(a[0], a[1], a[2], a[3], b[0], b[1], b[2], b[3]);
    }

    /** Binary search of sorted keys; negative when key is absent or keys is null. */
    public static int findIndex(short[] keys, int key) {
        int low = 0;
        // With null keys high is -1, the loop never runs and -1 comes back.
        int high = keys == null ? -1 : keys.length - 1;
        while (low <= high) {
            // The unsigned shift keeps mid non-negative even if low + high passes
            // Integer.MAX_VALUE.
            int mid = (low + high) >>> 1;
            if (keys[mid] < key) {
                low = mid + 1;
            } else if (keys[mid] > key) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -1;
    }

    /** 0..n-1. */
    public static int random(int n) {
        // n must be positive; Random.nextInt throws IllegalArgumentException otherwise.
        return rng.nextInt(n);
    }

    public static int roll(int n) {
        return random(n);
    }

    public static int nextInt(int n) {
        return random(n);
    }

    public static int randomBelow(int n) {
        return random(n);
    }

    /** -n..n. */
    public static int randomSpread(int n) {
        // 2n + 1 values centred on 0. Example: n = 3 gives random(7) - 3, that is -3..3; n = 0
        // gives 0.
        return random(2 * n + 1) - n;
    }

    // ---- drawing

    /**
     * Graphics.drawRegion that skips a null image and an empty region. The anchor is applied here
     * to the transformed size as MIDP says: MicroEmulator 2.0.4 puts RIGHT and BOTTOM one pixel
     * off, which left 1-pixel gaps between the map's tiles and buffer quadrants.
     */
    public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h,
            int transform, int x, int y, int anchor) {
        if (img == null || w <= 0 || h <= 0) {
            return;
        }
        // The transforms that turn by 90 or 270 degrees are Sprite's constants 4..7, and they swap
        // width and height on screen.
        int tw = transform >= Sprite.TRANS_MIRROR_ROT270 ? h : w;
        int th = transform >= Sprite.TRANS_MIRROR_ROT270 ? w : h;
        // Example: a 16-wide region anchored RIGHT at x = 100 is drawn from 84; HCENTER with a
        // width of 15 moves it left by 7.
        x -= (anchor & Graphics.RIGHT) != 0 ? tw : (anchor & Graphics.HCENTER) != 0 ? tw / 2 : 0;
        y -= (anchor & Graphics.BOTTOM) != 0 ? th : (anchor & Graphics.VCENTER) != 0 ? th / 2 : 0;
        // The anchor is already folded into x and y, so the platform call always gets TOP | LEFT.
        g.drawRegion(img, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h,
            int x, int y, int anchor) {
        drawRegion(g, img, sx, sy, w, h, Sprite.TRANS_NONE, x, y, anchor);
    }

    public static void drawClip(Graphics g, Image img, int sx, int sy, int w, int h,
            int x, int y, int anchor) {
        drawRegion(g, img, sx, sy, w, h, x, y, anchor);
    }

    /** Draws value left to right from (x, y) with digits from a strip of ten equal frames. */
    public static void drawNumber(Graphics g, Image digits, int value, int x, int y) {
        if (digits == null) {
            return;
        }
        // Frame d of the strip starts at d * w. Example: a 100-wide strip has 10-wide frames, with
        // digit 7 at 70.
        int w = digits.getWidth() / 10;
        String s = String.valueOf(value);
        for (int i = 0; i < s.length(); i++) {
            // A leading '-' falls outside 0..9 and is not drawn, but its slot still advances x,
            // leaving that place empty.
            int d = s.charAt(i) - '0';
            if (d >= 0 && d <= 9) {
                drawRegion(g, digits, d * w, 0, w, digits.getHeight(), x + i * w, y,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * A 6-pixel scroll bar over height h from (x, y), with the st.png caps just above and below;
     * the thumb shows visible of total starting at first.
     */
    public static void drawScrollBar(Graphics g, int total, int first, int visible, int x, int y, int h) {
        Image cap = GameData.scrollCapImage;
        // x + 3 centres the caps on the 6-pixel bar; the top cap is anchored BOTTOM at y, so it
        // sits above the bar.
        drawRegion(g, cap, 0, 0, cap.getWidth(), cap.getHeight(), Sprite.TRANS_NONE,
                x + 3, y, Graphics.HCENTER | Graphics.BOTTOM);
        // TRANS_MIRROR_ROT180 turns the cap upside down for the lower end, anchored TOP at y + h.
        drawRegion(g, cap, 0, 0, cap.getWidth(), cap.getHeight(), Sprite.TRANS_MIRROR_ROT180,
                x + 3, y + h, Graphics.HCENTER | Graphics.TOP);
        g.setColor(0x382c1c);
        g.fillRect(x, y, 6, h);
        // total > 0 keeps the divisions below from dividing by zero.
        if (total > 0) {
            g.setColor(0xf3a315);
            // Example: h = 100, total = 20, first = 5 and visible = 4 give a thumb at y + 25, 20
            // high; min keeps it no taller than h.
            g.fillRect(x + 1, y + h * first / total, 4, h * Math.min(visible, total) / total);
        }
    }

    /**
     * Order is x, y, width, height, as restoreClip reads it.
     */
    public static int[] saveClip(Graphics g) {
        return new int[] { g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() };
    }

    public static void restoreClip(Graphics g, int[] clip) {
        g.setClip(clip[0], clip[1], clip[2], clip[3]);
    }
}
