package jallano;

public class CardStats {
	public byte factionId;
	public String name;
	public short charm;
	public short martial;
	public short strategy;
	public short politics;
	public short birthYear;
	public short targetRegion;
	public byte level;
	public short cityId;
	public boolean dead;

	/**
	 * Values are cast down to byte or short, so anything out of range wraps. Cards start alive.
	 */
	public CardStats(int kind, String name, int attack, int defense, int speed, int hp, int range, int mp, int level, int price) {
		this.factionId = (byte) kind;
		this.name = name;
		this.charm = (short) attack;
		this.martial = (short) defense;
		this.strategy = (short) speed;
		this.politics = (short) hp;
		this.birthYear = (short) range;
		this.targetRegion = (short) mp;
		this.level = (byte) level;
		this.cityId = (short) price;
		this.dead = false;
	}
}
