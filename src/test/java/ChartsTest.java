/*
 * Places one chart at a time on an AppletPage, over a white 520 by 240 image written into a
 * temporary folder. Each chart is configured through setters or name/value parameters, then Plot
 * is called and the test checks sample pixels of img0 and the dates behind the time labels. show
 * adds the chart and shows the page. at drains the event queue before it reads, so a repaint
 * queued by Plot has already been drawn. The page is built before each test and closed after it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import java.awt.event.MouseEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChartsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Colours are 24-bit RGB, which is what Pages.rgb and Pages.count return once they drop the
	 * alpha byte.
	 */
	static final int W = 0xffffff, R = 0xff0000, B = 0x0000ff, G = 0x00ff00;

	AppletPage page;

	@Before
	public void page() throws Exception {
		// The background is as large as every chart, so any pixel that nothing draws on reads back
		// as W.
		Pages.png(folder.getRoot(), "white.png", 520, 240, W);
		page = new AppletPage(folder.getRoot());
	}

	@After
	public void close() {
		page.close();
	}

	<T extends VmControl> T show(T chart, String... params) {
		page.add(chart, "chart", 0, 0, 520, 240, params);
		page.show();
		return chart;
	}

	static int at(Image img, int x, int y) throws Exception {
		Pages.idle();
		return Pages.rgb(img, x, y);
	}

	@Test
	public void chartHDrawsLinesThenBarsWithLabelsAndLegend() throws Exception {
		VmChartH h = show(new VmChartH());
		h.set_Lines(2);
		h.set_Points(3);
		h.set_xn(4);
		h.set_yn(4);
		h.set_y_raw_max(200);
		h.set_LabelColor(G);
		h.set_ImageName("white.png");
		h.AppletInit();
		h.SetLineColor(0, R);
		h.SetLineColor(1, B);
		h.SetLineText(0, "flow");
		h.SetLineText(1, "level");
		// The arguments are SetData(line, point, hour, value). The asserts show hours 0..24
		// running across x 43..443 and values 0..200 running from y 208 up to y 8.
		h.SetData(0, 0, 0, 50);
		h.SetData(0, 1, 12, 150);
		h.SetData(0, 2, 24, 50);
		h.SetData(1, 0, 6, 150);
		h.SetData(1, 2, 18, 150);
		h.Plot();
		// flow rises from 50 at hour 0 to 150 at hour 12, so at hour 6 (x 143) it passes 100,
		// which is y 108.
		assertEquals(R, at(h.img0, 143, 108));
		assertEquals(W, at(h.img0, 143, 150));
		// Point 1 of "level" is unset: no line runs into point 2 from the unset slot.
		assertEquals(W, at(h.img0, 243, 108));
		assertEquals(B, at(h.img0, 343, 58));
		assertEquals("06:00:00", h.xform.format(h.xdate[1]));
		assertEquals("18:00:00", h.xform.format(h.xdate[3]));
		assertTrue(Pages.count(h.img0, 0, 0, 43, 220, G) > 20);
		assertTrue(Pages.count(h.img0, 20, 209, 470, 240, G) > 20);
		assertTrue(Pages.count(h.img0, 443, 8, 520, 60, R) > 5);
		assertTrue(Pages.count(h.img0, 443, 8, 520, 60, B) > 5);
		// Mode 2 draws bars. The five-argument SetData gives level point 0 a bar from 20 to 120,
		// that is y 188 to 88, so the bar covers y 150 at x 143.
		h.set_mode(2);
		h.SetData(1, 0, 6, 20, 120);
		h.Plot();
		assertEquals(B, at(h.img0, 143, 150));
		assertEquals(R, at(h.img0, 243, 150));
		assertEquals(W, at(h.img0, 193, 108));
	}

	@Test
	public void chartLRSweepsLeftToRightAndWrapsAfterPoints() throws Exception {
		// Four points over x 20..220 give 50 px a step. Values 0..100 map from y 110 up to 10, so
		// 75 is y 35 and 25 is y 85.
		VmChartLR lr = show(new VmChartLR(), "ImageName", "white.png", "Lines", "1", "Points", "4",
			"max", "100", "min", "0", "x1", "20", "y1", "10", "x2", "220", "y2", "110", "TNumber", "2",
			"TFormat", "HH:mm:ss", "StepTime", "1000", "color1", "ff0000");
		for (double v : new double[] {75, 75, 25, 50}) {
			lr.SetData(0, v);
			lr.Plot();
		}
		// The first 75s lie flat at y 35 over x 20..70. The later step from 75 down to 25 crosses
		// y 60 midway, at x 145.
		assertEquals(R, at(lr.img0, 45, 35));
		assertEquals(R, at(lr.img0, 145, 60));
		// A fifth value wraps the sweep back to x 20, where 100 draws at y 10, and the earlier
		// trace at (145, 60) is gone.
		lr.SetData(0, 100);
		lr.Plot();
		assertEquals(R, at(lr.img0, 45, 10));
		assertEquals(W, at(lr.img0, 145, 60));
		lr.Restart();
		assertEquals(W, at(lr.img0, 45, 10));
	}

	@Test
	public void chartLRWithoutTimeLabelsStillDraws() throws Exception {
		VmChartLR lr = show(new VmChartLR(), "ImageName", "white.png", "Lines", "1", "Points", "4",
			"x1", "20", "y1", "10", "x2", "220", "y2", "110", "TFormat", "HH:mm:ss", "color1", "ff0000");
		lr.SetData(0, 75);
		lr.Plot();
		assertEquals(R, at(lr.img0, 45, 35));
	}

	@Test
	public void chartRLScrollsRightToLeftAndShiftsItsTimeLabels() throws Exception {
		VmChartRL rl = show(new VmChartRL(), "ImageName", "white.png", "Lines", "2", "Points", "4",
			"max", "100", "min", "0", "x1", "20", "y1", "10", "x2", "220", "y2", "110", "TNumber", "2",
			"TFormat", "HH:mm:ss", "color1", "ff0000", "color2", "0000ff");
		long now = System.currentTimeMillis();
		for (int i = 0; i < 2; i++) {
			rl.SetData(0, 75);
			rl.SetData(1, 50);
			rl.PrePlot(60000);
		}
		assertEquals(now - 120000, rl.xdate[0].getTime(), 1000);
		assertEquals(rl.xdate[0], rl.xdate[2]);
		rl.SetData(0, 25);
		rl.Plot();
		assertEquals(2, rl.plotted);
		long second = rl.xdate[1].getTime();
		// Each Plot scrolls the chart by one point: the label that was second becomes first, and
		// the last label reaches the present.
		for (int i = 0; i < 2; i++) {
			rl.SetData(0, 25);
			rl.SetData(1, 50);
			rl.Plot();
		}
		assertEquals(second, rl.xdate[0].getTime());
		assertTrue(rl.xdate[2].getTime() >= now);
		assertEquals(R, at(rl.img0, 45, 35));
		assertEquals(R, at(rl.img0, 195, 85));
		assertEquals(B, at(rl.img0, 100, 60));
		rl.SetData(0, 50);
		rl.SetData(1, 50);
		rl.Plot();
		assertEquals(R, at(rl.img0, 45, 35));
		assertEquals(R, at(rl.img0, 80, 45));
	}

	@Test
	public void chartRL2ShowsItsValueScaleAndLegend() throws Exception {
		// Only Points, xn, the label colour and the image are set. Values 0..100 span y 208 up to
		// 8, so 75 lands at y 58 and 25 at y 158 at the newest point, x 430.
		VmChartRL2 rl = show(new VmChartRL2());
		rl.set_Points(4);
		rl.set_xn(2);
		rl.set_LabelColor(G);
		rl.set_ImageName("white.png");
		rl.AppletInit();
		rl.SetLineColor(0, R);
		rl.SetLineColor(1, B);
		rl.SetLineText(0, "in");
		rl.SetData(0, 75);
		rl.SetData(1, 25);
		rl.Plot();
		assertEquals(R, at(rl.img0, 430, 58));
		assertEquals(B, at(rl.img0, 430, 158));
		assertTrue(Pages.count(rl.img0, 0, 0, 43, 220, G) > 20);
		assertTrue(Pages.count(rl.img0, 443, 8, 520, 60, R) > 5);
		assertEquals(0, Pages.count(rl.img0, 443, 8, 520, 60, B));
	}

	@Test
	public void chartRetailDrawsBarsBetweenBreaksWithDateLabels() throws Exception {
		// One line of 100 points over x 50..450 gives each column 4 px. Values 0..100 span y 210
		// up to 10, so 50 reaches y 110 and 25 reaches y 160.
		VmChartRetail c = show(new VmChartRetail());
		c.set_lines(1);
		c.set_points(100);
		c.set_x1(50);
		c.set_x2(450);
		c.set_bgimage("white.png");
		c.AppletInit();
		c.set_y1(0, 10);
		c.set_y2(0, 210);
		c.set_y_max(0, 100);
		c.set_y_min(0, 0);
		c.set_l_color(0, R);
		c.set_y_num(0, 3);
		c.set_y_format(0, "0");
		c.set_y_color(0, G);
		c.set_x_num(0, 3);
		c.set_x_format(0, "yyyy-MM-dd HH");
		c.set_x_min(0, 20261201060000L);
		c.set_x_max(0, 20261231180000L);
		c.set_yx(0, 230);
		c.set_x_color(0, B);
		// without break columns each value fills one column
		c.set_txt_data(1, "50,25");
		c.Plot();
		assertEquals(R, at(c.img0, 50, 150));
		assertEquals(W, at(c.img0, 54, 150));
		assertEquals(R, at(c.img0, 54, 180));
		// Breaks 30 and 60 turn each value into a bar over the columns before its break. 50 fills
		// columns 0..29 (x 50..169), 25 fills columns 30..59 (x 170..289), and x 330 lies past the
		// last break.
		c.set_txt_data(0, "30,60");
		c.set_txt_data(1, "50,25");
		c.Plot();
		assertEquals(R, at(c.img0, 90, 150));
		assertEquals(W, at(c.img0, 90, 100));
		assertEquals(R, at(c.img0, 210, 180));
		assertEquals(W, at(c.img0, 210, 150));
		assertEquals(W, at(c.img0, 330, 180));
		assertEquals("2026-12-01 06", c.x_format[0].format(c.xdate[0][0]));
		assertEquals("2026-12-16 12", c.x_format[0].format(c.xdate[0][1]));
		assertEquals("2026-12-31 18", c.x_format[0].format(c.xdate[0][2]));
		assertTrue(Pages.count(c.img0, 0, 0, 50, 220, G) > 20);
		assertTrue(Pages.count(c.img0, 0, 212, 520, 240, B) > 20);
	}

	@Test
	public void chartSDrawsRowsAtTheirPositionsAndMovesItsCursor() throws Exception {
		// Ten points over x 20..220, so each point is 20 px wide.
		VmChartS s = show(new VmChartS());
		s.set_points(10);
		s.set_x1(20);
		s.set_x2(220);
		s.set_bgimage("white.png");
		s.AppletInit();
		for (int n = 0; n < 5; n++) {
			s.set_y1(n, 10);
			s.set_y2(n, 110);
			s.set_y_raw_max(n, 100);
		}
		s.set_TN(10);
		s.set_l_color(0, R);
		s.set_c_color(0, G);
		s.set_c1(0, 5);
		s.set_c2(0, 135);
		s.set_x_num(0, 3);
		s.set_x_format(0, "HH:mm");
		s.set_x_color(0, B);
		s.set_txt_data(0, "0,1,2,3,4,5,6,7,8,9");
		s.set_txt_data(1, "80,80,80,80,80,80,80,80,80,80");
		s.set_buf(4, 0, 10, new double[] {20, 20, 20, 20, 20, 20, 20, 20, 20, 20});
		s.set_data(4, 3, 50);
		s.Plot();
		assertEquals(R, at(s.img0, 40, 60));
		assertEquals(R, at(s.img0, 80, 45));
		assertEquals(W, at(s.img0, 80, 75));
		assertEquals(W, at(s.img0, 50, 60));
		assertEquals(G, at(s.img0, 20, 120));
		assertEquals(System.currentTimeMillis(), s.xdate[0][0].getTime(), 60000);
		// Edit mode with Plot(3600, 7200) moves the cursor to point 5, x 120, and the middle label
		// then reads 02:00.
		s.set_edit(1);
		s.Plot(3600, 7200);
		assertEquals(G, at(s.img0, 120, 120));
		assertEquals("02:00", s.x_format[0].format(s.xdate[0][1]));
		s.set_cursor(7);
		assertEquals(G, at(s.img0, 160, 120));
		// A press selects the point under the mouse: (60 − 20) / 20 = 2. A press at x 500, past
		// the last point, gives point 9.
		Pages.press(s, MouseEvent.MOUSE_PRESSED, 60, 50);
		assertEquals(2, s.get_cursor());
		assertEquals(G, at(s.img0, 60, 120));
		Pages.press(s, MouseEvent.MOUSE_PRESSED, 500, 50);
		assertEquals(9, s.get_cursor());
	}

	@Test
	public void chartW2DrawsMinMaxBarsWithReplayLabelsAndCursor() throws Exception {
		VmChartW2 w = show(new VmChartW2());
		w.set_lines(1);
		w.set_points(10);
		w.set_x1(20);
		w.set_x2(220);
		w.set_bgimage("white.png");
		w.AppletInit();
		w.set_y1(0, 10);
		w.set_y2(0, 110);
		w.set_y_raw_max(0, 100);
		w.set_l_color(0, R);
		w.set_c_color(0, G);
		w.set_c1(0, 5);
		w.set_c2(0, 135);
		w.set_x_num(0, 3);
		w.set_x_format(0, "yyyy-MM-dd HH");
		w.set_x_min(0, 20261201060000L);
		w.set_x_max(0, 20261203180000L);
		w.set_x_color(0, B);
		// Row 0 lists the break points 2 and 5, and row 1 the min-max pairs. Point 2 (x 60) gets
		// 20..80, y 90 to 30. Point 5 (x 120) gets 40..60, y 70 to 50. That leaves x 120 white at
		// y 40, and x 80, between the bars, white.
		w.set_txt_data(0, "2,5");
		w.set_txt_data(1, "20,80,40,60");
		w.Plot();
		assertEquals(R, at(w.img0, 60, 60));
		assertEquals(R, at(w.img0, 120, 60));
		assertEquals(W, at(w.img0, 120, 40));
		assertEquals(W, at(w.img0, 80, 60));
		assertEquals(System.currentTimeMillis(), w.xdate[0][0].getTime(), 60000);
		// Replay mode moves the cursor to point 5, x 120, and spreads the three labels from x_min
		// to x_max.
		w.set_replay(1);
		w.Plot();
		assertEquals(G, at(w.img0, 120, 130));
		assertEquals("2026-12-02 12", w.x_format[0].format(w.xdate[0][1]));
		w.set_cursor(8);
		assertEquals(G, at(w.img0, 180, 130));
		Pages.press(w, MouseEvent.MOUSE_PRESSED, 100, 50);
		assertEquals(4, w.get_cursor());
		assertEquals(G, at(w.img0, 100, 130));
	}
}
