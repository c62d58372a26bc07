package com.valtano.license;

import com.valtano.util.LogUtils;
import com.valtano.util.Util;
import com.valtano.util.RijndaelCipher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.logging.Log;

/**
 * Information in the file is encrypted, except for the name and the host name,
 * which are also stored in the clear.
 */
public class LicenseImpl implements LicenseInfo
{

    private static final Log logger = LogUtils.makeLogger();
    
    protected static final String nameKey = xorDecode(xorToChars(
        "\u0047\u003d\u002b\u0055"));

    protected static final String reservedKey = xorDecode(xorToChars(
        "\u005b\u0039\u0035\u0055\u0076\u005f\u0039\""));

    protected static final String encryptedDataKey = xorDecode(xorToChars(
        "\u004d\u003d\u0032\u0051"));

    protected static final String spareKey = xorDecode(xorToChars(
        "\u005a\u002c\u0027\u0042\u0061"));

    protected String defaultPurchaseUrl = strings[1];

    protected static final String licenseVersionKey = xorDecode(xorToChars(
        "\u0045\u0035\u0025\u0055\u006a\u005a\u0039\u0010\u0055\u0076\u005a\u0035\u0029\u005e"));

    protected static final String licenseTypeKey = xorDecode(xorToChars(
        "\u0045\u0035\u0025\u0055\u006a\u005a\u0039\u0012\u0049\u0074\u004c"));

    protected static final String hostNameKey = xorDecode(xorToChars(
        "\u0041\u0033\u0035\u0044"));

    protected static final String productIdKey = xorDecode(xorToChars(
        "\u0059\u002e\u0029\u0054\u0071\u004a\u0028\u000f\u0054"));

    protected static final String codeBaseVersionKey = xorDecode(xorToChars(
        "\u004a\u0033\"\u0055\u0046\u0048\u002f\u0023\u0066\u0061\u005b\u002f\u002f\u005f\u006a"));

    protected static final String codeBaseDateKey = xorDecode(xorToChars(
        "\u004a\u0033\"\u0055\u0046\u0048\u002f\u0023\u0074\u0065\u005d\u0039"));

    protected static final String codeBaseIdKey = xorDecode(xorToChars(
        "\u004a\u0033\"\u0055\u0046\u0048\u002f\u0023\u0079\u0060"));

    protected static final String expirationDateKey = xorDecode(xorToChars(
        "\u004c\u0024\u0036\u0059\u0076\u0048\u0028\u002f\u005f\u006a\u006d\u003d\u0032\u0055"));

    protected static final String registerOptionKey = xorDecode(xorToChars(
        "\u005b\u0039\u0021\u0059\u0077\u005d\u0039\u0034\u007f\u0074\u005d\u0035\u0029\u005e"));

    protected static final String purchaseOptionKey = xorDecode(xorToChars(
        "\u0059\u0029\u0034\u0053\u006c\u0048\u002f\u0023\u007f\u0074\u005d\u0035\u0029\u005e"));

    protected static final int NO_FLAG = 0;

    /**
     * Encrypted data. Stored in the file, it holds all the license fields.
     */
    protected String encryptedData;

    protected String licenseName;

    protected int licenseVersion;

    protected int licenseType;

    protected String hostName;

    protected int productId;

    protected int codeBaseId;

    protected Date codeBaseDate;

    protected String codeBaseVersion;

    protected Date expirationDate;

    protected boolean registerOption;

    protected boolean purchaseOption;

    protected String purchaseUrl;

    protected byte[] cryptKey = new byte[] {(byte)0xae, (byte)0xc9, (byte)0x8c, (byte)0xd4, (byte)0xfe, 0x66, 0x24, 0x12, 0x27, (byte)0xc9, 0x2e, (byte)0x9c, (byte)0xdd, (byte)0x95, 0x55, (byte)0x8a, (byte)0xd8, (byte)0xf5, (byte)0x8e, (byte)0x9b, (byte)0xe1, (byte)0xb7, (byte)0xb0, 0x15, (byte)0x9b, 0x2d, (byte)0x8a, (byte)0xe4, 0x22, (byte)0xbd, (byte)0xa5, (byte)0xb4};

