/*
 * Shows a full-screen yes/no prompt about in-game sound over the shared backdrop or a solid
 * colour. A key press stores the answer in the context's soundOn flag and asks MobilePet to show
 * the splash. While the canvas is visible and a backdrop is set, a thread updates the backdrop and
 * repaints about every 50 ms. Hiding the canvas clears animThread, which ends that loop.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SoundPromptCanvas extends Canvas implements Runnable {
	
	public int backgroundColor = 0xffffff;
	public Backdrop backdrop = null;
    private ResourceLibrary context = null;
    private MobilePet midlet = null;
    private Image panelImage;
    public Thread animThread = null;

    public SoundPromptCanvas(MobilePet midlet, ResourceLibrary appContext) {
    	
    	setFullScreenMode(true);
        context = appContext;
        this.midlet = midlet;
        
    }

    /**
     * Must run before the first paint, because paint() reads the panel image's size.
     */
    public final void loadPanel(){
        panelImage = ResourceLibrary.loadImage("/panel.png");
    }
    
    public final void unloadPanel(){
        panelImage = null;
        if(context.gcOnTick) {
        	System.gc();
        }
    }

    public final void paint(Graphics g)
    {
    	if(backdrop != null){
    		backdrop.draw(g);
    	}else{
    		g.setColor(backgroundColor);
            g.fillRect(0, 0, getWidth(), getHeight());
    	}
        
        // Centring arithmetic: a 200-pixel panel on a 240-pixel screen gives panelX = 20.
        int panelX = (getWidth() - panelImage.getWidth()) / 2;
        int panelY = (getHeight() - panelImage.getHeight()) / 2;
        g.drawImage(panelImage, panelX, panelY, Graphics.TOP|Graphics.LEFT);
  
        context.drawBottomLeft(g, this, "No");
        context.drawBottomRight(g, this, "Yes");
        
        // The message is wrapped to 130 pixels, split at newlines, and each line is centred on its
        // own.
        String[] message = BitmapFont.splitToArray("\n", context.outlineFont.wrapText("Would you like to enable in-game sounds?", 130));
        // The block is centred vertically using lineHeight+3 per line: 3 lines of height 12 on a
        // 320-pixel screen start at (320-45)/2 = 137.
        int yPos = (getHeight() - ((message.length * (context.outlineFont.lineHeight + 3)))) / 2;
        for(int i=0;i<message.length;i++){
        	
        	context.outlineFont.draw(g, message[i], (getWidth() - (context.outlineFont.measureWidth(message[i]))) / 2, yPos);
        	yPos += context.outlineFont.lineHeight + 3;
        }
       
       
    }

    public final void keyPressed(int button){
    	
        // && binds tighter than ||, so each mode pairs only with its own codes. Outside trial
        // mode, -6 turns sound off and -7 turns it on; in trial mode ±21 turns it off and ±22 on.
        // Any other key is ignored.
        if (!context.trialMode && button == -6 || context.trialMode && (button==-21 || button == 21)) {
        	context.soundOn = false;
            midlet.showSplash();
        } else if (!context.trialMode && button == -7 || context.trialMode && (button==-22 ||  button == 22) ){ 
           
        	context.soundOn = true;
            midlet.showSplash();
            

        }
    }

    // The repaint() makes the canvas animated.
    private void startAnimation() {
        // Without a backdrop no thread starts and the prompt stays static, repainting only when
        // the system asks.
        if ((animThread == null)&&(backdrop != null)) {
        	animThread = new Thread(this);
        	animThread.start();
        }
    }

    private void stopAnimation() {

    	// Clearing the reference ends the loop at its next check; a later startAnimation() makes a
    	// new thread, and the old one exits when it no longer matches.
    	animThread = null;
    }

    public final void run() {
        try {

            // The loop keeps running only while animThread still points at this thread.
            Thread currentThread = Thread.currentThread();

            while (animThread == currentThread) 
            {
            	if(backdrop != null){
                    backdrop.update();
            	}

                repaint();
                // serviceRepaints() makes the paint finish before the sleep, so backdrop updates
                // and paints stay in step.
                serviceRepaints();

                try {
                    Thread.sleep(50);

                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
    }


    public final void showNotify() {
        startAnimation();
    }


    public final void hideNotify() {
        stopAnimation();
    }
}
