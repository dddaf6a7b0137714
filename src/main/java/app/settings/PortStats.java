/*
 * Plain holder of three public int counters, each starting at zero.
 */
package app.settings;

public class PortStats {
    public int sent;
    public int received;
    public int errors;
}