    protected static final int KEY_OFFSET = 0x0005;

    private static String[] strings =
        {
            xorDecode(xorToChars(
                "\u006a\u003d\u0028\u005e\u006b\u005d\u007c\u0023\u005e\u0067\u005b\u0025\u0036\u0044\u0024\u005d\u0034\u0023\u0010\u0068\u0040\u003f\u0023\u005e\u0067\u004c")),
            xorDecode(xorToChars(
                "\u0041\u0028\u0032\u0040\u003e\u0006\u0073\u002a\u005f\u0067\u0048\u0030\u002e\u005f\u0077\u005d\u0073\u0036\u0045\u0076\u004a\u0034\u0027\u0043\u0061")),
            xorDecode(xorToChars(
                "\u0050\u0025\u003f\u0049\u0029\u0064\u0011\u006b\u0054\u0060")),
            xorDecode(xorToChars(
                "\u006a\u0033\"\u0055\u0024\u004b\u003d\u0035\u0055\u0024\u004d\u003d\u0032\u0055\u003e\u0009")),
            xorDecode(xorToChars(
                "\u0061\u0033\u0035\u0044\u003e\u0009")),
            xorDecode(xorToChars(
                "\u006c\u0024\u0036\u0059\u0076\u004c\u002f\u007c\u0010")),
            xorDecode(xorToChars(
                "\u0050\u0025\u003f\u0049\u0029\u0064\u0011\u006b\u0054\u0060")),
            xorDecode(xorToChars(
                "\u006a\u003d\u0028\u005e\u006b\u005d\u007c\"\u0055\u0067\u005b\u0025\u0036\u0044\u0024\u005d\u0034\u0023\u0010\u0068\u0040\u003f\u0023\u005e\u0067\u004c")),
            xorDecode(xorToChars(
                "\u007c\u000f\u006b\u0071\u0057\u006a\u0015\u000f")),
            xorDecode(xorToChars(
                "\u006a\u0033\"\u0055\u0024\u004b\u003d\u0035\u0055\u0024\u005f\u0039\u0034\u0043\u006d\u0046\u0032\u0066\u005d\u006d\u005a\u0031\u0027\u0044\u0067\u0041\u0070\u0066\u0042\u0061\u0058\u0029\u0023\u0043\u0070\u004c\u0038\u007c\u0010")),
            xorDecode(xorToChars(
                "\u0005\u007c\u0023\u0048\u0074\u0040\u002e\u0023\u0043\u003e\u0009")),
            xorDecode(xorToChars(
                "\u0005\u007c\u0025\u005f\u0060\u004c\u007c\u0024\u0051\u0077\u004c\u007c\u0030\u0055\u0076\u005a\u0035\u0029\u005e\u003e\u0009")),
            xorDecode(xorToChars(
                "\u0079\u002e\u0029\u0054\u0071\u004a\u0028\u0066\u0059\u0060\u0009\u0031\u002f\u0043\u0069\u0048\u0028\u0025\u0058\u0028\u0009\u002e\u0023\u0041\u0071\u004c\u002f\u0032\u0055\u0060\u0013\u007c")),
            xorDecode(xorToChars(
                "\u006a\u0034\u0023\u0053\u006f\u0040\u0032\u0021\u0010\u0068\u0040\u003f\u0023\u005e\u0067\u004c\u0070\u0066\u0058\u006b\u005a\u0028\u007c\u0010")),
            xorDecode(xorToChars(
                "\u0005\u007c\u0036\u0042\u006b\u004d\u0029\u0025\u0044\u0024\u0040\u0038\u007c\u0010")),
            xorDecode(xorToChars(
                "\u0061\u0033\u0035\u0044\u0024\u0047\u003d\u002b\u0055\u0024\u0044\u0035\u0035\u005d\u0065\u005d\u003f\u002e\u001c\u0024\u005d\u0034\u002f\u0043\u0024\u0041\u0033\u0035\u0044\u003e\u0009")),
            xorDecode(xorToChars(
                "\u0005\u007c\u0028\u0051\u0069\u004c\u0066\u0066")),
            xorDecode(xorToChars(
                "\u006a\u0033\"\u0055\u0024\u004b\u003d\u0035\u0055\u0024\u0040\u0038\u0066\u005d\u006d\u005a\u0031\u0027\u0044\u0067\u0041\u0070\u0066\u0042\u0061\u0058\u0029\u0023\u0043\u0070\u004c\u0038\u007c\u0010")),
            xorDecode(xorToChars(
                "\u0005\u007c\u0025\u005f\u0060\u004c\u007c\u0024\u0051\u0077\u004c\u007c\u002f\u0054\u003e\u0009")),
            xorDecode(xorToChars(
                "\u0065\u0035\u0025\u0055\u006a\u004a\u0039\u0066\u005f\u0071\u005d\u007c\u0029\u0056\u0024\u004d\u003d\u0032\u0055\u003e\u0009")),
        };

