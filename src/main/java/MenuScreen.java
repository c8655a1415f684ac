/*
 * Runs a MIDP game's menus as a state machine: the int state picks the screen shown, and most
 * screen changes go through exitToState. exitToState plays the exit sequence of the screen being
 * left and records targetState. update then plays the target's entry sequence and its idle
 * sequence before it reads input again. paintScreen builds each frame from named regions ("title",
 * "question", "textbox", "item1" and so on) in the current frame of the loaded archive, so the
 * layout follows the animation. loadLanguage loads the localised text, and application properties
 * decide demo mode, the external link and which buy entries appear. Painting and input share the
 * drawBuffer scratch buffer and the score table, name-entry and timing fields.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * One instance drives one menu archive. state, targetState and transitioning together record where
 * it is in the screen sequence.
 */
public final class MenuScreen extends GameScreen {
    /**
     * Non-negative values index label rows and select the screen in every switch. -2 and -3 are
     * the opening splash, -4 is the step after it, and -1 hands control back to the game. Only the
     * constructor and update assign it.
     */
    public int state = 0; //is set to target when complete
    /**
     * exitToState writes this destination. While it differs from state, update waits for the
     * running animation to finish before it switches.
     */
    public int targetState = 0; //init to Main
    /**
     * While true, update runs only the animation steps and ignores input, and paintButtonHints
     * draws nothing. The last step of the transition clears it.
     */
    public boolean transitioning = false; //if the menu is currently being animated
    /**
     * One-based index of the highlighted item. In level select it is an offset that starts at -3
     * instead, and item i shows level code i + selection.
     */
    public int selection = 1;

    /**
     * Indexes the text rows of the multi-page screens. update advances it each time the story,
     * puzzler or genie-puzzler screen is left.
     */
    public int page = 0;
    /**
     * Number of text lines scrolled. Painting shifts the text up by this many line heights.
     */
    public int scrollOffset = 0;
    /**
     * Largest allowed scrollOffset. Painting recomputes it, so input uses the value from the
     * latest frame.
     */
    public int scrollMax = 0;

    public String menuName;
    /**
     * Number of item regions in the current frame, counted again at the start of each update.
     */
    public int itemCount = 0;
    /**
     * Column used for the title, question and hint rows. computeTitleIndex derives it from state
     * on every paint.
     */
    public int titleIndex = 0;
    /**
     * Set when a transition to state -1 completes.
     */
    public boolean quitRequested = false;
    /**
     * Set only when the trial screen is confirmed, just before it leaves to -1.
     */
    public boolean clearOnExit = false;
    /**
     * Set when the score screen is confirmed after the count is complete. While state is -1 it
     * makes paintScreen draw labels[24][0] over the background.
     */
    public boolean finished = false;

    /**
     * Supplies every named region and sprite for the current menu, and every animation player
     * reads from it.
     */
    public SpriteSheet menuArchive = null;

    /**
     * Plays the screen's entry, idle and exit sequences. Its current group and frame decide which
     * regions findRegion returns.
     */
    public MenuAnimation mainPlayer = null;
    /**
     * Draws the highlight behind the selected item and plays the move sequences when the selection
     * changes.
     */
    public MenuAnimation buttonPlayer = null;

    /**
     * Arrow players for paging and scrolling. Each arrow is drawn only when a move in that
     * direction is possible.
     */
    public MenuAnimation leftArrow = null;
    public MenuAnimation rightArrow = null;
    public MenuAnimation upArrow = null;
    public MenuAnimation downArrow = null;

    /**
     * Item labels are indexed by state. Fixed rows hold the shared text: 19 titles, 20 questions,
     * 21 and 22 the left and right hints, 23 the two toggle words and 24 a closing line.
     * loadLanguage replaces each row with the array read from the resource, so the inner size of
     * 11 is not kept.
     */
    public StringBuffer[][] labels = new StringBuffer[25][11];
    /**
     * Index 0 replaces the first title in demo mode, 1 replaces the fourth main item label, 2 is
     * the no-link error question and 3 replaces the last help page.
     */
    public StringBuffer[] demoTexts = new StringBuffer[4];
    public StringBuffer[][] helpTexts = new StringBuffer[2][3];
    public StringBuffer[][] storyTexts = new StringBuffer[2][5];
    public StringBuffer[][] tutorialTexts = new StringBuffer[2][5];
    public StringBuffer[][] aboutTexts = new StringBuffer[2][4];
    //0: Text
    //1: Title

    public StringBuffer drawBuffer = new StringBuffer();
    /**
     * The slot layout, cursor, emptiness check and score-table copy all loop over this count, so
     * nameChars must hold at least this many bytes.
     */
    public short nameLength = 6;
    /**
     * One byte per letter slot, and 0 marks an empty slot.
     */
    public byte[] nameChars = {0, 0, 0, 0, 0, 0, 0};
    /**
     * Horizontal spacing between name slots, in pixels.
     */
    private int charWidth = 12;
    /**
     * Listed in the order of languageIndex values 0 to 4, which also select the property suffixes
     * in loadLanguage.
     */
    private String[] languageNames = {"english", "fran\u00e7ais", "italiano", "deutsch", "espa\u00f1ol"};

    /**
     * Multi-tap letter groups indexed by digit minus one, so key 2 gives ABC and key 1 gives no
     * letters.
     */
    private static final String[] KEY_LETTERS = {"", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};
    /**
     * Letter currently offered for the slot at repeatIndex. Repeated presses of the same key cycle
     * it.
     */
    private char pendingChar;
    /**
     * Flips on every name-entry update. The cursor slot's underscore is drawn only while it is
     * true.
     */
    private boolean cursorBlink = false;
    /**
     * Slot whose underscore blinks.
     */
    private short cursorIndex = 0;

    /**
     * Points to add, set by startScoreAnimation. scoreStart holds the score at that moment, and
     * updateScore counts score towards scoreStart + scoreTarget.
     */
    public long scoreTarget;
    public long scoreStart;
    public short multiplier;

    private String version;

    /**
     * Lets loadLanguage skip updating lastText on its first call.
     */
    public boolean firstRun = true;


    /**
     * Outer clip rectangle passed to every drawClipped call in this class. loadMenu sets it to the
     * panel.
     */
    public int viewX, viewY, viewW, viewH;

    /**
     * Reads the demo and buy settings from application properties, loads the archive and texts for
     * menuName, and starts a transition to startState that begins with the splash.
     */
    public MenuScreen(String menuName, int startState, boolean displayBackground) {
        String demo = appHost.getAppProperty("HO-Demo");
        // A missing or empty HO-Demo property means demo mode. Only a value equal to the fixed
        // token after trimming turns demo mode off.
        if (demo == null || demo.length() == 0) {
            demoMode = true;
        } else {
            if (demo.trim().compareTo("DEADBEEFED") == 0) {
                demoMode = false;
            } else {
                demoMode = true;
            }
        }
        // Demo mode swaps in the demo level codes, which paintItems and level select then read.
        if (demoMode) {
            activeLevelCodes = demoLevelCodes;
        }

        String buy = appHost.getAppProperty("HO-BuySetup");
        linkEnabled = true;
        buyFlags = 0;
        // An empty or missing HO-BuySetup turns the link off and leaves buyFlags at 0.
        if (buy == null || buy.length() == 0) {
            linkEnabled = false;
        } else {
            // Each case-insensitive occurrence of "menu" adds 1 and each "exit" adds 2, so "menu
            // exit" gives 3 and "menu menu" gives 2. The value 1 or 3 shows the buy item on the
            // main menu, and 2 or 3 enables the buy action on the end splash. The bound length
            // minus 3 makes every tested window four characters long.
            for (int i = 0; i < buy.trim().length() - 3; i++) {
                if (buy.trim().regionMatches(true, i, "menu", 0, 4)) {
                    buyFlags++;
                } else if (buy.trim().regionMatches(true, i, "exit", 0, 4)) {
                    buyFlags += 2;
                }
            }
        }

        // Starting at -2 makes update play the splash sequence. Starting at -3 skips playing it,
        // and update moves on as soon as mainPlayer reports finished.
        if (displayBackground) {
            state = -2;
        } else {
            state = -3;
        }
        // loadMenu creates the players that update and paintScreen use, and it sets selection to
        // 1.
        loadMenu(menuName);
        targetState = startState;
        transitioning = true;
    }

    /**
     * Leaves menuArchive and every player null and loads no text.
     */
    public MenuScreen() {

    }

    /**
     * Loads the archive "/name.csa3", the texts for the current language and all animation
     * players. The archive and the main player are each retried once after an OutOfMemoryError.
     */
    private void loadMenu(String name) {
        GameLoop.suspend();

        menuName = name;

        try {
            try {
                // On OutOfMemoryError it collects twice with a yield and a 100 ms pause, then
                // tries once more. A second OutOfMemoryError is not an Exception, so it leaves
                // this method. Any other exception is only printed, and menuArchive keeps its
                // earlier value.
                menuArchive = new SpriteSheet("/" + name + ".csa3");
            } catch (OutOfMemoryError e) {
                System.gc();
                Thread.yield();
                System.gc();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                menuArchive = new SpriteSheet("/" + name + ".csa3");
            }
        } catch (Exception e) {
            System.out.println("Error Loading menu " + name + "\n" + e);
        }

        GameLoop.suspend();

        // loadLanguage builds its resource paths from menuName, which is set above.
        loadLanguage(languageIndex);

        // Same retry as for the archive. A second failure propagates.
        try {
            mainPlayer = new MenuAnimation(menuArchive);
        } catch (OutOfMemoryError e) {
            System.out.println("OOM Error, retrying");

            System.gc();
            Thread.yield();
            System.gc();
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            mainPlayer = new MenuAnimation(menuArchive);

            System.out.println("succeded");
        }
        // Each arrow player and the button player selects its fixed sequence and is reset at once.
        leftArrow = new MenuAnimation(menuArchive);
        rightArrow = new MenuAnimation(menuArchive);
        upArrow = new MenuAnimation(menuArchive);
        downArrow = new MenuAnimation(menuArchive);
        leftArrow.play("leftarrow");
        leftArrow.reset();
        rightArrow.play("rightarrow");
        rightArrow.reset();
        upArrow.play("uparrow");
        upArrow.reset();
        downArrow.play("downarrow");
        downArrow.reset();

        buttonPlayer = new MenuAnimation(menuArchive);
        buttonPlayer.play("button");
        buttonPlayer.reset();

        // Selection restarts at the first item, and the clip rectangle covers the whole panel for
        // the new menu.
        selection = 1;
        setViewport(originX, originY, panelWidth, panelHeight);
        System.out.println("Loading Done");
    }

