package jallano;

/**
 * 拥有者编号及其关联的两组对象编号
 */
public class Unit {
	public byte ownerId;
	public byte index;
	public short delay;
	public byte[] outIds;
	public byte[] inIds;
	public int mode;
	public String label;

	/**
	 * outIds and inIds stay null until setLinks is called, and the link methods need them.
	 */
	public Unit(int ownerId, int index) {
		this.ownerId = (byte) ownerId;
		this.index = (byte) index;
		this.label = GameData.units[this.index].name;
		this.mode = 0;
		this.delay = 5;
	}

	/**
	 * Marks the unit with this owner and appends id, copying into an array one longer. Ids are
	 * stored as bytes.
	 */
	public void linkOut(int id) {
		GameData.units[id].level = this.ownerId;
		byte[] grown = new byte[this.outIds.length + 1];

		int i;
		for (i = 0; i < this.outIds.length; ++i) {
			grown[i] = this.outIds[i];
		}

		grown[this.outIds.length] = (byte) id;
		this.outIds = grown;
	}

	public void linkIn(int id) {
		GameData.buildings[id].owner = this.ownerId;
		byte[] grown = new byte[this.inIds.length + 1];

		int i;
		for (i = 0; i < this.inIds.length; ++i) {
			grown[i] = this.inIds[i];
		}

		grown[this.inIds.length] = (byte) id;
		GameData.buildings[id].owner = this.ownerId;
		this.inIds = grown;
	}

	public void unlinkIn(int id) {
		GameData.buildings[id].owner = -1;
		int count = 0;
		// A single remaining entry is kept, and only the building's owner is cleared.
		if (this.inIds.length != 1) {
			for (int i = 0; i < this.inIds.length; ++i) {
				if (this.inIds[i] == id) {
					byte[] shrunk = new byte[this.inIds.length - 1];

					for (int j = 0; j < this.inIds.length; ++j) {
						if (this.inIds[j] != id) {
							shrunk[count] = this.inIds[j];
							++count;
						}
					}

					this.inIds = shrunk;
					break;
				}
			}
		}

	}

	public void unlinkOut(int id) {
		GameData.units[id].level = -1;
		int count = 0;
		// id must occur exactly once, because the new array is exactly one slot shorter.
		byte[] shrunk = new byte[this.outIds.length - 1];

		for (int i = 0; i < this.outIds.length; ++i) {
			if (this.outIds[i] != id) {
				shrunk[count] = this.outIds[i];
				++count;
			}
		}

		this.outIds = shrunk;
	}

	public void setDelay(int delay) {
		this.delay = (short) delay;
	}

	public void setLinks(byte[] inIds, byte[] outIds, int mode) {
		this.inIds = inIds;
		this.outIds = outIds;
		this.mode = mode;
	}
}
