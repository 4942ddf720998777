/*
 * Checks what BowTree's page parameters and load paths do to its TreeControl. Scroll bars show and
 * track adjustment events while the tree is bigger than the 300 by 400 frame. initializeFromFile
 * reads markup from a URL and leaves the lock clear even when the read fails, and colour, font,
 * spacing and window parameters take effect or give way on bad values.
 */
package com.valvatia.clientside.tree;

import static java.awt.event.AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED;
import static java.awt.event.AdjustmentEvent.TRACK;
import static java.awt.event.MouseEvent.MOUSE_PRESSED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.AdjustmentEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;

public class DisplayTest extends PageFixture
{
	@Test
	public void scrollBarsShowWhileTheTreeDoesNotFit() throws Exception
	{
		BowTree tree = open( 8080);
		StringBuffer xml = new StringBuffer( "<tree><root name=\"r\">");
		for ( int i = 0; i < 40; i++)
			xml.append( "<leaf name=\"leaf " + i + " of a tree that is wider than the applet is\"/>");
		TreeControl tc = load( tree, xml + "</root></tree>");

		waitFor( () -> tree.vBar.isVisible() && tree.hBar.isVisible());
		// Each TRACK event carries the new value, which must land in the control's scroll
		// position.
		tree.vBar.dispatchEvent( new AdjustmentEvent( tree.vBar, ADJUSTMENT_VALUE_CHANGED, TRACK, 50));
		tree.hBar.dispatchEvent( new AdjustmentEvent( tree.hBar, ADJUSTMENT_VALUE_CHANGED, TRACK, 30));
		assertEquals( 50, tc.yScrollPosition);
		assertEquals( 30, tc.xScrollPosition);

		// One short row fits, so both bars must hide again.
		load( tree, "<tree><root name=\"r\"><leaf name=\"a\"/></root></tree>");
		waitFor( () -> !tree.vBar.isVisible() && !tree.hBar.isVisible());
	}

	@Test
	public void initializeFromFileLoadsTheTreeAtAURL() throws Exception
	{
		File file = File.createTempFile( "tree", ".xml");
		file.deleteOnExit();
		FileWriter writer = new FileWriter( file);
		writer.write( "<tree>\n<root name=\"from file\"><leaf name=\"a\"/></root>\n</tree>\n");
		writer.close();
		TreeControl tc = open( 8080).tc;

		tc.initializeFromFile( file.toURI().toURL());

		assertEquals( "from file", tc.root.nodeText);
		assertFalse( tc.blockedInput);
		assertFalse( tc.bInitializing);
	}

	@Test(timeout = 20000)
	public void aURLThatCannotBeReadLeavesTheControlUnlocked() throws Exception
	{
		BowTree tree = open( 8080);
		File missing = new File( System.getProperty( "java.io.tmpdir"), "no-such-tree.xml");
		// Deletes any file by that name so the URL cannot be read.
		missing.delete();

		try
		{
			tree.tc.initializeFromFile( missing.toURI().toURL());
			fail( "no error for a missing file");
		}
		catch ( IOException e)
		{
		}

		// Nothing was loaded, yet the control must accept the next tree.
		assertEquals( null, tree.tc.root);
		assertFalse( tree.tc.blockedInput);
		assertFalse( tree.tc.bInitializing);
		assertEquals( "after", load( tree, "<tree><root name=\"after\"><leaf name=\"a\"/></root></tree>").root.nodeText);
	}

	@Test
	public void pageParametersSetUpTheControl() throws Exception
	{
		BowTree tree = open( 8080, "bkgColorR=10", "bkgColorG=20", "bkgColorB=30", "selectionColorR=200",
			"selectionColorG=0", "selectionColorB=0", "defaultFont=Serif/bold/20", "lineHeightPercent=150",
			"nodeIndent=35", "documentWindowName=docs");
		TreeControl tc = load( tree, "<tree><root name=\"r\"><folder name=\"f\" auto=\"yes\">"
			+ "<leaf name=\"a\" link=\"http://localhost/a.html\"/></folder></root></tree>");

		assertEquals( new Color( 10, 20, 30), tc.bkgColor);
		assertEquals( new Color( 200, 0, 0), tc.selectionColor);
		assertEquals( new Font( "Serif", Font.BOLD, 20), tc.getFont());
		assertEquals( 33, node( tc.root, "a").folderBox.y);
		assertEquals( 35 + Tree.iconX, node( tc.root, "a").folderBox.x);
		mouse( tc, node( tc.root, "a"), MOUSE_PRESSED, false, 1, 0);
		// documentWindowName becomes the target window of the leaf's link.
		assertTrue( printed().endsWith( "showDocument http://localhost/a.html docs\n"));

		// Every value here is unusable or odd: a colour component that is not a number, a font
		// with no style or size, a 50 percent line height, a word for the indent and a
		// drive-letter image path. The control must still come up, with a white background, yStep
		// 18 and xStep 20.
		TreeControl plain = open( 8080, "bkgColorR=x", "bkgColorG=20", "bkgColorB=30", "defaultFont=Serif",
			"lineHeightPercent=50", "nodeIndent=wide", "backgroundImageFile=c:/bg.gif").tc;
		assertEquals( Color.white, plain.bkgColor);
		assertEquals( 18, plain.yStep);
		assertEquals( 20, plain.xStep);
	}
}
