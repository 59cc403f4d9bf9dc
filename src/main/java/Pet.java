/*
 * Keeps a creature's stats on a 0 to 1,000,000 scale, advances them on a background thread, and
 * persists them. The constructor fixes the per-tick rates. run() ticks every sleepInterval ms
 * through updateStats and simulate, and each stat change ends in updateState, which derives the
 * state index into statePaths. Actions such as feed, play and using items change stats directly
 * between ticks. save and load pass every field through one record store, and on load the time
 * since the last tick is replayed in bulk so the stats account for time spent closed.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;

public final class Pet implements Runnable {

	/**
	 * Indexed by the STATE_ constants below, so the order of these paths must match their values.
	 */
	public static final String[] statePaths = new String[] {
			"/happy", "/sad", "/hungry", "/naughty", "/weak", "/egg", "/hatched", "/sleep"
	};

	public static final int STATE_HAPPY = 0;
	public static final int STATE_SAD = 1;
	public static final int STATE_HUNGRY = 2;
	public static final int STATE_NAUGHTY = 3;
	public static final int STATE_WEAK = 4;
	public static final int STATE_EGG = 5;
	public static final int STATE_HATCHED = 6;
	public static final int STATE_SLEEPING = 7;

	/**
	 * Milliseconds between ticks; the per-tick rates, the catch-up tick count and the clock step
	 * in simulate all derive from it.
	 */
	private int sleepInterval = 20000;

	private boolean paused = false;

	private volatile Thread thread = null;

	public int state = STATE_EGG;
	public String name = "";
	private int age = 0;
	private int weight = 0;
	/**
	 * -1 means no gender is chosen yet; deserialize replays elapsed time only once a gender is
	 * set.
	 */
	public int gender = -1;
	/**
	 * Stats run from 0 to 1,000,000; higher hunger is worse, while for the other stats higher is
	 * better.
	 */
	private int happiness = 1000000;
	private int hunger = 600000;
	private int naughtiness = 800000;
	private int strength = 600000;
	private int health = 1000000;
	public int money = 0;

	private int hungerRate = 0;
	private int happinessDecay = 0;
	private int strengthDecay = 0;
	private int naughtinessRate = 0;
	private int healthDecay = 0;

	/**
	 * Epoch millisecond timestamps; hatching is judged against lastSimTime, the time of the last
	 * tick, not the current clock.
	 */
	private long bornTime = 0;
	private long lastSimTime = 0;
	private long hatchTime = 0;
	private boolean wasPaused = false;

	/**
	 * Until feed sets this, updateState shows the egg or hatched state while hunger is at or above
	 * 600,000, which holds from the starting value.
	 */
	private boolean hadFirstFeeding = false;

	/**
	 * One count per shop item, indexed like ResourceLibrary.shopItems; serialize writes exactly 40
	 * of them.
	 */
	private int[] itemCounts = new int[40];

	private ResourceLibrary resources = null;

	private boolean nameSetsState = false;

	public Pet(ResourceLibrary resources) {
		this.resources = resources;

		bornTime = System.currentTimeMillis();
		// Hatches 2 to 4 minutes after birth, since randomInt(3) yields 0 to 2.
		hatchTime = bornTime + ((2 + resources.randomInt(3)) * (60 * 1000));
		
		int dayMillis = 24*60*60*1000;

		//per-tick change of each stat, one tick every sleepInterval
		hungerRate = 1000000 / ((dayMillis + dayMillis / 2) / sleepInterval);
		// Each rate spreads the full 1,000,000 over a span of ticks. At 20,000 ms a day is 4,320
		// ticks, so hunger fills in 1.5 days at 154 per tick, happiness drains in 2 days at 115,
		// strength and naughtiness in 3 days at 77, and health in 14 days at 16; integer division
		// drops the remainders.
		happinessDecay = 1000000 / (dayMillis * 2 / sleepInterval);
		strengthDecay = 1000000 / (dayMillis * 3 / sleepInterval);
		naughtinessRate = 1000000 / (dayMillis * 3 / sleepInterval);
		healthDecay = 1000000 / ((dayMillis * 14) / sleepInterval);

		//clear item counts
		for (int i = 0; i < itemCounts.length; i++) {
			itemCounts[i] = 0;
		}
	}

	/**
	 * One live tick; passing 1 selects the branch of simulate that reads the current clock.
	 */
	private void updateStats() {
        simulate(1, 0);
	}
	
	/**
	 * With more than one tick, replays them from lastTime, advancing a local hour, minute and
	 * second clock by sleepInterval seconds per tick so night rates fall on the right ticks.
	 * Otherwise it applies one tick at the current hour. Clamping and the state update run once at
	 * the end.
	 */
	private void simulate(int ticks, long lastTime) {
		if (resources.debugLog) {
			resources.log("Pet.simulate(" + ticks + ")", false);
		}

		Calendar cal = Calendar.getInstance();

		if (ticks > 1) {
			cal.setTime(new Date(lastTime));

			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int min = cal.get(Calendar.MINUTE);
			int sec = cal.get(Calendar.SECOND);

			boolean spotty = false;
			int spottyThreshold = 100000;
			
			// Clock step per tick in whole seconds; 20,000 ms gives 20, and the single carry
			// checks below assume the step stays under 60.
			int speed = (sleepInterval / 1000);

			for (int i = 0; i < ticks; i++) {
				sec += speed;
				if (sec >= 60) {
					sec -= 60;
					min++;
				}
				if (min >= 60) {
					min -= 60;
					hour++;
				}
				if (hour >= 24) {
					hour = 0;
				}
				
				// Night runs from 20:00 to 07:59; hunger rises at half rate and the other stats
				// fall at a quarter rate.
				if (hour >= 20 || hour < 8) {
					hunger += (hungerRate / 2);
					happiness -= (happinessDecay / 4);
					strength -= (strengthDecay / 4);
					naughtiness -= (naughtinessRate / 4);
				} else {
					hunger += hungerRate;
					happiness -= happinessDecay;
					strength -= strengthDecay;
					naughtiness -= naughtinessRate;
				}

				// Once the neglect condition is met during replay the flag stays set, so health
				// keeps falling on every later tick even if the stats no longer meet it.
				if (!spotty &&
						hunger > spottyThreshold * 8 &&
						strength < spottyThreshold * 3 &&
						naughtiness < spottyThreshold * 3 &&
						happiness < spottyThreshold * 3) {
					spotty = true;
				}

				if (spotty) {
					health -= healthDecay;
				}
			}

		} else {
			// Live ticks use night rates only when the state is not naughty, and at night
			// happiness falls by a third rather than a quarter.
			if (state != STATE_NAUGHTY && (cal.get(Calendar.HOUR_OF_DAY) >= 20 || cal.get(Calendar.HOUR_OF_DAY) < 8)) {
				hunger += (hungerRate / 2);
				happiness -= (happinessDecay / 3);
				strength -= (strengthDecay / 4);
				naughtiness -= (naughtinessRate / 4);
			} else {
				hunger += hungerRate;
				happiness -= happinessDecay;
				strength -= strengthDecay;
				naughtiness -= naughtinessRate;
			}

			// Health falls only on ticks where hunger is high and strength, naughtiness and
			// happiness are all low.
			if (hunger > 800000 &&
					strength < 300000 &&
					naughtiness < 300000 &&
					happiness < 300000) {
				health -= healthDecay;
			}
		}

		//make sure we stay within bounds
		if (hunger > 1000000) {
			hunger = 1000000;
		}
		if (happiness < 0) {
			happiness = 0;
		}
		if (strength < 0) {
			strength = 0;
		}
		if (naughtiness < 0) {
			naughtiness = 0;
		}
		if (health < 0) {
			health = 0;
		}

		//set the state based on stats
		updateState();
	}
	
	/**
	 * Recomputes the state from scratch on every call, with later checks overriding earlier ones:
	 * a stat condition in priority order, then night sleep unless naughty, then sleep when health
	 * is below 200,000, then egg or hatched before the first feeding. For example, hunger at
	 * 700,000 at 22:00 gives hungry, then sleeping.
	 */
	private void updateState() {
		Calendar cal = Calendar.getInstance();

		state = STATE_HAPPY;

		//get the state in order of priority
		if (hunger >= 500000) {
			state = STATE_HUNGRY;
		} else if (strength <= 400000) {
			state = STATE_WEAK;
		} else if (naughtiness <= 400000) {
			state = STATE_NAUGHTY;
		} else if (happiness <= 500000) {
			state = STATE_SAD;
		}

		//if they're tired, sleep
		if (state != STATE_NAUGHTY && (cal.get(Calendar.HOUR_OF_DAY) >= 20 || cal.get(Calendar.HOUR_OF_DAY) < 8)) {
			state = STATE_SLEEPING;
		}

		//set them to unconscious if they are too sick
		if (health < 200000) {
			state = STATE_SLEEPING;
		}

		// Hatched needs both the hatch time reached and a gender chosen; otherwise the state stays
		// egg.
		if (!hadFirstFeeding && hunger >= 600000) {
			if (isHatched() && gender != -1) {
				state = STATE_HATCHED;
			} else {
				state = STATE_EGG;
			}
		}

		// When the flag is set, a name equal to a state word forces that state over everything
		// above.
		if (nameSetsState) {
			if (name.equals("happy")) {
				state = STATE_HAPPY;
			} else if (name.equals("sad")) {
				state = STATE_SAD;
			} else if (name.equals("hungry")) {
				state = STATE_HUNGRY;
			} else if (name.equals("naughty")) {
				state = STATE_NAUGHTY;
			} else if (name.equals("weak")) {
				state = STATE_WEAK;
			} else if (name.equals("sleep")) {
				state = STATE_SLEEPING;
			}
		}
	}

	/**
	 * Clears the thread reference so the old loop ends, restores the starting values with a 20
	 * second hatch delay, saves so the stored record is replaced, then starts a new thread.
	 */
	public final void reset() {
		stop();

		System.out.println("Resetting pet.");

		state = STATE_EGG;
		name = "";
		age = 0;
		weight = 0;
		gender = -1;
		happiness = 1000000;
		hunger = 600000;
		naughtiness = 800000;
		strength = 600000;
		health = 1000000;
		money = 0;

		hadFirstFeeding = false;
		
		wasPaused = false;
		bornTime = System.currentTimeMillis();
		hatchTime = bornTime + 20000;
		lastSimTime = 0;

		//clear item counts
		for (int i = 0; i < itemCounts.length; i++) {
			itemCounts[i] = 0;
		}

		save();

		start();
	}

	/**
	 * Each unit of value lowers hunger by 4,000 and raises happiness by 1,000, and raises strength
	 * by 1,000 per whole three units; value 10 gives -40,000, +10,000 and +3,000.
	 */
	public final void feed(int value) {
		hunger -= value * 4 * 1000;
		if (hunger < 0) {
			hunger = 0;
		}
		
		happiness += value * 1000;
		if (happiness > 1000000) {
			happiness = 1000000;
		}

		strength += (value / 3) * 1000;
		if (strength > 1000000) {
			strength = 1000000;
		}
		
		hadFirstFeeding = true;
		
		updateState();
	}

	/**
	 * Integer division means values under 3 leave strength and hunger unchanged; value 30 gives
	 * happiness +60,000, naughtiness +30,000, and strength and hunger +10,000 each.
	 */
	public final void play(int value) {
		happiness += value * 2 * 1000;
		if (happiness > 1000000) {
			happiness = 1000000;
		}

		naughtiness += value * 1 * 1000;
		if (naughtiness > 1000000) {
			naughtiness = 1000000;
		}

		strength += (value / 3) * 1000;
		if (strength > 1000000) {
			strength = 1000000;
		}

		hunger += (value / 3) * 1000;
		if (hunger > 1000000) {
			hunger = 1000000;
		}

		updateState();
	}

	public final void exercise(int value) {
		strength += value * 1000;
		if (strength > 1000000) {
			strength = 1000000;
		}

		naughtiness += (value / 2) * 1000;
		if (naughtiness > 1000000) {
			naughtiness = 1000000;
		}

		hunger += (value / 2) * 1000;
		if (hunger > 1000000) {
			hunger = 1000000;
		}

		updateState();
	}

	/**
	 * Raising naughtiness moves away from the naughty state, which updateState sets at 400,000 or
	 * below.
	 */
	public final void discipline(int value) {
		naughtiness += value * 2 * 1000;
		if (naughtiness > 1000000) {
			naughtiness = 1000000;
		}

		happiness -= value * 1000;
		if (happiness < 0) {
			happiness = 0;
		}

		strength -= (value / 2) * 1000;
		if (strength < 0) {
			strength = 0;
		}

		updateState();
	}

	/**
	 * A specific name also sets money to 50,000 and every stat except health to its worst value;
	 * the state is not recomputed until the next tick or action.
	 */
	public final void setName(String name) {
		this.name = name;

		if (name.equals("badbabu")) {
			money = 50000;
			happiness = 0;
			hunger = 1000000;
			strength = 0;
			naughtiness = 0;
		}
	}

	/**
	 * Sets the state directly without calling updateState; the next tick or action recomputes it.
	 */
	public final void setGender(int gen) {
		gender = gen;
		state = STATE_HATCHED;
	}

	/**
	 * Measures from hatchTime to now; 90,061 seconds gives 1d 1h 1m.
	 */
	public final String getAgeText() {
        if (!isHatched()) {
            return "Not born yet";
        }

		long difference = (System.currentTimeMillis() - hatchTime) / 1000;
		long dayCount = difference / (24 * 60 * 60);
		long hours = (difference - dayCount * (24 * 60 * 60)) / (60 * 60);
		long minutes = (difference - dayCount * (24 * 60 * 60) - hours * (60 * 60)) / 60;

		return dayCount + "d " + hours + "h " + minutes + "m";
	}

	/* Scaling to an arbitrary scale */

	public final int scaleHunger(int scale) {
		// Maps a stat onto 0..scale, so hunger 600,000 at scale 100 gives 60. The product is int
		// arithmetic, so it stays exact only while scale is at most 2,147.
		return hunger * scale / 1000000;
	}

	public final int scaleHappiness(int scale) {
		return happiness * scale / 1000000;
	}

	public final int scaleStrength(int scale) {
		return strength * scale / 1000000;
	}

	public final int scaleNaughtiness(int scale) {
		return naughtiness * scale / 1000000;
	}

	public final int scaleHealth(int scale) {
		return health * scale / 1000000;
	}

	/**
	 * The item helpers take a percentage of the full scale: value 25 adds 250,000, capped at
	 * 1,000,000. Each helper then calls updateState.
	 */
	private void adjustHealth(int value) {
		health += (1000000 * value / 100);
		if (health > 1000000) {
			health = 1000000;
		}

		updateState();
	}

	/**
	 * Removes a percentage of the full scale from hunger, floored at 0.
	 */
	private void reduceHunger(int reduceValue) {
		hunger -= (1000000 * reduceValue / 100);
		if (hunger < 0) {
			hunger = 0;
		}

		updateState();
	}

	private void adjustStrength(int value) {
		strength += (1000000 * value / 100);
		if (strength > 1000000) {
			strength = 1000000;
		}

		updateState();
	}

	private void adjustNaughtiness(int value) {
		naughtiness += (1000000 * value / 100);
		if (naughtiness > 1000000) {
			naughtiness = 1000000;
		}

		updateState();
	}

	private void adjustHappiness(int value) {
		happiness += (1000000 * value / 100);
		if (happiness > 1000000) {
			happiness = 1000000;
		}

		updateState();
	}

	/**
	 * Based on the last tick time, so hatching is only noticed at the next tick; the result is
	 * negative once hatched.
	 */
	public final int getSecondsUntilHatch() {
		return (int)((hatchTime - lastSimTime) / 1000);
	}

	public final boolean isHatched() {
		if (lastSimTime >= hatchTime) {
			return true;
		}

		return false;
	}

	/**
	 * Stores the pause flag so the next load shifts the timestamps past the gap instead of
	 * replaying it.
	 */
	public final void pause() {
		wasPaused = true;

		save();
		stop();
	}

	public final void addMoney(int value) {
		money += value;
	}

	/**
	 * Deducts the price and adds one to the count at shop list position itemIndex, which must be
	 * below 40.
	 */
	public final void buyItem(int itemIndex, int price) {
		money -= price;
		itemCounts[itemIndex]++;
	}

	public final int getItemCount(int index) {
		return itemCounts[index];
	}

	/**
	 * Matches names regardless of case and surrounding whitespace, among owned items only; returns
	 * 0 if none is owned.
	 */
	public final int getItemCountByName(String itemName) {
		for (int i = 0; i < itemCounts.length; i++) {
			if (itemCounts[i] > 0) {
				ShopItem item = (ShopItem)resources.shopItems.elementAt(i);
				if (item.name.toLowerCase().trim().equals(
						itemName.toLowerCase().trim())) {
					return itemCounts[i];
				}
			}
		}

		return 0;
	}

	/**
	 * The owned index counts only item types with a nonzero count: counts 0, 2, 0, 1 make owned
	 * index 1 the item at position 3. Returns null when the index is out of range.
	 */
	public final ShopItem getOwnedItem(int itemIndex) {
		//find the ith item
		int itemSlot = 0;

		for (int i = 0; i < itemCounts.length; i++) {
			if (itemCounts[i] > 0) {
				itemSlot++;
				//found the right one?
				if (itemSlot - 1 == itemIndex) {
					return (ShopItem)resources.shopItems.elementAt(i);
				}
			}
		}

		return null;
	}

	/**
	 * Same walk as getOwnedItem but returns the array position; returns 0 when the index is out of
	 * range.
	 */
	public final int getOwnedItemSlot(int itemIndex) {
		int itemSlot = 0;
		for (int i = 0; i < itemCounts.length; i++) {
			if (itemCounts[i] > 0) {
				//found the right one?
				itemSlot++;
				if (itemSlot - 1 == itemIndex) {
					return i;
				}
			}
		}

		return 0;
	}

	public final int countOwnedItemTypes() {
		//return the number of different types of owned items
		int types = 0;

		for (int i = 0; i < itemCounts.length; i++) {
			if (itemCounts[i] > 0) {
				types++;
			}
		}

		return types;
	}

	/**
	 * Consumes one item only when it is flagged hasMultiple, applying its effects as percentages;
	 * returns the count left at that position.
	 */
	public final int useOwnedItem(int inventoryIndex) {
		ShopItem item = getOwnedItem(inventoryIndex);
		int invSlot = getOwnedItemSlot(inventoryIndex);

		if (itemCounts[invSlot] > 0 && item.hasMultiple) {
			itemCounts[invSlot]--;

			//apply its benefits
			adjustHealth(item.health);
			adjustStrength(item.strength);
			adjustNaughtiness(item.naughtiness);
			adjustHappiness(item.happiness);
			reduceHunger(item.hunger);
		}

		updateState();

		return itemCounts[invSlot];
	}

	/**
	 * Creates a thread only when none is recorded; stop clears the reference, so calling start
	 * after stop makes a new thread.
	 */
	public final void start() {
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	public final void stop() {
		thread = null;
	}

	/**
	 * Loops only while this thread is still the recorded one, so after stop or a later start the
	 * old loop ends after its current sleep. lastSimTime is set before the tick so the hatch check
	 * in updateState sees the new time.
	 */
	public final void run() {
		try {
			Thread current = Thread.currentThread();
			while (thread == current) {
				if (!paused) {
					lastSimTime = System.currentTimeMillis();
					updateStats();
					if (resources.gcOnTick) {
						System.gc();
					}
				}

				try {
					Thread.sleep(sleepInterval);
				} catch (InterruptedException e) {}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The field order here defines the record layout and must match deserialize exactly; write
	 * errors are ignored and whatever was written is returned.
	 */
	private byte[] serialize() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try {
			dos.writeUTF(name);
			dos.writeInt(age);
			dos.writeInt(gender);
			dos.writeInt(weight);
			dos.writeInt(happiness);
			dos.writeInt(hunger);
			dos.writeInt(naughtiness);
			dos.writeInt(strength);
			dos.writeInt(health);
			dos.writeLong(bornTime);
			dos.writeLong(lastSimTime);
			dos.writeLong(hatchTime);
			dos.writeBoolean(wasPaused);
			dos.writeBoolean(hadFirstFeeding);
			dos.writeInt(money);

			for (int i = 0; i < 40; i++) {
				dos.writeInt(itemCounts[i]);
			}
		} catch (Exception e) {
		}

		return baos.toByteArray();
	}

	/**
	 * Reads fields in serialize order. A read failure stops reading, so fields read before it keep
	 * their new values and the rest stay unchanged. Afterwards it removes paused time and replays
	 * missed ticks.
	 */
	private void deserialize(byte[] pack) {
		if (pack == null) {
			return;
		}

		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(pack));

		try {
			name = dis.readUTF();
			age = dis.readInt();
			gender = dis.readInt();
			weight = dis.readInt();
			happiness = dis.readInt();
			hunger = dis.readInt();
			naughtiness = dis.readInt();
			strength = dis.readInt();
			health = dis.readInt();
			bornTime = dis.readLong();
			lastSimTime = dis.readLong();
			hatchTime = dis.readLong();
			wasPaused = dis.readBoolean();
			hadFirstFeeding = dis.readBoolean();
			money = dis.readInt();

			itemCounts = new int[40];

			for (int i = 0; i < 40; i++) {
				itemCounts[i] = dis.readInt();
			}
		} catch (Exception e) {
		}

		if (resources.debugLog) {
			resources.log(toString(), false);
		}

		// Shifting all timestamps by the time since the last tick hides the paused span from the
		// catch-up below.
		if (wasPaused) {
			//add pause duration
			long diff = System.currentTimeMillis() - lastSimTime;

			bornTime += diff;
			lastSimTime += diff;
			hatchTime += diff;

			wasPaused = false;
		}

		if (gender != -1) {
			//get difference
			long diff = System.currentTimeMillis() - lastSimTime;
			// An hour away at 20,000 ms replays 180 ticks from the old tick time; less than one
			// tick replays nothing.
			if (diff >= sleepInterval) {
				//accelerate
				simulate((int)(diff / sleepInterval), lastSimTime);
			} else if (diff < 0) {
				// A clock that went backwards restarts the birth time and makes hatching
				// immediate.
				System.out.println("time mismatch!!");
				bornTime = System.currentTimeMillis();
				hatchTime = bornTime;
			}
		}

		// Sets the tick time to now so the next live tick does not replay the same span again.
		lastSimTime = System.currentTimeMillis();
	}

	/**
	 * Reads the record store only when it exists, otherwise keeping the constructor or reset
	 * values; errors are printed, not thrown.
	 */
	public final void load() {
		if (resources.debugLog) {
			resources.log("Pet.load()", false);
		}

		//Get the pet data
		try {
			//read our data from persistent storage
			if (RecordStoreUtil.hasRecordStore("simdata")) {
				deserialize(RecordStoreUtil.loadBytes("simdata"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes under the same store name that load reads.
	 */
	public final void save() {
		if (resources.debugLog) {
			resources.log("Pet.save()", false);
		}
		
		//save data
		try {
			RecordStoreUtil.saveBytes(serialize(), "simdata");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final String toString() {
		String dump = "";
		dump += "Name: " + name + "\n";
		dump += "Age: " + age + "\n";
		dump += "Gender: " + gender + "\n";
		dump += "Weight: " + weight + "\n";
		dump += "Happiness: " + happiness + "\n";
		dump += "Hunger: " + hunger + "\n";
		dump += "Strength: " + strength + "\n";
		dump += "Health: " + health + "\n";
		dump += "Born @ " + bornTime + "\n";
		dump += "Hatched @ " + hatchTime + "\n";
		dump += "Last Sim @ " + lastSimTime + "\n";
		dump += "HadFirstFeeding: " + hadFirstFeeding + "\n";
		dump += "Money: " + money;
		return dump;
	}

	public final boolean isGenderChosen() {
		if (gender == -1) {
			return false;
		}

		return true;
	}

}
