import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Base of the game's classes: the state they share (view, loop, music, input, texts, scores)
 * and the helpers they call.
 */
public class GameScreen
{
    /**
     * Layout settings; x is taken off the first menu row on touch screens.
     */
    public static final class Config
    {
        public int x;
    }

    public static boolean running;
    public static Screen screen;
    public static MidiPlayer midiPlayer;
    public static GameView view;
    public static GameLoop gameLoop;
    public static MID appHost;

    public static Image background;
    public static int backgroundColor = 0;
    public static int leftKey;
    public static int rightKey;

    // The game area on the screen
    public static int originX;
    public static int originY;
    public static int panelWidth;
    public static int panelHeight;

    public static boolean firstLoad = true;
    public static boolean hasTouch;
    public static boolean isActive;
    public static int mode;
    public static Config config = new Config();

    public static int frameCount;
    public static int updateCount;
    public static int progress;
    public static int progressMax;

    // Input of the current update: key state bits, plus 0x10000 for left and 0x20000 for right
    private static int keys;
    private static int lastKeys;
    private static int heldKeyCode;
    public static int keyChar;
    public static long currentTime;

    // Multi-tap name entry
    public static int repeatDelay = 1000;
    public static int pendingKey = -1;
    public static long lastTime;
    public static short repeatIndex = -1;

    public static BitmapFont font;
    public static BitmapFont normalFont;
    public static BitmapFont footerFont;
    public static BitmapFont textCursor;
    public static BitmapFont TextDrawer;

    public static byte languageIndex;
    public static StringBuffer[] languagePrompts;
    public static StringBuffer[] menuTexts;
    public static StringBuffer[] welldoneTexts;
    public static StringBuffer[] levelTypes;
    public static StringBuffer lastText = new StringBuffer();
    private static String textPath;
    private static String text;

    public static boolean demoMode = true;
    public static String[] demoLevelCodes = {"t1", "t2", "1", "2", "3", "s1", "4", "5", "6", "s2", "7", "e1"};
    public static String[] fullLevelCodes = demoLevelCodes;
    public static String[] activeLevelCodes = fullLevelCodes;
    public static int levelCount = 3;
    public static int levelIndex;
    public static boolean[] unlockedLevels = new boolean[fullLevelCodes.length];
    public static boolean[] unlockedItems = new boolean[4];
    public static int unlockCount;

    public static boolean linkEnabled;
    public static int buyFlags;
    public static String replayUrl;
    public static boolean platformRequested;

    public static long score;
    // Ascending: index 0 is the lowest entry
    public static long[] highScores = new long[10];
    public static StringBuffer[] highScoreNames = new StringBuffer[10];
    public static int attempts;


    /**
     * Creates the music player, reads the saved sound option and fills the score table.
     */
    public static void init()
    {
        // Created before Options.setValue below, which passes the saved option on to this player.
        midiPlayer = new MidiPlayer();
        int saved = 0;
        try
        {
            RecordStore store = RecordStore.openRecordStore("options", true);
            if (store.getNumRecords() > 0)
            {
                // Options.save keeps the option as the only byte of record 1, the first record ID
                // of a new store. If the store can't be opened or read, saved stays 0.
                saved = store.getRecord(1)[0];
            }
            store.closeRecordStore();
        }
        catch (Exception e)
        {
        }
        Options.setValue(saved);

        // The default table is ascending, as highScores requires: index 0 holds 10000 and "AAA",
        // index 9 holds 100000 and "JJJ".
        for (int i = 0; i < highScores.length; i++)
        {
            highScores[i] = (i + 1) * 10000;
            highScoreNames[i] = new StringBuffer("AAA".replace('A', (char) ('A' + i)));
        }
    }

    /**
     * Shows the game view and starts the loop thread.
     */
    public static void launch(MID midlet) throws Exception
    {
        appHost = midlet;
        view = new GameView();
        Display.getDisplay(midlet).setCurrent(view);
        view.initGraphics();
        // view is set before the loop thread starts, since processInput and initLayout read it.
        new GameLoop().startThread();
    }

    public static void setScreen(Screen next)
    {
        screen = next;
    }

    public static void initLayout()
    {
        originX = 0;
        originY = 0;
        panelWidth = view.getWidth();
        panelHeight = view.getHeight();
    }

    public static void pollEvents()
    {
        Thread.yield();
    }

    /**
     * Loading time is not counted as frame lag.
     */
    public static void suspend()
    {
        GameLoop.frameLag = 0 - GameLoop.frameDelayMs;
    }

    public static void drawProgress(Graphics g, int percent)
    {
        g.setColor(backgroundColor);
        g.fillRect(originX, originY, panelWidth, panelHeight);
        g.setColor(0xFFFFFF);
        // The bar spans the width less 10 pixels on each side and is 4 pixels high around the
        // middle. Multiplying before dividing keeps small percentages: width 240 at 50 percent
        // gives 110 pixels.
        g.fillRect(originX + 10, originY + (panelHeight >> 1) - 2, (panelWidth - 20) * percent / 100, 4);
    }

    /**
     * Reads the keys once per update.
     */
    public static void processInput()
    {
        // Kept from the previous update so wasPressed can tell a new press from a held key.
        lastKeys = keys;
        keys = view.getKeyStates();
        // The touch bits sit above the GameCanvas key state bits, which all lie below 0x10000, so
        // the two don't overlap.
        if (view.leftPressed)
        {
            keys |= 0x10000;
        }
        if (view.rightPressed)
        {
            keys |= 0x20000;
        }
        int code = view.lastKeyPressed;
        // Only digits count, and only on the update where the key code first differs from the held
        // one, so a held digit is reported once.
        keyChar = (code != heldKeyCode && code >= '0' && code <= '9') ? code : 0;
        // A released key is cleared after this update, so pressing it again counts as new.
        heldKeyCode = (code == view.lastKeyReleased) ? 0 : code;
        currentTime = System.currentTimeMillis();
    }

