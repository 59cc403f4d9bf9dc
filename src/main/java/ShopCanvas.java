/*
 * Runs the shop screen of the pet game: a full-screen canvas that shows one shop item at a time,
 * with its picture, name, description, price, owned count and the pet's money, and lets the player
 * cycle through items and buy them. loadImages must run before the canvas is painted, because
 * paint reads the images and selected item it sets up; unloadImages drops them again. Key presses
 * drive a small state machine of browsing, confirming and purchased. A repaint thread, started on
 * showNotify and stopped on hideNotify, redraws the screen and animates the optional backdrop
 * about every 50 ms.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopCanvas
extends Canvas
implements Runnable {
private MobilePet midlet = null;
private ResourceLibrary resources = null;
private Pet pet = null;
/**
 * Size of the box the item picture is centred in; the item name is placed to the right of it and
 * the description below it.
 */
private int slotWidth = 52;
private int slotHeight = 52;
private Image titleImage;
private Image panelImage;
private Image moneyImage;
private Image arrowsImage;
private Image soldOutImage;
public Backdrop backdrop = null;
private Vector itemImages;
private int selectedIndex = 0;
private ShopItem selectedItem = null;
/**
 * With the field below, selects the overlay: both false means browsing, confirming shows the
 * Yes/No question, and purchased shows the thank-you note.
 */
private boolean confirming = false;
private boolean purchased = false;
/**
 * The run loop continues only while this field still refers to the running thread, so clearing or
 * replacing it ends the loop.
 */
public Thread thread = null;

public ShopCanvas(MobilePet midlet, Pet pet, ResourceLibrary resources) {
    this.setFullScreenMode(true);
    this.midlet = midlet;
    this.pet = pet;
    this.resources = resources;
}

/**
 * Loads one picture per shop item, named by its position, so itemImages lines up index for index
 * with resources.shopItems. It also resets the selection to the first item, which means the list
 * must not be empty.
 */
public final void loadImages() {
    this.titleImage = ResourceLibrary.loadImage("/shop/title.png");
    this.panelImage = ResourceLibrary.loadImage("/game_panel.png");
    this.moneyImage = ResourceLibrary.loadImage("/money.png");
    this.arrowsImage = ResourceLibrary.loadImage("/arrows.png");
    this.soldOutImage = ResourceLibrary.loadImage("/shop/soldout.png");
    this.itemImages = new Vector();
    for (int i = 0; i < this.resources.shopItems.size(); ++i) {
        this.itemImages.addElement(ResourceLibrary.loadImage("/shop/item" + i + ".png"));
    }
    this.selectedIndex = 0;
    this.selectedItem = (ShopItem) this.resources.shopItems.elementAt(this.selectedIndex);
}

public final void unloadImages() {
    this.titleImage = null;
    this.itemImages = null;
    this.panelImage = null;
    this.moneyImage = null;
    this.arrowsImage = null;
    this.soldOutImage = null;
    // Dropping the references lets the images be collected; an explicit collection is requested
    // only when the resources ask for it.
    if (this.resources.gcOnTick) {
        System.gc();
    }
}

/**
 * Only the title image is checked, because loadImages and unloadImages set and clear all of these
 * images together.
 */
public final boolean isUnloaded() {
    if (this.titleImage == null) {
        return true;
    }
    return false;
}

