/*
 * Runs every screen of a MIDP racing game outside the race itself from one Canvas. paint switches
 * on the integer screenState to draw the loading bar, sound prompt, intro, menus, level preview,
 * score, help, about, info, stage-transition, game-over and summary screens, and keyPressed moves
 * between those states. During a race, key events are forwarded to the Game object instead.
 * Animated screens call repaint at the end of paint, so they keep redrawing; the others redraw
 * only after a key press or a visibility change. State shared across screens includes the one
 * static looping MIDI Player, the high scores parsed from the saved record string, and images that
 * load on first use and are dropped by releaseImages. onGameOver takes a race's time and score
 * text and chooses between the next stage and game over.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * getWidth and getHeight are overridden near the end to return the MIDlet's width and height, so
 * every size this class reads from itself equals midlet.width and midlet.height.
 */
public final class GameScreen extends Canvas
{  
    // menu images
    private Image menuButtonOff;
    /**
     * Highlight bar drawn behind the selected main-menu or pause item; the level preview also
     * draws it as its bottom banner and uses its height to place the level label.
     */
    private Image menuButtonOn;
    private Image arrowLeft;
    private Image arrowRight;
    private Image gameOverImage;
    /**
     * Most screens draw this and reload it from /menu.png when it is null, and releaseImages
     * clears it. The level preview draws it without reloading, so that screen depends on a menu
     * having loaded it first.
     */
    public Image menuImage;
    /**
     * Loaded only in the constructor, together with introImage. releaseImages is first reached
     * after the loading and intro states have been left for good, so those states never see these
     * as null.
     */
    private Image loadingImage;
    private Image introImage;
    private Image soundImage;
    /**
     * The volume widget draws vol0 whole, then draws vol1 over it through a clip that is
     * volumeLevel * 5 pixels wide.
     */
    private Image volumeOffImage;
    private Image volumeBarImage;
    
    // Level complete
    private Image nextStageImage;

    // End-of-level state
    public boolean won;
    /**
     * Set by FIRE on the stage-complete screen (state 204). While it is true, that screen advances
     * its progress bar and then starts the next stage. It is cleared once the next stage starts.
     */
    private boolean advancing;
    /**
     * The current race. abortGame and exitGame set it to null, and startGame and the summary
     * screen create a new one when it is null; showNotify and the won paths of onGameOver keep it.
     */
    private Game game = null;
    
    // Scrolling text (help / about)
    private int tickCounter;
    /**
     * Seven-line window shown by drawScrollingText, where slot 0 is the top line. Opening help or
     * about resets it to seven empty strings.
     */
    private String[] messages;
    /**
     * Next entry of the scrolled text array to push. It runs up to lines.length + 2 and then wraps
     * to 0.
     */
    private int messageIndex = 0;
    
    // General counters
    private int frameCount = 0;
    /**
     * tick counts paint calls from 0 to 2000 and then drops back to 0. frameCount advances on even
     * ticks up to 2700 and then resets. tick's parity also paces the stage-transition bar.
     */
    private int tick = 0;
    /**
     * Shared by the loading bar (state 111) and the stage-transition bar (state 204). It is reset
     * to 0 when either bar finishes and when a race starts or ends.
     */
    private int progress = 0;
    /**
     * Highlighted pause-menu item, from 0 to 3. The UP and DOWN keys wrap it, and it returns to 0
     * after any selection.
     */
    private int menuIndex = 0;
    private int menuTop = 0;
    /**
     * Refreshed on every paint from the overridden getHeight and getWidth, so these always match
     * midlet's size.
     */
    private int screenHeight;
    private int screenWidth;
    private static GameScreen instance = null;
    
    // Screen/state machine
    public int screenState = 10;
    
    /**
     * While true, key events go to game and state 10 draws the engine. Pause, game over,
     * visibility changes and the exit paths clear it; this class sets it to true only when Resume
     * is chosen on the pause menu.
     */
    public boolean inGame = false;
    /**
     * Set by showPauseMenu and showNotify, and cleared by resume, exit and the difficult-level
     * win. This class never reads it.
     */
    public boolean resumePending = false;
    
    /**
     * Decides whether music starts on the intro, on menu toggles, on resume and when a race
     * starts. The sound prompt sets it first.
     */
    private boolean soundOn = true;
    /**
     * Records that the canvas was hidden mid-race (state 10), so that showNotify can send the
     * player to the main menu.
     */
    private boolean pausedByHide = false;
    
    /**
     * Animation phase of the level preview. It counts 0 to 16 and wraps, which scrolls the
     * backgrounds and picks the tree layout.
     */
    private int treeOffset = 0;
    /**
     * Counts 0, 1, 2 and wraps. It is subtracted from every road x coordinate in the preview to
     * give a slight jitter.
     */
    private int roadOffset = 0;

    
    // Backgrounds
    private Image easyBg1;
    private Image easyBg2;
    private Image mediumBg1;
    private Image mediumBg2;
    private Image difficultBg1;
    private Image difficultBg2;
    private Image easyTree1;
    private Image easyTree2;
    private Image mediumTree1;
    private Image mediumTree2;
    private Image difficultTree1;
    private Image difficultTree2;
   
    
    private Image levelPreview;
    
