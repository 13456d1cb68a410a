package jallano;

public class CardStats {
	public byte kind;
	public String name;
	public short attack;
	public short defense;
	public short speed;
	public short hp;
	public short range;
	public short mp;
	public byte level;
	public short price;
	public boolean visible;

	/**
	 * Values are cast down to byte or short, so anything out of range wraps. Cards start hidden.
	 */
	public CardStats(int kind, String name, int attack, int defense, int speed, int hp, int range, int mp, int level, int price) {
		this.kind = (byte) kind;
		this.name = name;
		this.attack = (short) attack;
		this.defense = (short) defense;
		this.speed = (short) speed;
		this.hp = (short) hp;
		this.range = (short) range;
		this.mp = (short) mp;
		this.level = (byte) level;
		this.price = (short) price;
		this.visible = false;
	}
}
