/*
 * Registers JOE_1 for PHONE with the score server before the MIDlet starts, so the start finds a
 * known user. The tests then walk the game room in name order with one shared MIDlet. openItem
 * moves down from the first item and selects it, and result waits for the status screen (17),
 * takes its message and goes back to the game room (16). Messages use the two characters /n as
 * breaks, which the checks match literally. The last test runs a ServerMessenger of its own
 * against the same server.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A phone the score server stand-in already knows: welcomed back, the game room's four items, and
 * a game over posted to the leaderboard.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameRoomTest {

    static final String PHONE = "5550100001";

    static qbert midlet;

    @BeforeClass
    public static void boot() throws Exception {
        Phone.setUp(true);
        Map<String, String> form = new HashMap<String, String>();
        form.put("name", "JOE_1");
        form.put("phone", "5551234567");
        Phone.server.answer("cnu", PHONE, form);
        midlet = Phone.start();
    }

    private static void openItem(int downs) {
        for (int i = 0; i < downs; i++) {
            Phone.down(midlet);
        }
        Phone.key(midlet, Phone.SELECT);
    }

    private static String result() {
        Phone.waitFor("a result", () -> MainCanvas.screenState == 17);
        String message = midlet.statusMessage;
        Phone.key(midlet, Phone.BACK);
        assertEquals(16, MainCanvas.screenState);
        return message;
    }

    @Test
    public void a_aKnownPhoneIsWelcomedBack() {
        // guestMode false sets a returning user apart from the guest the join test creates.
        assertTrue(qbert.loggedIn);
        assertFalse(qbert.guestMode);
        assertEquals("JOE_1", qbert.userName);
        Phone.key(midlet, Phone.SELECT);
        assertEquals(1, MainCanvas.screenState);
    }

    @Test
    public void b_theGameRoomsItemsAnswerFromTheServer() {
        Phone.down(midlet);
        Phone.down(midlet);
        Phone.key(midlet, Phone.SELECT);
        assertEquals(16, MainCanvas.screenState);
        // Item 0 is the leaderboard: empty before any post, and "1 JOE_1/n700/n" after c_.
        openItem(0);
        assertEquals("", result());
        openItem(1);
        String stats = result();
        // Nothing has been posted yet, so rank and high score read 0.
        assertTrue(stats, stats.startsWith("best rank      0/n/nhigh score 0/n/n"));
        assertTrue(stats, stats.contains("games played  1/n"));
        openItem(2);
        assertEquals("Recommendation has been sent", result());
        // Item 3 opens the rating screen (19); two downs and SELECT send a rating the server
        // stores as 6.
        openItem(3);
        assertEquals(19, MainCanvas.screenState);
        Phone.down(midlet);
        Phone.down(midlet);
        Phone.key(midlet, Phone.SELECT);
        assertEquals("Game is rated", result());
        assertEquals(6, Phone.server.rating(PHONE));
        // BACK from the game room returns to the main menu, where c_ begins.
        Phone.key(midlet, Phone.BACK);
        assertEquals(1, MainCanvas.screenState);
    }

    @Test
    public void c_aGameOverPostsTheScoreThatTheLeaderboardShows() {
        // With firstRun and helpOn cleared, PLAY starts the game with no help pages first.
        MainCanvas.firstRun = false;
        MainCanvas.helpOn = false;
        Phone.key(midlet, Phone.SELECT);
        Phone.waitFor("a new game", () -> MainCanvas.mainState == 50 && !qbert.session.needsInit);
        GameController game = qbert.session.renderer;
        game.spawnTimer = 1000000;
        Phone.key(midlet, Phone.gameKey(midlet, Canvas.FIRE));
        // One life and 700 points: hopping up off the top cube ends the game, and a logged-in
        // player gets the post prompt (18) before the initials (12).
        game.lives = 1;
        game.score = 700;
        Phone.up(midlet);
        Phone.waitFor("the post prompt", () -> MainCanvas.screenState == 18);
        Phone.key(midlet, Phone.SELECT);
        Phone.waitFor("the post's result", () -> MainCanvas.screenState == 17);
        assertEquals("Post completed", midlet.statusMessage);
        Phone.key(midlet, Phone.BACK);
        assertEquals(12, MainCanvas.screenState);

        // the table, then back to the main menu and into the game room
        Phone.key(midlet, Phone.SELECT);
        Phone.key(midlet, Phone.BACK);
        assertEquals(1, MainCanvas.screenState);
        Phone.down(midlet);
        Phone.down(midlet);
        Phone.key(midlet, Phone.SELECT);
        openItem(0);
        assertEquals("1 JOE_1/n700/n", result());
    }

    @Test
    public void d_aRequestQueuedBeforeTheMessengerWaitsIsStillSent() throws Exception {
        // The request is queued before start(), and it must still go out; its rating of 2 replaces
        // the 6 from b_.
        ServerMessenger messenger = new ServerMessenger(midlet);
        messenger.setSubscriberId(PHONE);
        messenger.enqueue("rg", "code=1&rating=2", "http://localhost:" + Phone.server.port() + "/m7/rg", false);
        messenger.start();
        Phone.waitFor("the rating sent", () -> Phone.server.rating(PHONE) == 2);
    }
}
