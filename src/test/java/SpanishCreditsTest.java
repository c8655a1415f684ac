/*
 * Moves the first page's selection down four times, then answers the sound question. It opens page
 * 4 five items down the main menu, turns to its second page, and checks the app is not closed
 * after further updates.
 */
import org.junit.Test;

import static org.junit.Assert.assertFalse;

public class SpanishCreditsTest extends MidletHarness
{
    @Test
    public void theCreditsDrawTheLastAccentedLetterOfTheFont() throws Exception
    {
        startShipped();
        for (int i = 0; i < 4; i++)
        {
            press(DOWN);
        }
        toMainMenu(SELECT);
        for (int i = 0; i < 5; i++)
        {
            press(DOWN);
        }
        press(SELECT);
        waitForPage(4);
        // "¡Gracias por jugar!": the font's last custom character
        press(RIGHT);
        waitFor("about page 2", () -> menu().page == 1);
        waitForUpdates();
        assertFalse(closed());
    }
}
