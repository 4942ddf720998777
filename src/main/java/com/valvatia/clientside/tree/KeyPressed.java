/*
 * Handles one key press on its own thread against the control's current node. Right opens a closed
 * node or moves to its child, and Left closes an open node or moves to its father. Up and Down
 * move between siblings, or select the root when no node is current. Backspace moves to the father
 * and Enter activates the node; other keys are ignored.
 */
package com.valvatia.clientside.tree;

import java.awt.event.KeyEvent;

public class KeyPressed extends Thread
{
	KeyEvent       event   =    null;
	TreeControl treeControl =    null;
	
	public KeyPressed( KeyEvent e, TreeControl c)
	{
		event = e;
		treeControl = c;
	}
	
	public void run() 
	{
		// Read once, so changes the actions make to the current node do not affect this run.
		Tree currentNode = treeControl.currentNode;

		switch ( event.getKeyCode())
		{
		case KeyEvent.VK_RIGHT:
		{
			if (currentNode != null)
			{
				if ( !currentNode.bOpen) {
					treeControl.expand(currentNode);
				}
				else {
					currentNode.selectSon(treeControl);
				}

			}
			break;
		}

		case KeyEvent.VK_DOWN:
		{
			if (currentNode != null)
				currentNode.selectDownSibling(treeControl);
			else
				treeControl.root.setAsCurrentNode(treeControl);
			break;
		}

		case KeyEvent.VK_LEFT:
		{
			if (currentNode != null)
			{
				if ( currentNode.bOpen)
					treeControl.collapse(currentNode);
				else
					currentNode.selectFather(treeControl);
			}
			break;
		}

		case KeyEvent.VK_UP:
		{
			if (currentNode != null)
				currentNode.selectUpSibling(treeControl);
			else
				treeControl.root.setAsCurrentNode(treeControl);
			break;
		}

		case KeyEvent.VK_BACK_SPACE:
		{
			if ( currentNode != null)
				currentNode.selectFather( treeControl);
			break;
		}

		case KeyEvent.VK_ENTER:
		{
			if ( currentNode != null)
				currentNode.activate( treeControl);
			break;
		}
		}
	}
}
