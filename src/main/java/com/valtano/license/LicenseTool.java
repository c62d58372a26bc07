package com.valtano.license;

import com.valtano.util.CliTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;

import org.apache.commons.cli.Option;

public class LicenseTool extends CliTool implements LicenseInfo2 {
   public static final String  fileOption = decodeString(toXorChars("\u0004\u006a\u0025\u0026")); 

   public static final String  expirationDateOption = decodeString(toXorChars("\u0007\u007b\u0039")); 

   public static final String  codeBaseDateOption = decodeString(toXorChars("\u0001\u0061\u002d\"\u0072\u0007")); 

   public static final String  productIdOption = decodeString(toXorChars("\u0012\u006a\u002d")); 

   public static final String  hostNameOption = decodeString(toXorChars("\n\u006c\u003a\u0037")); 

   public static final String  writeOption = decodeString(toXorChars("\u0015\u0071\u0020\u0037\u0063")); 

   public static final String  readOption = decodeString(toXorChars("\u0010\u0066\u0028\u0027")); 

   public static final String  codeBaseIdOption = decodeString(toXorChars("\u0001\u0061\u0020\u0027")); 

   public static final String  licenseTypeOption = decodeString(toXorChars("\u0016\u007a\u0039\u0026")); 

   public static final String  codeBaseVersionOption = decodeString(toXorChars("\u0001\u0061\u003f\u0026\u0074")); 

   public static final String  licenseNameOption = decodeString(toXorChars("\u000c\u0062\u0024\u0026")); 

   public static boolean       quiet2;

