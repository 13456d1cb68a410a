/*
 * Checks that a launch shows the splash screen on a 240-wide canvas, and that quitting from the
 * main menu drops the game canvas.
 */
package jallano;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends Play {
    @Test
    public void splashThenMenuThenExit() throws Exception {
        start("jallano.jad");
        assertTrue(game().currentScene instanceof SplashScreen);
        assertEquals(240, game().width);
        quit();
        assertNull(app.gameCanvas);
    }
}
