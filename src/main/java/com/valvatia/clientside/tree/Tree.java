/*
 * Defines one node of a drawable tree: its children, parent link, open state, display text,
 * per-node links and hit-test rectangles. TreeControl walks the nodes to lay them out in rows and
 * columns and calls draw with pixel positions. Each draw rebuilds toggleBox, folderBox and
 * repaintBox, which mouseAction, getBottom and repaint then read, so a node must be drawn before
 * these are used. The navigation methods move the selection in display order by walking father
 * links and each node's nChild index. setAsCurrentNode updates the control's selection, forces
 * every ancestor open and repaints the rows whose highlight changed.
 */
package com.valvatia.clientside.tree;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class Tree

{
   /**
    * decodeNodeText turns these into LT and GT, and only the constructor calls it, so text stored
    * any other way stays encoded.
    */
   public static final String ENCODEDLT = "&lt;"; // encoded <  to be used in a tree node
   public static final String ENCODEDGT = "&gt;"; // encoded >  to be used in a tree node

   public static final String LT = "<";           // character <  to be used in a tree node
   public static final String GT = ">";           // character >  to be used in a tree node

// node type
   public static final int ROOT      = 0;         // root
   public static final int DIRECTORY = 1;         // directory
   public static final int LEAF      = 2;         // leaf

   /**
    * Offsets are relative to a row's top-left corner; worked through, iconX = 4 + 9 + 8 = 21 and
    * textX = 21 + 16 + 3 = 40, so text starts 40 pixels into the row.
    */
   static final int toggleBoxSize   = 9,          // toggle box size
                    iconSize        = 16,         // icon size
                    toggleBoxIconDistance = 8,    // distance between toggle box and icon
                    iconTextDistance = 3,         // distance between icon and text
                    toggleBoxX = 4,               // x position of the toggle box
                    toggleBoxY = 4,               // y position of the toggle box
                    iconX      = toggleBoxX + toggleBoxSize + toggleBoxIconDistance,
                                                  // x position of the icon
                    iconY      = 0,               // y position of the icon
                    textX      = iconX + iconSize + iconTextDistance,
                                                  // x position of the text
                    textY      = 13;              // y position of the text

   /**
    * Stays -1 only until the constructor runs; the layout and input code compares it against ROOT,
    * DIRECTORY and LEAF, so other values draw nothing and fit no toggle case.
    */
   int             nodeType = -1;                 // ROOT, DIRECTORY, LEAF

   boolean         bOpen;                         // expanded or not

   String          nodeText = null;               // text of node
   Vector          nodeLinks = null;              // links for the node
   String          refreshURL = null;             // URL to refresh the node

   Font            nodeFont = null;               // font of node

   /**
    * TreeControl passes these to imageList.getImage: the open image for open directories and for
    * leaves, the close image for closed directories, and expand or unexpand for the toggle box.
    */
   short           indexOpenImage = -1,           // indexes in ImageList
                   indexCloseImage = -1,
                   indexExpandImage = -1,
                   indexUnexpandImage = -1;

   /**
    * Absolute content coordinates, with no scroll offset, rebuilt on every draw; they are null
    * until the first draw.
    */
   Rectangle       toggleBox = null,
                   folderBox = null,
                   repaintBox = null;

   Vector          nodeSons = null;             // nodes which start from this node

   Tree            father = null;               // parent

   /**
    * Set by addSon to the node's index in father.nodeSons; the sibling navigation methods rely on
    * it matching that position.
    */
   int             nChild = -1;                 // from 0 to n

   /**
    * getSelectedValues joins this field, and toString returns it whenever it is non-empty.
    */
   String          data = "";   // user provided data associated with the tree node
///////////////////////////////////////////////////////////////////////////////////
   public Tree(int _nodeType,
                  boolean _bOpen,
                  short _indexOpenImage,
                  short _indexCloseImage,
                  short _indexExpandImage,
                  short _indexUnexpandImage,
                  String _nodeText,
                  Vector _nodeLinks,
                  Font _nodeFont)
///////////////////////////////////////////////////////////////////////////////////
{
   // A null _nodeText makes decodeNodeText throw, so every node needs text; _nodeLinks is stored
   // as given and must be a Vector before addNodeElements or activate use it.
   nodeType = _nodeType;

   nodeText = decodeNodeText(_nodeText);
   nodeLinks = _nodeLinks;
   nodeFont = _nodeFont;

   bOpen = _bOpen;

   indexOpenImage = _indexOpenImage;
   indexCloseImage = _indexCloseImage;
   indexExpandImage = _indexExpandImage;
   indexUnexpandImage = _indexUnexpandImage;

   // Each node starts with no children; addSon is the path that also sets father and nChild.
   nodeSons = new Vector();
}

///////////////////////////////////////////////////////////////////////////////////
   public void activate(TreeControl parent)
///////////////////////////////////////////////////////////////////////////////////
{
   // Opening a node sends each of its links to the applet in list order.
   displayLinks(parent);
}
///////////////////////////////////////////////////////////////////////////////////
   public void addNodeElements(Vector toAdd)
///////////////////////////////////////////////////////////////////////////////////
{
   Object element;

   // Sorting is by runtime type: Tree elements become children, TLink elements become links, and a
   // String becomes the refresh URL, where a later String replaces an earlier one; any other type
   // is ignored.
   for (int i=0; i<toAdd.size( ); i++)
      {
      element = toAdd.elementAt(i);

      if (element instanceof Tree)
         addSon((Tree)(element));

      if (element instanceof TLink)
         nodeLinks.addElement(element);

      if (element instanceof String)
         refreshURL = (String)(element);
      }
}

///////////////////////////////////////////////////////////////////////////////////
   public void addSon(Tree inNode)
///////////////////////////////////////////////////////////////////////////////////
{
// nChild is read before the add, so it equals the new index; with two sons already present the
// third gets 2.
inNode.setFather(this);
inNode.nChild = nodeSons.size( );
nodeSons.addElement(inNode);
}
///////////////////////////////////////////////////////////////////////////////////
   private void displayLinks(TreeControl parent)
///////////////////////////////////////////////////////////////////////////////////
{
   TLink targetedLink;

   for (int i=0; i<nodeLinks.size( ); i++)
      {
      targetedLink = (TLink)(nodeLinks.elementAt(i));
      // Each link is navigated with its own url and target, one navigateURL call per link.
      parent.applet.navigateURL(targetedLink.url, targetedLink.target);
      }

}
///////////////////////////////////////////////////////////////////////////////////
   public void draw(int x, int y, Graphics g, Image icon, Image plus, Image unexpand, TreeControl parent)
///////////////////////////////////////////////////////////////////////////////////
{
   // x and y are the row's pixel top-left; the text width decides how wide the clickable and
   // repaint areas are.
   int lengthOfString = getTextLength(parent);

   // For a row at (20, 36) the toggle box is the 9x9 square at (24, 40).
   toggleBox = new Rectangle(x+toggleBoxX, y+toggleBoxY, toggleBoxSize, toggleBoxSize);
   // Covers icon and text together: it starts at iconX and is text width + 19 pixels wide (textX -
   // iconX = 19).
   folderBox = new Rectangle(x+iconX, y+iconY, lengthOfString + textX - iconX, iconSize);
   // Spans the whole row from its left edge to the end of the text, so a repaint covers toggle
   // box, icon and text.
   repaintBox = new Rectangle(x, y, textX + lengthOfString, iconSize);

   g.setFont(nodeFont);

   // Only the text area is filled with the selection color; the icon and toggle box keep the
   // background.
   if (parent.isSelected(this))
      {
      g.setColor(parent.selectionColor);
      g.fillRect(x+textX, y, lengthOfString, iconSize);
      g.setColor(parent.selectedTextColor);
      g.drawString(nodeText, x+textX, y+textY);
      }
   else
      {
      g.setColor(parent.textColor);
      g.drawString(nodeText, x+textX, y+textY);
      }

   g.drawImage(icon, folderBox.x, folderBox.y, parent);

   // Leaves get no toggle box; directories and the root show a minus when open and a plus when
   // closed, drawn as lines whenever no image is supplied.
   if (nodeType != LEAF)
      {
      if (bOpen)
         {
         if (unexpand == null)
            {
            drawToggleBox(g, parent);
            // The horizontal stroke across the box's middle forms the minus sign.
            g.drawLine(toggleBox.x+2,toggleBox.y+5, toggleBox.x+7,toggleBox.y+5);
            }
         else
            g.drawImage(unexpand, toggleBox.x, toggleBox.y, parent);
         }
      else
         {
         if (plus == null)
            {
            drawToggleBox(g, parent);
            g.drawLine(toggleBox.x+2,toggleBox.y+5, toggleBox.x+7,toggleBox.y+5);
            // A vertical stroke through the same middle turns the minus into a plus.
            g.drawLine(toggleBox.x+5,toggleBox.y+2, toggleBox.x+5,toggleBox.y+7);
            }
         else
            g.drawImage(plus, toggleBox.x, toggleBox.y, parent);
         }
      }
}

///////////////////////////////////////////////////////////////////////////////////
   private void drawToggleBox(Graphics g, TreeControl parent)
///////////////////////////////////////////////////////////////////////////////////
{
   // The color is switched back to the text color afterwards so the sign's strokes drawn after
   // this call are not in the line color.
   g.setColor(parent.linesColor);
   g.drawRect(toggleBox.x, toggleBox.y, toggleBoxSize, toggleBoxSize);

   g.setColor(parent.textColor);
}

///////////////////////////////////////////////////////////////////////////////////
   public int getBottom( )
///////////////////////////////////////////////////////////////////////////////////
{
// Uses the folderBox from the last draw, so it reports the bottom of the row as last painted.
return (folderBox.y+folderBox.height);
}

///////////////////////////////////////////////////////////////////////////////////
   public int getTextLength(TreeControl parent)
///////////////////////////////////////////////////////////////////////////////////
{
// Width in pixels of the node text in this node's own font, measured through the control's font
// metrics.
return parent.getFontMetrics(nodeFont).stringWidth(nodeText);
}

///////////////////////////////////////////////////////////////////////////////////
   public int getXOffset( )
///////////////////////////////////////////////////////////////////////////////////
{
   // Counts ancestors, so the root gives 0 and its direct sons give 1; getTreeWidth multiplies
   // this by the indent step.
   Tree parent = father;
   int level = 0;

   while (parent != null)
      {
      parent = parent.father;
      level++;
      }

return level;
}

///////////////////////////////////////////////////////////////////////////////////
   public int getYOffset( )
///////////////////////////////////////////////////////////////////////////////////
{
   // Counts the visible rows of this subtree: one for the node itself, plus the rows of every son
   // when it is open and not a leaf; an open directory holding two leaves and a closed directory
   // gives 1 + 1 + 1 + 1 = 4.
   int res = 1;

   if ((nodeType == LEAF) || (! bOpen))
      return res;

   for (int i=0; i<nodeSons.size( ); i++)
      res += ((Tree)(nodeSons.elementAt(i))).getYOffset( );

return res;
}
///////////////////////////////////////////////////////////////////////////////////
   public boolean mouseAction(MouseEvent e, TreeControl parent)
///////////////////////////////////////////////////////////////////////////////////
{
// The boxes are stored in unscrolled coordinates, so the scroll offsets are added to the event
// point before any hit test.
Point p = new Point(e.getPoint().x + parent.xScrollPosition,
		    e.getPoint().y + parent.yScrollPosition);
int nClicks = e.getClickCount( );
// Widens the toggle target by half the toggle-to-icon gap on each side: 4 pixels, making the 9x9
// box a 17x17 square.
Rectangle bigToggleBox = new Rectangle(  toggleBox.x-toggleBoxIconDistance/2
                                       , toggleBox.y-toggleBoxIconDistance/2
                                       , toggleBox.width + toggleBoxIconDistance
                                       , toggleBox.height + toggleBoxIconDistance);

   // Toggling happens on the press alone; returning true tells the caller the event is used up.
   if (bigToggleBox.contains(p)
       && (e.getID( ) == MouseEvent.MOUSE_PRESSED))
      {
      // we have a click on the toggle box
      if (bOpen)
         parent.collapse(this);
      else
         parent.expand(this);

      return true;
      }

   // A double click on a directory's icon or text toggles it instead of changing the selection; it
   // needs a CLICKED event with at least two clicks.
   if (folderBox.contains(p))
      {
      // we have a click on this node
      if (   (nClicks >= 2)
             &&
             (e.getID( ) == MouseEvent.MOUSE_CLICKED)
             &&
             (nodeType != LEAF) )
       {
       if (bOpen)
         parent.collapse(this);
       else
         parent.expand(this);
       return true;
       }

    // Style "none" and style "leaf" on a non-leaf both consume the click without selecting; any
    // other value lets every node be selected.
    String selStyle = parent.getSelectionStyle();

    // now check selection style
    if ("none".equals(selStyle))
        return true;

    if ("leaf".equals(selStyle) && (nodeType != LEAF))
        return true;

    // Only when multi-select is enabled does Ctrl add to the selection instead of replacing it;
    // setAsCurrentNode still toggles an already selected node off.
    boolean setAsSingle = true;

    if (parent.isMultiSelectAllowed())
    {
        if (e.isControlDown())
            setAsSingle = false;
    }
	
	setAsCurrentNode(parent, setAsSingle);
	return true;
      }

   // false means the point is outside this node, so the caller can test other nodes.
   return false;
}
///////////////////////////////////////////////////////////////////////////////////
   public void repaint(TreeControl parent)
///////////////////////////////////////////////////////////////////////////////////
{
   // While the control is initializing, nothing is repainted; otherwise the offscreen buffer is
   // marked stale and only this row, shifted to screen coordinates by the scroll offsets, is
   // requested.
   if (parent.bInitializing)
      return;

   parent.bNeedUpdate = true;
   parent.repaint(repaintBox.x - parent.xScrollPosition,
                  repaintBox.y - parent.yScrollPosition,
                  repaintBox.width, repaintBox.height);
}
///////////////////////////////////////////////////////////////////////////////////
   public void selectDownSibling(TreeControl parent)
///////////////////////////////////////////////////////////////////////////////////
{
   // An open node with children moves down into its first child; an open empty folder goes on to
   // the next row, as a closed one does.
   if (bOpen && nodeSons.size( ) > 0)
      {
      selectSon(parent);
      return;
      }

   // The root has no father and no siblings, so moving down from a closed root does nothing.
   if (nodeType == ROOT)
      return;

   // A last child has no next sibling, so the search climbs to ancestors; otherwise the next
   // sibling is the next row.
   if (father.nodeSons.size( )-1 == nChild)
      selectOneLevelDown(parent, this);
   else
     {
     Tree t = (Tree)(father.nodeSons.elementAt(nChild+1));
     t.setAsCurrentNode(parent);
     }

}
///////////////////////////////////////////////////////////////////////////////////
   public void selectFather(TreeControl parent)
///////////////////////////////////////////////////////////////////////////////////
{
   // Only the root has no father, and then the selection stays.
   if (father != null)
      father.setAsCurrentNode(parent);
}
///////////////////////////////////////////////////////////////////////////////////
   private void selectOneLevelDown(TreeControl parent, Tree inNode)
///////////////////////////////////////////////////////////////////////////////////
{
   // Climbing stops at the root: when every ancestor is a last child there is no lower row and the
   // selection stays.
   if (inNode.nodeType == ROOT)
      return;

   // Example: the last leaf of a last directory climbs twice and selects the directory's parent's
   // next sibling, the first row below the whole subtree.
   if (inNode.father.nodeSons.size( )-1 == inNode.nChild)
      selectOneLevelDown(parent, inNode.father);
   else
     {
     Tree t = (Tree)(inNode.father.nodeSons.elementAt(inNode.nChild+1));
     t.setAsCurrentNode(parent);
     }
}
///////////////////////////////////////////////////////////////////////////////////
   public void selectSon(TreeControl parent)
///////////////////////////////////////////////////////////////////////////////////
{
   // An open folder with no children has no son to select, so the selection stays.
   if (nodeSons.size( ) == 0)
      return;

   Tree son = (Tree)(nodeSons.elementAt(0));
   son.setAsCurrentNode(parent);
}

///////////////////////////////////////////////////////////////////////////////////
   public void selectUpSibling(TreeControl parent)
///////////////////////////////////////////////////////////////////////////////////
{
   // The root has no siblings to move to.
   if (nodeType == ROOT)
      return;

   // A first child's row above is its father's row.
   if (nChild == 0)
      selectFather(parent);
   else
      {
      Tree t = (Tree)(father.nodeSons.elementAt(nChild-1));

      // Moving up from below an open sibling lands on the row directly above: its deepest last
      // visible descendant, or the sibling itself when it has no children.
      while (t.bOpen && t.nodeSons.size( ) > 0)
        t = (Tree)(t.nodeSons.elementAt(t.nodeSons.size( )-1));

      t.setAsCurrentNode(parent);
      }
}
///////////////////////////////////////////////////////////////////////////////////
   public void setAsCurrentNode(TreeControl parent)
///////////////////////////////////////////////////////////////////////////////////
{
   // A plain selection replaces whatever was selected before.
   setAsCurrentNode(parent, true);
}
///////////////////////////////////////////////////////////////////////////////////
   public void setAsCurrentNode(TreeControl parent, boolean setAsSingle)
///////////////////////////////////////////////////////////////////////////////////
{
   Tree     tempNode;

   // Set first so that even a deselect leaves this node current; setSelection and addToSelection
   // set it again, but removeFromSelection does not.
   parent.currentNode = this;

   int i=0;
   // A copy is needed because the selection is changed below, and rows that lose their highlight
   // must still be repainted.
   Vector   oldSelection = new Vector();

   //
   // Make a copy of the old selection.
   //
   for(i=0; i < parent.selection.size( ); i++)
	   oldSelection.addElement(parent.selection.elementAt(i));

   // deselect the node if it was selected, otherwise replace or extend the selection.
   if (parent.isSelected(this) && !parent.bInitializing)
	   parent.removeFromSelection(this);
   else
   if (setAsSingle)
	   parent.setSelection(this);
   else
	   parent.addToSelection(this);

   //
   // open upside
   //
   toggleUp(this);

   //
   // repaint the old selection.
   //
   for(i=0; i < oldSelection.size(); i++)
   {
	   tempNode = (Tree) oldSelection.elementAt(i);

	   // A node that has never been drawn has no repaintBox and is skipped.
	   if (tempNode.repaintBox != null)
		   tempNode.repaint(parent);
   }

   // This node's row is repainted last so its new selected or deselected state shows.
   if (repaintBox != null)
	  repaint(parent);
}
///////////////////////////////////////////////////////////////////////////////////
   private void toggleUp(Tree inNode)
///////////////////////////////////////////////////////////////////////////////////
{
   // Recursion reaches the top first, so every ancestor from the root down gets bOpen set
   // directly, with no animation.
   if (inNode.father != null)
      {
      toggleUp(inNode.father);
      inNode.father.bOpen = true;
      }

}
///////////////////////////////////////////////////////////////////////////////////
   public void setFather(Tree inNode)
///////////////////////////////////////////////////////////////////////////////////
{
   father = inNode;
}
///////////////////////////////////////////////////////////////////////////////////
   private String decodeNodeText(String input)
///////////////////////////////////////////////////////////////////////////////////
{
   // Decodes every &lt; and &gt; into < and >; a null input throws NullPointerException.
   int pos;

   // Each pass searches again from the start after a replacement; for example "a&lt;b&gt;" becomes
   // "a<b>".
   pos = input.indexOf(ENCODEDLT);

   while (pos > -1)
      {
      input = input.substring(0, pos)
              + LT
              + input.substring(pos + ENCODEDLT.length( ));

      pos = input.indexOf(ENCODEDLT);
      }

   pos = input.indexOf(ENCODEDGT);

   while (pos > -1)
      {
      input = input.substring(0, pos)
              + GT
              + input.substring(pos + ENCODEDGT.length( ));

      pos = input.indexOf(ENCODEDGT);
      }

   return input;
}
//==========================================================
	public void setData(String data)
//==========================================================
{
	this.data = data;
}
//==========================================================
	public String getData()
//==========================================================
{
	return data;
}
//==========================================================
	public String toString()
//==========================================================
{
	// Empty or null data falls back to a type label, with Object's own toString giving the
	// identity for directories and leaves; an unknown type with empty data returns the data
	// itself.
	if (data == null || data.length() == 0)
	{
		if (nodeType == ROOT)
			return "[ROOT]";
		else if (nodeType == DIRECTORY)
			return "[DIRECTORY: " + super.toString() + "]";
		else if (nodeType == LEAF)
			return "[LEAF: " + super.toString() + "]";
	}

	return data;
}

}
