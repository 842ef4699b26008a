import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * MIDlet entry point that builds the game view and the menu canvas and keeps options, a saved game
 * and a ten-entry high-score table in three record stores. It also runs the user-creation form and
 * turns online-service replies into menu text, steering the menu by setting
 * MainCanvas.screenState.
 */
public class qbert
    extends GameMidlet
  implements CommandListener
{
  public Display display;
  private short softKeyLeftCode;
  private short softKeyRightCode;
  /**
   * Static so other classes can reach the running game; saveData and loadData go through its
   * renderer, and destroyApp drops it.
   */
  public static GameView session;
  public MainCanvas menuScreen;
  /**
   * Stays 0 when the "Cheat-Code" property is absent or not an integer, because parsing null or
   * bad text throws and the exception is swallowed.
   */
  public static int cheatCode = 0;
  /**
   * Guards the display setup and the menu thread start so they happen on the first startApp only,
   * even when the platform calls startApp again after a pause.
   */
  public boolean firstStart = true;
  /**
   * Guards the base-class start and the player lookup so both run at most once per MIDlet
   * instance.
   */
  public boolean started = false;
  public static String userName;
  public static boolean loggedIn = false;
  public static boolean guestMode = true;
  public Form userForm;
  public TextField usernameField;
  public TextField phoneField;
  /**
   * Zero means no phone number is known; showUserForm then leaves the phone field empty.
   */
  public long phoneNumber = 0L;
  public String gameRoomPrompt = "would you like to join the gameroom?";
  public String welcomeBackText = "welcome back";
  public String welcomeText = "welcome";
  public String usernameLengthError = "Username must be at least 4 characters.";
  public String usernameCharsError = "Username must be characters or figures.";
  public String phoneLengthError = "The Phone number should be 10 digits.";
  public String phoneLeadingDigitError = "The Phone number should not start with 0 or 1.";
  public String phoneDigitsError = "The Phone number should be digits.";
  public String[] menuItems = { "LEADERBOARD", "MY STATS", "RECOMMEND", "RATING" };
  /**
   * Filled by handleResult on a failed reply, paired with screen state 22.
   */
  public String errorMessage = null;
  /**
   * Filled by handleResult on a successful reply, paired with screen state 17 for every method
   * except "cnu".
   */
  public String statusMessage = null;
  
  public qbert()
  {
    DeviceSetup.init();
    this.softKeyLeftCode = 12;
    SoundPlayer.loadSoundData();
    this.softKeyRightCode = 11;
    session = new GameView(this);
    
    // Restores the MainCanvas flags before anything reads them; the sound setting applied at the
    // end of the constructor comes from here, or is true if loading failed.
    loadOptions();
    this.menuScreen = new MainCanvas(this);
    this.menuScreen.loadImages();
    TextRenderer.loadResources();
    
    // These ten names and scores are used only when the score store has no record yet; both arrays
    // need at least ten entries.
    loadScores(new String[] { "aaa", "bbb", "ccc", "ddd", "eee", "fff", "ggg", "hhh", "iii", "jjj" },
      new int[] { 1550, 1500, 1400, 1200, 1000, 750, 500, 300, 100, 0 });
    
    cheatCode = 0;
    try
    {
      cheatCode = Integer.parseInt(getAppProperty("Cheat-Code"));
    }
    catch (Exception e) {}
    // This default survives only if getAppProperty throws.
    String releaseDate = "30.03.2006";
    try
    {
      // getAppProperty returns null rather than throwing when the property is absent, so
      // releaseDate (and version below) can end up null and print as "null".
      releaseDate = getAppProperty("Release-Date");
    }
    catch (Exception e)
    {
      releaseDate = "30.03.2006";
    }
    String version = "2.0.1";
    try
    {
      version = getAppProperty("MIDlet-Version");
    }
    catch (Exception e)
    {
      version = "2.0.1";
    }
    // The "/n" and "/p" sequences are literal two-character text, not Java escapes, so they stay
    // in the string as written.
    this.menuScreen.pageText = new StringBuffer().append("Version: ").append(version).append("/n").append("Release Date: ").append(releaseDate).append("/n").append("Email support: support@").append("/n").append("games.example").append("/p").append("Q*bert %2006").append("/n").
    
      append("Example Studios Corp.  All rights reserved.").append("/p").append("Published and produced by Example Digital.").toString();
    
    SoundPlayer.setSoundEnabled(MainCanvas.soundOn);
  }
  
  public void startApp()
  {
    try
    {
      if (!this.started)
      {
        this.started = true;
        // Inside the started guard, so the base class starts once even if startApp runs again.
        super.startApp();
        try
        {
          // Any failure here is swallowed and the player stays in guest mode.
          if (super.isPlayerRegistered())
          {
            try
            {
              userName = super.getPlayerName(false);
              // A null name leaves loggedIn false and guestMode true.
              if (userName != null)
              {
                loggedIn = true;
                guestMode = false;
              }
            }
            catch (Exception e) {}
          }
        }
        catch (Exception e) {}
      }
    }
    catch (Exception e) {}
    if (this.firstStart)
    {
      // The display is fetched only here, so display is null until the first startApp;
      // showUserForm, showError and commandAction all depend on it.
      this.display = Display.getDisplay(this);
      this.display.setCurrent(this.menuScreen);
      this.menuScreen.startThread();
      this.firstStart = false;
    }
  }
  
  public void pauseApp()
  {
    this.menuScreen.showNotify();
  }
  
  public void destroyApp(boolean unconditional)
  
    throws MIDletStateChangeException
  {
    try
    {
      // Options are written before the canvas and session references are dropped.
      saveOptions();
      this.menuScreen = null;
      session = null;
      
      notifyDestroyed();
    }
    catch (Exception e) {}
  }
  
  /**
   * Writes four booleans, in the fixed order loadOptions reads them, as record 1 of "qbertopt".
   */
  public void saveOptions()
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    try
    {
      out.writeBoolean(MainCanvas.soundOn);
      out.writeBoolean(MainCanvas.firstRun);
      out.writeBoolean(MainCanvas.helpOn);
      out.writeBoolean(MainCanvas.hasSavedGame);
    }
    catch (Exception e)
    {
      // If serialization fails, nothing is written and the stored options stay as they were.
      return;
    }
    RecordStore store = null;
    byte[] record = bytes.toByteArray();
    try
    {
      store = RecordStore.openRecordStore("qbertopt", true);
      // In a store that has no records yet, setRecord on ID 1 throws InvalidRecordIDException, and
      // the addRecord below creates the first record, which a new store numbers 1.
      store.setRecord(1, record, 0, record.length);
    }
    catch (InvalidRecordIDException noRecord)
    {
      try
      {
        store.addRecord(record, 0, record.length);
      }
      catch (Exception e) {}
    }
    catch (Exception e) {}finally
    {
      try
      {
        // The store is still null when opening it failed, so there is nothing to close.
        if (store != null) {
          store.closeRecordStore();
        }
      }
      catch (Exception e) {}
    }
    return;
  }
  
  /**
   * Reads the booleans written by saveOptions. The first two are required, while the last two each
   * have their own fallback, so a two-byte record still loads with helpOn true and hasSavedGame
   * false.
   */
  public void loadOptions()
  {
    RecordStore store = null;
    try
    {
      store = RecordStore.openRecordStore("qbertopt", true);
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
      MainCanvas.soundOn = in.readBoolean();
      MainCanvas.firstRun = in.readBoolean();
      try
      {
        MainCanvas.helpOn = in.readBoolean();
      }
      catch (Exception e)
      {
        MainCanvas.helpOn = true;
      }
      try
      {
        MainCanvas.hasSavedGame = in.readBoolean();
      }
      catch (Exception e)
      {
        MainCanvas.hasSavedGame = false;
      }
    }
    catch (Exception e)
    {
      // Reached when the record is missing, as on a first run where getRecord(1) throws, or is too
      // short for the first two flags; helpOn and hasSavedGame keep whatever values they already
      // had.
      MainCanvas.firstRun = true;
      MainCanvas.soundOn = true;
    } finally {
      try
      {
        if (store != null) {
          store.closeRecordStore();
        }
      }
      catch (Exception e) {}
    }
    
  }
  
  /**
   * Serializes the renderer's state into record 1 of "qbertdata" with the same set-then-add
   * pattern as saveOptions.
   */
  public void saveData()
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    try
    {
      session.renderer.saveState(out);
      // The paused flag is cleared only after saveState has finished without throwing.
      GameView.showingPaused = false;
    }
    catch (Exception e)
    {
      return;
    }
    RecordStore store = null;
    byte[] record = bytes.toByteArray();
    try
    {
      store = RecordStore.openRecordStore("qbertdata", true);
      store.setRecord(1, record, 0, record.length);
    }
    catch (InvalidRecordIDException noRecord)
    {
      try
      {
        store.addRecord(record, 0, record.length);
      }
      catch (Exception e) {}
    }
    catch (Exception e) {}finally
    {
      try
      {
        if (store != null) {
          store.closeRecordStore();
        }
      }
      catch (Exception e) {}
    }
    return;
  }
  
  public void loadData()
  {
    RecordStore store = null;
    try
    {
      store = RecordStore.openRecordStore("qbertdata", true);
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
      // The record is opened but ignored unless the hasSavedGame flag, restored by loadOptions, is
      // set.
      if (MainCanvas.hasSavedGame) {
        session.renderer.loadState(in);
      }
    }
    catch (Exception e)
    {
      // Any failure, including a missing record, clears the saved-game flag.
      MainCanvas.hasSavedGame = false;
    } finally {
      try
      {
        if (store != null) {
          store.closeRecordStore();
        }
      }
      catch (Exception e) {}
    }
    
  }
  
  /**
   * Writes the in-memory table back to "qbertscore"; opening with create=false means nothing is
   * written unless the store already exists.
   */
  public void saveScores()
  {
    RecordStore store = null;
    try
    {
      // The constructor's loadScores call opens "qbertscore" with create=true, so the store
      // normally exists by the time this runs.
      store = RecordStore.openRecordStore("qbertscore", false);
      writeScores(store);
    }
    catch (Exception e) {}finally
    {
      try
      {
        if (store != null) {
          store.closeRecordStore();
        }
      }
      catch (Exception e) {}
    }
  }
  
  /**
   * Each entry is written as a UTF name followed by an int, the same order loadScores reads, so the
   * two must change together. A null name makes writeUTF throw, and the exception reaches the
   * caller.
   */
  private void writeScores(RecordStore store)
    throws IOException, Exception
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    for (int i = 0; i < 10; i++)
    {
      out.writeUTF(MainCanvas.highScoreNames[i]);
      out.writeInt(MainCanvas.highScoreValues[i]);
    }
    byte[] record = bytes.toByteArray();
    try
    {
      store.setRecord(1, record, 0, record.length);
    }
    catch (InvalidRecordIDException noRecord)
    {
      store.addRecord(record, 0, record.length);
    }
  }
  
  /**
   * Fills MainCanvas.highScoreNames and highScoreValues from record 1 of "qbertscore", or from the
   * given defaults when the store is empty. Exceptions are swallowed, so a read that fails partway
   * keeps the entries assigned before the failure.
   */
  public void loadScores(String[] names, int[] scores)
  {
    RecordStore store = null;
    try
    {
      // Opening with create=true means a first run makes an empty store, so getNumRecords returns
      // 0 and the defaults are copied.
      store = RecordStore.openRecordStore("qbertscore", true);
      int i;
      if (store.getNumRecords() > 0)
      {
        byte[] record = store.getRecord(1);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
        for (i = 0; i < 3; i++) {
          for (int j = 0; j < 10; j++)
          {
            MainCanvas.highScoreNames[j] = in.readUTF();
            MainCanvas.highScoreValues[j] = in.readInt();
          }
        }
      }
      else
      {
        // no stored table yet: use the given defaults
        for (i = 0; i < 10; i++)
        {
          MainCanvas.highScoreNames[i] = names[i];
          MainCanvas.highScoreValues[i] = scores[i];
        }
      }
    }
    catch (Exception e) {}finally
    {
      try
      {
        if (store != null) {
          store.closeRecordStore();
        }
      }
      catch (Exception e) {}
    }
  }
  
  /**
   * Dispatches on the reply's "methodKey", with "msgType" "error" choosing the failure branch.
   * Errors set errorMessage and state 22, and successes set statusMessage and state 17, except
   * "cnu", which goes to 15 without a message. Unknown keys change nothing.
   */
  public void handleResult(Hashtable result)
  {
    String method = (String)result.get("methodKey");
    String msgType = (String)result.get("msgType");
    if ("cnu".equals(method)) {
      if ("error".equals(msgType))
      {
        this.errorMessage = new StringBuffer().append("Error creating user: ").append(describeError((String)result.get("description"))).toString();
        
        MainCanvas.screenState = 22;
        // Only the user-creation error also raises confirmPending.
        MainCanvas.confirmPending = true;
      }
      else
      {
        MainCanvas.screenState = 15;
      }
    } else if ("rg".equals(method)) {
      if ("error".equals(msgType))
      {
        this.errorMessage = new StringBuffer().append("Error rating game: ").append(describeError((String)result.get("description"))).toString();
        
        MainCanvas.screenState = 22;
      }
      else
      {
        this.statusMessage = "Game is rated";
        MainCanvas.screenState = 17;
      }
    } else if ("ptsc".equals(method)) {
      if ("error".equals(msgType))
      {
        this.errorMessage = new StringBuffer().append("Error posting scores: ").append(describeError((String)result.get("description"))).toString();
        
        MainCanvas.screenState = 22;
      }
      else
      {
        this.statusMessage = "Post completed";
        MainCanvas.screenState = 17;
      }
    } else if ("vt10".equals(method)) {
      if ("error".equals(msgType))
      {
        MainCanvas.screenState = 22;
        this.errorMessage = new StringBuffer().append("Error retrieveing data: ").append(describeError((String)result.get("description"))).toString();
      }
      else
      {
        this.statusMessage = "";
        // Each leader is read as a Hashtable with "rank", "name" and "score" keys, and adds two
        // lines; for example rank 1, name ABC, score 1500 appends "1 ABC/n1500/n".
        Vector leaders = super.parseLeaders(result);
        for (int i = 0; i < leaders.size(); i++)
        {
          Hashtable leader = (Hashtable)leaders.elementAt(i);
          this.statusMessage = new StringBuffer().append(this.statusMessage).append((Integer)leader.get("rank")).append(" ").append(leader.get("name")).append("/n").append((Integer)leader.get("score")).append("/n").toString();
        }
        MainCanvas.screenState = 17;
      }
    } else if ("vus".equals(method)) {
      if ("error".equals(msgType))
      {
        this.errorMessage = new StringBuffer().append("Error retrieveing data: ").append(describeError((String)result.get("description"))).toString();
        
        MainCanvas.screenState = 22;
      }
      else
      {
        // "highScore" and "lowScore" are nested Hashtables read through their "score" key, while
        // the other values are appended through their string form.
        this.statusMessage = new StringBuffer().append("best rank      ").append(result.get("bestRank")).append("/n/n").append("high score ").append((Integer)((Hashtable)result.get("highScore")).get("score")).append("/n/n").append("avg score  ").append(result.get("avgScore")).append("/n/n").append("low score  ").append((Integer)((Hashtable)result.get("lowScore")).get("score")).append("/n/n").append("games played  ").append(result.get("gamesPlayed")).append("/n/n").append("date of last played").append("/n/n").append(result.get("lastPlayed")).append("/n").toString();
        
        MainCanvas.screenState = 17;
      }
    } else if ("rtg".equals(method)) {
      if ("error".equals(msgType))
      {
        this.errorMessage = new StringBuffer().append("Error recommending game: ").append(describeError((String)result.get("description"))).toString();
        
        MainCanvas.screenState = 22;
      }
      else
      {
        this.statusMessage = "Recommendation has been sent";
        MainCanvas.screenState = 17;
      }
    }
  }
  
  /**
   * Builds a fresh form on every call, with this MIDlet as its listener; commandAction releases
   * the form and its fields once a submit gets past validation or a cancel is handled.
   */
  public void showUserForm()
  {
    this.userForm = new Form("CREATING_USER");
    this.userForm.addCommand(new Command("SUBMIT", Command.OK, 1));
    this.userForm.addCommand(new Command("CANCEL", Command.CANCEL, 1));
    this.userForm.setCommandListener(this);
    // Setting the shared userName to "" here means it is no longer null after the form has been
    // shown once.
    if (userName == null) {
      userName = "";
    }
    this.usernameField = new TextField("Username:", userName, 15, TextField.ANY);
    
    // A phone number of 0 means none is known yet, so the field starts empty.
    this.phoneField = new TextField("Phone Number:", this.phoneNumber == 0L ? "" : String.valueOf(this.phoneNumber), 10, TextField.PHONENUMBER);
    
    this.userForm.append(this.usernameField);
    this.userForm.append(this.phoneField);
    this.display.setCurrent(this.userForm);
  }
  
  /**
   * The alert stays up until dismissed, and the display then returns to the given form so the user
   * can correct the input.
   */
  private void showError(String description, Form form)
  {
    Alert alert = new Alert("ERROR", description, null, AlertType.ERROR);
    
    alert.setTimeout(Alert.FOREVER);
    
    this.display.setCurrent(alert, form);
  }
  
  /**
   * Validation runs in a fixed order: username length, username characters, phone length, phone
   * leading digit, then phone digits. The first failure shows its alert and returns early, which
   * keeps the form and its fields alive.
   */
  public void commandAction(Command command, Displayable displayable)
  {
    if (displayable == this.userForm)
    {
      if (command.getCommandType() == Command.OK)
      {
        // Trimming and upper-casing happen before the checks, so " ab_1 " becomes "AB_1", which
        // passes the four-character minimum and the character check.
        String name = this.usernameField.getString().trim().toUpperCase();
        int length = name.length();
        if (length < 4)
        {
          showError(this.usernameLengthError, this.userForm);
          return;
        }
        for (int i = 0; i < length; i++)
        {
          char c = name.charAt(i);
          // Only digits, upper-case A to Z and underscore are accepted; upper-casing has already
          // turned lower-case letters into accepted ones.
          if (((c < '0') || (c > '9')) && ((c < 'A') || (c > 'Z')) && (c != '_'))
          {
            showError(this.usernameCharsError, this.userForm);
            return;
          }
        }
        String phone = this.phoneField.getString().trim();
        // The length is checked on the trimmed text, so exactly ten characters are required.
        if (phone.length() != 10)
        {
          showError(this.phoneLengthError, this.userForm);
          return;
        }
        if ((phone.charAt(0) == '0') || (phone.charAt(0) == '1'))
        {
          showError(this.phoneLeadingDigitError, this.userForm);
          return;
        }
        // Reset first, so the number stays 0 when parsing fails.
        this.phoneNumber = 0L;
        try
        {
          this.phoneNumber = Long.parseLong(phone);
        }
        catch (NumberFormatException e)
        {
          showError(this.phoneDigitsError, this.userForm);
          return;
        }
        userName = name;
        try
        {
          MainCanvas.screenState = 21;
          this.display.setCurrent(this.menuScreen);
          // The screen switches to state 21 before the request, so the reply handler's later state
          // change is what the user sees; loggedIn is set only when createUser does not throw.
          createUser(userName, this.phoneNumber, false);
          loggedIn = true;
        }
        catch (Exception e)
        {
          // When createUser throws, the menu switches to the error state 22 and loggedIn is left
          // unchanged.
          MainCanvas.screenState = 22;
          this.display.setCurrent(this.menuScreen);
        }
      }
      // OK and CANCEL are tested separately, and both paths fall through to release the form
      // below.
      if (command.getCommandType() == Command.CANCEL)
      {
        MainCanvas.screenState = 15;
        this.display.setCurrent(this.menuScreen);
      }
      // Dropping these references lets the form be collected, and the next showUserForm call
      // rebuilds it.
      this.userForm = null;
      this.usernameField = null;
      this.phoneField = null;
      System.gc();
    }
  }
  
  // Turns a raw network error description into a message for the user.
  public String describeError(String description)
  {
    int separator = 0;
    String message;
    // These three markers all collapse to one network message; the checks are case-sensitive
    // substring tests on the raw description.
    if ((description.indexOf(".IOException") >= 0) || (description.indexOf("connectionconnection") >= 0) || (description.indexOf("NotFoundException") >= 0)) {
      message = "Could not connect to the network";
    } else {
      // Only text after a semicolon at index 1 or later is kept, so "x;Timeout" yields "Timeout",
      // while a description starting with ";" is used whole.
      if ((separator = description.indexOf(";")) > 0) {
        message = description.substring(separator + 1);
      } else {
        message = description;
      }
      if (message.indexOf("abort") >= 0) {
        message = "Can Not Connect Due To User Abortion";
      } else if ((message.indexOf("Unable to connect") >= 0) || (message.indexOf("securityexception") >= 0) || (message.indexOf("SecurityException") >= 0) || (message.indexOf("denied") >= 0) || (message.indexOf("securityException") >= 0)) {
        message = "Can Not Connect Due To User Abortion";
      }
    }
    return message;
  }
}
