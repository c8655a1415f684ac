import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Stand-in for the gameplay, which this code does not hold: it shows the level it was started
 * with (labelled as level select labels it) and the score. Started from level select, a tutorial
 * level opens the tutorial page and a special level the story first. Select ends the level: the
 * score page adds a plain amount to the score. Back opens the pause menu.
 */
public final class GameplayScreen extends Screen
{
    public boolean refreshOnShow;

    private StringBuffer text = new StringBuffer();
    private byte introPage;

    public GameplayScreen(byte level)
    {
        levelIndex = level;
        // Entered from level select, not on the menu's return to the game: the level's page first.
        if (!((MenuScreen2) screen).menu.quitRequested)
        {
            char type = activeLevelCodes[level].charAt(0);
            // Only a code starting with 't' (page 14) or 's' (page 20) has an intro page. 0 means
            // none.
            introPage = (byte) (type == 't' ? 14 : type == 's' ? 20 : 0);
        }
    }

    public final void load()
    {
        String code = activeLevelCodes[levelIndex];
        // The type letter is dropped from t, s and e codes, and plain codes are kept whole. With
        // levelTypes[0] "Tutorial ", "t1" gives "Tutorial 1".
        if (code.charAt(0) == 't')
        {
            text.append(levelTypes[0]).append(code.substring(1));
        }
        else if (code.charAt(0) == 's')
        {
            text.append(levelTypes[2]).append(code.substring(1));
        }
        else if (code.charAt(0) == 'e')
        {
            text.append(levelTypes[3]).append(code.substring(1));
        }
        else
        {
            text.append(levelTypes[1]).append(code);
        }
        text.append('\n');
        if (introPage != 0)
        {
            gameLoop.showMenuScreen(introPage);
        }
    }

    public final void update()
    {
        if (wasPressed(GameCanvas.FIRE_PRESSED) | wasPressed(0x10000))
        {
            // The cast below relies on showMenuScreen having made screen a MenuScreen2. The score
            // page then adds 5000.
            gameLoop.showMenuScreen((byte) 25);
            ((MenuScreen2) screen).menu.startScoreAnimation(25, 5000, (short) 1);
        }
        else if (wasPressed(0x20000))
        {
            gameLoop.showMenuScreen((byte) 8);
        }
    }

    public final void paint(Graphics graphics)
    {
        graphics.setClip(originX, originY, panelWidth, panelHeight);
        graphics.setColor(backgroundColor);
        graphics.fillRect(originX, originY, panelWidth, panelHeight);
        // The score is appended for this frame only and cut off again, so the label built in load
        // is kept.
        int labelLength = text.length();
        text.append(score);
        font.drawText(graphics, text, originX + (panelWidth >> 1), originY + (panelHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
        text.setLength(labelLength);
    }

    public final void release()
    {
    }
}