    /**
     * Draws the current state centred on centerX and centerY: the splash player during -3, the
     * saved background during -1, and the full layout for any state of 0 or more. States -2 and -4
     * draw nothing.
     */
    public final void paintScreen(Graphics g, int centerX, int centerY) {
        if (state == -3) {
            mainPlayer.draw(g, centerX, centerY);
        }
        if (state == -1) { //just return to last state w/o animation
            if (background != null)
                { g.drawImage(background, originX, originY, 0); }
            // Once the score screen has been confirmed, the closing line is drawn centred over the
            // background.
            if (finished) {
                drawBuffer.setLength(0);
                drawBuffer.append(labels[24][0]);
                drawLabel(g, drawBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER, font, normalFont, true);
            }
        } else if (state >= 0) { // state < 0 is in some kind of animation
            short[] viewRect = {0, 0, 0, 0};
            menuArchive.findRegion(mainPlayer.animGroup, mainPlayer.animIndex, "fullscreenpic", viewRect);
            paintFullscreenBackground(g, centerX, centerY);
            // The main animation is drawn clipped to its "clip" region. The clip then goes back to
            // the panel so the text and items drawn next are not cut.
            menuArchive.findRegion(mainPlayer.animGroup, mainPlayer.animIndex, "clip", viewRect);
            drawClipped(g, centerX + viewRect[0], centerY + viewRect[1], viewRect[2], viewRect[3], viewX, viewY, viewW, viewH);
            mainPlayer.draw(g, centerX, centerY);
            drawClipped(g, originX, originY, panelWidth, panelHeight, viewX, viewY, viewW, viewH);
            if (state == 25) {
                paintScoreAndWelldone(g, centerX, centerY);
            }
            // Must run before the logo, title, text box and hint painters, which index rows by
            // titleIndex.
            computeTitleIndex();
            paintLogo(g, centerX, centerY);
            paintTitleAndQuestion(g, centerX, centerY);
            paintTextBox(g, centerX, centerY);
            paintItems(g, centerX, centerY);
            loadSparkleBox();
            paintButtonHints(g);
        }
    }

    /**
     * The score page shows the well-done texts and the counting score in the text box.
     */
    private void paintScoreAndWelldone(Graphics g, int centerX, int centerY) {
        // Each well-done line is followed by a newline, and the still-counting score comes last,
        // centred on the box's horizontal middle.
        short[] bounds = menuArchive.findRegion(mainPlayer.animGroup, mainPlayer.animIndex, "textbox", null);
        if (bounds != null) {
            drawBuffer.setLength(0);
            for (int i = 0; i < welldoneTexts.length; i++) {
                drawBuffer.append(welldoneTexts[i]).append('\n');
            }
            drawBuffer.append(score);
            TextDrawer.drawText(g, drawBuffer, centerX + bounds[0] + (bounds[2] >> 1), centerY + bounds[1], Graphics.HCENTER);
        }
    }

    /**
     * Titles normally use the state's own column. Pause help reuses column 3, the story and score
     * screens share 14, state 26 uses 18 and state 27 uses 2.
     */
    private void computeTitleIndex() {
        titleIndex = state;
        switch (state) {
            //rewrite titleIndex
            case 19:
                titleIndex = 3;
                break;
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                titleIndex = 14;
                break;
            case 26: //Error—no link
                titleIndex = 18;
                break;
            case 27:
                titleIndex = 2;
                break;

        }
    }

	/**
	 * Draws sprite 3, frame 0 centred in the "logo" region, except on the help, pause, pause help,
	 * trial and tutorial screens. For a region at x 10, 100 wide, and a sprite 40 wide, the left
	 * edge is centerX + 10 + 50 - 20 = centerX + 40.
	 */
	private void paintLogo(Graphics g, int centerX, int centerY) {
		short[] bounds = null;
		if (
            ((bounds = menuArchive.findRegion(mainPlayer.animGroup, mainPlayer.animIndex, "logo", bounds)) != null) &&
            state != 19 && //help
            state != 8 && //pause
            state != 9 && //pause help
            state != 15 && //trial
            state != 14 //tutorial
        ) {
			menuArchive.drawSprite(g,3,0,
                    centerX + bounds[0] + (bounds[2] >> 1) - (menuArchive.getWidth(3, 0) >> 1),
                    centerY + bounds[1] + (bounds[3] >> 1) - (menuArchive.getHeight(3, 0) >> 1));
		}
	}

    /**
     * Each scrolling case draws the page title, clips to the box height and draws the wrapped text
     * shifted up by scrollOffset lines. It then stores the drawWrapped result minus the visible
     * rows as scrollMax and restores the panel clip. limit is the last page index that may show a
     * right arrow.
     */
    private void paintTextBox(Graphics g, int centerX, int centerY) {
        short[] bounds = null;
        int limit = 0;
        if (((bounds = menuArchive.findRegion(mainPlayer.animGroup, mainPlayer.animIndex, "textbox", bounds)) != null)) {
            switch (state) {
                case 2: //high scores
                case 27: //error
                    // Rows that fit: box height divided by the line height, rounded down.
                    int rows = bounds[3] / TextDrawer.lineHeight;
                    // The table is stored lowest first, so the loop walks down from the last entry
                    // after skipping scrollOffset entries. With 10 entries, 4 rows and
                    // scrollOffset 0 it draws entries 9 to 6. At scrollOffset 6 it draws 3 to 0.
                    // Names are left-aligned and scores are right-aligned to the box edge.
                    for (int i = highScoreNames.length - scrollOffset - 1, offset = 0; i >= highScoreNames.length - scrollOffset - rows; i--, offset += TextDrawer.lineHeight + 1) {
                        drawBuffer.setLength(0);
                        drawBuffer.append(highScores[i]);
                        TextDrawer.drawText(g, highScoreNames[i], centerX + (bounds[0]), centerY + (bounds[1] + offset), 0);
                        TextDrawer.drawText(g, drawBuffer, centerX + (bounds[0] + (bounds[2] - TextDrawer.getWidth(drawBuffer))), centerY + bounds[1] + offset, 0);
                    }
                    // The table has a fixed number of rows, so the scroll limit is that count
                    // minus the rows that fit. With 10 entries and 4 rows that gives 6.
                    scrollMax = highScores.length - bounds[3] / TextDrawer.lineHeight;
                    break;
                case 3: //instructions
                case 19: //instructions
                    TextDrawer.drawText(g, helpTexts[1][page], centerX + (bounds[0]) + (bounds[2] >> 1) - (TextDrawer.getWidth(helpTexts[1][page]) >> 1), centerY + (bounds[1]), 0);
                    rows = bounds[3] / TextDrawer.lineHeight;
                    drawClipped(g, originX, centerY + (bounds[1]), panelWidth, bounds[3], viewX, viewY, viewW, viewH);
                    scrollMax = TextDrawer.drawWrapped(g, helpTexts[0][page], centerX + (bounds[0]) + (bounds[2] >> 1), centerY + (bounds[1]) - scrollOffset * TextDrawer.lineHeight, bounds[2], Graphics.HCENTER) - rows;
                    // Without the link and the menu flag, the last help page, which names the buy
                    // entry, cannot be reached. handleScrollInput computes the same limit, and the
                    // two must stay in step.
                    if (linkEnabled && (buyFlags == 1 || buyFlags == 3)) {
                        limit = helpTexts[0].length - 1;
                    } else {
                        limit = helpTexts[0].length - 2;
                    }
                    drawClipped(g, originX, originY, panelWidth, panelHeight, viewX, viewY, viewW, viewH);
                    break;
                case 4:
                    TextDrawer.drawText(g, aboutTexts[1][page], centerX + (bounds[0]) + (bounds[2] >> 1) - (TextDrawer.getWidth(aboutTexts[1][page]) >> 1), centerY + (bounds[1]), 0);
                    rows = bounds[3] / TextDrawer.lineHeight;
                    drawClipped(g, originX, centerY + (bounds[1]), panelWidth, bounds[3], viewX, viewY, viewW, viewH);
                    scrollMax = TextDrawer.drawWrapped(g, aboutTexts[0][page], centerX + (bounds[0]) + (bounds[2] >> 1), centerY + (bounds[1]) - scrollOffset * TextDrawer.lineHeight, bounds[2], Graphics.HCENTER) - rows;
                    limit = aboutTexts[0].length - 1;
                    drawClipped(g, originX, originY, panelWidth, panelHeight, viewX, viewY, viewW, viewH);
                    break;
                case 12: //name
                    // The question from row 20 comes first, then a row of slots whose start lies
                    // nameLength / 2 slots left of the box centre. With 6 slots of 12 pixels, slot
                    // i starts at the centre minus 36 plus 12 times i.
                    TextDrawer.drawText(g, labels[20][state], centerX + (bounds[0]) + (bounds[2] >> 1) - (TextDrawer.getWidth(labels[20][state]) >> 1), centerY + (bounds[1]), 0);
                    for (int i = 0; i < nameLength; i++) {
                        // Only the cursor slot's underscore blinks. An entered letter is drawn
                        // over its underscore.
                        if (i != cursorIndex || cursorBlink) {
                            textCursor.drawChar(g, '_', centerX + bounds[0] + (bounds[2] >> 1) - (nameLength / 2) * charWidth + i * charWidth, centerY + bounds[1] + TextDrawer.lineHeight);
                        }
                        if (nameChars[i] != 0) {
                            drawBuffer.setLength(0);
                            drawBuffer.append((char) nameChars[i]);
                            textCursor.drawText(g, drawBuffer, centerX + bounds[0] + (bounds[2] >> 1) - (nameLength / 2) * charWidth + i * charWidth, centerY + bounds[1] + TextDrawer.lineHeight, 0);
                        }
                    }
                    break;
                case 14: //tutorial
                    TextDrawer.drawText(g, tutorialTexts[1][page], centerX + (bounds[0]) + (bounds[2] >> 1) - (TextDrawer.getWidth(tutorialTexts[1][page]) >> 1), centerY + (bounds[1]), 0);
                    rows = bounds[3] / TextDrawer.lineHeight;
                    drawClipped(g, originX, centerY + (bounds[1]), panelWidth, bounds[3], viewX, viewY, viewW, viewH);
                    scrollMax = TextDrawer.drawWrapped(g, tutorialTexts[0][page], centerX + (bounds[0]) + (bounds[2] >> 1), centerY + (bounds[1]) - scrollOffset * TextDrawer.lineHeight, bounds[2], Graphics.HCENTER) - rows;
                    limit = tutorialTexts[0].length - 1;
                    drawClipped(g, originX, originY, panelWidth, panelHeight, viewX, viewY, viewW, viewH);
                    break;
                case 20: //story
                case 21: //genie
                case 22: //puzzler
                case 23: //genie puzzler
                case 24: //geniebeach
                    TextDrawer.drawText(g, storyTexts[1][page], centerX + (bounds[0]) + (bounds[2] >> 1) - (TextDrawer.getWidth(storyTexts[1][page]) >> 1), centerY + (bounds[1]), 0);
                    rows = bounds[3] / TextDrawer.lineHeight;
                    drawClipped(g, originX, centerY + (bounds[1]), panelWidth, bounds[3], viewX, viewY, viewW, viewH);
                    scrollMax = TextDrawer.drawWrapped(g, storyTexts[0][page], centerX + (bounds[0]) + (bounds[2] >> 1), centerY + (bounds[1]) - scrollOffset * TextDrawer.lineHeight, bounds[2], Graphics.HCENTER) - rows;
                    limit = storyTexts[0].length - 1;
                    drawClipped(g, originX, originY, panelWidth, panelHeight, viewX, viewY, viewW, viewH);
                    break;
            }
            // Name entry shows no arrows. The story and tutorial screens get scroll arrows only,
            // because handleScrollInput gives them no paging.
            if (state != 12) {
                //draw page flipping things
                g.setColor(0xff0000);
                if (state != 14 &&
                    state != 20 &&
                    state != 21 &&
                    state != 22 &&
                    state != 23 &&
                    state != 24
                    ) {
                    // The left arrow sits just outside the box's left edge and the right arrow
                    // against its right edge. Each appears only when a page in that direction
                    // exists.
                    if (page > 0) {
                        short[] clipRects = {0, 0, 0, 0};
                        menuArchive.findRegion(leftArrow.animGroup, leftArrow.animIndex, "clip", clipRects);
                        leftArrow.draw(g, centerX + bounds[0] - clipRects[2], centerY + bounds[1]);
                    }
                    if (page < limit) {
                        short[] clipRects = {0, 0, 0, 0};
                        menuArchive.findRegion(rightArrow.animGroup, rightArrow.animIndex, "clip", clipRects);
                        rightArrow.draw(g, centerX + bounds[0] + bounds[2], centerY + bounds[1]);
                    }
                }
                // Scroll arrows are centred horizontally: the down arrow sits below the box, and
                // the up arrow sits above it by its own height.
                if (scrollOffset < scrollMax) {
                    short[] clipRects = {0, 0, 0, 0};
                    menuArchive.findRegion(downArrow.animGroup, downArrow.animIndex, "clip", clipRects);
                    downArrow.draw(g, centerX + bounds[0] + (bounds[2] >> 1) - (clipRects[2] >> 1), centerY + bounds[1] + bounds[3]);
                }
                if (scrollOffset > 0) {
                    short[] clipRects = {0, 0, 0, 0};
                    menuArchive.findRegion(upArrow.animGroup, upArrow.animIndex, "clip", clipRects);
                    upArrow.draw(g, centerX + bounds[0] + (bounds[2] >> 1) - (clipRects[2] >> 1), centerY + bounds[1] - clipRects[3] - 0);
                }
            }
        }
    }

