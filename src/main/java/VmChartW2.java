/*
 * Draws a multi-series vertical-bar chart onto an off-screen image, with y-axis labels, time-based
 * x-axis labels and an optional cursor line, then copies that image to the screen. AppletInit must
 * run before any indexed setter, because it allocates every per-series array from Lines and
 * Points1, so set_lines and set_points only take effect before it. Series data arrives as
 * comma-separated text through set_txt_data, which maps raw values to pixel rows in buf. The
 * painting method p then draws the background, labels, segments and cursor. In live mode (Replay
 * 0) the x labels count from the current time using the first two buf slots of a series; in replay
 * mode they span x_min to x_max.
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

public class VmChartW2 extends VmControl{ 

	int Lines=5;

	int Points1;

	int x1,x2;
	int[] y1,y2;
	int[] yx;
	int[] y_num;
	/**
	 * Last buf[i][0] used to compute the x labels; labels are rebuilt only when that slot drops
	 * below this value, so 10000 acts as a reset.
	 */
	int[] c_pos;
	int[] c1,c2;
	int[] x_num;

	/**
	 * Per-series pixel rows: segment j runs from buf[s][2j] to buf[s][2j+1]; p also reads
	 * buf[s][0] as a position and buf[s][1] as a millisecond step.
	 */
	int[][] buf;
	/**
	 * Column for each incoming value pair, identity by default and replaced by set_txt_data with
	 * index 0.
	 */
	int[] X;

	double[] y_max;
	double[] y_min;
	double[] y_raw_max;
	double[] y_raw_min;

	String[] l_text;

	Color[] y_color;
	Color[] x_color;
	Color[] c_color;
	Color[] l_color;
	SimpleDateFormat[] x_format;
	DecimalFormat[] y_format;
	FontMetrics fm;
	Date[][] xdate;

	boolean initok=false;

	/**
	 * Last step value seen per series; a change forces the x labels to be recomputed.
	 */
	long[] step0;

	int Replay=0;
	int LeftT=0;
	int TB=0;
	int e_cursor=0;
	int Mode=0;

	int T0=0;

	long[] x_min;
	long[] x_max;

	public void set_bgcolor(int c) {bgcolor=new Color(c); }
	public void set_bgimage(String s) { bgimage=s;}
	public void set_lines(int z) { Lines=z;}
	public void set_points(int z) { Points1=z;}
	public void set_x1(int z) { x1=z; }
	public void set_x2(int z) { x2=z; }

	public void set_c_color(int index,int c) { c_color[index]=new Color(c); }
	public void set_x_color(int index,int c) { x_color[index]=new Color(c); }
	public void set_y_color(int index,int c) { y_color[index]=new Color(c); }

	public void set_l_color(int index,int c) { l_color[index]=new Color(c); }

	public void set_l_text(int index,String c) { l_text[index]=c; }

	public void set_y1(int index,int k) { y1[index]=k;}
	/**
	 * Also resets every slot of that series to the baseline, leaving zero-height segments; buf
	 * must already be allocated.
	 */
	public void set_y2(int index,int k) {
		y2[index]=k;
		for(int i=0;i<2*Points1;i++){
			buf[index][i]=y2[index];
		}
	}
	public void set_yx(int index,int k) { yx[index]=k;}

	public void set_c1(int index,int k) { c1[index]=k;}
	public void set_c2(int index,int k) { c2[index]=k;}

	public void set_y_max(int index,double d) { y_max[index]=d;}
	public void set_y_min(int index,double d) { y_min[index]=d;}

	public void set_y_num(int index,int k) { y_num[index]=k;}

	public void set_y_raw_max(int index,double d) { y_raw_max[index]=d;}
	public void set_y_raw_min(int index,double d) { y_raw_min[index]=d;}

	public void set_y_format(int index,String s) { y_format[index]=new DecimalFormat(s);}
	public void set_x_format(int index,String s) { x_format[index]=new SimpleDateFormat(s);}

	/**
	 * Creates Date objects that p later reuses through setTime; a count below 2 stops p drawing x
	 * labels for that series.
	 */
	public void set_x_num(int index,int z) { 
		x_num[index]=z;
		xdate[index]=new Date[x_num[index]];
		for(int i=0;i<x_num[index];i++)
			xdate[index][i]=new Date();
	}

	/**
	 * The replay cursor starts mid-chart, e.g. Points1 200 gives column 100.
	 */
	public void set_replay(int z) {
		Replay=z;
		e_cursor=Points1/2;
	}

	public int get_cursor(){ return e_cursor; }
	public void set_cursor(int c) {
		e_cursor=c;
		repaint();
	}

	public void set_mode(int z) {
		Mode=z;
	}

	public void set_x_min(int index,long z) { x_min[index]=z;}
	public void set_x_max(int index,long z) { x_max[index]=z;}   

	/**
	 * Waits for the background image so its size sets the off-screen buffer; if a size reads -1 or
	 * waiting throws, the applet's own size is used.
	 */
	public void AppletInit(){
		imgb=getImage(getDocumentBase(),bgimage);
		MediaTracker mt=new MediaTracker(this);
		mt.addImage(imgb,0);
		try{ mt.waitForAll();
		W1=imgb.getWidth(this);
		if(W1==-1)
			W1=getSize().width;
		H1=imgb.getHeight(this);
		if(H1==-1)
			H1=getSize().height;
		} catch(Exception e)
		{
			W1=getSize().width;
			H1=getSize().height;
		}
		img0=createImage(W1,H1);

		X=new int[Points1];
		for(int i=0;i<Points1;i++){
			X[i]=i;
		}

		buf=new int[Lines][2*Points1];

		l_color=new Color[Lines];
		for(int i=0;i<Lines;i++){
			l_color[i]=null;
		}

		x_color=new Color[Lines];
		for(int i=0;i<Lines;i++){
			x_color[i]=null;
		}
		y_color=new Color[Lines];
		for(int i=0;i<Lines;i++){
			y_color[i]=null;
		}
		c_color=new Color[Lines];
		for(int i=0;i<Lines;i++){
			c_color[i]=null;
		}
		step0=new long[Lines];
		for(int i=0;i<Lines;i++){
			step0[i]=0;
		}
		l_text=new String[Lines];
		x_format=new SimpleDateFormat[Lines];
		y_format=new DecimalFormat[Lines];
		y_max=new double[Lines];
		y_min=new double[Lines];
		y_num=new int[Lines];
		y_raw_max=new double[Lines];
		y_raw_min=new double[Lines];
		y1=new int[Lines];
		y2=new int[Lines];
		c1=new int[Lines];
		c2=new int[Lines];
		yx=new int[Lines];
		c_pos=new int[Lines];
		for(int i=0;i<Lines;i++){
			// 10000 in both slots makes the first live paint rebuild the x labels, since any
			// smaller position passes the c_pos > buf test.
			buf[i][0]=10000;
			c_pos[i]=10000;
		}
		xdate=new Date[Lines][];
		for(int i=0;i<Lines;i++){
			xdate[i]=null;
		}
		x_num=new int[Lines];

		x_min=new long[Lines];
		x_max=new long[Lines];

		fm=getGraphics().getFontMetrics();

		initok=true;

	}

	/**
	 * Index 0 loads column positions into X; index n of 1 or more refills series n-1 from
	 * alternating low,high raw values, and an odd trailing value is ignored. With an empty string
	 * the series is just reset to baseline.
	 */
	public void set_txt_data(int index,String s){
		int data_number=0;

		String data[]=null;

		if(s.length()!=0){
			data=s.split(",");
			data_number=data.length;
		}

		if(index==0){
			for(int i=0;i<data_number;i++){
				X[i]=Integer.parseInt(data[i]);
			}
		}
		else{
			int lines_number=index-1;
			for(int i=0;i<2*Points1;i++){
				buf[lines_number][i]=y2[lines_number];
			}
			for(int i=0;i<data_number/2;i++){
				int x=X[i];
				double low=Double.parseDouble(data[2*i]);
				double high=Double.parseDouble(data[2*i+1]);
				// Linear map from raw range to pixels, e.g. y1 20, y2 220, raw 0..100, low 25
				// gives 220-200*0.25 = 170.
				buf[lines_number][2*x+0]=(int)(y2[lines_number]+(y1[lines_number]-y2[lines_number])*(low-y_raw_min[lines_number])/(y_raw_max[lines_number]-y_raw_min[lines_number]));
				buf[lines_number][2*x+1]=(int)(y2[lines_number]+(y1[lines_number]-y2[lines_number])*(high-y_raw_min[lines_number])/(y_raw_max[lines_number]-y_raw_min[lines_number]));
			}
		}
	}

	public void Plot(){
		repaint();
	}

	/**
	 * Draws into img0 first and copies it last, so the screen never shows a half-drawn frame; does
	 * nothing until AppletInit has finished.
	 */
	public void p(Graphics g){
		if(!initok) return;

		Graphics g1=img0.getGraphics();

		if(bgcolor!=null){
			g1.setColor(bgcolor);
			g1.fillRect(0,0,W1,H1); 
		}
		g1.drawImage(imgb,0,0,this);

		for(int i=0;i<Lines;i++){
			if(y_color[i]!=null){
				g1.setColor(y_color[i]);
				if(y_num[i]>1){
					for(int j=0;j<y_num[i];j++){
						// Evenly spaced tick values, e.g. y_min 0, y_max 100, y_num 5 gives 0, 25,
						// 50, 75, 100, drawn from y2 up to y1 and right-aligned 5 px left of x1.
						double value=y_min[i]+j*(y_max[i]-y_min[i])/(y_num[i]-1);
						String label=y_format[i].format(value);
						int dx=fm.stringWidth(label);
						int dy=fm.getHeight();
						g1.drawString(label,x1-dx-5,y2[i]-j*(y2[i]-y1[i])/(y_num[i]-1)+dy/3);
					}
				}
			}
		}

		for(int i=0;i<Lines;i++){
			if(x_color[i]!=null){
				if(x_num[i]>1){
					if(Replay==0){

						// A new step invalidates the cached position so the labels are rebuilt
						// below.
						if(step0[i]!=buf[i][1]){
							step0[i]=buf[i][1];	
							c_pos[i]=10000;
						}


						if(c_pos[i]!=buf[i][0]){
							if(c_pos[i]>buf[i][0]){

								Date now=new Date();
								for(int j=0;j<x_num[i];j++){
									// Offsets are computed in int before the long cast, e.g.
									// Points1 200, x_num 5, buf 100 and 1000: label 0 is now-50 s
									// and label 4 is now+150 s.
									long dt=(long)(-buf[i][0]/2+j*Points1/(x_num[i]-1))*buf[i][1];
									xdate[i][j].setTime(now.getTime()+dt);
								}
							}
							c_pos[i]=buf[i][0];
						}
					}
					else{
						// x_min and x_max hold date and time as yyyyMMddHHmmss
						int s0=(int)(x_min[i]/1000000);
						// Dividing by 1000000 keeps the date digits and the remainder keeps the
						// time digits; Calendar months are zero based, hence MM-1.
						int s1=(int)(x_max[i]/1000000);

						int t0=(int)(x_min[i]%1000000);
						int t1=(int)(x_max[i]%1000000);

						int yyyy0=s0/(10000);
						int MM0=(s0%10000)/100;
						int dd0=s0%100;
						int hh0=t0/10000;
						int mm0=(t0%10000)/100;
						int ss0=t0%100;
						Calendar c0=Calendar.getInstance();
						c0.set(yyyy0,MM0-1,dd0,hh0,mm0,ss0);
						Date d0=c0.getTime();

						int yyyy1=s1/(10000);
						int MM1=(s1%10000)/100;
						int dd1=s1%100;
						int hh1=t1/10000;
						int mm1=(t1%10000)/100;
						int ss1=t1%100;
						Calendar c1=Calendar.getInstance();
						c1.set(yyyy1,MM1-1,dd1,hh1,mm1,ss1);
						Date d1=c1.getTime();

						long dt=d1.getTime()-d0.getTime();

						for(int j=0;j<x_num[i];j++){
							// Labels are spread evenly from d0 to d1 in long arithmetic.
							xdate[i][j].setTime(d0.getTime()+j*dt/(x_num[i]-1));
						}
					}

					g1.setColor(x_color[i]);
					for(int j=0;j<x_num[i];j++){
						String label=x_format[i].format(xdate[i][j]);
						int dx=fm.stringWidth(label);
						// Each label is centred on its tick at x1+j*(x2-x1)/(x_num-1).
						g1.drawString(label,x1-dx/2+j*(x2-x1)/(x_num[i]-1),yx[i]);
					}
				}
			}
		}

		for(int i=0;i<Lines;i++){
			g1.setColor(l_color[i]);
			for(int j=0;j<Points1;j++){
				// Column j sits at x1+(x2-x1)*j/Points1, so the last column lands one step short
				// of x2, e.g. 50..450 with 200 points gives 2 px per column.
				int x=x1+(x2-x1)*j/(Points1);
				g1.drawLine(x,buf[i][2*j],x,buf[i][2*j+1]);
			}
		}

		// Only series 0 can draw a cursor.
		for(int i=0;i<1;i++){
			if(c_color[i]!=null){
				if(Replay==0){
					int pos=0;
					// In modes 0 and 2 the stored position is halved, e.g. buf 100 gives column
					// 50.
					if(Mode==0 || Mode==2)
						pos=buf[i][0]/2;
					else 
						pos=buf[i][0];
					int x=x1+pos*(x2-x1)/(Points1);
					g1.setColor(c_color[i]); 
					g1.drawLine(x,c1[i],x,c2[i]);
				}
				else{
					int x=x1+e_cursor*(x2-x1)/(Points1);
					g1.setColor(c_color[i]); 
					g1.drawLine(x,c1[i],x,c2[i]);
				}
			}
		}
		g1.dispose();
		g.drawImage(img0,0,0,this);
	}

	public void mousePressed(MouseEvent e){
		// The clicked column, clamped to 0..Points1-1.
		e_cursor=(e.getX()-x1)*Points1/(x2-x1);
		if(e_cursor<0) e_cursor=0;
		if(e_cursor>Points1-1) e_cursor=Points1-1;
		repaint();
	}
}
