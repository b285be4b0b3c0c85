/*
 * Runs a race on a loop thread that owns one Engine. start loads the level only when the
 * difficulty changed, resets the player, sets screen.inGame, and starts the thread the first time.
 * run calls engine.update on each frame while inGame is set, hands the result to screen.onGameOver
 * once raceState.finished is seen, then repaints and sleeps one frame. The key handlers only set
 * the engine's acceleration and turn, which update reads on the next frame. destroy ends the loop
 * by clearing thread.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Runs a race: the loop thread moves the engine one frame every 50 ms while the race is on,
 * reports its end to the screen once and repaints.
 */
public final class Game implements Runnable
{
    public Engine engine;
    public boolean lost = false;

    private GameScreen screen;
    private Thread thread = null;

    public Game(GMIDlet midlet, GameScreen screen)
    {
        this.screen = screen;
        engine = new Engine(screen);
    }

    public void start()
    {
        // The same level keeps its loaded images and obstacle arrays.
        if(engine.level != screen.difficulty)
            engine.loadLevel();
        engine.resetPlayer();
        screen.inGame = true;
        // Restarting after a pause reuses the thread that is already looping.
        if(thread == null)
        {
            thread = new Thread(this);
            thread.start();
        }
    }

    public void destroy()
    {
        // run loops only while thread is its own thread, so it exits after its current sleep.
        thread = null;
        engine.clear();
    }

    // Obstacles passed, and on a win 10 for each whole second left
    public int getScore()
    {
        if(engine.distance >= engine.trackLength)
            return engine.bonus + (engine.timeLimit - engine.lapTime) / 1000 * 10;
        return engine.bonus;
    }

    public void run()
    {
        while(thread == Thread.currentThread())
        {
            if(screen.inGame)
            {
                engine.update();
                // onGameOver ends inGame, so it is called once for each race.
                if(GMIDlet.raceState.finished)
                {
                    // Only reaching the track length counts as a win; a time-out sets won false.
                    screen.won = engine.distance >= engine.trackLength;
                    // Shows seconds and tenths, so a lapTime of 40050 gives "40.0".
                    screen.onGameOver(engine.lapTime / 1000 + "." + engine.lapTime % 1000 / 100,
                        String.valueOf(getScore()));
                }
            }
            // Repaints on every pass, whether or not a race is running.
            screen.repaint();
            try
            {
                Thread.sleep(Engine.FRAME_TIME);
            }
            catch(InterruptedException e) { }
        }
    }

    public void keyPressed(int keyCode)
    {
        // -7 is the right soft key, the same code the tests press to pause.
        if(keyCode == -7 || keyCode == Canvas.KEY_POUND)
        {
            screen.showPauseMenu();
            return;
        }
        int action = screen.getGameAction(keyCode);
        // The speed keys are checked before steering, so one press sets only one of acceleration
        // or turn.
        if(keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM5 || action == Canvas.UP || action == Canvas.FIRE)
            engine.acceleration = 1;
        else if(keyCode == Canvas.KEY_NUM8 || action == Canvas.DOWN)
            engine.acceleration = -2;
        else if(keyCode == Canvas.KEY_NUM4 || action == Canvas.LEFT)
            engine.turn = -1;
        else if(keyCode == Canvas.KEY_NUM6 || action == Canvas.RIGHT)
            engine.turn = 1;
    }

    public void keyReleased(int keyCode)
    {
        int action = screen.getGameAction(keyCode);
        // Releasing any speed key sets acceleration to 0, and update then slows the car by
        // coasting.
        if(keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_NUM8
            || action == Canvas.UP || action == Canvas.FIRE || action == Canvas.DOWN)
            engine.acceleration = 0;
        else if(keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.KEY_NUM6 || action == Canvas.LEFT || action == Canvas.RIGHT)
            engine.turn = 0;
    }

    public void keyRepeated(int keyCode)
    {
        // A held key keeps acting like a fresh press.
        keyPressed(keyCode);
    }
}
