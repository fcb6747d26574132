import javax.microedition.rms.RecordStore;

public class GameData {

	public static final int RACE_COUNT = 5;

	public static final int DEFAULT_DIFFICULTY = 1;


	public static final int PLAYER_COUNT = 5;

	public static final int[] raceIds = {1};
	public static final int[] raceCodes = {4005};
	public static final String[][] raceNames = {{"Gran Premio","De La","Valenciana"}};

	public static final String[] playerNames = {"V. Rossi","M. Biaggi","S. Nakano","C. Checa",
                                               "N. Abe"};
      public static final String[] playerCountry = {"Italy"};

	public static final String[][] playerTeam = {{"Team Honda"}};

      public static final String[] playerMoto   = {"Honda"};

	public boolean soundEnabled  = true;
	public boolean vibrationEnabled  = true;

	public long[] trackBestTime = {18000};
   public int lastRace = 0;
   public int selectedRider = 0;
   static int difficulty = 0;
	public int pendingRewards = 0;
	public int[] IDPrayers = new int[5];

	public static int[] RaceRunking = new int[5];

	private RecordStore recordStore = null;

	public final static String formatTime(long time) {
		long min = ((time / 60) / 100);
		long second = (time % 6000) / 100;
		long milisecond = (time / 10) % 10;
		return "" + min + ":" + (second>9?"":"0") + second + ":" + milisecond;
	}

	public static GameData getInstance() {
		return instance;
	}

	static GameData instance = null;

}
