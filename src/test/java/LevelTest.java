/*
 * Starting the second code, a tutorial level, shows tutorial page 14 first; after one scored level
 * end, the pause menu's select returns to the same level without that page and keeps the 5000
 * points.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LevelTest extends MidletHarness
{
    @Test
    public void aTutorialLevelOpensItsPageOnceAndContinueReturnsToTheSameLevel() throws Exception
    {
        startShipped();
        toMainMenu(BACK);
        press(SELECT);
        waitForPage(11);
        press(DOWN);
        waitFor("second code in the centre", () -> menu().selection == -2);
        press(SELECT);
        waitForPage(14);
        assertEquals(1, GameScreen.levelIndex);
        press(SELECT);
        waitForLevel();
        assertEquals(1, GameScreen.levelIndex);
        endLevel();
        press(BACK);
        waitForPage(8);
        press(SELECT);
        waitForLevel();
        // Waits long enough that a second tutorial page would have replaced the level.
        sleep(300);
        assertTrue(GameScreen.screen instanceof GameplayScreen);
        assertEquals(1, GameScreen.levelIndex);
        assertEquals(5000, GameScreen.score);
    }
}
