import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//help screen: a menu of help topics, the text of the chosen topic, and the reset and hibernate dialogs

public final class PetHelpCanvas extends Canvas implements Runnable
{
private MobilePet midlet=null;

private ResourceLibrary resources=null;//access to all resources provided by the library

private Pet petState=null;//current state of the pet

public Backdrop backdrop=null;//the animated backdrop behind the panels

private Image titleImage=null;

private Image panelImage=null;

private Image arrowsImage=null;

private boolean resetDone=false,hibernated=false,confirming=false,hibernatePrompt=false;//dialog states: pet reset, pet hibernated, asking to reset, asking to hibernate

private boolean inDetail=false;//true while the text of a help topic is shown

private int textScroll=0;//if the text is too long to fit on the screen then this represents what line of text we are on from the top

private boolean moreText=false;//if true then more text exists below the last line, if false then we're on the last line of text

public int selectedIndex=0;//the currently selected menu item

/**
 * helpTexts is indexed by selectedIndex, so its nine texts must line up with the first nine items.
 * "Hibernate" and "Reset" have no text because activateItem matches them by exact wording and
 * opens a dialog instead.
 */
private String[] menuItems={"About Your Pet","Pet Info","Platform Playtime","Feeding","Playing","Exercise","Discipline","Shop","Communicate","Hibernate","Reset"};

private String[] helpTexts=
{
"About Your Pet\n\n"+
"Kitty the Kitten is the natural evolution in mobile pets, your actions have a direct affect on your pet, do well and it will be well, do badly or neglect your pet and it will suffer. Find the right balance and your pet will reward you and live for a long time.\n\n"+
"On startup you see your kitten in his basket, after an initial countdown you will need to give your kitten a name and gender and your kitten will be born! See your pet mature into an adult and through to old age. The better you look after your kitten the older it will get.\n\n"+
"You can perform a number of actions on your kitten, from feeding it to disciplining it. You determine how these actions affect it by playing mini-games, the better you perform in the game the more effective that action will be. Games also earn you points that you can spend on buying items in the shop, different items will affect your kitten in different ways.\n\n"+
"Once your kitten is happy and healthy its time to take him on Platform Playtime! The better you look after your Kitten the better he will perform in the game and the further you will be able to go. See how high you can score!",

"Pet Info\n\n"+
"The pet info screen gives you your kitten's status at any time. Each of the statistics - Happiness, Hunger, Strength, Training and Health is affected by a mini-game or item from the shop.\n\n"+
"You can also access your suitcase from the Pet Info screen which stores items you have bought from the shop for later use.",

"Platform Playtime\n\n"+
"Help your kitty get to the end of each of the levels in the Platform Playtime. To open the exit for each level you need to collect all the items on that level, whilst avoiding all the enemies and traps. Get through each level as fast as you can! How you have looked after your Kitten will affect how it performs in the game.",

"Feeding\n\n"+
"The feeding game decreases your kitten\u2019s hunger and increases its happiness. Its feeding time. The naughty mice have stolen your kitten\u2019s food, you need to show them who\u2019s boss and get your food back! Hit as many mice as possible in the time limit.",

"Playing\n\n"+
"Play with Kitty in the garden, bounce off the skateboard to jump up, get as many bounces as you can. Pick up the items that appear on the tree for extra bonuses.",

"Exercise\n\n"+
"Exercising your kitten increases its strength and training but will increase its hunger. Make your kitten grow big and strong, avoid the hurdles on his way home, the further you get the stronger your kitten will get. Press \u2018up\u2019 to jump.",

"Discipline\n\n"+
"Your kitten is being naughty, you must teach it a lesson by knocking it off the washing line with balls of wool! Press 'fire' to stop the throw angle indicator.",

"Shop\n\n"+
"The money you earn from playing the mini-games can be spent on items in the shop. Check out the description of each item to see what they will do for your kitten.\n\n"+
"Some items can be stored in your suitcase (accessed from the Pet Info screen) for use later and some take immediate effect.",

"Communicate\n\n"+
"Your kitten will talk to you if you ask it to.\n\n"+
"Go to the communicate menu and ask your kitten to communicate, it will send messages about its dreams, tips on how to raise it better (it's likes and dislikes) and its secrets and desires, these will come through to you as sms messages and cost the standard operator rate to send.\n\n",
};

public Thread animThread=null;//the animation thread; the loop in run() keeps going while this refers to it

public PetHelpCanvas(MobilePet midlet,Pet petState,ResourceLibrary resources)//the constructor requires a reference to your midlet as well as the resources
{this.setFullScreenMode(true);this.midlet=midlet;this.resources=resources;this.petState=petState;}

/**
 * This must run before the canvas is shown, because paint uses titleImage, panelImage and
 * arrowsImage without null checks.
 */
public final void loadResources()//load up any images that you want to use into the current instance (we do not do this in the constructor because then images cannot be unloaded to save memory when not being used)
{
if(resources.debugLog)resources.log("PetHelpCanvas.loadResources()",true);//only log this sub routine if the debugger is set to do so

this.titleImage=ResourceLibrary.loadImage("/help_title.png");

this.panelImage=ResourceLibrary.loadImage("/game_panel.png");

this.arrowsImage=ResourceLibrary.loadImage("/arrows_vert.png");

if(resources.debugLog)resources.log("PetHelpCanvas.loadResources(): Resources loaded",true);
}

public final void purgeResources()//unloads all resources loaded into this instance of the class
{
if(resources.debugLog)resources.log("PetHelpCanvas.purgeResources()",true);//only log this sub routine if the debugger is set to do so

this.titleImage=null;
this.panelImage=null;
this.arrowsImage=null;

if(resources.gcOnTick)System.gc();

if(resources.debugLog)resources.log("PetHelpCanvas.purgeResources(): Resources purged.",true);
}

/**
 * Only titleImage is tested, which works because loadResources and purgeResources set all three
 * images together.
 */
public final boolean isPurged(){if(titleImage==null)return true;return false;}//tells whether the resources are currently unloaded

public final void paint(Graphics g)
{
if(this.backdrop!=null)this.backdrop.draw(g);//paint the backdrop

//panel first
int left=(this.getWidth()-resources.panelImage.getWidth())/2,top=(this.getHeight()-resources.panelImage.getHeight())/2;

g.drawImage(resources.panelImage,left,top,Graphics.LEFT|Graphics.TOP);

int titleTop;

// The title straddles the panel's top edge, half above it, but is pushed down so it stays at least
// 2 pixels below the screen top.
if((titleTop=top-titleImage.getHeight()/2)<2)titleTop=2;//draw the title

g.drawImage(titleImage,(this.getWidth()-titleImage.getWidth())/2,titleTop,Graphics.LEFT|Graphics.TOP);

if(inDetail)
{
int y=top+titleImage.getHeight()/2+10;

String[] words;

// The wrap width leaves 15 pixels on each side, matching the left+15 drawing position. The text is
// wrapped again on every frame.
words=BitmapFont.splitToArray("\n",resources.outlineFont.wrapText(helpTexts[selectedIndex],resources.panelImage.getWidth()-30));//wrap the text to fit on the screen

// Each paint works out moreText afresh, and DOWN in keyPressed reads it, so scrolling follows what
// was last drawn.
moreText=false;//it hasnt yet been determined whether there is more text or not

for(int i=0;i<words.length;i++)//draw all the lines
{
// Lines above textScroll are skipped, so a textScroll of 2 starts the panel at the third wrapped
// line.
if(i>=textScroll)
{
resources.outlineFont.draw(g,words[i],left+15,y);

// Drawing stops once y reaches the bottom two line heights of the panel, unless the line just
// drawn was the last. With top 20, panel height 200 and lineHeight 10, drawing stops when y passes
// 200 and lines remain.
if((y+=resources.outlineFont.lineHeight)>top+resources.panelImage.getHeight()-resources.outlineFont.lineHeight*2 && i<words.length-1){moreText=true;break;}//if there is more text to be had then make a note of it and stop drawing text.
}
}//text all drawn now

// The arrows sit at the panel's right edge, overhanging it by 3 pixels and centred vertically,
// whenever the text can scroll either way.
if(textScroll>0 || moreText)//if we are scrolled down to any extent or if there's more text to be had then...
g.drawImage(arrowsImage,left+resources.panelImage.getWidth()-arrowsImage.getWidth()+3,top+resources.panelImage.getHeight()/2-arrowsImage.getHeight()/2,Graphics.LEFT|Graphics.TOP);

resources.drawBottomLeft(g,this,"Back");
}
else
{
int y=top+titleImage.getHeight()/2+3;

for(int i=0;i<menuItems.length;i++)
{
// Items are 12 pixels apart. The selected one uses largeFont, raised 2 pixels.
if(selectedIndex==i)
resources.largeFont.draw(g,menuItems[i],(this.getWidth()-resources.largeFont.measureWidth(menuItems[i]))/2,y-2);
else
resources.outlineFont.draw(g,menuItems[i],(this.getWidth()-resources.outlineFont.measureWidth(menuItems[i]))/2,y);

y+=12;
}
}

// The dialog panel is drawn over the menu or text. resetDone is only shown while confirming stays
// true, and hibernated only while hibernatePrompt does, because keyPressed sets them in those
// pairs.
if(confirming || hibernatePrompt)
{
left=(this.getWidth()-panelImage.getWidth())/2;
top=(this.getHeight()-panelImage.getHeight())/2;

g.drawImage(panelImage,left,top,Graphics.LEFT|Graphics.TOP);

String[] words;

//now draw the text specific for this prompt
if(resetDone)
{
words=BitmapFont.splitToArray("\n",resources.outlineFont.wrapText("Your pet has been reset.",130));//wrap the text to fit on the screen
resources.drawBottomRight(g,this,"OK");
}
else if(hibernated)
{
words=BitmapFont.splitToArray("\n",resources.outlineFont.wrapText("Your pet has gone into hibernation. It will wake up when you next start the game.",130));//wrap the text to fit on the screen
resources.drawBottomRight(g,this,"Exit");
}
else
{
String question=hibernatePrompt?"Hibernate puts your pet to sleep, this means that you can suspend your pet until you start it up again.\n\nWould you like to hibernate now?":"Are you sure you want to reset your pet? You will lose all items you have bought and money earnt";

resources.drawBottomLeft(g,this,"No");
resources.drawBottomRight(g,this,"Yes");

words=BitmapFont.splitToArray("\n",resources.outlineFont.wrapText(question,130));
}

top=(this.getHeight()-(words.length*(resources.outlineFont.lineHeight+3)))/2;

for(int i=0;i<words.length;i++)
{
resources.outlineFont.draw(g,words[i],(this.getWidth()-resources.outlineFont.measureWidth(words[i]))/2,top);
top+=resources.outlineFont.lineHeight+1;
}
}
else
{
resources.drawBottomLeft(g,this,"Back");
if(!inDetail)resources.drawBottomRight(g,this,"Select");
}
}

/**
 * Dialogs are checked before the text view. Opening a topic resets the scroll and clears moreText,
 * so DOWN cannot scroll the new topic before its first paint.
 */
private void activateItem(){if(menuItems[selectedIndex].equals("Reset")){confirming=true;return;}if(menuItems[selectedIndex].equals("Hibernate")){hibernatePrompt=true;return;}inDetail=true;textScroll=0;moreText=false;}//if the selected item is one of the 'view help' things then display it

/**
 * In the right soft key branch the order of checks matters. After a reset, OK closes the message.
 * After hibernating, it exits through suspendGame. On the reset prompt it calls petState.reset. On
 * the hibernate prompt it only sets hibernated, so the game is suspended on the next press. While
 * topic text is shown it does nothing.
 */
public final void keyPressed(int key)//handles key presses for this canvas
{
// Which key codes count as soft keys depends on resources.trialMode.
if((!resources.trialMode && (key==-6)) || (resources.trialMode && (key==-21 || key==21)))//if left soft key was clicked then...
{
// The left key leaves the topic text first, then closes a prompt, then returns to the main menu.
// After a reset it is ignored, so only OK closes that message.
if(inDetail)inDetail=false;else//if we're just back to the menu list then...
{if(resetDone)return;else if(confirming || hibernatePrompt){confirming=false;hibernatePrompt=false;hibernated=false;}else midlet.enterMenu();}//then go back to the menu
return;
}
else if((!resources.trialMode && (key==-7)) || (resources.trialMode && (key==-22 || key==22)))//if right soft key was clicked then...
{if(resetDone){resetDone=false;confirming=false;}else if(hibernated)midlet.suspendGame();else if(confirming){petState.reset();resetDone=true;}else if(hibernatePrompt){hibernated=true;}else if(!inDetail){activateItem();}return;}

// A prompt takes no direction or fire keys.
if(confirming || hibernatePrompt)return;//if we're confirming the reset or hibernation then ignore any key presses other than those done for that dialog

int i;

// UP and DOWN scroll the topic text, or move the menu selection with wrap-around, so UP on the
// first item goes to the last.
if((i=getGameAction(key))==Canvas.UP)//if the up direction key was pressed down then...
{if(inDetail){if(textScroll>0)textScroll--;}else this.selectedIndex=this.selectedIndex==0?this.menuItems.length-1:this.selectedIndex-1;}//then if this is the first item and we need to loop back to the end of the list do so setting the current position appropriately, otherwise just move up by one item
else if(i==Canvas.DOWN)//or if the down direction key was pressed down then...
{if(inDetail){if(moreText)textScroll++;}else this.selectedIndex=this.selectedIndex==this.menuItems.length-1?0:this.selectedIndex+1;}//do the same as above
else if(i==Canvas.FIRE)//or if the fire key was pressed then...
{if(!inDetail)activateItem();}

// This starts the animation loop if no thread is set. The soft key branches return before reaching
// it.
if(animThread==null)startAnimThread();
}

/**
 * A new thread is made only when none is set, so repeated showNotify calls never run two loops.
 */
private void startAnimThread(){if(animThread==null){animThread=new Thread(this);animThread.start();}}//starts the animation thread

/**
 * Clearing the field makes the running loop exit at its next check, up to 50 milliseconds later.
 * The thread is not interrupted.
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
