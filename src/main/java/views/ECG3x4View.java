/*
 * Draws a twelve-lead ECG report on a custom Android view in four columns of three, reading each
 * lead from an Informe in its natural order, and maps touch points back to a panel number. The
 * constructor fixes the square cell size, cell counts and centering margins from the given width
 * and height. onDraw, dibujarDerivada and getNumDerivada all derive panel bounds from those same
 * fields, so drawing and hit-testing agree. onDraw paints the grid, then calls dibujarDerivada for
 * panels 1 through 12 in order.
 */
package views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import com.brivofen.bexencardioscoop.R;

import utilities.Informe;

public class ECG3x4View extends View {
	private Paint paint = new Paint();
	private int ancho;
	private int alto;
	int valoresXcuadrado;
	int primerValorPintar;
	private  float anchoCuadrado,altoCuadrado;
	private  int numCuadradosAlto, numCuadradosAncho,restoAncho, restoAlto;
	int salto;
	private Informe report;
	/**
	 * Static and shared by every instance; each constructor reloads it from NombreDerivadas. It is
	 * indexed by panel number minus one, the same number that selects the trace.
	 */
	private static String[] nombreDerivadas;


	public ECG3x4View(Context context, int ancho, int alto,Informe  report) {
		super(context);

		this.ancho=ancho;
		this.alto=alto;
		valoresXcuadrado =100;
		primerValorPintar=0;
		
		// alto/18 is integer division before the value widens to float, so cells stay whole
		// pixels. If alto is below 18 the cell size is 0, and the float division below does not
		// throw but yields a non-finite value. For alto 540 and ancho 1000: cell 30.0, 33 columns,
		// restoAncho 10.
		anchoCuadrado =alto/18;
		altoCuadrado=alto/18;
		numCuadradosAlto=18;
		numCuadradosAncho=(int) (ancho/ anchoCuadrado);
		restoAncho=(int) (ancho-(numCuadradosAncho* anchoCuadrado));
		restoAlto=(int) (alto-(numCuadradosAlto*altoCuadrado));
		salto=(int) (valoresXcuadrado/ anchoCuadrado);
		nombreDerivadas=  getResources().getStringArray(R.array.NombreDerivadas);
		this.report=report;
		
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// Draws numCuadradosAncho+1 vertical lines and 19 horizontal lines in the grid color
		// across the whole view. They are offset by half the leftover pixels so the cells are
		// centered.
		paint.setColor(0xFFFF00FF);
		int centradoHorizontal=restoAncho/2;
		int centradoVertical=restoAlto/2;
		
		for (int x = 0; x <= numCuadradosAncho ; x ++) {
			canvas.drawLine( x * anchoCuadrado +centradoHorizontal, 0, x *
					anchoCuadrado +centradoHorizontal, alto, paint);
			}
		for (int y = 0; y <= numCuadradosAlto ; y ++) {
			canvas.drawLine( 0, y *altoCuadrado +centradoVertical, ancho, y *altoCuadrado +centradoVertical, paint);
			}	
		
		// Panel n shows lead n, and getNumDerivada returns these same numbers, so the number of a
		// touched panel is the lead drawn there.
		for (int Fotogram = 1; Fotogram <=12 ; Fotogram++) {
			dibujarDerivada( Fotogram,canvas);
			}
		
	}
	
