/*
 * Runs the kitten's running minigame on a full-screen canvas. A background thread started by
 * startGame moves the game forward one tick per cycle: speed, distance, scrolling grass, obstacle
 * positions, collisions and the hit-message countdown. After each tick it repaints, and paint
 * draws whichever screen matches the current state. Key presses start the run, set the jump and
 * duck flags that checkCollisions reads, and on the left soft key give the results to the pet and
 * return to the menu. loadResources must run before startGame, because building the obstacle row
 * reads the obstacle image widths.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This is the exercise minigame, where the pet runs through a horizontally scrolling
 * level, jumping hurdles, ducking under tunnels and getting faster until the target distance
 * is reached. Every hit slows the pet down and lowers the result.
 */
public final class StrengthGameCanvas extends Canvas implements Runnable {

    /**
     * Used only in keyPressed, to hand control back to the menu through enterMenu.
     */
    private MobilePet           midlet                      = null;
    private ResourceLibrary     resources                   = null;       

    /**
     * Checked for running shoes in resetGame, and credited with exercise and money when the player
     * leaves the results screen.
     */
    private Pet                 pet                         = null;
    /**
     * Optional animated backdrop. When it is null, drawBackground fills the screen with a flat sky
     * colour instead. It is updated on every other running tick.
     */
    public Backdrop             background                  = null;

    /*
     *Text messages:
     */
    private String              introText                   = "Make your kitten grow big and strong, help him run home while avoiding the hurdles. Press \'Up\' to jump and \'Down\' to duck.\n\nPress Any Key To Start";
    
    /**
     * Graphics:
     */
    private Image               panelImage                  ;
    private Image               greenUpImage                ;    
    private Image               redUpImage                  ;    
    private Image               grassImage0                 ;
    private Image               grassImage1                 ;
    private Image               runSpriteImage              ;
    private Image               crawlSpriteImage            ;
    private Image               moneyImage                  ;
    private Image               gradientImage               ;
    private Image               pointerImage                ;
    private Image               powerBarImage               ;
    private Image               positiveMsgImage            ;
    private Image               negativeMsgImage            ;

    /**
     * Animation Frames:
     */
    private int                 runFrame                    = 0;
    /**
     * Size of one frame of the run sprite sheet, whose frames are stacked vertically. runWidth
     * also sets the width of the collision box in checkCollisions.
     */
    private int                 runWidth                    = 61;
    private int                 runHeight                   = 53;
    /**
     * Size of one frame of the two-frame crawl sprite sheet, stacked vertically like the run
     * sheet.
     */
    private int                 crawlHeight                 = 38;
    private int                 crawlWidth                  = 63;
    /**
     * A value of -1 means the kitten is on the ground. Pressing Up sets it to jumpDuration, and it
     * counts down by one on every other tick. Hurdles only cost a penalty while it is exactly -1.
     */
    private int                 jumpTimer                   = -1;
    /**
     * Start value for jumpTimer. It is shortened as speed rises, so jumps get quicker at higher
     * speeds.
     */
    private int                 jumpDuration                = 10;
    private boolean             ducking                     = false;
    private int                 crawlFrame                  = 0;

    /**
     * General Parameters:
     */
    private int                 kittenX                     = 15;
    /**
     * Distance units added per tick. It grows by one each tick up to maxSpeed, and a hit sets it
     * to zero, or halves it with running shoes.
     */
    private int                 speed                       = 0;
    private int                 maxSpeed                    = 500;
    private int                 distance                    = 0;
    /**
     * With no hits, distance after n ticks is 1+2+...+n. That passes 100000 at n = 447 (447*448/2
     * = 100128), so a clean run lasts about 447 ticks, well below maxSpeed.
     */
    private int                 targetDistance              = 100000;
    private int                 money                       = 0;
    /**
     * Number of hits taken. It decides the performance text, the money reward and the workout
     * value given to the pet.
     */
    private int                 penalties                   = 0;
    private int                 screenWidth                 ;
    private int                 screenHeight                ;
    
    /*
     * Timing parameters:
     */
    private Thread              gameThread                  = null;
    /**
     * Counts running ticks only. Its odd values pace the sprite animation, the backdrop and the
     * jump countdown.
     */
    private int                 tick                        = 0;                 

    /*
     * Game State
     */
    private int                 STATE_READY                 = 0;
    private int                 STATE_RUNNING               = 1;
    private int                 STATE_OVER                  = 2;    
      
    private int                 state                       = STATE_READY;
    