    // Top 5 scores and player names
    public int[] topScores = new int[5];
    /**
     * Initial names, kept unless the saved record supplies others. Entries pair index by index
     * with topScores, which starts as five zeros.
     */
    public String[] playerNames = {"A", "B", "C", "D", "E"};
    private GMIDlet midlet = null;
    /**
     * Makes sure repeated FIRE presses on the stage-complete screen raise difficulty only once per
     * transition. It is cleared when the next stage starts.
     */
    private boolean stageStarted;
    private boolean started = false;
    /**
     * Static, so the one MIDI player and its volume control are shared by startMusic, stopMusic
     * and every instance.
     */
    private static Player music;
    private static VolumeControl volumeControl;
    /**
     * Volume step from 0 to 5. Multiplying by 20 maps it onto VolumeControl's 0–100 scale, so 5
     * gives 100 and 3 gives 60.
     */
    private int volumeLevel = 5;    
    /**
     * Selected level: 0, 1 or 2, labelled EASY, MEDIUM and DIFFICULT in the preview. abortGame and
     * exitGame reset it to 0.
     */
    public int difficulty = 0;
    private int centerY;
    private int centerX;
    /**
     * Numeric score of the last race, parsed in onGameOver. It is copied to RecordData.lastScore
     * before name entry.
     */
    private int score;
    /**
     * Wave phase of drawBackground's gradient. waveDirection is 1 or -1 once moving, and starts at
     * 0, which drawBackground turns into 1 on its first move.
     */
    private int waveOffset;
    private int waveDirection;
    /**
     * The summary screen shows these two strings; onGameOver replaces them with the race's time
     * and score.
     */
    private String elapsedText = "12.2";
    String scoreText = "323";

    
    public GameScreen(GMIDlet midlet)   
    {
        super.setFullScreenMode(true);
        try
        {
            // Any failure in this block is swallowed and can leave music or volumeControl null.
            // stopMusic and the volume keys check for null, and startMusic's catch absorbs a null
            // player.
            music = Manager.createPlayer(
                getClass().getResourceAsStream("/bg.mid"),
                "audio/midi"
            );
            music.realize();
            music.prefetch();
            // A loop count of -1 makes the Player repeat the MIDI track indefinitely.
            music.setLoopCount(-1);
            volumeControl = (VolumeControl) music.getControl("VolumeControl");
            // With the initial level of 5 this sets 5 * 20 = 100.
            volumeControl.setLevel(volumeLevel * 20);
        }
        catch(Exception e) { }

        // Saved data: names, scores, profile strings and unlocked levels, separated by marker characters
        RecordData.load();
        // A missing or empty record keeps the default names, zero scores and the level flags as
        // they are.
        if (RecordData.data != null && !RecordData.data.equals(""))
        {
            try
            {
                // Each field runs from just after one marker to the first occurrence of the next,
                // so no name or string field may contain a marker character. For example,
                // "AL@50/BO*40~CY^30(DI)20!EV#10%n&i$x+1?0-" gives names AL, BO, CY, DI and EV
                // with scores 50 to 10, mediumUnlocked 1 and difficultUnlocked 0.
                this.playerNames[0] = RecordData.data.substring(0, RecordData.data.indexOf('@'));
                this.topScores[0] = Integer.parseInt(RecordData.data.substring(RecordData.data.indexOf('@') + 1, RecordData.data.indexOf('/')));
                this.playerNames[1] = RecordData.data.substring(RecordData.data.indexOf('/') + 1, RecordData.data.indexOf('*'));
                this.topScores[1] = Integer.parseInt(RecordData.data.substring(RecordData.data.indexOf('*') + 1, RecordData.data.indexOf('~')));

                this.playerNames[2] = RecordData.data.substring(RecordData.data.indexOf('~') + 1, RecordData.data.indexOf('^'));
                this.topScores[2] = Integer.parseInt(RecordData.data.substring(RecordData.data.indexOf('^') + 1, RecordData.data.indexOf('(')));
                this.playerNames[3] = RecordData.data.substring(RecordData.data.indexOf('(') + 1, RecordData.data.indexOf(')'));
                this.topScores[3] = Integer.parseInt(RecordData.data.substring(RecordData.data.indexOf(')') + 1, RecordData.data.indexOf('!')));
                this.playerNames[4] = RecordData.data.substring(RecordData.data.indexOf('!') + 1, RecordData.data.indexOf('#'));
                this.topScores[4] = Integer.parseInt(RecordData.data.substring(RecordData.data.indexOf('#') + 1, RecordData.data.indexOf('%')));
                GMIDlet.savedName = RecordData.data.substring(RecordData.data.indexOf('%') + 1, RecordData.data.indexOf('&'));
                GMIDlet.savedInfo = RecordData.data.substring(RecordData.data.indexOf('&') + 1, RecordData.data.indexOf('$'));
                GMIDlet.savedExtra = RecordData.data.substring(RecordData.data.indexOf('$') + 1, RecordData.data.indexOf('+'));
                GMIDlet.records.nameEntry.mediumUnlocked = Integer.parseInt(RecordData.data.substring(RecordData.data.indexOf('+') + 1, RecordData.data.indexOf('?')));
                GMIDlet.records.nameEntry.difficultUnlocked = Integer.parseInt(RecordData.data.substring(RecordData.data.indexOf('?') + 1, RecordData.data.indexOf('-')));
                System.out.println("gameData:" + RecordData.data);
            }
            catch(Exception ex)
            {
                // A bad field ends parsing at that point: fields already assigned keep their
                // parsed values, and the rest keep their defaults.
                ex.printStackTrace();
            }
        }
        // Seven blank lines, matching the reset done when help or about is opened.
        messages = (new String[] {
            "", "", "", "", "", "", ""
        });
        this.midlet = midlet;
        Display.getDisplay(midlet);
        try
        {
            // These four images are loaded only here; later screens load their own images when
            // first drawn.
            loadingImage = Image.createImage("/loading.png");
            introImage = Image.createImage("/intro.png");
            volumeOffImage = Image.createImage("/vol0.png");
            volumeBarImage = Image.createImage("/vol1.png");
        }
        catch(Exception e) { }
        // Begin at the loading bar; this overrides the field's initial value of 10.
        screenState = 111;
        instance = this;
        
        // instance is this object, so these calls reach the overridden getters. The right shift
        // halves them, so a height of 240 gives a centerY of 120.
        screenHeight = instance.getHeight();
        screenWidth = instance.getWidth();
        centerY = screenHeight >> 1;
        centerX = screenWidth >> 1;
    }
  
    /**
     * Starts or resumes the shared player. A null player or a start failure ends up in the empty
     * catch.
     */
    private static void startMusic()
    {
        try
        {
            music.start();
        }
        catch(Exception e) { }
    }

    /**
     * The null check covers a player that failed to create in the constructor; stop failures are
     * swallowed.
     */
    public static void stopMusic()
    {
        if (music != null)
            try
            {
                music.stop();
            }
            catch(Exception e) { }
    }

    /**
     * Draws the animated sky gradient for the level preview. Its only caller clips it to the
     * preview window.
     */
    void drawBackground(Graphics g)
    {
        // Fills with whatever colour the Graphics already holds; the gradient lines then overwrite
        // the top 300 rows.
        g.fillRect(0, 0, midlet.width, midlet.height);
        // frameCount runs from 0 to 2700, so frameCount % 1800 > 900 holds only for frames 901 to
        // 1799. Within that window the wave moves one step every other frame, bouncing between 0
        // and 450.
        if (frameCount % 2 == 0 && frameCount % 1800 > 900)
        {
            waveOffset += waveDirection;
            if (waveOffset >= 450)
                waveDirection = -1;
            else if (waveOffset <= 0)
                waveDirection = 1;
        }
        // Each row i gets its own colour that brightens downward and darkens as waveOffset grows.
        // With waveOffset 0, row 0 is (100,170,225), and from row 155 red reaches 255. Because a
        // colour outside 1..254 is skipped, those rows reuse row 154's colour.
        int steps = 300;
        for (int i = 0; i < steps; i++)
        {
            int r = 100 + i - waveOffset / 6;
            int gVal = 170 + i / 3 - waveOffset / 3;
            int b = 225 + i / 5 - waveOffset / 2;
            if (r > 0 && r < 255 && gVal > 0 && gVal < 255 && b > 0 && b < 255)
            {
                g.setColor(r, gVal, b);
            }
            g.drawLine(0, i, midlet.width, i);
        }
    }
    
