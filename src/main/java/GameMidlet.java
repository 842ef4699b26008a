/*
 * Connects a game to a score server: the constructor starts a ServerMessenger and builds the base
 * address from application properties, and each public call becomes a sendRequest with a short
 * action name and a query string. Blocking requests park the caller on this object's monitor until
 * notifyResponse is called, then read the messenger's last response and turn error replies into an
 * Exception whose message is code + fieldSeparator + text. startApp and isPlayerRegistered split
 * that message to spot the server's not-registered code, and the cached playerName and
 * playerRegChecked flag spare later requests.
 */
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class GameMidlet extends MIDlet {
	
	private String playerName;
    /**
     * Set once startApp hears the not-registered code, so isPlayerRegistered then answers false
     * without asking again.
     */
    private boolean playerRegChecked = false;
    private String baseUrl;
	private ServerMessenger client;
    private Date startDate = null;
    private Date endDate = null;
    
    public abstract void handleResult(Hashtable result);

    public GameMidlet() {
        // start the thread and messaging system.
        client = new ServerMessenger(this);
        client.start();
        // The carrier device id wins; x-up-subno is used only when that property is absent.
        if(getAppProperty("CarrierDeviceId")!=null){
            client.setSubscriberId(getAppProperty("CarrierDeviceId"));
        }
        else{
            client.setSubscriberId(getAppProperty("x-up-subno"));
        }

        // Each request goes to this prefix plus "/" and the action name, e.g. prefix + "/sta".
        baseUrl=getAppProperty("M7-URI")+getAppProperty("M7-API");
    }

    public void startApp() throws javax.microedition.midlet.MIDletStateChangeException{
        try {
           Hashtable result;
           // Blocks only while the name is unknown; with a cached name the notice is queued,
           // result is null and the name is left alone.
           if((result = sendRequest("sta", "code="+getAppProperty("M7-Game-Code"), playerName == null))!= null){
				if(playerName == null){
					playerName = (String) result.get("name");
				}
           }
        } catch (Exception e) {
            // if user is not registered yet, skip
            String errorMessage = e.getMessage();
            // The number before the separator decides; only the server's not-registered code sets
            // the flag, and other errors are dropped.
            int sep = errorMessage.indexOf(ServerMessenger.fieldSeparator);
            if(sep!=-1){
                int errorCode = Integer.parseInt(errorMessage.substring(0, sep));
                if(errorCode == ServerMessenger.serverErrorCode){
                    // this user is not registered
                    playerRegChecked = true;
                    System.out.println(
                        "playerregchecked: "+ playerRegChecked);
                }
            }
        }
    }

    public void destroyApp(boolean unconditional) throws javax.microedition.midlet.MIDletStateChangeException {
        try {
            // Sent blocking, so the messenger is shut down only after an error-free reply; any
            // exception is printed and skips the shutdown.
            sendRequest("spa", "code=" + getGameCode(), true);
            releaseClient();
        } catch (Exception ex) {
			ex.printStackTrace();
        }
    }
	
    public boolean isPlayerRegistered() throws Exception {
		boolean registered = false;
		if(playerName != null){
			registered = true;
        } else if(!playerRegChecked){
			try{
				getPlayerName(true);
				registered= true;
			} catch(Exception ex){
				// if user is not registered yet, skip
				String errorMessage = ex.getMessage();
				int sep = errorMessage.indexOf(ServerMessenger.fieldSeparator);
				if(sep!=-1){
					int errorCode = Integer.parseInt(errorMessage.substring(0, sep));
					// Only the not-registered code means false; any other code, or a message
					// without a separator, is rethrown.
					if(errorCode == ServerMessenger.serverErrorCode){
						// this user is not registered
						registered = false;
					} else {
						throw ex;
					}
				} else {
					throw ex;
				}
			}
        }
		return registered;
    }

	public String getPlayerName(boolean wait) throws Exception {
		Hashtable result;
		// wait = true always refreshes the cached name; false asks, still blocking, only when
		// nothing is cached.
		if(wait||playerName==null){
			result = sendRequest("getPN", "", true);
			playerName = (String) result.get("name");
		}
		return playerName;
	}
	
    public void createUser(String name, long phone, boolean wait) throws Exception {
        sendRequest("cnu", "name=" + name + "&phone=" + phone, wait);
    }

    public void recommendGame(boolean wait) throws Exception {
        sendRequest("rtg", "code=" + getGameCode(), wait);
    }

    public String submitScore(String altName, long score, boolean wait, 
        Hashtable extraData,  Integer serverGameCode) throws Exception {
        StringBuffer req = new StringBuffer();
		req.append("code=" + getGameCode());
        // With no dates set this gives e.g. code=7&altName=Ann&b=0&e=0&score=500; values are
        // appended as they are.
        req.append("&altName="+ altName + 
            "&b=" + ((startDate!=null)?startDate.getTime(): 0L )+ 
            "&e=" + ((endDate!=null)?endDate.getTime(): 0L )+ 
    		"&score=" + score);
		
		if (extraData!=null) {
			Enumeration extraKeys = extraData.keys();
			while(extraKeys.hasMoreElements()){
				String nextKey = (String)extraKeys.nextElement();
				req.append("&"+nextKey+"="+(String)extraData.get(nextKey));
			}
		}
		if(serverGameCode != null){
			req.append("&sgcode="+serverGameCode);
		}
		
		// Only the blocking form reads the reply, whose name replaces the cached playerName and is
		// returned.
		if(wait){
            final Hashtable result = sendRequest("ptsc", req.toString(), true);
            playerName = (String) result.get("name");
			return playerName;
        } else {
            sendRequest("ptsc", req.toString(), false);
			return null;
        }
    }

    public Vector getLeaders(boolean wait, Integer serverGameCode) throws Exception {
		
		String params = "code=" + getGameCode();
        if(serverGameCode != null){
        	params += "&sgcode="+serverGameCode;				
		}		
        // parseLeaders maps the null from a non-blocking request to a null Vector.
        return parseLeaders(sendRequest("vt10", params, wait));
	}
	
	public Vector parseLeaders(Hashtable result){
		return result == null? null: (Vector) result.get("leaders");
	}

    public Hashtable getUserStats(boolean wait, Integer serverGameCode) throws Exception {
		String params = "code=" + getGameCode();
        if(serverGameCode != null){
        	params += "&sgcode="+serverGameCode;				
		}		        
		return sendRequest("vus", params, wait);
    }

    public boolean rateGame(short rating, boolean wait) throws Exception {
        sendRequest("rg", "code=" + getGameCode() + "&rating=" + rating, wait);
        // True whenever sendRequest did not throw, even before any reply to a non-blocking call.
        return true;
    }

    private void releaseClient() throws Exception {
        client.shutdown();
    }
	
	public int getGameCode() throws Exception{
		String gameCodeStr = getAppProperty("M7-Game-Code");
		// Reported in the same code + separator + text form as server errors; a non-numeric value
		// throws NumberFormatException instead.
		if (gameCodeStr == null) {
			throw new Exception(ServerMessenger.unknownErrorCode+ServerMessenger.fieldSeparator+
								"Game code not specified in JAD file."
			);
		}
		return Integer.parseInt(gameCodeStr);
	}
    /**
     * synchronized because wait() needs this monitor; since notifyResponse is synchronized too, it
     * cannot run until wait() releases the monitor, so a reply cannot be signalled before this
     * thread waits.
     */
    private synchronized Hashtable sendRequest(String action, String message, boolean wait) throws Exception {
        // queue the request for the messaging thread
        client.enqueue(action, message, baseUrl +"/"+action, wait);

        if (wait) {
            // this is a waiting request, so wait for server to respond
            wait();
            Hashtable data = client.getLastResponse();
            // A missing response has no code or description, so it surfaces as the
            // malformed-response exception.
            if (data == null) {
                data = new Hashtable();
                data.put("msgType", "error");
            }
            if ("error".equals(data.get("msgType"))) {
                if(data.get("code")!=null&&data.get("description")!=null){
                    throw new Exception(
                        data.get("code") + ServerMessenger.fieldSeparator +
                        data.get("description")
                    );
                }
                else{
                    throw new Exception(
                        ServerMessenger.malformedResponseCode + ServerMessenger.fieldSeparator +
                        "Unrecognized error from server"
                    );
                }
            }
            // everything went okay
            return data;
        } else {
            return null;
        }
    }

    /**
     * Wakes one thread blocked in sendRequest, which then reads getLastResponse.
     */
    public synchronized void notifyResponse() {
        notify();
    }


}