public final void paint(Graphics graphics) {
    String message;
    if (this.backdrop != null) {
        this.backdrop.draw(graphics);
    } else {
        graphics.setColor(0x99CCFF);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
    }
    // The main panel comes from the shared resources, while the dialog further down uses this
    // canvas's own panelImage.
    int left = (this.getWidth() - this.resources.panelImage.getWidth()) / 2;
    int top = (this.getHeight() - this.resources.panelImage.getHeight()) / 2;
    graphics.drawImage(this.resources.panelImage, left, top, Graphics.TOP | Graphics.LEFT);
    // The title straddles the panel's top edge, clamped to 2 px. Example: top 8 with a 30 px title
    // gives 8 - 15 = -7, which is raised to 2.
    int titleTop = top - this.titleImage.getHeight() / 2;
    if (titleTop < 2) {
        titleTop = 2;
    }
    graphics.drawImage(this.titleImage, (this.getWidth() - this.titleImage.getWidth()) / 2, titleTop, Graphics.TOP | Graphics.LEFT);
    graphics.drawImage(this.arrowsImage, (this.getWidth() - this.arrowsImage.getWidth()) / 2, top + this.resources.panelImage.getHeight() - this.arrowsImage.getHeight() + 2, Graphics.TOP | Graphics.LEFT);
    int y = top + 20;
    int x = left + 15;
    Image itemImage = (Image) this.itemImages.elementAt(this.selectedIndex);
    graphics.drawImage(itemImage, x + (this.slotWidth - itemImage.getWidth()) / 2, y + (this.slotHeight - itemImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    // The sold-out badge appears only on items that allow a single copy and are already owned.
    if (this.pet.getItemCount(this.selectedIndex) > 0 && !this.selectedItem.hasMultiple) {
        graphics.drawImage(this.soldOutImage, x, y, Graphics.TOP | Graphics.LEFT);
    }
    // The name is wrapped to the panel width minus the picture box and margins, then split into
    // lines.
    String[] lines = BitmapFont.splitToArray("\n", this.resources.outlineFont.wrapText(this.selectedItem.name, this.resources.panelImage.getWidth() - 40 - this.slotWidth));
    int nameY = y + (this.slotHeight - this.resources.outlineFont.lineHeight) / 2;
    for (int i = 0; i < lines.length; ++i) {
        this.resources.outlineFont.draw(graphics, lines[i], x + this.slotWidth + 10, nameY);
        nameY += this.resources.outlineFont.lineHeight;
    }
    int textY = y + (this.slotHeight + 10);
    String[] descriptionLines = BitmapFont.splitToArray("\n", this.resources.outlineFont.wrapText(this.selectedItem.description, this.resources.panelImage.getWidth() - 30));
    for (int i = 0; i < descriptionLines.length; ++i) {
        this.resources.outlineFont.draw(graphics, descriptionLines[i], x, textY);
        textY += this.resources.outlineFont.lineHeight;
    }
    textY += this.resources.outlineFont.lineHeight / 2;
    // The extra spaces after Cost and You Have leave room for the coin icon, which is drawn at the
    // measured width of the shorter prefix and raised 2 px.
    this.resources.outlineFont.draw(graphics, "Cost    " + this.selectedItem.price + "   (" + this.pet.getItemCount(this.selectedIndex) + " in suitcase)", x, textY);
    graphics.drawImage(this.moneyImage, x + this.resources.outlineFont.measureWidth("Cost "), textY - 2, Graphics.TOP | Graphics.LEFT);
    textY += this.resources.outlineFont.lineHeight;
    this.resources.outlineFont.draw(graphics, "You Have    " + this.pet.money, x, textY);
    graphics.drawImage(this.moneyImage, x + this.resources.outlineFont.measureWidth("You Have "), textY - 2, Graphics.TOP | Graphics.LEFT);
    if (this.confirming || this.purchased) {
        // Dialog panel with the confirmation or thank-you message
        left = (this.getWidth() - this.panelImage.getWidth()) / 2;
        top = (this.getHeight() - this.panelImage.getHeight()) / 2;
        graphics.drawImage(this.panelImage, left, top, Graphics.TOP | Graphics.LEFT);
        if (this.purchased) {
            message = "Thank You!\n" + this.selectedItem.name + " has been added to your suitcase.\n\n" + "To view your suitcase select 'Pet Info' from the main menu then select 'Suitcase'.";
            this.resources.drawBottomRight(graphics, this, "OK");
        } else {
            message = "";
            if (this.confirming) {
                message = "Are you sure you want to buy " + this.selectedItem.name + " for " + this.selectedItem.price + "?";
                this.resources.drawBottomLeft(graphics, this, "No");
                this.resources.drawBottomRight(graphics, this, "Yes");
            }
        }
        lines = BitmapFont.splitToArray("\n", this.resources.outlineFont.wrapText(message, 130));
        // Each line takes the line height plus 3 px, and the whole block is centred vertically on
        // the screen.
        y = (this.getHeight() - lines.length * (this.resources.outlineFont.lineHeight + 3)) / 2;
        for (int i = 0; i < lines.length; ++i) {
            this.resources.outlineFont.draw(graphics, lines[i], (this.getWidth() - this.resources.outlineFont.measureWidth(lines[i])) / 2, y);
            y += this.resources.outlineFont.lineHeight + 3;
        }
    } else {
        this.resources.drawBottomLeft(graphics, this, "Back");
        // Buy! is offered only when the pet can afford the item and it either allows multiples or
        // none is owned yet; the right-key handler applies the same test.
        if (this.pet.money >= this.selectedItem.price && (this.selectedItem.hasMultiple || this.pet.getItemCount(this.selectedIndex) == 0 && !this.selectedItem.hasMultiple)) {
            this.resources.drawBottomRight(graphics, this, "Buy!");
        }
    }
}

/**
 * The key codes accepted as the left and right commands depend on trialMode.
 */
public final void keyPressed(int n) {
    if (!this.resources.trialMode && n == -6 || this.resources.trialMode && (n == -21 || n == 21)) {
        // The left command cancels an open question. Otherwise, including the thank-you state, it
        // returns to the menu.
        if (this.confirming) {
            this.confirming = false;
            this.purchased = false;
        } else {
            this.midlet.enterMenu();
        }
        return;
    }
    if (!this.resources.trialMode && n == -7 || this.resources.trialMode && (n == -22 || n == 22)) {
        // The right command closes the thank-you note, completes a confirmed purchase, or opens
        // the question if the item can be bought.
        if (this.purchased) {
            this.purchased = false;
            this.confirming = false;
        } else if (this.confirming) {
            this.resources.playSound("cashreg");
            this.purchased = true;
            // Money and the owned count change only here, after the player has confirmed.
            this.pet.buyItem(this.selectedIndex, this.selectedItem.price);
        } else {
            if (this.pet.money < this.selectedItem.price) {
                return;
            }
            if (this.selectedItem.hasMultiple || this.pet.getItemCount(this.selectedIndex) == 0 && !this.selectedItem.hasMultiple) {
                this.confirming = true;
            }
        }
        return;
    }
    // Arrow navigation is ignored while any overlay is showing.
    int gameAction = this.getGameAction(n);
    if (gameAction == Canvas.LEFT || gameAction == Canvas.UP) {
        if (this.confirming) {
            return;
        }
        if (this.purchased) {
            return;
        }
        this.resources.playSound("click");
        // Wraps around the list. Example: with 5 items, moving left from 0 selects 4.
        this.selectedIndex = this.selectedIndex == 0 ? this.resources.shopItems.size() - 1 : this.selectedIndex - 1;
        this.selectedItem = (ShopItem) this.resources.shopItems.elementAt(this.selectedIndex);
        return;
    }
    if ((gameAction == Canvas.RIGHT || gameAction == Canvas.DOWN) && !this.confirming) {
        if (this.purchased) {
            return;
        }
        this.resources.playSound("click");
        // Wraps forward. Example: with 5 items, moving right from 4 selects 0.
        this.selectedIndex = this.selectedIndex == this.resources.shopItems.size() - 1 ? 0 : this.selectedIndex + 1;
        this.selectedItem = (ShopItem) this.resources.shopItems.elementAt(this.selectedIndex);
        return;
    }
}

/**
 * The null check stops a second showNotify from starting a duplicate loop.
 */
private void startThread() {
    if (this.thread == null) {
        this.thread = new Thread(this);
        this.thread.start();
    }
}

/**
 * Clearing the field makes the running loop exit after its current pass, and lets startThread
 * create a new thread later.
 */
private void stopThread() {
    this.thread = null;
}

/**
 * Each pass advances the backdrop, repaints, and waits in serviceRepaints for the paint to finish
 * before sleeping, so frames do not pile up. Exceptions end the loop quietly.
 */
public final void run() {
    try {
        Thread current = Thread.currentThread();
        while (this.thread == current) {
            if (this.backdrop != null) {
                this.backdrop.update();
            }
            this.repaint();
            this.serviceRepaints();
            try {
                Thread.sleep(50L);
            }
            catch (Exception exception) {
            }
        }
    }
    catch (Exception exception) {
    }
}

public final void showNotify() {
    this.startThread();
}

public final void hideNotify() {
    this.stopThread();
}
}
