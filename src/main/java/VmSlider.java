/*
 * Draws a slider whose thumb image img2 sits on a track between pixel positions p1 and p2, placed
 * according to V within [min, max], and lets the mouse set V. first() reads the parameters and
 * calls load(), which fetches the images and asks for a repaint; p() composes the picture in img0.
 * Mouse coordinates are scaled from the control size WS×HS to the image size W1×H1 before they are
 * compared with p1 and p2. A press on the thumb allows dragging, a drag updates V live, and a
 * plain click makes V jump to the clicked spot. Each change of V calls the JavaScript function
 * named by the "changed" parameter.
 */
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import netscape.javascript.JSObject;

public class VmSlider extends VmControl implements MouseMotionListener{
    /**
     * Name of the JavaScript function called after V changes; null turns the call off.
     */
    String changed_back = null;
    /**
     * 1 only when the last press landed on the thumb; mouseDragged moves the thumb only while it
     * is 1.
     */
    int MayDrag = 0;
    /**
     * Set by any drag event, so the following release ends the drag instead of acting as a click.
     */
    int DragMode = 0;
    public void first(){
        addMouseMotionListener(this);        //鼠标辅助滑动处理
        type = get_str("type").toUpperCase();
        bgcolor = get_color("bgcolor");
        bgimage = get_str("bgimage");
        bgx = get_int("bgx");
        bgy = get_int("bgy");
        ImageName1 = get_str("ImageName1");        //Applet外层显示的图片
        ImageName2 = get_str("ImageName2");        //控件的位图
        max = get_double("max");
        min = get_double("min");
        // When both limits are zero, the range falls back to 0..100.
        if (max==0&&min==0){
            max = 100;
            min = 0;
        }
        p1 = get_int("p1");
        p2 = get_int("p2");
        Ton = get_int("on_time");        //开 闪动时的显示时间 （毫秒ms)
        if(Ton==0)Ton = 500;
        Toff = get_int("off_time");        //关 闪动时的显示时间 （毫秒ms)
        if (Toff==0)Toff = 500;
        transparency = get_int("transparency");
        click_back = get_str("click");
        changed_back = get_str("changed");
        img0 = createImage(WS, HS);
        load();
    }
    void load(){
        CanDisplay = true;
        // The null checks let p() call load() again without fetching images that are already
        // loaded.
        if(CanDisplay && ImageName1 != null  && img1 == null)img1 = get_image(ImageName1);
        if(img1 != null) {
            W1 = img1.getWidth(null);
            H1 = img1.getHeight(null);
        }
        if(CanDisplay && ImageName2 != null  && img2 == null)img2 = get_image(ImageName2);
        if(img2 != null){
            W2 = img2.getWidth(null);
            H2 = img2.getHeight(null);
        }
        if(CanDisplay && bgimage != null && imgb == null)imgb = get_image(bgimage);
        if(imgb!=null){
            Wb = imgb.getWidth(null);
            Hb = imgb.getHeight(null);
        }
        if(CanDisplay && imgb != null && img1 == null){
            W1 = WS;
            H1 = HS;
            img1 = createImage(W1, H1);
            img1.getGraphics().drawImage(imgb, 0, 0, W1, H1, bgx, bgy,  bgx+W1, bgy+H1, this);
        }
        if (img2!=null && transparency!=0)
            img2 = get_transparent(img2, transparency);
        repaint();    //画出开关
    }
    public void last(){
        removeMouseMotionListener(this);        //鼠标辅助滑动处理
    }
    public void p(Graphics g){
        if(!CanDisplay){
            paint_err(g);
            showStatus(Err);
            // Every paint while CanDisplay is false shows the error and tries loading again.
            load();
            return;
        }
        Graphics gg = img0.getGraphics();
        if( bgcolor!=null){
            gg.setColor(bgcolor);
            gg.fillRect(0, 0, W1, H1);
        }
        if(OnOff == 1){
            gg.drawImage(img1, 0, 0, this);
            int position = 0;
            if (type.compareTo("SLIDER_H")==0){
                // For example, with p1 = 10, p2 = 110, min = 0, max = 100, V = 25 and W2 = 20,
                // position = -10 + 10 + 25 = 25, so the thumb's center is at x = 35.
                position = (int)(-W2/2.0+p1+(p2-p1)*(V-min)/(max-min));
                gg.drawImage(img2, position, 0, position+W2, H2, 0, 0, W2, H2, this);
            }else if(type.compareTo("SLIDER_V")==0){
                // The vertical scale is inverted: V = max puts the thumb's center at p1 and V =
                // min puts it at p2.
                position = (int)(-H2/2.0+p1+(p2-p1)*(max-V)/(max-min));
                gg.drawImage(img2, 0,position, W2, position+H2, 0, 0, W2, H2, this);
            }
        }
        gg.dispose();
        // The W1×H1 region of img0 is stretched to the control's WS×HS size.
        g.drawImage(img0, 0, 0, WS, HS, 0, 0, W1, H1, this);
        if (debug) paint_msg(g);
    }
    /**
     * Calls the callback with no arguments, and ignores any failure.
     */
    private void changed() {
        if (changed_back != null) {
            try {
                JS = JSObject.getWindow(this);
                JS.call(changed_back, null);
            } catch (Exception e) {
            }
        }
    }
    public void mouseReleased(MouseEvent e) {
        int x, y;
        double value;
        // After a drag, mouseDragged has already set V, so the release only clears the flags.
        if(DragMode == 1) {
            MayDrag = 0;
            DragMode = 0;
            return;
        }
        value = 0;
        // Scaling example: with WS = 200 and W1 = 100, a click at x = 150 maps to 75.
        y = e.getY() * H1 / HS;
        x = e.getX() * W1 / WS;
        if (x > 0 && x < W1 && y >= 0 && y <= H1) {
            if (type.compareTo("SLIDER_H") == 0) {
                // For example, with p1 = 10, p2 = 110 and range 0..100, x = 60 gives 50. Results
                // outside the range are clamped below.
                value = min + (x - p1) * (max - min) / (p2 - p1);
            } else if (type.compareTo("SLIDER_V") == 0) {
                value = min + (p2 - y) * (max - min) / (p2 - p1);
            }
            if (value < min) value = min;
            if (value > max) value = max;
            if (V != value) {
                V = value;
                repaint();
                changed();
            }
        }
        MayDrag = 0;
        DragMode = 0;
    }
    /**
     * tmp is the thumb's current center. A press within half a thumb size of it arms dragging.
     */
    public void mousePressed(MouseEvent e) {
        int x,y,tmp;
        y = e.getY() * H1 / HS;
        x = e.getX() * W1 / WS;
        if (type.compareTo("SLIDER_H")==0){
            tmp = (int)(p1+(p2-p1)*(V-min)/(max-min));
            if (x > tmp - W2/2 && x < tmp + W2/2)
                MayDrag = 1;
        }else if(type.compareTo("SLIDER_V")==0){
            tmp = (int)(p1+(p2-p1)*(max-V)/(max-min));
            if (y > tmp - H2/2 && y < tmp + H2/2)
                MayDrag = 1;
        }
    }
    public void mouseMoved(MouseEvent e){}
    /**
     * DragMode is set even when dragging is not armed, so the release after a drag that began off
     * the thumb changes nothing. Only points between p1 and p2 are accepted, so no clamping is
     * needed. Painting through p() and getGraphics() shows the thumb at once instead of waiting
     * for a queued repaint.
     */
    public void mouseDragged(MouseEvent e){
        double value;
        int x, y;
        Graphics g;
        DragMode=1;
        y = e.getY() * H1 / HS;
        x = e.getX() * W1 / WS;
        if (type.compareTo("SLIDER_H")==0){
            if (y > 0 && y < H1 && x >= p1 && x <= p2 && MayDrag == 1) {
                value = min+(x-p1)*(max-min)/(p2-p1);
                if (this.V != value) {
                    V = value;
                    g = getGraphics();
                    p(g);
                    g.dispose();
                    changed();
                }
            }
        }else if (type.compareTo("SLIDER_V")==0){
            if (x>0 && x < W1 &&  y >= p1 && y<=p2 && MayDrag==1){
                value = min+(p2-y)*(max-min)/(p2-p1);
                if (V!=value){
                    V = value;
                    g = getGraphics();    //显示新的panel
                    p(g);
                    g.dispose();
                    changed();
                }
            }
        }
    }
}
