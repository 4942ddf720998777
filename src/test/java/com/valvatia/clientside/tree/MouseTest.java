/*
 * Runs MouseClick on events aimed at a node's text or toggle box. Single presses on the box and
 * double clicks on the text must open and close folders, with animation on and off. Plain and Ctrl
 * presses must select as selectionStyle and allowMultiSelect allow, read back through
 * getSelectedValues.
 */
package com.valvatia.clientside.tree;

import static java.awt.event.InputEvent.CTRL_DOWN_MASK;
import static java.awt.event.MouseEvent.MOUSE_CLICKED;
import static java.awt.event.MouseEvent.MOUSE_PRESSED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MouseTest extends PageFixture
{
	/**
	 * F starts closed and G opens by auto; every node carries data, so the selection reads as
	 * values.
	 */
	static final String TREE = "<tree><root name=\"r\"><leaf name=\"first\" data=\"1\"/>"
		+ "<folder name=\"F\" data=\"f\"><leaf name=\"f1\" data=\"f1\"/></folder>"
		+ "<folder name=\"G\" auto=\"yes\" data=\"g\"><leaf name=\"g1\" data=\"g1\"/></folder></root></tree>";

	@Test
	public void toggleBoxAndDoubleClickOpenAndCloseFolders() throws Exception
	{
		String[] animation = { "true", "false" };

		for ( int i = 0; i < animation.length; i++)
		{
			TreeControl tc = load( open( 8080, "useAnimation=" + animation[i]), TREE);
			Tree folder = node( tc.root, "F");
			Tree leaf = node( tc.root, "first");

			// Each toggle of F flips it, first open then closed, for both kinds of click.
			assertTrue( toggle( tc, folder, MOUSE_PRESSED, true, 1));
			assertFalse( toggle( tc, folder, MOUSE_PRESSED, true, 1));
			assertTrue( toggle( tc, folder, MOUSE_CLICKED, false, 2));
			assertFalse( toggle( tc, folder, MOUSE_CLICKED, false, 2));
			// A leaf never opens.
			assertFalse( toggle( tc, leaf, MOUSE_PRESSED, true, 1));
			assertFalse( toggle( tc, leaf, MOUSE_CLICKED, false, 2));
		}
	}

	boolean toggle( TreeControl tc, Tree node, int id, boolean onToggleBox, int clicks)
	{
		mouse( tc, node, id, onToggleBox, clicks, 0);
		// settle waits out any animation before bOpen is read.
		settle( tc);
		return node.bOpen;
	}

	@Test
	public void clicksSelectAsTheSelectionStyleAllows() throws Exception
	{
		TreeControl all = load( open( 8080), TREE);
		mouse( all, node( all.root, "F"), MOUSE_PRESSED, false, 1, 0);
		assertEquals( "f", all.getSelectedValues());
		// Without multi-select, Ctrl still replaces the selection.
		mouse( all, node( all.root, "g1"), MOUSE_PRESSED, false, 1, CTRL_DOWN_MASK);
		assertEquals( "g1", all.getSelectedValues());

		TreeControl leaf = load( open( 8080, "selectionStyle=leaf"), TREE);
		mouse( leaf, node( leaf.root, "F"), MOUSE_PRESSED, false, 1, 0);
		// Under the leaf style a folder press selects nothing.
		assertEquals( "", leaf.getSelectedValues());
		mouse( leaf, node( leaf.root, "first"), MOUSE_PRESSED, false, 1, 0);
		assertEquals( "1", leaf.getSelectedValues());

		TreeControl none = load( open( 8080, "selectionStyle=none"), TREE);
		mouse( none, node( none.root, "first"), MOUSE_PRESSED, false, 1, 0);
		assertEquals( "", none.getSelectedValues());

		TreeControl multi = load( open( 8080, "allowMultiSelect=true"), TREE);
		mouse( multi, node( multi.root, "first"), MOUSE_PRESSED, false, 1, 0);
		mouse( multi, node( multi.root, "g1"), MOUSE_PRESSED, false, 1, CTRL_DOWN_MASK);
		mouse( multi, node( multi.root, "G"), MOUSE_PRESSED, false, 1, CTRL_DOWN_MASK);
		// Ctrl adds nodes in press order, joined by ';'.
		assertEquals( "1;g1;g", multi.getSelectedValues());
		// Ctrl on a selected node takes it out, and a plain press on first, already selected, must
		// leave only g.
		mouse( multi, node( multi.root, "g1"), MOUSE_PRESSED, false, 1, CTRL_DOWN_MASK);
		mouse( multi, node( multi.root, "first"), MOUSE_PRESSED, false, 1, 0);
		assertEquals( "g", multi.getSelectedValues());
	}
}
