package com.valtano.util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class handles reporting a bug to FogBugz. The bug can include
 * information about an exception that has occurred, as well as information about the user and version of
 * the software being reported on.
 * <p>
 * If non default access to the web is required, call <code>setProxy</code> prior to calling
 * <code>submit</code>.
 */
public class BugReport
{
    private String      userName;
    private String      project;
    private String      area;
    private String      description;
    private String      extraInformation;
    private String      customerEmail;
    private boolean     forceNewBug;
    private String      fogBugzUrl;
    private String      defaultMsg;

    private String      version;

    private Throwable   exception;

    private String      message;
    private String      whatHappened;

    private int         response;

    protected static final int MAX_DESCRIPTION_LENGTH = 100;
    // Longer request URLs are truncated
    protected static final int MAX_URL_LENGTH         = 16384;

    // So we don't always have to do Class.forName
    static Class cachedClass;

    //@formatter:off
    private static String strings[] = {
        /* 00 */ decode(xorChars("\u0065\u0045\u0061\u0062\u0067\u0054\u0054\u006d\u0069\u0037\u004d\u0048\u0071\u0073\u0037\u004e\u0052\u0076\u0027\u0075\u0045\u001d\u006c\u0072\u007b\u004c")),
        /* 01 */ decode(xorChars("\u0048\u0049\u0076\u0077\u0039\u0050\u004f\u006d\u007f\u006e\u0068\u0052\u0071\u0073")),
        /* 02 */ decode(xorChars("\u0048\u0049\u0076\u0077\u0039\u0050\u004f\u006d\u007f\u006e\u0070\u0052\u0070\u0073")),
        /* 03 */ decode(xorChars("\u0075\u0053\u0067\u007f\u0067\u0045\u005e\u0076\u0062\u0073\u0000\\\u006c\u0074\u0060\u0045\u004f\"\u0061\u0065\u004f\u0050\"\u0073\u007f\u0045\u001d\u0044\u0068\u0070\u0062\u0048\u0065\u007d\u0037\u0053\u0058\u0070\u0071\u0072\u0052\u0007\"")),
        /* 04 */ decode(xorChars("\u0008\u0002\u0071\u002e\u0039\n\u0001\u0051\u0072\u0074\u0043\u0058\u0071\u0074\u0029\u0008\u0013\u0028\u0038\u003e\u001c\u0012\u0051\u0072\u0074\u0043\u0058\u0071\u0074\u0029\u000e\u0017")),
        /* 05 */ decode(xorChars("\u0008\u0002\u0071\u002e\u0039\n\u0001\u0047\u0075\u0065\u004f\u004f\u003c\u002f\u0039\n\u0002\u002b\u003b\u0038\u0065\u004f\u0070\u0068\u0065\u001e\u0013\u0028")),
        /* 06 */ decode(xorChars("\u0075\u004e\u0067\u0075\u0037\u004e\\\u006f\u0062\u0037\u004d\u0048\u0071\u0073\u0037\u004e\u0052\u0076\u0027\u0075\u0045\u001d\u0067\u006a\u0067\u0054\u0044")),
        /* 07 */ decode(xorChars("\u0066\u0052\u0065\u0045\u0062\u0047\u0047\"\u0052\u0045\u006c\u001d\u006f\u0072\u0064\u0054\u001d\u006c\u0068\u0063\u0000\u005f\u0067\u0027\u0072\u004d\u004d\u0076\u007e")),
        /* 08 */ decode(xorChars("\u0070\u004f\u006d\u006d\u0072\u0043\u0049\"\u006a\u0062\u0053\u0049\"\u0069\u0078\u0054\u001d\u0060\u0062\u0037\u0045\u0050\u0072\u0073\u006e")),
        /* 09 */ decode(xorChars("\u0061\u004f\u0067\u0066\u0037\u004d\u0048\u0071\u0073\u0037\u004e\u0052\u0076\u0027\u0075\u0045\u001d\u0067\u006a\u0067\u0054\u0044")),
        /* 10 */ decode(xorChars("\u0064\u0058\u0071\u0064\u0065\u0049\u004d\u0076\u006e\u0078\u004e\u001d\u006f\u0072\u0064\u0054\u001d\u006c\u0068\u0063\u0000\u005f\u0067\u0027\u0072\u004d\u004d\u0076\u007e")),
        /* 11 */ decode(xorChars("\u0074\u0055\u0067\u0027\u0075\u0055\u005a\"\u0075\u0072\u0050\u0052\u0070\u0073\u0037\u0057\\\u0071\u0027\u0079\u004f\u0049\"\u0074\u0062\u0042\u0050\u006b\u0073\u0063\u0045\u0059")),
        /* 12 */ decode(xorChars("\u0006\u006e\u0061\u0068\u0062\u0054\u0068\u0071\u0062\u0065\u006e\\\u006f\u0062\u002a")),
        /* 13 */ decode(xorChars("\u0061\u004f\u0067\u0066\u0037\u004d\u0048\u0071\u0073\u0037\u004e\u0052\u0076\u0027\u0075\u0045\u001d\u0067\u006a\u0067\u0054\u0044")),
        /* 14 */ decode(xorChars("\u0006\u006e\u0061\u0068\u0062\u0054\u007c\u0070\u0062\u0076\u001d")),
        /* 15 */ decode(xorChars("\u0006\u007b\u006d\u0075\u0074\u0045\u0073\u0067\u0070\u0055\u0055\u005a\u003f")),
        /* 16 */ decode(xorChars("\u001f\u0079\u0067\u0074\u0074\u0052\u0054\u0072\u0073\u007e\u004f\u0053\u003f")),
        /* 17 */ decode(xorChars("\u0006\u006e\u0061\u0068\u0062\u0054\u006d\u0070\u0068\u007d\u0045\u005e\u0076\u003a")),
        /* 18 */ decode(xorChars("\u0006\u0078\u007a\u0073\u0065\u0041\u0000")),
        /* 19 */ decode(xorChars("\u0064\u0058\u0071\u0064\u0065\u0049\u004d\u0076\u006e\u0078\u004e\u001d\u006f\u0072\u0064\u0054\u001d\u006c\u0068\u0063\u0000\u005f\u0067\u0027\u0072\u004d\u004d\u0076\u007e")),
        /* 20 */ decode(xorChars("\u0070\u004f\u006d\u006d\u0072\u0043\u0049\"\u006a\u0062\u0053\u0049\"\u0069\u0078\u0054\u001d\u0060\u0062\u0037\u0045\u0050\u0072\u0073\u006e")),
        /* 21 */ decode(xorChars("\u0006\u0078\u006f\u0066\u007e\u004c\u0000")),
        /* 22 */ decode(xorChars("\u0063\\\u006c\u0069\u0078\u0054\u001d\u0071\u0072\u0075\u004d\u0054\u0076\u0027\u0063\u0048\u0058\"\u0065\u0062\u0047\u001d\u0070\u0062\u0067\u004f\u004f\u0076")),
        /* 23 */ decode(xorChars("\u0074\u0055\u0067\u0027\u0051\u004f\u005a\u0040\u0072\u0070\u005a\u001d\u0071\u0062\u0065\u0056\u0058\u0070\u0027\u0076\u004e\u004e\u0075\u0062\u0065\u0045\u0059\"\u0070\u007e\u0054\u0055\"\u0066\u0079\u0000\u0075\u0056\u0053\u0047\u0000\u0058\u0070\u0075\u0078\u0052")),
        /* 24 */ decode(xorChars("\u0029\\\u0076\u0027")),
        /* 25 */ decode(xorChars("\u001e")),
        /* 26 */ decode(xorChars("\u004a\\\u0074\u0066\u0039\u004c\\\u006c\u0060\u0039\u0052\u0058\u0064\u006b\u0072\u0043\u0049\u002c\u004e\u0079\u0056\u0052\u0061\u0066\u0063\u0049\u0052\u006c\u0053\u0076\u0052\u005a\u0067\u0073\u0052\u0058\u005e\u0067\u0077\u0063\u0049\u0052\u006c")),
        /* 27 */ decode(xorChars("\u0063\\\u0077\u0074\u0072\u0044\u001d\u0060\u007e\u002d\u0000")),
        /* 28 */ decode(xorChars("\u0029\\\u0076\u0027\u007d\u0041\u004b\u0063\u0029")),
    };
    //@formatter:on