    /*
     * Parallax parameters:
     */
    private int                 backStep                    = -3;
    private int                 frontStep                   = -5;
    private int                 backTimer                   = 0;
    private int                 frontTimer                  = 0;
    private int                 backOffset                  = 0;
    private int                 frontOffset                 = 0;
    /**
     * Goes from 0 down to -screenWidth and wraps, changing on every other tick.
     */
    private int                 scrollOffset                = 0;

    /*
     * Obstacles: 
     * Obstacles are generated randomly.
     * For every obstacle there are 2 values, the x position, and the type of
     * obstacle (list of types described in obstacleImages)
     */
    private int                 obstacleCount               = 1000;
    private int                 obstacles[][]               ;
    private Image               obstacleImages[]            = new Image[2];  // 0 = hurdle, 1 = Tunnel

    /**
     * Ticks left for the hit message. While the message shows, showNegativeMsg blocks more
     * penalties.
     */
    private int                 hitFlashFrames              = 0;   // Message displays when hit
    private int                 messageIndex                = 0;
    private boolean             showPositiveMsg             = false;
    private boolean             showNegativeMsg             = false;
    /**
     * Each hit shows its message for 15 ticks. Since every cycle lasts at least 50 ms, that is at
     * least 750 ms, during which no other hit counts.
     */
    private int                 hitFlashDuration            = 15;
    /**
     * Set in resetGame from the pet's inventory. It softens hits and halves the final penalty
     * count.
     */
    private boolean             hasRunningShoes             = false;    
    
    
    /**
     * System Definitions:
     */
    public StrengthGameCanvas( MobilePet midlet, Pet pet, ResourceLibrary resources) {
        // Full-screen mode is switched on before the size is read, so getWidth and getHeight
        // report the full-screen canvas.
        setFullScreenMode(true);

        this.midlet                                         = midlet;
        this.resources                                      = resources;        
        this.pet                                            = pet;
        
        // Get the screen dimentsions:
        screenWidth                                         = getWidth();
        screenHeight                                        = getHeight();

    } // End StrengthGameCanvas()




    /**
     * System Methods:
     */

    /*
     * Load resources:
     * 
     * Instead of logging each resource being loaded, only the start and the end of loading are logged
     */    
    public final void loadResources() {     if (resources.debugLog) resources.log("StrengthGameCanvas.loadResources()",true);        
        // Load the plain images:
        grassImage0                                         = ResourceLibrary.loadImage("/games/train/grass0.png");
        grassImage1                                         = ResourceLibrary.loadImage("/games/train/grass1.png");
        gradientImage                                       = ResourceLibrary.loadImage("/games/train/grad.png");
        runSpriteImage                                      = ResourceLibrary.loadImage("/games/train/dogrun.png");
        crawlSpriteImage                                    = ResourceLibrary.loadImage("/games/train/dogcrawl.png");
        obstacleImages[0]                                   = ResourceLibrary.loadImage("/games/train/hurdle.png");
        obstacleImages[1]                                   = ResourceLibrary.loadImage("/games/train/tunnel.png");
        panelImage                                          = ResourceLibrary.loadImage("/game_panel.png");
        powerBarImage                                       = ResourceLibrary.loadImage("/games/train/powerbar.png");        
        pointerImage                                        = ResourceLibrary.loadImage("/games/train/pointer.png");
        greenUpImage                                        = ResourceLibrary.loadImage("/games/green_up.png");        
        ResourceLibrary.loadImage("/games/green_down.png");                
        redUpImage                                          = ResourceLibrary.loadImage("/games/red_up.png");
        ResourceLibrary.loadImage("/games/red_down.png");                                
        moneyImage                                          = ResourceLibrary.loadImage("/money.png");
        positiveMsgImage                                    = ResourceLibrary.loadImage("/games/positive_msgs.png");        
        negativeMsgImage                                    = ResourceLibrary.loadImage("/games/negative_msgs.png");                
    
   if (resources.debugLog) resources.log("StrengthGameCanvas.loadResources(): Resources loaded.",true);
        
    }

