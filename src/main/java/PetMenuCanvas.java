import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main menu canvas. An animation thread keeps the backdrop moving while it waits for keys.
 */
public final class PetMenuCanvas extends Canvas implements Runnable
{
    
    // Reference to the main class
    private MobilePet midlet = null;
    private ResourceLibrary context = null;
    private Pet petData = null;
    
    /**
     * Optional; the menu draws and updates it only when it is set.
     */
    public Backdrop backdrop = null;
    
    // Panel Images, these should be set to null when they are not being used
    private Image menuTitle;
    private Image panelImage;
    
    // Holds the index of the currently selected menu item
    private int selectedIndex = 0;
    
    // Just for niceness, create a handy list of all the 'menu items'
    private String[] menuItems = {"Pet Info","Platform Playtime!","Feed","Play","Exercise","Discipline","Shop","Communicate","Help","Exit"};
    
    /**
     * While showMessage is set, the next key press only dismisses the message.
     */
    private boolean showMessage = false;
    private String message = "";
    
    /* GAME LOOP MODELLING VARIABLES */
    public Thread thread = null;
    
    // Hard wired canvas constructor, MobilePet, Pet, ResourceLibrary
    public PetMenuCanvas(MobilePet midlet,Pet petData, ResourceLibrary context)
    {
    	super();
        setFullScreenMode(true);
        this.midlet = midlet;
        this.context = context;
        this.petData = petData;
    }
    
    // Used to load this canvas's resources
    public final void loadResources()
    {
        if (context.debugLog) context.log("PetMenuCanvas.loadResources()",true);
        
        menuTitle = ResourceLibrary.loadImage("/menu_title.png");     
        // This panel frames the message overlay; the menu itself uses context.panelImage.
        panelImage = ResourceLibrary.loadImage("/game_panel.png");

        if (context.debugLog) context.log("PetMenuCanvas.loadResources(): Resources loaded",true);
    }
    
    // Used to destroy this canvas's resources
    public final void purgeResources()
    {
        if (context.debugLog) context.log("PetMenuCanvas.purgeResources()",true);
        thread = null;

        panelImage = null;
        menuTitle = null;

        if (context.gcOnTick) System.gc();

        if (context.debugLog) context.log("PetMenuCanvas.purgeResources(): Resources purged",true);
    }
    
    // Used to verify if the resources are initliased or not
    public final boolean isPurged()
    {
        // menuTitle stands for the whole resource set when checking for a purge.
        if (menuTitle == null){
            return true;
        } else {
            return false;
        }
    }
    
    /* GAME LOOP METHODS */
    
    
    
    // Responsible for painting the Menu. The g variable is the graphics context
    public final void paint(Graphics g)
    {
        if (backdrop != null) backdrop.draw(g);
        // Draw the main panel
        int xOffset = (getWidth() - context.panelImage.getWidth()) / 2;
        int yOffset = (getHeight() - context.panelImage.getHeight()) / 2;
        g.drawImage(context.panelImage, xOffset, yOffset, Graphics.TOP | Graphics.LEFT);
        
        // This keeps the title at least 2 pixels from the top of the screen.
        int titleYOffset = yOffset - (menuTitle.getHeight() / 2);
        if (titleYOffset < 2)
            titleYOffset = 2;
        
        // Draw the menu title, which is located on the top border of the main panel,
        // With this in mind, we need to center the menuTitle verticlly on the top
        // border of the panel. This means that we need to shift the title up by half
        // its height, so that only half the title lies inside the bounds of the panel
        // and the rest lies above this boundry (the rest of the image is drawn outside
        // the panel on the canvas itself.
        //
        // The next calculation is the horizontal position of the menu title. This is the
        // easy bit. Since we want the menuTitle to be centered horizontally, we locate
        // the centre of the canvas and draw the image so that its centre is located on
        // this difference.
        g.drawImage(menuTitle, (getWidth() - menuTitle.getWidth()) / 2, titleYOffset, Graphics.TOP | Graphics.LEFT);
        
        // Draw the menu items. The first item needs to drawn with the top left hand corner
        // of the textboax - located at yOffset+titleImage.getHeight()/2 + 3.
        int yStart = yOffset + ((menuTitle.getHeight() / 2) + 3);
        // Items are 12 pixels apart. The selected item uses largeFont raised 2 pixels.
        for (int repeat = 0; repeat < menuItems.length; repeat++)
        {
            // Draw the item using the correct font
            if (selectedIndex == repeat)
                context.largeFont.draw(g, menuItems[repeat], ((getWidth() - context.largeFont.measureWidth(menuItems[repeat])) / 2), yStart-2);
            else
                context.outlineFont.draw(g, menuItems[repeat], ((getWidth() - context.outlineFont.measureWidth(menuItems[repeat])) / 2), yStart);    
            
            // Move down to the next item
            yStart += 12;
        }
        
        if (showMessage)
        {
            xOffset = (getWidth() - panelImage.getWidth()) / 2;
            yOffset = (getHeight() - panelImage.getHeight()) / 2;
            g.drawImage(panelImage, xOffset, yOffset, Graphics.TOP | Graphics.LEFT);
            
            String[] wrappedMessage = BitmapFont.splitToArray("\n",context.outlineFont.wrapText(message, 130));
            
            // The ystart is different, because it depends entirly on
            // the number of lines to render
            yStart = (getHeight() - (wrappedMessage.length * (context.outlineFont.lineHeight + 3))) / 2;
            
            // The lines are centred vertically as a block. Four lines with a 9-pixel lineHeight
            // make 48 pixels, starting at (height-48)/2.
            for (int i = 0; i < wrappedMessage.length; i++)
            {
                // Draw the item using the correct font
                context.outlineFont.draw(g, wrappedMessage[i], (getWidth() - context.outlineFont.measureWidth(wrappedMessage[i])) / 2, yStart);
                
                // Increase the ystart by line height + 3 pixels
                yStart += context.outlineFont.lineHeight + 3;
            }
        }
        else
        {
            // Soft-key labels are hidden while a message covers the menu.
            context.drawBottomRight(g, this, "Select");
            context.drawBottomLeft(g, this, "Show Pet");
        }
    }

