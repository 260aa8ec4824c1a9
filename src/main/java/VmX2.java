/*
 * Animates mixer, rotor and flow images. first() reads the parameters, and load() fetches up to
 * four images plus a background, fills in defaults and starts set_timer(). Every 100 ms the timer
 * task moves the shared phase deg by a speed taken from V or V2 and requests a repaint. p() then
 * draws into img0 with transforms built from deg. last() cancels the timer.
 */
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.util.Timer;
import java.util.TimerTask;

public class VmX2 extends VmControl{

  int x1 = 0;
  int y1 = 0;
  int x2 = 0;
  int y2 = 0;
  /**
   * Holds an angle in radians for the MIXER and ROTOR types and a pixel offset for the FLOW types.
   * It is written by the timer thread and read by p().
   */
  double deg;
  /**
   * Per-tick speed: V or V2 divided by its range span.
   */
  double sp = 1;
  /**
   * Gain applied to sp on each tick; it defaults to 0.1 when the parameter is zero.
   */
  double K = 0.1;
  /**
   * Squash factor for the shear in the MIXER transforms, and the scale along the rotor axis for
   * ROTOR types.
   */
  double E = 1.0;
  /**
   * Coordinate of the line that stays fixed under the MIXER shear transforms.
   */
  double d = 0.0;
  Timer timer = new Timer();

  public void first()
  {
    type = get_str("type").toUpperCase();
    bgcolor = get_color("bgcolor");
    bgimage = get_str("bgimage");
    bgx = get_int("bgx");
    bgy = get_int("bgy");
    ImageName1 = get_str("ImageName1");
    ImageName2 = get_str("ImageName2");
    ImageName3 = get_str("ImageName3");
    ImageName4 = get_str("ImageName4");
    max = get_double("max");
    min = get_double("min");
    if(max == 0 && min == 0){
      max = 100.0;
      min = 0.0;
    }
    max2 = get_double("max2");
    min2 = get_double("min2");
    // Range for V2, which sets the mixer speed; it gets the same 0..100 default as min..max.
    if(max2 == 0 && min2 == 0){
      max2 = 100.0;
      min2 = 0.0;
    }
    p1 = get_int("p1");
    p2 = get_int("p2");
    x1 = get_int("x1");
    y1 = get_int("y1");
    x2 = get_int("x2");
    y2 = get_int("y2");
    d = get_double("d");
    E = get_double("e");
    if(E == 0){E = 1;}
    K = get_double("k");
    if(K == 0){K = 0.1;}
    Ton = get_int("on_time");
    if(Ton == 0){Ton = 500;}
    Toff = get_int("off_time");
    if(Toff == 0){Toff = 500;}
    transparency = get_int("transparency");
    transparency2 = get_int("transparency2");
    quality = get_int("quality");
    click_back = get_str("click");

    img0 = this.createImage(WS,HS);

    load();

  }

  void load(){
    CanDisplay = true;
    if(CanDisplay && ImageName1 != null && img1 == null){
      img1 = get_image(ImageName1);
    }

    if(img1 != null){
      W1 = img1.getWidth(null);
      H1 = img1.getHeight(null);
    }

    if(CanDisplay && ImageName2 != null && img2 == null){
      img2 = get_image(ImageName2);
    }

    if(img2 != null){
      W2 = img2.getWidth(null);
      H2 = img2.getHeight(null);
    }

    if(CanDisplay && ImageName3 != null && img3 == null){
      img3 = get_image(ImageName3);
    }

    if(img3 != null){
      W3 = img3.getWidth(null);
      H3 = img3.getHeight(null);
    }

    if(CanDisplay && ImageName4 != null && img4 == null){
      img4 = get_image(ImageName4);
    }

    if(img4 != null){
      W4 = img4.getWidth(null);
      H4 = img4.getHeight(null);
    }

    if(CanDisplay && bgimage != null && imgb == null){   //bgimage
      imgb = get_image(bgimage);
    }

    if(imgb != null){   //bgimage
      Wb = imgb.getWidth(null);   //bgimage
      Hb = imgb.getHeight(null);   //bgimage
    }

    if(CanDisplay && imgb!=null && img1 == null){   //bgimage
      W1 = WS;
      H1 = HS;
      img1 = createImage(W1,H1);
      img1.getGraphics().drawImage(imgb,0,0,W1,H1,bgx,bgy,bgx+W1,bgy+H1,this);
    }

    // Without an explicit target, a rotor's pivot stays at (x1,y1).
    if(x2 == 0 && y2 == 0){
      if(type.compareTo("ROTOR_H") == 0){
        x2 = x1;
        y2 = y1;
      }else if(type.compareTo("ROTOR_V") == 0){
        x2 = x1;
        y2 = y1;
      }
    }

    if(p1 == 0 && p2 == 0){
      if(type.compareTo("MIXER_H") == 0){
        p2 = W2;
      }else if(type.compareTo("MIXER_V") == 0){
        p2 = H2;
      }
    }

    if(img2 != null && transparency != 0){
      img2 = get_transparent(img2,transparency);
    }

    if(img3 != null && transparency2 != 0){
      img3 = get_transparent(img3,transparency2);
    }


    set_timer();

  }

