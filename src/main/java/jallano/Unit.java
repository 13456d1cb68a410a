/*
 * Holds one faction: its owner number, its ruler, action points, and the ids of the generals and
 * cities it holds. Each add or remove rewrites the byte array by copying into a new array one
 * entry larger or smaller. It also updates the matching GameData entry's lordId or owner field, so
 * the list and the shared tables change together.
 */
package jallano;

/**
 * 拥有者编号及其关联的两组对象编号
 */
public class Unit {
	public byte ownerId;
	public byte rulerId;
	public short actionPoints;
	public byte[] generalIds;
	public byte[] cityIds;
	public int capital;
	public String label;

	/**
	 * generalIds and cityIds stay null until setLinks is called, and the add and remove methods
	 * need them.
	 */
	public Unit(int ownerId, int rulerId) {
		this.ownerId = (byte) ownerId;
		this.rulerId = (byte) rulerId;
		// The label is taken from the ruler's entry in GameData.units, so rulerId must index that
		// table.
		this.label = GameData.units[this.rulerId].name;
		this.capital = 0;
		this.actionPoints = 5;
	}

	public void addGeneral(int id) {
		GameData.units[id].lordId = this.ownerId;
		byte[] grown = new byte[this.generalIds.length + 1];

		int i;
		for (i = 0; i < this.generalIds.length; ++i) {
			grown[i] = this.generalIds[i];
		}

		grown[this.generalIds.length] = (byte) id;
		this.generalIds = grown;
	}

	public void addCity(int id) {
		GameData.buildings[id].owner = this.ownerId;
		byte[] grown = new byte[this.cityIds.length + 1];

		int i;
		for (i = 0; i < this.cityIds.length; ++i) {
			grown[i] = this.cityIds[i];
		}

		grown[this.cityIds.length] = (byte) id;
		GameData.buildings[id].owner = this.ownerId;
		this.cityIds = grown;
	}

	public void removeCity(int id) {
		GameData.buildings[id].owner = -1;
		int count = 0;
		// A unit holding a single city keeps its list untouched; otherwise the list is rebuilt
		// only if id is found.
		if (this.cityIds.length != 1) {
			for (int i = 0; i < this.cityIds.length; ++i) {
				if (this.cityIds[i] == id) {
					byte[] shrunk = new byte[this.cityIds.length - 1];

					for (int j = 0; j < this.cityIds.length; ++j) {
						if (this.cityIds[j] != id) {
							shrunk[count] = this.cityIds[j];
							++count;
						}
					}

					this.cityIds = shrunk;
					break;
				}
			}
		}

	}

	public void removeGeneral(int id) {
		GameData.units[id].lordId = -1;
		int count = 0;
		// Expects id to be listed exactly once, because the new array is always one entry shorter.
		byte[] shrunk = new byte[this.generalIds.length - 1];

		for (int i = 0; i < this.generalIds.length; ++i) {
			if (this.generalIds[i] != id) {
				shrunk[count] = this.generalIds[i];
				++count;
			}
		}

		this.generalIds = shrunk;
	}

	public void setActionPoints(int actionPoints) {
		this.actionPoints = (short) actionPoints;
	}

	public void setLinks(byte[] cityIds, byte[] generalIds, int capital) {
		this.cityIds = cityIds;
		this.generalIds = generalIds;
		this.capital = capital;
	}
}
