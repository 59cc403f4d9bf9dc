import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MobilePet extends MIDlet implements Runnable
{
	
    private int stateInit = 0;
    private int stateMenu = 1;
    private int stateSettings = 2;
    private int stateMinigame = 3;		
    private int statePlay = 4;			
    private int stateTraining = 5;	
    private int stateStatus = 6;		
    private int stateFeed = 8;				
    private int stateShop = 9;		
    private int stateFood = 10;		
    private int stateBath = 11;		 
    private int stateGame = 12;		
    private int stateTimer = 13;		//timer screen

	// Timer Splash screen
	public SplashCanvas timerScreen;
	

    private int currentState = 0;
    
    private ResourceLibrary appContext = new ResourceLibrary(); // Application context and global data
    private ImageCanvas splashScreen;
    public ImageCanvas loadingScreen;
    private Pet audio;
    private PetCanvas menuScreen;
    private PetInfoCanvas shopScreen;
    private PetMenuCanvas feedScreen;
    private FeedGameCanvas settingsScreen;
    private BounceCanvas minigameScreen;
    private StrengthGameCanvas playScreen;
    private TrainingScreen trainingScreen;
    private ShopCanvas statusScreen;
    private Backdrop backdrop;
    private PetHelpCanvas foodScreen;
    private PetCommunicateCanvas bathScreen;
    private SoundPromptCanvas soundPrompt;
    private Level dataLoader;
    private Game gameScreen;

    public MobilePet()
    {
        // Show the loading screen

        appContext.display = Display.getDisplay(this);// reference to display manager
        loadingScreen = new ImageCanvas("/timer/0.png", this, true);// load the initial loading screen
        loadingScreen.backgroundColor = 0xffffff;
        appContext.display.setCurrent(loadingScreen);
        currentState = stateInit;


        // load actual model in background
        Thread modelThread = new Thread(this);
        modelThread.start();
    }

    public void run()
    {
    // wait till we have been marked as the current screen
        try
        {
            while (appContext.display.getCurrent() != loadingScreen)
            {
                try
                {
                    Thread.sleep(50);

                }
                catch (Exception ignored)
                {
                }
            }
            
            // Are starting up the game
            if (currentState == stateInit)
            {
                // Load menu data
                appContext.loadResources();
				
                // Load data model for the things we will need for duration of game
                audio = new Pet(appContext);
                audio.load();
                audio.start();

                 // load/initialise screens
                splashScreen = new ImageCanvas("/splash.png", this, true);
                splashScreen.backgroundColor = 0x99ccff;
                
                soundPrompt = new SoundPromptCanvas(this, appContext);
                soundPrompt.loadPanel();
                soundPrompt.backgroundColor = 0x99ccff;
                
                backdrop = new Backdrop(splashScreen.getWidth(), splashScreen.getHeight(), appContext);
                backdrop.load();
                splashScreen.background = backdrop;
                soundPrompt.backdrop = backdrop;

                shopScreen = new PetInfoCanvas(this, audio, appContext);

                feedScreen = new PetMenuCanvas(this, audio, appContext);
                menuScreen = new PetCanvas(this, audio, appContext);
                settingsScreen = new FeedGameCanvas(this, audio, appContext);
                minigameScreen = new BounceCanvas(this, audio, appContext);
                playScreen = new StrengthGameCanvas(this, audio, appContext);
                trainingScreen = new TrainingScreen(this, audio, appContext);
                statusScreen = new ShopCanvas(this, audio, appContext);
                foodScreen = new PetHelpCanvas(this, audio, appContext);
                bathScreen = new PetCommunicateCanvas(this, audio, appContext);
                
                
                dataLoader = new Level();
                gameScreen = new Game(dataLoader, this, audio, appContext);

                

                // the sound prompt comes up first
                appContext.display.setCurrent(soundPrompt);
                
            }
            else if (currentState == stateMenu)
            {
                if (splashScreen!=null)
                {
                	splashScreen.release();
                	soundPrompt.unloadPanel();
                    backdrop.release();
                	splashScreen = null;
                	soundPrompt = null;
                	if(appContext.gcOnTick) {
                		System.gc();
                	}
                }
                
                gameScreen.release();
                dataLoader.release();
                feedScreen.purgeResources();
                shopScreen.purgeResources();
                backdrop.release();
                statusScreen.unloadImages();
                releaseScreensExcept(currentState);
                foodScreen.purgeResources();
                bathScreen.purgeResources();
                
                // Load the menu screen and start its animation
                menuScreen.loadResources();
            	menuScreen.tickAnimation();
                    
                menuScreen.startThread();
                
                // Make the menu screen active
                appContext.display.setCurrent(menuScreen);
                
            }
            else if(currentState == statePlay || currentState == stateMinigame 
            		|| currentState == stateSettings || currentState == stateTraining){
            	feedScreen.purgeResources();
                shopScreen.purgeResources();
                backdrop.release();
                statusScreen.unloadImages();
                bathScreen.purgeResources();
                menuScreen.purgeResources();
                foodScreen.purgeResources();
                releaseScreensExcept(currentState);
                gameScreen.release();
                dataLoader.release();
                if(currentState == statePlay){
                	backdrop.variant = 1;
                	backdrop.load();
                	playScreen.loadResources();
                	playScreen.background = backdrop;
                	playScreen.resetGame();
                	playScreen.startGame();
                	appContext.display.setCurrent(playScreen);
                	
                }else if(currentState == stateMinigame){
                	backdrop.variant = 1;
                	backdrop.load();
                	minigameScreen.loadResources();
                	minigameScreen.overlay = backdrop;
                	minigameScreen.resetGame();
                	minigameScreen.start();
                	appContext.display.setCurrent(minigameScreen);
                	
                }else if(currentState == stateSettings){
                	settingsScreen.loadResources();
                	settingsScreen.resetGame();
                	settingsScreen.startGame();
                	appContext.display.setCurrent(settingsScreen);
                	
                }else if (currentState == stateTraining){
                	backdrop.variant = 1;
                	backdrop.load();
                	trainingScreen.loadResources();
                	trainingScreen.background = backdrop;
                	trainingScreen.resetGame();
                	trainingScreen.startGame();
            		appContext.display.setCurrent(trainingScreen);
                }	
            }
            else if(currentState == stateStatus){
            	gameScreen.release();
            	dataLoader.release();
            	
            	feedScreen.purgeResources();
                shopScreen.purgeResources();
                menuScreen.purgeResources();
                bathScreen.purgeResources();
                releaseScreensExcept(currentState);
                foodScreen.purgeResources();
                
            	if(!backdrop.isLoaded()){
                	backdrop.load();
                	
                }
            	statusScreen.loadImages();
            	
            
            	statusScreen.overlay = backdrop;
              	appContext.display.setCurrent(statusScreen);
            
            }
            else if (currentState == stateFeed || currentState == stateShop)
            {
                menuScreen.purgeResources();
                statusScreen.unloadImages();
                releaseScreensExcept(currentState);
                
                bathScreen.purgeResources();
                foodScreen.purgeResources();
                
                if(!backdrop.isLoaded()){
                	backdrop.load();
                	
                }
                feedScreen.loadResources();
                shopScreen.loadResources();
                gameScreen.release();
                dataLoader.release();
                feedScreen.petSprite = backdrop;
                shopScreen.petView = backdrop;
                if (currentState == stateShop)
                {
                    appContext.display.setCurrent(shopScreen);
                }
                else
                {
                    appContext.display.setCurrent(feedScreen);
                }
            }
            else if (currentState == stateFood){
 
            	
            		menuScreen.purgeResources();
            		statusScreen.unloadImages();
            		releaseScreensExcept(currentState);
            		
            		bathScreen.purgeResources();
            		feedScreen.purgeResources();
                    shopScreen.purgeResources();
                    gameScreen.release();
                    dataLoader.release();
                	
                	if(!backdrop.isLoaded()){
                    	backdrop.load();
                    	
                    }
                    foodScreen.loadResources();
                    foodScreen.selectedIndex = 0;
                    foodScreen.petView = backdrop;
                    
                	 appContext.display.setCurrent(foodScreen);
                
            		 
            	
            }
            else if (currentState == stateBath){
            		
            		menuScreen.purgeResources();
            		statusScreen.unloadImages();
            		releaseScreensExcept(currentState);
            		
            		bathScreen.purgeResources();
            		feedScreen.purgeResources();
                    shopScreen.purgeResources();
                	foodScreen.purgeResources();
                    gameScreen.release();
                    dataLoader.release();
            		
            		if(!backdrop.isLoaded()){
                    	backdrop.load();
                    	
                    }
                    bathScreen.loadResources();
                    bathScreen.petView = backdrop;
                    appContext.display.setCurrent(bathScreen);
            	
            }
            else if (currentState == stateGame){
            	
            	menuScreen.purgeResources();
        		statusScreen.unloadImages();
        		releaseScreensExcept(currentState);
        		
        		bathScreen.purgeResources();
        		feedScreen.purgeResources();
                shopScreen.purgeResources();
            	foodScreen.purgeResources();
            	bathScreen.purgeResources();
        		backdrop.release();
        		gameScreen.reset();
        		dataLoader.loadLevel("/platform/level0.dat");
        		gameScreen.start();
    	    	appContext.display.setCurrent(gameScreen);
            }else if(currentState == stateTimer){
            	System.out.println("wayhey");
            	if(menuScreen != null)
            		menuScreen.purgeResources();
            	if(statusScreen != null)
            		statusScreen.unloadImages();
        		releaseScreensExcept(currentState);
        		
        		if(gameScreen != null)
        			gameScreen.release();
        		if(dataLoader != null)
        			dataLoader.release();
        		if(bathScreen != null)
        			bathScreen.purgeResources();
        		if(feedScreen != null)
        			feedScreen.purgeResources();
                if(shopScreen != null)
                	shopScreen.purgeResources();
            	if(foodScreen != null)
            		foodScreen.purgeResources();
            	if(backdrop != null)
            		backdrop.release();
            	
            	
            	timerScreen = new SplashCanvas(this,5000,loadingScreen.getWidth(),loadingScreen.getHeight());
            	timerScreen.loadImages();
	        	appContext.display.setCurrent(timerScreen);
            }
        }
        catch (Exception ignored) {
        }
    }

    public final void changeState(int newState)
    {
        System.out.println("Starting loading stage: " + newState);
        currentState = newState;
        appContext.display.setCurrent(loadingScreen);

        // load game data in background while loading message updates
        Thread loadingThread = new Thread(this);
        loadingThread.start();
    }

    public final void releaseScreensExcept(int stage)
    {
        if (stage != stateMinigame) {
                minigameScreen.purgeResources();
            }
            if (stage != stateSettings) {
                settingsScreen.purgeResources();
            }
            if (stage != statePlay) {
                playScreen.purgeResources();
            }
            if (stage != stateTraining) {
            	trainingScreen.purgeResources();
            }
    }

    public final void enterFeed()
    {
        if (feedScreen.isPurged()) {
            changeState(stateFeed);
        } else {
            appContext.display.setCurrent(feedScreen);
        }
    }

    
    public final void enterMenu() {	
        if(menuScreen.areResourcesPurged()){
        	changeState(stateMenu);
        
        } else {
    		appContext.display.setCurrent(menuScreen);
        }
    }

    public final void enterShop()
    {

        if (shopScreen.isPurged()) {
            changeState(stateShop);
        } else {
            appContext.display.setCurrent(shopScreen);
        }
    }

    public final void enterFood()
    {
        if (foodScreen.isPurged()) {
            changeState(stateFood);
        } else {
            appContext.display.setCurrent(foodScreen);
        }
    }

    public final void enterSettings() 	{
        if (settingsScreen.isPurged()) {
            changeState(stateSettings);	
        } else {
        	settingsScreen.startGame();
            appContext.display.setCurrent(settingsScreen);
        }
    }

    public final void enterMinigame(){
        if (minigameScreen.isPurged()) {
            changeState(stateMinigame);
        } else {
            minigameScreen.start();
            appContext.display.setCurrent(minigameScreen);
        }
    }

    public final void enterPlay()
    {
        if (playScreen.isResourcesPurged()) {
            changeState(statePlay);
        } else {
        	playScreen.startGame();
            appContext.display.setCurrent(playScreen);
        }
    }

    public final void enterTraining(){
        if (trainingScreen.isPurged()) {
            changeState(stateTraining);
        } else {
        	trainingScreen.startGame();
            appContext.display.setCurrent(trainingScreen);
        }
    }

    public final void enterGame(){
        if (dataLoader.isUnloaded()) {
            changeState(stateGame);
        } else {
            appContext.display.setCurrent(gameScreen);
        }
    }

    public final void enterStatus(){
        if (statusScreen.isUnloaded()) {
            changeState(stateStatus);
        } else {
            appContext.display.setCurrent(statusScreen);
        }
    }


    public final void enterBath(){
        if (bathScreen.isPurged()) {
            changeState(stateBath);
        } else {
            appContext.display.setCurrent(bathScreen);
        }
    }

    public void startApp()
    {
    }

    public final void suspendGame()
    {
    	audio.pause();
    	
    
    	showTimerScreen();
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
    }

    public final void quit()
    {
        audio.stop();
        menuScreen.stopThread();
        audio.save();
        destroyApp(false);
        notifyDestroyed();
    }

	public final void showTimerScreen() {
		changeState(stateTimer);	
	}
	
	public final void onSplashDone(Canvas sender){
		if(sender == splashScreen){
			changeState(stateMenu);
		}
	}

	public final void showSplash()
	{
		appContext.playSound("splash");
	    appContext.display.setCurrent(splashScreen);
	}

}