  void set_timer(){


    // advance the animation phase every 100 ms
    timer.schedule(new TimerTask(){
      public void run()
      {
        if(!CanDisplay){
          repaint();
          return;
        }

        // Example: V2=50, range 0..100 and K=0.1 give sp=0.5, so deg advances 0.05 rad per tick.
        // Negative V2 turns it backward. The phase is folded back by 6.28 whenever it passes
        // ±6.28.
        if(type.compareTo("MIXER_H") == 0||type.compareTo("MIXER_V") == 0||type.compareTo("MIXER_H2") == 0||type.compareTo("MIXER_V2") == 0){
          sp = (V2/(max2-min2));
          deg = deg+sp*K;
          if(deg > 6.28){
            deg = deg-6.28;
          }
          if(deg < -6.28){
            deg = deg+6.28;
          }
        }else if(type.compareTo("ROTOR_H") == 0||type.compareTo("ROTOR_V") == 0){
          sp = V/(max-min);
          deg = deg+sp*K;
          if(deg > 6.28){
            deg = deg-6.28;
          }
          if(deg < -6.28){
            deg = deg+6.28;
          }
        }else if(type.compareTo("FLOW_H") == 0){
          // FLOW_H counts deg down and wraps it within 0..W1. FLOW_V counts up and wraps within
          // 0..H1. Example: V=100, range 0..100, K=5 moves 5 pixels per tick.
          sp = V/(max-min);
          deg = deg-sp*K;
          if(deg > W1){
            deg = 0;
          }
          if(deg < 0){
            deg = W1;
          }
        }else if(type.compareTo("FLOW_V") == 0){
          sp = V/(max-min);
          deg = deg+sp*K;
          if(deg > H1){
            deg = 0;
          }
          if(deg < 0){
            deg = H1;
          }
        }

        repaint();
      }
    },100,100);

  }

  /**
   * Once a java.util.Timer is cancelled it accepts no further tasks, so set_timer() cannot be used
   * again on this instance.
   */
  public void last(){
    timer.cancel();
  }

