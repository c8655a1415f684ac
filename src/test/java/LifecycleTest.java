/*
 * Checks that pausing the MIDlet or hiding the view stops the music player and resuming restarts
 * it, and that after showNotify the menu keeps drawing frames while its animation waits for a key.
 */
import javax.microedition.media.Player;

import org.junit.Test;

import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LifecycleTest extends MidletHarness
{
    @Test
    public void pausingAndHidingStopTheMusicAndShowingHoldsTheMenuUntilAKey() throws Exception
    {
        startShipped();
        toMainMenu(SELECT);
        waitFor("music", () -> GameScreen.midiPlayer.currentTrack == 0);
        MIDletBridge.getMIDletAccess(GameScreen.appHost).pauseApp();
        assertEquals(Player.PREFETCHED, playerState());
        sleep(300);
        // paused, the menu doesn't restart the track
        assertEquals(Player.PREFETCHED, playerState());
        MIDletBridge.getMIDletAccess(GameScreen.appHost).startApp();
        assertEquals(Player.STARTED, playerState());

        // The view's notifications are called directly, apart from the MIDlet's pause and start.
        GameScreen.view.hideNotify();
        assertEquals(Player.PREFETCHED, playerState());
        GameScreen.view.showNotify();
        assertEquals(Player.STARTED, playerState());
        // shown again, the menu is drawn but its animation holds until a key
        java.lang.reflect.Field ticks = MenuAnimation.class.getDeclaredField("ticks");
        ticks.setAccessible(true);
        waitForUpdates();
        Object held = ticks.get(menu().mainPlayer);
        int frames = GameScreen.frameCount;
        waitForUpdates();
        assertEquals(held, ticks.get(menu().mainPlayer));
        assertTrue(GameScreen.frameCount > frames);
        press(DOWN);
        // The key that ends the hold also moves the selection, leaving the menu on page 0.
        assertEquals(2, menu().selection);
        assertEquals(0, menu().state);
    }
}
