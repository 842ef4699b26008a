/*
 * Checks ServerMessenger.parseResponse against hand-written reply texts: lists become Vectors of
 * Hashtables, tables become Hashtables, typed keys become boxed values, and bad replies become
 * error codes. The parse helper reads with the second argument false, so faults come back as a
 * table holding a code. The assertThrows helper reads with it true, so the same faults must raise
 * an exception whose message starts as given.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/**
 * How the MIDlet reads the score server's replies.
 */
public class ServerMessengerTest {

    private static Hashtable parse(String reply) throws Exception {
        return ServerMessenger.parseResponse(reply, false, "vt10");
    }

    /**
     * Only the first start.length() characters of the message are compared, so an empty start
     * accepts any message.
     */
    private static void assertThrows(String reply, String start) {
        try {
            ServerMessenger.parseResponse(reply, true, "vt10");
            // fail throws an AssertionError, which is not an Exception, so the catch below cannot
            // swallow it.
            fail("no exception for " + reply);
        } catch (Exception e) {
            assertEquals(start, e.getMessage().substring(0, start.length()));
        }
    }

    @Test
    public void listsAndTables() throws Exception {
        Hashtable result = parse("message\nmethodKey=vt10\nleaders(\nrank:I=1\nname=ANN\nscore:I=90\n,\n"
                + "rank:I=2\nname=BOB\nscore:I=40\n)\nhighScore{\nscore:I=7\n}\n");
        Vector leaders = (Vector) result.get("leaders");
        assertEquals(2, leaders.size());
        assertEquals("BOB", ((Hashtable) leaders.elementAt(1)).get("name"));
        assertEquals(Integer.valueOf(90), ((Hashtable) leaders.elementAt(0)).get("score"));
        assertEquals(Integer.valueOf(7), ((Hashtable) result.get("highScore")).get("score"));
        assertEquals("message", result.get("msgType"));

        // A list that closes at once still gives a Vector, empty rather than null.
        assertEquals(0, ((Vector) parse("message\nmethodKey=vt10\nleaders(\n)\n").get("leaders")).size());
    }

    @Test
    public void typedValuesAndContinuedLines() throws Exception {
        // methodKey is vus although parse is called with vt10, and the reply is still read.
        Hashtable result = parse("message\nmethodKey=vus\nn:J=5000000000\ns:S=7\nb:B=-3\nz:Z=true\nx:Q=1\n"
                + "text=first\n second\n");
        assertEquals(Long.valueOf(5000000000L), result.get("n"));
        assertEquals(Short.valueOf((short) 7), result.get("s"));
        assertEquals(Byte.valueOf((byte) -3), result.get("b"));
        assertEquals(Boolean.TRUE, result.get("z"));
        // The test expects no entry for a value typed with an unknown letter.
        assertEquals(null, result.get("x"));
        // A line that starts with a space continues the value above, joined by a newline with that
        // space dropped.
        assertEquals("first\nsecond", result.get("text"));
    }

    @Test
    public void errorReplies() throws Exception {
        String reply = "error\nmethodKey=sta\ncode=5012\ndescription=No user\n";
        Hashtable result = parse(reply);
        assertEquals("error", result.get("msgType"));
        assertEquals("5012", result.get("code"));
        assertThrows(reply, "5012;No user");
        // Without a description line, the error reads as code 2002 rather than its own code.
        assertEquals("2002", parse("error\nmethodKey=sta\ncode=5012\n").get("code"));
    }

    @Test
    public void malformedReplies() throws Exception {
        // A bare first line gives 2002, an unknown first line gives 2003, and a null reply gives
        // 2001.
        assertEquals("2002", parse("message").get("code"));
        assertEquals("2003", parse("hello\nmethodKey=vt10\n").get("code"));
        assertEquals("2001", parse(null).get("code"));
        assertThrows("message\nmethodKey=vt10\nleaders(\nname=A\n", "");
        assertThrows("message\nname=A\n", "2002;Unrecognized response");
        assertThrows("message\nmethodKey=vt10\nnot a field\n", "2002;");
    }
}
