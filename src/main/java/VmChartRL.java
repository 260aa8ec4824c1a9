/*
 * Draws a scrolling chart of up to 16 lines over a background image. first() reads the settings
 * from parameters, loads the image and builds the buffers. SetData stores each line's sample as a
 * pixel offset, and Plot or PrePlot advance the chart once every line has reported. p() renders
 * each frame offscreen. The plot area's background slides left with the cursor, and when xn is
 * nonzero a row of time labels below it shifts with the grid; first() must run before any other
 * call, since it creates everything the rest reads.
 */
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VmChartRL extends VmControl
{
	int Lines;
	int Points;
	/**
	 * Number of time-label intervals along the x axis; zero turns off both the labels and the
	 * background scrolling.
	 */
	int xn;
	int TColor;
	String TFormat;
	String ImageName;
	/**
	 * Corners of the plot rectangle in pixels inside the background image; the crop image and the
	 * value scaling both rely on x2 > x1 and y2 > y1.
	 */
	int x1, y1, x2, y2;

	//////////////////////////////////////////////
	public void first(){

		// Each parameter is read on its own, so a missing or unparsable value leaves that field at
		// its default; colours are hexadecimal RGB.
		try{ String s = getParameter("bgcolor");
			 if (s!=null) bgcolor = new Color(Integer.parseInt(s,16));
		}catch (Exception e){}

		try{ String s = getParameter("Lines");
			 if (s!=null) Lines = Integer.parseInt(s);
		}catch (Exception e){}

		try{ String s = getParameter("Points");
			 if (s!=null) Points = Integer.parseInt(s);
		}catch (Exception e){}

		try{ String s = getParameter("ImageName");
			 if (s!=null) ImageName = s;
		}catch (Exception e){}

		try{ String s = getParameter("max");
			 if (s!=null) max = Double.valueOf(s).doubleValue();
		}catch (Exception e){}

		try{ String s = getParameter("min");
			 if (s!=null) min = Double.valueOf(s).doubleValue();
		}catch (Exception e){}

		try{ String s = getParameter("x1");
			 if (s!=null) x1 = Integer.parseInt(s);
		}catch (Exception e){}

		try{ String s = getParameter("y1");
			 if (s!=null) y1 = Integer.parseInt(s);
		}catch (Exception e){}

		try{ String s = getParameter("x2");
			 if (s!=null) x2 = Integer.parseInt(s);
		}catch (Exception e){}

		try{ String s = getParameter("y2");
			 if (s!=null) y2 = Integer.parseInt(s);
		}catch (Exception e){}

		try{ String s = getParameter("TNumber");
			 if (s!=null) xn = Integer.parseInt(s);
		}catch (Exception e){}

		try{ String s = getParameter("TFormat");
			 if (s!=null) TFormat = s;
		}catch (Exception e){}

		try{ String s = getParameter("TColor");
			 if (s!=null) TColor = Integer.parseInt(s,16);
		}catch (Exception e){}

		try{ String s = getParameter("color1");
			 if (s!=null) linecolor[0] = Integer.parseInt(s,16);
		}catch (Exception e){}

		try{ String s = getParameter("color2");
			 if (s!=null) linecolor[1] = Integer.parseInt(s,16);
		}catch (Exception e){}

		try{ String s = getParameter("color3");
			 if (s!=null) linecolor[2] = Integer.parseInt(s,16);
		}catch (Exception e){}

		try{ String s = getParameter("color4");
			 if (s!=null) linecolor[3] = Integer.parseInt(s,16);
		}catch (Exception e){}

		try{ String s = getParameter("color5");
			 if (s!=null) linecolor[4] = Integer.parseInt(s,16);
		}catch (Exception e){}

		try{ String s = getParameter("color6");
			 if (s!=null) linecolor[5] = Integer.parseInt(s,16);
		}catch (Exception e){}

		try{ String s = getParameter("color7");
			 if (s!=null) linecolor[6] = Integer.parseInt(s,16);
		}catch (Exception e){}

		try{ String s = getParameter("color8");
			 if (s!=null) linecolor[7] = Integer.parseInt(s,16);
		}catch (Exception e){}

		try{ String s = getParameter("color9");
			 if (s!=null) linecolor[8] = Integer.parseInt(s,16);
		}catch (Exception e){}

		try{ String s = getParameter("color10");
			 if (s!=null) linecolor[9] = Integer.parseInt(s,16);
		}catch (Exception e){}

		try{ String s = getParameter("color11");
			 if (s!=null) linecolor[10] = Integer.parseInt(s,16);
		}catch (Exception e){}

		try{ String s = getParameter("color12");
			 if (s!=null) linecolor[11] = Integer.parseInt(s,16);
		}catch (Exception e){}

		try{ String s = getParameter("color13");
			 if (s!=null) linecolor[12] = Integer.parseInt(s,16);
		}catch (Exception e){}

		try{ String s = getParameter("color14");
			 if (s!=null) linecolor[13] = Integer.parseInt(s,16);
		}catch (Exception e){}

		try{ String s = getParameter("color15");
			 if (s!=null) linecolor[14] = Integer.parseInt(s,16);
		}catch (Exception e){}

		try{ String s = getParameter("color16");
			 if (s!=null) linecolor[15] = Integer.parseInt(s,16);
		}catch (Exception e){}

		////////////////////////////////////
		if ( Lines > 16 ) Lines = 16;

		/////////////////////////////////////
		img1 = getImage( getDocumentBase(), ImageName);
		// Waits for the image so its size is known; a size of -1 or a failed wait falls back to
		// the component's size. Lines is capped at 16 above because linecolor holds only 16
		// colours.
		MediaTracker mediatracker = new MediaTracker(this);
		mediatracker.addImage(img1, 0);
		try
		{
			mediatracker.waitForAll();
			W1 = img1.getWidth(this);
			if (W1 == -1) W1 = getSize().width;
			H1 = img1.getHeight(this);
			if (H1 == -1) H1 = getSize().height;
		}
		catch (Exception e)
		{
			W1 = getSize().width;
			H1 = getSize().height;
		}
		labelcolor = new Color(TColor);
		img0 = createImage(W1, H1);
		// img2 holds just the plot rectangle of the background, copied by drawing img1 shifted by
		// -x1,-y1; PaintBackground scrolls this copy.
		img2 = createImage(x2 - x1, y2 - y1);
		img2.getGraphics().drawImage(img1, -x1, -y1, this);
		buf = new double[Lines][Points+1];
		xform = new SimpleDateFormat(TFormat);
		xdate = new Date[xn+3];
		for(int ii=0; ii< xn+1; ii++) xdate[ii]=new Date();
		fm = getGraphics().getFontMetrics();
		// dx is the pixel width of one segment, so a 400-pixel plot with 20 points gives 20. TP is
		// the label spacing, 40 with ten labels. It stays unset when xn is zero, and Plot returns
		// before using it in that case.
		dx = 1.0 * (x2 - x1) / Points;
		if ( xn != 0 ) TP  = (x2 - x1) / xn;
		sxx = 0;
		repaint();
	}

	//////////////////////////////////////////////////
	int plotted = 0;
	/**
	 * Cycles 1..Points and sets the background scroll offset sxx.
	 */
	int cursor = 0;
	int linecolor[] = new int[16];
	double buf[][];
	Date xdate[];
	SimpleDateFormat xform;
	FontMetrics fm;
	double dx;
	Color labelcolor = new Color(0);

	int TP, sxx;

	/**
	 * Until the buffer fills, the segments are right-aligned so new data enters at the right edge.
	 * With Points 20 and plotted 3, they run from x1+17*dx to x2.
	 */
	public void p(Graphics g)
	{
		Graphics g0 = img0.getGraphics();
		g0.drawImage(img1,0,0,this);
		PaintBackground(g0);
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
		}else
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
		g.drawImage(img0, 0, 0, this);
	}

	public void SetLineColor(int i, int c) {
		linecolor[i]=c;
	}

	/**
	 * Converts y to a pixel offset from the plot top. With a 200-pixel height, min 0 and max 100,
	 * y 25 gives 200*(1-0.25)=150, drawn at y1+150.
	 */
	public void SetData(int line, double y)
	{
		try {
			if(Lp() == false) return;
			if ( plotted < Points )
			{
				int slot = plotted+1;
				// The first sample is also copied into slot 0, so the first segment is flat rather
				// than rising from zero.
				if ( slot == 1 ) buf[line][0]= (y2-y1)*(1.0 - (y - min)/(max - min));
				buf[line][slot]= (y2-y1)*(1.0 - (y - min)/(max - min));
			}
			else
			{
				// Once full, samples shift one place left and the newest goes into the last slot.
				for(int ii=0; ii<Points; ii++) buf[line][ii]=buf[line][ii+1];
				buf[line][Points]= (y2-y1)*(1.0 - (y - min)/(max - min));
			}
			pending++;
		}catch (Exception e ){}
	}

	int pending = 0;

	public void Plot()
	{
		if(pending == 0) return;
		pending %= Lines;
		if(pending != 0) { pending = 0; return; }

		if(plotted <= Points) plotted++;
		cursor++;
		if(cursor> Points) cursor=1;

		if ( xn == 0 ) { repaint(); return; }

		// Whenever sxx lands on a multiple of TP, each label takes its right neighbour's time and
		// the last takes the current time; with dx 20 and TP 40 this happens every second step.
		sxx=(int)(dx * cursor);
		if( sxx % TP == 0)
		{
			for(int i =0;i<xn;i++) xdate[i].setTime(xdate[i+1].getTime());
			xdate[xn].setTime((new Date()).getTime());
		}
		repaint();
	}

	long start_ms;

	/**
	 * Steps like Plot but leaves sxx alone. On the first step it takes the current time, moves it
	 * back d milliseconds at each step, and stamps all xn+1 labels with it.
	 */
	public void PrePlot(int d)
	{
		if(pending == 0) return;
		pending %= Lines;
		if(pending != 0) { pending = 0; return; }

		if(plotted <= Points) plotted++;
		cursor++;
		if(cursor> Points) cursor=1;

		if ( xn == 0 ) { repaint(); return; }

		if(plotted == 1) start_ms = (new Date()).getTime();
		start_ms -= d;
		for(int ii =0;ii<xn+1;ii++) xdate[ii].setTime(start_ms);
		repaint();
	}

	void PaintBackground(Graphics g)
	{
		if(bgcolor != null)
		{
			g.setColor(bgcolor);
			g.fillRect(0, 0, W1, H1);
		}
		g.drawImage(img1,0,0,this);
		int mx = x2-sxx;
		// Wraps the crop. With x1 43, x2 443 and sxx 100, source columns 100..400 go to 43..343
		// and columns 0..100 fill 343..443.
		g.drawImage(img2, x1,y1, mx,y2, sxx,0, x2-x1, y2-y1, this);
		g.drawImage(img2, mx,y1,  x2,y2, 0,0, sxx, y2-y1, this);

		g.setColor(labelcolor);
		if ( xn == 0 ) return;
		for (int ii = 0; ii < xn+1; ii++)
		{
			String s = xform.format(xdate[ii]);
			int w = fm.stringWidth(s);
			// Labels sit (x2-x1)/xn apart, centred on their grid lines, slid left by sxx modulo
			// that spacing and drawn 17 pixels below the plot.
			g.drawString(s, (int)(x1 - w/2.0 + 1.0*(x2 - x1)/xn*ii - sxx % ((x2 - x1)/xn)),  y2+17);
		}
	}

}
