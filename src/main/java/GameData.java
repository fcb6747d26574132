/*
 * Holds the race tables, rider names and player settings, and keeps the settings and best times in
 * one record of a RecordStore. The constructor reads the record in the same field order that save
 * writes it: the two auto flags, difficulty as an int, then one long per track. difficulty is
 * static and is read by RacerState when it places the rivals.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class GameData {

	public static final int RACE_COUNT = 5;

	public static final int DEFAULT_DIFFICULTY = 1;


	public static final int PLAYER_COUNT = 5;

	public static final int[] raceLaps = {1};
	public static final int[] raceLengths = {4005};
	public static final String[][] raceNames = {{"Gran Premio","De La","Valenciana"}};

	public static final String[] playerNames = {"V. Rossi","M. Biaggi","S. Nakano","C. Checa",
                                               "N. Abe"};
      public static final String[] playerCountry = {"Italy"};

	public static final String[][] playerTeam = {{"Team Honda"}};

      public static final String[] playerMoto   = {"Honda"};

	public boolean autoBrake  = true;
	public boolean autoAccelerate  = true;

	public long[] trackBestTime = {18000};
   public int lastRace = 0;
   public int gameMode = 0;
   static int difficulty = 0;
	public int pendingRewards = 0;
	public int[] playerIds = {0, 1, 2, 3, 4};

	public static int[] raceRanking = new int[5];

	private RecordStore recordStore = null;

	// Opens the configuration store and reads back what was saved in it
	GameData() {
		// Any failure while opening or reading leaves the field defaults in place.
		try {
			recordStore = RecordStore.openRecordStore("MotoGP", true);
			if (recordStore.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
				autoAccelerate = in.readBoolean();
				autoBrake = in.readBoolean();
				difficulty = in.readInt();
				for (int i = 0; i < trackBestTime.length; i++) {
					trackBestTime[i] = in.readLong();
				}
			}
		} catch (Exception e) {
		}
	}

	// Saves the settings and the best lap times; false when it fails
	boolean save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeBoolean(autoAccelerate);
			out.writeBoolean(autoBrake);
			out.writeInt(difficulty);
			for (int i = 0; i < trackBestTime.length; i++) {
				out.writeLong(trackBestTime[i]);
			}
			byte[] data = bytes.toByteArray();
			// The first record added to an empty store gets ID 1, which is the ID the constructor
			// reads and later saves overwrite.
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(data, 0, data.length);
			} else {
				recordStore.setRecord(1, data, 0, data.length);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * time is in hundredths of a second, printed as minutes, zero-padded seconds and tenths. For
	 * example, 18000 gives "3:00:0" and 12345 gives "2:03:4".
	 */
	public final static String formatTime(long time) {
		long min = ((time / 60) / 100);
		long second = (time % 6000) / 100;
		long tenths = (time / 10) % 10;
		return "" + min + ":" + (second>9?"":"0") + second + ":" + tenths;
	}

	public static GameData getInstance() {
		return instance;
	}

	static GameData instance = null;

}
