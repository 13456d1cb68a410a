/*
 * Plays the city screen's commands through the keypad and checks their effect on city stats,
 * ownership and action points. Each test starts a game with newGame and drives menus with menu,
 * pick, send and key. It then waits with city or await until the city menu is back before reading
 * GameData, because the screens change between key presses. Seeds set on the game's Random make
 * the rivals' turns repeatable.
 */
package jallano;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

public class CityTest extends Play {
    /** Runs a menu entry on the player's first city with that amount, and ends it. */
    void act(int top, int entry, int amount) throws Exception {
        // menu opens the entry and FIRE confirms its first prompt. pick dials the amount and
        // accepts it, and the last two FIREs close what follows. city then waits for the city
        // menu, so the stats are read only after the action has run.
        menu(top, entry);
        key(FIRE);
        pick(amount);
        key(FIRE, FIRE);
        city();
    }

    @Test
    public void developmentSpendsGoldAndStopsAt99() throws Exception {
        newGame(0);
        Army city = GameData.buildings[9];
        // 50000 gold pays for four spends of 10000. Stat 5 starts at 95, so one spend must reach
        // its cap of 99.
        city.stats[8] = 50000;
        city.stats[5] = 95;
        // Menu entries 0 to 3 raise stats 3, 2, 4 and 5 in that order.
        int[] stat = {3, 2, 4, 5};
        for (int entry = 0; entry < 4; entry++) {
            int before = city.stats[stat[entry]];
            act(0, entry, 10000);
            // Gold falls by 10000 for each entry so far: after entry 2 it is 50000 - 30000 =
            // 20000.
            assertEquals(50000 - 10000 * (entry + 1), city.stats[8]);
            assertTrue(city.stats[stat[entry]] > before);
            assertTrue(city.stats[stat[entry]] <= 99);
        }
        assertEquals(99, city.stats[5]);
        // Four actions spent four of the five action points.
        assertEquals(1, GameData.selectedRegion.actionPoints);
    }

    @Test
    public void recruitingNeedsTenThousand() throws Exception {
        newGame(0);
        Army city = GameData.buildings[9];
        int troops = city.stats[9], people = city.stats[1], training = city.stats[10];
        // 9999 is one short of the minimum, so troops and population stay as they were.
        act(1, 0, 9999);
        assertEquals(troops, city.stats[9]);
        assertEquals(people, city.stats[1]);
        act(1, 0, 10000);
        int recruits = city.stats[9] - troops;
        assertTrue(recruits > 0);
        // Recruits come out of the population. Training falls by one point per hundred recruits,
        // rounded down: 350 recruits cost 3.
        assertEquals(people - recruits, city.stats[1]);
        assertEquals(training - recruits / 100, city.stats[10]);
    }

