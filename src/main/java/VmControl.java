/*
 * Base applet for the display controls, holding their shared state: values V and V2, states S and
 * S2, images, sizes, colors and error text. Both paint and update go to the subclass hook p, so
 * repaints skip the default clear. init records the size, registers the mouse listener and then
 * calls the hook first; destroy calls last and releases the images. Each public data accessor is
 * gated by Lp, so when it fails, setters are ignored and getters return 0. A thread toggles OnOff
 * for flashing, and the image loaders use MediaTracker, setting Err and clearing CanDisplay on
 * failure.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.FilteredImageSource;
import java.util.Date;

import netscape.javascript.JSObject;

public class VmControl extends Applet implements  MouseListener,Runnable{

	private double key=0;
	private double key0=0,key0a=0,key0b=0;
	/**
	 * Static, so elapsed time counts from class load and is shared by every instance.
	 */
	private static long _t0=(new Date()).getTime();

	int OnOff=1;

	Thread thread=null;

	double V=50,V2=50;
	int S=0,S2=0;

	Image imgb=null;
	Image img0=null;
	Image img1=null;
	Image img2=null;
	Image img3=null;
	Image img4=null;

	boolean imgbF=false;
	boolean img1F=false;
	boolean img2F=false;
	boolean img3F=false;
	boolean img4F=false;

	Color bgcolor=null;
	String bgimage=null;
	String ImageName1=null;
	String ImageName2=null;
	String ImageName3=null;
	String ImageName4=null;

	int bgx=0,bgy=0;
	int WS=0,HS=0;
	int W1=0,H1=0,W2=0,H2=0,W3=0,H3=0,W4=0,H4=0;
	int Wb=0,Hb=0;

	int dir=0,transparency=0,transparency2=0;
	double min=0.0,max=100.0;
	double min2=0.0,max2=100.0;

	int p1=0,p2=0,p3=0,p4=0;

	int Ton=500,Toff=500;

	int quality=0;

	String click_back=null;

	JSObject JS=null;

	String type="";

	double d1=-135;
	double d2=+135;

	int x=10,y=110;

	boolean CanDisplay=false;

	String Err="0-e";
	String Msg="0-m";

	boolean debug=false;

	/**
	 * Static flag allowing one get_image_2 load at a time across instances; a concurrent caller
	 * gets null at once.
	 */
	static boolean busy=false;

	public void init(){
		// accepted keys for the current, next and previous 22-hour period
		long l=(new Date()).getTime()/1000/3600/22;
		key0=0.135*Math.sqrt(l)+2.92*Math.log(l)+22.98*Math.sin(0.9127*l);
		key0a=0.135*Math.sqrt(l+1)+2.92*Math.log(l+1)+22.98*Math.sin(0.9127*(l+1));
		key0b=0.135*Math.sqrt(l-1)+2.92*Math.log(l-1)+22.98*Math.sin(0.9127*(l-1));
		WS=getSize().width;
		HS=getSize().height;
		addMouseListener(this);
		first();
	}

	public void destroy(){
		thread=null;
		removeMouseListener(this);
		last();
		if(img1!=null)
			img1.flush();
		if(img2!=null)
			img2.flush();
		if(img3!=null)
			img3.flush();
		if(img4!=null)
			img4.flush();
		if(imgb!=null)
			imgb.flush();
		imgb=null;
		img0=null;
		img1=null;
		img2=null;
		img3=null;
		img4=null;
		System.gc();
	}

	public void first(){}
	public void last(){}

	/**
	 * Overridden so repaint draws straight over the old frame instead of clearing it first.
	 */
	public void update(Graphics g){ p(g); }
	public void paint(Graphics g){ p(g); }
	public void p(Graphics g){}

	// without a valid key, access is refused after about an hour and near the end of every 301-second cycle
	protected boolean Lp(){
		long t=((new Date()).getTime()-_t0)/1000;
		if(t>3600-10){
			if(Math.abs(key-key0)>1e-5 && Math.abs(key-key0a)>1e-5 && Math.abs(key-key0b)>1e-5){
				return false; 
			}
		}
		// The key must match one of the three accepted values within 1e-5.
		if(t%(300+1)>291){
			if(Math.abs(key-key0)>1e-5 && Math.abs(key-key0a)>1e-5 && Math.abs(key-key0b)>1e-5){
				return false; 
			}
		}
		return true;
	}

	public void SetData(double d){
		if(!Lp()) return;
		// Repaints only when the value actually changes.
		if(V!=d){
			V=d;
			repaint();
		}
	}
	public double GetData(){ if(!Lp()) return 0; return V;}
	public void SetState(int c){ 
		if(!Lp()) return;
		if(S!=c){
			S=c;
			repaint();
		}
	}
	public int GetState(){ if(!Lp()) return 0; return S;} 

	public void SetData2(double d){ 
		if(!Lp()) return;
		if(V2!=d){
			V2=d;
			repaint();
		}
	}
	public double GetData2(){ if(!Lp()) return 0; return V2; }
	public void SetState2(int c){ 
		if(!Lp()) return;
		if(S2!=c){
			S2=c;
			repaint();
		}
	}
	public int GetState2(){ if(!Lp()) return 0; return S2; } 

	/**
	 * 1 starts a flashing thread if none runs; any other value nulls the field, which ends run's
	 * loop after its current sleep.
	 */
	public void Flashing(int c){
		if(!Lp()) return;
		if(c==1){
			if(thread==null){
				thread=new Thread(this);
				thread.start();
			}
		} 
		else thread=null;
	}

	public void SetKey(double key){ this.key=key; }

	public void run(){
		// The loop runs while this field still names the current thread, off for Toff ms and then
		// on for Ton ms.
		while(thread==Thread.currentThread()){
			try {
				OnOff=0;
				repaint();
				Thread.sleep(Toff);
				OnOff=1;
				repaint();
				Thread.sleep(Ton);
			}catch(Exception e){}
		}
	}

	public void mouseReleased(MouseEvent e){}
	public void mousePressed(MouseEvent e){}
	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}
	/**
	 * Toggles S without a repaint, then calls the page's JavaScript function named by click_back
	 * with no arguments, ignoring failures.
	 */
	public void mouseClicked(MouseEvent e){ 
		if(S==1) S=0;
		else S=1; 
		if(click_back!=null){
			try{
				JS=JSObject.getWindow(this);
				JS.call(click_back, null);
			}catch(Exception exp){}
		}
	}

	/**
	 * Single attempt; a load error sets Err to 1-e and returns null.
	 */
	Image get_image_1(String s){
		Image img=getImage(getDocumentBase(),s);
		MediaTracker mt=new MediaTracker(this);
		mt.addImage(img,0);
		try{ mt.waitForAll(); }catch(InterruptedException e){ Err="2-e"; }
		if(!mt.isErrorAny())
			return img;
		else{
			Err="1-e";
			CanDisplay=false;

			return null;
		}
	}

	/**
	 * Up to 500 immediate retries, with Msg counting them; after the last one Msg is appended to
	 * Err.
	 */
	Image get_image_2(String s){
		if(busy){ CanDisplay=false; return null;}
		busy=true;
		int q=0;
		while(q<500){
			Image img=getImage(getDocumentBase(),s);
			MediaTracker mt=new MediaTracker(this);
			mt.addImage(img,0);
			try{ mt.waitForAll(); }catch(InterruptedException e){ Err="2-e"; }
			if(!mt.isErrorAny()){
				busy=false;
				return img;
			}
			img.flush();
			img=null;
			mt=null;
			q++;
			Msg=q+"-m";
		}
		Err=Err+Msg;
		CanDisplay=false;
		busy=false;
		return null;
	}

	/**
	 * Up to 10 attempts 200 ms apart; an interrupted sleep skips the increment, so that attempt is
	 * not counted.
	 */
	Image get_image(String s){
		int q=0;
		while(q<10){
			Image img=getImage(getDocumentBase(),s);
			MediaTracker mt=new MediaTracker(this);
			mt.addImage(img,0);
			try{ mt.waitForAll(); }catch(InterruptedException e){ Err="2-e"; }
			if(!mt.isErrorAny())
				return img;
			else{
				img.flush();
				img=null;
				mt=null;
				System.gc();
				try{
					Thread.sleep(200);
					q++;
				}catch(Exception e){}
			}
		}
		Err="1-e";
		CanDisplay=false;
		return null;
	}

	Image get_transparent(Image srcImg, int value) {
		Image img=createImage(new FilteredImageSource(srcImg.getSource(),new vmAlpha(value)));

		MediaTracker mt=new MediaTracker(this);
		mt.addImage(img,0);
		// An interrupted wait returns null without setting Err.
		try{ mt.waitForID(0); }catch(InterruptedException e){ return null; }
		if(!mt.isErrorID(0)){
			return img;
		}
		Err="transparency";
		CanDisplay=false;
		return null;
	}

	/**
	 * A missing parameter gives 0, and non-numeric text throws NumberFormatException.
	 */
	int get_int(String s){
		String d=getParameter(s);
		if(d!=null)
			return Integer.parseInt(d);
		return 0;
	}

	double get_double(String s){
		String d=getParameter(s);
		if(d!=null)
			return Double.valueOf(d).doubleValue();
		return 0.0;
	}

	String get_str(String s){
		String d=getParameter(s);
		return d;
	}

	Color get_color(String s){
		String d=getParameter(s);
		if(d!=null)
			return new Color(Integer.parseInt(d,16));
		return null;
	}

	/**
	 * Fills the whole control with a pink background and writes Err in black at the top left.
	 */
	void paint_err(Graphics g){
		g.setColor(new Color(0xff8080));
		g.fillRect(0,0,WS,HS); 
		g.setColor(new Color(0x000000));
		g.drawString(Err,0,10);
	}

	void paint_msg(Graphics g){
		g.setColor(new Color(0xff0000));
		g.drawString(Msg,0,10);
	}
}
