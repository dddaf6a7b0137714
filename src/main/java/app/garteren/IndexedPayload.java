/*
 * Pairs an integer index with an arbitrary object payload.
 */
package app.garteren;

public class IndexedPayload {
	public int index;
	public Object payload;
	public IndexedPayload(int i, Object o)
	{
		index = i;
		payload = o;
	}
}
