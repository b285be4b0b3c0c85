/*
 * Runs and draws one race. loadLevel reads the images for screen.difficulty and spaces that
 * level's obstacles along the track. resetPlayer zeroes the race figures and sets ready, so update
 * can run. update then moves the race one 50 ms frame: speed, steering, obstacles reached, and the
 * finish or time-out. When the race ends, update clears ready and sets GMIDlet.raceState.finished.
 * draw shows the road in perspective from the same figures. nextObstacle is shared by update and
 * draw, and clear drops the images and sets level to -1, so the next start loads the level again.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The race: one frame of motion, the obstacles in three lanes, the finish and the time limit,
 * and the drawing of the road seen from behind the car.
 */
public final class Engine
{
    public static final int FRAME_TIME = 50;
    private static final int TOP_SPEED = 12;
    private static final int TRACK_LENGTH = 4000;
    /**
     * Milliseconds per difficulty, so easy allows 40 s, medium 32 s and difficult 26 s.
     */
    private static final int[] TIME_LIMITS = {40000, 32000, 26000};
    private static final int[] OBSTACLES = {6, 9, 12};
    /**
     * A crash holds the car for 10 frames of 50 ms, half a second.
     */
    private static final int CRASH_FRAMES = 10;
    // Road half width at the car's row, and the width of each of its three lanes there
    private static final int ROAD_HALF = 90;
    /**
     * Three lanes of 60 span 180, exactly twice ROAD_HALF, which is what lets lane() divide the
     * shifted offset into 0, 1 or 2.
     */
    private static final int LANE_WIDTH = 60;
    // How far ahead obstacles come into view
    private static final int VIEW_DISTANCE = 600;

    // The level preview's files and colour sets, by difficulty
    private static final String[] BACKGROUND1 = {"/ff1.png", "/day_bg1.png", "/night_bldg.png"};
    private static final String[] BACKGROUND2 = {"/ff2.png", "/day_bg2.png", "/L_3tree.png"};
    private static final String[] TREE1 = {"/L_1/tree1.png", "/L_2/tree1.png", "/L_3/tree1.png"};
    private static final String[] TREE2 = {"/L_1/tree2.png", "/L_2/tree2.png", "/L_3/tree2.png"};
    /**
     * Each colour array is indexed by level, so draw needs loadLevel to have set level first.
     */
    private static final int[] GROUND_COLORS = {0x563A1C, 0x719823, 0xEBF0F4};
    private static final int[] ROAD_COLORS = {0x694D2D, 0x6B9505, 0xCCDAE3};
    private static final int[] STRIPE_COLORS = {0x6B5938, 0x7CA406, 0xE7F6FA};

    public int speed;
    public int acceleration;
    public int turn;
    public int distance;
    public int scroll;
    public int lapTime;
    public int obstacleCount;
    public int bonus;
    public boolean ready;
    public boolean crashed;

    // The difficulty whose level is loaded, -1 for none
    int level = -1;
    int trackLength;
    int timeLimit;
    // The car's offset from the middle of the road at its row
    int carX;
    /**
     * Track positions in ascending order, with obstacleLane holding the lane of the same index.
     */
    int[] obstacleAt;
    int[] obstacleLane;
    /**
     * Index of the first obstacle not yet reached; update moves it forward and draw starts from
     * it.
     */
    private int nextObstacle;
    /**
     * Frames left in the current crash, counted down by update.
     */
    private int crashTime;

    private GameScreen screen;
    private Image car;
    private Image background1;
    private Image background2;
    private Image tree1;
    private Image tree2;

    public Engine(GameScreen screen)
    {
        this.screen = screen;
    }

