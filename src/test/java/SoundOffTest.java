/*
 * Answering the first question with BACK leaves Options.value at 0, with no current track and no
 * player state.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SoundOffTest extends MidletHarness
{
    @Test
    public void backTurnsTheSoundOffAndNoTrackPlays() throws Exception
    {
        startShipped();
        toMainMenu(BACK);
        assertEquals(0, Options.value);
        sleep(300);
        assertEquals(-1, GameScreen.midiPlayer.currentTrack);
        assertEquals(-1, playerState());
    }
}