    /**
     * Draws the title centred in the "title" region and the question wrapped in the "question"
     * region. The end splash (17) draws with font, and the other screens with TextDrawer.
     */
    private void paintTitleAndQuestion(Graphics g, int centerX, int centerY) {
        short[] bounds = null;
        if ((bounds = menuArchive.findRegion(mainPlayer.animGroup, mainPlayer.animIndex, "title", bounds)) != null) {
            if (state == 17) {
                font.drawText(g, labels[19][titleIndex], centerX + (bounds[0]) + (bounds[2] >> 1) - (TextDrawer.getWidth(labels[19][titleIndex]) >> 1), centerY + (bounds[1]), 0);
            } else {
                TextDrawer.drawText(g, labels[19][titleIndex], centerX + (bounds[0]) + (bounds[2] >> 1) - (TextDrawer.getWidth(labels[19][titleIndex]) >> 1), centerY + (bounds[1]), 0);
            }
        }
        if ((bounds = menuArchive.findRegion(mainPlayer.animGroup, mainPlayer.animIndex, "question", null)) != null) {
            // The trial question ends with the attempts left, 3 minus attempts, so after one
            // attempt it shows 2.
            if (state == 15) { //trial
                drawBuffer.setLength(0);
                drawBuffer.append(labels[20][titleIndex]);
                drawBuffer.append(3 - attempts);
                TextDrawer.drawWrapped(g, drawBuffer, centerX + (bounds[0]) + (bounds[2] >> 1), centerY + (bounds[1]), bounds[2], Graphics.HCENTER);
            } else if (state == 26 && !linkEnabled) {
                TextDrawer.drawWrapped(g, demoTexts[2], centerX + (bounds[0]) + (bounds[2] >> 1), centerY + (bounds[1]), bounds[2], Graphics.HCENTER);
            } else if (state == 17) { //end splash
                font.drawWrapped(g, labels[20][titleIndex], centerX + (bounds[0]) + (bounds[2] >> 1), centerY + (bounds[1]), bounds[2], Graphics.HCENTER);
            } else {
                TextDrawer.drawWrapped(g, labels[20][titleIndex], centerX + (bounds[0]) + (bounds[2] >> 1), centerY + (bounds[1]), bounds[2], Graphics.HCENTER);
            }
        }
    }