    /**
     * Constructor.
     * <p>
     * 
     * @param fogBugzURL the base URL for the FogBugz server
     * @param user the name of the user to use in the bug report
     */

    public BugReport(String fogBugzURL, String user)
    {
        // Validate arguments
        if (fogBugzURL == null || fogBugzURL.length() == 0)
        {
            throw new IllegalArgumentException(strings[7]);
        }
        if (user == null || user.length() == 0)
        {
            throw new IllegalArgumentException(strings[6]);
        }

        this.fogBugzUrl = fogBugzURL;

        // The user name is always present
        this.userName = user;
    }

    /**
     * Submit a bug report to FogBugz.
     * 
     * @return the response issued by FogBugz, or the default message if the response is empty.
     * @exception FogBugzException if the submission fails; <code>getResponse</code> will reflect the HTTP
     * response code.
     */
    public String submit() throws FogBugzException
    {
        // The checks are crude (non zero length non-null)
        if (description == null || description.length() == 0)
        {
            throw new IllegalArgumentException(strings[19]);
        }
        if (project == null || project.length() == 0)
        {
            throw new IllegalArgumentException(strings[20]);
        }
        if (area == null || area.length() == 0)
        {
            throw new IllegalArgumentException(strings[13]);
        }

        // Create the URL
        try
        {
            StringBuffer queryBuf = new StringBuffer();

            queryBuf.append(strings[16]);

            queryBuf.append(UrlUtil.encodeQuery(description));

            if (customerEmail != null)
            {
                queryBuf.append(strings[21]);
                queryBuf.append(UrlUtil.encodeQuery(customerEmail));
            }

            if (userName != null)
            {
                queryBuf.append(strings[12]);
                queryBuf.append(UrlUtil.encodeQuery(userName));
            }

            queryBuf.append(strings[17]);
            queryBuf.append(UrlUtil.encodeQuery(project));

            queryBuf.append(strings[14]);
            queryBuf.append(UrlUtil.encodeQuery(area));

            queryBuf.append(strings[15]);
            queryBuf.append(forceNewBug ? "1" : "0");

            if (extraInformation != null)
            {
                queryBuf.append(strings[18]);
                queryBuf.append(UrlUtil.encodeQuery(extraInformation));
            }

            String url = fogBugzUrl + queryBuf;

            if (url.length() > MAX_URL_LENGTH)
            {
                url = url.substring(0, MAX_URL_LENGTH);
                // An escape cut in two is dropped
                int escape = url.lastIndexOf('%');
                if (escape > MAX_URL_LENGTH - 3)
                    url = url.substring(0, escape);
            }

            HttpURLConnection uc = (HttpURLConnection)new URL(url).openConnection();

            response = uc.getResponseCode();
            if (response != HttpURLConnection.HTTP_OK)
            {
                // If the response is not HTTP_OK we need to throw an exception
                throw new FogBugzException(strings[23], response);
            }

            InputStream is = uc.getInputStream();
            String result = Util.getStringFromInputStream(is);
            is.close();

            result = parseResponse(result);

            return "".equals(result) ? defaultMsg : result;
        }
        catch (ConnectionException e)
        {
            Util.impossible(e);
        }
        catch (MalformedURLException e)
        {
            // Should not happen
            Util.impossible(e);
        }
        catch (FogBugzException e)
        {
            // We simply pass the FogBugzException on up
            throw e;
        }
        catch (Exception e)
        {
            // The catch all for unknown exceptions
            FogBugzException fe = new FogBugzException(strings[22], response);
            fe.initCause(e);
            throw fe;
        }

        Util.impossible(strings[11]);
        return null;
    }

