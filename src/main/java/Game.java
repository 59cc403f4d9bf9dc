import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Platform Playtime: the kitten runs, climbs and jumps through a Level,
 * collecting the required items to open the exit while avoiding the enemies
 * and traps. The pet's strength sets the kitten's speed.
 */
public final class Game extends Canvas implements Runnable
{
	/**
	 * Set from the canvas size in the constructor, which runs after setFullScreenMode(true) so the
	 * size is the full screen.
	 */
	public int screenWidth;
	public int screenHeight;

	private Level level;
	private MobilePet midlet;
	private Pet pet;
	private ResourceLibrary resources;

	private Image panelImage;
	private Image moneyImage;
	private Image thinBarImage;

	/**
	 * The run loop keeps going only while this field holds its own thread, so setting it to null
	 * or to a new thread stops the old loop.
	 */
	private Thread gameThread = null;
	private int tick = 0;
	private long startTime = 0;
	private int seconds = 0;

	// the player
	private int step = 4;          // pixels per tick when climbing, jumping and falling
	private int jumpTicks = 10;    // ticks that a jump rises for
	private int rising = 0;        // ticks left to rise in the current jump
	private int walkSpeed = 2;
	private boolean facingRight = true;
	private boolean leftHeld, rightHeld, upHeld, downHeld;

	// the results
	private int itemsCollected = 0;
	private int requiredCollected = 0;
	private boolean over = false;
	private boolean completed = false;
	private int money = 0;

	public Game(Level level, MobilePet midlet, Pet pet, ResourceLibrary resources)
	{
		setFullScreenMode(true);
		this.level = level;
		this.midlet = midlet;
		this.pet = pet;
		this.resources = resources;
		level.game = this;
		screenWidth = getWidth();
		screenHeight = getHeight();
	}

	/**
	 * Prepare a new visit: clear the results and load the screen's images.
	 */
	public final void reset()
	{
		gameThread = null;
		tick = 0;
		rising = 0;
		itemsCollected = 0;
		requiredCollected = 0;
		over = false;
		completed = false;
		money = 0;
		facingRight = true;
		leftHeld = rightHeld = upHeld = downHeld = false;
		// a strong kitten runs faster
		walkSpeed = 2 + pet.scaleStrength(2);

		panelImage = ResourceLibrary.loadImage("/game_panel.png");
		moneyImage = ResourceLibrary.loadImage("/money.png");
		thinBarImage = ResourceLibrary.loadImage("/games/thinbar.png");
	}

	/**
	 * Place the kitten at the start of the loaded level and start the clock.
	 */
	public final void start()
	{
		// 1 is the standing pose facing right, the same code movePlayer sets for an idle kitten
		// facing right.
		level.playerState = 1;
		level.setPlayerPosition(level.tileWidth, level.tileHeight, false);
		startTime = System.currentTimeMillis();
		// reset clears gameThread, so every visit that calls reset before start gets a fresh
		// thread.
		if (gameThread == null)
		{
			gameThread = new Thread(this);
			gameThread.start();
		}
	}

	public final void release()
	{
		gameThread = null;
		panelImage = null;
		moneyImage = null;
		thinBarImage = null;
	}

	/**
	 * Called by the level when the kitten picks up a thing.
	 */
	public final void itemPickedUp(int thingType, boolean required)
	{
		itemsCollected++;
		if (required)
		{
			requiredCollected++;
			// With >= this is called on reaching the count and again on every later required
			// pickup.
			if (requiredCollected >= level.requiredThingCount)
				level.markRequiredDone();
		}
		resources.playSound("pickup");
	}

	/**
	 * Called by the level when the kitten reaches the exit.
	 */
	public final void levelComplete()
	{
		// The exit does nothing until every required item is in, and nothing once the game is
		// over, so a lost game's money is never recomputed here.
		if (!level.allRequiredCollected || over)
			return;
		completed = true;
		over = true;
		// the faster the better, and every extra item counts
		money = 500 - seconds * 5;
		if (money < 100)
			money = 100;
		money += (itemsCollected - requiredCollected) * 50;
		resources.playSound("fanfare");
	}