    /*
     * Purge the resources by nulling references to them and then calling the garbage collector
     */
    public final void purgeResources() {    if (resources.debugLog) resources.log("StrengthGameCanvas.purgeResources()",true);
        // Clearing gameThread also ends a running game loop at its next check.
        gameThread                                          = null;
        gradientImage                                       = null;
        grassImage1                                         = null;           
        grassImage0                                         = null;        
        crawlSpriteImage                                    = null;
        runSpriteImage                                      = null;
        obstacleImages[0]                                   = obstacleImages[1] = null;
        pointerImage                                        = null;
        powerBarImage                                       = null;
        negativeMsgImage                                    = null;
        positiveMsgImage                                    = null;
        panelImage                                          = null;
        greenUpImage                                        = null;        
        redUpImage                                          = null;                
        moneyImage                                          = null;        
        // Garbage collection is only asked for when the resource library's gcOnTick flag is set.
        if (resources.gcOnTick) System.gc();
    
if (resources.debugLog) resources.log("StrengthGameCanvas.purgeResources(): Resources purged.",true);    
    }

    /*
     * Some methods will need to use the loadResources and purge Resources methods on a persistent basis,
     * a boolean state value can be read bo those classes to determine if the resources are loaded or purged
     */
    public final boolean isResourcesPurged() { 
        // grassImage0 serves as the marker: loadResources sets it and purgeResources clears it.
        if (grassImage0==null)
            return true;
        else
            return false;
    } // End isResourcesPurged()

    /*
     * The Game-Loop:
     * While running, each cycle advances distance and speed, scrolls the backgrounds and obstacles,
     * checks for collisions and decays the hit message; every cycle repaints at most every 50 ms.
     */
    public final void run() {
        try {
            // The loop keeps going only while gameThread still points to this thread. startGame,
            // resetGame, stopGameLoop and purgeResources end it by replacing or clearing that
            // field.
            Thread thisThread                               = Thread.currentThread();
            /*
             * The game-loop:
             */
            while (gameThread == thisThread) {

                /*
                 * Drive the game state if playing
                 */
                if (state == STATE_RUNNING) {

                    /*
                     * Increase the tick:
                     */
                    tick++;
                    
                    // change the distance, check for level completion (set game state to done)
                    distance                                += speed;
                    // Reaching the target ends the run. From then on the loop only repaints, which
                    // shows the results screen.
                    if (distance >= targetDistance) {
                        // Integer halving with running shoes: 5 penalties become 2, and 1 becomes
                        // 0.
                        if (hasRunningShoes) penalties      = penalties/2;
                        state                               = STATE_OVER;
                        resources.playSound("fanfare");
                    }
                    
                    // Adjust the offsets for the backgrounds scrolling:
                    // backstep and frontstep define how fast the background elements scroll
                    if (speed < 50) {
                        // Speed bands set the scroll step and jump length. At speed 400 and above
                        // no branch matches, so the values from the below-400 band stay in place,
                        // because speed climbs there one step at a time.
                        backStep                            = -3;
                        frontStep                           = -5;
                        jumpDuration                        = 10;
                    } else if (speed < 100) {
                        backStep                            = -5;
                        frontStep                           = -7;
                        jumpDuration                        = 8;                    
                    } else if (speed < 200) {
                        backStep                            = -7;
                        frontStep                           = -9;
                        jumpDuration                        = 6;                    
                    } else if (speed < 300) {
                        backStep                            = -9;
                        frontStep                           = -11;
                        jumpDuration                        = 4;                    
                    } else if (speed < 400) {
                        backStep                            = -11;
                        frontStep                           = -13;
                        jumpDuration                        = 4;
                    }

                    // Accelerate up to the maximum speed:
                    if (speed < maxSpeed)
                        speed++;
                    
                    // Advance the backdrop and sprite animation every other tick:
                    if ((tick&1)==1) {
                        // These updates happen only on odd ticks, so the animation runs at half
                        // the tick rate.
                        if (background != null) background.update();
                        runFrame++;
                        crawlFrame++;
                        // runFrame cycles through 0 to 4 and crawlFrame through 0 to 1, matching
                        // the number of frames in each sprite sheet.
                        if (runFrame >= 5)   runFrame       = 0;
                        if (crawlFrame >= 2) crawlFrame     = 0;
                        
                        // Wraps to 0 when it reaches minus the screen width.
                        scrollOffset--;
                        if (scrollOffset == -screenWidth) scrollOffset = 0;
                    }        

                    // These timers only matter for positive step values, which reset them each
                    // time a pixel is stepped.
                    backTimer++;
                    frontTimer++;
                    // jumpTimer is used later to decide if the player will go over obstacles or under them
                    if (jumpTimer >= 0 && (tick&1)!=0) 
                        jumpTimer--;
                    
                    /*
                     * Update the  background scroller:
                     */
                    if (backStep < 0) {
                        // Subtracting a negative step moves the offset forward, and wrapping by
                        // one image width keeps it in range. For example, with a 176-wide image,
                        // offset 174 and step -5, the offset becomes 179 and then wraps to 3.
                        backOffset-=backStep;
                        if (backOffset >= grassImage0.getWidth())
                            backOffset = backOffset-grassImage0.getWidth();
                    } else if (backTimer >= backStep) {
                        // Slow mode: one pixel each time backTimer reaches backStep, wrapping to 0
                        // at exactly the image width.
                        backOffset++;
                        backTimer       = 0;
                        if (backOffset == grassImage0.getWidth())
                            backOffset = 0;
                    }

                    // Same wrapping rule as the back layer, using the front grass image width.
                    if (frontStep < 0) {
                        frontOffset-=frontStep;
                        if (frontOffset >= grassImage1.getWidth())
                            frontOffset = frontOffset-grassImage1.getWidth();
                    } else if (frontTimer >= frontStep) {
                        frontOffset++;
                        frontTimer      = 0;
                        if (frontOffset == grassImage1.getWidth())
                            frontOffset = 0;
                    }

                    // Obstacles move by frontStep, the same amount as the front grass each tick,
                    // so they seem fixed to the ground layer.
                    for (int i = 0; i < obstacles.length; i++) {
                        // move the obstacles along with the foreground
                        obstacles[i][0] += frontStep;
                    }
                    
                    // check for collisions
                    checkCollisions();
                    
                    // Counted in ticks, so the hit message pauses while the game is not running.
                    decayHitFlash();
                    
                } // End state is running

                /*
                 * Limit the frame rate to one frame every 50 ms
                 */
                long t1                                         = System.currentTimeMillis();
                // serviceRepaints waits until paint has finished, so the time measured includes
                // the drawing.
                this.repaint();
                this.serviceRepaints();
                long t2                                         = System.currentTimeMillis();
                // Sleeps for whatever is left of the 50 ms. If drawing took 12 ms, the loop sleeps
                // 38 ms. If it took 50 ms or more, the next cycle starts at once.
                if (t2 - t1 < 50) {
                    try {
                        Thread.sleep(50 - (t2-t1));
                    } catch (Exception e) { ; }
                }

            } // End while.

        } catch (Exception e) { ; }

    } // End run()
    
    
    /**
     * Game Methods:
     */

