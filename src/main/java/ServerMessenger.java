/*
 * Runs a background thread that posts queued HTTP requests one at a time and turns each line-based
 * text reply into a Hashtable for a GameMidlet listener. enqueue adds a request and wakes run,
 * which takes requests from the head of pendingRequests and passes each to sendRequest.
 * sendRequest posts the body, reads the whole reply and parses it with parseResponse and the
 * recursive parseFields. Read requests leave their table in lastResponse and call notifyResponse;
 * the others deliver it through handleResult. cancelPending and shutdown may close the shared
 * connection from another thread.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ServerMessenger extends Thread {
	// Error codes:
	public static int noResponseCode = 2001, malformedResponseCode = 2002, unknownMessageCode = 2003,
			unknownErrorCode = 2006, internalErrorCode = 2012, rxDataErrorCode = 2013, serverErrorCode = 5012;
	public static String fieldSeparator = ";";
	private static String malformedResponseMessage = malformedResponseCode + fieldSeparator
			+ "Response not formatted properly.";
	/**
	 * Read and cleared from the worker thread and also from cancelPending without the monitor
	 * held; the worker takes each request under the Vector's own lock.
	 */
	private Vector pendingRequests = new Vector();
	/**
	 * Cleared only by shutdown; run checks it before waiting and again after waking.
	 */
	private boolean running = true;
	/**
	 * Set only by read requests. If one throws, notifyResponse is still called but this keeps its
	 * earlier value, which is null until the first read request returns.
	 */
	private Hashtable lastResponse = null;
	private HttpConnection connection = null;
	private GameMidlet listener = null;
	private String subscriberId = null;

	public ServerMessenger(GameMidlet listener) {
		this.listener = listener;
		running = true;
	}

	/**
	 * Packs the request under the keys that run and sendRequest read back. Adding and notifying
	 * under this monitor pairs with the wait in run. readFrom true stores the result for
	 * notifyResponse; false passes it to handleResult.
	 */
	public final synchronized void enqueue(String messageKey, String body, String urlString, boolean readFrom)
			throws Exception {

		Hashtable data = new Hashtable();
		data.put("m_readFrom", new Boolean(readFrom));
		data.put("body", body);
		data.put("urlString", urlString);
		data.put("messageKey", messageKey);

		pendingRequests.addElement(data);
		notify();
	}

	public final void run() {
		while (running) {
			try {
				synchronized (this) {
					// Each notify wakes one pass. Requests enqueued while a batch runs are still
					// taken by the inner while loop, and one enqueued before this point is not left
					// waiting for a later notify.
					if (running && pendingRequests.size() == 0)
						wait();
				}
			} catch (InterruptedException e) {
			}

			// The notify in shutdown also ends the wait, so the flag is checked again before the
			// queue is drained.
			if (running) {
				while (pendingRequests.size() > 0) {
					Hashtable data;
					// cancelPending may empty the queue between the size check and the take.
					synchronized (pendingRequests) {
						if (pendingRequests.size() == 0)
							break;
						data = (Hashtable) pendingRequests.elementAt(0);
						pendingRequests.removeElementAt(0);
					}
					boolean m_readFrom = ((Boolean) (data.get("m_readFrom"))).booleanValue();

					// Send the request and get a response.
					try {
						if (m_readFrom) {
							// Keep the response and notify the listener.
							lastResponse = sendRequest(data);
							listener.notifyResponse();
						} else {
							sendRequest(data);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A read request that throws, for example on a reply that parseResponse
						// rejects, still gets notifyResponse, so the listener is not left waiting.
						if (m_readFrom) {
							listener.notifyResponse();
						}
					}
				}
			}
		}
	}

	/**
	 * A request the worker has already taken is no longer in the queue, so only closing its
	 * connection can reach it.
	 */
	public final void cancelPending() throws Exception {
		pendingRequests.removeAllElements();
		closeConnection();
	}

	/**
	 * Cancels first so that no queued request is sent. It then clears the flag and notifies under
	 * the monitor so a waiting worker leaves run; a request already in sendRequest still finishes.
	 */
	public final synchronized void shutdown() throws Exception {
		cancelPending();
		running = false;
		notify();
	}

	public final void closeConnection() throws Exception {
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}

	public final Hashtable getLastResponse() {
		return lastResponse;
	}

	/**
	 * Returns the parsed reply. On a transport failure it builds an internal error table, passes
	 * it to handleResult and returns it, or returns an rxdata error table if handleResult throws;
	 * the parse at the end is then skipped.
	 */
	public final Hashtable sendRequest(Hashtable data) throws Exception {
		DataInputStream dataInput = null;
		DataOutputStream output = null;
		StringBuffer header = new StringBuffer();

		StringBuffer body = new StringBuffer((String) data.get("body"));
		String urlString = (String) data.get("urlString");
		String messageKey = (String) data.get("messageKey");
		boolean m_readFrom = ((Boolean) (data.get("m_readFrom"))).booleanValue();

		try {
			// Open the connection:
			connection = (HttpConnection) Connector.open(urlString, Connector.READ_WRITE);

			// The listener's class name and v=3.0 are always added, with a leading & only when the
			// body is non-empty: "a=1" becomes "a=1&class=<name>&v=3.0".
			if (body.length() > 0)
				body.append("&class=" + listener.getClass().getName() + "&v=3.0");
			else
				body.append("class=" + listener.getClass().getName() + "&v=3.0");

			// Set up the request:
			connection.setRequestMethod(HttpConnection.POST);
			// This header and the write below both use the character count, so the body must take
			// one byte per character, as URL-encoded text does.
			connection.setRequestProperty("Content-Length", String.valueOf(body.length()));
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("Connection", "close");
			connection.setRequestProperty("x-up-subno", subscriberId);

			// Send the url encoded stream:
			output = connection.openDataOutputStream();
			output.write(body.toString().getBytes(), 0, body.length());

			// Read the response from the input stream:
			dataInput = connection.openDataInputStream();
			// Each byte read is widened to a char with no charset decoding; header ends up holding
			// the full reply text.
			int ch;
			while ((ch = dataInput.read()) != -1) {
				header.append((char) ch);
			}
		} catch (Exception e) {
			Hashtable response = errorResponse(messageKey, String.valueOf(internalErrorCode), e
					.toString());
			// Notify the listener:
			try {
				listener.handleResult(response);

			} catch (Exception b) {
				b.printStackTrace();
				return (errorResponse(messageKey, String.valueOf(rxDataErrorCode), "rxdata returned an exception"));
			}

			return response;
		} finally {
			try {
				if (dataInput != null) {
					dataInput.close();
				}

				if (output != null) {
					output.close();
				}

				if (connection != null) {
					connection.close();
					connection = null;
				}
			} catch (Exception e2) {
				System.out.println("we could not close files..");

			}
		}

		// Fire-and-forget requests hand their parsed result to the listener here. Read requests
		// return it to run(), which stores it. In both cases parseResponse is called with
		// m_readFrom false, so errors come back as error tables; here a reply that does not
		// parse becomes a malformed-response error table too.
		if (!m_readFrom) {
			Hashtable hashtable = null;
			try {
				hashtable = parseResponse(header.toString(), false, messageKey);
			} catch (Exception e) {
				hashtable = errorResponse(messageKey, String.valueOf(malformedResponseCode), e.toString());
			}

			try {
				if (hashtable != null) {
					listener.handleResult(hashtable);
				}
			} catch (Exception e) {
			}

			return hashtable;
		} else
			return parseResponse(header.toString(), false, messageKey);

	}

	/**
	 * Uses the same keys as a parsed error reply, but code is always a String here.
	 */
	public static final Hashtable errorResponse(String callId, String code, String description) {
		Hashtable data = new Hashtable();
		data.put("methodKey", callId);
		data.put("msgType", "error");
		data.put("code", code);
		data.put("description", description);
		return data;
	}

	/**
	 * Expects a type line, "message" or "error", then field lines that parseFields must consume to
	 * the very end. With m_readFrom true, failures are thrown as "code;description". With false,
	 * most failures become returned error tables, but trailing text, a missing methodKey and
	 * parseFields failures throw in both modes. Example: "message\nmethodKey=login\nscore:I=42\n"
	 * gives methodKey "login", score Integer 42 and msgType "message".
	 */
	public static final Hashtable parseResponse(String response, boolean m_readFrom, String method) throws Exception {
		// Parse the response text and create a Hashtable from it:
		if (response == null) {
			if (m_readFrom) {
				throw new Exception(noResponseCode + fieldSeparator + "No response from server.");
			} else {
				return (errorResponse(method, String.valueOf(noResponseCode), "No response from server."));
			}
		}

		int keyIndex = 0;
		int valueIndex = 0;

		valueIndex = response.indexOf('\n', 0);
		if (valueIndex == -1) {
			if (m_readFrom) {
				throw new Exception(malformedResponseMessage);
			} else {
				return (errorResponse(method, String.valueOf(malformedResponseCode),
						"Response not formatted properly."));
			}
		}

		String msgType = response.substring(0, valueIndex);
		if ("message".equals(msgType) || "error".equals(msgType)) {
			Hashtable responseFields = new Hashtable();
			keyIndex = valueIndex + 1;
			// parseFields returns how far it read, so adding that to the position after the first
			// newline gives the absolute end: 7 + 1 + 27 = 35, the example's full length. A
			// top-level ',', ')' or '}' line, or a last line with no newline, stops parsing short
			// and fails here.
			valueIndex += (1 + parseFields(response.substring(keyIndex), responseFields));
			if (valueIndex != response.length()) {
				throw new Exception(malformedResponseMessage);
			}

			if (responseFields.get("methodKey") == null) {
				throw new Exception(malformedResponseCode + fieldSeparator + "Unrecognized response from server");
			}

			// With m_readFrom false, a complete error reply falls through and is returned with
			// msgType "error".
			if ("error".equals(msgType)) {
				if (responseFields.get("code") != null && responseFields.get("description") != null) {
					if (m_readFrom) {
						throw new Exception(responseFields.get("code") + fieldSeparator
								+ responseFields.get("description"));
					}
				} else {
					if (m_readFrom) {
						throw new Exception(malformedResponseCode + fieldSeparator + "Unrecognized error from server");
					} else {
						return (errorResponse(method, String.valueOf(malformedResponseCode),
								"Unrecognized error from server."));
					}
				}
			}

			responseFields.put("msgType", msgType);
			return responseFields;
		} else {
			if (m_readFrom) {
				throw new Exception(unknownMessageCode + fieldSeparator + "Unknown server message.");
			} else {
				return (errorResponse(method, String.valueOf(unknownMessageCode), "Unknown server message."));
			}
		}
	}

	/**
	 * Returns the index just past the last line consumed. It stops at a line starting with ',',
	 * ')' or '}', leaving that line for the caller, or when no newline remains. Lines are
	 * key=value, key:T=value, key( for a list, key{ for a nested table, or empty.
	 */
	private static int parseFields(String response, Hashtable hashtable) throws Exception {
		int keyIndex = 0;
		int valueIndex = 0;
		while ((valueIndex = response.indexOf('\n', keyIndex)) != -1) {
			if (response.charAt(keyIndex) == ',' || response.charAt(keyIndex) == ')'
					|| response.charAt(keyIndex) == '}') {
				break;
			}

			int equalsIndex = response.indexOf('=', keyIndex);
			if (equalsIndex > 0 && equalsIndex < valueIndex) { // Ensure the equals sign is in the current line:

				String key = response.substring(keyIndex, equalsIndex);
				StringBuffer value = new StringBuffer(response.substring(equalsIndex + 1, valueIndex));
				keyIndex = valueIndex + 1;
				// A following line that starts with a space continues the value: the space is
				// dropped and the parts are joined by a newline, so "note=a\n b\n" gives "a\nb".
				while (keyIndex < response.length() && response.charAt(keyIndex) == ' '
						&& (valueIndex = response.indexOf('\n', keyIndex)) != -1) {
					value.append("\n" + response.substring(keyIndex + 1, valueIndex));
					keyIndex = valueIndex + 1;
				}

				int typeIndex = key.indexOf(':');
				if (typeIndex > 0 && typeIndex < key.length()) {
					String typeTag = key.substring(typeIndex + 1);
					if ("Z".equals(typeTag)) {
						hashtable.put(key.substring(0, typeIndex), new Boolean("true".equals(value.toString())));
					} else if ("S".equals(typeTag)) {
						hashtable.put(key.substring(0, typeIndex), new Short(Short.parseShort(value.toString())));
					} else if ("J".equals(typeTag)) {
						hashtable.put(key.substring(0, typeIndex), new Long(Long.parseLong(value.toString())));
					} else if ("B".equals(typeTag)) {
						hashtable.put(key.substring(0, typeIndex), new Byte(Byte.parseByte(value.toString())));
					} else if ("I".equals(typeTag)) {
						hashtable.put(key.substring(0, typeIndex), Integer.valueOf(value.toString()));
					} else {
						// Unrecognized type tags are skipped.
					}
				} else {
					hashtable.put(key, value.toString());
				}
			} else if (valueIndex > keyIndex && response.charAt(valueIndex - 1) == '(') {
				String key = response.substring(keyIndex, valueIndex - 1);
				keyIndex = valueIndex + 1;
				Vector vector = new Vector();
				while (true) {
					Hashtable rowHash = new Hashtable();
					keyIndex += parseFields(response.substring(keyIndex), rowHash);
					if (rowHash.size() > 0) {
						vector.addElement(rowHash);
					}
					if (response.charAt(keyIndex) != ',') {
						break;
					}
					keyIndex += 2; // Skip the comma and the newline.
				}

				if (response.charAt(keyIndex) == ')') {
					keyIndex += 2; // Skip the paren and the newline.
					hashtable.put(key, vector);
				} else {
					throw new Exception(malformedResponseMessage);
				}
			} else if (valueIndex > keyIndex && response.charAt(valueIndex - 1) == '{') {
				String key = response.substring(keyIndex, valueIndex - 1);
				keyIndex = valueIndex + 1;
				Hashtable rowHash = new Hashtable();
				keyIndex += parseFields(response.substring(keyIndex), rowHash);
				hashtable.put(key, rowHash);
				if (response.charAt(keyIndex) == '}') {
					keyIndex += 2; // Skip the brace and the newline.
				} else {
					throw new Exception(malformedResponseMessage);
				}
			} else {
				// Only an empty line may appear here.
				if (valueIndex == keyIndex) {
					keyIndex = valueIndex + 1;
				} else {
					throw new Exception(malformedResponseMessage);
				}
			}
		}
		return keyIndex;
	}

	public final void setSubscriberId(String id) {
		subscriberId = id;
	}
}
