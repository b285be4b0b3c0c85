/**
 * Every string the screens draw.
 */
public final class Texts
{
    // One item per main menu state 0..6. Item 2 is rewritten to "Sound On" or "Sound Off".
    public static String[] MENU_ITEMS = {
        "Play", "Help", "Sound On", "Top Score", "Info", "About", "Exit"
    };

    /**
     * From Resume, one Down reaches Level Select and two reach Main Menu, the paths the race tests
     * take.
     */
    public static final String[] PAUSE_ITEMS = {
        "Resume", "Level Select", "Main Menu", "Exit"
    };

    /**
     * These lines match Game's keys: 2 and 5 accelerate, 8 brakes, 4 and 6 steer, and the right
     * soft key pauses. They also match getScore, which gives 10 per obstacle and 10 per whole
     * second left on a win.
     */
    public static final String[] HELP_LINES = {
        "Up, 2 or 5: speed up",
        "Down or 8: brake",
        "Left/Right, 4/6: steer",
        "Right soft key: pause",
        "Reach the finish",
        "before the time runs out.",
        "Hitting an obstacle",
        "stops the car.",
        "Each obstacle passed",
        "adds 10 points, and each",
        "second left 10 more.",
        "Winning a level",
        "unlocks the next one."
    };

    /**
     * The help and about lines scroll up through the screen's messages, and MenuTest waits for the
     * first line to reach row 5.
     */
    public static final String[] ABOUT_LINES = {
        "Racing game",
        "Version 1.0",
        "MIDP 2.0 / CLDC 1.1",
        "Three levels:",
        "easy, medium, difficult"
    };

    public static final String[] INFO_LINES = {
        "Your profile holds",
        "your name, some info",
        "and an extra line.",
        "Select opens it."
    };

    /**
     * These lines ask whether to save the score after a race.
     */
    public static final String[] SAVE_SCORE_LINES = {
        "Do you want to",
        "save your score?"
    };

    public static final String BACK = "Back";
    public static final String YES = "Yes";
    public static final String NO = "No";
    public static final String SELECT = "Select";
    public static final String MENU = "Menu";
    public static final String NEXT = "Next";
    public static final String OK = "OK";
    public static final String SAVE = "Save";
    public static final String SUMMARY_TITLE = "SUMMARY";
    public static final String TIME_LABEL = "Time:";
    /**
     * Engine.draw shows this label with the running bonus in the top bar.
     */
    public static final String SCORE_LABEL = "Score:";
    /**
     * Engine.draw shows this label with the whole seconds left, never below 0.
     */
    public static final String TIME_LEFT_LABEL = "Time left:";
    public static final String NAME_TITLE = "Enter your name";
    public static final String PROFILE_TITLE = "Profile";
    public static final String NAME_LABEL = "Name";
    public static final String INFO_LABEL = "Info";
    public static final String EXTRA_LABEL = "Extra";
}
