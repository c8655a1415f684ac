import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts MID in headless MicroEmulator (one MIDlet per test JVM), presses keys through the
 * display access and reads the game's own state.
 */
public abstract class MidletHarness
{
    /**
     * Raw key codes given to the display access.
     */
    static final int SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, BACK = 22;

    /** Starts the MIDlet with the base JAD plus the given properties and waits for the language page. */
    static void start(String... properties) throws Exception
    {
        File jad = File.createTempFile("game", ".jad");
        // The JAD file is removed when the test JVM exits.
        jad.deleteOnExit();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(jad), "UTF-8"))
        {
            // The base JAD has MID as its only MIDlet, at version 0.4.5. Each given property is
            // appended as one line.
            out.write("MIDlet-1: Game, , MID\nMIDlet-Name: Game\nMIDlet-Vendor: Game\nMIDlet-Version: 0.4.5\n");
            for (String p : properties)
            {
                out.write(p + "\n");
            }
        }
        // The system class loader makes MID use the same GameScreen class the tests read, so its
        // statics are the game's own.
        Headless.main(new String[] {"--appclassloader", "system", "MID", "--propertiesjad", jad.getPath()});
        // Page 10 is the language page, where every start lands.
        waitForPage(10);
    }

    /** Starts with the JAD that ships with the game. */
    static void startShipped() throws Exception
    {
        Headless.main(new String[] {"--appclassloader", "system", "MID", "--propertiesjad", "src/main/jad/game.jad"});
        waitForPage(10);
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess(GameScreen.appHost).getDisplayAccess();
    }

    /** Holds the key through at least one whole update of the game, then lets it go likewise. */
    static void press(int key)
    {
        display().keyPressed(key);
        // The key stays down through a whole update so processInput sees it, then up through
        // another, so the next press counts as new for wasPressed.
        waitForUpdates();
        // A press that closes the MIDlet leaves no display to release the key on.
        if (!closed())
        {
            display().keyReleased(key);
        }
        waitForUpdates();
    }

    static void waitForUpdates()
    {
        int start = GameScreen.updateCount;
        long end = System.currentTimeMillis() + 5000;
        // Waits for two updates, because the first may already have been running. Gives up after 5
        // s or once the MIDlet has closed.
        while (GameScreen.updateCount < start + 2 && !closed() && System.currentTimeMillis() < end)
        {
            sleep(10);
        }
        sleep(20);
    }

    static void hold(int key, String what, BooleanSupplier until)
    {
        display().keyPressed(key);
        // The key stays down until the condition holds, for scrolling that runs while a key is
        // held.
        waitFor(what, until);
        display().keyReleased(key);
        sleep(150);
    }

    static void tap(int x, int y)
    {
        display().pointerPressed(x, y);
        waitForUpdates();
        display().pointerReleased(x, y);
        waitForUpdates();
    }

    static MenuScreen menu()
    {
        Screen screen = GameScreen.screen;
        // null whenever the current screen is not the menu, as during a level.
        return screen instanceof MenuScreen2 ? ((MenuScreen2) screen).menu : null;
    }

    static void waitFor(String what, BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean())
        {
            MenuScreen menu = menu();
            // A timeout reports where the menu stands, to show which step stalled.
            assertTrue("timed out waiting for " + what + (menu == null ? "" : " on page " + menu.state + ", selection "
                    + menu.selection + ", page " + menu.page + ", scroll " + menu.scrollOffset + "/" + menu.scrollMax),
                    System.currentTimeMillis() < end);
            sleep(20);
        }
        sleep(100);
    }

    /** Waits until the menu rests on the given page, taking input. */
    static void waitForPage(int state)
    {
        // A page takes input only once its transition has ended.
        waitFor("page " + state, () -> menu() != null && menu().state == state && !menu().transitioning);
    }

    /** Picks the highlighted language, answers the sound question and waits for the main menu. */
    static void toMainMenu(int soundAnswer)
    {
        press(SELECT);
        waitForPage(5);
        press(soundAnswer);
        waitForPage(0);
    }

    /** The state of the music player (Player.STARTED, ...), or -1 when there is none. */
    static int playerState() throws Exception
    {
        java.lang.reflect.Field field = MidiPlayer.class.getDeclaredField("player");
        field.setAccessible(true);
        javax.microedition.media.Player player = (javax.microedition.media.Player) field.get(GameScreen.midiPlayer);
        return player == null ? -1 : player.getState();
    }

    /** From the main menu, starts the level in the centre of level select, a tutorial level, through its tutorial page. */
    static void startLevel()
    {
        press(SELECT);
        waitForPage(11);
        press(SELECT);
        waitForPage(14);
        press(SELECT);
        waitForLevel();
    }

    static void waitForLevel()
    {
        waitFor("the level", () -> GameScreen.screen instanceof GameplayScreen);
    }

    /** Ends the level: the score page counts the level's points, and its select goes back into the level. */
    static void endLevel()
    {
        // Exactly 5000 points are expected on top of the score at the start.
        long end = GameScreen.score + 5000;
        press(SELECT);
        waitForPage(25);
        waitFor("the score counted", () -> GameScreen.score == end);
        press(SELECT);
        waitForLevel();
    }

    /** From the pause menu's first item, opens its last one, which ends the game. */
    static void endGameFromPause()
    {
        for (int i = 0; i < 3; i++)
        {
            press(DOWN);
        }
        press(SELECT);
        waitForPage(9);
    }

    /** On a buy page, select requests the URL and the MIDlet closes. */
    static void selectOpensUrl(String url)
    {
        press(SELECT);
        waitFor("the MIDlet destroyed", MidletHarness::closed);
        assertTrue(GameScreen.platformRequested);
        assertEquals(url, GameScreen.replayUrl);
    }

    static boolean closed()
    {
        // Closed once MicroEmulator no longer holds this MIDlet as current.
        return MIDletBridge.getCurrentMIDlet() != GameScreen.appHost;
    }

    static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            // Rethrown unchecked so callers, lambdas included, need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