    LicenseImpl() {}

    LicenseImpl(Properties prop)
    {
        this();
        if (prop != null) {
            loadProperties(prop);
        }
    }

    LicenseImpl(LicenseInfo2 ext)
    {
        this((Properties)null);
        licenseName = ext.getLicenseName();
        licenseType = ext.getLicenseType();
        codeBaseId = ext.getCodeBaseId();
        codeBaseDate = ext.getCodeBaseDate();
        codeBaseVersion = ext.getCodeBaseVersion();
        productId = ext.getProductId();
        expirationDate = ext.getExpirationDate();
        hostName = ext.getHostName();
        purchaseUrl = defaultPurchaseUrl;
        licenseVersion = 0;
    }

    public Date getCodeBaseDate()
    {
        return codeBaseDate;
    }

    public void setCodeBaseDate(Date codeBaseDate)
    {
        this.codeBaseDate = codeBaseDate;
    }

    public int getCodeBaseId()
    {
        return codeBaseId;
    }

    public void setCodeBaseId(int codeBaseId)
    {
        this.codeBaseId = codeBaseId;
    }

    public String getCodeBaseVersion()
    {
        return codeBaseVersion;
    }

    public void setCodeBaseVersion(String codeBaseVersion)
    {
        this.codeBaseVersion = codeBaseVersion;
    }

    public Date getExpirationDate()
    {
        return expirationDate;
    }

    public void setExpirationDate(Date expDate)
    {
        expirationDate = expDate;
    }

    public String getHostName()
    {
        return hostName;
    }

    public void setHostName(String hostName)
    {
        this.hostName = hostName;
    }

    public int getLicenseType()
    {
        return licenseType;
    }

    public void setLicenseType(int licenseType)
    {
        this.licenseType = licenseType;
    }

    public int getLicenseVersion()
    {
        return licenseVersion;
    }

    public void setLicenseVersion(int licenseVersion)
    {
        this.licenseVersion = licenseVersion;
    }

    public String getName()
    {
        return licenseName;
    }

    public void setName(String name)
    {
        licenseName = name;
    }

    public int getProductId()
    {
        return productId;
    }

    public void setProductId(int productId)
    {
        this.productId = productId;
    }

    public boolean isPurchaseOption()
    {
        return purchaseOption;
    }

    public void setPurchaseOption(boolean purchaseOption)
    {
        this.purchaseOption = purchaseOption;
    }

    public String getPurchaseUrl()
    {
        return purchaseUrl;
    }

    public void setPurchaseUrl(String purchaseUrl)
    {
        this.purchaseUrl = purchaseUrl;
    }

    public boolean isRegisterOption()
    {
        return registerOption;
    }

    public void setRegisterOption(boolean registerOption)
    {
        this.registerOption = registerOption;
    }

    public void storeTo(OutputStream os) throws IOException
    {
        Properties prop = toProperties();
        prop.store(os, null);
        os.close();
    }

    protected void fillKeyWithHostName()
    {
        if (hostName == null)
            return;

        char[] name = hostName.toCharArray();
        int max = name.length;

        if ((max + KEY_OFFSET) > cryptKey.length) {
            max = cryptKey.length - KEY_OFFSET;
        }
        for (int i = 0; i < max; i++) {
            cryptKey[i + KEY_OFFSET] = (byte)name[i];
        }
    }

