// Stand-in for the browser with its Java plug-in, which no machine here has: a page that places
// applets with their parameters, gives them images, sounds and each other (AppletContext), and
// is the page's window whose script functions the applets call (netscape.javascript.JSObject).
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import netscape.javascript.JSObject;

public class AppletPage extends JSObject implements AppletContext {

	final Frame frame = new Frame();
	final URL base;
	final List<Applet> applets = new ArrayList<>();
	final Map<String, Applet> named = new HashMap<>();
	final Map<String, Function<Object[], Object>> functions = new HashMap<>();

	/**
	 * The folder is the page's document base and code base.
	 */
	public AppletPage(File folder) throws MalformedURLException {
		base = folder.getAbsoluteFile().toURI().toURL();
		frame.setLayout(null);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
				System.exit(0);
			}
		});
	}

	/**
	 * Places an applet at the given bounds with its NAME and its parameters, given as name, value,
	 * name, value and so on.
	 */
	public <T extends Applet> T add(T applet, String name, int x, int y, int width, int height, String... params) {
		final Map<String, String> values = new HashMap<>();
		values.put("name", name);
		for (int i = 0; i + 1 < params.length; i += 2)
			values.put(params[i].toLowerCase(), params[i + 1]);
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return base; }
			public URL getCodeBase() { return base; }
			public String getParameter(String n) { return values.get(n.toLowerCase()); }
			public AppletContext getAppletContext() { return AppletPage.this; }
			public void appletResize(int w, int h) { applet.setSize(w, h); }
		});
		applet.setBounds(x, y, width, height);
		frame.add(applet);
		applets.add(applet);
		named.put(name, applet);
		return applet;
	}

	/**
	 * The page's script: call(name, args) runs this function.
	 */
	public void function(String name, Function<Object[], Object> body) {
		functions.put(name, body);
	}

	public Object call(String methodName, Object[] args) {
		return functions.get(methodName).apply(args);
	}

	/**
	 * Shows the page in a browser's order: peers, init() of every applet, the window, start().
	 */
	public void show() {
		frame.addNotify();
		Insets insets = frame.getInsets();
		int width = 0, height = 0;
		for (Applet applet : applets) {
			applet.setLocation(applet.getX() + insets.left, applet.getY() + insets.top);
			width = Math.max(width, applet.getX() + applet.getWidth());
			height = Math.max(height, applet.getY() + applet.getHeight());
		}
		frame.setSize(width + insets.right, height + insets.bottom);
		for (Applet applet : applets)
			applet.init();
		frame.setVisible(true);
		for (Applet applet : applets)
			applet.start();
	}

	/**
	 * Stops the applets, takes the page down, then destroys them.
	 */
	public void close() {
		for (Applet applet : applets)
			applet.stop();
		frame.dispose();
		for (Applet applet : applets)
			applet.destroy();
	}

	public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().createImage(url); }
	public Applet getApplet(String name) { return named.get(name); }
	public Enumeration<Applet> getApplets() { return Collections.enumeration(applets); }
	public void showDocument(URL url) {}
	public void showDocument(URL url, String target) {}
	public void showStatus(String status) { System.out.println(status); }
	public void setStream(String key, InputStream stream) {}
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
