/*
 * Stand-in for the browser's netscape.javascript.JSObject: the page window as an applet sees it.
 * The browser with the Java plug-in is the host and can't be had here. eval prints each script
 * to standard output and returns null, but "document.cookie" gives the page's cookie, which the
 * page runner (standin.Page) sets.
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject
{
	public static String cookie = "";

	public static JSObject getWindow( Applet applet)
	{
		return new JSObject();
	}

	public Object eval( String script)
	{
		System.out.println( script);
		if ( "document.cookie".equals( script))
			return cookie;
		return null;
	}
}