    // Paints UI according to screen state and handles level visuals.
    public final void paint(Graphics g1)
    {
        // Advance the animation clocks before drawing, so every state sees updated tick and
        // frameCount values.
        if(tick<2000)
            tick++;
        else{
            tick=0;
        }
        
        // Once frameCount reaches 2700 it resets to 0, so drawBackground's 1800-frame wave window
        // repeats on that cycle.
        if (frameCount < 2700)
        {
            if (tick % 2 == 0)
                frameCount++;
        }
        else
            frameCount = 0;
        
        // Recompute the centre from the current size on every frame instead of caching it.
        screenHeight = instance.getHeight();
        screenWidth = instance.getWidth();
        centerY = screenHeight >> 1;
        centerX = screenWidth >> 1;
        
        // Reset clip/translate for custom drawing phases
        g1.translate(-g1.getTranslateX(), -g1.getTranslateY());
        // Start each frame with an untranslated, full-screen clip, because earlier frames left
        // smaller clips in place.
        g1.setClip(0, 0, midlet.width, midlet.height);
        
        System.out.println("frameInt="+ screenState);
        // screenState codes: 111 loading, 122 sound prompt, 99 intro, 0–6 main menu with that item
        // highlighted, 21 level preview, 20 race start, 10 race, 116 pause, 204 next stage, 14
        // game over, 15 summary, 200 save prompt, 22 scores, 23 help, 201 about, 202 info. States
        // 12 and 25 have key handling but no case here, so nothing is drawn for them.
        switch(screenState)
        {
        case 111:
            // Fake progress loading bar; after reaching target, switch to the sound prompt
            g1.setColor(255, 255, 255);
            g1.fillRect(0, 0, midlet.width, midlet.height);
            g1.drawImage(loadingImage, midlet.width/2, midlet.height / 2, 3);
            // progress rises once per paint. The bar is progress * 5 pixels wide, so it reaches
            // 100 pixels at progress 20. On the 21st paint the state switches to the sound prompt.
            progress++;
            if(progress <= 20)
            {
                g1.setColor(0);
                g1.drawRect(midlet.width/2 - 53,  midlet.height - 31, 106, 8);
                g1.setColor(255, 0, 0);
                g1.fillRect(midlet.width/2 - 52, midlet.height - 30, progress * 5, 7);
            }
            else
            {
            	 screenState = 122;
            	 progress = 0;
            }
            // Calling repaint from paint keeps this screen animating without a key press.
            repaint();
            return;
        case 99:
            // Intro splash until a key is pressed
            if(soundOn)
                startMusic();
            // Anchor 20 is TOP|LEFT, so the splash image starts at the screen's corner. No repaint
            // follows; this screen waits for keyPressed.
            g1.drawImage(introImage, 0, 0, 20);
            drawText(g1, "Press OK", midlet.width/2, midlet.height - 10, 3);
            return;

        // Main menu; the state is the highlighted item
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
            // Load each image on first use; releaseImages clears them, and they reload here when
            // the menu is shown again.
            try
            {
                if(menuImage == null)
                    menuImage = Image.createImage("/menu.png");
                if(menuButtonOff == null)
                    menuButtonOff = Image.createImage("/menu_btn0.png");
                if(menuButtonOn == null)
                    menuButtonOn = Image.createImage("/menu_btn1.png");
            }
            catch(Exception e) { }
            
		    g1.drawImage(menuImage, 0, 0, 20);
		    menuTop = 100;
		    // verticalOffset evaluates to 0, so menuTop stays at 100.
		    menuTop += verticalOffset();
            for(int i = 0; i < Texts.MENU_ITEMS.length; i++)
            {
                // While the Sound item is highlighted, its label is rewritten to match soundOn.
                if (screenState == 2){
                    if (!soundOn){
                        Texts.MENU_ITEMS[2] = "Sound Off";
                    } 
                    else{
                        Texts.MENU_ITEMS[2] = "Sound On";
                    }
                }
            	// Rows are 18 pixels apart. For item 2, the highlight is centred at y 75 and its
            	// text at y 76.
            	if(screenState ==i){
                    g1.drawImage(menuButtonOn, midlet.width/2, 39 + i*18,3);
                }
                drawText(g1, Texts.MENU_ITEMS[i], midlet.width/2, 40 + i*18,3);
            }
            if(soundOn && screenState == 2)
            {         
                g1.drawImage(volumeOffImage, midlet.width/2 + 30, 67, 20);
                // The clip exposes volumeLevel * 5 pixels of the full bar. At level 3, 15 pixels
                // show over the empty frame.
                g1.setClip(midlet.width/2 + 30 + 9, 68, volumeLevel * 5, 15);
                g1.drawImage(volumeBarImage, midlet.width/2 + 30 + 9, 68,  20);
                g1.setClip(0, 0, midlet.width, midlet.height);
            }
            return;
            
        // Pre-game selection screen (level choice + preview)
        case 21:
            // Level preview with arrows and scrolling background
            if(roadOffset < 2)
                roadOffset++;
            else
                roadOffset = 0;
            // Clear the whole screen to black first, because this state redraws everything on
            // every frame.
            clearScreen(g1);
            try
            {
                if(levelPreview == null)
                    levelPreview = Image.createImage("/fft2.png");
            }
            catch(Exception e) { }
            // menuImage and menuButtonOn are drawn here without a load check, so this state relies
            // on the main or pause menu having loaded them.
            g1.drawImage(menuImage, 0, 0, 20);
            drawText(g1, "Where do you want ", midlet.width/2,  35, 3);
            drawText(g1, "to race?", midlet.width/2,  45, 3);
            g1.drawImage(menuButtonOn, midlet.width/2, midlet.height - menuButtonOn.getHeight()/2, 3);
            // The preview window is 100 by 60 pixels at (13,50). The gradient and background
            // layers are clipped to it.
            g1.setClip(13, 50, 100, 60);           
            drawBackground(g1);
            g1.setClip(0, 0, midlet.width, midlet.height);
            // treeOffset wraps after 16. Each step shifts the background layers one pixel left;
            // the tree branches below use it to pick a layout.
            if(treeOffset < 16)
                treeOffset++;
            else
                treeOffset = 0;
            if(difficulty == 0)
            {
                try
                {
                    if(easyBg1 == null)
                        easyBg1 = Image.createImage("/ff1.png");
                    if(easyBg2 == null)
                        easyBg2 = Image.createImage("/ff2.png");
                    if(easyTree1 == null)
                        easyTree1 = Image.createImage("/L_1/tree1.png");
                    if(easyTree2 == null)
                        easyTree2 = Image.createImage("/L_1/tree2.png");
                }
                catch(Exception e) { }
                g1.setClip(13, 50, 100, 60);
                // Background x positions move from 36 - 0 - 52 = -16 down to 36 - 16 - 52 = -32
                // over one cycle, before wrapping.
                g1.drawImage(easyBg1, 36 - treeOffset - 52, 73,  20);
                g1.drawImage(easyBg2, 89 - treeOffset - 52, 64,  20);
                g1.setClip(0, 0, midlet.width, midlet.height);
                drawText(g1, "LEVEL: EASY", midlet.width/2, midlet.height - menuButtonOn.getHeight()/2, 3);
            } 
            else if(difficulty == 1)
            {
                try
                {
                    if(mediumBg1 == null)
                        mediumBg1 = Image.createImage("/day_bg1.png");
                    if(mediumBg2 == null)
                        mediumBg2 = Image.createImage("/day_bg2.png");
                    if(mediumTree1 == null)
                        mediumTree1 = Image.createImage("/L_2/tree1.png");
                    if(mediumTree2 == null)
                        mediumTree2 = Image.createImage("/L_2/tree2.png");
                }
                catch(Exception e) { }
                g1.setClip(13, 50, 100, 60);
                g1.drawImage(mediumBg1, 36 - treeOffset - 52, 64,  20);
                g1.drawImage(mediumBg2, 35 - treeOffset - 52, 43, 20);
                g1.setClip(0, 0, midlet.width, midlet.height);
                drawText(g1, "LEVEL: MEDIUM", midlet.width/2, midlet.height - menuButtonOn.getHeight()/2, 3);
            } 
            else
            {
                try
                {
                    if(difficultBg1 == null)
                        difficultBg1 = Image.createImage("/night_bldg.png");
                    if(difficultBg2 == null)
                        difficultBg2 = Image.createImage("/L_3tree.png");
                    if(difficultTree1 == null)
                        difficultTree1 = Image.createImage("/L_3/tree1.png");
                    if(difficultTree2 == null)
                        difficultTree2 = Image.createImage("/L_3/tree2.png");
                }
                catch(Exception e) { }
                g1.setClip(13, 50, 100, 60);
                g1.drawImage(difficultBg1, 36 - treeOffset - 52, 64, 20);
                g1.drawImage(difficultBg2, 89 - treeOffset - 52, 44,  20);
                
                g1.setClip(0, 0, midlet.width, midlet.height);
                drawText(g1, "LEVEL: DIFFICULT", midlet.width/2, midlet.height - menuButtonOn.getHeight()/2, 3);
            }
            // The clip grows to 80 pixels tall for the road and trees, so they can reach below the
            // sky window.
            g1.setClip(13, 50, 100,80);
            if(difficulty == 0)
                g1.setColor(86, 58, 28);
            else if(difficulty == 1)
                g1.setColor(113, 152, 35);
            else if(difficulty == 2)
                g1.setColor(235, 240, 244);
            // Ground fill in the level's colour, jittered left by roadOffset.
            g1.fillRect(53 - roadOffset - 52, 85, 138, 74);
            if(difficulty == 0)
                g1.setColor(111, 85, 50);
            else if(difficulty == 1)
                g1.setColor(156, 183, 28);
            else if(difficulty == 2)
                g1.setColor(203, 212, 219);
            // Horizontal stripes 1 pixel high every 4 pixels, at y = index - 92, which is y 91 to
            // 155.
            for(int index=183;index<250;index=index+4){
                g1.fillRect(53 - roadOffset - 52, index-92,133,1);
            }
            if(difficulty == 0)
                g1.setColor(105, 77, 45);
            else if(difficulty == 1)
                g1.setColor(107, 149, 5);
            else if(difficulty == 2)
                g1.setColor(204, 218, 227);
            // The road is a trapezoid made of 70 rows at y 94 + i. With roadOffset 0, row 0 spans
            // x 32..99 and row 69 spans x -37..168.
            for(int i = 0; i < 70; i++)
                g1.drawLine((84 - i) - roadOffset - 52, 186 + i-92, (151 + i) - roadOffset - 52, 186 + i -92);
            if(difficulty == 0)
                g1.setColor(107, 89, 56);
            else if(difficulty == 1)
                g1.setColor(124, 164, 6);
            else if(difficulty == 2)
                g1.setColor(231, 246, 250);
            // Seven lighter bands of 5 rows each, 10 rows apart starting at y 93. Each band is 10
            // pixels wider per side than the one above, following the road's widening.
            for(int i = 0; i < 5; i++)
                g1.drawLine((84 - i) - roadOffset - 52, 185 + i-92, (151 + i) - roadOffset - 52, 185 + i-92);
            
            for(int i = 0; i < 5; i++)
            {
                g1.drawLine((74 - i) - roadOffset - 52, 195 + i-92, (161 + i) - roadOffset - 52, 195 + i-92);
            }
            
            for(int i = 0; i < 5; i++){
                g1.drawLine((64 - i) - roadOffset - 52, 205 + i-92, (171 + i) - roadOffset - 52, 205 + i-92);
            }
            
            for(int i = 0; i < 5; i++){
                g1.drawLine((54 - i) - roadOffset - 52, 215 + i-92, (181 + i) - roadOffset - 52, 215 + i-92);
            }
            
            for(int i = 0; i < 5; i++){
                g1.drawLine((44 - i) - roadOffset - 52, 225 + i-92, (191 + i) - roadOffset - 52, 225 + i-92);
            }
          
            for(int i = 0; i < 5; i++){
                g1.drawLine((34 - i) - roadOffset - 52, 235 + i-92, (201 + i) - roadOffset - 52, 235 + i-92);
            }
   
            for(int i = 0; i < 5; i++){
                g1.drawLine((24 - i) - roadOffset - 52, 245 + i-92, (211 + i) - roadOffset - 52, 245 + i-92);
            }
            
            if(difficulty == 0){
                g1.setColor(111, 83, 50);
            }else if(difficulty == 1){
                g1.setColor(171, 176, 34);
            }else if(difficulty == 2){
                g1.setColor(179, 205, 232);
            }
            // The two 2-pixel road edges run from the road's top corners, at x 32 and 99 on y 94
            // when roadOffset is 0, out and down to about y 155.
            for(int i = 0; i < 2; i++){
                g1.drawLine((i + 20) - roadOffset - 52, 157, (i + 84) - roadOffset - 52, 94);
            }
            
            for(int i = 0; i < 2; i++) {
                g1.drawLine((151-i) - roadOffset - 52, 93, (211-i) - roadOffset - 52, 153);
            }
            // Trees pass through three layouts as treeOffset grows: three trees below 5, two below
            // 10, then one. Medium uses a final bound of 15 while treeOffset reaches 16, so it
            // shows no tree at 15 and 16.
            if(difficulty == 0)
            {
                if(treeOffset < 5)
                {
                    g1.drawImage(easyTree1, 18, 59, 20);
                    g1.drawImage(easyTree2, -6, 59, 20);
                    g1.drawImage(easyTree1, 8, 67, 20);
                } 
                else if(treeOffset < 10)
                {
                    g1.drawImage(easyTree1, 5, 71, 20);
                    g1.drawImage(easyTree2, -8, 64, 20);
                } 
                else if(treeOffset < 20)
                    g1.drawImage(easyTree2, -10, 66, 20);
                if(treeOffset < 5)
                {
                    g1.drawImage(easyTree1, 95, 51, 20);
                    g1.drawImage(easyTree2, 106, 52, 20);
                } 
                else if(treeOffset < 10)
                {
                    g1.drawImage(easyTree1, 101, 64, 20);
                    g1.drawImage(easyTree2, 123, 68, 20);
                } 
                else if(treeOffset < 20)
                    g1.drawImage(easyTree2, 128, 75, 20);
            } 
            else if(difficulty == 1)
            {
                if(treeOffset < 5)
                {
                    g1.drawImage(mediumTree1, -2, 59, 20);
                    g1.drawImage(mediumTree2, -41, 59, 20);
                    g1.drawImage(mediumTree1, -12, 67, 20);
                } 
                else if(treeOffset < 10)
                {
                    g1.drawImage(mediumTree1, -15, 71, 20);
                    g1.drawImage(mediumTree2, -43, 64, 20);
                } 
                else if(treeOffset < 15)
                    g1.drawImage(mediumTree2, -45, 66, 20);
                if(treeOffset < 5)
                {
                    g1.drawImage(mediumTree1, 95, 51, 20);
                    g1.drawImage(mediumTree2, 106, 52, 20);
                } 
                else if(treeOffset < 10)
                {
                    g1.drawImage(mediumTree1, 101, 64, 20);
                    g1.drawImage(mediumTree2, 123, 68, 20);
                } 
                else if(treeOffset < 15)
                    g1.drawImage(mediumTree2, 128, 75, 20);
            } 
            else if(difficulty == 2)
            {
                if(treeOffset < 5)
                {
                    g1.drawImage(difficultTree1,  8, 59, 20);
                    g1.drawImage(difficultTree2, -16, 59, 20);
                    g1.drawImage(difficultTree1, -2, 67, 20);
                } 
                else if(treeOffset < 10)
                {
                    g1.drawImage(difficultTree1,  -5, 71, 20);
                    g1.drawImage(difficultTree2, -18, 64, 20);
                } 
                else if(treeOffset < 17)
                    g1.drawImage(difficultTree2, -20, 66, 20);
                if(treeOffset < 5)
                {
                    g1.drawImage(difficultTree1,  95, 51, 20);
                    g1.drawImage(difficultTree2, 106, 52, 20);
                } 
                else if(treeOffset < 10)
                {
                    g1.drawImage(difficultTree1, 101, 64, 20);
                    g1.drawImage(difficultTree2, 123, 68, 20);
                } 
                else if(treeOffset < 17)
                    g1.drawImage(difficultTree2, 128, 75, 20);
            }
            // Drawn after the road and trees so the preview image sits on top. The clip is then
            // reset.
            g1.drawImage(levelPreview, 49, 78,  20);
            g1.setClip(0, 0, midlet.width, midlet.height);
            
            try
            {
                if(arrowLeft == null)
                    arrowLeft = Image.createImage("/arrL.png");
                if(arrowRight == null)
                    arrowRight = Image.createImage("/arrR.png");
            }
            catch(Exception e) { }
            // The left arrow is anchored TOP|LEFT and the right arrow TOP|RIGHT (anchor 24), so
            // both hug the screen edges at mid-height.
            g1.drawImage(arrowLeft, 4, midlet.height / 2, 20);
            g1.drawImage(arrowRight, midlet.width-3, midlet.height / 2,24);
            // midlet.width - midlet.width and verticalOffset are both 0, so this clip is the full
            // screen.
            g1.setClip((midlet.width - midlet.width) / 2, verticalOffset(), midlet.width, midlet.height );
            repaint();
            return;
            
        // Top scores
        case 22:
            System.out.println("------------------Constants.SCOREFRAME------------------------");
            clearScreen(g1);
            try
            {
                if(menuImage == null)
                    menuImage = Image.createImage("/menu.png");
            }
            catch(Exception e) { }
            g1.drawImage(menuImage, 0, 0, 20);
            g1.setColor(52326);
            g1.drawRect(10, 30, midlet.width - 20, 108);
            g1.fillRect(10, 45, midlet.width - 20, 1);
         
            drawText(g1, "TOP SCORE", midlet.width/2, 39,3);
            for(int j = 0; j < 5; j++)
            {    
            	String scoreLine;
            	// A score of 0 marks an empty slot and is shown as a row of dashes.
            	if(topScores[j] == 0)
                    scoreLine = "-----";
                else
                    scoreLine = String.valueOf(topScores[j]); 
            	drawText(g1, scoreLine, midlet.width/2, 56 + j * 15, 3);
            }
            // Anchor 40 is BOTTOM|RIGHT, which places the Back label in the lower-right corner,
            // where the right soft key returns.
            drawText(g1, Texts.BACK, midlet.width - 4, midlet.height - 2,40);
            repaint();
            return;
            
        case 23:
            System.out.println("---------------Constants.HELPFRAME------------------------");
            clearScreen(g1);
            // Incremented before drawing, so the first frame after opening uses a tickCounter of 1
            // and the first scroll step comes at tick 13.
            tickCounter++;
            try
            {
                if(menuImage == null)
                    menuImage = Image.createImage("/menu.png");
            }
            catch(Exception e) { }
            g1.drawImage(menuImage, centerX,centerY, 3);
            // Help lines start at y 50 and are 13 pixels apart, and the text moves up one pixel
            // per frame.
            drawScrollingText(g1, Texts.HELP_LINES, 50, 13);
            drawText(g1, Texts.BACK, midlet.width - 4, midlet.height - 2,40);
            repaint();
            return;
            
        // Level complete / transition to next stage
        case 204:
        	g1.setColor(0);
        	g1.fillRect(0, 0, midlet.width, midlet.height);
            if(nextStageImage == null){
                try
                {
                    nextStageImage = Image.createImage("/nextstage.png");
                }
                catch(Exception e) { }
            }
            g1.setColor(0);
            g1.drawImage(nextStageImage, midlet.width/2, midlet.height / 2, 3);
            // The engine's motion is zeroed on every frame here, so the stopped race cannot move
            // while the transition is shown.
            game.engine.speed = 0;
            game.engine.distance = 0;
            game.engine.acceleration = 0;
            
            // Progress bar, then start the next stage
            if(advancing)
            {
                // progress advances only on even ticks, so the 20-step bar takes about 40 paints
                // to fill.
                if(tick % 2 == 0)
                    progress++;
                
                if(progress <= 20)
                {
                    g1.setColor(255, 241, 0);
                    g1.drawRect(66, 240, 106, 8);
                    g1.setColor(255, 199, 0);
                    g1.fillRect(67, 241, progress * 5, 7);
                    game.engine.turn = 0;
                }
                else
                {
                    // The next stage is loaded, which relies on difficulty having been raised by
                    // FIRE. Engine counters and the race flags are reset before startGame switches
                    // to state 10.
                    game.engine.loadLevel();
                    game.engine.resetPlayer();
                    progress = 0;
                    stageStarted = false;
                    game.engine.lapTime = 0;
                    game.engine.scroll = 0;
                    game.engine.distance = 0;
                    game.engine.obstacleCount = 0;
                    game.engine.ready = true;
                    game.engine.crashed = false;
                    GMIDlet.raceState.finished = false;
                    nextStageImage = null;
                    advancing = false;
                    // Clearing advancing and stageStarted first means the next stage-complete
                    // screen waits for a new FIRE press.
                    startGame();
                }
            }
            repaint();
            return;

        // Save score prompt
        case 200:
            clearScreen(g1);
            try
            {
                if(menuImage == null)
                    menuImage = Image.createImage("/menu.png");
            }
            catch(Exception e) { }
            g1.drawImage(menuImage, 0, 0, 20);
            for(int i = 0; i < Texts.SAVE_SCORE_LINES.length; i++)
            {
            	drawText(g1, Texts.SAVE_SCORE_LINES[i], midlet.width/2, 40 + i*12, 3);
            }
            
            // Anchor 36 is BOTTOM|LEFT. The left soft key (No) returns to the menu, and the right
            // soft key (Yes) opens name entry.
            drawText(g1, Texts.NO, 4,  midlet.height - 2, 36);
            drawText(g1, Texts.YES, midlet.width - 4,  midlet.height - 2, 40);
            repaint();
            return;
            
        case 201:
            try
            {
                // About scrolls 12 pixels per line, starting at y 60.
                tickCounter++;
                if(menuImage == null)
                    menuImage = Image.createImage("/menu.png");
            }
            catch(Exception e) { }
            g1.drawImage(menuImage, 0, 0, 20);
            drawScrollingText(g1, Texts.ABOUT_LINES, 60, 12);
            drawText(g1, Texts.BACK, midlet.width - 4, midlet.height - 2,40);

            repaint();
            // break reaches the end of paint just as a return would; repaint above keeps the text
            // moving.
            break;
            
        case 202:
            try
            {
                if(menuImage == null)
                    menuImage = Image.createImage("/menu.png");
            }
            catch(Exception e) { }
           g1.drawImage(menuImage,0,0,20);
           for (int index=0; index<Texts.INFO_LINES.length;index++){
	            
	            // Info lines are centred 16 pixels apart starting at y 50, because 100 - 50 = 50.
	            drawText(g1, Texts.INFO_LINES[index], (midlet.width/2), (100+(index*16))-50,3);
               }
              drawText(g1, Texts.SELECT, 4,  midlet.height - 2, 36);
              drawText(g1, Texts.BACK, midlet.width - 4,  midlet.height - 2, 40);
            return;
        
        // Gameplay screen
        case 10:
        	// Unlock the chosen level and draw the race
            if(difficulty == 1)
                GMIDlet.records.nameEntry.mediumUnlocked = 1;
            if(difficulty == 2)
                GMIDlet.records.nameEntry.difficultUnlocked = 1;
            // startGame does not set inGame, so this state draws nothing until inGame is true. The
            // engine does all the drawing and the race loop.
            if(game != null && inGame){
                game.engine.draw(g1);
                return;
            }
            break;
        
        // Pause menu
        case 116:
            clearScreen(g1);
            try
            {
                if(menuImage == null)
                    menuImage = Image.createImage("/menu.png");
                if(menuButtonOff == null)
                    menuButtonOff = Image.createImage("/menu_btn0.png");
                if(menuButtonOn == null)
                    menuButtonOn = Image.createImage("/menu_btn1.png");
            }
            catch(Exception e) { }
            g1.drawImage(menuImage, 0, 0, 20);
            menuTop = 110;
		    menuTop += verticalOffset();
            // Pause items are 20 pixels apart. The highlight is drawn 2 pixels below the text
            // centre, at y 42 + 20 * index.
            for(int index=0; index<Texts.PAUSE_ITEMS.length;index++)
		       {
	            if (menuIndex==index){
	            g1.drawImage(menuButtonOn,midlet.width/2,42+(index*20),3);
	            }
	            drawText(g1, Texts.PAUSE_ITEMS[index], midlet.width/2,40+ (index*20),3);
           }
           return;
        
        // Game over screen
        case 14:
            System.out.println("------------------gameover----------------");
            // The image is chosen once and cached until the summary screen clears it. won is only
            // read in this class.
            if(gameOverImage == null)
                try
                {
                    // The win image needs difficulty 2. The loss path of onGameOver resets
                    // difficulty to 0 via abortGame, but won is false there anyway.
                    if(difficulty == 2 && won)
                        gameOverImage = Image.createImage("/go_win.png");
                    else
                        gameOverImage = Image.createImage("/gameover.png");
                }
                catch(Exception e) { }
            g1.setClip(0, 0, screenWidth, screenHeight);
            g1.drawImage(gameOverImage, centerX,centerY, 3);
            g1.setColor(0);
            g1.fillRect(0, midlet.height - 20, midlet.width, 20);
            // Anchor 17 is TOP|HCENTER. No repaint follows, so this screen waits for FIRE.
            GMIDlet.font.drawString(g1, "press OK", midlet.width/2, midlet.height - 15,17);
            return;
            
     // Game summary screen when game over
     case 15:
         System.out.println("------------Constants.GAMESAMARY-----------------");
         // Clearing the cached image makes the next game over choose between the win and loss
         // images again.
         if(gameOverImage != null)
         	gameOverImage = null;
         // After a loss, abortGame has dropped the game, so a new one is made here before its
         // engine is cleared.
         if(game == null){
             game = new Game(midlet, this);
         }
         game.engine.clear();
         clearScreen(g1);
         try {
             if(menuImage == null)
                 menuImage = Image.createImage("/menu.png");
         }
         catch(Exception ex){  }
         g1.drawImage(menuImage,centerX,centerY, 3);
         drawText(g1, Texts.SUMMARY_TITLE,midlet.width/2,39, 3);
         g1.setColor(72, 72, 72);
         g1.fillRect(4, 59,120,62);
         drawText(g1, Texts.TIME_LABEL,10,59,20);
         drawText(g1, elapsedText, 88,59,20);
         drawText(g1, Texts.SCORE_LABEL, 10,99,20);
         drawText(g1, scoreText, 88,99,20);
         GMIDlet.font.drawString(g1, Texts.MENU, 4, midlet.height - 2,36);
         GMIDlet.font.drawString(g1, Texts.NEXT,midlet.width - 4, midlet.height - 2,40);
         repaint();
         return;
         
        // Start the race if the chosen level is unlocked
        case 20:
            // Easy is always allowed; medium and difficult need their flags. If the level is still
            // locked, the state stays 20 and keeps repainting.
            if(difficulty == 0 || (difficulty == 1 && GMIDlet.records.nameEntry.mediumUnlocked == 1)
                    || (difficulty == 2 && GMIDlet.records.nameEntry.difficultUnlocked == 1))
            {
                startGame();
                game.engine.distance = 0;
                progress = 0;
            }
            repaint();
            return;

        // Ask whether to play with sound
        case 122:
            g1.setColor(255, 255, 255);
            g1.fillRect(0, 0, midlet.width, midlet.height);
            if(soundImage == null)
            {
                try
                {
                    soundImage = Image.createImage("/sound.png");
                }
                catch(Exception e) { }
            }
            g1.drawImage(soundImage, midlet.width/2, midlet.height/2, 3);
            g1.setColor(0);
            // A black strip the height of one font line sits behind the soft-key labels. The
            // labels are anchored to the bottom corners: Yes on the left, No on the right.
            g1.fillRect(0, midlet.height - GMIDlet.font.getHeight(), midlet.width, GMIDlet.font.getHeight());
            drawText(g1, Texts.YES, 4, midlet.height, 36);
            drawText(g1, Texts.NO, midlet.width - 4, midlet.height, 40);
            return;

        default:
            break;
        }
    }
    
    
    /**
     * Key dispatch order: any key skips the intro; during a race every key goes to game. Otherwise
     * the key is matched by digit or game action to UP, DOWN, FIRE, LEFT or RIGHT, and then to the
     * soft keys -6/KEY_STAR and -7/KEY_POUND.
     */
    protected final void keyPressed(int keyCode){
        // Skip intro
        if(screenState == 99){
            // System.gc is requested while moving from the intro to the main menu, with item 0
            // highlighted.
            screenState = 0;
            System.gc();
            repaint();
            return;
        }
        
        // Because this returns, the soft-key branch for state 10 below runs only when inGame is
        // false or game is null.
        if(inGame && game != null){
            game.keyPressed(keyCode);
            return;
            } 
            if(keyCode == KEY_NUM2 || getGameAction(keyCode) == UP){
                if(!inGame){
                    if(screenState >= 0 && screenState < 7){
                        if(screenState > 0){
                            screenState--;
                  
                        }else if(screenState == 0){
                            // UP from the first item wraps to the last, so with seven items it
                            // goes from 0 to 6.
                            screenState = Texts.MENU_ITEMS.length - 1;
                        }
                    }else if(screenState == 116){
                        // For menuIndex 0 to 3, UP subtracts one, and 0 wraps to 3.
                        if(menuIndex >= 0 && menuIndex <= 3){
                            if(menuIndex != -1){
                                menuIndex--;
                            }
                            if(menuIndex == -1){
                                menuIndex = 3;
                            }
                        } 
                    }
                }
              repaint();
              return;
              
              }else if(keyCode == KEY_NUM8 || getGameAction(keyCode) == DOWN){
                  if(!inGame){
                    if(screenState >= 0 && screenState < 7){
                        if(screenState < Texts.MENU_ITEMS.length -1){
                            screenState++;      
                        }else{
                            screenState = 0; 
                        }    
                    }else if(screenState == 116){
                        if(menuIndex >= 0 && menuIndex <= 3){
                            if(menuIndex != -4){
                                menuIndex++;
                            }  
                        if(menuIndex == 4){
                            menuIndex = 0;
                        }                
                        }                 
                    }
                }
             repaint();
             return;
            
            }else if(keyCode == KEY_NUM5 || getGameAction(keyCode) == FIRE){
                if(screenState == 0){
                    screenState = 21;
                    tickCounter = 0;
                    repaint();
                }else if(screenState == 1){
                    screenState = 23;
                    tickCounter = 0;
                    // Help and about both reset tickCounter, messageIndex and the seven-line
                    // window, so their text always scrolls in from the start.
                    messageIndex = 0;
                    messages = (new String[] {
                        "", "", "", "", "" ,"", ""
                    });
                    repaint();
                } else if(screenState == 2){
                    // The Sound item toggles music at once. Its label is updated on the next paint
                    // of state 2.
                    if(soundOn){
                        soundOn = false;
                        stopMusic();
                    } else{
                        soundOn = true;
                        startMusic();
                    }
                    repaint();     
                }else if(screenState == 3){
                    screenState = 22;
                    repaint();
                }else if(screenState == 4){
                    screenState = 202;
                    repaint();
                }else if(screenState == 5){
                    screenState = 201;
                    messageIndex = 0;
                    messages = (new String[] {
                        "", "", "", "", "" ,"", ""
                    });
                    tickCounter = 0;
                    repaint();
                }else if(screenState == 6){
                    // Exit asks the MIDlet to destroy itself and then notifies the platform that
                    // it has finished.
                    midlet.destroyApp(true);
                    midlet.notifyDestroyed();
                }else if(screenState == 14){
                    // The score is handed to RecordData and name entry is prepared before the
                    // summary screen is shown.
                    RecordData.lastScore = score;
                    GMIDlet.records.nameEntry.prepare();
                    screenState = 15;
                    repaint();
                } else if(screenState == 25){
                    midlet.destroyApp(true);
                    midlet.notifyDestroyed();
                } else if(screenState == 21){
                    // A locked level keeps the preview open. Otherwise the preview's images are
                    // released before the race-start state loads the level.
                    if((difficulty == 1 && GMIDlet.records.nameEntry.mediumUnlocked == 0) || 
                        (difficulty == 2 && GMIDlet.records.nameEntry.difficultUnlocked == 0))
                    {
                        screenState = 21;
                    } else{
                        releaseImages();
                        screenState = 20;
                    }
                    repaint();
                } else if(screenState == 12){
                    // The score is read before exitGame destroys and drops the game.
                    score = game.getScore();
                    exitGame();
                    inGame = false;
                    repaint();
                } else if(screenState == 204){
                    // The difficulty is raised before advancing takes effect, so state 204 loads
                    // the next level on a later frame.
                    advancing = true;
                    if(difficulty < 2 && !stageStarted){
                        difficulty++;
                        stageStarted = true;
                    }
                } else if(screenState == 116){
                    // Resume releases the menu images, which the next menu reloads, restarts music
                    // if enabled, and hands input back to the race.
                    if(menuIndex == 0){
                        releaseImages();
                        
                        if(soundOn){
                            startMusic();
                        }
                        resumePending = false;
                        inGame = true;
                        screenState = 10;
                    }else if(menuIndex ==1){
                        
                        // Menu item 1 ends the race and goes back to the level preview; abortGame
                        // also resets difficulty to 0.
                        game.engine.clear();
                        abortGame();
                        if(soundOn){
                            startMusic();
                        }
                        screenState = 21;
                        
                        
                    }else if(menuIndex == 2){
                        game.engine.clear();
                        abortGame();
                        if(soundOn){
                            startMusic();
                        }
                        screenState = 0;
                        
                     }else if(menuIndex == 3){
                         // abortGame runs before the MIDlet is destroyed, so the game is torn down
                         // first.
                         abortGame();
                        midlet.destroyApp(true);
                        midlet.notifyDestroyed();
                        
                     }
                    // Every pause selection leaves the pause cursor back on the first item for the
                    // next pause.
                    menuIndex =0;

                    repaint();
                }
                return;
            }else if(keyCode == KEY_NUM4 || getGameAction(keyCode) == LEFT){
                if(!inGame){
                    // Volume can be changed only while the Sound item is highlighted and sound is
                    // on. Going from 4 down to 3 sets the level from 80 to 60.
                    if(screenState == 2 && soundOn && volumeLevel > 0)
                    {
                        volumeLevel--;
                        if (volumeControl != null)
                            volumeControl.setLevel(volumeLevel * 20);
                    }
                    // LEFT on the preview cycles difficulty 2 → 1 → 0 → 2, passing briefly through
                    // -1 before it wraps.
                    if(screenState == 21){
                        if(difficulty != -1){
                            difficulty--;
                        }
                        if(difficulty == -1){
                            difficulty = 2;
                        }
                    }
                }
                
                repaint();
                return;
            }else if(keyCode == KEY_NUM6 ||getGameAction(keyCode) == RIGHT)
            {
                if(!inGame)
                {
                    if(screenState == 2 && soundOn && volumeLevel < 5)
                    {
                        volumeLevel++;
                        if (volumeControl != null)
                            volumeControl.setLevel(volumeLevel * 20);
                    }
                    // RIGHT cycles difficulty 0 → 1 → 2 → 0, passing briefly through 3 before it
                    // wraps.
                    if(screenState == 21)
                    {
                        if(difficulty != 3)
                            difficulty++;
                        if(difficulty == 3)
                            difficulty = 0;
                    }
                }
                repaint();
                return;
            } else if(keyCode == -6 || keyCode == KEY_STAR){
                // Left soft key
                if(screenState == 202){
                    // From the info screen, the left soft key shows GMIDlet.infoScreen with mode 1
                    // in place of this canvas.
                    GMIDlet.infoScreen.mode = 1;
                    GMIDlet.display.setCurrent(GMIDlet.infoScreen);
                    return;
                }
                
                // Choosing Yes sets the sound flag and label; music starts when the intro screen
                // paints.
                if(screenState == 122){
                    soundOn = true;
                    Texts.MENU_ITEMS[2] = "Sound On";
                    screenState = 99;
                    repaint(); 
                }else if(screenState == 15){
                    screenState = 0;
                    repaint();
                }else if(screenState == 200){
                    screenState = 0;
                    inGame = false;
                    repaint();
           
                }
            } else if(keyCode == -7 || keyCode == KEY_POUND){
                // Right soft key
                if(screenState == 10){
                    showPauseMenu();
                }else if(screenState == 122){
                    soundOn = false;
                    Texts.MENU_ITEMS[2] = "Sound Off";
                    screenState = 99;
                    repaint();
                } else if(screenState == 200){
                    // Yes on the save prompt hands the score to name entry and shows that screen
                    // in place of this canvas.
                    RecordData.lastScore = score;
                    GMIDlet.records.nameEntry.prepare();
                    GMIDlet.display.setCurrent(GMIDlet.records.nameEntry);
                    repaint();
                } else if(screenState == 12){
                    screenState = 0;
                    repaint();
                } else if(screenState == 22){ 
                    // Back keys return to the main menu with the item that opened the screen
                    // highlighted: scores to 3, about to 5, help to 1, preview to 0 and info to 4.
                    screenState = 3;
                    repaint();
                }else if(screenState == 201){
                    screenState = 5;
                    repaint();
                } else if(screenState == 23){
                    screenState = 1;
                    repaint();
                }else if(screenState == 21){
                	screenState = 0; 
                    repaint();
                }else if(screenState == 15){
                	// The right soft key on the summary (Next) leads to the save-score prompt; the
                	// left soft key (Menu) returns to the main menu.
                	screenState = 200;
                    repaint();
                } else if(screenState == 25){
                	screenState = 6;
                    repaint();
                } else if(screenState == 202){
                	screenState = 4;
                    repaint();
                }
            }
        }

    
    /**
     * Releases matter only during a race; otherwise they are ignored.
     */
    protected final void keyReleased(int keyCode)
    {
        if(inGame && game != null)
        {
            game.keyReleased(keyCode);
            return;
        }
    }

