import javax.microedition.lcdui.Graphics;

/**
 * A screen that the game loop loads, updates and paints: the menu or the level.
 */
public abstract class Screen extends GameScreen
{
    public boolean skipFrame;
    public boolean paused;

    /**
     * GameScreen.unloadScreens calls release before dropping the screen.
     */
    public abstract void load();

    public abstract void update();

    public abstract void paint(Graphics graphics);

    public abstract void release();

    public void requestSkipFrame()
    {
        skipFrame = true;
    }
}
