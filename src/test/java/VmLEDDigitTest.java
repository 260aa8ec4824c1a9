/*
 * Reads the LED display back from img0's pixels and checks the sign, the value rounded to two
 * decimals, and the panel colour or background image. read samples seven points per cell and maps
 * the resulting segment mask back to a digit through DIGITS.
 */
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VmLEDDigitTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static final int FG = 0xff2000, BG = 0x402000;

	// sample points of segments 0 (top) to 6 (middle) in a cell of 30 by 60 with bevel 5, gap 1
	static final int[][] SEGMENTS = {{15, 2}, {28, 14}, {28, 42}, {15, 55}, {2, 42}, {2, 14}, {15, 28}};
	/**
	 * Index d holds the mask whose bit i is set when segment i lights for digit d.
	 */
	static final int[] DIGITS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};

	/**
	 * Reads the display back from img0: the sign cell, then blank cells, digits and points.
	 */
	static String read(VmLEDDigit led) throws Exception {
		BufferedImage img = (BufferedImage)led.img0;
		// The sign cell's segments are sampled at y 25 for + and at y 52 for −. Anything else
		// gives ?.
		String s = lit(img, 5 + 8, 25) ? "+" : lit(img, 5 + 8, 52) ? "-" : "?";
		// Cells start after the sign and its gap, 38 px apart (width 30 plus gap 8), and a lit
		// point takes 13 px instead. The loop ends when a whole cell no longer fits.
		for (int x = 5 + 38; x + 30 < img.getWidth(); ) {
			if (lit(img, x + 2, 65)) {
				s += ".";
				x += 5 + 8;
				continue;
			}
			int mask = 0;
			for (int i = 0; i < 7; i++)
				if (lit(img, x + SEGMENTS[i][0], 10 + SEGMENTS[i][1]))
					mask |= 1 << i;
			String digit = "?";
			for (int d = 0; d < 10; d++)
				if (DIGITS[d] == mask) digit = "" + d;
			s += mask == 0 ? " " : digit;
			x += 30 + 8;
		}
		return s;
	}

	static boolean lit(BufferedImage img, int x, int y) throws Exception {
		return Pages.rgb(img, x, y) == FG;
	}

	VmLEDDigit place(AppletPage page, String panel, String value) {
		VmLEDDigit led = page.add(new VmLEDDigit(), "led", 0, 0, 270, 80,
			"X", "5", "Y", "10", "dW", "30", "dH", "60", "D", "8", "T", "5", "G", "1",
			"P", "2", "N", "7", "fgcolor", "ff2000", "bgcolor", "402000", panel, value);
		page.show();
		return led;
	}

	@Test
	public void showsTheSignAndTheRoundedDigits() throws Exception {
		AppletPage page = new AppletPage(folder.getRoot());
		VmLEDDigit led = place(page, "panel_color", "000080");
		try {
			led.SetData(-3.14159);
			Pages.idle();
			// −3.14159 shows as the sign, two blank cells, then 3.14.
			assertEquals("-  3.14", read(led));
			assertEquals(0x80, Pages.rgb(led.img0, 0, 0));
			led.SetData(12.5);
			Pages.idle();
			assertEquals("+ 12.50", read(led));
		} finally {
			page.close();
		}
	}

	@Test
	public void showsTheDigitsOnTheBackgroundImage() throws Exception {
		Pages.png(folder.getRoot(), "panel.png", 300, 100, 0x123456);
		AppletPage page = new AppletPage(folder.getRoot());
		VmLEDDigit led = place(page, "bgimage", "panel.png");
		try {
			led.SetData(7);
			Pages.idle();
			assertEquals("+  7.00", read(led));
			assertEquals(0x123456, Pages.rgb(led.img0, 0, 0));
		} finally {
			page.close();
		}
	}
}
