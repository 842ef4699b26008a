/*
 * Drives one MIDlet through tests that share its static state, so each test starts on the screen
 * the one before left; the name-ordered runner keeps the a_ to d_ prefixes in sequence. Keys go in
 * through the Phone helpers. The checks read the controller held in the session's renderer field
 * and MainCanvas's static screen and main states. The last test restarts the phone and reads the
 * second MIDlet only by class and field name through Phone.field and Phone.value.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Playing through the MIDlet's keys: a hop, a game over to the restart menu and to the initials,
 * then the pause menu's help and EXIT, and RESUME after the next start.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GamePlayTest {

    static qbert midlet;

    @BeforeClass
    public static void boot() throws Exception {
        // False, as in the offline test, means no score server, so the phone starts as a guest.
        Phone.setUp(false);
        midlet = Phone.start();
    }

    /**
     * Read through the session on each call rather than kept, so it follows whichever renderer the
     * current session holds after a new game.
     */
    private static GameController game() {
        return qbert.session.renderer;
    }

    /**
     * Waits for the game PLAY, Restart or the initials started; no creature comes in the test.
     */
    private static void newGameStarted() {
        // Both conditions are needed, because the main state alone can show before the session has
        // built its game. The spawn timer is pushed far out only after that wait, so no creature
        // comes.
        Phone.waitFor("a new game", () -> MainCanvas.mainState == 50 && !qbert.session.needsInit);
        game().spawnTimer = 1000000;
    }

    private static void hopAndLand(int gameAction) {
        // A hop is over when the player's phase is back to 0; the cube is checked only after that.
        Phone.key(midlet, Phone.gameKey(midlet, gameAction));
        Phone.waitFor("the landing", () -> game().player.getPhase() == 0);
    }

    private static void loseTheLastLife(int score) {
        // With one life left, leaving the pyramid ends the game, and the score decides what
        // follows: 0 leads to the restart menu and 5000 to the initials.
        game().lives = 1;
        game().score = score;
        // up-right from the top cube leaves the pyramid
        game().player.setStartX(0);
        game().player.setStartY(0);
        Phone.up(midlet);
    }

    @Test
    public void a_playHopsAndColoursACube() {
        // BACK leaves the prompt that start() waited for, and the SELECTs pass PLAY and the
        // screens shown before the first game.
        Phone.key(midlet, Phone.BACK);
        Phone.keys(midlet, Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT);
        newGameStarted();
        // A new game opens on the level intro, and FIRE moves it to play.
        assertEquals(GameController.STATE_INTRO, game().state);
        Phone.key(midlet, Phone.gameKey(midlet, Canvas.FIRE));
        assertEquals(GameController.STATE_PLAY, game().state);
        hopAndLand(Canvas.RIGHT);
        // Right from the top cube moves startX from 0 to 1 and gives tiles[1][1] the round's
        // target colour, layout()[2]; on level 1 a single hop finishes a cube for 25.
        assertEquals(1, game().player.getStartX());
        assertEquals(game().layout()[2], game().tiles[1][1]);
        assertEquals(25, game().score);
    }

    @Test
    public void b_gameOverWithALowScoreOpensTheRestartMenu() {
        // The game from a_ is still running, so losing its last life with 0 points ends it without
        // a high score.
        loseTheLastLife(0);
        Phone.waitFor("the restart menu", () -> MainCanvas.screenState == 14 && MainCanvas.mainState == 51);
        Phone.key(midlet, Phone.SELECT);
        newGameStarted();
    }

    @Test
    public void c_aNewHighScoreTakesInitialsIntoTheTable() {
        // FIRE ends the intro of the game b_ started, so the fall is taken in play.
        Phone.key(midlet, Phone.gameKey(midlet, Canvas.FIRE));
        loseTheLastLife(5000);
        Phone.waitFor("the initials", () -> MainCanvas.screenState == 12 && MainCanvas.mainState == 51);
        // keypad 2 twice gives B; right moves to the next slot; 3 gives D; 9 gives W
        Phone.keys(midlet, '2', '2');
        Phone.key(midlet, Phone.gameKey(midlet, Canvas.RIGHT));
        Phone.key(midlet, '3');
        Phone.key(midlet, Phone.gameKey(midlet, Canvas.RIGHT));
        Phone.key(midlet, '9');
        Phone.key(midlet, Phone.BACK);
        // BACK confirms the initials, and the entry goes to the top slot of the table.
        assertEquals("BDW", MainCanvas.highScoreNames[0]);
        assertEquals(5000, MainCanvas.highScoreValues[0]);
        newGameStarted();
    }

    @Test
    public void d_pauseHelpThenExitSavesAGameThatResumesAfterTheNextStart() throws Exception {
        // SELECT in play opens the pause menu (13); its second item opens help, and three SELECTs
        // lead back to the pause menu.
        Phone.key(midlet, Phone.SELECT);
        assertEquals(13, MainCanvas.screenState);
        assertTrue(GameView.showingPaused);
        Phone.down(midlet);
        Phone.key(midlet, Phone.SELECT);
        assertEquals(4, MainCanvas.screenState);
        Phone.keys(midlet, Phone.SELECT, Phone.SELECT, Phone.SELECT);
        Phone.waitFor("the pause menu again", () -> MainCanvas.screenState == 13 && MainCanvas.mainState == 51);
        // The first item resumes; the wait covers both flags, the view's and the controller's.
        Phone.key(midlet, Phone.SELECT);
        Phone.waitFor("the game going on", () -> !GameView.showingPaused && !game().paused);
        int fire = Phone.gameKey(midlet, Canvas.FIRE);
        Phone.key(midlet, fire);
        hopAndLand(Canvas.RIGHT);
        assertEquals(25, game().score);
        // Kept to compare with the cube in the restored game.
        int cube = game().tiles[1][1];

        // Pause, then the third item, EXIT, saves the game and returns to the main menu (1).
        Phone.key(midlet, Phone.SELECT);
        Phone.down(midlet);
        Phone.down(midlet);
        Phone.key(midlet, Phone.SELECT);
        assertEquals(1, MainCanvas.screenState);
        assertTrue(MainCanvas.hasSavedGame);
        assertFalse(GameView.showingPaused);
        Phone.up(midlet);
        Phone.key(midlet, Phone.SELECT);

        // The high-score names must match across the restart, so the table written by c_ was
        // stored.
        MIDlet next = Phone.restart();
        assertArrayEquals(MainCanvas.highScoreNames, (String[]) Phone.field(next, "MainCanvas", "highScoreNames"));
        Phone.press(next, Phone.BACK);
        Phone.press(next, Phone.SELECT);
        Object session = Phone.field(next, "qbert", "session");
        // showingRestored marks a loaded game waiting for a key; the score of 25 and the coloured
        // cube must come back.
        Phone.waitFor("the restored game", () -> Boolean.TRUE.equals(Phone.field(next, "GameView", "showingRestored")));
        Object renderer = Phone.value(session, "renderer");
        assertEquals(25, Phone.value(renderer, "score"));
        assertEquals(cube, ((int[][]) Phone.value(renderer, "tiles"))[1][1]);
        // The frame count stays put until a key ends that wait, so a rise of more than five after
        // FIRE shows play running again.
        int frame = (Integer) Phone.value(renderer, "frameCount");
        Phone.press(next, fire);
        Phone.waitFor("play going on", () -> (Integer) Phone.value(renderer, "frameCount") > frame + 5);
    }
}
