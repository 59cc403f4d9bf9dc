/*
 * Runs the wool-throwing round on its own thread. startGame resets the round and starts run, which
 * about every 50 ms swings the aim angle, moves the ball or the falling kitten, steps the backdrop
 * and repaints. keyPressed takes the state from ready to aiming and, on fire, calls throwBall;
 * moveBall and nextThrow carry each throw to its end and, after throwCount throws, to the results.
 * The state, angle, ball and counters are shared by the key handler, the loop and paint. Nothing
 * reaches the pet until the left soft key is pressed on the results, which pays discipline and
 * money before the menu is entered.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This is the discipline minigame: the naughty kitten hangs on the washing line and
 * the player knocks it off with balls of wool. An indicator swings the throw angle
 * until 'fire' stops it; the ball flies at that angle and hits the kitten or misses.
 * Every hit teaches the kitten a lesson.
 */
public final class TrainingScreen extends Canvas implements Runnable {

    private MobilePet midlet = null;
    private Pet pet = null;
    private ResourceLibrary resources = null;
    /**
     * Set from outside and may stay null; paint then fills a plain sky colour instead, and run
     * skips the cloud step.
     */
    public Backdrop background = null;

    /**
     * The blank line made by the double newline is kept when the text is wrapped, so the last
     * sentence stands apart in the panel.
     */
    private String introText = "Your kitten is being naughty, teach it a lesson by knocking it off the washing line with balls of wool! Press 'fire' to stop the throw angle indicator.\n\nPress Any Key To Start";

    /*
     * Graphics:
     */
    private Image panelImage;
    /**
     * Every image is set by loadResources and cleared by purgeResources, and paint draws them
     * without checking, so loadResources has to run before the screen is painted.
     */
    private Image kittenImage;
    private Image woolImage;
    private Image moneyImage;
    private Image greenUpImage;
    private Image redDownImage;
    private Image thinBarImage;

    /*
     * Game State
     */
    private int STATE_READY = 0;
    private int STATE_AIMING = 1;
    private int STATE_THROWN = 2;
    private int STATE_OVER = 3;
    int state = STATE_READY;

    /**
     * The loop in run continues only while this holds the thread running it, so setting it to null
     * or to a new thread ends that loop at its next pass.
     */
    private Thread gameThread = null;
    private int tick = 0;

    /*
     * The scene: the thrower at the bottom left, the washing line across the top.
     */
    private int throwX = 30;
    /**
     * Set in the constructor to 60 pixels above the bottom of the screen.
     */
    private int throwY;
    private int lineY = 80;
    private int kittenSize = 40;

    /*
     * The throws:
     */
    private int throwCount = 5;
    private int throwsMade = 0;
    int hits = 0;
    private int money = 0;
    /**
     * It starts at 20 and only ever moves by 2, so it is always an even number from 20 to 80.
     */
    int angle = 20;                 // degrees above the horizon
    private int angleStep = 2;
    int kittenX = 150;              // centre of the kitten on the line
    private int kittenDrop = 0;     // how far the kitten has fallen after a hit
    private boolean kittenHit = false;
    /**
     * Fixed point with 4 fraction bits: a position of 30 pixels is stored as 480.
     */
    private int ballX, ballY;       // in 1/16 pixels
    private int ballVelX, ballVelY;

    public TrainingScreen(MobilePet midlet, Pet pet, ResourceLibrary resources) {
        setFullScreenMode(true);
        this.midlet = midlet;
        this.pet = pet;
        this.resources = resources;
        throwY = getHeight() - 60;
    }

    public final void loadResources() {
        if (resources.debugLog) resources.log("TrainingScreen.loadResources()", true);
        panelImage = ResourceLibrary.loadImage("/game_panel.png");
        kittenImage = ResourceLibrary.loadImage("/games/discipline/kitten.png");
        woolImage = ResourceLibrary.loadImage("/games/discipline/wool.png");
        moneyImage = ResourceLibrary.loadImage("/money.png");
        greenUpImage = ResourceLibrary.loadImage("/games/green_up.png");
        redDownImage = ResourceLibrary.loadImage("/games/red_down.png");
        thinBarImage = ResourceLibrary.loadImage("/games/thinbar.png");
        if (resources.debugLog) resources.log("TrainingScreen.loadResources(): Resources loaded.", true);
    }

    public final void purgeResources() {
        if (resources.debugLog) resources.log("TrainingScreen.purgeResources()", true);
        // Clearing the thread first stops the loop, so run stops using the images that are dropped
        // next.
        gameThread = null;
        panelImage = null;
        kittenImage = null;
        woolImage = null;
        moneyImage = null;
        greenUpImage = null;
        redDownImage = null;
        thinBarImage = null;
        if (resources.gcOnTick) System.gc();
        if (resources.debugLog) resources.log("TrainingScreen.purgeResources(): Resources purged.", true);
    }

    /**
     * Only the kitten image is checked, because all of the images are loaded and cleared together.
     */
    public final boolean isPurged() {
        return kittenImage == null;
    }

