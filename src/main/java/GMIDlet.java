import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It builds the shared objects once and shows the game canvas.
 */
public final class GMIDlet extends MIDlet
{
    public static Display display;
    public static GameFont font;
    public static RecordData records;
    public static RaceState raceState;
    public static InfoScreen infoScreen;
    public static GameScreen screen;

    // Profile strings, read from the saved data by the GameScreen constructor
    public static String savedName = "";
    public static String savedInfo = "";
    public static String savedExtra = "";

    // Full-screen canvas size of the device
    public int width;
    public int height;

    protected void startApp()
    {
        if(screen == null)
        {
            display = Display.getDisplay(this);
            Canvas canvas = new Canvas()
            {
                protected void paint(Graphics g) { }
            };
            canvas.setFullScreenMode(true);
            width = canvas.getWidth();
            height = canvas.getHeight();
            font = new GameFont();
            raceState = new RaceState();
            // The GameScreen constructor reads the records and sets the saved strings that the
            // info screen shows.
            records = new RecordData();
            screen = new GameScreen(this);
            infoScreen = new InfoScreen();
        }
        display.setCurrent(screen);
    }

    protected void pauseApp() { }

    protected void destroyApp(boolean unconditional)
    {
        GameScreen.stopMusic();
        RecordData.save();
    }
}
