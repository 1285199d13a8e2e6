/*
 * Wraps the dashboard web service's form-POST endpoints. Each public request method packs its
 * arguments into name/value pairs and passes them, with one of the endpoint URLs, to
 * postValueOnServerByParameters. That method encodes the body, posts it with retries and
 * exponential backoff, and hands a 200 reply to parsing. parsing reduces the XML to the text of
 * its last text node, which becomes the caller's return value. The tagName and tagValue fields are
 * overwritten on every parse, so one instance should not run two parses at once, while loginSoap1
 * goes through ksoap2 against the same service and only logs its result.
 */
package com.dalbelio;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Connection {
	/**
	 * Scratch state written by parsing; tagValue holds the most recent text node and is reset to
	 * null at the start of each parse.
	 */
	String tagName, tagValue;

	/**
	 * Replaced by every request method with the caller's activity before posting.
	 */
	Activity activity;
	/**
	 * Log tag for the retry loop's failure and backoff messages.
	 */
	public static final String TAG = "Volt";
	public Connection(Activity activity){
		this.activity = activity;
	}
	
	/**
	 * Each URL is passed as URL_NAME and must parse as a URL, otherwise the post throws
	 * IllegalArgumentException without any attempt.
	 */
	String LOGIN_URL = "https://manage.service.example/DashboardServices.asmx/UserLogin";
	String FORGOTPASSWORD_URL = "https://manage.service.example/DashboardServices.asmx/ForgetPassword";
	String USERINFO_URL = "https://manage.service.example/DashboardServices.asmx/UserInfo";
	String STORELOCATION_URL = "https://manage.service.example/DashboardServices.asmx/LocationList";
	String SELECTDISPLAY_URL = "https://manage.service.example/DashboardServices.asmx/DispalyList";
	String CHECKUSERACTIVE_URL = "https://manage.service.example/DashboardServices.asmx/CheckUserActive"; 

	public String selectDisplayParam(Activity activity, String locId) {
		this.activity = activity;
		String urlResponse = null;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("locId", locId));
		urlResponse = postValueOnServerByParameters(activity, nameValuePairs,
				SELECTDISPLAY_URL);
		return urlResponse;

	}
	
	/**
	 * Coordinates, the isAll flag and the search text are forwarded as strings without checks; a
	 * null argument is posted as the text "null" because the body builder uses String.valueOf.
	 */
	public String getStoreLocation(Activity activity, String pId,
			String latitute,String longitute,String isAll,String searchLoc) {
		this.activity = activity;
		String urlResponse = null;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("pId", pId));
		nameValuePairs.add(new BasicNameValuePair("lat", latitute));
		nameValuePairs.add(new BasicNameValuePair("lng", longitute));
		nameValuePairs.add(new BasicNameValuePair("isAll", isAll));
		nameValuePairs.add(new BasicNameValuePair("searchLoc", searchLoc));
		urlResponse = postValueOnServerByParameters(activity, nameValuePairs,
				STORELOCATION_URL);
		return urlResponse;

	}
	
	public String getUserInfo(Activity activity, String pId) {
		this.activity = activity;
		String urlResponse = null;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("pId", pId));
		urlResponse = postValueOnServerByParameters(activity, nameValuePairs,
				USERINFO_URL);
		return urlResponse;

	}
	
	/**
	 * Sends a SOAP 1.1 UserInfo call through ksoap2 and logs the reply's Successful property;
	 * transport or parse errors are printed and the method returns, and nothing is handed back to
	 * the caller.
	 */
	public void loginSoap1(String loginemail, String loginpassword){
		
		SoapObject request = new SoapObject("http://tempuri.org/", "UserInfo");
		request.addProperty("email", "user@mail.example");
		request.addProperty("password", "PASSWORD_PLACEHOLDER");
		
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		sse.setOutputSoapObject(request);
		// Makes ksoap2 encode the request the way ASP.NET services expect.
		sse.dotNet = true;
		HttpTransportSE se = new HttpTransportSE("https://manage.service.example/DashboardServices.asmx");
		try {
			se.call("http://tempuri.org/" + "UserInfo", sse);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			// getResponse throws SoapFault when the server answered with a fault, which the catch
			// below prints.
			SoapObject sobj = (SoapObject) sse.getResponse();
			String s = sobj.getProperty("Successful").toString();
			
			Log.v("djkad", s);
		} catch (SoapFault e) {
			e.printStackTrace();
		}
	}

	public String loginParams(Activity activity, String loginemail,
			String loginpassword) {
		this.activity = activity;
		String urlResponse = null;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", loginemail));
		nameValuePairs.add(new BasicNameValuePair("password", loginpassword));
		urlResponse = postValueOnServerByParameters(activity, nameValuePairs,
				LOGIN_URL);
		return urlResponse;
	}
	
	
	/**
	 * The eid argument is sent under the pId key, the same key the other user calls use.
	 */
	public String checkUserActive(Activity activity, String eid) {
		this.activity = activity;
		String urlResponse = null;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("pId", eid));
		urlResponse = postValueOnServerByParameters(activity, nameValuePairs,
				CHECKUSERACTIVE_URL);
		return urlResponse;
	}

	public String forgotPasswordParam(Activity activity, String loginemail) {
		this.activity = activity;
		String urlResponse = null;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", loginemail));
		urlResponse = postValueOnServerByParameters(activity, nameValuePairs,
				FORGOTPASSWORD_URL);
		return urlResponse;
	}

	/**
	* Default maximum number of retries.
	*/
	public static final int MAX_ATTEMPTS = 5;
	
	/**
	* Random number generator used to avoid collisions.
	*/
	public static final Random random = new Random();

	/**
	* Initial backoff interval, in milliseconds.
	*/
	public static final int BACKOFF_MILLI_SECONDS = 10001;

	/**
	* Issue a POST request to the server, retrying on failure.
	* 
	* @param nameValuePair request parameters.
	* @param URL_NAME POST address.
	* @return data parsed from the response.
	*/
	public String postValueOnServerByParameters(Activity activity,
		List<NameValuePair> nameValuePair, String URL_NAME) {
		
		// Stays "" unless a 200 reply is read, and is what the caller gets once all attempts fail.
		String urlResponse = "";
		
		URL url;
		try {
		  url = new URL(URL_NAME);
		} catch (MalformedURLException e) {
		  throw new IllegalArgumentException("invalid url: " + URL_NAME);
		}
		StringBuilder bodyBuilder = new StringBuilder();
		Iterator<NameValuePair> iterator = nameValuePair.iterator();
		// constructs the POST body using the parameters
		while (iterator.hasNext()) {
		  NameValuePair param = iterator.next();
		  try {
		    bodyBuilder.append(param.getName()).append('=')
		        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
		  } catch (UnsupportedEncodingException e) {
		    throw new IllegalStateException(e);
		  }
		  // '&' goes only between pairs, so there is no trailing separator and an empty list
		  // yields an empty body.
		  if (iterator.hasNext()) {
		    bodyBuilder.append('&');
		  }
		}
		// The first wait is 10001 ms plus 0–999 ms of jitter and doubles after each failure, e.g.
		// 10501, 21002, 42004 and 84008 ms before attempts two to five.
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		// Any exception inside an attempt, including a non-200 status, reaches the outer catch
		// below and leads to the next attempt.
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {	
		try{
		
		byte[] bytes = bodyBuilder.toString().getBytes();
		HttpURLConnection conn = null;
		try {
		  conn = (HttpURLConnection) url.openConnection();
		  conn.setDoOutput(true);
		  conn.setUseCaches(false);
		  // Must be set before the output stream is opened; it fixes the Content-Length to the
		  // encoded body's byte count.
		  conn.setFixedLengthStreamingMode(bytes.length);
		
		  conn.setRequestMethod("POST");
		  conn.setRequestProperty("Content-Type",
		      "application/x-www-form-urlencoded;charset=UTF-8");
		// post the request
		  OutputStream out = conn.getOutputStream();
		  out.write(bytes);
		  out.close();
		
		  // handle the response
		  int status = conn.getResponseCode();
		
		  // If response is not success
		  if (status != HttpURLConnection.HTTP_OK) {
		    // A non-OK status becomes an IOException so it is retried like a network error.
		    throw new IOException("Post failed with error code " + status);
		  } else {
		    // Response recieved
		    InputStream inputstream = conn.getInputStream();
		    BufferedReader reader = new BufferedReader(
		        new InputStreamReader(inputstream, "UTF-8"), 8);
		    StringBuilder sb = new StringBuilder();
		    String line = null;
		    // readLine drops line endings and each line gets "\n" appended, so the text passed to
		    // parsing ends with a newline.
		    while ((line = reader.readLine()) != null) {
		      sb.append(line + "\n");
		    }
		    inputstream.close();
		    urlResponse = sb.toString();
		    if (urlResponse != null) {
		      // parsing returns null on bad XML, and that null becomes the method's result.
		      urlResponse = parsing(urlResponse);
		    }
		  }
		  // Returning here ends the retry loop on the first successful attempt; the finally block
		  // still disconnects.
		  return urlResponse;
		} catch (ProtocolException e) {
		  e.printStackTrace();
		  throw e;
		} catch (IOException e) {
		  e.printStackTrace();
		  throw e;
		}catch (Exception e) {
		      e.printStackTrace();
		      throw e;
		} finally {
		  // conn is still null only when openConnection itself threw.
		  if (conn != null) {
		    conn.disconnect();
		  }
		}
	}catch(Exception e){
		Log.e(TAG, "Failed to register on attempt " + i + ":" + e);
	    // After the fifth failure it returns at once without sleeping.
	    if (i == MAX_ATTEMPTS) 
	    {
	    	return urlResponse;
	    }
		try {
			Log.d(TAG, "Sleeping for " + backoff + " ms before retry");
			Thread.sleep(backoff);
			backoff *= 2;
		} catch (InterruptedException e1) {
		    // Activity finished before we complete - exit.
		    Log.d(TAG, "Thread interrupted: abort remaining retries!");
		    // Restores the interrupt flag for the calling thread; null here differs from the ""
		    // returned when retries run out.
		    Thread.currentThread().interrupt();
		    return null;
		}
	}
	}
	return urlResponse;
	}

	/**
	 * Parse the XML response.
	 * 
	 * @param urlResponse
	 *            The XML response fetched from server.
	 * @return data parsed from response, or null if parsing fails.
	 */
	public String parsing(String urlResponse) {
		// Reset so a reply with no text node yields null rather than the previous call's value.
		tagValue = null;
		try {
			XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory
					.newInstance();
			xmlFactoryObject.setNamespaceAware(true);
			XmlPullParser myparser = xmlFactoryObject.newPullParser();
			myparser.setInput(new StringReader(urlResponse));
			int event = myparser.getEventType();
			// START_TAG and END_TAG only record the element name, so after the loop tagValue is
			// the text of the last TEXT event, e.g. "<string>ok</string>" yields "ok".
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tagName = myparser.getName();
					break;
				case XmlPullParser.END_TAG:
					tagName = myparser.getName();
					break;
				case XmlPullParser.TEXT:
					tagValue = myparser.getText();
					break;
				}
				event = myparser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Malformed XML or a parser setup error returns null instead of any partial text.
			return null;
		}
		return tagValue;
	}
	

}
