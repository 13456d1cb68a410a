package jallano;

public class Army {

	public byte cityId;

	public byte currentCity;

	public byte[] neighbors;

	public String name;

	public int[] troopCounts;

	public short x;

	public short y;

	public short labelX;

	public MenuPanel path;

	public GameCanvas game;

	/**
	 * Stats go into fixed troopCounts slots. hp goes to slot 0 and speed to slot 1, the reverse of
	 * parameter order. Slot 10 always starts at 100.
	 */
	public Army(GameCanvas game, int destCity, int currentCity, String name,
	 int x, int y, int speed, int hp, int attack, int defense, int count, int defSkill, int atkSkill, int value7, int value8, int value9,byte[] neighbors,byte[] menuItems) {
		this.troopCounts = new int[11];
		 this.game = game;
		this.name = name;
		this.cityId = (byte) destCity;
		this.currentCity = (byte) currentCity;
		this.neighbors = neighbors;
		this.troopCounts[0] = hp;
		this.troopCounts[1] = speed;
		this.troopCounts[2] = attack;
		this.troopCounts[3] = defense;
		this.troopCounts[4] = count;
		this.troopCounts[5] = defSkill;
		this.troopCounts[6] = atkSkill;
		this.troopCounts[7] = value7;
		this.troopCounts[8] = value8;
		this.troopCounts[9] = value9;
		this.troopCounts[10] = 100;
		this.path = new MenuPanel(this.game, (byte)1);
		this.path.setSize(4, 5);
		// A first entry of -1 marks an empty list. Otherwise every entry indexes GameData.units.
		// An empty array would throw here.
		if (menuItems[0] != -1) {
			for (int i = (4 * 0); i < menuItems.length; i += 1) {
				String label = GameData.units[menuItems[i]].name;
				this.path.addItem(label, menuItems[i]);
			}
		}
		this.x = (short) x;
		this.y = (short) y;
		// The label goes right of the point on the left half of the screen and left of it on the
		// right half.
		if (this.x < this.game.width / 2) {
			this.labelX = (short) (x + (4 * 2));
		} else {
			this.labelX = (short) (x - (FontInfo.charWidth * 2 + 2));
		}
	}

	public void moveTo(int destIndex) {
		// When the unit's level differs from currentCity, the army switches to that region and
		// starts it.
		if (this.currentCity != GameData.units[destIndex].level) {
			this.currentCity = GameData.units[destIndex].level;
			GameData.regions[this.currentCity].start(this.cityId);
		}
		if (destIndex == GameData.regions[this.currentCity].index)
			GameData.regions[this.currentCity].mode = this.cityId;
		this.path.addTableItem(destIndex);
	}

	public void step(int x) {
		this.path.removeValue((byte)x);
		// After the last item is removed, the region is stopped and currentCity becomes -1.
		if (this.path.items.size() == 0) {
			GameData.regions[this.currentCity].stop(this.cityId);
			this.currentCity = (byte) ((4 * 0) - 1);
		}
	}

	public void onEvent(int cityX, int cityY) {
	}

	public boolean isNeighbor(byte cityIndex) {
		for (int i = (4 * 0); i < this.neighbors.length; i += 1) {
			if (this.neighbors[i] == cityIndex) {
				return true;
			}
		}
		return false;
	}
}
