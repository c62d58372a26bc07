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
        toXorChars("\u004a\u0021\u007f\u002f\u0030\u0053\u002a"));
    public static final String inputFileOption = decodeString(
        toXorChars("\u0055\u002a"));
    public static final String helpOption = decodeString(
        toXorChars("\u0054\u0021\u0061\u002c"));
    public static final String timingOption = decodeString(
        toXorChars("\u0048\u002d\u0060\u0039"));

    private static String[] strings = {
        decodeString(toXorChars("\u0011\u002c\u0068\u0030\u0029")),
        decodeString(toXorChars("\u0011\u0069\u0065\u0039\u0035\u004c")),
        decodeString(toXorChars("\u004c\u0036\u0064\u0032\u002d\u001c\u0030\u0065\u0035\u002a\u001c\u0029\u0068\u002f\u002a\u005d\u0023\u0068")),
        decodeString(toXorChars("\u005a\u002d\u0061\u0039")),
        decodeString(toXorChars("\u004c\u0036\u0064\u0032\u002d\u001c\u0030\u0065\u0039\u0079\u004a\u0021\u007f\u002f\u0030\u0053\u002a\u002d\u0035\u0037\u005a\u002b\u007f\u0031\u0038\u0048\u002d\u0062\u0032\u0079\u005d\u002a\u0069\u007c\u003c\u0044\u002d\u0079")),
        decodeString(toXorChars("\u004e\u0021\u006c\u0038\u0079\u005f\u002b\u0060\u0031\u0038\u0052\u0020\u002d\u0030\u0030\u0052\u0021\u007e\u007c\u003f\u004e\u002b\u0060\u007c\u002d\u0054\u002d\u007e\u007c\u003f\u0055\u0028\u0068\u0070\u0079\u0053\u002a\u0068\u007c\u003a\u0053\u0029\u0060\u003d\u0037\u0058\u0064\u0061\u0035\u0037\u0059\u0064\u007d\u0039\u002b\u001c\u0028\u0064\u0032\u003c")),
        decodeString(toXorChars("\u004c\u0036\u0064\u0032\u002d\u001c\u0030\u0065\u0039\u0079\u0059\u0028\u006c\u002c\u002a\u0059\u0020\u002d\u0028\u0030\u0051\u0021")),
        decodeString(toXorChars("\u007f\u0025\u0078\u002f\u003c\u0058\u0064\u006f\u0025\u0063\u001c")),
        decodeString(toXorChars("\u0079\u0028\u006c\u002c\u002a\u0059\u0020\u002d\u0028\u0030\u0051\u0021\u002d\u0074\u0034\u004f\u006d\u0037\u007c")),
        decodeString(toXorChars("\u006c\u0036\u0062\u003f\u003c\u004f\u0037\u0064\u0032\u003e\u001c\u0025\u007f\u003b\u002c\u0051\u0021\u0063\u0028\u0079\u005a\u002d\u0061\u0039\u0075\u001c\u0025\u007f\u003b\u002c\u0051\u0021\u0063\u0028\u002a\u0006\u0064")),
        decodeString(toXorChars("\u006c\u0036\u0062\u003f\u003c\u004f\u0037\u0064\u0032\u003e\u001c\u0025\u007f\u003b\u002c\u0051\u0021\u0063\u0028\u002a\u0006\u0064")),
        decodeString(toXorChars("\u0075\u0030\u0068\u002e\u0038\u0048\u002d\u0062\u0032\u002a\u0006\u0064")),
        decodeString(toXorChars("\u0071\u002d\u007e\u002f\u0030\u0052\u0023\u002d\u0033\u0029\u0048\u002d\u0062\u0032\u0063\u001c")),
        decodeString(toXorChars("\u007d\u0032\u0068\u002e\u0038\u005b\u0021\u002d\u0028\u0030\u0051\u0021\u002d\u002c\u003c\u004e\u0064\u0064\u0028\u003c\u004e\u0025\u0079\u0035\u0036\u0052\u0064\u0025\u0031\u002a\u0015\u007e\u002d")),
        decodeString(toXorChars("\u004b")),
        decodeString(toXorChars("\u001c\u0032\u0068\u002e\u002a\u0055\u002b\u0063\u007c")),
        decodeString(toXorChars("\u0068\u002c\u0064\u002f\u0079\u0055\u0037\u002d")),
        decodeString(toXorChars("\u006c\u0036\u0062\u003f\u003c\u004f\u0037\u0064\u0032\u003e\u001c\u0025\u007f\u003b\u002c\u0051\u0021\u0063\u0028\u002a\u001c\"\u007f\u0033\u0034\u001c\"\u0064\u0030\u003c\u0006\u0064")),
        decodeString(toXorChars("\u001c\u0020\u0062\u0039\u002a\u001c\u002a\u0062\u0028\u0079\u0059\u003c\u0064\u002f\u002d")),
        decodeString(toXorChars("\u007d\u0036\u006a\u0029\u0034\u0059\u002a\u0079\u007c\u003f\u0055\u0028\u0068\u007c")),
        decodeString(toXorChars("\u007f\u0025\u0063\u0032\u0036\u0048\u0064\u007d\u003d\u002b\u004f\u0021\u002d\u0038\u0038\u0048\u0021\u0037\u007c")),
        decodeString(toXorChars("\u007d\u0036\u006a\u0029\u0034\u0059\u002a\u0079\u002f\u0063\u001c")),
        decodeString(toXorChars("\u006b\u0025\u007f\u0032\u0030\u0052\u0023\u0037\u007c")),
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

        try (LineNumberReader lineReader = new LineNumberReader(new
            BufferedReader(new FileReader(argumentFile)))) {

        String line;

        while ((line = lineReader.readLine()) != null) {
            argList.add(CommandLineTokenizer.tokenize(line));

        }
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
        reportMessage(msg, false, true, false);
    }

    protected void reportWarning(String msg) {
        reportMessage(msg, false, false, true);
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
            reportError(strings[20] + setValue);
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

    protected void addOption(Option option) {
        options.addOption(option);
    }

    protected void processArgumentFile() throws Exception {
        File inputFile = new File(commandLine.getOptionValue(inputFileOption));

        if (!inputFile.exists()) {
            reportError(strings[19]+inputFile + strings[18]);
        }

        Iterator argFileIter = readArgumentFile(inputFile).iterator();

        while (argFileIter.hasNext()) {
            args = (String[]) argFileIter.next();

            if (args.length == 0) {
                // Blank line
                continue;
            }

            if (args[0].startsWith("#")) {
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
        iterationCount++;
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
            lastError = String.valueOf(e);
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
