/*
 * Builds the polygons of one seven-segment character cell and paints a character with them. The
 * first setUp works out where each piece goes and calls the second setUp once per piece, which
 * stores outlines in shape and in the dot and s fields. draw then maps a character to pieces and
 * calls Draw, which fills each one in fg when lit or bg when unlit. setUp must run before draw so
 * the polygons exist.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

/** class used to define  segments of a seven segment display ala digital watches*/

class vmSegments{
	/**
	 * fg fills lit pieces and bg fills unlit ones; both are set by setUp and read by draw.
	 */
	Color fg,bg;
	/** the polygons used to define the LED*/
 	Polygon shape[]= new Polygon[11];
	/**
	 * dot1 and dot2 form the colon; s1 and s2 cross to make the plus, and s3 is the bar lit alone
	 * for the minus.
	 */
	Polygon dot1,dot2,s1,s2,s3;
	/**
	 * draw paints only while this is 1.
	 */
	int ok=0;

	/** sets up the segments of the LEC. Top left corner is x,y, the size is width X height, angle is the bevel size of a segment, thickness the spacing between segments*/
	void setUp(int x,int y, int width, int height, int angle, int thickness,Color fg,Color bg){
 		// drawing is only enabled when x == -1
		if (x == -1) ok=1;
		// Inner segment sizes: width 20, height 40, thickness 2 give width1 16 and height1 14, so
		// the bottom segment sits at y+34.
		int width1 = width - 2*thickness;
		int height1 = (height/2) - 3*thickness;

		this.fg = fg;
		this.bg = bg;
		/** half thickness used alot*/
		int t2 = (int) ((double)thickness*.5);
 		// Index layout: 0 top, 1 upper right, 2 lower right, 3 bottom, 4 lower left, 5 upper left,
 		// 6 middle, 7 decimal point, 8 sign, 10 colon.
 		setUp(0,x+thickness,y,width1,height1,angle);
		setUp(1,x+2*thickness+width1,y+thickness,width1,height1,angle);
		setUp(2,x+2*thickness+width1,y+thickness+height1+thickness,width1,height1,angle);
		setUp(3,x+thickness,y+3*thickness+ 2*height1,width1,height1,angle);
		setUp(4,x,y+thickness+height1+thickness ,width1 ,height1 ,angle );
		setUp(5,x,y+thickness,width1 ,height1 ,angle );
		// The middle hexagon reaches angle past its width, so the width is cut by angle and t2 to
		// fit between the sides.
		setUp(6,x+thickness,y+thickness+height1+t2,width1 -angle - t2,height1 ,angle );
		setUp(7,x,y+3*thickness+ 2*height1 ,width1 ,height1 ,angle );
		setUp(8,x, y, width ,height1 , angle );
		setUp(10,x, y+height1/2 , width1 ,height1 ,angle );

	}
	/**
	 * Anchors differ by index: for 1 and 2 x is the right edge and the shape grows left, for 3 and
	 * 7 y is the bottom edge and the shape grows up.
	 */
	void setUp(int which, int x, int y, int width, int height, int angle){

		int angle1 = (int) ((double)angle*.5);
		// Keeps the half bevel at least 1, so angle 0 or 1 still gives the middle segment height.
		if (angle1 == 0) angle1 = 1;

		shape[which] = new Polygon();
		switch(which){
			case  0:
 	   			shape[which].addPoint(x,y);
				shape[which].addPoint(x+width,y );
				shape[which].addPoint(x+width-angle , y+angle );
				shape[which].addPoint(x+angle, y+angle );
				shape[which].addPoint(x,y);
  			break;
			// Case 2 shares case 1's trapezoid; only the y passed in differs.
			case 2:
 			case 1:
				shape[which].addPoint(x,y);
				shape[which].addPoint(x,y+height);
				shape[which].addPoint(x-angle, y+height-angle );
				shape[which].addPoint(x-angle, y+angle );
				shape[which].addPoint(x,y);
 			break;
			case 3:
				shape[which].addPoint(x,y);
				shape[which].addPoint(x+angle ,y-angle);
				shape[which].addPoint(x+width-angle , y-angle );
				shape[which].addPoint(x+width, y);
				shape[which].addPoint(x, y);
   			break;
			case 5:
			case 4:
				shape[which].addPoint(x,y);
				shape[which].addPoint(x+angle,y+angle);
				shape[which].addPoint(x+angle,y+height-angle);
				shape[which].addPoint(x,y+height);
				shape[which].addPoint(x,y);
			break;
			case 6:
				// Hexagon with pointed ends at y and a body 2*angle1 tall.
				shape[which].addPoint(x,y);
				shape[which].addPoint(x+angle1,y+angle1);
				shape[which].addPoint(x+angle1+width,y+angle1);
				shape[which].addPoint(x+angle+width,y);
				shape[which].addPoint(x+angle1+width,y-angle1);
				shape[which].addPoint(x+angle1,y-angle1);
				shape[which].addPoint(x,y);

			break;
			case 7:
				shape[which].addPoint(x,y);
				shape[which].addPoint(x+angle ,y );
				shape[which].addPoint(x+angle ,y-angle );
				shape[which].addPoint(x,y-angle );
   			break;
			case 8:
			case 9:
				s1 = new Polygon();
				s2 = new Polygon();
				s3 = new Polygon();
				// Centres a bar two thirds wide: width 30 gives w 20 starting at x+5.
				int w = (width * 2)/3;
				int x1 = x + (width/6);
				int y1 = y + (height/2);
  				s1.addPoint(x1,y1);
				s1.addPoint(x1+w,y1);
				s1.addPoint(x1+w,y1+angle);
				s1.addPoint(x1,y1+angle);
 				s3.addPoint(x1,y1+height);
				s3.addPoint(x1+w,y1+height);
				s3.addPoint(x1+w,y1+ height +angle);
				s3.addPoint(x1,y1+ height +angle);

				// Centres the vertical bar on s1: with width 30, angle 4 and height 14, s1 spans
				// y+7 to y+11 and s2 runs from y-1 to y+19, midpoint y+9.
				x1 = x + ((width - angle)/2);
				y1 = y + (height/2) - ((w - angle)/2);


 				s2.addPoint(x1,y1);
				s2.addPoint(x1+angle,y1);
				s2.addPoint(x1+angle,y1+w);
				s2.addPoint(x1,y1+w);
			break;
			case 10 :
				dot1 = new Polygon();
				dot2 = new Polygon();

				dot1.addPoint(x,y);
				dot1.addPoint(x+angle,y);
				dot1.addPoint(x+angle,y+angle);
				dot1.addPoint(x,y+angle);
  				// The second dot is the same square moved down by height.
  				dot2.addPoint(x,y + height);
				dot2.addPoint(x+angle,y + height);
				dot2.addPoint(x+angle,y + height + angle );
				dot2.addPoint(x,y + height + angle );
 			break;
 		}
	}

