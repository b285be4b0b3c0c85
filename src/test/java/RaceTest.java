/*
 * Plays races in the emulator through the canvas states. These are 21 for level selection, 10 for
 * racing, 116 for the pause menu, 204 after winning easy or medium, 14 for the race's end after a
 * loss or after difficult, 15 for the summary and 0 for the main menu. Several tests write engine
 * fields directly, either while the loop runs or while the race is paused. This reaches a crash,
 * the finish or a time-out within a few frames.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class RaceTest
{
    @BeforeClass
    public static void start()
    {
        Phone.toMenu();
    }

    // From the main menu through the level selection into a race on the level
    private static Engine race(int level) throws Exception
    {
        // Select on Play opens level selection, and 6 steps the difficulty until it matches.
        Phone.select(0);
        Phone.press(GameScreen.KEY_NUM5);
        Phone.waitFor(21);
        while(GMIDlet.screen.difficulty != level)
            Phone.press(GameScreen.KEY_NUM6);
        Phone.press(GameScreen.KEY_NUM5);
        Phone.waitFor(10);
        // inGame is set by Game.start once the race begins.
        assertTrue(GMIDlet.screen.inGame);
        return Phone.game().engine;
    }

    // Leaves the race from the pause menu for the main menu.
    private static void quitRace()
    {
        // The right soft key pauses, and two Downs move to Main Menu before Select.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(116);
        Phone.press(GameScreen.KEY_NUM8);
        Phone.press(GameScreen.KEY_NUM8);
        Phone.press(GameScreen.KEY_NUM5);
        Phone.waitFor(0);
    }

    @Test
    public void levelSelectionCyclesAndKeepsLockedLevels()
    {
        // With medium locked, 4 from easy wraps to difficult, and two presses of 6 go to easy and
        // then medium. Selecting the locked medium stays on level selection.
        GMIDlet.records.nameEntry.mediumUnlocked = 0;
        Phone.select(0);
        Phone.press(GameScreen.KEY_NUM5);
        Phone.waitFor(21);
        GMIDlet.screen.difficulty = 0;
        Phone.press(GameScreen.KEY_NUM4);
        assertEquals(2, GMIDlet.screen.difficulty);
        Phone.press(GameScreen.KEY_NUM6);
        Phone.press(GameScreen.KEY_NUM6);
        assertEquals(1, GMIDlet.screen.difficulty);
        Phone.press(GameScreen.KEY_NUM5);
        Phone.sleep(200);
        assertEquals(21, GMIDlet.screen.screenState);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(0);
    }

    @Test
    public void carSpeedsUpBrakesAndSteers() throws Exception
    {
        Engine engine = race(0);
        // Acceleration adds 1 per frame, so about 6 frames in 300 ms pass speed 2.
        Phone.press(GameScreen.KEY_NUM2);
        Phone.sleep(300);
        Phone.release(GameScreen.KEY_NUM2);
        int speed = engine.speed;
        assertTrue(speed > 2);
        assertTrue(engine.distance > 0 && engine.scroll > 0);
        // Braking takes 2 off per frame, so 200 ms lowers the speed.
        Phone.press(GameScreen.KEY_NUM8);
        Phone.sleep(200);
        assertTrue(engine.speed < speed);
        Phone.release(GameScreen.KEY_NUM8);
        // Steering right moves 6 per frame, and releasing the key sets turn back to 0 while the
        // car keeps its offset.
        Phone.press(GameScreen.KEY_NUM6);
        Phone.sleep(200);
        Phone.release(GameScreen.KEY_NUM6);
        assertEquals(0, engine.turn);
        assertTrue(engine.carX > 0);
        quitRace();
    }

    @Test
    public void obstacleInTheCarsLaneStopsItAndOneInAnotherLaneScores() throws Exception
    {
        Engine engine = race(0);
        // The paused race stands still, so the frames below are the test's own.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(116);
        // (lane - 1) * 60 puts the car at -60, 0 or 60, which lane() maps to 0, 1 or 2, so the car
        // sits in the obstacle's lane.
        engine.carX = (engine.obstacleLane[0] - 1) * 60;
        engine.speed = 10;
        // Five short at speed 10, so a single update reaches the obstacle.
        engine.distance = engine.obstacleAt[0] - 5;
        engine.update();
        assertTrue(engine.crashed);
        assertEquals(0, engine.speed);
        assertEquals(0, engine.bonus);
        // Moves the car to the next lane with wrap-around, so obstacle lane 2 puts the car at -60,
        // in lane 0.
        engine.carX = (engine.obstacleLane[1] + 1) % 3 * 60 - 60;
        engine.speed = 10;
        engine.distance = engine.obstacleAt[1] - 5;
        engine.update();
        // Only the obstacle passed scores; the crash added nothing.
        assertEquals(10, engine.bonus);
        assertEquals(1, engine.obstacleCount);
        Phone.press(GameScreen.KEY_NUM8);
        Phone.press(GameScreen.KEY_NUM8);
        Phone.press(GameScreen.KEY_NUM5);
        Phone.waitFor(0);
    }

    @Test
    public void finishingEachLevelUnlocksTheNextAndDifficultEndsInTheWin() throws Exception
    {
        Engine engine = race(0);
        for(int level = 0; level < 3; level++)
        {
            // A track with no obstacles left, 10 s before the limit, one step before the finish
            engine.obstacleAt = new int[0];
            engine.bonus = 20;
            // With 10 s left at the finish, whole seconds left come to 9 after the frames that
            // pass, which gives the score 110 below.
            engine.lapTime = engine.timeLimit - 10000;
            engine.distance = engine.trackLength - 1;
            Phone.press(GameScreen.KEY_NUM2);
            // Easy and medium end on 204 with a next level, and difficult ends on 14.
            Phone.waitFor(level < 2 ? 204 : 14);
            Phone.release(GameScreen.KEY_NUM2);
            assertTrue(GMIDlet.screen.won);
            if(level < 2)
            {
                // Select on 204 starts the next difficulty, reloading the same Engine with new
                // arrays.
                Phone.press(GameScreen.KEY_NUM5);
                Phone.waitFor(10);
                assertEquals(level + 1, GMIDlet.screen.difficulty);
            }
        }
        assertEquals(1, GMIDlet.records.nameEntry.mediumUnlocked);
        assertEquals(1, GMIDlet.records.nameEntry.difficultUnlocked);
        // Score: 20 for the obstacles and 10 for each of the 9 whole seconds left
        assertEquals("110", GMIDlet.screen.scoreText);
        // Select goes to the summary, and the left soft key goes back to the main menu.
        Phone.press(GameScreen.KEY_NUM5);
        Phone.waitFor(15);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(0);
    }

    @Test
    public void timeRunningOutEndsTheGameAndTheSummaryShowsTimeAndScore() throws Exception
    {
        Engine engine = race(0);
        engine.bonus = 30;
        // One second is left, so the race times out after about 21 frames with won false.
        engine.lapTime = engine.timeLimit - 1000;
        Phone.waitFor(14);
        assertFalse(GMIDlet.screen.won);
        assertEquals(0, GMIDlet.screen.difficulty);
        // The Game is dropped when the race ends.
        assertNull(Phone.game());
        Phone.press(GameScreen.KEY_NUM5);
        Phone.waitFor(15);
        // The final lapTime is the limit plus 50, so easy gives 40050 and "40.0".
        assertEquals((engine.timeLimit + 50) / 1000 + ".0", Phone.field(GMIDlet.screen, "elapsedText"));
        assertEquals("30", GMIDlet.screen.scoreText);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(0);
    }

    @Test
    public void pauseMenuWrapsResumesTheSameRaceAndQuitsToLevelSelect() throws Exception
    {
        // Up in the main menu leaves the pause menu's highlight alone.
        Phone.select(1);
        Phone.press(GameScreen.KEY_NUM2);
        Engine engine = race(0);
        // Holding accelerate for 300 ms moves the car before the pause.
        Phone.press(GameScreen.KEY_NUM2);
        Phone.sleep(300);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(116);
        Phone.release(GameScreen.KEY_NUM2);
        int distance = engine.distance;
        assertTrue(distance > 0);
        // Up from Resume wraps to Exit at index 3, and Down wraps back to 0.
        Phone.press(GameScreen.KEY_NUM2);
        assertEquals(3, Phone.field(GMIDlet.screen, "menuIndex"));
        Phone.press(GameScreen.KEY_NUM8);
        assertEquals(0, Phone.field(GMIDlet.screen, "menuIndex"));
        Phone.press(GameScreen.KEY_NUM5);
        Phone.waitFor(10);
        // Resuming keeps the same Engine, so distance carries on from where it stopped.
        assertSame(engine, Phone.game().engine);
        assertTrue(engine.distance >= distance);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(116);
        // One Down reaches Level Select, which drops the Game.
        Phone.press(GameScreen.KEY_NUM8);
        Phone.press(GameScreen.KEY_NUM5);
        Phone.waitFor(21);
        assertNull(Phone.game());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(0);
    }

    @Test
    public void leavingTheScreenDuringARaceComesBackToTheMenuWithTheRaceSuspended() throws Exception
    {
        // Showing another screen and coming back during a race lands on the main menu, with inGame
        // cleared and the Game kept.
        race(0);
        GMIDlet.display.setCurrent(GMIDlet.infoScreen);
        Phone.sleep(300);
        GMIDlet.display.setCurrent(GMIDlet.screen);
        Phone.waitFor(0);
        assertFalse(GMIDlet.screen.inGame);
        assertNotNull(Phone.game());
    }
}
