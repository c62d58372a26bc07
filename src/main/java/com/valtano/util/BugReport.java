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
        /* 00 */ decode(xorChars("")),
        /* 01 */ decode(xorChars("")),
        /* 02 */ decode(xorChars("")),
        /* 03 */ decode(xorChars("")),
        /* 04 */ decode(xorChars("")),
        /* 05 */ decode(xorChars("")),
        /* 06 */ decode(xorChars("")),
        /* 07 */ decode(xorChars("")),
        /* 08 */ decode(xorChars("")),
        /* 09 */ decode(xorChars("")),
        /* 10 */ decode(xorChars("")),
        /* 11 */ decode(xorChars("")),
        /* 12 */ decode(xorChars("")),
        /* 13 */ decode(xorChars("")),
        /* 14 */ decode(xorChars("")),
        /* 15 */ decode(xorChars("")),
        /* 16 */ decode(xorChars("")),
        /* 17 */ decode(xorChars("")),
        /* 18 */ decode(xorChars("")),
        /* 19 */ decode(xorChars("")),
        /* 20 */ decode(xorChars("")),
        /* 21 */ decode(xorChars("")),
        /* 22 */ decode(xorChars("")),
        /* 23 */ decode(xorChars("")),
        /* 24 */ decode(xorChars("")),
        /* 25 */ decode(xorChars("")),
        /* 26 */ decode(xorChars("")),
        /* 27 */ decode(xorChars("")),
        /* 28 */ decode(xorChars("")),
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
            queryBuf.append(forceNewBug ? "" : "");

            if (extraInformation != null)
            {
                queryBuf.append(strings[18]);
                queryBuf.append(UrlUtil.encodeQuery(extraInformation));
            }

            String url = fogBugzUrl + queryBuf;

            if (url.length() > MAX_URL_LENGTH)
            {
                url = url.substring(0, MAX_URL_LENGTH - 1);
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
            description += "" + version;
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
            String someInfo = eString.substring(loc, eString.indexOf('\n', loc));

            // Skip lines that should be ignored and keep looking
            if (someInfo.indexOf(strings[28]) >= 0)
            {
                loc++;
                continue;
            }

            // We have it.
            int openParen = eString.indexOf('(', loc);

            serverMethod = eString.substring(openParen + 1, eString.indexOf(strings[25], openParen));

            break;
        }
        return msg + "" + serverMethod;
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
