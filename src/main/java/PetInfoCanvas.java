import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//this class shows the info on the current pet details and items the player is carrying as well as current money


public final class PetInfoCanvas extends Canvas implements Runnable
{
private MobilePet midlet=null;//access to your midlet

private Pet petState=null;//current state of the pet

private ResourceLibrary resources=null;//access to all resources provided by the library

public Backdrop backdrop=null;//the animated backdrop behind the panels

/**
 * Each item picture is centred in this slot, and the item name is placed to its right.
 */
private int itemSlotWidth=52,itemSlotHeight=52;//the width and height in pixels of a single item slot for the suitcase inventory

private Image gaugeImage,gaugeBarImage,gaugeEndImage,infoTitleImage,moneyImage,suitcaseTitleImage,arrowsImage,panelImage;//images used for the info and suitcase screens

/**
 * This is filled in shop order, so element i holds /shop/item<i>.png. getOwnedItemSlot results
 * index into it, so it needs one image per entry in resources.shopItems.
 */
private Vector itemImages=null;//images of the shop items, indexed by item number

/**
 * This is a position among owned item types, not a shop item number. It runs from 0 to
 * countOwnedItemTypes()-1 while any are owned.
 */
private int selectedIndex=0;//record the currently selected item type (there may be more than one of the same)

/**
 * keyPressed acts on the value from the last paint. It is null while the suitcase is empty or
 * before the suitcase has been drawn.
 */
private ShopItem selectedItem=null;//the item shown in the suitcase, refreshed on each paint and used by keyPressed

private boolean inDetail=false;//true while the suitcase is shown

private boolean showingDialog=false;//true while the use item dialog is shown

private boolean itemUsed=false;//this should indicate that an item has just been used so display the proper message;

/**
 * The name is kept here because useOwnedItem may change what selectedIndex points to before the
 * used message is drawn.
 */
private String usedItemName="";//this remembers the last used item

public Thread animThread=null;//the animation thread; the loop in run() keeps going while this refers to it

public PetInfoCanvas(MobilePet midlet,Pet petState,ResourceLibrary resources)//the constructor requires a reference to your midlet so that it can control the screens (i.e. return to main) as well as the resources
{this.setFullScreenMode(true);this.resources=resources;this.midlet=midlet;this.petState=petState;}

/**
 * This must run before the canvas is shown, because paint uses these images without null checks.
 * It loads one image for every shop item.
 */
public final void loadResources()//load up any images that you want to use into the current instance (we do not do this in the constructor because then images cannot be unloaded to save memory when not being used)
{
if(resources.debugLog)resources.log("PetInfoCanvas.loadResources()",true);//only log this sub routine if the debugger is set to do so

//controller
this.gaugeImage=ResourceLibrary.loadImage("/gauge.png");
this.gaugeBarImage=ResourceLibrary.loadImage("/gauge_bar.png");
this.gaugeEndImage=ResourceLibrary.loadImage("/gauge_bar_end.png");
this.infoTitleImage=ResourceLibrary.loadImage("/info_title.png");
this.suitcaseTitleImage=ResourceLibrary.loadImage("/suitcase_title.png");
this.moneyImage=ResourceLibrary.loadImage("/money.png");
this.arrowsImage=ResourceLibrary.loadImage("/arrows.png");
this.panelImage=ResourceLibrary.loadImage("/game_panel.png");

//create and load the vector of item images, one image per shop item
this.itemImages=new Vector();
for(int i=0;i<resources.shopItems.size();i++)
this.itemImages.addElement(ResourceLibrary.loadImage("/shop/item"+i+".png"));

if(resources.debugLog)resources.log("PetInfoCanvas.loadResources(): Resources loaded",true);
}

public final void purgeResources()//unloads all resources loaded into this instance of the class
{
if(resources.debugLog)resources.log("PetInfoCanvas.purgeResources()",true);//only log this sub routine if the debugger is set to do so

//controller
this.gaugeImage=null;
this.gaugeBarImage=null;
this.gaugeEndImage=null;
this.infoTitleImage=null;
this.moneyImage=null;
this.suitcaseTitleImage=null;
this.itemImages=null;//itemImages vector release objects
this.arrowsImage=null;
this.panelImage=null;

// Clearing animThread makes run() exit at its next check.
this.animThread=null;//stop the animation thread

// This keeps the use dialog from reappearing when the screen is shown again.
this.showingDialog=false;

if(resources.gcOnTick==true)System.gc();

if(resources.debugLog)resources.log("PetInfoCanvas.purgeResources(): Resources purged",true);
}

/**
 * Only gaugeImage is tested, because loadResources and purgeResources set all the images together.
 */
public final boolean isPurged(){if(this.gaugeImage==null)return true;return false;}//tells whether the resources are currently unloaded

public final void paint(Graphics g)//paint the info screen, or the suitcase when it is open
{
if(backdrop!=null)backdrop.draw(g);//paint the backdrop

if(inDetail)//if the suitcase is open then paint that instead
{paintSuitcase(g);return;}

//panel first
int left=(this.getWidth()-resources.panelImage.getWidth())/2,top=(this.getHeight()-resources.panelImage.getHeight())/2;

g.drawImage(resources.panelImage,left,top,Graphics.LEFT|Graphics.TOP);

int titleTop;

if((titleTop=top-infoTitleImage.getHeight()/2)<2)titleTop=2;//draw the title

g.drawImage(infoTitleImage,(this.getWidth()-infoTitleImage.getWidth())/2,titleTop,Graphics.LEFT|Graphics.TOP);

// Values start 67 pixels into the panel, and labels start at left-52, 15 pixels into it.
left+=67;
top+=25;

resources.outlineFont.draw(g,"Name: "+petState.name,left-52,top);
top+=resources.outlineFont.lineHeight+3;
String ageText="Age: "+petState.getAgeText()+"   Gender: ";
ageText+=(petState.gender==0?"Boy":"Girl");
// Until the gender is chosen, the age is shown as 0 and the gender is left blank.
if(!petState.isGenderChosen())ageText="Age: 0   Gender:";//make sure the gender is not shown if hatching occurs in the backdrop
resources.outlineFont.draw(g,ageText,left-52,top);
top+=resources.outlineFont.lineHeight*2+resources.outlineFont.lineHeight/2;
//draw hunger without a gauge picture
resources.outlineFont.draw(g,"Hunger",left-52,top);
String hungerText="Not Hungry";
// The checks run from the highest threshold down, so each band is bounded by the one above. For
// example, 75 gives Very Hungry and 29 gives Not Hungry.
if(petState.scaleHunger(100)>=80){hungerText="Starving";}
else if(petState.scaleHunger(100)>=70){hungerText="Very Hungry";}
else if(petState.scaleHunger(100)>=50){hungerText="Hungry";}
else if(petState.scaleHunger(100)>=30){hungerText="Peckish";}
if(!petState.isGenderChosen())hungerText="";//make sure the hunger level is not shown if hatching occurs in the backdrop
resources.outlineFont.draw(g,hungerText,left,top);
top+=resources.outlineFont.lineHeight+3;
//draw happiness
resources.outlineFont.draw(g,"Happiness",left-52,top);
g.drawImage(gaugeImage,left,top,Graphics.LEFT|Graphics.TOP);
if(petState.isGenderChosen())
{
// The clip cuts the bar to the width returned by scaleHappiness(80), drawn 1 pixel inside the
// gauge frame. A return of 40 shows 40 pixels of bar.
g.setClip(left+1,top+1,petState.scaleHappiness(80),gaugeBarImage.getHeight());
g.drawImage(gaugeBarImage,left+1,top+1,Graphics.LEFT|Graphics.TOP);
g.drawImage(gaugeEndImage,((left+1)+petState.scaleHappiness(80))-1,top+1,Graphics.LEFT|Graphics.TOP);
}
top+=resources.outlineFont.lineHeight+3;
//draw strength
g.setClip(0,0,this.getWidth(),this.getHeight());
resources.outlineFont.draw(g,"Strength",left-52,top);
g.drawImage(gaugeImage,left,top,Graphics.LEFT|Graphics.TOP);
if(petState.isGenderChosen())
{
g.setClip(left+1,top+1,petState.scaleStrength(80),gaugeBarImage.getHeight());
g.drawImage(gaugeBarImage,left+1,top+1,Graphics.LEFT|Graphics.TOP);
g.drawImage(gaugeEndImage,((left+1)+petState.scaleStrength(80))-1,top+1,Graphics.LEFT|Graphics.TOP);
}
top+=resources.outlineFont.lineHeight+3;
//draw training
g.setClip(0,0,this.getWidth(),this.getHeight());
resources.outlineFont.draw(g,"Training",left-52,top);
g.drawImage(gaugeImage,left,top,Graphics.LEFT|Graphics.TOP);
if(petState.isGenderChosen())
{
g.setClip(left+1,top+1,petState.scaleNaughtiness(80),gaugeBarImage.getHeight());
g.drawImage(gaugeBarImage,left+1,top+1,Graphics.LEFT|Graphics.TOP);
g.drawImage(gaugeEndImage,((left+1)+petState.scaleNaughtiness(80))-1,top+1,Graphics.LEFT|Graphics.TOP);
}
top+=resources.outlineFont.lineHeight+3;
//draw health
g.setClip(0,0,this.getWidth(),this.getHeight());
resources.outlineFont.draw(g,"Health",left-52,top);
g.drawImage(gaugeImage,left,top,Graphics.LEFT|Graphics.TOP);
if(petState.isGenderChosen())
{
g.setClip(left+1,top+1,petState.scaleHealth(80),gaugeBarImage.getHeight());
g.drawImage(gaugeBarImage,left+1,top+1,Graphics.LEFT|Graphics.TOP);
g.drawImage(gaugeEndImage,((left+1)+petState.scaleHealth(80))-1,top+1,Graphics.LEFT|Graphics.TOP);
}
top+=resources.outlineFont.lineHeight+3;
//draw money
g.setClip(0,0,this.getWidth(),this.getHeight());
resources.outlineFont.draw(g,"Money",left-52,top);
if(petState.isGenderChosen())
{
g.drawImage(moneyImage,left,top-2,Graphics.LEFT|Graphics.TOP);
resources.outlineFont.draw(g,Integer.toString(petState.money),left+moneyImage.getWidth()+5,top);
}

resources.drawBottomLeft(g,this,"Back");
if(petState.isGenderChosen())resources.drawBottomRight(g,this,"Suitcase");//only offer the suitcase once the pet has hatched
}

private void paintSuitcase(Graphics g)
{
//panel first
int left=(this.getWidth()-this.resources.panelImage.getWidth())/2,top=(this.getHeight()-this.resources.panelImage.getHeight())/2;

g.drawImage(this.resources.panelImage,left,top,Graphics.LEFT|Graphics.TOP);

int titleTop;

if((titleTop=top-this.suitcaseTitleImage.getHeight()/2)<2)titleTop=2;//draw the title

g.drawImage(this.suitcaseTitleImage,(this.getWidth()-this.suitcaseTitleImage.getWidth())/2,titleTop,Graphics.LEFT|Graphics.TOP);

// The arrows appear only when the direction keys have more than one item type to cycle through.
if(this.petState.countOwnedItemTypes()>1)//if theres more than one item in the suitcase then...
g.drawImage(arrowsImage,(this.getWidth()-arrowsImage.getWidth())/2,top+this.resources.panelImage.getHeight()-arrowsImage.getHeight()+2,Graphics.LEFT|Graphics.TOP);

top+=20;
left+=15;

int i;

if(this.petState.countOwnedItemTypes()>0)//only display the below if we have anything to display
{
int slot=this.petState.getOwnedItemSlot(this.selectedIndex);//converts the suitcase position to the shop item number

this.selectedItem=this.petState.getOwnedItem(this.selectedIndex);//store a reference to the item for use here and in keyPressed

Image tempImage=(Image)this.itemImages.elementAt(slot);

// The picture is centred in the 52 by 52 slot whatever its size.
g.drawImage(tempImage,left+(this.itemSlotWidth-tempImage.getWidth())/2,top+(this.itemSlotHeight-tempImage.getHeight())/2,Graphics.LEFT|Graphics.TOP);

// The name wraps into the space right of the slot: panel width less the 52-pixel slot and 40
// pixels of margins. It starts 10 pixels after the slot.
String[] words=BitmapFont.splitToArray("\n",this.resources.outlineFont.wrapText(this.selectedItem.name,this.resources.panelImage.getWidth()-40-this.itemSlotWidth));//wrap the text to fit on the screen

int lineY=top+(this.itemSlotHeight-resources.outlineFont.lineHeight)/2;//create a position variable for tracking where to put the next line

for(i=0;i<words.length;i++){this.resources.outlineFont.draw(g,words[i],left+this.itemSlotWidth+10,lineY);lineY+=this.resources.outlineFont.lineHeight;}//draw the word wrapped item name to the right of the picture of the item

lineY=top+(this.itemSlotHeight+10);

words=BitmapFont.splitToArray("\n",this.resources.outlineFont.wrapText(this.selectedItem.description,this.resources.panelImage.getWidth()-30));//wrap the text to fit on the screen

for(i=0;i<words.length;i++){this.resources.outlineFont.draw(g,words[i],left,lineY);lineY+=this.resources.outlineFont.lineHeight;}//draw the description of the item below the items picture

// Items without hasMultiple show no quantity and no Use option, and keyPressed will not open the
// dialog for them.
if(!this.showingDialog && this.selectedItem.hasMultiple)//if not showing the dialog and current item is usable then show its quantity and the use option
{
lineY+=this.resources.outlineFont.lineHeight/2;//seperate the item description from the quantity

this.resources.outlineFont.draw(g,"Quantity: "+this.petState.getItemCount(slot),left,lineY);

this.resources.drawBottomRight(g,this,"Use");
}
}
else//there are no items in the suitcase
{
// With selectedItem cleared, the right soft key ignores presses on an empty suitcase.
this.selectedItem=null;
String empty="Your suitcase is empty.";
this.resources.outlineFont.draw(g,empty,(this.getWidth()-this.resources.outlineFont.measureWidth(empty))/2,(this.getHeight()-this.resources.outlineFont.lineHeight)/2);
}

if(showingDialog)//show the dialog for using an item
{
left=(this.getWidth()-panelImage.getWidth())/2;
top=(this.getHeight()-panelImage.getHeight())/2;

g.drawImage(panelImage,left,top,Graphics.LEFT|Graphics.TOP);
String message="";
// The used message takes priority over the question. Both use the same panel and the 130-pixel
// wrap.
if(itemUsed)
{message=this.usedItemName+" has been used!";this.resources.drawBottomRight(g,this,"OK");}
else if(showingDialog)
{message="Are you sure you want to use "+this.selectedItem.name+"?";this.resources.drawBottomLeft(g,this,"No");this.resources.drawBottomRight(g,this,"Yes");}
//word wrap text
String[] words=BitmapFont.splitToArray("\n",this.resources.outlineFont.wrapText(message,130));
top=(this.getHeight()-(words.length*(this.resources.outlineFont.lineHeight+3)))/2;//centre the block of text vertically
//draw the text
for(i=0;i<words.length;i++)
{this.resources.outlineFont.draw(g,words[i],(this.getWidth()-this.resources.outlineFont.measureWidth(words[i]))/2,top);top+=this.resources.outlineFont.lineHeight+3;}
}
else
{
this.resources.drawBottomLeft(g,this,"Back");
}
}

/**
 * The right soft key first opens the suitcase if it is closed. Only later presses reach the dialog
 * logic.
 */
public final void keyPressed(int key)//handles key presses for this canvas
{
// Which key codes count as soft keys depends on resources.trialMode.
if((!resources.trialMode && (key==-6)) || (resources.trialMode && (key==-21 || key==21)))//if left soft key was clicked then...
{
// The left key closes the dialog first, then the suitcase, then returns to the main menu.
if(showingDialog){showingDialog=false;itemUsed=false;return;}
if(inDetail){inDetail=false;return;}
midlet.enterMenu();
return;
}
else if((!resources.trialMode && (key==-7)) || (resources.trialMode && (key==-22 || key==22)))//if right soft key was clicked then...
{if(!inDetail){inDetail=true;return;}//open the suitcase
// OK on the used message closes the dialog.
if(itemUsed)
{itemUsed=false;showingDialog=false;return;}
else if(showingDialog)
{resources.playSound("chime_up");itemUsed=true;usedItemName=this.selectedItem.name;
// On Yes the item is used and itemUsed switches the dialog to the used message. Control falls
// through to keep showingDialog set. A result of 0 moves the selection to the first owned type.
int nextItem=this.petState.useOwnedItem(this.selectedIndex);if(nextItem==0)selectedIndex=0;}
else if(selectedItem==null || !selectedItem.hasMultiple)return;
// This line is reached both when the prompt first opens and after Yes.
showingDialog=true;
return;}

int i;

if((i=getGameAction(key))==Canvas.UP || i==Canvas.LEFT)//if the up OR left direction key was pressed down then...
{resources.playSound("click");
selectedIndex--;
// Moving before the first type wraps to the last, so with three types, 0 goes to 2.
if(selectedIndex<0){selectedIndex=petState.countOwnedItemTypes()-1;return;}}
else if(i==Canvas.DOWN || i==Canvas.RIGHT)//or if the down OR right direction key was pressed down then...
{resources.playSound("click");
selectedIndex++;
// Moving past the last type wraps to 0.
if(selectedIndex<petState.countOwnedItemTypes())return;
selectedIndex=0;return;}
}

/**
 * A new thread is made only when none is set, so repeated showNotify calls never run two loops.
 */
private void startAnimThread(){if(animThread==null){animThread=new Thread(this);animThread.start();}}//starts the animation thread

/**
 * Clearing the field makes the running loop exit at its next check, up to 50 milliseconds later.
 */
private void stopAnimThread(){animThread=null;}//kills the animation routine

/**
 * Each thread runs only while animThread still refers to it, so after a quick stop and restart the
 * old thread ends. Any exception ends the loop silently.
 */
public final void run()//the animation loop
{try{Thread currentThread=Thread.currentThread();while(animThread==currentThread)
{
if(this.backdrop!=null)backdrop.update();//update the backdrop

repaint();//refresh the form
// serviceRepaints blocks until paint returns, so each sleep follows a finished frame.
serviceRepaints();//ensure the form has had time to redraw

try{Thread.sleep(50);}catch(Exception e){}//50 millisecond delay (gives us about 20 frames per second)
}
}catch(Exception e){}}

public final void showNotify(){startAnimThread();}//continue running the animation when we go back to this screen

public final void hideNotify(){stopAnimThread();}//stop running the animation when we leave this screen
}
