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
	 * Stats go into fixed stats slots. hp goes to slot 0 and speed to slot 1, the reverse of
	 * parameter order. Slot 10 always starts at 100.
	 */
	public Army(GameCanvas game, int destCity, int currentCity, String name,
	 int x, int y, int speed, int hp, int attack, int defense, int count, int defSkill, int atkSkill, int value7, int value8, int value9,byte[] neighbors,byte[] menuItems) {
		this.stats = new int[11];
		 this.game = game;
		this.name = name;
		this.cityId = (byte) destCity;
		this.owner = (byte) currentCity;
		this.neighbors = neighbors;
		this.stats[0] = hp;
		this.stats[1] = speed;
		this.stats[2] = attack;
		this.stats[3] = defense;
		this.stats[4] = count;
		this.stats[5] = defSkill;
		this.stats[6] = atkSkill;
		this.stats[7] = value7;
		this.stats[8] = value8;
		this.stats[9] = value9;
		this.stats[10] = 100;
		this.generals = new MenuPanel(this.game, (byte)1);
		this.generals.setSize(4, 5);
		// A first entry of -1 marks an empty list. Otherwise every entry indexes GameData.units.
		// An empty array would throw here.
		if (menuItems[0] != -1) {
			for (int i = (4 * 0); i < menuItems.length; i += 1) {
				String label = GameData.units[menuItems[i]].name;
				this.generals.addItem(label, menuItems[i]);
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

	public void addGeneral(int destIndex) {
		// When the unit's level differs from owner, the army switches to that region and
		// starts it.
		if (this.owner != GameData.units[destIndex].level) {
			this.owner = GameData.units[destIndex].level;
			GameData.regions[this.owner].addCity(this.cityId);
		}
		if (destIndex == GameData.regions[this.owner].rulerId)
			GameData.regions[this.owner].capital = this.cityId;
		this.generals.addTableItem(destIndex);
	}

	public void removeGeneral(int x) {
		this.generals.removeValue((byte)x);
		// After the last item is removed, the region is stopped and owner becomes -1.
		if (this.generals.items.size() == 0) {
			GameData.regions[this.owner].removeCity(this.cityId);
			this.owner = (byte) ((4 * 0) - 1);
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
