/*
 * Fetches one of three XML data documents from a device over HTTP GET. A factory fixes the
 * document name, and request() builds the URL from the address and that name and returns the body
 * as one string, or null on failure. A refused connection is the only error passed to the caller.
 */
package com.branonor.smartRoomUtilities.http;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.logging.Logger;

public class OasHttpGet
{
  /**
   * The constructor is private, so the static factories are the only way to create an instance.
   */
  private OasHttpGet(String address, String lvl)
  {
    this.address = address;
    this.lvl = lvl;
  }


  /* *************************************************************************************************************
  * The 'makeGet' methods create all variants of GET urls that are used to get from the web server for given device.
  ***************************************************************************************************************/
  public static OasHttpGet makeGetStatic(String address)
  {
    return new OasHttpGet(address, LVL_STATIC);
  }

  public static OasHttpGet makeGetDynamic(String address)
  {
    return new OasHttpGet(address, LVL_DYNAMIC);
  }

  public static OasHttpGet makeGetCyclic(String address)
  {
    return new OasHttpGet(address, LVL_CYCLIC);
  }


  public String request() throws ConnectException
  {
    final String MSG_PREFIX = "OasHttpGet.request address: " + address + ":" + lvl;

    HttpURLConnection connection = null;
    BufferedReader reader = null;

    try
    {
      String request = MessageFormat.format(urlPattern, address, lvl);
      URL requestUrl = new URL(request);

      connection = (HttpURLConnection) requestUrl.openConnection();
      connection.setConnectTimeout(TIMEOUT_MILLIS);
      connection.setReadTimeout(TIMEOUT_MILLIS);
      // Reading the response code opens the connection. A connect or read timeout raises
      // SocketTimeoutException, which is not a ConnectException, so it falls to the general catch
      // and yields null.
      int response = connection.getResponseCode();

      if (response == HttpURLConnection.HTTP_OK)
      {
        reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        StringBuffer buffer = new StringBuffer();
        String line;

        // readLine strips line terminators, so the lines are joined with no separator between
        // them.
        while ((line = reader.readLine()) != null)
          buffer.append(line);

        return buffer.toString();
      }
      else
      {
        LOG.info(MSG_PREFIX + " response code [" + response + "] was not OK");
      }
    }
    catch (MalformedURLException mfe)
    {
      mfe.printStackTrace();
    }
    catch (ConnectException ce)
    {
      LOG.severe(MSG_PREFIX + " couldn't connect to the device!!!" + ce.getMessage());
      // Callers get a new ConnectException with a fixed message; the cause's text appears only in
      // the log line above.
      throw new ConnectException("Connection timed out");
    }
    catch (Exception e)
    {
      LOG.severe(MSG_PREFIX + " couldn't execute GET!!!!!" + e.getMessage());
    }
    finally
    {
      // The reader is closed and the connection disconnected on every path, including after the
      // early return of the body.
      try
      {
        if (reader != null)
          reader.close();
        if (connection != null)
          connection.disconnect();
      }
      catch (Exception e)
      {/* ignore */}
    }

    // Null is returned for a non-200 code, a malformed URL or any other caught error.
    return null;
  }


  /** Connect and read timeout of a request to a device, so a device that stops answering cannot hold the caller. */
  public static final int TIMEOUT_MILLIS = 5000;

  /**
   * These document names fill the second placeholder of urlPattern.
   */
  private static final String LVL_STATIC = "static.xml";
  private static final String LVL_DYNAMIC = "dynamic.xml";
  private static final String LVL_CYCLIC = "cyclic.xml";

  private static final Logger LOG = Logger.getLogger("oasSmartRoomUtilities.com");

  private static final String urlPattern = "http://{0}/data/{1}";

  private String address = null;
  private String lvl = null;
}
