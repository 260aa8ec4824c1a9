import java.awt.EventQueue;
import java.io.File;

/**
 * The example page, run from the project's folder: VmNetwork "net" links to the control server
 * on the given port; a VmLEDDigit, a VmX1 bar and a VmChartRL show the tag "level", read once a
 * second; the slider writes its value to "level"; each alarm is printed. Like a page's script,
 * it runs on the event thread.
 */
public class ExamplePage {

    public static void main (String [] args) throws Exception {
        int port = Integer.parseInt (args[0]);
        AppletPage page = new AppletPage (new File ("example"));
        VmNetwork net = page.add (new VmNetwork(), "net", 440, 0, 1, 1);
        VmLEDDigit led = page.add (new VmLEDDigit(), "led", 10, 10, 270, 80,
            "X", "5", "Y", "10", "dW", "30", "dH", "60", "D", "8", "T", "5", "G", "1", "P", "2", "N", "7",
            "fgcolor", "ff2000", "bgcolor", "402000", "panel_color", "000000");
        VmX1 bar = page.add (new VmX1(), "bar", 300, 10, 40, 150,
            "type", "BAR_V", "ImageName1", "tank.png", "ImageName2", "level.png");
        VmSlider slider = page.add (new VmSlider(), "slider", 10, 110, 200, 30,
            "type", "SLIDER_H", "ImageName1", "track.png", "ImageName2", "knob.png",
            "p1", "10", "p2", "190", "changed", "changed");
        VmChartRL chart = page.add (new VmChartRL(), "chart", 10, 170, 420, 220,
            "ImageName", "chart.png", "Lines", "1", "Points", "60", "max", "100", "min", "0",
            "x1", "40", "y1", "10", "x2", "400", "y2", "190", "TNumber", "4", "TFormat", "HH:mm:ss",
            "TColor", "000000", "color1", "ff0000");
        page.function ("changed", a -> net.Write ("plant", "level", slider.GetData()));
        page.function ("alarm", a -> {
            System.out.println ("alarm " + a[0] + " = " + a[1]);
            return null;
        });
        page.show();
        EventQueue.invokeAndWait (() -> {
            net.Open (port, "plant", 1000, 3000);
            net.OpenAlarm (port, "alarm", 1000, 3000);
        });
        while (true) {
            EventQueue.invokeAndWait (() -> {
                double level = net.Read ("plant", "level", -1);
                led.SetData (level);
                bar.SetData (level);
                chart.SetData (0, level);
                chart.Plot();
            });
            Thread.sleep (1000);
        }
    }
}