    public void loadLevel()
    {
        level = screen.difficulty;
        try
        {
            car = Image.createImage("/fft2.png");
            background1 = Image.createImage(BACKGROUND1[level]);
            background2 = Image.createImage(BACKGROUND2[level]);
            tree1 = Image.createImage(TREE1[level]);
            tree2 = Image.createImage(TREE2[level]);
        }
        catch(Exception e) { }
        trackLength = TRACK_LENGTH;
        timeLimit = TIME_LIMITS[level];
        obstacleAt = new int[OBSTACLES[level]];
        obstacleLane = new int[OBSTACLES[level]];
        for(int i = 0; i < obstacleAt.length; i++)
        {
            // Integer spacing leaves at least 300 clear at the end. For easy, with 6 obstacles,
            // the positions are 500, 1033, 1566, 2100, 2633 and 3166.
            obstacleAt[i] = 500 + i * (trackLength - 800) / obstacleAt.length;
            // Because 2i mod 3 cycles 0, 2, 1, the lanes rotate through all three, and level
            // shifts the starting lane.
            obstacleLane[i] = (i * 2 + level) % 3;
        }
    }

    /**
     * Keeps the loaded level and obstacle positions, and puts nextObstacle back to 0 so every
     * obstacle is live again.
     */
    public void resetPlayer()
    {
        zeroRaceFigures();
        carX = 0;
        nextObstacle = 0;
        crashTime = 0;
        crashed = false;
        ready = true;
        GMIDlet.raceState.finished = false;
    }

    /**
     * With level at -1 Game.start reloads the level, and with ready false update returns at once.
     */
    public void clear()
    {
        car = null;
        background1 = null;
        background2 = null;
        tree1 = null;
        tree2 = null;
        obstacleAt = null;
        obstacleLane = null;
        level = -1;
        zeroRaceFigures();
        ready = false;
    }

    private void zeroRaceFigures()
    {
        speed = 0;
        acceleration = 0;
        turn = 0;
        distance = 0;
        scroll = 0;
        lapTime = 0;
        obstacleCount = 0;
        bonus = 0;
    }

    // The lane the car is in: 0 left, 1 middle, 2 right
    int lane()
    {
        // Worked values are carX -78 gives 12/60 = 0, carX 0 gives 90/60 = 1, and carX 78 gives
        // 168/60 = 2. The clamp in update keeps the car inside these three.
        return (carX + ROAD_HALF) / LANE_WIDTH;
    }

    public void update()
    {
        if(!ready)
            return;
        // The clock runs on every frame, even while the car is crashed or standing.
        lapTime += FRAME_TIME;
        // The countdown only runs while crashed, and the frame it reaches 0 already lets
        // acceleration act again.
        if(crashed && --crashTime == 0)
            crashed = false;
        // The car stands while crashed, and coasting slows it.
        if(!crashed)
            speed += acceleration != 0 ? acceleration : -1;
        // Braking at -2 from speed 0 or 1 stops at 0 instead of going negative.
        if(speed < 0)
            speed = 0;
        else if(speed > TOP_SPEED)
            speed = TOP_SPEED;
        // turn is -1, 0 or 1, so steering moves 6 per frame. The clamp to ±78 keeps the car 12
        // inside the road edge.
        carX += turn * 6;
        if(carX < 12 - ROAD_HALF)
            carX = 12 - ROAD_HALF;
        else if(carX > ROAD_HALF - 12)
            carX = ROAD_HALF - 12;
        distance += speed;
        // scroll grows without bound like distance; draw only uses it modulo or halved.
        scroll += speed;
        // The loop handles any number of obstacles reached in one frame. The lane the car is in on
        // the frame it first reaches an obstacle decides whether it crashes or scores.
        while(nextObstacle < obstacleAt.length && distance >= obstacleAt[nextObstacle])
        {
            if(obstacleLane[nextObstacle] == lane())
            {
                crashed = true;
                crashTime = CRASH_FRAMES;
                // The speed drops at once, and crashed keeps acceleration from acting for
                // CRASH_FRAMES frames.
                speed = 0;
            }
            else
            {
                obstacleCount++;
                bonus += 10;
            }
            nextObstacle++;
        }
        // The test is strict, and lapTime rises in steps of 50 from 0, so on easy the time-out
        // frame is the one where lapTime reaches 40050.
        if(distance >= trackLength || lapTime > timeLimit)
        {
            // Clearing ready makes later update calls return at once, and finished is what
            // Game.run watches for.
            ready = false;
            GMIDlet.raceState.finished = true;
        }
    }

