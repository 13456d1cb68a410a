package jallano;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The whole game is stored as one record in the "jallano" store. load must read each field in the
 * same order and width that save writes it.
 */
public class RecordStorage {

	public String recordStoreName;

	public RecordStorage() {
		this.recordStoreName = "jallano";
	}

	public boolean load() {
		byte[] bytes;
		RecordStore rs;
		try {
			rs = RecordStore.openRecordStore(this.recordStoreName,
					false);
			if (rs.getNumRecords() == 0) {
				rs.closeRecordStore();
				return false;
			}
			// Record IDs start at 1. save keeps a single record in the store, so the data is always
			// ID 1.
			bytes = rs.getRecord(1);
			rs.closeRecordStore();
		} catch (RecordStoreException ex) {
			return false;
		}
		ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
		DataInputStream din = new DataInputStream(bin);
		try {
			GameData.month = din.readInt();
			GameData.year = din.readInt();
			byte index = din.readByte();
			// save writes ownerId, which equals the region's index in GameData.regions. It also
			// restores the ownerId of the empty slot that a new lord fills.
			GameData.selectedRegion = GameData.regions[index];
			GameData.selectedRegion.ownerId = index;
			GameData.selectedRegion.label = din.readUTF();
			// Counts travel as signed bytes, so anything above 127 reads back negative.
			int len = din.readByte();
			GameData.rivals = new Unit[len];
			for (int i = 0; i < len; i++) {
				index = din.readByte();
				GameData.rivals[i] = GameData.regions[index];
			}
			for (int i = 0; i < GameData.regions.length; i++) {
				GameData.regions[i].cityIds = new byte[din.readByte()];
				din.read(GameData.regions[i].cityIds);
				GameData.regions[i].generalIds = new byte[din.readByte()];
				din.read(GameData.regions[i].generalIds);
				GameData.regions[i].actionPoints = din.readShort();
				GameData.regions[i].capital = din.readInt();
			}
			for (int i = 0; i < GameData.units.length; i++) {
				GameData.units[i].dead = din.readBoolean();
				GameData.units[i].charm = din.readShort();
				GameData.units[i].martial = din.readShort();
				GameData.units[i].strategy = din.readShort();
				GameData.units[i].politics = din.readShort();
				GameData.units[i].lordId = din.readByte();
				GameData.units[i].name = din.readUTF();
			}
			for (int i = 0; i < GameData.buildings.length; i++) {
				GameData.buildings[i].owner = din.readByte();
				for (int j = 0; j < GameData.buildings[i].stats.length; j++) {
					GameData.buildings[i].stats[j] = din.readInt();
				}
				GameData.buildings[i].generals.clear();
				byte generalCount = din.readByte();
				for (int k = 0; k < generalCount; k++) {
					index = din.readByte();
					GameData.buildings[i].generals.addTableItem(index);
				}
			}
		} catch (Exception ex2) {
			return false;
		}
		din = null;
		bin = null;
		rs = null;
		bytes = null;
		return true;
	}

	public boolean save() {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(bout);
		try {
			dout.writeInt(GameData.month);
			dout.writeInt(GameData.year);
			dout.writeByte(GameData.selectedRegion.ownerId);
			dout.writeUTF(GameData.selectedRegion.label);
			dout.writeByte(GameData.rivals.length);
			for (int i = 0; i < GameData.rivals.length; i++) {
				dout.writeByte(GameData.rivals[i].ownerId);
			}
			for (int i = 0; i < GameData.regions.length; i++) {
				dout.writeByte(GameData.regions[i].cityIds.length);
				dout.write(GameData.regions[i].cityIds);
				dout.writeByte(GameData.regions[i].generalIds.length);
				dout.write(GameData.regions[i].generalIds);
				dout.writeShort(GameData.regions[i].actionPoints);
				dout.writeInt(GameData.regions[i].capital);
			}
			for (int i = 0; i < GameData.units.length; i++) {
				dout.writeBoolean(GameData.units[i].dead);
				dout.writeShort(GameData.units[i].charm);
				dout.writeShort(GameData.units[i].martial);
				dout.writeShort(GameData.units[i].strategy);
				dout.writeShort(GameData.units[i].politics);
				dout.writeByte(GameData.units[i].lordId);
				dout.writeUTF(GameData.units[i].name);
			}
			for (int i = 0; i < GameData.buildings.length; i++) {
				dout.writeByte(GameData.buildings[i].owner);
				for (int j = 0; j < GameData.buildings[i].stats.length; j++) {
					dout.writeInt(GameData.buildings[i].stats[j]);
				}
				// The general count is cut to a byte, matching the readByte in load.
				byte generalCount = (byte) GameData.buildings[i].generals.items.size();
				dout.writeByte(generalCount);
				for (int k = 0; k < generalCount; k++) {
					byte index = (byte) GameData.buildings[i].generals.valueAt(k);
					dout.writeByte(index);
				}
			}
		} catch (IOException ex) {
			return false;
		}
		byte[] bytes = bout.toByteArray();
		try {
			RecordStore rs = RecordStore.openRecordStore(this.recordStoreName,
					true);
			// The first save adds record 1, later ones write over it, so a failed write keeps the
			// last save.
			try {
				if (rs.getNumRecords() == 0) {
					rs.addRecord(bytes, 0, bytes.length);
				} else {
					rs.setRecord(1, bytes, 0, bytes.length);
				}
			} finally {
				rs.closeRecordStore();
			}
		} catch (RecordStoreException ex2) {
			return false;
		}
		dout = null;
		bout = null;
		bytes = null;
		return true;
	}
}