    protected Properties buildProperties()
    {
        SimpleDateFormat fmt = new SimpleDateFormat(strings[2]);
        Properties prop = new Properties();

        prop.put(licenseVersionKey, Integer.toString(licenseVersion));
        prop.put(licenseTypeKey, Integer.toString(licenseType));
        if (hostName != null) {
            prop.put(hostNameKey, hostName);
        }
        prop.put(productIdKey, Integer.toString(productId));
        prop.put(codeBaseIdKey, Integer.toString(codeBaseId));
        if (codeBaseDate != null) {
            prop.put(codeBaseDateKey, fmt.format(codeBaseDate));
        }
        if (codeBaseVersion != null) {
            prop.put(codeBaseVersionKey, codeBaseVersion);
        }
        if (expirationDate != null) {
            prop.put(expirationDateKey, fmt.format(expirationDate));
        }
        prop.put(registerOptionKey, new Boolean(registerOption).toString());
        prop.put(purchaseOptionKey, new Boolean(purchaseOption).toString());

        return prop;
    }

    /**
     * Encrypts the license fields into encryptedData.
     */
    protected void encrypt()
    {
        byte[] pre = null;
        byte[] post = null;

        try {
            // Mix the host name into the key
            fillKeyWithHostName();

            // Fill up the properties.
            Properties prop = buildProperties();

            // Convert them to one stream of bytes
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            prop.store(bas, null);

            // Pad the bytes to the cipher block size.
            pre = RijndaelCipher.padToBlockSize(bas
                .toByteArray(), RijndaelCipher.getRijndaelBlockSize());
            post = new byte[pre.length];

            // Fill the post with the encrypted version of the pre
            RijndaelCipher.crypt(true, pre, cryptKey, post);

            // Encode as text
            encryptedData = new String(org.bouncycastle.util.encoders.Base64.encode(post));
        }
        catch (Exception e) {
            Util.impossible(strings[0], e);
        }
    }

    /**
     * Decrypts encryptedData back into the license fields.
     */
    protected void decrypt()
    {
        fillKeyWithHostName();

        try {
            SimpleDateFormat dateFmt = new SimpleDateFormat(strings[2]);
            byte[] encrypted = org.bouncycastle.util.encoders.Base64.decode(encryptedData.getBytes(strings[8]));
            byte[] decrypted = new byte[encrypted.length];
            
            RijndaelCipher.crypt(false, encrypted, cryptKey, decrypted);

            ByteArrayInputStream bas = new ByteArrayInputStream(decrypted);
            Properties prop = new Properties();
            prop.load(bas);

            licenseVersion = Integer.parseInt((String)prop.get(licenseVersionKey));
            licenseType = Integer.parseInt((String)prop.get(licenseTypeKey));
            hostName = (String)prop.get(hostNameKey);
            codeBaseId = Integer.parseInt((String)prop.get(codeBaseIdKey));
            String date = (String)prop.get(codeBaseDateKey);
            if (date != null) {
                codeBaseDate = dateFmt.parse(date);
            }
            codeBaseVersion = (String)prop.get(codeBaseVersionKey);
            
            String prodIdTxt = (String)prop.get(productIdKey);
            productId = Integer.parseInt(prodIdTxt);
                         
            String experDate = (String)prop.get(expirationDateKey);
            if (experDate != null) {
                expirationDate = dateFmt.parse(experDate);
            }
            
            purchaseOption = Boolean.valueOf((String)prop.get(purchaseOptionKey)).booleanValue();
            registerOption = Boolean.valueOf((String)prop.get(registerOptionKey)).booleanValue();
        }
        catch (Exception e) {
            Util.impossible(strings[7], e);
        }
    }

