import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * What the tests share: waiting for the applets' repaints, their pixels, and blank images.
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

	static int rgb(Image image, int x, int y) {
		return ((BufferedImage)image).getRGB(x, y) & 0xffffff;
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
