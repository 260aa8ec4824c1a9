/*
 * Draws a multi-line chart into an offscreen image. Samples read from named network buffers are
 * scaled to pixel rows in a per-line buffer, then a paint pass draws the background, y and x axis
 * labels, the traces and a cursor. Lines and Points must be set before AppletInit, which sizes
 * every per-line array, and the per-index setters can only run after it. Modes 0 and 2 draw each
 * point as a vertical bar between a pair of samples, while mode 1 joins single samples with lines.
 * Edit mode replaces the data cursor and clock-based x labels with a mouse-set cursor and offsets
 * given to Plot(left, tb).
 */
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class VmChartW extends VmControl {
	// buf[line][0] holds the cursor position, buf[line][1] the time step, samples follow from index 2
	int Lines, Points, x1, x2, buf[][],
		y1[],y2[],yx[], y_num[],
		c_pos[],c1[],c2[], x_num[];
	/**
	 * y_min and y_max set the range printed as y labels, while the raw pair is the input range
	 * that the transfer methods map onto pixel rows y2 (raw min) to y1 (raw max).
	 */
	double y_max[], y_min[], y_raw_max[], y_raw_min[];
	String l_text[];
	Color y_color[], x_color[], c_color[], l_color[];
	SimpleDateFormat x_format[];
	DecimalFormat y_format[];
	FontMetrics fm;
	Date xdate[][];
	boolean initok = false;
	/**
	 * Last time step seen per line, so that a change in buf[line][1] forces the x labels to be
	 * recomputed.
	 */
	long[] step0;
	/**
	 * A nonzero Edit switches cursor and x labels to e_cursor, LeftT and TB.
	 */
	int Edit = 0, LeftT = 0, TB =0 , e_cursor = 0, Mode = 0, PT = 1;

	public void set_bgcolor(int color)
	{
		bgcolor = new Color(color);
	}

	public void set_bgimage(String image)
	{
		bgimage = image;
	}

	public void set_lines(int lines)
	{
		Lines = lines;
	}

	public void set_points(int points)
	{
		Points = points;
	}

	public void set_x1(int x1)
	{
		this.x1 = x1;
	}

	public void set_x2(int x2)
	{
		this.x2 = x2;
	}

	public void set_c_color(int index, int c)
	{
		c_color[index] = new Color(c);
	}

	public void set_x_color(int index, int c)
	{
		x_color[index] = new Color(c);
	}

	public void set_y_color(int index, int c)
	{
		y_color[index] = new Color(c);
	}

	public void set_l_color(int index, int c)
	{
		l_color[index] = new Color(c);
	}

	public void set_l_text(int index, String text)
	{
		l_text[index] = text;
	}

	public void set_y1(int index, int y)
	{
		y1[index] = y;
	}

	public void set_y2(int index, int y)
	{
		y2[index] = y;
		// Fills the sample slots (after the two header slots) with the baseline row, so a line
		// starts flat at y2 until data arrives.
		for (int i = 0; i < 2 * Points; i++)
			buf[index][2+i] = y;
	}

	public void set_yx(int index, int y)
	{
		yx[index] = y;
	}

	public void set_c1(int index, int y)
	{
		c1[index] = y;
	}

	public void set_c2(int index, int y)
	{
		c2[index] = y;
	}

	public void set_y_max(int index, double y)
	{
		y_max[index] = y;
	}

	public void set_y_min(int index, double y)
	{
		y_min[index] = y;
	}

	public void set_y_num(int index, int y)
	{
		y_num[index] = y;
	}

	public void set_y_raw_max(int index, double y)
	{
		y_raw_max[index] = y;
	}

	public void set_y_raw_min(int index, double y)
	{
		y_raw_min[index] = y;
	}

	public void set_y_format(int index, String y)
	{
		y_format[index] = new DecimalFormat(y);
	}

	public void set_x_format(int index, String x)
	{
		x_format[index] = new SimpleDateFormat(x);
	}

	public void set_x_num(int index, int x)
	{
		x_num[index] = x;
		xdate[index] = new Date[x_num[index]];
		for (int i = 0; i < x_num[index]; i++)
			xdate[index][i] = new Date();
	}

	public void set_edit(int r)
	{
		Edit = r;
		e_cursor = Points / 2;
	}

	public int get_cursor()
	{
		return e_cursor;
	}

	public void set_cursor(int r)
	{
		e_cursor = r;
		repaint();
	}

	public void set_mode(int mode)
	{
		Mode = mode;
	}

	public void set_PT(int pt)
	{
		PT = pt;
	}

	public void AppletInit()
	{
		imgb = getImage(getDocumentBase(), bgimage);
		MediaTracker tracker = new MediaTracker(this);

		tracker.addImage(imgb, 0);
		try {
			tracker.waitForAll();
		W1 = imgb.getWidth(this);
		if (W1 == -1)
			W1 = getSize().width;
		H1 = imgb.getHeight(this);
		if (H1 == -1)
			H1 =getSize().height;
		}
		catch (Exception e) {
			W1 = getSize().width;
			H1 = getSize().height;
		}
		img0 = createImage(W1, H1);
		// Each row has two header slots plus two samples per point, and every slot starts at
		// mid-height.
		buf = new int[Lines][2 * Points + 2];
		for (int i = 0; i < Lines; i++)
			for (int j = 0; j < 2 *Points + 2; j++)
				buf[i][j] = H1 / 2;
		l_color = new Color[Lines];
		for (int i = 0; i < Lines; i++)
			l_color[i] = null;
		x_color = new Color[Lines];
		for (int i = 0; i < Lines; i++)
			x_color[i] = null;
		y_color = new Color[Lines];
		for (int i = 0; i < Lines; i++)
			y_color[i] = null;
		c_color = new Color[Lines];
		for (int i = 0; i < Lines; i++)
			c_color[i] = null;
		step0 = new long[Lines];
		for (int i = 0; i < Lines; i++)
			step0[i] = 0;
		l_text = new String[Lines];
		x_format = new SimpleDateFormat[Lines];
		y_format = new DecimalFormat[Lines];
		y_max = new double[Lines];
		y_min = new double[Lines];
		y_num = new int[Lines];
		y_raw_max = new double[Lines];
		y_raw_min = new double[Lines];
		y1 = new int[Lines];
		y2 = new int[Lines];
		c1 = new int[Lines];
		c2 = new int[Lines];
		yx = new int[Lines];
		c_pos = new int[Lines];
		// 10000 works as a cursor larger than any real one, so the first paint treats the labels
		// as stale.
		for (int i = 0; i < Lines; i++)
			buf[i][0] = c_pos[i] = 10000;
		xdate = new Date[Lines][];
		for (int i = 0; i < Lines; i++)
			xdate[i] = null;
		x_num = new int[Lines];
		fm = getGraphics().getFontMetrics();
		initok = true;
		repaint();
	}

	public void TransferBuffer(String network, int index, int offset, int N)
	{
		if (!initok) return;
		if (!Lp()) return;
		double[] b = ((VmNetwork)(VmAppletConnect.lookup(network))).buffer;
		if (b.length < N) return;
		for (int i = 0; i < N; i++)
			buf[index][offset + i] = (int)(y2[index] + (y1[index] - y2[index]) *
			(b[i] - y_raw_min[index]) / (y_raw_max[index] - y_raw_min[index]));
		// With offset 0 the loop above has also written scaled values into the header slots, so
		// the raw cursor and step from b[0] and b[1] overwrite them here.
		if (offset == 0) {
			buf[index][0] = (int)b[0];
			if (N > 1)
				buf[index][1] = (int)b[1];
		}
	}

	public void TransferBufferAll(String network, int N)
	{
		if (!initok) return;
		if (!Lp()) return;
		double[] b = ((VmNetwork)(VmAppletConnect.lookup(network))).buffer;
		if (b.length < N) return;
		int mm = Points * 2;
		for (int i = 0; i < N; i++) {
			int n = i % mm;
			int index = i / mm;
			buf[index][2 + n] = (int)(y2[index] + (y1[index] - y2[index]) *
				(b[i] - y_raw_min[index]) / (y_raw_max[index] - y_raw_min[index]));
		}
	}

    public void TransferCursor(String network, int N)
	{
		if (!initok) return;
		if (!Lp()) return;
		double[] b = ((VmNetwork)(getAppletContext().getApplet(network))).buffer;
		if (b.length < N) return;
		for (int i = 0; i < (N - 1) / 2; i++) {
			buf[i][0] = (int)b[0];
			int p = buf[i][0];
			buf[i][2 + p] =
				(int)(y2[i] + (y1[i] - y2[i]) * (b[1+2*i + 0] - y_raw_min[i]) /
					(y_raw_max[i] - y_raw_min[i]));
			buf[i][3 + p] =
				(int)(y2[i] + (y1[i] - y2[i]) * (b[1+2*i + 1] - y_raw_min[i]) /
					(y_raw_max[i] - y_raw_min[i]));
		}
	}

	public void Plot()
	{
		repaint();
	}

	public void Plot(int left, int tb)
	{
		// The arguments are multiplied by 1000 because the edit-mode labels add them to
		// millisecond times.
		LeftT = left * 1000;
		TB = tb * 1000;
		repaint();
	}

	public void p(Graphics g)
	{
		if (!initok) return;
		Graphics gp = img0.getGraphics();
		if (bgcolor != null){
			gp.setColor(bgcolor);
			gp.fillRect(0, 0, W1, H1);
		}
		gp.drawImage(imgb, 0, 0, this);
		for (int i = 0; i < Lines; i++)
		if (y_color[i] != null) {
			gp.setColor(y_color[i]);
			if (y_num[i] > 1)
				for (int j = 0; j <y_num[i]; j++){
					// Labels are evenly spaced. With y_min 0, y_max 100 and y_num 5 they read 0,
					// 25, 50, 75, 100, drawn from row y2 up to y1, right-aligned 5 px left of x1.
					double tmp = y_min[i] + j * (y_max[i] - y_min[i])/(y_num[i] -1);
					String str = y_format[i].format(tmp);
					int len = fm.stringWidth(str);
					int fh = fm.getHeight();
					gp.drawString(str,
					x1 - len - 5,
					y2[i] - j * (y2[i] - y1[i]) / (y_num[i] - 1) + fh / 3);
			}
		}
		for (int i = 0; i < Lines; i++) {
			if (x_color[i] != null && x_num[i] > 1) {
				if (Edit == 0) {
					if (step0[i] != buf[i][1]) {
						step0[i] = buf[i][1];
						c_pos[i] = 10000;
					}
					if (c_pos[i] != buf[i][0]) {
						// Labels are rebuilt only when the cursor moves backwards (a wrap) or
						// after the 10000 reset, not on every forward step.
						if (c_pos[i] > buf[i][0]) {
							Date t = new Date();
							int tt =1;
							// In modes 0 and 2 the cursor counts sample slots, two per point, so
							// it is halved to get a point index.
							if (Mode == 0 || Mode == 2) tt = 2;
							for (int j = 0; j < x_num[i]; j++) {
								// The offset from now is (points since the left edge) times the
								// step times PT. With Points=100, x_num=5, cursor 40 in mode 0 and
								// j=2, this gives (-20+50)*step*PT ms.
								long tmp =(long)(-buf[i][0] / tt + j * Points /(x_num[i] - 1)) * buf[i][1]*PT;
								xdate[i][j].setTime(t.getTime() + tmp);
							}
						}
						c_pos[i] = buf[i][0];
					}
				}
				else {
					// In edit mode the labels are LeftT + j*TB/(x_num-1) ms after a calendar time
					// whose year, month, day, hour, minute and second fields are set to zero. With
					// LeftT 0, TB 60000 and x_num 4 that gives 0, 20000, 40000 and 60000 ms.
					Calendar now = Calendar.getInstance();
					now.set(0, 0, 0, 0, 0, 0);
					Date od = now.getTime();
					for (int j = 0; j < x_num[i]; j++)
						xdate[i][j].setTime(od.getTime() + LeftT + j * TB /(x_num[i] - 1));
				}
				gp.setColor(x_color[i]);
				for (int j = 0; j < x_num[i]; j++) {
					String str = x_format[i].format(xdate[i][j]);
					int len = fm.stringWidth(str);
					// Each label is centred on its tick, evenly spread from x1 to x2 on baseline
					// yx[i].
					gp.drawString(str, x1 - len / 2 + j * (x2 - x1) / (x_num[i] - 1), yx[i]);
				}

			}
		}
		if (Mode == 0 || Mode == 2) {
			for (int i = 0; i < Lines; i++) {
				gp.setColor(l_color[i]);
				for (int x = x1; x < x2; x++) {
					// Each pixel column maps to a point index, clamped so that integer rounding
					// cannot read past the last pair.
					int n = Points * (x - x1) / (x2 - x1);
					if (n >= Points) n = Points - 1;
					gp.drawLine(x, buf[i][2 + 2 * n],
								x, buf[i][2 + 2 * n + 1]);
				}
			}
		}
		else if (Mode == 1)
			for (int i = 0; i < Lines; i++) {
				gp.setColor(l_color[i]);
				// Only the first Points samples are plotted in this mode. At j=0, j1 is clamped to
				// 0, which draws a zero-length segment.
				for (int j = 0; j < Points; j++) {
					int j1 = j - 1;
					if (j1 < 0) j1 = 0;
					int n = x1 + j1 * (x2 - x1) / Points;
					int m = x1 + j * (x2 - x1) / Points;
					gp.drawLine(n, buf[i][2 + j1], m, buf[i][2 + j]);
				}
			}
		for (int i = 0; i < Lines; i++) {
			if (c_color[i] != null) {
				if (Edit == 0) {
					int p;
					if (Mode == 0 || Mode == 2)
						p = buf[i][0]/2;
					else
						p = buf[i][0];
					// The cursor index is scaled across the plot width. With x1=50, x2=450 and
					// Points=100, point 50 lands at x=250.
					int n = x1 + p * (x2 - x1) / Points;
					gp.setColor(c_color[i]);
					gp.drawLine(n, c1[i], n, c2[i]);
				}
				else {
					int n = x1 + e_cursor * (x2 - x1) / Points;
					gp.setColor(c_color[i]);
					gp.drawLine(n, c1[i], n, c2[i]);
				}

			}
		}
		gp.dispose();
		g.drawImage(img0, 0, 0, this);
	}

	public void mousePressed(MouseEvent e)
	{
		 // The click x is mapped back to a point index and clamped to 0..Points-1. With the widths
		 // above, a click at 250 gives 50.
		 e_cursor = (e.getX() - x1) * Points / (x2 - x1);
		 if (e_cursor < 0) e_cursor = 0;
		 if (e_cursor > Points - 1) e_cursor = Points - 1;
		 repaint();
	}
}
