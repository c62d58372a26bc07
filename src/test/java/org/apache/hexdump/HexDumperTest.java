/*
 * Tests HexDumper.dumpPairs by capturing what it prints to standard output. It turns name/pattern
 * argument pairs into Java source that declares a pre-compiled RE for each pair. One test compiles
 * that source with the system Java compiler and runs the resulting pattern. Another checks that a
 * bad pattern is reported without stopping later pairs. The last runs main in a separate JVM to
 * check the usage message.
 */
package org.apache.hexdump;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.URLClassLoader;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.apache.regexp.RE;
import org.junit.Test;

public class HexDumperTest
{
    /**
     * Swaps System.out for an in-memory stream around dumpPairs and restores it in finally, so a
     * dump that throws cannot leave later tests printing into this buffer.
     */
    static String dump(String[] args)
    {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try
        {
            HexDumper.dumpPairs(args);
        }
        finally
        {
            System.setOut(old);
        }
        return out.toString();
    }

    @Test
    public void twoPairsGiveTwoCompilableDeclarations() throws Exception
    {
        String source = dump(new String[] { "word", "[a-z]+", "digits", "\\d{2,4}" });
        assertTrue(source, source.contains("    // Pre-compiled regular expression '[a-z]+'\n"
            + "    private static char[] wordPatternInstructions =\n    {\n        0x007c, 0x0000, "));
        assertTrue(source, source.contains(
            "    private static RE digitsPattern = new RE(new REProgram(digitsPatternInstructions));\n"));

        // The printed source holds only fields, so it is wrapped in a class Gen with a find method
        // and compiled against the jar holding RE; a result of 0 from run means it compiled.
        File dir = Files.createTempDirectory("hexdumper").toFile();
        FileWriter w = new FileWriter(new File(dir, "Gen.java"));
        w.write("import org.apache.regexp.*;\npublic class Gen {" + source
            + "public static String find(String s) { return digitsPattern.match(s) ? digitsPattern.getParen(0) : null; }}");
        w.close();
        String regexpJar = new File(RE.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
            "-cp", regexpJar, "-d", dir.getPath(), new File(dir, "Gen.java").getPath()));
        URLClassLoader loader = new URLClassLoader(new java.net.URL[] { dir.toURI().toURL() }, getClass().getClassLoader());
        // \d{2,4} on ab123456 starts at the first digit and greedily takes the maximum of four
        // digits, so group 0 is 1234.
        assertEquals("1234", loader.loadClass("Gen").getMethod("find", String.class).invoke(null, "ab123456"));
    }

    @Test
    public void syntaxErrorIsPrintedAndTheNextPairStillDumped()
    {
        String out = dump(new String[] { "bad", "a(b", "ok", "x*" });
        assertTrue(out, out.contains("Syntax error in expression \"bad\": "
            + "org.apache.regexp.RESyntaxException: Syntax error: Missing close paren\n"));
        assertTrue(out, out.contains("private static RE okPattern"));
    }

    @Test
    public void oddNumberOfArgumentsPrintsUsage() throws Exception
    {
        // main is run in its own JVM on a classpath joining the locations of the RE and HexDumper
        // classes. A single argument is an odd count, so the usage line is the whole output and
        // the exit status is 0. Merging stderr into stdout makes the check independent of which
        // stream carries the usage line.
        String cp = new File(RE.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath()
            + File.pathSeparator + new File(HexDumper.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", cp,
            "org.apache.hexdump.HexDumper", "odd").redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor());
        assertEquals("Usage: java org.apache.hexdump.HexDumper <name> <pattern> [<name> <pattern> ...]\n", out);
    }
}
