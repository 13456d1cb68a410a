package jallano;

public class Army {

	public byte cityId;

	public byte owner;

	public byte[] neighbors;

	public String name;

	public int[] stats;

	public short x;

	public short y;

	public short labelX;

	public MenuPanel generals;

	public GameCanvas game;

	/**
	 * Stats go into fixed stats slots. maxPopulation goes to slot 0 and population to slot 1,
	 * the reverse of parameter order. Slot 10 always starts at 100.
	 */
	public Army(GameCanvas game, int cityId, int owner, String name,
	 int x, int y, int population, int maxPopulation, int commerce, int agriculture, int irrigation, int defense, int grain, int governance, int gold, int troops,byte[] neighbors,byte[] generalIds) {
		this.stats = new int[11];
		 this.game = game;
		this.name = name;
		this.cityId = (byte) cityId;
		this.owner = (byte) owner;
		this.neighbors = neighbors;
		this.stats[0] = maxPopulation;
		this.stats[1] = population;
		this.stats[2] = commerce;
		this.stats[3] = agriculture;
		this.stats[4] = irrigation;
		this.stats[5] = defense;
		this.stats[6] = grain;
		this.stats[7] = governance;
		this.stats[8] = gold;
		this.stats[9] = troops;
		this.stats[10] = 100;
		this.generals = new MenuPanel(this.game, MenuPanel.SELECT_MODE);
		this.generals.setSize(4, 5);
		// A first entry of -1 marks an empty list. Otherwise every entry indexes GameData.units.
		// An empty array would throw here.
		if (generalIds[0] != -1) {
			for (int i = 0; i < generalIds.length; i++) {
				String label = GameData.units[generalIds[i]].name;
				this.generals.addItem(label, generalIds[i]);
			}
		}
		this.x = (short) x;
		this.y = (short) y;
		// The label goes right of the point on the left half of the screen and left of it on the
		// right half.
		if (this.x < this.game.width / 2) {
			this.labelX = (short) (x + 8);
		} else {
			this.labelX = (short) (x - (FontInfo.charWidth * 2 + 2));
		}
	}

	public void addGeneral(int generalId) {
		// When the general's lord differs from owner, the city passes to that lord's region.
		if (this.owner != GameData.units[generalId].lordId) {
			this.owner = GameData.units[generalId].lordId;
			GameData.regions[this.owner].addCity(this.cityId);
		}
		if (generalId == GameData.regions[this.owner].rulerId)
			GameData.regions[this.owner].capital = this.cityId;
		this.generals.addTableItem(generalId);
	}

	public void removeGeneral(int generalId) {
		this.generals.removeValue((byte)generalId);
		// After the last general leaves, the region gives up the city and owner becomes -1.
		if (this.generals.items.size() == 0) {
			GameData.regions[this.owner].removeCity(this.cityId);
			this.owner = -1;
		}
	}

	public void onEvent(int cityX, int cityY) {
	}

	public boolean isNeighbor(byte cityIndex) {
		for (int i = 0; i < this.neighbors.length; i++) {
			if (this.neighbors[i] == cityIndex) {
				return true;
			}
		}
		return false;
	}
}