    @Test
    public void battleLostThenWon() throws Exception {
        // The lord at place 7 of the list holds city 12, which borders the target city 16.
        CityScreen screen = newGame(7);
        Army home = GameData.buildings[12], target = GameData.buildings[16];
        menu(1, 1);
        // The unowned and the own neighbour are refused: the cursor comes back for another pick.
        for (int city : new int[] {11, 15}) {
            // The map cursor starts on city 11, and each DOWN after a refusal moves it on to 15
            // and then 16.
            assertEquals(city, screen.map.selected);
            key(FIRE);
            await("cursor", () -> screen.map.active);
            assertEquals(0, screen.stage);
            key(DOWN);
        }
        // City 16 is accepted, so the screen moves on to stage 1.
        key(FIRE);
        assertEquals(1, screen.stage);
        key(DOWN, FIRE);
        // No gold, one grain and no troops, so this first attack is lost.
        send(0, 1, 0);
        // The city menu is back and one of the five action points is spent.
        await("battle", () -> game().state == 5 && GameData.selectedRegion.actionPoints == 4);
        CardStats general = GameData.units[68];
        // The three flags exclude one another, so the XOR holds only when exactly one fate befell
        // general 68.
        boolean retreated = lists(home.generals, 68) && general.lordId == 7 && !general.dead;
        boolean defected = lists(target.generals, 68) && general.lordId == 2 && !general.dead;
        boolean killed = !lists(home.generals, 68) && !lists(target.generals, 68) && general.dead;
        assertTrue(retreated ^ defected ^ killed);
        // The lost battle leaves the target with its owner, training at 130 and stat 5 at 45.
        assertEquals(2, target.owner);
        assertEquals(130, target.stats[10]);
        assertEquals(45, target.stats[5]);

        // With no defenders left, the next attack, which sends one troop, wins.
        target.stats[9] = 0;
        menu(1, 1);
        // DOWN, DOWN moves the cursor past the refused cities 11 and 15 to 16.
        key(DOWN, DOWN, FIRE, FIRE);
        send(0, 1, 1);
        await("battle", () -> game().state == 5 && GameData.selectedRegion.actionPoints == 3);
        assertEquals(7, target.owner);
        assertTrue(holds(GameData.regions[7].cityIds, 16));
        assertFalse(holds(GameData.regions[2].cityIds, 16));
        // General 66 moves out of the home city into the captured one.
        assertTrue(lists(target.generals, 66));
        assertFalse(lists(home.generals, 66));
        assertEquals(16, GameData.regions[7].capital);
        // The defending lord flees to his own neighbour city.
        assertTrue(lists(GameData.buildings[17].generals, 37));

        // An attack with the last action point hands the turn to the rivals.
        GameData.selectedRegion.actionPoints = 1;
        menu(1, 1);
        key(DOWN, DOWN, FIRE, FIRE);
        send(0, 1, 1);
        // State 7 marks the rivals' turn.
        await("rivals' turn", () -> game().state == 7);
        city();
        // Action points are back to five and the month has moved on.
        assertEquals(5, GameData.selectedRegion.actionPoints);
        assertEquals("209年3月", screen.dateTitle);
    }

    @Test
    public void trainingRaisesTheCitysTraining() throws Exception {
        newGame(0);
        Army city = GameData.buildings[9];
        menu(1, 2);
        // The FIREs pick the first general and confirm the training.
        key(FIRE, FIRE, FIRE, FIRE);
        city();
        CardStats general = GameData.units[0];
        // Training starts at 100. The gain must lie between martial*charm/1000 and ten times that:
        // martial 80 and charm 90 allow 7 to 72.
        int gain = city.stats[10] - 100;
        assertTrue(gain >= general.martial * general.charm / 1000);
        assertTrue(gain <= general.martial * 10 * general.charm / 1000);
        // Training costs one action point.
        assertEquals(4, GameData.selectedRegion.actionPoints);
    }

    /** Leaves region 8 the one living rival and ends the turn with that seed. */
    void rivalTurn(long seed) throws Exception {
        for (Unit rival : GameData.rivals) {
            // Every rival's ruler is marked dead except region 8's, so only that rival acts.
            GameData.units[rival.rulerId].dead = rival != GameData.regions[8];
        }
        game().m_Rand = new Random(seed);
        // Key '1' ends the player's turn.
        key('1');
        await("rivals' turn", () -> game().state == 7);
        city();
    }

    @Test
    public void aRivalTrainsWithAGeneralOfItsCity() throws Exception {
        newGame(0);
        Army city = GameData.buildings[23];
        // With this seed the one rival left trains once in his only city, then develops it twice,
        // and no disaster follows.
        rivalTurn(1624);
        int gain = city.stats[10] + 2 - 100;
        boolean own = false;
        // Which general trained isn't exposed, so the gain passes if it fits the range of any
        // general in the city.
        for (int i = 0; i < city.generals.items.size(); i++) {
            CardStats general = GameData.units[city.generals.valueAt(i)];
            own |= gain >= general.martial * general.charm / 1000 && gain <= general.martial * 10 * general.charm / 1000;
        }
        assertTrue("gain " + gain, own);
    }

    @Test
    public void farmsStopAt99AndBanditsTakeAShare() throws Exception {
        newGame(0);
        Army rival = GameData.buildings[23], home = GameData.buildings[9];
        // The rival gets enough gold for several farm spends.
        rival.stats[8] = 100000;
        // With this seed the rival's commerce under 50 makes him spend on farms twice, and then
        // bandits raid the player's city, whose gold is 998 after the turn's wear.
        rivalTurn(163);
        assertTrue("farms " + rival.stats[3], rival.stats[3] <= 99);
        // The bandits take at most 60 percent, so 998*4/10 = 399 is the least gold left.
        assertTrue("gold " + home.stats[8], home.stats[8] >= 998 * 4 / 10);
    }