    /*
     * Start the game loop
     */
    public final void startGame() {        
        // resetGame clears gameThread, so every call starts a new thread. Any earlier loop exits
        // because gameThread no longer matches it.
        resetGame();
        if (gameThread == null) {
            // The new thread runs run() on this canvas.
            gameThread                                          = new Thread(this);
            gameThread.start();
        }
    } // End startGame()

    /*
     * Stop the game loop
     */
    private void stopGameLoop() {
        // Only clears the field. The loop stops on its next check, after its current cycle.
        gameThread                                              = null;
    } // End stopGameLoop()

    /*
     * Reset the game - this is called BEFORE the game commences
     */
    public final void resetGame() {
        // Clearing gameThread here stops any loop still running from an earlier game.
        gameThread                                          = null;
        state                                               = STATE_READY;
        backStep                                            = -3;
        frontStep                                           = -5;
        jumpDuration                                        = 10;
        tick                                                = 0;
        runFrame                                            = 0;
        jumpTimer                                           = -1;
        ducking                                             = false;
        speed                                               = 0;
        distance                                            = 0;
        penalties                                           = 0;
        money                                               = 0;
        hitFlashFrames                                      = 0;
        messageIndex                                        = 0;
        showPositiveMsg                                     = false;
        showNegativeMsg                                     = false;
        hasRunningShoes                                     = false;        

        // Running shoes are found by item name. Having one or more turns on the lighter hit
        // handling.
        if (pet.getItemCountByName("running shoes")>0) {
            hasRunningShoes                                 = true;
            System.out.println("nice pumps");
        }
        
        // Builds a fresh random obstacle row for each game.
        createObstacles();
    } // End resetGame()

    // create a series of obstacles that will be displayed on screen as the
    // character plays
    private void createObstacles() {
        // Each obstacle is placed after the previous one, with a gap of two thirds of the screen
        // width plus a random extra of up to half the screen width.
        obstacles = new int[obstacleCount][2];
        for (int i = 0; i < obstacleCount; i++) {
            // The first obstacle starts just past the right edge. On a 176-wide screen, each next
            // x is the previous x plus its image width plus 116 plus randomInt(88).
            if (i == 0) obstacles[i][0] = getWidth();
            else obstacles[i][0] = (obstacles[i-1][0] + obstacleImages[obstacles[i-1][1]].getWidth() + ((getWidth()/3)*2) + resources.randomInt(getWidth()/2));
            // The image index picks either the hurdle or the tunnel image, and that decides how it
            // is drawn and how collisions treat it.
            obstacles[i][1] = resources.randomInt(obstacleImages.length);
        }
    } // End createObstacles()

