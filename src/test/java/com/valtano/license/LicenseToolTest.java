/*
 * Runs LicenseTool.main with System.out and System.err swapped for buffers, then checks what it
 * printed, wrote or recorded as its last error. Writes use one fixed option line, and reads must
 * print back every entry of VALUES. The written file must show only the name and host readably,
 * with everything else in an opaque data entry. Error cases require a message on standard error,
 * no stack trace and nothing on standard output. An unknown option is the exception: it also
 * prints the usage.
 */
package com.valtano.license;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenseToolTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept from construction so restore can put the real streams back after each test.
     */
    private final PrintStream origOut = System.out;
    private final PrintStream origErr = System.err;
    private ByteArrayOutputStream out;
    private ByteArrayOutputStream err;

    @Before
    public void capture()
    {
        out = new ByteArrayOutputStream();
        err = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
    }

    @After
    public void restore()
    {
        System.setOut(origOut);
        System.setErr(origErr);
    }

    /**
     * The key=value pairs a read must print for the licence that writeLine describes, one for each
     * option of that line.
     */
    static final String[] VALUES = {"licenseType=2", "productId=3", "codeBaseId=42",
        "codeBaseVersion=1.2", "codeBaseDate=2024-05-01", "expirationDate=2030-12-31",
        "host=build1.example"};

    static String writeLine(File f)
    {
        // The quoted name contains a space. The direct test swaps in a one-word name before
        // splitting on spaces, while the argument-file test passes the line unsplit and expects
        // the quotes to be honoured.
        return "-write -file " + f + " -type 2 -name \"Acme Ltd\" -pid 3 -cbid 42 -cbver 1.2"
            + " -cbdate 2024-05-01 -exp 2030-12-31 -host build1.example";
    }

    static void assertValues(String printed)
    {
        for (String v : VALUES)
            assertTrue(v + " in " + printed, printed.contains(v));
    }

    @Test
    public void helpListsEveryOption()
    {
        LicenseTool.main(new String[] {"-help"});
        String usage = out.toString();
        assertTrue(usage, usage.startsWith("usage: LicenseTool"));
        // Each name is searched with spaces around it, so one option cannot match inside another.
        for (String o : new String[] {"file", "write", "read", "type", "name", "pid", "cbid",
            "cbver", "cbdate", "exp", "host", "in", "time", "version", "help"})
            assertTrue(o, usage.contains(" -" + o + " "));
    }

    @Test
    public void versionPrintsVersionLine()
    {
        LicenseTool.main(new String[] {"-version"});
        assertTrue(out.toString(), out.toString().startsWith("This is LicenseTool version 1.0."));
    }

    @Test
    public void writeKeepsOnlyNameAndHostInTheClearAndReadPrintsTheValues() throws Exception
    {
        File lic = new File(tmp.getRoot(), "a.lic");
        LicenseTool.main(writeLine(lic).replace("\"Acme Ltd\"", "Acme").split(" "));
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(lic)) {
            p.load(in);
        }
        // Only these three keys exist in the written file.
        assertEquals(new HashSet<>(Arrays.asList("data", "name", "host")), p.stringPropertyNames());
        assertEquals("Acme", p.getProperty("name"));
        assertEquals("build1.example", p.getProperty("host"));
        // The expiry year does not appear in data, so the values are not stored there as plain
        // text.
        assertFalse(p.getProperty("data").contains("2030"));

        LicenseTool.main(new String[] {"-read", "-file", lic.getPath()});
        assertValues(out.toString());
    }

    @Test
    public void argumentFileRunsEachLineSkipsCommentsAndReportsTiming() throws Exception
    {
        File lic = new File(tmp.getRoot(), "b.lic");
        File args = tmp.newFile("args.txt");
        try (FileWriter w = new FileWriter(args)) {
            // A comment line, the write line, a blank line and a read line; the timing must count
            // two iterations, so the comment and blank lines are skipped.
            w.write("# a comment line\n" + writeLine(lic) + "\n\n-read -file " + lic + "\n");
        }
        LicenseTool.main(new String[] {"-in", args.getPath(), "-time"});
        assertValues(out.toString());
        // Elapsed time, iteration count and average per iteration, printed on consecutive lines of
        // standard error.
        assertTrue(err.toString(), Pattern.compile("^Elapsed time \\(ms\\): \\d+\\RIterations: 2\\R"
            + "Average time per iteration \\(ms\\): [\\d.]+$", Pattern.MULTILINE).matcher(err.toString()).find());
        // The quoted name survives with its space.
        assertEquals("Acme Ltd", LicenseFactory.fromStream(new FileInputStream(lic)).getName());
    }

    @Test
    public void missingFileOptionEndsInMessage()
    {
        LicenseTool.main(new String[] {"-write", "-type", "2"});
        assertMessageOnly("No licence file given: use -file <file>");
    }

    @Test
    public void unparseableDateEndsInMessageAndWritesNothing()
    {
        File lic = new File(tmp.getRoot(), "c.lic");
        LicenseTool.main(new String[] {"-write", "-file", lic.getPath(), "-exp", "31.12.2030"});
        assertMessageOnly("Cannot parse date: 31.12.2030");
        // A date that fails to parse stops the write before any file is created.
        assertFalse(lic.exists());
    }

    @Test
    public void unknownOptionEndsInMessageWithUsage()
    {
        LicenseTool.main(new String[] {"-write", "-colour", "red"});
        assertTrue(err.toString(), err.toString().contains("Unrecognized option: -colour"));
        assertTrue(out.toString().startsWith("usage: "));
    }

    private void assertMessageOnly(String msg)
    {
        String e = err.toString();
        assertTrue(e, e.contains(msg));
        // The tool also keeps the message as its last error, for callers that read it.
        assertEquals(msg, com.valtano.util.CliTool.lastError);
        // The message alone: no exception name or stack frame lines.
        assertFalse(e, e.contains("Exception") || e.contains("\tat "));
        assertEquals("", out.toString());
    }
}
