package com.valtano.license;

import com.valtano.util.AttributeFormatter;
import com.valtano.util.LogUtils;
import com.valtano.util.UrlUtil;
import com.valtano.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Checks for a license. This uses the license file saved on the
 * system, the eval license file and the license server.
 *
 * The sequence when checking the license:
 * - If evals are allowed and the eval state is still initial, the
 *   eval state is set to STATE_EVAL_POSSIBLE.
 * - The license at the configured license URL is loaded and checked.
 *   If it is valid, we are done.  Otherwise LicenseConfig.saveLicense()
 *   is invoked, and if a retry was requested the check starts over.
 * - If evals are allowed, the eval license is loaded and checked.
 *   If it is valid, we are done.  Otherwise the eval state is set to
 *   STATE_EVAL_USED and LicenseConfig.saveLicense() is invoked, and if
 *   a retry was requested the check starts over.
 * - If registering is allowed, the status is reported and a license is
 *   fetched from the server.  Otherwise, if evals are allowed, the eval
 *   license file is created if missing and used.
 *
 * To use this class, call checkLicense() on the LicenseChecker.
 */
public class LicenseChecker
{
    /** Logger */
    private static final Log log = LogUtils.makeLogger();

    /** Possible statuses of the license check */
    public static final int STATUS_VALID = 0;
    public static final int STATUS_EVAL = 1;
    public static final int STATUS_EXPIRED = 2;
    public static final int STATUS_INVALID = 3;

    /** Types of license */
    public static final int TYPE_UNLICENSED = 0;
    public static final int TYPE_TRIAL = 1;
    public static final int TYPE_FULL = 2;
    public static final int TYPE_SUBSCRIPTION = 3;
    public static final int TYPE_SITE = 4;
    public static final int TYPE_DEVELOPER = 5;
    public static final int TYPE_EXPIRED = 6;

    protected final static String configTag = decodeString(encodeChars("\u002a\u006e\u0074\u0054\u0002\u0035\u0062\u0054\u005e\u0002\u0020\u006e\u0070"));

    /** System property that overrides the default instance id */
    public final static String hostProperty = decodeString(encodeChars("\u0025\u0068\u007a\u001f\u001a\u0027\u006b\u0063\u0050\u0002\u0029\u0029\u007b\u0058\u000f\u0023\u0069\u0064\u0054\u0042\u002f\u0069\u0064\u0045\r\u0028\u0064\u0072"));

    static final boolean ENABLED = true;
    static final boolean CHECKED = true;

    /** Instance id used in the URL of the license server */
    protected String instanceId;

    /** Path to the license service on the server */
    protected static String serverPath;

    protected static final int STATE_INITIAL = 0;
    protected static final int STATE_EVAL_POSSIBLE = 1;
    protected static final int STATE_EVAL_USED = 2;

    protected int evalState = STATE_INITIAL;

    /** Configuration for the license checker */
    protected LicenseConfig config;

    /** Current license info */
    protected LicenseInfo license;

    /** Last token returned by LicenseConfig.generateKey() */
    protected String lastToken;

    /** If true a retry of the license check has been requested */
    protected boolean retryRequested = false;