    /**
     * Checks every obstacle against a kitten box shrunk by 10 px on each side. With kittenX 15 and
     * runWidth 61, the box spans x 25 to 66, so an obstacle at x with width w counts when x + w >
     * 25 and x < 66.
     */
    private void checkCollisions() {
        for (int i = 0; i < obstacleCount; i++) {
            Image image = obstacleImages[obstacles[i][1]];
            if (obstacles[i][0] + image.getWidth() > kittenX + 10 && obstacles[i][0] < kittenX + runWidth - 10) {
                // Index 1 is the tunnel, which must be ducked under. Any other index is a hurdle,
                // which must be jumped.
                if (obstacles[i][1] != 1) {
                    // A hurdle costs a penalty only when no jump is in progress and no hit message
                    // is showing. The message check keeps one obstacle from adding a penalty on
                    // every tick while it overlaps.
                    if (jumpTimer == -1) { if (!showNegativeMsg) { 
                        penalties++;
                        // Without shoes the kitten stops. With shoes, for example, speed 300 drops
                        // to 150.
                        speed = (hasRunningShoes ? speed/2 : 0);
                        resources.playSound("cathit");
                        showNegativeMsg     = true;
                        hitFlashFrames      = hitFlashDuration;
                        // Picks one of four rows from the negative message strip.
                        messageIndex        = resources.randomInt(4);
                    }} 
                } else {
                    // A tunnel costs a penalty unless the Down key is held. Jumping clears
                    // ducking, so jumping does not avoid a tunnel.
                    if (!ducking) { if (!showNegativeMsg) {
                        speed = (hasRunningShoes ? speed/2 : 0);
                        penalties++;
                        resources.playSound("cathit");
                        showNegativeMsg     = true;
                        hitFlashFrames      = hitFlashDuration;
                        messageIndex        = resources.randomInt(4);
                    }} 
                }
            }
        }
    } // End checkCollisions()

