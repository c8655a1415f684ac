/*
 * Picking the second language sets languageIndex to 1, reloads the menu texts from that column and
 * sets the buy URL for that language.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LanguageTest extends MidletHarness
{
    @Test
    public void choosingALanguageChangesTheTextsAndAsksAboutSound() throws Exception
    {
        startShipped();
        press(DOWN);
        press(SELECT);
        waitForPage(5);
        // The highlighted row starts on the first language, so one down picks index 1.
        assertEquals(1, GameScreen.languageIndex);
        MenuScreen menu = menu();
        assertEquals("Son", menu.labels[19][5].toString());
        assertEquals("Jouer la musique ?", menu.labels[20][5].toString());
        // a line with one column serves every language
        assertEquals("OK", menu.labels[21][2].toString());
        assertEquals("http://localhost:8080/buy/fr", GameScreen.replayUrl);
    }
}
