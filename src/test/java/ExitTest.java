/*
 * Sets known top scores, profile strings and the medium unlock. It then moves up from Play to
 * Exit, selects it, and checks that the emulator no longer runs this MIDlet and that the RMS
 * record holds every value.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

public class ExitTest
{
    @Test
    public void exitEndsTheMidletAndSavesEverything() throws Exception
    {
        GameScreen screen = Phone.toMenu();
        GMIDlet midlet = (GMIDlet) Phone.field(screen, "midlet");
        System.arraycopy(new int[] {90, 70, 50, 30, 10}, 0, screen.topScores, 0, 5);
        GMIDlet.savedName = "Ann";
        GMIDlet.savedInfo = "fast";
        GMIDlet.savedExtra = "red car";
        GMIDlet.records.nameEntry.mediumUnlocked = 1;

        // Up from the first item wraps to Exit, state 6.
        Phone.press(GameScreen.KEY_NUM2);
        Phone.waitFor(6);
        Phone.press(GameScreen.KEY_NUM5);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        // Clearing data first makes the assertion check what load read back from the store.
        RecordData.data = null;
        RecordData.load();
        assertEquals("A@90/B*70~C^50(D)30!E#10%Ann&fast$red car+1?0-", RecordData.data);
    }
}
