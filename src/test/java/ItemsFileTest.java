import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ItemsFileTest {

	private static ResourceLibrary resources;

	@BeforeClass
	public static void phone() throws Exception {
		Phone.start();
		resources = new ResourceLibrary();
		resources.loadResources();
	}

	@Test
	public void theItemsFileGivesEachItemItsPriceKindAndEffects() {
		String[] names = {"cat shampoo", "skateboard", "skateboard oil", "toy mouse", "vegetable pie", "running shoes", "mouse trap"};
		assertEquals(names.length, resources.shopItems.size());
		for (int i = 0; i < names.length; i++) {
			ShopItem item = (ShopItem) resources.shopItems.elementAt(i);
			assertEquals(names[i], item.name);
			assertTrue(item.description.length() > 0);
			assertTrue(item.price > 0);
			Image image = ResourceLibrary.loadImage("/shop/item" + i + ".png");
			assertNotNull(image);
		}
		ShopItem pie = (ShopItem) resources.shopItems.elementAt(4);
		assertEquals(80, pie.price);
		assertTrue(pie.hasMultiple);
		assertEquals(5, pie.health);
		assertEquals(0, pie.strength);
		assertEquals(0, pie.naughtiness);
		assertEquals(5, pie.happiness);
		assertEquals(40, pie.hunger);
		assertFalse(((ShopItem) resources.shopItems.elementAt(1)).hasMultiple);
	}
}