   static private String[]     strings2           = {decodeString(toXorChars("\u002e\u006a\u002a\u0026\u0068\u0011\u0066\u001d\u002c\u0069\u000e\u0023\u0064\u0025\u006f\u000e\u0066\u0069\u007f\u0060\u000b\u006f\u002c\u007d\u0026\u004f\u0074\u003b\u002a\u0072\u0007\u007f\u0064\u0031\u0063\u0003\u0067\u0069\u0018\u0069\u0012\u0077\u0020\u002c\u0068\u0011\u005e")),

   decodeString(toXorChars("\u001b\u007a\u0030\u003a\u002b\u002f\u004e\u0064\u0027\u0062")),
         decodeString(toXorChars("\u002e\u006a\u002a\u0026\u0068\u0011\u0066\u001d\u002c\u0069\u000e")),
         decodeString(toXorChars("\u0007\u007b\u0039\u002a\u0074\u0003\u0077\u0020\u002c\u0068\u0042\u0067\u0028\u0037\u0063\u0042\u006c\u002f\u0063\u0072\n\u0066\u0069\u002f\u006f\u0001\u0066\u0027\u0020\u0063")),
         decodeString(toXorChars("\u0004\u006a\u0025\u0026")),
         decodeString(toXorChars("\u0012\u0071\u0026\u0027\u0073\u0001\u0077\u0069\u002a\u0062\u0042\u006c\u002f\u0063\u0072\n\u0066\u0069\u002f\u006f\u0001\u0066\u0027\u0020\u0063")),
         decodeString(toXorChars("\u0010\u0066\u0028\u0027\u0026\u0016\u006b\u002c\u0063\u006a\u000b\u0060\u002c\u002d\u0065\u0007\u0023\u002f\u002a\u006a\u0007\u0023\u0028\u002d\u0062\u0042\u0073\u003b\u002a\u0068\u0016\u0023\u0020\u0037\u0075\u0042\u0065\u0020\u0026\u006a\u0006\u0070")),
         decodeString(toXorChars("\u000b\u0067")),
         decodeString(toXorChars("\u0001\u006c\u002d\u0026\u0026\u0000\u0062\u003a\u0026\u0026\u0006\u0062\u003d\u0026\u0026\r\u0065\u0069\u0037\u006e\u0007\u0023\u0025\u002a\u0065\u0007\u006d\u002a\u0026")),
         decodeString(toXorChars("\u0014\u0066\u003b\u0030\u006f\r\u006d")),
         decodeString(toXorChars("\u000e\u006a\u002a\u0026\u0068\u0001\u0066\u0069\u0037\u007f\u0012\u0066\u0073\u0063\u0036\u0042\u0076\u0027\u002f\u006f\u0001\u0066\u0027\u0030\u0063\u0006\u002f\u0069\u0072\u0026\u0016\u0071\u0020\"\u006a\u004e\u0023\u007b\u0063\u0060\u0017\u006f\u0025\u006f\u0026\u0051\u0023\u003a\u0036\u0064\u0011\u0060\u003b\u002a\u0076\u0016\u006a\u0026\u002d\u002a\u0042\u0037\u0069\u0030\u006f\u0016\u0066\u0065\u0063\u0033\u0042\u0067\u002c\u0035\u0063\u000e\u006c\u0039\u0026\u0074\u004e\u0023\u007f\u0063\u0063\u001a\u0073\u0020\u0031\u0063\u0006")),

         decodeString(toXorChars("\u000c\u0062\u0024\u0026\u0026\r\u0065\u0069\u0037\u006e\u0007\u0023\u0025\u002a\u0065\u0007\u006d\u003a\u0026\u0063")),

         decodeString(toXorChars("\u0001\u006c\u002d\u0026\u0026\u0000\u0062\u003a\u0026\u0026\u000b\u0067\u0069\u002c\u0060\u0042\u0077\u0021\u0026\u0026\u000e\u006a\u002a\u0026\u0068\u0001\u0066")),

         decodeString(toXorChars("\u001b\u007a\u0030\u003a\u002b\u002f\u004e\u0064\u0027\u0062")),
         decodeString(toXorChars("\n\u006c\u003a\u0037\u0026\u000c\u0062\u0024\u0026\u0026\u0016\u006b\u002c\u0063\u006a\u000b\u0060\u002c\u002d\u0065\u0007\u0023\u0020\u0030\u0026\u0000\u006c\u003c\u002d\u0062\u0042\u0077\u0026")),
         decodeString(toXorChars("\u0001\u006c\u002d\u0026\u0026\u0000\u0062\u003a\u0026\u0026\u0014\u0066\u003b\u0030\u006f\r\u006d\u0069\u002c\u0060\u0042\u0077\u0021\u0026\u0026\u000e\u006a\u002a\u0026\u0068\u0001\u0066")),

         decodeString(toXorChars("\u000e\u006a\u002a\u0026\u0068\u0001\u0066\u0069\u0025\u006f\u000e\u0066\u0069\u0037\u0069\u0042\u0074\u003b\u002a\u0072\u0007\u0023\u0026\u0031\u0026\u0010\u0066\u0028\u0027")),

         decodeString(toXorChars("\u0015\u0071\u0020\u0037\u0063\u0042\u0077\u0021\u0026\u0026\u000e\u006a\u002a\u0026\u0068\u0001\u0066\u0069\u0025\u006f\u000e\u0066\u0069\u0025\u0074\r\u006e\u0069\u0037\u006e\u0007\u0023\u0026\u0033\u0072\u000b\u006c\u0027\u0030")),

         decodeString(toXorChars("\u0016\u007a\u0039\u0026")),

         decodeString(toXorChars("\u000c\u0062\u0024\u0026")),

         decodeString(toXorChars("\u002c\u006c\u0069\u002f\u006f\u0001\u0066\u0027\u0020\u0063\u0042\u0065\u0020\u002f\u0063\u0042\u0064\u0020\u0035\u0063\u000c\u0039\u0069\u0036\u0075\u0007\u0023\u0064\u0025\u006f\u000e\u0066\u0069\u007f\u0060\u000b\u006f\u002c\u007d"))
         };

   /**
    * Reset the quiet option.
    */
   public final static void resetQuiet() {
      quiet2 = false;
   }

   public LicenseTool(String[] args) {
      programVersion = decodeString(toXorChars("\u0053\u002d\u0079"));
      run(args);
   }

   public static void main(String[] args) {
      new LicenseTool(args);
   }

   /**
    * @see com.valtano.util.CliTool#getAppName()
    */
   protected String getAppName() {
      return strings2[2];
   }

