/*
 * Walks a TreeControl with arrow, Backspace and Enter keys by running KeyPressed on the test
 * thread and reading currentNode after each press.
 */
package com.valvatia.clientside.tree;

import static java.awt.event.KeyEvent.VK_BACK_SPACE;
import static java.awt.event.KeyEvent.VK_DOWN;
import static java.awt.event.KeyEvent.VK_ENTER;
import static java.awt.event.KeyEvent.VK_LEFT;
import static java.awt.event.KeyEvent.VK_RIGHT;
import static java.awt.event.KeyEvent.VK_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.Test;

public class KeyboardTest extends PageFixture
{
	TreeControl tc;

	@Test
	public void keysMoveThroughTheVisibleRows() throws Exception
	{
		// A, B and C open by auto, E is open with no children and F stays closed, so the row order
		// shows which nodes the keys pass over.
		tc = load( open( 8080, "useAnimation=false", "boundInput=in"), "<tree><root name=\"r\">"
			+ "<folder name=\"A\" auto=\"yes\"><leaf name=\"a1\" data=\"a-one\" link=\"setdata^\"/>"
			+ "<folder name=\"B\" auto=\"yes\"><leaf name=\"b1\"/><folder name=\"C\" auto=\"yes\"><leaf name=\"c1\"/>"
			+ "</folder></folder></folder><folder name=\"E\" auto=\"yes\"></folder><leaf name=\"z\"/>"
			+ "<folder name=\"F\"><leaf name=\"f1\"/></folder></root></tree>");
		// Rows as shown from the top; f1 is missing because F is closed.
		String[] rows = { "r", "A", "a1", "B", "b1", "C", "c1", "E", "z", "F" };

		for ( int i = 0; i < rows.length; i++)
			assertEquals( rows[i], press( VK_DOWN));
		// Down on the last row stays there.
		assertEquals( "F", press( VK_DOWN));
		for ( int i = rows.length - 2; i > 0; i--)
			assertEquals( rows[i], press( VK_UP));

		Tree a = node( tc.root, "A");
		// Left closes an open folder in place, then on a closed one moves to the parent. Right on
		// r goes to its first child, then opens A in place, then enters it, and Backspace goes
		// back to the parent.
		assertEquals( "A", press( VK_LEFT));
		assertFalse( a.bOpen);
		assertEquals( "r", press( VK_LEFT));
		assertEquals( "A", press( VK_RIGHT));
		assertEquals( "A", press( VK_RIGHT));
		assertTrue( a.bOpen);
		assertEquals( "a1", press( VK_RIGHT));
		assertEquals( "A", press( VK_BACK_SPACE));
		assertEquals( "a1", press( VK_DOWN));
		press( VK_ENTER);
		assertEquals( "setTreeInput('in','a-one')\n", printed());
		node( tc.root, "E").setAsCurrentNode( tc);
		// Right on a folder with no children stays put.
		assertEquals( "E", press( VK_RIGHT));
	}

	/** Handles the key as TreeControl hands it to KeyPressed, and returns the current node's name. */
	String press( int key)
	{
		new KeyPressed( new KeyEvent( tc, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED), tc).run();
		settle( tc);
		return tc.currentNode.nodeText;
	}
}
