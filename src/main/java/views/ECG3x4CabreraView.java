/*
 * Draws a twelve-panel ECG report on a custom Android view. It paints a square grid sized from the
 * view height, then four columns of three leads, each taken from an Informe. The constructor fixes
 * the cell size, cell counts and centering margins once, and onDraw and dibujarDerivada read those
 * fields on every redraw, so a different size needs a new instance. onDraw paints the grid first
 * and then calls dibujarDerivada once per screen position with a reordered lead number, so the
 * traces sit on top of the grid.
 */
package views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.View;

import com.brivofen.bexencardioscoop.R;

import utilities.Informe;

public class ECG3x4CabreraView extends View {
	private Paint paint = new Paint();
	private int ancho;
	private int alto;
	int valoresXcuadrado;
	int primerValorPintar;
	private  int anchoCuadrado,altoCuadrado, numCuadradosAlto, numCuadradosAncho,restoAncho, restoAlto;
	int salto;
	private Informe report;
	/**
	 * Static, so every instance shares it and each constructor reloads it from
	 * NombreDerivadasCabrera. dibujarDerivada reads it by screen position 1 to 12, so fewer than
	 * twelve entries make the label step throw.
	 */
	private static String[] nombreDerivadas;


	public ECG3x4CabreraView(Context context, int ancho, int alto,Informe  report) {
		super(context);

		this.ancho=ancho;
		this.alto=alto;
		valoresXcuadrado =100;
		primerValorPintar=0;
		
		// Cells are square, one eighteenth of the height in whole pixels. If alto is below 18 the
		// cell size is 0 and the next division throws ArithmeticException. For alto 540 and ancho
		// 1000: cell 30, 33 columns, restoAncho 10, restoAlto 0.
		anchoCuadrado =alto/18;
		altoCuadrado=alto/18;
		numCuadradosAlto=18;
		numCuadradosAncho=ancho/ anchoCuadrado;
		restoAncho=ancho-(numCuadradosAncho* anchoCuadrado);
		restoAlto=alto-(numCuadradosAlto*altoCuadrado);
		// 100 sample values per cell divided by the cell width, which gives 3 for a 30-pixel cell.
		salto=valoresXcuadrado/ anchoCuadrado;
		nombreDerivadas=  getResources().getStringArray(R.array.NombreDerivadasCabrera);
		this.report=report;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// Grid color. The loops use <= so they draw one line more than there are cells, which
		// closes the last cell. Each line is shifted by half the leftover pixels so the grid is
		// centered.
		paint.setColor(0xFFFF00FF);
		int numDerivada;
		int centradoHorizontal=restoAncho/2;
		int centradoVertical=restoAlto/2;
		
		for (int x = 0; x <= numCuadradosAncho ; x ++) {
			canvas.drawLine( x * anchoCuadrado +centradoHorizontal, 0, x *
					anchoCuadrado +centradoHorizontal, alto, paint);
			}
		for (int y = 0; y <= numCuadradosAlto ; y ++) {
			canvas.drawLine( 0, y *altoCuadrado +centradoVertical, ancho, y *altoCuadrado +centradoVertical, paint);
			}	
		
			// Cabrera order: position on screen -> lead shown there
			numDerivada=5;
			// Positions 1 to 6 fill the first two columns top to bottom and show leads 5, 1, 4, 2,
			// 6, 3. Positions 7 to 12 show leads 7 to 12 unchanged.
			dibujarDerivada( 1,canvas,numDerivada);
			numDerivada=1;
			dibujarDerivada( 2,canvas,numDerivada);
			numDerivada=4;
			dibujarDerivada( 3,canvas,numDerivada);
			numDerivada=2;
			dibujarDerivada( 4,canvas,numDerivada);
			numDerivada=6;
			dibujarDerivada( 5,canvas,numDerivada);
			numDerivada=3;
			dibujarDerivada( 6,canvas,numDerivada);
			numDerivada=7;
			dibujarDerivada( 7,canvas,numDerivada);
			numDerivada=8;
			dibujarDerivada( 8,canvas,numDerivada);
			numDerivada=9;
			dibujarDerivada( 9,canvas,numDerivada);
			numDerivada=10;
			dibujarDerivada( 10,canvas,numDerivada);
			numDerivada=11;
			dibujarDerivada( 11,canvas,numDerivada);
			numDerivada=12;
			dibujarDerivada( 12,canvas,numDerivada);
		
	}
	
