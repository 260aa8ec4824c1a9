/*
 * Shows the control's value V as a row of segment glyphs, drawn through a shared vmSegments helper
 * into an offscreen image that is then copied to the screen. first() reads the colors, the layout
 * numbers and the optional images, and builds img0 once. p() repaints the whole row on every call:
 * the backdrop, a sign glyph, 'Z' padding glyphs, then each character of |V| rounded to P decimal
 * places. Each glyph starts dW + D pixels after the previous one; a '.' advances T + D instead.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.math.BigDecimal;

public class VmLEDDigit extends VmControl {
    vmSegments vmSegments = new vmSegments();
    int X, Y, dW, dH, D, T, G, N, P;
    Color fg = new Color (0, 0, 0), bg = new Color (255, 255, 255), panel_color = new Color (0, 0, 0);

    public void first () {
        // Resets the helper before any parameter is read, so the colors passed here are still the
        // field defaults.
        vmSegments.setUp (-1, 0, 0, 0, 0, 0, fg, bg);
        bgimage = get_str ("bgimage");
        bgx = get_int ("bgx");
        bgy = get_int ("bgy");
        ImageName1 = get_str ("ImageName1");
        panel_color = get_color ("panel_color");
        bg = get_color ("bgcolor");
        fg = get_color ("fgcolor");
        X = get_int ("X");
        Y = get_int ("Y");
        dW = get_int ("dW");
        dH = get_int ("dH");
        D = get_int ("D");
        T = get_int ("T");
        G = get_int ("G");
        P = get_int ("P");
        N = get_int ("N");
        CanDisplay = true;
        // One offscreen buffer the size of the control; p() reuses it on every paint.
        img0 = createImage (WS, HS);
        if (CanDisplay && ImageName1 != null) img1 = get_image (ImageName1);
        if (img1 != null) {
            W1 = img1.getWidth (null);
            H1 = img1.getHeight (null);
        }
        if (CanDisplay && bgimage != null)
            imgb = get_image (bgimage);
        if (imgb != null) {
            Wb = imgb.getWidth (null);
            Hb = imgb.getHeight (null);
        }
        // With only a background image given, its WS×HS region starting at (bgx, bgy) becomes
        // img1, so p() paints that crop as the backdrop.
        if (CanDisplay && imgb != null && img1 == null) {
            W1 = WS;
            H1 = HS;
            img1 = createImage (W1, H1);
            img1.getGraphics().drawImage (imgb, 0, 0, W1, H1, bgx, bgy, bgx + W1, bgy + H1, this);
        }
    }

    public void p (Graphics g) {
        if (!CanDisplay) {
            paint_err(g);
            return;
        }
        double d = V;
        if (V < 0.0)
            d = -V;
        // For example, V = -3.14159 with P = 2 gives "3.14", so l = 4 and the sign is drawn
        // separately.
        String s = BigDecimal.valueOf (d).setScale (P, BigDecimal.ROUND_HALF_UP).toString();
        int l = s.length();
        Graphics gg = img0.getGraphics();
        //  可在此画出背景（数字控件点亮前的显示）
        if (img1 != null)
            gg.drawImage (img1, 0, 0, null);
        else {
            gg.setColor (panel_color);
            gg.fillRect (0, 0, WS, HS);
        }
        int x = X;
        // A sign glyph is always drawn first, and zero gets '+'.
        if (V >= 0.0) {
            vmSegments.setUp (x, Y, dW, dH, T, G, fg, bg);
            vmSegments.draw (gg, '+');
            x += dW + D;
        } else {
            vmSegments.setUp (x, Y, dW, dH, T, G, fg, bg);
            vmSegments.draw (gg, '-');
            x += dW + D;
        }
        char ch;
        int ii, dx;
        // N counts the sign as well. For example, N = 6 and "3.14" (l = 4) draw one 'Z'. When l >=
        // N - 1, no padding is drawn and the text runs on to the right.
        for (ii = 0; ii < N - l - 1; ii++) {
            vmSegments.setUp (x, Y, dW, dH, T, G, fg, bg);
            vmSegments.draw (gg, 'Z');
            x += dW + D;
        }
        for (ii = 0; ii < l; ii++) {
            ch = s.charAt (ii);
            // A decimal point takes T pixels instead of a full glyph width.
            dx = dW;
            if (ch == '.')
                dx = T;
            vmSegments.setUp (x, Y, dW, dH, T, G, fg, bg);
            vmSegments.draw (gg, ch);
            x += dx + D;
        }
        gg.dispose();
        // The frame is built offscreen and shown with a single draw.
        g.drawImage (img0, 0, 0, null);
        if (debug)
            paint_msg (g);

    }

}
