import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Runs MobilePet in MicroEmulator's headless runner on the large device, with
 * the record stores in memory, and plays it with key presses on the current
 * screen. Surefire gives each test class a phone of its own.
 */
final class Phone {

	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	static final long MINUTE = 60 * 1000;

	static MobilePet midlet;

	static {
		// the pet sleeps from 8 in the evening to 8 in the morning: play at noon
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		int minutes = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
		// The minutes are included, so local time is exactly noon when the class loads: at 09:30
		// UTC the offset is +2.5 hours.
		TimeZone.setDefault(new SimpleTimeZone((12 * 60 - minutes) * 60 * 1000, "Noon"));
	}

	private Phone() {
	}

	/** Starts a new game: no record stores, an egg that hatches in a few minutes. */
	static MobilePet start() throws Exception {
		// The first call boots the emulator. Later calls reuse it and delete every store, so no
		// saved pet is left.
		if (midlet == null) {
			Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
					"--device", "org/microemu/device/large/device.xml", "MobilePet"});
			return started();
		}
		String[] stores = RecordStore.listRecordStores();
		// MIDP returns null, not an empty array, when there are no record stores.
		for (int i = 0; stores != null && i < stores.length; i++) {
			RecordStore.deleteRecordStore(stores[i]);
		}
		return restart();
	}

	/**
	 * Starts the game with a saved pet that was last simulated at lastSimTime
	 * and hatched an hour before. Items counts are given by shop item index.
	 */
	static MobilePet start(String name, int gender, int happiness, int hunger, int naughtiness, int strength,
			int health, int money, long lastSimTime, int... items) throws Exception {
		return start(record(name, gender, happiness, hunger, naughtiness, strength, health, money, lastSimTime, false, items));
	}

	/** Starts the game with the record of a saved pet in the record store "simdata". */
	static MobilePet start(byte[] record) throws Exception {
		// The stores live in the emulator's memory, so the emulator must be running before the
		// save.
		if (midlet == null) {
			start();
		}
		RecordStoreUtil.saveBytes(record, "simdata");
		return restart();
	}

	/** A saved pet, as Pet.save writes it. */
	static byte[] record(String name, int gender, int happiness, int hunger, int naughtiness, int strength,
			int health, int money, long lastSimTime, boolean paused, int... items) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF(name);
		out.writeInt(0);
		out.writeInt(gender);
		out.writeInt(0);
		out.writeInt(happiness);
		out.writeInt(hunger);
		out.writeInt(naughtiness);
		out.writeInt(strength);
		out.writeInt(health);
		// HelpTest skips eight ints and these three longs to reach the paused flag, so a field
		// added here moves that offset.
		out.writeLong(lastSimTime - 2 * 60 * MINUTE);
		out.writeLong(lastSimTime);
		out.writeLong(lastSimTime - 60 * MINUTE);
		out.writeBoolean(paused);
		out.writeBoolean(true);
		out.writeInt(money);
		// There are always 40 counts: missing ones are 0, and any past 40 are dropped.
		for (int i = 0; i < 40; i++) {
			out.writeInt(i < items.length ? items[i] : 0);
		}
		return bytes.toByteArray();
	}

	/** A hatched, named, happy pet, saved just now. */
	static MobilePet startHappyPet(int money, int... items) throws Exception {
		return start("Tom", 0, 900000, 100000, 900000, 900000, 1000000, money, System.currentTimeMillis(), items);
	}

	/**
	 * Starts the game again on the same phone, as a player does after leaving it.
	 * While the emulator switches MIDlets, it may answer the game's loading thread
	 * that there is no current MIDlet, and so no resources: then start again.
	 */
	static MobilePet restart() throws Exception {
		// Common keeps the running emulator in a private static field.
		Field instance = Common.class.getDeclaredField("instance");
		instance.setAccessible(true);
		Common phone = (Common) instance.get(null);
		int tries = 0;
		do {
			MIDletBridge.setCurrentMIDlet(phone.getLauncher());
			phone.initMIDlet(true);
			started();
		} while (!loaded() && ++tries < 5);
		return midlet;
	}

	/** Whether the images and fonts that the game loads as it starts are all there. */
	private static boolean loaded() {
		ResourceLibrary resources = (ResourceLibrary) get(midlet, "appContext");
		return midlet.loadingScreen.overlayImage != null && resources.panelImage != null
				&& resources.panelSmallImage != null && resources.largeFont.lineHeight > 0
				&& resources.outlineFont.lineHeight > 0 && ((ImageCanvas) get(midlet, "splashScreen")).overlayImage != null
				&& get(get(midlet, "soundPrompt"), "panelImage") != null && ((Backdrop) get(midlet, "backdrop")).isLoaded();
	}

	private static MobilePet started() {
		midlet = (MobilePet) MIDletBridge.getCurrentMIDlet();
		// Every start ends on the sound prompt, which the tests take as their first screen.
		waitFor(SoundPromptCanvas.class);
		return midlet;
	}

	/** From the sound prompt (sound off) through the title to the pet screen. */
	static PetCanvas toPetScreen() {
		press(SOFT_LEFT);
		waitFor(ImageCanvas.class);
		press(FIRE);
		return waitFor(PetCanvas.class);
	}

	/** From the pet screen to the menu, then UP or DOWN, whichever is shorter, to item. */
	static PetMenuCanvas toMenu(int item) {
		if (!(screen() instanceof PetMenuCanvas)) {
			if (!(screen() instanceof PetCanvas)) {
				toPetScreen();
			}
			press(SOFT_RIGHT);
		}
		PetMenuCanvas menu = waitFor(PetMenuCanvas.class);
		int count = ((String[]) get(menu, "menuItems")).length;
		// With 10 items, going from 8 to 2 is 4 down or 6 up, so it takes 4 DOWN presses; ties go
		// down.
		int down = (item - getInt(menu, "selectedIndex") + count) % count;
		for (int i = 0; i < Math.min(down, count - down); i++) {
			press(down <= count - down ? DOWN : UP);
		}
		assertEquals("the menu's selection", item, getInt(menu, "selectedIndex"));
		return menu;
	}

	/** Opens the menu item; the menu's items are numbered from 0 (Pet Info) to 9 (Exit). */
	static <T> T open(int item, Class<T> screen) {
		toMenu(item);
		press(SOFT_RIGHT);
		return waitFor(screen);
	}

	static Pet pet() {
		return (Pet) get(midlet, "pet");
	}

	static Displayable screen() {
		return display().getCurrent();
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Presses and releases each key in turn. */
	static void press(int... keys) {
		for (int key : keys) {
			// The pauses give the game's thread time to take each press and each release.
			hold(key);
			release(key);
		}
	}

	static void hold(int key) {
		display().keyPressed(key);
		pause(80);
	}

	static void release(int key) {
		display().keyReleased(key);
		pause(40);
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static <T> T waitFor(Class<T> screen) {
		until(() -> screen.isInstance(screen()), 10000, "the screen " + screen.getName());
		// Lets the new screen settle before the caller presses keys or reads its fields.
		pause(200);
		return screen.cast(screen());
	}

	static void until(BooleanSupplier condition, long timeoutMillis, String what) {
		long end = System.currentTimeMillis() + timeoutMillis;
		// The condition is tried at least once, even with a zero timeout.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("Waited in vain for " + what + ", on " + screen());
			}
			pause(5);
		}
	}

	/** The colour of a pixel of the phone's screen. */
	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
		// Alpha is masked off, so callers compare plain 0xRRGGBB values.
		return rgb[0] & 0xffffff;
	}

	/** The whole 240x320 screen, row by row. */
	static int[] pixels() {
		int[] rgb = new int[240 * 320];
		DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, 240, 0, 0, 240, 320);
		return rgb;
	}

	static Object get(Object object, String name) {
		try {
			return field(object, name).get(object);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	static int getInt(Object object, String name) {
		return ((Integer) get(object, name)).intValue();
	}

	static boolean is(Object object, String name) {
		return ((Boolean) get(object, name)).booleanValue();
	}

	static void set(Object object, String name, Object value) {
		try {
			field(object, name).set(object, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Object object, String name) {
		try {
			// Only the object's own class is searched; a field declared in a superclass throws.
			Field field = object.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field;
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		}
	}
}
