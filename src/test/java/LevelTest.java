import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LevelTest extends MidletHarness
{
    @Test
    public void theCentreCodeStartsAndContinueReturnsToTheSameLevel() throws Exception
    {
        startShipped();
        toMainMenu(BACK);
        press(SELECT);
        waitForPage(11);
        press(DOWN);
        waitFor("second code in the centre", () -> menu().selection == -2);
        press(SELECT);
        waitFor("the level", () -> GameScreen.screen instanceof GameplayScreen);
        assertEquals(1, GameScreen.levelIndex);
        press(SELECT);
        press(SELECT);
        waitFor("score", () -> GameScreen.score == 2000);
        press(BACK);
        waitForPage(8);
        press(SELECT);
        waitFor("the level again", () -> GameScreen.screen instanceof GameplayScreen);
        assertEquals(1, GameScreen.levelIndex);
        assertEquals(2000, GameScreen.score);
    }
}
