/*
 * Draws an ECG report on a square grid, showing three of the twelve leads stacked in equal
 * horizontal bands, and lets touches page through the leads or scroll along the samples. The
 * constructor sizes the squares so that exactly 18 rows fit the height, and centres the grid by
 * splitting the leftover pixels. onDraw paints the grid and then calls dibujarDerivada once per
 * band. onTouchEvent changes primeraDerivadaPintar or primerValorPintar, which both drawing
 * methods read, and then asks for a redraw.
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

public class ECGListaView extends View {

	private Paint paint = new Paint(); 
	private int ancho;
	private int alto;
	int valoresXcuadrado;
	int primerValorPintar;

	/**
	 * Side of one grid square in pixels, the same for width and height: with alto 720 it is 40,
	 * and with ancho 1300 that gives 32 columns and restoAncho 20.
	 */
	private int  anchoCuadrado;
	private int altoCuadrado;
	private int numCuadradosAlto;
	private int numCuadradosAncho;
	private int restoAncho;
	private int restoAlto;
	int salto;
	private String[] nombreDerivadas;
	private Informe informe;
	/**
	 * 1-based number of the lead drawn in the top band; the other two bands show the next two
	 * leads.
	 */
	private int primeraDerivadaPintar;
	/**
	 * Parity flag: onTouchEvent acts only on every second event it receives.
	 */
	private boolean pulsado;

	public ECGListaView(Context context,int ancho,int alto,Informe informe) {
		super(context);

		this.ancho=ancho;
		this.alto=alto;

		// las listas tienen mas cuadrados hacia abajo, (para 12 derivadas) necesito 18
		valoresXcuadrado=100;
		primerValorPintar=0;

		anchoCuadrado=alto/18;
		altoCuadrado=alto/18;
		numCuadradosAlto=18;
		numCuadradosAncho=ancho/anchoCuadrado;
		restoAncho= ancho-(numCuadradosAncho*anchoCuadrado);
		restoAlto = alto-(altoCuadrado*18);
		salto=100/anchoCuadrado;

		nombreDerivadas=getResources().getStringArray(R.array.NombreDerivadas);

		this.informe=informe;
		primeraDerivadaPintar=1;
		pulsado = false;
	}

	@Override
	public  void onDraw(Canvas canvas){

		paint.setColor(Color.MAGENTA);

		int rdx=restoAncho/2;
		int rdy=restoAlto/2;

		for (int i=0;i<=(numCuadradosAncho);i=i+1)canvas.drawLine((anchoCuadrado*i)+rdx, 0, (anchoCuadrado*i)+rdx, alto, paint);
		for (int j=0;j<=18;j=j+1)canvas.drawLine(0, (anchoCuadrado*j)+rdy, ancho, (anchoCuadrado*j)+rdy, paint);

		//siempre se pintan 3 derivadas seguidas empezando por primeraDerivadaPintar
		for (int i=0;i<3;i++)try{
			// Band i shows lead primeraDerivadaPintar + i, and numbers above 12 wrap to the start,
			// so 11 would give leads 11, 12 and 1.
			int valorPintar=(i+primeraDerivadaPintar);
			if(valorPintar>12)valorPintar=valorPintar-12;
			dibujarDerivada(valorPintar, canvas);
		}catch(Exception c){}

		
	}

	/**
	 * dibuja una derivada por completo.
	 * @param der numero de la derivada (empezando en 1)
	 * @param canvas lienzo donde se dibuja
	 */

	public void dibujarDerivada(int der,Canvas canvas){
		try
		{
			int rdx=restoAncho/2;
			int rdy=restoAlto/2;

			//escoge el orden segun y (de 0,1 o 2)
			int orden=der-primeraDerivadaPintar;
			paint.setColor(Color.BLUE);

			float[] derivada=informe.getDerivadaECG(der);

			//cambiamos el color de texto para este grafico
			TextPaint textPaint = new TextPaint();
			textPaint.setColor(Color.BLUE);
			textPaint.setTextSize(15); // here set preferred size 
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);

			canvas.save();
			// Moves the origin to the top of this lead's band, which is numCuadradosAlto/3 = 6
			// squares tall, before drawing its name; the name is at index der-1 because leads
			// count from 1.
			canvas.translate(anchoCuadrado/4+rdx, (numCuadradosAlto/3)*altoCuadrado*orden+rdy);
			canvas.drawText(nombreDerivadas[der-1],rdx,(altoCuadrado*2/3)+rdy,textPaint);
			canvas.restore();





			int xini=rdx+anchoCuadrado;
			// The baseline sits in the middle of the band: with altoCuadrado 40 each band is 240
			// px, so orden 1 gives 480 - 120 = 360 plus rdy.
			int yini= rdy+((numCuadradosAlto/3)*altoCuadrado)*(orden+1)-(((numCuadradosAlto/3)*altoCuadrado)/2);


			int longUltimoTrozo= derivada.length*14/100;

			int i=primerValorPintar;
			// Sample values are scaled by two squares per unit, so 1.0 rises 80 px when a square
			// is 40 px; it is subtracted from yini because screen y grows downward.
			Float yOld = derivada[i]*(anchoCuadrado*2);

			paint.setColor(Color.BLACK);

			int x=1;
			// se pinta uno de cada 3 valores
			while((i<derivada.length-1)&(x < (numCuadradosAncho*anchoCuadrado)-(anchoCuadrado*2)))
			{
				// Only samples whose index is a multiple of 3 add a segment and advance x by one
				// pixel; the loop stops at the last sample or two squares short of the grid width.
				i++;
				if(i%3==0)
				{
					Float yNew= derivada[i]*(anchoCuadrado*2);
					canvas.drawLine(xini+x-1, yini-yOld, xini+x, yini-yNew, paint);
					x++;
					yOld=yNew;
				}
			}



			// pulso de referencia al inicio de la derivada
			canvas.drawLine(rdx,yini,anchoCuadrado/4+rdx,yini , paint);
			// The reference pulse is one square wide and two squares tall, the height that a
			// sample value of 1.0 reaches.
			canvas.drawLine(anchoCuadrado/4+rdx,yini,anchoCuadrado/4+rdx,-(altoCuadrado*2)+yini, paint);
			canvas.drawLine(anchoCuadrado/4+rdx,-(altoCuadrado*2)+yini,anchoCuadrado*3/4+rdx,-(altoCuadrado*2)+yini, paint);
			canvas.drawLine(anchoCuadrado*3/4+rdx,-(altoCuadrado*2)+yini,anchoCuadrado*3/4+rdx,yini, paint);
			canvas.drawLine(anchoCuadrado*3/4+rdx,yini,anchoCuadrado+rdx,yini, paint);

			// The same outline is drawn again one pixel lower and further right, which thickens
			// it.
			canvas.drawLine(1+rdx,1+yini,anchoCuadrado/4+1+rdx,1+yini , paint);
			canvas.drawLine(anchoCuadrado/4+1+rdx,1+yini,anchoCuadrado/4+1+rdx,-(altoCuadrado*2)+1+yini, paint);
			canvas.drawLine(anchoCuadrado/4+1+rdx,-(altoCuadrado*2)+1+yini,anchoCuadrado*3/4+1+rdx,-(altoCuadrado*2)+1+yini, paint);
			canvas.drawLine(anchoCuadrado*3/4+1+rdx,-(altoCuadrado*2)+1+yini,anchoCuadrado*3/4+1+rdx,1+yini, paint);
			canvas.drawLine(anchoCuadrado*3/4+1+rdx,1+yini,anchoCuadrado+1+rdx,1+yini, paint);

		}
		catch(Exception ee)
		{
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		int xAct=(int)event.getX();
		int yAct=(int)event.getY();

		// The first event of each pair only flips pulsado and is consumed without any change.
		if(!pulsado) {
			pulsado=true;
			return true;
		}
		else
			pulsado=false;

		if(yAct<(alto/3)){
			if(primeraDerivadaPintar>1)
				primeraDerivadaPintar-=1;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if(yAct>(alto*2/3)){
			// With the limit 10, the last page shows leads 10 to 12.
			if(primeraDerivadaPintar< 10)
				primeraDerivadaPintar+=1;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// In the middle third, the left half scrolls back 10 samples but not below 0, and the
		// right half scrolls forward 10 while primerValorPintar plus the grid width in pixels plus
		// 10 stays below the length of lead 1.
		if((yAct>(alto/3))&(yAct<(alto*2/3)))
		{
			if(xAct<ancho/2)
			{
				if(primerValorPintar-(10)>=0)
				{
					primerValorPintar=primerValorPintar-(10);
				}
			}
			else
			{
				if(primerValorPintar+(anchoCuadrado*numCuadradosAncho)+10<informe.getDerivadaECG(1).length)
					primerValorPintar=primerValorPintar+10;
			}
		}
			
		invalidate();
		return true;
	}
}
