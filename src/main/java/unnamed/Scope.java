/*
 * commands, intArgs and stringArgs are indexed by the same line number, pc, so the argument
 * helpers always read the current line. Lookups search locals before variables, so a local hides a
 * variable of the same name.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/** One loaded script: its lines, arguments, variables and run state. */
public final class Scope {
    public short[] commands;
    public int[][] intArgs;
    public String[][] stringArgs;
    public int lineCount;
    public int pc;
    public int waitTime;
    public boolean running;
    public boolean loop;
    public boolean timed;
    public boolean waitable;
    public Hashtable labels = new Hashtable();
    public Vector variables = new Vector();
    public Vector locals = new Vector();
    /**
     * Starts as the very same Vector object as variables, not a separate list.
     */
    public Vector outerValues = variables;
    private Character owner;

    public Scope(Character owner) {
        this.owner = owner;
    }

    public final void init() {
        pc = 0;
        timed = false;
        waitTime = 0;
    }

    public final int intArg(int index) {
        return intArgs[pc][index];
    }

    public final String stringArg(int index) {
        return stringArgs[pc][index];
    }

    /**
     * Any non-zero int counts as true.
     */
    public final boolean boolArg(int index) {
        return intArgs[pc][index] != 0;
    }

    public final void clearLocals() {
        locals.removeAllElements();
    }

    /**
     * Returns the first match by name, or null when neither list holds it.
     */
    public final NamedValue findVariable(String name) {
        for (int i = 0; i < locals.size(); i++) {
            if (((NamedValue) locals.elementAt(i)).name.equals(name)) {
                return (NamedValue) locals.elementAt(i);
            }
        }
        for (int i = 0; i < variables.size(); i++) {
            if (((NamedValue) variables.elementAt(i)).name.equals(name)) {
                return (NamedValue) variables.elementAt(i);
            }
        }
        return null;
    }

    // a return ends the callee's locals
    public final void returnFromCall() {
        clearLocals();
    }
}
