/*
 * Declares what a license configuration supplies: building a key from a checker, license, retry
 * number and return code; whether registration and evaluation are allowed; saving a license; the
 * license file and URL; and proxy host and port.
 */
package com.valtano.license;

import java.io.File;
import java.net.URL;

public interface LicenseConfig extends LicenseInfo2
{


    public static final boolean ALLOW_DEFAULT = true;

    public String generateKey(final LicenseChecker lic, final LicenseInfo lm, final int retry_number,
        final int return_code, final String file_loc, final String message);

    public boolean isAllowRegister();

    public boolean isAllowEval();

    public void saveLicense(final LicenseChecker lp, final LicenseInfo lm, String purchaseUrl, boolean overwrite);

    public String getEvalLicenseFileName();

    public URL getLicenseUrl();
    
    public File getLicenseFile();

    public String getProxyHost();
    public int getProxyPort();
    
}
