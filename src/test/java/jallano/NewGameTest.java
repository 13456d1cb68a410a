/*
 * Checks choosing a preset lord from the main menu: the confirmation text, the lord's region,
 * cities, generals and capital, the rivals, and the city screen's info lines. Cancelling at the
 * confirmation returns to the menu, whose panel slides back in.
 */
package jallano;

import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest extends Play {
    @Test
    public void chosenLordReachesCityScreen() throws Exception {
        toMenu();
        // FIRE opens the lord list, and two DOWNs pick the third lord, which is region 2.
        key(FIRE, DOWN, DOWN, FIRE);
        await("confirm", () -> game().state == 4);
        String[] lines = (String[]) field(game().currentScene, "infoLines");
        // The names in GameData are empty, so each city and general shows as its comma.
        assertArrayEquals(new String[] {"君主:  ", "城市:,,,", "武将:,,", "         ,", "是否这样决定?"}, lines);
        key(FIRE);
        CityScreen city = city();
        Unit lord = GameData.regions[2];
        assertSame(lord, GameData.selectedRegion);
        assertArrayEquals(new byte[] {16, 17, 18}, lord.cityIds);
        assertArrayEquals(new byte[] {37, 44, 48}, lord.generalIds);
        assertEquals(16, lord.capital);
        // Every rival differs from the chosen region and starts with 3 action points.
        assertEquals(9, GameData.rivals.length);
        for (Unit rival : GameData.rivals) {
            assertNotSame(lord, rival);
            assertEquals(3, rival.actionPoints);
        }
        assertEquals("城池:3座", city.infoLines[2]);
        assertEquals("武将:3员", city.infoLines[3]);
        assertEquals("行动值: 5/5", city.infoLines[4]);
    }

    @Test
    public void cancelSlidesTheMenuInAgain() throws Exception {
        toMenu();
        key(FIRE, FIRE);
        await("confirm", () -> game().state == 4);
        key(SOFT_R);
        MainMenu menu = (MainMenu) game().currentScene;
        assertEquals(-1, game().state);
        // Right after the cancel the panel is narrower than 192, and it grows back to full width.
        assertTrue(menu.panelWidth < 192);
        await("menu panel", () -> menu.panelWidth == 192);
        assertNull(GameData.selectedRegion);
    }
}
