/*
 * Pairs a symbol string with an integer resource, both fixed at construction.
 */
package emotion;

public class Emotion {
	private String symbol = null;
	private int resource;
	public Emotion(String symbol,int resource)
	{
		this.symbol = symbol;
		this.resource = resource;
	}
}
