/*
 * Five DOWNs on level page 11 pick level 5. Its three story pages come as states 20, 22 and 21, in
 * that order, with page index 0 to 2. Each is left with SELECT before the level starts.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StoryTest extends MidletHarness
{
    @Test
    public void aSpecialLevelRunsItsThreeStoryPagesBeforeTheLevel() throws Exception
    {
        startShipped();
        toMainMenu(BACK);
        press(SELECT);
        waitForPage(11);
        for (int i = 0; i < 5; i++)
        {
            press(DOWN);
        }
        press(SELECT);
        int[] states = {20, 22, 21};
        for (int page = 0; page < 3; page++)
        {
            waitForPage(states[page]);
            assertEquals(page, menu().page);
            press(SELECT);
        }
        waitForLevel();
        assertEquals(5, GameScreen.levelIndex);
    }
}
