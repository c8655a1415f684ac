/*
 * Without buy properties the main menu has five items; five downs stop at selection 5, and up then
 * select on selection 4 opens the instructions page 3.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MainMenuTest extends MidletHarness
{
    @Test
    public void withoutABuySetupFiveItemsAndItemFourOpensInstructions() throws Exception
    {
        start();
        toMainMenu(BACK);
        assertEquals(5, menu().itemCount);
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(DOWN);
        waitFor("selection 5", () -> menu().selection == 5);
        press(UP);
        waitFor("selection 4", () -> menu().selection == 4);
        press(SELECT);
        waitForPage(3);
    }
}
