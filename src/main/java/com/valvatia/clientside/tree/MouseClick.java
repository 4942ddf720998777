package com.valvatia.clientside.tree;

import java.awt.event.MouseEvent;

//*******************************************************
// Handler for mouse clicking
// just single click
//*******************************************************

public class MouseClick extends Thread
{
	MouseEvent     event   =    null;
	TreeControl treeControl =    null;

	public MouseClick( MouseEvent e, TreeControl c) 
	{ 
		event = e; 
		treeControl = c; 
	}

	/**
	 * Hit tests recursively; children are searched only when the node is open and was not hit
	 * itself.
	 */
	private void mouseAction( Tree node, MouseEvent event)
	{
		boolean bNodeHit = false;

		// Tree node mouse action

		try {
			bNodeHit = node.mouseAction( event, treeControl);
		}
		catch ( NullPointerException npe) {
			// the iconList may still be unloaded
			treeControl.bNeedUpdate = true;
			// A null pointer is taken to mean images still loading; bNodeHit stays false, and a
			// full redraw is requested.
			treeControl.repaint();
		}
		// Node types other than ROOT, DIRECTORY and LEAF are ignored.
		switch( node.nodeType) {
		case Tree.ROOT:
		case Tree.DIRECTORY:

			if ( bNodeHit)    // point in node activated place
				node.activate( treeControl);
			if ( ! bNodeHit && node.bOpen)
				for( int i=0; i<node.nodeSons.size(); ++i)
					mouseAction( (Tree)node.nodeSons.elementAt(i), event);
			break;
		case Tree.LEAF:
			if ( bNodeHit)    // point in node activated place
  				node.activate( treeControl);
			break;
		}
	}

	public void run()
 	{
		mouseAction( treeControl.root, event);
	}



}
