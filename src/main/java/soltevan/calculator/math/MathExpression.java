package soltevan.calculator.math;

public class MathExpression {

	/** The three options handed to init(), in their order. */
	private static final boolean[] options = new boolean[3];

	public static void init(boolean option0, boolean option1, boolean option2) {
		options[0] = option0;
		options[1] = option1;
		options[2] = option2;
	}
}
