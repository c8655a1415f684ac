/*
 * With the shipped JAD, select on page 26 opens the buy URL and closes the MIDlet; the test then
 * checks that the sound option survives in the record store.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ErrorPageTest extends MidletHarness
{
    @Test
    public void inDemoWithExitCreditsLeadToTheErrorPageWhoseSelectOpensTheUrl() throws Exception
    {
        startShipped();
        toMainMenu(SELECT);
        press(BACK);
        waitForPage(7);
        press(SELECT);
        waitForPage(26);
        selectOpensUrl("http://localhost:8080/buy/en");
        // closing saves the sound option, and a new start reads it back
        assertEquals(1, javax.microedition.rms.RecordStore.openRecordStore("options", false).getRecord(1)[0]);
        // Cleared first so the assertion proves init read the stored byte.
        Options.value = 0;
        GameScreen.init();
        assertEquals(1, Options.value);
        assertEquals(1, GameScreen.midiPlayer.musicEnabled);
    }
}
