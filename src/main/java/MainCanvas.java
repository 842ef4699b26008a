/*
 * Drives a full-screen canvas that shows the presplash, main menu, help pages, options, high-score
 * table, initials entry, pause and restart menus and the online game-room screens, and hands input
 * and drawing to the game session while a game runs. The static mainState picks the mode: 50
 * forwards actions and frames to the session's renderer, and 51 routes them through handleKey and
 * drawScreen, which both switch on the static screenState. keyPressed only turns a key into an
 * action code in pendingAction; the loop started by startThread picks it up in run, applies it,
 * then repaints. Settings, menu state and the ten-entry score table are public statics, so any
 * code can read or change them between frames.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance serves the whole application; until startThread has launched run, key presses are
 * only recorded and nothing on screen changes.
 */
public class MainCanvas extends FullCanvas implements Runnable {

    public Image presplashImage;
    public Image splashImage;
    /**
     * Shared sprite sheet. Every screen cuts cells out of it by clipping to the destination
     * rectangle and drawing the whole sheet shifted left and up by the cell's source position.
     */
    public static Image assetsImage;
    public Image softsImage;
    public final int originX;
    public final int spriteSheetOffsetY;
    public final int arrowWidth;
    public final int arrowHeight;
    public final int startOffset;
    public final int startOffsetY;
    public final int cellWidth;
    public final int cellHeight;
    public final int cellSize;
    public final int innerOffsetX;
    public final int innerOffsetY;
    public final int logoWidth;
    public final int iconSize;
    public final int iconOffsetX;
    public final int iconOffsetY;
    public final int slotSize;
    public final int buttonSize;
    /**
     * In menu mode run repaints only while this is false. Most drawScreen branches set it true
     * after drawing and handleKey clears it after every action, so a static menu is drawn once per
     * key. Screens that never set it, such as the presplash, pause overlay, score-post prompt and
     * connecting notice, are repainted on every 25 ms pass.
     */
    public boolean needsRepaint;
    /**
     * Together with screenTimestamp and splashDurationMs this times the presplash: the first paint
     * stamps the clock, and later paints compare the elapsed time against 2000 ms.
     */
    public boolean firstFrameTimerPending;
    public long screenTimestamp;
    public long splashDurationMs;
    /**
     * Help page being shown, 1 to 3; drawScreen also uses menuCursor - 1 to pick the page title
     * from helpMenuLabels.
     */
    public byte menuCursor;
    /**
     * Highlighted row on the options list, 1 to 4 (sound, show help, high scores, credits); up and
     * down wrap at both ends.
     */
    public byte menuCursorPage;
    /**
     * Answer highlighted on the show-help prompt: 1 for the yes row, 2 for the no row.
     */
    public byte optionsCursor;
    /**
     * Initials slot being edited, 0 to 2; the movement keys wrap it at both ends.
     */
    public static byte initialIndex;
    /**
     * True until a game has been started through the help-and-prompt path; while it is set, PLAY
     * shows the help pages first and the last page leads to the show-help prompt.
     */
    public static boolean firstRun;
    /**
     * Set when help is entered on the way into a game or from the pause menu, cleared by any key
     * on the main menu. When help is left, false means return to the main menu and true means
     * carry on toward the game.
     */
    public boolean menuDirty;
    public static boolean soundOn;
    public static boolean helpOn;
    /**
     * Set when PLAY is chosen with helpOn. On leaving help it decides whether a new game is
     * started (true) or the running game is resumed (false).
     */
    public static boolean helpPending;
    public boolean hasPendingScore;
    /**
     * Raw code of the last key. It is kept next to the action so initials entry can tell a digit
     * key from a joystick direction that yields the same action; run clears it to 0 once the
     * action has been applied.
     */
    public static int lastKeyCode;
    public final int visibleRows;
    public int entryIndex;
    /**
     * Position inside the current keypad letter group; it restarts at 0 whenever a different
     * action arrives or the slot moves.
     */
    public int letterIndex;
    public String[] initials;
    public String sessionFlag;
    /**
     * Action that last cycled letters; when a different action arrives, its group starts again at
     * its first letter.
     */
    public int lastKey;
    /**
     * Source rectangles {x, y, width, height} of the two scroll marks on assetsImage. Row 0 is
     * drawn at the top right when lines lie above the visible window, row 1 at the bottom right
     * when lines lie below.
     */
    public int[][] spriteRects;
    /**
     * Horizontal gap between cells on the characters help page; barOffset is the extra drop from
     * one label to the next row's baseline.
     */
    public int columnGap;
    public int barOffset;
    /**
     * {x, y, width, height} on assetsImage for the ten characters-page cells, five per row. Entry
     * 3 only supplies its width, because that cell is painted by GamePainter.drawGlyph instead of
     * from the sheet.
     */
    public int[][] cellSprites;
    /**
     * Text around the icons on the initials screen: rows 0 and 1 are split where an icon is
     * inserted between the two parts, and row 2 is two centred lines.
     */
    public String[][] instructionLines;
    /**
     * Body of the credits page (optionsPage 9), wrapped and scrolled like the instructions text.
     */
    public String pageText;
    public String helpText;
    public String[] optionLabels;
    public String[] pauseLabels;
    public String[] mainMenuLabels;
    public String[] helpMenuLabels;
    public String[] controlLabels;
    public String[] optionsLabels;
    /**
     * Ten names and scores kept in descending score order; index 9 is the slot a new entry
     * overwrites before the table is re-sorted.
     */
    public static String[] highScoreNames;
    public static int[] highScoreValues;
    public byte slotMargin;
    public byte lineSpacing;
    /**
     * Set to 176 by 208 in the constructor instead of being read from the canvas; every layout
     * calculation in this class uses these two values.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Passed to every wrapText call; textY works out to 161 with the fixed width.
     */
    public int textX;
    public int textY;
    /**
     * First visible line of whichever scrollable page is showing. Key handlers move it with no
     * bounds check, and the drawing code clamps it on the next paint.
     */
    public int scrollOffset;
    public static int currentScore;
    /**
     * Raw codes of the two softkeys: -6 becomes action 36 and -7 becomes action 35.
     */
    public final int KEY_SOFTKEY1;
    public final int KEY_SOFTKEY2;
    public final byte fireKey;
    /**
     * Single-slot handoff from keyPressed to run; if a second key arrives before run takes the
     * first, the second overwrites it.
     */
    public byte pendingAction;
    /**
     * Main menu row, 1 = RESUME through 6 = EXIT; row 1 can only be reached while hasSavedGame is
     * set.
     */
    public byte menuSelection;
    public byte mainSelection;
    public static boolean gameRunning;
    public static boolean hasSavedGame;
    public static boolean confirmPending;
    public final byte stateLevelMenu;
    public final byte stateOptionsMenu;
    public final byte stateHighScores;
    /**
     * levelSelect is the game-room row, 1 to 4; gameSelect must hold 20 for the game-room list to
     * be drawn, and the main menu sets it before opening that screen.
     */
    public byte levelSelect;
    public byte gameSelect;
    public final byte stateCredits;
    public final byte stateConnecting;
    public final byte stateRatingView;
    public final byte stateScoreSubmit;
    /**
     * Rating shown on the rating screen, kept between 1 and 10 and sent to the server as
     * ratingValue - 1.
     */
    public int ratingValue;
    public String submitPrompt;
    /**
     * True from posting a score on the prompt screen until back is pressed on the result or error
     * screen; it makes that back lead to initials entry or the restart menu instead of the
     * game-room list.
     */
    public boolean submitting;
    /**
     * 50 gives the game session the input and the drawing, 51 gives them to the menus; any other
     * value makes run loop without drawing and paint draw nothing.
     */
    public static byte mainState;
    /**
     * Page of the options screen: 10 is the options list, 8 the high-score table, 9 the credits
     * text.
     */
    public byte optionsPage;
    public static byte screenState;
    /**
     * Cursor shared by the pause overlay (0 to 2) and the restart menu (0 to 1).
     */
    public static byte menuChoice;
    public qbert gameApp;
    /**
     * Asks run, once it is in game mode, to reset menuChoice and send action 36 to the renderer;
     * set when help returns to a game and by showNotify.
     */
    public boolean pendingTransition;
    public Image highlightImage;
    public Image highlightSelectedImage;
    /**
     * Letter groups indexed by keypad digit; digits 0 and 1 have empty groups.
     */
    private static String[][] letterTable;

    public MainCanvas(final qbert mainApp) {
        this.originX = 0;
        this.spriteSheetOffsetY = 160;
        this.arrowWidth = 7;
        this.arrowHeight = 8;
        this.startOffset = 0;
        this.startOffsetY = 0;
        this.cellWidth = 12;
        this.cellHeight = 12;
        this.cellSize = 12;
        this.innerOffsetX = 0;
        this.innerOffsetY = 0;
        this.logoWidth = 76;
        this.iconSize = 18;
        this.iconOffsetX = 17;
        this.iconOffsetY = 56;
        this.slotSize = 18;
        this.buttonSize = 18;
        this.firstFrameTimerPending = true;
        this.splashDurationMs = 2000L;
        this.menuCursor = 1;
        this.menuCursorPage = 1;
        this.optionsCursor = 1;
        this.menuDirty = true;
        this.hasPendingScore = false;
        this.visibleRows = 3;
        this.entryIndex = 0;
        this.initials = new String[] { "A", "A", "A" };
        this.sessionFlag = null;
        this.lastKey = 0;
        this.spriteRects = new int[][] { { 46, 158, 7, 14 }, { 54, 158, 7, 14 } };
        this.columnGap = 12;
        this.barOffset = 33;
        this.cellSprites = new int[][] { { 0, 66, 14, 18 }, { 15, 104, 14, 19 }, { 95, 90, 9, 8 }, { 0, 0, 10, 10 }, { 0, 19, 17, 11 }, { 81, 58, 16, 30 }, { 67, 90, 10, 10 }, { 38, 92, 8, 8 }, { 76, 41, 17, 17 }, { 54, 19, 19, 20 } };
        this.instructionLines = new String[][] { { "PRESS ", " TO CONTINUE" }, { "OR ", " TO PLAY AGAIN" }, { "ENTER YOUR INITIALS", "USING THE KEYPAD" } };
        this.helpText = "Jump on squares to change them to target color./pStay on playfield./nJumping off results in a fatal plummet unless a spinning disc is there./pAvoid all objects and creatures that are not green./pUse spinning discs to lure the snake to his death./pExtra life at 8,000 and each additional 14,000./pEarn game points:/n500 - injuring snake by using spinning discs./n300 - catching Slick or Sam./n100 - catching Green Ball";
        this.optionLabels = new String[] { "show the help", "screens", "every game?", "yes", "no" };
        this.pauseLabels = new String[] { "RESUME", "HELP", "EXIT" };
        this.mainMenuLabels = new String[] { "RESUME", "PLAY", "OPTIONS", "GAMEROOM", "HELP", "EXIT" };
        this.helpMenuLabels = new String[] { "CONTROLS", "CHARACTERS", "INSTRUCTIONS", "Safe Objects", "deadly to touch" };
        this.controlLabels = new String[] { "left/1", "up/3", "down/4", "right/6", "USE LEFT OR RIGHT SOFTKEYS TO PAUSE IN GAME" };
        this.optionsLabels = new String[] { "SOUND: OFF", "SHOW HELP: OFF", "HIGH SCORES", "CREDITS", "SOUND: ON", "SHOW HELP: ON" };
        this.slotMargin = 5;
        this.lineSpacing = 9;
        this.scrollOffset = 0;
        this.KEY_SOFTKEY1 = -6;
        this.KEY_SOFTKEY2 = -7;
        this.fireKey = 34;
        this.menuSelection = 2;
        this.mainSelection = 2;
        this.stateLevelMenu = 15;
        this.stateOptionsMenu = 16;
        this.stateHighScores = 17;
        this.levelSelect = 1;
        this.gameSelect = 1;
        this.stateCredits = 19;
        this.stateConnecting = 20;
        this.stateRatingView = 21;
        this.stateScoreSubmit = 22;
        this.ratingValue = 5;
        this.submitPrompt = "Post Score To The gameroom?";
        this.submitting = false;
        this.optionsPage = 10;
        this.pendingTransition = false;

        this.gameApp = mainApp;
        // The display size is fixed here instead of read from getWidth and getHeight, so every
        // layout offset assumes a 176x208 screen.
        MainCanvas.screenWidth = 176;
        MainCanvas.screenHeight = 208;
        this.textX = 10;
        // With the fixed width, textY = 176 - 15 = 161.
        this.textY = MainCanvas.screenWidth - 15;
        // If a saved game was flagged before this object was built, the main menu opens on RESUME
        // instead of PLAY.
        if (MainCanvas.hasSavedGame) {
            this.menuSelection = 1;
        }
        // Images for the GAMEROOM row; if loading fails the exception is swallowed and the fields
        // stay null.
        try {
            this.highlightImage = Image.createImage("/gr1.png");
            this.highlightSelectedImage = Image.createImage("/gr0.png");
        }
        catch (Exception ex) {}
    }
    
