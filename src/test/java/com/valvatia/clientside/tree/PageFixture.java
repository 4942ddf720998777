package com.valvatia.clientside.tree;

import static org.junit.Assert.fail;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import standin.Page;

/**
 * Opens BowTree pages through the page runner, keeps what the page prints (the script's calls and
 * showDocument), and waits for the control's threads.
 */
public abstract class PageFixture
{
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	PrintStream stdout = System.out;
	Vector pages = new Vector();

	@Before
	public void captureOutput()
	{
		// The JSObject stub and Page.showDocument print to System.out, which is captured here with
		// autoflush on.
		System.setOut( new PrintStream( out, true));
	}

	@After
	public void closePages()
	{
		System.setOut( stdout);
		for ( int i = 0; i < pages.size(); i++)
			( (Window) ( (BowTree) pages.elementAt( i)).getParent()).dispose();
	}

	BowTree open( int port, String... params) throws Exception
	{
		Hashtable table = new Hashtable();
		for ( int i = 0; i < params.length; i++)
			table.put( params[i].substring( 0, params[i].indexOf( '=')), params[i].substring( params[i].indexOf( '=') + 1));
		BowTree tree = Page.open( table, port);
		pages.addElement( tree);
		return tree;
	}

	/** Loads the markup as the page's script does and waits until the control has drawn it. */
	TreeControl load( BowTree tree, String xml)
	{
		tree.setTreeXML( xml);
		settle( tree.tc);
		return tree.tc;
	}

	/** Waits until no animation holds the input and the control has drawn its tree. */
	static void settle( TreeControl tc)
	{
		// Waits once, pauses so a just-started animation or repaint can take the lock, then waits
		// for both the lock and the redraw.
		waitFor( () -> !tc.blockedInput);
		try { Thread.sleep( 50); } catch ( InterruptedException e) {}
		waitFor( () -> !tc.blockedInput && !tc.bNeedUpdate);
	}

	static void waitFor( BooleanSupplier condition)
	{
		// Gives up after 5 seconds and fails the test.
		for ( long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); )
		{
			if ( System.currentTimeMillis() > end)
				fail( "timed out");
			try { Thread.sleep( 10); } catch ( InterruptedException e) {}
		}
	}

	static Tree node( Tree from, String name)
	{
		// Depth-first search that returns the first node with this text, or null.
		if ( name.equals( from.nodeText))
			return from;
		for ( int i = 0; i < from.nodeSons.size(); i++)
		{
			Tree found = node( (Tree) from.nodeSons.elementAt( i), name);
			if ( found != null)
				return found;
		}
		return null;
	}

	/** A mouse event on the node's text (or toggle box), handled as TreeControl hands it to MouseClick. */
	static void mouse( TreeControl tc, Tree node, int id, boolean toggle, int clicks, int modifiers)
	{
		// Aims 2 pixels into the toggle box or 3 inside the text's right edge, less the scroll
		// offsets, so the point lands on screen where the row is drawn.
		int x = ( toggle ? node.toggleBox.x + 2 : node.folderBox.x + node.folderBox.width - 3) - tc.xScrollPosition;
		int y = node.folderBox.y + 8 - tc.yScrollPosition;
		new MouseClick( new MouseEvent( tc, id, 0, modifiers, x, y, clicks, false), tc).run();
	}

	String printed()
	{
		return out.toString();
	}
}
