import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Level 
{
	/**
	 * Must be set before setPlayerPosition, draw or collidesWithEnemy, which read screen size from
	 * it and report pickups and completion to it.
	 */
	public Game game = null;
	
	// level file data 
	private String levelName;
	private String lines[];
	public int levelWidth;
	public int levelHeight;
	public int backgroundColour;
	public int tileGrid[][];
	public int thingGrid[][];
	/**
	 * Holds the original thing types. thingGrid's negative pickup counters are mapped back to an
	 * image through this grid.
	 */
	public int thingCopyGrid[][];
	public int topThingGrid[][];
	public int scrollX;
	public int scrollY;
	public int finishColumn;
	public int finishRow;
	/**
	 * Set by markRequiredDone, or at load when the level requires nothing.
	 */
	public boolean allRequiredCollected = false;
	
	public int tileWidth;
	public int tileHeight;
	public AnimatedSprite tileSprites[];
	public AnimatedSprite thingSprites[];
	public Image backgroundTile = null;
	public int tileTypeCount;
	public int thingTypeCount;
	public int enemyTypeCount;
		
	public int requiredThingCount = 0;
	
	// the player in a level
	public AnimatedSprite playerLeftSprite;
	public AnimatedSprite playerRightSprite;
	public AnimatedSprite playerClimbSprite;
	public AnimatedSprite playerStaticLeftSprite;
	public AnimatedSprite playerStaticRightSprite;
	public AnimatedSprite playerJumpRightSprite;
	public AnimatedSprite playerJumpLeftSprite;
	public AnimatedSprite playerLoseSprite;
	public AnimatedSprite playerDuckLeftSprite;
	public AnimatedSprite playerDuckRightSprite;
	
	public int playerScreenX; // position of the player on screen
	public int playerScreenY;
	public int playerX; // position of player within level
	public int playerY;
	public int centerColumn; // tile column of centre position (one row above player pos)
	public int centerRow; // tile row of centre position (one row above player pos)
	public int leftColumn; // col/row to left of center pos
	public int leftRow;
	public int rightColumn; // col/row to right of center pos
	public int rightRow;
	public boolean aligned = true; // is player aligned to the top of a row
	// player state: 4 left, 5 right, 6 climb, 0 stand left, 1 stand right,
	// 32 jump left, 33 jump right, 128 lose, 8 duck left, 9 duck right
	public int playerState = 4;
	
	public int pickupCounts[];
	
	public AnimatedSprite enemySprites[];
	public Enemy enemies[];
	public int enemyCount = 0;
	
	private boolean debug = false;
	private Image hilightImage = null; // indicates player centre pos
	private Image hilight2Image = null;
	private Image hilightLeftImage = null;
	private Image hilightRightImage = null;
	public int frameCount = 0;
	
	
	public Level()
	{
		// The highlight images exist only when debug is true; the debug paths in draw and
		// drawThings draw them.
		if (debug)
		{
			hilightImage = loadImage("/platform/tile_hilight.png");
			hilight2Image = loadImage("/platform/tile_hilight2.png");
			hilightLeftImage = loadImage("/platform/tile_hilightL.png");
			hilightRightImage = loadImage("/platform/tile_hilightR.png");
		}
	}
	
	//---------------------------------------------------------------------------
	// loadLevel()
	//
	// Reads the level data from the level file and populates this object
	// with the data from the file.
	//
	// ------------------------------------------------------------------------
	public final void loadLevel(final String fileName)
	{
		if (debug)
			log("Loading " + fileName);
		
		this.levelName = fileName;
		
		lines = readTextResource(levelName);

		parseLevel();
	
		// Dropping the raw text lets it be reclaimed once parsing is done.
		lines = null;
		System.gc();
	}
	
	//---------------------------------------------------------------------------
	// release()
	//
	// Releases all images and triggers a GC to reclaim memory
	//
	// --------------------------------------------------------------------------
	public final void release()
	{
		// free up the sprites
		if (this.tileSprites != null)
			for (int f=0; f<tileSprites.length; f++)
			{
				if (tileSprites[f] != null)
					tileSprites[f].release();
				tileSprites[f] = null;
			}
		
		// free up the sprites
		if (this.thingSprites != null)
			for (int f=0; f<thingSprites.length; f++)
			{
				if (thingSprites[f] != null)
					thingSprites[f].release();
				thingSprites[f] = null;
			}
		
		if (enemySprites != null)
		{
			for (int f=0; f<enemySprites.length; f++)
			{
				if (enemySprites[f] != null)
					enemySprites[f].release();
				enemySprites[f] = null;
			}
		}
		
		if (enemies != null)
		{
			for (int f=0; f<enemies.length; f++)
			{
				enemies[f] = null;
			}
		}
		
		// isUnloaded tests tileGrid, so clearing it marks the level as unloaded. The player sprite
		// fields keep their released objects.
		this.tileGrid = null;
		this.thingGrid = null;
		this.thingCopyGrid = null;
		this.topThingGrid = null;
		this.backgroundTile = null;
		
		if (playerLeftSprite != null)
			playerLeftSprite.release();
		if (playerRightSprite != null)
			playerRightSprite.release();
		if (playerClimbSprite != null)
			playerClimbSprite.release();
		if (playerStaticLeftSprite != null)
			playerStaticLeftSprite.release();
		if (playerStaticRightSprite != null)
			playerStaticRightSprite.release();
		if (playerJumpLeftSprite != null)
			playerJumpLeftSprite.release();
		if (playerJumpRightSprite != null)
			playerJumpRightSprite.release();
		if (playerLoseSprite != null)
			playerLoseSprite.release();
		if (playerDuckLeftSprite != null)
			playerDuckLeftSprite.release();
		if (playerDuckRightSprite != null)
			playerDuckRightSprite.release();
		
		// hint to the gc to free up unused memory
		System.gc();
	}
	
	//---------------------------------------------------------------------------
	// isUnloaded()
	//
	// Returns true if the level is not loaded in memory.
	//
	// --------------------------------------------------------------------------
	public final boolean isUnloaded()
	{
		if (tileGrid == null)
			return true;
		else 
			return false;
	}
	
	//---------------------------------------------------------------------------
	// parseLevel()
	//
	// Parses level data made of key = value lines and named { } blocks.
	//
	//---------------------------------------------------------------------------
	private void parseLevel()
	{	
		if (debug)
			log("Parsing level data");
		
		Hashtable parsedData = new Hashtable();		
		
		String key = "";
		String value = "";
		String blockKey = "";
		String blockValue = "";
		int blockStart = 0;
		
		// put each key/value pair in the table
		for (int p=0; p<lines.length; p++)
		{
			// Lines are already trimmed by splitLines. Blank and full-line comments are skipped,
			// including inside blocks, so they never add rows to block data.
			if (lines[p] == null || lines[p].startsWith("#") || lines[p].length() <= 0)
			{
				// ignore this line as it's a comment of has no contents
			}
			else
			{
				// if the line contains part comment then strip it now
				if (lines[p].indexOf("#") >= 0)
					lines[p] = lines[p].substring(0, lines[p].indexOf("#")).trim();
				
				int equalPos = lines[p].indexOf("=");
				int startBlock = lines[p].indexOf("{");
				int endBlock = lines[p].indexOf("}");
				
				// The closing line only ends the block; any other text on it is discarded. While a
				// block is open, every line, even one containing "=", is appended to the block
				// text.
				if (endBlock >= 0 && blockStart != 0)
				{
					parsedData.put(blockKey, blockValue);
					if (debug)
						log("Adding block " + blockKey + "\n" + blockValue);
					
					blockStart = 0;
				}
				else if (blockStart != 0)
				{
					blockValue += lines[p] + "\n";
				}
				else if (startBlock > 0 && blockStart == 0)
				{
					blockKey = lines[p].substring(0, startBlock).trim();
					blockValue = "";
					blockStart = 1;
					
					if (debug)
						log("Reading block " + blockKey + "...");
				}
				else if (equalPos > 0)
				{
					key   = lines[p].substring(0, equalPos).trim();
					value = lines[p].substring(equalPos+1, lines[p].length()).trim();
					parsedData.put(key, value);
					
					// display what's been read
					if (debug)
						log("Adding " + key + " = " + value);
				}
			}
		}
		
		// The first missing or malformed key ends this block, so the keys after it keep their
		// previous values (0 on a fresh object).
		try 
		{
			// now loop through the list and initialise the level
			this.levelWidth = readInt("level_width", parsedData);
			this.levelHeight = readInt("level_height", parsedData);
			// One is added so that index 0 can act as "empty". Types 1..n from the file then index
			// the sprite arrays directly.
			this.tileTypeCount = readInt("num_tile_types", parsedData)+1;
			this.thingTypeCount = readInt("num_thing_types", parsedData)+1;
			this.enemyTypeCount = readInt("num_enemy_types", parsedData)+1;
			// The colour is given in hexadecimal, without a prefix.
			this.backgroundColour = Integer.parseInt((String)parsedData.get("level_background_colour"), 16);
			tileWidth = readInt("tile_width", parsedData);
			this.tileHeight = readInt("tile_height", parsedData);
			enemyCount = readInt("level_enemies", parsedData);
			finishColumn = readInt("level_finish_column", parsedData);
			finishRow = readInt("level_finish_row", parsedData);
			
			if (parsedData.containsKey("level_background_tile"))
				backgroundTile = loadImage((String)parsedData.get("level_background_tile"));
		}
		catch(Exception ex)
		{
			System.out.println(ex.toString());
		}
		
		// create an array of tile and thing sprites
		tileSprites = new AnimatedSprite[tileTypeCount];
		thingSprites = new AnimatedSprite[thingTypeCount];
		pickupCounts = new int[thingTypeCount];
		enemySprites = new AnimatedSprite[enemyTypeCount];
		
		tileSprites[0] = new AnimatedSprite(null, 0);
		thingSprites[0] = new AnimatedSprite(null, 0);
		pickupCounts[0] = 0;
		
		// now load the tile types
		for (int f=1; f<tileTypeCount; f++)
		{
			int tileFrames = 1;
			try 
			{
				tileFrames = readInt("tile" + f + "_frames", parsedData);
			} 
			catch (Exception ex) 
			{
				System.out.println(ex.toString());
			}
			
			// A missing image key passes null here, as for slot 0.
			tileSprites[f] = new AnimatedSprite((String)parsedData.get("tile" + f), tileFrames);
			// Tile flags: 1 dangerous, 2 move_left, 4 move_right. Properties are matched by
			// substring.
			tileSprites[f].flags = 0;
			
			// check for any properties
			String properties;
			if ((properties = (String)parsedData.get("tile" + f + "_properties")) != null)
			{
				if (properties.indexOf("dangerous") >= 0)
					tileSprites[f].flags |= 1;
				if (properties.indexOf("move_left") >= 0)
					tileSprites[f].flags |= 2;
				if (properties.indexOf("move_right") >= 0)
					tileSprites[f].flags |= 4;
			}
		}
		
		// now load the thing types
		for (int f=1; f<thingTypeCount; f++)
		{
			pickupCounts[f] = 0;
			
			int thingFrames = 1;
			try 
			{
				thingFrames = readInt("thing" + f + "_frames", parsedData);
			} 
			catch (Exception ex) 
			{
				System.out.println(ex.toString());
			}
			
			int repeatDelay = 0;
			try
			{
				repeatDelay = readInt("thing" + f + "_repeat_delay", parsedData);
			}
			catch (Exception ex) 
			{
				System.out.println(ex.toString());
			}
			
			thingSprites[f] = new AnimatedSprite((String)parsedData.get("thing" + f), thingFrames);
			thingSprites[f].loops = repeatDelay;
			// Thing flags: 1 climbable, 2 pickup, 8 dangerous, 0x10 required. hasFlag(16) and
			// hasFlag(2) elsewhere test these same bits.
			thingSprites[f].flags = 0;
			
			// check for any properties
			String properties;
			if ((properties = (String)parsedData.get("thing" + f + "_properties")) != null)
			{
				if (properties.indexOf("climbable") >= 0)
					thingSprites[f].flags |= 1;
				if (properties.indexOf("pickup") >= 0)
				{
					thingSprites[f].flags |= 2;
					if (parsedData.containsKey("thing" + f + "_pickup_image"))
						thingSprites[f].loadPickupImage((String)parsedData.get("thing" + f + "_pickup_image"));
				}
				if (properties.indexOf("required") >= 0)
					thingSprites[f].flags |= 0x10;
				if (properties.indexOf("dangerous") >= 0)
				{
					thingSprites[f].flags |= 8;
					if (parsedData.containsKey("thing" + f + "_dangerous_frames"))
					{
						String dangerFrames = (String)parsedData.get("thing" + f + "_dangerous_frames");
						thingSprites[f].sequence = parseIntList(dangerFrames);
					}
				}
				if (properties.indexOf("auto_reverse") >= 0)
					thingSprites[f].pingPong = true;
			}
		}
		
		// now load the enemy types
		for (int f=1; f<enemyTypeCount; f++)
		{
			int enemyFrames = 1;
			try 
			{
				enemyFrames = readInt("enemy" + f + "_frames", parsedData);
			} 
			catch (Exception ex) 
			{
				System.out.println(ex.toString());
			}
			
			enemySprites[f] = new AnimatedSprite((String)parsedData.get("enemy" + f), enemyFrames);
			
			// Speed defaults to 2 when the key is missing. A positive speed moves right.
			int enemySpeed = 2;
			try
			{
				enemySpeed = readInt("enemy" + f + "_speed", parsedData);
			}
			catch (Exception ex) 
			{
				System.out.println(ex.toString());
			}
			enemySprites[f].speed = enemySpeed;
			
			if (parsedData.containsKey("enemy" + f + "_has_reverse_direction"))
				enemySprites[f].setHalved(true);
			
			if (parsedData.containsKey("enemy" + f + "_position"))
			{
				if (((String)parsedData.get("enemy" + f + "_position")).indexOf("flying") >= 0)
					enemySprites[f].positionType = 1; // flying mode				    			
				else
					enemySprites[f].positionType = 0;
			}
			else
				enemySprites[f].positionType = 0;
		}
		
		try
		{
			// finally load the player data
			playerLeftSprite =   readSprite("player_left", parsedData);
			playerRightSprite =  readSprite("player_right", parsedData);
			playerClimbSprite =  readSprite("player_climb", parsedData);
			playerStaticLeftSprite = readSprite("player_static_left", parsedData);
			playerStaticRightSprite = readSprite("player_static_right", parsedData);
			playerJumpRightSprite = readSprite("player_jump_right", parsedData);
			playerJumpLeftSprite = readSprite("player_jump_left", parsedData);
			playerLoseSprite = readSprite("player_lose", parsedData);
			playerDuckLeftSprite = readSprite("player_duck_left", parsedData);
			playerDuckRightSprite = readSprite("player_duck_right", parsedData);

		}
		catch(Exception ex)
		{
			System.out.println(ex.toString());
		}
    	
		// now process the level tile and thing data
		tileGrid = new int[levelHeight][levelWidth];
		thingGrid = new int[levelHeight][levelWidth];
		thingCopyGrid = new int[levelHeight][levelWidth];
		topThingGrid = new int[levelHeight][levelWidth];
		// The array is sized by level_enemies, so that value must be at least the number of
		// positive cells in level_enemy_data.
		enemies = new Enemy[enemyCount];
				
		String[] tileLines = splitLines((String)parsedData.get("level_data"));
		String[] thingLines = splitLines((String)parsedData.get("level_things_data"));
		String[] topThingLines = splitLines((String)parsedData.get("level_things_top_data"));
		String[] enemyLines = splitLines((String)parsedData.get("level_enemy_data"));
		
		int copiedEnemies = 0;
		for (int f=0; f<levelHeight; f++)
		{
			tileGrid[f] = parseIntList(tileLines[f]);
			thingGrid[f] = parseIntList(thingLines[f]);
			// Parsed a second time so that thingCopyGrid is a separate array that keeps each
			// thing's type after thingGrid marks it as picked up.
			thingCopyGrid[f] = parseIntList(thingLines[f]);
			topThingGrid[f] = parseIntList(topThingLines[f]);
			
			int[] enemyRow = parseIntList(enemyLines[f]);
			for (int c=0; c<enemyRow.length; c++)
			{
				if (enemyRow[c] > 0)
				{
					// Enemy rows are grid rows, counted top first like the grids.
					enemies[copiedEnemies] = new Enemy(enemyRow[c], c, f);
					enemies[copiedEnemies].speed = this.enemySprites[enemyRow[c]].speed;
					enemies[copiedEnemies].positionType = this.enemySprites[enemyRow[c]].positionType;
					
					copiedEnemies++;
				}
			}
		}
		
		// process the level required items
		requiredThingCount = 0;
		for (int row=0; row<thingGrid.length; row++)
		{
			for (int col=0; col<thingGrid[row].length; col++)
			{
				// Counted at load time, when every cell holds a type from 0 to thingTypeCount-1.
				if (this.thingSprites[thingGrid[row][col]].hasFlag(16))
					requiredThingCount++;
			}
		}
		
		allRequiredCollected = false;
		// With nothing required, the finish cell's thing is shown from the start.
		if (requiredThingCount == 0)
			allRequiredCollected = true;
	}

	//---------------------------------------------------------------------------
	// readInt()
	//
	// Convenience function for reading an int from a hashtableand throwing
	// an informative exception if we can't read the value.
	//
	// --------------------------------------------------------------------------
	private static int readInt(final String key, final Hashtable parsedDataTable) throws Exception
	{
		int result = 0;
		// A missing key and an unparsable value are reported with different messages; callers that
		// catch the exception keep their default.
		if (parsedDataTable.containsKey(key))
		{
			try 
			{
				result = Integer.parseInt((String)parsedDataTable.get(key));
			}
			catch (NumberFormatException nfe) 
			{
				throw new Exception("Parser Error: Number format error found whilst parsing " + key + " (" + (String)parsedDataTable.get(key) + ")");
			}
		}
		else
		{
			throw new Exception("Parser Error: Key '" + key + "' not found, please check input data.");
		}
		return result;
	}
	
	//---------------------------------------------------------------------------
	// readSprite()
	//
	// Convenience function for reading sprites from a hashtable and throwing
	// an informative exception if we can't read the value.
	//
	// --------------------------------------------------------------------------
	private AnimatedSprite readSprite(final String key, final Hashtable parsedDataTable) throws Exception
	{
		String imageFile = null;
		int frames = 0;
		
		try 
		{
			// The frames key is checked before the image key, so a missing frames key is reported
			// first.
			frames = readInt(key + "_frames", parsedDataTable);
			if (parsedDataTable.containsKey(key))
				imageFile = (String)parsedDataTable.get(key);
			else
				throw new Exception("Parser Error: Sprite key '" + key + "' not found, please check input data.");
			
			return new AnimatedSprite(imageFile, frames);
		} 
		catch (Exception ex) 
		{
			throw ex;
		}
	}
	
	//---------------------------------------------------------------------------
	// pixelWidth()/pixelHeight()
	//
	// Returns the pixel width of the level, used for offsetting the scroll in
	// responds to player movement.
	//
	//---------------------------------------------------------------------------
	public final int pixelWidth()
	{
		return tileWidth * levelWidth;
	}
	public final int pixelHeight()
	{
		return tileHeight * levelHeight;
	}

	//---------------------------------------------------------------------------
	// hasFlagUnderPlayer()
	//
	// returns true if the passed tile flag is set for any tile under
	// the player
	//
	//---------------------------------------------------------------------------
	public final boolean hasFlagUnderPlayer(final int flag)
	{
		if (centerRow > 0)
		{
			// tileGrid.length - centerRow is the grid row just below the player, because grid rows
			// run top first. The centerRow > 0 guard keeps that index within the array. Every bit
			// in flag must be set for a match.
			int row = this.tileGrid.length - centerRow; // one row below
			int col = centerColumn;  // center of player is col

			if ((tileSprites[tileGrid[row][col]].flags & flag) == flag)
				return true;
		}
		return false;
	}
	
	//---------------------------------------------------------------------------
	// isDangerAtPlayer()
	//
	// returns true if the player is currently in contact with a 'dangerous'
	// thing.
	//
	//---------------------------------------------------------------------------
	public final boolean isDangerAtPlayer()
	{
		// Grid rows are stored top row first while centerRow counts up from the bottom, so
		// levelHeight-centerRow-1 is the player's own row. The thing layer is checked first: if it
		// holds a positive type, the top layer at that cell is never consulted. Negative values
		// are pickups still rising, and count as empty.
		if (thingGrid[(levelHeight-centerRow-1)][centerColumn] > 0)
		{
			AnimatedSprite s = thingSprites[thingGrid[(levelHeight-centerRow-1)][centerColumn]];
			return s.isFrameInSequence();
		}
		
		if (topThingGrid[(levelHeight-centerRow-1)][centerColumn] > 0)
		{
			AnimatedSprite s = thingSprites[topThingGrid[(levelHeight-centerRow-1)][centerColumn]];
			return s.isFrameInSequence();
		}
		return false;
	}
	
	//---------------------------------------------------------------------------
	// setPlayerPosition()
	//
	// sets the position of the player based on the passed in pixel
	// position.  then recalcs grid positions around the player.
	//
	//---------------------------------------------------------------------------
	public final void setPlayerPosition(final int x, final int y, final boolean probe)
	{
		// the passed in pos is at the left of the player so offset
		playerX = x;
		playerY = y;
		
		scrollX = 0;
		scrollY = 0;
		
		// compute the scrolling if necessary
		if (x > (game.screenWidth >> 1))
		{
			// scrollX is zero or negative and is added to level x. With screenWidth 176 and a
			// level 640 wide, x 100 gives -12, and any x above 552 clamps to -464 so the view
			// stops at the right edge.
			if (x > ((levelWidth * tileWidth) - (game.screenWidth >> 1)))
				scrollX = -(levelWidth * this.tileWidth) + game.screenWidth;
			else
				scrollX = -x + (game.screenWidth >> 1);
		}
		
		if (y > (game.screenHeight >> 1))
		{
			// scrollY is zero or positive because screen y is flipped: y grows upward from the
			// level's bottom. It is clamped the same way at the top of the level.
			if (y > ((levelHeight * this.tileHeight) - (game.screenHeight >> 1)))
				scrollY = (levelHeight * this.tileHeight) - game.screenHeight;
			else
				scrollY = y - (game.screenHeight >> 1);
		}
				
		// compute the next grid positions
		centerColumn = (x + (playerLeftSprite.frameWidth >> 1))/tileWidth;
		centerRow = y/this.tileHeight; // row the player is on

		rightColumn = (x + playerLeftSprite.frameWidth-1) / tileWidth; // col/row to right of center pos
		rightRow = y/this.tileHeight;
																											
		leftColumn =  x/tileWidth; // col to left of center pos
		leftRow = y/this.tileHeight;
						
		playerScreenX = x + scrollX;
				
		// Screen y runs downward, so the frame's height is subtracted to rest its bottom on y.
		// Jump and lose states take playerRightSprite's height.
		if (playerState == 6)
			playerScreenY = game.screenHeight - y - playerClimbSprite.frameHeight + scrollY;
		else if (playerState == 0)
			playerScreenY = game.screenHeight - y - playerStaticLeftSprite.frameHeight + scrollY;
		else if (playerState == 1)
			playerScreenY = game.screenHeight - y - playerStaticRightSprite.frameHeight + scrollY;
		else if (playerState == 8)
			playerScreenY = game.screenHeight - y - playerDuckLeftSprite.frameHeight + scrollY;
		else if (playerState == 9)
			playerScreenY = game.screenHeight - y - playerDuckRightSprite.frameHeight + scrollY;
		else if (playerState == 4)
			playerScreenY = game.screenHeight - y - playerLeftSprite.frameHeight + scrollY;
		else 
			playerScreenY = game.screenHeight - y - playerRightSprite.frameHeight + scrollY;
		
		// aligned is true only when the player's feet sit exactly on a row boundary. The move
		// checks below refuse sideways movement otherwise.
		if ((y % this.tileHeight) == 0)
			aligned = true;
		else
			aligned = false;
		
		// calculate if the item at this pos should be collected
		int thingPos = (levelHeight-centerRow-1);
		int thingCol = centerColumn;
		int gt;
		// A probe moves the position without collecting anything, but the finish check below still
		// runs and can complete the level.
		if (!probe && (gt = thingGrid[thingPos][thingCol]) > 0)
		{
			if (thingSprites[gt].hasFlag(2))
			{
				// negative values count up while the pickup image rises
				thingGrid[thingPos][thingCol] = -10;
				
				pickupCounts[gt]++;
				
				if (thingSprites[gt].hasFlag(16))
					game.itemPickedUp(gt, true);
				else
					game.itemPickedUp(gt, false);
				
				System.out.println("Player picked up " + gt);
			}
		}
		
		// Only the cell is compared here; allRequiredCollected is not consulted.
		if (centerColumn == finishColumn && ((levelHeight-centerRow-1) == finishRow))
			game.levelComplete();
	} // end setPlayerPosition()
	
	//---------------------------------------------------------------------------
	// isRightClear()
	//
	// Look to the right of the player and return true if there's a clear path
	// to punch.  This is used to see if the player can move in this direction.
	//
	//---------------------------------------------------------------------------
	public final boolean isRightClear()
	{
		return isRightClearOf(false);
	}
	public final boolean isRightClearOf(boolean ignoreAlign)
	{
		boolean result = false;
		
		// Both the leading column and the centre column in the player's row must be empty tiles.
		if ((this.tileGrid[levelHeight-1-rightRow][rightColumn] == 0) &&
			(this.tileGrid[levelHeight-1-centerRow][centerColumn] == 0))
			if (ignoreAlign || aligned)
				result = true;
		
		return result;
	}
	
	//---------------------------------------------------------------------------
	// isLeftClear()
	//
	// Look to the left of the player and return true if there's a clear path
	// to punch.  This is used to see if the player can move in this direction.
	//
	//---------------------------------------------------------------------------
	public final boolean isLeftClear()
	{
		return isLeftClearOf(false);
	}
	public final boolean isLeftClearOf(final boolean ignoreAlign)
	{
		boolean result = false;
		
		if ((this.tileGrid[levelHeight-1-leftRow][leftColumn] == 0) &&
			(this.tileGrid[levelHeight-1-centerRow][centerColumn] == 0))
			if (ignoreAlign || aligned)
				result = true;
		
		return result;
	}
	
	//---------------------------------------------------------------------------
	// isOnClimbable()
	//
	//---------------------------------------------------------------------------
	public final boolean isOnClimbable()
	{
		// get the object the player is on
		int objectType;
		int row = levelHeight-1-centerRow;
		
		// Zero and the negative values of a rising pickup both count as nothing to climb.
		if ((objectType = thingGrid[row][centerColumn]) <= 0)
			return false;
		
		if ((thingSprites[objectType].flags & 1) == 1)
			return true;
		else
			return false;
	} // end onClimbable()
	
	//---------------------------------------------------------------------------
	// isFalling()
	//
	//---------------------------------------------------------------------------
	public final boolean isFalling()
	{
		if (centerRow > 0)
		{
			// get the object the player is on
			int objectType;
			// levelHeight-centerRow is the grid row beneath the player. A climbable thing there
			// counts as falling even when aligned. Without one, the player falls only when not
			// aligned to a row.
			int row = levelHeight-centerRow;
			
			objectType = thingGrid[row][centerColumn];
			if (objectType <= 0 || (thingSprites[objectType].flags & 1) != 1)
			{
				if (aligned)
					return false;
				else
					return true;
			}
			else
				return true;
		}
		else
		{
			if (!aligned)
				return true;
		}
		
		return false;
	} // end isFalling()
	
	//---------------------------------------------------------------------------
	// canStepDown()
	//
	//---------------------------------------------------------------------------
	public final boolean canStepDown()
	{
		if (this.centerRow > 0)
		{
			// The step down needs an empty tile below and the player not already falling.
			if (tileGrid[levelHeight-centerRow][centerColumn] == 0)
			{
				if (!this.isFalling())
					return true;
			}
		}
		
		return false;
	} // end canStepDown()
	
	//---------------------------------------------------------------------------
	// markRequiredDone()
	//
	// Marks the level to say that all required items have been collected
	//
	//---------------------------------------------------------------------------
	public final void markRequiredDone()
	{	
		allRequiredCollected = true;
	}
	
	//---------------------------------------------------------------------------
	// draw()
	//
	// renders a portion of the level to the buffer
	//
	//---------------------------------------------------------------------------
 	public final void draw(Graphics buffer, final boolean animate) 
	{
 		int tx = 0, ty = 0;
		
		// draw the level background
		if (backgroundTile != null)
		{
			ty = 0;
			while (ty < game.screenHeight)
			{
				tx = 0;
				while (tx < game.screenWidth)
				{
					buffer.drawImage(backgroundTile, tx, ty, Graphics.TOP | Graphics.LEFT);
					tx += backgroundTile.getWidth();
				}
				ty += backgroundTile.getHeight();
			}
		}
		else
		{
			// draw a background color
			buffer.setColor(backgroundColour);
			buffer.fillRect(0, 0, game.screenWidth, game.screenHeight);
		}
				
		// now scan through the level and draw the items
		int xr, yr;
		// Every cell is visited; clipping to the screen is left to drawFrame.
		for (int row=0; row<levelHeight; row++)
		{		
 			for (int col=0; col<levelWidth; col++)
 			{
  			int tType = tileGrid[levelHeight-1-row][col];
 				
 				xr = col * tileWidth + scrollX;
 				// Rows are counted from the bottom here, so row 0 is drawn at the foot of the
 				// screen.
 				yr = (game.screenHeight - (row * this.tileHeight) - this.tileHeight) + scrollY;
 				
 				if (tType > 0)
 				{		
 					// draw the correct type of tile
 					AnimatedSprite thisSprite = tileSprites[tType];
 					
					thisSprite.drawFrame(buffer, xr, yr, game.screenWidth, game.screenHeight, false);
 				}
 			}
 		}
		
		// Draw order is layering: tiles, things, player, top things, then enemies in front.
		drawThings(buffer);
		drawPlayer(buffer);
		drawTopThings(buffer);
		drawEnemies(buffer);
		
		// advance the animations 
		if (animate)
		{
			// graphics things
			for (int f=1; f<this.thingTypeCount; f++)
				thingSprites[f].advance();
			
			// tile things
			for (int f=1; f<this.tileTypeCount; f++)
				tileSprites[f].advance();
			
			// now do enemies
			if ((frameCount & 0x1) == 0x1)
			{
				for (int f=1; f<this.enemyTypeCount; f++)
					enemySprites[f].advance();
			}
		}
 		
 		//---------------------------------------------------------------------------
 		// DEBUG - render the player position
 		//---------------------------------------------------------------------------
		if (debug)
 		{
 			buffer.setColor(0xff0000);
 			buffer.fillRect((playerX + scrollX)-2, (game.screenHeight - playerY + scrollY)-2, 5, 5);
 		}
		frameCount++;
	} // end draw()
	
 	//---------------------------------------------------------------------------
 	// animatePlayer()
 	//
 	// Animates the player sprites.
 	//
 	//---------------------------------------------------------------------------
 	public final void animatePlayer()
 	{
		// Only the walking and climbing sprites advance here; the other player sprites are not
		// advanced by this method.
		playerLeftSprite.advance();
		playerRightSprite.advance();
		playerClimbSprite.advance();
 	}
 	
	//---------------------------------------------------------------------------
	// loadImage()
	//
	// Loads the specified image from res and returns the image, or null if
	// we were unable to load the resource.
	//
	//---------------------------------------------------------------------------
 	private static Image loadImage(String imgName)
 	{		
 		try 
 		{
			return Image.createImage(imgName);
		} 
		catch (Exception ex) 
		{
			System.out.println("Unable to load image: " + imgName);
		}
		return null;
 	}
 	
	//---------------------------------------------------------------------------
	// readTextResource()
	//
	// Loads the specified resource as text and returns the file as an array
	// of strings.
	//
	//---------------------------------------------------------------------------
	private String[] readTextResource(String resourceName)
	{
		StringBuffer rawData = new StringBuffer();
		InputStream is = null;
		
		try 
		{
			is = getClass().getResourceAsStream(resourceName);
			if (is != null)
			{
				int c;
				// Each byte becomes one char, so only single-byte text is read as written. A
				// missing resource yields empty text.
				while ((c = is.read()) != -1)
					rawData.append((char)c);
				is.close();
			}
		} 
		catch (Exception ex) 
		{
			System.out.println("Unable to load text resource: " + resourceName);
		}

		return splitLines(rawData.toString());
	}
	
	//---------------------------------------------------------------------------
	// splitLines()
	//
	// Takes a string of lines and splits them into an array.
	//
	//---------------------------------------------------------------------------
	private static String[] splitLines(String s)
	{
		String[] result;
		int lineCount, offset;
		
		// count the number of lines contained within
		lineCount = 0;
		// Array size is newline count plus one. Text ending in a newline leaves the last entry
		// null, which parseLevel skips. trim also removes a trailing '\r'.
		for (offset=s.length()-1; offset>=0; offset--)
		{
			if (s.charAt(offset) == '\n')
				lineCount++;
		}
		
		// The loop always exits through the else branch, once no newline remains.
		result = new String[lineCount+1];
				
		int index = 0;
		int len;
		
		offset = s.length()-1;
		while (offset >= 0)
		{
			// find the first delim
			if ((len = s.indexOf("\n")) >= 0)
			{
				// write this item as a string
				result[index++] = s.substring(0, len).trim();
				s = s.substring(len+1, s.length());
				offset--;
			}
			else
			{
				// no more delims, so lets see what we have left!
				if (s.length() > 0)
					result[index] = s.trim();
				return result;
			}
		}
		
		return result;
	} // end splitLines()
	
	//---------------------------------------------------------------------------
	// parseIntList()
	//
	// Takes a string of ints separated by commas and splits them into an
	// array of integers.
	//
	//---------------------------------------------------------------------------
	private static int[] parseIntList(String v)
	{
		int[] result;
		char delim = ',';
		int lineCount, offset;
		
		// count the number of delimiters contained within
		lineCount = 0;
		for (offset=v.length()-1; offset>=0; offset--)
		{
			if (v.charAt(offset) == delim)
				lineCount++;
		}
		
		// Empty or non-numeric fields become 0. "1,,2" gives [1,0,2], and "1,2," gives [1,2,0].
		result = new int[lineCount+1];
				
		int index = 0;
		int len;
		
		offset = v.length()-1;
		while (offset >= 0)
		{
			// find the first delim
			if ((len = v.indexOf(delim)) >= 0)
			{
				// write this item as an int
				try
				{
					result[index] = Integer.parseInt(v.substring(0, len).trim());
					index++;
				}
				catch(NumberFormatException nfe)
				{
					result[index] = 0;
					index++;
				}
				v = v.substring(len+1, v.length());
				offset--;
			}
			else
			{
				// no more delims, so lets see what we have left!
				if (v.length() > 0)
				{
					try
					{
						result[index] = Integer.parseInt(v.trim());
					}
					catch(NumberFormatException nfe)
					{
						result[index] = 0;
					}
				}
				return result;
			}
		}
		
		return result;
	} // end parseIntList()
	
	//---------------------------------------------------------------------------
	// log()
	//
	// debug function to output a string
	//
	//---------------------------------------------------------------------------
	private static void log(String s)
	{
		System.out.println(s);
	}

	//---------------------------------------------------------------------------
	// updateEnemies()
	//
	// Updates all enemies if necessary.
	//
	//---------------------------------------------------------------------------
	public final void updateEnemies()
	{
		for (int f=0; f<enemyCount; f++)
		{
			AnimatedSprite thisSprite = enemySprites[enemies[f].type];
			enemies[f].offsetX += enemies[f].speed;
			
			// make sure column does not go out of bounds
			if (enemies[f].offsetX >= this.tileWidth)
			{
				enemies[f].column++;
				enemies[f].offsetX -= tileWidth;
			}
			else if (enemies[f].offsetX <= -tileWidth)
			{
				enemies[f].column--;
				enemies[f].offsetX += tileWidth;
			}
			
			// exc is the pixel just past the enemy's right edge. Dividing it by tileWidth gives
			// the column the enemy is about to enter.
			int exc = (enemies[f].column * this.tileWidth + enemies[f].offsetX + thisSprite.frameWidth);
			
			// check if there's gonna be anywhere for the enemy to go
			if (((exc/tileWidth) == this.levelWidth && enemies[f].offsetX >= 0 && enemies[f].speed > 0) ||
				(enemies[f].column == 0 && enemies[f].offsetX <= 0 && enemies[f].speed < 0) ||
				((enemies[f].row < tileGrid.length-1) && ((enemies[f].speed > 0 && 
			    tileGrid[enemies[f].row+1][exc/this.tileWidth] == 0) || 
			   ((enemies[f].column > 0 && enemies[f].speed < 0 && 
			   tileGrid[enemies[f].row+1][enemies[f].column-1] == 0)))))
			{
				// The sign of speed is also the facing used by drawEnemies to mirror the sprite.
				enemies[f].speed *= -1;
			}
		}
	} // end updateEnemies()
	
	//---------------------------------------------------------------------------
	// animateEnemies()
	//
	// Advance the animation for the enemies.
	//
	//---------------------------------------------------------------------------
	public final void animateEnemies()
	{
		for (int f=0; f<enemyCount; f++)
		{
			enemies[f].animate();
		}
	}
	
	//---------------------------------------------------------------------------
	// collidesWithEnemy()
	//
	//---------------------------------------------------------------------------
	public final boolean collidesWithEnemy(final boolean ducking)
	{
		final int pLeft = playerScreenX;
		final int pBottom = playerScreenY;
		int pWidth = playerLeftSprite.frameWidth;
		int pHeight = playerLeftSprite.frameHeight;
		
		// check the player state to get dimensions
		if (playerState == 5)
		{
			pWidth = playerRightSprite.frameWidth;
			pHeight = playerRightSprite.frameHeight;
		}
		else if (playerState == 6)
		{
			pWidth = playerClimbSprite.frameWidth;
			pHeight = playerClimbSprite.frameHeight;
		}
		else if (playerState == 0)
		{
			pWidth = playerStaticLeftSprite.frameWidth;
			pHeight = playerStaticLeftSprite.frameHeight;
		}
		else if (playerState == 1)
		{
			pWidth = playerStaticRightSprite.frameWidth;
			pHeight = playerStaticRightSprite.frameHeight;
		}
		else if (playerState == 32)
		{
			pWidth = playerJumpLeftSprite.frameWidth;
			pHeight = playerJumpLeftSprite.frameHeight;
		}
		else if (playerState == 33)
		{
			pWidth = playerJumpRightSprite.frameWidth;
			pHeight = playerJumpRightSprite.frameHeight;
		}
		else if (playerState == 128)
		{
			pWidth = playerLoseSprite.frameWidth;
			pHeight = playerLoseSprite.frameHeight;
		}
		else if (playerState == 8)
		{
			pWidth = playerDuckLeftSprite.frameWidth;
			pHeight = playerDuckLeftSprite.frameHeight;
		}
		else if (playerState == 9)
		{
			pWidth = playerDuckRightSprite.frameWidth;
			pHeight = playerDuckRightSprite.frameHeight;
		}
		
		for (int f=0; f<enemyCount; f++)
		{
			Enemy thisEnemy = enemies[f];
			AnimatedSprite enemySprite = enemySprites[thisEnemy.type];
			
			int eWidth = enemySprite.frameWidth;
			int eHeight = enemySprite.frameHeight;
			
			// get the enemy top/left coords
			int eType = thisEnemy.positionType;
			// The overlap test treats touching edges as a collision. eBottom is the enemy's top
			// edge in screen coordinates, matching playerScreenY.
			final int eLeft = (thisEnemy.column * tileWidth + scrollX + thisEnemy.offsetX);
			int eBottom = (game.screenHeight - ((levelHeight-thisEnemy.row-1) * this.tileHeight) - eHeight + scrollY); // level+scroll
		
			// calculate actual position (top-left)
			if (eType == 0) 
			{		
				if (((eLeft <= pLeft && (eLeft + eWidth >= pLeft)) || (eLeft > pLeft && (eLeft < pLeft + pWidth))) &&
					((eBottom <= pBottom && (eBottom + eHeight >= pBottom)) || (eBottom > pBottom && (eBottom < pBottom + pHeight))))
				{
					// colliding with a grounded enemy
					return true;
				}
			}
			else if (!ducking)
			{
				// need to adjust eBottom by height/2, 
				eBottom = eBottom - (this.tileHeight/2);
				
				if (((eLeft <= pLeft && (eLeft + eWidth >= pLeft)) || (eLeft > pLeft && (eLeft < pLeft + pWidth))) &&
					((eBottom <= pBottom && (eBottom + eHeight >= pBottom)) || (eBottom > pBottom && (eBottom < pBottom + pHeight))))
				{
					return true;
				}
			}
		}
		
		return false;
	} // collidesWithEnemy()
	
	//---------------------------------------------------------------------------
	// drawEnemies()
	//
	// Draws all enemies within the level, called from the draw method.
	//
	//---------------------------------------------------------------------------
	private void drawEnemies(Graphics buffer)
	{
		for (int f=0; f<enemyCount; f++)
		{			
			int yr;
			
			Enemy thisEnemy = enemies[f];
			AnimatedSprite enemySprite = enemySprites[thisEnemy.type];
			
			int xr = thisEnemy.column * this.tileWidth + scrollX + thisEnemy.offsetX;
			
			yr = (game.screenHeight - ((levelHeight-thisEnemy.row-1) * this.tileHeight) - enemySprite.frameHeight + scrollY); // level+scroll
			// Flying enemies are drawn half a tile above the ground row.
			if (enemySprite.positionType == 1)
				yr -= (this.tileHeight/2); // flying: y - tileHeight/2
			
			// render as a mirror if going in the opposite direction
			enemySprite.drawFrame(buffer, xr, yr, game.screenWidth, game.screenHeight, (thisEnemy.speed < 0));
		}
	}
	
	//---------------------------------------------------------------------------
	// drawPlayer()
	//
	// draws the player on the screen based on the player state
	//
	//---------------------------------------------------------------------------
	private void drawPlayer(Graphics buffer)
	{		
		AnimatedSprite thisSprite;
		if (playerState == 4)
			thisSprite = playerLeftSprite;
		else if (playerState == 5)
			thisSprite = playerRightSprite;
		else if (playerState == 6)
			thisSprite = playerClimbSprite;
		else if (playerState == 0)
			thisSprite = playerStaticLeftSprite;
		else if (playerState == 1)
			thisSprite = playerStaticRightSprite;
		else if (playerState == 32)
			thisSprite = playerJumpLeftSprite;
		else if (playerState == 33)
			thisSprite = playerJumpRightSprite;
		else if (playerState == 128)
			thisSprite = playerLoseSprite;
		else if (playerState == 8)
			thisSprite = playerDuckLeftSprite;
		else if (playerState == 9)
			thisSprite = playerDuckRightSprite;
		else
			return;
		
		// render the sprite
		thisSprite.drawFrame(buffer, playerScreenX, playerScreenY, game.screenWidth, game.screenHeight, false);
	}

	//---------------------------------------------------------------------------
	// drawThings()
	//
	// Draws all things within the level screen.
	//
	//---------------------------------------------------------------------------
	private void drawThings(Graphics buffer)
	{
		// ---- DRAW STUFF ----------------------
		for (int row=0; row<levelHeight; row++)
		{
 			for (int col=0; col<levelWidth; col++)
 			{
 				int gType = thingGrid[levelHeight-1-row][col];
 				
 				int xr = col * tileWidth + scrollX;
 				int yr = (game.screenHeight - (row * this.tileHeight) - this.tileHeight) + scrollY;
 				
 				// The thing on the finish cell stays hidden until all required things are
 				// collected.
 				if (gType > 0 && ((this.finishColumn != col || this.finishRow != (levelHeight-1-row)) || this.allRequiredCollected))
 				{
 					// draw the thing
 					int tileOffsetY = this.tileHeight;
 					
 					AnimatedSprite s = this.thingSprites[gType];
					// Things are centred horizontally in the cell and rest on its bottom edge.
					s.drawFrame(buffer, xr + ((this.tileWidth-s.frameWidth)>>1), yr + (tileOffsetY - s.frameHeight), game.screenWidth, game.screenHeight, false);
 				}
 				
 				//---------------------------------------------------------------------------
 				// DEBUG - highlight the grid cells around the player
 				//---------------------------------------------------------------------------
				if (debug)
 				{
 					int x, y;
 					x = col*this.tileWidth + scrollX;
 					y = (game.screenHeight - (row*this.tileHeight) - this.tileHeight) + scrollY;
 					
 					if (col == centerColumn && row == centerRow)
 					{
 						if (aligned)
 						{
 		 					buffer.drawImage(hilightImage, x, y, Graphics.TOP | Graphics.LEFT);
 						}
 						else
 						{
 		 					buffer.drawImage(hilight2Image, x, y, Graphics.TOP | Graphics.LEFT);
 						}
 					}
 					else if (col == rightColumn && row == rightRow)
 					{
 						if (aligned)
 						{
 		 					buffer.drawImage(hilightRightImage, x, y, Graphics.TOP | Graphics.LEFT);
 						}
 						else
 						{
 		 					buffer.drawImage(hilightRightImage, x, y, Graphics.TOP | Graphics.LEFT);
 						}
 					}
 					else if (col == leftColumn && row == leftRow)
 					{
 						buffer.drawImage(hilightLeftImage, x, y, Graphics.TOP | Graphics.LEFT);
 					}
 				}					
 			}
 		}
	}
	
	//---------------------------------------------------------------------------
	// drawTopThings()
	//
	// Draws all things that have been placed on the top of other items or
	// scenary
	//
	//---------------------------------------------------------------------------
	private void drawTopThings(Graphics buffer)
	{		
		for (int row=0; row<levelHeight; row++)
		{
 			for (int col=0; col<levelWidth; col++)
 			{
 				int gType = topThingGrid[levelHeight-1-row][col];
 				int gType2 = thingGrid[levelHeight-1-row][col];
 				
 				int xr = col * tileWidth + scrollX;
 				int yr = (game.screenHeight - (row * this.tileHeight) - this.tileHeight) + scrollY;
 				
 				if (gType > 0)
 				{
 					// draw the thing
 					int tileOffsetY = this.tileHeight;
 					
 					AnimatedSprite s = this.thingSprites[gType];
 					
 					s.drawFrame(buffer, xr + ((this.tileWidth-s.frameWidth)>>1), yr + (tileOffsetY - s.frameHeight), game.screenWidth, game.screenHeight, false);
 				}
 				
 				// a picked up thing: draw its pickup image rising until the counter reaches zero
 				if (gType2 < 0)
 				{
 					int adjThingType = thingCopyGrid[levelHeight-1-row][col];
 					// Pre-increment moves the counter toward 0. The offset -(10+gType2) goes from
 					// -1 at -9 to -10 at 0, so the image climbs one pixel per drawn frame.
 					gType2 = ++thingGrid[levelHeight-1-row][col];
 					
 					int tileOffsetY = this.tileHeight;
 					
 					AnimatedSprite s = this.thingSprites[adjThingType];
 					
 					if (s.pickupImage != null)
 						buffer.drawImage(s.pickupImage, xr + ((this.tileWidth-s.pickupWidth)>>1), yr + (tileOffsetY - s.pickupHeight) - (10+gType2), Graphics.TOP | Graphics.LEFT);
 				}
 			}
		}
	}
}
