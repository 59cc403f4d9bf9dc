/*
 * Shops with 600 money. The 400 skateboard is bought, after which it shows as sold out and refuses
 * a second purchase. Oil costing more than the 200 left is refused, and then the 100 toy mouse is
 * bought twice, down to 0.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ShopTest {

	/**
	 * Shop item indices, used both as the shop's selectedIndex and as keys for getItemCount.
	 */
	private static final int SKATEBOARD = 1, SKATEBOARD_OIL = 2, TOY_MOUSE = 3;

	@Test
	public void buyingTakesThePriceAndSellsOutSingleItems() throws Exception {
		Phone.startHappyPet(600);
		Pet pet = Phone.pet();
		ShopCanvas shop = Phone.open(6, ShopCanvas.class);

		// the skateboard, 400: Buy, Yes, OK
		Phone.press(Phone.RIGHT, Phone.SOFT_RIGHT);
		assertTrue(Phone.is(shop, "confirming"));
		Phone.press(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
		assertEquals(200, pet.money);
		assertEquals(1, pet.getItemCount(SKATEBOARD));
		// The pixel at 40,85 turning 0xcc3333 is taken as the sold-out mark on the skateboard.
		Phone.until(() -> Phone.pixel(40, 85) == 0xcc3333, 2000, "sold out");
		Phone.press(Phone.SOFT_RIGHT);
		assertFalse("a single item is sold out once owned", Phone.is(shop, "confirming"));

		// the oil costs more than is left
		Phone.press(Phone.RIGHT, Phone.SOFT_RIGHT);
		assertEquals(SKATEBOARD_OIL, Phone.getInt(shop, "selectedIndex"));
		assertFalse(Phone.is(shop, "confirming"));

		// a toy mouse, 100, can be bought again
		Phone.press(Phone.RIGHT, Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
		assertEquals(100, pet.money);
		Phone.press(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
		assertEquals(0, pet.money);
		assertEquals(2, pet.getItemCount(TOY_MOUSE));
	}
}
