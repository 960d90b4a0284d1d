/*
 * Base type for a command-line tool: Main finds it by CLI name, runs it with the arguments after
 * that name and prints its options through printUsage.
 */
package com.tallalin.sast.tools;

import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public abstract class Tool implements Comparable<Tool> {
    
    public abstract void run(String[] args) throws ToolException, ParseException;
    
    public abstract String getCliName();
    
    public abstract String getDescription();
    
    public abstract Options getOptions();
    
    @Override public int compareTo(Tool other) {
        if (other == null || other.getCliName() == null)
            return 0;
        // Compares other to this, so sorting orders tools by CLI name descending, e.g. "b" before
        // "a"; a null other or null name compares as equal.
        return other.getCliName().compareTo(this.getCliName());
    }

    void printUsage() {
        HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp(Main.CMD_NAME + " " + getCliName(), getOptions());
    }
}
