package com.valvatia.clientside.xml;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * This class provides an easy to use way for other Applets/Classes to call into the WebRunner Framework,
  * and receive a response.  It allows the ability to 'GET' or 'POST' data from WebRunner.
  */
 public class InfoPipe
 {
	 URLConnection connection=null;
	 URL url=null;
	 String cookie=null;
	 String sUrl=null;
	 boolean useCookie = true;
	 String modelHandle;
	 String trigger;

	 public InfoPipe(String modelHandle)
	 {
		 this.modelHandle = modelHandle;
	 }


	 /*
	  * This method does a 'GET' to a URL.
	  *
	  * @param sUrl      This is a string representation of a URL.
	  * @param cookie    A cookie that is stored on the client used to identify a session.  eg. WRSESSION=abcd
	  *
	  * @return         There is a return value expected from WebRunner, which is returned to the client of this
	  *                 tool as a string, or null when the request or the reading of the answer fails.
	  */
	 public Object get(String sUrl, String cookie)
	 {
		 return connect(sUrl, "GET", cookie, "", "", "");
	 }

	 public Object post(String sUrl, String cookie, String valueToPost, String modelHandle, String trigger)
	 {
		 return connect(sUrl, "POST", cookie, valueToPost, modelHandle, trigger);
	 }

	 public String connect(String sUrl, String method, String cookie, String toPost, String modelHandle, String trigger)
	 {
		 if (modelHandle != null)
		 {
			 this.modelHandle = modelHandle;
		 }
		 this.trigger = trigger;

		 // Order matters: the URL must be set before the connection opens, and request properties
		 // must be set before any output is written. If the URL is malformed, the previous url is
		 // kept, or url stays null and setConnection throws.
		 setURL(sUrl);
		 setConnection();
		 if (method.equals("GET"))
		 {
			 initGet();
		 }
		 else if (method.equals("POST"))
		 {
			 initPost();
		 }
		 if (useCookie)
		 {
			 setCookie(cookie);
		 }
		 else
		 {
			 // This only clears the local parameter; the previously stored cookie field is left as
			 // it was.
			 cookie = "";
		 }

		 if (method.equals("POST"))
		 {
			 setContents(toPost);
		 }
		 // Reading the input stream is what sends a GET, or completes a POST after the body has
		 // been written.
		 return getContents();
	 }




	 public void init()
	 {
	 }

	 public void start()
	 {
	 }


	 private void setURL(String url)
	 {
		 try
		 {
			 this.url = new URL(url);
		 }
		 catch (MalformedURLException e)
		 {
		 }
	 }


	 public String getURL()
	 {
		 return this.url.toString();
	 }

	 private void setConnection()
	 {
		 try
		 {
			 connection = url.openConnection();
			 connection.setUseCaches(false);
			 // The value keeps a leading space, the same as the METHOD and cookie properties
			 // below.
			 connection.setRequestProperty("content-type", " application/x-www-form-urlencoded");
			 connection.setDoInput(true);
		 }
		 catch (IOException e)
		 {
		 }
	 }

	 public void initGet()
	 {
		 connection.setRequestProperty("METHOD", " GET");
	 }

	 public void initPost()
	 {
		 connection.setRequestProperty("METHOD", " POST");
	 }

	 public void setCookie(String cookie)
	 {
		 this.cookie=cookie;
		 // Turning on output here means even GET requests that carry a cookie are opened for
		 // output.
		 connection.setDoOutput(true);
		 connection.setRequestProperty("cookie", (" "+cookie));
	 }

	 public void setUseCookie(boolean use)
	 {
		 this.useCookie = use;
	 }

	 public void setContents(String contents)
	 {
		 connection.setDoOutput(true);
		 try
		 {
			 DataOutputStream os = new DataOutputStream(connection.getOutputStream());
			 // The body is three form fields, model_handle, model_trigger and value, each
			 // URL-encoded with the platform default encoding. For a GET, trigger is the empty
			 // string, but setContents is only reached for POST.
			 String header = URLEncoder.encode("model_handle") + "=" + URLEncoder.encode(this.modelHandle) + "&" + URLEncoder.encode("model_trigger") + "=" + URLEncoder.encode(this.trigger) + "&" + URLEncoder.encode("value") + "=" + URLEncoder.encode(contents);
			 os.writeBytes(header);
			 os.flush();
			 os.close();
		 }
		 catch (IOException e)
		 {
			 e.printStackTrace();
		 }
	 }

	 public String getContents()
	 {
		 StringBuffer sb=new StringBuffer();
		 try
		 {
			 InputStream is=connection.getInputStream();

			 try
			 {
				 int b=0;
				 while ((b=is.read())!=-1)
				 {
					 // Each byte is cast straight to a char, so only single-byte text survives;
					 // multi-byte characters come out as separate chars.
					 sb.append((char)b);
				 }
			 }catch (IOException ioe){is.close(); return null;}

			 is.close();
		 }catch(Exception e){return null;}

		 return new String(sb);
	 }

 }
