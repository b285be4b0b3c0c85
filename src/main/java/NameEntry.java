import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Asks for the player's name and puts RecordData.lastScore into the five top scores. It also
 * keeps which levels are unlocked (0 locked, 1 open).
 */
public final class NameEntry extends TextBox implements CommandListener
{
    public int mediumUnlocked = 0;
    public int difficultUnlocked = 0;

    private Command okCommand = new Command(Texts.OK, Command.OK, 1);
    private Command backCommand = new Command(Texts.BACK, Command.BACK, 1);

    public NameEntry()
    {
        super(Texts.NAME_TITLE, "", 16, TextField.ANY);
        addCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public void prepare()
    {
        setString(GMIDlet.savedName);
    }

    public void commandAction(Command c, Displayable d)
    {
        if(c == okCommand)
        {
            String name = getString();
            // An empty name keeps the entry open.
            if(name.length() == 0)
                return;
            GameScreen screen = GMIDlet.screen;
            // The scores stay in descending order; a score below all five enters nowhere.
            for(int i = 0; i < 5; i++)
            {
                if(RecordData.lastScore > screen.topScores[i])
                {
                    for(int j = 4; j > i; j--)
                    {
                        screen.topScores[j] = screen.topScores[j - 1];
                        screen.playerNames[j] = screen.playerNames[j - 1];
                    }
                    screen.topScores[i] = RecordData.lastScore;
                    screen.playerNames[i] = name;
                    break;
                }
            }
            RecordData.save();
            screen.screenState = 22;
        }
        // Back leaves the canvas on the save prompt.
        GMIDlet.display.setCurrent(GMIDlet.screen);
    }
}
