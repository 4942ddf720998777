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
		Tree currentNode = treeControl.currentNode;

		switch ( event.getKeyCode())
		{
		case 39:         // right arrow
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

		case 40:         // down arrow
		{
			if (currentNode != null)
				currentNode.selectDownSibling(treeControl);
			else
				treeControl.root.setAsCurrentNode(treeControl);
			break;
		}

		case 37:         // left arrow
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

		case 38:         // up arrow
		{
			if (currentNode != null)
				currentNode.selectUpSibling(treeControl);
			else
				treeControl.root.setAsCurrentNode(treeControl);
			break;
		}

		case 8:          // backspace
		{
			if ( currentNode != null)
				currentNode.selectFather( treeControl);
			break;
		}

		case 10:         // return
		{
			if ( currentNode != null)
				currentNode.activate( treeControl);
			break;
		}
		}
	}
}