    /*
     * The paint method decides what is drawn on screen
     */    
    public final void paint(Graphics g) {
        // make sure the screenWidth and screenHeight are accurate for the phone that the program is running on
        screenWidth         = getWidth();
        // The size is read again on every paint. Layers are drawn back to front: background,
        // hurdles, kitten, then tunnels, so tunnels cover the kitten.
        screenHeight        = getHeight();
        
        // draw the background (may or may not be animated)
        drawBackground(g);
        // draw the obstacles that the character is supposed to jump over
        drawGroundObstacles(g);
        // draw the character itself
        drawKitten(g);
        // draw the obstacles that the character is supposed to slide under
        drawOverheadObstacles(g);
        // draw messages to the player depending on their performance
        if (hitFlashFrames!=0) drawHitMessage(g);
        // reset the clipping window
        g.setClip(0,0,screenWidth,screenHeight);
        
        /*
         * Draw a panel in the main menu:
         */
        int panelX          = (screenWidth-resources.panelSmallImage.getWidth())>>1;
        int panelY          = 2;
        String instructionLines[];
        
        // main menu
        if (state == STATE_READY) {
            // Ready screen: a small header panel, the main panel below it, the wrapped intro text
            // and the title. It returns early so no game elements are drawn over it.
            g.drawImage(resources.panelSmallImage, panelX, panelY, Graphics.LEFT | Graphics.TOP);
            panelY          += resources.panelSmallImage.getHeight()+3;
            g.drawImage(panelImage, panelX, panelY, Graphics.LEFT | Graphics.TOP);
            panelY          += 15;                        

            // Wraps the intro text to 130 pixels, then centres each line on its own.
            instructionLines        = BitmapFont.splitToArray("\n", resources.outlineFont.wrapText(introText,130));
            for (int j = 0; j < instructionLines.length; j++) {
                resources.outlineFont.draw(g, instructionLines[j], (screenWidth - resources.outlineFont.measureWidth(instructionLines[j]))>>1, panelY);
                panelY  += resources.outlineFont.lineHeight+2;
            }
            
            // The title is drawn at a fixed y of 13, on the small header panel.
            resources.outlineFont.draw(g, "Exercise Time!", (screenWidth - resources.outlineFont.measureWidth("Exercise Time!"))>>1, 13);
            
            resources.drawBottomLeft(g, this, "Menu");
            return;
        }

        // Game in progress
        if (state == STATE_RUNNING) {
            
            resources.drawBottomLeft(g, this, "Menu");
            
            // Progress bar centred at y 22.
            panelX                                              = (screenWidth-powerBarImage.getWidth())>>1;
            g.drawImage(powerBarImage, panelX, 22, Graphics.LEFT | Graphics.TOP);
            // The pointer moves 150 px across the whole run. At distance 50000 it sits 75 px from
            // the bar's left edge, and the largest product, about 100500*150, still fits in an
            // int.
            panelX                                              += (distance * 150) / targetDistance;
            
            g.drawImage(pointerImage, panelX,22, Graphics.LEFT | Graphics.TOP);
        
        } else if (state == STATE_OVER) {
            /*
             * Draw a results screen:
             * It just shows performance, rewards and attribute changes
             */            
            g.drawImage(resources.panelSmallImage, panelX, panelY, Graphics.LEFT | Graphics.TOP);
            // Results screen: the same two panels as the ready screen, with rows indented 15 px.
            panelY                  += (resources.panelSmallImage.getHeight()+3);
            g.drawImage(panelImage, panelX, panelY, Graphics.LEFT | Graphics.TOP);
            // draw title of screen 
            resources.outlineFont.draw(g, "Exercise Over!", (screenWidth - resources.outlineFont.measureWidth("Exercise Over!"))>>1, 13);
            resources.drawBottomLeft(g, this, "Continue");            
            panelY                  += 15;
            panelX                  += 15;
    // results heading
            resources.outlineFont.draw(g, "RESULTS", (screenWidth-resources.outlineFont.measureWidth("RESULTS"))>>1, panelY);
            panelY += resources.outlineFont.lineHeight+10;
            resources.outlineFont.draw(g, "Performance", panelX, panelY);
            // Penalty bands: 0, 1, 2-3, 4-5, 6-7, and 8 or more. keyPressed uses the same bands
            // for the workout value.
            if (penalties==0) resources.outlineFont.draw(g, "Perfect Run!", panelX+60, panelY);
            else if (penalties<2) resources.outlineFont.draw(g, "Very Good!",  panelX+60, panelY);
            else if (penalties<4) resources.outlineFont.draw(g, "Not bad!",  panelX+60, panelY);
            else if (penalties<6) resources.outlineFont.draw(g, "Could do better",  panelX+60, panelY);
            else if (penalties<8) resources.outlineFont.draw(g, "Needs Practice",  panelX+60, panelY);
            else if (penalties>=8) resources.outlineFont.draw(g, "Oh dear!",  panelX+60, panelY);                        
            panelY += resources.outlineFont.lineHeight+5;
            // The reward is set here while painting, and keyPressed gives it to the pet later. For
            // example, 3 penalties give 500 - 210 = 290, and 8 penalties would give -60, which is
            // raised to 0.
            money = 500 - (penalties*70);
            if (money<0) money = 0;
            resources.outlineFont.draw(g, "Money",  panelX, panelY);
            g.drawImage(moneyImage, panelX +60, panelY, Graphics.LEFT | Graphics.TOP);
            resources.outlineFont.draw(g, Integer.toString(money),  panelX +60 + moneyImage.getWidth()+3, panelY);
            panelY += resources.outlineFont.lineHeight+5;
            resources.outlineFont.draw(g, "Training",  panelX, panelY);
            // Training and happiness always show the green up arrow and hunger the red one,
            // whatever the score.
            g.drawImage(greenUpImage, panelX +60, panelY, Graphics.LEFT | Graphics.TOP);
            panelY += resources.outlineFont.lineHeight+5;
            resources.outlineFont.draw(g, "Happiness",  panelX, panelY);
            g.drawImage(greenUpImage, panelX +60, panelY, Graphics.LEFT | Graphics.TOP);
            panelY += resources.outlineFont.lineHeight+5;
            resources.outlineFont.draw(g, "Hunger",  panelX, panelY);
            g.drawImage(redUpImage, panelX +60, panelY, Graphics.LEFT | Graphics.TOP);            
            
        } // End state STATE_OVER
    } // End paint()
    