    private static String [] STRINGS = {
        decodeString(encodeChars("\u0036\u0072\u0065\u0052\u0004\u0027\u0074\u0072\u007e\u001c\u0032\u006e\u0078\u005f")),
        decodeString(encodeChars("\u0028\u0066\u007a\u0054")),
        decodeString(encodeChars("\u0035\u0073\u0076\u0045\u0019\u0035")),
        decodeString(encodeChars("\u0025\u0068\u0073\u0054\u002e\u0027\u0074\u0072\u0075\r\u0032\u0062")),
        decodeString(encodeChars("\n\u006e\u0074\u0054\u0002\u0025\u0062\u0037\u0042\u0009\u0034\u0071\u0072\u0043\u004c\u0034\u0062\u0064\u0041\u0003\u0028\u0074\u0072\u000b\u004c")),
        decodeString(encodeChars("\u0034\u0062\u0070\u0058\u001f\u0032\u0062\u0065\u007e\u001c\u0032\u006e\u0078\u005f")),
        decodeString(encodeChars("\u0036\u0075\u0078\u0055\u0019\u0025\u0073\u005e\u0055")),
        decodeString(encodeChars("\u002f\u0069\u0061\u0050\u0000\u002f\u0063")),
        decodeString(encodeChars("\u0005\u0068\u0079\u0045\r\u0025\u0073\u007e\u005f\u000b\u0066\u006b\u007e\u0052\u0009\u0028\u0064\u0072\u0011\u001f\u0023\u0075\u0061\u0054\u001e\u007c\u0027")),
        decodeString(encodeChars("\u0034\u0062\u0071\u0044\u001f\u0023\u0063")),


        decodeString(encodeChars("\u0079\u006c\u0072\u0048\u0051")),
        decodeString(encodeChars("\u0036\u0072\u0065\u0052\u0004\u0027\u0074\u0072\u0064\u001e\u002a")),
        decodeString(encodeChars("\u0013\u0069\u007c\u005f\u0003\u0031\u0069\u0037\u005d\u0005\u0025\u0062\u0079\u0052\u0009\u0066\u0074\u0072\u0043\u001a\u0023\u0075\u0037\u0042\u0018\u0027\u0073\u0062\u0042\u0056\u0066")),
        decodeString(encodeChars("\u0025\u0068\u0073\u0054\u002e\u0027\u0074\u0072\u0078\u0008")),
        decodeString(encodeChars("\u0005\u0066\u0079\u005f\u0003\u0032\u0027\u0067\u0050\u001e\u0035\u0062\u0037\u0045\u0004\u0023\u0027\u007b\u0058\u000f\u0023\u0069\u0074\u0054\u004c\u0035\u0062\u0065\u0047\u0009\u0034\u0027\u0065\u0054\u001f\u0036\u0068\u0079\u0042\u0009\u007c\u0027")),
        decodeString(encodeChars("\u0025\u0068\u0073\u0054\u002e\u0027\u0074\u0072\u0067\u0009\u0034\u0074\u007e\u005e\u0002")),
        decodeString(encodeChars("\u0023\u007f\u0067\u0058\u001e\u0027\u0073\u007e\u005e\u0002\u0002\u0066\u0063\u0054")),
        decodeString(encodeChars("\u002e\u0073\u0063\u0041\u0056\u0069\u0028")),
        decodeString(encodeChars("\u002e\u0073\u0063\u0041\u0042\u0036\u0075\u0078\u0049\u0015\u000e\u0068\u0064\u0045")),
        decodeString(encodeChars("\u0060\u006f\u0078\u0042\u0018\u007b")),



        decodeString(encodeChars("\u002e\u0073\u0063\u0041\u0042\u0036\u0075\u0078\u0049\u0015\u0016\u0068\u0065\u0045")),
        decodeString(encodeChars("\u000f\u0069\u0061\u0050\u0000\u002f\u0063")),
        decodeString(encodeChars("\u0010\u0066\u007b\u0058\u0008")),
        decodeString(encodeChars("\u0003\u007f\u0067\u0058\u001e\u0023\u0063")),
        decodeString(encodeChars("\u0003\u0071\u0076\u005d\u0019\u0027\u0073\u007e\u005e\u0002")),
        decodeString(encodeChars("\u0013\u0069\u007c\u005f\u0003\u0031\u0069\u0037\u0052\u0003\"\u0062\u002d\u0011")),
        decodeString(encodeChars("\u0015\u006e\u0063\u0054")),
        decodeString(encodeChars("\u0013\u0069\u007b\u0058\u000f\u0023\u0069\u0064\u0054\u0008")),
        decodeString(encodeChars("\u0003\u007f\u0067\u0058\u001e\u0023\u0063")),
        decodeString(encodeChars("\u0015\u0072\u0075\u0042\u000f\u0034\u006e\u0067\u0045\u0005\u0029\u0069")),


        decodeString(encodeChars("\u0013\u0069\u007c\u005f\u0003\u0031\u0069\u0037\u005d\u0005\u0025\u0062\u0079\u0052\u0009\u0066\u0073\u006e\u0041\u0009\u007c\u0027")),
        decodeString(encodeChars("\u0002\u0062\u0061\u0054\u0000\u0029\u0077\u0072\u0043")),
        decodeString(encodeChars("\u0012\u0075\u007e\u0050\u0000")),
        decodeString(encodeChars("\u0000\u0072\u007b\u005d")),
        decodeString(encodeChars("\u003f\u007e\u006e\u0048\u0041\u000b\u004a\u003a\u0055\u0008")),
        decodeString(encodeChars("\u007f\u003e\u002e\u0008\u0041\u0077\u0035\u003a\u0002\u005d")),
        decodeString(encodeChars("\u0005\u0066\u0079\u005f\u0003\u0032\u0027\u0067\u0050\u001e\u0035\u0062\u0037\u0055\r\u0032\u0062\u002d\u0011")),
        decodeString(encodeChars("\u0028\u0062\u0061\u0054\u001e")),
        decodeString(encodeChars("\u0014\u0062\u0070\u0058\u001f\u0032\u0062\u0065\u0054\u0008")),
        decodeString(encodeChars("\u0011\u0075\u0078\u005f\u000b\u0066\u0077\u0065\u005e\u0008\u0033\u0064\u0063")),


        decodeString(encodeChars("\u0005\u0068\u0073\u0054\u004c\u0024\u0066\u0064\u0054\u004c\"\u0066\u0063\u0054\u004c\u002b\u006e\u0064\\\r\u0032\u0064\u007f")),
        decodeString(encodeChars("\u0011\u0075\u0078\u005f\u000b\u0066\u006f\u0078\u0042\u0018")),
        decodeString(encodeChars("\u0010\u0062\u0065\u0042\u0005\u0029\u0069\u0037\\\u0005\u0035\u006a\u0076\u0045\u000f\u002e")),
        decodeString(encodeChars("\u0011\u0075\u0078\u005f\u000b\u0066\u0064\u0078\u0055\u0009\u0066\u0065\u0076\u0042\u0009")),
        decodeString(encodeChars("\u0009\u004c")),
        decodeString(encodeChars("\u0003\u007f\u0067\u0058\u001e\u0023\u0063")),
        decodeString(encodeChars("\u0066\u002f\u007b\u0058\u000f\u0023\u0069\u0074\u0054\u004c\u0033\u0077\u0073\u0050\u0018\u0023\u0027\u0079\u0054\u0009\"\u0062\u0073\u0018")),
        decodeString(encodeChars("\u0013\u0069\u007c\u005f\u0003\u0031\u0069\u0037\u0052\u0003\"\u0062\u002d\u0011")),
        decodeString(encodeChars("\u0004\u0066\u0074\u005a\u004c\u0030\u0062\u0065\u0042\u0005\u0029\u0069")),
        decodeString(encodeChars("\u0033\u0074\u0072\u0043\u0042\u002e\u0068\u007a\u0054")),


        decodeString(encodeChars("\u0008\u0068\u0037\u0054\u001a\u0027\u006b\u0037\u005d\u0005\u0025\u0062\u0079\u0052\u0009\u0066\u0061\u007e\u005d\u0009\u0066\u0069\u0076\\\u0009\u0066\u0064\u0078\u005f\n\u002f\u0060\u0062\u0043\u0009\"")),
        decodeString(encodeChars("\u0004")),
        decodeString(encodeChars("\n\u006e\u0074\u0054\u0002\u0025\u0062\u002d\u0011")),
        decodeString(encodeChars("\n\u006e\u0074\u0054\u0002\u0025\u0062\u0037\u0054\u0014\u0036\u006e\u0065\u0054\u0008\u0066\u0068\u0065\u0011\u0000\u002f\u0064\u0072\u005f\u000f\u0023\u0027\u0064\u0054\u001e\u0030\u0062\u0065\u0011\u0002\u0029\u0073\u0037\u0043\u0009\u0027\u0064\u007f\u0050\u000e\u002a\u0062")),
        decodeString(encodeChars("\u0014\u0062\u0070\u0058\u001f\u0032\u0075\u0076\u0045\u0005\u0029\u0069\u0037\u0043\u0009\u0020\u0072\u0064\u0054\u0008")),
        decodeString(encodeChars("\u0014\u0062\u0067\u005e\u001e\u0032\u0062\u0073\u0011\u0000\u002f\u0064\u0072\u005f\u000f\u0023\u003d\u0037")),
        decodeString(encodeChars("\u0014\u0062\u0070\u0058\u001f\u0032\u0075\u0076\u0045\u0005\u0029\u0069\u0037\u0043\u0009\u0037\u0072\u007e\u0043\u0009\"")),
        decodeString(encodeChars("\u006a\u0027\u0063\u005e\u0007\u0023\u0069\u002d\u0011")),
        decodeString(encodeChars("\u006a\u0027\u0073\u0054\u001f\u0025\u0075\u007e\u0041\u0018\u002f\u0068\u0079\u000b\u004c")),
        decodeString(encodeChars("\u0003\u0071\u0076\u005d\u004c\u002a\u006e\u0074\u0054\u0002\u0025\u0062\u002d\u0011")),


        decodeString(encodeChars("\u0014\u0062\u0070\u0058\u001f\u0032\u0075\u0076\u0045\u0005\u0029\u0069\u0037\u005a\u0009\u003f\u0027\u007e\u005f\u001a\u0027\u006b\u007e\u0055")),
        decodeString(encodeChars("\u0013\u0069\u007c\u005f\u0003\u0031\u0069\u0037\u005e\u001c\u0032\u006e\u0078\u005f\u0056\u0066")),
        decodeString(encodeChars("\u0012\u0075\u007e\u0050\u0000\u0066\u006b\u007e\u0052\u0009\u0028\u0064\u0072")),
        decodeString(encodeChars("\u0000\u0072\u007b\u005d\u004c\u002a\u006e\u0074\u0054\u0002\u0025\u0062")),
        decodeString(encodeChars("\u0008\u0068\u0037\u0041\u001e\u0029\u0063\u0062\u0052\u0018")),
        decodeString(encodeChars("\u000e\u0053\u0043\u0061\u004c\u0005\u006b\u007e\u0054\u0002\u0032")),
        decodeString(encodeChars("\u000e\u0053\u0043\u0061\u003f\u0066\u0044\u007b\u0058\u0009\u0028\u0073")),
        decodeString(encodeChars("\u0008\u0053\u005b\u007c\u004c\u0007\u0072\u0063\u0059\u0009\u0028\u0073\u007e\u0052\r\u0032\u006e\u0078\u005f")),
        decodeString(encodeChars("\u0005\u0068\u0078\u005a\u0005\u0023\u0027\u0044\u0044\u001c\u0036\u0068\u0065\u0045")),
        decodeString(encodeChars("\u001e\u004a\u005b\u0011\u0039\u0032\u006e\u007b\u0058\u0018\u002f\u0062\u0064")),


        decodeString(encodeChars("\u000e\u0062\u006f\u0011\u0028\u0033\u006a\u0067")),
        decodeString(encodeChars("\n\u006e\u0074\u0054\u0002\u0025\u0062\u0037\u0065\u0003\u0029\u006b")),
        decodeString(encodeChars("\u002a\u0068\u0074\u0050\u0000\u002e\u0068\u0064\u0045\u0056\u007e\u0037\u002e\u0001"))
    };

