/*
 * Checks the help pages and the two endings shown by InfoScreen. The help test reads the private
 * page footer by reflection while paging through all five pages. endGame types a key sequence on
 * the city screen that ends the game in state 12 or 11, then checks the ending text.
 * scrollToMainMenu waits for that text to finish scrolling before FIRE leaves it.
 */
package jallano;

import static org.junit.Assert.*;

import org.junit.Test;

public class InfoTest extends Play {
    @Test
    public void helpPagesWrapBothWays() throws Exception {
        toMenu();
        key(DOWN, DOWN, FIRE);
        awaitScene(InfoScreen.class);
        String[] footer = (String[]) field(game().currentScene, "pageFooter");
        assertEquals("1/5", footer[1]);
        for (int page = 2; page <= 5; page++) {
            key(FIRE);
            assertEquals(page + "/5", footer[1]);
        }
        // Paging wraps: DOWN after the last page shows page 1, and UP on page 1 shows page 5.
        key(DOWN);
        assertEquals("1/5", footer[1]);
        key(UP);
        assertEquals("5/5", footer[1]);
        key(SOFT_R);
        awaitScene(MainMenu.class);
    }

    void endGame(int key, int stage) throws Exception {
        newGame(0);
        // The final key chooses the ending: '1' loses and '3' wins.
        key('3', '7', '3', '3', key);
        awaitScene(InfoScreen.class);
        assertEquals(stage, game().state);
        // State 12 shows the defeat text, and any other state the victory text.
        String[] text = (String[]) field(game().currentScene, stage == 12 ? "defeatLines" : "victoryLines");
        assertEquals("209年，君主" + GameData.selectedRegion.label, text[0]);
    }

    void scrollToMainMenu() throws Exception {
        InfoScreen text = (InfoScreen) game().currentScene;
        key(FIRE);
        // A FIRE while the text still scrolls keeps the same screen.
        assertSame(text, game().currentScene);
        await("scrolled", () -> (Boolean) field(text, "finished"));
        key(FIRE);
        awaitScene(MainMenu.class);
    }

    @Test
    public void losingTheLordEndsTheGame() throws Exception {
        endGame('1', 12);
        assertTrue(GameData.units[0].dead);
        scrollToMainMenu();
    }

    @Test
    public void killingEveryRivalWinsTheGame() throws Exception {
        endGame('3', 11);
        assertFalse(GameData.units[0].dead);
        for (Unit rival : GameData.rivals) {
            assertTrue(GameData.units[rival.rulerId].dead);
        }
        scrollToMainMenu();
    }
}
