import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * Starts the game once in this JVM in MicroEmulator with no window (240x320, system class
 * loader, memory RMS) and drives its canvas by keys.
 */
final class Phone
{
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    // Starts the game; it is left on the sound prompt.
    static GameScreen start()
    {
        if(GMIDlet.screen == null)
        {
            Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "GMIDlet"});
            waitFor(122);
        }
        return GMIDlet.screen;
    }

    // Answers the sound prompt with yes and leaves the intro for the main menu.
    static GameScreen toMenu()
    {
        start();
        press(LEFT_SOFT);
        waitFor(99);
        press(GameScreen.KEY_NUM5);
        waitFor(0);
        return GMIDlet.screen;
    }

    static void press(int keyCode)
    {
        GMIDlet.screen.keyPressed(keyCode);
    }

    static void release(int keyCode)
    {
        GMIDlet.screen.keyReleased(keyCode);
    }

    // Waits up to 10 s for the canvas to reach the state.
    static void waitFor(int state)
    {
        long end = System.currentTimeMillis() + 10000;
        while(GMIDlet.screen == null || GMIDlet.screen.screenState != state)
        {
            if(System.currentTimeMillis() > end)
                break;
            sleep(20);
        }
        assertEquals(state, GMIDlet.screen.screenState);
    }

    // Waits up to 10 s for the display to show the screen.
    static void waitForShown(Displayable screen)
    {
        for(int i = 0; i < 500 && GMIDlet.display.getCurrent() != screen; i++)
            sleep(20);
        assertSame(screen, GMIDlet.display.getCurrent());
    }

    static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch(InterruptedException e) { }
    }

    // Moves the main menu highlight down to the item.
    static void select(int item)
    {
        for(int i = 0; i < 7 && GMIDlet.screen.screenState != item; i++)
            press(GameScreen.KEY_NUM8);
        waitFor(item);
    }

    // A private field of the program's objects, such as the Game the canvas made
    static Object field(Object owner, String name) throws Exception
    {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static Game game() throws Exception
    {
        return (Game) field(GMIDlet.screen, "game");
    }
}
