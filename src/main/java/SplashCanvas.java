import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * SplashScreen Canvas.
 */
public final class SplashCanvas extends Canvas implements Runnable 
{
	/**
	 * An image of the splash screen
	 */
	private Image handyImage, handyMsgImage;
	
	/**
	 * The owning MIDlet.
	 */
	private MobilePet owner = null;
	
	/**
	* The length of time that the splash screen should exist without user input
	* before the midlet quits.
	*/
	private long timeoutMillis = -1;
	
	/**
	 * The time in milliseconds at which the timer thread was started.
	 */
	private long lastActivityTime = 0;
	
	/**
	 * The thread of execution.
	 */
	private Thread thread = null;
	
	private int canvasWidth, canvasHeight;
	
	/**
	* Creates a new instance of this Canvas.
	* 
	* @param owner The owning MIDlet.
	* @param timeout An optional value in milliseconds. After this interval 
	* the containing MIDlet will be notified that the time out has elapsed.
	* The MIDlet should dispose of its SplashCanvas instance and quit.
	*/
	public SplashCanvas(MobilePet owner,
						int timeout,
						int width, 
						int height) 
	{
		setFullScreenMode(true);
		this.owner = owner;
		this.timeoutMillis = (long)timeout;
		canvasWidth = width;
		canvasHeight = height;
	}// end constructor
	
	/**
	 * Load the images for the splash screen.
	 */
	public final void loadImages()
	{
		try {
			
			handyImage = Image.createImage("/handyx.png");
			handyMsgImage = Image.createImage("/handyx_msg.png");
			
		} catch (Exception e) {
			return;
		}
	}// end loadImages()
	
	/**
	 * Called when the screen needs to be refreshed.
	 * @param g The graphics context.
	 */
	public final void paint(Graphics g)
	{
		// Clear screen
		g.setColor(0);// BLACK
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		
		int defaultLineSpace = 20;
		
		int totalHeight = handyImage.getHeight() + handyMsgImage.getHeight() 
				+ defaultLineSpace;
		
		int yPos = (canvasHeight - totalHeight) / 2;

		g.drawImage(handyImage, (canvasWidth - handyImage.getWidth()) / 2, yPos,
					Graphics.TOP | Graphics.LEFT);
					
		yPos += handyImage.getHeight() + defaultLineSpace;

		g.drawImage(handyMsgImage, (canvasWidth - handyMsgImage.getWidth()) / 2, yPos,
					Graphics.TOP | Graphics.LEFT);

		
	}

	/**
	* Start the cycle thread.
	*/
	private void startTimer()
	{
		if (thread == null)
		{
			lastActivityTime = System.currentTimeMillis();
			// Start the thread
			thread = new Thread(this);
			thread.start();
		}
	}
	
	/**
	 * Run method. Repaints the screen and checks the time out period.
	 */
	public final void run()
	{
		Thread myThread = Thread.currentThread();
		while (thread == myThread)
		{
			// Draw screen
			this.repaint();
			
			// Check if time out has expired
			if (timeoutMillis > 0)
			{
				// Shutdown the midlet
				if (System.currentTimeMillis() - lastActivityTime > timeoutMillis)
				{
					if (owner != null)
						owner.quit();
					
					// Signal and get out
					thread = null;
					return;
				}
			}
			
			// Hang out for a tenth of a second
			try {	Thread.sleep(100); } catch(Exception e) {}			
		}
	}// end run()
	
	/**
	 * Called when the Canvas is shown.
	 */
	public final void showNotify()
	{
		startTimer();
	}// end showNotify()
	
	/**
	 * Called when the Canvas is hidden.
	 */
	public final void hideNotify()
	{
		// Stop the thread
		thread = null;
	}// end hideNotify()
	
	/**
	 * Keypress. Tells the owning midlet to quit.
	 */
	public final void keyPressed(int keyCode)
	{
		if (owner != null)
			owner.quit();
	}// end keyPressed(int)
	
}// end SplashCanvas
