package jallano;

public class CardStats {
	public byte id;
	public String name;
	public short charm;
	public short martial;
	public short strategy;
	public short politics;
	public short birthYear;
	public short targetRegion;
	public byte lordId;
	public short cityId;
	public boolean dead;

	/**
	 * Values are cast down to byte or short, so anything out of range wraps. Cards start alive.
	 */
	public CardStats(int id, String name, int charm, int martial, int strategy, int politics, int birthYear, int targetRegion, int lordId, int cityId) {
		this.id = (byte) id;
		this.name = name;
		this.charm = (short) charm;
		this.martial = (short) martial;
		this.strategy = (short) strategy;
		this.politics = (short) politics;
		this.birthYear = (short) birthYear;
		this.targetRegion = (short) targetRegion;
		this.lordId = (byte) lordId;
		this.cityId = (short) cityId;
		this.dead = false;
	}
}
