/*
 * Drives a BowTree shown by PageFixture and feeds it markup through setTreeXML, or from a
 * RecordingServer through setTreeFromTrigger. Each test checks the resulting TreeControl, the
 * script calls and showDocument lines printed to standard output, or the input lock.
 */
package com.valvatia.clientside.tree;

import static java.awt.event.MouseEvent.MOUSE_PRESSED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valvatia.clientside.xml.Element;
import com.valvatia.clientside.xml.RecordingServer;

import java.awt.event.MouseEvent;
import java.net.URL;

import netscape.javascript.JSObject;

import org.junit.Test;

public class BowTreeTest extends PageFixture
{
	/**
	 * Fruit opens by auto and Hello is selected inside Deep. Pear's data holds an apostrophe and
	 * its link is a nested element, Hello's link is script with &apos; and TREE_INPUT_NAME, and
	 * Only's link is setdata^.
	 */
	static final String SAMPLE = "<tree><imageList><image name=\"book\" file=\"book.gif\" alt=\"name\"/></imageList>"
		+ "<root name=\"Library\" title=\"font\"><folder name=\"Fruit\" kind=\"auto\" auto=\"yes\">"
		+ "<leaf name=\"Apple\" title=\"data\" data=\"apple\" link=\"http://localhost/apple.html\"/>"
		+ "<leaf name=\"Pear\" data=\"pe'ar\"><link url=\"pear.html\" target=\"details\"/></leaf></folder>"
		+ "<folder name=\"Scripts\" z_oImage=\"book\"><folder name=\"Deep\">"
		+ "<leaf name=\"Hello\" data=\"hello\" selected=\"true\" link=\"javascript:say(&apos;TREE_INPUT_NAME&apos;)\"/>"
		+ "</folder><leaf name=\"Only\" data=\"only\" link=\"setdata^\"/></folder></root></tree>";

	@Test
	public void setTreeXMLBuildsTheTreeInTheControl() throws Exception
	{
		BowTree tree = open( 8080);
		TreeControl tc = load( tree, SAMPLE);

		assertEquals( "Library", tc.root.nodeText);
		assertEquals( 2, tc.root.nodeSons.size());
		assertTrue( node( tc.root, "Fruit").bOpen);
		assertSame( node( tc.root, "Hello"), tc.selection.elementAt( 0));
		assertEquals( 1, tc.selection.size());
		// Deep has no auto attribute yet must be open; it is the folder that holds the selected
		// Hello.
		assertTrue( node( tc.root, "Deep").bOpen);
		// Child 0 of tree is imageList, so root is child 1.
		Element root = (Element) tree.getElementNode().getChildren().elementAt( 1);
		assertEquals( "Library", root.getAttribute( "name"));
	}

	@Test
	public void activatingANodeSendsItsDataAndFollowsItsLinks() throws Exception
	{
		BowTree tree = open( 8080, "boundInput=fruit'Input");
		TreeControl tc = load( tree, SAMPLE);
		Tree apple = node( tc.root, "Apple");

		tc.dispatchEvent( new MouseEvent( tc, MOUSE_PRESSED, 0, 0, apple.folderBox.x + 30, apple.folderBox.y + 8, 1, false));
		// Handling may finish after dispatchEvent returns, so the test waits for the showDocument
		// line before the next press, which keeps the printed order fixed.
		waitFor( () -> printed().contains( "showDocument"));
		mouse( tc, node( tc.root, "Pear"), MOUSE_PRESSED, false, 1, 0);
		mouse( tc, node( tc.root, "Hello"), MOUSE_PRESSED, false, 1, 0);
		mouse( tc, node( tc.root, "Only"), MOUSE_PRESSED, false, 1, 0);

		// Each press first sets the bound input to the node's data, with apostrophes as \x27.
		// Pear's relative url is resolved against the code base and opens in its target, Hello's
		// script runs with &apos; and TREE_INPUT_NAME replaced, and setdata^ adds nothing more.
		assertEquals( "setTreeInput('fruit\\x27Input','apple')\n"
			+ "showDocument http://localhost/apple.html _self\n"
			+ "setTreeInput('fruit\\x27Input','pe\\x27ar')\n"
			+ "showDocument " + new URL( tree.getCodeBase(), "pear.html") + " details\n"
			+ "setTreeInput('fruit\\x27Input','hello')\n"
			+ "say('fruit\\x27Input')\n"
			+ "setTreeInput('fruit\\x27Input','only')\n", printed());
	}

