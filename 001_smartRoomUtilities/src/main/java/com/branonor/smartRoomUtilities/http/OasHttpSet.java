package com.branonor.smartRoomUtilities.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.logging.Logger;

/**
 * Posts changed values and commands as XML to a device's web server over plain HTTP.
 */
public class OasHttpSet
{
  /**
   * Only static members; no instance is made.
   */
  private OasHttpSet()
  {
  }


  /**
   * Posts data (UTF-8, text/xml) to the device's changes.xml and returns the body of the answer,
   * e.g. a COMMANDRESPONSE document. A refused connection, any other I/O failure and any status
   * other than 200 throw, so callers that swallow them send nothing further.
   */
  public static String post(String address, String data) throws IOException
  {
    // Prefix shared by every log line of this request, naming the address.
    final String MSG_PREFIX = "OasHttpSet.post address: " + address;

    try
    {
      // {0} takes the address as given, so "host" and "host:port" both fit; the path is always
      // /data/changes.xml.
      String request = MessageFormat.format(urlPattern, address);
      HttpURLConnection connection = (HttpURLConnection) new URL(request).openConnection();
      // Both limits use OasHttpGet's value, so a silent server fails a POST as soon as a GET.
      // Without the read timeout, getResponseCode could wait forever.
      connection.setConnectTimeout(OasHttpGet.TIMEOUT_MILLIS);
      connection.setReadTimeout(OasHttpGet.TIMEOUT_MILLIS);
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
      // Closing the stream ends the body before the status is read.
      try (OutputStream out = connection.getOutputStream())
      {
        out.write(data.getBytes(StandardCharsets.UTF_8));
      }

      int response = connection.getResponseCode();
      if (response != HttpURLConnection.HTTP_OK)
        throw new IOException("response code [" + response + "] was not OK");

      StringBuffer buffer = new StringBuffer();
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)))
      {
        String line;
        // Lines are joined without separators, as in OasHttpGet.
        while ((line = reader.readLine()) != null)
          buffer.append(line);
      }
      connection.disconnect();
      return buffer.toString();
    }
    catch (IOException e)
    {
      // Logged, then rethrown unchanged, so the caller still sees the failure.
      LOG.severe(MSG_PREFIX + " couldn't execute POST!!!!! " + e);
      throw e;
    }
  }


  private static final Logger LOG = Logger.getLogger("oasSmartRoomUtilities.com");

  private static final String urlPattern = "http://{0}/data/changes.xml";
}
