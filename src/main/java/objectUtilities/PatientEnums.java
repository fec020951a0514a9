package objectUtilities;

/**
 * Patient codes. getValue() is what the patient XML stores under "Sexo", and getValue() + 1 is the
 * position in the arrays NombreGenero, NombreDeRaza and TagDeRaza, whose entry 0 is the unknown one
 * (value -1).
 */
public class PatientEnums {

	/** Sex letter of a report: M man, F woman, U unknown. */
	public enum Gender {
		U(-1), M(0), F(1);

		private final int value;

		Gender(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/** Sex code of a Reanibex 500 report, in the device's order; the first letter is the Gender. */
	public enum GenderR500 {
		UNKNOWN, MALE, FEMALE
	}

	/**
	 * Race letter, stored under "Raza": U unknown, C caucasian, B afro, A asian, O other. The
	 * declaration order is the Reanibex 500 code.
	 */
	public enum Race {
		U(-1), C(0), B(1), A(2), O(3);

		private final int value;

		Race(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