	@Test
	public void aNewTreeStartsWithOnlyItsOwnSelection() throws Exception
	{
		BowTree tree = open( 8080);
		load( tree, SAMPLE);
		// Hello was selected in the first tree; only kiwi may remain.
		TreeControl tc = load( tree, "<tree><root name=\"r\"><leaf name=\"k\" data=\"kiwi\" selected=\"true\"/>"
			+ "<leaf name=\"l\" data=\"lime\"/></root></tree>");

		assertEquals( "kiwi", tc.getSelectedValues());
	}

	@Test
	public void setTreeFromTriggerLoadsTheServersTree() throws Exception
	{
		RecordingServer server = new RecordingServer( "<tree><root name=\"Orders\"><folder name=\"open\" auto=\"yes\">"
			+ "<leaf name=\"a\"/></folder></root></tree>");
		JSObject.cookie = "WRSESSION=abcd";
		try
		{
			BowTree tree = open( server.port());
			tree.setTreeFromTrigger( "Orders", "open", "a");

			assertEquals( "model_handle=Orders&model_trigger=open&value=a", server.body);
			assertEquals( "WRSESSION=abcd", server.cookie.trim());
			assertEquals( "Orders", tree.tc.root.nodeText);
			assertTrue( node( tree.tc.root, "open").bOpen);

			// With the server stopped, the second request gets no answer. The old tree must stay
			// and input must not stay locked.
			server.stop();
			tree.setTreeFromTrigger( "Orders", "closed", "b");
			assertEquals( "Orders", tree.tc.root.nodeText);
			assertFalse( tree.tc.blockedInput);
		}
		finally
		{
			server.stop();
			JSObject.cookie = "";
		}
	}

	@Test
	public void aSecondLockerWaitsUntilTheFirstUnlocks() throws Exception
	{
		TreeControl tc = open( 8080).tc;
		tc.lockInput();
		Thread second = new Thread( tc::lockInput);
		Thread first = new Thread( tc::unlockInput);
		second.setDaemon( true);
		first.setDaemon( true);

		second.start();
		// The pause lets the second thread reach lockInput and wait before the first unlocks.
		// Daemon threads and bounded joins keep a hang from holding up the run.
		Thread.sleep( 200);
		first.start();
		first.join( 2000);
		second.join( 2000);

		assertFalse( first.isAlive());
		assertFalse( second.isAlive());
		assertTrue( tc.blockedInput);
	}

	@Test(timeout = 20000)
	public void badMarkupLeavesTheControlUnlocked() throws Exception
	{
		BowTree tree = open( 8080);
		// A leaf with a font attribute, a folder with no name and an unclosed quote; after each,
		// both flags must be clear and a good load must still work.
		String[] bad = { "<leaf name=\"a\" font=\"Arial\"/>", "<folder><leaf name=\"a\"/></folder>", "<leaf name=\"a\" title=\"x" };

		for ( int i = 0; i < bad.length; i++)
		{
			tree.setTreeXML( "<tree><root name=\"r\">" + bad[i] + "</root></tree>");
			assertFalse( tree.tc.blockedInput);
			assertFalse( tree.tc.bInitializing);
			assertEquals( "ok", load( tree, "<tree><root name=\"ok\"><leaf name=\"a\"/></root></tree>").root.nodeText);
		}
	}
}
