import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PauseMenuTest extends MidletHarness
{
    @Test
    public void soundFlipsHelpReturnsAndALowScoreEndsOnTheMainMenu() throws Exception
    {
        startShipped();
        toMainMenu(BACK);
        press(SELECT);
        waitForPage(11);
        press(SELECT);
        waitFor("the level", () -> GameScreen.screen instanceof GameplayScreen);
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
        for (int i = 0; i < 3; i++)
        {
            press(DOWN);
        }
        press(SELECT);
        waitForPage(9);
        press(SELECT);
        waitForPage(0);
        assertEquals(0, GameScreen.score);
    }
}
