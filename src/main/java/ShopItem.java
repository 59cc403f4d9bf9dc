/**
 * An item sold in the shop, as read from /shop/items.txt.
 * A "multiple" item is a consumable: it is kept in the suitcase, used from
 * there and can be bought again. A single item is sold out once owned.
 */
public final class ShopItem
{
	public String name;
	public String description;
	public int price;
	public boolean hasMultiple;

	// effects applied by Pet.useOwnedItem
	public int health;
	public int strength;
	public int naughtiness;
	public int happiness;
	public int hunger;

	public ShopItem(String name, String description, int price, boolean hasMultiple)
	{
		this.name = name;
		this.description = description;
		this.price = price;
		this.hasMultiple = hasMultiple;
	}

	public final void setEffects(int health, int strength, int naughtiness, int happiness, int hunger)
	{
		this.health = health;
		this.strength = strength;
		this.naughtiness = naughtiness;
		this.happiness = happiness;
		this.hunger = hunger;
	}
}