    /**
     * gameThread is cleared, so any running loop exits; the angle starts again at 20 swinging
     * upward and the kitten returns to 150.
     */
    public final void resetGame() {
        gameThread = null;
        state = STATE_READY;
        tick = 0;
        throwsMade = 0;
        hits = 0;
        money = 0;
        angle = 20;
        angleStep = 2;
        kittenX = 150;
        kittenDrop = 0;
        kittenHit = false;
    }

    /**
     * Because resetGame has just cleared gameThread, a new thread always starts here, and an
     * earlier loop exits at its next check.
     */
    public final void startGame() {
        resetGame();
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /*
     * The ball of wool leaves the thrower at the stopped angle.
     */
    private void throwBall() {
        double radians = Math.toRadians(angle);
        ballX = throwX << 4;
        ballY = throwY << 4;
        // A speed of 160 sixteenths is 10 pixels per tick along the aim. At 60 degrees, velX is
        // (int)(0.5 * 160) = 80, which is 5 pixels, and velY is -(int)(138.56) = -138, about 8.6
        // pixels up per tick.
        ballVelX = (int) (Math.cos(radians) * 160);
        ballVelY = -(int) (Math.sin(radians) * 160);
        state = STATE_THROWN;
    }

    /*
     * Move the ball; once it reaches the height of the kitten it hits or misses.
     */
    private void moveBall() {
        // While the kitten falls, the ball is neither moved nor drawn. The kitten drops 12 pixels
        // a tick, so on a screen 320 pixels high it takes 27 ticks to pass the bottom.
        if (kittenHit) {
            kittenDrop += 12;
            if (kittenDrop > getHeight()) {
                // the kitten climbs back onto the line somewhere else
                kittenX = 80 + resources.randomInt(getWidth() - 110);
                nextThrow();
            }
            return;
        }
        // With the line at 80 and a 40-pixel kitten, this is 100.
        int kittenCentreY = lineY + kittenSize / 2;
        int oldY = ballY >> 4;
        ballX += ballVelX;
        ballY += ballVelY;
        // The hit is tested only on the tick when the ball first rises to or above the kitten's
        // centre, and only within half a kitten width of kittenX. On a screen 320 pixels high, the
        // ball starts at y 260 and must rise 160 pixels over 100 to 140 pixels to the right. That
        // needs a tangent from about 1.14 to 1.6, roughly 49 to 58 degrees.
        if (oldY > kittenCentreY && (ballY >> 4) <= kittenCentreY && Math.abs((ballX >> 4) - kittenX) <= kittenSize / 2) {
            kittenHit = true;
            hits++;
            resources.playSound("cathit");
        } else if ((ballY >> 4) < 0 || (ballX >> 4) > getWidth()) {
            nextThrow();
        }
    }

    /**
     * Hits and misses both count as one throw. At the end, money is 50 per hit: 3 hits give 150.
     */
    private void nextThrow() {
        throwsMade++;
        kittenHit = false;
        kittenDrop = 0;
        if (throwsMade >= throwCount) {
            money = hits * 50;
            state = STATE_OVER;
            resources.playSound("fanfare");
        } else {
            state = STATE_AIMING;
        }
    }

    public final void run() {
        try {
            Thread thisThread = Thread.currentThread();
            while (gameThread == thisThread) {
                tick++;
                if (state == STATE_AIMING) {
                    // swing the indicator between 20 and 80 degrees
                    angle += angleStep;
                    // The step turns on reaching a bound, so the angle runs 20, 22, …, 80, 78, …,
                    // 20, and it keeps its place from one throw to the next.
                    if (angle >= 80 || angle <= 20) angleStep = -angleStep;
                } else if (state == STATE_THROWN) {
                    moveBall();
                }
                // Runs on odd ticks only, so the cloud moves at half the loop's rate.
                if ((tick & 1) == 1 && background != null) background.update();

                // The time is taken after the game step, so the 50 ms budget covers only painting
                // and sleeping.
                long t1 = System.currentTimeMillis();
                repaint();
                serviceRepaints();
                long t2 = System.currentTimeMillis();
                if (t2 - t1 < 50) {
                    try {
                        Thread.sleep(50 - (t2 - t1));
                    } catch (Exception e) { }
                }
            }
        } catch (Exception e) { }
    }

    public final void paint(Graphics g) {
        int w = getWidth();
        if (background != null) {
            background.draw(g);
        } else {
            g.setColor(0x99CCFF);
            g.fillRect(0, 0, w, getHeight());
        }

        // the washing line and the kitten hanging from it
        g.setColor(0x000000);
        g.drawLine(0, lineY, w, lineY);
        // The left edge sits half a kitten to the left of kittenX, so kittenX marks the centre;
        // kittenDrop moves the kitten down after a hit.
        g.drawImage(kittenImage, kittenX - kittenSize / 2, lineY + kittenDrop, Graphics.LEFT | Graphics.TOP);

        if (state == STATE_AIMING) {
            // the angle indicator
            double radians = Math.toRadians(angle);
            g.setColor(0xFF0000);
            // The indicator is 40 pixels long; its y is subtracted because screen y grows
            // downward.
            g.drawLine(throwX, throwY, throwX + (int) (Math.cos(radians) * 40), throwY - (int) (Math.sin(radians) * 40));
        }
        if (state == STATE_THROWN && !kittenHit) {
            // The ball is drawn centred on its whole-pixel position, shifting out the 4 fraction
            // bits.
            g.drawImage(woolImage, ballX >> 4, ballY >> 4, Graphics.HCENTER | Graphics.VCENTER);
        }

        // The panels are centred horizontally; panelY then walks down the screen as each row is
        // drawn.
        int panelX = (w - resources.panelSmallImage.getWidth()) >> 1;
        int panelY = 2;
        if (state == STATE_READY) {
            g.drawImage(resources.panelSmallImage, panelX, panelY, Graphics.LEFT | Graphics.TOP);
            panelY += resources.panelSmallImage.getHeight() + 3;
            g.drawImage(panelImage, panelX, panelY, Graphics.LEFT | Graphics.TOP);
            panelY += 15;
            // The text is wrapped to 130 pixels and split on newlines, and each line is centred on
            // its own.
            String[] lines = BitmapFont.splitToArray("\n", resources.outlineFont.wrapText(introText, 130));
            for (int i = 0; i < lines.length; i++) {
                resources.outlineFont.draw(g, lines[i], (w - resources.outlineFont.measureWidth(lines[i])) >> 1, panelY);
                panelY += resources.outlineFont.lineHeight + 2;
            }
            resources.outlineFont.draw(g, "Discipline Time!", (w - resources.outlineFont.measureWidth("Discipline Time!")) >> 1, 13);
            resources.drawBottomLeft(g, this, "Menu");
        } else if (state == STATE_OVER) {
            g.drawImage(resources.panelSmallImage, panelX, panelY, Graphics.LEFT | Graphics.TOP);
            panelY += resources.panelSmallImage.getHeight() + 3;
            g.drawImage(panelImage, panelX, panelY, Graphics.LEFT | Graphics.TOP);
            resources.outlineFont.draw(g, "Discipline Over!", (w - resources.outlineFont.measureWidth("Discipline Over!")) >> 1, 13);
            resources.drawBottomLeft(g, this, "Continue");
            panelY += 15;
            panelX += 15;
            resources.outlineFont.draw(g, "RESULTS", (w - resources.outlineFont.measureWidth("RESULTS")) >> 1, panelY);
            panelY += resources.outlineFont.lineHeight + 10;
            resources.outlineFont.draw(g, "Hits", panelX, panelY);
            resources.outlineFont.draw(g, hits + " of " + throwCount, panelX + 60, panelY);
            panelY += resources.outlineFont.lineHeight + 5;
            resources.outlineFont.draw(g, "Money", panelX, panelY);
            g.drawImage(moneyImage, panelX + 60, panelY, Graphics.LEFT | Graphics.TOP);
            resources.outlineFont.draw(g, Integer.toString(money), panelX + 60 + moneyImage.getWidth() + 3, panelY);
            panelY += resources.outlineFont.lineHeight + 5;
            // Both arrows are fixed: training always shows up and happiness always down, whatever
            // the number of hits.
            resources.outlineFont.draw(g, "Training", panelX, panelY);
            g.drawImage(greenUpImage, panelX + 60, panelY, Graphics.LEFT | Graphics.TOP);
            panelY += resources.outlineFont.lineHeight + 5;
            resources.outlineFont.draw(g, "Happiness", panelX, panelY);
            g.drawImage(redDownImage, panelX + 60, panelY, Graphics.LEFT | Graphics.TOP);
        } else {
            // Shown while aiming and during a throw, with the wool left counted as throwCount
            // minus throwsMade.
            g.drawImage(thinBarImage, 0, 0, Graphics.LEFT | Graphics.TOP);
            resources.outlineFont.draw(g, "Wool: " + (throwCount - throwsMade), 3, 1);
            resources.outlineFont.draw(g, "Hits: " + hits, 150, 1);
            resources.drawBottomLeft(g, this, "Menu");
        }
    }

    public final void keyPressed(int keyCode) {
        // Left soft key: back to the menu, taking what the results give
        if (!resources.trialMode && keyCode == -6 ||
             resources.trialMode && (keyCode == -21 || keyCode == 21)) {
            // Leaving before the results gives the pet nothing. With 2 hits, the pet gets
            // discipline(40) and 100 money.
            if (state == STATE_OVER) {
                pet.discipline(hits * 20);
                pet.addMoney(money);
            }
            gameThread = null;
            midlet.enterMenu();
            return;
        }
        // These codes are swallowed, so they neither start the round nor throw.
        if (!resources.trialMode && keyCode == -7 ||
             resources.trialMode && (keyCode == -22 || keyCode == 22)) {
            return;
        }

        // Any key starts the game
        if (state == STATE_READY) {
            state = STATE_AIMING;
            return;
        }

        // Either the fire game action or the 5 key throws. Keys pressed during a throw or on the
        // results, other than the left soft key, do nothing.
        if (state == STATE_AIMING && (getGameAction(keyCode) == Canvas.FIRE || keyCode == Canvas.KEY_NUM5)) {
            resources.playSound("boing");
            throwBall();
        }
    }
}
