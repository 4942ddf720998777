/*
 * Displays a Tree on an AWT Canvas, builds it by running the XML Parser over a URL or a string,
 * and tracks which nodes are selected. Painting draws the whole visible tree into an offscreen
 * image only when bNeedUpdate is set, then copies that image shifted by the scroll offsets and
 * shows or hides the applet's scrollbars to fit. Mouse and key events are passed to MouseClick and
 * KeyPressed objects that are started separately, and expand and collapse are passed the same way
 * to Expander and Collapser. The flags blockedInput, bNeedUpdate and bInitializing are shared with
 * those objects and with Tree; lockInput and unlockInput guard a load with wait and notifyAll.
 * Both loaders run in the same order: lock, mark initializing, clean up, parse, load images,
 * unlock, clear initializing, repaint, then navigate the default links.
 */
package com.valvatia.clientside.tree;

import com.valvatia.clientside.xml.LexerException;
import com.valvatia.clientside.xml.Parser;
import com.valvatia.clientside.xml.ParserException;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.util.Vector;

public class TreeControl extends Canvas implements MouseListener, KeyListener
{
	/**
	 * xStep is the pixel indent per depth level, read from the nodeIndent parameter; yStep is the
	 * row height, the 16-pixel icon plus 2.
	 */
	int 	xStep = 20,   // indent
			yStep = 16 + 2;

	/**
	 * blockedInput is set and cleared only by lockInput and unlockInput; bInitializing stays true
	 * from construction until a load finishes, and while it is true update paints only a
	 * placeholder.
	 */
	boolean blockedInput = false,
			bNeedUpdate = true,
			bInitializing = true; // define the initialization time

	// the selected value
	String 	selectedValue = "";

	Tree    root = null,

			// the current node
			currentNode = null,

			// this is used when we have the tree loaded on a page and we
			// want a preselected node;
			m_PreSelectedNode = null;

	/**
	 * Holds Tree nodes in the order they were selected; addToSelection keeps out duplicates.
	 */
	Vector	selection = new Vector();

	BowTree applet = null;  // reference to the panel that hold the tree

	ImageList imageList = null; // the list that contains the images

	/**
	 * The offscreen buffer and its size are rebuilt by update whenever the needed size changes,
	 * and cleanup drops them.
	 */
	Image offImage = null;

	Graphics offGraphics = null;

	Dimension offDimension = new Dimension(0,0);

	Color   bkgColor = Color.white,         // default background color
			selectionColor = new Color(50, 50, 130),
									// default selection color
			selectedTextColor = Color.white,
			textColor = Color.black,
			linesColor = Color.gray;

	Image   bkgImage = null;

	Dimension bkgImageSize = null;

////////// PROPERTIES
	public String displayWindowName = "_self";

	public Vector defaultLinks = null;

	int nSlideStep = 2,   // value determines how fast the tree expands and contracts
		nFrameDelay = 2;  // value determining how often tree frames get displayed

	boolean bDoAnimation = true;

	// allow multiple nodes to be selected
	boolean bAllowMultiSelect = false;

	// the selection styles are:
	// all= all nodes can be selected
	// leaf = only leaf nodes can be selected
	// none = nothing can be selected
	String selectionStyle;

	// if the panel needs scroll bars, this is the width/height of them
	int barWidth = 16;

	// current position of the scrollbars
	int xScrollPosition = 0;
	int yScrollPosition = 0;

