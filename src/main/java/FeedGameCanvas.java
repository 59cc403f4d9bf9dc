/*
 * Runs a timed mouse-catching mini-game on a full-screen canvas. Each of eight holes has a mouse
 * timer that the loop thread counts down while the mouse is up and up while it is underground. The
 * player steers a sight with direction keys and fires to catch mice that are up, and the result
 * later feeds the pet and adds money. The loop thread and the key events share fields such as
 * gameState, miceTimers, sightDirection and the counters. loadResources must run before the canvas
 * is shown, because paint and the key handlers read its images.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FeedGameCanvas extends Canvas implements Runnable
{
    // References to the MIDlet, the pet data and the shared resources
    private MobilePet midlet = null;
    private Pet petData = null;
    private ResourceLibrary context = null;
    
    /**
     * Wrapped to 130 pixels by drawStatePanel and drawn only while gameState is stateIntro.
     */
    private String introText = "It's feeding time, the naughty mice have stolen all your kittens food, you must punish them!\n\nPress Any Key To Start";
    
    /**
     * The end-of-time check reads only the lowest bit of this counter, so that check runs on every
     * other tick.
     */
    private int frameCount = 0;
    
    /* GAME LOOP MODELLING VARIABLES */
    private Thread gameThread = null;
    
    // Panel Images, these should be set to null when they are not being used
    private Image panelImage;

    private Image greenUpImage,greenDownImage, moneyImage, menuImage,thinBarImage;
    
    // 60 is the default
    private long gameSeconds = 60;
    /**
     * Set by resetGame and set again by the key that leaves the intro, so the countdown starts
     * from that key press and not from when the canvas was shown.
     */
    private long startTime = 0;
    
    /**
     * The three values are only compared with each other; gameState holds one of them at a time.
     */
    private int stateIntro = 0;
    private int statePlaying = 2;
    private int stateResults = 4;
    
    private int gameState = stateIntro;
    
    private Image messageImage;
    /**
     * Set to splashDuration on a catch and lowered by one each tick; paint shows the catch message
     * while it is above zero.
     */
    private int splashTimer = 0;
    private int splashFrame = 0;
    private int splashDuration = 15;
    private int splashX,splashY;
    
    private Image backgroundImage,miceImage;
    
    /* HERE ARE THE HOLES REPRESENTED AS AN x,y,width,height */
    private int[][] holeRects = {{10,54,32,24},{10,96,32,26},{0,189,35,34},{109,50,30,40},{110,100,40,30},{95,167,40,36},{187,46,19,16},{178,158,43,67}};
    
     // Positive: mouse is up for that many ticks; negative: mouse is underground
     private int[] miceTimers = new int[8];
     /**
      * As the run loop uses them, minDelay and maxDelay bound how many ticks a mouse stays up, and
      * minUp and maxUp bound how many it stays underground.
      */
     private int minDelay = 50;
     private int maxDelay = 120;
     private int minUp = 100;
     private int maxUp = 200;
     
     /**
      * miceCaught counts hits. shotsFired counts hits plus mice that escaped, so the results
      * percentage is caught over caught-plus-escaped, and a missed shot is not counted.
      */
     private int miceCaught = 0;
     private int shotsFired = 0;
     
     /**
      * Top-left corner of the sight image; hit tests use the image's centre.
      */
     private int sightX = 0;
     private int sightY = 0;
     private Image sightImage, sightOffImage,shotImage;
     
     // 0 nothing, else the game action UP, LEFT, RIGHT or DOWN
     private int sightDirection = 0;
     
     
     /**
      * Each grows by one per tick while its axis is held and returns to zero when the key is
      * released; moveSight adds a quarter of the value to the step.
      */
     private int horizontalSpeed = 0;
     private int verticalSpeed = 0;
     
     // how many pixels to move each tick
     private int sightStep = 6;
     
     /**
      * Set to 2 when firing and lowered in paint, so the shot image appears on the next two
      * paints, hit or miss.
      */
     private int shotTimer = 0;
     
     /**
      * These offsets centre the shot image inside the sight image.
      */
     private int shotOffsetX = 0;
     private int shotOffsetY = 0;

     /**
      * Extends each mouse's time above ground; resetGame sets it from the pet's items.
      */
     private boolean hasMousetrap = false;
     
     // Hard wired canvas constructor, MobilePet, Pet, ResourceLibrary
     public FeedGameCanvas(MobilePet midlet,Pet petData, ResourceLibrary context)
     {
     	super();
         setFullScreenMode(true);
         this.midlet = midlet;
         this.context = context;
         this.petData = petData;
     }
     
    /**
     * Must run before paint or a key press, since both read these images; it also places the sight
     * at the centre of the screen.
     */
    public final void loadResources()
    {
        if (context.debugLog) context.log("FeedGameCanvas.loadResources()",true);
        	
        backgroundImage = ResourceLibrary.loadImage("/games/feed/bg.png");
        miceImage = ResourceLibrary.loadImage("/games/feed/mice.png");
        sightImage = ResourceLibrary.loadImage("/games/feed/sight.png");
        sightOffImage = ResourceLibrary.loadImage("/games/feed/sight_off.png");
        shotImage = ResourceLibrary.loadImage("/games/feed/shot.png");
        
        sightX = (getWidth() - sightImage.getWidth())/2;
        sightY = (getHeight() - sightImage.getHeight())/2;
        
        shotOffsetX = (sightImage.getWidth()-shotImage.getWidth())/2;
        shotOffsetY = (sightImage.getHeight()-shotImage.getHeight())/2;
        
        messageImage = ResourceLibrary.loadImage("/games/feed/msgs.png");
        
        panelImage = ResourceLibrary.loadImage("/game_panel.png");
        
        greenUpImage = ResourceLibrary.loadImage("/games/green_up.png");
        greenDownImage = ResourceLibrary.loadImage("/games/green_down.png");
        ResourceLibrary.loadImage("/games/red_up.png");
        ResourceLibrary.loadImage("/games/red_down.png");
        
        moneyImage = ResourceLibrary.loadImage("/money.png");
        
        menuImage = ResourceLibrary.loadImage("/games/menu.png");
        thinBarImage = ResourceLibrary.loadImage("/games/thinbar.png");
        
        if (context.debugLog) context.log("FeedGameCanvas.loadResources(): Resources loaded.",true);
    }

    /**
     * Clearing gameThread here also ends a running loop, and isPurged then reports true because
     * panelImage is null.
     */
    public final void purgeResources()
    {
        if (context.debugLog) context.log("FeedGameCanvas.purgeResources()",true);

        gameThread = null;

        miceImage = null;
        backgroundImage = null;
        
        messageImage = null;
        
        moneyImage = null;

        panelImage = null;

        greenDownImage = null;
        greenUpImage = null;
        
        sightOffImage = null;
        sightImage = null;
        shotImage = null;
        
        menuImage = null;
        thinBarImage = null;
        
        if (context.gcOnTick) System.gc();

        if (context.debugLog) context.log("FeedGameCanvas.purgeResources(): Resources purged.",true);
    }

    /**
     * Only panelImage is checked, because loadResources and purgeResources set and clear it
     * together with the other images.
     */
    public final boolean isPurged()
    {
        if (panelImage == null) return true;

        return false;
    }
    
	/**
	 * The loop exits once gameThread no longer refers to this thread. Each tick checks the time,
	 * updates every mouse timer (in the intro state too), moves the sight, repaints synchronously
	 * and then sleeps out the rest of 50 ms.
	 */
	public final void run()
	{
	    try
	    {
	        Thread thread = Thread.currentThread();
	
	        while (gameThread == thread)
	        {
	        	try
	        	{
	                // Elapsed milliseconds are compared with gameSeconds*1000, so a 60-second game
	                // ends on the first odd tick after 60000 ms. Clearing gameThread still lets
	                // this tick repaint, so the results panel is drawn before the loop exits.
	                if (gameState == statePlaying && ((frameCount & 1) != 0) && (System.currentTimeMillis() - startTime - (gameSeconds*1000)) > 0)
	                {
	                	gameThread  = null;
	                	gameState = stateResults;
	                    context.playSound("fanfare");
	                }
	                
	                
	                // iterate throught our mice
	                for (int repeat = 0; repeat < miceTimers.length; repeat++)
	                {
	                	// if it's up
	                	if (miceTimers[repeat] > 0)
	                	{
	                		// decrease it
	                		miceTimers[repeat]--;
	                		
	                		// if it equals 0
	                		if (miceTimers[repeat] == 0)
	                		{
	                			// the mouse escaped: count it and send it underground
	                			shotsFired++;
	                			// The mouse escaped. Its new value is negative, meaning it stays
	                			// underground for minUp ticks plus randomInt(maxUp-minUp) more
	                			// ticks; with minUp 100 that is at least 100 ticks.
	                			miceTimers[repeat] = (-minUp) - context.randomInt(maxUp-minUp);
	                		}
	                	}
	                	
	                	// if it's supposed to be undeground
	                	
	                	else if (miceTimers[repeat] < 0)
	                	{
	                		// An underground timer climbs toward zero, and the mouse surfaces when
	                		// it reaches zero.
	                		miceTimers[repeat]++;
	                		
	                		// The time above ground is minDelay plus randomInt(70), so at least 50
	                		// ticks; a mousetrap adds minDelay/2, which is 25 more ticks.
	                		if (miceTimers[repeat] == 0)
	                		{
	                			// put it up
	                			miceTimers[repeat] = minDelay+context.randomInt(maxDelay-minDelay);
	                			// if we have a trap, extend it
	                			if (hasMousetrap)
	                				miceTimers[repeat]+=minDelay/2;
	                		}
	                	}
	                }
	                
	                frameCount++;
	                
	                // The splash count falls once per tick here, while shotTimer falls once per
	                // paint.
	                if (splashTimer > 0)
	                	splashTimer--;
	                
	                // The sight moves before the repaint so that paint clamps the new position in
	                // the same tick.
	                moveSight();
	                
	                // Times the synchronous repaint. If painting takes 20 ms the thread sleeps 30
	                // ms, keeping each tick near 50 ms; at 50 ms or more it does not sleep.
	                long start = System.currentTimeMillis();
	                repaint();
	                serviceRepaints();
	                long end = System.currentTimeMillis();
	                
	                if ((end - start - 50) < 0)
	                    Thread.sleep(50 - (end - start));
	        	}
	        	catch (Exception e)
	        	{
	        		
	        	}
	        }
	    }
	    catch (Exception e)
	    {
	    }
	}

    	
  /**
   * Called from showNotify, so each time the canvas is shown the game restarts at the intro.
   * resetGame clears gameThread first, so any earlier loop sees the mismatch and exits, and a new
   * thread starts.
   */
  public final void startGame()
  {
	  resetGame();
      if (gameThread == null)
      {
          gameThread = new Thread(this);
          gameThread.start();
      }
  }
  
  // Signals the game loop to stop
  private void stopThread()
  {
      gameThread = null;
  }
  
  public final void resetGame()
  {
	  gameState = stateIntro;
	  startTime = System.currentTimeMillis();
	  gameThread = null;
	  hasMousetrap = false;
	  if (petData.getItemCountByName("mouse trap") > 0)
	  {
		  hasMousetrap = true;
		  System.out.println("mousetrap!");
	  }
	  
	  
	  frameCount = 0;
	  
	  splashTimer = 0;
	  
	  gameSeconds = 60;
	  
	  miceCaught = 0;
	  shotsFired = 0;
	  
	  for (int repeat =0; repeat<miceTimers.length; repeat++)
	  {
		  // Every mouse starts underground for a short time. A random value of 0 gives -(100)/2 -
		  // 1 = -51; a value of 99 gives -(1)/2 - 1 = -1, where the final -1 keeps the timer below
		  // zero once the halved term truncates to 0.
		  miceTimers[repeat] = -(minUp - context.randomInt(maxUp-minUp))/2 - 1;
	  }
  }
  
  // Moves the sight around
  private void moveSight()
  {
	  // Each tick moves the sight sightStep pixels plus a quarter of the axis speed: ticks 1 to 4
	  // of a hold move 6 pixels, ticks 5 to 8 move 7. There are no bounds here, because paint does
	  // the clamping.
	  if (sightDirection == Canvas.RIGHT)
	  {
		  System.out.println("sightX "+sightX);
		  sightX+=sightStep;
		  sightX+=horizontalSpeed >> 2;
		  horizontalSpeed++;
	  }
	  else if (sightDirection == Canvas.LEFT)
	  {
		  System.out.println("sightX "+sightX);
		  sightX-=sightStep;
		  sightX-=horizontalSpeed >> 2;
		  horizontalSpeed++;
	  }
	  else if (sightDirection == Canvas.UP)
	  {
		  System.out.println("sightY "+sightY);
		  sightY-=sightStep;
		  sightY-=verticalSpeed >> 2;
		  verticalSpeed++;
	  }
	  else if (sightDirection == Canvas.DOWN)
	  {
		  System.out.println("sightY "+sightY);
		  sightY+=sightStep;
		  sightY+=verticalSpeed >> 2;
		  verticalSpeed++;
	  }
  }
  
  public final void paint(Graphics g)
  {
	  g.drawImage(backgroundImage, 0, 0, Graphics.TOP|Graphics.LEFT);
	  
	  // used to determine the sight color (ie: on or off target)
	  boolean onTarget = false;
	  
	  // The sight is clamped to fixed pixel limits, x from -12 to 210 and y from 5 to 280, which
	  // do not depend on the canvas size.
	  if (sightX <= -12)
		  sightX = -12;
	  if (sightX >= 210)
		  sightX = 210;
	  
	  if (sightY <= 5)
		  sightY = 5;
	  if (sightY >= 280)
		  sightY = 280;
	  
	  // The hit test uses the centre of the sight; keyPressed repeats the same computation when
	  // firing.
	  int sightMiddleX = (sightX + (sightImage.getWidth()>>1));
	  int sightMiddleY = (sightY + (sightImage.getHeight()>>1));
	  
	  for (int repeat = 0; repeat < holeRects.length; repeat++)
	  {
		  // Only mice that are up are drawn or can put the sight on target.
		  if (miceTimers[repeat] > 0)
		  {
			  // set the clip to the right place
			  g.setClip(holeRects[repeat][0],holeRects[repeat][1],holeRects[repeat][2],holeRects[repeat][3]);
			  
			  // draw the mice
			  g.drawImage(miceImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			  // Drawing the whole mice image at 0,0 inside this hole's clip shows only the part
			  // over the hole, so the image must hold each mouse at its hole's screen position.
			  g.setClip(0, 0, getWidth(), getHeight());
			  
			  // The inequalities are strict, so a centre lying on a rectangle edge misses.
			  // onTarget only chooses which sight image is drawn.
			  if (onTarget == false && (sightMiddleX > holeRects[repeat][0] && sightMiddleX < (holeRects[repeat][0]+holeRects[repeat][2])) && sightMiddleY > holeRects[repeat][1] && sightMiddleY < (holeRects[repeat][1]+holeRects[repeat][3]))
			  {
				  onTarget = true;
			  }
		  }
	  }
	  
	  
	  if (splashTimer > 0)
	  {
		  // The message rises one pixel per tick. It starts at splashY-5 when splashTimer is 15
		  // and ends at splashY-19 when splashTimer is 1.
		  int yOff = splashY - (20-splashTimer);
		  
		  g.setClip(splashX,yOff,messageImage.getWidth(),7);
		  
		  // The message image is a vertical strip of 7-pixel rows; shifting it up by splashFrame*7
		  // under a 7-pixel clip shows a single row.
		  g.drawImage(messageImage,splashX,yOff - (splashFrame*7),Graphics.TOP|Graphics.LEFT);
		  
		  g.setClip(0,0,getWidth(),getHeight());
	  }
	  
	  if (shotTimer >  0)
	  {
		  g.drawImage(shotImage, sightX + shotOffsetX, sightY + shotOffsetY, Graphics.TOP | Graphics.LEFT);
		  shotTimer--;
	  }
	  
	  if (onTarget)
		  g.drawImage(sightImage, sightX, sightY, Graphics.TOP | Graphics.LEFT);
	  else
		  g.drawImage(sightOffImage, sightX, sightY, Graphics.TOP| Graphics.LEFT);
	  
	  drawStatePanel(g);
  }
  
  public final void showNotify()
  {
      startGame();
  }
  
  public final  void hideNotify()
  {
      stopThread();
  }
  
  /**
   * Draws the panel for the current state: the intro text, the time and catch bar while playing,
   * or the results.
   */
  private void drawStatePanel(Graphics g)
  {
      // Draw the main panel
      int xOffset = (getWidth() - context.panelSmallImage.getWidth()) >> 1;
      int yOffset = 0;
      
      if (gameState == stateIntro)
      {
          g.drawImage(context.panelSmallImage, xOffset, yOffset + 2, Graphics.TOP | Graphics.LEFT);
          
          yOffset += (context.panelSmallImage.getHeight() + 3);
          
          g.drawImage(panelImage, xOffset, yOffset + 2, Graphics.TOP | Graphics.LEFT);
          
          int yStart = yOffset + 2 + 15;
          
          String[] wrappedMessage = BitmapFont.splitToArray("\n",context.outlineFont.wrapText(introText, 130));
          
          for (int repeat = 0; repeat < wrappedMessage.length; repeat++)
          {
              // Draw the item using the correct font
              context.outlineFont.draw(g, wrappedMessage[repeat], ((getWidth() - context.outlineFont.measureWidth(wrappedMessage[repeat])) >> 1), yStart);
              yStart += context.outlineFont.lineHeight + 2;
          }
          
          context.outlineFont.draw(g, "Feeding Time", ((getWidth() - context.outlineFont.measureWidth("Feeding Time")) >> 1), 13);

          g.drawImage(menuImage, 5,getHeight()-3,Graphics.LEFT|Graphics.BOTTOM);
      }
      else if (gameState == statePlaying)
      {
    	  g.drawImage(thinBarImage,0,0,Graphics.TOP | Graphics.LEFT);
    	  
          // Seconds are whole, so the banner shows gameSeconds minus elapsed seconds, for example
          // 60 - 12 = 48.
          long seconds = (System.currentTimeMillis() - startTime)/1000;
          
          String banner = "Time: "+(gameSeconds - seconds);
          String right = "Mice Caught: "+miceCaught;
          
          context.outlineFont.draw(g, right, 3, 1);
          context.outlineFont.draw(g, banner, 135, 1);
          
          g.drawImage(menuImage, 5,getHeight()-3,Graphics.LEFT|Graphics.BOTTOM);
      }
      else if (gameState == stateResults)
      {
    	  g.drawImage(context.panelSmallImage, xOffset, yOffset + 2, Graphics.TOP | Graphics.LEFT);
    	  yOffset += (context.panelSmallImage.getHeight() + 3);
          g.drawImage(panelImage, xOffset, yOffset + 2, Graphics.TOP | Graphics.LEFT);
          
          context.outlineFont.draw(g, "Feeding Over!", ((getWidth() - context.outlineFont.measureWidth("Feeding Over!")) >> 1), 13);
          context.drawBottomLeft(g, this, "Continue");
          
          int yStart = yOffset + 2 + 15;
          xOffset+=15;
          context.outlineFont.draw(g, "RESULTS", ((getWidth() - context.outlineFont.measureWidth("RESULTS")) >> 1), yStart);
          yStart += context.outlineFont.lineHeight + 10;
          
          // Six catches out of eight resolved mice gives 75%, shown as 75% and money 225;
          // keyPressed uses the same formula when applying the reward.
          int percent = (miceCaught*100)/shotsFired;
          
          context.outlineFont.draw(g, "Mice Caught",xOffset,yStart);
          context.outlineFont.draw(g, percent+"%",xOffset+60, yStart);
          yStart += context.outlineFont.lineHeight + 5;
          
          context.outlineFont.draw(g, "Money",xOffset,yStart);
          g.drawImage(moneyImage, xOffset+60, yStart, Graphics.TOP | Graphics.LEFT);
          context.outlineFont.draw(g, Integer.toString(percent*3), xOffset+60+moneyImage.getWidth()+3, yStart);
          yStart += context.outlineFont.lineHeight + 5;
          
          context.outlineFont.draw(g, "Hunger",xOffset,yStart);
          // The hunger and happiness arrows are fixed images and do not depend on the score.
          g.drawImage(greenDownImage, xOffset+60, yStart, Graphics.TOP | Graphics.LEFT);
          yStart += context.outlineFont.lineHeight + 5;
          
          context.outlineFont.draw(g,"Happiness",xOffset,yStart);
          g.drawImage(greenUpImage, xOffset+60,yStart,Graphics.TOP | Graphics.LEFT);          
          
      }
  }
  
  /**
   * Handles the soft keys first, then the intro, then steering and firing.
   */
  public final void keyPressed(int keyCode)
  {
  	// Left soft key (device specific codes in trial mode)
  	if ((!context.trialMode && keyCode == -6) || (context.trialMode && (keyCode == -21 || keyCode == 21)))
      {
  		// if we are at results, feed
  		if (gameState == stateResults)
  		{
  	  		// The reward is applied only from the results screen, for example feed(75) and
  	  		// addMoney(225) for 75%.
  	  		int percent = (miceCaught*100)/shotsFired;
  	  		petData.feed(percent);
  	  		petData.addMoney(percent*3);
  		}
  		// The left soft key leaves the game from any state and stops the loop before returning to
  		// the menu.
  		stopThread();
      	midlet.enterMenu();
      	return;
      }
  
  	// Right soft key (device specific codes in trial mode)
  	if ((!context.trialMode && keyCode == -7) || (context.trialMode && (keyCode == -22 || keyCode == 22)))
      {
      	// The right soft key does nothing in this game.
      	return;
      }

  	// Any other key on the intro screen starts play and restarts the clock.
  	if (gameState == stateIntro)
  	{
  		gameState = statePlaying;
  		startTime = System.currentTimeMillis();
  		return;
  	}
  	
  	// Only one direction is held at a time; the last direction key pressed replaces the previous
  	// one.
  	int gameAction = getGameAction(keyCode);
  	
  	if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2)
	  sightDirection = Canvas.UP;
  	else if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
  		sightDirection = Canvas.DOWN;
  	else if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4)
  		sightDirection = Canvas.LEFT;
  	else if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6)
  		sightDirection = Canvas.RIGHT;
  	else if ((gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) && gameState == statePlaying)
  	{
  		// The shot image shows even when the shot misses.
  		shotTimer = 2;
  		// fire
  		// are we on a mouse?
  		int sightMiddleX = (sightX + (sightImage.getWidth()>>1));
  		int sightMiddleY = (sightY + (sightImage.getHeight()>>1));

  		// The method returns on the first hit, so one shot catches at most one mouse.
  		for (int repeat = 0; repeat < holeRects.length; repeat++)
  		{
  			if (miceTimers[repeat] > 0)
  			{
  				if ((sightMiddleX > holeRects[repeat][0] && sightMiddleX < (holeRects[repeat][0]+holeRects[repeat][2])) && sightMiddleY > holeRects[repeat][1] && sightMiddleY < (holeRects[repeat][1]+holeRects[repeat][3]))
  				{
  					miceCaught++;
  					shotsFired++;
  					// The caught mouse goes underground using the same formula as an escaped
  					// mouse.
  					miceTimers[repeat] = (-minUp) - context.randomInt(maxUp-minUp);
  					
  					// play some fireworks
  					splashTimer = splashDuration;
  					// Picks the message row shown in paint.
  					splashFrame = context.randomInt(4);
  					// Centres the message horizontally on the point where the shot landed.
  					splashX = sightMiddleX - (messageImage.getWidth()>>1);
  					splashY = sightMiddleY;
  					context.playSound("mouse");
  					return;
  				}
  			}
  		}
  	}
  }
  
  /**
   * Releasing any direction key stops the sight, whatever direction is current, and resets the
   * speed of that key's axis only.
   */
  public final void keyReleased(int keyCode)
  {
    int gameAction = getGameAction(keyCode);
    if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2)
    {
	  sightDirection = 0;
	  verticalSpeed = 0;
    }
  	else if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
  	{
  		sightDirection = 0;
  		verticalSpeed = 0;
  	}
  	else if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4)
  	{
  		sightDirection = 0;
  		horizontalSpeed = 0;
  	}
  	else if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6)
  	{
  		sightDirection = 0;
  		horizontalSpeed = 0;
  	}
  }
}