    // Road half width at row y, from the horizon down to the car's row
    private int roadHalf(int y, int horizon, int carY)
    {
        // Interpolates linearly from 16 at the horizon to ROAD_HALF at the car's row, and keeps
        // widening below it. With height 320, the horizon is 106 and carY 290, so row 198 gives 16
        // + 74 * 92 / 184 = 53.
        return 16 + (ROAD_HALF - 16) * (y - horizon) / (carY - horizon);
    }

    public void draw(Graphics g)
    {
        int width = screen.getWidth();
        int height = screen.getHeight();
        int centerX = width / 2;
        int horizon = height / 3;
        int carY = height - 30;

        screen.drawBackground(g);
        // The two background images stand on the horizon line, one from each side of the screen.
        g.drawImage(background1, 0, horizon, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(background2, width, horizon, Graphics.BOTTOM | Graphics.RIGHT);
        g.setColor(GROUND_COLORS[level]);
        // The ground fills the lower part first, and the road rows are drawn over it.
        g.fillRect(0, horizon, width, height - horizon);
        for(int y = horizon; y < height; y++)
        {
            // In the stripe test below, adding 16 keeps the left side of % non-negative, because
            // scroll % 16 can be as large as 15.
            int half = roadHalf(y, horizon, carY);
            // Stripes 4 rows deep every 16 rows move down the road with scroll.
            g.setColor((y - horizon - scroll % 16 + 16) % 16 < 4 ? STRIPE_COLORS[level] : ROAD_COLORS[level]);
            g.drawLine(centerX - half, y, centerX + half, y);
        }
        for(int k = 0; k < 4; k++)
        {
            // Trees move at half the road's speed, 50 rows apart, and wrap within the height below
            // the horizon. The 20-row offset lets some of them fall below the screen's bottom.
            int y = horizon + 20 + (scroll / 2 + k * 50) % (height - horizon);
            int half = roadHalf(y, horizon, carY);
            g.drawImage(tree1, centerX - half - 4, y, Graphics.BOTTOM | Graphics.RIGHT);
            g.drawImage(tree2, centerX + half + 4, y, Graphics.BOTTOM | Graphics.LEFT);
        }
        g.setColor(255, 0, 0);
        // Because positions ascend, drawing can stop at the first obstacle VIEW_DISTANCE or more
        // ahead.
        for(int i = nextObstacle; i < obstacleAt.length && obstacleAt[i] - distance < VIEW_DISTANCE; i++)
        {
            // Maps 0 to 600 ahead onto the car's row up to the horizon. With height 320, an
            // obstacle 300 ahead gives 290 - 184 * 300 / 600 = 198.
            int y = carY - (carY - horizon) * (obstacleAt[i] - distance) / VIEW_DISTANCE;
            // Sizes grow from 4 at the horizon to 24 at the car's row.
            int size = 4 + 20 * (y - horizon) / (carY - horizon);
            // Lanes 0, 1 and 2 sit at -1, 0 and +1 times two thirds of the road half width at that
            // row.
            int x = centerX + (obstacleLane[i] - 1) * roadHalf(y, horizon, carY) * 2 / 3;
            g.fillRect(x - size / 2, y - size, size, size);
        }
        g.drawImage(car, centerX + carX, carY, Graphics.BOTTOM | Graphics.HCENTER);
        // The last frame can overshoot the limit by up to 50 ms, so the display is clamped to 0.
        int timeLeft = timeLimit - lapTime;
        if(timeLeft < 0)
            timeLeft = 0;
        g.setColor(0);
        g.fillRect(0, 0, width, GMIDlet.font.getHeight() + 4);
        // Integer division shows whole seconds, so 32999 ms left shows as 32.
        GMIDlet.font.drawString(g, Texts.TIME_LEFT_LABEL + " " + timeLeft / 1000 + "  "
            + Texts.SCORE_LABEL + " " + bonus, 4, 2, Graphics.TOP | Graphics.LEFT);
    }
}
