/*
 * Keeps a static map from names to applets; register and unregister edit it, and lookup returns
 * null when a name is absent.
 */
import java.applet.Applet;
import java.util.Hashtable;

class VmAppletConnect{

    private static Hashtable apps = new Hashtable();

    public static void register(String s, Applet applet){
    apps.put(s, applet);
    }

    public static void unregister(String s){
    apps.remove(s);
    }

    public static Applet lookup(String s){
    return (Applet)apps.get(s);
    }
}
