package com.valtano.license;

import com.valtano.util.CliTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;

import org.apache.commons.cli.Option;

public class LicenseTool extends CliTool implements LicenseInfo2 {
   public static final String  fileOption = decodeString(toXorChars("")); 

   public static final String  expirationDateOption = decodeString(toXorChars("")); 

   public static final String  codeBaseDateOption = decodeString(toXorChars("")); 

   public static final String  productIdOption = decodeString(toXorChars("")); 

   public static final String  hostNameOption = decodeString(toXorChars("")); 

   public static final String  writeOption = decodeString(toXorChars("")); 

   public static final String  readOption = decodeString(toXorChars("")); 

   public static final String  codeBaseIdOption = decodeString(toXorChars("")); 

   public static final String  licenseTypeOption = decodeString(toXorChars("")); 

   public static final String  codeBaseVersionOption = decodeString(toXorChars("")); 

   public static final String  licenseNameOption = decodeString(toXorChars("")); 

   public static boolean       quiet2;

   static private String[]     strings2           = {decodeString(toXorChars("")),

   decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),

         decodeString(toXorChars("")),

         decodeString(toXorChars("")),

         decodeString(toXorChars("")),
         decodeString(toXorChars("")),
         decodeString(toXorChars("")),

         decodeString(toXorChars("")),

         decodeString(toXorChars("")),

         decodeString(toXorChars("")),

         decodeString(toXorChars("")),

         decodeString(toXorChars(""))
         };

   /**
    * Reset the quiet option.
    */
   public final static void resetQuiet() {
      quiet2 = false;
   }

   public LicenseTool(String[] args) {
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
      String          fileName = CommandLineHelper.getOptionValue(fileOption);
      if (fileName == null)
         reportWarning(strings2[20]);
      File file = new File(fileName);

      LicenseInfo     drl = null;

      if (CommandLineHelper.hasOption(writeOption)) {
         drl = LicenseFactory.fromSource(this);
         drl.storeTo(new FileOutputStream(file));
      }

      if (CommandLineHelper.hasOption(readOption)) {
         drl = LicenseFactory.fromStream(new FileInputStream(file));
         if (!quiet2)
            System.out.println(drl.toString());
      }
   }

   public int getLicenseType() {
      String typeString = CommandLineHelper.getOptionValue(licenseTypeOption);
      if (typeString != null)
         return Integer.parseInt(typeString);
      return 0;
   }

   public String getLicenseName() {
      return CommandLineHelper.getOptionValue(licenseNameOption);
   }

   public int getCodeBaseId() {
      String cbidString = CommandLineHelper.getOptionValue(codeBaseIdOption);
      if (cbidString != null)
         return Integer.parseInt(cbidString);
      return 0;
   }

   public String getCodeBaseVersion() {
      return CommandLineHelper.getOptionValue(codeBaseVersionOption);
   }

   public Date getCodeBaseDate() {
      return parseDateOption(codeBaseDateOption, strings2[1]);
   }

   public int getProductId() {
      String pidString = CommandLineHelper.getOptionValue(productIdOption);
      if (pidString != null)
         return Integer.parseInt(pidString);
      return 0;
   }

   public Date getExpirationDate() {
      return parseDateOption(expirationDateOption, strings2[1]);
   }

   public String getHostName() {
      return CommandLineHelper.getOptionValue(hostNameOption);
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
