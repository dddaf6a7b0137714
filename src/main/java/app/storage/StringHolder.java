/*
 * Mutable box for one string that a callee can set.
 */
package app.storage;

public class StringHolder {
	public String value;
}