    @Test
    public void moveTakesAnUnownedNeighbourAndRefusesAnEnemy() throws Exception {
        CityScreen screen = newGame(7);
        Army home = GameData.buildings[12], target = GameData.buildings[11];
        int gold = home.stats[8], grain = home.stats[6], troops = home.stats[9];
        menu(1, 3);
        // The first pick is an enemy city. It is refused, and the cursor comes back at stage 0.
        key(DOWN, DOWN, FIRE);
        await("cursor", () -> screen.map.active);
        assertEquals(0, screen.stage);
        // UP, UP returns the cursor to city 11, and DOWN, FIRE choose the general to move.
        key(UP, UP, FIRE, DOWN, FIRE);
        // Moves 100 gold, 200 grain and 300 troops.
        send(100, 200, 300);
        city();
        assertEquals(7, target.owner);
        assertTrue(holds(GameData.regions[7].cityIds, 11));
        assertTrue(lists(target.generals, 68));
        assertFalse(lists(home.generals, 68));
        assertEquals(gold - 100, home.stats[8]);
        assertEquals(grain - 200, home.stats[6]);
        assertEquals(troops - 300, home.stats[9]);
        // The target had no troops, 200 grain and 1000 gold before the shipment arrived.
        assertEquals(300, target.stats[9]);
        assertEquals(200 + 200, target.stats[6]);
        assertEquals(1000 + 100, target.stats[8]);
    }

    @Test
    public void intelligenceShowsGeneralsAndCities() throws Exception {
        CityScreen screen = newGame(0);
        // The same array is read after each key, so the panel has to rewrite it in place.
        String[] lines = screen.choicePanel.lines;
        menu(2, 0);
        // Opens the second general's details.
        key(FIRE, DOWN, FIRE);
        CardStats general = GameData.units[1];
        assertEquals("魅力:" + general.charm, lines[1]);
        assertEquals("政治:" + general.politics, lines[4]);
        key(FIRE);
        city();
        menu(2, 1);
        key(FIRE);
        // The player's own city lists 3 generals and 1000 gold.
        assertEquals("武将:3员", lines[1]);
        assertEquals("金钱:1000", lines[8]);
        key(SOFT_R);
        city();
        menu(2, 2);
        key(FIRE);
        assertEquals("武将:1员", lines[1]);
        assertEquals("商业:30", lines[2]);
        key(SOFT_R);
        city();
        menu(2, 2);
        // DOWN, DOWN picks an unowned city: its lord shows as blank and its training as dashes.
        key(DOWN, DOWN, FIRE);
        assertEquals("君主:(空白)", lines[0]);
        assertEquals("训练度:---", lines[11]);
        key(FIRE);
        city();
        // Intelligence spends no action points.
        assertEquals(5, GameData.selectedRegion.actionPoints);
    }

    @Test
    public void buyAndSellGrain() throws Exception {
        newGame(0);
        Army city = GameData.buildings[9];
        // 600 gold buys 600 grain, leaving 400 of the 1000 gold and raising grain from 900 to
        // 1500.
        act(3, 0, 600);
        assertEquals(400, city.stats[8]);
        assertEquals(1500, city.stats[6]);
        // Selling 600 grain returns only 300 gold, taking gold from 400 to 700.
        act(3, 1, 600);
        assertEquals(900, city.stats[6]);
        assertEquals(700, city.stats[8]);
    }

    @Test
    public void turnEndsWithTheRivalsAndTheYearTurns() throws Exception {
        CityScreen screen = newGame(0);
        // With one point left, training ends the turn.
        GameData.selectedRegion.actionPoints = 1;
        menu(1, 2);
        key(FIRE, FIRE, FIRE, FIRE);
        await("rivals' turn", () -> game().state == 7);
        city();
        assertEquals(5, GameData.selectedRegion.actionPoints);
        assertEquals("209年3月", screen.dateTitle);
        // At month 11 the next end of turn rolls the year, and stat 7 goes from 50 to 30.
        GameData.month = 11;
        GameData.buildings[9].stats[7] = 50;
        key('1');
        await("rivals' turn", () -> game().state == 7);
        city();
        assertEquals("210年1月", screen.dateTitle);
        assertEquals(30, GameData.buildings[9].stats[7]);
    }
}
