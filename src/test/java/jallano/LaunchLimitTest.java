/*
 * Checks that a trial build counts its launches down in a record store and refuses to start once
 * none are left. playsLeft reads the count as a short at the start of record 1. refused launches
 * again and expects a Form with the given message instead of the game canvas. It then presses OK
 * and waits for the MIDlet to exit, leaving the count at zero.
 */
package jallano;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;

public class LaunchLimitTest extends Play {
    static int playsLeft() throws Exception {
        RecordStore store = RecordStore.openRecordStore("DIGIRED_EVA_RALLYDX", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(record)).readShort();
    }

    /** Launches again and expects the used-up message, whose OK ends the MIDlet. */
    void refused(String message) throws Exception {
        restart();
        assertNull(app.gameCanvas);
        DisplayAccess display = MIDletBridge.getMIDletAccess(app).getDisplayAccess();
        await("message", () -> display.getCurrent() instanceof Form);
        Form form = (Form) display.getCurrent();
        assertEquals(message, ((StringItem) form.get(0)).getText());
        // OK sits on one of the device's soft buttons, so the test searches them and invokes its
        // command directly.
        for (Object button : DeviceFactory.getDevice().getSoftButtons()) {
            Command ok = ((SoftButton) button).getCommand();
            if (ok != null && ok.getLabel().equals("OK")) {
                display.commandAction(ok, form);
                break;
            }
        }
        await("exit", () -> MIDletBridge.getCurrentMIDlet() != app);
        assertEquals(0, playsLeft());
    }

    @Test
    public void launchesCountDownThenStop() throws Exception {
        // The count goes 1 after the first launch and 0 after the second, and the third launch is
        // refused.
        start("src/test/resources/limited.jad");
        awaitScene(MainMenu.class);
        assertEquals(1, playsLeft());
        restart();
        awaitScene(MainMenu.class);
        assertEquals(0, playsLeft());
        refused("试玩次数已用完");
    }

    @Test
    public void withoutItsTextTheMessageIsUsedUp() throws Exception {
        // This build is refused on its first launch, and its message falls back to "used up".
        start("src/test/resources/once.jad");
        refused("used up");
    }
}
