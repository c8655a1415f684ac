import javax.microedition.lcdui.Graphics;

/**
 * Plays one animation of a SpriteSheet, once or looping; each frame lasts its delay in updates.
 * A new player stands finished on the first frame of the first animation.
 */
public final class MenuAnimation
{
    public int animGroup = 0;
    public int animIndex = 0;

    private SpriteSheet sheet;
    private boolean looping;
    private boolean finished = true;
    private int ticks;

    public MenuAnimation(SpriteSheet sheet)
    {
        this.sheet = sheet;
    }

    public final void play(String name)
    {
        animGroup = sheet.findNameIndex(name);
        // reset marks the player finished, so finished is cleared after it.
        reset();
        looping = false;
        finished = false;
    }

    public final void loop(String name)
    {
        play(name);
        // Set after play, which clears looping.
        looping = true;
    }

    /**
     * Back to the first frame, stopped.
     */
    public final void reset()
    {
        animIndex = 0;
        ticks = 0;
        finished = true;
    }

    public final void update()
    {
        // ticks is raised before the compare, so a frame with delay 3 shows for 3 updates. A delay
        // of 0 or 1 advances every update.
        if (finished || ++ticks < sheet.getFrameDelay(animGroup, animIndex))
        {
            return;
        }
        ticks = 0;
        if (animIndex + 1 < sheet.getFrameCount(animGroup))
        {
            animIndex++;
        }
        else if (looping)
        {
            animIndex = 0;
        }
        else
        {
            // A one-shot animation stays on its last frame.
            finished = true;
        }
    }

    public final boolean isFinished()
    {
        return finished;
    }

    public final void draw(Graphics g, int x, int y)
    {
        sheet.drawFrame(g, animGroup, animIndex, x, y);
    }
}
