/*
 * Declares an empty class with no fields or behavior.
 */
package app.settings;

public class EmptyHolder {
}