    static
    {
        serverPath = decodeString(encodeChars("\u0069\u006b\u007e\u0052\u0009\u0028\u0074\u0072\u001e\u001e\u0023\u0060\u007e\u0042\u0018\u0023\u0075"));
    }

    /**
     * Constructs a LicenseChecker with a LicenseConfig.
     */
    public LicenseChecker(final LicenseConfig config)
    {
        this.config = config;
        instanceId = System.getProperty(hostProperty);
        if (instanceId == null) {
            instanceId = STRINGS[72];
        }
    }

    /**
     * Returns the eval license file.
     */
    public File getEvalLicenseFile()
    {
        final String licenseFileName = config.getEvalLicenseFileName();
        if (licenseFileName == null) {
            Util.impossible(STRINGS[50]);
        }
        final String licenseDir = System.getProperty(STRINGS[49]);
        return new File(licenseDir + File.separator + licenseFileName);
    }
    
    public LicenseInfo getLicense() 
    {
        return license;
    }

    /**
     * Returns the eval license URL.
     */
    public URL getEvalLicenseUrl()
    {
        final String licenseUrlStr = UrlUtil.fileToUrlString(getEvalLicenseFile());
        URL licenseUrl = null;
        try {
            licenseUrl = new URL(licenseUrlStr);
        }
        catch (final MalformedURLException e) {
            Util.impossible(e);
        }
        return licenseUrl;
    }

