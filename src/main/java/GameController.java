import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The game itself: the pyramid of 28 cubes, the player, the discs and the creatures. MainCanvas
 * calls update once a frame and hands keys to onKeyPressed; GameView paints through paint,
 * paintPaused and paintRestored. The board is drawn by BoardView, everything on it by
 * GamePainter.
 *
 * Every actor is a Sprite: dy is its kind (0 for the player and the discs), dx its facing,
 * startX/startY the cube (row, column) it stands on or leaves, homeX/homeY the cube its hop ends
 * on, phase the frames into that hop (0 while it stands), hits the frames the hop takes, timer the
 * frames it waits before the next one, lane how it moves (MOVE_*) and cells[0] its mid-hop pose.
 * Row r of the pyramid holds columns 0 to r; a column or row outside that is off the pyramid.
 */
public class GameController {

    // values of state; while it is 3 MainCanvas ignores every key
    public static final byte STATE_INTRO = 0;
    public static final byte STATE_PLAY = 1;
    public static final byte STATE_SEQUENCE = 3;
    public static final byte STATE_OVER = 4;

    // the scripted sequences played while state is 3
    public static final byte SEQ_CLEARED = 0;
    public static final byte SEQ_CAUGHT = 1;
    public static final byte SEQ_FALLING = 2;
    public static final byte SEQ_GAME_OVER = 3;

    // clips of sound.dat; clip 0 can't be interrupted, so it is the long one
    public static final int SOUND_CLEARED = 0;
    public static final int SOUND_HOP = 1;
    public static final int SOUND_FALL = 2;
    public static final int SOUND_CAUGHT = 3;
    public static final int SOUND_DISC = 4;

    // creature kinds, as GamePainter.drawCreature reads them from Sprite dy
    public static final int BALL = 1;
    public static final int SNAKE = 2;
    public static final int GREEN_BALL = 3;
    public static final int SLICK = 4;
    public static final int SAM = 5;
    public static final int CRAWLER_LEFT = 6;
    public static final int CRAWLER_RIGHT = 7;
    public static final int SNAKE_BALL = 8;

    // Sprite lane: a hop from cube to cube, a drop from above, a fall off the screen, a disc ride
    public static final int MOVE_HOP = 0;
    public static final int MOVE_DROP = 1;
    public static final int MOVE_FALL = 2;
    public static final int MOVE_RIDE = 3;

    // directions 0 up-left, 1 up-right, 2 down-left, 3 down-right, then the crawlers' 4 right and
    // 5 left along a row
    public static final int[] DIR_ROW = { -1, -1, 1, 1, 0, 0 };
    public static final int[] DIR_COL = { -1, 0, 0, 1, 1, -1 };

    // where each kind's sprite sits on a cube's top, by dy
    private static final int[] OFFSET_X = { 2, 6, 5, 6, 4, 4, 3, 3, 6 };
    private static final int[] OFFSET_Y = { -15, -8, -16, -8, -14, -13, -10, -13, -10 };

    public static final int FRAME_MS = 50;
    public static final int START_LIVES = 3;
    public static final int FIRST_EXTRA_LIFE = 8000;
    public static final int NEXT_EXTRA_LIFE = 14000;
    public static final int CUBE_POINTS = 25;
    public static final int GREEN_BALL_POINTS = 100;
    public static final int CATCH_POINTS = 300;
    public static final int SNAKE_POINTS = 500;
    public static final int MAX_CREATURES = 4;
    private static final int PLAYER_HOP_FRAMES = 5;
    private static final int CREATURE_HOP_FRAMES = 6;
    private static final int DROP_FRAMES = 8;
    private static final int RIDE_FRAMES = 30;
    private static final int INTRO_FRAMES = 60;
    private static final int CLEARED_FRAMES = 48;
    private static final int CAUGHT_FRAMES = 40;
    private static final int FALL_FRAMES = 25;
    private static final int GAME_OVER_FRAMES = 50;
    private static final int LURE_FRAMES = 80;
    private static final int DROP_HEIGHT = 40;
    private static final int ARC = 8;
    private static final int FALL_SPEED = 8;

    public byte state;
    public byte sequence;
    public boolean paused;
    public boolean autoAdvance;
    public boolean hitTarget;
    public boolean newHighScore;
    public int freezeTimer;

    public int level;
    public int round;
    public int score;
    public int lives;
    public int nextExtraLife;
    public int stateFrames;
    public int spawnTimer;
    public int lureFrames;
    public int lureRow;
    public int lureCol;
    /**
     * -1 while on no disc; queued below is -1 with no key kept.
     */
    public int ridingDisc = -1;
    public int queued = -1;
    public int frameCount;

    // animating: the discs spin; characters: the creatures are drawn
    public boolean animating;
    public boolean characters = true;

    public int[][] tiles;
    public Sprite player;
    public Sprite[] discs;
    public Sprite[] creatures;
    public BoardView board;

