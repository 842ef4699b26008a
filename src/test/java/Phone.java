import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import scoreserver.ScoreServer;

/**
 * The phone for the tests: MicroEmulator without a window, in this JVM, with record stores in a
 * fresh folder. Every test class runs in a JVM of its own (see the pom), so each gets a new phone.
 */
public class Phone {

    public static final int SELECT = -6;
    public static final int BACK = -7;

    public static ScoreServer server;
    public static File jad;

    /**
     * A new phone with empty record stores; with a server, the JAD points at the score server
     * stand-in on a free port, else at a free port where nothing listens.
     */
    public static void setUp(boolean withServer) throws IOException {
        // user.home must change before the emulator starts, because its file record stores go
        // under it; so every phone begins with empty ones.
        File home = Files.createTempDirectory("phone").toFile();
        System.setProperty("user.home", home.getPath());
        // This port is opened and closed at once, so without a server the JAD names a port where
        // nothing listens.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        if (withServer) {
            server = new ScoreServer();
            server.start(0);
            port = server.port();
        }
        jad = new File(home, "game.jad");
        String text = new String(Files.readAllBytes(new File("game.jad").toPath()), "UTF-8");
        FileWriter out = new FileWriter(jad);
        out.write(text.replace("http://localhost:8787", "http://localhost:" + port));
        out.close();
    }

    /**
     * Starts the MIDlet on the test's own classes and waits for the splash to end.
     */
    public static qbert start() {
        // With the system class loader, the MIDlet runs on the test's own classes, so its statics
        // and the qbert cast below work directly.
        Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", "--propertiesjad",
                jad.getPath(), "qbert" });
        waitFor("the game-room prompt", () -> MainCanvas.screenState == 15);
        return (qbert) MIDletBridge.getCurrentMIDlet();
    }

    /**
     * Starts the MIDlet again as a phone does after an exit: its classes loaded anew, so with
     * fresh statics, over the same record stores. Read it through field().
     */
    public static MIDlet restart() {
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        // Without --appclassloader, the classes load anew in another loader, and the test reaches
        // them only by reflection.
        Headless.main(new String[] { "--rms", "file", "--propertiesjad", jad.getPath(), "qbert" });
        waitFor("the restarted MIDlet", () -> MIDletBridge.getCurrentMIDlet() != before);
        MIDlet after = MIDletBridge.getCurrentMIDlet();
        waitFor("its game-room prompt", () -> ((Number) field(after, "MainCanvas", "screenState")).intValue() == 15);
        return after;
    }

    /**
     * A static field of one of the restarted MIDlet's classes.
     */
    public static Object field(MIDlet midlet, String className, String name) {
        try {
            // Loading through the MIDlet's own class loader gives that loader's copy of the class.
            // getField finds public fields only.
            Field f = midlet.getClass().getClassLoader().loadClass(className).getField(name);
            return f.get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * An instance field of an object of the restarted MIDlet's classes, or a chain of them.
     */
    public static Object value(Object object, String... names) {
        try {
            for (String name : names) {
                // Each step needs a public field, and a null along the chain ends in an
                // AssertionError.
                object = object.getClass().getField(name).get(object);
            }
            return object;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Presses a key on the restarted MIDlet's canvas and waits until its game loop has taken it.
     */
    public static void press(MIDlet midlet, int keyCode) throws Exception {
        Object canvas = value(midlet, "menuScreen");
        canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, keyCode);
        waitFor("key " + keyCode + " taken", () -> ((Number) value(canvas, "pendingAction")).intValue() == 0);
        // This returns 60 ms after the key was taken, not after the loop has acted on it.
        pause(60);
    }

    /**
     * Presses a key on the MIDlet's canvas and waits until the game loop has taken it.
     */
    public static void key(qbert midlet, int keyCode) {
        MainCanvas canvas = midlet.menuScreen;
        canvas.keyPressed(keyCode);
        waitFor("key " + keyCode + " taken", () -> canvas.pendingAction == 0);
        pause(60);
    }

    public static void keys(qbert midlet, int... keyCodes) {
        for (int k : keyCodes) {
            key(midlet, k);
        }
    }

    public static int gameKey(qbert midlet, int gameAction) {
        return midlet.menuScreen.getKeyCode(gameAction);
    }

    public static void up(qbert midlet) {
        key(midlet, gameKey(midlet, Canvas.UP));
    }

    public static void down(qbert midlet) {
        key(midlet, gameKey(midlet, Canvas.DOWN));
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * This polls every 20 ms for up to 15 s. An Exception from the condition counts as not yet,
     * but an Error such as AssertionError is not caught.
     */
    public static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            try {
                if (condition.holds()) {
                    return;
                }
            } catch (Exception e) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            pause(20);
        }
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
