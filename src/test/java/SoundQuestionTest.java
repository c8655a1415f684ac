/*
 * Answering the first question with SELECT sets Options.value to 1, makes track 0 current and
 * leaves its player STARTED.
 */
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SoundQuestionTest extends MidletHarness
{
    @Test
    public void selectTurnsTheSoundOnAndStartsTheMenuMusic() throws Exception
    {
        startShipped();
        toMainMenu(SELECT);
        assertEquals(1, Options.value);
        assertEquals(0, GameScreen.midiPlayer.currentTrack);
        assertEquals(Player.STARTED, playerState());
    }
}
