/*
 * Builds each game the way GameView does, by painting a fresh view once on an off-screen 176×208
 * image. It then ends the intro and steps GameController.update by hand, so each rule is checked
 * at a known frame. hop presses a direction and runs six frames, enough for one hop to land.
 * creature reuses slot 0 of creatures and places a live creature of a given kind on a cube.
 * colours() is the current round's layout row, with the start, intermediate and target colours at
 * [0], [1] and [2].
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of the game, on games the MIDlet's GameView sets up as it does for PLAY, driven frame
 * by frame.
 */
public class GameRulesTest {

    /**
     * Key codes for the four diagonal hops. tiles[row][col] widens down the pyramid: DOWN_RIGHT
     * goes from [r][c] to [r+1][c+1], DOWN_LEFT to [r+1][c], UP_LEFT to [r-1][c-1]. Any column
     * below 0 is off the pyramid.
     */
    static final byte UP_LEFT = 32, UP_RIGHT = 30, DOWN_LEFT = 31, DOWN_RIGHT = 33;

    static qbert midlet;
    static Graphics g;
    GameController game;

    @BeforeClass
    public static void boot() throws Exception {
        Phone.setUp(false);
        midlet = Phone.start();
        g = Image.createImage(176, 208).getGraphics();
    }

    /**
     * cheatCode picks the level the new view builds, and the renderer is read only after one
     * paint.
     */
    private GameController newGame(int level) {
        qbert.cheatCode = level;
        GameView view = new GameView(midlet);
        view.paint(g);
        game = view.renderer;
        // no creature comes unless a test puts it there
        game.spawnTimer = 1000000;
        // any key ends the level intro
        game.onKeyPressed((byte) 34);
        assertEquals(GameController.STATE_PLAY, game.state);
        return game;
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            game.update();
        }
    }

    private void hop(byte action) {
        game.onKeyPressed(action);
        frames(6);
    }

    private int[] colours() {
        return game.layout();
    }

    /**
     * Whatever slot 0 held is overwritten. A timer of 100 keeps the creature still through a hop,
     * and tests that want it to move set the timer to 0.
     */
    private Sprite creature(int kind, int row, int col) {
        Sprite s = game.creatures[0];
        s.setAlive(true);
        s.setDy(kind);
        s.setLane(GameController.MOVE_HOP);
        s.setStartX(row);
        s.setStartY(col);
        s.setPhase(0);
        s.setTimer(100);
        return s;
    }

    @Test
    public void eachLevelsRuleColoursTheCubes() {
        // level 1: one hop finishes a cube, for 25 points
        newGame(0);
        int[] c = colours();
        hop(DOWN_RIGHT);
        assertEquals(c[2], game.tiles[1][1]);
        assertEquals(25, game.score);
        // UP_LEFT returns to [0][0] and finishes that cube for the second 25, while the third hop
        // lands on a finished cube and adds nothing.
        hop(UP_LEFT);
        hop(DOWN_RIGHT);
        assertEquals(c[2], game.tiles[1][1]);
        assertEquals(50, game.score);

        // level 2: the intermediate colour first
        newGame(1);
        c = colours();
        hop(DOWN_RIGHT);
        assertEquals(c[1], game.tiles[1][1]);
        hop(UP_LEFT);
        hop(DOWN_RIGHT);
        assertEquals(c[2], game.tiles[1][1]);
        // Three hops: the first colour on [1][1], the first on [0][0], and [1][1]'s target, 75
        // points in all.
        assertEquals(75, game.score);

        // level 3: a finished cube turns back to the start
        newGame(2);
        c = colours();
        hop(DOWN_RIGHT);
        hop(UP_LEFT);
        hop(DOWN_RIGHT);
        assertEquals(c[0], game.tiles[1][1]);

        // level 4: a finished cube turns back to the intermediate colour
        newGame(3);
        c = colours();
        hop(DOWN_RIGHT);
        hop(UP_LEFT);
        hop(DOWN_RIGHT);
        // On level 4 the second landing gives the target, and a third turns the cube back to the
        // intermediate colour.
        assertEquals(c[2], game.tiles[1][1]);
        hop(UP_LEFT);
        hop(DOWN_RIGHT);
        assertEquals(c[1], game.tiles[1][1]);
    }

    @Test
    public void hoppingOffRidesADiscOrFalls() {
        newGame(0);
        // round 1 has a disc beside row 4 on the left
        game.player.setStartX(5);
        game.player.setStartY(0);
        hop(UP_LEFT);
        frames(45);
        assertEquals(0, game.player.getStartX());
        assertEquals(0, game.player.getStartY());
        assertEquals(GameController.MOVE_HOP, game.player.getLane());
        assertFalse(game.discs[0].isAlive());
        assertEquals(colours()[2], game.tiles[0][0]);
        assertEquals(3, game.lives);

        // no disc beside row -1: a fatal plummet
        hop(UP_LEFT);
        // The fall runs as a sequence; 26 frames later play resumes with one life fewer and the
        // player on the top cube.
        assertEquals(GameController.STATE_SEQUENCE, game.state);
        frames(26);
        assertEquals(GameController.STATE_PLAY, game.state);
        assertEquals(2, game.lives);
        assertEquals(0, game.player.getStartX());
    }

    @Test
    public void theSnakeFollowsThePlayerOntoTheDiscsSideAndFallsFor500() {
        newGame(0);
        game.player.setStartX(5);
        game.player.setStartY(0);
        // The snake starts below the player with no wait and follows. When the player leaves on
        // the disc, it goes off the same side and falls for 500, on top of the 25 for the top
        // cube.
        Sprite snake = creature(GameController.SNAKE, 6, 1);
        snake.setTimer(0);
        hop(UP_LEFT);
        frames(45);
        assertEquals(GameController.MOVE_FALL, snake.getLane());
        assertEquals(500 + 25, game.score);
        frames(20);
        assertFalse(snake.isAlive());
        assertEquals(3, game.lives);
    }

    @Test
    public void aDeadlyCreatureCostsALife() {
        newGame(0);
        // A BALL on the cube the player lands on catches the player: SEQ_CAUGHT runs 41 frames,
        // then a life is lost, the creature is gone and play goes on.
        creature(GameController.BALL, 1, 1);
        hop(DOWN_RIGHT);
        assertEquals(GameController.STATE_SEQUENCE, game.state);
        assertEquals(GameController.SEQ_CAUGHT, game.sequence);
        frames(41);
        assertEquals(2, game.lives);
        assertFalse(game.creatures[0].isAlive());
        assertEquals(GameController.STATE_PLAY, game.state);
    }

    @Test
    public void safeCreaturesAreCaughtAndSlickTurnsCubesBack() {
        newGame(0);
        int[] c = colours();
        // A GREEN_BALL there is caught instead: 125 is 25 for the cube plus 100, and freezeTimer
        // starts; it is cleared so Slick can move.
        creature(GameController.GREEN_BALL, 1, 1);
        hop(DOWN_RIGHT);
        assertEquals(125, game.score);
        assertTrue(game.freezeTimer > 0);
        assertFalse(game.creatures[0].isAlive());
        game.freezeTimer = 0;

        // Slick at (3,1) with no wait lands within 8 frames on one of row 4's two finished cubes
        // and turns it back to the start colour.
        Sprite slick = creature(GameController.SLICK, 3, 1);
        slick.setTimer(0);
        game.tiles[4][1] = c[2];
        game.tiles[4][2] = c[2];
        frames(8);
        assertEquals(4, slick.getStartX());
        assertEquals(c[0], game.tiles[4][slick.getStartY()]);
        slick.setTimer(100);
        // Hopping down-left onto Slick's cube catches it for 300, and finishing the cube again
        // gives 25.
        game.player.setStartX(3);
        game.player.setStartY(slick.getStartY());
        hop(DOWN_LEFT);
        assertEquals(125 + 25 + 300, game.score);
        assertFalse(slick.isAlive());
    }

    @Test
    public void theLastLifeEndsOnPostingInitialsOrTheRestartMenu() {
        // Logged in, the game goes to the post prompt (18). A guest with 100 gets the initials
        // (12) as a new high score, and with 0 the restart menu (14).
        assertEquals(18, gameOver(100, true));
        assertEquals(12, gameOver(100, false));
        assertTrue(game.newHighScore);
        assertEquals(100, MainCanvas.currentScore);
        assertEquals(14, gameOver(0, false));
        assertFalse(game.newHighScore);
    }

    private int gameOver(int score, boolean loggedIn) {
        newGame(0);
        game.lives = 1;
        game.score = score;
        qbert.loggedIn = loggedIn;
        hop(UP_LEFT);
        // 80 frames cover the fall and the game over, and loggedIn is reset so later tests start
        // as a guest.
        frames(80);
        qbert.loggedIn = false;
        assertEquals(GameController.STATE_OVER, game.state);
        assertEquals(51, MainCanvas.mainState);
        return MainCanvas.screenState;
    }

    @Test
    public void extraLivesAt8000AndEach14000More() {
        newGame(0);
        // 7975 plus 25 for the next cube reaches 8000, the first extra life; the next is at 22000,
        // so 13999 more (21999) gives none and one more point does.
        game.addScore(7975);
        assertEquals(3, game.lives);
        hop(DOWN_RIGHT);
        assertEquals(4, game.lives);
        game.addScore(13999);
        assertEquals(4, game.lives);
        game.addScore(1);
        assertEquals(5, game.lives);
    }

    @Test
    public void aClearedRoundAdvancesAndTheFourthOpensTheNextLevel() {
        newGame(0);
        // All 28 cubes but [1][1] hold the target, so one hop clears the round. After 50 frames
        // the round is 1, the score holds 25 plus round 1's bonus of 1000, and the cubes are back
        // at the start colour.
        clearAllBut11();
        hop(DOWN_RIGHT);
        assertTrue(game.hitTarget);
        assertEquals(GameController.STATE_SEQUENCE, game.state);
        frames(50);
        assertEquals(1, game.round);
        assertEquals(GameController.STATE_PLAY, game.state);
        assertEquals(25 + 1000, game.score);
        assertEquals(colours()[0], game.tiles[1][1]);

        // Round 3 is the last of a level's four, so clearing it opens level 1, round 0, on its
        // intro.
        game.round = 3;
        clearAllBut11();
        hop(DOWN_RIGHT);
        frames(50);
        assertEquals(1, game.level);
        assertEquals(0, game.round);
        assertEquals(GameController.STATE_INTRO, game.state);
    }

    private void clearAllBut11() {
        for (int r = 0; r < 7; r++) {
            for (int c = 0; c <= r; c++) {
                game.tiles[r][c] = colours()[2];
            }
        }
        game.tiles[1][1] = colours()[0];
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB gives ARGB, and the mask drops alpha so checks compare plain RGB.
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void theBoardRedrawsItsRoundAndBackgroundAndTheGlyphLeavesTheClipOpen() {
        newGame(0);
        // setRound clears its strip and draws "Round 2" there again (the placeholder font is white)
        game.board.setRound(1);
        // Where the right-aligned "Round 2" starts, two pixels in from the right edge.
        int roundX = MainCanvas.screenWidth - TextRenderer.measureSmallText("Round 2") - 2;
        assertEquals(0xFFFFFF, pixel(BoardView.buffer, roundX + 1, 15));
        // a refresh after setScore's narrow clip fills the whole background again
        Graphics stale = BoardView.buffer.getGraphics();
        stale.setColor(0xFFFFFF);
        stale.fillRect(0, 200, 4, 4);
        game.board.setScore(10);
        game.board.refresh();
        // refresh must paint the white square at (0,200) back to black.
        assertEquals(0, pixel(BoardView.buffer, 1, 201));
        // drawing after the glyph is not cut to a 128-pixel square
        Image image = Image.createImage(176, 208);
        Graphics ig = image.getGraphics();
        GamePainter.drawGlyph(ig, 0, 0, 1, 2, 3);
        ig.setColor(0x00FF00);
        ig.fillRect(150, 150, 2, 2);
        assertEquals(0x00FF00, pixel(image, 150, 150));
    }

    @Test
    public void saveThenLoadGivesTheSameGameWaitingForAKey() throws Exception {
        newGame(1);
        hop(DOWN_RIGHT);
        hop(DOWN_LEFT);
        // After two hops the player is at row 2, column 1; the snake with no wait gets two frames,
        // so its phase and home are non-trivial.
        Sprite snake = creature(GameController.SNAKE, 5, 2);
        snake.setTimer(0);
        frames(2);
        GameController saved = game;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        saved.saveState(new DataOutputStream(bytes));

        newGame(0);
        // Loading into a level-0 game shows every field comes from the stream: level 1, score,
        // lives, tiles, player and the snake in slot 0.
        game.loadState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(1, game.level);
        assertEquals(saved.score, game.score);
        assertEquals(saved.lives, game.lives);
        for (int r = 0; r < 7; r++) {
            assertArrayEquals(saved.tiles[r], game.tiles[r]);
        }
        assertEquals(2, game.player.getStartX());
        assertEquals(1, game.player.getStartY());
        Sprite loaded = game.creatures[0];
        assertEquals(GameController.SNAKE, loaded.getDy());
        assertEquals(snake.getPhase(), loaded.getPhase());
        assertEquals(snake.getHomeX(), loaded.getHomeX());

        // A loaded game waits: update leaves frameCount unchanged until a key clears
        // showingRestored, and after that each frame counts again.
        assertTrue(GameView.showingRestored);
        int frame = game.frameCount;
        frames(3);
        assertEquals(frame, game.frameCount);
        game.onKeyPressed(UP_LEFT);
        assertFalse(GameView.showingRestored);
        frames(3);
        assertEquals(frame + 3, game.frameCount);
    }
}