    /**
     * Case numbers must follow the order of menuItems.
     */
    private void activateSelected()
    {
        switch (selectedIndex)
        {
            case 0: // Pet Info
            {
                midlet.enterPetInfo();
                break;
            }
            case 1: // Platform Playtime
            {
                midlet.enterGame();
            	break;
            }
            case 2: // Feed
            {
            	// The checks run in order and the first that fails shows its message. So an
            	// unhatched pet always gets the wake-up message, whatever its state.
            	if (!petData.isHatched())
            	{
            		showMessage = true;
                    message = "You'll need to wait for your pet to wake up before you can play with it. To do this select 'Show Pet'.\n\nPress Any Key";
                    break;
            	}
                if (!petData.isGenderChosen())
                {
                	showMessage = true;
                    message = "You'll need to name your pet before you can play with it. To do this select 'Show Pet' and choose its gender and name.\n\nPress Any Key";
                    break;
                }
                if (petData.state == Pet.STATE_NAUGHTY)
                {
                	showMessage = true;
                    message = "Oh Dear! Your pet is being naughty and is not doing what it is told. You need to discipline it to make it behave!\n\nPress Any Key";
                	break;
                }
                midlet.enterFeed();
                break;
            }
            case 3: // Play
            {
            	if (!petData.isHatched())
            	{
            		showMessage = true;
                    message = "You'll need to wait for your pet to wake up before you can play with it. To do this select 'Show Pet'.\n\nPress Any Key";
                    break;
            	}
                if (!petData.isGenderChosen())
                {
                	showMessage = true;
                    message = "You'll need to name your pet before you can play with it. To do this select 'Show Pet' and choose its gender and name.\n\nPress Any Key";
                    break;
                }
                // Play is the only activity refused for a weak pet.
                if (petData.state == Pet.STATE_WEAK)
                {
                	showMessage = true;
                    message = "Sorry, your pet is too weak to play. Try giving it some exercise to boost its strength.\n\nPress Any Key";
                	break;
                }
                if (petData.state == Pet.STATE_NAUGHTY)
                {
                	showMessage = true;
                    message = "Oh Dear! Your pet is being naughty and is not doing what it is told. You need to discipline it to make it behave!\n\nPress Any Key";
                	break;
                }
                if (petData.state == Pet.STATE_HUNGRY)
                {
                	showMessage = true;
                    message = "Sorry, your pet can't play on an empty tummy. Feed it some food to give it energy.\n\nPress Any Key";
                	break;
                }
                midlet.enterPlay();
                break;
            }
            case 4: // Exercise
            {
            	if (!petData.isHatched())
            	{
            		showMessage = true;
                    message = "You'll need to wait for your pet to wake up before you can play with it. To do this select 'Show Pet'.\n\nPress Any Key";
                    break;
            	}
                if (!petData.isGenderChosen())
                {
                	showMessage = true;
                    message = "You'll need to name your pet before you can play with it. To do this select 'Show Pet' and choose its gender and name.\n\nPress Any Key";
                    break;
                }
                if (petData.state == Pet.STATE_NAUGHTY)
                {
                	showMessage = true;
                    message = "Oh Dear! Your pet is being naughty and is not doing what it is told. You need to discipline it to make it behave!\n\nPress Any Key";
                	break;
                }
                if (petData.state == Pet.STATE_HUNGRY)
                {
                	showMessage = true;
                    message = "Sorry, your pet can't exercise on an empty tummy. Feed it some food to give it energy.\n\nPress Any Key";
                	break;
                }
                midlet.enterExercise();
                break;
            }
            case 5: // Discipline
            {
            	if (!petData.isHatched())
            	{
            		showMessage = true;
                    message = "You'll need to wait for your pet to wake up before you can play with it. To do this select 'Show Pet'.\n\nPress Any Key";
                    break;
            	}
                if (!petData.isGenderChosen())
                {
                	showMessage = true;
                    message = "You'll need to name your pet before you can play with it. To do this select 'Show Pet' and choose its gender and name.\n\nPress Any Key";
                    break;
                }
                // Discipline skips the naughty check, since it is how a naughty pet is handled.
                midlet.enterTraining();
            	break;
            }
            case 6: // Shop
            {
            	if (!petData.isHatched())
            	{
            		showMessage = true;
                    message = "You'll need to wait for your pet to wake up before you can start shopping. To do this select 'Show Pet'.\n\nPress Any Key";
                    break;
            	}
            	
                if (!petData.isGenderChosen())
                {
                	showMessage = true;
                    message = "You'll need to name your pet before you start shopping. To do this select 'Show Pet' and choose its gender and name.\n\nPress Any Key";
                    break;
                }
            	midlet.enterShop();
            	break;
            }
            case 7: // Communicate
            {
            	if (!petData.isHatched())
            	{
            		showMessage = true;
                    message = "You'll need to wait for your pet to wake up before it can talk to you. To do this select 'Show Pet'.\n\nPress Any Key";
                    break;
            	}
            	
                if (!petData.isGenderChosen())
                {
                	showMessage = true;
                    message = "You'll need to name your pet before it can talk to you. To do this select 'Show Pet' and choose its gender and name.\n\nPress Any Key";
                    break;
                }
            	midlet.enterCommunicate();
            	break;
            }
            case 8: // Help
            {
            	midlet.enterHelp();
            	break;
            }
            case 9: // Exit
            {
                midlet.showExitScreen();
                break;
            }
            default:
            {
                break;
            }
        }
    }
    