	private void lose()
	{
		// Money on a loss is 10 per item, with no time bonus.
		level.playerState = 128;
		level.setPlayerPosition(level.playerX, level.playerY, true);
		over = true;
		money = itemsCollected * 10;
		resources.playSound("cathit");
	}

	/**
	 * Try the kitten at x, y: true if it is free of tiles there.
	 */
	private boolean isFreeAt(int x, int y)
	{
		// This moves the player as a side effect, so the caller must set the final position
		// afterwards, as movePlayer does before returning.
		level.setPlayerPosition(x, y, true);
		return level.isLeftClearOf(true) && level.isRightClearOf(true);
	}

	private void movePlayer()
	{
		int x = level.playerX;
		int y = level.playerY;
		int startY = y;
		boolean onLadder = level.isOnClimbable();
		// aligned and falling can only mean standing on top of a ladder
		boolean onLadderTop = level.aligned && level.isFalling();
		boolean grounded = level.aligned && !level.canStepDown() && !onLadder;
		boolean ducking = false;
		boolean climbing = false;

		// up and down
		if (rising > 0)
		{
			rising--;
			// Hitting something overhead ends the jump early.
			if (isFreeAt(x, y + step))
				y += step;
			else
				rising = 0;
		}
		else if (upHeld && onLadder)
		{
			y += step;
			climbing = true;
		}
		else if (upHeld && grounded)
		{
			// The jump only starts here; the kitten first moves on the next tick.
			rising = jumpTicks;
		}
		else if (downHeld && (onLadder || onLadderTop) && (!level.aligned || level.isFalling() || level.canStepDown()))
		{
			y -= step;
			climbing = true;
		}
		else if (!onLadder && (level.canStepDown() || (level.isFalling() && !level.aligned)))
		{
			y -= step;
		}
		else if (downHeld && grounded)
		{
			ducking = true;
		}

		// left and right, with the conveyors
		int dx = 0;
		// Ducking and climbing stop walking, but the conveyor flags below still push the kitten.
		if (!ducking && !climbing)
		{
			if (leftHeld)
				dx -= walkSpeed;
			if (rightHeld)
				dx += walkSpeed;
		}
		// Flag 2 pushes one pixel left per tick and flag 4 one pixel right; at walk speed 2
		// against the belt the kitten still makes 1 pixel.
		if (level.hasFlagUnderPlayer(2))
			dx--;
		if (level.hasFlagUnderPlayer(4))
			dx++;
		if (dx < 0)
			facingRight = false;
		else if (dx > 0)
			facingRight = true;

		boolean inAir = !level.aligned && !onLadder;
		// No sideways move while on a ladder between rows, and the sprite's left edge stays
		// between 0 and the level width minus one frame.
		if (dx != 0 && (level.aligned || inAir) && x + dx >= 0 && x + dx <= level.pixelWidth() - level.playerLeftSprite.frameWidth)
		{
			// Probe at the new x and new y; x changes only if that side is clear.
			level.setPlayerPosition(x + dx, y, true);
			if (dx < 0 ? level.isLeftClearOf(inAir) : level.isRightClearOf(inAir))
				x += dx;
		}

		// Each pose has a right-facing code one above its left-facing code; climbing is 6 either
		// way.
		if (ducking)
			level.playerState = facingRight ? 9 : 8;
		else if (climbing || (onLadder && !level.aligned))
			level.playerState = 6;
		else if (rising > 0 || y != startY)
			level.playerState = facingRight ? 33 : 32;
		else if (leftHeld || rightHeld)
			level.playerState = facingRight ? 5 : 4;
		else
			level.playerState = facingRight ? 1 : 0;

		level.setPlayerPosition(x, y, false);

		// The walk and climb frames advance every other tick, about 10 times a second at the 50 ms
		// frame.
		if ((tick & 1) == 0 && (climbing || leftHeld || rightHeld))
			level.animatePlayer();

		// traps and enemies; ducking passes under the flying ones
		if (!over && (level.hasFlagUnderPlayer(1) || level.isDangerAtPlayer() || level.collidesWithEnemy(ducking)))
			lose();
	}

