/*
 * Drives the game through a phone harness to check saving. Scores entered from a race reach the
 * top five in rank order, the profile form saves or drops its edit, and a save is read back in
 * full by a fresh GameScreen. The tests share static game state (GMIDlet.screen, GMIDlet.records,
 * RecordData.data), and @BeforeClass brings the phone to the menu once for all of them.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SavedDataTest
{
    @BeforeClass
    public static void start()
    {
        // Every test starts its navigation from the menu, so the phone must be there first.
        Phone.toMenu();
    }

    // Gives the command to the screen as its soft key would.
    private static void command(Displayable screen, String name) throws Exception
    {
        ((CommandListener) screen).commandAction((Command) Phone.field(screen, name), screen);
    }

    // A race on easy that runs out of time with the score, through game over to the save prompt
    private static void raceToSavePrompt(int score) throws Exception
    {
        Phone.select(0);
        Phone.press(GameScreen.KEY_NUM5);
        Phone.waitFor(21);
        Phone.press(GameScreen.KEY_NUM5);
        Phone.waitFor(10);
        Engine engine = Phone.game().engine;
        // The bonus is set directly, so the race ends with exactly this score.
        engine.bonus = score;
        // Setting the lap time to the limit makes the race run out of time at once.
        engine.lapTime = engine.timeLimit;
        Phone.waitFor(14);
        Phone.press(GameScreen.KEY_NUM5);
        Phone.waitFor(15);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(200);
    }

    @Test
    public void savedScoreEntersTheTopFiveInOrder() throws Exception
    {
        GameScreen screen = GMIDlet.screen;
        // The top five is seeded directly so the entry position is known: 35 falls between 40 and
        // 30.
        System.arraycopy(new int[] {50, 40, 30, 20, 10}, 0, screen.topScores, 0, 5);
        raceToSavePrompt(35);
        Phone.press(Phone.RIGHT_SOFT);
        NameEntry entry = GMIDlet.records.nameEntry;
        Phone.waitForShown(entry);
        // An empty name keeps the entry open.
        entry.setString("");
        command(entry, "okCommand");
        // The pause gives a wrongly accepted empty name time to close the entry before the check.
        Phone.sleep(200);
        Phone.waitForShown(entry);
        entry.setString("Ann");
        command(entry, "okCommand");
        Phone.waitForShown(screen);
        Phone.waitFor(22);
        // 35 takes third place, 30 and 20 move down, and 10 drops out.
        assertArrayEquals(new int[] {50, 40, 35, 30, 20}, screen.topScores);
        assertEquals("Ann", screen.playerNames[2]);
        // The stored text must now hold Ann's entry at third place among the ranked entries.
        assertTrue(RecordData.data.startsWith("A@50/B*40~Ann^35(C)30!D#20%"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(3);

        // A score below all five enters nowhere; Back returns to the prompt and No to the menu.
        raceToSavePrompt(5);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForShown(entry);
        entry.setString("Bo");
        command(entry, "okCommand");
        Phone.waitFor(22);
        // 5 is below the lowest score of 20, so the list stays unchanged even though a name was
        // given.
        assertArrayEquals(new int[] {50, 40, 35, 30, 20}, screen.topScores);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(3);
        raceToSavePrompt(5);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForShown(entry);
        command(entry, "backCommand");
        Phone.waitForShown(screen);
        // Back leaves the game in state 200, the same state raceToSavePrompt waits for.
        assertEquals(200, screen.screenState);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(0);
    }

    @Test
    public void profileFormSavesOrDropsTheEdit() throws Exception
    {
        Phone.select(4);
        Phone.press(GameScreen.KEY_NUM5);
        Phone.waitFor(202);
        Phone.press(Phone.LEFT_SOFT);
        InfoScreen form = GMIDlet.infoScreen;
        Phone.waitForShown(form);
        ((TextField) Phone.field(form, "nameField")).setString("Ann");
        ((TextField) Phone.field(form, "extraField")).setString("red car");
        command(form, "saveCommand");
        Phone.waitForShown(GMIDlet.screen);
        assertEquals("Ann", GMIDlet.savedName);
        // The saved text must hold both edited fields, and not at its very start.
        assertTrue(RecordData.data.indexOf("%Ann&$red car+") > 0);

        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForShown(form);
        ((TextField) Phone.field(form, "nameField")).setString("Bob");
        command(form, "backCommand");
        // Back drops the edit: the saved name and the field's text both stay "Ann", and the screen
        // returns to state 202.
        assertEquals("Ann", GMIDlet.savedName);
        assertEquals("Ann", ((TextField) Phone.field(form, "nameField")).getString());
        assertEquals(202, GMIDlet.screen.screenState);
    }

    @Test
    public void aSaveIsReadBackWholeByTheNextStart() throws Exception
    {
        GameScreen screen = GMIDlet.screen;
        NameEntry entry = GMIDlet.records.nameEntry;
        System.arraycopy(new int[] {90, 70, 50, 30, 10}, 0, screen.topScores, 0, 5);
        System.arraycopy(new String[] {"Ann", "Bob", "Cy", "Di", "Ed"}, 0, screen.playerNames, 0, 5);
        GMIDlet.savedName = "Ann";
        GMIDlet.savedInfo = "fast";
        GMIDlet.savedExtra = "red car";
        entry.mediumUnlocked = 1;
        entry.difficultUnlocked = 1;
        RecordData.save();

        // Clearing the cached text and every saved field means the values asserted below can only
        // come from what the new GameScreen's constructor reads back.
        RecordData.data = null;
        GMIDlet.savedName = GMIDlet.savedInfo = GMIDlet.savedExtra = "";
        entry.mediumUnlocked = entry.difficultUnlocked = 0;
        GameScreen next = new GameScreen((GMIDlet) Phone.field(screen, "midlet"));
        assertArrayEquals(new int[] {90, 70, 50, 30, 10}, next.topScores);
        assertArrayEquals(new String[] {"Ann", "Bob", "Cy", "Di", "Ed"}, next.playerNames);
        assertEquals("Ann|fast|red car", GMIDlet.savedName + "|" + GMIDlet.savedInfo + "|" + GMIDlet.savedExtra);
        assertEquals(1, entry.mediumUnlocked);
        assertEquals(1, entry.difficultUnlocked);
    }
}
