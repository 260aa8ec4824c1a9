/*
 * Draws a multi-line chart over a loaded background image, with time-of-day labels on the x axis,
 * numeric labels on the y axis and a legend beside the plot area. The public setters configure
 * sizes, ranges and formats, and they must run before AppletInit. AppletInit loads the image,
 * sizes the per-line buffers from Lines and Points, and precomputes the x tick dates. SetData
 * fills those buffers and flags each stored point, and Plot requests a repaint. p builds each
 * frame in an off-screen image: Mode 1 joins points into lines and Mode 2 draws vertical bars.
 */
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class VmChartH extends VmControl{
	
	public int        Lines=2;
	public int        Points=0;
	public int        xn=0;
	public int        yn=0;
	/**
	 * Pixel corners of the plot area, with x1,y1 at the top-left and x2,y2 at the bottom-right;
	 * data, labels and legend are placed relative to them.
	 */
	public int        x1=43,y1=8,x2=443,y2=208;
	/**
	 * xmin..xmax is the x range in hours, spread across x1..x2. y_raw_min..y_raw_max is the data
	 * range mapped onto the plot height, while ymin..ymax only sets the printed y label values.
	 */
	public double     xmin=0.0,xmax=24.0,ymin=0.0,ymax=100.0,y_raw_max=65535.0,y_raw_min=0.0;
	public int        LabelColor=0;
	public String     XFormat="HH:mm:ss",
			  YFormat="0.0#",
			  ImageName;
	public void set_Lines(int n) {Lines=n;}
	public void set_Points(int n) {Points=n;}
	public void set_xn(int n) {xn=n;}
	public void set_yn(int n) {yn=n;}
	public void set_x1(int n) {x1=n;}
	public void set_y1(int n) {y1=n;}
	public void set_x2(int n) {x2=n;}
	public void set_y2(int n) {y2=n;}
	public void set_LabelColor(int n) {LabelColor=n;}
	public void set_xmax(double n) {xmax=n;}
	public void set_xmin(double n) {xmin=n;}
	public void set_ymax(double n) {ymax=n;}
	public void set_ymin(double n) {ymin=n;}
	public void set_y_raw_max(double n) {y_raw_max=n;}
	public void set_y_raw_min(double n) {y_raw_min=n;}
	public void set_XFormat(String n) {XFormat=n;}
	public void set_YFormat(String n) {YFormat=n;}
	public void set_ImageName(String n) {ImageName=n;}
	public void set_mode(int n) {Mode=n;}
	int Mode=1;
	String linetext[];
	DecimalFormat yform;
	Color labelcolor=new Color(0);
	int W,H;
	int linecolor[];
	/**
	 * Indexed [line][point]: x, y, and the second y used by Mode 2. bufz is 1.0 only where SetData
	 * stored a point.
	 */
	double bufx[][],bufy[][],bufz[][],bufy2[][];
	Date xdate[];
	SimpleDateFormat xform;
	FontMetrics fm;
	Image img1,img0;

	public void p(Graphics g){

		int  i,k,l,px0V,py0V,px1V,py1V;
		String s;
		Graphics og;
	
		// Each frame starts from a fresh copy of img1, which erases the previous frame so only the
		// current buffers appear.
		og=img0.getGraphics();
		og.drawImage(img1,0,0,this);
		og.setColor(labelcolor);
			
		if(xn > 0){
			for(i=0;i < xn+1;i++){
				s=xform.format(xdate[i]);
				l=fm.stringWidth(s);
				og.drawString(s,(int)(x1-l/2+1.0*(x2-x1)/xn*i),y2+17);
			}
		}
		if(yn > 0){
			for(i=0;i < yn+1;i++){
				// At i=0 the label is ymax at the top, and at i=yn it is ymin at the bottom. The
				// row step (y2-y1)/yn uses integer division: with 200 pixels and yn=3, labels sit
				// at y1+0, 66, 132 and 198.
				double yV=ymin+1.0*(ymax-ymin)/yn*(yn-i);
				s=yform.format(yV);
				l=fm.stringWidth(s);
				int lh=fm.getHeight();
				og.drawString(s,x1-l-5,y1+(y2-y1)/yn*i+lh/3);
			}
		}
		for(i=0;i < Lines;i++){
			int lh=fm.getHeight();
			og.setColor(new Color(linecolor[i]));
			// Legend entries stack downward from y1 in each line's color, one font height plus 2
			// pixels apart.
			og.drawString(linetext[i],x2+5,y1+(lh+2)*(i+1));
		}

		if(Mode==1){
			for(i=0;i < Lines;i++){
				og.setColor(new Color(linecolor[i]));
				px0V=(int)(x1+(x2-x1)*(bufx[i][0]-xmin)/(xmax-xmin));
				// Raw y_raw_max maps to y1 and y_raw_min maps to y2. With the defaults 0..65535
				// and a 200-pixel height, a value of 32767.5 lands at y1+100.
				py0V=(int)(y1+(y2-y1)*(y_raw_max-bufy[i][0])/(y_raw_max-y_raw_min));
				for(k=0;k < Points;k++){
					px1V=(int)(x1+(x2-x1)*(bufx[i][k]-xmin)/(xmax-xmin));
					py1V=(int)(y1+(y2-y1)*(y_raw_max-bufy[i][k])/(y_raw_max-y_raw_min));
					// Unset points are skipped. A point whose predecessor is unset starts a new
					// segment instead of joining across the gap, and point 0 draws a zero-length
					// line onto itself.
					if(bufz[i][k] != 1.0){continue;}
					if(k > 0 && bufz[i][k-1] != 1.0){px0V=px1V;py0V=py1V;}
					og.drawLine(px0V,py0V,px1V,py1V);
					px0V=px1V;
					py0V=py1V;
				}
			}
	    }else
	        if(Mode==2){
			for(i=0;i < Lines;i++){
				og.setColor(new Color(linecolor[i]));
				for(k=0;k < Points;k++){
					px0V=(int)(x1+(x2-x1)*(bufx[i][k]-xmin)/(xmax-xmin));
					py0V=(int)(y1+(y2-y1)*(y_raw_max-bufy[i][k])/(y_raw_max-y_raw_min));
					// Each set point becomes a vertical line at its x, running from its y to its
					// y2.
					py1V=(int)(y1+(y2-y1)*(y_raw_max-bufy2[i][k])/(y_raw_max-y_raw_min));
					if(bufz[i][k] != 1.0){continue;}
					og.drawLine(px0V,py0V,px0V,py1V);
				}
			}
		}
		og.dispose();
		g.drawImage(img0,0,0,this);
	}
  public void AppletInit()
  {
	  int i,k;
	  double xV0;

	  // waitForAll blocks until the background image has loaded; any exception is ignored and
	  // setup continues.
	  img1 = getImage(getDocumentBase(), ImageName);
	  MediaTracker ma=new MediaTracker(this);
	  ma.addImage(img1,0);
	  try {
		  ma.waitForAll();
	  }
	  	catch(Exception e){     }

	  W=getSize().width;H=getSize().height;
	  img0=createImage(W,H);

	  // Array sizes are fixed from Lines and Points at this moment, so SetData indexes must stay
	  // below Lines and Points+1. Changing either value later does not resize these buffers.
	  bufx=new double[Lines][Points+1];
	  bufy=new double[Lines][Points+1];
	  bufy2=new double[Lines][Points+1];
	  bufz=new double[Lines][Points+1];
	  linecolor=new int[Lines];
	  linetext=new String[Lines];
	  yform=new DecimalFormat(YFormat);
	  labelcolor=new Color(LabelColor);


	  for(i=0;i < Lines;i++){
		  for(k=0;k < Points;k++){bufz[i][k]=0;}
		  linetext[i]="";
	  }
	  if(xn > 0){
		  xform=new SimpleDateFormat(XFormat);
		  xdate = new Date[xn+1];
		  for(i=0;i < xn+1;i++){
			  // hour value of the tick, split into h:m:s
			  xV0=xmin+i*(xmax-xmin)/xn;
			  // Fractions of an hour are truncated to whole seconds, so a tick at 6.0 gives
			  // f=21600 and 06:00:00. At 24.0, hh=24 rolls the lenient Calendar into the next day,
			  // so HH:mm:ss shows 00:00:00.
			  long f=(long)(3600.0*xV0);
			  int hh=(int)(f/(3600L));
			  int mm=(int)((f%3600L)/60L);
			  int ss=(int)(f%60L);
			  Calendar calendar = Calendar.getInstance();
			  // The date fields are the same for every tick, so labels differ only in their time
			  // of day.
			  calendar.set(0,0,0,hh,mm,ss);
			  xdate[i]=calendar.getTime();
		  }
	  }
	  // getGraphics returns null while the component is not displayable, so AppletInit has to run
	  // after the component is shown.
	  fm = this.getGraphics().getFontMetrics(); 
  }
  public void SetLineColor(int n,int C)
  {linecolor[n]=C;}
  public void SetLineText(int n,String S)
  {linetext[n]=S;}

  public void SetData(int n,int i,double x,double y)
  {
	  // Nothing is stored when Lp() returns false.
	  if(!Lp())return;
	  bufx[n][i]=x;bufy[n][i]=y;
	  bufz[n][i]=1;
  }
  public void SetData(int n,int i,double x,double y,double y2)
  {
	  if(!Lp())return;
	  bufx[n][i]=x;bufy[n][i]=y;
	  bufy2[n][i]=y2;
	  // Setting the flag is what makes p draw this point; the y2 value is used only in Mode 2.
	  bufz[n][i]=1;
  }
  public void Plot()
  {
	  repaint();
  }

}
