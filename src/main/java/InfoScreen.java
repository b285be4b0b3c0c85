/*
 * Builds a profile form whose three fields start from the GMIDlet saved strings when it is
 * constructed, so those strings must be read before it is built. Save copies the fields into those
 * strings and writes the record. Back restores the fields from them. Both commands return the
 * display to the game canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The profile form: name, info and extra. Save keeps the edit, Back drops it.
 */
public final class InfoScreen extends Form implements CommandListener
{
    public int mode = 0;

    /**
     * Name is limited to 16 characters, and info and extra to 32.
     */
    private TextField nameField = new TextField(Texts.NAME_LABEL, GMIDlet.savedName, 16, TextField.ANY);
    private TextField infoField = new TextField(Texts.INFO_LABEL, GMIDlet.savedInfo, 32, TextField.ANY);
    private TextField extraField = new TextField(Texts.EXTRA_LABEL, GMIDlet.savedExtra, 32, TextField.ANY);
    private Command saveCommand = new Command(Texts.SAVE, Command.OK, 1);
    private Command backCommand = new Command(Texts.BACK, Command.BACK, 1);

    public InfoScreen()
    {
        super(Texts.PROFILE_TITLE);
        append(nameField);
        append(infoField);
        append(extraField);
        addCommand(saveCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d)
    {
        if(c == saveCommand)
        {
            GMIDlet.savedName = nameField.getString();
            GMIDlet.savedInfo = infoField.getString();
            GMIDlet.savedExtra = extraField.getString();
            // save writes the whole record, top scores and unlock flags included, not only the
            // profile.
            RecordData.save();
        }
        else
        {
            // Restoring the fields makes the next opening show the saved values and not the
            // abandoned edit.
            nameField.setString(GMIDlet.savedName);
            infoField.setString(GMIDlet.savedInfo);
            extraField.setString(GMIDlet.savedExtra);
        }
        GMIDlet.display.setCurrent(GMIDlet.screen);
    }
}
