// Stand-in for the browser plug-in's LiveConnect class: a page's window, with only what the
// applets call. The window of an applet's page is its AppletContext (stubs/AppletPage).
package netscape.javascript;

import java.applet.Applet;

public abstract class JSObject {

	public static JSObject getWindow(Applet applet) {
		return (JSObject)applet.getAppletContext();
	}

	public abstract Object call(String methodName, Object[] args);
}
