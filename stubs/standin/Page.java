/*
 * Stand-in for the web page that embeds the BowTree applet and for the browser's Java plug-in
 * that hosts it, which can't be had here. It does the page's part and no more: the <param> tags
 * (name=value arguments), a code base (the current directory) and a document base
 * (http://localhost:PORT/), a Frame that shows the applet, init() and start() as the plug-in
 * calls them, then the page script's call: setTreeXML with a tree file, or setTreeFromTrigger
 * with a model handle, trigger and data. showDocument prints the URL and the target window.
 *
 * Page [-port PORT] [-cookie COOKIE] [name=value ...] (TREEFILE | HANDLE TRIGGER DATA)
 */
package standin;

import com.valvatia.clientside.tree.BowTree;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import netscape.javascript.JSObject;

public class Page implements AppletStub, AppletContext
{
	Hashtable params = null;
	URL documentBase = null;

	public static void main( String[] args) throws Exception
	{
		Hashtable params = new Hashtable();
		Vector rest = new Vector();
		int port = 8080;

		for ( int i = 0; i < args.length; i++)
		{
			if ( args[i].equals( "-port") && i + 1 < args.length)
				port = Integer.parseInt( args[++i]);
			else if ( args[i].equals( "-cookie") && i + 1 < args.length)
				JSObject.cookie = args[++i];
			else if ( args[i].indexOf( '=') > 0)
				params.put( args[i].substring( 0, args[i].indexOf( '=')), args[i].substring( args[i].indexOf( '=') + 1));
			else
				rest.addElement( args[i]);
		}

		if ( rest.size() != 1 && rest.size() != 3)
		{
			System.err.println( "usage: Page [-port PORT] [-cookie COOKIE] [name=value ...] (TREEFILE | HANDLE TRIGGER DATA)");
			System.exit( 2);
		}

		BowTree tree = open( params, port);
		if ( rest.size() == 1)
			tree.setTreeXML( new String( Files.readAllBytes( Paths.get( (String) rest.elementAt( 0))), "UTF-8"));
		else
			tree.setTreeFromTrigger( (String) rest.elementAt( 0), (String) rest.elementAt( 1), (String) rest.elementAt( 2));
	}

	/**
	 * Shows a BowTree with the given page parameters in a Frame, as the plug-in does, and returns it.
	 */
	public static BowTree open( Hashtable params, int port) throws MalformedURLException
	{
		Page page = new Page();
		page.params = params;
		page.documentBase = new URL( "http://localhost:" + port + "/");

		BowTree tree = new BowTree();
		tree.setStub( page);

		Frame frame = new Frame( "BowTree");
		frame.addWindowListener( new WindowAdapter() {
			public void windowClosing( WindowEvent e)
			{
				System.exit( 0);
			}
		});
		frame.add( tree);
		frame.setSize( 300, 400);
		frame.setVisible( true);

		tree.init();
		tree.start();
		frame.validate();
		return tree;
	}

	public boolean isActive()
	{
		// Always true, even before start(). A plug-in reports false until start is called and
		// after stop.
		return true;
	}

	public URL getDocumentBase()
	{
		return documentBase;
	}

	public URL getCodeBase()
	{
		try
		{
			return new File( "").getAbsoluteFile().toURI().toURL();
		}
		catch ( MalformedURLException e)
		{
			return null;
		}
	}

	public String getParameter( String name)
	{
		return (String) params.get( name);
	}

	public AppletContext getAppletContext()
	{
		return this;
	}

	public void appletResize( int width, int height)
	{
	}

	public AudioClip getAudioClip( URL url)
	{
		return null;
	}

	public Image getImage( URL url)
	{
		return Toolkit.getDefaultToolkit().getImage( url);
	}

	public Applet getApplet( String name)
	{
		return null;
	}

	public Enumeration<Applet> getApplets()
	{
		// Empty, though the page holds a BowTree; a browser would list that applet.
		return Collections.emptyEnumeration();
	}

	public void showDocument( URL url)
	{
		showDocument( url, "_self");
	}

	public void showDocument( URL url, String target)
	{
		System.out.println( "showDocument " + url + " " + target);
	}

	/**
	 * Dropped, where a browser shows the text in its status bar.
	 */
	public void showStatus( String status)
	{
	}

	public void setStream( String key, InputStream stream)
	{
	}

	public InputStream getStream( String key)
	{
		return null;
	}

	public Iterator<String> getStreamKeys()
	{
		return Collections.emptyIterator();
	}
}
