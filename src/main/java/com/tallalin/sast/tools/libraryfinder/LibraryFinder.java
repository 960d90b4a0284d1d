/*
 * A command-line tool, find-libraries, that walks a directory with PathWalker to collect libraries
 * and their includes. It writes the result to a CSV file when --export is given and prints it to
 * the console otherwise. run parses the options, checks the directory, prints a dot each second
 * while the walk runs, and builds exclusion matchers from --exclude. The constructor registers the
 * three options that getOptions returns.
 */
package com.tallalin.sast.tools.libraryfinder;

import com.tallalin.libraryfinder.PathWalker;
import com.tallalin.libraryfinder.model.Imports;
import com.tallalin.sast.tools.Tool;
import com.tallalin.sast.tools.ToolException;
import com.tallalin.sast.tools.Util;

import java.io.File;
import java.io.IOException;
import java.nio.file.PathMatcher;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class LibraryFinder extends Tool {

	/**
	 * Built from shared static Option objects. Because --directory is required, parse throws a
	 * ParseException when it is absent.
	 */
	private final Options options = new Options();

	private static final Option dirOpt = Option.builder().required().argName("dir").desc("Directory from which files will be searched").longOpt("directory").hasArg().build();
	private static final Option exportOpt = Option.builder().argName("file").desc("Export the results to csv file").longOpt("export").hasArg().build();
	private static final Option exclusionsOpt = Option.builder().argName("exclusions").desc("Comma-delimited excluded files (wildcards supported)").longOpt("exclude").hasArg().build();

	public LibraryFinder() {
		options.addOption(dirOpt);
		options.addOption(exportOpt);
		options.addOption(exclusionsOpt);
	}

	@Override
	public void run(String[] args) throws ToolException, ParseException {
		final CommandLineParser parser = new DefaultParser();
		final CommandLine cmd = parser.parse(options, args);

		final File dir = new File(cmd.getOptionValue(dirOpt.getLongOpt()));
		// Fails before the timer starts when the path is missing or is not a directory.
		if (!dir.exists() || !dir.isDirectory()) {
			throw new ToolException("No directory " + dir);
		}
		// The timer thread is not a daemon, so leaving it running would keep the JVM alive after
		// run returns.
		Timer timer = new Timer();
		try {
			System.out.print("This may take some time, depending on the number of files to process. Please be patient. Processing.");
			// This prints a dot each second after a one-second delay, as progress during the
			// possibly long walk. The finally block stops it when the walk fails.
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					System.out.print(".");
				}
			}, 1000, 1000);
			PathMatcher[] exclusions = getExclusions(cmd);
			final Imports.LibInfo info = new PathWalker(exclusions).walk(dir.toPath());
			// stop printing .....
			timer.cancel();
			if (cmd.hasOption(exportOpt.getLongOpt())) {
				final String file = cmd.getOptionValue(exportOpt.getLongOpt());
				// The message is printed before the write, so it appears even if writing the file
				// then fails.
				if (file != null){
					System.out.println();
					System.out.println();
					System.out.println("Library dependencies exported to: " + new File(file).getAbsolutePath());
				}
				new CSVWriter(file).write(info);
			} else {
				new ConsolePrinter().print(info);
			}
		} catch (IOException e) {
			throw new ToolException(e);
		} finally {
			// Cancelling again after the normal-path cancel has no further effect.
			timer.cancel();
		}
	}

	private PathMatcher[] getExclusions(CommandLine cmd) {
		// Defaults to an empty array, so PathWalker never receives null here.
		PathMatcher[] exclusions = new PathMatcher[]{};
		if (cmd.hasOption(exclusionsOpt.getLongOpt())) {
			exclusions = Util.getExclusions(cmd.getOptionValue(exclusionsOpt.getLongOpt()));
		}
		return exclusions;
	}

	@Override
	public String getCliName() {
		return "find-libraries";
	}

	@Override
	public String getDescription() {
		return "Searches the directory for used libraries and imports and prints them out to console";
	}

	@Override
	public Options getOptions() {
		return options;
	}
}
