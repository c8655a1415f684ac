/*
 * Checks level select movement: up and down step one code, right and left jump ten, and a move
 * past either end stops at the first or last code.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LevelSelectTest extends MidletHarness
{
    @Test
    public void rowsMoveJumpAndSnapToTheEnds() throws Exception
    {
        startShipped();
        toMainMenu(BACK);
        press(SELECT);
        waitForPage(11);
        assertEquals(5, menu().itemCount);
        // Selection plus 3 is the index into the twelve codes, so -3 is the first code and 8 the
        // last.
        assertEquals(-3, menu().selection);
        assertEquals("Tutorial ", GameScreen.levelTypes[0].toString());
        press(UP);
        assertEquals(-3, menu().selection);
        press(DOWN);
        waitFor("second code", () -> menu().selection == -2);
        // 12 demo codes: a jump of ten would pass the end, so right snaps to the last code
        press(RIGHT);
        waitFor("last code", () -> menu().selection == 8);
        press(DOWN);
        assertEquals(8, menu().selection);
        // From 8, ten back lands on -2 without snapping.
        press(LEFT);
        waitFor("ten back", () -> menu().selection == -2);
        press(DOWN);
        press(DOWN);
        waitFor("centre code 3", () -> menu().selection == 0);
        press(LEFT);
        waitFor("first code", () -> menu().selection == -3);
        press(BACK);
        waitForPage(0);
    }
}