    /**
     * Auto-repeat is forwarded the same way, so holding a key outside a race has no repeated
     * effect.
     */
    protected final void keyRepeated(int keyCode)
    {
        if(inGame && game != null)
        {
            game.keyRepeated(keyCode);
            return;
        }
    }

    /**
     * Music stops whenever the canvas is hidden with sound on, but only a hide during state 10
     * marks the race to be interrupted.
     */
    public final void hideNotify()
    {
        if(soundOn)
            stopMusic();
        if(screenState == 10)
            pausedByHide = true;
    }

    // Resume semantics: restore to main menu state after pause
    public final void showNotify()
    {
        // A race hidden mid-play comes back to the main menu rather than the pause menu. game is
        // kept, and Play reuses it through startGame.
        if(pausedByHide)
        {
            resumePending = true;
            pausedByHide = false;
            inGame = false;
            screenState = 0;
        }
        repaint();
    }

    /**
     * Ends the race and resets difficulty to 0. If destroy throws, the catch skips the lines after
     * it, so game and difficulty stay unchanged.
     */
    private void exitGame()
    {
        try
        {
            resumePending = false;
            inGame = false;
            if(game != null)
                game.destroy();
            game = null;
            difficulty = 0;
        }
        catch(Exception ex) { }
    }
   