    /**
     * Specifies the proxy used for bug reporting.
     * <p>
     * Both proxy properties are removed first; a host that is null or empty, or a port that is not
     * positive, leaves the corresponding property unset.
     */
    public void setProxy(String proxyHost, int proxyPort)
    {
        Properties props = System.getProperties();

        props.remove(strings[1]);
        props.remove(strings[2]);

        if (proxyHost != null && proxyHost.length() > 0)
        {
            props.put(strings[1], proxyHost);
        }

        if (proxyPort > 0)
        {
            props.put(strings[2], Integer.toString(proxyPort));
        }
    }

    /**
     * Set the exception that caused this error.
     * <p>
     * 
     * @param exception the exception
     */
    public void setException(Throwable exception)
    {
        if (exception == null)
        {
            throw new IllegalArgumentException(strings[0]);
        }
        this.exception = exception;
    }

    /**
     * A simple method to report a message to FogBugz. An exception is not required. The extra information
     * and user specific values are optional
     */
    public static String reportMessage(String fogBugzURL, String user, String project, String area,
        String customerEmail, boolean forceNewBug, String defaultMsg, String desc, String extraInfo)
        throws FogBugzException
    {
        if (fogBugzURL == null || fogBugzURL.length() == 0)
        {
            throw new IllegalArgumentException(strings[7]);
        }
        if (user == null || user.length() == 0)
        {
            throw new IllegalArgumentException(strings[6]);
        }
        if (project == null || project.length() == 0)
        {
            throw new IllegalArgumentException(strings[8]);
        }
        if (area == null || area.length() == 0)
        {
            throw new IllegalArgumentException(strings[9]);
        }
        if (desc == null || desc.length() == 0)
        {
            throw new IllegalArgumentException(strings[10]);
        }

        BugReport br = new BugReport(fogBugzURL, user);
        br.project = project;
        br.area = area;

        br.description = desc;
        br.customerEmail = (customerEmail == null) ? "" : customerEmail;
        br.forceNewBug = forceNewBug;
        br.extraInformation = (extraInfo == null) ? "" : extraInfo;

        br.defaultMsg = (defaultMsg == null) ? "" : defaultMsg;

        return br.submit();
    }

