import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Abstract the layout and form elements of the main display so they can be 
 * altered without effecting the midlet.
 */
public final class PetCanvas 
	extends Canvas 
	implements Runnable
{
	/**
	 * The text input value that is cycled through for edit fields to allow the
	 * user to choose a alpha-numerical digit.
	 * </br>
	 * The number keys used for editing pass over this array in order and 
	 * can be used to search for specific values.
	 * <br/>
	 * [row, column]
	 */
	private char[][] keyTable = {
				{'0', ' '},
				{'1', ' '},												
				{'a', 'b', 'c', 'A', 'B', 'C', '2', ' '}, 			// 2
				{'d', 'e', 'f', 'D', 'E', 'F', '3', ' '}, 			// 3
				{'g', 'h', 'i', 'G', 'H', 'I', '4', ' '}, 			// 4
				{'j', 'k', 'l', 'J', 'K', 'L', '5', ' '}, 			// 5
				{'m', 'n', 'o', 'M', 'N', 'O', '6', ' '}, 			// 6
				{'p', 'q', 'r', 's', 'P', 'Q', 'R', 'S', '7', ' '},	// 7
				{'t', 'u', 'v', 'T', 'U', 'V', '8', ' '}, 			// 8
				{'w', 'x', 'y', 'z', 'W', 'X', 'Y', 'Z', '9', ' '},	// 9
			};
	
	/**
	 * Reference to the ResourceLibrary that contains commong settings and
	 * images.
	 */
	private ResourceLibrary loader;
	
	/**
	 * The MIDlet in chief.
	 */
	private MobilePet midlet = null;
	
	/**
	 * Reference to the Pet state object.
	 */
	private Pet petState = null;
	
	/**
	 * The delay between tick events.
	 */
	private int repaintDelay = 50;
	
	/**
	 * When <code>true</code>, the animation thread skips the pet state 
	 * checks and only repaints.
	 */
	private boolean paused = false;
	
	/**
	 * The animation thread.
	 */
	private Thread animThread = null;

	/**
	 * <code>true</code> If the new pet creation screen is being displayed.
	 */
	private boolean selectionEnabled = false;
	
	/**
	 * Boy/girl selection image.
	 */
	private Image boyGirlSelectImage = null;
	
	/**
	 * Boy/girl deselection image.
	 */
	private Image boyGirlDeselectImage = null;
	
	/**
	 * When <code>true</code>, boy is selected, false girl is selected.
	 */
	private boolean boySelected = true;
	
	/**
	 * When the user commits the new pet creation screen, this image is 
	 * displayed to show that the OK Button is not selected.
	 */
	private Image okDeselectedImage;
	
	/**
	 * When the user commits the new pet creation screen, this image is 
	 * displayed to show that the OK Button is selected.
	 */
	private Image okSelectedImage;
	
	/**
	 * An image used in the pet view to display speech text.
	 */
	private Image bubbleImage;
	
	/**
	 * The index of the name character currently being edited.
	 */
	public int nameCursor = 0;

	/**
	 * The index of the user input indicator. 
	 * <br>
	 * 0 = Boy/Girl,
	 * <br>
	 * 1 = Name input,
	 * <br>
	 * 2 = Okay button.
	 */
	public int menuIndex = 0;
	
	/**
	 * The name of the pet.
	 */
	private String petName = "Kitty    ";
	
	/**
	 * Each of the letters used for the name edit
	 */
	private int[][] letterIndices = 
							{{5, 4}, // K
							 {4, 2}, // i
							 {8, 0}, // t
							 {8, 0}, // t
							 {9, 2}, // y
							 {0, 1}, // 
							 {0, 1}, //
							 {0, 1}, //
							 {0, 1}, //
							 {0, 1},}; //
	
	/**
	 * The current animation loaded and ready to play.
	 */
	private PetAnimation animation = null;
	
	/**
	 * The state the animation represents.
	 */
	private int animationState = -1;
	
	/**
	 * <code>true</code> when the image in animation is displayed.
	 */
	private boolean showingPet = false;
	
	/**
	 * Background thread that "plays" the animation.
	 */
	private AnimationPlayer animationPlayer = null;

	/**
	 * Create a new Pet Canvas.
	 * 
	 * @param midlet The parent MIDlet.
	 * @param petState Reference to the main Pet State.
	 */
	public PetCanvas(MobilePet midlet, 
						Pet petState, 
						ResourceLibrary loader) 
	{
		setFullScreenMode(true);
		this.midlet = midlet;
		this.loader = loader;
		this.petState = petState;
	}
	
	/**
	 * Tell the canvas to load all it's resources into memory.
	 */
	public final void loadResources()
	{
		if (loader.debugLog) 
			loader.log("PetCanvas.loadResources()",true);

		// loadResources and purgeResources set and clear these images together.
		boyGirlSelectImage = ResourceLibrary.loadImage("/boy_girl_select.png");
		boyGirlDeselectImage = ResourceLibrary.loadImage("/boy_girl_deselect.png");
		okDeselectedImage = ResourceLibrary.loadImage("/ok_deselected.png");
		okSelectedImage = ResourceLibrary.loadImage("/ok_selected.png");		
		bubbleImage = ResourceLibrary.loadImage("/bubble.png");
		
		loader.playSound("showpet");
		
		if (loader.debugLog) 
			loader.log("PetCanvas.loadResources(): Resources loaded.", true);
			
	}// end loadResources()

	/**
	 * Tell the canvas to drop all it's resources so they can be garbage 
	 * collected to free up memory.
	 */
	public final void purgeResources()
	{
		if (loader.debugLog) 
			loader.log("PetCanvas.purgeResources()", true);
	
		// Clearing animThread makes run leave its loop at the next check.
		animThread = null;
		boyGirlSelectImage = null;
		boyGirlDeselectImage = null;
		okDeselectedImage = null;
		okSelectedImage = null;		
		bubbleImage = null;
		
		if (animation != null)
		{
			animation.release();
			animation = null;
			showingPet = false;
			animationState = -1;
		}
		
		if (loader.gcOnTick)
			System.gc();

		if (loader.debugLog) 
			loader.log("PetCanvas.purgeResources(): Resources purged.", true);
	}// end purgeResources()
	
	/**
	 * @return <code>true</code> If this Canvas knows all it's resources have 
	 * been purged.
	 */
	public final boolean areResourcesPurged()
	{
		// okDeselectedImage is set and cleared along with the other images, so it is the only one
		// tested.
		if (okDeselectedImage == null)
			return true;
		return false;
	}

	/**
	 * Advances the current animation, if there is one.
	 */
	public final void tickAnimation()
	{					
		if (animation != null)
			animation.update();
	}// end tickAnimation()

	/**
	 * Called to start the internal animation thread.
	 */
	public final void startThread()
	{
		if (animThread == null)
		{
			animThread = new Thread(this);
			animThread.start();
		}
	}
	
	/**
	 * Called to stop the internal animation thread.
	 */
	public final void stopThread()
	{
		animThread = null;
	}
	
	/**
	 * Animate the pet on a regular interval. This is an optimization used
	 * to keep the UI responsive (albeit with "choppy" animations).
	 */
	public final void run()
	{
		// If currentThread fails, myThread stays null and the loop runs only while animThread is
		// also null.
		Thread myThread = null;
		
		try {
			myThread = Thread.currentThread();
		} catch (Exception e) { 
			myThread = null; 
		}
		
		// stopThread or purgeResources ends this loop; calling startThread afterwards starts a
		// fresh thread and the old one exits on its next check.
		while (animThread == myThread)
		{
			try {
				
				if (!paused)
				{
					// If pet state changed then load new pet
					if (petState.state != animationState)
					{
						// Cleared first so paint shows the loading image until AnimationPlayer
						// calls onAnimationLoaded.
						showingPet = false;
					
						if (animation != null)
						{
							animation.release();
							animation = null;
							
							// Collect some garbage
							if (loader.gcOnTick)
								System.gc();
						}
						
						// animationState is updated before the animation is built, so if building
						// throws, it is not retried until petState.state changes. The state is
						// used directly as an index into Pet.statePaths.
						animationState = petState.state;
						animation = new PetAnimation(
										loader, 
										Pet.statePaths[animationState]);
						
						animationPlayer = new AnimationPlayer(animation, this);
						animationPlayer.start();
					}
					
					// If no gender is chosen yet and the pet has hatched,
					// display the creation screen.
					if (petState.gender == -1 && petState.isHatched())
					{
						// Set again on every tick while the condition holds; keyPressed clears it
						// after the commit.
						selectionEnabled = true;
					}
						
				}
					
				// Redraw regardless of paused
				repaint();		
				serviceRepaints();
				// Any exception in a tick, including an interrupted sleep, is caught inside the
				// loop, so the thread keeps running.
				Thread.sleep(repaintDelay);// HACK: Purposefully watching tick.
			
			} catch(Exception e) {}
		}
	}// end run()

	/**
	 * Called from the AnimationPlayer thread. 
	 * 
	 * Prepares the canvas to start displaying frames.
	 */
	public final void onAnimationLoaded(PetAnimation animation)
	{
		// Runs on the AnimationPlayer thread. showingPet is set before play so paint switches from
		// the loading image to the frames.
		showingPet = true;
		animation.play();
	}
	
	/**
	 * All graphics are painted with this call. This is called continuously 
	 * by the serviceRepaints() method in the internal animation thread.
	 * @param g The MIDlet graphics context.
	 */
	public final void paint(Graphics g)
	{
		// Clear the background
		g.setColor(0xFFFFFF);// WHITE
		g.fillRect(0, 0, getWidth(), getHeight());		

		if (!showingPet) // While the animation is loading
		{
			// Display the standby gfx
			drawLoadingImage(g);
		}
		else
		{
			// Draw the current pet state
			drawPetView(g);
				
			// Draw the creation screen over the pet if it is active
			if (selectionEnabled)
			{
				this.drawCreationScreen(g);
			}// end if (selectionEnabled)
		}
		
		// ALWAYS draw
		loader.drawBottomLeft(g, this, "Exit");
		loader.drawBottomRight(g, this, "Menu");		
	}// end paint()

	
	/**
	 * Draws the pet view that contains the animation in the top half of the 
	 * screen as well as the baby pet hatch time and help messages.
	 * 
	 * @param g The Graphics context.
	 */
	private void drawPetView(Graphics g)
	{

		// Draw the Pet frame
		if (this.animation != null)
		{
			Image frame = null;
			Image topFrame = null;
			
			frame = animation.currentFrame();
			
			// Check for overlay
			if (animation.hasOverlay()) 
			{
				// Draw the other side
				topFrame = animation.overlayFrame();
			}
			
			if (frame != null)
			{
				// x and y stay 0 (top-left) for any alignment other than RIGHT/HCENTER and
				// BOTTOM/VCENTER.
				int x = 0, y = 0;

				// Check for align
				if (animation.horizontalAlign() == Graphics.RIGHT)
				{
					x = getWidth() - frame.getWidth();
				}
				else if (animation.horizontalAlign() == Graphics.HCENTER)
				{
					// >> 1 halves the spare width and keeps the sign; a 240 px canvas and 100 px
					// frame give x = 70.
					x = (getWidth() - frame.getWidth()) >> 1;
				}
				
				if (animation.verticalAlign() == Graphics.BOTTOM)
				{			
					y = getHeight() - frame.getHeight();
				}
				else if (animation.verticalAlign() == Graphics.VCENTER)
				{
					y = (getHeight() - frame.getHeight()) >> 1;
					
				}	
				
				// Render any overlay
				if (topFrame != null)
				{
					// The overlay is drawn before the frame, so the frame covers it where they
					// overlap.
					g.drawImage(topFrame, x, y, 
							Graphics.TOP | Graphics.LEFT);
				}
				
				g.drawImage(frame, x, y, 
							Graphics.TOP | Graphics.LEFT);
			
			}
			
		}// end if (this.animation != null)

		// Check maturity
		if (!petState.isHatched())
		{
			// Draw the number of minutes till hatch
			g.drawImage(loader.panelSmallImage, 
					(getWidth() - loader.panelSmallImage.getWidth()) / 2,
					 2,
					Graphics.TOP | Graphics.LEFT);
				
			// Under 60 seconds reads "1 minute"; otherwise minutes = seconds / 60 + 1, so 150 s
			// shows 3 minutes.
			if (petState.getSecondsUntilHatch() < 60)
				loader.outlineFont.draw(g, 
						"Kitty will wake in 1 minute",
						(getWidth() - 
						loader.outlineFont.measureWidth(
						"Kitty will wake in 1 minute")) / 2,
						14);

			else			
				loader.outlineFont.draw(g, 
						"Kitty will wake in " 
								+ ((petState.getSecondsUntilHatch() / 60) + 1)
								+ " minutes",
						(getWidth() - 
						loader.outlineFont.measureWidth(
						"Kitty will wake in " 
								+ ((petState.getSecondsUntilHatch() / 60) + 1)
								+ " minutes"
						)) / 2,
						14);
		}// end if (!petState.isHatched())
		else
		{
			// Draw the speech bubble
			if (animation.speechText.length() > 0)
			{
				// The text is centered inside the bubble, which is placed 3 px in from the
				// top-left.
				g.drawImage(bubbleImage, 3, 3,
							Graphics.TOP | Graphics.LEFT);
			
				loader.largeFont.draw(g, animation.speechText,
						3 + (bubbleImage.getWidth() - loader.largeFont.measureWidth(animation.speechText)) /2,
						12);
			}// end if (animation.speechText.length() > 0)
		}// end if (petState.isHatched())		
	}// end drawPetView(Graphics g)

	/**
	 * Draw the cycle loading image used before animations are able to run.
	 * 
	 * @param g The Graphics context.
	 */
	private void drawLoadingImage(Graphics g)
	{		
		// Draw splash image
		Image image = midlet.loadingScreen.overlayImage;
		// The loading screen's image is null if it failed to load; nothing is drawn then.
		if (image != null)
			g.drawImage(image, (getWidth() - image.getWidth()) / 2, 
						(getHeight() - image.getHeight()) / 2, 
						Graphics.TOP | Graphics.LEFT);
	}// end drawLoadingImage(Graphics g)
	
	/**
	 * Draw the entire creation screen.
	 * 
	 * @param g The Graphics context.
	 */
	private void drawCreationScreen(Graphics g)
	{
		// Draw creation gfx
		int xPos = (getWidth() - loader.panelImage.getWidth()) / 2;
		// The panel is centered; yPos then walks down the panel as each element is drawn.
		int yPos = (getHeight() - loader.panelImage.getHeight()) / 2;
		
		// Draw panel
		g.drawImage(loader.panelImage, xPos, yPos, 
					Graphics.TOP | Graphics.LEFT);

		yPos += 7;
		
		// Draw title
		loader.largeFont.draw(g, 
						loader.congratsMessage, 
						(getWidth() - 
						loader.largeFont.measureWidth(loader.congratsMessage)) 
									/ 2,
						yPos + 10);
		
		// Draw border message
		yPos += 10 + loader.largeFont.lineHeight + 10;
		// drawText returns the number of lines it wrapped to; yPos moves down by that many line
		// heights plus 2 px. The width of panel - 40 leaves 20 px on each side.
		yPos += (loader.outlineFont.drawText(g, 
						loader.newPetMessage, 
						xPos + 20,
						yPos, 
						-1, 
						loader.panelImage.getWidth() - 40
					) * loader.outlineFont.lineHeight)
					+ 2; 
						
		// Draw boy girl select
		int xOffset = xPos + 50;
		loader.outlineFont.draw(g, "Boy", xOffset, yPos);
		// "Girl" sits 49 px right of "Boy"; the selection frame below uses the same 49 px step.
		loader.outlineFont.draw(g, "Girl", xOffset + 49, yPos);
		if (boySelected)
		{
			if (menuIndex == 0)
				g.drawImage(boyGirlSelectImage, 
							xOffset - 7, 
							yPos - 7, 							
							Graphics.TOP | Graphics.LEFT);
			else
				g.drawImage(boyGirlDeselectImage, 
							xOffset - 7, 
							yPos - 7, 
							Graphics.TOP | Graphics.LEFT);
		} 
		else
		{
			if (menuIndex == 0)
				g.drawImage(boyGirlSelectImage, 
							xOffset - 8 + 49, 
							yPos - 7, 
							Graphics.TOP | Graphics.LEFT);
			else
				g.drawImage(boyGirlDeselectImage, 
							xOffset - 8 + 49, 
							yPos - 7, 
							Graphics.TOP | Graphics.LEFT);
		}// end if (boySelected) else
		
		// Draw name input
		yPos += boyGirlSelectImage.getHeight();
		loader.outlineFont.draw(g, "Name:", xPos + 20, yPos);
		yPos += loader.outlineFont.lineHeight;
				
		xOffset = xPos + 20;
		// Nine boxes match nameCursor's range of 0 to 8. petName needs at least 9 characters, or
		// substring throws.
		for (int i = 0; i < 9; i++)
		{
			// Fill the letter boxes while the name input is selected.
			if (menuIndex == 1)
			{
				g.setColor(0xFFFFFF);// WHITE
				g.fillRect(xOffset, yPos, 12, 14);
			}
			
			g.setColor(0x000000);// BLACK
			g.drawRect(xOffset, yPos, 12, 14);
			
			// If input indicator selected, and on correct letter then 
			// highlight current letter.
			if (menuIndex == 1 && i == nameCursor)
				g.drawRect(xOffset - 1, yPos - 1, 14, 16);

			loader.outlineFont.draw(g, 
								petName.substring(i, i + 1), 
								xOffset + 4, 
								yPos + 3);
			// Each box is 12 px wide, and a 14 px step leaves a 2 px gap.
			xOffset += 14;
		}// ennd for
		
		// Draw the ok button
		yPos += 14 + 10;
		if (menuIndex == 2)
		{
			g.drawImage(okSelectedImage, 
						(getWidth() - okSelectedImage.getWidth()) / 2, 
						yPos, 
						Graphics.TOP | Graphics.LEFT);
		
		}
		else
		{
			g.drawImage(okDeselectedImage, 
						(getWidth() - okSelectedImage.getWidth()) / 2, 
						yPos, 
						Graphics.TOP | Graphics.LEFT);
		}
	}// end drawCreationScreen()

	/**
	 * Called when the Canvas is hidden.
	 */
	public final void hideNotify()
	{
	}
	
	/**
	 * Called when the Canvas is shown.
	 */
	public final void showNotify()
	{
	}
	
	//
	// Events
	//

	/**
	 * User key event. While the mainCanvas is displayed, all user key events
	 * are routed through this method.
	 * 
	 * @param keyCode The ascii code of the key pressed.
	 */
	public final void keyPressed(int keyCode)
	{
		// Left soft key
		if ((!loader.trialMode && 
				keyCode == -6) 
			|| (loader.trialMode 
				&& (keyCode == -21 || keyCode == 21))
			)
		{
			// Turn on exit screen
			midlet.showExitScreen();			
			// Soft keys are handled before game actions, so they never reach the creation screen.
			// Trial mode uses a different set of key codes for them.
			return;
		}
		// Right soft key
		else if ((!loader.trialMode &&
					keyCode == -7) 
				|| (loader.trialMode && 
					(keyCode == -22 || keyCode == 22))
				)
		{
			midlet.enterMenu();
			return;
		}
		
		// Game actions let the arrow keys work whatever the device's key codes are.
		int action = this.getGameAction(keyCode);		
	
		if (selectionEnabled)
		{
			// menuIndex is 0 to 2. The UP/DOWN handling below wraps 0 to 2 and 2 to 0, and it runs
			// after the row handler so one key is never handled by two rows.
			if (menuIndex == 0)
			{
				if (action == LEFT || action == RIGHT)
				{
					boySelected = !boySelected;
				}
			}
			else if (menuIndex == 1)
			{
				// Digits are checked first because number keys can also map to game actions;
				// returning here keeps a typed digit from moving the cursor or the row.
				if (handleDigitKey(keyCode))
				{
					return;
				}
				else if (action == RIGHT)
				{
					// Move cursor
					if (nameCursor == 8)
						nameCursor = 0;
					else
						nameCursor++;						
				}
				else if (action == LEFT)
				{
					// Move cursor
					if (nameCursor == 0)
						nameCursor = 8;
					else
						nameCursor--;						
				}// end if (action == RIGHT
			}
			else if (menuIndex == 2)
			{
				if (action == FIRE)
				{
					// Commit
					petState.setName(petName.trim());
					// Gender 0 is boy and 1 is girl. The name is trimmed to drop the padding
					// spaces, so "Kitty    " becomes "Kitty".
					petState.setGender(boySelected ? 0 : 1);
					selectionEnabled = false;
				}// end if (action == FIRE)
			}
			
			//
			// Parse up and down actions in each state
			// BOY/GIRL <-> NAME <-> OK Button
			//
			// Do this last so we know nothing fudged in the the action 
			// handler above.
			//
			if (action == UP)
			{
				// Move cursor
				if (menuIndex == 0)
					menuIndex = 2;
				else
					menuIndex--;						
			}
			else if (action == DOWN)
			{
				// Move cursor
				if (menuIndex == 2)
					menuIndex = 0;
				else
					menuIndex++;						
			}// end if (action == UP)
		}// end if (selectionEnabled)
	}// end keyPressed()

	private boolean handleDigitKey(int keyCode)
	{
				// Check number key
				int index = -1;
				
				// Digit key N selects row N of keyTable. Any other key returns false and is
				// handled as a game action.
				switch(keyCode)
				{
					case Canvas.KEY_NUM0:
						index = 0;
						break;
					case Canvas.KEY_NUM1:
						index = 1;
						break;
					case Canvas.KEY_NUM2:
						index = 2;
						break;
					case Canvas.KEY_NUM3:
						index = 3;
						break;
					case Canvas.KEY_NUM4:
						index = 4;
						break;						
					case Canvas.KEY_NUM5:
						index = 5;
						break;
					case Canvas.KEY_NUM6:
						index = 6;
						break;
					case Canvas.KEY_NUM7:
						index = 7;
						break;
					case Canvas.KEY_NUM8:
						index = 8;
						break;
					case Canvas.KEY_NUM9:
						index = 9;
						break;
				}// end switch
				
				if (index == -1)
				{
					return false;
				}
				
				// If key is same as last pressed, move to next letter
				// otherwise move to top of list and let event handle
				// rest below.
				if (this.letterIndices[this.nameCursor][0] == index)
				{
					// Fudge the character
					if (this.letterIndices[this.nameCursor][1] 
						!= this.keyTable[index].length - 1)
					{
						// Pressing the same key again steps through the row and wraps to 0 after
						// the last entry; key 2 gives a, b, c, A, B, C, 2, space, a.
						++this.letterIndices[this.nameCursor][1];
					}
					else
					{
						this.letterIndices[this.nameCursor][1] = 0;
					}
				}
				else
				{
					// Reset the index and let event handler reset the 
					// letter.
					this.letterIndices[this.nameCursor][0] = index;
					// A different key starts at the first character of its row.
					this.letterIndices[this.nameCursor][1] = 0;
				}// end if (this.letterIndices[this.nameCursor][0] == index)
					
				// Changes occurred load pet name
				this.petName = "";
				// The whole name is rebuilt from letterIndices, giving one character per row (10
				// in total).
				for (int i = 0; i < this.letterIndices.length; i++)
				{
					this.petName +=	this.keyTable
								[this.letterIndices[i][0]] 
								[this.letterIndices[i][1]];
				}// end for (int i = 0; i < this.letterIndices.length; i++)
		return true;
	}// end handleDigitKey(int keyCode)
	
}// end PetCanvas
