package com.valtano.license;

import java.util.Date;

/**
 * The information in the license file, used to validate an operation.
 */
public interface LicenseInfo2
{
    /**
     * Get the type of license
     * @see LicenseChecker#TYPE_UNLICENSED
     */
    public abstract int getLicenseType();

    /**
     * Get the code base build id on which this license is based.
     */
    public abstract int getCodeBaseId();

    /**
     * Get the code base version on which this license is based.
     */
    public abstract String getCodeBaseVersion();

    /**
     * Get the code base date on which this license is based.
     */
    public abstract Date getCodeBaseDate();

    /**
     * Get the product id for this license.
     */
    public abstract int getProductId();

    /**
     * Get the expiration date for this license.
     */
    public abstract Date getExpirationDate();

    /**
     * Get the host name for this license.
     */
    public abstract String getHostName();

    /**
     * Get the name of this license.
     */
    public abstract String getLicenseName();
}
