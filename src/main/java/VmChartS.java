/*
 * Draws a chart of vertical segments with a cursor line into an off-screen image. AppletInit loads
 * the background, sizes buf from Points and allocates the per-line arrays, so indexed setters must
 * come after it, and set_TN must give a non-zero divisor before p runs. set_data, set_buf and
 * set_txt_data fill buf; p reads row 0 as horizontal positions, its first two cells also as cursor
 * place and label time step, and rows 1 and 4 as segment ends. The cursor follows buf[0][0] or, in
 * edit mode, e_cursor, which clicks and set_cursor move.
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

///////////////////////////////////////////////////////////////////////
// Chart with movable cursor
public class VmChartS extends VmControl {

	/**
	 * Lines stays 5 since set_lines ignores its argument; Points must be set before AppletInit.
	 */
	int Lines = 5, Points;
	
	int    x1, x2;       		  		
	int    y1[], y2[], yx[], y_num[], c_pos[], c1[], c2[];
	int    x_num[];
	int    buf[][];
	double y_max[], y_min[];
	/**
	 * Range that the data setters map onto pixels; y_max and y_min only set the axis label values.
	 */
	double y_raw_max[], y_raw_min[];
	
	String l_text[];
	Color  y_color[], x_color[], c_color[], l_color[];
	SimpleDateFormat x_format[];
	DecimalFormat    y_format[];
	
	FontMetrics fm;
	
	Date   xdate[][];
	
	boolean initok = false;
	
	long   step0[];
	
	int Edit = 0;		// 0 : Chart Display, 1: Plot Display
	int LeftT = 0;
	int TB = 0;
	int e_cursor = 0;
	int Mode = 0;
	int T0 = 0;
	/**
	 * Divisor for row 0 positions in p, so a value equal to TN lands at x2.
	 */
	int TN;
	
	public void set_bgcolor(int I) 		{ bgcolor = new Color(I); }
	public void set_bgimage(String S) 	{ bgimage = S; }
	public void set_lines(int I) 	 	{ }
	public void set_points(int I) 		{ Points = I; }
	public void set_x1(int I) 	 		{ x1 = I; }
	public void set_x2(int I) 	 		{ x2 = I; }
	public void set_c_color(int N, int I) 	{ c_color[N] = new Color(I); }
	public void set_x_color(int N, int I) 	{ x_color[N] = new Color(I); }
	public void set_y_color(int N, int I) 	{ y_color[N] = new Color(I); }
	public void set_l_color(int N, int I) 	{ l_color[N] = new Color(I); }
	public void set_l_text(int N, String S) { l_text[N] = S; }
	public void set_y1(int N, int I) 	{ y1[N] = I; }
	public void set_y2(int N, int I) 	{ y2[N] = I; 
		
		for (int i=0; i<Points; i++) {
			buf[N][i] = y2[N];
		}
	}
	public void set_yx(int N, int I) 	{ yx[N] = I; }
	
	public void set_c1(int N, int I) 	{ c1[N] = I; }
	public void set_c2(int N, int I) 	{ c2[N] = I; }
	public void set_y_max(int N, double I) 	{ y_max[N] = I; }
	public void set_y_min(int N, double I) 	{ y_min[N] = I; }
	
	public void set_y_num(int N, int I) { y_num[N] = I; }
	
	public void set_y_raw_max(int N, double I) 	{ y_raw_max[N] = I; }
	public void set_y_raw_min(int N, double I) 	{ y_raw_min[N] = I; }
	
	public void set_y_format(int N, String S) { y_format[N] = new DecimalFormat(S); }
	public void set_x_format(int N, String S) { x_format[N] = new SimpleDateFormat(S); }
	
	public void set_x_num(int N, int I) { 
		x_num[N] = I;
		xdate[N] = new Date[x_num[N]]; 
		for (int n=0; n<x_num[N]; n++) xdate[N][n] = new Date();
	}
	
	/**
	 * Switching edit mode puts the cursor on the middle column.
	 */
	public void set_edit(int I) { 
		this.Edit = I; 
		e_cursor = Points/2;
	}
	
	public int get_cursor() {
		return e_cursor;
	}
	
	public void set_cursor(int n) {
		this.e_cursor = n;
		repaint();
	}
	
	public void set_mode(int n) {
		this.Mode = n;
	}
	
	public void set_TN(int n) {
		this.TN = n;
	}
	
	// Applet Init
	public void AppletInit() {
		int i,j;
		
		// Create Background Image by Loading Image
		imgb= getImage(getDocumentBase(), bgimage);
		
	 	// Image Size 
	   	MediaTracker mt= new MediaTracker(this);
	   	mt.addImage(imgb,0);
	   	try {
	    	mt.waitForAll();
	   		W1=imgb.getWidth(this);        // Width
	    	if (W1==-1) W1=getSize().width;
	    	H1=imgb.getHeight(this);       // Height
	    	if (H1==-1) H1=getSize().height;
	   	} catch(Exception e) { 
	   		W1 =getSize().width;
	   		H1 =getSize().height;
	   	}

	   	// Create double Buffering Image	
	   	img0=createImage(W1,H1);
	   	
	   	buf = new int[Lines][Points];
	   	
	   	// buf 
		for (i=0; i<Lines; i++) {
	   		for (j=0; j<Points; j++) {
	   			buf[i][j] = H1/2;
	   		}
	   	}
		
		l_color = new Color[Lines];
		for (i=0; i<Lines; i++) {
			l_color[i] = null;
		}
		
		x_color = new Color[Lines];
		for (i=0; i<Lines; i++) {
			x_color[i] = null;
		}
		
		y_color = new Color[Lines];
		for (i=0; i<Lines; i++) {
			y_color[i] = null;
		}

		c_color = new Color[Lines];
		for (i=0; i<Lines; i++) {
			c_color[i] = null;
		}
		
		step0 = new long[Lines];
		for (i=0; i<Lines; i++) {
			step0[i] = 0;
		}
		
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
		for (i=0; i<Lines; i++) {
			// 10000 acts as a sentinel position, so the first chart-mode draw rebuilds the date
			// labels when buf[0][0] is below it.
			buf[i][0] = c_pos[i] = 10000;
		}
		
	   	// Date
	   	xdate = new Date[Lines][];
	   	for (i=0; i<Lines; i++) {
	   		xdate[i] = null;
	   	}
	   	x_num = new int[Lines];
	   	
		// Get Font Metrics
		fm = getGraphics().getFontMetrics();

	   	initok = true;
	}
	
	public void set_data(int n, int n1, double D) {
		// Maps D from y_raw_min..y_raw_max onto y2..y1; with raw 0..1000, y2 300, y1 100 and D 250
		// the pixel is 300 - 200*0.25 = 250.
		buf[n][n1] = (int)(y2[n] + (y1[n]-y2[n])*(D-y_raw_min[n])/(y_raw_max[n]-y_raw_min[n]));
	}
	
	public void set_buf(int N, int R, int L, double buf1[]) {		
		// Writes L scaled values from column R onward, so R+L must not exceed Points.
		for (int n=0; n<L; n++) {
			buf[N][R+n] = (int)(y2[N] + (y1[N]-y2[N])*(buf1[n]-y_raw_min[N])/(y_raw_max[N]-y_raw_min[N]));
		}
	}
	
	// Text Data
	public void set_txt_data(int N, String S) {
		// An empty string still yields one empty token, which parseDouble rejects with
		// NumberFormatException.
		String sa[] = S.split(",");
		int len = sa.length;
		int n;
		double dd;

		for (n=0; n<len; n++) {
			dd = Double.parseDouble(sa[n]);
			if (N==0) {
				// Row 0 keeps raw truncated values because p uses them as positions, cursor place
				// and time step.
				buf[0][n] = (int)dd;
			} else {
				buf[N][n] = (int)(y2[0] + (y1[0]-y2[0])*(dd-y_raw_min[0])/(y_raw_max[0]-y_raw_min[0]));
			}
		}
	}
	
	// Re-Draw Picture
	public void Plot() {
		repaint();
	}
	
	// Re-Draw Picture
	public void Plot(int t0, int tb) {
		// Both arguments are seconds, stored as milliseconds for the edit-mode date labels.
		LeftT = t0*1000;
		TB = tb*1000;
		repaint();
	}
			
	// Draw Picture
	public void p(Graphics g) {
		if (!initok) return;
		
		Graphics g2 = img0.getGraphics();

		// Cleat screen to background color
		if (bgcolor!=null) {
			g2.setColor(bgcolor);
			g2.fillRect(0,0,W1,H1);
		}
		
		// Draw background image	
		g2.drawImage(imgb, 0, 0, this);
		
		// Y Value
		for (int N=0; N<1; N++) {
			if (y_color[N]!=null) {
				g2.setColor(y_color[N]);
				
				int ySN;
				double dd;

				if (y_num[N]>1) {
					for (ySN=0; ySN<y_num[N]; ySN++) {
						dd = y_min[N]+ySN*(y_max[N]-y_min[N])/(y_num[N]-1);
						
						String number = y_format[N].format(dd);
						
						// Number Width, Size
						int w1 = fm.stringWidth(number);
						int h1 = fm.getHeight();
						
						g2.drawString(number, x1-w1-5, y2[N]-ySN*(y2[N]-y1[N])/(y_num[N]-1)+h1/3);
					}
				}
			}
		}
		
		// X Value
		for (int N=0; N<1; N++) {
			if ((x_color[N]!=null)&&(x_num[N]>1)) {
				
				if (Edit==0) {
					if (step0[N]!=buf[N][1]) {
						step0[N] = buf[N][1];
						c_pos[N] = 10000;
					}
					if (c_pos[N]!=buf[N][0]) {
						Date nowd;
						long nn;
			
						// Labels are rebuilt from the current time only when the position fell or
						// was reset; a rise just updates c_pos.
						if (c_pos[N]>buf[N][0]) { 		// 좌로 이동
							nowd = new Date();
							for (int n=0; n<x_num[N]; n++) {
								// With buf[0][0] 200, Points 400, x_num 5 and step 1000, label 0
								// is 100 s before now and label 4 is 300 s after.
								nn = (long)(-buf[N][0]/2+n*Points/(x_num[N]-1))*buf[N][1];
								xdate[N][n].setTime(nowd.getTime() + nn);
							}

						}
						c_pos[N] = buf[N][0];
					}
				} else {
					// Edit != 0
					Calendar today2 = Calendar.getInstance();
					// Edit mode places labels at a fixed Calendar reference plus LeftT, spread
					// evenly over TB milliseconds.
					today2.set(0, 0, 0, 0, 0, 0);
					Date t = today2.getTime();
					for (int nn=0; nn<x_num[N]; nn++) {
						xdate[N][nn].setTime(t.getTime()+LeftT + (nn)*TB/(x_num[N]-1));
					}
				}
				
				g2.setColor(x_color[N]);
				
				for (int j=0; j<x_num[N]; j++) {
					String day;
					day = x_format[N].format(xdate[N][j]);
					int w1 = fm.stringWidth(day);
					g2.drawString(day, x1-w1/2+j*(x2-x1)/(x_num[N]-1), yx[N]);
				}
			}
		}
		
	// Data Draw
		g2.setColor(l_color[0]);
		
		for (int j=0; j<Points; j++) {
			// With x1 50, x2 450, TN 1000 and a row 0 value of 250 the segment sits at x 150,
			// spanning the pixel rows in rows 1 and 4.
			int x3 = x1+(x2-x1)*buf[0][j]/TN;
			g2.drawLine(x3, buf[1][j], x3, buf[4][j]);		// 1개의 Line 사용
		}
		
		for (int n=0; n<1; n++) {
			// 기준선
			if (c_color[n]!=null) {
				int ax;
				if (Edit==0) {
					int pos;
					// Modes 0 and 2 halve buf[0][0]; with Points 400, x1 50, x2 450 and value 200
					// the cursor is at column 100, x 150.
					if (Mode==0||Mode==2) {
						pos = buf[n][0]/2;
					} else {
						pos = buf[n][0];
					}
					ax = x1+pos*(x2-x1)/Points;
					g2.setColor(c_color[n]);
					g2.drawLine(ax, c1[n], ax, c2[n]);
				} else {
					ax = x1+e_cursor*(x2-x1)/Points;
					g2.setColor(c_color[n]);
					g2.drawLine(ax, c1[n], ax, c2[n]);
				}
			}
		}
		g2.dispose();
		g.drawImage(img0, 0, 0, this);
	}

	// MouseListener
	public void mousePressed(MouseEvent e) {
		// Stores the clicked column, clamped to 0..Points-1.
		e_cursor = (e.getX()-x1)*Points/(x2-x1);
		// With x1 50, x2 450 and Points 400 a click at x 250 selects column 200; clicks left of x1
		// give negative columns.
		if (e_cursor<0) e_cursor=0;
		if (e_cursor>Points-1) e_cursor=Points-1;
		
		repaint();
	}
}
