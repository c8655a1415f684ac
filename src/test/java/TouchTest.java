/*
 * At y 215, a tap at x 20 selects and leads to page 5, and a tap at x 150 goes back to page 0 with
 * sound off.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TouchTest extends MidletHarness
{
    @Test
    public void theBottomLineSelectsOnTheLeftAndGoesBackOnTheRight() throws Exception
    {
        startShipped();
        tap(20, 215);
        waitForPage(5);
        tap(150, 215);
        waitForPage(0);
        assertEquals(0, Options.value);
        // above the bottom line a tap does nothing
        tap(150, 100);
        sleep(300);
        assertEquals(0, menu().state);
    }
}
