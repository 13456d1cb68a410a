/*
 * Starts the game as a MIDlet and can cap how many times it is launched. On a first start, a
 * positive limit from an application property loads a plays-left count from a record store; at
 * zero a form with a message and one command is shown, and that command exits, otherwise the count
 * is lowered, saved, and the game canvas is shown. A resume keeps the current screen and counts
 * nothing.
 */
package jallano;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameAppBase extends MIDlet implements CommandListener {
  public GameCanvas gameCanvas;
  private String expiredMessage = null;
  private short maxPlays = 0;
  private short playsLeft = 0;
  private final String recordName = "DIGIRED_EVA_RALLYDX";
  
  public GameAppBase() {}

  protected void destroyApp(boolean parm1) {
    this.gameCanvas = null;
    this.notifyDestroyed();
  }

  protected void pauseApp() {}

  protected void startApp() throws MIDletStateChangeException {
    Displayable current = Display.getDisplay(this).getCurrent();

    // Current is null only on the first start, so resuming after a pause charges no play.
    if (current == null) {
      //获取是否有次数限制
      try {
        // A missing or non-numeric property makes parsing throw, and 0 then means no limit.
        this.maxPlays = Short.parseShort(getAppProperty("DigitalRed-Define-2"));
      } catch (Exception e) {
        this.maxPlays = 0;
      }
      
      if (this.maxPlays > 0) {
        playsLeft = loadPlaysLeft();
        //禁止游戏
        if (this.playsLeft == 0) {
          try {
            this.expiredMessage = getAppProperty("DigitalRed-Define-3");
          } catch (Exception e) {
            this.expiredMessage = null;
          }
          if (this.expiredMessage == null) {
            this.expiredMessage = "used up";
          }
          Form form = new Form((String)null);
          form.append(this.expiredMessage);
          // Type 7 is Command.EXIT; commandAction ends the app for it.
          form.addCommand(new Command("OK", 7, 1));
          form.setCommandListener(this);
          Display.getDisplay(this).setCurrent((Displayable)form);
          return;
        }
        // Counted before play: with a limit of 3, the first start stores 3 and then saves 2; the
        // third start saves 0 and the fourth is refused.
        this.playsLeft = (short)(this.playsLeft - 1);
        savePlaysLeft(this.playsLeft);
      }
      this.gameCanvas = new GameCanvas(this);
      Display.getDisplay(this).setCurrent((Displayable)this.gameCanvas);
    } else {
      Display.getDisplay(this).setCurrent(current);
    }
  }

  public void commandAction(Command parm1, Displayable parm2) {
    notifyDestroyed();
  }

  /**
   * Reads the count as a big-endian short from record 1, falling back to maxPlays, and storing it,
   * when the store is missing, empty or unreadable.
   */
  private short loadPlaysLeft() {
    short length;
    byte[] buf;
    
    try {
      RecordStore store = RecordStore.openRecordStore(recordName, false);
      if (store.getNumRecords() == 0) {
        savePlaysLeft(this.maxPlays);
        return this.maxPlays;
      }
      buf = store.getRecord(1);
      store.closeRecordStore();
    } catch (RecordStoreException e) {
      savePlaysLeft(this.maxPlays);
      return this.maxPlays;
    }
    
    ByteArrayInputStream byteStream = new ByteArrayInputStream(buf);
    DataInputStream dataStream = new DataInputStream(byteStream);
    
    try {
      length = dataStream.readShort();
    } catch (IOException e) {
      savePlaysLeft(this.maxPlays);
      return this.maxPlays;
    }    
    return length;
  }

  private void savePlaysLeft(short numPlayLeft) {
    
    byte[] buf;    
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    DataOutputStream dataStream = new DataOutputStream(byteStream);
    
    try {
      dataStream.writeShort(numPlayLeft);
    } catch (IOException e) {
      return;
    }
    buf = byteStream.toByteArray();
    try {
      // Dropping the whole store makes the next addRecord get ID 1, which loadPlaysLeft reads; the
      // exception when no store exists yet is ignored.
      RecordStore.deleteRecordStore(recordName);
    } catch (RecordStoreException re) {
    }
    try {
      RecordStore store = RecordStore.openRecordStore(recordName, true);
      store.addRecord(buf, 0, buf.length);
      store.closeRecordStore();
    } catch (RecordStoreException e) {
      return;
    }
    
    return;
  }
}