    /**
     * Draws the current hit message above the kitten, one row of a message strip at a time.
     */
    private void drawHitMessage(Graphics g) {
        int mx              = kittenX;
        int my              = screenHeight-runHeight-25;
        // The message rises as the countdown falls. With 15 frames left it is 5 px above the base,
        // and with 1 left it is 19 px above.
        my                  -= 20-hitFlashFrames;
        if (showNegativeMsg) {
            g.setClip(mx, my, negativeMsgImage.getWidth(), 11);
            // Shifts the strip up by messageIndex rows of 11 px, and the clip shows only the
            // chosen row. The positive strip below uses 9 px rows.
            g.drawImage(negativeMsgImage, mx, my - (messageIndex*11), Graphics.LEFT | Graphics.TOP);
        } else if (showPositiveMsg) {
            g.setClip(mx, my, positiveMsgImage.getWidth(), 9);
            g.drawImage(positiveMsgImage, mx, my - (messageIndex*9), Graphics.LEFT | Graphics.TOP);
        }
        // The clip is reset so later drawing is not limited to the message area.
        g.setClip( 0,0,screenWidth,screenHeight );
    } // End drawHitMessage()
    
    /**
     * When the countdown reaches zero, both message flags are cleared, which lets checkCollisions
     * count penalties again.
     */
    private void decayHitFlash() {
        if (hitFlashFrames>0) {
            hitFlashFrames--;
            if (hitFlashFrames==0) {
                showNegativeMsg = false;
                showPositiveMsg = false;
            }
        }
    } // End decayHitFlash()
    
    /*
     * Draw the current levels background
     */ 
    private void drawBackground(Graphics g) {
        // Uses the backdrop when one is set, and otherwise a flat sky-blue fill.
        if (background != null)
            background.draw(g);
        else {
            g.setColor(0x99CCFF);
            g.fillRect(0,0,screenWidth,screenHeight);
        }
        
        // The gradient's bottom edge sits 20 px above the screen bottom.
        g.drawImage(gradientImage, 0, screenHeight-20, Graphics.LEFT | Graphics.BOTTOM);
        
        // Two copies placed side by side, shifted left by the offset, so the strip wraps around
        // without a gap as the offset moves.
        g.drawImage(grassImage1, -frontOffset, screenHeight-grassImage1.getHeight(), Graphics.LEFT | Graphics.TOP);
        g.drawImage(grassImage1, -frontOffset+grassImage1.getWidth(), screenHeight-grassImage1.getHeight(), Graphics.LEFT | Graphics.TOP);
        
        // The back grass layer sits right on top of the front layer, which runs along the bottom
        // edge.
        g.drawImage(grassImage0, -backOffset, screenHeight-(grassImage1.getHeight()+grassImage0.getHeight()), Graphics.LEFT | Graphics.TOP);
        g.drawImage(grassImage0, -backOffset+grassImage0.getWidth(), screenHeight-(grassImage1.getHeight()+grassImage0.getHeight()), Graphics.LEFT | Graphics.TOP);
    } // End drawBackground()
    
    private void drawGroundObstacles(Graphics g) {
        for (int i = 0; i < obstacles.length; i++) {
            if (obstacles[i][1]!=1) {                  // dont draw the tunnel obstacle
                int x       = obstacles[i][0];
                Image img   = obstacleImages[obstacles[i][1]];

                // Draws only obstacles that are at least partly on screen. Hurdles sit 13 px above
                // the bottom.
                if ((x < screenWidth) && (x >= -img.getWidth()))
                    g.drawImage(img, x, screenHeight-img.getHeight()-13, Graphics.LEFT | Graphics.TOP);
            }
        }
    } // End drawGroundObstacles()
    
    private void drawOverheadObstacles(Graphics g) {
        for (int i = 0; i < obstacles.length; i++) {
            // Tunnels are drawn 18 px above the bottom, after the kitten, so the kitten shows
            // inside them.
            if (obstacles[i][1]==1) {                  // only draw tunnels
                int x       = obstacles[i][0];
                Image img   = obstacleImages[obstacles[i][1]];

                if ((x < screenWidth) && (x >= -img.getWidth()))
                    g.drawImage(img, x, screenHeight-img.getHeight()-18, Graphics.LEFT | Graphics.TOP);
            }
        }
    } // End drawOverheadObstacles()
    
