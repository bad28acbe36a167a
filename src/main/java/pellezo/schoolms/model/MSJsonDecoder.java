/*
 * Wraps an array of string-to-string maps in a single output field, which is read and replaced
 * through its accessors.
 */
package pellezo.schoolms.model;

import java.util.Map;

public class MSJsonDecoder {

	Map<String, String>[] output;

	public Map<String, String>[] getOutput() {
		return output;
	}

	public void setOutput(Map<String, String>[] output) {

		this.output = output;
	}

}