    @Override
    public void run() {
        // The loop never exits. Each pass applies at most one queued action and draws at most one
        // frame, and any exception from a pass is swallowed so the next pass still runs.
        while (true) {
            try {
                final byte state = MainCanvas.mainState;
                // Modes other than 50 and 51 skip straight to the next pass without drawing.
                if (state != 50) {
                    if (state != 51) {
                        continue;
                    }
                    // Menu mode applies the action before painting so the frame already shows its
                    // effect; lastKeyCode is cleared only after handleKey has read it for initials
                    // entry.
                    if (this.pendingAction != 0) {
                        this.handleKey(this.pendingAction);
                        this.pendingAction = 0;
                        MainCanvas.lastKeyCode = 0;
                    }
                    // A repaint only happens once a handler or the splash timer has cleared
                    // needsRepaint; serviceRepaints waits until paint has run, so the next pass
                    // never overlaps a draw.
                    if (!this.needsRepaint) {
                        this.repaint();
                        this.serviceRepaints();
                    }
                    // Only menu mode sleeps, 25 ms per pass; game mode runs update and repaint
                    // back to back.
                    Thread.sleep(25L);
                }
                else {
                    // A pending transition becomes a softkey action 36 with the pause cursor reset
                    // to 0, and the block below delivers it to the renderer in this same pass.
                    if (this.pendingTransition) {
                        MainCanvas.menuChoice = 0;
                        this.pendingTransition = false;
                        this.pendingAction = 36;
                    }
                    if (this.pendingAction != 0) {
                        // Game mode: the queued action goes to the renderer, then one update and a
                        // synchronous repaint make up a frame.
                        this.gameApp.session.renderer.onKeyPressed(this.pendingAction);
                        this.pendingAction = 0;
                        MainCanvas.lastKeyCode = 0;
                    }
                    this.gameApp.session.renderer.update();
                    this.repaint();
                    this.serviceRepaints();
                }
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Game mode paints the session, menu mode dispatches to drawScreen, and other modes leave the
     * screen untouched. Any Throwable is printed and swallowed so a drawing error stays inside
     * paint.
     */
    public void paint(final Graphics graphics) {
        try {
            final byte state = MainCanvas.mainState;
            if (state != 50) {
                if (state != 51) {
                    return;
                }
                this.drawScreen(graphics);
            }
            else {
                this.gameApp.session.paint(graphics);
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    /**
     * Starts run on a new thread. Each call adds another loop working on the same fields, so it
     * should be called once.
     */
    public void startThread() {
        try {
            new Thread(this).start();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Draws the menu screen chosen by screenState. Cells are cut from the sheets with setClip and
     * an offset drawImage, so the clip has to be reset before the next unrelated draw; the final
     * setClip leaves the full screen for whatever paints next.
     */
    public void drawScreen(final Graphics graphics) {
        switch (MainCanvas.screenState) {
            case 1: {
                // menuTop = 208 / 2 - 11 - 2 = 91. RESUME sits there and PLAY to EXIT follow every
                // 13 px, so PLAY is at 104 and EXIT at 156.
                final int menuTop = MainCanvas.screenHeight / 2 - 11 - 2;
                graphics.drawImage(this.splashImage, 0, 0, 0);
                final int margin = 2;
                // RESUME is drawn only with a saved game; without one, the key handler never lets
                // menuSelection drop below 2.
                if (MainCanvas.hasSavedGame) {
                    if (this.menuSelection == 1) {
                        TextRenderer.drawBigText(graphics, MainCanvas.screenWidth - margin - TextRenderer.measureBigText(this.mainMenuLabels[0]), menuTop, true, this.mainMenuLabels[0]);
                    }
                    else {
                        TextRenderer.drawBigText(graphics, MainCanvas.screenWidth - margin - TextRenderer.measureBigText(this.mainMenuLabels[0]), menuTop, false, this.mainMenuLabels[0]);
                    }
                }
                boolean selected = false;
                // i runs over labels 1 to 5 (PLAY to EXIT), and menuSelection equal to i + 2
                // highlights label i + 1; for example menuSelection 4 highlights GAMEROOM at i =
                // 2.
                for (int i = 0; i < 5; ++i) {
                    if (i == this.menuSelection - 2) {
                        selected = true;
                    }
                    // This compares against label 3 rather than the index, so GAMEROOM is drawn
                    // from gr0/gr1.png. It is anchored TOP|RIGHT at the right margin
                    // instead of being right-aligned by measured width.
                    if (this.mainMenuLabels[i + 1].equals(this.mainMenuLabels[3])) {
                        // the game room entry is drawn as an image
                        if (selected) {
                            // The image row is placed margin pixels lower than the text rows would
                            // be.
                            graphics.drawImage(this.highlightSelectedImage, MainCanvas.screenWidth - margin, menuTop + (i + 1) * 13 + margin, Graphics.TOP | Graphics.RIGHT);
                        }
                        else {
                            graphics.drawImage(this.highlightImage, MainCanvas.screenWidth - margin, menuTop + (i + 1) * 13 + margin, Graphics.TOP | Graphics.RIGHT);
                        }
                    }
                    else {
                        TextRenderer.drawBigText(graphics, MainCanvas.screenWidth - margin - TextRenderer.measureBigText(this.mainMenuLabels[i + 1]), menuTop + (i + 1) * 13, selected, this.mainMenuLabels[i + 1]);
                    }
                    // Cleared after each row so only one row per pass is drawn highlighted.
                    selected = false;
                }
                this.needsRepaint = true;
                break;
            }
            case 4: {
                // The title is centred from its big-font width and underlined in yellow at y 44.
                final int titleX = (MainCanvas.screenWidth - TextRenderer.measureBigText(this.helpMenuLabels[this.menuCursor - 1])) / 2;
                this.drawMenuFrame(graphics, true, true);
                TextRenderer.drawBigText(graphics, titleX, 31, false, this.helpMenuLabels[this.menuCursor - 1]);
                graphics.setColor(255, 255, 0);
                final int lineY = 44;
                graphics.drawLine(titleX, lineY, titleX + TextRenderer.measureBigText(this.helpMenuLabels[this.menuCursor - 1]), lineY);
                if (this.menuCursor == 1) {
                    // With the fixed screen, iconX = (176 - 18) / 2 = 79 and iconY = (208 + 44 -
                    // 10 - 18) / 2 - 20 = 92.
                    final int iconX = (MainCanvas.screenWidth - 18) / 2;
                    final int iconY = (MainCanvas.screenHeight + lineY - 10 - 18) / 2 - 20;
                    final int gap = 3;
                    graphics.setClip(iconX, iconY, 18, 18);
                    // Drawing the sheet at (destX - srcX, destY - srcY) under a clip of the cell's
                    // size shows only that cell at the destination; here the 18x18 source cell is
                    // at (17, 56).
                    graphics.drawImage(MainCanvas.assetsImage, iconX - 17, iconY - 56, 0);
                    TextRenderer.drawSmallText(graphics, 5, lineY + 6, this.controlLabels[0]);
                    // Four 7x8 cells from the sheet row at y 160 sit 3 px from the icon's corners:
                    // upper left uses sheet x 0, upper right x 21, lower left x 7 and lower right
                    // x 14, each beside the matching controlLabels text.
                    graphics.setClip(iconX - gap - 7, iconY + 9 - gap - 8, 7, 8);
                    graphics.drawImage(MainCanvas.assetsImage, iconX - gap - 7 - 0, iconY + 9 - gap - 8 - 160, 0);
                    TextRenderer.drawSmallText(graphics, MainCanvas.screenWidth - 5 - TextRenderer.measureSmallText(this.controlLabels[1]), lineY + 6, this.controlLabels[1]);
                    graphics.setClip(iconX + gap + 18 + 7, iconY + 9 - gap - 8, 7, 8);
                    graphics.drawImage(MainCanvas.assetsImage, iconX + gap + 18 + 7 - 0 - 21, iconY + 9 - gap - 8 - 160, 0);
                    TextRenderer.drawSmallText(graphics, 5, MainCanvas.screenHeight - 20 - 40, this.controlLabels[2]);
                    graphics.setClip(iconX - gap - 7, iconY - 9 + gap + 8 + 18, 7, 8);
                    graphics.drawImage(MainCanvas.assetsImage, iconX - gap - 7 - 0 - 7, iconY - 9 + gap + 8 + 18 - 160, 0);
                    TextRenderer.drawSmallText(graphics, MainCanvas.screenWidth - 5 - TextRenderer.measureSmallText(this.controlLabels[3]), MainCanvas.screenHeight - 20 - 40, this.controlLabels[3]);
                    graphics.setClip(iconX + gap + 18 + 7, iconY + gap + 8 + 18 - 9, 7, 8);
                    graphics.drawImage(MainCanvas.assetsImage, iconX + gap + 18 + 7 - 14 - 0, iconY + gap + 8 - 9 + 18 - 160, 0);
                    // The softkey hint is wrapped and its lines drawn from y 208 - 40 = 168, 13 px
                    // apart.
                    TextRenderer.wrapText(this.controlLabels[4], this.textX, this.textY, (byte)1, 0);
                    for (int j = 0; j < TextRenderer.lineCount; ++j) {
                        TextRenderer.drawSmallText(graphics, 0, MainCanvas.screenHeight - 20 - 20 + j * 13, TextRenderer.lines[j]);
                    }
                }
                else if (this.menuCursor == 2) {
                    // Rows are bottom-aligned, so each cell's top is rowY minus its height. The
                    // first baseline is 39 + 33 = 72, and x moves on by cell width plus 12 after
                    // each cell.
                    int rowY = 39 + this.barOffset;
                    int spriteX = 10;
                    for (byte sprite = 0; sprite < 5; ++sprite) {
                        graphics.setClip(spriteX, rowY - this.cellSprites[sprite][3], this.cellSprites[sprite][2], this.cellSprites[sprite][3]);
                        // This cell is painted by GamePainter.drawGlyph with three colour values
                        // instead of from the sheet, under a full-screen clip, with
                        // GamePainter.scrollX and scrollY subtracted from the position passed in.
                        if (sprite == 3) {
                            graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                            GamePainter.drawGlyph(graphics, spriteX - GamePainter.scrollX, rowY - GamePainter.scrollY - 7, 5679512, 3229254, 5654255);
                        }
                        else {
                            graphics.drawImage(MainCanvas.assetsImage, spriteX - this.cellSprites[sprite][0], rowY - this.cellSprites[sprite][3] - this.cellSprites[sprite][1], 0);
                        }
                        spriteX += this.cellSprites[sprite][2] + this.columnGap;
                    }
                    final int labelX = 10;
                    // The first label goes at y 82; the second row's baseline is 82 + 13 + 33 =
                    // 128, and the second label follows at 131.
                    rowY += 10;
                    TextRenderer.drawSmallText(graphics, labelX, rowY, this.helpMenuLabels[3]);
                    rowY += 13 + this.barOffset;
                    spriteX = labelX;
                    for (byte sprite = 5; sprite < 10; ++sprite) {
                        graphics.setClip(spriteX, rowY - this.cellSprites[sprite][3], this.cellSprites[sprite][2], this.cellSprites[sprite][3]);
                        graphics.drawImage(MainCanvas.assetsImage, spriteX - this.cellSprites[sprite][0], rowY - this.cellSprites[sprite][3] - this.cellSprites[sprite][1], 0);
                        spriteX += this.cellSprites[sprite][2] + this.columnGap;
                    }
                    final int deadlyLabelX = 10;
                    rowY += 3;
                    TextRenderer.drawSmallText(graphics, deadlyLabelX, rowY, this.helpMenuLabels[4]);
                }
                else if (this.menuCursor == 3) {
                    // textTop = 18 + 2 * 9 + 7 = 43 and rowCount = (208 - 43 - 12 - 5) / 12 = 12
                    // rows, 12 px apart.
                    final int textTop = 18 + 2 * this.lineSpacing + 7;
                    TextRenderer.wrapText(this.helpText, this.textX, this.textY, (byte)0, 0);
                    final int rowCount = (MainCanvas.screenHeight - textTop - 12 - 5) / (this.lineSpacing + 3);
                    // The end of the text is tested first: at or past the last full window the
                    // offset is clamped to lineCount - rowCount and only the top mark shows. At 0
                    // only the bottom mark shows, and in between both do.
                    if (this.scrollOffset >= TextRenderer.lineCount - rowCount) {
                        this.scrollOffset = TextRenderer.lineCount - rowCount;
                        graphics.setClip(MainCanvas.screenWidth - 2 - this.spriteRects[0][2], textTop + 5, this.spriteRects[0][2], this.spriteRects[0][3]);
                        graphics.drawImage(MainCanvas.assetsImage, MainCanvas.screenWidth - 2 - this.spriteRects[0][2] - this.spriteRects[0][0], textTop + 5 - this.spriteRects[0][1], 0);
                    }
                    else if (this.scrollOffset <= 0) {
                        this.scrollOffset = 0;
                        graphics.setClip(MainCanvas.screenWidth - 2 - this.spriteRects[1][2], textTop + rowCount * (this.lineSpacing + 3) - this.spriteRects[1][3], this.spriteRects[1][2], this.spriteRects[1][3]);
                        graphics.drawImage(MainCanvas.assetsImage, MainCanvas.screenWidth - 2 - this.spriteRects[1][2] - this.spriteRects[1][0], textTop + rowCount * (this.lineSpacing + 3) - this.spriteRects[1][3] - this.spriteRects[1][1], 0);
                    }
                    else {
                        graphics.setClip(MainCanvas.screenWidth - 2 - this.spriteRects[0][2], textTop + 5, this.spriteRects[0][2], this.spriteRects[0][3]);
                        graphics.drawImage(MainCanvas.assetsImage, MainCanvas.screenWidth - 2 - this.spriteRects[0][2] - this.spriteRects[0][0], textTop + 5 - this.spriteRects[0][1], 0);
                        graphics.setClip(MainCanvas.screenWidth - 2 - this.spriteRects[1][2], textTop + rowCount * (this.lineSpacing + 3) - this.spriteRects[1][3], this.spriteRects[1][2], this.spriteRects[1][3]);
                        graphics.drawImage(MainCanvas.assetsImage, MainCanvas.screenWidth - 2 - this.spriteRects[1][2] - this.spriteRects[1][0], textTop + rowCount * (this.lineSpacing + 3) - this.spriteRects[1][3] - this.spriteRects[1][1], 0);
                    }
                    int row = 0;
                    int lineIndex = this.scrollOffset;
                    // Draws rowCount wrapped lines starting at scrollOffset, so the wrapped text
                    // must have at least rowCount lines.
                    while (row < rowCount) {
                        TextRenderer.drawSmallText(graphics, 0, textTop + 5 + row * (this.lineSpacing + 3), TextRenderer.lines[lineIndex]);
                        ++row;
                        ++lineIndex;
                    }
                }
                graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                this.needsRepaint = true;
                break;
            }
            case 5: {
                // The options list shows both softkey icons; the high-score and credits pages show
                // only the right one.
                if (this.optionsPage == 10) {
                    this.drawMenuFrame(graphics, true, true);
                }
                else {
                    this.drawMenuFrame(graphics, true, false);
                }
                int top = 33;
                // The options list has the 18x18 icon from sheet (17, 56) at the top; the other
                // two pages have an underlined title instead.
                if (this.optionsPage != 8 && this.optionsPage != 9) {
                    graphics.setClip((MainCanvas.screenWidth - 18) / 2, top, 18, 18);
                    graphics.drawImage(MainCanvas.assetsImage, (MainCanvas.screenWidth - 18) / 2 - 17, top - 56, 0);
                }
                else {
                    // optionsLabels[optionsPage - 6] selects the title: 8 gives "HIGH SCORES" and 9
                    // gives "CREDITS".
                    final int titleX = (MainCanvas.screenWidth - TextRenderer.measureBigText(this.optionsLabels[this.optionsPage - 6])) / 2;
                    final int lineY = top + (this.lineSpacing + 1);
                    TextRenderer.drawBigText(graphics, titleX, top, false, this.optionsLabels[this.optionsPage - 6]);
                    graphics.setColor(255, 255, 0);
                    graphics.drawLine(titleX, lineY, titleX + TextRenderer.measureBigText(this.optionsLabels[this.optionsPage - 6]), lineY);
                }
                // Rows sit at top + 18 + 14 * n: sound at 65, show help at 79, HIGH SCORES at 93,
                // CREDITS at 107. The sound and help rows switch between their OFF texts (entries
                // 0 and 1) and ON texts (entries 4 and 5).
                if (this.optionsPage == 10) {
                    String soundLabel;
                    int soundWidth;
                    if (MainCanvas.soundOn) {
                        soundLabel = this.optionsLabels[4];
                        soundWidth = TextRenderer.measureBigText(this.optionsLabels[4]);
                    }
                    else {
                        soundLabel = this.optionsLabels[0];
                        soundWidth = TextRenderer.measureBigText(this.optionsLabels[0]);
                    }
                    // The current soundOn value is passed to the player every time this page is
                    // painted, which is how a toggle made in handleKey takes effect.
                    SoundPlayer.setSoundEnabled(MainCanvas.soundOn);
                    if (this.menuCursorPage == 1) {
                        TextRenderer.drawBigText(graphics, (MainCanvas.screenWidth - soundWidth) / 2, top + 18 + 14, true, soundLabel);
                    }
                    else {
                        TextRenderer.drawBigText(graphics, (MainCanvas.screenWidth - soundWidth) / 2, top + 18 + 14, false, soundLabel);
                    }
                    String helpLabel;
                    int helpWidth;
                    if (MainCanvas.helpOn) {
                        helpLabel = this.optionsLabels[5];
                        helpWidth = TextRenderer.measureBigText(this.optionsLabels[5]);
                    }
                    else {
                        helpLabel = this.optionsLabels[1];
                        helpWidth = TextRenderer.measureBigText(this.optionsLabels[1]);
                    }
                    if (this.menuCursorPage == 2) {
                        TextRenderer.drawBigText(graphics, (MainCanvas.screenWidth - helpWidth) / 2, top + 18 + 28, true, helpLabel);
                    }
                    else {
                        TextRenderer.drawBigText(graphics, (MainCanvas.screenWidth - helpWidth) / 2, top + 18 + 28, false, helpLabel);
                    }
                    // Rows 2 and 3 are highlighted when menuCursorPage is 3 or 4.
                    for (int i = 2; i < 4; ++i) {
                        if (i == this.menuCursorPage - 1) {
                            TextRenderer.drawBigText(graphics, (MainCanvas.screenWidth - TextRenderer.measureBigText(this.optionsLabels[i])) / 2, top + 18 + (i + 1) * 14, true, this.optionsLabels[i]);
                        }
                        else {
                            TextRenderer.drawBigText(graphics, (MainCanvas.screenWidth - TextRenderer.measureBigText(this.optionsLabels[i])) / 2, top + 18 + (i + 1) * 14, false, this.optionsLabels[i]);
                        }
                    }
                }
                else if (this.optionsPage == 8) {
                    // top becomes 44 and rowCount = (208 - 44 - 12 - 5) / 13 = 11. That is at
                    // least 10, so on this screen all ten entries show from index 0 with no scroll
                    // marks.
                    top += 11;
                    int rowCount = (MainCanvas.screenHeight - top - 12 - 5) / 13;
                    // On a shorter screen fewer than ten rows fit; the offset is then clamped to 0
                    // to 10 - rowCount and marked the same way as on the text pages.
                    if (rowCount < 10) {
                        if (this.scrollOffset >= 10 - rowCount) {
                            graphics.setClip(MainCanvas.screenWidth - 2 - this.spriteRects[0][2], top + 5, this.spriteRects[0][2], this.spriteRects[0][3]);
                            graphics.drawImage(MainCanvas.assetsImage, MainCanvas.screenWidth - 2 - this.spriteRects[0][2] - this.spriteRects[0][0], top + 5 - this.spriteRects[0][1], 0);
                            this.scrollOffset = 10 - rowCount;
                        }
                        else if (this.scrollOffset <= 0) {
                            graphics.setClip(MainCanvas.screenWidth - 2 - this.spriteRects[1][2], top + rowCount * 13 - this.spriteRects[1][3], this.spriteRects[1][2], this.spriteRects[1][3]);
                            graphics.drawImage(MainCanvas.assetsImage, MainCanvas.screenWidth - 2 - this.spriteRects[1][2] - this.spriteRects[1][0], top + rowCount * 13 - this.spriteRects[1][3] - this.spriteRects[1][1], 0);
                            this.scrollOffset = 0;
                        }
                        else {
                            graphics.setClip(MainCanvas.screenWidth - 2 - this.spriteRects[0][2], top + 5, this.spriteRects[0][2], this.spriteRects[0][3]);
                            graphics.drawImage(MainCanvas.assetsImage, MainCanvas.screenWidth - 2 - this.spriteRects[0][2] - this.spriteRects[0][0], top + 5 - this.spriteRects[0][1], 0);
                            graphics.setClip(MainCanvas.screenWidth - 2 - this.spriteRects[1][2], top + rowCount * 13 - this.spriteRects[1][3], this.spriteRects[1][2], this.spriteRects[1][3]);
                            graphics.drawImage(MainCanvas.assetsImage, MainCanvas.screenWidth - 2 - this.spriteRects[1][2] - this.spriteRects[1][0], top + rowCount * 13 - this.spriteRects[1][3] - this.spriteRects[1][1], 0);
                        }
                    }
                    else {
                        rowCount = 10;
                        this.scrollOffset = 0;
                    }
                    // Each row has the name at x 10 and the score right-aligned 10 px from the
                    // right edge.
                    int row = 0;
                    int scoreIndex = this.scrollOffset;
                    while (row < rowCount) {
                        TextRenderer.drawSmallText(graphics, 10, top + 5 + row * 13, MainCanvas.highScoreNames[scoreIndex]);
                        TextRenderer.drawSmallText(graphics, MainCanvas.screenWidth - 10 - TextRenderer.measureSmallText(Integer.toString(MainCanvas.highScoreValues[scoreIndex])), top + 5 + row * 13, Integer.toString(MainCanvas.highScoreValues[scoreIndex]));
                        ++row;
                        ++scoreIndex;
                    }
                }
                else if (this.optionsPage == 9) {
                    // Credits text uses 13 px rows, 11 of them with the fixed screen, and clamps
                    // its offset the same way the instructions page does.
                    TextRenderer.wrapText(this.pageText, this.textX, this.textY, (byte)0, 0);
                    top += 11;
                    final int rowCount = (MainCanvas.screenHeight - top - 12 - 5) / 13;
                    if (this.scrollOffset >= TextRenderer.lineCount - rowCount) {
                        this.scrollOffset = TextRenderer.lineCount - rowCount;
                        graphics.setClip(MainCanvas.screenWidth - 2 - this.spriteRects[0][2], top + 5, this.spriteRects[0][2], this.spriteRects[0][3]);
                        graphics.drawImage(MainCanvas.assetsImage, MainCanvas.screenWidth - 2 - this.spriteRects[0][2] - this.spriteRects[0][0], top + 5 - this.spriteRects[0][1], 0);
                    }
                    else if (this.scrollOffset <= 0) {
                        graphics.setClip(MainCanvas.screenWidth - 2 - this.spriteRects[1][2], top + rowCount * (this.lineSpacing + 3) - this.spriteRects[1][3], this.spriteRects[1][2], this.spriteRects[1][3]);
                        graphics.drawImage(MainCanvas.assetsImage, MainCanvas.screenWidth - 2 - this.spriteRects[1][2] - this.spriteRects[1][0], top + rowCount * (this.lineSpacing + 3) - this.spriteRects[1][3] - this.spriteRects[1][1], 0);
                        this.scrollOffset = 0;
                    }
                    else {
                        graphics.setClip(MainCanvas.screenWidth - 2 - this.spriteRects[0][2], top + 5, this.spriteRects[0][2], this.spriteRects[0][3]);
                        graphics.drawImage(MainCanvas.assetsImage, MainCanvas.screenWidth - 2 - this.spriteRects[0][2] - this.spriteRects[0][0], top + 5 - this.spriteRects[0][1], 0);
                        graphics.setClip(MainCanvas.screenWidth - 2 - this.spriteRects[1][2], top + rowCount * (this.lineSpacing + 3) - this.spriteRects[1][3], this.spriteRects[1][2], this.spriteRects[1][3]);
                        graphics.drawImage(MainCanvas.assetsImage, MainCanvas.screenWidth - 2 - this.spriteRects[1][2] - this.spriteRects[1][0], top + rowCount * (this.lineSpacing + 3) - this.spriteRects[1][3] - this.spriteRects[1][1], 0);
                    }
                    int row = 0;
                    int lineIndex = this.scrollOffset;
                    while (row < rowCount) {
                        TextRenderer.drawSmallText(graphics, 0, top + 5 + row * 13, TextRenderer.lines[lineIndex]);
                        ++row;
                        ++lineIndex;
                    }
                }
                // While a just-entered score is pending, the 18x18 cell from sheet (17, 56) is
                // also drawn at the bottom left, at (5, 186).
                if (this.hasPendingScore) {
                    graphics.setClip(5, MainCanvas.screenHeight - 4 - this.iconSize, this.iconSize, this.iconSize);
                    graphics.drawImage(MainCanvas.assetsImage, -12, MainCanvas.screenHeight - 4 - this.iconSize - this.iconOffsetY, 0);
                }
                graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                this.needsRepaint = true;
                break;
            }
            case 6: {
                // Black screen with the presplash image centred.
                graphics.setColor(0);
                graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                graphics.drawImage(this.presplashImage, (MainCanvas.screenWidth - this.presplashImage.getWidth()) / 2, (MainCanvas.screenHeight - this.presplashImage.getHeight()) / 2, 0);
                // The first paint only stamps the start time. Because this branch never sets
                // needsRepaint, run keeps repainting, and each later pass checks the elapsed time.
                if (this.firstFrameTimerPending) {
                    this.screenTimestamp = System.currentTimeMillis();
                    this.firstFrameTimerPending = false;
                    break;
                }
                // After more than 2000 ms the image is released and screen 15 follows; clearing
                // needsRepaint makes run draw it on the next pass.
                if (System.currentTimeMillis() - this.screenTimestamp > this.splashDurationMs) {
                    this.presplashImage = null;
                    MainCanvas.screenState = 15;
                    this.needsRepaint = false;
                    break;
                }
                break;
            }
            case 11: {
                // Prompt screen: three small lines at y 38, 52 and 66, then the yes row at 90 and
                // the no row at 104, with optionsCursor choosing which one is highlighted.
                this.drawMenuFrame(graphics, true, true);
                final int top = 33;
                for (byte line = 0; line < 3; ++line) {
                    TextRenderer.drawSmallText(graphics, (MainCanvas.screenWidth - TextRenderer.measureSmallText(this.optionLabels[line])) / 2, top + 5 + line * 14, this.optionLabels[line]);
                }
                if (this.optionsCursor == 1) {
                    TextRenderer.drawBigText(graphics, (MainCanvas.screenWidth - TextRenderer.measureBigText(this.optionLabels[3])) / 2, top + 15 + 42, true, this.optionLabels[3]);
                }
                else {
                    TextRenderer.drawBigText(graphics, (MainCanvas.screenWidth - TextRenderer.measureBigText(this.optionLabels[3])) / 2, top + 15 + 42, false, this.optionLabels[3]);
                }
                if (this.optionsCursor == 2) {
                    TextRenderer.drawBigText(graphics, (MainCanvas.screenWidth - TextRenderer.measureBigText(this.optionLabels[4])) / 2, top + 15 + 56, true, this.optionLabels[4]);
                }
                else {
                    TextRenderer.drawBigText(graphics, (MainCanvas.screenWidth - TextRenderer.measureBigText(this.optionLabels[4])) / 2, top + 15 + 56, false, this.optionLabels[4]);
                }
                this.needsRepaint = true;
                break;
            }
            case 12: {
                this.drawInitialsEntry(graphics, true);
                this.needsRepaint = true;
                break;
            }
            case 13: {
                // The renderer is marked paused and the game frame is painted first, so the menu
                // box appears on top of it.
                this.gameApp.session.renderer.paused = true;
                this.gameApp.session.paint(graphics);
                // 40 / 2 is evaluated before the addition, so the box is the width of RESUME plus
                // 20. With height 50 the three items sit at boxY + 4, + 18 and + 32.
                final int boxWidth = TextRenderer.measureBigText(this.pauseLabels[0]) + 40 / 2;
                final int boxHeight = 50;
                final int boxX = (MainCanvas.screenWidth - boxWidth) / 2;
                final int boxY = (MainCanvas.screenHeight - boxHeight) / 2;
                drawBigRect(graphics, boxX, boxY, boxWidth, boxHeight);
                for (byte item = 0; item < 3; ++item) {
                    boolean selected = false;
                    if (MainCanvas.menuChoice == item) {
                        selected = true;
                    }
                    TextRenderer.drawBigText(graphics, boxX + (boxWidth - TextRenderer.measureBigText(this.pauseLabels[item])) / 2, boxY + item * 14 + 4, selected, this.pauseLabels[item]);
                }
                break;
            }
            case 14: {
                // The restart screen is drawn entirely by GamePainter from menuChoice.
                GamePainter.drawRestartMenu(graphics, MainCanvas.menuChoice);
                break;
            }
            case 15: {
                // Logged out, the screen shows the prompt text with both softkey icons. Logged in,
                // it shows welcomeText when guestMode is set and welcomeBackText otherwise, joined
                // to the user name with the "/n" marker that helpText also uses, with only the
                // left icon.
                if (!this.gameApp.loggedIn) {
                    this.drawMenuFrame(graphics, true, true);
                }
                else {
                    this.drawMenuFrame(graphics, false, true);
                }
                String message = null;
                if (this.gameApp.loggedIn) {
                    if (this.gameApp.guestMode) {
                        message = this.gameApp.welcomeText + "/n" + this.gameApp.userName;
                    }
                    else {
                        message = this.gameApp.welcomeBackText + "/n" + this.gameApp.userName;
                    }
                }
                else {
                    message = this.gameApp.gameRoomPrompt;
                }
                TextRenderer.wrapText(message, this.textX, this.textY, (byte)1, 0);
                for (int i = 0; i < TextRenderer.lineCount; ++i) {
                    TextRenderer.drawSmallText(graphics, 0, 33 + 5 + i * 13, TextRenderer.lines[i]);
                }
                this.needsRepaint = true;
                break;
            }
            case 16: {
                this.drawMenuFrame(graphics, true, true);
                final int top = 33;
                // The four game-room rows are drawn only when gameSelect is 20, at y 65, 79, 93
                // and 107, with the row for levelSelect highlighted.
                if (this.gameSelect == 20) {
                    graphics.setClip((MainCanvas.screenWidth - 18) / 2, top, 18, 18);
                    graphics.drawImage(MainCanvas.assetsImage, (MainCanvas.screenWidth - 18) / 2 - 17, top - 56, 0);
                    for (int i = 0; i < 4; ++i) {
                        boolean selected = false;
                        if (i == this.levelSelect - 1) {
                            selected = true;
                        }
                        TextRenderer.drawBigText(graphics, (MainCanvas.screenWidth - TextRenderer.measureBigText(this.gameApp.menuItems[i])) / 2, top + 18 + (i + 1) * 14, selected, this.gameApp.menuItems[i]);
                    }
                }
                this.needsRepaint = true;
                break;
            }
            case 17: {
                this.drawMenuFrame(graphics, true, false);
                // The title is the game-room item that led here (levelSelect - 1), underlined at y
                // 44.
                TextRenderer.drawBigText(graphics, (MainCanvas.screenWidth - TextRenderer.measureBigText(this.gameApp.menuItems[this.levelSelect - 1])) / 2, 31, false, this.gameApp.menuItems[this.levelSelect - 1]);
                graphics.setColor(255, 255, 0);
                final int lineY = 44;
                graphics.drawLine((MainCanvas.screenWidth - TextRenderer.measureBigText(this.gameApp.menuItems[this.levelSelect - 1])) / 2, lineY, (MainCanvas.screenWidth - TextRenderer.measureBigText(this.gameApp.menuItems[this.levelSelect - 1])) / 2 + TextRenderer.measureBigText(this.gameApp.menuItems[this.levelSelect - 1]), lineY);
                TextRenderer.wrapText(this.gameApp.statusMessage, this.textX, this.textY, (byte)1, 0);
                final int padding = 5;
                // rowCount = (208 - 44 - 12 - 5) / 12 = 12. Scrolling and marks apply only when
                // the wrapped statusMessage has more lines than that; otherwise every line is
                // drawn.
                final int rowCount = (MainCanvas.screenHeight - lineY - 12 - padding) / (this.lineSpacing + 3);
                if (TextRenderer.lineCount > rowCount) {
                    if (this.scrollOffset >= TextRenderer.lineCount - rowCount && TextRenderer.lineCount - rowCount > 0) {
                        this.scrollOffset = TextRenderer.lineCount - rowCount;
                        graphics.setClip(MainCanvas.screenWidth - 2 - this.spriteRects[0][2], lineY + padding, this.spriteRects[0][2], this.spriteRects[0][3]);
                        graphics.drawImage(MainCanvas.assetsImage, MainCanvas.screenWidth - 2 - this.spriteRects[0][2] - this.spriteRects[0][0], lineY + padding - this.spriteRects[0][1], 0);
                    }
                    else if (this.scrollOffset <= 0) {
                        this.scrollOffset = 0;
                        graphics.setClip(MainCanvas.screenWidth - 2 - this.spriteRects[1][2], lineY + rowCount * (this.lineSpacing + 3) - this.spriteRects[1][3], this.spriteRects[1][2], this.spriteRects[1][3]);
                        graphics.drawImage(MainCanvas.assetsImage, MainCanvas.screenWidth - 2 - this.spriteRects[1][2] - this.spriteRects[1][0], lineY + rowCount * (this.lineSpacing + 3) - this.spriteRects[1][3] - this.spriteRects[1][1], 0);
                    }
                    else {
                        graphics.setClip(MainCanvas.screenWidth - 2 - this.spriteRects[0][2], lineY + padding, this.spriteRects[0][2], this.spriteRects[0][3]);
                        graphics.drawImage(MainCanvas.assetsImage, MainCanvas.screenWidth - 2 - this.spriteRects[0][2] - this.spriteRects[0][0], lineY + padding - this.spriteRects[0][1], 0);
                        graphics.setClip(MainCanvas.screenWidth - 2 - this.spriteRects[1][2], lineY + rowCount * (this.lineSpacing + 3) - this.spriteRects[1][3], this.spriteRects[1][2], this.spriteRects[1][3]);
                        graphics.drawImage(MainCanvas.assetsImage, MainCanvas.screenWidth - 2 - this.spriteRects[1][2] - this.spriteRects[1][0], lineY + rowCount * (this.lineSpacing + 3) - this.spriteRects[1][3] - this.spriteRects[1][1], 0);
                    }
                    int row = 0;
                    int lineIndex = this.scrollOffset;
                    while (row < rowCount) {
                        TextRenderer.drawSmallText(graphics, 0, lineY + 5 + row * (this.lineSpacing + 3), TextRenderer.lines[lineIndex]);
                        ++row;
                        ++lineIndex;
                    }
                }
                else {
                    for (int i = 0; i < TextRenderer.lineCount; ++i) {
                        TextRenderer.drawSmallText(graphics, 0, lineY + 5 + i * (this.lineSpacing + 3), TextRenderer.lines[i]);
                    }
                }
                this.needsRepaint = true;
                break;
            }
            case 18: {
                this.drawMenuFrame(graphics, true, true);
                // Score-post prompt; needsRepaint is not set here, so it is redrawn on every pass.
                TextRenderer.wrapText(this.submitPrompt, this.textX, this.textY, (byte)1, 0);
                for (int i = 0; i < TextRenderer.lineCount; ++i) {
                    TextRenderer.drawSmallText(graphics, 0, 33 + 5 + i * 13, TextRenderer.lines[i]);
                }
                break;
            }
            case 19: {
                this.drawMenuFrame(graphics, true, true);
                int y = 31;
                TextRenderer.drawBigText(graphics, (MainCanvas.screenWidth - TextRenderer.measureBigText(this.gameApp.menuItems[3])) / 2, y, false, this.gameApp.menuItems[3]);
                y += 12;
                graphics.setColor(255, 255, 0);
                graphics.drawLine((MainCanvas.screenWidth - TextRenderer.measureBigText(this.gameApp.menuItems[3])) / 2, y, (MainCanvas.screenWidth - TextRenderer.measureBigText(this.gameApp.menuItems[3])) / 2 + TextRenderer.measureBigText(this.gameApp.menuItems[3]), y);
                y += 7;
                // Rating picker: the top mark shows while the value can still go down (above 1)
                // and the bottom mark while it can still go up (below 10). "1 worst" is at y 50,
                // the value at 65 and "10 best" at 80.
                if (this.ratingValue > 1) {
                    graphics.setClip(MainCanvas.screenWidth - 2 - this.spriteRects[0][2], y, this.spriteRects[0][2], this.spriteRects[0][3]);
                    graphics.drawImage(MainCanvas.assetsImage, MainCanvas.screenWidth - 2 - this.spriteRects[0][2] - this.spriteRects[0][0], y - this.spriteRects[0][1], 0);
                }
                // Both end labels take their x from the big-font width of "10 best", so they start
                // in the same column.
                TextRenderer.drawSmallText(graphics, (MainCanvas.screenWidth - TextRenderer.measureBigText("10 best")) / 2, y, "1 worst");
                y += 15;
                TextRenderer.drawSmallText(graphics, MainCanvas.screenWidth / 2 - 15, y, Integer.toString(this.ratingValue));
                y += 15;
                TextRenderer.drawSmallText(graphics, (MainCanvas.screenWidth - TextRenderer.measureBigText("10 best")) / 2, y, "10 best");
                if (this.ratingValue < 10) {
                    graphics.setClip(MainCanvas.screenWidth - 2 - this.spriteRects[1][2], y + 10 - this.spriteRects[1][3], this.spriteRects[1][2], this.spriteRects[1][3]);
                    graphics.drawImage(MainCanvas.assetsImage, MainCanvas.screenWidth - 2 - this.spriteRects[1][2] - this.spriteRects[1][0], y + 10 - this.spriteRects[1][3] - this.spriteRects[1][1], 0);
                }
                this.needsRepaint = true;
                break;
            }
            case 21: {
                this.drawMenuFrame(graphics, false, false);
                // needsRepaint is not set, so this notice is redrawn on every pass until
                // screenState changes.
                TextRenderer.drawSmallText(graphics, (MainCanvas.screenWidth - TextRenderer.measureSmallText("connecting...")) / 2, 38, "connecting...");
                break;
            }
            case 22: {
                this.drawMenuFrame(graphics, true, false);
                // Shows gameApp.errorMessage wrapped from y 38 with 13 px rows, and only the right
                // softkey icon.
                TextRenderer.wrapText(this.gameApp.errorMessage, this.textX, this.textY, (byte)1, 0);
                for (int j = 0; j < TextRenderer.lineCount; ++j) {
                    TextRenderer.drawSmallText(graphics, 0, 38 + j * 13, TextRenderer.lines[j]);
                }
                this.needsRepaint = true;
                break;
            }
            default:
                break;
        }
        // Leaves a full-screen clip so the next paint, including one in game mode, starts
        // unclipped.
        graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }
    
    /**
     * Runs on the event thread and only records the key; no screen state changes here. All keys
     * are ignored while the renderer's state is 3.
     */
    public void keyPressed(final int lastKeyCode) {
        if (this.gameApp.session.renderer.state == 3) {
            return;
        }
        MainCanvas.lastKeyCode = lastKeyCode;
        int gameAction = 0;
        // Softkey codes skip getGameAction, which throws IllegalArgumentException for codes that
        // have no game action; any failure leaves gameAction at 0.
        if (lastKeyCode != this.KEY_SOFTKEY1 && lastKeyCode != this.KEY_SOFTKEY2) {
            try {
                gameAction = this.getGameAction(lastKeyCode);
            }
            catch (Exception ex) {}
        }
        // actions: 30 up, 31 down, 32 left, 33 right, 34 fire, 35/36 softkeys, 40-43 corner keys
        if (lastKeyCode == this.KEY_SOFTKEY1) {
            this.pendingAction = 36;
        }
        else if (lastKeyCode == this.KEY_SOFTKEY2) {
            this.pendingAction = 35;
        }
        else if (lastKeyCode == Canvas.KEY_NUM1) {
            this.pendingAction = 40;
        }
        else if (lastKeyCode == Canvas.KEY_NUM3) {
            this.pendingAction = 41;
        }
        else if (lastKeyCode == Canvas.KEY_NUM7) {
            this.pendingAction = 42;
        }
        else if (lastKeyCode == Canvas.KEY_NUM9) {
            this.pendingAction = 43;
        }
        else if (gameAction == Canvas.UP || lastKeyCode == Canvas.KEY_NUM2) {
            this.pendingAction = 30;
        }
        else if (gameAction == Canvas.DOWN || lastKeyCode == Canvas.KEY_NUM8) {
            this.pendingAction = 31;
        }
        else if (gameAction == Canvas.LEFT || lastKeyCode == Canvas.KEY_NUM4) {
            this.pendingAction = 32;
        }
        else if (gameAction == Canvas.RIGHT || lastKeyCode == Canvas.KEY_NUM6) {
            this.pendingAction = 33;
        }
        else if (gameAction == Canvas.FIRE || lastKeyCode == Canvas.KEY_NUM5) {
            this.pendingAction = 34;
        }
    }
    
    /**
     * Each image loads in its own try, so a missing resource leaves only that field null. This
     * must run before the first paint that uses the presplash, splash, sheet or softkey images.
     */
    public void loadImages() {
        try {
            this.presplashImage = Image.createImage("/presplash.png");
        }
        catch (Exception ex) {}
        try {
            this.splashImage = Image.createImage("/splash.png");
        }
        catch (Exception ex) {}
        try {
            MainCanvas.assetsImage = Image.createImage("/assets.png");
        }
        catch (Exception ex) {}
        try {
            this.softsImage = Image.createImage("/softs.png");
        }
        catch (Exception ex) {}
    }
    
    /**
     * Applies one action to the current menu screen; run calls it in menu mode. 30 and 31 move up
     * and down, 32 and 33 go sideways, 34 and 36 select, and 35 backs out.
     */
    public void handleKey(final byte action) {
        switch (MainCanvas.screenState) {
            case 1: {
                // Any key on the main menu clears menuDirty, so help opened from here later
                // returns to this menu.
                this.menuDirty = false;
                switch (action) {
                    // Up wraps from the top row to EXIT (6); the top row is 1 with a saved game
                    // and 2 without.
                    case 30: {
                        if (MainCanvas.hasSavedGame) {
                            if (this.menuSelection == 1) {
                                this.menuSelection = 6;
                            }
                            else {
                                --this.menuSelection;
                            }
                        }
                        else if (this.menuSelection == 2) {
                            this.menuSelection = 6;
                        }
                        else {
                            --this.menuSelection;
                        }
                        break;
                    }
                    case 31: {
                        if (this.menuSelection == 6) {
                            if (MainCanvas.hasSavedGame) {
                                this.menuSelection = 1;
                            }
                            else {
                                this.menuSelection = 2;
                            }
                        }
                        else {
                            ++this.menuSelection;
                        }
                        break;
                    }
                    case 34:
                    case 36: {
                        // RESUME goes back to game mode with gameRunning set and without asking
                        // for a new session.
                        if (this.menuSelection == 1) {
                            MainCanvas.gameRunning = true;
                            MainCanvas.mainState = 50;
                            break;
                        }
                        // PLAY on the first run, or with helpOn, shows the help pages first;
                        // otherwise the session is flagged for a fresh start and game mode begins
                        // at once.
                        if (this.menuSelection == 2) {
                            if (MainCanvas.firstRun) {
                                MainCanvas.screenState = 4;
                                this.menuDirty = true;
                                break;
                            }
                            if (MainCanvas.helpOn) {
                                MainCanvas.helpPending = true;
                                MainCanvas.screenState = 4;
                                this.menuDirty = true;
                                break;
                            }
                            this.gameApp.session.needsInit = true;
                            MainCanvas.gameRunning = false;
                            MainCanvas.mainState = 50;
                            break;
                        }
                        if (this.menuSelection == 3) {
                            this.menuCursorPage = 1;
                            MainCanvas.screenState = 5;
                            break;
                        }
                        // GAMEROOM opens the game-room list (gameSelect 20) for a logged-in user
                        // and the login prompt for anyone else.
                        if (this.menuSelection == 4) {
                            if (this.gameApp.loggedIn) {
                                this.gameSelect = 20;
                                MainCanvas.screenState = 16;
                                break;
                            }
                            MainCanvas.screenState = 15;
                        }
                        if (this.menuSelection == 5) {
                            MainCanvas.screenState = 4;
                            break;
                        }
                        // EXIT asks the application to destroy itself; any exception is ignored.
                        if (this.menuSelection == 6) {
                            try {
                                this.gameApp.destroyApp(false);
                            }
                            catch (Exception ex) {}
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 4: {
                switch (action) {
                    case 30: {
                        // Only the instructions page scrolls; drawScreen clamps the new offset.
                        if (this.menuCursor == 3) {
                            --this.scrollOffset;
                        }
                        break;
                    }
                    case 31: {
                        if (this.menuCursor == 3) {
                            ++this.scrollOffset;
                        }
                        break;
                    }
                    case 34:
                    case 36: {
                        // Select moves to the next help page and restarts the scroll offset at 0;
                        // on the last page it leaves help.
                        this.scrollOffset = 0;
                        if (this.menuCursor != 3) {
                            ++this.menuCursor;
                            break;
                        }
                        // Leaving the last page: with menuDirty false it returns to the main menu;
                        // otherwise firstRun leads to the show-help prompt, helpPending false
                        // resumes the running game through pendingTransition, and helpPending true
                        // starts a new game and ends firstRun.
                        if (!this.menuDirty) {
                            this.menuCursor = 1;
                            if (MainCanvas.hasSavedGame) {
                                this.menuSelection = 1;
                            }
                            else {
                                this.menuSelection = 2;
                            }
                            MainCanvas.screenState = 1;
                            break;
                        }
                        this.menuCursor = 1;
                        if (MainCanvas.firstRun) {
                            MainCanvas.screenState = 11;
                            break;
                        }
                        if (!MainCanvas.helpPending) {
                            MainCanvas.mainState = 50;
                            this.pendingTransition = true;
                            break;
                        }
                        this.menuCursor = 1;
                        MainCanvas.mainState = 50;
                        MainCanvas.firstRun = false;
                        this.gameApp.session.needsInit = true;
                        MainCanvas.gameRunning = false;
                        break;
                    }
                    // Back steps to the previous page. On page 1 it leaves help by the same flags,
                    // except that with helpPending it returns to the main menu and clears
                    // helpPending, menuDirty and firstRun.
                    case 35: {
                        this.scrollOffset = 0;
                        if (this.menuCursor != 1) {
                            --this.menuCursor;
                            break;
                        }
                        if (!this.menuDirty) {
                            if (MainCanvas.hasSavedGame) {
                                this.menuSelection = 1;
                            }
                            else {
                                this.menuSelection = 2;
                            }
                            MainCanvas.screenState = 1;
                            break;
                        }
                        if (MainCanvas.firstRun) {
                            MainCanvas.screenState = 1;
                            break;
                        }
                        if (!MainCanvas.helpPending) {
                            MainCanvas.mainState = 50;
                            this.pendingTransition = true;
                            break;
                        }
                        this.menuCursor = 1;
                        MainCanvas.mainState = 51;
                        MainCanvas.helpPending = false;
                        this.menuDirty = false;
                        MainCanvas.screenState = 1;
                        MainCanvas.firstRun = false;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 5: {
                switch (action) {
                    case 30: {
                        // On the list, up and down wrap the cursor over four rows; on the
                        // high-score and credits pages they scroll instead.
                        if (this.optionsPage != 9 && this.optionsPage != 8) {
                            if (this.menuCursorPage == 1) {
                                this.menuCursorPage = 4;
                            }
                            else {
                                --this.menuCursorPage;
                            }
                        }
                        else {
                            --this.scrollOffset;
                        }
                        break;
                    }
                    case 31: {
                        if (this.optionsPage != 9 && this.optionsPage != 8) {
                            if (this.menuCursorPage == 4) {
                                this.menuCursorPage = 1;
                            }
                            else {
                                ++this.menuCursorPage;
                            }
                        }
                        else {
                            ++this.scrollOffset;
                        }
                        break;
                    }
                    // Left and right flip sound or show-help when that row is highlighted; the
                    // sound change reaches the player the next time the page is painted.
                    case 32:
                    case 33: {
                        if (this.menuCursorPage == 1) {
                            if (MainCanvas.soundOn) {
                                MainCanvas.soundOn = false;
                            }
                            else {
                                MainCanvas.soundOn = true;
                            }
                        }
                        if (this.menuCursorPage == 2) {
                            if (MainCanvas.helpOn) {
                                MainCanvas.helpOn = false;
                            }
                            else {
                                MainCanvas.helpOn = true;
                            }
                        }
                        break;
                    }
                    case 34:
                    case 36: {
                        if (this.menuCursorPage == 1) {
                            if (MainCanvas.soundOn) {
                                MainCanvas.soundOn = false;
                            }
                            else {
                                MainCanvas.soundOn = true;
                            }
                        }
                        else if (this.menuCursorPage == 2) {
                            if (MainCanvas.helpOn) {
                                MainCanvas.helpOn = false;
                            }
                            else {
                                MainCanvas.helpOn = true;
                            }
                        }
                        else if (this.menuCursorPage == 3) {
                            // HIGH SCORES while a just-entered score is pending leaves the table
                            // and starts a new game; otherwise it opens the table at the top.
                            if (this.hasPendingScore) {
                                this.optionsPage = 10;
                                this.menuCursorPage = 1;
                                this.hasPendingScore = false;
                                MainCanvas.screenState = 1;
                                this.menuSelection = 2;
                                MainCanvas.hasSavedGame = false;
                                MainCanvas.mainState = 50;
                                this.gameApp.session.needsInit = true;
                            }
                            else if (this.optionsPage != 8) {
                                this.optionsPage = 8;
                                this.scrollOffset = 0;
                            }
                        }
                        // CREDITS opens the credits page at the top; pressing it again while that
                        // page is showing changes nothing.
                        if (this.menuCursorPage == 4) {
                            if (this.optionsPage != 9) {
                                this.optionsPage = 9;
                                this.scrollOffset = 0;
                            }
                        }
                        break;
                    }
                    // Back goes from the list to the main menu, or from high scores or credits to
                    // the list. Leaving a pending-score table also drops the saved game and goes
                    // to the main menu with PLAY highlighted.
                    case 35: {
                        if (this.optionsPage != 9 && this.optionsPage != 8) {
                            if (MainCanvas.hasSavedGame) {
                                this.menuSelection = 1;
                            }
                            else {
                                this.menuSelection = 2;
                            }
                            MainCanvas.screenState = 1;
                            break;
                        }
                        if (this.optionsPage == 8) {
                            if (this.hasPendingScore) {
                                this.optionsPage = 10;
                                this.hasPendingScore = false;
                                MainCanvas.screenState = 1;
                                this.menuSelection = 2;
                                MainCanvas.hasSavedGame = false;
                            }
                            else {
                                this.optionsPage = 10;
                            }
                        }
                        else {
                            this.optionsPage = 10;
                        }
                        this.menuCursorPage = 1;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 11: {
                switch (action) {
                    // There are only two rows, so up and down each flip the cursor between 1 and
                    // 2.
                    case 30: {
                        if (this.optionsCursor == 1) {
                            this.optionsCursor = 2;
                        }
                        else {
                            --this.optionsCursor;
                        }
                        break;
                    }
                    case 31: {
                        if (this.optionsCursor == 2) {
                            this.optionsCursor = 1;
                        }
                        else {
                            ++this.optionsCursor;
                        }
                        break;
                    }
                    // Sets helpOn from the answer and enters game mode; firstRun ends, so PLAY
                    // skips this prompt from then on.
                    case 34:
                    case 36: {
                        if (this.optionsCursor == 1) {
                            MainCanvas.helpOn = true;
                        }
                        if (this.optionsCursor == 2) {
                            MainCanvas.helpOn = false;
                        }
                        this.menuCursor = 1;
                        MainCanvas.mainState = 50;
                        MainCanvas.firstRun = false;
                        break;
                    }
                    // Back returns to the last help page, the instructions.
                    case 35: {
                        MainCanvas.screenState = 4;
                        this.menuCursor = 3;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 12: {
                // initials entry: keypad keys cycle letters, navigation keys move between slots
                switch (action) {
                    // Example on slot 0: KEY_NUM2 pressed three times writes A, B, then C, and a
                    // fourth press writes A again, because letterIndex wraps after the group's
                    // last index. Joystick up gives the same action with a different lastKeyCode,
                    // so it resets letterIndex and moves to the next slot, wrapping 2 to 0.
                    case 30: {
                        if (this.lastKey != action) {
                            this.lastKey = action;
                            this.letterIndex = 0;
                        }
                        if (MainCanvas.lastKeyCode != Canvas.KEY_NUM2) {
                            this.letterIndex = 0;
                            if (MainCanvas.initialIndex == 2) {
                                MainCanvas.initialIndex = 0;
                                break;
                            }
                            ++MainCanvas.initialIndex;
                            break;
                        }
                        this.initials[MainCanvas.initialIndex] = MainCanvas.letterTable[2][this.letterIndex];
                        if (this.letterIndex == MainCanvas.letterTable[2].length - 1) {
                            this.letterIndex = 0;
                            break;
                        }
                        ++this.letterIndex;
                        break;
                    }
                    // Down moves one slot back, wrapping 0 to 2; key 8 cycles T, U, V.
                    case 31: {
                        if (this.lastKey != action) {
                            this.lastKey = action;
                            this.letterIndex = 0;
                        }
                        if (MainCanvas.lastKeyCode != Canvas.KEY_NUM8) {
                            this.letterIndex = 0;
                            if (MainCanvas.initialIndex == 0) {
                                MainCanvas.initialIndex = 2;
                                break;
                            }
                            --MainCanvas.initialIndex;
                            break;
                        }
                        this.initials[MainCanvas.initialIndex] = MainCanvas.letterTable[8][this.letterIndex];
                        if (this.letterIndex == MainCanvas.letterTable[8].length - 1) {
                            this.letterIndex = 0;
                            break;
                        }
                        ++this.letterIndex;
                        break;
                    }
                    // Left moves one slot back like down; key 4 cycles G, H, I.
                    case 32: {
                        if (this.lastKey != action) {
                            this.lastKey = action;
                            this.letterIndex = 0;
                        }
                        if (MainCanvas.lastKeyCode != Canvas.KEY_NUM4) {
                            this.letterIndex = 0;
                            if (MainCanvas.initialIndex == 0) {
                                MainCanvas.initialIndex = 2;
                                break;
                            }
                            --MainCanvas.initialIndex;
                            break;
                        }
                        this.initials[MainCanvas.initialIndex] = MainCanvas.letterTable[4][this.letterIndex];
                        if (this.letterIndex == MainCanvas.letterTable[4].length - 1) {
                            this.letterIndex = 0;
                            break;
                        }
                        ++this.letterIndex;
                        break;
                    }
                    // Right moves forward like up; key 6 cycles M, N, O.
                    case 33: {
                        if (this.lastKey != action) {
                            this.lastKey = action;
                            this.letterIndex = 0;
                        }
                        if (MainCanvas.lastKeyCode != Canvas.KEY_NUM6) {
                            this.letterIndex = 0;
                            if (MainCanvas.initialIndex == 2) {
                                MainCanvas.initialIndex = 0;
                                break;
                            }
                            ++MainCanvas.initialIndex;
                            break;
                        }
                        this.initials[MainCanvas.initialIndex] = MainCanvas.letterTable[6][this.letterIndex];
                        if (this.letterIndex == MainCanvas.letterTable[6].length - 1) {
                            this.letterIndex = 0;
                            break;
                        }
                        ++this.letterIndex;
                        break;
                    }
                    // Fire changes a letter only when it came from key 5, which cycles J, K, L;
                    // joystick fire does nothing here.
                    case 34: {
                        if (this.lastKey != action) {
                            this.lastKey = action;
                            this.letterIndex = 0;
                        }
                        if (MainCanvas.lastKeyCode == Canvas.KEY_NUM5) {
                            this.initials[MainCanvas.initialIndex] = MainCanvas.letterTable[5][this.letterIndex];
                            if (this.letterIndex == MainCanvas.letterTable[5].length - 1) {
                                this.letterIndex = 0;
                            }
                            else {
                                ++this.letterIndex;
                            }
                        }
                        break;
                    }
                    // Right softkey: the three initials become the name of entry 9, replacing the
                    // lowest score, and the table is sorted again; then game mode starts a new
                    // session and the scores are saved.
                    case 35: {
                        MainCanvas.highScoreNames[9] = null;
                        MainCanvas.highScoreNames[9] = this.initials[0];
                        for (int i = 1; i < this.initials.length; ++i) {
                            MainCanvas.highScoreNames[9] = new StringBuffer().append(MainCanvas.highScoreNames[9]).append(this.initials[i]).toString();
                        }
                        MainCanvas.highScoreValues[9] = MainCanvas.currentScore;
                        // Exchange sort over every pair into descending order; equal scores are
                        // not swapped, so a new score equal to an existing one stays below it.
                        // Example: 600 over the default table gives 1550, 1500, 1400, 1200, 1000,
                        // 750, 600, 500, 300, 100, and the old tenth entry is gone.
                        for (int j = 0; j < 10; ++j) {
                            for (int k = j + 1; k < 10; ++k) {
                                if (MainCanvas.highScoreValues[j] < MainCanvas.highScoreValues[k]) {
                                    final int swapScore = MainCanvas.highScoreValues[j];
                                    final String swapName = MainCanvas.highScoreNames[j];
                                    MainCanvas.highScoreValues[j] = MainCanvas.highScoreValues[k];
                                    MainCanvas.highScoreNames[j] = MainCanvas.highScoreNames[k];
                                    MainCanvas.highScoreNames[k] = swapName;
                                    MainCanvas.highScoreValues[k] = swapScore;
                                }
                            }
                        }
                        MainCanvas.mainState = 50;
                        this.gameApp.session.needsInit = true;
                        this.gameApp.saveScores();
                        break;
                    }
                    // Left softkey stores, sorts and saves the same way, then opens the high-score
                    // table with hasPendingScore set, so HIGH SCORES or back on that screen
                    // decides what follows.
                    case 36: {
                        MainCanvas.highScoreNames[9] = null;
                        MainCanvas.highScoreNames[9] = this.initials[0];
                        for (int i = 1; i < this.initials.length; ++i) {
                            MainCanvas.highScoreNames[9] = new StringBuffer().append(MainCanvas.highScoreNames[9]).append(this.initials[i]).toString();
                        }
                        MainCanvas.highScoreValues[9] = MainCanvas.currentScore;
                        for (int j = 0; j < 10; ++j) {
                            for (int k = j + 1; k < 10; ++k) {
                                if (MainCanvas.highScoreValues[j] < MainCanvas.highScoreValues[k]) {
                                    final int swapScore = MainCanvas.highScoreValues[j];
                                    final String swapName = MainCanvas.highScoreNames[j];
                                    MainCanvas.highScoreValues[j] = MainCanvas.highScoreValues[k];
                                    MainCanvas.highScoreNames[j] = MainCanvas.highScoreNames[k];
                                    MainCanvas.highScoreNames[k] = swapName;
                                    MainCanvas.highScoreValues[k] = swapScore;
                                }
                            }
                        }
                        this.gameApp.saveScores();
                        this.hasPendingScore = true;
                        this.optionsPage = 8;
                        this.menuCursorPage = 3;
                        MainCanvas.screenState = 5;
                        break;
                    }
                    // Keys 3, 7 and 9 only cycle their groups (D to F, P to S, W to Z) and never
                    // move the slot; key 1 (action 40) has no case here.
                    case 41: {
                        if (this.lastKey != action) {
                            this.lastKey = action;
                            this.letterIndex = 0;
                        }
                        this.initials[MainCanvas.initialIndex] = MainCanvas.letterTable[3][this.letterIndex];
                        if (this.letterIndex == MainCanvas.letterTable[3].length - 1) {
                            this.letterIndex = 0;
                            break;
                        }
                        ++this.letterIndex;
                        break;
                    }
                    case 42: {
                        if (this.lastKey != action) {
                            this.lastKey = action;
                            this.letterIndex = 0;
                        }
                        this.initials[MainCanvas.initialIndex] = MainCanvas.letterTable[7][this.letterIndex];
                        if (this.letterIndex == MainCanvas.letterTable[7].length - 1) {
                            this.letterIndex = 0;
                            break;
                        }
                        ++this.letterIndex;
                        break;
                    }
                    case 43: {
                        if (this.lastKey != action) {
                            this.lastKey = action;
                            this.letterIndex = 0;
                        }
                        this.initials[MainCanvas.initialIndex] = MainCanvas.letterTable[9][this.letterIndex];
                        if (this.letterIndex == MainCanvas.letterTable[9].length - 1) {
                            this.letterIndex = 0;
                            break;
                        }
                        ++this.letterIndex;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 13: {
                switch (action) {
                    // The pause cursor wraps over its three items.
                    case 30: {
                        if (MainCanvas.menuChoice == 0) {
                            MainCanvas.menuChoice = 2;
                        }
                        else {
                            --MainCanvas.menuChoice;
                        }
                        break;
                    }
                    case 31: {
                        if (MainCanvas.menuChoice == 2) {
                            MainCanvas.menuChoice = 0;
                        }
                        else {
                            ++MainCanvas.menuChoice;
                        }
                        break;
                    }
                    // RESUME unpauses and returns to game mode. HELP opens help with menuDirty
                    // set, so leaving help can return to the game. EXIT saves through saveData,
                    // marks a saved game and puts the main menu on RESUME.
                    case 34:
                    case 36: {
                        if (MainCanvas.menuChoice == 0) {
                            this.gameApp.session.renderer.paused = false;
                            MainCanvas.mainState = 50;
                        }
                        if (MainCanvas.menuChoice == 1) {
                            MainCanvas.screenState = 4;
                            this.menuDirty = true;
                            MainCanvas.mainState = 51;
                        }
                        if (MainCanvas.menuChoice == 2) {
                            MainCanvas.mainState = 51;
                            this.gameApp.session.renderer.paused = false;
                            this.gameApp.saveData();
                            MainCanvas.screenState = 1;
                            MainCanvas.hasSavedGame = true;
                            this.menuSelection = 1;
                        }
                        break;
                    }
                    // Back resumes the game directly.
                    case 35: {
                        this.gameApp.session.renderer.paused = false;
                        MainCanvas.mainState = 50;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 14: {
                switch (action) {
                    case 30: {
                        if (MainCanvas.menuChoice == 0) {
                            MainCanvas.menuChoice = 1;
                        }
                        else {
                            --MainCanvas.menuChoice;
                        }
                        break;
                    }
                    case 31: {
                        if (MainCanvas.menuChoice == 1) {
                            MainCanvas.menuChoice = 0;
                        }
                        else {
                            ++MainCanvas.menuChoice;
                        }
                        break;
                    }
                    // Both choices drop the saved game and move the main-menu cursor to PLAY;
                    // choice 0 starts a new session and choice 1 shows the main menu.
                    case 34:
                    case 36: {
                        if (MainCanvas.menuChoice == 0) {
                            this.gameApp.session.needsInit = true;
                            MainCanvas.mainState = 50;
                        }
                        if (MainCanvas.menuChoice == 1) {
                            MainCanvas.screenState = 1;
                        }
                        MainCanvas.hasSavedGame = false;
                        this.menuSelection = 2;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 15: {
                // Select takes a logged-in user to the main menu and calls showUserForm for anyone
                // else; back returns to the menu only when not logged in.
                if (action != 36 && action != 34) {
                    if (action == 35) {
                        if (!this.gameApp.loggedIn) {
                            MainCanvas.screenState = 1;
                        }
                    }
                    break;
                }
                if (this.gameApp.loggedIn) {
                    MainCanvas.screenState = 1;
                    break;
                }
                this.gameApp.showUserForm();
                break;
            }
            case 16: {
                switch (action) {
                    case 30: {
                        if (this.levelSelect == 1) {
                            this.levelSelect = 4;
                        }
                        else {
                            --this.levelSelect;
                        }
                        break;
                    }
                    case 31: {
                        if (this.levelSelect == 4) {
                            this.levelSelect = 1;
                        }
                        else {
                            ++this.levelSelect;
                        }
                        break;
                    }
                    case 34:
                    case 36: {
                        // Rows 1 to 3 switch to the connecting screen and start the matching
                        // gameApp request, ignoring any exception it throws; row 4 opens the
                        // rating picker at 5.
                        if (this.levelSelect == 1) {
                            MainCanvas.screenState = 21;
                            try {
                                this.gameApp.getLeaders(false, new Integer(1));
                            }
                            catch (Exception ex) {}
                        }
                        if (this.levelSelect == 2) {
                            MainCanvas.screenState = 21;
                            try {
                                this.gameApp.getUserStats(false, new Integer(1));
                            }
                            catch (Exception ex) {}
                        }
                        if (this.levelSelect == 3) {
                            MainCanvas.screenState = 21;
                            try {
                                this.gameApp.recommendGame(false);
                            }
                            catch (Exception ex) {}
                        }
                        if (this.levelSelect == 4) {
                            MainCanvas.screenState = 19;
                            this.ratingValue = 5;
                        }
                        break;
                    }
                    case 35: {
                        if (MainCanvas.hasSavedGame) {
                            this.menuSelection = 1;
                        }
                        else {
                            this.menuSelection = 2;
                        }
                        MainCanvas.screenState = 1;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 17: {
                switch (action) {
                    case 30: {
                        --this.scrollOffset;
                        break;
                    }
                    case 31: {
                        ++this.scrollOffset;
                        break;
                    }
                    // Back from a result: after a score post it goes to initials entry if the
                    // renderer reports a new high score and to the restart menu if not; otherwise
                    // it returns to the game-room list at row 1.
                    case 35: {
                        if (this.submitting) {
                            this.submitting = false;
                            if (this.gameApp.session.renderer.newHighScore) {
                                MainCanvas.screenState = 12;
                                break;
                            }
                            MainCanvas.screenState = 14;
                            break;
                        }
                        MainCanvas.screenState = 16;
                        this.levelSelect = 1;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 18: {
                switch (action) {
                    // Posting sets submitting so that the result and error screens afterwards lead
                    // to initials entry or the restart menu.
                    case 34:
                    case 36: {
                        MainCanvas.screenState = 21;
                        this.submitting = true;
                        try {
                            this.gameApp.submitScore(this.gameApp.userName, MainCanvas.currentScore, false, null, new Integer(1));
                        }
                        catch (Exception ex) {}
                        break;
                    }
                    case 35: {
                        if (this.gameApp.session.renderer.newHighScore) {
                            MainCanvas.screenState = 12;
                            break;
                        }
                        MainCanvas.screenState = 14;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 19: {
                switch (action) {
                    case 30: {
                        // Up and down stop at 1 and 10 instead of wrapping.
                        if (this.ratingValue != 1) {
                            --this.ratingValue;
                        }
                        break;
                    }
                    case 31: {
                        if (this.ratingValue != 10) {
                            ++this.ratingValue;
                        }
                        break;
                    }
                    case 34:
                    case 36: {
                        MainCanvas.screenState = 21;
                        try {
                            // Sends the rating shifted into 0 to 9, as a short.
                            this.gameApp.rateGame((short)(this.ratingValue - 1), false);
                        }
                        catch (Exception ex) {}
                        break;
                    }
                    case 35: {
                        MainCanvas.screenState = 16;
                        this.levelSelect = 1;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 22: {
                switch (action) {
                    case 35: {
                        if (this.submitting) {
                            this.submitting = false;
                            if (this.gameApp.session.renderer.newHighScore) {
                                MainCanvas.screenState = 12;
                                break;
                            }
                            MainCanvas.screenState = 14;
                            break;
                        }
                        // With confirmPending set, back logs the user out and shows the game-room
                        // login prompt.
                        if (MainCanvas.confirmPending) {
                            this.gameApp.loggedIn = false;
                            MainCanvas.screenState = 15;
                            MainCanvas.confirmPending = false;
                            break;
                        }
                        MainCanvas.screenState = 16;
                        this.levelSelect = 1;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
        // Every action that reaches a menu, even one that changed nothing, marks the screen for
        // one redraw.
        this.needsRepaint = false;
    }
    
    public void drawInitialsEntry(final Graphics graphics, final boolean b) {
        // drawRect covers width + 1 by height + 1 pixels, so passing screenWidth - 1 and
        // screenHeight - 1 frames exactly the screen.
        drawBigRect(graphics, 0, 0, MainCanvas.screenWidth - 1, MainCanvas.screenHeight - 1);
        graphics.setClip((MainCanvas.screenWidth - 76) / 2, 10, 76, 18);
        graphics.drawImage(MainCanvas.assetsImage, (MainCanvas.screenWidth - 76) / 2, 10, 0);
        TextRenderer.drawSmallText(graphics, (MainCanvas.screenWidth - TextRenderer.measureSmallText(Integer.toString(MainCanvas.currentScore))) / 2, 33, Integer.toString(MainCanvas.currentScore));
        graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        // Slots are 7 px wide at a 17 px pitch: slotX = (176 - 51) / 2 + 17 * slot, giving 62, 79
        // and 96. The slot being edited is highlighted, and each slot is underlined at y 62.
        for (byte slot = 0; slot < 3; ++slot) {
            final int slotWidth = this.slotMargin + 2;
            final int slotX = (MainCanvas.screenWidth - 3 * (slotWidth + 10)) / 2 + slot * (slotWidth + 10);
            final int slotY = 49;
            if (slot == MainCanvas.initialIndex) {
                TextRenderer.drawBigText(graphics, slotX, slotY, true, this.initials[slot]);
            }
            else {
                TextRenderer.drawBigText(graphics, slotX, slotY, false, this.initials[slot]);
            }
            graphics.drawLine(slotX, 62, slotX + slotWidth, 62);
        }
        int y = 66;
        // Row 1 is centred as if both texts plus an 18 px gap were one line; the 12x12 cell from
        // softsImage x 12 is drawn at the start of the gap.
        final int continueX = (MainCanvas.screenWidth - (TextRenderer.measureSmallText((this.instructionLines[0][1] + this.instructionLines[0][0])) + 18)) / 2;
        TextRenderer.drawSmallText(graphics, continueX, y, this.instructionLines[0][0]);
        TextRenderer.drawSmallText(graphics, continueX + TextRenderer.measureSmallText(this.instructionLines[0][0]) + 18, y, this.instructionLines[0][1]);
        graphics.setClip(continueX + TextRenderer.measureSmallText(this.instructionLines[0][0]), y, 12, 12);
        graphics.drawImage(this.softsImage, continueX + TextRenderer.measureSmallText(this.instructionLines[0][0]) - 12, y, 0);
        y += 26;
        // Row 2, 26 px lower at y 92, is laid out the same way with the 18x18 cell from sheet (17,
        // 56) in its gap.
        final int playAgainX = (MainCanvas.screenWidth - (18 + TextRenderer.measureSmallText((this.instructionLines[1][0] + this.instructionLines[1][1])))) / 2;
        TextRenderer.drawSmallText(graphics, playAgainX, y, this.instructionLines[1][0]);
        TextRenderer.drawSmallText(graphics, playAgainX + TextRenderer.measureSmallText(this.instructionLines[1][0]) + 18, y, this.instructionLines[1][1]);
        graphics.setClip(playAgainX + TextRenderer.measureSmallText(this.instructionLines[1][0]), y, 18, 18);
        graphics.drawImage(MainCanvas.assetsImage, playAgainX + TextRenderer.measureSmallText(this.instructionLines[1][0]) - 17, y - 56, 0);
        y += 31;
        TextRenderer.drawSmallText(graphics, (MainCanvas.screenWidth - TextRenderer.measureSmallText(this.instructionLines[2][0])) / 2, y, this.instructionLines[2][0]);
        y += 13;
        TextRenderer.drawSmallText(graphics, (MainCanvas.screenWidth - TextRenderer.measureSmallText(this.instructionLines[2][1])) / 2, y, this.instructionLines[2][1]);
        // Corner icons: the 18x18 cell from sheet (17, 56) at the bottom right, and the softsImage
        // cell from x 12 at the bottom left.
        graphics.setClip(MainCanvas.screenWidth - 18 - 5, MainCanvas.screenHeight - 4 - this.iconSize, this.iconSize, this.iconSize);
        graphics.drawImage(MainCanvas.assetsImage, MainCanvas.screenWidth - 18 - 5 - this.iconOffsetX, MainCanvas.screenHeight - 4 - this.iconSize - this.iconOffsetY, 0);
        graphics.setClip(5, MainCanvas.screenHeight - this.softsImage.getHeight() - 4, 12, 12);
        graphics.drawImage(this.softsImage, -7, MainCanvas.screenHeight - this.softsImage.getHeight() - 4, 0);
        graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }
    
    public void hideNotify() {
        // Sound is stopped whenever the canvas leaves the screen.
        SoundPlayer.stopSound();
    }
    
    /**
     * leftIcon draws the left softkey icon and rightIcon the right one. Both come from softsImage,
     * clipped to 12x12. The logo is the 76x18 area at the sheet origin.
     */
    public void drawMenuFrame(final Graphics graphics, final boolean rightIcon, final boolean leftIcon) {
        // Every menu page starts from this black frame with the 76x18 logo centred at y 10.
        graphics.setColor(0);
        graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        graphics.setClip((MainCanvas.screenWidth - 76) / 2, 10, 76, 18);
        graphics.drawImage(MainCanvas.assetsImage, (MainCanvas.screenWidth - 76) / 2, 10, 0);
        // The left icon's clip starts at x 5 while the sheet is drawn at x -7, so softsImage
        // columns 12 to 23 show. The right icon's sheet is drawn at its own clip position, so
        // columns 0 to 11 show. Both icons sit with their tops at the screen height minus the
        // sheet height minus 4.
        if (leftIcon) {
            graphics.setClip(5, MainCanvas.screenHeight - this.softsImage.getHeight() - 4, 12, 12);
            graphics.drawImage(this.softsImage, -7, MainCanvas.screenHeight - this.softsImage.getHeight() - 4, 0);
        }
        if (rightIcon) {
            graphics.setClip(MainCanvas.screenWidth - this.softsImage.getWidth() / 2 - 4, MainCanvas.screenHeight - this.softsImage.getHeight() - 4, 12, 12);
            graphics.drawImage(this.softsImage, MainCanvas.screenWidth - this.softsImage.getWidth() / 2 - 4, MainCanvas.screenHeight - this.softsImage.getHeight() - 4, 0);
        }
        graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }
    
    public void showNotify() {
        // While the presplash is up, the timer restarts, so the full 2000 ms runs again after the
        // canvas comes back.
        if (MainCanvas.screenState == 6) {
            this.screenTimestamp = System.currentTimeMillis();
        }
        else if (this.gameApp.session.renderer.state != 3) {
            if (MainCanvas.mainState == 50) {
                this.pendingTransition = true;
            }
            else if (MainCanvas.screenState == 13) {}
        }
        // The renderer is marked paused every time the canvas is shown again.
        this.gameApp.session.renderer.paused = true;
    }
    
    public static void drawBigRect(final Graphics graphics, final int x, final int y, final int width, final int height) {
        // The clip is reset first so an earlier sprite clip cannot cut the box; it is filled
        // black, then given a red border and a yellow border one pixel inside.
        graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(255, 0, 0);
        graphics.drawRect(x, y, width, height);
        graphics.setColor(255, 255, 0);
        graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
    }
    
    static {
        // Start-up values: menu mode (51) on the presplash screen (6), with sound and help on and
        // firstRun set. The default table holds ten scores in descending order ending in 0.
        MainCanvas.initialIndex = 0;
        MainCanvas.firstRun = true;
        MainCanvas.soundOn = true;
        MainCanvas.helpOn = true;
        MainCanvas.helpPending = true;
        MainCanvas.lastKeyCode = 0;
        MainCanvas.highScoreNames = new String[] { "aaa", "bbb", "ccc", "ddd", "eee", "fff", "ggg", "hhh", "iii", "jjj" };
        MainCanvas.highScoreValues = new int[] { 1550, 1500, 1400, 1200, 1000, 750, 500, 300, 100, 0 };
        MainCanvas.currentScore = 0;
        MainCanvas.gameRunning = false;
        MainCanvas.hasSavedGame = false;
        MainCanvas.confirmPending = false;
        MainCanvas.mainState = 51;
        MainCanvas.screenState = 6;
        MainCanvas.menuChoice = 0;
        // Indexed by keypad digit, so letterTable[7] is P, Q, R, S and letterTable[9] is W, X, Y,
        // Z.
        MainCanvas.letterTable = new String[][] { new String[0], new String[0], { "A", "B", "C" }, { "D", "E", "F" }, { "G", "H", "I" }, { "J", "K", "L" }, { "M", "N", "O" }, { "P", "Q", "R", "S" }, { "T", "U", "V" }, { "W", "X", "Y", "Z" } };
    }
}