	/**
	 * Draws one panel: a label, a trace and, in the first column only, a calibration pulse.
	 * Position p maps to col (p-1)/3 and row (p-1)%3, so positions 1 to 3 run down the left column
	 * and 10 to 12 down the right. numDerivada only chooses which Informe trace is read. A null
	 * trace (NullPointerException on length) or an empty one (index 0 out of bounds) is swallowed,
	 * and drawing stops for this panel only, since each call has its own try.
	 */
	public void dibujarDerivada(int numFotograma,Canvas canvas,int numDerivada) {
		
		try{
		int centradoHorizontal =restoAncho/2;
		int centradoVertical=restoAlto/2;
		int row,col;
		col=(numFotograma -1)/3;
		row=(numFotograma -1)%3;
		float[] derivada=report.getDerivadaECG(numDerivada);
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
		// Moves the origin to the panel's top-left corner plus a quarter cell. The label is looked
		// up by position, not by numDerivada, and is drawn two thirds of a cell down with the
		// centering offsets added again. Save and restore keep the translation away from the
		// trace, which uses absolute coordinates.
		canvas.translate((centradoHorizontal + (numCuadradosAncho/4)*anchoCuadrado*col + anchoCuadrado/4),
				centradoVertical + (((numCuadradosAlto/3)*altoCuadrado) *row));
		canvas.drawText(nombreDerivadas[numFotograma-1], centradoHorizontal , (altoCuadrado*2)/3 + centradoVertical,
				textPaint);
		canvas.restore();
	
			// the trace in the third position is drawn inverted
			int escala2=anchoCuadrado * 2;
			escala = numFotograma == 3 ? -escala2 : escala2;
			// Each column starts 14 percent of the trace further in, so the four columns show
			// successive stretches. With 5000 samples and primerValorPintar 0, column 2 starts at
			// index 1400.
			int horizontal = primerValorPintar + (col*(derivada.length*14/100));
		    
			YanteriorTransforma= derivada[horizontal]*escala;
			 paint.setColor(Color.BLACK);
		
		 	// one pixel per third sample
		 	while((horizontal<derivada.length-1) & 
		 			(XanteriorTransforma < ((numCuadradosAncho/4) * anchoCuadrado) -anchoCuadrado))
		 	{	 			 		
		 		// The loop stops at the last sample or once x reaches the panel width minus one
		 		// cell: (33/4)*30-30 = 210 segments for 30-pixel cells. Only indices divisible by
		 		// 3 are plotted, counted from array index 0. The baseline is the middle of the
		 		// 6-cell row band, so row 0 is centered at 90 for 30-pixel cells. A sample of 1.0
		 		// moves 60 pixels, two cells, and the sign of escala sets the direction.
		 		horizontal++;
		 		if((horizontal % 3)==0)
		 		{
		 		YproximoTransforma=  derivada[horizontal]*escala;
		 		 // Each segment joins the previous point at x-1 to the new one at x. It starts one
		 		 // cell right of the panel edge, which leaves the first cell free for the
		 		 // calibration pulse.
		 		 canvas.drawLine(XanteriorTransforma+(centradoHorizontal +(numCuadradosAncho/4)*anchoCuadrado*col +anchoCuadrado) -1,
			 				  (centradoVertical +((numCuadradosAlto/3)*altoCuadrado)*(row+1) - (numCuadradosAlto/3)*altoCuadrado/2) -YanteriorTransforma,
			 					  XanteriorTransforma+(centradoHorizontal +(numCuadradosAncho/4)*anchoCuadrado*col +anchoCuadrado),
			 					  (centradoVertical +((numCuadradosAlto/3)*altoCuadrado)*(row+1) - (numCuadradosAlto/3)*altoCuadrado/2) - YproximoTransforma,
			                    paint);
		 		
		 		// x advances only when a segment is drawn, so it counts plotted points, not
		 		// samples.
		 		XanteriorTransforma=XanteriorTransforma+1;
			 	YanteriorTransforma=YproximoTransforma;
		 		}
		 	} 
		 	// calibration pulse at the start of each row, drawn twice one pixel apart
		 	if (numFotograma<=controlDerivadas){
		 	// Only positions 1 to 3 reach here. The pulse runs a quarter cell flat, rises two
		 	// cells (the height escala gives a 1.0 sample, since cells are square), spans the
		 	// middle half of the first cell, drops back and runs flat to the trace start.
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
		 	// The second copy sits one pixel lower, and each of its x values is one pixel to the
		 	// right.
		 	centradoVertical++;
		 	canvas.drawLine(1 + centradoHorizontal, 
		 			(centradoVertical+((numCuadradosAlto /3)*altoCuadrado) *(row + 1) - (numCuadradosAlto/3)*altoCuadrado/2),
		 			1 + (centradoHorizontal + anchoCuadrado/4),
	  			    (centradoVertical+((numCuadradosAlto /3)*altoCuadrado) *(row + 1) - (numCuadradosAlto/3)*altoCuadrado/2),
	  			    paint); 
		 	canvas.drawLine(1 + (centradoHorizontal + anchoCuadrado/4), 
		 			(centradoVertical+((numCuadradosAlto /3)*altoCuadrado) *(row + 1) - (numCuadradosAlto/3)*altoCuadrado/2),
		 			1 + (centradoHorizontal + anchoCuadrado/4) ,
		 			(centradoVertical+((numCuadradosAlto /3)*altoCuadrado) *(row + 1) - (numCuadradosAlto/3)*altoCuadrado/2 -altoCuadrado*2) ,
		 			 paint);
		 	canvas.drawLine(1 + (centradoHorizontal +  anchoCuadrado/4) ,
		 			(centradoVertical+((numCuadradosAlto /3)*altoCuadrado)*(row + 1) - (numCuadradosAlto/3)*altoCuadrado/2 -altoCuadrado*2),
		 			1 + (centradoHorizontal + 3*anchoCuadrado/4)  ,
		 			(centradoVertical+((numCuadradosAlto /3)*altoCuadrado)*(row + 1) - (numCuadradosAlto/3)*altoCuadrado/2 -altoCuadrado*2),
		 			paint);
		 	canvas.drawLine(1 + (centradoHorizontal +  3*anchoCuadrado/4)  ,
		 			(centradoVertical+((numCuadradosAlto /3)*altoCuadrado)*(row + 1) - (numCuadradosAlto/3)*altoCuadrado/2 -altoCuadrado*2),
		 			1 + (centradoHorizontal + 3*anchoCuadrado/4),
	  			    centradoVertical +((numCuadradosAlto /3)*altoCuadrado)*(row + 1) - (numCuadradosAlto/3)*altoCuadrado/2 ,
	   			    paint);	
		 	canvas.drawLine(1 + (centradoHorizontal +  3*anchoCuadrado/4),
		 			(centradoVertical +((numCuadradosAlto /3)*altoCuadrado)*(row + 1) - (numCuadradosAlto/3)*altoCuadrado/2),
		 			1 + (centradoHorizontal +  anchoCuadrado),
	  			    centradoVertical +((numCuadradosAlto /3)*altoCuadrado)*(row + 1) - (numCuadradosAlto/3)*altoCuadrado/2,
		 			   paint);	
		 } 
	}  
	catch (Exception e) {}
}
	}
