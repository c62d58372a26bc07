/*
 * Drives LicenseChecker with a recording LicenseConfig and licences that LicenseTool writes into a
 * temporary folder. Each refusal case writes one licence that differs from the config in a single
 * respect and runs checkLicense. The verdict is then read from the actions that reached
 * saveLicense. Registration cases instead read the generateKey calls and the queries a local HTTP
 * server receives. user.home points at the temporary folder during each test and is restored
 * afterwards, together with the checker's host property.
 */
package com.valtano.license;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.valtano.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Every case stays behind the check: no licence made here passes it.
 */
public class LicenseCheckerTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shared by both expiry cases, which must see the same action text.
     */
    static final String EXPIRED = "Expired (licence update needed)";

    private String origHome;
    private File licFile;
    private File evalFile;
    private Config config;

    /** The host program's config: product 3, code base 42; records what reaches it. */
    class Config implements LicenseConfig
    {
        /**
         * Read by the checker through isAllowEval and isAllowRegister. Both start false, so tests
         * that need them set them.
         */
        boolean allowEval;
        boolean allowRegister;
        /**
         * Null until a test sets it; compared with a licence's code base date.
         */
        Date codeBaseDate;
        /**
         * Keys handed out one per generateKey call, oldest first. poll returns null once the list
         * is empty.
         */
        LinkedList<String> tokens = new LinkedList<>();
        /**
         * Every generateKey and saveLicense call in order, so tests compare the whole sequence and
         * not just a count.
         */
        List<String> calls = new ArrayList<>();

        public String generateKey(LicenseChecker lic, LicenseInfo lm, int status, int extra,
                                  String description, String lastToken)
        {
            calls.add("generateKey " + status + " " + description);
            return tokens.poll();
        }

        public void saveLicense(LicenseChecker lp, LicenseInfo lm, String action, boolean overwrite)
        {
            calls.add("saveLicense " + action);
        }

        public boolean isAllowRegister() { return allowRegister; }
        public boolean isAllowEval() { return allowEval; }
        /**
         * Only a file name. The eval test expects the checker to resolve it in the temporary
         * folder that user.home points at.
         */
        public String getEvalLicenseFileName() { return evalFile.getName(); }
        public File getLicenseFile() { return licFile; }
        public String getProxyHost() { return null; }
        public int getProxyPort() { return 0; }
        /**
         * The values licences are matched against: a full licence, product 3, code base 42.
         */
        public int getLicenseType() { return LicenseChecker.TYPE_FULL; }
        public int getCodeBaseId() { return 42; }
        public String getCodeBaseVersion() { return null; }
        public Date getCodeBaseDate() { return codeBaseDate; }
        public int getProductId() { return 3; }
        public Date getExpirationDate() { return null; }
        public String getHostName() { return null; }
        public String getLicenseName() { return "host program"; }

        public URL getLicenseUrl()
        {
            try {
                return licFile.toURI().toURL();
            }
            catch (Exception e) {
                // Turns the checked exception into an error, since a local file always has a URL
                // form.
                throw new AssertionError(e);
            }
        }
    }

    @Before
    public void setUp()
    {
        origHome = System.getProperty("user.home");
        // Redirected so anything the checker resolves under the home directory lands in the
        // temporary folder.
        System.setProperty("user.home", tmp.getRoot().getPath());
        licFile = new File(tmp.getRoot(), "product.lic");
        evalFile = new File(tmp.getRoot(), "eval.lic");
        config = new Config();
    }

    @After
    public void tearDown()
    {
        System.setProperty("user.home", origHome);
        // Set only by the registration test, but cleared after every test so no later test sends
        // requests to a stopped server.
        System.clearProperty(LicenseChecker.hostProperty);
    }

    /** Writes a licence with LicenseTool for the product and code base ids. */
    static void write(File f, int pid, int cbid, String... opts)
    {
        // the options given first win over the defaults
        List<String> args = new ArrayList<>(Arrays.asList(opts));
        // For example, the describe test's -type 5 comes before the fixed -type 2, and the written
        // licence describes itself as Developer.
        args.addAll(Arrays.asList("-write", "-file", f.getPath(),
            "-type", "2", "-name", "Acme", "-pid", "" + pid, "-cbid", "" + cbid));
        LicenseTool.main(args.toArray(new String[0]));
        // LicenseTool reports errors as messages rather than exceptions, so the file existing is
        // what shows the write worked.
        assertTrue(f.exists());
    }

    /** A licence refused with the action; the checker returns it. */
    private void assertRefused(String action, int pid, int cbid, String... opts)
    {
        write(licFile, pid, cbid, opts);
        // A refused licence is still returned, and saveLicense must be called exactly once with
        // the refusal text.
        LicenseInfo result = new LicenseChecker(config).checkLicense();
        assertNotNull(result);
        assertEquals(Arrays.asList("saveLicense " + action), config.calls);
    }

    @Test
    public void noLicenceFileAsksForRegistration()
    {
        config.allowRegister = true;
        LicenseChecker checker = new LicenseChecker(config);
        // With no file, the result is null, one key request with status 0 is made, and nothing is
        // written.
        assertNull(checker.checkLicense());
        assertEquals(Arrays.asList("generateKey 0 Registration required"), config.calls);
        assertFalse(licFile.exists());
    }

    @Test
    public void licenceForAnotherProductIsRefused()
    {
        // Product 9 against the config's 3.
        assertRefused("Wrong product", 9, 42);
    }

    @Test
    public void licenceForAnotherCodeBaseIsRefused()
    {
        // Code base 7 against the config's 42.
        assertRefused("Wrong code base", 3, 7);
    }

    @Test
    public void licenceForAnotherHostIsRefused()
    {
        assertRefused("Wrong host", 3, 42, "-host", "other-host.invalid");
    }

    @Test
    public void expiredLicenceIsRefused()
    {
        // An expiry date already in the past.
        assertRefused(EXPIRED, 3, 42, "-exp", "2001-01-31");
    }

    @Test
    public void licenceForAnotherVersionOrOlderCodeBaseIsRefused() throws Exception
    {
        // A licence version given against a config version of null is already a mismatch.
        assertRefused("Version mismatch (licence update needed)", 3, 42, "-cbver", "1.0");
        // Cleared so the second refusal is compared on its own.
        config.calls.clear();
        // The program's code base date is later than the licence's, so the licence needs updating.
        config.codeBaseDate = new SimpleDateFormat(LicenseInfo.DATE_PATTERN).parse("2024-06-01");
        assertRefused("Code base date mismatch (licence update needed)", 3, 42, "-cbdate", "2024-01-01");
    }

    @Test
    public void expiredEvalLicenceIsRefusedTwice()
    {
        config.allowEval = true;
        // Host set to this machine, so expiry is the only fault.
        write(evalFile, 3, 42, "-exp", "2001-01-31", "-host", Util.getHostName());
        LicenseChecker checker = new LicenseChecker(config);
        // Found in the temporary folder, through the redirected user.home.
        assertEquals(evalFile, checker.getEvalLicenseFile());
        LicenseInfo result = checker.checkLicense();
        // once in the check, once more when falling back to the eval licence
        assertEquals(Arrays.asList("saveLicense " + EXPIRED, "saveLicense " + EXPIRED), config.calls);
        assertEquals("Acme", result.getName());
        // Once the eval licence has expired, no eval is offered.
        assertFalse(checker.isEvalPossible());
    }

    @Test
    public void evalsNotAllowedLeaveTheEvalLicenceAlone()
    {
        write(evalFile, 3, 42, "-exp", "2001-01-31");
        LicenseChecker checker = new LicenseChecker(config);
        // With evals not allowed, the eval file is never read: no result, no stored licence and no
        // calls.
        assertNull(checker.checkLicense());
        assertNull(checker.getLicense());
        assertTrue(config.calls.isEmpty());
        assertFalse(checker.isEvalPossible());
    }

    @Test
    public void registrationIsRefusedByTheServer() throws Exception
    {
        List<String> queries = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            queries.add(ex.getRequestURI().getQuery());
            // Every request gets the same refusal.
            byte[] body = "<license><status>refused</status></license>".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        try {
            // Sends the checker's registration requests to the local server.
            System.setProperty(LicenseChecker.hostProperty, "127.0.0.1:" + server.getAddress().getPort());
            config.allowRegister = true;
            config.tokens.add("KEY-1");
            // The check asks for a key with status 0 and sends KEY-1 with this host's name. On
            // refusal it asks again with status 4; that poll returns null and the check ends with
            // null.
            assertNull(new LicenseChecker(config).retryCheck());
        }
        finally {
            server.stop(0);
        }
        // Exactly one request reached the server.
        assertEquals(Arrays.asList("key=KEY-1&host=" + Util.getHostName()), queries);
        assertEquals(Arrays.asList("generateKey 0 Registration required",
                                   "generateKey 4 Registration refused"), config.calls);
        assertFalse(licFile.exists());
    }

    @Test
    public void describeGivesReadableLines() throws Exception
    {
        write(licFile, 3, 42, "-type", "5", "-exp", "2001-01-31", "-cbdate", "2000-06-01", "-host", "build1.example");
        LicenseInfo lic = LicenseFactory.fromStream(new FileInputStream(licFile));
        // One line each for name, type name, expiry, code base date and host.
        assertEquals("Acme\nDeveloper\nExpires: 2001-01-31\nCode base date: 2000-06-01\n"
                     + "Host: build1.example\n", lic.describe());
    }

    @Test
    public void nameHelpersNameEachCodeAndFailOnUnknownOnes()
    {
        // Each helper's count of known codes; the one past the end and -1 must fail.
        assertNames(8, c -> LicenseChecker.getActionName(c));
        assertNames(7, c -> LicenseChecker.getStatusName(c));
        assertNames(4, c -> LicenseChecker.getModeName(c));
        assertNames(8, c -> LicenseChecker.getProductName(c));
        assertEquals("Trial licence", LicenseChecker.getOptionName(1));
        assertEquals("Full licence", LicenseChecker.getOptionName(2));
        assertUnknown(() -> LicenseChecker.getOptionName(0));
    }

    @Test
    public void parseDateReadsNeverAsFarFutureAndFailsOnBadDates() throws Exception
    {
        SimpleDateFormat fmt = new SimpleDateFormat(LicenseInfo.DATE_PATTERN);
        assertEquals(fmt.parse("2024-05-01"), LicenseChecker.parseDate("2024-05-01"));
        // never gives a far-future date, so comparisons treat the licence as unexpired.
        assertTrue(LicenseChecker.parseDate("never").after(fmt.parse("9000-01-01")));
        assertEquals(LicenseChecker.parseDate("never"), LicenseChecker.parseDate(""));
        // Only DATE_PATTERN is accepted, so a day-first date throws.
        assertUnknown(() -> LicenseChecker.parseDate("01.05.2024"));
    }

    interface Namer
    {
        String name(int code);
    }

    /** Codes 0..n-1 have distinct names; n and -1 fail. */
    private static void assertNames(int n, Namer namer)
    {
        // add returns false on a repeated name, which fails the assertion.
        HashSet<String> names = new HashSet<>();
        for (int c = 0; c < n; c++)
            assertTrue(names.add(namer.name(c)));
        assertUnknown(() -> namer.name(n));
        assertUnknown(() -> namer.name(-1));
    }

    private static void assertUnknown(Runnable r)
    {
        try {
            // Only IllegalStateException counts; any other exception propagates and fails the
            // test.
            r.run();
            fail("unknown code accepted");
        }
        catch (IllegalStateException expected) {
        }
    }
}
