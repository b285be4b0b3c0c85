/*
 * Stores the whole save state as one UTF-8 string in record 1 of the RMS store. load reads that
 * record into data and leaves data unchanged if the store is empty. save builds the string from
 * GameScreen's top scores, the GMIDlet profile strings and the NameEntry unlock flags, so
 * GMIDlet.screen and GMIDlet.records must exist first. It then overwrites record 1, or adds it
 * when the store is empty.
 */
import javax.microedition.rms.RecordStore;

/**
 * The saved data: one RMS record holding the string the GameScreen constructor parses,
 * name@score/name*score~name^score(name)score!name#score%name&info$extra+medium?difficult-.
 */
public final class RecordData
{
    private static final String STORE_NAME = "gamedata";

    // The saved string, null until a record is read or written
    public static String data = null;
    // The score the name entry puts into the top scores
    public static int lastScore = 0;

    /**
     * The unlock flags live in this NameEntry, and save reads them from here.
     */
    public NameEntry nameEntry = new NameEntry();

    public static void load()
    {
        try
        {
            // true creates the store when it is missing, so on a first launch there are no records
            // and data stays null.
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if(store.getNumRecords() > 0)
                data = new String(store.getRecord(1), "UTF-8");
            store.closeRecordStore();
        }
        catch(Exception e) { }
    }

    public static void save()
    {
        try
        {
            GameScreen screen = GMIDlet.screen;
            // Each value is followed by its own separator character. With the scores 90 down to 10
            // and the profile set, this gives "A@90/B*70~C^50(D)30!E#10%Ann&fast$red car+1?0-".
            data = screen.playerNames[0] + "@" + screen.topScores[0] + "/"
                + screen.playerNames[1] + "*" + screen.topScores[1] + "~"
                + screen.playerNames[2] + "^" + screen.topScores[2] + "("
                + screen.playerNames[3] + ")" + screen.topScores[3] + "!"
                + screen.playerNames[4] + "#" + screen.topScores[4] + "%"
                + GMIDlet.savedName + "&" + GMIDlet.savedInfo + "$" + GMIDlet.savedExtra + "+"
                + GMIDlet.records.nameEntry.mediumUnlocked + "?"
                + GMIDlet.records.nameEntry.difficultUnlocked + "-";
            byte[] bytes = data.getBytes("UTF-8");
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            // Overwriting record 1 keeps the store at a single record.
            if(store.getNumRecords() > 0)
                store.setRecord(1, bytes, 0, bytes.length);
            else
                store.addRecord(bytes, 0, bytes.length);
            store.closeRecordStore();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