    /**
     * Checks the validity of the license, registering with the license
     * server or falling back to the eval license when needed.
     * Returns the current LicenseInfo object.
     */
    public LicenseInfo checkLicense()
    {
        URL licenseUrl;
        while (true) {
            retryRequested = false;

            // Going to try and find a valid license, eval if
            // we can't find one.
            if (config.isAllowEval() && evalState == STATE_INITIAL) {
                evalState = STATE_EVAL_POSSIBLE;
            }

            // See if there is a license in the license file
            // or a URL
            licenseUrl = config.getLicenseUrl();
            license = loadLicense(licenseUrl);

            if (license != null) {
                final int status = license.checkLicense(config);
                if (status == STATUS_VALID) {
                    return license;
                }

                config.saveLicense(this, license, getActionName(status),
                                   config.isAllowRegister());
                if (retryRequested) {
                    // Start over and look for another permanent license
                    continue;
                }
            }

            // Permanent license was bad, see if we have an eval
            // license we can use.
            if (!config.isAllowEval()) {
                break;
            }
            license = loadLicense(getEvalLicenseUrl());
            if (license == null) {
                break;
            }
            final int evalStatus = license.checkLicense(config);
            if (evalStatus == STATUS_VALID) {
                return license;
            }
            evalState = STATE_EVAL_USED;
            config.saveLicense(this, license,
                               getActionName(evalStatus),
                               config.isAllowRegister());
            if (!retryRequested) {
                break;
            }
        }

        // Did not have a license or one that was not valid
        final int resolveFlag;
        if (config.isAllowRegister()) {
            // Register with the server
            resolveFlag = 2;
        }
        else {
            if (!config.isAllowEval()) {
                // Neither registering nor evals are allowed
                return license;
            }
            // Use the eval license
            resolveFlag = 3;
        }

        license = resolveLicense(license, licenseUrl, 0, 0, resolveFlag);
        return license;
    }