    /**
     * Reuses the existing game if there is one, starts it, matches the music to soundOn and
     * switches to the race state. It leaves inGame unchanged.
     */
    private void startGame(){
        if(game == null){
            game = new Game(midlet, this);
        }
        game.start();
        if (soundOn == false) {
            stopMusic();
        } else {
            startMusic();
        }
        screenState = 10;
       
    }
    
    /**
     * Every label goes through GMIDlet.font; the anchor follows the Graphics constants, for
     * example 3 for centred and 40 for bottom-right.
     */
    private static void drawText(Graphics g, String s, int x, int y,int anchor )
    {
       GMIDlet.font.drawString(g, s, x, y, anchor);
    }

    /**
     * The clip is reset first so the black fill covers the whole screen, even after a screen that
     * clipped to the preview window.
     */
    private void clearScreen(Graphics g)
    {
        g.setClip(0, 0, midlet.width, midlet.height);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, midlet.width, midlet.height);
    }

    // Pauses the race and shows the pause menu
    public final void showPauseMenu()
    {
        // Music stops, input leaves the race, and the pause menu (state 116) waits for a
        // selection.
        if(soundOn)
            stopMusic();
        screenState = 116;
        inGame = false;
        resumePending = true;
        repaint();
    }

    // Called when a race ends: moves on to the next stage or shows game over
    public final void onGameOver(String timeTaken, String finalScore){
        
    	
        System.out.println("-------------------gameover ---FUN----------------------");
       if(music != null)
       {
    	   stopMusic();
       }
    
       // The strings are stored as given for the summary screen. If the score text is not a valid
       // integer, the previous score is kept.
       elapsedText  = timeTaken; 
       scoreText = finalScore; 
       
       try{
    	   score = Integer.parseInt(scoreText);
       }
       catch (Exception e){
    	   
       }
       // Winning on easy or medium leads to the next-stage screen with the game kept. Winning on
       // difficult shows the win image on game over. A loss marks the game lost and then drops it
       // through abortGame.
       if(won) {
           if(difficulty != 2){
        	   screenState = 204;
               progress = 0;
               game.engine.bonus = 0;
               game.engine.distance = 0;
               inGame = false;
           }else{
               screenState = 14;
               progress = 0;
               game.engine.bonus = 0;
               inGame    = false;
               resumePending = false;
               game.engine.speed = 0;
               game.engine.distance = 0;
           }
       } else {
    	   // lost is set before abortGame destroys the game.
    	   game.lost = true;
          screenState = 14;
          progress = 0;
          inGame = false;
          abortGame();
       }
        repaint(); 
    }
    
    // Ends the current game and releases it
    private void abortGame()
    {
        // Performs the same steps as exitGame: clears the race flags, destroys and drops the game,
        // and resets difficulty to 0, with failures swallowed.
        try
        {
            resumePending = false;
            inGame = false;
            if(game != null)
                game.destroy();
            game = null;
            difficulty = 0;
        }
        catch(Exception ex) { }
    }

    /**
     * Every layout calculation in this class goes through these, so they report the MIDlet's size
     * rather than the Canvas's own.
     */
    public final int getWidth()
    {
        return midlet.width;
    }

    public final int getHeight()
    {
        return midlet.height;
    }
    

    public final int getScreenWidth()
    {
        return midlet.width;
    }

    public final int getScreenHeight()
    {
        return midlet.height;
    }

    /**
     * Subtracting the height from itself makes this always 0.
     */
    private int verticalOffset()
    {
        return (midlet.height- midlet.height)/2;
    }

    /**
     * On every speed-th tick, the seven-line window shifts up one slot and the next line, or a
     * blank once the lines run out, enters at the bottom. Between shifts, each line moves up one
     * pixel per tick.
     */
    private void drawScrollingText(Graphics g, String lines[], int y, int speed)
    {
    	 System.out.println("m==" + tickCounter + "m%lh=" + tickCounter % speed);
        if(tickCounter % speed == 0)
       {
            for(int i = 0; i < messages.length-1; i++)
                messages[i] = messages[i+1];
    
            if(messageIndex < lines.length)
                messages[messages.length-1] = lines[messageIndex];
         else
                messages[messages.length-1] = "";
            messageIndex++;
            // After the last line, three blanks are pushed for indices lines.length to
            // lines.length + 2, and then the text repeats from index 0.
            if(messageIndex == lines.length + 3)
                messageIndex = 0;
        }
        for(int i = 0; i < messages.length; i++)
        {
            GMIDlet.font.drawString(g, messages[i], screenWidth/2, y - tickCounter % speed + speed * i,3);
        }
    }

    /**
     * Drops the references to every screen image and asks for garbage collection. Each screen
     * reloads what it needs through its own null checks; loading and intro are never reloaded,
     * since those states are not revisited.
     */
    private void releaseImages()
    {
        if(loadingImage != null)
            loadingImage = null;
        if(introImage != null)
            introImage = null;
        if(menuImage != null)
            menuImage = null;
        if(arrowLeft != null)
            arrowLeft = null;
        if(arrowRight != null)
            arrowRight = null;
        if(menuButtonOff != null)
            menuButtonOff = null;
        if(menuButtonOn != null)
            menuButtonOn = null;
        if(easyBg1 != null)
            easyBg1 = null;
        if(mediumBg1 != null)
            mediumBg1 = null;
        if(difficultBg1 != null)
            difficultBg1 = null;
        if(easyBg2 != null)
            easyBg2 = null;
        if(mediumBg2 != null)
            mediumBg2 = null;
        if(difficultBg2 != null)
        	difficultBg2 = null;
        if(easyTree1 != null)
            easyTree1 = null;
        if(mediumTree1 != null)
            mediumTree1 = null;
        if(difficultTree1 != null)
            difficultTree1 = null;
        if(easyTree2 != null)
            easyTree2 = null;
        if(mediumTree2 != null)
            mediumTree2 = null;
        if(difficultTree2 != null)
            difficultTree2 = null;
        if(nextStageImage != null)
            nextStageImage = null;
        if(levelPreview != null)
            levelPreview = null;
        System.gc();
    }
  
}
