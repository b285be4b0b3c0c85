import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest
{
    @Test
    public void loadingLeadsThroughTheSoundPromptAndIntroToTheMenu()
    {
        // start() returns once the loading bar has led to the sound prompt.
        Phone.start();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(99);
        assertEquals("Sound Off", Texts.MENU_ITEMS[2]);
        Phone.press(GameScreen.KEY_NUM5);
        Phone.waitFor(0);
        assertEquals(7, Texts.MENU_ITEMS.length);
    }
}
