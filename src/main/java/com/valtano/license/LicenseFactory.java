/*
 * Builds LicenseImpl instances: empty, copied field by field from a LicenseInfo2 source, or read
 * from properties. A non-null properties set is decrypted through loadProperties, while a null one
 * leaves the fields unset.
 */
package com.valtano.license;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class LicenseFactory
{
    public static LicenseInfo createDefault()
    {
        return new LicenseImpl();
    }

    public static LicenseInfo fromProperties(Properties p)
    {
        return new LicenseImpl(p);
    }

    public static LicenseInfo fromSource(LicenseInfo2 source)
    {
        return new LicenseImpl(source);
    }

    /**
     * The stream is closed after a successful load, so callers must not read from it afterwards.
     */
    public static LicenseInfo fromStream(InputStream is) throws IOException
    {
        Properties prop = new Properties();
        prop.load(is);
        is.close();

        return new LicenseImpl(prop);
    }
}