    public static boolean isKeyDown(int key)
    {
        return (keys & key) != 0;
    }

    public static boolean wasPressed(int key)
    {
        // True for one update only: the bit is set now and was clear in the update before.
        return (keys & key) != 0 && (lastKeys & key) == 0;
    }

    public static void loadImages()
    {
        font = new BitmapFont("font", 0xFFFFFF);
        normalFont = new BitmapFont("font", 0x1C2C5C);
        footerFont = new BitmapFont("font", 0x000000);
        textCursor = new BitmapFont("font", 0x1C2C5C);
        TextDrawer = new BitmapFont("font", 0x1C2C5C);
    }

    public static void loadTracks(String path, int table)
    {
        languagePrompts = loadTextLines(path, table);
    }

    /**
     * Text files hold tables, each begun by a line starting with '#'. Every other line is one
     * entry, with the languages in columns split by '|'; a line with fewer columns uses its last
     * column for the rest. "\n" in an entry is a line break.
     */
    public static StringBuffer[] loadTextLines(String path, int table)
    {
        Vector entries = new Vector();
        try
        {
            // The menu reads many tables of one file in a row, so the last file read is kept.
            if (!path.equals(textPath))
            {
                // The whole file is decoded as UTF-8, once per path.
                text = new String(readResource(path), "UTF-8");
                textPath = path;
            }
            int tableIx = -1;
            // Lines before the first '#' fall in table -1 and are skipped. The scan stops once it
            // has passed the wanted table.
            for (int start = 0, end; start < text.length() && tableIx <= table; start = end + 1)
            {
                end = text.indexOf('\n', start);
                if (end < 0)
                {
                    end = text.length();
                }
                // An empty line inside the table becomes an empty entry.
                if (text.charAt(start) == '#')
                {
                    tableIx++;
                }
                else if (tableIx == table)
                {
                    int from = start;
                    // Skips languageIndex columns but stops at the line's last bar, so with
                    // languageIndex 2 the line "Sound|Son" gives "Son".
                    for (int c = 0, bar; c < languageIndex && (bar = text.indexOf('|', from)) >= 0 && bar < end; c++)
                    {
                        from = bar + 1;
                    }
                    int to = text.indexOf('|', from);
                    // A bar past the line end belongs to a later line, so the column ends at the
                    // line end.
                    StringBuffer entry = new StringBuffer(text.substring(from, (to < 0 || to > end) ? end : to));
                    // Each two-character backslash-n sequence becomes one newline: the backslash
                    // is overwritten and the n deleted.
                    for (int i; (i = entry.toString().indexOf("\\n")) >= 0;)
                    {
                        entry.setCharAt(i, '\n');
                        entry.deleteCharAt(i + 1);
                    }
                    entries.addElement(entry);
                }
            }
        }
        catch (Exception e)
        {
            // On any failure the entries read so far are returned, possibly none, so callers
            // always get an array.
            System.out.println("Error loading " + path + " " + e);
        }
        StringBuffer[] lines = new StringBuffer[entries.size()];
        entries.copyInto(lines);
        return lines;
    }

    public static String loadText(String path, int index)
    {
        // index must be below the number of entries in table 0, or the array access throws.
        return loadTextLines(path, 0)[index].toString();
    }

    /**
     * With shadow set, the text is first drawn in fontB one pixel down and right, then in fontA.
     */
    public static void drawLabel(Graphics g, StringBuffer text, int x, int y, int align,
                                 BitmapFont fontA, BitmapFont fontB, boolean shadow)
    {
        if (shadow)
        {
            fontB.drawText(g, text, x + 1, y + 1, align);
        }
        fontA.drawText(g, text, x, y, align);
    }

    /**
     * Clips to the rectangle inside the viewport.
     */
    public static void drawClipped(Graphics g, int x, int y, int w, int h, int vx, int vy, int vw, int vh)
    {
        // setClip replaces the clip with the viewport and clipRect intersects it with the
        // rectangle. With no overlap, nothing is drawn.
        g.setClip(vx, vy, vw, vh);
        g.clipRect(x, y, w, h);
    }

    public static void drawGlyph(Graphics g, Image image, int sx, int sy, int w, int h, int x, int y, int transform)
    {
        g.drawRegion(image, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static InputStream openResource(String name)
    {
        return GameScreen.class.getResourceAsStream(name);
    }

    public static byte[] readResource(String name) throws IOException
    {
        InputStream in = openResource(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // getResourceAsStream gives null for a missing resource, so a missing name throws
        // NullPointerException here rather than IOException.
        for (int b; (b = in.read()) >= 0;)
        {
            out.write(b);
        }
        in.close();
        return out.toByteArray();
    }

    public static Image loadImage(String name) throws IOException
    {
        return Image.createImage(name);
    }

    public static void dispose()
    {
        background = null;
        font = normalFont = footerFont = textCursor = TextDrawer = null;
    }

    public static void unloadScreens()
    {
        // The screen is released before the reference is dropped. With no screen set, this only
        // clears screen.
        if (screen != null)
        {
            screen.release();
        }
        screen = null;
    }
}
