/*
 * Shows a screen where the player types a phone number into twelve digit slots and has the pet
 * send an SMS whose text depends on the pet's state, money and items. The constructor pre-fills
 * the slots and then loads any number saved in the "mobnum" record store. keyPressed edits the
 * digits and moves through a small state machine of panelVisible, invalidNumber and messageSent;
 * paint reads those flags and the sender's status each frame. A thread started in showNotify and
 * stopped in hideNotify updates the backdrop and repaints about every 50 ms. loadResources must
 * run before paint, which always draws titleImage.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PetCommunicateCanvas extends Canvas implements Runnable {

    private MobilePet midlet = null;

    private ResourceLibrary engine = null;
    private Pet pet = null;
    /**
     * Optional; both paint and run check it for null before using it.
     */
    public Backdrop backdrop = null;

    private Image titleImage = null;
    private Image panelImage = null;

    /**
     * Index into digits, kept within 0..11; the left and right keys wrap around at both ends.
     */
    private int cursor = 0;
    /**
     * Twelve slots, each holding 0-9 or -1 for a blank.
     */
    private int digits[] = null;
    /**
     * Replaced by a fresh SmsSender on every valid send; paint polls its status to choose the
     * overlay text.
     */
    private SmsSender sender = null;

    /**
     * True while the result overlay covers the screen.
     */
    private boolean panelVisible = false;
    /**
     * Set inside paint once the sender reports status 2 or 3, so the right key acts as OK only
     * after a result has been drawn.
     */
    private boolean messageSent = false;
    /**
     * Makes the overlay show the incomplete-number message, which takes priority over any sender
     * status.
     */
    private boolean invalidNumber = false;

    public PetCommunicateCanvas(MobilePet midlet, Pet pet, ResourceLibrary engine) {
        // The length 12 matches the box loop in paint and the cursor limit of 11.
        digits = new int[12];
        this.setFullScreenMode(true);

        this.midlet = midlet;
        this.engine = engine;
        this.pet = pet;
        this.sender = new SmsSender();

        // Blank all digits by default.
        for (int i = 0; i < digits.length; i++) {
            digits[i] = -1;
            // -1 indicates a blank digit in the stored phone number
        }
        // Pre-fill the number with 07 and place the cursor after it
        digits[0] = 0;
        digits[1] = 7;
        cursor = 2;

        // Runs last, so a saved number replaces the 07 prefill, while the cursor stays at 2.
        loadNumber();
    }

    public final void loadResources() {
        if (engine.debugLog) {
            engine.log("PetCommunicateCanvas.loadResources()", true);
        }

        titleImage = ResourceLibrary.loadImage("/comms_title.png");
        panelImage = ResourceLibrary.loadImage("/game_panel.png");

        if (engine.debugLog) {
            engine.log("PetCommunicateCanvas.loadResources(): Resources loaded", true);
        }
    }

    public final void purgeResources() {
        if (engine.debugLog) {
            engine.log("PetCommunicateCanvas.purgeResources()", true);
        }
        titleImage = null;
        panelImage = null;

        if (engine.gcOnTick) {
            System.gc();
        }
        if (engine.debugLog) {
            engine.log("PetCommunicateCanvas.purgeResources(): Resources purged.", true);
        }
    }

    /**
     * Only titleImage is tested because both images are loaded and cleared together.
     */
    public final boolean isPurged() {
        if (titleImage == null) {
            return true;
        }
        return false;
    }

    public final void paint(Graphics g) {
        if (backdrop != null) {
            backdrop.draw(g);
        }
        // Centres the engine's panel image; for example, a 176 px wide screen and a 160 px panel
        // give panelX = (176 - 160) / 2 = 8.
        int panelX = (getWidth() - engine.panelImage.getWidth()) / 2;
        int panelY = (getHeight() - engine.panelImage.getHeight()) / 2;
        g.drawImage(engine.panelImage, panelX, panelY, Graphics.TOP | Graphics.LEFT);

        // Centres the title on the panel's top edge, but no higher than 2 px from the top of the
        // screen.
        int titleY = panelY - titleImage.getHeight() / 2;
        if (titleY < 2) {
            titleY = 2;
        }
        g.drawImage(titleImage, (getWidth() - titleImage.getWidth()) / 2, titleY, Graphics.TOP | Graphics.LEFT);

        int y = panelY + 30;
        // The text is wrapped to the panel width minus 40, which leaves a 20 px margin on each
        // side.
        String[] lines = BitmapFont.splitToArray("\n", engine.outlineFont.wrapText("Your kitten will talk to you if you ask it to. Enter your phone number below and your kitten will send you an SMS with its thoughts and feelings.", engine.panelImage.getWidth() - 40));
        for (int i = 0; i < lines.length; i++) {
            engine.outlineFont.draw(g, lines[i], panelX + 20, y);
            y += engine.outlineFont.lineHeight;
        }

        y += engine.outlineFont.lineHeight;
        engine.outlineFont.draw(g, "Your Number", (getWidth() - engine.outlineFont.measureWidth("Your Number")) / 2, y);

        y += (engine.outlineFont.lineHeight + 5);
        // Each box is 9x12 at an 11 px pitch, so the twelve boxes span 132 px from 17 px inside
        // the panel; the cursor adds a frame 1 px outside its box.
        int digitX = panelX + 17;
        for (int i = 0; i < 12; i++) {
            g.setColor(0xffffff);
            g.fillRect(digitX, y, 9, 12);
            g.setColor(0x000000);
            g.drawRect(digitX, y, 9, 12);
            if (i == cursor) {
                g.drawRect(digitX - 1, y - 1, 11, 14);
            }

            // Blank slots (-1) draw an empty box.
            if (digits[i] >= 0) {
                engine.outlineFont.draw(g, Integer.toString(digits[i]), digitX + 2, y + 2);
            }

            digitX += 11;
        }

        if (panelVisible) {
            int x = (getWidth() - panelImage.getWidth()) / 2;
            y = (getHeight() - panelImage.getHeight()) / 2;
            g.drawImage(panelImage, x, y, Graphics.TOP | Graphics.LEFT);

            String message = "";
            // If the sender status is none of 1, 2 or 3, message stays empty and no key label is
            // drawn.
            if (invalidNumber) {
                message = "Sorry, you must enter your complete phone number. e.g. 07889123456";
                engine.drawBottomRight(g, this, "OK");
            } else if (sender.status == 1) {
                message = "Sending message, please wait...";
                engine.drawBottomRight(g, this, "Cancel");
            } else if (sender.status == 2 || sender.status == 3) {
                if (sender.status == 3) {
                    message = "Sorry, an error occurred whilst sending your message.";
                } else {
                    message = "Message sent.";
                }
                engine.drawBottomRight(g, this, "OK");
                messageSent = true;
            }

            lines = BitmapFont.splitToArray("\n", engine.outlineFont.wrapText(message, 130));
            // Centres the block vertically; for example, 3 lines with lineHeight 10 on a 208 px
            // screen give (208 - 3 * 13) / 2 = 84.
            int sendY = (getHeight() - (lines.length * (engine.outlineFont.lineHeight + 3))) / 2;
            for (int i = 0; i < lines.length; i++) {
                engine.outlineFont.draw(g, lines[i], (getWidth() - engine.outlineFont.measureWidth(lines[i])) / 2, sendY);
                sendY += engine.outlineFont.lineHeight + 3;
            }
        } else {
            engine.drawBottomLeft(g, this, "Back");
            engine.drawBottomRight(g, this, "Continue");
        }
    }

    /**
     * Joins only the non-blank digits, so gaps close up: 0,7,blank,1,2 becomes "0712".
     */
    private void sendSms() {
        String phoneNumber = "";
        for (int i = 0; i < digits.length; i++) {
            if(digits[i] >= 0) {
                phoneNumber += Integer.toString(digits[i]);
            }
        }

        // Fewer than 11 digits shows the invalid overlay and starts no sender, so 11 or 12 digits
        // are accepted.
        if (phoneNumber.length() < 11) {
            invalidNumber = true;
            panelVisible = true;
            return;
        }

        invalidNumber = false;
        panelVisible = true;

        String message = "";
        // Within each state the first matching condition wins; a happy pet checks shampoo, then
        // money below 100, then skateboard, then money above 1000.
        if (pet.state == Pet.STATE_HAPPY) {

            if (pet.getItemCountByName("cat shampoo") == 0) {
                message = "My fur is a bit dirty, how about buying me some shampoo to make me look special?";
            } else if (pet.money < 100) {
                message = "I'm very poor, play some more games to make me some more money";
            } else if (pet.getItemCountByName("skateboard") == 0) {
                message = "How about buying me a new skateboard to help me play?";
            } else if (pet.money > 1000) {
                message = "You're the best owner in the world, I'm a happy kitten!";
            } else {
                message = "You're a great owner, I'm happy!";
            }
        } else if (pet.state == Pet.STATE_SAD) {
            if (pet.getItemCountByName("toy mouse") == 0) {
                message = "I'm bored, how about buying me a fun toy to cheer me up?";
            } else {
                message = "I'm bored! Play with me to make me happy";
            }
        } else if (pet.state == Pet.STATE_HUNGRY) {
            if (pet.getItemCountByName("vegetable pie") == 0) {
                message = "I'm hungry, I'd love a vegetable pie to fill myself up.";
            } else {
                message = "Feed me, I'm starving!";
            }
        } else if (pet.state == Pet.STATE_WEAK) {
            if (pet.getItemCountByName("running shoes") == 0) {
                message = "I'm feeling weak, I need some exercise. You could buy some running shoes to make it easier.";
            } else {
                message = "I'm feeling weak, I need some exercise.";
            }
        } else if (pet.state == Pet.STATE_NAUGHTY) {
            message = "My training is low which makes me naughty! I need discipline, not too much though or you'll make me sad.";
        } else {
            // Any state not matched above falls back on scaleHealth(100) being below 50.
            if (pet.scaleHealth(100) < 50) {
                message = "You're not looking after me properly, you need to try harder!";
            } else {
                message = "You're a great owner, I'm happy!";
            }
        }

        // A new sender per send means the overlay shows this attempt's status rather than that of
        // an earlier cancelled sender.
        sender = new SmsSender();
        sender.configure(phoneNumber, message);
        sender.start();
    }

    public final void keyPressed(int key) {
        // The back key code depends on trialMode (-6 normally, -21 or 21 in trial mode); both key
        // branches return so that they never edit digits.
        if ((!engine.trialMode && key == -6) || engine.trialMode && (key == -21 || key == 21)) {
            // Back leaves the screen only when no overlay is showing.
            if (!invalidNumber && !messageSent && !panelVisible) {
                invalidNumber = false;
                panelVisible = false;
                messageSent = false;
                midlet.enterMenu();
                saveNumber();
            }
            return;
        } else if ((!engine.trialMode && key == -7) || engine.trialMode && (key == -22 || key == 22)) {
            // The order matters: dismiss the invalid message first, then leave after a finished
            // send, then cancel a send in progress, and otherwise start a send.
            if (invalidNumber) {
                invalidNumber = false;
                panelVisible = false;
            } else if (messageSent) {
                panelVisible = false;
                messageSent = false;
                midlet.enterMenu();
                saveNumber();
            } else if (panelVisible) {
                sender.cancel();
                panelVisible = false;
                messageSent = false;
            } else if (!panelVisible) {
                sendSms();
            }
            return;
        }

        // Each digit key writes at the cursor and advances, but stops at 11, so further digits
        // keep overwriting the last slot.
        int action = getGameAction(key);
        if (key == Canvas.KEY_NUM0) {
            digits[cursor] = 0;
            if (cursor < 11) {
                cursor++;
            }
        } else if (key == Canvas.KEY_NUM1) {
            digits[cursor] = 1;
            if (cursor < 11) {
                cursor++;
            }
        } else if (key == Canvas.KEY_NUM2) {
            digits[cursor] = 2;
            if (cursor < 11) {
                cursor++;
            }
        } else if (key == Canvas.KEY_NUM3) {
            digits[cursor] = 3;
            if (cursor < 11) {
                cursor++;
            }
        } else if (key == Canvas.KEY_NUM4) {
            digits[cursor] = 4;
            if (cursor < 11) {
                cursor++;
            }
        } else if (key == Canvas.KEY_NUM5) {
            digits[cursor] = 5;
            if (cursor < 11) {
                cursor++;
            }
        } else if (key == Canvas.KEY_NUM6) {
            digits[cursor] = 6;
            if (cursor < 11) {
                cursor++;
            }
        } else if (key == Canvas.KEY_NUM7) {
            digits[cursor] = 7;
            if (cursor < 11) {
                cursor++;
            }
        } else if (key == Canvas.KEY_NUM8) {
            digits[cursor] = 8;
            if (cursor < 11) {
                cursor++;
            }
        } else if (key == Canvas.KEY_NUM9) {
            digits[cursor] = 9;
            if (cursor < 11) {
                cursor++;
            }
        } else if (key == Canvas.KEY_STAR || key == Canvas.KEY_POUND) {
            // Star and pound blank the current slot without moving the cursor.
            digits[cursor] = -1;
        } else if (action == Canvas.LEFT) {
            if (cursor == 0) {
                cursor = 11;
            } else {
                cursor--;
            }
        } else if (action == Canvas.RIGHT) {
            if (cursor == 11) {
                cursor = 0;
            } else {
                cursor++;
            }
        }
    }

    /**
     * Each character is parsed on its own; positions past the end of the stored string become -1,
     * and a character that fails to parse leaves that slot unchanged.
     */
    private void loadNumber() {
        try {
            if (RecordStoreUtil.hasRecordStore("mobnum")) {
                byte[] data = RecordStoreUtil.loadBytes("mobnum");

                String num = RecordStoreUtil.readUtf(data);
                for (int i = 0; i < digits.length; i++) {
                    try {
                        if (num.length() > i) {
                            digits[i] = Integer.parseInt(String.valueOf(num.charAt(i)));
                        } else {
                            digits[i] = -1;
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Stores only the non-blank digits, so on the next load they fill the slots from 0 with no
     * gaps.
     */
    private void saveNumber() {
        try {
            String num = "";
            for (int i = 0; i < digits.length; i++) {
                if (digits[i] >= 0) {
                    num += Integer.toString(digits[i]);
                }
            }
            RecordStoreUtil.saveUtf(num, "mobnum");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also serves as the run flag: run keeps looping only while this field still refers to the
     * thread that is running it.
     */
    public Thread thread = null;

    private void startThread() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    private void stopThread() {
        // Clearing the field ends the loop after its current pass; nothing waits for the thread to
        // finish.
        thread = null;
    }

    public final void run() {
        try {
            Thread currentThread = Thread.currentThread();

            while (thread == currentThread) {
                if (backdrop != null) {
                    backdrop.update();
                }
                repaint();
                // serviceRepaints blocks until paint has finished, so each frame is drawn before
                // the sleep starts.
                serviceRepaints();

                try {
                    // Sleeping 50 ms caps the loop at about 20 frames per second.
                    Thread.sleep(50L);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }

    public final void showNotify() {
        // Ties the animation thread to visibility; startThread does nothing if a thread is already
        // set.
        startThread();
    }

    public final void hideNotify() {
        stopThread();
    }
}
