import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class LeaveTest extends MidletHarness
{
    @Test
    public void backOpensCreditsAndSelectPlaysTheEndSplashThenCloses() throws Exception
    {
        start();
        // SELECT turns the sound option on, yet the end splash still saves it as 0.
        toMainMenu(SELECT);
        press(BACK);
        waitForPage(7);
        press(SELECT);
        waitForPage(17);
        waitFor("the MIDlet destroyed", MidletHarness::closed);
        // the end splash turns the option off and saves it; the loop ends with the screens unloaded
        assertEquals(0, javax.microedition.rms.RecordStore.openRecordStore("options", false).getRecord(1)[0]);
        assertNull(GameScreen.screen);
        assertEquals(-1, GameScreen.midiPlayer.currentTrack);
        int frames = GameScreen.frameCount;
        sleep(300);
        // An unchanged frame count 300 ms later shows the loop thread has ended.
        assertEquals(frames, GameScreen.frameCount);
    }
}