    private void drawKitten(Graphics g) {
        // Base y for the running kitten, 25 px above the bottom edge of the run sprite frame.
        int kittenY          = screenHeight-runHeight-25;
        // pick the sprite and its height from the jump and duck state
        if (jumpTimer > 0) {
            // a jump is in progress
            if (jumpTimer == 1 || jumpTimer == jumpDuration) {
                // start or end of the jump
                g.setClip(kittenX, kittenY-35+10, runWidth, runHeight);
                // Jump height by jumpTimer: the first and last steps lift the kitten 25 px, the
                // next ones 30 px, and the middle 35 px. With jumpDuration 4, steps 4, 3, 2, 1
                // give 25, 30, 30, 25. Only the first run frame is used while jumping.
                g.drawImage(runSpriteImage, kittenX, kittenY-35+10, Graphics.LEFT | Graphics.TOP);
            } else if (jumpTimer == 2 || jumpTimer == jumpDuration-1) {
                // rising or falling
                g.setClip(kittenX, kittenY-35+5, runWidth, runHeight);
                g.drawImage(runSpriteImage, kittenX, kittenY-35+5, Graphics.LEFT | Graphics.TOP);
            } else {
                // peak of the jump
                g.setClip(kittenX, kittenY-35, runWidth, runHeight);
                g.drawImage(runSpriteImage, kittenX, kittenY-35, Graphics.LEFT | Graphics.TOP);
            }
        } else {
            // either normal running or ducking for a tunnel
            if (ducking) {
                // running through a tunnel
                g.setClip(kittenX, screenHeight-crawlHeight-20, crawlWidth, crawlHeight);
                // The crawl frame is chosen by shifting the sprite sheet up by crawlFrame times
                // crawlHeight under a one-frame clip. It sits 20 px above the bottom.
                g.drawImage(crawlSpriteImage, kittenX, screenHeight-crawlHeight-20-(crawlFrame*crawlHeight), Graphics.LEFT | Graphics.TOP);
            } else {
                // running along a route with no obstacles
                g.setClip(kittenX, kittenY, runWidth, runHeight);
                // Same frame selection as the crawl, using runFrame and runHeight.
                g.drawImage(runSpriteImage, kittenX, kittenY-(runFrame*runHeight), Graphics.LEFT | Graphics.TOP);
            }
        }
    
        // The clip is reset to the full screen for the drawing that follows.
        g.setClip( 0,0,screenWidth,screenHeight );
    } // End drawKitten()
    
    
    /**
     * Input Handling:
     */

    /**
     * Handle Key Presses
     */
    public final void keyPressed(int keyCode) {

        /*
         * Left CBA pressed, ALWAYS Returns to main menu.
         */
        if (!resources.trialMode && keyCode == -6 ||
             resources.trialMode && (keyCode == -21 || keyCode == 21)) {
            // Rewards are applied only from the results screen. Leaving during a run gives
            // nothing.
            if (state == STATE_OVER) {
                int workout = 100;
                // Workout values by penalty band: 100, 80, 60, 50, 40, or 30 for 8 or more.
                if (penalties==0) workout = 100;
                else if (penalties<2) workout = 80;
                else if (penalties<4) workout = 60;
                else if (penalties<6) workout = 50;
                else if (penalties<8) workout = 40;
                else if (penalties>=8) workout = 30;
                // money was set by paint on the results screen.
                pet.exercise(workout);
                pet.addMoney(money);
            }
            // The loop is stopped before switching to the menu, so it no longer repaints this
            // canvas.
            stopGameLoop();
            midlet.enterMenu();
            return;
        }

        /*
         * Right CBA Pressed:
         */
        if (!resources.trialMode && keyCode == -7 ||
             resources.trialMode && (keyCode == -22 || keyCode == 22)) {
            // no soft 2 on this screen
            return;
        }

        /*
         * Any key starts the game:
         */
        if (state == STATE_READY) {
            // Any key other than the soft keys starts the run. The key itself is not used as a
            // jump or duck.
            state           = STATE_RUNNING;
            return;
        }
        
        if (state == STATE_RUNNING) {
            int gameAction  = getGameAction(keyCode);
            // Up and Down only work when jumpTimer is -1, so a new jump or duck cannot start until
            // the jump countdown has fully run out.
            if (gameAction == Canvas.UP) {
                if (jumpTimer == -1) {
                    ducking         = false;
                    // The jump starts at the current jumpDuration, which may change with speed
                    // while the jump is still going.
                    jumpTimer       = jumpDuration;
                    return;                    
                }
            } else if (gameAction == Canvas.DOWN) {
                // Ducking stays on until Down is released.
                if (jumpTimer == -1) {
                    ducking         = true;
                    return;
                }
            }
        }

    } // End keyPressed()


    public final void keyReleased(int keyCode) {
        // Releasing Down ends the duck in any state.
        int gameAction  = getGameAction(keyCode);
        if (gameAction == Canvas.DOWN) {
            ducking     = false;
        }
    }



} // End StrengthGameCanvas
