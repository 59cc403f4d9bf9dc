import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RecordStoreUtilTest {

	@BeforeClass
	public static void phone() throws Exception {
		Phone.start();
	}

	@Test
	public void savingAgainReplacesTheRecord() throws Exception {
		assertFalse(RecordStoreUtil.hasRecordStore("test"));
		RecordStoreUtil.saveBytes(new byte[] {1, 2, 3}, "test");
		RecordStoreUtil.saveBytes(new byte[] {4, 5}, "test");
		assertTrue(RecordStoreUtil.hasRecordStore("test"));
		assertArrayEquals(new byte[] {4, 5}, RecordStoreUtil.loadBytes("test"));
	}

	@Test
	public void stringsAndLongsComeBackAsSaved() throws Exception {
		RecordStoreUtil.saveUtf("07889123456", "number");
		assertEquals("07889123456", RecordStoreUtil.readUtf(RecordStoreUtil.loadBytes("number")));
		RecordStoreUtil.saveLong(-1234567890123L, "long");
		assertEquals(-1234567890123L, RecordStoreUtil.readLong(RecordStoreUtil.loadBytes("long")));
		assertEquals("", RecordStoreUtil.readUtf(null));
		assertEquals(0, RecordStoreUtil.readLong(null));
	}
}