   /**
    * @see com.valtano.util.CliTool#getCommandLineSyntax()
    */
   protected String getCommandLineSyntax() {
      return strings2[0];
   }

   /**
    * @see com.valtano.util.CliTool#prepare()
    */
   protected void prepare() {
      // Nothing to do
   }

   /**
    * @see com.valtano.util.CliTool#addStandardOptions()
    */
   protected void addStandardOptions() {
      super.addStandardOptions();

      Option option = new Option(writeOption, null, false, strings2[17]);
      addOption(option);

      option = new Option(readOption, null, false, strings2[6]);
      addOption(option);

      option = new Option(fileOption, null, true, strings2[16]);
      option.setArgName(strings2[4]);
      addOption(option);

      option = new Option(licenseTypeOption, null, true, strings2[10]);
      option.setArgName(strings2[18]);
      addOption(option);

      option = new Option(licenseNameOption, null, true, strings2[11]);
      option.setArgName(strings2[19]);
      addOption(option);

      option = new Option(codeBaseIdOption, null, true, strings2[12]);
      option.setArgName(strings2[7]);
      addOption(option);

      option = new Option(codeBaseVersionOption, null, true, strings2[15]);
      option.setArgName(strings2[9]);
      addOption(option);

      option = new Option(codeBaseDateOption, null, true, strings2[8]);
      option.setArgName(strings2[13]);
      addOption(option);

      option = new Option(expirationDateOption, null, true, strings2[3]);
      option.setArgName(strings2[13]);
      addOption(option);

      option = new Option(productIdOption, null, true, strings2[5]);
      option.setArgName(strings2[7]);
      addOption(option);

      option = new Option(hostNameOption, null, true, strings2[14]);
      option.setArgName(hostNameOption);
      addOption(option);
   }

   protected void process(String[] args) throws Exception {
      String          fileName = commandLine.getOptionValue(fileOption);
      if (fileName == null)
         reportError(strings2[20]);
      File file = new File(fileName);

      LicenseInfo     drl = null;

      if (commandLine.hasOption(writeOption)) {
         drl = LicenseFactory.fromSource(this);
         drl.storeTo(new FileOutputStream(file));
      }

      if (commandLine.hasOption(readOption)) {
         drl = LicenseFactory.fromStream(new FileInputStream(file));
         if (!quiet2)
            System.out.println(drl.toString());
      }
   }

   public int getLicenseType() {
      String typeString = commandLine.getOptionValue(licenseTypeOption);
      if (typeString != null)
         return Integer.parseInt(typeString);
      return 0;
   }

   public String getLicenseName() {
      return commandLine.getOptionValue(licenseNameOption);
   }

   public int getCodeBaseId() {
      String cbidString = commandLine.getOptionValue(codeBaseIdOption);
      if (cbidString != null)
         return Integer.parseInt(cbidString);
      return 0;
   }

   public String getCodeBaseVersion() {
      return commandLine.getOptionValue(codeBaseVersionOption);
   }

   public Date getCodeBaseDate() {
      return parseDateOption(codeBaseDateOption, strings2[1]);
   }

   public int getProductId() {
      String pidString = commandLine.getOptionValue(productIdOption);
      if (pidString != null)
         return Integer.parseInt(pidString);
      return 0;
   }

   public Date getExpirationDate() {
      return parseDateOption(expirationDateOption, strings2[1]);
   }

   public String getHostName() {
      return commandLine.getOptionValue(hostNameOption);
   }

   private static char[] toXorChars(String string2) {
      char[] strChars = string2.toCharArray();
      if (strChars.length < 2)
         strChars[0] ^= 0x0006;
      return strChars;
   }

   private static String decodeString(char[] xorChars) {
      char[] decodeChars = xorChars;
      for (int i = 0, n = (xorChars = decodeChars).length; i < n; i++) {
         int toXor = ((i % 5) == 0 ? 0x0062 : ((i % 5) == 1 ? 0x0003
               : ((i % 5) == 2 ? 0x0049
                     : ((i % 5) == 3 ? 0x0043 : 0x0006))));
         xorChars[i] ^= toXor;
      }
      String decodeString = new String(decodeChars);
      return decodeString.intern();
   }
}
