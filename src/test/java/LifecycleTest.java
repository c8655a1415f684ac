import javax.microedition.media.Player;

import org.junit.Test;

import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;

public class LifecycleTest extends MidletHarness
{
    @Test
    public void hidingAndPausingStopTheMusicAndShowingAndStartingRestartIt() throws Exception
    {
        startShipped();
        toMainMenu(SELECT);
        waitFor("music", () -> GameScreen.midiPlayer.currentTrack == 0);
        GameScreen.view.hideNotify();
        assertEquals(Player.PREFETCHED, playerState());
        GameScreen.view.showNotify();
        assertEquals(Player.STARTED, playerState());

        MIDletBridge.getMIDletAccess(GameScreen.appHost).pauseApp();
        assertEquals(Player.PREFETCHED, playerState());
        sleep(300);
        // paused, the menu doesn't restart the track
        assertEquals(Player.PREFETCHED, playerState());
        MIDletBridge.getMIDletAccess(GameScreen.appHost).startApp();
        assertEquals(Player.STARTED, playerState());
        assertEquals(0, menu().state);
    }
}
