/*
 * Draws a strip chart that sweeps left to right. Each step adds one value per line and extends
 * every trace by one segment; after Points steps the sweep wraps to the left edge with a new time
 * base. first reads every setting from applet parameters, loads the background image, and sizes
 * the off-screen image and value buffer; it must run before SetData or Plot. Values are stored
 * already converted to pixel offsets from y1, so p only has to spread the step index across the
 * plot width. PaintBackground draws the image, the time labels counted from the sweep start, and
 * the y labels, and is shared by p, Plot and Restart.
 */
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VmChartLR extends VmControl{
	
	int        Lines,Points,xn,yn,StepTime,TColor;
	String     TFormat,
			   ImageName;
	int        x1,y1,x2,y2,I=0;
	double      buf[][];
	/**
	 * This array has 16 entries, which is why first caps Lines at 16.
	 */
	int       linecolor[]=new int[16];
	Date        xdate0;
	DecimalFormat yform;
	SimpleDateFormat xform;
	FontMetrics fm;
	double dx;
	public String YFormat="0.0#";
	public void  first(){
		String tmp="";
		// Each parameter has its own try, so a missing or unparsable one leaves only its field
		// unchanged. Colors are parsed as hexadecimal.
		try{
			tmp= this.getParameter("bgcolor");
			if(tmp != null)bgcolor=new Color(Integer.parseInt(tmp,16));}
		catch(Exception e){}
		try{
			tmp= this.getParameter("Lines");
			if(tmp != null)Lines=Integer.parseInt(tmp);}
		catch(Exception e){}
		try{
			tmp= this.getParameter("Points");
			if(tmp != null)Points=Integer.parseInt(tmp);}
		catch(Exception e){}
		try{
			tmp= this.getParameter("ImageName");
			if(tmp != null)ImageName=tmp;}
		catch(Exception e){}
		try{
			tmp= this.getParameter("max");
			if(tmp != null)max=Double.valueOf(tmp).doubleValue();}
		catch(Exception e){}
		try{
			tmp= this.getParameter("min");
			if(tmp != null)min=Double.valueOf(tmp).doubleValue();}
		catch(Exception e){}
		try{
			tmp= this.getParameter("x1");
			if(tmp != null)x1=Integer.parseInt(tmp);}
		catch(Exception e){}
		try{
			tmp= this.getParameter("y1");
			if(tmp != null)y1=Integer.parseInt(tmp);}
		catch(Exception e){}
		try{
			tmp= this.getParameter("x2");
			if(tmp != null)x2=Integer.parseInt(tmp);}
		catch(Exception e){}
		try{
			tmp= this.getParameter("y2");
			if(tmp != null)y2=Integer.parseInt(tmp);}
		catch(Exception e){}
		try{
			tmp= getParameter("TNumber");
			if(tmp != null)xn=Integer.parseInt(tmp);}
		catch(Exception e){}
		try{
			tmp= getParameter("YNumber");
			if(tmp != null)yn=Integer.parseInt(tmp);}
		catch(Exception e){}
		try{
			tmp= getParameter("TFormat");
			if(tmp != null)TFormat=tmp;}
		catch(Exception e){}
		try{
			tmp= getParameter("YFormat");
			if(tmp != null)YFormat=tmp;}
		catch(Exception e){}
		try{
			tmp= getParameter("StepTime");
			if(tmp != null)StepTime=Integer.parseInt(tmp);}
		catch(Exception e){}
        try{
			tmp= getParameter("TColor");
			if(tmp != null)TColor=Integer.parseInt(tmp,16);}
		catch(Exception e){}
		try{
			tmp= getParameter("color1");
			if(tmp != null)linecolor[0]=Integer.parseInt(tmp,16);}
		catch(Exception e){}
		try{
			tmp= getParameter("color2");
			if(tmp != null)linecolor[1]=Integer.parseInt(tmp,16);}
		catch(Exception e){}
		try{
			tmp= getParameter("color3");
			if(tmp != null)linecolor[2]=Integer.parseInt(tmp,16);}
		catch(Exception e){}
		try{
			tmp= getParameter("color4");
			if(tmp != null)linecolor[3]=Integer.parseInt(tmp,16);}
		catch(Exception e){}
		try{
			tmp= getParameter("color5");
			if(tmp != null)linecolor[4]=Integer.parseInt(tmp,16);}
		catch(Exception e){}
		try{
			tmp= getParameter("color6");
			if(tmp != null)linecolor[5]=Integer.parseInt(tmp,16);}
		catch(Exception e){}
		try{
			tmp= getParameter("color7");
			if(tmp != null)linecolor[6]=Integer.parseInt(tmp,16);}
		catch(Exception e){}
		try{
			tmp= getParameter("color8");
			if(tmp != null)linecolor[7]=Integer.parseInt(tmp,16);}
		catch(Exception e){}
		try{
			tmp= getParameter("color9");
			if(tmp != null)linecolor[8]=Integer.parseInt(tmp,16);}
		catch(Exception e){}
		try{
			tmp= getParameter("color10");
			if(tmp != null)linecolor[9]=Integer.parseInt(tmp,16);}
		catch(Exception e){}
		try{
			tmp= getParameter("color11");
			if(tmp != null)linecolor[10]=Integer.parseInt(tmp,16);}
		catch(Exception e){}
		try{
			tmp= getParameter("color12");
			if(tmp != null)linecolor[11]=Integer.parseInt(tmp,16);}
		catch(Exception e){}
		try{
			tmp= getParameter("color13");
			if(tmp != null)linecolor[12]=Integer.parseInt(tmp,16);}
		catch(Exception e){}
		try{
			tmp= getParameter("color14");
			if(tmp != null)linecolor[13]=Integer.parseInt(tmp,16);}
		catch(Exception e){}
		try{
			tmp= getParameter("color15");
			if(tmp != null)linecolor[14]=Integer.parseInt(tmp,16);}
		catch(Exception e){}
		try{
			tmp= getParameter("color16");
			if(tmp != null)linecolor[15]=Integer.parseInt(tmp,16);}
		catch(Exception e){}

		// Lines is capped to match the 16 color slots.
		if(Lines > 16)Lines=16;
		img1 = getImage(getDocumentBase(), ImageName);
		MediaTracker ma=new MediaTracker(this);
		ma.addImage(img1,0);
		// If the image size is unknown (-1) or loading throws, the off-screen image uses the
		// component's size instead.
		try {
			ma.waitForAll();

			W1=img1.getWidth(this);
			if(W1== -1)W1=getSize().width;
			H1=img1.getHeight(this);
			if(H1== -1)H1=getSize().height;
		}
	  	catch(Exception e){
	  		W1=getSize().width;H1=getSize().height;
	  	}
		img0=createImage(W1,H1);

		// Index 0 holds the sweep's starting value, and indexes 1..Points hold the stepped values.
		buf=new double[Lines][Points+1];
		xform=new SimpleDateFormat(TFormat);
		yform=new DecimalFormat(YFormat);
		// getGraphics returns null while the component is not displayable, so first has to run
		// after the component is shown.
		fm = this.getGraphics().getFontMetrics(); 
		// Horizontal pixels per step: x1=43, x2=443 and Points=100 give 4.0.
		dx=1.0*(x2-x1)/Points;
		xdate0=new Date();
		this.repaint();
	}
	public void p(Graphics g){

		Graphics og;
	
		og=img0.getGraphics();
		PaintBackground(og);
		for(int i=0,px0,px1;i < Lines;i++){
			og.setColor(new Color(linecolor[i]));
			for(int k=0;k < I;k++){
				px0=(int)(x1+dx*k);
				px1=(int)(x1+dx*(k+1));
				// buf already holds the offset below y1, so only the y1 shift is added here.
				og.drawLine(px0,y1+(int)buf[i][k],px1,y1+(int)buf[i][k+1]);
			}
		}
		og.dispose();
		g.drawImage(img0,0,0,this);
	}
	public void SetLineColor(int n,int C)
	{linecolor[n]=C;}
	public void SetData(int i,double v){
		try{
			if(!Lp())return;
			int I1=I+1;
			if(I1 > Points)I1=1;
			// On a sweep's first step, the value also fills slot 0, so the first segment starts
			// flat. With min=0, max=100 and y2-y1=200, v=25 stores 150 and v=max stores 0, the top
			// edge.
			if(I1 == 1)buf[i][0]=(y2-y1)*(1.0-(v-min)/(max-min));
			buf[i][I1]=(y2-y1)*(1.0-(v-min)/(max-min));
		}
		catch(Exception e){}
	}
	public void Plot(){
		I++;
		if(I > Points)I=1;
		// On a wrap, the time base restarts and the background is painted straight onto the
		// screen, clearing the old traces before the repaint.
		if(I == 1){
			xdate0=new Date();
	  		Graphics g=this.getGraphics();
			PaintBackground(g);
		}
		this.repaint();
	}
	public void Restart(){
		// With I=0, p draws no segments until the next Plot.
		I=0;
		xdate0=new Date();
  		Graphics g=this.getGraphics();
		PaintBackground(g);
		this.repaint();
	}
	void PaintBackground(Graphics g){

		if(bgcolor != null){g.setColor(bgcolor);g.fillRect(0,0,W1,H1);}
		g.drawImage(img1,0,0,this);
		g.setColor(new Color(TColor));

		if(xn > 0){
			// Time between x ticks in milliseconds, because it is added to Date millis.
			// Points=100, StepTime=1000 and xn=5 give 20000, so labels are 20 s apart.
			long dt=(long)Points*StepTime/xn;
			for(int i=0,l;i < xn+1;i++){
				String s=xform.format(new Date(xdate0.getTime()+dt*i));
				l=fm.stringWidth(s);
				// Each label is centered on an evenly spaced tick position, 17 pixels below y2.
				g.drawString(s,x1+(int)(1.0*(x2-x1)/xn*i)-l/2,y2+17);
			}
		}
		if(yn > 0){
			for(int i=0,l;i < yn+1;i++){
				// i=0 prints max at the top and i=yn prints min at the bottom. The row step uses
				// integer division of the plot height.
				double yV=min+1.0*(max-min)/yn*(yn-i);
				String s=yform.format(yV);
				l=fm.stringWidth(s);
				int lh=fm.getHeight();
				g.drawString(s,x1-l-5,y1+(y2-y1)/yn*i+lh/3);
			}
		}
	}
}
