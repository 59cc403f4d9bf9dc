/*
 * Splits one horizontal strip image into equal-width frames, steps a frame index through them, and
 * draws the current frame. advance() is called once per tick and moves the index forward with
 * wrap-around, or back and forth in ping-pong mode, and can hold on frame 0 for a set number of
 * ticks after each cycle. drawFrame() clips to a single frame's rectangle and offsets the whole
 * strip so that only the current frame shows. The constructor sets the frame size from the image,
 * and setHalved can shrink the height afterwards. A pickup image, flag bits and a frame sequence
 * are kept alongside for callers to query.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite {

	public Image image = null;
	public int frame 			= 0;
	public int columns  		= 0;
	public int frameWidth   	= 0;
	public int frameHeight  	= 0;
	/**
	 * Bit set tested by hasFlag; a query passes only when every bit it names is set here.
	 */
	public int flags 			= 0;
	
	public Image pickupImage = null;
	public int pickupWidth  = 0;
	public int pickupHeight = 0;
	
	public boolean forward 			= true;
	public boolean pingPong 		= false;
	public boolean halved 	 		= false;
	/**
	 * Number of ticks to hold on frame 0 after each full cycle; zero or less means no pause.
	 */
	public int loops 				= 0;
	/**
	 * Ticks still to wait before the frame moves again; advance() counts it down instead of
	 * stepping.
	 */
	public int delayTicks 			= 0;
	public int[] sequence		    = null;
	public int speed                = 2;
	public int positionType         = 0;

	/**
	 * Frame width is the image width divided by the column count: a 96-pixel strip with 4 columns
	 * gives 24-pixel frames. With a null file, or when the image fails to load, the sprite keeps
	 * no image and zero frame sizes.
	 */
	public AnimatedSprite(String imageFile, int columnCount) {
	    // Create the sprite from the specified image file.
	    
	    System.out.println("Creating sprite " + imageFile + " (" + columnCount + ")");
	    
	    frame = 0;
	    columns = columnCount;
	    
	    if (imageFile == null) return;
	    
	    try {
	        image = Image.createImage(imageFile);
	        if (image != null) {
	            frameHeight = image.getHeight();
	            frameWidth = image.getWidth() / columns;
	        }
	    } catch (Exception ignored) {
	    }
	}

	public final void release()
	{
	    pickupImage = null;
	    image = null;
	    sequence = null;
	}
	
	/**
	 * Integer halving each time it is called with true, so two calls turn 40 into 20 and then 10.
	 * Passing false only clears the flag and does not restore the height.
	 */
	public final void setHalved(boolean state)
	{
	    halved = state;
	    if (state) {
	        frameHeight = frameHeight / 2;
	    }
	}
	
	/**
	 * The mask must match in full: with flags 0b0110, value 0b0010 gives true but 0b0011 gives
	 * false. A value of 0 always gives true.
	 */
	public final boolean hasFlag( int value )
	{
	    if ((flags & value) == value) return true;
	    else
	        return false;
	}
	
	/**
	 * Linear scan of the sequence for the current frame; a null sequence gives false.
	 */
	public final boolean isFrameInSequence()
	{
	    if(sequence != null)
	    {
	        for (int i = 0; i < sequence.length; i++)
	        {
	            if (frame == sequence[i]) return true;
	        }
	    }

	    // Default result
	    return false;
	}

	/**
	 * If loading fails, pickupImage becomes null but the width and height keep their earlier
	 * values, because the exception is thrown before they are set.
	 */
	public final void loadPickupImage(String pickupFile)
	{
	    // Load the pickup image from the specified file
	    try {
	        pickupImage = Image.createImage(pickupFile);
	        pickupWidth = pickupImage.getWidth();
	        pickupHeight = pickupImage.getHeight();
	    } catch (Exception ignored) {
	        pickupImage = null;
	        System.out.println("Unable to load pickup image : " + pickupFile);
	    }
	}
	
	/**
	 * With 4 columns and no ping-pong, the frames run 0,1,2,3,0. With loops set, the next loops
	 * calls only count down while the frame stays at 0. With ping-pong the frames run
	 * 0,1,2,3,2,1,0,1, and the pause is scheduled only on the return to 0.
	 */
	public final void advance()
	{
	    // Animate the sprite one frame
	    if (delayTicks == 0)
	    {
	        // Advance the frame after checking for "loop" situations
	        if (forward)
	        {
	            frame++;
	            if (frame == columns)
	            {
	                if (pingPong)
	                {
	                    forward = false;
	                    // Stepping from the out-of-range index to columns-2 keeps the last frame
	                    // from showing twice: 4 becomes 2 when there are 4 columns.
	                    frame = frame - 2;
	                } else {
	                    frame = 0;
	                    if (loops > 0) delayTicks = loops;     // Schedule the loop
	                }
	            }
	        } else {
	            frame = frame - 1;
	            if (frame < 0)
	            {
	                forward = true;
	                frame = 0;
	                if (loops > 0) delayTicks = loops; // Schedule the loop
	            }
	        }
	    } else {
	        // Waiting to do a loop, so just count the delay
	        delayTicks--;
	    }
	}
	
	/**
	 * Draws only when the frame rectangle overlaps the screen. Frame 2 with a 24-pixel width at
	 * x=100 places the strip at x=52, so strip columns 48 to 71 land inside the clip at 100 to
	 * 123. Afterwards the clip is reset to the full screen, not to whatever clip was set before.
	 */
	public final void drawFrame( Graphics g,int x,int y,int screenWidth,
	                       int screenHeight, boolean mirrored)
	{
	    // Ensure sprite is on-screen
	    if((x < screenWidth)&&(x + frameWidth >= 0)&&
	       (y < screenHeight)&&(y + frameHeight >= 0))
	    {
	        // Initialise the clipping area and draw the sprite
	        g.setClip(x, y, frameWidth, frameHeight);

	        // Draw the sprite using the correct frame from the image
	        if((mirrored)&&(halved))
	        {
	            // With the height halved, placing the strip one frame height higher shows the
	            // lower half of the image inside the clip.
	            g.drawImage( image, x  - (frame*frameWidth), y - frameHeight,
	                             Graphics.TOP|Graphics.LEFT);
	        }
	        else
	        {
	            g.drawImage( image, x  - (frame*frameWidth), y,
	                             Graphics.TOP|Graphics.LEFT);
	        }

	        // Restore the clipping area
	        g.setClip(0,0,screenWidth,screenHeight);
	    }
	}
}
