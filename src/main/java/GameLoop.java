/*
 * Drives the game: run shows a splash image, opens the menu, then loops at a fixed frame period,
 * updating the current screen twice per frame, painting it and sleeping off the rest of the
 * period. showGameScreen and showMenuScreen swap which of the two screen objects is current,
 * releasing the other and loading the new one. refresh flushes the display after optionally asking
 * the shown screen to skip frames. startThread must run first to set running; stopThread clears
 * it, and the loop exits at its next check.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameLoop extends GameScreen implements Runnable
{
    private MenuScreen2 menuScreen;
    private Screen gameScreen;
    private boolean running;
    private boolean paused;
    /**
     * Counts exceptions that ended the frame loop; with maxErrors left at 0, the first one already
     * takes the shutdown branch.
     */
    private int errorCount = 0;
    private int maxErrors = 0;
    public static int frameDelayMs = 60;
    /**
     * Holds how far the last frame ran past frameDelayMs; it is reset to 0 at the start of each
     * frame that has a screen and grows only once loading is finished (progress equals
     * progressMax).
     */
    public static int frameLag = 0 - GameLoop.frameDelayMs;

    /**
     * When set, the next frame is updated but neither painted nor timed; the loop clears it so
     * only one frame is skipped.
     */
    private static boolean skipPaint;

    public GameLoop()
    {
        gameLoop = this;

    }

    public final void startThread() throws Exception
    {
        running = true;
        new Thread(this).start();
    }

    public final void stopThread()
    {
        dispose();
        unloadScreens();
        midiPlayer.stop();
        running = false;
    }

    public final void run()
    {
        System.out.println("prprpr");
        try
        {
            // The result is discarded; a failure only prints, so the splash below still runs.
            Image.createImage("/a.png");
        }
        catch (IOException error)
        {
            System.out.println("oopopop");
        }
        System.out.println("apapap");
        try
        {
            System.out.println("blah");
            background = Image.createImage("/operator.png");

            view.graphics.setColor(0);
            view.graphics.fillRect(0, 0, view.getWidth(), view.getHeight());
            view.graphics.drawImage(background, view.getWidth()/2, view.getHeight()/2,
                    Graphics.VCENTER | Graphics.HCENTER);
            view.flushGraphics();
            System.gc();

            Thread.sleep(2000);
            System.out.println("showmenu?");
            this.showMenuScreen((byte) (-1));
        }
        catch (Exception e)
        {
        }
        // Reached even if the splash step failed, because its catch is empty.
        try
        {
            while (running)
            {

                while (paused)
                {
                    try
                    {
                        Thread.sleep(300);
                    }
                    catch (InterruptedException e)
                    {
                    }
                }


                // Retried every frame while no track is loaded, since play returns without
                // changing currentTrack when music is disabled or muted.
                if (midiPlayer.currentTrack == -1 && !paused)
                {
                    midiPlayer.play(1, -1);
                }

                long ctime = System.currentTimeMillis();

                if (screen != null)
                {
                    frameLag = 0;
                    updateGame();
                    frameCount++;

                    if (!running)
                    {
                        return;
                    }  // Game is shutting down!

                    if (skipPaint)
                    {
                        skipPaint = false;
                        continue;
                    }
                    screen.paint(view.graphics);
                    view.flushGraphics();
                }

                long dt;
                // Example: if update and paint took 20 ms the thread sleeps 40 ms; if they took 75
                // ms it does not sleep and, once loading is done, frameLag grows by 15.
                if ((dt = (System.currentTimeMillis() - ctime))
                        < frameDelayMs)
                {
                    Thread.sleep(frameDelayMs - dt);
                }
                else if (progress == progressMax)
                {
                    frameLag += (int) (dt - frameDelayMs);
                }
            }
        }
        catch (Exception e)
        {
            // The catch lies outside the while loop, so run returns after it whichever branch is
            // taken.
            errorCount++;
            if (errorCount < maxErrors)
            {  // Ignored!
                try
                {
                    Thread.sleep(100);
                }
                catch (Exception e1)
                {
                }
            }
            else
            {  // Abort application
                appHost.shutdown();
            }
        }
    }

    private void updateGame()
    {
        // The pre-decrement gives exactly two passes (updatesLeft 1, then 0), each after a 5 ms
        // sleep, and stops early once running turns false.
        for (int updatesLeft = 2; --updatesLeft >= 0 && running;)
        {
            try
            {
                Thread.sleep(5);
            }
            catch (Exception x)
            {
            }
            updateCount++;
            processInput();
            screen.update();

            view.leftPressed = false;
            view.rightPressed = false;
            // Key codes are cleared only once the last pressed key has also been released, so a
            // held key stays visible to the next update.
            if (view.lastKeyPressed == view.lastKeyReleased)
            {
                view.lastKeyPressed = 0;
                view.lastKeyReleased = 0;
            }
        }
    }

    /**
     * When forced, asks the shown game or menu screen to skip frames,
     * then flushes the display.
     */
    public final void refresh(boolean force)
    {
        // The cast below holds because showGameScreen only ever stores a GameplayScreen; when a
        // game screen exists but refreshOnShow is false, the menu screen is not considered.
        if (!force || gameScreen == null)
        {
            if (!force || menuScreen == null)
            {
                ;
            }
            else if (screen == menuScreen)
            {
                screen.requestSkipFrame();
            }
        }
        else if (((GameplayScreen) gameScreen).refreshOnShow)
        {
            if (screen == gameScreen)
            {
                screen.requestSkipFrame();
            }
        }

        view.flushGraphics();
    }

    public final void showGameScreen(int levelId)
    {
        if (menuScreen != null)
        {
            menuScreen.release();
            menuScreen = null;

        }

        // The byte cast keeps only the low 8 bits of levelId, so values outside -128..127 wrap.
        gameScreen = new GameplayScreen((byte) levelId);
        setScreen(gameScreen);
        System.gc();
        Thread.yield();
        System.gc();

        screen.load();

        System.gc();
        Thread.yield();
        System.gc();
    }

    public final void showMenuScreen(byte command)
    {
        System.out.println("blahhmm");
        midiPlayer.stop();
        setScreen(menuScreen);

        if (gameScreen != null)
        {
            gameScreen.release();
            gameScreen = null;
        }

        System.gc();
        Thread.yield();
        System.gc();
        System.out.println("blahhmm");
        // A fresh MenuScreen2 is built on each call, so its layout is scaled again from the design
        // values.
        menuScreen = new MenuScreen2();
        System.out.println("blahhmm");
        setScreen(menuScreen);
        // screenState must be set before load, which passes it to the MenuScreen it creates on
        // every load after the first; setState then runs the state handler.
        menuScreen.screenState = command;

        menuScreen.load();
        menuScreen.setState(command);
        System.gc();
        Thread.yield();
        System.gc();
    }
}
