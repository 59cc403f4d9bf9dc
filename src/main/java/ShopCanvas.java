import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopCanvas
extends Canvas
implements Runnable {
private MobilePet game = null;
private ResourceLibrary resources = null;
private Pet pet = null;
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
private boolean confirming = false;
private boolean purchased = false;
public Thread thread = null;

public ShopCanvas(MobilePet mobilePet, Pet pet, ResourceLibrary resourceLibrary) {
    this.setFullScreenMode(true);
    this.game = mobilePet;
    this.pet = pet;
    this.resources = resourceLibrary;
}

public final void loadImages() {
    this.titleImage = ResourceLibrary.loadImage("/shop/title.png");
    this.panelImage = ResourceLibrary.loadImage("/game_panel.png");
    this.moneyImage = ResourceLibrary.loadImage("/money.png");
    this.arrowsImage = ResourceLibrary.loadImage("/arrows.png");
    this.soldOutImage = ResourceLibrary.loadImage("/shop/soldout.png");
    this.itemImages = new Vector();
    for (int i = 0; i < this.resources.shopItems.size(); ++i) {
        this.itemImages.addElement(ResourceLibrary.loadImage(new StringBuffer().append("/shop/item").append(i).append(".png").toString()));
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
    if (this.resources.gcOnTick) {
        System.gc();
    }
}

public final boolean isUnloaded() {
    if (this.titleImage == null) {
        return true;
    }
    return false;
}

public final void paint(Graphics graphics) {
    String string;
    if (this.backdrop != null) {
        this.backdrop.draw(graphics);
    } else {
        graphics.setColor(10079487);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
    }
    int n = (this.getWidth() - this.resources.panelImage.getWidth()) / 2;
    int n2 = (this.getHeight() - this.resources.panelImage.getHeight()) / 2;
    graphics.drawImage(this.resources.panelImage, n, n2, 20);
    int n3 = n2 - this.titleImage.getHeight() / 2;
    if (n3 < 2) {
        n3 = 2;
    }
    graphics.drawImage(this.titleImage, (this.getWidth() - this.titleImage.getWidth()) / 2, n3, 20);
    graphics.drawImage(this.arrowsImage, (this.getWidth() - this.arrowsImage.getWidth()) / 2, n2 + this.resources.panelImage.getHeight() - this.arrowsImage.getHeight() + 2, 20);
    int n4 = n2 + 20;
    int n5 = n + 15;
    Image image2 = (Image) this.itemImages.elementAt(this.selectedIndex);
    graphics.drawImage(image2, n5 + (this.slotWidth - image2.getWidth()) / 2, n4 + (this.slotHeight - image2.getHeight()) / 2, 20);
    if (this.pet.getItemCount(this.selectedIndex) > 0 && !this.selectedItem.hasMultiple) {
        graphics.drawImage(this.soldOutImage, n5, n4, 20);
    }
    String[] stringArray = BitmapFont.splitToArray("\n", this.resources.outlineFont.wrapText(this.selectedItem.name, this.resources.panelImage.getWidth() - 40 - this.slotWidth));
    int n6 = n4 + (this.slotHeight - this.resources.outlineFont.lineHeight) / 2;
    for (int i = 0; i < stringArray.length; ++i) {
        this.resources.outlineFont.draw(graphics, stringArray[i], n5 + this.slotWidth + 10, n6);
        n6 += this.resources.outlineFont.lineHeight;
    }
    int n7 = n4 + (this.slotHeight + 10);
    String[] stringArray2 = BitmapFont.splitToArray("\n", this.resources.outlineFont.wrapText(this.selectedItem.description, this.resources.panelImage.getWidth() - 30));
    for (int i = 0; i < stringArray2.length; ++i) {
        this.resources.outlineFont.draw(graphics, stringArray2[i], n5, n7);
        n7 += this.resources.outlineFont.lineHeight;
    }
    n7 += this.resources.outlineFont.lineHeight / 2;
    this.resources.outlineFont.draw(graphics, new StringBuffer().append("Cost    ").append(this.selectedItem.price).append("   (").append(this.pet.getItemCount(this.selectedIndex)).append(" in suitcase)").toString(), n5, n7);
    graphics.drawImage(this.moneyImage, n5 + this.resources.outlineFont.measureWidth("Cost "), n7 - 2, 20);
    n7 += this.resources.outlineFont.lineHeight;
    this.resources.outlineFont.draw(graphics, new StringBuffer().append("You Have    ").append(this.pet.money).toString(), n5, n7);
    graphics.drawImage(this.moneyImage, n5 + this.resources.outlineFont.measureWidth("You Have "), n7 - 2, 20);
    if (this.confirming || this.purchased) {
        // Dialog panel with the confirmation or thank-you message
        n = (this.getWidth() - this.panelImage.getWidth()) / 2;
        n2 = (this.getHeight() - this.panelImage.getHeight()) / 2;
        graphics.drawImage(this.panelImage, n, n2, 20);
        if (this.purchased) {
            string = new StringBuffer().append("Thank You!\n").append(this.selectedItem.name).append(" has been added to your suitcase.\n\n").append("To view your suitcase select 'Pet Info' from the main menu then select 'Suitcase'.").toString();
            this.resources.drawBottomRight(graphics, this, "OK");
        } else {
            string = "";
            if (this.confirming) {
                string = new StringBuffer().append("Are you sure you want to buy ").append(this.selectedItem.name).append(" for ").append(this.selectedItem.price).append("?").toString();
                this.resources.drawBottomLeft(graphics, this, "No");
                this.resources.drawBottomRight(graphics, this, "Yes");
            }
        }
        stringArray = BitmapFont.splitToArray("\n", this.resources.outlineFont.wrapText(string, 130));
        n4 = (this.getHeight() - stringArray.length * (this.resources.outlineFont.lineHeight + 3)) / 2;
        for (int i = 0; i < stringArray.length; ++i) {
            this.resources.outlineFont.draw(graphics, stringArray[i], (this.getWidth() - this.resources.outlineFont.measureWidth(stringArray[i])) / 2, n4);
            n4 += this.resources.outlineFont.lineHeight + 3;
        }
    } else {
        this.resources.drawBottomLeft(graphics, this, "Back");
        if (this.pet.money >= this.selectedItem.price && (this.selectedItem.hasMultiple || this.pet.getItemCount(this.selectedIndex) == 0 && !this.selectedItem.hasMultiple)) {
            this.resources.drawBottomRight(graphics, this, "Buy!");
        }
    }
}

public final void keyPressed(int n) {
    if (!this.resources.trialMode && n == -6 || this.resources.trialMode && (n == -21 || n == 21)) {
        if (this.confirming) {
            this.confirming = false;
            this.purchased = false;
        } else {
            this.game.enterMenu();
        }
        return;
    }
    if (!this.resources.trialMode && n == -7 || this.resources.trialMode && (n == -22 || n == 22)) {
        if (this.purchased) {
            this.purchased = false;
            this.confirming = false;
        } else if (this.confirming) {
            this.resources.playSound("cashreg");
            this.purchased = true;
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
    n = this.getGameAction(n);
    if (n == 2 || n == 1) {
        if (this.confirming) {
            return;
        }
        if (this.purchased) {
            return;
        }
        this.resources.playSound("click");
        this.selectedIndex = this.selectedIndex == 0 ? this.resources.shopItems.size() - 1 : this.selectedIndex - 1;
        this.selectedItem = (ShopItem) this.resources.shopItems.elementAt(this.selectedIndex);
        return;
    }
    if ((n == 5 || n == 6) && !this.confirming) {
        if (this.purchased) {
            return;
        }
        this.resources.playSound("click");
        this.selectedIndex = this.selectedIndex == this.resources.shopItems.size() - 1 ? 0 : this.selectedIndex + 1;
        this.selectedItem = (ShopItem) this.resources.shopItems.elementAt(this.selectedIndex);
        return;
    }
}

private void startThread() {
    if (this.thread == null) {
        this.thread = new Thread(this);
        this.thread.start();
    }
}

private void stopThread() {
    this.thread = null;
}

public final void run() {
    try {
        Thread thread = Thread.currentThread();
        while (this.thread == thread) {
            if (this.backdrop != null) {
                this.backdrop.update();
            }
            this.repaint();
            this.serviceRepaints();
            try {
                Thread.sleep(50L);
                continue;
            }
            catch (Exception exception) {
                continue;
            }
        }
        return;
    }
    catch (Exception exception) {
        return;
    }
}

public final void showNotify() {
    this.startThread();
}

public final void hideNotify() {
    this.stopThread();
}
}
