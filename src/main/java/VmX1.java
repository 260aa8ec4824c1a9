/*
 * Draws a value indicator from up to three stacked images over an optional background. first()
 * reads the parameters, creates the off-screen buffer img0 and calls load(). load() fetches the
 * images, records their sizes and fills in the default bar travel. p() paints into img0 in layer
 * order (background colour, base img1, moving img2 placed according to type and V scaled over
 * min..max, overlay img3) and then copies img0 to the window. While CanDisplay is false, p()
 * paints the error instead and calls load() again.
 */
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.image.FilteredImageSource;

public class VmX1 extends VmControl{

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
    max = get_double("max");
    min = get_double("min");
    // When neither bound is given, the range defaults to 0..100, so the scaling formulas in p()
    // have a nonzero span.
    if(max == 0 && min == 0){
      max = 100.0;
      min = 0.0;
    }
    p1 = get_int("p1");
    p2 = get_int("p2");
    d1 = get_double("d1");
    d2 = get_double("d2");
    x = get_int("x");
    y = get_int("y");
    Ton = get_int("on_time");
    if(Ton == 0){Ton = 500;}
    Toff = get_int("off_time");
    if(Toff == 0){Toff = 500;}
    transparency = get_int("transparency");
    quality = get_int("quality");
    click_back = get_str("click");

    // Every frame is composed here first and reaches the window in a single copy at the end of
    // p().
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

    if(CanDisplay && bgimage != null && imgb == null){   //bgimage
      imgb = get_image(bgimage);
    }

    if(imgb != null){   //bgimage
      Wb = imgb.getWidth(null);   //bgimage
      Hb = imgb.getHeight(null);   //bgimage
    }

    // With no ImageName1 but a background image, the base layer is a WS×HS region of imgb starting
    // at (bgx,bgy), and W1/H1 take the window size.
    if(CanDisplay && imgb!=null && img1 == null){   //bgimage
      W1 = WS;
      H1 = HS;
      img1 = createImage(W1,H1);
      img1.getGraphics().drawImage(imgb,0,0,W1,H1,bgx,bgy,bgx+W1,bgy+H1,this);
    }

    if(img2 != null && transparency != 0){
      img2 = get_transparent(img2,transparency);
    }


    // This must run after img2's size is read: unset travel becomes img2's full width for BAR_H or
    // full height for BAR_V.
    if(p1 == 0 && p2 == 0){
      if(type.compareTo("BAR_H") == 0){
        p2 = W2;
      }else if(type.compareTo("BAR_V") == 0){
        p2 = H2;
      }
    }

    repaint();

  }


  private void p_gauge_r(Graphics g){
    Graphics2D g2;
    g2 = (Graphics2D)g.create();

    if(quality == 1){
      g2.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
    }

    // rotate the needle around (x,y) between angles d1 and d2
    g2.rotate((d1+(d2-d1)*(V-min)/(max-min))*Math.PI/180.0,x,y);
    g2.drawImage(img2,0,0,null);
    g2.dispose();

  }

  // t: transparency in percent (0..100)
  private void p_symbol2(Graphics g,int t){
    Image img;

    // vmAlpha sets every visible pixel of img2 to alpha (100-t)*255/100. The MediaTracker wait
    // makes sure the filtered image is complete before it is drawn.
    img = this.createImage(new FilteredImageSource(img2.getSource(),new vmAlpha(t)));

    MediaTracker tr = new MediaTracker(this);
    tr.addImage(img,0);
    try{
      tr.waitForID(0);
      g.drawImage(img,0,0,null);
    }catch(Exception e){
    }
  }

  public void p(Graphics g) {

    if(!CanDisplay){
      paint_err(g);
      showStatus(Err);
      load();
      return;
    }

    Graphics gb = img0.getGraphics();

    if(bgcolor != null){
      gb.setColor(bgcolor);
      gb.fillRect(0,0,WS,HS);
    }

    // The layers are drawn only while OnOff is 1; otherwise only the bgcolor fill shows.
    if(OnOff == 1){

      if(imgb != null|img1!=null){
        gb.drawImage(img1,0,0,this);
      }

      if(img2 != null){
        int xx;
        int yx;

        if(type.compareTo("BAR_H") == 0){
          // Example: p1=0, p2=200, range 0..100, V=25 gives xx=50, so the left 50 pixels of img2
          // are shown.
          xx = (int)(p1+(p2-p1)*(V-min)/(max-min));
          gb.drawImage(img2,0,0,xx,H1,0,0,xx,H1,this);
        }else if(type.compareTo("BAR_V") == 0){
          // The value is inverted so the bar grows upward. With p1=0, p2=200 and V=25, yx=150, and
          // img2 shows from y=150 down.
          yx = (int)(p1+(p2-p1)*(max-V)/(max-min));
          gb.drawImage(img2,0,yx,W1,H1,0,yx,W1,H1,this);
        }else if(type.compareTo("BAR_H2") == 0){
          xx = (int)(p1+(p2-p1)*(V-min)/(max-min));
          gb.drawImage(img2,0,0,xx,H1,W1-xx,0,W1,H1,this);
        }else if(type.compareTo("BAR_V2") == 0){
          yx = (int)(p1+(p2-p1)*(max-V)/(max-min));
          gb.drawImage(img2,0,yx,W1,H1,0,0,W1,H1-yx,this);
        }else if(type.compareTo("GAUGE_H") == 0){
          // scroll the scale strip across the window p1..p2
          xx = (int)(W1*(V-min)/(max-min));
          gb.drawImage(img2,p1,0,p2,H2,xx+p1,0,xx+p2,H2,this);
        }else if(type.compareTo("GAUGE_V") == 0){
          yx = (int)(H1*(max-V)/(max-min));
          gb.drawImage(img2,0,p1,W2,p2,0,yx+p1,W2,yx+p2,this);
        }else if(type.compareTo("POINTER_H") == 0){
          // Half of img2's width is subtracted so the pointer is centred on the value. Example:
          // W2=20, p1=0, p2=200, V=50 gives xx=90.
          xx = (int)(-W2/2.0+p1+(p2-p1)*(V-min)/(max-min));
          gb.drawImage(img2,xx,0,xx+W2,H2,0,0,W2,H2,this);
        }else if(type.compareTo("POINTER_V") == 0){
          yx = (int)(-H2/2.0+p1+(p2-p1)*(max-V)/(max-min));
          gb.drawImage(img2,0,yx,W2,yx+H2,0,0,W2,H2,this);
        }else if(type.compareTo("SYMBOL") == 0){
        }else if(type.compareTo("SYMBOL2") == 0){
          // V=max gives 0 (fully opaque) and V=min gives 100 (fully transparent).
          p_symbol2(gb,(int)(100*(max-V)/(max-min)));

        }else if(type.compareTo("GAUGE_R") == 0){
          p_gauge_r(gb);
        }
      }

      if(img3 != null){
        gb.drawImage(img3,0,0,this);
      }

    }


    gb.dispose();
    // Only img0's W1×H1 region is scaled to fill WS×HS, so all layers use img1's coordinates.
    g.drawImage(img0,0,0,WS,HS,0,0,W1,H1,this);

    if(debug){paint_msg(g);}

  }


}
