/*
 * Opens the score table from the main menu, scrolls it to its limit of 3 and back by holding keys,
 * and checks that back lands on the main menu with selection 1.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HighScoresTest extends MidletHarness
{
    @Test
    public void mainItemThreeShowsTheTableAndScrolls() throws Exception
    {
        startShipped();
        toMainMenu(BACK);
        press(DOWN);
        press(DOWN);
        press(SELECT);
        waitForPage(27);
        waitFor("scroll limit", () -> menu().scrollMax == 3);
        hold(DOWN, "scrolled to the end", () -> menu().scrollOffset == 3);
        hold(UP, "scrolled back", () -> menu().scrollOffset == 0);
        press(BACK);
        waitForPage(0);
        assertEquals(1, menu().selection);
    }
}