  public void p(Graphics g) {
    double th;
    double th2;

    if(!CanDisplay){
      paint_err(g);
      showStatus(Err);
      load();
      return;
    }

    Graphics gb = img0.getGraphics();

    if(bgcolor != null){
      gb.setColor(bgcolor);
      // Only W1×H1 is filled because only that region of img0 is copied to the window.
      gb.fillRect(0,0,W1,H1);
    }

    if(OnOff == 1){
      Graphics2D g2;
      // g2 is gb itself, not a copy, so the rendering hint applies to everything drawn into gb in
      // this pass.
      g2 = (Graphics2D)gb;
      if(quality == 1){
        g2.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
      }
      AffineTransform HenkanMatrix;

      if(imgb != null|img1!=null){
        g2.drawImage(img1,0,0,null);
      }

      if(type.compareTo("MIXER_H") == 0){
        int xx3;
        xx3 = (int)(p1+(p2-p1)*(V-min)/(max-min));
        g2.drawImage(img2,0,0,xx3,H1,0,0,xx3,H1,null);
        th = Math.sin(deg);
        th2 = Math.cos(deg);

        // Maps (x,y) to (x+E·sinθ·(y−d), d+cosθ·(y−d)). The row y=d stays fixed while img3 is
        // squashed by cosθ and sheared by E·sinθ. θ=0 gives the identity; θ=π/2 collapses the
        // image onto the line y=d.
        HenkanMatrix = new AffineTransform(1,0,E*th,th2,-E*th*d,(1-th2)*d);
        g2.drawImage(img3,HenkanMatrix,null);
      }else if(type.compareTo("MIXER_V") == 0){
        int yx3;
        yx3 = (int)(p1+(p2-p1)*(max-V)/(max-min));
        g2.drawImage(img2,0,yx3,W1,H1,0,yx3,W1,H1,null);
        th = Math.sin(deg);
        th2 = Math.cos(deg);

        // This is the vertical counterpart: x'=d+cosθ·(x−d) and y'=y−E·sinθ·(x−d), so the column
        // x=d stays fixed.
        HenkanMatrix = new AffineTransform(th2,-E*th,0,1,(1-th2)*d,E*th*d);
        g2.drawImage(img3,HenkanMatrix,null);
      }else if(type.compareTo("MIXER_H2") == 0){
        int xx3;
        xx3 = (int)(p1+(p2-p1)*(V-min)/(max-min));
        g2.drawImage(img2,0,0,xx3,H1,W1-xx3,0,W1,H1,null);
        th = Math.sin(deg);
        th2 = Math.cos(deg);

        HenkanMatrix = new AffineTransform(1,0,E*th,th2,-E*th*d,(1-th2)*d);
        g2.drawImage(img3,HenkanMatrix,null);
        g2.drawImage(img4,0,0,null);
      }else if(type.compareTo("MIXER_V2") == 0){
        int yx3;
        yx3 = (int)(p1+(p2-p1)*(max-V)/(max-min));
        g2.drawImage(img2,0,yx3,W1,H1,0,0,W1,H1-yx3,null);
        th = Math.sin(deg);
        th2 = Math.cos(deg);

        HenkanMatrix = new AffineTransform(th2,-E*th,0,1,(1-th2)*d,E*th*d);
        g2.drawImage(img3,HenkanMatrix,null);
        g2.drawImage(img4,0,0,null);
      }else if(type.compareTo("ROTOR_H") == 0){
        // Points are first rotated by deg about (x1,y1), then shifted by −x1, scaled by E in x and
        // shifted by x2. The pivot ends up at (x2,y1).
        AffineTransform HenkanMatrix2 = new AffineTransform();
        HenkanMatrix2.translate(x2,0);
        HenkanMatrix2.scale(E,1.0);
        HenkanMatrix2.translate(-x1,0);
        HenkanMatrix2.rotate(deg,x1,y1);
        g2.drawImage(img2, HenkanMatrix2, null);
        if(img3 != null){
          g2.drawImage(img3,0,0,null);
        }

      }else if(type.compareTo("ROTOR_V") == 0){
        AffineTransform HenkanMatrix2 = new AffineTransform();
        HenkanMatrix2.translate(0,y2);
        HenkanMatrix2.scale(1,E);
        HenkanMatrix2.translate(0,-y1);
        HenkanMatrix2.rotate(deg,x1,y1);
        g2.drawImage(img2, HenkanMatrix2, null);
        if(img3 != null){
          g2.drawImage(img3,0,0,null);
        }

      }else if(type.compareTo("FLOW_H") == 0){
        // The strip is drawn in two pieces so it wraps around. Example: W1=100, deg=30 puts source
        // 30..100 at 0..70 and source 0..30 at 70..100.
        int sx = (int)deg;
        int ux = (int)(W1-deg);
        gb.drawImage(img2,0,0,ux,H1,sx,0,W1,H1,null);
        gb.drawImage(img2,ux,0,W1,H1,0,0,sx,H1,null);
        gb.drawImage(img3,0,0,null);

      }else if(type.compareTo("FLOW_V") == 0){
        int sy = (int)deg;
        int uy = (int)(H1-deg);
        gb.drawImage(img2,0,0,W1,uy,0,sy,W1,H1,null);
        gb.drawImage(img2,0,uy,W1,H1,0,0,W1,sy,null);
        gb.drawImage(img3,0,0,null);

      }

    }


    gb.dispose();
    g.drawImage(img0,0,0,WS,HS,0,0,W1,H1,null);

    if(debug){paint_msg(g);}

  }


}
