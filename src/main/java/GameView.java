/*
 * Wraps a GameController and picks which of its paint methods runs each frame. The first paint
 * while needsInit is set starts a new game and, when MainCanvas reports a running game, reloads
 * saved data.
 */
import javax.microedition.lcdui.Graphics;

public class GameView  {
    private qbert game;
    public GameController renderer;
    private byte state;

    public static boolean showingMenu;
    public static boolean showingHelp;
    public static boolean showingPaused;
    public static boolean showingRestored;

    public boolean needsInit = true;

    public byte startLevel = 1;

    public boolean repaintPending = false;


    public GameView(qbert game) {
        this.game = game;
        // create the renderer
        this.renderer = new GameController(game, this);
        this.state = 1;
    }

    public void paint(Graphics g) {
        // Done inside paint because newGame takes the Graphics; clearing needsInit last makes it
        // run once per request.
        if(needsInit){
            renderer.autoAdvance = true;
            renderer.hitTarget = false;
            renderer.newGame(g);
            renderer.freezeTimer = 0;
            this.setRenderFlags(false, true);
            if(MainCanvas.gameRunning){
                game.loadData();
            }
            needsInit = false;
        }
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        // call the specific render method dependant on the current state
        if (showingPaused) {
            renderer.paintPaused(g);
        } else {
            if (showingRestored) {
                renderer.paintRestored(g);
            } else {
                renderer.paint(g);
            }
        }
    }

    public byte getState() {
        return this.state;
    }

    public void setRenderFlags(boolean animating, boolean characters) {
        this.renderer.setRenderFlags(animating, characters);
    }
}
