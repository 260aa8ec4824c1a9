/*
 * Draws a scrolling multi-line chart over a background image, with y-axis values, a legend and
 * time labels. The public fields, set through the set_ methods, must be set before AppletInit,
 * which loads the image and builds buffers, formats and images from them. SetData stores each
 * sample as a pixel offset, Plot advances once every line has reported, and p() composes each
 * frame offscreen. The plot background scrolls in two wrapped pieces as the cursor moves.
 */
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VmChartRL2 extends VmControl
{
	public int    Lines    =   2;
	public int    Points   =  20;
	public int    xn       =  10;
	public int    yn       =   4;
	public int    x1       =  43;
	public int    y1       =   8;
	public int    x2       = 443;
	public int    y2       = 208;
	public double max      = 100;
	public double min      =   0;
	public int    LabelColor =  0;
	public String XFormat  = "hh:mm:ss";
	public String YFormat  = "0.0#";
	public String ImageName;

	public void set_Lines(int v     ) { Lines  = v; }
	public void set_Points(int v    ) { Points = v; }
	public void set_xn(int v        ) { xn     = v; }
	public void set_yn(int v        ) { yn     = v; }
	public void set_x1(int v        ) { x1     = v; }
	public void set_y1(int v        ) { y1     = v; }
	public void set_x2(int v        ) { x2     = v; }
	public void set_y2(int v        ) { y2     = v; }
	public void set_LabelColor(int v) { LabelColor  = v; }
	public void set_max(double v    ) { max    = v; }
	public void set_min(double v    ) { min    = v; }
	public void set_XFormat(String v) { XFormat= v; }
	public void set_YFormat(String v) { YFormat= v; }
	public void set_ImageName(String v) {ImageName=v; }

	//////////////////////////////////////////////////
	Color labelcolor = new Color(0);
	int W, H;
	int plotted     = 0;
	int cursor      = 0;
	int linecolor[] ;
	String linetext[] ;
	DecimalFormat yform ;
	double buf[][];
	Date   xdate[];
	SimpleDateFormat xform;
	FontMetrics fm;
	double dx;
	Image img0, img1, img2;
	int TP, sxx;
	int pending = 0;
	/**
	 * Set at the end of AppletInit; until then p() draws nothing, since the images and buffers do
	 * not yet exist.
	 */
	boolean initok = false;

	//////////////////////////////////////////////
	public void AppletInit()
    {
		img1 = getImage( getDocumentBase(), ImageName );
		MediaTracker mediatracker = new MediaTracker( this );
		mediatracker.addImage( img1, 0 );
		try
		{
			mediatracker.waitForAll();
		} catch ( Exception e ) {};
		// The offscreen image takes the component's size, not the background image's.
		W = getSize().width;
		H = getSize().height;

		img0 = createImage( W, H );
		buf = new double[Lines][Points + 1];
		// Both arrays are sized by Lines, so SetLineColor and SetLineText accept indices
		// 0..Lines-1 only.
		linecolor = new int[Lines];
		linetext = new String[Lines];
		// A line without SetLineText has an empty legend entry, as in VmChartH.
		for(int k=0; k<Lines; k++) linetext[k] = "";

		xform = new SimpleDateFormat(XFormat);
		yform = new DecimalFormat(YFormat);

		labelcolor = new Color(LabelColor);
		img2 = createImage(x2 - x1, y2 - y1);
		img2.getGraphics().drawImage(img1, -x1, -y1, this);

		xdate = new Date[xn+3];

		for(int k=0; k< xn+1; k++) xdate[k]=new Date();

		fm = getGraphics().getFontMetrics();
		dx = 1.0 * (x2 - x1) / Points;
		// Label spacing in pixels, 400/10=40 with the defaults; the integer division needs a
		// nonzero xn.
		TP  = (x2 - x1) / xn;
		sxx = 0;
		initok = true;
		// Draws the background straight onto the component so it shows before the first frame.
		PaintBackground(getGraphics());
	}

	//////////////////////////////////////////////
	public void p(Graphics g)
	{
		if(initok == false) return;

		Graphics g0 = img0.getGraphics();

		PaintBackground(g0);

		// нумеруем ось у
		for(int k = 0; k < yn + 1; k++)
		{
			// Values run from max at the top to min at the bottom. With the defaults, k 1 gives
			// 75, drawn near y1+50.
			double v = min + (max - min)/yn*(yn - k);
			String s = yform.format(v);
			int w = fm.stringWidth(s);
			int hf = fm.getHeight();
			g0.drawString(s,  x1 - w - 5,  y1 + (y2 - y1)/yn*k + hf/3 );
		}

		// подписи линий справа от графика
   		for(int k1 = 0; k1 < Lines; k1++)
		{
			int hf = fm.getHeight();
			g0.setColor(new Color(linecolor[k1]));
			g0.drawString(linetext[k1],  x2+5,  y1+(hf+2)*(k1+1) );
		}

		if (plotted <= Points)
		{
			for (int k1 = 0; k1 < Lines; k1++)
			{
				g0.setColor(new Color(linecolor[k1]));
				int plt = Points - plotted;
				for(int ii=1; ii <=  plotted; ii++)
				{
					int px1 = (int)(x1+plt*dx);
					int px2 = (int)(x1+(plt+1)*dx);
					g0.drawLine(px1, y1+ (int)buf[k1][ii-1], px2, y1+ (int)buf[k1][ii]);
					plt++;
				}
			}
		}
		else
		{
			for (int k1 = 0; k1 < Lines; k1++)
			{
				g0.setColor(new Color(linecolor[k1]));
				for(int ii=1; ii <=  Points; ii++)
				{
					int px1 = (int)(x1+(ii-1)*dx);
					int px2 = (int)(x1+(ii-0)*dx);
					g0.drawLine(px1, y1+ (int)buf[k1][ii-1], px2, y1+ (int)buf[k1][ii]);
				}
			}
		}

		g0.dispose();
		g.drawImage( img0, 0, 0, this );
	}

	public void SetLineColor(int i, int c) {
		linecolor[i]=c;
	}

	public void SetLineText(int i, String s) {
		linetext[i]=s;
	}

	/**
	 * Scales y into the plot height, so with the defaults y 100 maps to the top edge and 0 to the
	 * bottom. The first sample also fills slot 0, and a full buffer shifts left.
	 */
	public void SetData(int line, double y)
	{
		try {
			if(Lp() == false) return;
			if ( plotted < Points )
			{
				int slot = plotted+1;
				if ( slot == 1 ) buf[line][0]= (y2-y1)*(1.0 - (y - min)/(max - min));
				buf[line][slot]= (y2-y1)*(1.0 - (y - min)/(max - min));
			}
			else
			{
				for(int ii=0; ii<Points; ii++) buf[line][ii]=buf[line][ii+1];
				buf[line][Points]= (y2-y1)*(1.0 - (y - min)/(max - min));
			}
			pending++;
		}catch (Exception e ){}
	}

	/**
	 * Steps only when pending is a multiple of Lines, so that each line has sent a sample;
	 * otherwise the count is dropped. Labels rotate whenever sxx reaches a multiple of TP.
	 */
	public void Plot()
	{
		if(pending == 0) return;
		pending %= Lines;
		if(pending != 0) { pending = 0; return; }

		if(plotted <= Points) plotted++;
		cursor++;
		if(cursor> Points) cursor=1;
		sxx=(int)(dx * cursor);
		if( sxx % TP == 0)
		{
			for(int i =0;i<xn;i++) xdate[i].setTime(xdate[i+1].getTime());
			xdate[xn].setTime((new Date()).getTime());
		}
		repaint();
	}

	void PaintBackground( Graphics g )
	{
		g.drawImage(img1,0,0,this);
		int mx = x2 - sxx;
		// Columns from sxx onward fill x1..x2-sxx, and columns 0..sxx fill the rest, so the grid
		// wraps as it scrolls.
		g.drawImage(img2, x1,y1, mx,y2, sxx,0, x2-x1, y2-y1, this);
		g.drawImage(img2, mx,y1,  x2,y2, 0,0, sxx, y2-y1, this);

		g.setColor(labelcolor);

		for (int k = 0; k < xn + 1; k++)
		{
			String s = xform.format(xdate[k]);
			int w = fm.stringWidth(s);
			// Each label is centred on its grid line and slides left by sxx modulo the spacing.
			g.drawString(s, (int)(x1 - w/2.0 + 1.0*(x2 - x1)/xn*k - sxx % ((x2 - x1)/xn)),  y2+17);
		}
	}

}
