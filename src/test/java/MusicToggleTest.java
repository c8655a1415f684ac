/*
 * Turns sound on at the first question, then checks that each SELECT on page 1 flips Options.value
 * and the music with it: 0 stops and frees the player, 1 plays track 0.
 */
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MusicToggleTest extends MidletHarness
{
    @Test
    public void theOptionsToggleStopsAndFreesThePlayerThenStartsTrackZero() throws Exception
    {
        startShipped();
        toMainMenu(SELECT);
        press(DOWN);
        press(SELECT);
        waitForPage(1);
        press(SELECT);
        // Sound is already on from toMainMenu(SELECT), so this first SELECT turns it off.
        waitFor("sound off", () -> Options.value == 0);
        assertEquals(-1, GameScreen.midiPlayer.currentTrack);
        assertEquals(-1, playerState());
        press(SELECT);
        waitFor("sound on", () -> Options.value == 1);
        assertEquals(0, GameScreen.midiPlayer.currentTrack);
        assertEquals(Player.STARTED, playerState());
    }
}
