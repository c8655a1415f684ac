/*
 * With the shipped JAD, back on page 26, reached through the credits on page 7, plays the end
 * splash and closes the MIDlet without requesting the platform URL.
 */
import org.junit.Test;

import static org.junit.Assert.assertFalse;

public class ErrorPageBackTest extends MidletHarness
{
    @Test
    public void backOnTheErrorPageGoesToTheEndSplash() throws Exception
    {
        startShipped();
        toMainMenu(BACK);
        press(BACK);
        waitForPage(7);
        press(SELECT);
        waitForPage(26);
        press(BACK);
        waitFor("end splash", () -> menu() != null && menu().state == 17);
        waitFor("the MIDlet destroyed", MidletHarness::closed);
        assertFalse(GameScreen.platformRequested);
    }
}
