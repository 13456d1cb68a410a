package jallano;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest extends Play {
    @Test
    public void splashThenMenuThenExit() throws Exception {
        start("jallano.jad");
        assertTrue(game().currentScene instanceof SplashScreen);
        assertEquals(240, game().width);
        awaitScene(MainMenu.class);
        key(UP, FIRE);
        await("exit", () -> MIDletBridge.getCurrentMIDlet() != app);
        assertNull(app.gameCanvas);
    }
}