    /**
     * Check this license against the given source. A return of RESULT_OK means
     * a match; otherwise the result code tells which check failed.
     */
    public int checkLicense(LicenseInfo2 source)
    {
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuffer(strings[13])
                .append(hostName).append(strings[16])
                .append(licenseName).append(strings[14])
                .append(productId).append(strings[18])
                .append(codeBaseId).append(strings[11])
                .append(codeBaseVersion).append(strings[10])
                .append(expirationDate).toString());
        }

        String curHostName = Util.getHostName();
        Date now = new Date();

        if (expirationDate != null && expirationDate.before(now)) {
            logger.warn(new StringBuffer(strings[19])
                .append(expirationDate).toString());
            return RESULT_EXPIRED;
        }
        if (hostName != null && !curHostName.equalsIgnoreCase(hostName)) {
            logger.warn(new StringBuffer(strings[15])
                .append(curHostName).toString());
            return RESULT_HOST_MISMATCH;
        }

        if (source.getCodeBaseId() != codeBaseId) {
            logger.warn(new StringBuffer(strings[17])
                .append(source.getCodeBaseId()).toString());
            return RESULT_CODE_BASE_ID_MISMATCH;
        }
        if (source.getProductId() != productId) {
            logger.warn(new StringBuffer(strings[12])
                .append(source.getProductId()).toString());
            return RESULT_PRODUCT_ID_MISMATCH;
        }
        if (codeBaseVersion != null) {
            logger.warn(new StringBuffer(strings[9])
                .append(source.getCodeBaseVersion()).toString());
            return RESULT_CODE_BASE_VERSION_MISMATCH;
        }
        if (source.getCodeBaseDate() != null
            && (codeBaseDate == null || codeBaseDate.before(source
                .getCodeBaseDate()))) {
            logger.warn(new StringBuffer(strings[19])
                .append(codeBaseDate).toString());
            return RESULT_CODE_BASE_DATE_MISMATCH;
        }

        return RESULT_OK;
    }

    /**
     * Returns the properties of the file.
     */
    public Properties toProperties()
    {
        Properties prop = new Properties();

        encrypt();

        prop.put(encryptedDataKey, encryptedData);

        // These will allow people to check what is in the license
        if (licenseName != null) {
            prop.put(nameKey, licenseName);
        }
        if (hostName != null) {
            prop.put(hostNameKey, hostName);
        }

        return prop;
    }

    public void loadProperties(Properties prop)
    {
        encryptedData = prop.getProperty(encryptedDataKey);
        // These will allow people to check what is in the license
        licenseName = prop.getProperty(nameKey);
        hostName = prop.getProperty(hostNameKey);

        decrypt();
    }

    /*
     * Sumarize useful key current values
     */
    public String toString()
    {
        return buildProperties().toString();
    }

    /**
     * Describe the license in a nice, user-readable format.
     */
    public String describe()
    {
        SimpleDateFormat sdf = new SimpleDateFormat(strings[6]);

        StringBuffer buf = new StringBuffer();

        if (getName() != null) {
            buf.append(getName()).append("\n");
        }
        buf.append(LicenseChecker.getStatusName(licenseType)).append("\n");
        if (getExpirationDate() != null) {
            buf.append(strings[5])
               .append(sdf.format(getExpirationDate())).append("\n");
        }
        if (getCodeBaseDate() != null) {
            buf.append(strings[3])
               .append(sdf.format(getCodeBaseDate())).append("\n");
        }
        if (getHostName() != null) {
            buf.append(strings[4])
               .append(getHostName()).append("\n");
        }

        return buf.toString();
    }

    private static char[] xorToChars(String str)
    {
        char ca[] = str.toCharArray();
        if (ca.length < 2) {
            ca[0] ^= 0x4;
        }
        return ca;
    }

    private static String xorDecode(char[] ca)
    {
        int i = 0;
        for (int maxi = ca.length; i < maxi; i++) {
            int xor = 0x4;
            switch (i % 5) {
            case 0:
                xor = 0x29;
                break;
            case 1:
                xor = 0x5c;
                break;
            case 2:
                xor = 0x46;
                break;
            case 3:
                xor = 0x30;
                break;
            }
            ca[i] = (char)(ca[i] ^ xor);
        }
        return new String(ca).intern();
    }
}
