/*
 * A full-screen MIDP canvas that runs a bounce mini-game. A worker thread moves the board and a
 * bouncing sprite about every 65 ms, then repaints, while key handlers steer the board and move
 * the screen from intro to play to results. Game state sits in plain fields that the game thread,
 * paint and the key callbacks all share without locking. Call loadResources before the canvas is
 * shown, because paint draws those images. Call start to reset the game and launch the loop.
 * Quitting from the results screen passes the score, money, hunger and happiness points to the
 * pet, then returns to the menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BounceCanvas extends Canvas implements Runnable {
	private   MobilePet    midlet    = null;
	private   Pet          pet       = null;
	private   ResourceLibrary   assets = null; ///< A reference to the MIDlet's resource library.
	/**
	 * Optional. When null, paint fills a light blue sky instead, and run only updates it on odd
	 * frames.
	 */
	public Backdrop backdrop = null;
	private String        introText = "Play with Kitty in the garden, bounce off the skateboard to jump up, get as many bounces as you can.\n\nPress Any Key To Start";
	private boolean showingIntro = true;
	private Thread gameThread = null;
	private Image panelImage; ///< The image for drawing the content panel.

	/// Background stuff
	private Image  backgroundImage;
	private Image  boardImage;
	private Image  boardLongImage;
	private Image  wheelsImage;
	private Image   wheels2Image;
	private Image   handImage;
	private Image   greenUpImage;
	private Image   greenDownImage;
	private Image   moneyImage;
	private Image  jumpUpImage;
	private Image  jumpDownImage;
	private Image  jumpImage;
	private Image  landImage;
	/**
	 * Cached by loadResources. moveBall uses a half width as the sprite's leading right edge, and
	 * paint clips each image to half its width, showing the right half when moving right and the
	 * left half otherwise.
	 */
	private int jumpUpHalfWidth;
	private int jumpDownHalfWidth;
	private int jumpHalfWidth;
	private int landHalfWidth;
	private int jumpUpHeight;
	private int jumpDownHeight;
	private int jumpHeight;
	private int landHeight;

	/**
	 * Left edge of the board in pixels. boardY is its top, set 15 px above the screen bottom.
	 */
	private int boardX;
	private int boardY;
	/**
	 * Kept within -1..1 by the key handlers; moveBoard turns it into pixels per frame.
	 */
	private int boardVelocity;
	
	private int frameCount = 0;
	
	private int ballX;
	private int ballY;
	private int ballVelX;
	private int ballVelY;
	/**
	 * Extra upward speed added at the next board hit. It is armed every 300 active frames.
	 */
	private int pendingBoost;
	
	/**
	 * Runs from 0 to 9. It shrinks the divisor 20-difficulty, so the same hit point gives a
	 * sharper sideways bounce.
	 */
	private int difficulty;
	/**
	 * The sprite counts as landed once ballY is within this many pixels above boardY.
	 */
	private int bounceMargin = 5;
	private int wheelOffset = 5;
	private int boardWidth = 50;
	private int bounces = 0;  
	
	private boolean gameOver = false;
	private boolean hasSkateboard = false;
	private boolean hasSkateboardOil = false;
	
	/**
	 * Frames the board is drawn pushed down after a bounce. It is set to 3 and drops by one each
	 * moveBall.
	 */
	private int squashTimer = 0;
	
	/**
	 * Indexed by pickupType: 0 adds hunger points, 1 adds money, 2 adds happiness in moveBall.
	 */
	private Image[] pickupImages = new Image[3];
	private boolean pickupVisible = false;
	private int     pickupType = 0;
	private int     pickupWidth = 12;
	private int     pickupHeight = 12;
	private int     pickupX = 190;
	private int     pickupY = 145;
	/**
	 * Board hits left before an uncollected pickup hides.
	 */
	private int     pickupTimer = 0;
	
	private Image positiveMsgImage;
	private Image thinBarImage;
	private Image menuImage;
	private int messageTimer = 0;
	private int messageIndex = 0;
	/**
	 * Worked out once from the pickup position: 180 by 133.
	 */
	private int messageX = pickupX - 10;
	private int messageY = pickupY - pickupHeight;
	private boolean gotPickup = false;
	private int messageDuration = 15;
	
	/**
	 * While ballY+5 is above this line, only the hand image is drawn in place of the sprite.
	 */
	private int handY = 12;
	
	private int money = 0;
	private int hungerPoints = 0;
	private int happinessPoints = 0;

	
	/**
	 * resetGame reads pet items, so pet must be non-null here.
	 */
	public BounceCanvas(MobilePet midlet, Pet pet, ResourceLibrary assets) {
		super();
		setFullScreenMode(true);
		
		this.midlet = midlet;
		this.assets = assets; 
		this.pet = pet;
		resetGame();
	}
	
	/*
	 * Resource Library
	 */
	public final void loadResources() {
		if (assets.debugLog)
			assets.log("BounceCanvas.loadResources()", true);
		
		backgroundImage = ResourceLibrary.loadImage("/games/play/bg.png");
		
		boardImage = ResourceLibrary.loadImage("/games/play/board.png");
		boardLongImage = ResourceLibrary.loadImage("/games/play/board_long.png");
		wheelsImage = ResourceLibrary.loadImage("/games/play/wheels.png");
		wheels2Image = ResourceLibrary.loadImage("/games/play/wheels2.png");
		handImage = ResourceLibrary.loadImage("/games/play/hand.png");
		jumpUpImage = ResourceLibrary.loadImage("/games/play/jumpup.png");
		jumpDownImage = ResourceLibrary.loadImage("/games/play/jumpdown.png");
		jumpImage = ResourceLibrary.loadImage("/games/play/jump.png");
		landImage = ResourceLibrary.loadImage("/games/play/land.png");
		
		// Must follow the image loads above. Caching these spares moveBall and paint per-frame
		// size calls.
		jumpUpHalfWidth = jumpUpImage.getWidth()/2;
		jumpDownHalfWidth = jumpDownImage.getWidth()/2;
		jumpHalfWidth = jumpImage.getWidth()/2;
		landHalfWidth = landImage.getWidth()/2;
		jumpUpHeight = jumpUpImage.getHeight();
		jumpDownHeight = jumpDownImage.getHeight();
		jumpHeight = jumpImage.getHeight();
		landHeight = landImage.getHeight();
		
		pickupImages[0] = ResourceLibrary.loadImage("/games/play/pickup1.png");
		pickupImages[1] = ResourceLibrary.loadImage("/games/play/pickup2.png");
		pickupImages[2] = ResourceLibrary.loadImage("/games/play/pickup3.png");
		
		panelImage = ResourceLibrary.loadImage("/game_panel.png");
		
		greenUpImage = ResourceLibrary.loadImage("/games/green_up.png");
		greenDownImage = ResourceLibrary.loadImage("/games/green_down.png");
		ResourceLibrary.loadImage("/games/red_up.png");
		ResourceLibrary.loadImage("/games/red_down.png");
		moneyImage = ResourceLibrary.loadImage("/money.png");
		positiveMsgImage = ResourceLibrary.loadImage("/games/positive_msgs.png");
		
		thinBarImage = ResourceLibrary.loadImage("/games/thinbar.png");
		menuImage = ResourceLibrary.loadImage("/games/menu.png");
		
		// Played on every board hit in moveBall.
		assets.cacheSound("boing");
				
		if (assets.debugLog)
			assets.log("BounceCanvas.loadResources(): Resources loaded.", true);
	}
	public final void purgeResources() {
		if (assets.debugLog)
			assets.log("BounceCanvas.purgeResources()", true);		
		// Clearing the thread reference makes run leave its loop at the next check.
		gameThread = null;
		
		backgroundImage = null;
		panelImage = null;
		greenUpImage = null;
		greenDownImage = null;
		moneyImage = null;
		handImage = null;
		wheels2Image = null;
		wheelsImage = null;
		boardLongImage = null;
		boardImage = null;
		landImage = null;
		jumpImage = null;
		jumpDownImage = null;
		jumpUpImage = null;
		
		positiveMsgImage = null;
		pickupImages[0] = null;
		pickupImages[1] = null;
		pickupImages[2] = null;

		thinBarImage = null;
		menuImage = null;

		if (assets.gcOnTick) System.gc();
		if (assets.debugLog) assets.log("BounceCanvas.purgeResources(): Resources purged.", true);		
	}
	/**
	 * backgroundImage stands as the marker for whether loadResources has run since the last purge.
	 */
	public final boolean isPurged() {
		if (backgroundImage == null)
			return true;
		return false;
	}
	
	public final void run() {
		try {
			Thread currentThread = Thread.currentThread();
			// The loop ends once gameThread points at any other thread or at null, as set by stop,
			// resetGame and purgeResources.
			while (gameThread == currentThread) {
				if (!showingIntro && !gameOver) {
					frameCount++;
					// frameCount only rises during play, so this fires every 300 active frames: at
					// least 19.5 s at 65 ms per frame. It arms a boost, raises difficulty, shows a
					// random pickup for a few bounces and adds 10 money.
					if (frameCount%300 == 0) {
						pendingBoost = 1;
						if (difficulty < 9) difficulty++;
						pickupVisible = true;
						pickupType = assets.randomInt(pickupImages.length);
						pickupTimer = 4 + assets.randomInt(5);
						money += 10;
					}
					
					moveBoard();
					moveBall();
					if (messageTimer > 0) messageTimer--;
				}
				// frameCount is frozen during the intro and after game over, so the backdrop then
				// either updates every loop or never. At the intro it is 0, so never.
				if (backdrop != null && (frameCount&0x01)==0x01) backdrop.update();
				// Only repaint time is measured, not the update above. The sleep pads the rest up
				// to 65 ms: a 20 ms paint sleeps 45 ms.
				long lastFrame = System.currentTimeMillis();
				repaint();
				serviceRepaints();
				long thisFrame;
				if ((thisFrame = System.currentTimeMillis()) - lastFrame < 65) {
					try{Thread.sleep(65-(thisFrame-lastFrame));} catch (Exception e) {}
				}
			}
		} catch (Exception e) {
		}
	}
	
	public final void start() {
		// resetGame nulls gameThread, so a new thread always starts here, and any old loop exits
		// because it no longer matches.
		resetGame();
		if (gameThread == null) {
			gameThread = new Thread(this);
			gameThread.start();
		}
	}
	private void stop() {
		gameThread = null;
	}
	
	public final void resetGame() {
		frameCount = 0;
		gameOver = false;
		showingIntro = true;
		gameThread = null;
		boardX = getWidth()/2;
		boardY = getHeight()-15;
		boardVelocity = 0;
		ballX = getWidth()/2;
		ballY = getHeight()/3;
		ballVelX = 0;
		ballVelY = 0;
		pendingBoost = 0;
		difficulty = 0;
		bounces = 0;
		pickupVisible = false;
		money = 0;
		hungerPoints = 0;
		happinessPoints = 0;
		// Owning a skateboard widens the board hit area to 60 px.
		if (pet.getItemCountByName("skateboard") > 0) {
			this.hasSkateboard = true;
			boardWidth = 60;
			System.out.println("Nice ride!");
		} else {
			this.hasSkateboard = false;
		}
		if (pet.getItemCountByName("skateboard oil") > 0) {
			this.hasSkateboardOil = true;
			System.out.println("Slinky");
		} else {
			this.hasSkateboardOil = false;
		}
	}
	
	
	private void moveBoard() {
		if (boardVelocity != 0) {
			// 4 px per frame, or 6 px with skateboard oil. Example: on a 176 px screen with a 50
			// px board, the right clamp is 126.
			boardX += (boardVelocity*4);
			if (this.hasSkateboardOil) boardX += (boardVelocity*2);
		}
		if (boardX <= 0) {
			boardX = 0;
			boardVelocity = 0;
		} else if (boardX >= getWidth()-boardWidth) {
			boardX = getWidth()-boardWidth;
			boardVelocity =   0;
		}
	}
	private void moveBall() {
		ballY += ballVelY;
		ballX += ballVelX;
		// edge is ballX when moving left or still. When moving right, it is ballX plus the half
		// width of the sprite picked by vertical speed: -1..1 jump, 2 or more down, -2 or less up.
		// These are the same thresholds paint uses.
		int edge = ballX;
		if (ballVelX > 0) {
			if (ballVelY > -2 && ballVelY < 2) edge = ballX + jumpHalfWidth;
			else if (ballVelY >= 2) edge = ballX + jumpDownHalfWidth;
			else if (ballVelY <= -2) edge = ballX + jumpUpHalfWidth;
		}
		// Reverses direction and snaps the sprite so its leading edge sits at the screen width.
		if (edge >= getWidth()) {
			ballVelX *= -1;
			if (ballVelY > -2 && ballVelY < 2) ballX = getWidth() - jumpHalfWidth;
			else if (ballVelY >= 2) ballX = getWidth() - jumpDownHalfWidth;
			else if (ballVelY <= -2) ballX = getWidth() - jumpUpHalfWidth;
		} else if (edge <= 0) {
			ballVelX *= -1;
			ballX = 0;
		}
		// Reaching the landing line always ends in either a bounce or game over.
		if (ballY >= boardY-bounceMargin) {
			// check to see if the ball is on the board
			if (edge >= boardX-2 && edge <= boardX+boardWidth+4) {
				bounces++;
				money += 4;
				if (pickupTimer > 0) {
					pickupTimer--;
					if (pickupTimer == 0) {
						pickupVisible = false;
					}
				}
				assets.playSound("boing");
				// Maps the hit point to a sideways speed, with the board centre near zero. With a
				// 50 px board and difficulty 0: edge at boardX+29 gives hitPos 27, offset 50, so
				// 0, so ±1 by frame parity. edge at boardX+54 gives offset 96, then 92, so a speed
				// of 4. edge at boardX-2 gives offset -7, then -114, so -5.
				int hitPos = edge - (boardX) - 2;
				int offset = (hitPos*100)/(boardWidth+4);
				if (offset < 50) offset = -((50-offset)*2);
				else offset = (offset-50)*2;
				ballVelX = offset/(20-difficulty);
				if (ballVelX == 0) {
					if ((frameCount&0x01)==0x01) {
						ballVelX = 1;
					} else {
						ballVelX = -1;
					}
				}
				// The landing speed is downward, so flipping it sends the sprite up, and a pending
				// boost adds to that.
				ballVelY *= -1;
				if (pendingBoost != 0) {
					ballVelY -= pendingBoost;
					pendingBoost = 0;
				}
				// Lifts the sprite back above the landing line so the next frame does not count
				// another hit.
				ballY = boardY-bounceMargin+squashTimer+1;
				squashTimer = 3;
			} else {  // ball missed, end game
				// The score stays frozen for the results screen, since run stops updating once
				// gameOver is set.
				gameOver = true;
				assets.playSound("fanfare");
			}
		} else {
			// Gravity: vertical speed grows by 1 each frame, but only above the landing line.
			ballVelY+=1;
		}
		if (pickupVisible) {
			// A 12 by 12 px hit box at fixed coordinates, tested against the sprite's edge and
			// ballY whatever the screen size.
			if (edge >= pickupX && edge <= (pickupX+pickupWidth) && ballY >= pickupY && ballY <= (pickupY+pickupHeight)) {
				System.out.println("Got It!");
				pickupVisible = false;
				gotPickup = true;
				pickupTimer = 0;
				messageTimer = messageDuration;
				// Picks which 9 px row of the message strip paint shows.
				messageIndex = assets.randomInt(4);
				
				if (pickupType == 1) {
					money += 30;
				} else if (pickupType == 0) {
					hungerPoints += 10;
				} else if (pickupType == 2) {
					happinessPoints += 10;
				}
				
			}
		}
		
		if (squashTimer != 0) squashTimer--;
	}

	public final void paint(Graphics g) {	
		int w = getWidth();
		int h = getHeight();
		
		if (backdrop != null) {
			backdrop.draw(g);
		} else {
			g.setColor(0x99CCFF);
			g.fillRect(0, 0, w, h);
		}
		
		g.drawImage(backgroundImage, 0, h, Graphics.LEFT|Graphics.BOTTOM);
		if (pickupVisible) {
			g.drawImage(pickupImages[pickupType], pickupX, pickupY, Graphics.LEFT|Graphics.BOTTOM);
		} else if (gotPickup && messageTimer > 0) {
			// The message rises 1 px per frame. The 9 px clip shows one row, with the strip
			// shifted up by messageIndex*9.
			int scrollAmount = messageDuration - messageTimer;
			g.setClip(messageX, messageY - scrollAmount, positiveMsgImage.getWidth(), 9);
			g.drawImage(positiveMsgImage, messageX, (messageY - (messageIndex*9)) - scrollAmount, Graphics.LEFT|Graphics.TOP);
			g.setClip(0, 0, w, h);
		}
		if (gameOver) {
			// Landing pose, with its bottom 10 px below the board top and clipped to the half
			// facing the last direction.
			g.setClip(ballX, boardY+10-landHeight, landHalfWidth, landHeight);
			g.drawImage(landImage, ballX-(ballVelX>=0?landHalfWidth:0), boardY+10, Graphics.LEFT|Graphics.BOTTOM);
		} else if (ballY+5 >= handY) {
			if (ballVelY > -2 && ballVelY < 2) {
				g.setClip(ballX, ballY+5-jumpHeight, jumpHalfWidth, jumpHeight);
				g.drawImage(jumpImage, ballX-(ballVelX>=0?jumpHalfWidth:0), ballY+5, Graphics.LEFT|Graphics.BOTTOM);
			} else if (ballVelY > 0) {
				g.setClip(ballX, ballY+5-jumpDownHeight, jumpDownHalfWidth, jumpDownHeight);
				g.drawImage(jumpDownImage, ballX-(ballVelX>=0?jumpDownHalfWidth:0), ballY+5, Graphics.LEFT|Graphics.BOTTOM);
			} else {
				g.setClip(ballX, ballY+5-jumpUpHeight, jumpUpHalfWidth, jumpUpHeight);
				g.drawImage(jumpUpImage, ballX-(ballVelX>=0?jumpUpHalfWidth:0), ballY+5, Graphics.LEFT|Graphics.BOTTOM);
			}
		} else {  // ball is above the hand line
			g.drawImage(handImage, ballX, handY+1, Graphics.LEFT|Graphics.TOP);
		}
		g.setClip(0, 0, w, h);
		if (hasSkateboard) {
			// While the board moves, the wheel frames alternate on odd frames. The long board's
			// wheels are inset 5 px.
			g.drawImage(boardVelocity!=0&&(frameCount&0x01)==0x01?wheels2Image:wheelsImage, boardX+5, boardY+wheelOffset-1, Graphics.LEFT|Graphics.TOP);
			g.drawImage(boardLongImage, boardX, boardY+squashTimer, Graphics.LEFT|Graphics.TOP);
		} else {
			g.drawImage(boardVelocity!=0&&(frameCount&0x01)==0x01?wheels2Image:wheelsImage, boardX, boardY+wheelOffset-1, Graphics.LEFT|Graphics.TOP);
			g.drawImage(boardImage, boardX, boardY+squashTimer, Graphics.LEFT|Graphics.TOP);
		}
		// x centres the small panel. The results branch below reuses it as a left margin.
		int x = (w-assets.panelSmallImage.getWidth())/2;
		if (showingIntro) {
			g.drawImage(assets.panelSmallImage, x, 2, Graphics.LEFT|Graphics.TOP);
			int y = 2 + assets.panelSmallImage.getHeight()+3;
			g.drawImage(panelImage, x, y, Graphics.LEFT|Graphics.TOP);
			y += 15;
			// Wraps the intro to 130 px, then splits it on the newlines the wrapper inserted.
			String[] lines = BitmapFont.splitToArray("\n", assets.outlineFont.wrapText(introText, 130));
			
			for (int i=0; i<lines.length; i++) {
				assets.outlineFont.draw(g, 
						lines[i],
						(w-assets.outlineFont.measureWidth(lines[i]))/2,
						y);
				y+=assets.outlineFont.lineHeight+2;
			}

			g.drawImage(menuImage, 5, getHeight() - 3, Graphics.LEFT|Graphics.BOTTOM);
			assets.outlineFont.draw(g, "Playtime!", ((w - assets.outlineFont.measureWidth("Playtime!"))>>1), 13);
		} else if (!gameOver) {
			g.drawImage(menuImage, 5, getHeight() - 3, Graphics.LEFT|Graphics.BOTTOM);
			g.drawImage(thinBarImage, 0, 0, Graphics.LEFT|Graphics.TOP);
			assets.outlineFont.draw(g, "Bounces: "+bounces, 3, 1);
		} else {
			g.drawImage(assets.panelSmallImage, x, 2, Graphics.LEFT|Graphics.TOP);
			int y = 2 + assets.panelSmallImage.getHeight()+3;
			g.drawImage(panelImage, x, y, Graphics.LEFT|Graphics.TOP);
			assets.outlineFont.draw(g, "Playtime Over!", ((w - assets.outlineFont.measureWidth("Playtime Over!"))>>1), 13);

			assets.drawBottomLeft(g, this, "Continue");
			
	        y = y + 15;
	        x = x+15;
	        assets.outlineFont.draw(g, "RESULTS", (w-assets.outlineFont.measureWidth("RESULTS"))/2, y);
	        y=y+assets.outlineFont.lineHeight+10;
	        assets.outlineFont.draw(g, "Bounces", x, y);
	        assets.outlineFont.draw(g, Integer.toString(this.bounces), x+60, y);
	        y=y+assets.outlineFont.lineHeight+5;
	        assets.outlineFont.draw(g, "Money", x, y);
	        g.drawImage(moneyImage, x+60, y, Graphics.LEFT|Graphics.TOP);
	        assets.outlineFont.draw(g, Integer.toString(this.money), x+60+moneyImage.getWidth()+3, y);
	        y=y+assets.outlineFont.lineHeight+5;
	        assets.outlineFont.draw(g, "Hunger", x, y);
	        g.drawImage(greenDownImage, x+60, y, Graphics.LEFT|Graphics.TOP);
	        y=y+assets.outlineFont.lineHeight+5;
	        assets.outlineFont.draw(g, "Happiness", x, y);
	        g.drawImage(greenUpImage, x+60, y, Graphics.LEFT|Graphics.TOP);
		}
	}
	
	// UI commands
	public final void keyPressed(int keyCode) 
	{		// quit key
		// Quit soft key: -6 normally, or ±21 in trial mode. Rewards go to the pet only after game
		// over. Example: 12 bounces plus one happiness pickup plays 610.
		if ( (!assets.trialMode && keyCode == -6) || (assets.trialMode && (keyCode == -21||keyCode == 21)) )
		{
			if (gameOver) {
				pet.play(bounces*50 + happinessPoints);
				if (hungerPoints > 0) pet.feed(hungerPoints);
				pet.addMoney(this.money);
			}
			this.stop();
			midlet.enterMenu();
			return;
		} else if ( (!assets.trialMode && keyCode == -7) || (assets.trialMode && (keyCode == -22||keyCode == 22) ) ) {
			return;
		}

		// The first non-soft key only dismisses the intro and does not steer.
		if (showingIntro) {
			showingIntro = false;
			return;
		}
		int gameAction = getGameAction(keyCode);
		// Each press steps velocity one way, capped at ±1. Holding left gives -1, then pressing
		// right gives 0.
		if ( gameAction == Canvas.LEFT && boardVelocity > -1 ) {
			boardVelocity--;
		} else if ( gameAction == Canvas.RIGHT && boardVelocity < 1) {
			boardVelocity++;
		}
	}
	
	/**
	 * Releasing undoes the press. At 0 it returns instead, so a release after opposing presses
	 * cannot push past neutral.
	 */
	public final void keyReleased(int keyCode) {
		int gameAction = getGameAction(keyCode);
		if ( gameAction == Canvas.LEFT ) {
			if (boardVelocity == 0) return;
			boardVelocity++;
		} else if ( gameAction == Canvas.RIGHT ) {
			if (boardVelocity == 0) return;
			boardVelocity--;
		}
	}
}
