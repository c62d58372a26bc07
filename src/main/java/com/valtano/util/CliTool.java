package com.valtano.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.logging.Log;

/**
 * This is a framework that allows for standardized command line tools. It will make
 * sure that error messages are logged, print out standardized usage messages and other
 * things to make what is already tedious to write much easier and much more standard.
 *
 * To use this, simply derive from this class and override some of the methods.
 */
public abstract class CliTool {
    public static final String versionOption = decodeString(
        toXorChars(""));
    public static final String inputFileOption = decodeString(
        toXorChars(""));
    public static final String helpOption = decodeString(
        toXorChars(""));
    public static final String timingOption = decodeString(
        toXorChars(""));

    private static String[] strings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
    };

    private static final Log log = LogUtils.makeLogger();

    static  {
        LogUtils.checkInitialLogging();
    }

    protected abstract void prepare() throws Exception;

    protected abstract String getCommandLineSyntax();

    protected abstract String getAppName();

    protected abstract void process(String[] args) throws Exception;

    /** Options of this tool; subclasses may add their own. */
    protected Options options = new Options();

    protected CommandLine commandLine;
    protected String programVersion;

    /** The most recently passed arguments */
    protected String[] args;

    /** Provides a public accessor to the last reported error */
    public static String lastError;

    /**
     * Set to true to prevent messages of this class from being printed to stderr.
     */
    public static boolean quiet = false;

    /** True if timing should be reported */
    protected boolean timingEnabled;

    /** Time that processing started */
    protected long startTimeMillis;

    /**
     * The current number of times this tool has been run
     */
    protected int iterationCount;

    public CliTool() {
        lastError = null;
    }

    public static List readArgumentFile(File argumentFile)
        throws IOException {
        List argList = new ArrayList();

        LineNumberReader lineReader = new LineNumberReader(new
            BufferedReader(new FileReader(argumentFile)));

        String line;

        while ((line = lineReader.readLine()) != null) {
            argList.add(CommandLineParser2.tokenize(line));

        }

        return argList;
    }
    protected void reportMessage(String msg, boolean showUsage,
                                 boolean throwException, boolean warning) {
        if (warning) {
            msg = strings[22] + msg;
        }

        lastError = msg;
        String argString = strings[21]+ Util.arrayToString(args);
        if (warning) {
            log.warn(argString);
            log.warn(msg);

        } else {
            log.error(argString);
            log.error(msg);

        }

        if (!quiet) {
            System.err.println(argString);
            System.err.println(msg);

            if (showUsage) {
                printUsage();
            }
        }

        if (throwException) {
            throw new IllegalArgumentException();
        }
    }
    protected void reportError(String msg) {
        reportMessage(msg, false, false, true);
    }

    protected void reportWarning(String msg) {
        reportMessage(msg, false, true, false);
    }
    protected void logMessage(String msg) {
        reportMessage(msg, false, false, false);
    }
    protected void reportErrorWithUsage(String msg, boolean showUsage) {
        reportMessage(msg, showUsage, true, false);
    }
    protected void printUsage() {
        HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp(getCommandLineSyntax(), options);
    }

    protected void printVersion() {
        String verMsg = strings[16] + getAppName() + strings[15] + programVersion + strings[14];
        log.info(verMsg);
        System.out.println(verMsg);

    }

    protected boolean isHelpFlag(String arg) {
        if (arg == null) {
            return false;
        }

        if (arg.equalsIgnoreCase(strings[0]) ||
            arg.equalsIgnoreCase(strings[1])) {
            return true;
        }

        return false;
    }

    protected Date parseDateOption(String optionName, String dateFormatString) {
        String setValue = commandLine.getOptionValue(optionName);

        if (setValue == null) {
            return null;
        }

        DateFormat date = new SimpleDateFormat(dateFormatString);

        try {
            Date d = null;

            return date.parse(setValue);
        } catch (ParseException ex) {
            reportWarning(strings[20] + setValue);
            return null;
        }
    }

    protected void addStandardOptions() {
        options.addOption(versionOption, null, false, strings[4]);
        options.addOption(helpOption, null, false, strings[2]);
        Option inputFileOpt = new Option(inputFileOption, null, true,
                                         strings[5]);

        inputFileOpt.setArgName(strings[3]);
        options.addOption(inputFileOpt);

        options.addOption(timingOption, null, false, strings[6]);
    }

    protected void processArgumentFile() throws Exception {
        File inputFile = new File(commandLine.getOptionValue(inputFileOption));

        if (!inputFile.exists()) {
            reportWarning(strings[19]+inputFile + strings[18]);
        }

        Iterator argFileIter = readArgumentFile(inputFile).iterator();

        while (argFileIter.hasNext()) {
            args = (String[]) argFileIter.next();

            if (args.length == 0) {
                // Blank line
                continue;
            }

            if (args[0].startsWith("")) {
                continue;
            }

            if (log.isInfoEnabled()) {
                log.info(strings[17] + Util.arrayToString(args));
            }

            CommandLineParser parser = new GnuParser();

            try {
                commandLine = parser.parse(options, args);
            } catch (org.apache.commons.cli.ParseException ex) {
                reportErrorWithUsage(ex.getMessage(), true);
                return;
            }

            /** Run the handler with each argument set */
            handleArgs(args);
        }
    }

    protected void handleArgs(String[] args) throws Exception {
        process(args);
    }
    protected void beforeProcess(String[] args) throws Exception {
    }

    protected void afterParse(String[] args) throws Exception {
    }
    protected void run(String[] args) {
        try {
            this.args = args;
            addStandardOptions();

            CommandLineParser parser = new GnuParser();

            try {
                commandLine = parser.parse(options, this.args);
            } catch (MissingOptionException ex) {
                reportErrorWithUsage(strings[12] + ex.getMessage(), true);
                return;
            } catch (org.apache.commons.cli.ParseException ex) {
                reportErrorWithUsage(ex.getMessage(), true);
                return;
            }

            if (commandLine.hasOption(helpOption)) {
                printUsage();
                return;
            }

            if (commandLine.hasOption(versionOption)) {
                printVersion();
                return;
            }

            afterParse(args);

            try {
                prepare();
            } catch (Exception e) {
                logMessage(e.getMessage());

                Throwable ex = Util.getExceptionCause(e);
                while (ex != null) {
                    System.err.println(strings[7]+ ex.getMessage());
                    ex = Util.getExceptionCause(ex);
                }
                return;
            }

            if (commandLine.hasOption(timingOption)) {
                timingEnabled = true;
                startTimeMillis = System.currentTimeMillis();
            }

            // Call back before we handle the arguments
            beforeProcess(args);

            if (commandLine.hasOption(inputFileOption)) {
                if (log.isInfoEnabled()) {
                    log.info(strings[9] +
                                        Util.arrayToString(args));
                }

                processArgumentFile();
            } else {
                if (log.isInfoEnabled()) {
                    log.info(strings[10] +
                                        Util.arrayToString(args));
                }

                handleArgs(args);
            }

            if (timingEnabled) {
                long elapsedTimeMillis = System.currentTimeMillis() -
                    startTimeMillis;

                // Timing always goes to stderr, not to the log file

                System.err.println(strings[8] +
                                   elapsedTimeMillis);

                System.err.println(strings[11] +
                                   iterationCount);

                System.err.println(strings[13] +
                                   (float) elapsedTimeMillis / (float)
                                   iterationCount);

            }

            return;
        } catch (IllegalArgumentException e) {
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return;
    }


    ///////////////////////////////////
    // String Hiding, not secure

    protected final static boolean flagOne = true;
    protected final static boolean flagTwo = true;
    protected final static boolean flagThree = true;

    private static char[] toXorChars(String s) {
        char[] s2 = s.toCharArray();

        if (s2.length < 2) {
            if (flagOne && flagTwo && flagThree) s2[0] ^= 'Y';
        }

        return s2;
    }

    private static String decodeString(char[] s2) {
        int chLen = s2.length;
        for (int c = 0; c < chLen; c++) {
            switch (c % 5) {
                case 0:
                    s2[c] = (char) (s2[c] ^ '<');
                    break;
                case 1:
                    s2[c] = (char) (s2[c] ^ 'D');
                    break;
                case 2:
                    s2[c] = (char) (s2[c] ^ '\r');
                    break;
                case 3:
                    s2[c] = (char) (s2[c] ^ '\\');
                    break;
                default:
                    s2[c] = (char) (s2[c] ^ 'Y');
            }
        }

        return (new String(s2)).intern();
    }
}