 /** draws the segment that represents the char */
	void draw(Graphics g,char ch){
 		if (ok!=1) return;
		g.setColor(fg);
		// Digits repaint all seven segments, so the old digit is erased without clearing; ':' and
		// '.' only fill in fg, 'Z' blanks, and other characters draw nothing.
		switch(ch){
			case '0':
 		    	Draw(g,0 ,fg );
				Draw(g,1, fg);
				Draw(g,2, fg );
 				Draw(g,3 , fg );
				Draw(g,4, fg );
 				Draw(g,5, fg );
				Draw(g,6, bg );
			break;
			case '1':
				Draw(g,0 , bg );
				Draw(g,1 , fg );
				Draw(g,2, fg );
				Draw(g,3, bg );
				Draw(g,4, bg );
 				Draw(g,5, bg );
				Draw(g,6, bg);
  			break;
			case '2':
		    		Draw(g,0 ,fg );
				Draw(g,1, fg);
				Draw(g,2, bg);
 				Draw(g,3 , fg );
				Draw(g,4, fg );
				Draw(g,5, bg);
				Draw(g,6, fg );

			break;
			case '3':
		    		Draw(g,0 ,fg );
				Draw(g,1, fg);
				Draw(g,2, fg);
 				Draw(g,3 , fg );
				Draw(g,4, bg );
				Draw(g,5, bg);
				Draw(g,6, fg );
			break;
			case '4':
		    		Draw(g,0 ,bg );
				Draw(g,1, fg);
				Draw(g,2, fg);
 				Draw(g,3 , bg );
				Draw(g,4, bg );
				Draw(g,5, fg);
				Draw(g,6, fg );
			break;
			case '5':
		    		Draw(g,0 ,fg );
				Draw(g,1, bg );
				Draw(g,2, fg);
 				Draw(g,3 , fg );
				Draw(g,4, bg );
				Draw(g,5, fg);
				Draw(g,6, fg );
			break;

			case '6':
		    		Draw(g,0 ,fg );
				Draw(g,1, bg );
				Draw(g,2, fg);
 				Draw(g,3 , fg );
				Draw(g,4, fg );
				Draw(g,5, fg);
				Draw(g,6, fg );
			break;
			case '7':
		    		Draw(g,0 ,fg );
				Draw(g,1, fg );
				Draw(g,2, fg);
 				Draw(g,3 , bg );
				Draw(g,4, bg );
				Draw(g,5, bg);
				Draw(g,6, bg );
			break;
			case '8':
		    		Draw(g,0 ,fg );
				Draw(g,1, fg );
				Draw(g,2, fg);
 				Draw(g,3 , fg );
				Draw(g,4, fg );
				Draw(g,5, fg);
				Draw(g,6, fg );
			break;
			case '9':
		    		Draw(g,0 ,fg );
				Draw(g,1, fg );
				Draw(g,2, fg);
 				Draw(g,3 , fg );
				Draw(g,4, bg );
				Draw(g,5, fg);
				Draw(g,6, fg );
			break;
			case 'Z':
		    		Draw(g,0 ,bg );
				Draw(g,1, bg );
				Draw(g,2, bg);
 				Draw(g,3 , bg );
				Draw(g,4, bg );
				Draw(g,5, bg);
				Draw(g,6, bg );
			break;
			case ':':
		    	Draw(g,10,fg );
			break;
			case '.':
		    	Draw(g,7 ,fg );
			break;
			case '-':
				Draw(g,8, bg );
				Draw(g,9, fg );
			break;
			case '+':
				Draw(g,8, fg );
				Draw(g,9, bg);
			break;
		}
	}

	/**
	 * Leaves g set to colour c after filling.
	 */
	public void Draw(Graphics g, int which, Color c){
		g.setColor(c);
		if (which == 8){
 			g.fillPolygon(s1);
 			g.fillPolygon(s2);
 		}else if (which == 9){
 			g.fillPolygon(s3);
		} else if (which == 10){
 			g.fillPolygon(dot1);
 			g.fillPolygon(dot2);
		} else{
			g.fillPolygon(shape[which]);
		}
	}



}