    /**
     * A simple method to report an exception. The extra information and user specific values are optional
     */
    public static String reportException(String fogBugzURL, String user, String project, String area,
        String customerEmail, boolean forceNewBug, String defaultMsg, Exception exception, String version)
        throws FogBugzException
    {
        if (fogBugzURL == null || fogBugzURL.length() == 0)
        {
            throw new IllegalArgumentException(strings[7]);
        }
        if (user == null || user.length() == 0)
        {
            throw new IllegalArgumentException(strings[6]);
        }
        if (project == null || project.length() == 0)
        {
            throw new IllegalArgumentException(strings[8]);
        }
        if (area == null || area.length() == 0)
        {
            throw new IllegalArgumentException(strings[9]);
        }
        if (exception == null)
        {
            throw new IllegalArgumentException(strings[0]);
        }

        BugReport br = new BugReport(fogBugzURL, user);
        br.project = project;
        br.area = area;
        br.setException(exception);
        br.setVersion(version);
        br.buildDescription();

        br.customerEmail = (customerEmail == null) ? "" : customerEmail;
        br.forceNewBug = forceNewBug;

        br.defaultMsg = (defaultMsg == null) ? "" : defaultMsg;

        return br.submit();
    }

    /**
     * Clear out the description and the extra information
     */
    public void clearDescription()
    {
        description = null;
        extraInformation = null;
    }

    /**
     * Build the description and extra information fields
     */
    public void buildDescription()
    {
        StringBuffer extra = new StringBuffer();
        if (message != null)
        {
            extra.append(message + '\n');
        }

        if (whatHappened != null)
        {
            extra.append(whatHappened + '\n');
        }

        if (exception != null)
        {
            extra.append(Util.getExceptionString(exception));
        }

        extraInformation = extra.toString();

        if (exception != null)
        {
            description = describeException(exception);
        }
        else
        {
            description = getMessage();
        }

        if (description != null)
        {
            description = description.substring(0, Math.min(MAX_DESCRIPTION_LENGTH, description.length()));
        }

        if ((version != null) && (description != null))
        {
            description += " version " + version;
        }
    }