	String registrationKey = "";
	String userName = "";

///////////////////////////////////////////////////////////////////////////////////
public TreeControl(ImageList _imageList, BowTree _applet)
///////////////////////////////////////////////////////////////////////////////////
{
   imageList = _imageList;

   applet = _applet;

   // Only the exact value "true" enables multi-select; anything else, or a missing parameter,
   // leaves it off.
   String myVal = applet.getParameter("allowMultiSelect");

   if (myVal != null && myVal.equals("true"))
  	 bAllowMultiSelect = true;

   // A missing or empty parameter means "all"; other values are kept as given and checked in
   // Tree.mouseAction.
   selectionStyle = applet.getParameter("selectionStyle");

   if (selectionStyle == null || selectionStyle.length() == 0)
   	 selectionStyle = "all";

   try
   {
	   // A missing parameter or a non-numeric value makes parseInt throw, and the indent falls
	   // back to 20.
	   xStep = Integer.parseInt(applet.getParameter("nodeIndent"));
   }
   catch (Exception ex)
   {
	   xStep = 20;
   }

   addMouseListener(this);
   addKeyListener(this);
}

///////////////////////////////////////////////////////////////////////////////////
public void setSelectedNode(Tree preSelectedNode)
///////////////////////////////////////////////////////////////////////////////////
{
   m_PreSelectedNode = preSelectedNode;
}

///////////////////////////////////////////////////////////////////////////////////
public void setSelectedValue(String value)
///////////////////////////////////////////////////////////////////////////////////
{
   selectedValue = value;
}

///////////////////////////////////////////////////////////////////////////////////
public String getSelectedValue()
///////////////////////////////////////////////////////////////////////////////////
{
   return selectedValue;
}

///////////////////////////////////////////////////////////////////////////////////
private void cleanup( )
///////////////////////////////////////////////////////////////////////////////////
{
   // Returns the control to an empty state before a new load: no tree, no selection, no images, no
   // buffer, no default links and no scroll.
   bNeedUpdate = true;
   root = null;
   currentNode = null;
   selection.removeAllElements( );
   imageList.reset( );

   offImage = null;
   offGraphics = null;
   offDimension = new Dimension(0,0);

   defaultLinks = null;

   xScrollPosition = 0;
   yScrollPosition = 0;
}

///////////////////////////////////////////////////////////////////////////////////
public void collapse(Tree whatToClose)
///////////////////////////////////////////////////////////////////////////////////
{
   // Leaves have nothing to hide.
   if (whatToClose.nodeType == Tree.LEAF)
      return;

   Collapser tc = new Collapser(whatToClose, this);
   tc.start( );
}
///////////////////////////////////////////////////////////////////////////////////
private void drawBackground(Graphics g)
///////////////////////////////////////////////////////////////////////////////////
{
   if (bkgImageSize == null)
	return;

   // Tiles the image over the buffer with one extra tile per axis to cover the partial edge: a
   // 100-pixel width and 30-pixel tiles give 4 tiles, covering 0 to 120.
   for (int i=0; i< offDimension.width/bkgImageSize.width + 1; i++)
		for (int j=0; j< offDimension.height/bkgImageSize.height + 1; j++)
			g.drawImage(bkgImage, i*bkgImageSize.width, j*bkgImageSize.height, this);
}
///////////////////////////////////////////////////////////////////////////////////
public void drawTree(Graphics g)
///////////////////////////////////////////////////////////////////////////////////
{
   if (root == null)
      return;

   int x=0, y=0;

   drawBackground(g);

   // Positions passed down are in columns and rows, not pixels; drawTreeNode multiplies them by
   // xStep and yStep.
   drawTreeNode(g, root, x, y);
}
///////////////////////////////////////////////////////////////////////////////////
private void drawTreeNode(Graphics g, Tree inNode, int x, int y)
///////////////////////////////////////////////////////////////////////////////////
{
   Tree   sonNode;
   int    nYOffset = 0;

   switch(inNode.nodeType)
   {
      // The root itself is never drawn; its sons go in column 0, each one starting below all the
      // visible rows of the sons before it.
      case Tree.ROOT:
         for (int i=0; i<inNode.nodeSons.size( ); i++)
            {
            sonNode = (Tree)(inNode.nodeSons.elementAt(i));

            drawTreeNode(g, sonNode, 0, y+nYOffset);
            nYOffset += sonNode.getYOffset( );
            }

         break;
      case Tree.DIRECTORY:
         // An open directory draws its own row, then its sons one column right starting one row
         // down; if the first son takes 3 rows, a directory on row 2 puts its second son on row 2
         // + 1 + 3 = 6.
         if (inNode.bOpen)
         {
            inNode.draw(x*xStep, y*yStep, g,
                        imageList.getImage(inNode.indexOpenImage),
                        imageList.getImage(inNode.indexExpandImage),
                        imageList.getImage(inNode.indexUnexpandImage),
                        this);

            nYOffset = 1;

            for (int i=0; i<inNode.nodeSons.size( ); i++)
            {
               sonNode = (Tree)(inNode.nodeSons.elementAt(i));

               drawTreeNode(g, sonNode, x+1, y+nYOffset);
               nYOffset += sonNode.getYOffset( );
            }
         }
         else
            inNode.draw(x*xStep, y*yStep, g,
                        imageList.getImage(inNode.indexCloseImage),
                        imageList.getImage(inNode.indexExpandImage),
                        imageList.getImage(inNode.indexUnexpandImage),
                        this);

         break;
      case Tree.LEAF:
         inNode.draw(x*xStep, y*yStep, g,
                     imageList.getImage(inNode.indexOpenImage),
                     imageList.getImage(inNode.indexExpandImage),
                     imageList.getImage(inNode.indexUnexpandImage),
                     this);

         break;
      // Any other node type draws nothing and its sons are skipped.
      default:
    	  break;
   }
}
///////////////////////////////////////////////////////////////////////////////////
public void expand(Tree whatToOpen)
///////////////////////////////////////////////////////////////////////////////////
{
   if (whatToOpen.nodeType == Tree.LEAF)
      return;

   // Leaves have nothing to show.
   Expander te = new Expander(whatToOpen, this);
   te.start( );
}
///////////////////////////////////////////////////////////////////////////////////
public Dimension getMinimumSize( )
///////////////////////////////////////////////////////////////////////////////////
{
   return new Dimension(50,50);
}
///////////////////////////////////////////////////////////////////////////////////
public Dimension getPreferredSize( )
///////////////////////////////////////////////////////////////////////////////////
{
   // falls back to the minimum size while there is no tree

   try
   {
        // Width is the widest text end of any visible node; height is the visible row count times
        // yStep, and that count includes one row for the root.
        int w = getTreeWidth(root);
        int h = root.getYOffset() * yStep;

        return new Dimension(w,h);
   }
   catch (NullPointerException e)
   {

   }

   return getMinimumSize( );
}
///////////////////////////////////////////////////////////////////////////////////
private int getTreeWidth(Tree inNode)
///////////////////////////////////////////////////////////////////////////////////
{
   Tree   sonNode;
   // Text starts at the depth indent plus textX; at depth 2 with xStep 20 that is 40 + 40 = 80
   // pixels.
   int xTextPosition = inNode.getXOffset( )*xStep + Tree.textX;

   switch(inNode.nodeType)
   {
      case Tree.ROOT:
      case Tree.DIRECTORY:

         // An open node is as wide as the widest of its own text and all its sons' subtrees; a
         // closed node or a leaf counts only its own text.
         if (inNode.bOpen)
			 {
				 int maxWidth = xTextPosition + inNode.getTextLength(this);

				 for (int i=0; i<inNode.nodeSons.size( ); i++)
				 {
					sonNode = (Tree)(inNode.nodeSons.elementAt(i));
					int sonWidth = getTreeWidth(sonNode);

					if (maxWidth < sonWidth)
						maxWidth = sonWidth;
				 }

				 return maxWidth;
			 }
		  else
			  return xTextPosition + inNode.getTextLength(this);

      case Tree.LEAF:
			return xTextPosition + inNode.getTextLength(this);
   }

   // Reached only for an unknown node type.
   return -1;
}
///////////////////////////////////////////////////////////////////////////////////
public void initializeFromFile(URL xmlFileName) throws Exception
///////////////////////////////////////////////////////////////////////////////////
{
   BufferedReader fileInput;
   Parser pp;

   // lockInput waits until no other holder has input locked, so a load cannot start in the middle
   // of another.
   lockInput( );
   bInitializing = true;
   cleanup( );

   try
   {
      fileInput = new BufferedReader
                     (new InputStreamReader
                        (xmlFileName.openStream( )));

	  // Lexer and parser errors are caught here, so loading goes on and shows whatever tree was
	  // built before the error.
	  try
	  {
		 pp = new Parser(fileInput, this, imageList);
		 pp.parse( );
	  }
      catch(LexerException e)
      {
      }
      catch(ParserException e)
      {
      }

      // Images are loaded after parsing, when the nodes have named every image they use.
      imageList.loadImages( );
      unlockInput( );

      // Only once bInitializing is false does update draw the tree instead of the placeholder.
      bInitializing = false;
      bNeedUpdate = true;
      repaint( );

      // display the default links
      if (defaultLinks != null)
         {
         TLink targetedLink;
         for (int i=0; i<defaultLinks.size( ); i++)
            {
            targetedLink = (TLink)(defaultLinks.elementAt(i));
            applet.navigateURL(targetedLink.url, targetedLink.target);
            }
         }
      // The reader is closed only on the path that gets here.
      fileInput.close( );
   }
   catch(IOException e)
   {
      // An unreadable URL leaves no tree, but the control must not stay locked or initializing;
      // the caller gets the error.
      unlockInput( );
      bInitializing = false;
      repaint( );
      throw e;
   }
}

///////////////////////////////////////////////////////////////////////////////////
public void initializeFromString(String treeData) throws Exception
///////////////////////////////////////////////////////////////////////////////////
{
   BufferedReader fileInput;
   StringReader fileInputString;
   Parser pp;

   // Runs the same sequence as initializeFromFile, with the XML read from the given string.
   lockInput( );
   bInitializing = true;
   cleanup( );

   try
   {
      fileInputString = new StringReader (treeData);

      fileInput = new BufferedReader (fileInputString);

      try
      {
         pp = new Parser(fileInput, this, imageList);
         pp.parse( );
      }
      catch(LexerException e)
      {
      }
      catch(ParserException e)
      {
      }

      imageList.loadImages( );
      unlockInput( );

      //
      // keep the nodes marked selected and open their ancestors so they are visible.
      //
      for(int i=0; i < selection.size(); i++)
      {
   	    Tree treeNode = (Tree) selection.elementAt(i);
   	    treeNode.setAsCurrentNode(this, false);
      }

      bInitializing = false;
      bNeedUpdate = true;
      repaint( );

      // display the default links
      if (defaultLinks != null)
         {
         TLink targetedLink;
         for (int i=0; i<defaultLinks.size( ); i++)
            {
            targetedLink = (TLink)(defaultLinks.elementAt(i));
            applet.navigateURL(targetedLink.url, targetedLink.target);
            }
         }

      fileInput.close( );
 }
   catch(IOException e)
   {
   }
}

///////////////////////////////////////////////////////////////////////////////////
public void keyPressed(KeyEvent e)
///////////////////////////////////////////////////////////////////////////////////
{
   // Keys are ignored while a load holds the lock.
   if (blockedInput)
      return;

   KeyPressed ke = new KeyPressed(e, this);
   ke.start( );
}

///////////////////////////////////////////////////////////////////////////////////
public void keyReleased(KeyEvent e)
///////////////////////////////////////////////////////////////////////////////////
{
}

///////////////////////////////////////////////////////////////////////////////////
public void keyTyped(KeyEvent e)
///////////////////////////////////////////////////////////////////////////////////
{
}
///////////////////////////////////////////////////////////////////////////////////
public synchronized void lockInput( )
///////////////////////////////////////////////////////////////////////////////////
{
   // Waits without holding the monitor, so the holder's unlockInput can run and wake this caller.
   while(blockedInput)
      {
      try
         {
         wait( );
         }
      catch (InterruptedException e)
         {
         }
   }

   // Set while the monitor is held, so a single caller wins once the flag clears.
   blockedInput = true;
}
///////////////////////////////////////////////////////////////////////////////////
public void mouseClicked(MouseEvent e)
///////////////////////////////////////////////////////////////////////////////////
{
   if (blockedInput)
	  return;

   // Only multi-clicks are forwarded here, because mousePressed already forwards every press; a
   // double click therefore reaches the nodes both as presses and as a CLICKED event.
   if (e.getClickCount( ) > 1)
	  {
	  MouseClick mc = new MouseClick(e, this);
	  mc.start( );
	  }
}
///////////////////////////////////////////////////////////////////////////////////
public void mouseEntered(MouseEvent e)
///////////////////////////////////////////////////////////////////////////////////
{
}
///////////////////////////////////////////////////////////////////////////////////
public void mouseExited(MouseEvent e)
///////////////////////////////////////////////////////////////////////////////////
{
}
///////////////////////////////////////////////////////////////////////////////////
public void mousePressed(MouseEvent e)
///////////////////////////////////////////////////////////////////////////////////
{
   if (blockedInput)
	  return;

   MouseClick mc = new MouseClick(e, this);
   mc.start( );
}
///////////////////////////////////////////////////////////////////////////////////
public void mouseReleased(MouseEvent e)
///////////////////////////////////////////////////////////////////////////////////
{
}
///////////////////////////////////////////////////////////////////////////////////
public void paint(Graphics g)
///////////////////////////////////////////////////////////////////////////////////
{
   // paint and update share one path, so the buffer is copied over the canvas without clearing it
   // first.
   update(g);
}

///////////////////////////////////////////////////////////////////////////////////
public void setBackgroundImage(Image inBkgImage, Dimension inDim)
///////////////////////////////////////////////////////////////////////////////////
{
	bkgImage = inBkgImage;
	bkgImageSize = inDim;
}

///////////////////////////////////////////////////////////////////////////////////
public void setRoot(Tree inRoot)
///////////////////////////////////////////////////////////////////////////////////
{
   root = inRoot;
}
///////////////////////////////////////////////////////////////////////////////////
public synchronized void unlockInput( )
///////////////////////////////////////////////////////////////////////////////////
{
   blockedInput = false;
   // Wakes every caller waiting in lockInput; each checks the flag again.
   notifyAll( );
}
///////////////////////////////////////////////////////////////////////////////////
public void update(Graphics g)
///////////////////////////////////////////////////////////////////////////////////
{
   // Until a load completes there is no tree to show, only this text.
   if (bInitializing)
   {
  	 g.drawString("initializing...", 50,50);
  	 return;
   }

   // Update main offscreen buffer if needed
   if (!blockedInput && bNeedUpdate)
   {
   	Dimension dimension = getPreferredSize();
   	Dimension client = getSize();

   	// The buffer is at least as large as the canvas, plus barWidth on each axis: preferred 300x200
   	// in a 250x400 canvas gives 316x416.
   	dimension.width = (dimension.width > client.width ? dimension.width : client.width)+barWidth;
   	dimension.height = (dimension.height > client.height ? dimension.height : client.height)+barWidth;

   	// Recreating the image only on a size change keeps repeated paints from allocating a new
   	// buffer each time.
   	if (dimension.width != offDimension.width ||
   	dimension.height != offDimension.height ||
   	offGraphics == null) {

   		offDimension = dimension;
   		offImage = createImage(dimension.width, dimension.height);
   		offGraphics = offImage.getGraphics();
   	}

	drawTree(offGraphics);
   	bNeedUpdate = false;
   }

   // Scrollbar stuff section
   Dimension compSize = getPreferredSize();  // get size of component when displayed full size
   Dimension containerSize = getSize();		  // get size offered by container ( browser etc.)
   int width = 0;
   int height = 0;
   int vBarWidth = 0;
   int hBarWidth = 0;

   // See if component requires a vertical scrollbar.
   if (compSize.height > containerSize.height)
   {
   	 if (applet.vBar.isVisible())
   	 {
   		// already there, the size already accounts for it
   		width = containerSize.width;
   	 }
	 else
	 {
   		// add to the display
   		width = containerSize.width - barWidth;
   		applet.vBar.setVisible(true);
   	 }

   	 // need to account for vertical scrollbars width.
   	 vBarWidth = barWidth;
   }
   else
   {
   	 if (applet.vBar.isVisible())
   	 {
   		// remove vBar
   		applet.vBar.setVisible(false);
   		applet.vBar.setValue(0);
   		// Hiding the bar hands its width back to the canvas and resets the vertical scroll to the
   		// top.
   		width = containerSize.width + barWidth;
   		yScrollPosition = 0;
   	 }
	 else
	 {
   		// dont need it
   		width = containerSize.width;
   	 }
   }

   // See if component requires a horizontal scrollbar.
   if (compSize.width > containerSize.width)
   {
   	 // Same rule for width: the canvas gives up barWidth of its height to the horizontal bar the
   	 // first time it appears.
   	 if (applet.hBar.isVisible())
   	 {
   		// already there, the size already accounts for it
   		height = containerSize.height;
   	 }
	 else
	 {
   		// add to the display
   		height = containerSize.height - barWidth;
   		applet.hBar.setVisible(true);
   	 }

   	 // need to account for horizontal scrollbars height.
   	 hBarWidth = barWidth;
   }
   else
   {
   	 if (applet.hBar.isVisible())
   	 {
   		// remove hBar
   		applet.hBar.setVisible(false);
   		applet.hBar.setValue(0);
   		// Hiding the horizontal bar hands its height back to the canvas and resets the horizontal
   		// scroll.
   		height = containerSize.height + barWidth;
   		xScrollPosition = 0;
   	 }
	 else
	 {
   		// dont need it
   		height = containerSize.height;
   	 }
   }

   // reset the size of the component based on the scrollbars visibility.
   setSize(width, height);

   if (applet.vBar.isVisible())
   {
   	// After removing the visible amount again, vBarMax is the largest scroll offset: content 500,
   	// view 300 and a 16-pixel horizontal bar give 216, and yScrollPosition is clamped to it.
   	int vBarMax = compSize.height-height+hBarWidth+applet.vBar.getVisibleAmount();

   	applet.vBar.setMaximum(vBarMax);
   	vBarMax -= applet.vBar.getVisibleAmount();

   	yScrollPosition = vBarMax < yScrollPosition ? vBarMax : yScrollPosition;
   	// The vertical bar sits just right of the canvas, as tall as the canvas.
   	applet.vBar.setBounds(width, 0, barWidth, height);
   }

   if (applet.hBar.isVisible())
   {
   	// Same calculation for width: the largest horizontal offset is content width minus view width
   	// plus the vertical bar's width, and xScrollPosition is clamped to it.
   	int hBarMax = compSize.width-width+vBarWidth+applet.hBar.getVisibleAmount();

   	applet.hBar.setMaximum(hBarMax);
   	hBarMax -= applet.hBar.getVisibleAmount();

   	xScrollPosition = hBarMax < xScrollPosition ? hBarMax : xScrollPosition;
   	applet.hBar.setBounds(0, height, width, barWidth);
   }

   // Paint offscreen buffer to screen making sure we paint from it to take into
   // account any scrollbar movement
   g.drawImage(offImage, -xScrollPosition, -yScrollPosition, this);
}

//==========================================================
	public void addToSelection(Tree node)
//==========================================================
{
	// currentNode changes even when the node is null or already selected.
	currentNode = node;

	if (node == null)
		return;

	if (selection.contains(node))
		return;

	selection.addElement(node);
}

//==========================================================
	public void removeFromSelection(Tree node)
//==========================================================
{
	// The node is dropped from the selection, but currentNode keeps pointing at it.
	selection.removeElement(node);
}

//==========================================================
	public void setSelection(Tree node)
//==========================================================
{
	// Clears first, so afterwards the selection holds exactly this node, or nothing when it is
	// null.
	selection.removeAllElements();
	currentNode = node;

	if (node != null)
		addToSelection(node);
}

//==========================================================
	public boolean isSelected(Tree node)
//==========================================================
{
	return selection.contains(node);
}

//==========================================================
	public String getSelectedValues()
//==========================================================
{
	// Joins each selected node's data with ";" in selection order: nodes holding "a" and "b" give
	// "a;b", and an empty selection gives "".
	String value = "";
	String sep = "";

	for(int i=0; i< selection.size(); i++)
	{
		Tree node = (Tree) selection.elementAt(i);
		value += sep + node.getData();
		sep = ";";
	}

	return value;
}

//==========================================================
	public Vector getSelection()
//==========================================================
{
  // Returns the control's own Vector, so changes made by the caller change the selection directly.
  return selection;
}

//==========================================================
	public boolean isMultiSelectAllowed()
//==========================================================
{
	return bAllowMultiSelect;
}

//==========================================================
	public String getSelectionStyle()
//==========================================================
{
	return selectionStyle;
}

}
