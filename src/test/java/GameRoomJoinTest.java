/*
 * Starts a phone after the score server has registered TAKEN for another number, then submits the
 * join form with bad fields, a taken name and finally a good one. submit fills both text fields
 * and fires the SUBMIT command straight at the MIDlet. Each local check answers with an Alert
 * whose text must equal the MIDlet's own message field. assertAlert then puts the form back by
 * hand, so the next submit finds it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;

import org.junit.Test;

/**
 * A new phone joins the game room: the form's checks, a name another phone holds, then a new user.
 */
public class GameRoomJoinTest {

    static qbert midlet;

    private static void submit(String name, String phone) {
        midlet.usernameField.setString(name);
        midlet.phoneField.setString(phone);
        midlet.commandAction(new Command("SUBMIT", Command.OK, 1), midlet.userForm);
    }

    private static void assertAlert(String message) {
        Phone.waitFor("the alert", () -> midlet.display.getCurrent() instanceof Alert);
        assertEquals(message, ((Alert) midlet.display.getCurrent()).getString());
        midlet.display.setCurrent(midlet.userForm);
        showsTheForm();
    }

    private static void showsTheForm() {
        Phone.waitFor("the form", () -> midlet.display.getCurrent() == midlet.userForm);
    }

    @Test
    public void theFormChecksThenCreatesTheUser() throws Exception {
        Phone.setUp(true);
        Map<String, String> form = new HashMap<String, String>();
        form.put("name", "TAKEN");
        // Names come back upper-cased, as JOE_1 later shows, so "taken" collides with the TAKEN
        // registered here.
        Phone.server.answer("cnu", "another phone", form);
        midlet = Phone.start();
        Phone.key(midlet, Phone.SELECT);
        showsTheForm();

        // Each bad case changes one field of the good pair joe_1 and 5551234567: three letters, a
        // hyphen, nine digits, a leading 1, a plus sign.
        submit("joe", "5551234567");
        assertAlert(midlet.usernameLengthError);
        submit("jo-e", "5551234567");
        assertAlert(midlet.usernameCharsError);
        submit("joe_1", "555123456");
        assertAlert(midlet.phoneLengthError);
        submit("joe_1", "1551234567");
        assertAlert(midlet.phoneLeadingDigitError);
        submit("joe_1", "555123456+");
        assertAlert(midlet.phoneDigitsError);

        submit("taken", "5551234567");
        // A refusal from the server shows the error screen (22) rather than an Alert, and BACK
        // returns to the prompt (15) still logged out.
        Phone.waitFor("the error", () -> MainCanvas.screenState == 22);
        assertTrue(midlet.errorMessage, midlet.errorMessage.startsWith("Error creating user: The name TAKEN"));
        Phone.key(midlet, Phone.BACK);
        assertEquals(15, MainCanvas.screenState);
        assertEquals(false, qbert.loggedIn);

        Phone.key(midlet, Phone.SELECT);
        showsTheForm();
        submit("joe_1", "5551234567");
        Phone.waitFor("the welcome", () -> MainCanvas.screenState == 15);
        assertTrue(qbert.loggedIn);
        assertTrue(qbert.guestMode);
        assertEquals("JOE_1", qbert.userName);
        // Asking the server for the name held by 5550100001 shows the new user was stored as
        // JOE_1.
        assertTrue(Phone.server.answer("getPN", "5550100001", form).endsWith("name=JOE_1\n"));
    }
}
