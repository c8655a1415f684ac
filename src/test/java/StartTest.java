/*
 * The first page shows five items with item 1 selected. DOWN and UP move the selection one step
 * each, and waitFor polls until it changes.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends MidletHarness
{
    @Test
    public void reachesTheLanguagePageWithFiveItemsAndMovesTheSelection() throws Exception
    {
        startShipped();
        assertEquals(5, menu().itemCount);
        assertEquals(1, menu().selection);
        press(DOWN);
        press(DOWN);
        waitFor("selection 3", () -> menu().selection == 3);
        press(UP);
        waitFor("selection 2", () -> menu().selection == 2);
    }
}