    /**
     * The response is an HTML document. Parse it to see what it says.
     * 
     * @param response the HTML document
     * @return the response issued by FogBugz
     * @throws FogBugzException if FogBugz reports an error
     */
    private String parseResponse(String response) throws FogBugzException
    {
        Pattern pattern = Pattern.compile(strings[4], Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(response);

        // Match against the response
        if (matcher.matches())
        {
            return matcher.group(1);
        }

        // Check to see if there is an error response
        pattern = Pattern.compile(strings[5], Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(response);

        // Match against the response
        if (matcher.matches())
        {
            throw new FogBugzException(matcher.group(1), this.response);
        }

        Util.impossible(new StringBuffer(strings[3]).append(response).toString());
        return null;
    }

    /**
     * Create a description of the exception from its message and the location found in its stack trace.
     * 
     * @param exception The exception
     * @return description of the exception
     */
    private String describeException(Throwable exception)
    {
        if (exception == null)
        {
            throw new IllegalArgumentException(strings[0]);
        }

        String msg = Util.getExceptionMessage(exception).replace('\n', ':');

        // Now get the throwable stacktrace
        String eString = Util.getExceptionString(exception);
        String serverMethod = null;

        // Initialize the start
        int start = eString.indexOf("\n");

        Class cl = cachedClass;
        if (cl == null)
        {
            try
            {
                cl = Class.forName(strings[26]);
            }
            catch (ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }

            cachedClass = cl;
        }

        // Only when this class appears in the stack trace does the search
        // start at the marker
        if (eString.indexOf(cl.getName()) >= 0)
        {
            int detail = eString.indexOf(strings[27]);
            if (detail >= 0)
            {
                start = detail;
            }
        }

        int loc = start;
        for (;;)
        {
            loc = eString.indexOf(strings[24], loc);
            if (loc == -1)
            {
                // The first line is all we have
                serverMethod = eString.substring(0, eString.indexOf('\n'));
                break;
            }

            // The information we need is generally on the line
            String frameLine = eString.substring(loc, eString.indexOf('\n', loc));

            // Skip lines that should be ignored and keep looking
            if (frameLine.indexOf(strings[28]) >= 0)
            {
                loc++;
                continue;
            }

            // We have it.
            int openParen = eString.indexOf('(', loc);

            serverMethod = eString.substring(openParen + 1, eString.indexOf(strings[25], openParen));

            break;
        }
        return msg + " at " + serverMethod;
    }

    /**
     * Get the information that will be shown to the user.
     * 
     * @return the information that will be shown. The format is <email><cr> <description><cr>
     * <extra-information>
     */
    public String getInfoToShow()
    {
        buildDescription();

        StringBuffer buf = new StringBuffer();
        if (customerEmail != null)
        {
            buf.append(customerEmail + '\n');
        }
        if (description != null)
        {
            buf.append(description + '\n');
        }
        if (extraInformation != null)
        {
            buf.append(extraInformation);
        }
        return buf.toString();
    }

    public String getArea()
    {
        return area;
    }

    public void setArea(String area)
    {
        this.area = area;
    }

    public String getCustomerEmail()
    {
        return customerEmail;
    }

    public void setCustomerEmail(String customerEmail)
    {
        this.customerEmail = customerEmail;
    }

    public String getDefaultMsg()
    {
        return defaultMsg;
    }

    public void setDefaultMsg(String defaultMsg)
    {
        this.defaultMsg = defaultMsg;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getExtraInformation()
    {
        return extraInformation;
    }

    public void setExtraInformation(String extraInformation)
    {
        this.extraInformation = extraInformation;
    }

    public String getFogBugzUrl()
    {
        return fogBugzUrl;
    }

    public void setFogBugzUrl(String fogBugzUrl)
    {
        this.fogBugzUrl = fogBugzUrl;
    }

    public boolean isForceNewBug()
    {
        return forceNewBug;
    }

    public void setForceNewBug(boolean forceNewBug)
    {
        this.forceNewBug = forceNewBug;
    }

    public String getProject()
    {
        return project;
    }

    public void setProject(String project)
    {
        this.project = project;
    }

    public int getResponse()
    {
        return response;
    }

    public void setResponse(int response)
    {
        this.response = response;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getWhatHappened()
    {
        return whatHappened;
    }

    public void setWhatHappened(String whatHappened)
    {
        this.whatHappened = whatHappened;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    private static char[] xorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
        {
            chars[0] = (char)(chars[0] ^ 23);
        }
        return chars;
    }

    private static String decode(char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; i++)
        {
            switch (i % 5)
            {
            case 0:
                chars[i] = (char)(chars[i] ^ 32);
                break;
            case 1:
                chars[i] = (char)(chars[i] ^ 61);
                break;
            case 2:
                chars[i] = (char)(chars[i] ^ 2);
                break;
            case 3:
                chars[i] = (char)(chars[i] ^ 7);
                break;
            case 4:
                chars[i] = (char)(chars[i] ^ 23);
                break;
            }
        }
        return new String(chars).intern();
    }

}
