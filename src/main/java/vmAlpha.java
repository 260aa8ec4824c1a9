import java.awt.image.RGBImageFilter;

// replaces the alpha of every non-transparent pixel with a fixed value
class vmAlpha extends RGBImageFilter {

  int alpha = 0;

  public vmAlpha(int t){
    // Example: t=0 gives 255 (opaque), t=50 gives 127, t=100 gives 0.
    alpha = (100-t)*255/100;
    canFilterIndexColorModel = true;
  }

  public int filterRGB(int x,int y,int rgb){
    int rgb1 = (rgb&0xffffff);
    int rgb2 = (rgb&0xff000000);

    if(rgb2 != 0){
      rgb2 = (alpha<<24) & 0xff000000;
    }

    return rgb1+rgb2;
  }
}
