/*
 * Checks the outline font's wrapping: lines fit the width, no words are lost, blank lines are kept
 * and an overlong word is hyphenated. The font is loaded once, after Phone.start, for all the
 * tests.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BitmapFontTest {

	private static BitmapFont font;

	@BeforeClass
	public static void phone() throws Exception {
		Phone.start();
		font = new BitmapFont("/fonts/pxlhgr_outline");
	}

	@Test
	public void wrappedLinesFitTheWidthAndKeepTheWords() {
		String text = "Kitty the Kitten is the natural evolution in mobile pets, your actions have a direct affect on your pet.";
		String[] lines = BitmapFont.splitToArray("\n", font.wrapText(text, 130));
		StringBuffer words = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			// The check here is strictly narrower than 130, while the hyphenation test allows a
			// line equal to its width.
			assertTrue(lines[i], font.measureWidth(lines[i]) < 130);
			words.append(i == 0 ? "" : " ").append(lines[i]);
		}
		assertTrue(lines.length > 3);
		// Rejoining with single spaces gives back the text, so lines break only at spaces and the
		// breaking space is dropped.
		assertEquals(text, words.toString());
	}

	@Test
	public void blankLinesAreKept() {
		assertArrayEquals(new String[] {"Hello", "", "Press Any Key"},
				BitmapFont.splitToArray("\n", font.wrapText("Hello\n\nPress Any Key", 130)));
	}

	@Test
	public void aWordWiderThanTheLineIsHyphenated() {
		String[] lines = BitmapFont.splitToArray("\n", font.wrapText("A Supercalifragilisticexpialidocious day", 60));
		assertTrue(lines.length > 3);
		assertEquals("A", lines[0]);
		StringBuffer word = new StringBuffer();
		for (int i = 1; i < lines.length; i++) {
			boolean broken = i < lines.length - 1;
			assertTrue(lines[i], font.measureWidth(lines[i]) <= 60);
			// Every piece but the last ends in a hyphen, and removing those hyphens gives the word
			// back.
			assertEquals(lines[i], broken, lines[i].endsWith("-"));
			word.append(broken ? lines[i].substring(0, lines[i].length() - 1) : lines[i]);
		}
		// the word's last piece leaves room for the next word
		assertEquals("Supercalifragilisticexpialidocious day", word.toString());
	}
}