	public final void run()
	{
		try
		{
			Thread thisThread = Thread.currentThread();
			while (gameThread == thisThread)
			{
				long t1 = System.currentTimeMillis();
				try
				{
					// Once over, the clock and the level stop but the screen keeps repainting, so
					// seconds keeps its final value for the results.
					if (!over)
					{
						tick++;
						seconds = (int)((t1 - startTime) / 1000);
						level.updateEnemies();
						level.animateEnemies();
						movePlayer();
					}
				}
				catch (Exception e)
				{
					System.out.println("Game: " + e.toString());
				}

				repaint();
				serviceRepaints();
				long t2 = System.currentTimeMillis();
				// Frames are at least 50 ms apart, about 20 ticks a second.
				if (t2 - t1 < 50)
				{
					try {
						Thread.sleep(50 - (t2 - t1));
					} catch (Exception e) {}
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	public final void paint(Graphics g)
	{
		// Nothing is drawn until the level is loaded and reset has loaded the images, or after
		// release has dropped them.
		if (level.isUnloaded() || panelImage == null)
			return;

		level.draw(g, !over && (tick & 1) == 0);
		g.setClip(0, 0, screenWidth, screenHeight);

		if (!over)
		{
			g.drawImage(thinBarImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			resources.outlineFont.draw(g, "Items: " + requiredCollected + "/" + level.requiredThingCount, 3, 1);
			resources.outlineFont.draw(g, "Time: " + seconds, 150, 1);
			resources.drawBottomLeft(g, this, "Menu");
			return;
		}

		// the results panel
		int x = (screenWidth - resources.panelSmallImage.getWidth()) >> 1;
		int y = 2;
		g.drawImage(resources.panelSmallImage, x, y, Graphics.TOP | Graphics.LEFT);
		y += resources.panelSmallImage.getHeight() + 3;
		g.drawImage(panelImage, x, y, Graphics.TOP | Graphics.LEFT);
		String title = completed ? "Level Complete!" : "Level Lost!";
		resources.outlineFont.draw(g, title, (screenWidth - resources.outlineFont.measureWidth(title)) >> 1, 13);
		resources.drawBottomLeft(g, this, "Continue");

		y += 15;
		x += 15;
		resources.outlineFont.draw(g, "RESULTS", (screenWidth - resources.outlineFont.measureWidth("RESULTS")) >> 1, y);
		y += resources.outlineFont.lineHeight + 10;
		resources.outlineFont.draw(g, "Time", x, y);
		resources.outlineFont.draw(g, seconds + "s", x + 60, y);
		y += resources.outlineFont.lineHeight + 5;
		resources.outlineFont.draw(g, "Items", x, y);
		resources.outlineFont.draw(g, Integer.toString(itemsCollected), x + 60, y);
		y += resources.outlineFont.lineHeight + 5;
		resources.outlineFont.draw(g, "Money", x, y);
		g.drawImage(moneyImage, x + 60, y, Graphics.TOP | Graphics.LEFT);
		resources.outlineFont.draw(g, Integer.toString(money), x + 60 + moneyImage.getWidth() + 3, y);
	}

	public final void keyPressed(int keyCode)
	{
		// Left soft key: leave, taking the money won from the results
		if ((!resources.trialMode && keyCode == -6) || (resources.trialMode && (keyCode == -21 || keyCode == 21)))
		{
			// Money is only banked from the results; leaving mid-game pays nothing.
			if (over)
				pet.addMoney(money);
			gameThread = null;
			midlet.enterMenu();
			return;
		}

		// Held flags stay set until keyReleased clears them, so movePlayer sees a held key on
		// every tick.
		int action = getGameAction(keyCode);
		if (action == LEFT)
			leftHeld = true;
		else if (action == RIGHT)
			rightHeld = true;
		else if (action == UP)
			upHeld = true;
		else if (action == DOWN)
			downHeld = true;
	}

	public final void keyReleased(int keyCode)
	{
		int action = getGameAction(keyCode);
		if (action == LEFT)
			leftHeld = false;
		else if (action == RIGHT)
			rightHeld = false;
		else if (action == UP)
			upHeld = false;
		else if (action == DOWN)
			downHeld = false;
	}
}
