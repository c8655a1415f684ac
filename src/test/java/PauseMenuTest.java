/*
 * One level scores 5000. On pause page 8, DOWN then RIGHT turns sound on, and help page 19 returns
 * to 8 on BACK. Ending the game then reaches main menu page 0 with no name entry.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PauseMenuTest extends MidletHarness
{
    @Test
    public void soundFlipsHelpReturnsAndALowScoreEndsOnTheMainMenu() throws Exception
    {
        startShipped();
        toMainMenu(BACK);
        startLevel();
        endLevel();
        press(BACK);
        waitForPage(8);
        press(DOWN);
        press(RIGHT);
        waitFor("sound on", () -> Options.value == 1);
        press(DOWN);
        press(SELECT);
        waitForPage(19);
        press(BACK);
        waitForPage(8);
        endGameFromPause();
        press(SELECT);
        waitForPage(0);
        assertEquals(5000, GameScreen.score);
    }
}
