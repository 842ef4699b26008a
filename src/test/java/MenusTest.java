/*
 * Walks the menus of one MIDlet in the order a user meets them, with tests run in name order and
 * sharing the static MIDlet and MainCanvas's statics. Keys go through the Phone helpers. The
 * checks read the menu screen's selection, cursor and page fields and MainCanvas's screen and main
 * states. f_ ends the MIDlet with a saved game and reads the options back from a second start by
 * field name, and g_ calls the text wrapper directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The menus, help and options of one phone, in the order a user meets them, then EXIT and the
 * next start.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {

    static qbert midlet;

    @BeforeClass
    public static void boot() throws Exception {
        Phone.setUp(false);
        midlet = Phone.start();
    }

    @Test
    public void a_splashThenPromptThenMainMenu() {
        // start() waited for the splash (6) to give way to the prompt (15)
        assertFalse(qbert.loggedIn);
        // BACK leaves the prompt for the main menu (1) with item 2 highlighted.
        Phone.key(midlet, Phone.BACK);
        assertEquals(1, MainCanvas.screenState);
        assertEquals(2, midlet.menuScreen.menuSelection);
    }

    @Test
    public void b_mainMenuWrapsAndOffersResumeOnlyWithASavedGame() {
        // Without a saved game, up from item 2 wraps to 6, and down wraps back past 1. With
        // hasSavedGame set, up from 2 stops at 1, and up then down returns to 1.
        Phone.up(midlet);
        assertEquals(6, midlet.menuScreen.menuSelection);
        Phone.down(midlet);
        assertEquals(2, midlet.menuScreen.menuSelection);
        MainCanvas.hasSavedGame = true;
        Phone.up(midlet);
        assertEquals(1, midlet.menuScreen.menuSelection);
        Phone.up(midlet);
        Phone.down(midlet);
        assertEquals(1, midlet.menuScreen.menuSelection);
        MainCanvas.hasSavedGame = false;
        Phone.down(midlet);
        assertEquals(2, midlet.menuScreen.menuSelection);
    }

    @Test
    public void c_helpPagesStepAndTheInstructionsScroll() {
        // Three downs and SELECT open help (4) with the cursor on its first page.
        Phone.down(midlet);
        Phone.down(midlet);
        Phone.down(midlet);
        Phone.key(midlet, Phone.SELECT);
        assertEquals(4, MainCanvas.screenState);
        assertEquals(1, midlet.menuScreen.menuCursor);
        // Two SELECTs step to page 3, whose text scrolls; two downs and an up leave the offset at
        // 1, read after a short pause.
        Phone.keys(midlet, Phone.SELECT, Phone.SELECT);
        assertEquals(3, midlet.menuScreen.menuCursor);
        Phone.down(midlet);
        Phone.down(midlet);
        Phone.up(midlet);
        Phone.pause(100);
        assertEquals(1, midlet.menuScreen.scrollOffset);
        // Three BACKs come out to the main menu.
        Phone.keys(midlet, Phone.BACK, Phone.BACK, Phone.BACK);
        assertEquals(1, MainCanvas.screenState);
    }

    @Test
    public void d_optionsToggleAndShowScoresAndCredits() {
        // One down from PLAY opens options (5), and SELECT on its first row turns sound off.
        Phone.down(midlet);
        Phone.key(midlet, Phone.SELECT);
        assertEquals(5, MainCanvas.screenState);
        Phone.key(midlet, Phone.SELECT);
        assertFalse(MainCanvas.soundOn);
        Phone.down(midlet);
        // On the second row a RIGHT key, not SELECT, turns help off.
        Phone.key(midlet, midlet.menuScreen.getKeyCode(javax.microedition.lcdui.Canvas.RIGHT));
        assertFalse(MainCanvas.helpOn);
        Phone.down(midlet);
        Phone.key(midlet, Phone.SELECT);
        // The third row opens page 8; three rows further down, page 9 begins with the version
        // line.
        assertEquals(8, midlet.menuScreen.optionsPage);
        Phone.key(midlet, Phone.BACK);
        Phone.down(midlet);
        Phone.down(midlet);
        Phone.down(midlet);
        Phone.key(midlet, Phone.SELECT);
        assertEquals(9, midlet.menuScreen.optionsPage);
        assertTrue(midlet.menuScreen.pageText.startsWith("Version: 2.0.1/nRelease Date: 30.03.2006/n"));
        Phone.keys(midlet, Phone.BACK, Phone.BACK);
        assertEquals(1, MainCanvas.screenState);
    }

    @Test
    public void e_firstPlayShowsTheHelpThenAsksThenPlays() {
        // With help on, PLAY first shows help (4), and three SELECTs reach the question (11). Down
        // then SELECT starts play (50) and clears firstRun and helpOn.
        MainCanvas.helpOn = true;
        Phone.key(midlet, Phone.SELECT);
        assertEquals(4, MainCanvas.screenState);
        Phone.keys(midlet, Phone.SELECT, Phone.SELECT, Phone.SELECT);
        assertEquals(11, MainCanvas.screenState);
        Phone.down(midlet);
        Phone.key(midlet, Phone.SELECT);
        assertEquals(50, MainCanvas.mainState);
        assertFalse(MainCanvas.firstRun);
        assertFalse(MainCanvas.helpOn);
        Phone.waitFor("the new game", () -> !qbert.session.needsInit);

        // pause menu EXIT, then PLAY again: with help off it starts the game at once
        exitThroughThePauseMenu();
        Phone.down(midlet);
        Phone.key(midlet, Phone.SELECT);
        assertEquals(50, MainCanvas.mainState);
        Phone.waitFor("the new game", () -> !qbert.session.needsInit);
        exitThroughThePauseMenu();
    }

    /**
     * SELECT pauses, and the pause menu's third item returns to the main menu (1), leaving the
     * saved game f_ expects.
     */
    private static void exitThroughThePauseMenu() {
        Phone.key(midlet, Phone.SELECT);
        Phone.down(midlet);
        Phone.down(midlet);
        Phone.key(midlet, Phone.SELECT);
        assertEquals(1, MainCanvas.screenState);
    }

    @Test
    public void f_exitSavesTheOptionsThatTheNextStartReads() throws Exception {
        // The exits in e_ left a saved game. The second start must read back sound, firstRun and
        // help off and hasSavedGame on.
        assertTrue(MainCanvas.hasSavedGame);
        Phone.up(midlet);
        Phone.key(midlet, Phone.SELECT);
        MIDlet next = Phone.restart();
        assertEquals(Boolean.FALSE, Phone.field(next, "MainCanvas", "soundOn"));
        assertEquals(Boolean.FALSE, Phone.field(next, "MainCanvas", "firstRun"));
        assertEquals(Boolean.FALSE, Phone.field(next, "MainCanvas", "helpOn"));
        assertEquals(Boolean.TRUE, Phone.field(next, "MainCanvas", "hasSavedGame"));
    }

    @Test
    public void g_aLastWordThatOverflowsWrapsOntoALineOfItsOwn() {
        // the first MIDlet has ended, so its wrapper is free; "aaaa " is 38 pixels, "aaaa" 32
        TextRenderer.wrapText("aaaa aaaa", 0, 65, (byte) 0, 0);
        // 65 pixels are fewer than 38 plus 32, so the second word gets a line of its own;
        // lineCount and lines hold the call's result.
        assertEquals(2, TextRenderer.lineCount);
        assertEquals(5, TextRenderer.lines[0].length);
        assertEquals(5, TextRenderer.lines[1].length);
    }
}
