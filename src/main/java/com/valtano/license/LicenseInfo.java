package com.valtano.license;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;

/**
 * Interface for the information that is present in a license file.  When it is
 * stored in a file, the data is encrypted.
 * <p>
 * The name of the licensed user/product is also stored in the clear.
 * <p>
 * The host name of the control machine is also stored in the clear.
 */
public interface LicenseInfo
{

    public static final String DATE_PATTERN = "yyyy-MM-dd";

    public Date getCodeBaseDate();

    public void setCodeBaseDate(Date codeBaseDate);

    public int getCodeBaseId();

    public void setCodeBaseId(int codeBaseId);

    public String getCodeBaseVersion();

    public void setCodeBaseVersion(String codeBaseVersion);

    public Date getExpirationDate();

    public void setExpirationDate(Date expDate);

    public String getHostName();

    public void setHostName(String hostName);

    public int getLicenseType();

    public void setLicenseType(int licenseType);

    public int getLicenseVersion();

    public void setLicenseVersion(int licenseVersion);

    public String getName();

    public void setName(String name);

    public int getProductId();

    public void setProductId(int productId);

    public boolean isPurchaseOption();

    public void setPurchaseOption(boolean purchaseOption);

    public String getPurchaseUrl();

    public void setPurchaseUrl(String purchaseUrl);

    public boolean isRegisterOption();

    public void setRegisterOption(boolean registerOption);

    public void storeTo(OutputStream os) throws IOException;

    public static final int RESULT_WRONG_HOST = 1;

    public static final int RESULT_WRONG_CODE_BASE = 2;

    public static final int RESULT_OK = 0;

    /* ************************************************************************** */
    /*                              Result Codes                                  */
    /* ************************************************************************** */

    /** Host name mismatch. */
    public static final int RESULT_HOST_MISMATCH = RESULT_WRONG_HOST;

    /** Code base id mismatch. */
    public static final int RESULT_CODE_BASE_ID_MISMATCH = RESULT_WRONG_CODE_BASE;

    /** Product Id mismatch. */
    public static final int RESULT_PRODUCT_ID_MISMATCH = 3;

    /** Codebase Version mismatch. */
    public static final int RESULT_CODE_BASE_VERSION_MISMATCH = 4;

    /** Codebase date mismatch. */
    public static final int RESULT_CODE_BASE_DATE_MISMATCH = 5;

    /** License has expired. */
    public static final int RESULT_EXPIRED = 6;

    public static final int RESULT_BACK_VERSION = 7;

    public int checkLicense(LicenseInfo2 lm);

    public Properties toProperties();

    public void loadProperties(Properties prop);

    public String describe();

}
