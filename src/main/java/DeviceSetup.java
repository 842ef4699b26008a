/**
 * Device set-up done once, first thing in the MIDlet's constructor, before the first paint.
 */
public class DeviceSetup {

    /**
     * GamePainter fills the level intro with its own screen size, which nothing else sets: it
     * gets the fixed 176x208 layout that MainCanvas uses.
     */
    public static void init() {
        // Must be set before the first paint, since nothing later assigns these two.
        GamePainter.screenWidth = 176;
        GamePainter.screenHeight = 208;
    }
}
