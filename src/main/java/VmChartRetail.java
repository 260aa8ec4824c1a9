/*
 * Draws a step-style bar chart into an off-screen image. AppletInit loads the background, sizes
 * the buffer and allocates every per-line array, so Lines and Points1 must be set before it and
 * every indexed setter only after it. set_txt_data turns comma-separated text into pixel heights
 * in buf. p paints the background, y-axis numbers, date labels spread between x_min and x_max, and
 * one vertical bar per column, then copies the frame to the screen.
 */
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

///////////////////////////////////////////////////////////////////////
// Bar chart with date axis
public class VmChartRetail extends VmControl {

	/**
	 * AppletInit sizes the per-line arrays from Lines and buf's columns from Points1.
	 */
	int Lines = 5, Points1;
		
	int    x1, x2;              
	/**
	 * y1 is the pixel row for y_max and y2 the pixel row for y_min, which is also the bar
	 * baseline; yx is the text baseline of the date labels.
	 */
	int    y1[], y2[], yx[], y_num[], c_pos[], c1[], c2[];
	int    x_num[];
	/**
	 * buf holds one pixel row per line and column; X holds, for each text value, the column just
	 * past the step it fills.
	 */
	int    buf[][], X[];
	double y_max[], y_min[];
	String l_text[];
	Color  y_color[], x_color[], c_color[], l_color[];
	SimpleDateFormat x_format[];
	DecimalFormat    y_format[];
	
	FontMetrics fm;
		
	Date   xdate[][];
	
	boolean initok = false;
	
	long   step0[];
	
	int    LeftT = 0;
	int    TB = 0;
	int    Mode = 0;
	
	int    T0 = 0;
	
	/**
	 * Start and end of the date axis, with the date digits above the last six digits and the time
	 * digits in them; p unpacks them.
	 */
	long   x_min[], x_max[];
	
	public void set_bgcolor(int I) 		{ bgcolor = new Color(I); }
	public void set_bgimage(String S) 	{ bgimage = S; }
	public void set_lines(int I) 	 	{ Lines = I; }
	public void set_points(int I) 		{ Points1 = I; }
	public void set_x1(int I) 	 		{ x1 = I; }
	public void set_x2(int I) 	 		{ x2 = I; }
	public void set_c_color(int N, int I) 	{ c_color[N] = new Color(I); }
	public void set_x_color(int N, int I) 	{ x_color[N] = new Color(I); }
	public void set_y_color(int N, int I) 	{ y_color[N] = new Color(I); }
	public void set_l_color(int N, int I) 	{ l_color[N] = new Color(I); }
	public void set_l_text(int N, String S) { l_text[N] = S; }
	public void set_y1(int N, int I) 	{ y1[N] = I; }
	/**
	 * Resets the whole row to the new baseline, so each bar has zero height until data arrives.
	 */
	public void set_y2(int N, int I) 	{ y2[N] = I; 
		
		for (int i=0; i<Points1; i++) buf[N][i] = y2[N];
	}
	public void set_yx(int N, int I) 	{ yx[N] = I; }
	
	public void set_c1(int N, int I) 	{ c1[N] = I; }
	public void set_c2(int N, int I) 	{ c2[N] = I; }
	public void set_y_max(int N, double I) 	{ y_max[N] = I; }
	public void set_y_min(int N, double I) 	{ y_min[N] = I; }
	
	
	public void set_y_num(int N, int I) { y_num[N] = I; }
	public void set_y_format(int N, String S) { y_format[N] = new DecimalFormat(S); }
	public void set_x_format(int N, String S) { x_format[N] = new SimpleDateFormat(S); }
	
	/**
	 * p overwrites these Date times before each draw; labels are drawn only after this has run
	 * with more than one label.
	 */
	public void set_x_num(int N, int I) { 
		x_num[N] = I; 
		xdate[N] = new Date[x_num[N]]; 
		for (int n=0; n<x_num[N]; n++) xdate[N][n] = new Date();
	}
	
	public void set_mode(int I) {
		this.Mode = I;
	}
	
	public void set_x_min(int N, long I) { x_min[N] = I; }
	public void set_x_max(int N, long I) { x_max[N] = I; }

	// Applet Init
	public void AppletInit() {
		int i;
		
		// Create Background Image by Loading Image
		imgb= getImage(getDocumentBase(), bgimage);
		
	 	// Image Size 
	   	MediaTracker mt= new MediaTracker(this);
	   	// waitForAll blocks until the image loads or fails; a width or height of -1 means it is
	   	// still unknown, so the component size is used instead.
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
	   	
		// Defaults X to one column per value; row 0 passed to set_txt_data replaces it with step
		// end columns.
		X = new int[Points1];
		for (int n=0; n<Points1; n++) {
			X[n] = n+1;
		}
	   	
		buf = new int[Lines][Points1];
		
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

		y1 = new int[Lines];
		y2 = new int[Lines];
		
		c1 = new int[Lines];
		c2 = new int[Lines];
		
		yx = new int[Lines];
		
		c_pos = new int[Lines];
		for (i=0; i<Lines; i++) {
			buf[i][0] = c_pos[i] = 10000;
		}
		
	   	// Date
	   	xdate = new Date[Lines][];
	   	for (i=0; i<Lines; i++) {
	   		xdate[i] = null;
	   	}
	   	x_num = new int[Lines];
		
		x_min = new long[Lines];
	   	x_max = new long[Lines];

		// Get Font Metrics
		fm = getGraphics().getFontMetrics();

	   	initok = true;
	}
	
