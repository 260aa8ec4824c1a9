/*
 * Exercises the non-chart controls on an AppletPage whose images are single-colour PNGs in a
 * temporary folder. getAudioClip is overridden so that every requested URL and every clip call is
 * appended to calls. The page functions clicked and changed append to the same list, so one
 * ordered list shows both the audio traffic and the callbacks. The tests cover value and state
 * storage, the flashing thread, clicks, VmX1 drawing by type, the error panel, VmX2 phase timers,
 * slider clicks and drags, and sound.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.AudioClip;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ControlsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * bg.png and the other background images are G, bars, pointers, knobs and the needle are B,
	 * and the overlay is R.
	 */
	static final int G = 0x808080, B = 0x0000ff, R = 0xff0000;

	AppletPage page;
	List<String> calls = new ArrayList<>();

	@Before
	public void images() throws Exception {
		File root = folder.getRoot();
		Pages.png(root, "bg.png", 200, 100, G);
		Pages.png(root, "bar.png", 200, 100, B);
		Pages.png(root, "hpointer.png", 10, 100, B);
		Pages.png(root, "vpointer.png", 200, 10, B);
		Pages.png(root, "needle.png", 100, 10, B);
		Pages.png(root, "overlay.png", 20, 20, R);
		Pages.png(root, "vbg.png", 30, 200, G);
		Pages.png(root, "knob.png", 10, 30, B);
		Pages.png(root, "vknob.png", 30, 10, B);
		page = new AppletPage(root) {
			public AudioClip getAudioClip(URL url) {
				calls.add(url.toString());
				return new AudioClip() {
					public void play() { calls.add("play"); }
					public void loop() { calls.add("loop"); }
					public void stop() { calls.add("stop"); }
				};
			}
		};
		page.function("clicked", args -> calls.add("clicked"));
		page.function("changed", args -> calls.add("changed"));
	}

	@After
	public void close() {
		page.close();
	}

	/**
	 * The defaults come first and params are appended after them. The error-panel test uses this
	 * order to give ImageName1 again with a file that does not exist. The component's name is its
	 * type.
	 */
	VmX1 x1(String type, String... params) {
		List<String> all = new ArrayList<>(Arrays.asList("type", type, "ImageName1", "bg.png", "ImageName2", "bar.png"));
		all.addAll(Arrays.asList(params));
		return page.add(new VmX1(), type, 0, 0, 200, 100, all.toArray(new String[0]));
	}

	@Test
	public void everyControlHoldsValuesAndStates() {
		List<VmControl> controls = Arrays.asList(x1("BAR_H"),
			page.add(new VmX2(), "x2", 0, 0, 200, 100, "type", "FLOW_H", "ImageName1", "bg.png"),
			page.add(new VmSlider(), "slider", 0, 0, 200, 100, "type", "SLIDER_H", "ImageName1", "bg.png"),
			page.add(new VmLEDDigit(), "led", 0, 0, 200, 100, "panel_color", "0"),
			page.add(new VmSound(), "sound", 0, 0, 1, 1, "Sound", "a.wav"));
		page.show();
		for (VmControl control : controls) {
			control.SetData(12.5);
			control.SetState(1);
			control.SetData2(-3);
			control.SetState2(2);
			assertEquals(12.5, control.GetData(), 0);
			assertEquals(1, control.GetState());
			assertEquals(-3, control.GetData2(), 0);
			assertEquals(2, control.GetState2());
		}
	}

	@Test
	public void flashingBlinksOffThenOnUntilFlashingZero() throws Exception {
		// With 400 ms off and 100 ms on, the light is off for about four fifths of the time.
		// Sampling every 5 ms for a second, the count of off samples lands above half but below
		// all.
		VmX1 x = x1("BAR_H", "off_time", "400", "on_time", "100");
		page.show();
		x.Flashing(1);
		Thread blink = x.thread;
		int off = 0, samples = 0;
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; samples++) {
			off += 1 - x.OnOff;
			Thread.sleep(5);
		}
		assertTrue(off > samples / 2 && off < samples);
		x.Flashing(0);
		blink.join(1000);
		assertFalse(blink.isAlive());
		assertEquals(1, x.OnOff);
	}

	@Test
	public void clickTogglesTheStateAndCallsThePage() {
		// Each click toggles the state between 0 and 1 and calls the page function named by click.
		VmX1 x = x1("SYMBOL", "click", "clicked");
		page.show();
		Pages.press(x, MouseEvent.MOUSE_CLICKED, 10, 10);
		assertEquals(1, x.GetState());
		Pages.press(x, MouseEvent.MOUSE_CLICKED, 10, 10);
		assertEquals(0, x.GetState());
		assertEquals(Arrays.asList("clicked", "clicked"), calls);
	}

	@Test
	public void x1DrawsEachTypeFromItsValue() throws Exception {
		// Each row holds the parameters, the value, and then triples of x, y and expected colour.
		// BAR_H at 25 fills a quarter of the 200 px, so x 25 is blue and x 75 grey. POINTER_V at
		// 25 of p2 100 centres the pointer at y 75. GAUGE_R with d2 −90 and pivot (100, 5) lays
		// the needle left along y 5 at value 0 and turns it down to (100, 55) at value 100.
		Object[][] table = {
			// type and parameters, value, then x, y and the colour there
			{new String[] {"BAR_H"}, 25, 25, 50, B, 75, 50, G},
			{new String[] {"BAR_V"}, 25, 100, 90, B, 100, 50, G},
			{new String[] {"BAR_H2", "p2", "200"}, 25, 25, 50, B, 75, 50, G},
			{new String[] {"BAR_V2", "p2", "100"}, 25, 100, 90, B, 100, 50, G},
			{new String[] {"GAUGE_H", "p2", "100"}, 75, 25, 50, B, 75, 50, G, 150, 50, G},
			{new String[] {"GAUGE_V", "p2", "50"}, 25, 50, 10, B, 50, 40, G, 50, 75, G},
			{new String[] {"POINTER_H", "p2", "200", "ImageName2", "hpointer.png"}, 25, 50, 50, B, 40, 50, G, 60, 50, G},
			{new String[] {"POINTER_V", "p2", "100", "ImageName2", "vpointer.png"}, 25, 100, 75, B, 100, 60, G, 100, 85, G},
			{new String[] {"SYMBOL"}, 25, 100, 50, G},
			{new String[] {"SYMBOL2"}, 100, 100, 50, B},
			{new String[] {"SYMBOL2"}, 0, 100, 50, G},
			{new String[] {"GAUGE_R", "d2", "-90", "x", "100", "y", "5", "ImageName2", "needle.png"}, 0, 50, 5, B, 100, 55, G},
			{new String[] {"GAUGE_R", "d2", "-90", "x", "100", "y", "5", "ImageName2", "needle.png", "ImageName3", "overlay.png"}, 100, 100, 55, B, 50, 5, G, 10, 10, R},
			{new String[] {"BAR_H", "transparency", "100"}, 25, 25, 50, G},
		};
		// All controls are added before the single show, then one idle covers every repaint before
		// the pixels are read.
		VmX1[] x = new VmX1[table.length];
		for (int i = 0; i < table.length; i++) {
			String[] type = (String[])table[i][0];
			x[i] = x1(type[0], Arrays.copyOfRange(type, 1, type.length));
		}
		page.show();
		for (int i = 0; i < table.length; i++)
			x[i].SetData((Integer)table[i][1]);
		Pages.idle();
		for (int i = 0; i < table.length; i++)
			for (int k = 2; k < table[i].length; k += 3)
				assertEquals(i + ": " + k, table[i][k + 2], Pages.rgb(x[i].img0, (Integer)table[i][k], (Integer)table[i][k + 1]));
	}

	@Test
	public void x1ShowsTheErrorPanelWithoutItsImage() throws Exception {
		VmX1 x = x1("BAR_H", "ImageName1", "missing.png");
		page.show();
		// The panel is read from the screen through Robot rather than from img0, polling for up to
		// 5 s.
		Point at = x.getLocationOnScreen();
		Robot robot = new Robot();
		for (int i = 0; i < 50 && robot.getPixelColor(at.x + 100, at.y + 50).getRGB() != 0xffff8080; i++)
			Thread.sleep(100);
		assertEquals(0xffff8080, robot.getPixelColor(at.x + 100, at.y + 50).getRGB());
		assertEquals("1-e", x.Err);
	}

	@Test
	public void x2AdvancesEachPhaseOnItsTimerUntilLast() throws Exception {
		String[] types = {"MIXER_H", "MIXER_V", "MIXER_H2", "MIXER_V2", "ROTOR_H", "ROTOR_V", "FLOW_H", "FLOW_V"};
		VmX2[] x = new VmX2[types.length];
		for (int i = 0; i < types.length; i++)
			x[i] = page.add(new VmX2(), types[i], 0, 0, 200, 100, "type", types[i],
				"ImageName1", "bg.png", "ImageName2", "bar.png", "ImageName3", "needle.png");
		page.show();
		Thread.sleep(200);
		// Each count is the change of deg over 300 ms in units of 0.05. It has to be a positive
		// whole number, and it is negated for FLOW_H, which runs backwards.
		double[] steps = phaseSteps(x);
		for (int i = 0; i < types.length; i++) {
			// 0.05 a tick: the value 50 of 0..100 times k, 0.1 when not given; FLOW_H runs backwards
			// from the width
			double n = types[i].equals("FLOW_H") ? -steps[i] : steps[i];
			assertTrue(types[i], n >= 1);
			assertEquals(types[i], Math.rint(n), n, 1e-6);
		}
		// After value 0 only the MIXER types keep turning. Closing the page stops MIXER_H as well.
		for (VmX2 mixer : x)
			mixer.SetData(0);
		Thread.sleep(150);
		steps = phaseSteps(x);
		for (int i = 0; i < types.length; i++)
			assertEquals(types[i], types[i].startsWith("MIXER"), steps[i] != 0);
		page.close();
		assertEquals(0, phaseSteps(x)[0], 0);
	}

	/**
	 * The change of each phase in 300 ms, in steps of 0.05.
	 */
	static double[] phaseSteps(VmX2[] x) throws Exception {
		double[] before = new double[x.length];
		for (int i = 0; i < x.length; i++)
			before[i] = x[i].deg;
		Thread.sleep(300);
		for (int i = 0; i < x.length; i++)
			before[i] = (x[i].deg - before[i]) / 0.05;
		return before;
	}

	@Test
	public void sliderClickSetsTheValueWithinMinMax() throws Exception {
		// The track runs from p1 10 to p2 190, 180 px. slider_v is given in lower case and with a
		// range of −100..100.
		VmSlider h = page.add(new VmSlider(), "h", 0, 0, 200, 30, "type", "SLIDER_H", "ImageName1", "bg.png",
			"ImageName2", "knob.png", "p1", "10", "p2", "190", "changed", "changed");
		VmSlider v = page.add(new VmSlider(), "v", 0, 0, 30, 200, "type", "slider_v", "ImageName1", "vbg.png",
			"ImageName2", "vknob.png", "p1", "10", "p2", "190", "min", "-100", "max", "100", "changed", "changed");
		page.show();
		Pages.press(h, MouseEvent.MOUSE_PRESSED, 150, 15);
		Pages.press(h, MouseEvent.MOUSE_RELEASED, 150, 15);
		// A press and release at x 150 give (150 − 10) / 180 · 100 ≈ 77.8. Only the release calls
		// changed.
		assertEquals(140 * 100 / 180.0, h.GetData(), 1e-9);
		Pages.idle();
		assertEquals(B, Pages.rgb(h.img0, 150, 15));
		assertEquals(G, Pages.rgb(h.img0, 100, 15));
		// Clicks beyond p2 or before p1 clamp to 100 and 0.
		Pages.press(h, MouseEvent.MOUSE_RELEASED, 195, 15);
		assertEquals(100, h.GetData(), 0);
		Pages.press(h, MouseEvent.MOUSE_RELEASED, 5, 15);
		assertEquals(0, h.GetData(), 0);
		// y 100 is the middle of 10..190, which is 0 in the range −100..100.
		Pages.press(v, MouseEvent.MOUSE_RELEASED, 15, 100);
		assertEquals(0, v.GetData(), 1e-9);
		assertEquals(Arrays.asList("changed", "changed", "changed", "changed"), calls);
	}

	@Test
	public void sliderDragFollowsThePointerOnlyBetweenP1AndP2() {
		VmSlider h = page.add(new VmSlider(), "h", 0, 0, 200, 30, "type", "SLIDER_H", "ImageName1", "bg.png",
			"ImageName2", "knob.png", "p1", "10", "p2", "190", "changed", "changed");
		page.show();
		// Value 50 puts the knob at 10 + 0.5 · 180 = 100. A press at x 50 misses the knob, so the
		// drag to 100 changes nothing.
		Pages.press(h, MouseEvent.MOUSE_PRESSED, 50, 15);
		Pages.press(h, MouseEvent.MOUSE_DRAGGED, 100, 15);
		assertEquals(50, h.GetData(), 0);
		Pages.press(h, MouseEvent.MOUSE_PRESSED, 102, 15);
		// Dragging to 145 gives (145 − 10) / 180 · 100 = 75. The drag to 195 lies beyond p2 and is
		// not followed, and the release there keeps 75 and calls changed once.
		Pages.press(h, MouseEvent.MOUSE_DRAGGED, 145, 15);
		Pages.press(h, MouseEvent.MOUSE_DRAGGED, 195, 15);
		Pages.press(h, MouseEvent.MOUSE_RELEASED, 195, 15);
		assertEquals(75, h.GetData(), 0);
		assertEquals(Arrays.asList("changed"), calls);
	}

	@Test
	public void soundLoopsTheClipNamedByItsParameterUntilStop() throws Exception {
		VmSound sound = page.add(new VmSound(), "sound", 0, 0, 1, 1, "Sound", "alarm.wav");
		page.show();
		sound.Play();
		sound.Stop();
		// The clip's URL is resolved against the page's folder, the file named by Sound.
		String url = new URL(new File(folder.getRoot(), "x").toURI().toURL(), "alarm.wav").toString();
		assertEquals(Arrays.asList(url, "loop", "stop"), calls);
	}
}