    /**
     * Loads the license at the given URL.
     * @return null if there is no license
     */
    protected LicenseInfo loadLicense(final URL licenseUrl)
    {
        LicenseInfo licenseInfo = null;
        if (licenseUrl != null) {
            try {
                licenseInfo = LicenseFactory.fromStream(UrlUtil.openStream(licenseUrl));
            }
            catch (final IOException e) {
                // No license available
            }
        }

        license = licenseInfo;
        return licenseInfo;
    }


    /**
     * Tries to obtain a license, either by registering with the server
     * (resolveFlag 2) or by using the eval license (resolveFlag 3).
     */
    protected LicenseInfo resolveLicense(LicenseInfo currLicense,
                                         final URL licenseUrl,
                                         int status, int extra,
                                         int resolveFlag)
    {
        boolean done = false;
        while (!done) {
            switch (resolveFlag) {
              case 2:
                  // Report best status we have
                  reportStatus(currLicense, status, extra);

                  // If we have a token to try, try
                  if (lastToken == null) {
                      // No token, we can't register, maybe we can
                      // eval
                      if (config.isAllowEval()) {
                          // Try with eval license
                          resolveFlag = 3;
                          continue;
                      }
                      // Give up and return what we have, even
                      // though it isn't a license
                      done = true;
                      continue;
                  }

                  // Attempt to register with the server; on failure
                  // the returned status is reported on the next pass
                  status = fetchLicenseFromServer(licenseUrl);
                  if (status == STATUS_VALID) {
                      currLicense = loadLicense(licenseUrl);
                      config.saveLicense(this, currLicense,
                                         STRINGS[38], false);
                      done = true;
                  }
                  break;

              case 3:
                  // Try with eval license
                  final URL evalLicenseUrl = getEvalLicenseUrl();
                  createEvalLicenseFile();
                  currLicense = loadLicense(evalLicenseUrl);
                  if (currLicense != null) {
                      final int evalStatus = license.checkLicense(config);
                      if (evalStatus != STATUS_VALID) {
                          evalState = STATE_EVAL_USED;
                          config.saveLicense(this, license,
                                             getActionName(evalStatus),
                                             config.isAllowRegister());
                      }
                  }
                  // Give up and return what we have, even though it
                  // isn't a license
                  done = true;
                  break;

              default:
                  Util.impossible(STRINGS[25] + resolveFlag);
            }
        }

        license = currLicense;
        return license;
    }