    private qbert game;
    private GameView view;
    private int[][] preview = new int[2][2];
    private CountdownTimer frameTimer = new CountdownTimer();
    private Random random = new Random();

    public GameController(qbert game, GameView view) {
        this.game = game;
        this.view = view;
        this.state = STATE_INTRO;
        // Row r holds r+1 cubes, 28 in all. BoardView is handed this same array in newGame.
        this.tiles = new int[7][];
        for (int r = 0; r < 7; r++) {
            this.tiles[r] = new int[r + 1];
        }
        this.player = new Sprite(game, 0, 0, 3, 0, 0, 0, 0, 0);
        this.discs = new Sprite[2];
        for (int i = 0; i < this.discs.length; i++) {
            this.discs[i] = new Sprite(game, 0, 0, 0, 0, 0, 0, 0, 0);
        }
        this.creatures = new Sprite[MAX_CREATURES];
        for (int i = 0; i < MAX_CREATURES; i++) {
            this.creatures[i] = new Sprite(game, 0, 0, 0, BALL, 0, 0, 0, 0);
            // Slots start empty; spawn reuses the first dead one.
            this.creatures[i].setAlive(false);
        }
        // the discs' spin runs this many draws, then rests as long
        GamePainter.animLimit = 120;
    }

    /**
     * A new game: score 0, the level the JAD's Cheat-Code names, round 0, all lives, and the board
     * that shows it.
     */
    public void newGame(Graphics g) {
        // A negative Cheat-Code starts at level 0.
        this.level = Math.max(0, qbert.cheatCode);
        this.round = 0;
        this.score = 0;
        this.lives = START_LIVES;
        this.nextExtraLife = FIRST_EXTRA_LIFE;
        this.newHighScore = false;
        this.paused = false;
        GameView.showingPaused = false;
        GameView.showingRestored = false;
        // the help that PLAY showed before this game has been seen
        MainCanvas.helpPending = false;
        // The board must exist before setupRound, which sets its palette, level and round.
        this.board = new BoardView(g, MainCanvas.screenWidth, MainCanvas.screenHeight, this.lives,
                this.score, this.level, this.round, 0, this.tiles);
        this.setupRound();
        // setupRound leaves state alone, so the intro is set after it.
        this.state = STATE_INTRO;
        this.stateFrames = INTRO_FRAMES;
        this.board.paint(g);
    }

    /**
     * Levels past 5 reuse level 5's layouts; round runs 0 to 3. Entries as used here: 0 to 2
     * colours, 3 rule, 4 and 5 disc rows, 6 spawn interval, 7 creature wait, 8 kind mask, 9
     * creature cap, 10 clear bonus, 11 freeze frames, 12 and 13 palette.
     */
    public int[] layout() {
        return LevelData.layouts[Math.min(this.level, 5)][this.round];
    }

    private void setupRound() {
        int[] cur = this.layout();
        for (int r = 0; r < 7; r++) {
            for (int c = 0; c <= r; c++) {
                this.tiles[r][c] = cur[0];
            }
        }
        // the intro's 2x2 cubes: the start, the next step, the target, and what a finished cube
        // turns into when it is hopped again
        this.preview[0][0] = cur[0];
        this.preview[0][1] = cur[1];
        this.preview[1][0] = cur[2];
        this.preview[1][1] = this.stepColour(cur[2]);
        this.board.setPalette(cur[0], cur[2], cur[12], cur[13]);
        this.board.setLevel(this.level);
        this.board.setRound(this.round);
        this.board.refresh();
        this.player.clearCells();
        this.player.setStartX(0);
        this.player.setStartY(0);
        this.player.setPhase(0);
        this.player.setLane(MOVE_HOP);
        this.player.setDx(3);
        this.place(this.player);
        for (int i = 0; i < this.discs.length; i++) {
            int row = cur[4 + i];
            Sprite disc = this.discs[i];
            // A negative row means no disc that round. Disc 0 sits left of its row at column -1,
            // disc 1 right at column row+1, both off the pyramid. For row 3, disc 0 is at x
            // cubeX(3,-1)+3 = 19, y cubeY(3)+2 = 119.
            disc.setAlive(row >= 0);
            disc.setStartX(row);
            disc.setStartY(i == 0 ? -1 : row + 1);
            disc.setMoves(0);
            disc.setDeaths(4);
            disc.setX(cubeX(row, disc.getStartY()) + 3);
            disc.setY(cubeY(row) + 2);
        }
        this.ridingDisc = -1;
        this.clearCreatures();
        // The first spawn waits the same cur[6] frames as later ones.
        this.spawnTimer = cur[6];
        this.freezeTimer = 0;
        this.lureFrames = 0;
        this.queued = -1;
        this.hitTarget = false;
    }

    public void setRenderFlags(boolean animating, boolean characters) {
        this.animating = animating;
        this.characters = characters;
    }

    private void startPlay() {
        this.state = STATE_PLAY;
        this.setRenderFlags(true, true);
    }

