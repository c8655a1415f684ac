/*
 * Plays five levels at 5000 points each, for 25000 in all, then ends the game from the pause page.
 * It types a name with the keypad on page 12 and checks where the score and the name land in the
 * table.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NameEntryTest extends MidletHarness
{
    @Test
    public void aHighScoreTakesATypedNameIntoTheTableAtItsRank() throws Exception
    {
        startShipped();
        toMainMenu(BACK);
        startLevel();
        for (int i = 0; i < 5; i++)
        {
            endLevel();
        }
        press(BACK);
        waitForPage(8);
        endGameFromPause();
        press(SELECT);
        waitForPage(12);
        // select with no name does nothing
        press(SELECT);
        sleep(300);
        assertEquals(12, menu().state);

        // Multi-tap: two presses of 2 give B, and the pause commits it; 3 then 7 four times give
        // D, then S.
        press('2');
        press('2');
        sleep(1200);
        press('3');
        press('7');
        press('7');
        press('7');
        press('7');
        sleep(1200);
        press('9');
        // LEFT drops the pending letter from 9, so slot 3 stays 0.
        press(LEFT);
        assertEquals("BDS", new String(menu().nameChars, 0, 3));
        assertEquals(0, menu().nameChars[3]);
        press(SELECT);
        waitForPage(2);
        assertEquals(25000, GameScreen.highScores[1]);
        assertEquals("BDS", GameScreen.highScoreNames[1].toString().trim());
        assertEquals(20000, GameScreen.highScores[0]);
        assertEquals("BBB", GameScreen.highScoreNames[0].toString());
    }
}