    /**
     * Draws the selection highlight first and then every item label. Each region "item1", "item2"
     * and so on is looked up in the current frame. Labels are centred in their regions, and the
     * selected one swaps font and normalFont in drawLabel.
     */
    private void paintItems(Graphics g, int centerX, int centerY) {
        int levelCnt;
        // Level count used for bounds: levelCount in the full game, or the length of the demo code
        // list in demo mode.
        if (!demoMode) {
            levelCnt = levelCount;
        } else {
            levelCnt = demoLevelCodes.length;
        }
        short[] bounds = null;
        short[] clipRects = {0, 0, 0, 0};
        for (int i = 1; i <= itemCount; i++) {
            short[] item = menuArchive.findRegion(mainPlayer.animGroup, mainPlayer.animIndex, "item" + (i), bounds);
            // Level select keeps the highlight on the middle item, (itemCount >> 1) + 1, which is
            // item 3 of 5, and scrolls the codes past it.
            if (
                    (i == selection && state != 11) ||
                            (state == 11 && i == (itemCount >> 1) + 1)
                    ) { //draw button over the selection, draw level select buttons over centre
                if (item != null) {
                    // The highlight is clipped to the button's "clip" rectangle, offset from the
                    // item centre, then drawn, and the clip is reset to the panel.
                    menuArchive.findRegion(buttonPlayer.animGroup, buttonPlayer.animIndex, "clip", clipRects);
                    drawClipped(g,
                            centerX + (item[0]) + (item[2] >> 1) - (menuArchive.getWidth(0) >> 1) + clipRects[0],
                            centerY + (item[1]) + (item[3] >> 1) - (menuArchive.getHeight(0) >> 1) + clipRects[1],
                            clipRects[2], clipRects[3], viewX, viewY, viewW, viewH);
                    buttonPlayer.draw(g,
                            centerX + (item[0]) + (item[2] >> 1) - (menuArchive.getWidth(0) >> 1),
                            centerY + (item[1]) + (item[3] >> 1) - (menuArchive.getHeight(0) >> 1));
                    drawClipped(g, originX, originY, panelWidth, panelHeight, viewX, viewY, viewW, viewH);
                }
            }
        }
        for (int i = 1; i <= itemCount; i++) {
            short[] item = menuArchive.findRegion(mainPlayer.animGroup, mainPlayer.animIndex, "item" + (i), bounds);

            if (state == 10 && item != null) { //language
                drawBuffer.setLength(0);
                // Item i shows language i - 1, the same index that confirming passes to
                // loadLanguage.
                drawBuffer.append(languageNames[i - 1]);
                if (selection == i) {
                    drawLabel(g, drawBuffer, centerX + (item[0]) + (item[2] >> 1) - (font.getWidth(drawBuffer) >> 1), centerY + (item[1]) + (item[3] >> 1) - (font.lineHeight >> 1), 0, font, normalFont, true);
                } else {
                    drawLabel(g, drawBuffer, centerX + (item[0]) + (item[2] >> 1) - (font.getWidth(drawBuffer) >> 1), centerY + (item[1]) + (item[3] >> 1) - (font.lineHeight >> 1), 0, normalFont, font, true);
                }
            } else if (((state == 1 && i == 1) || (state == 8 && i == 2)) && item != null) { //options
                drawBuffer.setLength(0);
                drawBuffer.append(labels[state][i - 1]).append(" ");
                if (Options.value == 0) {
                    drawBuffer.append(labels[23][0]);
                } else {
                    drawBuffer.append(labels[23][1]);
                }
                if (selection == i) {
                    drawLabel(g, drawBuffer, centerX + (item[0]) + (item[2] >> 1) - (font.getWidth(drawBuffer) >> 1), centerY + (item[1]) + (item[3] >> 1) - (font.lineHeight >> 1), 0, font, normalFont, true);
                } else {
                    drawLabel(g, drawBuffer, centerX + (item[0]) + (item[2] >> 1) - (font.getWidth(drawBuffer) >> 1), centerY + (item[1]) + (item[3] >> 1) - (font.lineHeight >> 1), 0, normalFont, font, true);
                }
            } else if (state == 11 && item != null) { //levels
                // Codes outside 0 to levelCnt - 1 leave their item blank. At the start selection
                // is -3, so items 1 and 2 are blank and item 3 shows code 0.
                if (i + selection >= 0 && i + selection < levelCnt) { //make sure within levelCount
                    drawBuffer.setLength(0);
                    // The first letter picks the type label. t, s and e map to levelTypes 0, 2 and
                    // 3 and drop the letter, so "t5" shows levelTypes[0] followed by "5". Any
                    // other code keeps all its characters after levelTypes[1].
                    if (activeLevelCodes[i + selection].charAt(0) == 't') {
                        drawBuffer.append(levelTypes[0]).append(activeLevelCodes[i + selection].substring(1));
                    } else if (activeLevelCodes[i + selection].charAt(0) == 's') {
                        drawBuffer.append(levelTypes[2]).append(activeLevelCodes[i + selection].substring(1));
                    } else if (activeLevelCodes[i + selection].charAt(0) == 'e') {
                        drawBuffer.append(levelTypes[3]).append(activeLevelCodes[i + selection].substring(1));
                    } else {
                        drawBuffer.append(levelTypes[1]).append(activeLevelCodes[i + selection]);
                    }

                    // The third item always gets the highlighted font pair.
                    if (i == 3) {
                        drawLabel(g, drawBuffer, centerX + (item[0]) + (item[2] >> 1) - (font.getWidth(drawBuffer) >> 1), centerY + (item[1]) + (item[3] >> 1) - (font.lineHeight >> 1), 0, font, normalFont, true);
                    } else {
                        drawLabel(g, drawBuffer, centerX + (item[0]) + (item[2] >> 1) - (font.getWidth(drawBuffer) >> 1), centerY + (item[1]) + (item[3] >> 1) - (font.lineHeight >> 1), 0, normalFont, font, true);
                    }
                    g.setColor(0xff0000);
                    // All four arrows are drawn from the centre item only: left when the centre
                    // code is 3 or more, right when it is below levelCnt - 3, up when it is above
                    // 0 and down when it is below levelCnt - 1. With five items these match the
                    // moves update allows.
                    if (selection + i > 2 && i == (itemCount >> 1) + 1) {
                        menuArchive.findRegion(leftArrow.animGroup, leftArrow.animIndex, "clip", clipRects);
                        leftArrow.draw(g, centerX + (item[0]), centerY + (item[1]) + (item[3] >> 1) - (clipRects[3] >> 1));
                    }
                    if (selection + i < levelCnt - 3 && i == (itemCount >> 1) + 1) {
                        menuArchive.findRegion(rightArrow.animGroup, rightArrow.animIndex, "clip", clipRects);
                        rightArrow.draw(g, centerX + (item[0]) + (item[2]) - clipRects[2], centerY + (item[1]) + (item[3] >> 1) - (clipRects[3] >> 1));
                    }
                    if (selection + i > 0 && i == (itemCount >> 1) + 1) {
                        short[] firstItem = new short[4];
                        menuArchive.findRegion(mainPlayer.animGroup, mainPlayer.animIndex, "item1", firstItem);
                        menuArchive.findRegion(upArrow.animGroup, upArrow.animIndex, "clip", clipRects);
                        // The up arrow sits above item 1, and the down arrow below the last item.
                        upArrow.draw(g, centerX + (firstItem[0]) + (firstItem[2] >> 1) - (clipRects[2] >> 1), centerY + (firstItem[1]) - clipRects[3]);
                    }
                    if (selection + i < levelCnt - 1 && i == (itemCount >> 1) + 1) {
                        short[] firstItem = new short[4];
                        menuArchive.findRegion(mainPlayer.animGroup, mainPlayer.animIndex, "item" + (itemCount), firstItem);
                        menuArchive.findRegion(downArrow.animGroup, downArrow.animIndex, "clip", clipRects);
                        downArrow.draw(g, centerX + (firstItem[0]) + (firstItem[2] >> 1) - (clipRects[2] >> 1), centerY + (firstItem[1]) + (firstItem[3]));
                    }
                }
            } else if ((linkEnabled &&
                (buyFlags == 1 || buyFlags == 3)) ||
                state != 0 ||
                i <= 3) { //regular menu
                // Item labels come from the state's row at column i - 1.
                if (item != null) {
                    if (selection == i) {
                        drawLabel(g, labels[state][i - 1], centerX + (item[0]) + (item[2] >> 1) - (font.getWidth(labels[state][i - 1]) >> 1), centerY + (item[1]) + (item[3] >> 1) - (font.lineHeight >> 1), 0, font, normalFont, true);
                    } else {
                        drawLabel(g, labels[state][i - 1], centerX + (item[0]) + (item[2] >> 1) - (font.getWidth(labels[state][i - 1]) >> 1), centerY + (item[1]) + (item[3] >> 1) - (font.lineHeight >> 1), 0, normalFont, font, true);
                    }
                }
            } else { //regular menu
                if (selection == i) {
                    drawLabel(g, labels[state][i], centerX + (item[0]) + (item[2] >> 1) - (font.getWidth(labels[state][i]) >> 1), centerY + (item[1]) + (item[3] >> 1) - (font.lineHeight >> 1), 0, font, normalFont, true);
                } else {
                    drawLabel(g, labels[state][i], centerX + (item[0]) + (item[2] >> 1) - (font.getWidth(labels[state][i]) >> 1), centerY + (item[1]) + (item[3] >> 1) - (font.lineHeight >> 1), 0, normalFont, font, true);
                }
            }
        }
    }

    /**
     * Draws the footer hints along the bottom of the panel. The left hint from row 21 sits 10
     * pixels in, and the right hint from row 22 is right-aligned 10 pixels from the edge.
     */
    private void paintButtonHints(Graphics g) {
        if (!transitioning) {
			// && binds tighter than ||, so two cases show both hints. One is any screen other than
			// 10, 17, 26 and 27, with name entry included only once a letter exists. The other is
			// the end splash when the exit flag, the link and full mode all hold.
			if ((state != 12 || hasNameChars()) &&
                            state != 17 &&
                            state != 26 &&
                            state != 27 &&
                            state != 10
                            ||
                            state == 17 &&
                            (buyFlags == 2 || buyFlags == 3) &&
                            linkEnabled &&
                            !demoMode) {
				//left select right back
				drawLabel(g, labels[21][titleIndex], originX + 10, originY + panelHeight - (font.lineHeight >> 1) - 20, 0, font, footerFont, true);
                                drawLabel(g, labels[22][titleIndex], originX + panelWidth - font.getWidth(labels[22][titleIndex]) - 10, originY + panelHeight - (font.lineHeight >> 1) - 20, 0, font, footerFont, true);
			} else if (state == 12) { //right back
                drawLabel(g, labels[22][titleIndex], originX + panelWidth - font.getWidth(labels[22][titleIndex]) - 10, originY + panelHeight - (font.lineHeight >> 1) - 20, 0, font, footerFont, true);
            } else if (state == 26) { //left and right back
                if (linkEnabled) {
                    drawLabel(g, labels[21][titleIndex], originX + 10, originY + panelHeight - (font.lineHeight >> 1) - 20, 0, font, footerFont, true);
                }
                // The right hint uses column titleIndex - 1, which is 17 for this state. The left
                // hint appears only with the link.
                drawLabel(g, labels[22][titleIndex - 1], originX + panelWidth - font.getWidth(labels[22][titleIndex - 1]) - 10, originY + panelHeight - (font.lineHeight >> 1) - 20, 0, font, footerFont, true);
            } else if (state == 27) { //left and right back
                // Column 3 is used for both hints here whatever titleIndex is.
                drawLabel(g, labels[21][3], originX + 10, originY + panelHeight - (font.lineHeight >> 1) - 20, 0, font, footerFont, true);
                drawLabel(g, labels[22][3], originX + panelWidth - font.getWidth(labels[22][3]) - 10, originY + panelHeight - (font.lineHeight >> 1) - 20, 0, font, footerFont, true);
            } else if (state == 10) { //hint for the highlighted language
                drawBuffer.setLength(0);
                // The prompt for the highlighted language takes the place of the left hint.
                drawBuffer.append(languagePrompts[selection - 1]);
                System.out.println(languagePrompts[selection - 1]);
                drawLabel(g, drawBuffer, originX + 10, originY + panelHeight - (font.lineHeight >> 1) - 20, 0, font, footerFont, true);
            }
        }
    }

    /**
     * Fills the "fullscreenpic" region behind the story screen. For the pause, tutorial, help,
     * pause-about, score and trial screens it draws the saved background image into that region.
     */
    private void paintFullscreenBackground(Graphics g, int centerX, int centerY) {
        if (state == 20) {
            short[] bounds = null;
            if ((bounds = menuArchive.findRegion(mainPlayer.animGroup, mainPlayer.animIndex, "fullscreenpic", bounds)) != null) {
                // Only pages 1, 4, 7 and 10 set a fill colour. Other pages fill with whatever
                // colour the Graphics object already holds.
                switch (page) {
                    case 1:
                        g.setColor(250, 209, 255);
                        break;
                    case 4:
                        g.setColor(255, 239, 191);
                        break;
                    case 7:
                        g.setColor(254, 238, 187);
                        break;
                    case 10:
                        g.setColor(255, 237, 187);
                        break;
                }
                g.fillRect(centerX + bounds[0], centerY + bounds[1], bounds[2], bounds[3]);
            }
        }
        if (state == 8 || state == 14 || state == 19 || state == 9 || state == 25 || state == 15) {
            short[] bounds;
            if (((bounds = menuArchive.findRegion(mainPlayer.animGroup, mainPlayer.animIndex, "fullscreenpic", null)) != null)) {
                if (background != null)
                    { g.drawImage(background, centerX + (bounds[0]), centerY + (bounds[1]), 0); }
            }
        }
    }

