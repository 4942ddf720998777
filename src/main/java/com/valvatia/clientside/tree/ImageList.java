/*
 * Keeps icon names and file names in parallel vectors whose indices match the loaded images.
 * getIndex maps a name to that shared index, and getImage reads images filled by loadImages, which
 * must run first. Each image is prepared with the applet as observer, so its loading progress
 * reaches BowTree.imageUpdate.
 */
package com.valvatia.clientside.tree;

import java.awt.Image;
import java.util.Vector;

public class ImageList {
	public ImageList( BowTree app) {
		applet = app;
		names = new Vector();
		files = new Vector();
	}

	public void add( String name, String file) {	
		// An empty file name is stored as null.
		if ( "".equals( file))
			file = null;
		
		names.addElement( name);
		files.addElement( file);
	}
	
	public Image getImage( short index) {
		if( index == -1)  
      return null;

		return (Image)images.elementAt(index);
	}
	
	public short getIndex( String imageName) { 
		// Null, empty or unknown names give -1, which getImage maps to null.
		if ( imageName == null || imageName.equals(""))
			return -1;
		else
			return (short)names.indexOf( imageName);
	}

	public void loadImages() {
		images = new Vector();
		for ( int i=0; i<files.size(); ++i) {
			try {
				images.addElement( applet.getImage( applet.getCodeBase(), (String)files.elementAt(i)));
				applet.prepareImage( (Image)images.elementAt(i), applet);
			}
			catch ( Exception ex) {}
		}
	}
	
	public void reset() {
		// Keeps the first five entries, padding with nulls when there are fewer.
		names.setSize(5);
		files.setSize(5);
	}

	Vector names = null;
	Vector files = null;
	Vector images = null;
	BowTree applet = null;
}
