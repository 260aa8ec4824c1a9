import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * What the tests share: waiting for the applets' repaints, their pixels, mouse events, and blank
 * images.
 */
class Pages {

	/**
	 * Returns once the event queue has handled what was posted before, repaints included.
	 */
	static void idle() throws Exception {
		EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		do EventQueue.invokeAndWait(() -> {}); while (queue.peekEvent() != null);
		EventQueue.invokeAndWait(() -> {});
	}

	/**
	 * Reads on the event thread, so that no paint is half done.
	 */
	static int rgb(Image image, int x, int y) throws Exception {
		return count(image, x, y, x + 1, y + 1, -1);
	}

	/**
	 * Counts the pixels of that colour from (x0, y0) up to (x1, y1), say the pixels of a text;
	 * rgb -1 gives the colour of the one pixel at (x0, y0) instead.
	 */
	static int count(Image image, int x0, int y0, int x1, int y1, int rgb) throws Exception {
		int[] n = new int[1];
		EventQueue.invokeAndWait(() -> {
			for (int x = x0; x < x1; x++)
				for (int y = y0; y < y1; y++) {
					int pixel = ((BufferedImage)image).getRGB(x, y) & 0xffffff;
					n[0] = rgb < 0 ? pixel : n[0] + (pixel == rgb ? 1 : 0);
				}
		});
		return n[0];
	}

	/**
	 * Hands the component a mouse event of that id at (x, y), as a user's mouse would.
	 */
	static void press(Component c, int id, int x, int y) {
		c.dispatchEvent(new MouseEvent(c, id, 0, 0, x, y, 1, false));
	}

	/**
	 * Writes a blank single-colour PNG into the page's folder.
	 */
	static void png(File folder, String name, int width, int height, int rgb) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				image.setRGB(x, y, rgb);
		ImageIO.write(image, "png", new File(folder, name));
	}
}
