/*
 * Wraps a single response string, exposed through getResponse.
 */
package pellezo.schoolms.model;

public class MSResponse extends MSObject{
	String response;

	public String getResponse() {
		return response;
	}
	
}
