/*
 * Expands one node in its own thread, with user input locked meanwhile. With animation on, it
 * opens the node, draws the expanded tree once, and copies the part above the node's bottom
 * straight into the control's offscreen graphics. Below that border the same image slides down in
 * nSlideStep steps, each frame paced by nFrameDelay. The clip is then reset, input unlocked and a
 * full redraw requested.
 */
package com.valvatia.clientside.tree;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

public class Expander extends Thread {
	Tree           expandedNode = null;
	TreeControl treeControl = null;
	
	public Expander( Tree node, TreeControl control) {
		expandedNode = node;
		treeControl = control;
	}

	public void run() {

		treeControl.lockInput();                // lock tree - block user events

		if( treeControl.bDoAnimation) {         // do animation
			expandedNode.bOpen = true;

			Dimension dimension = treeControl.getPreferredSize();
			Image expandedImage = treeControl.createImage( dimension.width, dimension.height);
			Graphics g = expandedImage.getGraphics();
			treeControl.drawTree( g);
			g.dispose();

			int nYAnimationBorder  = expandedNode.getBottom();     // the border between shared image and animation
			g = treeControl.offGraphics;
			// Example: a yOffset of 5 and a yStep of 18 give 72, so with a step of 8 the image is
			// drawn at offsets from -64 up to 0 over 9 frames.
			int nInsertionHeight   = ( expandedNode.getYOffset() - 1) * treeControl.yStep;
			int nImageBottom       = dimension.height;
			int nImageWidth        = dimension.width;

			// The rows above the border look the same before and after opening, so they are drawn
			// once and only the region below is animated.
			g.setClip(0,0,nImageWidth,nYAnimationBorder);
			g.drawImage( expandedImage, 0, 0, treeControl);
            	        g.setClip( 0, nYAnimationBorder, nImageWidth, nImageBottom -
                                   nYAnimationBorder);

			long lStartTime = System.currentTimeMillis();

			for( int i=1; i<=nInsertionHeight/treeControl.nSlideStep; ++i) {
				int nShift = i * treeControl.nSlideStep;

				g.drawImage( expandedImage, 0, nShift - nInsertionHeight, treeControl);
				treeControl.repaint();

				long lCurrentTime = System.currentTimeMillis();
				long lWasteTime = lCurrentTime-lStartTime;
				lStartTime = lCurrentTime;

				if ( treeControl.nFrameDelay > lWasteTime)
					try {
						sleep(treeControl.nFrameDelay - lWasteTime);
					} catch ( InterruptedException e) {}
			}

			g.setClip( 0, 0,
					treeControl.offDimension.width,
					treeControl.offDimension.height);
				
		} else {        // simple show
			expandedNode.bOpen = true;
		}	

		// Restore tree 

		treeControl.unlockInput();
		treeControl.getParent().repaint();
		treeControl.bNeedUpdate = true;
		treeControl.repaint();		
	}
}
