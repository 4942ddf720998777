/*
 * Stand-in for the WebRunner server, the maker's server that answers InfoPipe and can't be had
 * here. It listens on localhost on the port given as its argument and, for a request to "/",
 * reads the form fields model_handle, model_trigger and value (from a POST body or a GET query)
 * and answers with tree markup made of them: a root named after the handle, an open folder named
 * after the trigger, and one leaf per ';'-separated item of value.
 *
 * WebRunner PORT
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class WebRunner implements HttpHandler
{
	public static void main( String[] args) throws IOException
	{
		HttpServer server = HttpServer.create( new InetSocketAddress( "localhost", Integer.parseInt( args[0])), 0);
		server.createContext( "/", new WebRunner());
		server.start();
		System.out.println( "WebRunner stand-in on http://localhost:" + args[0] + "/");
	}

	public void handle( HttpExchange exchange) throws IOException
	{
		String form = exchange.getRequestURI().getRawQuery();
		if ( "POST".equals( exchange.getRequestMethod()))
		{
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			for ( int b; ( b = in.read()) != -1; )
				body.write( b);
			form = body.toString( "UTF-8");
		}

		Hashtable fields = new Hashtable();
		StringTokenizer pairs = new StringTokenizer( form == null ? "" : form, "&");
		while ( pairs.hasMoreTokens())
		{
			String pair = pairs.nextToken();
			int eq = pair.indexOf( '=');
			if ( eq > 0)
				fields.put( URLDecoder.decode( pair.substring( 0, eq), "UTF-8"), URLDecoder.decode( pair.substring( eq + 1), "UTF-8"));
		}

		StringBuffer tree = new StringBuffer( "<tree><root name=\"" + fields.get( "model_handle") + "\">");
		tree.append( "<folder name=\"" + fields.get( "model_trigger") + "\" auto=\"yes\">");
		StringTokenizer items = new StringTokenizer( fields.containsKey( "value") ? (String) fields.get( "value") : "", ";");
		while ( items.hasMoreTokens())
		{
			String item = items.nextToken();
			tree.append( "<leaf name=\"" + item + "\" data=\"" + item + "\"/>");
		}
		tree.append( "</folder></root></tree>");

		byte[] answer = tree.toString().getBytes( "UTF-8");
		exchange.getResponseHeaders().set( "Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders( 200, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write( answer);
		out.close();
	}
}