    private void startSequence(byte seq, int frames) {
        this.state = STATE_SEQUENCE;
        this.sequence = seq;
        this.stateFrames = frames;
    }

    /**
     * The pause menu over the still game: MainCanvas draws it and handles RESUME, HELP and EXIT.
     */
    private void openPauseMenu() {
        this.paused = true;
        GameView.showingPaused = true;
        MainCanvas.menuChoice = 0;
        MainCanvas.screenState = 13;
        MainCanvas.mainState = 51;
    }

    public void onKeyPressed(byte action) {
        // a restored game waits on its label for the first key
        if (GameView.showingRestored) {
            GameView.showingRestored = false;
            return;
        }
        // These two actions open the pause menu in any state, even mid-hop or during a sequence.
        if (action == 35 || action == 36) {
            this.openPauseMenu();
            return;
        }
        // Any key ends the intro, not only a direction.
        if (this.state == STATE_INTRO) {
            this.startPlay();
            return;
        }
        if (this.state != STATE_PLAY) {
            return;
        }
        int dir = -1;
        if (action == 32 || action == 40) {
            dir = 0;
        } else if (action == 30 || action == 41) {
            dir = 1;
        } else if (action == 31 || action == 42) {
            dir = 2;
        } else if (action == 33 || action == 43) {
            dir = 3;
        }
        if (dir < 0) {
            return;
        }
        // A hop starts only when the player stands on a cube. Each key pressed in the air replaces
        // the kept one.
        if (this.player.getPhase() == 0 && this.player.getLane() == MOVE_HOP) {
            this.hop(dir);
        } else {
            // one key pressed in the air is kept for the landing
            this.queued = dir;
        }
    }

    private void hop(int dir) {
        this.player.setDx(dir);
        this.startHop(this.player, dir, PLAYER_HOP_FRAMES);
        SoundPlayer.playSound(SOUND_HOP);
    }

    private void startHop(Sprite s, int dir, int frames) {
        s.setHomeX(s.getStartX() + DIR_ROW[dir]);
        s.setHomeY(s.getStartY() + DIR_COL[dir]);
        s.setHits(frames);
        // cells[0] 1 is the mid-hop pose until advance clears it.
        s.setPhase(1);
        s.getCells()[0] = 1;
    }

