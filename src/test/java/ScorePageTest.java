/*
 * SELECT inside level 0 opens page 25, where the score counts up to 5000. SELECT there marks the
 * page finished at once, and the same level resumes with the score kept.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ScorePageTest extends MidletHarness
{
    @Test
    public void selectInALevelCountsTheScoreUpAndTheScorePageReturnsToTheLevel() throws Exception
    {
        startShipped();
        toMainMenu(BACK);
        startLevel();
        press(SELECT);
        // A value strictly between 0 and 5000 shows the score rising in steps, not in one jump.
        waitFor("the score counting", () -> menu() != null && menu().state == 25 && GameScreen.score > 0 && GameScreen.score < 5000);
        waitForPage(25);
        waitFor("the score counted", () -> GameScreen.score == 5000);
        MenuScreen page = menu();
        press(SELECT);
        assertTrue(page.finished);
        waitForLevel();
        sleep(300);
        assertTrue(GameScreen.screen instanceof GameplayScreen);
        assertEquals(0, GameScreen.levelIndex);
        assertEquals(5000, GameScreen.score);
    }
}
