/*
 * Runs the application as a state machine over its screens, and it owns every screen plus the
 * shared pet model. The constructor shows a loading screen and starts a thread into run().
 * changeState() records a target state, shows the loading screen again and starts a new run()
 * thread. That thread waits until the loading screen is current, frees the resources of screens
 * the target does not need, loads what the target needs and makes it current. The enter methods
 * skip this step and show a screen at once when it still holds its resources. At start-up the init
 * state builds everything and shows the sound prompt, whose answer leads to showSplash();
 * onSplashDone() then moves to the pet state.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MobilePet extends MIDlet implements Runnable
{
	
    /**
     * State codes compared against currentState in run() and releaseScreensExcept(); only their
     * distinctness matters.
     */
    private int stateInit = 0;
    private int statePet = 1;
    private int stateFeed = 2;
    private int statePlay = 3;		
    private int stateExercise = 4;			
    private int stateTraining = 5;	
    private int stateShop = 6;		
    private int stateMenu = 8;				
    private int statePetInfo = 9;		
    private int stateHelp = 10;		
    private int stateCommunicate = 11;		 
    private int stateGame = 12;		
    private int stateExit = 13;		//exit screen

	// Exit screen
	public SplashCanvas exitScreen;
	

    /**
     * Written by the constructor and by changeState() on the caller's thread, and read by the
     * loader thread in run() to choose its branch.
     */
    private int currentState = 0;
    
    /**
     * Context handed to every screen; its display field is the target of every screen switch here.
     */
    private ResourceLibrary appContext = new ResourceLibrary(); // Application context and global data
    private ImageCanvas splashScreen;
    public ImageCanvas loadingScreen;
    private Pet pet;
    private PetCanvas petScreen;
    private PetInfoCanvas petInfoScreen;
    private PetMenuCanvas menuScreen;
    private FeedGameCanvas feedScreen;
    private BounceCanvas playScreen;
    private StrengthGameCanvas exerciseScreen;
    private TrainingScreen trainingScreen;
    private ShopCanvas shopScreen;
    private Backdrop backdrop;
    private PetHelpCanvas helpScreen;
    private PetCommunicateCanvas communicateScreen;
    private SoundPromptCanvas soundPrompt;
    private Level level;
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
        // currentState is still stateInit, so this first thread takes the start-up branch of
        // run().
        modelThread.start();
    }

    /**
     * Loader body shared by every state change: each branch first frees other screens' resources
     * and then loads its own, so only the current screen's images stay resident.
     */
    public void run()
    {
    // wait till we have been marked as the current screen
        try
        {
            // setCurrent takes effect asynchronously, so the loader polls every 50 ms until the
            // loading screen is really showing before it starts the heavy work.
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
                pet = new Pet(appContext);
                // The pet model is loaded and started before any screen is built, since every
                // screen below receives it.
                pet.load();
                pet.start();

                 // load/initialise screens
                splashScreen = new ImageCanvas("/splash.png", this, true);
                splashScreen.backgroundColor = 0x99ccff;
                
                soundPrompt = new SoundPromptCanvas(this, appContext);
                soundPrompt.loadPanel();
                soundPrompt.backgroundColor = 0x99ccff;
                
                // A single backdrop is sized to the splash canvas and shared by the splash, the
                // prompt and most later screens, which release it, reload it or reuse it.
                backdrop = new Backdrop(splashScreen.getWidth(), splashScreen.getHeight(), appContext);
                backdrop.load();
                splashScreen.background = backdrop;
                soundPrompt.backdrop = backdrop;

                petInfoScreen = new PetInfoCanvas(this, pet, appContext);

                menuScreen = new PetMenuCanvas(this, pet, appContext);
                petScreen = new PetCanvas(this, pet, appContext);
                feedScreen = new FeedGameCanvas(this, pet, appContext);
                playScreen = new BounceCanvas(this, pet, appContext);
                exerciseScreen = new StrengthGameCanvas(this, pet, appContext);
                trainingScreen = new TrainingScreen(this, pet, appContext);
                shopScreen = new ShopCanvas(this, pet, appContext);
                helpScreen = new PetHelpCanvas(this, pet, appContext);
                communicateScreen = new PetCommunicateCanvas(this, pet, appContext);
                
                
                level = new Level();
                gameScreen = new Game(level, this, pet, appContext);

                

                // the sound prompt comes up first
                appContext.display.setCurrent(soundPrompt);
                
            }
            else if (currentState == statePet)
            {
                // The splash and the sound prompt exist only until the first entry to the pet
                // state; nulling them makes later entries skip this block.
                if (splashScreen!=null)
                {
                	splashScreen.release();
                	soundPrompt.unloadPanel();
                    backdrop.release();
                	splashScreen = null;
                	soundPrompt = null;
                	// An explicit collection runs only when the context's gcOnTick flag is set.
                	if(appContext.gcOnTick) {
                		System.gc();
                	}
                }
                
                // The pet screen needs no backdrop, so the backdrop is released along with the
                // other screens' data before the pet screen loads its own.
                gameScreen.release();
                level.release();
                menuScreen.purgeResources();
                petInfoScreen.purgeResources();
                backdrop.release();
                shopScreen.unloadImages();
                releaseScreensExcept(currentState);
                helpScreen.purgeResources();
                communicateScreen.purgeResources();
                
                // Load the pet screen and start its animation
                petScreen.loadResources();
            	// The pet screen takes one animation step before its own thread is started and it
            	// becomes current.
            	petScreen.tickAnimation();
                    
                petScreen.startThread();
                
                // Make the pet screen active
                appContext.display.setCurrent(petScreen);
                
            }
            else if(currentState == stateExercise || currentState == statePlay 
            		|| currentState == stateFeed || currentState == stateTraining){
            	// The four mini-game states share one teardown, which releases the backdrop too.
            	// Exercise, play and training then reload it with variant 1, while feed runs
            	// without it.
            	menuScreen.purgeResources();
                petInfoScreen.purgeResources();
                backdrop.release();
                shopScreen.unloadImages();
                communicateScreen.purgeResources();
                petScreen.purgeResources();
                helpScreen.purgeResources();
                releaseScreensExcept(currentState);
                gameScreen.release();
                level.release();
                if(currentState == stateExercise){
                	// The variant is changed while the backdrop is released and before load() is
                	// called.
                	backdrop.variant = 1;
                	backdrop.load();
                	exerciseScreen.loadResources();
                	exerciseScreen.background = backdrop;
                	exerciseScreen.resetGame();
                	exerciseScreen.startGame();
                	appContext.display.setCurrent(exerciseScreen);
                	
                }else if(currentState == statePlay){
                	backdrop.variant = 1;
                	backdrop.load();
                	playScreen.loadResources();
                	playScreen.backdrop = backdrop;
                	playScreen.resetGame();
                	playScreen.start();
                	appContext.display.setCurrent(playScreen);
                	
                }else if(currentState == stateFeed){
                	feedScreen.loadResources();
                	feedScreen.resetGame();
                	feedScreen.startGame();
                	appContext.display.setCurrent(feedScreen);
                	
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
            else if(currentState == stateShop){
            	gameScreen.release();
            	level.release();
            	
            	menuScreen.purgeResources();
                petInfoScreen.purgeResources();
                petScreen.purgeResources();
                communicateScreen.purgeResources();
                releaseScreensExcept(currentState);
                helpScreen.purgeResources();
                
            	// The backdrop loads only when it is not already loaded, so one left loaded by an
            	// earlier state is reused as it is; the same check appears in the menu, help and
            	// communicate branches.
            	if(!backdrop.isLoaded()){
                	backdrop.load();
                	
                }
            	shopScreen.loadImages();
            	
            
            	shopScreen.backdrop = backdrop;
              	appContext.display.setCurrent(shopScreen);
            
            }
            else if (currentState == stateMenu || currentState == statePetInfo)
            {
                // The menu and pet-info screens are loaded together, so moving between them
                // through enterMenu() and enterPetInfo() finds neither purged and skips the
                // loading screen.
                petScreen.purgeResources();
                shopScreen.unloadImages();
                releaseScreensExcept(currentState);
                
                communicateScreen.purgeResources();
                helpScreen.purgeResources();
                
                if(!backdrop.isLoaded()){
                	backdrop.load();
                	
                }
                menuScreen.loadResources();
                petInfoScreen.loadResources();
                gameScreen.release();
                level.release();
                menuScreen.backdrop = backdrop;
                petInfoScreen.backdrop = backdrop;
                if (currentState == statePetInfo)
                {
                    appContext.display.setCurrent(petInfoScreen);
                }
                else
                {
                    appContext.display.setCurrent(menuScreen);
                }
            }
            else if (currentState == stateHelp){
 
            	
            		petScreen.purgeResources();
            		shopScreen.unloadImages();
            		releaseScreensExcept(currentState);
            		
            		communicateScreen.purgeResources();
            		menuScreen.purgeResources();
                    petInfoScreen.purgeResources();
                    gameScreen.release();
                    level.release();
                	
                	if(!backdrop.isLoaded()){
                    	backdrop.load();
                    	
                    }
                    helpScreen.loadResources();
                    // Help always reopens at its first entry after a full load.
                    helpScreen.selectedIndex = 0;
                    helpScreen.backdrop = backdrop;
                    
                	 appContext.display.setCurrent(helpScreen);
                
            		 
            	
            }
            else if (currentState == stateCommunicate){
            		
            		petScreen.purgeResources();
            		shopScreen.unloadImages();
            		releaseScreensExcept(currentState);
            		
            		// The communicate screen is purged and then reloaded below, so it always
            		// starts from a fresh load.
            		communicateScreen.purgeResources();
            		menuScreen.purgeResources();
                    petInfoScreen.purgeResources();
                	helpScreen.purgeResources();
                    gameScreen.release();
                    level.release();
            		
            		if(!backdrop.isLoaded()){
                    	backdrop.load();
                    	
                    }
                    communicateScreen.loadResources();
                    communicateScreen.backdrop = backdrop;
                    appContext.display.setCurrent(communicateScreen);
            	
            }
            else if (currentState == stateGame){
            	
            	petScreen.purgeResources();
        		shopScreen.unloadImages();
        		releaseScreensExcept(currentState);
        		
        		communicateScreen.purgeResources();
        		menuScreen.purgeResources();
                petInfoScreen.purgeResources();
            	helpScreen.purgeResources();
            	communicateScreen.purgeResources();
        		backdrop.release();
        		// The game screen is reset before the level file is loaded, and started only after
        		// it, before it is shown.
        		gameScreen.reset();
        		level.loadLevel("/platform/level0.dat");
        		gameScreen.start();
    	    	appContext.display.setCurrent(gameScreen);
            }else if(currentState == stateExit){
            	System.out.println("wayhey");
            	// Each screen is null-checked here, unlike in the other branches, before its
            	// resources are freed.
            	if(petScreen != null)
            		petScreen.purgeResources();
            	if(shopScreen != null)
            		shopScreen.unloadImages();
        		releaseScreensExcept(currentState);
        		
        		if(gameScreen != null)
        			gameScreen.release();
        		if(level != null)
        			level.release();
        		if(communicateScreen != null)
        			communicateScreen.purgeResources();
        		if(menuScreen != null)
        			menuScreen.purgeResources();
                if(petInfoScreen != null)
                	petInfoScreen.purgeResources();
            	if(helpScreen != null)
            		helpScreen.purgeResources();
            	if(backdrop != null)
            		backdrop.release();
            	
            	
            	// The exit screen is created fresh on every exit, sized to match the loading
            	// screen.
            	exitScreen = new SplashCanvas(this,5000,loadingScreen.getWidth(),loadingScreen.getHeight());
            	exitScreen.loadImages();
	        	appContext.display.setCurrent(exitScreen);
            }
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Every call starts a new loader thread; the loading screen is made current first because
     * run() waits for it before it does anything.
     */
    public final void changeState(int newState)
    {
        System.out.println("Starting loading stage: " + newState);
        currentState = newState;
        appContext.display.setCurrent(loadingScreen);

        // load game data in background while loading message updates
        Thread loadingThread = new Thread(this);
        loadingThread.start();
    }

    /**
     * Purges the four mini-game screens except the one for the given stage. For statePlay only
     * playScreen keeps its data; for any other kind of state all four are purged.
     */
    public final void releaseScreensExcept(int stage)
    {
        if (stage != statePlay) {
                playScreen.purgeResources();
            }
            if (stage != stateFeed) {
                feedScreen.purgeResources();
            }
            if (stage != stateExercise) {
                exerciseScreen.purgeResources();
            }
            if (stage != stateTraining) {
            	trainingScreen.purgeResources();
            }
    }

    /**
     * Pattern shared by all enter methods: a purged screen goes through changeState() and the
     * loader, while a loaded screen is shown at once with no loading screen.
     */
    public final void enterMenu()
    {
        if (menuScreen.isPurged()) {
            changeState(stateMenu);
        } else {
            appContext.display.setCurrent(menuScreen);
        }
    }

    
    public final void enterPetScreen() {	
        if(petScreen.areResourcesPurged()){
        	changeState(statePet);
        
        } else {
    		appContext.display.setCurrent(petScreen);
        }
    }

    public final void enterPetInfo()
    {

        if (petInfoScreen.isPurged()) {
            changeState(statePetInfo);
        } else {
            appContext.display.setCurrent(petInfoScreen);
        }
    }

    public final void enterHelp()
    {
        if (helpScreen.isPurged()) {
            changeState(stateHelp);
        } else {
            appContext.display.setCurrent(helpScreen);
        }
    }

    /**
     * The fast path calls startGame() without resetGame(), which runs only when the loader does a
     * full load.
     */
    public final void enterFeed() 	{
        if (feedScreen.isPurged()) {
            changeState(stateFeed);	
        } else {
        	feedScreen.startGame();
            appContext.display.setCurrent(feedScreen);
        }
    }

    public final void enterPlay(){
        if (playScreen.isPurged()) {
            changeState(statePlay);
        } else {
            playScreen.start();
            appContext.display.setCurrent(playScreen);
        }
    }

    public final void enterExercise()
    {
        if (exerciseScreen.isResourcesPurged()) {
            changeState(stateExercise);
        } else {
        	exerciseScreen.startGame();
            appContext.display.setCurrent(exerciseScreen);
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

    /**
     * Whether the game needs loading is judged from the level, not from the game screen.
     */
    public final void enterGame(){
        if (level.isUnloaded()) {
            changeState(stateGame);
        } else {
            appContext.display.setCurrent(gameScreen);
        }
    }

    public final void enterShop(){
        if (shopScreen.isUnloaded()) {
            changeState(stateShop);
        } else {
            appContext.display.setCurrent(shopScreen);
        }
    }


    public final void enterCommunicate(){
        if (communicateScreen.isPurged()) {
            changeState(stateCommunicate);
        } else {
            appContext.display.setCurrent(communicateScreen);
        }
    }

    /**
     * All start-up work happens in the constructor and the loader thread, so the lifecycle
     * callbacks here do nothing.
     */
    public void startApp()
    {
    }

    /**
     * Pauses the pet model and switches to the exit state; nothing is saved here, unlike quit().
     */
    public final void suspendGame()
    {
    	pet.pause();
    	
    
    	showExitScreen();
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
    }

    /**
     * The pet is stopped and the pet screen's thread is halted before the pet is saved, and
     * notifyDestroyed() comes last. destroyApp() is empty, so calling it has no effect.
     */
    public final void quit()
    {
        pet.stop();
        petScreen.stopThread();
        pet.save();
        destroyApp(false);
        notifyDestroyed();
    }

	public final void showExitScreen() {
		changeState(stateExit);	
	}
	
	/**
	 * Only the splash screen's completion moves on to the pet state; calls from any other canvas
	 * are ignored.
	 */
	public final void onSplashDone(Canvas sender){
		if(sender == splashScreen){
			changeState(statePet);
		}
	}

	public final void showSplash()
	{
		// Called by the sound prompt once soundOn has been set, so the splash sound is requested
		// after the choice is made.
		appContext.playSound("splash");
	    appContext.display.setCurrent(splashScreen);
	}

}
