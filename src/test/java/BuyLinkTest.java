/*
 * Checks that a buy setup in the JAD adds a sixth main-menu item showing the label cut to sixteen
 * characters, whose page's select opens the configured URL and closes the MIDlet.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BuyLinkTest extends MidletHarness
{
    @Test
    public void itemFourCarriesTheLabelAndSelectOpensTheUrlThenCloses() throws Exception
    {
        start("HO-BuySetup: menu", "HO-URL-en-GB: http://localhost:8080/shop", "HO-Label-en-GB: Get the whole game now");
        toMainMenu(BACK);
        assertEquals(6, menu().itemCount);
        assertEquals("Get the whole ga", menu().labels[0][3].toString());
        for (int i = 0; i < 3; i++)
        {
            press(DOWN);
        }
        press(SELECT);
        waitForPage(18);
        selectOpensUrl("http://localhost:8080/shop");
    }
}
