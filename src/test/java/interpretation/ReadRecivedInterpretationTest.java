/*
 * Checks that ReadRecivedInterpretation keeps the sign of a negative QRS axis stored in a header
 * buffer.
 */
package interpretation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ReadRecivedInterpretationTest {

	@Test
	public void unEjeNegativoSeLeeConSuSigno() {
		byte[] cab = new byte[600];
		cab[221] = 1;
		// QRS axis -150 (0xFF6A) at +15.
		cab[221 + 15] = (byte) 0xFF;
		cab[221 + 16] = (byte) 0x6A;
		ReadRecivedInterpretation lector = new ReadRecivedInterpretation(cab, 221);
		lector.generateInterpretation();
		// Read as unsigned, the bytes 0xFF6A would give 65386.
		assertEquals(-150, lector.getInterpretation().getAxis_QRS());
	}
}
