/*
 * Checks creating a new lord. nameLord walks the naming screen from state 0 to 2: it picks city 2,
 * names the lord and rolls his stats. The tests then reroll and confirm, founding region 10 in
 * city 2 with general 81, or cancel back to the menu. The last test saves such a game, loads it
 * after a restart and attacks with it.
 */
package jallano;

import static org.junit.Assert.*;

import org.junit.Test;

public class NewLordTest extends Play {
    CharNameScreen screen;

    /** Picks city 2, names the lord 赵 and rolls his stats. */
    void nameLord() throws Exception {
        toMenu();
        key(DOWN, FIRE);
        awaitScene(CharNameScreen.class);
        screen = (CharNameScreen) game().currentScene;
        key(FIRE);
        await("city picker", () -> screen.cityPicker.active);
        assertEquals(0, game().state);
        // Two DOWNs choose city 2.
        key(DOWN, DOWN, FIRE);
        assertEquals(1, game().state);
        // SOFT_L alone keeps state 1; after FIRE, SOFT_L moves the screen to state 2.
        key(SOFT_L);
        assertEquals(1, game().state);
        key(FIRE, SOFT_L);
        assertEquals(2, game().state);
    }

    @Test
    public void newLordFoundsTheEmptyRegion() throws Exception {
        nameLord();
        // A copy is kept so the roll SOFT_R makes can be compared with the old one.
        int[] rolled = ((int[]) field(screen, "lordStats")).clone();
        key(SOFT_R);
        int[] stats = (int[]) field(screen, "lordStats");
        assertFalse(java.util.Arrays.equals(rolled, stats));
        key(FIRE);
        assertEquals("         赵", ((String[]) field(screen, "confirmLines"))[3]);
        key(FIRE);
        city();
        Unit lord = GameData.regions[10];
        assertSame(lord, GameData.selectedRegion);
        assertEquals(10, lord.ownerId);
        assertEquals(2, lord.capital);
        assertArrayEquals(new byte[] {2}, lord.cityIds);
        assertArrayEquals(new byte[] {81}, lord.generalIds);
        assertEquals(10, GameData.buildings[2].owner);
        assertTrue(lists(GameData.buildings[2].generals, 81));
        CardStats general = GameData.units[81];
        assertEquals("赵", general.name);
        // Roll values 0 and 3 become the general's charm and politics.
        assertEquals(stats[0], general.charm);
        assertEquals(stats[3], general.politics);
    }

    @Test
    public void cancelGoesBackToTheMainMenu() throws Exception {
        nameLord();
        key(FIRE, SOFT_R);
        awaitScene(MainMenu.class);
        // An ownerId of -1 shows region 10 is unclaimed again.
        assertEquals(-1, GameData.regions[10].ownerId);
    }

    @Test
    public void newLordsSavedGameWinsCities() throws Exception {
        nameLord();
        key(FIRE, FIRE);
        city();
        // Row 1 of the system menu saves, and row 3 goes back to the main menu.
        system(1);
        city();
        system(3);
        restart();
        awaitScene(MainMenu.class);
        // UP, UP, FIRE on the main menu loads the saved game.
        key(UP, UP, FIRE);
        city();
        assertEquals(10, GameData.selectedRegion.ownerId);
        // City 1 is left without defenders and city 2 gets 100 troops, so the attack must win.
        GameData.buildings[1].stats[9] = 0;
        GameData.buildings[2].stats[9] = 100;
        menu(1, 1);
        key(FIRE, FIRE);
        send(0, 1, 1);
        await("battle", () -> game().state == 5 && GameData.selectedRegion.actionPoints == 4);
        assertEquals(10, GameData.buildings[1].owner);
        assertArrayEquals(new byte[] {1}, GameData.regions[10].cityIds);
        assertTrue(lists(GameData.buildings[1].generals, 81));
    }
}