    private void loadSparkleBox() {
        menuArchive.findRegion(mainPlayer.animGroup, mainPlayer.animIndex, "sparklebox", null);
    }

    /**
     * Advances the menu one frame. It recounts items, then runs either the transition steps or the
     * input handlers, animates the score on the score screen and steps both players.
     */
    public final void update() {
        itemCount = 0;
        // Probes item1, item2 and so on until a name is missing from the current frame. Regions
        // item1 to item6 give 6.
        for (int i = 1; menuArchive.findRegion(mainPlayer.animGroup, mainPlayer.animIndex, "item" + i, null) != null; i++) {itemCount = i;}
        // On the main menu and in state -4, one item is dropped unless both the link and the menu
        // flag are set. This hides the last region, and paintItems shifts the labels to match.
        if (((!linkEnabled || buyFlags == 0 || buyFlags == 2)) &&
            (state == 0 || state == -4)) {
            itemCount--;
        }
        int levelCnt;
        if (!demoMode) {
            levelCnt = levelCount;
        } else {
            levelCnt = demoLevelCodes.length;
        }
        // Advances one step per finished animation. -2 starts the splash. -3 ends when the splash
        // finishes and calls exitToState from -4, which has no exit sequence. Then the target's
        // entry sequence plays, and finally its idle sequence starts and input resumes.
        if (transitioning) {
            if (state == -2) {
                state = -3;
                mainPlayer.play("splash");
            } else if (state == -3 && mainPlayer.isFinished()) {
                state = -4;
                exitToState(targetState);
            } else if (mainPlayer.isFinished() && state != targetState) { //check if in transition
                // Entering a new screen restarts the selection and runs garbage collection before
                // that screen loads its images.
                selection = 1;
                System.gc();
                Thread.yield();
                System.gc();
                // Leaving the story, puzzler or genie-puzzler screen moves page on, so those
                // screens show successive text pages.
                if (state == 20 || state == 22 || state == 23) {
                    page++;
                }
                // A target with no case here, such as -1, switches state without an entry
                // sequence, and the next finished check completes the transition.
                state = targetState;
                switch (targetState) {
                    case 0:
                        mainPlayer.play("mainin");
                        break;
                    case 1:
                        mainPlayer.play("optionsin");
                        break;
                    case 2: //high scores
                    case 3: //instructions
                    case 4: //about
                    case 14: //tutorial
                    case 19: //help
                    case 27: //error
                        scrollOffset = 0;
                        mainPlayer.play("hsahelpin");
                        break;
                    case 5: //game complete
                        // The background image is loaded only when none is held, so later screens
                        // reuse it.
                        if (background == null) {
                            try {
                                background = Image.createImage("/menuscreen.png");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        mainPlayer.play("simplemenuin");
                        break;
                    case 6: //select difficulty
                    case 7: //credits
                    case 9: //pause about
                    case 13: //no sparkles msg
                    case 15: //trial
                    case 16: //upsell
                    case 18: //upsell2
                    case 26: //error
                        mainPlayer.play("simplemenuin");
                        break;
                    case 8: //pause menu
                        mainPlayer.play("pausemenuin");
                        break;
                    case 10: //language
                        if (background == null) {
                            try {
                                background = Image.createImage("/menuscreen.png");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        mainPlayer.play("languagein");
                        break;
                    case 11: //level select
                        // The offset starts at -3, which puts code 0 in the centre item.
                        selection = -3;
                        mainPlayer.play("levelselectin");
                        break;
                    case 12: //name
                        mainPlayer.play("nameentryin");
                        break;
                    case 17: //splash
                        // Resets the option to 0 and saves it. Before loading "/operator.png" it
                        // drops the old background and collects, so the old image can be freed
                        // before the new one is created.
                        Options.setValue(0);
                        Options.save();
                        try {
                            background = null;
                            System.gc();
                            Thread.yield();
                            System.gc();
                            background = Image.createImage("/operator.png");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mainPlayer.play("endsplashin");
                        break;
                    case 20: //story
                        scrollOffset = 0;
                        // Drops the background image and collects. paintFullscreenBackground then
                        // fills the story region with a colour instead.
                        background = null;
                        System.gc();
                        Thread.yield();
                        System.gc();
                        mainPlayer.play("doorin");
                        break;
                    case 21: //genie
                        scrollOffset = 0;
                        mainPlayer.play("geniein");
                        break;
                    case 22: //puzzler
                        scrollOffset = 0;
                        mainPlayer.play("puzzlerin");
                        break;
                    case 23: //genie puzzler
                        scrollOffset = 0;
                        mainPlayer.play("geniepuzzlerin");
                        break;
                    case 24: //geniebeach
                        scrollOffset = 0;
                        mainPlayer.play("geniebeachin");
                        break;
                    case 25: //score animation
                        mainPlayer.play("welldone");
                        break;

                }
            } else if (mainPlayer.isFinished() && state == targetState) { //animation finished, set state correctly
                //end of transition
                switch (targetState) {
                    // Target -1 only raises quitRequested and clears transitioning.
                    case -1: //quit
                        quitRequested = true;
                        break;
                    case 0:
                        mainPlayer.loop("main");
                        break;
                    case 1:
                        mainPlayer.loop("options");
                        break;
                    case 2: //high scores
                    case 3: //instructions
                    case 4: //about
                    case 14: //tutorial
                    case 19: //help
                    case 27: //error
                        mainPlayer.loop("hsahelp");
                        break;
                    case 5: //game complete
                    case 6: //select difficulty
                    case 7: //credits
                    case 9: //pause about
                    case 13: //no sparkles msg
                    case 15: //trial
                    case 16: //upsell
                    case 18: //upsell2
                    case 26: //error
                        mainPlayer.loop("simplemenu");
                        break;
                    case 8: //pause menu
                        mainPlayer.loop("pausemenu");
                        break;
                    case 10: //language
                        mainPlayer.loop("language");
                        break;
                    case 11: //level select
                        mainPlayer.loop("levelselect");
                        break;
                    case 12: //name
                        // Name entry begins with every slot cleared and repeatIndex at -1.
                        findNameIndexReset(nameChars, false);
                        mainPlayer.loop("nameentry");
                        break;
                    case 17: //splash
                        // The end splash plays once without looping. The input branch closes the
                        // application when it finishes.
                        mainPlayer.play("endsplash");
                        break;
                    case 20: //story
                        mainPlayer.loop("door");
                        break;
                    case 21: //genie
                        mainPlayer.loop("genie");
                        break;
                    case 22: //puzzler
                        mainPlayer.loop("puzzler");
                        break;
                    case 23: //genie puzzler
                        mainPlayer.loop("geniepuzzler");
                        break;
                    case 24: //geniebeach
                        mainPlayer.loop("geniebeach");
                        break;
                    // The score screen starts no idle sequence after its well-done sequence.
                    case 25:
                        break;
                }
                transitioning = false;
            }
        } else {
            switch (state) { //get input
                case 0:
                case 1:
                case 8:
                case 10:
                    // Up and down move the highlight within 1 to itemCount and play the button's
                    // move sequence. At either end the press does nothing.
                    if (wasPressed(GameCanvas.UP_PRESSED)) {
                        if (selection > 1) {
                            selection--;
                            buttonPlayer.play("buttonup");
                        }
                    } else if (wasPressed(GameCanvas.DOWN_PRESSED)) {
                        if (selection < itemCount) {
                            selection++;
                            buttonPlayer.play("buttondown");
                        }
                    }
                    break;
                case 11: //select from an infinite number of levels
                    // Up and down move one code and keep selection between -3 and levelCnt - 4, so
                    // the centre code stays between 0 and levelCnt - 1.
                    if (wasPressed(GameCanvas.UP_PRESSED)) {
                        if (selection > -3) {
                            selection--;
                            buttonPlayer.play("button");
                        }
                    } else if (wasPressed(GameCanvas.DOWN_PRESSED)) {
                        if (selection < levelCnt - 4) { //Compute bounds
                            selection++;
                            buttonPlayer.play("button");
                        }
                    }
                    // Left and right jump 10 codes, or to the first or last code when fewer
                    // remain. With levelCnt 20, right goes from 0 to 10, and then to 16, because
                    // 10 is not below 7 but is at most 13. Code 19 is then in the centre. Left
                    // goes from 16 to 6 and then to -3.
                    if (wasPressed(GameCanvas.LEFT_PRESSED)) {
                        if (selection > 7) {
                            selection -= 10;
                            buttonPlayer.play("button");
                        } else if (selection >= 0) {
                            selection = -3;
                        }
                    } else if (wasPressed(GameCanvas.RIGHT_PRESSED)) {
                        if (selection < levelCnt - 13) {
                            selection += 10;
                            buttonPlayer.play("button");
                        } else if (selection <= levelCnt - 7) {
                            selection = levelCnt - 4;
                        }
                    }
                    break;
                case 12: //name entry
                    // While the same key can still change the edited slot, that slot blinks. After
                    // the repeat delay, or with no key pending, the next slot blinks.
                    if (currentTime - lastTime <= repeatDelay && pendingKey != -1) {
                        cursorIndex = repeatIndex;
                    } else {
                        cursorIndex = (short) (repeatIndex + 1);
                    }
                    cursorBlink = !cursorBlink;
                    int ch;
                    // keyChar minus the code of '0' gives the digit. Digits 1 to 9 pick a letter
                    // and write it at once, so the slot shows the candidate while the key can
                    // still cycle it.
                    if ((ch = keyChar - 0x0030) > 0 && ch <= 9) {
                        selectDigit(ch);
                        commitDigit();
                    } else if (wasPressed(GameCanvas.LEFT_PRESSED) && view.lastKeyPressed == -3)  {
                            deleteLetter();
                    }
                    break;
            }
            // The three handlers run in this order on every idle update and read the same state.
            // exitToState does not change state, so a later handler still sees the screen being
            // left.
            handleSelectInput();
            handleScrollInput();
            handleBackInput();
            // The end splash closes the application when its single run ends.
            if (state == 17) {
                //if endsplash finished
                if (mainPlayer.isFinished()) {
                    closeMenu();
                }
            }
        }
        // This sits outside both branches, so the score also counts during the well-done
        // transition.
        if (state == 25) {
            updateScore();
        }
        buttonPlayer.update();
        mainPlayer.update();
    }

    /**
     * Steps score by one fortieth of the target plus one on each update and clamps it at
     * scoreStart + scoreTarget. For a target of 1000 the step is 26, so the 39th update reaches
     * 1014 and is clamped to 1000.
     */
    private void updateScore() {
        if (score < scoreStart + scoreTarget) { //smoothly animate score
            score += (scoreTarget / 40) + 1;
        }
        if (score > scoreStart + scoreTarget) { //clamp to the final score
            score = (scoreStart + scoreTarget);
        }
    }

    /**
     * Stores points times multiplier as the amount to count up from the current score: 150 points
     * at multiplier 3 gives 450. The product is computed in int before it widens. Only state 25
     * starts the transition; any other value just stores the numbers.
     */
    public final void startScoreAnimation(int state, int points, short multiplier) {
        scoreTarget = points * multiplier;
        scoreStart = score;
        this.multiplier = multiplier;
        if (state == 25) {
            exitToState(state);
        }
    }

    /**
     * The parameter is the destination, while this.state is still the screen being left. The main
     * player is reset and plays that screen's exit sequence, and update waits for it to finish
     * before it enters the destination. States without a case, including -1, -4, 13 and 17, play
     * no exit sequence.
     */
    public final void exitToState(int state) {
        mainPlayer.reset();
        // The button player returns to the plain "button" sequence, so no move animation carries
        // over to the next screen.
        buttonPlayer.play("button");
        buttonPlayer.reset();

        switch (this.state) {
            case 0:
                mainPlayer.play("mainout");
                break;
            case 1:
                mainPlayer.play("optionsout");
                break;
            case 2: //high scores
            case 3: //instructions
            case 4: //about
            case 14: //tutorial
            case 19: //help
            case 27: //error
                mainPlayer.play("hsahelpout");
                break;
            case 5: //game complete
            case 6: //select difficulty
            case 7: //credits
            case 9: //pause about
            case 15: //trial
            case 16: //upsell
            case 18: //upsell2
            case 26: //error
                mainPlayer.play("simplemenuout");
                break;
            case 8: //pause menu
                mainPlayer.play("pausemenuout");
                break;
            case 10: //language
                mainPlayer.play("languageout");
                break;
            case 11: //level select
                mainPlayer.play("levelselectout");
                break;
            case 12: //name
                mainPlayer.play("nameentryout");
                break;
            case 20: //story
                mainPlayer.play("doorout");
                break;
            case 21: //genie
                mainPlayer.play("genieout");
                break;
            case 22: //puzzler
                mainPlayer.play("puzzlerout");
                break;
            case 23: //genie puzzler
                mainPlayer.play("geniepuzzlerout");
                break;
            case 24: //geniebeach
                mainPlayer.play("geniebeachout");
                break;
            case 25:
                mainPlayer.reset();
                break;
            default:
                break;
        }
        targetState = state;
        transitioning = true;

        // Opening help always starts at its first page.
        if (state == 19) { //help
            page = 0;
        }
    }

    //---------------------------------------------------------------------------------------
    //up down only handles scrolling, left and right flip pages
    private void handleScrollInput() {
        // The last reachable page depends on the screen. For help it is the help pages less the
        // buy page when the link and menu flag are missing. For state 4 it is the about pages, and
        // for high scores and the error screen it is 0, so they do not page. paintTextBox computes
        // the same values for its arrows.
        int limit = 0;
        if (linkEnabled && (buyFlags == 1 || buyFlags == 3)) {
            limit = helpTexts[0].length - 1;
        } else {
            limit = helpTexts[0].length - 2;
        }
        if (state == 4) {
            limit = aboutTexts[0].length - 1;
        }
        if (state == 2 ||
            state == 27) {
            limit = 0;
        }
        switch (state) {
            case 2: //high scores
            case 3: //instructions
            case 4: //about
            case 19: //help
            case 27: //error
                // Paging reacts to single presses and returns to the top of the new page.
                if (wasPressed(GameCanvas.LEFT_PRESSED) &&
                    page > 0) {
                    page--;
                    scrollOffset = 0;
                } else if (wasPressed(GameCanvas.RIGHT_PRESSED) &&
                    page < limit) {
                    page++;
                    scrollOffset = 0;
                }
                break;
            // The story and tutorial screens scroll but never change page here.
            case 14: //tutorial
            case 20: //story
            case 21: //genie
            case 22: //puzzler
            case 23: //genie puzzler
            case 24: //geniebeach
                break;
            default:
                return;
        }
        // Scrolling checks held keys, so it moves one line per update while a key is down. It
        // stays between 0 and the scrollMax from the last paint.
        if (isKeyDown(GameCanvas.UP_PRESSED) &&
            scrollOffset > 0) {
            scrollOffset--;
        } else if (isKeyDown(GameCanvas.DOWN_PRESSED) &&
            scrollOffset < scrollMax) {
            scrollOffset++;
        }
    }

    /**
     * Acts on a confirm press (FIRE or the 65536 bit) for the current screen, plus LEFT and RIGHT
     * on toggle items. The non-short-circuit | makes every wasPressed call run.
     */
    private void handleSelectInput() {
        switch (state) {
            case 0: //Main Menu
                if ((wasPressed(GameCanvas.FIRE_PRESSED)) | (wasPressed(65536))) {
                    // With the link and menu flag, item 4 is the buy entry, followed by
                    // instructions and about. Without them, item 4 is instructions and item 5 is
                    // about, matching the labels paintItems shifts.
                    switch (selection) {
                        case 1:
                            exitToState(11); //levelselect
                            break;
                        case 2:
                            exitToState(1); //options
                            break;
                        case 3:
                            exitToState(27); //error-nolink
                            break;
                        case 4:
                            if (linkEnabled &&
                                (buyFlags == 1 || buyFlags == 3)) {
                                // The buy entry leads to upsell2 in demo mode and to upsell
                                // otherwise.
                                if (demoMode) {
                                    exitToState(18); //upsell2
                                } else {
                                    exitToState(16); //upsell
                                }
                            } else {
                                exitToState(3); //instructions
                            }
                            break;
                        case 5:
                            if (linkEnabled &&
                                (buyFlags == 1 || buyFlags == 3)) {
                                exitToState(3); //instructions
                            } else {
                                exitToState(4); //about
                            }
                            break;
                        case 6:
                            if (linkEnabled &&
                                (buyFlags == 1 || buyFlags == 3)) {
                                exitToState(4); //about
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                break;
            case 1: //Options Menu
                switch (selection) {
                    case 1:
                        if (wasPressed(GameCanvas.FIRE_PRESSED) | wasPressed(65536) | wasPressed(GameCanvas.LEFT_PRESSED) | wasPressed(GameCanvas.RIGHT_PRESSED)) {
                            // Flips Options.value between 0 and 1 and applies it.
                            Options.setValue((Options.value + 1) % 2);
                            Options.apply(0, -1);
                        }
                        break;
                    case 2:
                        if (wasPressed(GameCanvas.FIRE_PRESSED) | wasPressed(65536)) {
                            exitToState(6); //difficulty
                        }
                        break;
                }
                break;
            case 2: //High Scores
                if ((wasPressed(GameCanvas.FIRE_PRESSED)) | (wasPressed(65536))) {
                    exitToState(0); //Main
                }
                break;
            case 5: //Are you sure menu
                if ((wasPressed(GameCanvas.FIRE_PRESSED)) | (wasPressed(65536))) {
                    Options.setValue(1);
                    Options.apply(0, -1);
                    exitToState(0); //Main
                }
                break;
            case 6: //Select difficulty
                if ((wasPressed(GameCanvas.FIRE_PRESSED)) | (wasPressed(65536))) {
                    resetScoreTable();
                    exitToState(13); //Sparkle Warning
                }
                break;
            case 7: //Credits
                if ((wasPressed(GameCanvas.FIRE_PRESSED)) | (wasPressed(65536))) {
                    if (demoMode && (buyFlags == 2 || buyFlags == 3)) {
                        exitToState(26); //error-demo
                    } else {
                        exitToState(17); //end splash
                    }
                }
                break;
            case 8: //Pause Menu
                switch (selection) {
                    case 1:
                        if ((wasPressed(GameCanvas.FIRE_PRESSED)) | (wasPressed(65536))) {
                            exitToState(-1); //main game
                        }
                        break;
                    case 2:
                        if ((wasPressed(GameCanvas.FIRE_PRESSED)) | (wasPressed(65536)) | wasPressed(GameCanvas.LEFT_PRESSED) | wasPressed(GameCanvas.RIGHT_PRESSED)) {
                            // The pause menu flips the same value but does not apply it here.
                            Options.setValue((Options.value + 1) % 2);
                        }
                        break;
                    case 3:
                        if ((wasPressed(GameCanvas.FIRE_PRESSED)) | (wasPressed(65536))) {
                            exitToState(19); //help
                        }
                        break;
                    case 4:
                        if ((wasPressed(GameCanvas.FIRE_PRESSED)) | (wasPressed(65536))) {
                            exitToState(9); //about
                        }
                        break;
                }
                break;
            case 9: //Pause about Menu
                if ((wasPressed(GameCanvas.FIRE_PRESSED)) | (wasPressed(65536))) {
                    // The table is lowest first, so any score at least equal to the lowest entry
                    // goes to name entry.
                    if (score >= highScores[0]) { //if score is a high score
                        gameLoop.showMenuScreen((byte) 12);
                    } else {
                        gameLoop.showMenuScreen((byte) 0);
                    }
                }
                break;
            case 10: //Language select
                if ((wasPressed(GameCanvas.FIRE_PRESSED)) | (wasPressed(65536))) {
                    loadLanguage(selection - 1);
                    exitToState(5);
                }
                break;
            case 11: //Level select
                if ((wasPressed(GameCanvas.FIRE_PRESSED)) | (wasPressed(65536))) {
                    // The centre item shows code selection + 3.
                    gameLoop.showGameScreen(selection + 3); //startGame
                }
                break;
            case 12: //Name Entry
                // & and | bind tighter than &&. So this needs a FIRE press whose last raw key is
                // neither '5' nor 0, or a 65536 press, and in either case at least one entered
                // letter.
                if ((wasPressed(GameCanvas.FIRE_PRESSED) && view.lastKeyPressed != '5' && view.lastKeyPressed != 0) | (wasPressed(65536)) && hasNameChars()) {
                    // The score is inserted before high scores are shown, so the new entry appears
                    // there.
                    cursorIndex = 0;
                    insertScore();
                    exitToState(2); //Show high scores
                }
                break;
            case 13: //No Sparkles
                if ((wasPressed(GameCanvas.FIRE_PRESSED)) | (wasPressed(65536))) {
                    exitToState(1); //Options Menu
                }
                break;
            case 14: //Tutorial
            case 21: //Genie Game 1
            case 24: //Genie Beach
                if ((wasPressed(GameCanvas.FIRE_PRESSED)) | (wasPressed(65536))) {
                    exitToState(-1); //continue
                }
                break;
            case 15: //Trial
                if ((wasPressed(GameCanvas.FIRE_PRESSED)) | (wasPressed(65536))) { //quit
                    scrollOffset = 0;
                    page = 0;
                    // Leaving the trial clears page and scroll and marks clearOnExit before
                    // returning to the game.
                    clearOnExit = true;
                    exitToState(-1);
                }
                break;
            case 16: //Upsell
            case 18: //Upsell2
            case 26: //Error (no-link)
                // Opens replayUrl through platformRequest and then closes the application, and
                // also closes it if the request throws. The error screen accepts confirm only with
                // the link.
                if (((wasPressed(GameCanvas.FIRE_PRESSED)) | (wasPressed(65536))) && (state != 26 || linkEnabled)) { //buy/replay
                    try {
                        platformRequested = true;
                        appHost.platformRequest(replayUrl);
                        closeMenu(); //quit
                    } catch (Exception e) {
                        closeMenu(); //Just quit (if failed)
                    }
                }
                break;
            case 17: //End Splash
                if ((wasPressed(GameCanvas.FIRE_PRESSED)) | (wasPressed(65536))) { //buy
                    // The end splash's buy action needs the exit flag, the link and full mode.
                    // Otherwise confirm does nothing.
                    if (buyFlags == 2 || buyFlags == 3) {
                        if (linkEnabled && !demoMode) {
                            try {
                                platformRequested = true;
                                appHost.platformRequest(replayUrl);
                                closeMenu(); //quit
                            } catch (Exception e) {
                                closeMenu(); //Just quit (if failed)
                            }
                        }
                    }
                }
                break;
            case 20: //Story
                if ((wasPressed(GameCanvas.FIRE_PRESSED)) | (wasPressed(65536))) { //continue
                    // Page 10 leads to the genie-puzzler chain, 23 then 24, and any other page to
                    // the puzzler chain, 22 then 21. Confirm on 21 or 24 returns to the game.
                    if (page == 10) {
                        exitToState(23); //genie puzzler
                    } else {
                        exitToState(22); //puzzler
                    }
                }
                break;
            case 22: //Puzzler
                if ((wasPressed(GameCanvas.FIRE_PRESSED)) | (wasPressed(65536))) {
                    exitToState(21);
                }
                break;
            case 23: //Genie Puzzler
                if ((wasPressed(GameCanvas.FIRE_PRESSED)) | (wasPressed(65536))) {
                    exitToState(24);
                }
                break;
            case 25:
                // Once the screen is idle, any update without a confirm press sets the score to
                // its end value, so the count-up shows only while the well-done sequence plays.
                // Confirm leaves only when the count has reached that value.
                if ((wasPressed(GameCanvas.FIRE_PRESSED)) | (wasPressed(65536))) {
                    if (score == scoreStart + scoreTarget) {
                        finished = true;
                        exitToState(-1); //main
                    }
                } else {
                    score = scoreStart + scoreTarget;
                }
                break;
        }
    }

    /**
     * Handles a 131072 press. Most screens return to the main or pause menu, and the main menu
     * goes to state 7. The end splash closes the application only with the exit flag, the link and
     * full mode.
     */
    private void handleBackInput() {
        if (wasPressed(131072)) {
            switch (state) {
                case 0: //Main
                    exitToState(7); //quit
                    break;
                case 1: //Options
                case 7: //Credits
                case 11: //Level select
                case 12: //Name Entry
                case 16: //Upsell
                case 18: //Upsell2
                case 27: //Error no-link
                    exitToState(0); //Main
                    break;
                case 3: //Instructions
                case 4: //About
                    // Text screens reset page and scroll so they reopen at the top of page 0.
                    scrollOffset = 0;
                    page = 0;
                    exitToState(0); //Main
                    break;
                case 5: //Are you sure menu
                    // Backing out of state 5 sets the option to 0 without applying it. Confirming
                    // sets it to 1 and applies it.
                    Options.setValue(0);
                    exitToState(0); //Main
                    break;
                case 6: //Select difficulty
                    exitToState(1); //Options Menu
                    break;
                case 9: //About Pause
                case 19: //Instructions Pause
                    scrollOffset = 0;
                    page = 0;
                    exitToState(8); //Pause Menu
                    break;
                case 15: //Trial
                    scrollOffset = 0;
                    page = 0;
                    exitToState(-1); //quit
                    break;
                case 17: //End Splash
                    if (buyFlags == 2 || buyFlags == 3) {
                        if (linkEnabled && !demoMode) {
                            closeMenu(); //quit
                        }
                    }
                    break;
                case 26: //Error no-demo
                    exitToState(17); //End Splash
                    break;

            }
        }
    }

    /**
     * Starts name entry after the last letter of the name, or on an empty name when keepName is
     * false.
     */
    private void findNameIndexReset(byte[] name, boolean keepName) {
        // repeatIndex -1 means no slot is in use yet, so the next letter goes to slot 0. With
        // keepName and letters in slots 0 to 2, it ends at 2.
        repeatIndex = -1;
        for (int i = 0; i < nameLength; i++) {
            if (!keepName) {
                name[i] = 0;
            } else if (name[i] != 0) {
                repeatIndex = (short) i;
            }
        }
        // Clearing pendingKey stops the next press from counting as a repeat.
        pendingKey = -1;
    }

    /**
     * Multi-tap: the same key again within repeatDelay takes the next letter of its group in the
     * same slot; another key, or a pause, takes the group's first letter in the next slot.
     */
    private void selectDigit(int digit) {
        // Digit 2 gives index 1, "ABC". Digit 1 gives the empty group and changes nothing.
        String letters = KEY_LETTERS[digit - 1];
        if (letters.length() == 0) {
            return;
        }
        if (digit == pendingKey && currentTime - lastTime <= repeatDelay) {
            // A repeat within the delay takes the next letter of the group, wrapping, so "ABC"
            // cycles A, B, C, A.
            pendingChar = letters.charAt((letters.indexOf(pendingChar) + 1) % letters.length());
        } else if (repeatIndex < nameLength - 1) {
            repeatIndex++;
            pendingChar = letters.charAt(0);
        } else {
            return;
        }
        // pendingKey and lastTime are updated only when a letter changed, which starts a new
        // repeat window.
        pendingKey = digit;
        lastTime = currentTime;
    }

    /**
     * Writes the candidate letter into the slot being edited, keeping the low 8 bits of the char.
     * Nothing is written before the first slot is opened.
     */
    private void commitDigit() {
        if (repeatIndex >= 0) {
            nameChars[repeatIndex] = (byte) pendingChar;
        }
    }

    /**
     * Clears the current slot and steps back, so the next letter goes into the cleared slot. With
     * "AB" entered, repeatIndex goes from 1 to 0. With no letters, it only clears pendingKey.
     */
    private void deleteLetter() {
        if (repeatIndex >= 0) {
            nameChars[repeatIndex--] = 0;
        }
        pendingKey = -1;
    }

    private boolean hasNameChars() { //true if at least one name character has been entered
        boolean valid = false;
        for (int i = 0; i < nameLength; i++) {
            if (nameChars[i] != 0) {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Inserts score with the entered name into the lowest-first table and drops the old lowest
     * entry. Entries below score shift down one place. The new entry goes just under the first
     * entry that is at least score, or at the top if there is none. With 10000 to 100000 and score
     * 35000, 20000 and 30000 move to slots 0 and 1, and 35000 lands in slot 2.
     */
    private void insertScore() {
        for (int i = 0; i < highScores.length; i++) {
            if (highScores[i] < score && i > 0) {
                highScores[i - 1] = highScores[i];
                // Names are copied into the existing buffers rather than reassigned, so each row
                // keeps its own StringBuffer.
                highScoreNames[i - 1].setLength(0);
                highScoreNames[i - 1].append(highScoreNames[i]);
                if (i == highScores.length - 1) {
                    highScores[i] = score;
                    highScoreNames[i].setLength(0);
                    // All nameLength slots are copied, one char per byte.
                    for (int j = 0; j < nameLength; j++) {
                        highScoreNames[i].append((char) nameChars[j]);
                    }
                    // Setting i to the length ends the loop once the entry is placed.
                    i = highScores.length;
                }
            } else if (highScores[i] >= score && i > 0) {
                highScores[i - 1] = score;
                highScoreNames[i - 1].setLength(0);
                for (int j = 0; j < nameLength; j++) {
                    highScoreNames[i - 1].append((char) nameChars[j]);
                }
                i = highScores.length;
            } else if (highScores[i] >= score) {
                // A score at or below the lowest entry leaves the table unchanged.
                if (i == 0) {
                    //score is below the lowest entry, nothing is inserted
                    i = highScores.length;
                }
            }
        }
    }

    /**
     * Replaces each escape made of a backslash, the letter u and four hex digits with that
     * character, so the digits 0041 give "A", and copies everything else. An escape needs all six
     * characters. A shorter tail is copied unchanged. A non-hex digit makes Integer.parseInt throw
     * NumberFormatException, which is not caught here.
     */
    private static String decodeUnicodeEscapes(String str)
        {
        int idx = 0;
        int limit = str.length();
        StringBuffer aux = new StringBuffer();
        while (idx < limit)
            {
            char c;
            if ((c = str.charAt(idx)) == '\\' &&
                idx + 6 <= limit &&
                str.charAt(idx + 1) == 'u')
                {
                aux.append((char) Integer.parseInt(str.substring(idx + 2, idx + 6), 16));
                idx += 6;
                }
            else
                {
                aux.append(c);
                idx++;
                }
            }
        return aux.toString();
        }

    /**
     * Reloads every text set for language index from the menu's .cxt resources, then applies the
     * overrides in order. These are the version in the first about page, the demo texts in demo
     * mode, the language's link and buy label from application properties, and that label in the
     * last help page.
     */
    private void loadLanguage(int index) {
        languageIndex = (byte) index;
        for (int i = 0; i < labels.length; i++) {
            // Row i of the menu resource becomes label row i, replacing the preallocated array.
            labels[i] = loadTextLines("/" + menuName + ".cxt", i);
            for (int j = 0; j < labels[i].length; j++) {
                System.out.println(i + " " + j + " " + labels[i][j]);
            }
        }
        for (int i = 0; i < demoTexts.length; i++) {
            demoTexts[i] = new StringBuffer(loadText("/" + menuName + "demo" + ".cxt", i));
        }
        levelTypes = loadTextLines("/leveltypes.cxt", 0);
        for (int i = 0; i < helpTexts.length; i++) {
            helpTexts[i] = loadTextLines("/" + menuName + "help" + ".cxt", i);
        }
        for (int i = 0; i < storyTexts.length; i++) {
            storyTexts[i] = loadTextLines("/" + menuName + "story" + ".cxt", i);
        }
        for (int i = 0; i < tutorialTexts.length; i++) {
            tutorialTexts[i] = loadTextLines("/" + menuName + "tut" + ".cxt", i);
        }
        for (int i = 0; i < aboutTexts.length; i++) {
            aboutTexts[i] = loadTextLines("/" + menuName + "about" + ".cxt", i);
        }
        menuTexts = loadTextLines("/m", 2);
        loadTextLines("/m", 4);
        version = "0.4.5";

        // The first about page's marker, a backslash followed by v, becomes a space and the
        // version string.
        String parseString = aboutTexts[0][0].toString();
        aboutTexts[0][0].setLength(0);
        aboutTexts[0][0].append(substitutePlaceholder(parseString, 'v', version));

        // Demo mode overrides the first title, the buy entry label and the last help page before
        // the property and placeholder steps below, so those steps act on top of it.
        if (demoMode) {
            labels[19][0].setLength(0);
            labels[19][0].append(demoTexts[0]);
            labels[0][3].setLength(0);
            labels[0][3].append(demoTexts[1]);
            helpTexts[0][helpTexts[0].length - 1].setLength(0);
            helpTexts[0][helpTexts[0].length - 1].append(demoTexts[3]);
        }

        String replayUrl;
        String ret;
        // languageIndex selects the property suffix, in the order of languageNames. A missing or
        // empty URL turns the link off, and nothing in this method turns it back on. A label
        // property replaces the buy entry label, cut to 16 characters.
        switch (languageIndex) {
            case 0:
                if ((replayUrl = appHost.getAppProperty("HO-URL-en-GB")) != null && replayUrl.length() != 0) {
                    this.replayUrl = decodeUnicodeEscapes(replayUrl.trim());
                } else {
                    linkEnabled = false;
                }
                if ((ret = appHost.getAppProperty("HO-Label-en-GB")) != null && ret.length() != 0) {
                    labels[0][3].setLength(0);
                    labels[0][3].append(decodeUnicodeEscapes(ret.trim()));
                    if (labels[0][3].length() > 16) {
                        labels[0][3].setLength(16);
                    }
                }
                break;
            case 1:
                if ((replayUrl = appHost.getAppProperty("HO-URL-fr-FR")) != null && replayUrl.length() != 0) {
                    this.replayUrl = decodeUnicodeEscapes(replayUrl.trim());
                } else {
                    linkEnabled = false;
                }
                if ((ret = appHost.getAppProperty("HO-Label-fr-FR")) != null && ret.length() != 0) {
                    labels[0][3].setLength(0);
                    labels[0][3].append(decodeUnicodeEscapes(ret.trim()));
                    if (labels[0][3].length() > 16) {
                        labels[0][3].setLength(16);
                    }
                }
                break;
            case 2:
                if ((replayUrl = appHost.getAppProperty("HO-URL-it-IT")) != null && replayUrl.length() != 0) {
                    this.replayUrl = decodeUnicodeEscapes(replayUrl.trim());
                } else {
                    linkEnabled = false;
                }
                if ((ret = appHost.getAppProperty("HO-Label-it-IT")) != null && ret.length() != 0) {
                    labels[0][3].setLength(0);
                    labels[0][3].append(decodeUnicodeEscapes(ret.trim()));
                    if (labels[0][3].length() > 16) {
                        labels[0][3].setLength(16);
                    }
                }
                break;
            case 3:
                if ((replayUrl = appHost.getAppProperty("HO-URL-de-DE")) != null && replayUrl.length() != 0) {
                    this.replayUrl = decodeUnicodeEscapes(replayUrl.trim());
                } else {
                    linkEnabled = false;
                }
                if ((ret = appHost.getAppProperty("HO-Label-de-DE")) != null && ret.length() != 0) {
                    labels[0][3].setLength(0);
                    labels[0][3].append(decodeUnicodeEscapes(ret.trim()));
                    if (labels[0][3].length() > 16) {
                        labels[0][3].setLength(16);
                    }
                }
                break;
            case 4:
                if ((replayUrl = appHost.getAppProperty("HO-URL-es-ES")) != null && replayUrl.length() != 0) {
                    this.replayUrl = decodeUnicodeEscapes(replayUrl.trim());
                } else {
                    linkEnabled = false;
                }
                if ((ret = appHost.getAppProperty("HO-Label-es-ES")) != null && ret.length() != 0) {
                    labels[0][3].setLength(0);
                    labels[0][3].append(decodeUnicodeEscapes(ret.trim()));
                    if (labels[0][3].length() > 16) {
                        labels[0][3].setLength(16);
                    }
                }
                break;
        }

        System.out.println("parseinsert");
        System.out.println(helpTexts[0][helpTexts[0].length - 1]);
        // The last help page gets the buy entry label in place of its marker. This follows the
        // property step, so the page names the same label the menu shows.
        parseString = helpTexts[0][helpTexts[0].length - 1].toString();
        helpTexts[0][helpTexts[0].length - 1].setLength(0);
        helpTexts[0][helpTexts[0].length - 1].append(substitutePlaceholder(parseString, 'm', labels[0][3].toString()));
        System.out.println(helpTexts[0][helpTexts[0].length - 1]);
        System.out.println("done");
        // After the first call, lastText takes the closing line of the new language.
        if (firstRun) {
            firstRun = false;
        } else {
            lastText.setLength(0);
            lastText.append(labels[24][0]);
        }
        welldoneTexts = loadTextLines("/m", 5);
    }

    /**
     * Replaces each backslash followed by marker with a space and the substitute. A trailing
     * backslash is copied unchanged.
     */
    private static String substitutePlaceholder(String str, char marker, String substitute) {
        int idx = 0;
        int limit = str.length();
        StringBuffer aux = new StringBuffer();
        while (idx < limit) {
            char c;
            if ((c = str.charAt(idx)) == '\\' &&
                idx + 2 <= limit &&
                str.charAt(idx + 1) == marker) {
                System.out.println("inserting " + substitute);
                // With marker m and substitute "Buy", the text "see" followed by a backslash and m
                // becomes "see Buy".
                aux.append(' ').append(substitute);
                idx += 2;
            } else {
                aux.append(c);
                idx++;
            }
        }
        return aux.toString();
    }

    /**
     * Stops the game loop, saves the options and then shuts the application down, in that order.
     */
    private static void closeMenu() {
        gameLoop.stopThread();
        Options.save();
        appHost.shutdown();
    }

    /**
     * Stores the rectangle that every drawClipped call in this class receives as its outer bound.
     */
    private void setViewport(int x, int y, int width, int height) {
        viewX = x;
        viewY = y;
        viewW = width;
        viewH = height;
    }

    /**
     * Refills the table lowest first with 10000, 20000 and so on, so ten entries end at 100000.
     * Rows 0 to 9 are named AAA to JJJ directly by index. The full game also resets the level
     * count to 3, restores the full code list and marks every level unlocked. Both modes mark
     * every item unlocked and clear unlockCount.
     */
    private static void resetScoreTable() { //reset high scores and everything
        int entryIndex = 0;
        int entryScore = 10000;
        while (entryIndex < highScores.length) {
            highScores[entryIndex] = entryScore;
            entryIndex++;
            entryScore += 10000;
        }

        highScoreNames[0] = new StringBuffer("AAA");
        highScoreNames[1] = new StringBuffer("BBB");
        highScoreNames[2] = new StringBuffer("CCC");
        highScoreNames[3] = new StringBuffer("DDD");
        highScoreNames[4] = new StringBuffer("EEE");
        highScoreNames[5] = new StringBuffer("FFF");
        highScoreNames[6] = new StringBuffer("GGG");
        highScoreNames[7] = new StringBuffer("HHH");
        highScoreNames[8] = new StringBuffer("III");
        highScoreNames[9] = new StringBuffer("JJJ");

        if (!demoMode) {
            levelCount = 3;
        }
        levelIndex = 0;
        if (!demoMode) {
            activeLevelCodes = fullLevelCodes;
        }
        if (!demoMode) {
            for (int i = 0; i < unlockedLevels.length; i++) {
                unlockedLevels[i] = true;
            }
        }
        for (int i = 0; i < unlockedItems.length; i++) {
            unlockedItems[i] = true;
        }
        unlockCount = 0;
    }
}
