/*
 * Walks the instructions pages (state 3) and the about pages (state 4): scrolling the first help
 * page to its end, turning pages with right and left, and returning with back.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InstructionsAndAboutTest extends MidletHarness
{
    @Test
    public void pagesTurnScrollAndGoBack() throws Exception
    {
        startShipped();
        toMainMenu(BACK);
        for (int i = 0; i < 4; i++)
        {
            press(DOWN);
        }
        press(SELECT);
        waitForPage(3);
        waitFor("long text", () -> menu().scrollMax > 0);
        hold(DOWN, "scrolled", () -> menu().scrollOffset == menu().scrollMax);
        press(RIGHT);
        // Turning a page resets the scroll to the top.
        waitFor("page 2", () -> menu().page == 1 && menu().scrollOffset == 0);
        press(RIGHT);
        // with the buy link in the menu the last help page is shown too
        waitFor("page 3", () -> menu().page == 2);
        // Right then left from the last help page comes back to page 2.
        press(RIGHT);
        press(LEFT);
        waitFor("page 2 again", () -> menu().page == 1);
        press(BACK);
        waitForPage(0);
        assertEquals(0, menu().page);

        for (int i = 0; i < 5; i++)
        {
            press(DOWN);
        }
        press(SELECT);
        waitForPage(4);
        assertTrue(menu().aboutTexts[0][0].toString().endsWith("Version 0.4.5"));
        press(RIGHT);
        waitFor("about page 2", () -> menu().page == 1);
        // The about text has two pages, so a further right leaves the page at 1.
        press(RIGHT);
        assertEquals(1, menu().page);
        press(BACK);
        waitForPage(0);
    }
}
