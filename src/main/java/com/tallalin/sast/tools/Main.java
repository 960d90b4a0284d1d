/*
 * Command-line entry point that hands the first argument to one of the tools built by ToolFactory.
 * It handles "version" itself, prints a tool's description and usage for "<command> help", and
 * otherwise runs the tool with the remaining arguments. Missing or unknown commands and tool
 * errors end with status -1, while version and help exit with 0. The tool list and the table
 * renderer are set up once in the static initializer and shared by all methods.
 */
package com.tallalin.sast.tools;

import de.vandermeer.asciitable.v2.V2_AsciiTable;
import de.vandermeer.asciitable.v2.render.V2_AsciiTableRenderer;
import de.vandermeer.asciitable.v2.render.WidthLongestWordMinCol;
import de.vandermeer.asciitable.v2.themes.V2_E_TableThemes;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.commons.cli.ParseException;

public class Main {
    public static final String CMD_NAME = "java -jar sast-tools.jar";
    private static final V2_AsciiTableRenderer rend = new V2_AsciiTableRenderer();
    private static List<Tool> tools;
    
    static {
        // Widths of 20 and 60 apply to the name and description columns of the usage table.
        rend.setWidth(new WidthLongestWordMinCol(new int[]{20, 60}));
        rend.setTheme(V2_E_TableThemes.NO_BORDERS.get());
        tools = ToolFactory.createTools();
    }
    
    /**
     * The main method which is accessed when running the SAST tools from the
     * command line.
     *
     * @param   args  The command line arguments
     */
    public static void main(String[] args) {
        
        if (args.length < 1) {
            printUsage(tools);
            System.exit(-1);
        }
        
        // "version" is checked before the tool lookup because it has no Tool. It prints the
        // version lines and exits with status 0.
        if (args[0].equals("version")) {
            Util.printVersion();
            System.exit(0);
        }
        
        // Lookup is an exact, case-sensitive match on each tool's CLI name.
        Tool tool = getTool(args[0]);
        if (tool == null) {
            printUsage(tools);
            System.exit(-1);
        }
        
        // help is only recognised as the second argument, so "cloc help" shows help, but "help
        // cloc" finds no tool and prints usage.
        if (args.length >= 2 && args[1].equals("help")) {
            printHelp(tool);
            System.exit(0);
        }
        
        try {
            // Drops the command name: ["cloc", "--directory", "src"] becomes ["--directory",
            // "src"].
            tool.run(Arrays.copyOfRange(args, 1, args.length));
        } catch (ToolException e) {
            e.printStackTrace();
            System.exit(-1);
        } catch (ParseException e) {
            // Bad options print the parser's message followed by the tool's option list.
            System.err.println(e.getMessage());
            tool.printUsage();
            System.exit(-1);
        }
    }
    
    private static void printHelp(Tool tool) {
        StringBuilder builder = new StringBuilder();
        builder.append("DESCRIPTION\n")
               .append("\t")
               .append(tool.getDescription())
               .append("\n");
        System.out.println(builder);
        tool.printUsage();
    }

    @Nullable private static Tool getTool(String name) {
        for (Tool tool : tools) {
            if (tool.getCliName().equals(name))
                return tool;
        }
        return null;
    }

    private static void printUsage(List<Tool> tools) {
        StringBuilder builder = new StringBuilder();
        V2_AsciiTable table = new V2_AsciiTable();
        builder.append("usage: ")
               .append(CMD_NAME)
               .append(" <command> [<args>]\n\n")
               .append("These are the available sast-tool commands:\n\n");
        // Usage goes to standard error, whereas printHelp writes its description to standard
        // output.
        System.err.println(builder);
        for(Tool tool : tools) {
            table.addRow(tool.getCliName(), tool.getDescription());
        }
        table.addRow("version", "prints version info for this tool");
        table.addRow("<command> help", "prints guides for each command");
        System.err.println(rend.render(table).toString());
    }
}
