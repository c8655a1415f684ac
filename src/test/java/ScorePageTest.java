import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ScorePageTest extends MidletHarness
{
    @Test
    public void theScorePageCountsUpAndSelectReturnsToTheLevel() throws Exception
    {
        startShipped();
        toMainMenu(BACK);
        startLevel();
        press(BACK);
        waitForPage(8);
        menu().startScoreAnimation(25, 300, (short) 2);
        waitForPage(25);
        waitFor("the score counted up", () -> GameScreen.score == 600);
        press(SELECT);
        waitFor("the level again", () -> GameScreen.screen instanceof GameplayScreen);
        assertEquals(600, GameScreen.score);
    }
}
