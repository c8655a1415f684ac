/*
 * Runs the main menu screen: load shows a splash on the first load, loads the menu background,
 * images and music, builds the MenuScreen that holds the menu logic, and scales the layout from a
 * design resolution to the panel once per instance. Each update reads the keys, then either
 * consumes the first input after a state change, waits for a key while a skip-frame request is
 * active, or forwards to the menu. A quit request from the menu switches to the game on the next
 * update. paint draws a progress bar while loading is partway, otherwise the background with the
 * menu centred on the panel.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MenuScreen2 extends Screen
{
    /**
     * Written directly by GameLoop before load and by setState; update keeps music from starting
     * in states 40, 2 and 42.
     */
    public byte screenState;
    private byte savedState;
    private int designWidth;
    private int designHeight;
    private int buttonWidth;
    private int buttonHeight;
    private int[] layoutSizes;
    private boolean scaled;
    private int[][] menuLayout;
    private int margin;
    /**
     * Set by every state change and cleared by the next update, which then ignores all input for
     * that one update.
     */
    private boolean inputBlocked;
    /**
     * Copied from menu.quitRequested after each menu update and acted on at the start of the
     * following update.
     */
    private boolean pendingAction;
    public MenuScreen menu;

    public MenuScreen2()
    {
        // sizes at the design resolution, scaled to the screen in scaleLayout()
        designWidth = 1760;
        designHeight = 2080;

        buttonWidth = 200;
        buttonHeight = 380;

        layoutSizes = new int[]
        {
            1200, 300
        };

        scaled = false;
        // Only column 0 of each row is scaled, and adjustLayout may change row 0.
        menuLayout = new int[][]
        {
            {
                1900, 5, 0
            },
            {
                1400, 2, 7
            },
            {
                1400, 5, 0
            },
            {
                1600, 2, 13
            },
            {
                800, 6, 15
            },
            {
                800, 3, 18
            },
        };

        margin = 50;
        String[] languages = new String[]
        {
            "english", "français", "italiano", "deutsch", "español"
        };

        inputBlocked = false;
        String[][] buttonLabels = new String[][]
        {
            {
                "select", "exit"
            }, // english
            {
                "sélect.", "retour"
            }, // french
            {
                "seleziona", "ind."
            }, // italian
            {
                "wählen", "zurück"
            }, // german
            {
                "seleccionar", "volver"
            }, // spanish

        };
    }

    public final void load()
    {
        // progress 0 keeps paint out of the progress-bar branch, which needs progress strictly
        // between 0 and progressMax.
        GameScreen.progressMax = 5;
        GameScreen.progress = 0;
        // firstLoad is cleared only after the menu is built below, so both checks in this method
        // see the same value.
        if (firstLoad)
        {
            try
            {
                background = Image.createImage("/operator.png");
            }
            catch (Exception e)
            {
                System.out.println("Screen Size Exception");
            }
            initLayout();
            // showSplash clears background and loads the image from the path again itself, so
            // after it returns background stays null until menuscreen.png is loaded.
            showSplash("/operator.png");

            System.gc();
            Thread.yield();
            System.gc();

            background = null;

            System.gc();
            Thread.yield();
            System.gc();

            try
            {
                background = Image.createImage("/menuscreen.png");
            }
            catch (IOException error)
            {
                error.printStackTrace();
            }
        }
        else
        {
            System.gc();
            Thread.yield();
            System.gc();
            background = null;
            System.gc();
            Thread.yield();
            System.gc();

            try
            {
                background = Image.createImage("/menuscreen.png");
            }
            catch (IOException error)
            {
                error.printStackTrace();
            }
        }

        loadImages();
        loadTracks("/m", 1);

        GameLoop.pollEvents();
        if (firstLoad)
        {
            // The first menu always starts in state 10; later menus resume in screenState, as set
            // by GameLoop before load.
            menu = new MenuScreen("menu", 10, true);
            firstLoad = false;
            System.gc();
            Thread.yield();
            System.gc();
        }
        else
        {
            menu = new MenuScreen("menu", screenState, false);
            // Music restarts on return to the menu only when musicEnabled is 1.
            if (midiPlayer.musicEnabled == 1)
            {
                playTrack(0);
            }
            System.gc();
            Thread.yield();
            System.gc();
        }
        GameLoop.pollEvents();
        GameLoop.pollEvents();
        // scaled starts false in each new instance, so each MenuScreen2 divides its freshly
        // constructed design values exactly once.
        if (!scaled)
        {
            scaleLayout();
            // adjustLayout works on row 0, so it runs after scaleLayout, and once like it; it
            // subtracts unscaled config.x from an already-scaled size.
            adjustLayout();
        }
    }

    public final void release()
    {
        background = null;
        System.gc();
        Thread.yield();
        System.gc();
    }

    /**
     * Applied once, on the load that scales the layout.
     */
    private void adjustLayout()
    {
        // touch screens get an extra entry in the first menu
        if (hasTouch && isActive && mode != 3)
        {
            menuLayout[0][1] = 6;
            menuLayout[0][0] -= config.x;
        }
        GameLoop.pollEvents();
    }

    public final void update()
    {
        GameLoop.pollEvents();

        if (screenState != 40 && screenState != 2
                && screenState != 42 && !skipFrame)
        {
            playTrack(0);
        }

        boolean btnRight = isKeyDown(GameCanvas.RIGHT_PRESSED);
        boolean btnLeft = isKeyDown(GameCanvas.LEFT_PRESSED);
        boolean btnUp = isKeyDown(GameCanvas.UP_PRESSED);
        boolean btnDown = isKeyDown(GameCanvas.DOWN_PRESSED);
        boolean btnSelect = isKeyDown(GameCanvas.FIRE_PRESSED)
                || isKeyDown(0x10000);
        boolean btnBack = isKeyDown(0x20000);

        // The 9 and # keys are kept from counting as the fire / 0x10000 key.
        if (view.lastKeyPressed == Canvas.KEY_NUM9
                || view.lastKeyPressed == Canvas.KEY_POUND)
        {
            btnSelect = false;
        }

        // The update right after setState returns here, before the pending action, the skip
        // handling or the menu run.
        if (inputBlocked)
        {
            inputBlocked = false;
            return;
        }
        // The quit flag read at the end of the previous update switches to the game here, one
        // update after the menu set it.
        if (pendingAction)
        {
            pendingAction = false;
            applyPendingAction();
        }

        // While a skip is requested the menu is frozen: a direction, select, back or raw key press
        // clears it, restarts track 0 and drops the left/right flags; with no key, this update
        // ends here.
        if (skipFrame)
        {
            // any key press ends the skipped state
            if (btnRight || btnLeft || btnUp || btnDown || btnSelect ||
                    btnBack || view.lastKeyPressed != 0)
            {
                if (skipFrame)
                {
                    skipFrame = false;
                    playTrack(0);
                    view.leftPressed = false;
                    view.rightPressed = false;
                }
            }
            if (skipFrame)
            {
                return;
            }
        }

        menu.update();
        pendingAction = menu.quitRequested;
    }

    /**
     * The menu's "return to the game" (state -1) goes back to the level that was left.
     */
    private void applyPendingAction()
    {
        gameLoop.showGameScreen(levelIndex);
    }

    public final void setState(byte nextState)
    {
        this.screenState = nextState;
        inputBlocked = true;

        // The state is stored and input blocked before the handler runs, so a nested setState from
        // handleState overwrites both.
        handleState(screenState);
    }

    private void handleState(int nextState)
    {
        switch (nextState)
        {

            // Turns the -1 command into state 2 through a nested setState; state 2 matches no
            // case, so the recursion stops there.
            case -1:
                inputBlocked = true;
                setState((byte) 2);
                System.gc();
                Thread.yield();
                return;

            case 40:
                return;

            case 62:
                return;

            // Restores savedState only when isActive is false; otherwise the state stays 127.
            case 127:
                if (!isActive)
                {
                    setState(savedState);
                }
                break;
        }
    }

    /**
     * Plays the given music track.
     *
     * @param track - index of the track
     */
    private static void playTrack(int track)
    {
        midiPlayer.play(track, -1);
    }

    public final void paint(Graphics graphics)
    {
        if (progress < progressMax && progress > 0)
        {
            // Integer percentage, e.g. progress 2 of progressMax 5 draws 40.
            drawProgress(graphics, progress * 100
                    / progressMax);
        }
        else
        {

            graphics.setClip(originX, originY, panelWidth, panelHeight);
            graphics.setColor(backgroundColor);

            // The story page lets the menu background go (MenuScreen, state 20).
            if (background != null)
            {
                // Anchor 0 puts the image's top-left at the panel origin; the menu is then drawn
                // around the panel centre, half the width and height from the origin.
                graphics.drawImage(background, originX, originY, 0);
            }

            menu.paintScreen(graphics, originX + (panelWidth >> 1),
                    originY + (panelHeight >> 1));
        }
    }

    private void scaleLayout()
    {
        // divisors from the design resolution to the screen, rounded to nearest
        int hdiv = designWidth / panelWidth;
        int vdiv = designHeight / panelHeight;
        // Example with a 240 by 320 panel: 1760/240 is 7 remainder 80, below 120, so hdiv stays 7;
        // 2080/320 is 6 remainder 160, not below 160, so vdiv becomes 7. A panel more than about
        // twice the design size gives a divisor of 0, and the divisions below throw
        // ArithmeticException.
        if (designWidth % panelWidth >= panelWidth / 2)
        {
            hdiv++;
        }
        if (designHeight % panelHeight >= panelHeight / 2)
        {
            vdiv++;
        }

        // With vdiv 7, row 0 goes from 1900 to 271, buttonHeight from 380 to 54, layoutSizes to
        // 171 and 42 and margin to 7; buttonWidth uses hdiv, so with hdiv 7 it goes from 200 to
        // 28.
        for (int i = 0; i < menuLayout.length; i++)
        {
            menuLayout[i][0] /= vdiv;
        }
        buttonWidth /= hdiv;
        buttonHeight /= vdiv;

        layoutSizes[0] /= vdiv;
        layoutSizes[1] /= vdiv;

        margin /= vdiv;

        scaled = true;
    }

    public final void requestSkipFrame()
    {
        // Freezes menu updates until update sees a key press.
        skipFrame = true;
    }


    private static void showSplash(String path)
    {

        // The previous background is dropped and collection requested before the new image is
        // created.
        background = null;
        System.gc();
        Thread.yield();
        System.gc();
        try
        {

            background = Image.createImage(path);

            view.graphics.setColor(0);
            view.graphics.fillRect(originX, originY, panelWidth, panelHeight);
            view.graphics.drawImage(background, originX + (panelWidth >> 1), originY + (panelHeight >> 1),
                    Graphics.VCENTER | Graphics.HCENTER);

            view.flushGraphics();
            // The splash stays on screen for one second; any exception from loading, drawing or
            // sleeping is only printed.
            Thread.sleep(1000);

            background = null;
            System.gc();
            Thread.yield();
            System.gc();
        }
        catch (Exception e)
        {
            System.out.println("Exception Showing Splash Screen" + e);
        }
    }
}
