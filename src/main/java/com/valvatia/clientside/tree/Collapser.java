/*
 * Collapses one node in its own thread, blocking input from lockInput to unlockInput. With
 * animation on, it briefly reopens the node to draw the expanded tree, measures from it, then
 * closes the node and draws the collapsed tree. The part above the node's bottom is copied from
 * the collapsed image into the control's offscreen graphics, and below it the expanded image
 * slides upward frame by frame. It ends with a full redraw flagged through bNeedUpdate.
 */
package com.valvatia.clientside.tree;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

public class Collapser extends Thread{
	Tree collapsedNode     = null;
	TreeControl treeControl   = null;

	public Collapser( Tree node, TreeControl control) {
		collapsedNode = node;
		treeControl = control;
	}

	public void run() {                // tree animation control
		treeControl.lockInput();             // lock tree - block user events
		if ( treeControl.bDoAnimation) {
			collapsedNode.bOpen = true;        // do animation

			Dimension dimension = treeControl.getPreferredSize();
			Image expandedImage = treeControl.createImage( dimension.width, dimension.height);
			Graphics g = expandedImage.getGraphics();
			treeControl.drawTree( g);
			g.dispose();

			int nYAnimationBorder = collapsedNode.getBottom();  // the border between shared image and animation
			// Example: a yOffset of 5 and a yStep of 18 give 72 pixels, which a slide step of 8
			// covers in 9 frames, the last shifting by 72.
			int nExtractionHeight = ( collapsedNode.getYOffset() - 1) * treeControl.yStep;
			int nExpandedImageBottom = dimension.height;
			int nImageWidth = dimension.width;

			collapsedNode.bOpen = false;

			dimension = treeControl.getPreferredSize();
			Image collapsedImage = treeControl.createImage( dimension.width, dimension.height);
			g = collapsedImage.getGraphics();
			treeControl.drawTree( g);
			g.dispose();

			g = treeControl.offGraphics;

			// Width and bottom come from the taller expanded image, so the lower clip covers every
			// row that moves.
			g.setClip( 0, 0, nImageWidth, nYAnimationBorder);
			g.drawImage( collapsedImage, 0, 0, treeControl);
			g.setClip( 0, nYAnimationBorder, nImageWidth,
			nExpandedImageBottom - nYAnimationBorder);

			long lStartTime = System.currentTimeMillis();

			for (int i = 1; i <=  nExtractionHeight/treeControl.nSlideStep; i++) {
				int nShift = i  * treeControl.nSlideStep;

				g.drawImage( expandedImage, 0, - nShift, treeControl);
				treeControl.repaint();

				long lCurrentTime = System.currentTimeMillis();
				long lWasteTime = lCurrentTime - lStartTime;
				lStartTime = lCurrentTime;

				// Each frame sleeps only for the part of nFrameDelay not already spent: with a
				// delay of 30 and 12 ms elapsed, it sleeps 18.
				if ( treeControl.nFrameDelay > lWasteTime)
					try {
						sleep(treeControl.nFrameDelay - lWasteTime);
					} catch ( InterruptedException e) {}
			}

			g.setClip( 0, 0,
					treeControl.offDimension.width, treeControl.offDimension.height);
		} else {                                 // do simple show
			collapsedNode.bOpen = false;
		}

		treeControl.unlockInput();
		treeControl.getParent().repaint();
		treeControl.bNeedUpdate = true;
		treeControl.repaint();
	}
}