	// Data
	public void set_txt_data(int N, String S) {
		double dd;
		
		// An empty string leaves len at 0, so X is kept and a data row is only reset to its
		// baseline.
		String sa[] = null;
		int n, x, len = 0, px, pz;
		
		// Split String
		if (S.length()!=0) {
			sa = S.split(",");
			len = sa.length;
		}
		
		// Text row 0 carries integer column bounds, not values, and parseInt rejects any
		// non-integer token.
		if (N==0) {
			for (n=0; n<len; n++) {
				X[n] = Integer.parseInt(sa[n]);
			}
		} else {
			// Data rows are numbered from 1, so text row N fills buf row N-1.
			N=N-1;
						
			for (n=0; n<Points1; n++) {
				buf[N][n] = y2[N];
			}

			pz = 0;
			
			// Each value fills the columns from the previous bound up to X[n]-1; with X 3,5 and
			// values 10,20, columns 0..2 take 10 and columns 3..4 take 20, and later columns stay
			// at the baseline.
			for (n=0; n<len; n++) { 
				x  = X[n];
				dd = Double.parseDouble(sa[n]);
				for (px=pz; px<x; px++)	{		
					// Maps y_min to y2 and y_max to y1; with range 0..100, y1 20, y2 220 and value
					// 50 the height is 220 - 200*0.5 = 120.
					buf[N][px] = (int)(y2[N] + (y1[N]-y2[N])*(dd-y_min[N])/(y_max[N]-y_min[N]));
				}
				pz = x;
			}
		}
	}
	
	// Re-Draw Picture
	public void Plot() {
		repaint();
	}
		
	// Draw Picture
	public void p(Graphics g) {
		if (!initok) return;
		
		// Drawing off-screen and copying once at the end keeps a half-drawn frame off the screen.
		Graphics g2 = img0.getGraphics();
		
		// Cleat screen to background color
		if (bgcolor!=null) {
			g2.setColor(bgcolor);
			g2.fillRect(0,0,W1,H1);
		}
		
		// Draw background image	
		g2.drawImage(imgb, 0, 0, this);
		
		// Y Value
		for (int N=0; N<Lines; N++) {
			if (y_color[N]!=null) {
				g2.setColor(y_color[N]);
				
				int ySN;
				double dd;

				if (y_num[N]>1) {
					for (ySN=0; ySN<y_num[N]; ySN++) {
						// With y_num 5 over 0..100 the labels read 0, 25, 50, 75, 100, placed from
						// y2 up to y1.
						dd = y_min[N]+ySN*(y_max[N]-y_min[N])/(y_num[N]-1);
						
						String number = y_format[N].format(dd);
						
						// Number Width, Size
						int w1 = fm.stringWidth(number);
						int h1 = fm.getHeight();
						
						// Right-aligned 5 pixels left of x1; a third of the font height roughly
						// centres the text on its row.
						g2.drawString(number, x1-w1-5, y2[N]-ySN*(y2[N]-y1[N])/(y_num[N]-1)+h1/3);
					}
				}
			}
		}
		
		// X Value
		for (int N=0; N<Lines; N++) {
			if ((x_color[N]!=null)&&(x_num[N]>1)) {
				
				// The upper part is year*10000+month*100+day and the lower six digits
				// hour*10000+minute*100+second; Calendar months start at 0, hence m-1 below.
				int n1 = (int)(x_min[N]/1000000); 	// Date
				int n2 = (int)(x_max[N]/1000000);
				int n3 = (int)(x_min[N]%1000000); 	// Time
				int n4 = (int)(x_max[N]%1000000);
					
				int y = n1/10000;
				int m = (n1%10000)/100;
				int d = (n1%100);
					
				int h = n3/10000;
				int mi = (n3%10000)/100;
				int s = (n3%100);
					
				// Java 날짜형식
				Calendar today = Calendar.getInstance();
				today.set(y, m-1, d, h, mi, s);
				Date st = today.getTime();
					
				y = n2/10000;
				m = (n2%10000)/100;
				d = (n2%100);
					
				h = n4/10000;
				mi = (n4%10000)/100;
				s = (n4%100);
					
				// Java 날짜형식
				Calendar today2 = Calendar.getInstance();
				today2.set(y, m-1, d, h, mi, s);
					
				// The span in milliseconds is divided evenly, so x_num 5 places labels at 0, 1/4,
				// 1/2, 3/4 and the whole span.
				long dt = today2.getTime().getTime()-st.getTime();
					
				for (int nn=0; nn<x_num[N]; nn++) {
					xdate[N][nn].setTime(st.getTime()+(nn)*dt/(x_num[N]-1));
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
		
		for (int n=0; n<Lines; n++) {
			// Data Draw
			g2.setColor(l_color[n]);
			
			for (int j=0; j<Points1; j++) {
				// With x1 50, x2 450 and Points1 100, column 10 sits at x 90; the bar runs from
				// the baseline to the stored height.
				int x3 = x1+(x2-x1)*j/Points1;
				g2.drawLine(x3, y2[n], x3, buf[n][j]);
			}
		}
		
		g2.dispose();
		g.drawImage(img0, 0, 0, this);
	}
}