    // Key releases are ignored
    public final void keyReleased(int keyCode)
    {
    }
    
    // Responsible for watching for various key presses
    public final void keyPressed(int keyCode)
    {
    	// This comes first, so soft keys also only dismiss the message.
    	if (showMessage)
    	{
    		showMessage = false;
    		repaint();
    		return;
    	}
    	
        // Left soft key (device specific codes in trial mode)
        if ((!context.trialMode && keyCode == -6) || (context.trialMode && (keyCode == -21 || keyCode == 21 ) ))
        {
        	midlet.enterPetScreen();
        	return;
        }
    	
        // Right soft key (device specific codes in trial mode)
    	if ((!context.trialMode && keyCode == -7) || (context.trialMode && (keyCode == -22 || keyCode == 22)))
        {
        	activateSelected();
            return;
        }

        // Work out the game action of the current key
        int gameAction = getGameAction(keyCode);
        
        if (gameAction == UP)
        {
            // UP from the first item wraps to the last. This works by setting the index to the
            // length and then decrementing.
            selectedIndex = (selectedIndex == 0) ? menuItems.length : selectedIndex;
            selectedIndex--;
        }
        else if (gameAction == DOWN)
        {
            // DOWN from the last item wraps to the first.
            selectedIndex++;
            selectedIndex = (selectedIndex == menuItems.length) ? 0 : selectedIndex;
        }
        else if (gameAction == FIRE)
        	activateSelected();
        
        // If we dont have a thread, start one
        if (thread == null)
            startThread();
    }
    
    // Starts the animation thread if none is running
    private void startThread()
    {
        // The menu loop restarts on any key press if it had stopped.
        if (thread == null)
        {
            thread = new Thread(this);
            thread.start();
        }
    }
    
    // Signals the animation thread to stop
    private void stopThread()
    {
        thread = null;
    }
    
    // Responsible for the game loop (execution), as it it the Menu, this is used to
    // wait for user input whilst allowing the media to be executed.
    public final void run()
    {
        // Each tick updates the backdrop and repaints, then sleeps 50 ms. Exceptions end the loop
        // quietly.
        try
        {
            Thread th = Thread.currentThread();

            // hideNotify nulls thread, and the loop then exits after its current sleep.
            while (thread == th)
            {
            	if (backdrop != null)
            		backdrop.update();
                repaint();
                serviceRepaints();
                
                try {
                	Thread.sleep(50);	
                } catch (Exception ex) {}
            	               
            }
        }
        catch (Exception e)
        {
        }
    }
    
    // When this canvas is displayed by the LCDUI system start a thread
    public final void showNotify()
    {
        startThread();
    }
    
    // When this canvas is hidden by the LCDUI system, stop the thread
    public final void hideNotify()
    {
        stopThread();
    }
}
