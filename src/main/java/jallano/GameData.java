/*
 * Builds the game's static content tables: 82 CardStats entries, 27 Army entries and 11 Unit
 * regions, all cross-linked by array index. init must run before any table is read, and it
 * replaces every static array, so calling it again resets selection and rivals too. Regions are
 * created first and then linked to their unit and building indices through loadRegion. Army
 * entries receive the canvas, so init stores it before building them.
 */
package jallano;

public class GameData {

    /**
     * Static, so every GameData instance and caller shares the same tables.
     */
    public static CardStats[] units;
    public static Army[] buildings;
    public static Unit[] regions;
    public static int month;
    public static int year;
    public static Unit[] rivals;
    public static Unit selectedRegion;
    /**
     * The only per-instance field; each Army constructor receives it during init.
     */
    public GameCanvas canvas;
    public static Sprite bcImage;
    public static Sprite commandImage;

    public void init(GameCanvas canvas) {
        // Must be assigned before the Army constructors below, since each one receives
        // this.canvas.
        this.canvas = canvas;

        // Sizes equal the highest index used plus one; loadRegion indexes regions directly.
        buildings = new Army[27];
        units = new CardStats[82];
        regions = new Unit[11];

        GameData.selectedRegion = null;
        // Clearing these makes a repeated init start from no selection and no rivals.
        rivals = null;

        // Paths are resource names beginning with '/'; drawSprite draws nothing if a Sprite has no
        // image.
        bcImage = new Sprite("/bc.png");
        commandImage = new Sprite("/command.png");

        // Unit table: 82 entries (0..80 real, index 81 sentinel)
        units[0] = new CardStats(0, "", 75, 74, 73, 78, 1, 0, 0, 9);
        // The first argument equals the array index. The second-to-last integer equals a region
        // index exactly for the units listed in that region's generalIds below, and is -1 for all
        // others; for example, units 19 to 22 carry 1 and are the list passed to loadRegion(1,
        // ...).
        units[1] = new CardStats(1, "", 93, 97, 77, 64, 1, 0, 0, 9);
        units[2] = new CardStats(2, "", 83, 98, 35, 22, 1, 0, 0, 9);
        units[3] = new CardStats(3, "", 3, 2, 4, 7, 6, 0, -1, 3);
        units[4] = new CardStats(4, "", 22, 31, 65, 72, 2, -1, -1, 20);
        units[5] = new CardStats(5, "", 32, 39, 71, 83, 2, -1, -1, 20);
        units[6] = new CardStats(6, "", 33, 32, 71, 86, 2, -1, -1, 15);
        units[7] = new CardStats(7, "", 55, 56, 31, 25, 2, -1, -1, 15);    
        units[8] = new CardStats(8, "", 64, 65, 89, 81, 6, -1, -1, 13);

        units[9] = new CardStats(9, "", 66, 83, 56, 39, 2, 0, -1, 14);
        units[10] = new CardStats(10, "", 76, 86, 60, 50, 5, 0, -1, 6);
        units[11] = new CardStats(11, "", 77, 82, 69, 56, 5, 0, -1, 6);
        units[12] = new CardStats(12, "", 80, 15, 98, 84, 5, -1, -1, 11);
        units[13] = new CardStats(13, "", 83, 92, 66, 35, 5, -1, -1, 12);
        units[14] = new CardStats(14, "", 85, 89, 92, 66, 6, -1, -1, 1);
        units[15] = new CardStats(15, "", 92, 33, 100, 98, 3, 0, -1, 15);
        units[16] = new CardStats(16, "", 88, 65, 96, 80, 2, -1, -1, 11);
        units[17] = new CardStats(17, "", 73, 46, 74, 86, 6, -1, -1, 6);
        units[18] = new CardStats(18, "", 75, 76, 67, 47, 5, -1, -1, 8);

        // Blocks start at the indices each region's Unit receives as its second argument, so 19
        // begins region 1's block.
        units[19] = new CardStats(19, "", 99, 72, 92, 96, 1, 1, 1, 14);
        units[20] = new CardStats(20, "", 80, 81, 40, 24, 1, -1, 1, 14);
        units[21] = new CardStats(21, "", 86, 88, 62, 49, 1, 1, 1, 14);
        units[22] = new CardStats(22, "", 18, 6, 82, 37, 1, 1, 1, 14);
        units[23] = new CardStats(23, "", 90, 92, 64, 76, 2, 1, -1, 19);
        units[24] = new CardStats(24, "", 91, 92, 51, 64, 2, 1, -1, 19);
        units[25] = new CardStats(25, "", 84, 91, 71, 52, 2, -1, -1, 22);
        units[26] = new CardStats(26, "", 97, 62, 97, 94, 4, 1, -1, 10);
        units[27] = new CardStats(27, "", 70, 21, 94, 89, 2, -1, -1, 14);
        units[28] = new CardStats(28, "", 70, 55, 92, 76, 2, -1, -1, 14);
        units[29] = new CardStats(29, "", 14, 7, 81, 81, 2, -1, -1, 14);
        units[30] = new CardStats(30, "", 66, 96, 39, 23, 2, -1, -1, 22);
        units[31] = new CardStats(31, "", 78, 85, 50, 48, 3, -1, -1, 10);
        units[32] = new CardStats(32, "", 77, 78, 78, 72, 3, -1, -1, 10);

        units[33] = new CardStats(33, "", 74, 55, 90, 83, 6, 1, -1, 13);
        units[34] = new CardStats(34, "", 82, 76, 72, 57, 3, -1, -1, 13);
        units[35] = new CardStats(35, "", 72, 58, 81, 76, 7, 1, -1, 13);
        units[36] = new CardStats(36, "", 78, 66, 85, 74, 7, 1, -1, 13);

        units[37] = new CardStats(37, "", 96, 91, 77, 78, 1, -1, 2, 16);
        units[38] = new CardStats(38, "", 98, 66, 96, 90, 5, 2, -1, 17);
        units[39] = new CardStats(39, "", 93, 80, 90, 74, 4, 2, -1, 17);
        units[40] = new CardStats(40, "", 88, 89, 84, 68, 2, 2, -1, 16);
        units[41] = new CardStats(41, "", 80, 83, 75, 40, 2, 2, -1, 16);
        units[42] = new CardStats(42, "", 73, 67, 83, 89, 3, 2, -1, 16);
        units[43] = new CardStats(43, "", 74, 33, 79, 92, 2, -1, -1, 17);
        units[44] = new CardStats(44, "", 41, 4, 85, 97, 1, 2, 2, 16);
        units[45] = new CardStats(45, "", 22, 23, 74, 76, 3, -1, -1, 16);
        units[46] = new CardStats(46, "", 24, 32, 72, 70, 3, -1, -1, 16);
        units[47] = new CardStats(47, "", 79, 85, 45, 36, 2, -1, -1, 18);
        units[48] = new CardStats(48, "", 79, 92, 62, 56, 1, -1, 2, 18);
        units[49] = new CardStats(49, "", 77, 84, 72, 71, 2, -1, -1, 16);
        units[50] = new CardStats(50, "", 95, 92, 75, 72, 2, 2, -1, 16);

        units[51] = new CardStats(51, "", 80, 68, 75, 77, 1, 3, 3, 23);
        units[52] = new CardStats(52, "", 82, 95, 25, 24, 1, 3, 3, 23);
        units[53] = new CardStats(53, "", 83, 95, 45, 33, 1, 3, 3, 23);
        units[54] = new CardStats(54, "", 65, 55, 64, 72, 2, 3, -1, 23);
        units[55] = new CardStats(55, "", 27, 18, 42, 43, 2, 3, -1, 23);

        units[56] = new CardStats(56, "", 81, 80, 49, 65, 1, 4, 4, 0);
        units[57] = new CardStats(57, "", 75, 94, 72, 48, 2, 4, -1, 1);
        units[58] = new CardStats(58, "", 76, 84, 56, 52, 2, 4, -1, 0);
        units[59] = new CardStats(59, "", 91, 97, 46, 44, 1, 4, 4, 0);

        units[60] = new CardStats(60, "", 82, 85, 71, 41, 1, 5, 5, 24);
        units[61] = new CardStats(61, "", 88, 96, 78, 72, 1, 5, 5, 24);

        units[62] = new CardStats(62, "", 3, 3, 5, 33, 1, 6, 6, 3);
        units[63] = new CardStats(63, "", 12, 3, 87, 81, 1, 6, 6, 3);
        units[64] = new CardStats(64, "", 25, 24, 73, 85, 1, 6, 6, 3);
        units[65] = new CardStats(65, "", 81, 48, 95, 75, 1, 6, 6, 3);

        units[66] = new CardStats(66, "", 46, 28, 70, 82, 1, 7, 7, 15);
        units[67] = new CardStats(67, "", 22, 22, 66, 61, 2, -1, -1, 15);
        units[68] = new CardStats(68, "", 76, 77, 45, 47, 1, -1, 7, 15);
        units[69] = new CardStats(69, "", 78, 84, 67, 65, 1, -1, 7, 15);
        units[70] = new CardStats(70, "", 46, 10, 56, 72, 1, -1, 7, 11);

        units[71] = new CardStats(71, "", 49, 66, 71, 15, 1, 8, 8, 25);
        units[72] = new CardStats(72, "", 58, 39, 95, 90, 1, 8, 8, 25);
        units[73] = new CardStats(73, "", 62, 73, 44, 34, 1, 8, 8, 25);
        units[74] = new CardStats(74, "", 82, 59, 85, 71, 2, -1, -1, 25);

        units[75] = new CardStats(75, "", 69, 83, 66, 19, 1, 9, 9, 13);
        units[76] = new CardStats(76, "", 78, 93, 54, 40, 1, 9, 9, 13);
        units[77] = new CardStats(77, "", 94, 100, 25, 16, 1, 9, 9, 13);
        units[78] = new CardStats(78, "", 81, 34, 97, 84, 2, 9, -1, 10);
        units[79] = new CardStats(79, "", 72, 52, 89, 81, 2, -1, -1, 10);
        units[80] = new CardStats(80, "", 64, 27, 86, 73, 2, -1, -1, 10);

        // index 81 sentinel
        units[81] = new CardStats(-1, "", -1, -1, -1, -1, -1, -1, -1, -1);

        // Buildings: 27 entries
        buildings[0] = new Army(this.canvas, 0, 4, "", 12, 8, 150000, 240000, 30, 45, 15, 50, 200, 50, 1000, 8000, new byte[]{1}, new byte[]{56});
        // The first argument equals the index, and the second is the region whose cityIds lists
        // this building, or -1; the seven -1 rows are the only ones whose last integer is 0. In
        // every row the fifth integer is 8/5 of the fourth, so 150000 goes with 240000. The first
        // byte array links buildings both ways, so whenever a names b, b names a. The second array
        // lists unit indices or {-1}.
        buildings[1] = new Army(this.canvas, 1, 4, "", 19, 42, 80000, 128000, 30, 30, 5, 30, 200, 50, 1000, 7000, new byte[]{0, 2}, new byte[]{59});
        buildings[2] = new Army(this.canvas, 2, -1, "", 46, 63, 80000, 128000, 20, 30, 5, 10, 200, 10, 1000, 0, new byte[]{1, 13}, new byte[]{-1});
        buildings[3] = new Army(this.canvas, 3, 6, "", 12, 158, 200000, 320000, 50, 75, 20, 50, 5000, 50, 1000, 12000, new byte[]{4, 6}, new byte[]{62, 63});
        buildings[4] = new Army(this.canvas, 4, 6, "", 46, 194, 120000, 192000, 20, 30, 5, 10, 200, 10, 1000, 8000, new byte[]{3, 5}, new byte[]{64, 65});
        buildings[5] = new Army(this.canvas, 5, -1, "", 84, 190, 80000, 128000, 20, 30, 5, 10, 200, 10, 1000, 0, new byte[]{4, 8, 11}, new byte[]{-1});
        buildings[6] = new Army(this.canvas, 6, -1, "", 44, 134, 250000, 400000, 50, 65, 40, 75, 6000, 10, 1000, 0, new byte[]{3}, new byte[]{-1});
        buildings[7] = new Army(this.canvas, 7, -1, "", 96, 126, 120000, 192000, 20, 30, 10, 30, 500, 10, 1000, 0, new byte[]{9, 13}, new byte[]{-1});
        buildings[8] = new Army(this.canvas, 8, -1, "", 78, 156, 80000, 128000, 20, 30, 5, 10, 200, 10, 1000, 0, new byte[]{5, 9}, new byte[]{-1});

        buildings[9] = new Army(this.canvas, 9, 0, "", 122, 149, 120000, 192000, 30, 50, 5, 10, 1200, 20, 1000, 23000, new byte[]{7, 8}, new byte[]{0, 1, 2});
        buildings[10] = new Army(this.canvas, 10, 9, "", 120, 78, 150000, 240000, 50, 75, 30, 80, 5000, 60, 1000, 40000, new byte[]{13, 14}, new byte[]{75, 77});
        buildings[11] = new Army(this.canvas, 11, -1, "", 122, 194, 80000, 128000, 20, 30, 10, 10, 200, 10, 1000, 0, new byte[]{5, 12}, new byte[]{-1});
        buildings[12] = new Army(this.canvas, 12, 7, "", 162, 192, 150000, 240000, 20, 30, 20, 50, 1000, 10, 1000, 8000, new byte[]{11, 15, 16}, new byte[]{66, 68});
        buildings[13] = new Army(this.canvas, 13, 9, "", 76, 97, 280000, 448000, 85, 80, 60, 80, 8000, 70, 2000, 15000, new byte[]{2, 7, 10}, new byte[]{76});
        // For example, region 1 owns buildings 14, 19 and 22, whose unit arrays {19, 22}, {20} and
        // {21} together make region 1's generalIds {19, 20, 21, 22}; building 14 links to 10, 15
        // and 22, and each of those lists 14 back.
        buildings[14] = new Army(this.canvas, 14, 1, "", 147, 78, 250000, 400000, 85, 80, 50, 80, 12000, 80, 2000, 12000, new byte[]{10, 15, 22}, new byte[]{19, 22});
        buildings[15] = new Army(this.canvas, 15, 7, "", 153, 118, 80000, 128000, 20, 30, 10, 10, 200, 10, 80, 10000, new byte[]{12, 16, 14}, new byte[]{69, 70});
        buildings[16] = new Army(this.canvas, 16, 2, "", 181, 160, 250000, 400000, 70, 80, 40, 65, 8000, 80, 2000, 8000, new byte[]{12, 15, 17}, new byte[]{37});
        buildings[17] = new Army(this.canvas, 17, 2, "", 217, 177, 150000, 240000, 45, 35, 5, 10, 2000, 10, 1000, 7000, new byte[]{16, 18}, new byte[]{48});
        buildings[18] = new Army(this.canvas, 18, 2, "", 221, 143, 80000, 128000, 20, 30, 5, 10, 200, 10, 1000, 5000, new byte[]{17, 21}, new byte[]{44});
        buildings[19] = new Army(this.canvas, 19, 1, "", 180, 86, 80000, 128000, 20, 30, 5, 10, 200, 10, 1000, 8000, new byte[]{20}, new byte[]{20});
        buildings[20] = new Army(this.canvas, 20, 5, "", 200, 69, 150000, 240000, 35, 45, 10, 30, 3000, 40, 1000, 6000, new byte[]{19, 21, 23}, new byte[]{60});
        buildings[21] = new Army(this.canvas, 21, -1, "", 221, 99, 120000, 192000, 20, 30, 5, 10, 500, 10, 1000, 0, new byte[]{18, 24, 20}, new byte[]{-1});
        buildings[22] = new Army(this.canvas, 22, 1, "", 164, 57, 120000, 192000, 35, 45, 10, 20, 800, 10, 1000, 5000, new byte[]{14, 26}, new byte[]{21});
        buildings[23] = new Army(this.canvas, 23, 8, "", 193, 44, 120000, 192000, 20, 30, 5, 10, 200, 20, 1000, 15000, new byte[]{24, 25, 26, 20}, new byte[]{71, 72, 73});
        buildings[24] = new Army(this.canvas, 24, 5, "", 225, 48, 120000, 192000, 20, 30, 5, 10, 1000, 20, 1000, 5000, new byte[]{21, 23}, new byte[]{61});
        buildings[25] = new Army(this.canvas, 25, 3, "", 178, 12, 120000, 192000, 20, 30, 5, 30, 1200, 10, 1000, 15000, new byte[]{23, 26}, new byte[]{51, 52});
        buildings[26] = new Army(this.canvas, 26, 3, "", 145, 29, 80000, 128000, 35, 45, 5, 20, 800, 30, 1000, 10000, new byte[]{22, 23, 25}, new byte[]{53});

        // Regions: 11 entries, each then filled in via loadRegion
        regions[0] = new Unit(0, 0);
        // The second argument equals the first entry of the generalIds passed for that region, so
        // 19 is region 1's first unit; the last region uses id -1 and the sentinel unit index 81.
        regions[1] = new Unit(1, 19);
        regions[2] = new Unit(2, 37);
        regions[3] = new Unit(3, 51);
        regions[4] = new Unit(4, 56);
        regions[5] = new Unit(5, 60);
        regions[6] = new Unit(6, 62);
        regions[7] = new Unit(7, 66);
        regions[8] = new Unit(8, 71);
        regions[9] = new Unit(9, 75);
        regions[10] = new Unit(-1, 81);

        // Must run after all eleven Unit objects exist. In each call the capital is the first
        // entry of cityIds; for example, region 1 passes cities {14, 19, 22} with capital 14.
        loadRegion(0, new byte[]{0, 1, 2}, new byte[]{9}, 9);
        loadRegion(1, new byte[]{19, 20, 21, 22}, new byte[]{14, 19, 22}, 14);
        loadRegion(2, new byte[]{37, 44, 48}, new byte[]{16, 17, 18}, 16);
        loadRegion(3, new byte[]{51, 52, 53}, new byte[]{25, 26}, 25);
        loadRegion(4, new byte[]{56, 59}, new byte[]{0, 1}, 0);
        loadRegion(5, new byte[]{60, 61}, new byte[]{20, 24}, 20);
        loadRegion(6, new byte[]{62, 63, 64, 65}, new byte[]{3, 4}, 3);
        loadRegion(7, new byte[]{66, 68, 69, 70}, new byte[]{12, 15}, 12);
        loadRegion(8, new byte[]{71, 72, 73}, new byte[]{23}, 23);
        loadRegion(9, new byte[]{75, 76, 77}, new byte[]{10, 13}, 10);
        // The sentinel region gets empty lists and capital -1, matching its -1 id.
        loadRegion(10, new byte[]{}, new byte[]{}, -1);
    }

    /**
     * Passes the arrays on in a different order: setLinks takes city ids first and unit ids
     * second. regionIndex must be 0..10 and that slot already filled, or the call fails.
     */
    public void loadRegion(int regionIndex, byte[] generalIds, byte[] cityIds, int capital) {
        regions[regionIndex].setLinks(cityIds, generalIds, capital);
    }
}
