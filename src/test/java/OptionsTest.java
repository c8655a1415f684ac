/*
 * With sound off from the first question, SELECT, LEFT and RIGHT on page 1 set Options.value to 1,
 * 0 and 1. A reset reached through pages 6 and 13 then rebuilds the score table.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class OptionsTest extends MidletHarness
{
    @Test
    public void soundFlipsAndResetRestoresTheScoreTable() throws Exception
    {
        startShipped();
        toMainMenu(BACK);
        press(DOWN);
        press(SELECT);
        waitForPage(1);
        press(SELECT);
        waitFor("sound on", () -> Options.value == 1);
        press(LEFT);
        waitFor("sound off", () -> Options.value == 0);
        press(RIGHT);
        waitFor("sound on again", () -> Options.value == 1);

        // Planting a value in slot 3 makes the reset visible. Afterwards slot i holds (i + 1) *
        // 10000, so slot 3 is 40000 again with DDD, and slot 9 is 100000 with JJJ.
        GameScreen.highScores[3] = 12345;
        GameScreen.highScoreNames[3] = new StringBuffer("XYZ");
        press(DOWN);
        press(SELECT);
        waitForPage(6);
        press(SELECT);
        waitForPage(13);
        for (int i = 0; i < 10; i++)
        {
            assertEquals((i + 1) * 10000L, GameScreen.highScores[i]);
        }
        assertEquals("DDD", GameScreen.highScoreNames[3].toString());
        assertEquals("JJJ", GameScreen.highScoreNames[9].toString());
        press(SELECT);
        waitForPage(1);
    }
}
