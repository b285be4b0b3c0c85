/*
 * Drives the main menu by keys in the one shared emulator. States 0 to 6 are the highlighted
 * items, in Texts.MENU_ITEMS order. The tests check wrapping, the sound toggle and volume limits,
 * and the help, about, top score and info screens, each of which returns to the item it came from.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MenuTest
{
    @BeforeClass
    public static void start()
    {
        Phone.toMenu();
    }

    @Test
    public void menuWrapsAtBothEnds()
    {
        // Up from item 0 wraps to 6, Down from 6 wraps to 0, and a further Down reaches 1.
        Phone.select(0);
        Phone.press(GameScreen.KEY_NUM2);
        Phone.waitFor(6);
        Phone.press(GameScreen.KEY_NUM8);
        Phone.waitFor(0);
        Phone.press(GameScreen.KEY_NUM8);
        Phone.waitFor(1);
    }

    @Test
    public void soundItemTogglesAndVolumeStopsAtBothEnds() throws Exception
    {
        Phone.select(2);
        // Select on the sound item toggles the label, and the short sleep lets the canvas apply
        // it.
        Phone.press(GameScreen.KEY_NUM5);
        Phone.sleep(200);
        assertEquals("Sound Off", Texts.MENU_ITEMS[2]);
        Phone.press(GameScreen.KEY_NUM5);
        Phone.sleep(200);
        assertEquals("Sound On", Texts.MENU_ITEMS[2]);
        // The test expects one Right press to give volume 5. Six Left presses then bottom out at
        // 0, and one more Right gives 1.
        Phone.press(GameScreen.KEY_NUM6);
        assertEquals(5, Phone.field(GMIDlet.screen, "volumeLevel"));
        for(int i = 0; i < 6; i++)
            Phone.press(GameScreen.KEY_NUM4);
        assertEquals(0, Phone.field(GMIDlet.screen, "volumeLevel"));
        Phone.press(GameScreen.KEY_NUM6);
        assertEquals(1, Phone.field(GMIDlet.screen, "volumeLevel"));
    }

    @Test
    public void volumeKeysWorkWhenNoPlayerWasMade() throws Exception
    {
        // The static volumeControl is cleared through reflection and put back in finally, so later
        // tests see the player again.
        java.lang.reflect.Field control = GameScreen.class.getDeclaredField("volumeControl");
        control.setAccessible(true);
        Object made = control.get(null);
        control.set(null, null);
        try
        {
            Phone.select(2);
            int level = (Integer) Phone.field(GMIDlet.screen, "volumeLevel");
            Phone.press(GameScreen.KEY_NUM6);
            Phone.press(GameScreen.KEY_NUM4);
            // The expected value is one step up capped at 5, then one step down, so starting at 5
            // expects 4, and starting at 2 expects 2.
            assertEquals(Math.min(level + 1, 5) - 1, Phone.field(GMIDlet.screen, "volumeLevel"));
        }
        finally
        {
            control.set(null, made);
        }
    }

    @Test
    public void helpAndAboutScrollTheirLinesAndReturnToTheirItem() throws Exception
    {
        Phone.select(1);
        Phone.press(GameScreen.KEY_NUM5);
        // Help is state 23 and about is 201, and the right soft key returns each one to its item.
        Phone.waitFor(23);
        waitForLine(5, Texts.HELP_LINES[0]);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(1);
        Phone.select(5);
        Phone.press(GameScreen.KEY_NUM5);
        Phone.waitFor(201);
        waitForLine(5, Texts.ABOUT_LINES[0]);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(5);
    }

    // Waits for the line to have risen to the row of the scrolling window.
    private static void waitForLine(int row, String line) throws Exception
    {
        // Polls up to 500 times at 10 ms, about 5 s, before the assertion reports the row.
        String[] messages = null;
        for(int i = 0; i < 500; i++)
        {
            messages = (String[]) Phone.field(GMIDlet.screen, "messages");
            if(line.equals(messages[row]))
                break;
            Phone.sleep(10);
        }
        assertEquals(line, messages[row]);
    }

    @Test
    public void topScoreAndInfoReturnToTheirItem()
    {
        Phone.select(3);
        Phone.press(GameScreen.KEY_NUM5);
        // Top score is state 22 and info is 202, and each returns to its own item.
        Phone.waitFor(22);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(3);
        Phone.select(4);
        Phone.press(GameScreen.KEY_NUM5);
        Phone.waitFor(202);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(4);
    }
}
