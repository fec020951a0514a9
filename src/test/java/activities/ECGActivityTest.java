/*
 * Draws each ECG layout of the demo reports onto a Canvas subclass that records the text written
 * and counts the lines drawn, then checks the lead labels and that a trace was drawn. It also
 * checks how touches step through the leads in the 3x1 list. On a large screen the Cabrera layout
 * is drawn inside the list screen instead of in ECGActivity.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brivofen.bexencardioscoop.R;

import defib.EstadoApp;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import views.ECG3x4CabreraView;
import views.ECG3x4View;
import views.ECGListaView;

@RunWith(RobolectricTestRunner.class)
public class ECGActivityTest {

	/** Keeps the lead names written and counts the lines drawn. */
	static class Lienzo extends Canvas {
		/**
		 * Labels are kept in the order drawText receives them, so label order is part of each
		 * assertion.
		 */
		final List<String> nombres = new ArrayList<>();
		int lineas;

		@Override
		public void drawText(String texto, float x, float y, Paint paint) {
			nombres.add(texto);
		}

		@Override
		public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
			lineas++;
		}
	}

	private ListadoMedicionActivity listado;

	@Before
	public void setUp() throws Exception {
		EstadoApp.cargarDemos();
		listado = Robolectric.buildActivity(ListadoMedicionActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
	}

	private static Lienzo dibujar(View v) {
		Lienzo lienzo = new Lienzo();
		v.draw(lienzo);
		return lienzo;
	}

	/**
	 * Clicks the menu item and returns the first content child of the ECGActivity that started,
	 * which is the ECG view.
	 */
	private View abrir(int item) {
		shadowOf(listado).clickMenuItem(item);
		ECGActivity ecg = Pantallas.siguiente(listado, ECGActivity.class);
		return ((ViewGroup) ecg.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void lasTresVistasDibujanLasDerivadasConSusNombres() {
		View v = abrir(R.id.ecg_3x4);
		assertTrue(v instanceof ECG3x4View);
		Lienzo l = dibujar(v);
		assertEquals(Arrays.asList(listado.getResources().getStringArray(R.array.NombreDerivadas)), l.nombres);
		// The line count is only a lower bound, showing that a trace of many segments was drawn.
		assertTrue(l.lineas > 1000);

		v = abrir(R.id.ecg_3x4cabrera);
		assertTrue(v instanceof ECG3x4CabreraView);
		l = dibujar(v);
		assertEquals(Arrays.asList(listado.getResources().getStringArray(R.array.NombreDerivadasCabrera)), l.nombres);
		assertTrue(l.lineas > 1000);

		v = abrir(R.id.ecg_3x1);
		assertTrue(v instanceof ECGListaView);
		l = dibujar(v);
		assertEquals(Arrays.asList("I", "II", "III"), l.nombres);
		assertTrue(l.lineas > 300);
	}

	/** In the 3x1 view every second touch low on the screen moves one lead on, up to V4 to V6. */
	@Test
	public void enLaListaLosToquesPasanDerivadas() {
		View v = abrir(R.id.ecg_3x1);
		// Four identical touches at y 10000 move the window from I-II-III to III-aVR-aVL, two
		// leads in all, so it moves one lead per two touches.
		for (int i = 0; i < 4; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 10000, 0));
		assertEquals(Arrays.asList("III", "aVR", "aVL"), dibujar(v).nombres);
		// Thirty more touches would move fifteen leads, but the window stops with V4 to V6 as the
		// last three.
		for (int i = 0; i < 30; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 10000, 0));
		assertEquals(Arrays.asList("V4", "V5", "V6"), dibujar(v).nombres);
	}

	/**
	 * A smallest width of 768dp selects the large-screen resources, where the Cabrera item draws
	 * into layoutECG of the list screen itself.
	 */
	@Test
	@Config(qualifiers = "sw768dp-w1024dp-h768dp")
	public void enPantallaGrandeSeDibujaEnElSitio() {
		shadowOf(listado).clickMenuItem(R.id.ecg_3x4cabrera);
		ShadowLooper.idleMainLooper();
		ViewGroup capa = listado.findViewById(R.id.layoutECG);
		View v = capa.getChildAt(0);
		assertTrue(v instanceof ECG3x4CabreraView);
		Lienzo l = dibujar(v);
		// In the Cabrera order, -aVR is the third label.
		assertEquals("-aVR", l.nombres.get(2));
		assertTrue(l.lineas > 1000);
	}
}