	/**
	 * Uses the same panel layout as the Cabrera view: col (n-1)/3, row (n-1)%3, a label, a trace
	 * and a pulse in the left column. Here the trace is lead n itself and is never inverted. A
	 * null or empty trace, or a name array that is too short, throws an exception that is
	 * swallowed and stops only this panel.
	 */
	public void dibujarDerivada(int numFotograma,Canvas canvas) {
		
		try{
		int centradoHorizontal =restoAncho/2;
		int centradoVertical=restoAlto/2;
		int row,col;
		col=(numFotograma -1)/3;
		row=(numFotograma -1)%3;
		float[] derivada=report.getDerivadaECG(numFotograma);
	    float YanteriorTransforma;
	    float YproximoTransforma;
	    float XanteriorTransforma=1;
		float escala;
		int controlDerivadas  =3;
		paint.setColor(Color.BLUE);
		
		TextPaint  textPaint = new TextPaint();;
		textPaint.setColor(Color.BLUE);
		textPaint.setTextSize(15);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		canvas.save();
		// Translates to the panel's top-left corner plus a quarter cell for the label, then
		// restores so the trace and pulse use absolute coordinates. The label's y adds the
		// vertical margin a second time.
		canvas.translate((centradoHorizontal + (numCuadradosAncho/4)*anchoCuadrado*col + anchoCuadrado/4),
				centradoVertical + (((numCuadradosAlto/3)*altoCuadrado) *row));
		canvas.drawText(nombreDerivadas[numFotograma-1], centradoHorizontal , (altoCuadrado*2)/3 + centradoVertical,
				textPaint);
		canvas.restore();
	
			// The scale is two cells per unit, truncated to whole pixels: 60 for a 30-pixel cell,
			// so a sample of 0.5 sits 30 pixels above the middle of the row.
			escala=(int) (anchoCuadrado * 2);
			// Column c starts c times 14 percent of the samples in. For 5000 samples the columns
			// start at 0, 700, 1400 and 2100.
			int horizontal = primerValorPintar + (col*(derivada.length*14/100));
	    
			YanteriorTransforma= derivada[horizontal]*escala;
			 paint.setColor(Color.BLACK);
		
		 	// one pixel per third sample
		 	while((horizontal<derivada.length-1) & 
		 			(XanteriorTransforma < ((numCuadradosAncho/4) * anchoCuadrado) -anchoCuadrado))
		 	{	 			 		
		 		// The loop runs until the last index is reached or x reaches (numCuadradosAncho/4)
		 		// cells minus one cell, which is 210 for 33 columns of 30 pixels. Only multiples
		 		// of 3 are plotted, so about 630 samples fill a panel. The baseline is the middle
		 		// of the 6-cell row band.
		 		horizontal++;
		 		if((horizontal % 3)==0)
		 		{
		 		YproximoTransforma=  derivada[horizontal]*escala;
		 		 // Joins the previous point at x-1 to the new one at x, starting one cell right of
		 		 // the panel edge so the pulse has room. Screen y grows downward, so subtracting
		 		 // the scaled sample draws positive values upward.
		 		 canvas.drawLine(XanteriorTransforma+(centradoHorizontal +(numCuadradosAncho/4)*anchoCuadrado*col +anchoCuadrado) -1,
			 				  (centradoVertical +((numCuadradosAlto/3)*altoCuadrado)*(row+1) - (numCuadradosAlto/3)*altoCuadrado/2) -YanteriorTransforma,
			 					  XanteriorTransforma+(centradoHorizontal +(numCuadradosAncho/4)*anchoCuadrado*col +anchoCuadrado),
			 					  (centradoVertical +((numCuadradosAlto/3)*altoCuadrado)*(row+1) - (numCuadradosAlto/3)*altoCuadrado/2) - YproximoTransforma,
			                    paint);
		 		
		 		// x advances only on plotted samples.
		 		XanteriorTransforma=XanteriorTransforma+1;
			 	YanteriorTransforma=YproximoTransforma;
		 		}
		 	} 
		 	// calibration pulse at the start of each row, drawn twice one pixel apart
		 	if (numFotograma<=controlDerivadas){
		 	// Only panels 1 to 3, the left column, get the pulse. It runs a quarter cell flat and
		 	// rises two cells, the trace height of a 1.0 sample. It then spans half a cell, drops
		 	// back and ends where the trace begins, one cell in.
		 	canvas.drawLine(	centradoHorizontal, 
		 			(centradoVertical+((numCuadradosAlto /3)*altoCuadrado) *(row + 1) - (numCuadradosAlto/3)*altoCuadrado/2),
		 			(centradoHorizontal + anchoCuadrado/4),
	   			    (centradoVertical+((numCuadradosAlto /3)*altoCuadrado) * (row + 1) - (numCuadradosAlto/3)*altoCuadrado/2),
	   			 paint); 
		 	canvas.drawLine((centradoHorizontal + anchoCuadrado/4) ,
		 			(centradoVertical+((numCuadradosAlto /3)*altoCuadrado) * (row + 1) - (numCuadradosAlto/3)*altoCuadrado/2), 
		 			(centradoHorizontal + anchoCuadrado/4) ,
		 			(centradoVertical+((numCuadradosAlto /3)*altoCuadrado) * (row + 1) - (numCuadradosAlto/3)*altoCuadrado/2 - altoCuadrado*2) ,
	   			 paint);
		 	canvas.drawLine((centradoHorizontal +  anchoCuadrado/4) ,
		 			(centradoVertical+((numCuadradosAlto /3)*altoCuadrado)*(row + 1) - (numCuadradosAlto/3)*altoCuadrado/2 -altoCuadrado*2),
		 			(centradoHorizontal + 3*anchoCuadrado/4)  ,
		 			(centradoVertical+((numCuadradosAlto /3)*altoCuadrado)*(row + 1) - (numCuadradosAlto/3)*altoCuadrado/2 -altoCuadrado*2),
		 				  paint);
		 	canvas.drawLine((centradoHorizontal +  3*anchoCuadrado/4)  ,
		 			(centradoVertical+((numCuadradosAlto /3)*altoCuadrado)*(row + 1) - (numCuadradosAlto/3)*altoCuadrado/2 -altoCuadrado*2),
		 			(centradoHorizontal + 3*anchoCuadrado/4),
	  			    centradoVertical +((numCuadradosAlto /3)*altoCuadrado)*(row + 1) - (numCuadradosAlto/3)*altoCuadrado/2 ,
		 			   paint);	
		 	canvas.drawLine((centradoHorizontal +  3*anchoCuadrado/4),
		 			(centradoVertical +((numCuadradosAlto /3)*altoCuadrado)*(row + 1) - (numCuadradosAlto/3)*altoCuadrado/2),
		 			(centradoHorizontal +  anchoCuadrado),
	  			    centradoVertical +((numCuadradosAlto /3)*altoCuadrado)*(row + 1) - (numCuadradosAlto/3)*altoCuadrado/2,
		 			   paint);
		 	// The second copy is one pixel lower and, through the 1f terms, one pixel to the
		 	// right.
		 	centradoVertical++;
		 	canvas.drawLine(1f + centradoHorizontal, 
		 			(centradoVertical+((numCuadradosAlto /3)*altoCuadrado) *(row + 1) - (numCuadradosAlto/3)*altoCuadrado/2),
		 			1f + (centradoHorizontal + anchoCuadrado/4),
	  			    (centradoVertical+((numCuadradosAlto /3)*altoCuadrado) *(row + 1) - (numCuadradosAlto/3)*altoCuadrado/2),
	  			    paint); 
		 	canvas.drawLine(1f + (centradoHorizontal + anchoCuadrado/4), 
		 			(centradoVertical+((numCuadradosAlto /3)*altoCuadrado) *(row + 1) - (numCuadradosAlto/3)*altoCuadrado/2),
		 			1f + (centradoHorizontal + anchoCuadrado/4) ,
		 			(centradoVertical+((numCuadradosAlto /3)*altoCuadrado) *(row + 1) - (numCuadradosAlto/3)*altoCuadrado/2 -altoCuadrado*2) ,
		 			 paint);
		 	canvas.drawLine(1f + (centradoHorizontal +  anchoCuadrado/4) ,
		 			(centradoVertical+((numCuadradosAlto /3)*altoCuadrado)*(row + 1) - (numCuadradosAlto/3)*altoCuadrado/2 -altoCuadrado*2),
		 			1f + (centradoHorizontal + 3*anchoCuadrado/4)  ,
		 			(centradoVertical+((numCuadradosAlto /3)*altoCuadrado)*(row + 1) - (numCuadradosAlto/3)*altoCuadrado/2 -altoCuadrado*2),
		 			paint);
		 	canvas.drawLine(1f + (centradoHorizontal +  3*anchoCuadrado/4)  ,
		 			(centradoVertical+((numCuadradosAlto /3)*altoCuadrado)*(row + 1) - (numCuadradosAlto/3)*altoCuadrado/2 -altoCuadrado*2),
		 			1f + (centradoHorizontal + 3*anchoCuadrado/4),
	  			    centradoVertical +((numCuadradosAlto /3)*altoCuadrado)*(row + 1) - (numCuadradosAlto/3)*altoCuadrado/2 ,
	   			    paint);	
		 	canvas.drawLine(1f + (centradoHorizontal +  3*anchoCuadrado/4),
		 			(centradoVertical +((numCuadradosAlto /3)*altoCuadrado)*(row + 1) - (numCuadradosAlto/3)*altoCuadrado/2),
		 			1f + (centradoHorizontal +  anchoCuadrado),
	  			    centradoVertical +((numCuadradosAlto /3)*altoCuadrado)*(row + 1) - (numCuadradosAlto/3)*altoCuadrado/2,
		 			   paint);	
		 } 
	}  
	catch (Exception e) {}}
	

	
/**
 * Truncates the touch point to whole pixels and hit-tests it. Returning false leaves the event
 * unconsumed, so Android does not deliver the rest of that gesture to this view.
 */
@Override
public boolean onTouchEvent(MotionEvent event) {
	int xTouch = (int) event.getX();
	int yTouch = (int) event.getY();
	getNumDerivada(xTouch,yTouch);

	return false;
}

// returns the lead under the touched point, 0 if outside the grid
private int getNumDerivada(int xTouch,int yTouch) {

	// Row bands are 6 cells tall. With 30-pixel cells and no vertical margin, y 1 to 179 is the
	// top row, 181 to 359 the middle and 361 to 539 the bottom. All bounds are strict, so a touch
	// exactly on a row edge, or above or below the grid, returns 0.
	int centradoHorizontal = restoAncho/2;
	int centradoVertical = restoAlto/2;

	if ((yTouch > centradoVertical) & (yTouch < centradoVertical + (numCuadradosAlto /3)*altoCuadrado)) {
		// Column bands are numCuadradosAncho/4 whole cells wide, as drawn. The number returned
		// matches the drawing position 3*col + row + 1.
		if ((xTouch > centradoHorizontal) & (xTouch < centradoHorizontal +(numCuadradosAncho /4)*anchoCuadrado)) {
			return 1;
		} else if ((xTouch > centradoHorizontal + (numCuadradosAncho /4)*anchoCuadrado) & (xTouch < centradoHorizontal + (numCuadradosAncho /4)*2*anchoCuadrado)) {
			return 4;
		} else if ((xTouch >  centradoHorizontal + (numCuadradosAncho /4)*2*anchoCuadrado) & (xTouch < centradoHorizontal + (numCuadradosAncho /4)*3*anchoCuadrado)) {
			return 7;
		} else {
			// Reached when x is at or left of the left margin, on any band edge, or past the third
			// band, so all of these map to the fourth column. With a margin of 5 and 240-pixel
			// bands, x=300 in the top row returns 4, and x=600 returns 10.
			return 10;
		}
	} else if ((yTouch > centradoVertical + (numCuadradosAlto /3)*altoCuadrado) & (yTouch < centradoVertical +(numCuadradosAlto *2/3)*altoCuadrado)) {
		if ((xTouch > centradoHorizontal) & (xTouch < centradoHorizontal +(numCuadradosAncho /4)*anchoCuadrado)) {
			return 2;
		} else if ((xTouch > centradoHorizontal + (numCuadradosAncho /4)*anchoCuadrado) & (xTouch < centradoHorizontal + (numCuadradosAncho /4)*2*anchoCuadrado)) {
			return 5;
		} else if ((xTouch >  centradoHorizontal + (numCuadradosAncho /4)*2*anchoCuadrado) & (xTouch <  centradoHorizontal + (numCuadradosAncho /4)*3*anchoCuadrado)) {
			return 8;
		} else {
			return 11;
		}
	} else if ((yTouch < centradoVertical + (numCuadradosAlto)*altoCuadrado) & (yTouch > centradoVertical + (numCuadradosAlto *2/3)*altoCuadrado)) {
		if ((xTouch > centradoHorizontal) & (xTouch < centradoHorizontal +(numCuadradosAncho /4)*anchoCuadrado)) {
			return 3;
		} else if ((xTouch > centradoHorizontal + (numCuadradosAncho /4)*anchoCuadrado) & (xTouch < centradoHorizontal + (numCuadradosAncho /4)*2*anchoCuadrado)) {
			return 6;
		} else if ((xTouch >  centradoHorizontal + (numCuadradosAncho /4)*2*anchoCuadrado) & (xTouch < centradoHorizontal + (numCuadradosAncho /4)*3*anchoCuadrado)) {
			return 9;
		} else {
			return 12;
		}
	} else
		return 0;
}

	
}
