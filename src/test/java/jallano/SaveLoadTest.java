package jallano;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

/**
 * Checks saving, a save that fails on a full store, and loading, both within one run and after a
 * restart. A memory record store whose free space can be forced to zero replaces the emulator's.
 * The test sets a few values, saves them and snapshots them with remember, then changes them. A
 * load must bring back what remember captured, which assertRestored checks.
 */
public class SaveLoadTest extends Play {
    /**
     * Copies of the stats and owners of the 27 cities taken right after the save.
     */
    int[][] stats = new int[27][];
    byte[] owners = new byte[27];
    byte[] cities, generals;

    /** The emulator's memory storage, which a test can fill up. */
    static class Storage extends MemoryRecordStoreManager {
        boolean full;

        @Override
        public int getSizeAvailable(RecordStoreImpl store) {
            // Zero space makes the next save fail.
            return full ? 0 : super.getSizeAvailable(store);
        }
    }

    void remember() {
        for (int i = 0; i < 27; i++) {
            stats[i] = GameData.buildings[i].stats.clone();
            owners[i] = GameData.buildings[i].owner;
        }
        cities = GameData.selectedRegion.cityIds.clone();
        generals = GameData.selectedRegion.generalIds.clone();
    }

    void assertRestored() {
        assertSame(GameData.regions[1], GameData.selectedRegion);
        assertEquals(5, GameData.month);
        assertEquals(210, GameData.year);
        assertArrayEquals(cities, GameData.selectedRegion.cityIds);
        assertArrayEquals(generals, GameData.selectedRegion.generalIds);
        for (int i = 0; i < 27; i++) {
            assertArrayEquals(stats[i], GameData.buildings[i].stats);
            assertEquals(owners[i], GameData.buildings[i].owner);
        }
        assertTrue(lists(GameData.buildings[14].generals, 19));
    }

    @Test
    public void saveLoadContinueAndMainMenu() throws Exception {
        toMenu();
        Storage storage = new Storage();
        ((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(storage);
        // Loading with nothing saved shows state 6, then returns to the main menu.
        key(UP, UP, FIRE);
        assertEquals(6, game().state);
        await("main menu", () -> game().state == -1);

        chooseLord(1);
        GameData.month = 5;
        GameData.year = 210;
        GameData.buildings[14].stats[2] = 66;
        system(1);
        city();
        remember();
        // Changes that the load must undo.
        GameData.month = 9;
        GameData.buildings[14].stats[2] = 1;
        GameData.buildings[14].generals.removeValue((byte) 19);
        GameData.selectedRegion.addCity(2);
        // A save that finds the storage full fails and keeps the last one.
        storage.full = true;
        system(1);
        // State 7 shows the save error, and state 8 is the system menu again.
        await("save error", () -> game().state == 7);
        await("system menu", () -> game().state == 8);
        storage.full = false;
        // Two DOWNs reach the load row.
        key(DOWN, DOWN, FIRE);
        city();
        assertRestored();

        key(SOFT_R);
        awaitScene(SaveMenu.class);
        // FIRE on the system menu goes back to the city screen.
        key(FIRE);
        city();
        system(3);
        awaitScene(MainMenu.class);
        restart();
        awaitScene(MainMenu.class);
        // The load after a restart must still find the save in the replaced store.
        key(UP, UP, FIRE);
        city();
        assertRestored();
    }
}
