/*
 * Renders text from a single glyph-sheet image whose per-character widths come from a companion
 * .dat resource. The constructor loads the image, derives the row height from it, parses the .dat
 * lines into width and x-offset tables, and applies any '$' settings found along the way. drawText
 * and measureChars share one character-to-table mapping, so drawn and measured widths agree.
 * wrapText and hyphenate use those widths to insert line breaks before drawing. splitString serves
 * both the .dat parser and the wrapper.
 */
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    /**
     * Pixel width of each glyph, indexed by character minus 'A'. The matching offsets array holds
     * each glyph's x position in its image row, so width and offset together select one cell.
     */
    private int[] upperWidths;
    private int[] upperOffsets;
    private int[] lowerWidths;
    private int[] lowerOffsets;
    /**
     * Seventeen entries cover codes 48 to 64: the digits plus the seven characters that follow
     * them.
     */
    private int[] digitWidths;
    private int[] digitOffsets;
    /**
     * Symbol slots: 0–14 hold codes 33–47, 15–20 hold 91–96, 21–24 hold 123–126, and 25 holds code
     * 163.
     */
    private int[] symbolWidths;
    private int[] symbolOffsets;
    private Image image;
    /**
     * Advance for a space. No setting changes it, and a space never draws a glyph.
     */
    private int spaceWidth = 4;
    /**
     * Gap added after every glyph on screen, set by the font_spacing setting.
     */
    private int charSpacing = 1;
    /**
     * Gap between neighbouring glyphs inside the image row. It is set by png_character_spacing and
     * used only while offsets are built.
     */
    private int pngCharSpacing = 1;
    /**
     * clipY, clipWidth and clipHeight form the fixed window that drawText tests each glyph against
     * before drawing; they are not read from the Graphics clip.
     */
    private int clipY = 0;
    private int clipWidth = 1000;
    private int clipHeight = 1000;

    /**
     * Gates progress messages and width-count warnings. Malformed settings and unmapped characters
     * are reported regardless.
     */
    private boolean verbose = false;

    /**
     * Height of one glyph row, derived from the image in loadFont. It stays 0 if the image fails
     * to load.
     */
    public int lineHeight;

    /**
     * Loads a font from the specified resource.
     *
     * @param filePrefix resource path of the font, without the .png/.dat extension
     */
    public BitmapFont(String filePrefix) {
        // A leading slash makes the name absolute from the resource root, so lookups don't resolve
        // against this class's package.
        String imgFileName = filePrefix + ".png";
        if (!imgFileName.startsWith("/"))
            imgFileName = "/" + imgFileName;
        String datFileName = filePrefix + ".dat";
        if (!datFileName.startsWith("/"))
            datFileName = "/" + datFileName;
        loadFont(imgFileName, datFileName);
    }

    /**
     * The image must load first, since lineHeight comes from its height before the widths are
     * parsed. A load failure returns early and leaves every width and offset array null.
     */
    private void loadFont(String imgFileName, String datFileName) {
        if (verbose) 
            System.out.println("Loading font " + imgFileName + " ...");
        try {
            image = Image.createImage(imgFileName);
        } catch (Exception e) {
            System.out.println("Unable to load font resource: " + imgFileName);
            return;
        }
        // The image holds four rows (uppercase, lowercase, digits, symbols), each lineHeight tall
        // with a 1-pixel gap between them, so height = 4 * lineHeight + 3. For example, a 63-pixel
        // image gives (63 - 3) >> 2 = 15.
        lineHeight = (image.getHeight() - 3) >> 2;
        String str = readResourceText(datFileName);
        // The .dat must hold four width lines; stepping past the last line makes elementAt throw.
        Vector linesVector = splitString("\n", str);
        // Blank lines, '#' comments and '$' settings are skipped before each width line, and
        // settings are applied as they are met. Settings placed after the symbol line are never
        // read.
        int idx = 0;
        while (((String) linesVector.elementAt(idx)).length() == 0
               || ((String) linesVector.elementAt(idx)).startsWith("#")
               || ((String) linesVector.elementAt(idx)).startsWith("$")) {
            if (((String) linesVector.elementAt(idx)).startsWith("$")) {
                applySetting((String) linesVector.elementAt(idx));
            }
            idx++;
        }
        // First width line: uppercase A to Z, comma separated.
        Vector uppercaseVector = splitString(",", (String) linesVector
                                             .elementAt(idx++));
        while (((String) linesVector.elementAt(idx)).length() == 0
               || ((String) linesVector.elementAt(idx)).startsWith("#")
               || ((String) linesVector.elementAt(idx)).startsWith("$")) {
            if (((String) linesVector.elementAt(idx)).startsWith("$")) {
                applySetting((String) linesVector.elementAt(idx));
            }
            idx++;
        }
        Vector lowercaseVector = splitString(",", (String) linesVector
                                             .elementAt(idx++));
        while (((String) linesVector.elementAt(idx)).length() == 0
               || ((String) linesVector.elementAt(idx)).startsWith("#")
               || ((String) linesVector.elementAt(idx)).startsWith("$")) {
            if (((String) linesVector.elementAt(idx)).startsWith("$")) {
                applySetting((String) linesVector.elementAt(idx));
            }
            idx++;
        }
        Vector decimalVector = splitString(",", (String) linesVector
                                           .elementAt(idx++));
        while (((String) linesVector.elementAt(idx)).length() == 0
               || ((String) linesVector.elementAt(idx)).startsWith("#")
               || ((String) linesVector.elementAt(idx)).startsWith("$")) {
            if (((String) linesVector.elementAt(idx)).startsWith("$")) {
                applySetting((String) linesVector.elementAt(idx));
            }
            idx++;
        }
        // idx is not advanced here because the symbol line is the last one read.
        Vector symbolVector = splitString(",", (String) linesVector
                                          .elementAt(idx));
        
        // Initialize arrays
        upperWidths = new int[26];
        upperOffsets = new int[26];
        lowerWidths = new int[26];
        lowerOffsets = new int[26];
        digitWidths = new int[17];
        digitOffsets = new int[17];
        symbolWidths = new int[26];
        symbolOffsets = new int[26];
        // Every slot starts at 0, so any glyph the .dat omits keeps width 0 and offset 0.
        for (int i = 0; i < upperWidths.length; i++)
            upperWidths[i] = upperOffsets[i] = 0;
        for (int i = 0; i < lowerWidths.length; i++)
            lowerWidths[i] = lowerOffsets[i] = 0;
        for (int i = 0; i < digitWidths.length; i++)
            digitWidths[i] = digitOffsets[i] = 0;
        for (int i = 0; i < symbolWidths.length; i++)
            symbolWidths[i] = symbolOffsets[i] = 0;
        
        // Create array of uppercase letter character concatenated x-offsets
        Enumeration uppercaseElements = uppercaseVector.elements();
        // Offsets are built only after all settings are read, so every row uses the last
        // pngCharSpacing value seen. Example: widths 5, 6, 4 with spacing 1 give offsets 0, 6, 13.
        int tallyOffset = 0;
        int uppercaseIdx = 0;
        while (uppercaseElements.hasMoreElements()) {
            // Widths beyond the 26th are dropped by the break. Each width must be a plain integer,
            // since parseInt throws on anything else, including surrounding spaces.
            if (uppercaseIdx < upperWidths.length) {
                upperWidths[uppercaseIdx] = Integer
                        .parseInt((String) uppercaseElements.nextElement());
                upperOffsets[uppercaseIdx] = tallyOffset;
                tallyOffset += (upperWidths[uppercaseIdx++] + pngCharSpacing);
            } else {
                if (verbose)
                    System.out.println("Warning: Too many character widths " +
                                       "defined for uppercase characters");
                break;
            }
        }
        // Fewer widths than slots leaves the rest at width 0; such glyphs draw nothing and advance
        // only by charSpacing.
        if (uppercaseIdx < upperWidths.length)
            if (verbose)
                System.out.println("Warning: Missing "
                                   + (upperWidths.length - uppercaseIdx)
                                   + " character definitions for "
                                   + "uppercase characters");
        
        // Create array of lowercase letter character concatenated x-offsets
        Enumeration lowercaseElements = lowercaseVector.elements();
        int lowercaseIdx = 0;
        tallyOffset = 0;
        while (lowercaseElements.hasMoreElements()) {
            if (lowercaseIdx < lowerWidths.length) {
                lowerWidths[lowercaseIdx] = Integer
                        .parseInt((String) lowercaseElements.nextElement());
                lowerOffsets[lowercaseIdx] = tallyOffset;
                tallyOffset
                        += (lowerWidths[lowercaseIdx++] + pngCharSpacing);
            } else {
                if (verbose)
                    System.out.println("Warning: Too many character widths " +
                                       "defined for lowercase characters");
                break;
            }
        }
        if (lowercaseIdx < lowerWidths.length)
            if (verbose)
                System.out.println("Warning: Missing "
                                   + (lowerWidths.length - lowercaseIdx)
                                   + " character definitions for "
                                   + "lowercase characters");
        
        // Create array of number character concatenated x-offsets
        Enumeration decimalElements = decimalVector.elements();
        // Digit row, 17 slots, built the same way with its own running offset.
        int decimalIdx = 0;
        tallyOffset = 0;
        while (decimalElements.hasMoreElements()) {
            if (decimalIdx < digitWidths.length) {
                digitWidths[decimalIdx] = Integer
                        .parseInt((String) decimalElements.nextElement());
                digitOffsets[decimalIdx] = tallyOffset;
                tallyOffset += (digitWidths[decimalIdx++] + pngCharSpacing);
            } else {
                if (verbose)
                    System.out.println("Warning: Too many character widths " +
                                       "defined for number characters");
                break;
            }
        }
        if (decimalIdx < digitWidths.length)
            if (verbose)
                System.out.println("Warning: Missing "
                                   + (digitWidths.length - decimalIdx)
                                   + " character definitions for number "
                                   + "characters");
        
        // Create array of symbol character concatenated x-offsets
        Enumeration symbolElements = symbolVector.elements();
        // Symbol row, 26 slots, built the same way with its own running offset.
        int symbolIdx = 0;
        tallyOffset = 0;
        while (symbolElements.hasMoreElements()) {
            if (symbolIdx < symbolWidths.length) {
                symbolWidths[symbolIdx] = Integer
                        .parseInt((String) symbolElements.nextElement());
                symbolOffsets[symbolIdx] = tallyOffset;
                tallyOffset += (symbolWidths[symbolIdx++] + pngCharSpacing);
            } else {
                if (verbose)
                    System.out.println("Warning: Too many character widths " +
                                       "defined for symbol characters");
                break;
            }
        }
        if (symbolIdx < symbolWidths.length)
            if (verbose)
                System.out.println("Warning: Missing "
                                   + (symbolWidths.length - symbolIdx)
                                   + " character definitions for symbol "
                                   + "characters");
    }
    
    /**
     * Parses a '$key=value' line. Key and value are lowercased and trimmed, so '$ Font_Spacing =
     * 2' sets charSpacing to 2. Only png_character_spacing and font_spacing change state; baseline
     * and colour are only checked as integers, and other keys are ignored without a message.
     */
    private void applySetting(String setting) {
        String settingKey = null;
        String settingValue = null;
        if (verbose)
            System.out.println("Parsing setting " + setting);
        if (setting.startsWith("$")) {
            setting = setting.substring(1);
            int eqIndex = setting.indexOf("=");
            if (eqIndex >= 0) {
                settingKey = setting.substring(0, eqIndex).toLowerCase().trim();
                settingValue = setting.substring(eqIndex + 1).toLowerCase().trim();
                if (settingKey.equals("baseline")) {
                    try {
                        Integer.parseInt(settingValue);
                    } catch (NumberFormatException e) {
                        System.out.println("Warning: Illegal integer setting value $"
                                + setting);
                    }
                } else if (settingKey.equals("colour")) {
                    try {
                        Integer.parseInt(settingValue);
                    } catch (NumberFormatException e) {
                        System.out.println("Warning: Illegal integer setting value $"
                                + setting);
                    }
                } else if (settingKey.equals("png_character_spacing")) {
                    try {
                        // This affects offsets only because loadFont builds them after reading
                        // every setting.
                        pngCharSpacing = Integer.parseInt(settingValue);
                    } catch (NumberFormatException e) {
                        System.out.println("Warning: Illegal integer setting value $"
                                + setting);
                    }
                } else if (settingKey.equals("font_spacing")) {
                    try {
                        charSpacing = Integer.parseInt(settingValue);
                    } catch (NumberFormatException e) {
                        System.out.println("Warning: Illegal integer setting value $"
                                + setting);
                    }
                }
            } else {
                // A '$' line with no '=' is reported and otherwise ignored.
                System.out.println("Warning: Invalid setting $"
                        + setting);
            }
        }
    }

    /**
     * Draws the specified text at x,y without background and without wrapping.
     *
     * @param gr graphics context to draw on
     * @param text text to draw
     * @param x left edge
     * @param y top edge
     * @return number of lines drawn.
     */
    public final int draw(Graphics gr, String text, int x, int y) {
        return drawText(gr, text, x, y, -1, 0);
    }

    /**
     * Draws glyph by glyph. The text is first wrapped to width pixels when width > 0, and drawn
     * over a bgRGB background when bgRGB >= 0. Returns 1 plus the number of '\n' in the text as
     * drawn. Because wrapText ends every line with '\n', wrapped text counts one more than its
     * visible lines.
     */
    public final int drawText(Graphics gr, String text, int x, int y, int bgRGB, int width) {
        int lineCount = 1;
        if (width > 0) {
            text = wrapText(text, width);
        }
        // The caller's clip is saved because each glyph narrows it; it is restored after the loop.
        int clip_x = gr.getClipX();
        int clip_y = gr.getClipY();
        int clip_width = gr.getClipWidth();
        int clip_height = gr.getClipHeight();
        int offs = 0;
        char[] chars = text.toCharArray();
        if (bgRGB >= 0) { // fill a background behind the whole text
            // The fill spans the summed advance of every character, with newlines counting zero,
            // and is one lineHeight tall. width is reused here after any wrapping is already done.
            width = measureChars(chars);
            gr.setColor(bgRGB);
            gr.fillRect(x, y, width, lineHeight);
        }
        for (int i = 0; i < chars.length; i++) {
            int ascii = chars[i];
            boolean visible = false;
            // The pen is tested against the fixed clip fields, allowing glyphs that start up to 15
            // pixels left of 0. Hidden glyphs still advance offs, so later glyphs keep their
            // positions.
            if ((x + offs <= clipWidth) && (x + offs >= -15)) { //x
                if ((y >= clipY - lineHeight) && (y <= clipY + clipHeight)) {
                    visible = true;
                } else {
                    visible = false;
                }
            } else {
                visible = false;
            }
            // A newline moves down one row and back to x, and draws nothing.
            if (chars[i] == '\n') {
                // Advance to next line
                y += lineHeight;
                offs = 0;
                lineCount++;
            } else if (ascii == ' ') { // Skip over spaces
                offs += spaceWidth;
			} else if (ascii >= 33 && ascii <= 47) { // Scan symbol characters
                ascii -= 33;
                if (visible) {
                    // The clip is set to this glyph's cell. The whole image is then drawn shifted
                    // left by the glyph's offset and up to the symbol row at 3 * lineHeight + 3,
                    // so only this glyph shows through the clip.
                    gr.setClip(x + offs, y, symbolWidths[ascii], lineHeight);
                    gr.drawImage(image, x - symbolOffsets[ascii] + offs, y
                                 - lineHeight * 2 - lineHeight - 3, Graphics.TOP | Graphics.LEFT);
                }
                offs += (symbolWidths[ascii] + charSpacing);
            } else if (ascii >= 48 && ascii <= 64) { // Scan # characters
                ascii -= 48;
                if (visible) {
                    gr.setClip(x + offs, y, digitWidths[ascii], lineHeight);
                    gr.drawImage(image, x - digitOffsets[ascii] + offs, y
                                 - lineHeight * 2 - 2, Graphics.TOP | Graphics.LEFT);
                }
                offs += (digitWidths[ascii] + charSpacing);
            } else if (ascii >= 65 && ascii <= 90) { // Scan uppercase
                ascii -= 65;
                if (visible) {
                    gr.setClip(x + offs, y, upperWidths[ascii], lineHeight);
                    gr.drawImage(image, x - upperOffsets[ascii] + offs, y, Graphics.TOP | Graphics.LEFT);
                }
                offs += (upperWidths[ascii] + charSpacing);
            } else if (ascii >= 91 && ascii <= 96) { // Scan symbol characters
                ascii -= 91;
                ascii += 15;
                if (visible) {
                    gr.setClip(x + offs, y, symbolWidths[ascii], lineHeight);
                    gr.drawImage(image, x - symbolOffsets[ascii] + offs, y
                                 - lineHeight * 2 - lineHeight - 3, Graphics.TOP | Graphics.LEFT);
                }
                offs += (symbolWidths[ascii] + charSpacing);
            } else if (ascii >= 97 && ascii <= 122) { // Scan lower case
                ascii -= 97;
                if (visible) {
                    gr.setClip(x + offs, y, lowerWidths[ascii], lineHeight);
                    gr.drawImage(image, x - lowerOffsets[ascii] + offs, y
                                 - lineHeight - 1, Graphics.TOP | Graphics.LEFT);
                }
                offs += (lowerWidths[ascii] + charSpacing);
            } else if (ascii >= 123 && ascii <= 126) { // Symbol characters
                ascii -= 123;
                ascii += 21;
                if (visible) {
                    gr.setClip(x + offs, y, symbolWidths[ascii], lineHeight);
                    gr.drawImage(image, x - symbolOffsets[ascii] + offs, y
                                 - lineHeight * 2 - lineHeight - 3, Graphics.TOP | Graphics.LEFT);
                }
                offs += (symbolWidths[ascii] + charSpacing);
            } else if (ascii == 163) { // Pound sign
                ascii -= 163;
                ascii += 25;
                if (visible) {
                    gr.setClip(x + offs, y, symbolWidths[ascii], lineHeight);
                    gr.drawImage(image, x - symbolOffsets[ascii] + offs, y
                                 - lineHeight * 2 - lineHeight - 3, Graphics.TOP | Graphics.LEFT);
                }
                offs += (symbolWidths[ascii] + charSpacing);
            } else {
                System.out.println("Warning: No symbol for " + chars[i] + " ("
                                   + ascii + ")");
            }
        }
        gr.setClip(clip_x, clip_y, clip_width, clip_height);
        return lineCount;
    }

    /**
     * Returns the width of the supplied String if drawn on a single line.
     *
     * @param text - String to measure.
     * @return - String width in pixels.
     */
    public final int measureWidth(String text) {
        return measureChars(text.toCharArray());
    }

    /**
     * Sums each character's advance with the same mapping as drawText. A space adds spaceWidth, a
     * mapped glyph adds its width plus charSpacing, and anything else, including '\n', adds
     * nothing. Example: with 'A' 5 wide, 'b' 4 wide and charSpacing 1, "Ab" measures 6 + 5 = 11.
     * Any exception is printed, and the total reached so far is returned.
     */
    private int measureChars(char[] chars) {
        int ascii = 0;
        int offs = 0;
        try {
            for (int i = chars.length; i != 0; i--) {
                ascii = chars[i - 1];
                // Each '[' prints its code; this does not change the result.
                if (chars[i-1] == '[') {
                    System.out.println("offset[" + ascii);
                }
                if (ascii == ' ') {
                    offs += spaceWidth;
                } else if (ascii >= 33 && ascii <= 47) {
                    ascii -= 33;
                    offs += (symbolWidths[ascii] + charSpacing);
                } else if (ascii >= 48 && ascii <= 64) {
                    ascii -= 48;
                    offs += (digitWidths[ascii] + charSpacing);
                } else if (ascii >= 65 && ascii <= 90) {
                    ascii -= 65;
                    offs += (upperWidths[ascii] + charSpacing);
                } else if (ascii >= 91 && ascii <= 96) {
                    ascii -= 91;
                    ascii += 15;
                    offs += (symbolWidths[ascii] + charSpacing);
                } else if (ascii >= 97 && ascii <= 122) {
                    ascii -= 97;
                    offs += (lowerWidths[ascii] + charSpacing);
                } else if (ascii >= 123 && ascii <= 126) {
                    ascii -= 123;
                    ascii += 21;
                    offs += (symbolWidths[ascii] + charSpacing);
                } else if (ascii == 163) { // Pound sign
                    ascii -= 163;
                    ascii += 25;
                    offs += (symbolWidths[ascii] + charSpacing);
                }
            }
        } catch (Exception e) {
            System.out.println("offset=" + ascii);
        }
        return offs;
    }
    
    /**
     * Advance of one character, equal to what measureChars gives for that character alone.
     * Unmapped characters give 0.
     */
    private int charWidth(char ch) {
        int ascii = 0;
        int offs = 0;
        ascii = ch;
        if (ascii == ' ') {
            offs = spaceWidth;
        } else if (ascii >= 33 && ascii <= 47) {
            ascii -= 33;
            offs = (symbolWidths[ascii] + charSpacing);
        } else if (ascii >= 48 && ascii <= 64) {
            ascii -= 48;
            offs = (digitWidths[ascii] + charSpacing);
        } else if (ascii >= 65 && ascii <= 90) {
            ascii -= 65;
            offs = (upperWidths[ascii] + charSpacing);
        } else if (ascii >= 91 && ascii <= 96) {
            ascii -= 91;
            ascii += 15;
            offs = (symbolWidths[ascii] + charSpacing);
        } else if (ascii >= 97 && ascii <= 122) {
            ascii -= 97;
            offs = (lowerWidths[ascii] + charSpacing);
        } else if (ascii >= 123 && ascii <= 126) {
            ascii -= 123;
            ascii += 21;
            offs = (symbolWidths[ascii] + charSpacing);
        } else if (ascii == 163) { // Pound sign
            ascii -= 163;
            ascii += 25;
            offs = (symbolWidths[ascii] + charSpacing);
        }
        return offs;
    }

    /**
     * Load a text file from the resource directory.
     *
     * @param fileName String
     * @return String
     */
    private String readResourceText(String fileName) {
        // Each byte becomes one char with a value from 0 to 255, so the .dat is read as
        // single-byte text. A missing resource yields an empty string without a message; a read
        // error prints a message and also returns an empty string.
        StringBuffer strIn = new StringBuffer();
        try {
            InputStream is = null;
            is = getClass().getResourceAsStream(fileName);
            if (is != null) {
                int chr;
                while ((chr = is.read()) != -1) {
                    strIn.append((char) chr);
                }
                is.close();
            }
        } catch (Exception e) {
            System.out.println("Unable to load text resource: " + fileName);
            return "";
        }
        return strIn.toString();
    }

    /**
     * Tokenize a string with the specified delimiter
     *
     * @param delim
     * @param target
     * @return strings separated by delim
     */
    private static Vector splitString(String delim, String target) {
        // Pieces between delimiters are kept in order, empty ones included, but a trailing empty
        // piece is dropped: "a,,b," gives "a", "", "b". An empty target gives an empty vector.
        // Each delimiter found lowers the counter, so the loop runs at most target.length() times.
        int delimCount = 0;
        Vector strings = new Vector();
        delimCount = target.length();
        while (delimCount != 0) {
            int delimIdx = target.indexOf(delim);
            if (delimIdx >= 0) {
                strings.addElement(target.substring(0, delimIdx));
                target = target
                        .substring(delimIdx + delim.length(), target.length());
                delimCount--;
            } else {
                if (target.length() > 0)
                    strings.addElement(target);
                break;
            }
        }
        return strings;
    }

    public static String[] splitToArray(String delim, String target) {
        // Gives the same pieces as splitString, copied into an array in order while the vector is
        // drained from the front.
        Vector strings = splitString(delim, target);
        String[] strArr = new String[strings.size()];
        int arrIdx = 0;
        while (!strings.isEmpty()) {
            strArr[arrIdx++] = (String) strings.firstElement();
            strings.removeElementAt(0);
        }
        return strArr;
    }

    /**
     * Wrap a string to fit the specified pixel width.
     *
     * @param target
     * @param width
     * @return String
     */
    public final String wrapText(String target, int width) {
        // Greedy wrap: each input line is trimmed and split at single spaces, and words are
        // appended while lineWidth + wordWidth + spaceWidth stays below width. Example with width
        // 50 and spaceWidth 4: a line at 30 pixels plus a 17-pixel word gives 51, so the word
        // starts a new line. Every input line, including the last, is followed by '\n'.
        StringBuffer delimBuff = new StringBuffer("");

        final String DELIM = " ";
        final String NEWLINE = "\n";
        int wordCount = 0;
        int lineCount = 0;
        int lineWidth = 0;

        Vector lines = splitString(NEWLINE, target);
        lineCount = lines.size();
        for (int i = 0; i < lineCount; i++) {
            // Consecutive spaces produce empty words of zero width, which still add a space when
            // the line is not empty.
            Vector words = splitString(DELIM, ((String) lines.elementAt(i)).trim());
            lineWidth = 0;
            wordCount = words.size();
            for (int j = 0; j < wordCount; j++) {
                String word = ((String) words.elementAt(j));
                int wordWidth = measureWidth(word);
                if ((lineWidth + wordWidth + spaceWidth) >= width) {
                    // No newline is added while the line is empty, so a leading overlong word
                    // leaves no blank line.
                    if (lineWidth > 0)
                        delimBuff.append('\n');
                    // A word wider than the whole width is broken with hyphens. lineWidth then
                    // becomes the width of its last piece, so following words continue after it.
                    if (wordWidth > width) {
                        // word wider than a whole line: split it with hyphens
                        String hyphenated = hyphenate(word, width);
                        delimBuff.append(hyphenated);
                        lineWidth = measureWidth(hyphenated.substring(hyphenated.lastIndexOf('\n') + 1));
                    } else {
                        delimBuff.append((String) words.elementAt(j));
                        lineWidth = wordWidth; //wrapped word
                    }
                } else {
                    if (lineWidth > 0) {
                        delimBuff.append(' ');
                        lineWidth += spaceWidth;
                    }
                    delimBuff.append((String) words.elementAt(j));
                    lineWidth += wordWidth;
                }
            }
            delimBuff.append(NEWLINE);
        }
        return delimBuff.toString();
    }
    
    /**
     * Breaks text character by character, always leaving room for a hyphen. When lineWidth +
     * hyphenWidth + chWidth would exceed width, it emits '-', a newline, and then the character,
     * which starts the next piece. Example: with width 20, hyphen 4 and letters 6 each, the sums
     * are 6, then 12, then 12 + 4 + 6 = 22 > 20, so the third letter begins a new line after two
     * letters and a hyphen. The last piece gets no hyphen.
     */
    private String hyphenate(String text, int width) {
        StringBuffer contentBuff = new StringBuffer("");
        {
            int hyphenWidth = charWidth('-');
            int lineWidth = 0;
            char ch;
            for (int i = 0, len = text.length(); i < len; i++) {
                ch = text.charAt(i);
                int chWidth = charWidth(ch);
                if ((lineWidth + hyphenWidth + charWidth(ch)) > width) {
                    contentBuff.append('-');
                    contentBuff.append('\n');
                    contentBuff.append(ch);
                    lineWidth = chWidth; //starts a new line with 1st char
                } else {
                    contentBuff.append(ch);
                    lineWidth += chWidth;
                }
            }
        }
        return contentBuff.toString();
    }
}