    /**
     * One frame. MainCanvas's loop does not sleep while the game runs, so the frame rate is kept
     * here.
     */
    public void update() {
        long wait = this.frameTimer.getRemaining();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
            }
        }
        // The timer restarts after the sleep, so frames start at least 50 ms apart, at most 20 a
        // second. An interrupted sleep just runs the frame early.
        this.frameTimer.start(FRAME_MS);
        // nothing to run before the first paint after a reset, nor while a restored game waits
        if (this.board == null || this.view.needsInit || GameView.showingRestored) {
            return;
        }
        // paused from outside (the phone's showNotify): the player resumes from the pause menu;
        // a scripted sequence plays on first
        if (this.paused && this.state != STATE_SEQUENCE) {
            this.openPauseMenu();
            return;
        }
        if (!this.paused) {
            // The pause label is cleared only once the game runs unpaused.
            GameView.showingPaused = false;
        }
        this.frameCount++;
        if (this.state == STATE_INTRO) {
            // Without autoAdvance the intro waits for a key.
            if (this.autoAdvance && --this.stateFrames <= 0) {
                this.startPlay();
            }
        } else if (this.state == STATE_PLAY) {
            this.play();
        } else if (this.state == STATE_SEQUENCE) {
            this.playSequence();
        }
    }

    private void play() {
        if (this.freezeTimer > 0) {
            this.freezeTimer--;
        }
        if (this.lureFrames > 0) {
            this.lureFrames--;
        }
        // The player moves first. A landing that starts a sequence, a fall or a cleared board,
        // keeps creatures still this frame.
        this.movePlayer();
        if (this.state != STATE_PLAY) {
            return;
        }
        this.moveCreatures();
        // Runs after both moves so it sees this frame's positions.
        this.collide();
        // The short-circuit stops spawnTimer counting down while creatures are frozen. state is
        // checked again because collide may have started a sequence.
        if (this.state == STATE_PLAY && this.freezeTimer == 0 && --this.spawnTimer <= 0) {
            this.spawnTimer = this.layout()[6];
            this.spawn();
        }
    }

    private void movePlayer() {
        Sprite p = this.player;
        if (this.advance(p)) {
            int r = p.getStartX();
            int c = p.getStartY();
            if (p.getLane() == MOVE_RIDE) {
                // off the disc, down onto the top cube
                this.discs[this.ridingDisc].setAlive(false);
                this.ridingDisc = -1;
                p.setLane(MOVE_DROP);
                p.setDx(3);
                // Direction 0 only starts the hop's frames. Its home is overwritten just below, so
                // setHome must follow startHop.
                this.startHop(p, 0, DROP_FRAMES);
                p.setHomeX(0);
                p.setHomeY(0);
            } else if (onBoard(r, c)) {
                p.setLane(MOVE_HOP);
                this.stepCube(r, c);
            } else if (this.discAt(r, c) >= 0) {
                this.ridingDisc = this.discAt(r, c);
                p.setLane(MOVE_RIDE);
                // As above, the home set after startHop replaces the one direction 0 gives.
                this.startHop(p, 0, RIDE_FRAMES);
                p.setHomeX(0);
                p.setHomeY(0);
                // the snake follows the player to where it left the pyramid
                this.lureRow = r;
                this.lureCol = c;
                this.lureFrames = LURE_FRAMES;
                SoundPlayer.playSound(SOUND_DISC);
            } else {
                p.setLane(MOVE_FALL);
                this.startSequence(SEQ_FALLING, FALL_FRAMES);
                SoundPlayer.playSound(SOUND_FALL);
            }
            // A kept key is replayed only if the player landed on a cube and play goes on. It is
            // dropped either way, so it never outlives one landing.
            if (this.state == STATE_PLAY && this.queued >= 0 && p.getLane() == MOVE_HOP) {
                this.hop(this.queued);
            }
            this.queued = -1;
        }
        this.place(p);
        if (this.ridingDisc >= 0) {
            // The disc stays under the player for the whole ride, 1 right and 17 down of its
            // sprite.
            this.discs[this.ridingDisc].setX(p.getX() + 1);
            this.discs[this.ridingDisc].setY(p.getY() + 17);
        }
    }

    /**
     * Moves a hop one frame on; true when it lands, the sprite then standing on its new cube.
     */
    private boolean advance(Sprite s) {
        // A hop begins at phase 1 and lands once phase reaches hits. With hits 5 it lands on the
        // fourth call; hits under 2 lands on the first.
        if (s.getPhase() == 0) {
            return false;
        }
        s.setPhase(s.getPhase() + 1);
        if (s.getPhase() < s.getHits()) {
            return false;
        }
        s.setPhase(0);
        s.setStartX(s.getHomeX());
        s.setStartY(s.getHomeY());
        s.getCells()[0] = 0;
        return true;
    }

    /**
     * Sets a sprite's screen position from its cubes and the frames into its hop.
     */
    private void place(Sprite s) {
        if (s.getLane() == MOVE_FALL) {
            // A falling sprite only slides FALL_SPEED pixels down a call, tied to no cube. A
            // player's 25-frame fall moves it 200 pixels.
            s.setY(s.getY() + FALL_SPEED);
            return;
        }
        int x = cubeX(s.getStartX(), s.getStartY());
        int y = cubeY(s.getStartX());
        int phase = s.getPhase();
        if (phase > 0) {
            int n = s.getHits();
            int toX = cubeX(s.getHomeX(), s.getHomeY());
            int toY = cubeY(s.getHomeX());
            // A ride ends DROP_HEIGHT above the top cube, the point a drop onto it starts from, so
            // the ride runs into the drop without a jump.
            if (s.getLane() == MOVE_RIDE) {
                toY -= DROP_HEIGHT;
            } else if (s.getLane() == MOVE_DROP) {
                // A drop ignores the start cube's height and covers only the last DROP_HEIGHT
                // pixels onto its target.
                y = toY - DROP_HEIGHT;
            }
            // phase/n of the way in a straight line: with n 6 and phase 3, half way from start to
            // target.
            x += (toX - x) * phase / n;
            y += (toY - y) * phase / n;
            if (s.getLane() == MOVE_HOP) {
                // The arc lifts the sprite most at mid-hop. With ARC 8 and n 6, phase 3 lifts
                // 8*4*3*3/36 = 8 pixels and phase 1 lifts 4. The math runs left to right, so the
                // division comes last.
                y -= ARC * 4 * phase * (n - phase) / (n * n);
            }
        }
        s.setX(x + OFFSET_X[s.getDy()]);
        s.setY(y + OFFSET_Y[s.getDy()]);
    }

    /**
     * Each row starts 12 pixels, half a cube, further left and 18 lower, and columns are 24 apart.
     * Row 1's cubes sit at x 64 and 88, y 81.
     */
    public static int cubeX(int row, int col) {
        return 76 - 12 * row + 24 * col;
    }

    public static int cubeY(int row) {
        return 63 + 18 * row;
    }

    public static boolean onBoard(int row, int col) {
        return row >= 0 && row < 7 && col >= 0 && col <= row;
    }

    private int discAt(int row, int col) {
        for (int i = 0; i < this.discs.length; i++) {
            if (this.discs[i].isAlive() && this.discs[i].getStartX() == row && this.discs[i].getStartY() == col) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The cube a sprite counts as standing on: the one it leaves until half its hop, then the
     * one it lands on.
     */
    private static int cubeRow(Sprite s) {
        // With hits 5 the counted cube switches at phase 3, since 2*3 >= 5; with hits 6 also at
        // phase 3. Collisions and the snake's aim use this cube.
        return (s.getPhase() > 0 && 2 * s.getPhase() >= s.getHits()) ? s.getHomeX() : s.getStartX();
    }

    private static int cubeCol(Sprite s) {
        return (s.getPhase() > 0 && 2 * s.getPhase() >= s.getHits()) ? s.getHomeY() : s.getStartY();
    }

    /**
     * The colour a cube's top turns to when the player lands on it, by the level's rule.
     */
    public int stepColour(int colour) {
        int[] cur = this.layout();
        // cur[0] is the start colour, cur[1] the middle one, cur[2] the target, cur[3] the rule. A
        // target cube goes back to cur[0] under one-hop-back, to cur[1] under two-steps-back, and
        // otherwise stays.
        if (colour == cur[2]) {
            if (cur[3] == LevelData.RULE_ONE_HOP_BACK) {
                return cur[0];
            }
            return cur[3] == LevelData.RULE_TWO_STEPS_BACK ? cur[1] : colour;
        }
        // Under the two-step rules the start colour goes to cur[1] first. Every other colour goes
        // to the target.
        if (colour == cur[0] && (cur[3] == LevelData.RULE_TWO_STEPS || cur[3] == LevelData.RULE_TWO_STEPS_BACK)) {
            return cur[1];
        }
        return cur[2];
    }

    /**
     * The colour a cube's top turns back to when Slick or Sam lands on it: one step toward the
     * start.
     */
    public int revertColour(int colour) {
        int[] cur = this.layout();
        // The target falls back to cur[1], or to cur[0] when cur[1] is the target itself. cur[1]
        // falls to cur[0], and other colours are kept.
        if (colour == cur[2] && colour != cur[1]) {
            return cur[1];
        }
        if (colour == cur[2] || colour == cur[1]) {
            return cur[0];
        }
        return colour;
    }

    private void stepCube(int row, int col) {
        // An unchanged colour scores nothing and skips the board check. With neither back rule, a
        // finished cube stays finished.
        int colour = this.stepColour(this.tiles[row][col]);
        if (colour == this.tiles[row][col]) {
            return;
        }
        this.board.updateTile(row, col, colour);
        this.addScore(CUBE_POINTS);
        int target = this.layout()[2];
        this.hitTarget = true;
        // The scan reads tiles, the array handed to BoardView in newGame. The board counts as
        // cleared only if updateTile has written this cube's new colour there. Each change scans
        // all 28 cubes.
        for (int r = 0; r < 7; r++) {
            for (int c = 0; c <= r; c++) {
                if (this.tiles[r][c] != target) {
                    this.hitTarget = false;
                }
            }
        }
        if (this.hitTarget) {
            // cur[10] is the round's clear bonus. Creatures are removed and hidden while the board
            // flashes.
            this.addScore(this.layout()[10]);
            this.clearCreatures();
            this.setRenderFlags(this.animating, false);
            this.startSequence(SEQ_CLEARED, CLEARED_FRAMES);
            SoundPlayer.playSound(SOUND_CLEARED);
        }
    }

    public void addScore(int points) {
        this.score += points;
        this.board.setScore(this.score);
        // A loop, so one award can pass several thresholds. Thresholds are 8000, then every 14000:
        // from 7950, +100 gives one life and the next at 22000.
        while (this.score >= this.nextExtraLife) {
            this.lives++;
            this.nextExtraLife += NEXT_EXTRA_LIFE;
            this.board.setSelected(this.lives);
        }
    }

    private void clearCreatures() {
        for (int i = 0; i < MAX_CREATURES; i++) {
            this.creatures[i].setAlive(false);
        }
    }

    /**
     * Brings in one creature of the kinds the round allows, while there is room: one snake, and
     * one of every other kind but the red ball, at a time.
     */
    private void spawn() {
        int[] cur = this.layout();
        int free = -1;
        int count = 0;
        for (int i = 0; i < MAX_CREATURES; i++) {
            if (this.creatures[i].isAlive()) {
                count++;
            } else if (free < 0) {
                free = i;
            }
        }
        // cur[9] caps the creatures alive, and the four slots cap it again.
        if (count >= cur[9] || free < 0) {
            return;
        }
        // cur[8] is a kind mask, bit k for kind k, and bit 0 is never drawn. At least one of bits
        // 1 to 8 must be set, or this loop does not end.
        int kind;
        do {
            kind = 1 + this.random.nextInt(8);
        } while ((cur[8] & (1 << kind)) == 0);
        // A kind other than the red ball is skipped while one of it lives, and a snake ball is
        // also skipped while a snake lives. A skipped draw spawns nothing until spawnTimer runs
        // out again.
        for (int i = 0; i < MAX_CREATURES; i++) {
            Sprite s = this.creatures[i];
            if (s.isAlive() && kind != BALL
                    && (s.getDy() == kind || (kind == SNAKE_BALL && s.getDy() == SNAKE))) {
                return;
            }
        }
        Sprite s = this.creatures[free];
        s.clearCells();
        s.setAlive(true);
        s.setDy(kind);
        s.setDx(0);
        s.setTimer(cur[7]);
        if (kind == CRAWLER_LEFT || kind == CRAWLER_RIGHT) {
            // in from a bottom corner
            s.setLane(MOVE_HOP);
            // Row 7 is just below the pyramid. The left crawler hops up-right from (7,0) to (6,0),
            // the right one up-left from (7,7) to (6,6).
            s.setStartX(7);
            s.setStartY(kind == CRAWLER_LEFT ? 0 : 7);
            s.setDx(kind == CRAWLER_LEFT ? 0 : 1);
            this.startHop(s, kind == CRAWLER_LEFT ? 1 : 0, CREATURE_HOP_FRAMES);
        } else {
            // dropped onto one of the two upper cubes
            s.setLane(MOVE_DROP);
            s.setStartX(1);
            s.setStartY(this.random.nextInt(2));
            // Direction 4 only starts the frames. Home is then set to the same cube, so the
            // creature falls straight onto (1,0) or (1,1).
            this.startHop(s, 4, DROP_FRAMES);
            s.setHomeX(1);
            s.setHomeY(s.getStartY());
        }
        // Placed now so it has a position before its first paint.
        this.place(s);
    }

    private void moveCreatures() {
        for (int i = 0; i < MAX_CREATURES; i++) {
            Sprite s = this.creatures[i];
            if (!s.isAlive()) {
                continue;
            }
            // Falling creatures keep falling through a freeze and are removed once below the
            // screen.
            if (s.getLane() == MOVE_FALL) {
                if (s.getY() > MainCanvas.screenHeight) {
                    s.setAlive(false);
                }
            } else if (this.freezeTimer > 0) {
                continue;
            } else if (s.getPhase() > 0) {
                if (this.advance(s)) {
                    this.landCreature(s);
                }
            } else {
                s.tickTimer();
                if (s.expireTimer()) {
                    this.moveCreature(s);
                }
            }
            if (s.isAlive()) {
                this.place(s);
            }
        }
    }

    /**
     * Chooses a creature's next hop by its kind.
     */
    private void moveCreature(Sprite s) {
        int kind = s.getDy();
        int row = s.getStartX();
        int dir;
        if (kind == SNAKE) {
            if (this.lureFrames > 0) {
                dir = this.chase(s, this.lureRow, this.lureCol);
            } else {
                // Without a lure the snake aims at the player's counted cube, which is its landing
                // cube from half a hop on.
                dir = this.chase(s, cubeRow(this.player), cubeCol(this.player));
            }
            // With no hop to take, the snake waits another cur[7] frames.
            if (dir < 0) {
                s.setTimer(this.layout()[7]);
                return;
            }
            s.setDx(dir);
        } else if (kind == SNAKE_BALL && row == 6) {
            // the ball has reached the bottom: the snake comes out of it
            s.setDy(SNAKE);
            s.setDx(1);
            s.setTimer(this.layout()[7]);
            return;
        } else if (kind == CRAWLER_LEFT) {
            // The left crawler goes up-right or right along its row, the right one up-left or
            // left; dx is the matching pose. A hop off the pyramid makes it vanish on landing.
            dir = this.random.nextInt(2) == 0 ? 1 : 4;
            s.setDx(dir == 1 ? 0 : 2);
        } else if (kind == CRAWLER_RIGHT) {
            dir = this.random.nextInt(2) == 0 ? 0 : 5;
            s.setDx(dir == 0 ? 1 : 3);
        } else {
            // Every other kind, and a snake ball above row 6, hops down-left or down-right at
            // random, so from row 6 it leaves the pyramid and falls.
            dir = 2 + this.random.nextInt(2);
            s.setDx(dir == 3 ? 2 : 0);
        }
        this.startHop(s, dir, CREATURE_HOP_FRAMES);
    }

    /**
     * The snake's hop toward a cube: the one of its four that lands nearest it on the screen.
     * It leaves the pyramid only onto the cube the player was lured from.
     */
    private int chase(Sprite s, int row, int col) {
        int best = -1;
        int bestDistance = 0;
        for (int dir = 0; dir < 4; dir++) {
            int r = s.getStartX() + DIR_ROW[dir];
            int c = s.getStartY() + DIR_COL[dir];
            // Off the pyramid only the lure cell counts, and only while lureFrames runs. The
            // result is -1 when none of the four counts.
            if (!onBoard(r, c) && !(this.lureFrames > 0 && r == this.lureRow && c == this.lureCol)) {
                continue;
            }
            // Distance is x plus y on the screen. Only the four diagonal hops are tried, and on a
            // tie the lower direction wins.
            int distance = Math.abs(cubeX(r, c) - cubeX(row, col)) + Math.abs(cubeY(r) - cubeY(row));
            if (best < 0 || distance < bestDistance) {
                best = dir;
                bestDistance = distance;
            }
        }
        return best;
    }

    private void landCreature(Sprite s) {
        int kind = s.getDy();
        int row = s.getStartX();
        int col = s.getStartY();
        s.setLane(MOVE_HOP);
        s.setTimer(this.layout()[7]);
        // Off the pyramid crawlers vanish and every other kind falls. Only the snake scores for
        // the fall.
        if (!onBoard(row, col)) {
            if (kind == CRAWLER_LEFT || kind == CRAWLER_RIGHT) {
                s.setAlive(false);
            } else {
                if (kind == SNAKE) {
                    this.addScore(SNAKE_POINTS);
                    SoundPlayer.playSound(SOUND_FALL);
                }
                s.setLane(MOVE_FALL);
            }
        } else if (kind == SLICK || kind == SAM) {
            int colour = this.revertColour(this.tiles[row][col]);
            if (colour != this.tiles[row][col]) {
                this.board.updateTile(row, col, colour);
            }
        }
    }

    /**
     * A creature on the player's cube: green ones are caught, the others catch the player.
     */
    private void collide() {
        Sprite p = this.player;
        int row = cubeRow(p);
        int col = cubeCol(p);
        // The player can't be caught while riding, dropping or falling, nor off the pyramid.
        if (p.getLane() != MOVE_HOP || !onBoard(row, col)) {
            return;
        }
        for (int i = 0; i < MAX_CREATURES; i++) {
            Sprite s = this.creatures[i];
            // Both sides use their counted cubes, so a meeting counts from half a hop on. Dropping
            // and falling creatures never meet the player.
            if (!s.isAlive() || s.getLane() != MOVE_HOP || cubeRow(s) != row || cubeCol(s) != col) {
                continue;
            }
            int kind = s.getDy();
            if (kind == GREEN_BALL) {
                s.setAlive(false);
                this.addScore(GREEN_BALL_POINTS);
                // cur[11] frames of freeze, restarting any freeze already running.
                this.freezeTimer = this.layout()[11];
            } else if (kind == SLICK || kind == SAM) {
                s.setAlive(false);
                this.addScore(CATCH_POINTS);
            } else {
                this.startSequence(SEQ_CAUGHT, CAUGHT_FRAMES);
                SoundPlayer.playSound(SOUND_CAUGHT);
                // Once caught, the remaining slots are not checked this frame.
                return;
            }
        }
    }

    private void playSequence() {
        this.stateFrames--;
        if (this.sequence == SEQ_CLEARED) {
            // stateFrames is cut first, so 48 frames count 47 down to 0 and the flash toggles 12
            // times, at 44, 40 and so on down to 0.
            if (this.stateFrames % 4 == 0) {
                this.board.toggleFlash();
            }
            if (this.stateFrames <= 0) {
                this.nextRound();
            }
        } else if (this.sequence == SEQ_FALLING) {
            // The fall ends with the player back on the top cube.
            this.place(this.player);
            if (this.stateFrames <= 0) {
                this.player.setLane(MOVE_HOP);
                this.player.setStartX(0);
                this.player.setStartY(0);
                this.loseLife();
            }
        } else if (this.sequence == SEQ_CAUGHT) {
            if (this.stateFrames <= 0) {
                this.loseLife();
            }
        } else if (this.stateFrames <= 0) {
            this.endGame();
        }
    }

    private void nextRound() {
        this.round++;
        if (this.round == 4) {
            this.round = 0;
            this.level++;
        }
        this.setupRound();
        // A new level opens on its intro with the discs still; later rounds go straight to play.
        if (this.round == 0) {
            this.state = STATE_INTRO;
            this.stateFrames = INTRO_FRAMES;
            this.setRenderFlags(false, true);
        } else {
            this.startPlay();
        }
    }

    private void loseLife() {
        Sprite p = this.player;
        // A hop cut short ends on its counted cube. After a fall that is the top cube; after a
        // catch, the cube it was caught on.
        p.setStartX(cubeRow(p));
        p.setStartY(cubeCol(p));
        p.setPhase(0);
        p.clearCells();
        this.place(p);
        this.queued = -1;
        this.lives--;
        this.board.setSelected(this.lives);
        this.clearCreatures();
        if (this.lives <= 0) {
            this.startSequence(SEQ_GAME_OVER, GAME_OVER_FRAMES);
        } else {
            // Play resumes at once, without startPlay, so the render flags stay as they were.
            this.state = STATE_PLAY;
        }
    }

    /**
     * After GAME OVER: the score goes to MainCanvas, whose screens take over: posting it when
     * logged in, the initials for a new high score, else the restart menu.
     */
    private void endGame() {
        this.state = STATE_OVER;
        MainCanvas.currentScore = this.score;
        // A new high score must beat the tenth entry, not equal it. When logged in, posting comes
        // first even then.
        this.newHighScore = this.score > MainCanvas.highScoreValues[9];
        MainCanvas.menuChoice = 0;
        if (qbert.loggedIn) {
            MainCanvas.screenState = 18;
        } else if (this.newHighScore) {
            MainCanvas.screenState = 12;
        } else {
            MainCanvas.screenState = 14;
        }
        MainCanvas.mainState = 51;
    }

    public void paint(Graphics g) {
        if (this.board == null) {
            return;
        }
        if (this.state == STATE_INTRO) {
            GamePainter.drawPreview(g, this.preview, this.round, this.level);
            return;
        }
        this.board.paint(g);
        for (int i = 0; i < this.discs.length; i++) {
            if (this.discs[i].isAlive()) {
                // While animating, discs get a spin frame every third frame, else -1.
                GamePainter.drawSpinner(g, (this.animating && this.frameCount % 3 == 0) ? this.frameCount : -1, this.discs[i]);
            }
        }
        if (this.characters) {
            for (int i = 0; i < MAX_CREATURES; i++) {
                // Every slot, alive or not, is handed to drawCreature.
                GamePainter.drawCreature(g, 0, this.creatures[i]);
            }
        }
        // Drawn last, so the player is over the creatures.
        GamePainter.drawPlayer(g, this.player);
        if (this.state == STATE_SEQUENCE) {
            if (this.sequence == SEQ_CAUGHT) {
                GamePainter.drawBonus(g, this.player);
            } else if (this.sequence == SEQ_GAME_OVER) {
                GamePainter.drawGameOver(g, false);
            }
        }
    }

    /**
     * The game still, under the pause menu: drawn without advancing anything.
     */
    public void paintPaused(Graphics g) {
        boolean wasAnimating = this.animating;
        // Turning animating off for this paint alone gives the discs -1, then the flag is put
        // back.
        this.animating = false;
        this.paint(g);
        this.animating = wasAnimating;
    }

    /**
     * A restored game, still, under its label until the first key.
     */
    public void paintRestored(Graphics g) {
        this.paintPaused(g);
        GamePainter.drawLabelBox(g, "PRESS ANY KEY");
    }

    /**
     * A byte holds -128 to 127, so level, lives and the lure cells must stay in that range to read
     * back the same. ridingDisc's -1 fits. The tiles follow as 28 ints, row by row.
     */
    public void saveState(DataOutputStream dos) throws Exception {
        dos.writeByte(this.level);
        dos.writeByte(this.round);
        dos.writeInt(this.score);
        dos.writeByte(this.lives);
        dos.writeInt(this.nextExtraLife);
        dos.writeByte(this.state);
        dos.writeByte(this.sequence);
        dos.writeInt(this.stateFrames);
        dos.writeInt(this.freezeTimer);
        dos.writeInt(this.spawnTimer);
        dos.writeInt(this.lureFrames);
        dos.writeByte(this.lureRow);
        dos.writeByte(this.lureCol);
        dos.writeByte(this.ridingDisc);
        for (int r = 0; r < 7; r++) {
            for (int c = 0; c <= r; c++) {
                dos.writeInt(this.tiles[r][c]);
            }
        }
        this.player.save(dos);
        for (int i = 0; i < this.discs.length; i++) {
            this.discs[i].save(dos);
        }
        for (int i = 0; i < MAX_CREATURES; i++) {
            this.creatures[i].save(dos);
        }
    }

    /**
     * Restores a game that saveState wrote, over the new game newGame set up; it waits under
     * its label (GameView.showingRestored) for the first key.
     */
    public void loadState(DataInputStream dis) throws Exception {
        // Fields are read in exactly the order saveState writes them, so a change on one side
        // needs the same change on the other.
        this.level = dis.readByte();
        this.round = dis.readByte();
        // setupRound has to run here. It needs level and round to pick the layout, and it must
        // come before the reads below, which overwrite the tiles, discs, creatures and timers it
        // resets. It also needs the board that newGame made.
        this.setupRound();
        this.score = dis.readInt();
        this.lives = dis.readByte();
        this.nextExtraLife = dis.readInt();
        this.state = dis.readByte();
        this.sequence = dis.readByte();
        this.stateFrames = dis.readInt();
        this.freezeTimer = dis.readInt();
        this.spawnTimer = dis.readInt();
        this.lureFrames = dis.readInt();
        this.lureRow = dis.readByte();
        this.lureCol = dis.readByte();
        this.ridingDisc = dis.readByte();
        for (int r = 0; r < 7; r++) {
            for (int c = 0; c <= r; c++) {
                this.tiles[r][c] = dis.readInt();
            }
        }
        this.player.load(dis);
        for (int i = 0; i < this.discs.length; i++) {
            this.discs[i].load(dis);
        }
        for (int i = 0; i < MAX_CREATURES; i++) {
            this.creatures[i].load(dis);
        }
        this.board.setScore(this.score);
        this.board.setSelected(this.lives);
        this.board.refresh();
        this.paused = false;
        // A restored intro keeps its discs still, like an intro reached from nextRound.
        this.setRenderFlags(this.state != STATE_INTRO, true);
        GameView.showingRestored = true;
    }
}
