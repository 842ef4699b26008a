import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;

import org.junit.Test;

/**
 * No score server: the game starts as a guest, GAMEROOM leads to the prompt, and a request ends on
 * the error screen that back leaves.
 */
public class GameRoomOfflineTest {

    @Test
    public void withoutTheServerAGuestGetsTheErrorScreen() throws Exception {
        // Without a server even a valid form ends on the error screen.
        Phone.setUp(false);
        qbert midlet = Phone.start();
        assertFalse(qbert.loggedIn);
        // From the prompt, BACK and then two downs reach the game-room item. For a guest it leads
        // back to the prompt (15).
        Phone.key(midlet, Phone.BACK);
        Phone.down(midlet);
        Phone.down(midlet);
        Phone.key(midlet, Phone.SELECT);
        assertEquals(15, MainCanvas.screenState);

        Phone.key(midlet, Phone.SELECT);
        Phone.waitFor("the form", () -> midlet.display.getCurrent() == midlet.userForm);
        midlet.usernameField.setString("joe_1");
        midlet.phoneField.setString("5551234567");
        midlet.commandAction(new Command("SUBMIT", Command.OK, 1), midlet.userForm);
        Phone.waitFor("the error screen", () -> MainCanvas.screenState == 22);
        assertTrue(midlet.errorMessage, midlet.errorMessage.startsWith("Error creating user: "));
        // BACK returns to the prompt, and the failed request leaves the player logged out.
        Phone.key(midlet, Phone.BACK);
        assertEquals(15, MainCanvas.screenState);
        assertFalse(qbert.loggedIn);
    }
}
