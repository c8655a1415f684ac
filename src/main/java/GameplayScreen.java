import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the gameplay, which this code does not hold: it shows the level it was started
 * with (labelled as level select labels it) and the score. Select ends the level and adds a plain
 * amount to the score; back opens the pause menu.
 */
public final class GameplayScreen extends Screen
{
    public boolean refreshOnShow;

    private StringBuffer text = new StringBuffer();

    public GameplayScreen(byte level)
    {
        levelIndex = level;
    }

    public final void load()
    {
        String code = activeLevelCodes[levelIndex];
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
    }

    public final void update()
    {
        if (wasPressed(256) | wasPressed(0x10000))
        {
            score += 1000;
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
        int labelLength = text.length();
        text.append(score);
        font.drawText(graphics, text, originX + (panelWidth >> 1), originY + (panelHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
        text.setLength(labelLength);
    }

    public final void release()
    {
    }
}