    public LicenseInfo retryCheck()
    {
        retryRequested = true;
        return resolveLicense(null, config.getLicenseUrl(), 0, 0, 2);
    }

    /**
     * Returns true if the eval license may still be used.
     */
    public boolean isEvalPossible() {
        if (evalState == STATE_EVAL_POSSIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Creates the eval license file if it does not exist.
     */
    protected void createEvalLicenseFile()
    {
        final File evalLicenseFile = getEvalLicenseFile();
        if (!evalLicenseFile.exists()) {
            final LicenseInfo licenseInfo = LicenseFactory.fromSource(config);

            licenseInfo.setLicenseType(TYPE_FULL);
            licenseInfo.setHostName(Util.getHostName());

            try {
                licenseInfo.storeTo(new FileOutputStream(evalLicenseFile));
            }
            catch (final FileNotFoundException e) {
                Util.impossible();
            }
            catch (final IOException e) {
                Util.impossible();
            }

        }
    }

    /**
     * Fetches a license from the server using the lastToken token
     * and stores it in the license file.
     * @return 0 if a license was stored, otherwise a status code.
     */
    protected int fetchLicenseFromServer(final URL licenseUrl)
    {
        URL serverUrl = null;
        final String hostName = Util.getHostName();
        try {
            serverUrl =
                new URL(STRINGS[17] +
                        instanceId +
                        serverPath +
                        STRINGS[10] +
                        lastToken +
                        STRINGS[19] + hostName);
        }
        catch (final MalformedURLException e) {
            Util.impossible(e);
        }

        if (log.isDebugEnabled()) {
            log.debug(STRINGS[8] + serverUrl);
        }

        String origProxyHost = null;
        String origProxyPort = null;

        if (config.getProxyHost() != null) {
            // Use the configured proxy for this connection
            origProxyHost = System.getProperty(STRINGS[18]);
            origProxyPort = System.getProperty(STRINGS[20]);

            System.setProperty(STRINGS[18], config.getProxyHost());
            System.setProperty(STRINGS[20],
                               Integer.toString(config.getProxyPort()));
        }

        String xml = null;
        try {
            final HttpURLConnection licenseConnection =
                (HttpURLConnection)serverUrl.openConnection();

            final int responseCode = licenseConnection.getResponseCode();
            if (responseCode != 200) {
                throw new IOException(STRINGS[4] + responseCode);
            }
            xml = Util.getStringFromInputStream
                (licenseConnection.getInputStream());
        }
        catch (final IOException e) {
            if (origProxyHost != null) {
                System.setProperty(STRINGS[18], origProxyHost);
                System.setProperty(STRINGS[20], origProxyPort);
            }
            return 2;
        }

        if (origProxyHost != null) {
            System.setProperty(STRINGS[18], origProxyHost);
            System.setProperty(STRINGS[20], origProxyPort);
        }

        if (log.isDebugEnabled()) {
            log.debug(STRINGS[4] + xml);
        }

        // Parse the license information and reformat as a
        // direct license file
        Document doc = null;
        try {
            doc = AttributeFormatter.parseDocument(new InputSource(new StringReader(xml)));
        }
        catch (final Exception e) {
            // Throw the xml in the error because it is helpful
            // to diagnose problems.
            Util.impossible(STRINGS[14] + xml, e);
        }

        // A status element means no license was returned
        NodeList nodeList =  doc.getElementsByTagName(STRINGS[2]);
        if (nodeList.getLength() > 0) {
            final Element statusElement = (Element)nodeList.item(0);
            final String status = AttributeFormatter.getElementText(statusElement);
            if (status.equals(STRINGS[9])) {
                return 4;
            }
            if (status.equals(STRINGS[7])) {
                return 3;
            }
            Util.impossible(STRINGS[12] + status);
        }

        // Otherwise the response describes the license
        final LicenseInfo licenseInfo = LicenseFactory.createDefault();
        licenseInfo.setHostName(hostName);
        licenseInfo.setLicenseType(TYPE_TRIAL);
        nodeList =  doc.getElementsByTagName(STRINGS[6]);
        if (nodeList.getLength() > 0) {
            final Element element = (Element)nodeList.item(0);
            licenseInfo.setProductId(Integer.parseInt(AttributeFormatter.getElementText(element)));
        }

        nodeList =  doc.getElementsByTagName(STRINGS[13]);
        if (nodeList.getLength() > 0) {
            final Element element = (Element)nodeList.item(0);
            licenseInfo.setCodeBaseId(Integer.parseInt(AttributeFormatter.getElementText(element)));
        }
        nodeList =  doc.getElementsByTagName(STRINGS[15]);
        if (nodeList.getLength() > 0) {
            final Element element = (Element)nodeList.item(0);
            licenseInfo.setCodeBaseVersion(AttributeFormatter.getElementText(element));
        }
        nodeList =  doc.getElementsByTagName(STRINGS[3]);
        if (nodeList.getLength() > 0) {
            final Element element = (Element)nodeList.item(0);
            licenseInfo.setCodeBaseDate(parseDate(AttributeFormatter.getElementText(element)));
        }
        nodeList =  doc.getElementsByTagName(STRINGS[16]);
        if (nodeList.getLength() > 0) {
            final Element element = (Element)nodeList.item(0);
            licenseInfo.setExpirationDate(parseDate(AttributeFormatter.getElementText(element)));
        }
        nodeList =  doc.getElementsByTagName(STRINGS[1]);
        if (nodeList.getLength() > 0) {
            final Element element = (Element)nodeList.item(0);
            licenseInfo.setName(AttributeFormatter.getElementText(element));
        }
        nodeList =  doc.getElementsByTagName(STRINGS[5]);
        if (nodeList.getLength() > 0) {
            licenseInfo.setRegisterOption(true);
        }
        nodeList =  doc.getElementsByTagName(STRINGS[0]);
        if (nodeList.getLength() > 0) {
            licenseInfo.setPurchaseOption(true);
        }
        nodeList =  doc.getElementsByTagName(STRINGS[11]);
        if (nodeList.getLength() > 0) {
            final Element element = (Element)nodeList.item(0);
            licenseInfo.setPurchaseUrl(AttributeFormatter.getElementText(element));
        }

        try {
            licenseInfo.storeTo(new FileOutputStream(config.getLicenseFile()));
        }
        catch (final FileNotFoundException e) {
            Util.impossible(e);
        }
        catch (final IOException e) {
            Util.impossible(e);
        }
        return STATUS_VALID;
    }

    /**
     * Passes the status of the license to the config, which returns
     * the token that is stored as lastToken for use when the
     * client attempts to register later.
     *
     * @param licenseInfo Info about the license we are reporting on
     * @param status status of the license
     * @param extra     extra information passed to the config
     */
    protected void reportStatus(final LicenseInfo licenseInfo,
                                final int status, final int extra)
    {
        String description = null;

        switch (status) {
          case STATUS_VALID:
              description = STRINGS[56];
              break;
          case STATUS_EVAL:
              description = STRINGS[56];
              break;

          case STATUS_EXPIRED:
              description = STRINGS[53];
              break;

          case STATUS_INVALID:
              description = STRINGS[60];
              break;

          case 4:
              description = STRINGS[54];
              break;

          case 6:
              String prefix;
              if (licenseInfo.getLicenseType() == TYPE_FULL) {
                  prefix = STRINGS[52];
              }
              else {
                  prefix = STRINGS[59];
              }

              final String middle = prefix + getActionName(licenseInfo.
                                                           checkLicense(config));
              description = middle + STRINGS[51];
              break;

          default:
              break;
        }

        lastToken = config.generateKey(this, licenseInfo, status, extra,
                                       description, lastToken);

        if (log.isDebugEnabled()) {
            log.debug(STRINGS[55] + licenseInfo +
                      STRINGS[58] + description + STRINGS[57] + lastToken);
        }
    }


    /**
     * Utility to parse a date string.
     */
    public static Date parseDate(String dateStr)
    {
        if (dateStr.equals("") ||
            dateStr.startsWith(STRINGS[37])) {
            dateStr = STRINGS[35];
        }

        final DateFormat df = new SimpleDateFormat(STRINGS[34]);
        Date result = null;
        try {
            result = df.parse(dateStr);
        }
        catch (final ParseException e) {
            Util.impossible(STRINGS[36] + dateStr);
        }
        return result;
    }

    /**
     * Returns the name for a license type.
     * @param status TYPE_xx type of the license
     */
    public static String getStatusName(final int status)
    {
        switch (status) {
          case TYPE_TRIAL:
              return STRINGS[32];
          case TYPE_FULL:
              return STRINGS[33];
          case TYPE_SUBSCRIPTION:
              return STRINGS[29];
          case TYPE_SITE:
              return STRINGS[26];
          case TYPE_DEVELOPER:
              return STRINGS[31];
          case TYPE_EXPIRED:
              return STRINGS[28];
          case TYPE_UNLICENSED:
              return STRINGS[27];
        }
        Util.impossible(STRINGS[30] + status);
        return null;
    }

    /**
     * Returns the name for a status.
     * @param status STATUS_xx status of the license
     */
    public static String getModeName(final int status)
    {
        switch (status) {
          case STATUS_VALID:
              return STRINGS[22];
          case STATUS_EVAL:
              return STRINGS[24];
          case STATUS_EXPIRED:
              return STRINGS[23];
          case STATUS_INVALID:
              return STRINGS[21];
        }
        Util.impossible(STRINGS[25] + status);
        return null;
    }

    /**
     * Returns the name for a product.
     * @param status product id
     */
    public static String getProductName(final int status)
    {
        switch (status) {
          case 0:
              return STRINGS[64];
          case 1:
              return STRINGS[67];
          case 2:
              return STRINGS[69];
          case 3:
              return STRINGS[66];
          case 4:
              return STRINGS[68];
          case 5:
              return STRINGS[70];
          case 6:
              return STRINGS[65];
          case 7:
              return STRINGS[71];
        }
        Util.impossible(STRINGS[47] + status);
        return null;
    }

    /**
     * Returns the name for an action.
     * @param action action code
     */
    public static String getActionName(final int action)
    {
        final String str = STRINGS[46];
        switch (action) {
          case 0:
              return STRINGS[44];
          case 1:
              return STRINGS[41];
          case 2:
              return STRINGS[43];
          case 3:
              return STRINGS[39];
          case 4:
              return (STRINGS[42] + str);
          case 5:
              return (STRINGS[40] + str);
          case 6:
              return (STRINGS[45] + str);
          case 7:
              return STRINGS[48];
        }
        Util.impossible(STRINGS[47] + action);
        return null;
    }

    /**
     * Returns the name for an option.
     * @param option license option
     */
    public static String getOptionName(final int option)
    {
        switch (option) {
          case 1:
              return STRINGS[62];
          case 2:
              return STRINGS[63];
        }
        Util.impossible(STRINGS[61] + option);
        return null;
    }

    private static char[] encodeChars(final String s) {
        final char [] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 'l';
        }
        return chars;
    }

    private static String decodeString(final char [] existingString)
    {
        final char decodedChars[] = new char[existingString.length];
        final int len = decodedChars.length;
        for (int i = 0; i < len; ++i) {
            int offset = -1;

            switch (i % 5) {
              case 0:
                  offset = 'F';
              break;
              case 1:
                  offset = 7;
              break;
              case 2:
                  offset = 23;
              break;
              case 3:
                  offset = '1';
              break;
              case 4:
                  offset = 'l';
              break;
            }

            decodedChars[i] = (char) (existingString[i] ^ offset);
        }

        return new String(decodedChars).intern();
    }
}
