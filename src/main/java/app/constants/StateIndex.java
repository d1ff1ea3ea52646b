/*
 * Defines named int constants with values 0, 1, 3, 4, 5, 6 and 7; no constant has value 2.
 */
package app.constants;

public class StateIndex {
    public static final int NONE = 0;
    public static final int ONE = 1;
    public static final int THREE = 3;
    public static final int FOUR = 4;
    public static final int ENABLED = 5;
    public static final int MODEL = 6;
    public static final int SETTINGS = 7;
}
