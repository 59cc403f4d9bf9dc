/*
 * Holds the settings flags, images, fonts, sounds, random source and log that other classes such
 * as Pet share. loadResources must run before the shop item list, the fonts or the sound player
 * are used, because it builds them from bundled resources and parses the items from a text file.
 * Sounds are found by a fragment of their path and are played or prefetched through the sound
 * manager, with soundPaths and soundTypes read as parallel arrays.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResourceLibrary {

	public boolean trialMode = false;

	/**
	 * Pet reads this flag to run a garbage collection after every tick.
	 */
	public boolean gcOnTick = true;

	public boolean debugLog = false;

	public String congratsMessage = "Congratulations!!";

	public String newPetMessage = "You have a new pet, select its gender and name below.";

	public Display display = null;

	public Image panelImage = null;
	public Image panelSmallImage = null;
	public BitmapFont largeFont = null;
	public BitmapFont outlineFont = null;
	/**
	 * Filled by loadResources; Pet treats each element's position as its inventory slot.
	 */
	public Vector shopItems;

	public boolean soundOn = true;
	public SoundManager soundPlayer;
	public String[] soundPaths = {
			"/sounds/fanfare.amr",
			"/sounds/cashreg.amr",
			"/sounds/chime_up.amr",
			"/sounds/showpet.amr",
			"/sounds/mouse.amr",
			"/sounds/splash.amr",
			"/sounds/boing.amr",
			"/sounds/cathit.amr",
			"/sounds/pickup.mid",
			"/sounds/click.amr"
	};

	/**
	 * Each entry gives the type for the path at the same index in soundPaths.
	 */
	public String[] soundTypes = {
			"audio/amr",
			"audio/amr",
			"audio/amr",
			"audio/amr",
			"audio/amr",
			"audio/amr",
			"audio/amr",
			"audio/amr",
			"audio/midi",
			"audio/amr"
	};

	private Random random = new Random();

	public StringBuffer logBuffer = new StringBuffer();
	private Runtime runtime = Runtime.getRuntime();

	/**
	 * Returns 0 to upper-1 for a positive upper; zero returns 0 instead of dividing by it.
	 */
	public final int randomInt(int upper) {
		if (upper == 0) {
			System.out.println("Sanity check " + upper);
			return 0;
		}
		return Math.abs(random.nextInt() % upper);
	}

	public final void loadResources() {
 		if (debugLog) {
			log("ResourceLibrary.loadResources()", true);
		}
 		
		soundPlayer = new SoundManager();
 		
		//load images and such
 		panelImage = loadImage("/panel.png");
		panelSmallImage = loadImage("/panel_small.png");
		largeFont = new BitmapFont("/fonts/cartoon");
		outlineFont = new BitmapFont("/fonts/pxlhgr_outline");

		//Load the item data itself
		shopItems = new Vector();

		// Each record is five lines: two text fields, an integer, a line that either equals
		// multiple or not, and five comma-separated amounts. Blank lines and lines starting with #
		// are skipped only where a record would start.
		String[] lines = readTextLines("/shop/items.txt");

		for (int i = 0; i < lines.length; i++) {
			//ignore empties and comments
			if (lines[i].trim().length() == 0 || lines[i].startsWith("#")) {
				continue;
			}

			ShopItem item = new ShopItem(
					lines[i].trim(),
					lines[i + 1].trim(),
					Integer.parseInt(lines[i + 2].trim()),
					lines[i + 3].trim().equals("multiple")
					);

			String[] amounts = BitmapFont.splitToArray(",", lines[i + 4].trim());
			// Missing amounts stay 0, because the array has five slots.
			int[] ints = new int[5];
			for (int j = 0; j < amounts.length; j++) {
				ints[j] = Integer.parseInt(amounts[j].trim());
			}

			item.setEffects(ints[0], ints[1], ints[2], ints[3], ints[4]);

			shopItems.addElement(item);

			// Together with the loop increment this moves six lines on, so the line after each
			// record is skipped whatever it holds.
			i += 5;
		}

		if (debugLog) { 
			log("Resources loaded.", true);
		}
	}

	public static Image loadImage(String imagePath) {
		Image image = null;

		try {
			image = Image.createImage(imagePath);
		} catch (Exception e) {
			System.out.println("Unable to load image: " + imagePath);
		}

		return image;
	}

	/**
	 * Each byte becomes one char, so text is read as single-byte characters; a missing resource
	 * yields the split of an empty string.
	 */
	public final String[] readTextLines(String path) {
		StringBuffer builder = new StringBuffer();
		try {
			InputStream is = null;
			if ((is = getClass().getResourceAsStream(path))!= null) {
				int ch;
				while ((ch = is.read()) != -1) {
					builder.append((char)ch);
				}
				is.close();
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}

		return BitmapFont.splitToArray("\n", builder.toString());
	}

	public final void drawBottomLeft(Graphics g, Canvas display, String text) {
		// Draws 3 pixels from the left edge and 1 above the bottom edge.
		largeFont.draw(g, text, 3, display.getHeight() - largeFont.lineHeight - 1);
	}

	public final void drawBottomRight(Graphics g, Canvas display, String text) {
		largeFont.draw(g, text, display.getWidth() - 3 - largeFont.measureWidth(text), display.getHeight() - largeFont.lineHeight - 1);
	}

	/**
	 * Echoes to the console and keeps a copy in logBuffer. With withMem set, 2,000,000 free of
	 * 8,000,000 appends 25% free.
	 */
	public final void log(String data, boolean withMem) {
		if (withMem) {
			//append memory data to our log statement
			long freeMem = runtime.freeMemory();
			long totalMem = runtime.totalMemory();
			if (totalMem > 0) {
				data += " (" + freeMem + "/" + totalMem + "  " + (freeMem * 100 / totalMem) + "% free)";
			}
		}

		System.out.println(data);
		logBuffer.append(data);
		logBuffer.append("\n");
	}

	/**
	 * Matches a case-insensitive substring of the path and the first match wins, so click selects
	 * /sounds/click.amr.
	 */
	public final void playSound(String libName) {
		if (!soundOn) {
			//sound is disabled
			return;
		}

		for (int i = 0; i < soundPaths.length; i++) {
			if (soundPaths[i].toLowerCase().indexOf(libName.toLowerCase().trim()) >= 0) {
				playSoundIndex(i);
				return;
			}
		}

		System.out.println("Unable to play " + libName);
	}

	private void playSoundIndex(int index) {
		if (!soundOn) {
			return;
		}

		try {
			soundPlayer.play(soundPaths[index], soundTypes[index]);
		}catch (Exception e) {
		}
	}

	/**
	 * Uses the same lookup as playSound but asks the sound manager to prefetch instead of play.
	 */
	public final void cacheSound(String libName) {
		if (!soundOn) {
			//sound is disabled
			return;
		}

		for (int i = 0; i < soundPaths.length; i++) {
			if (soundPaths[i].toLowerCase().indexOf(libName.toLowerCase().trim()) >= 0) {
				cacheSoundIndex(i);
				return;
			}
		}

		System.out.println("Unable to cache " + libName);
	}

	private void cacheSoundIndex(int index) {
		if (!soundOn) {
			return;
		}

		try {
			soundPlayer.prefetch(soundPaths[index], soundTypes[index]);
		}catch (Exception e) {
		}
	}
	
}
