/*
 * Builds a Tree from tag markup by recursive descent over tokens from a Lexer, with one private
 * method per element kind, each consuming its own opening tag, attributes, children and closing
 * tag. The parser holds a two-token window: lookahead with its text, and farLookahead, whose text
 * is still what lexer.getText() returns, so a method can peek at the name after a '<' before
 * consuming it. Image lists are read into the ImageList before the root, and node constructors
 * turn image names into indices at once. The TreeControl receives the finished root and the
 * selected nodes, and supplies the default font and link window; parse() drives the whole read.
 */
package com.valvatia.clientside.xml;

import com.valvatia.clientside.tree.ImageList;
import com.valvatia.clientside.tree.TLink;
import com.valvatia.clientside.tree.Tree;
import com.valvatia.clientside.tree.TreeControl;

import java.awt.Font;
import java.io.BufferedReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Vector;

public class Parser
{
    // tag names
    public static final String TREETAG = "tree"; //$NON-NLS-1$
    public static final String IMAGELISTTAG = "imageList"; //$NON-NLS-1$
    /**
     * Used both as the element inside an image list and as the leaf attribute whose value names
     * that leaf's image.
     */
    public static final String IMAGETAG = "image"; //$NON-NLS-1$
    public static final String ROOTTAG = "root"; //$NON-NLS-1$
    public static final String FOLDERTAG = "folder"; //$NON-NLS-1$
    public static final String LEAFTAG = "leaf"; //$NON-NLS-1$

    public static final String TREESTYLETAG = "TreeStyle"; //$NON-NLS-1$
    public static final String NODESTYLETAG = "NodeStyle"; //$NON-NLS-1$
    public static final String TAGNAMETAG = "TagName"; //$NON-NLS-1$
    public static final String CAPTIONTAG = "Caption"; //$NON-NLS-1$
    public static final String DATATAG = "Data"; //$NON-NLS-1$
    public static final String IMAGESTAG = "Images"; //$NON-NLS-1$
    public static final String OPENEDNODEIMAGETAG = "OpenedNodeImage"; //$NON-NLS-1$
    public static final String CLOSEDNODEIMAGETAG = "ClosedNodeImage"; //$NON-NLS-1$
    public static final String LEAFNODEIMAGETAG = "LeafNodeImage"; //$NON-NLS-1$
    public static final String BEHAVIORSTAG = "Behaviors"; //$NON-NLS-1$
    public static final String BEHAVIORTAG = "Behavior"; //$NON-NLS-1$
    public static final String EVENTTAG = "Event"; //$NON-NLS-1$
    public static final String TRIGGERTAG = "Trigger"; //$NON-NLS-1$
    public static final String TARGETTAG = "Target"; //$NON-NLS-1$
    public static final String ITEMLISTTAG = "ItemList"; //$NON-NLS-1$
    public static final String ITEMTAG = "Item"; //$NON-NLS-1$

    // attribute names

    public static final String LISTTYPEATRIB = "ListType"; //$NON-NLS-1$

    /**
     * Read by root, folder, leaf and image; for nodes the value becomes the node's name, and for
     * images it is the key under which theList stores the file.
     */
    public static final String NAMEATTRIB = "name"; //$NON-NLS-1$
    public static final String FILEATTRIB = "file"; //$NON-NLS-1$

    // tree attributes
    public static final String OPENIMAGEATTRIB = "z_oImage"; //$NON-NLS-1$
    /**
     * Values of these image attributes are keys looked up in theList, not file paths; when lookup
     * gives -1 the open image falls back to index 0 and the closed image to 1.
     */
    public static final String CLOSEDIMAGEATTRIB = "z_cImage"; //$NON-NLS-1$

    /**
     * Expand and unexpand indices are passed to Tree exactly as looked up, with no fallback, so
     * they may be -1.
     */
    public static final String EXPANDIMAGEATTRIB = "z_eImage"; //$NON-NLS-1$
    public static final String UNEXPANDIMAGEATTRIB = "z_ueImage"; //$NON-NLS-1$

    /**
     * Serves as a folder or leaf attribute whose value becomes a TLink aimed at
     * control.displayWindowName, and also as the tag name of a child link element parsed by
     * link().
     */
    public static final String LINKATTRIB = "link"; //$NON-NLS-1$
    public static final String DATAATTRIB = "data"; //$NON-NLS-1$

    // defaults
    public static final String OPENIMAGESOURCE = "../oBook.gif"; //$NON-NLS-1$
    public static final String CLOSEDIMAGESOURCE = "../Images/ArrowHeadLeft.gif"; //$NON-NLS-1$
    public static final String LEAFIMAGESOURCE = "../Images/ArrowHeadLeft.gif"; //$NON-NLS-1$

    public static final String OPENEDNODEKEY = "OpenedNode"; //$NON-NLS-1$
    public static final String CLOSEDNODEKEY = "ClosedNode"; //$NON-NLS-1$
    public static final String LEAFNODEKEY = "LeafNode"; //$NON-NLS-1$

    public static final String DEFAULTACTIONTEXT = "alert('deafult action');"; //$NON-NLS-1$

    /**
     * Despite its name, this is read as an attribute of root, folder and leaf, and its value goes
     * through parseFont.
     */
    public static final String FONTTAG = "font"; //$NON-NLS-1$
    public static final String URLATTRIB = "url"; //$NON-NLS-1$
    public static final String TARGETATTRIB = "target"; //$NON-NLS-1$

    /**
     * Only folders read this; a folder starts open just when the value equals YES.
     */
    public static final String AUTOATTRIB = "auto"; //$NON-NLS-1$
    /**
     * Folders and leaves with this set to true, in any case, are added to the control's selection.
     */
    public static final String SELECTEDATTRIB = "selected"; //$NON-NLS-1$
    /**
     * Compared with equals, so "Yes" or "YES" leaves a folder closed.
     */
    final static String YES = "yes"; //$NON-NLS-1$

    /**
     * Source of tokens; it is created once in the constructor and only read forward.
     */
    Lexer lexer = null;
    /**
     * Symbol codes are the Lexer's: LT, GT, EQ, SLASH, NAME and ATTR_VALUE. The value -1 means no
     * token has been read yet.
     */
    short lookahead = -1;
    /**
     * Text of the lookahead token, copied from lexer.getText() before the lexer moves on to the
     * far token.
     */
    String lookaheadText = ""; //$NON-NLS-1$
    /**
     * Symbol of the token after lookahead; its text is not stored here but is whatever
     * lexer.getText() currently returns.
     */
    short farLookahead = -1;

    /**
     * Receives the root and the selected nodes, and supplies the default font and the window name
     * given to attribute links.
     */
    TreeControl control = null;
    /**
     * Filled by image list elements and then queried by the construct methods to turn image names
     * into indices.
     */
    ImageList theList = null;

    public Parser(BufferedReader input, TreeControl tc, ImageList list) throws LexerException, IOException
    {
        lexer = new Lexer(input);

        // Primes the window: the first token's text must be copied before the second getSymbol
        // call replaces the lexer's text.
        lookahead = lexer.getSymbol();
        lookaheadText = lexer.getText();

        farLookahead = lexer.getSymbol();

        control = tc;
        theList = list;
    }

    private void addImage(String imageName, String imageFile)
    {
        // Called once per image element, in document order, even when its name or file attribute
        // was absent and the argument is null.
        theList.add(imageName, imageFile);
    }

    private void advance() throws IOException, LexerException
    {
        // Shifts the window by one: the far token becomes current, its text is taken from the
        // lexer before getSymbol overwrites it, and a new far token is read.
        lookahead = farLookahead;
        lookaheadText = lexer.getText();
        farLookahead = lexer.getSymbol();
    }

    private Vector childElements() throws IOException, LexerException, ParserException
    {
        Vector childElements = new Vector();

        // Children are read until the next tag starts with '</', which is the parent's closing
        // tag; lookahead is '<' at each test and farLookahead is the token after it.
        while (farLookahead != Lexer.SLASH)
        {
            // lexer.getText() is the name after the '<', so the element kind is chosen before its
            // method consumes the '<' itself.
            if (lexer.getText().equals(FOLDERTAG))
            {
                childElements.addElement(folder());
            }
            else if (lexer.getText().equals(LEAFTAG))
            {
                childElements.addElement(leaf());
            }
            else if (lexer.getText().equals(LINKATTRIB))
            {
                // A nested link element adds a TLink to the child list alongside the Tree nodes.
                childElements.addElement(link());
            }
            else
            {
                // Any other element name stops the parse, reporting the current line and that
                // name.
                String pattern = Messages.getString("Parser.0"); //$NON-NLS-1$
				String msg = MessageFormat.format(pattern, new Long(lexer.getLineNumber()), lexer.getText());

                throw new ParserException(msg);
            }
        }

        return childElements;
    }

    private Tree constructFolder(String name, String oImageName, String cImageName, String eImageName, String ueImageName, boolean bOpen, Font font, Vector links)
    {
        short openImageIndex;
        short closeImageIndex;
        short expandImageIndex;
        short unexpandImageIndex;
        // Image names are resolved now, so the image list elements must already have been parsed.
        openImageIndex = theList.getIndex(oImageName);
        closeImageIndex = theList.getIndex(cImageName);
        expandImageIndex = theList.getIndex(eImageName);
        unexpandImageIndex = theList.getIndex(ueImageName);

        // For example, a z_oImage whose lookup gives -1 yields index 0, while one found in theList
        // keeps its own index.
        openImageIndex = (openImageIndex == -1) ? 0 : openImageIndex;
        closeImageIndex = (closeImageIndex == -1) ? 1 : closeImageIndex;

        return new Tree(Tree.DIRECTORY, bOpen, openImageIndex, closeImageIndex, expandImageIndex, unexpandImageIndex, name, links, font);
    }

    private Tree constructLeaf(String name, String imageName, String eImageName, String ueImageName, Vector links, Font font)
    {
        short imageIndex;
        short expandImageIndex;
        short unexpandImageIndex;
        imageIndex = theList.getIndex(imageName);
        expandImageIndex = theList.getIndex(eImageName);
        unexpandImageIndex = theList.getIndex(ueImageName);

        // A leaf falls back to index 2, and the same index is passed as both its open and closed
        // image.
        imageIndex = (imageIndex == -1) ? 2 : imageIndex;
        return new Tree(Tree.LEAF, false, imageIndex, imageIndex, expandImageIndex, unexpandImageIndex, name, links, font);
    }

    private Tree constructRoot(String name, String oImageName, String cImageName, String eImageName, String ueImageName, Font font)
    {
        short openImageIndex;
        short closeImageIndex;
        short expandImageIndex;
        short unexpandImageIndex;
        openImageIndex = theList.getIndex(oImageName);
        closeImageIndex = theList.getIndex(cImageName);
        expandImageIndex = theList.getIndex(eImageName);
        unexpandImageIndex = theList.getIndex(ueImageName);

        openImageIndex = (openImageIndex == -1) ? 0 : openImageIndex;
        closeImageIndex = (closeImageIndex == -1) ? 1 : closeImageIndex;

        // The root is always created open and with an empty link list, as root markup has no link
        // attribute.
        return new Tree(Tree.ROOT, true, openImageIndex, closeImageIndex, expandImageIndex, unexpandImageIndex, name, new Vector(), font);
    }

    /**
     * Parses <folder ...>children</folder>. There is no self-closing form: after the attributes,
     * '>' is required, and a '/' there makes match(Lexer.GT) throw.
     */
    private Tree folder() throws ParserException, LexerException, IOException
    {
        String sSelected = null;
        String link = null;
        String oImage = null;
        String font = null;
        String auto = null;
        String cImage = null;
        String eImage = null;
        String ueImage = null;
        String strFolderName = null;
        String dataString = null;

        Vector links = new Vector();
        match(Lexer.LT);
        valueMatch(Lexer.NAME, FOLDERTAG);
        boolean advanced = false;

        // Attributes are read until '>' or '/'; the value of each is the ATTR_VALUE token after
        // '=', taken from lookaheadText before match consumes it.
        while (lookahead != Lexer.GT && lookahead != Lexer.SLASH)
        {
            advanced = false;

            // The checks are separate ifs, not else-ifs, so after one attribute is consumed the
            // following checks test the next token, and several attributes can be read in one
            // pass; advanced records whether any was.
            if (lookaheadText.equals(NAMEATTRIB))
            {
                valueMatch(Lexer.NAME, NAMEATTRIB);
                match(Lexer.EQ);
                strFolderName = lookaheadText;
                match(Lexer.ATTR_VALUE);

                advanced = true;
            }

            if (lookaheadText.equals(SELECTEDATTRIB))
            {
                valueMatch(Lexer.NAME, SELECTEDATTRIB);
                match(Lexer.EQ);
                sSelected = lookaheadText;
                match(Lexer.ATTR_VALUE);

                advanced = true;
            }

            if (lookaheadText.equals(LINKATTRIB))
            {
                valueMatch(Lexer.NAME, LINKATTRIB);
                match(Lexer.EQ);
                link = lookaheadText;
                match(Lexer.ATTR_VALUE);

                advanced = true;
            }
            if (lookaheadText.equals(OPENIMAGEATTRIB))
            {
                valueMatch(Lexer.NAME, OPENIMAGEATTRIB);
                match(Lexer.EQ);
                oImage = lookaheadText;
                match(Lexer.ATTR_VALUE);

                advanced = true;
            }
            if (lookaheadText.equals(CLOSEDIMAGEATTRIB))
            {
                valueMatch(Lexer.NAME, CLOSEDIMAGEATTRIB);
                match(Lexer.EQ);
                cImage = lookaheadText;
                match(Lexer.ATTR_VALUE);

                advanced = true;
            }
            if (lookaheadText.equals(EXPANDIMAGEATTRIB))
            {
                valueMatch(Lexer.NAME, EXPANDIMAGEATTRIB);
                match(Lexer.EQ);
                eImage = lookaheadText;
                match(Lexer.ATTR_VALUE);

                advanced = true;
            }
            if (lookaheadText.equals(UNEXPANDIMAGEATTRIB))
            {
                valueMatch(Lexer.NAME, UNEXPANDIMAGEATTRIB);
                match(Lexer.EQ);
                ueImage = lookaheadText;
                match(Lexer.ATTR_VALUE);

                advanced = true;
            }
            if (lookaheadText.equals(AUTOATTRIB))
            {
                valueMatch(Lexer.NAME, AUTOATTRIB);
                match(Lexer.EQ);
                auto = lookaheadText;
                match(Lexer.ATTR_VALUE);

                advanced = true;
            }
            if (lookaheadText.equals(FONTTAG))
            {
                valueMatch(Lexer.NAME, FONTTAG);
                match(Lexer.EQ);
                font = lookaheadText;
                match(Lexer.ATTR_VALUE);

                advanced = true;
            }
            if (lookaheadText.equals(DATAATTRIB))
            {
                valueMatch(Lexer.NAME, DATAATTRIB);
                match(Lexer.EQ);
                dataString = lookaheadText;
                match(Lexer.ATTR_VALUE);

                advanced = true;
            }
            // No known attribute name matched. Skip the unknown attribute and retry.
            if (!advanced)
            {
                skipAttribute();
            }
        }

        // A link attribute becomes this folder's only TLink, which targets the control's display
        // window.
        if (link != null)
        {
            links.addElement(new TLink(link, control.displayWindowName));
        }

        match(Lexer.GT);

        Tree folder = null;

        // The font text is parsed here, so a malformed font throws before any child is read; with
        // no font attribute, the control's font is used.
        folder = constructFolder(strFolderName, oImage, cImage, eImage, ueImage, (auto != null) && auto.equals(YES), stringToFont(font), links);

        if (dataString != null)
        {
            folder.setData(dataString);
        }

        // Children are parsed only after the folder exists, so any selected ones are added to the
        // control before this folder is.
        folder.addNodeElements(childElements());

        match(Lexer.LT);
        match(Lexer.SLASH);
        valueMatch(Lexer.NAME, FOLDERTAG);
        match(Lexer.GT);

        // Selection happens after the closing tag, so a folder selected in markup is added only if
        // its whole subtree parsed.
        if ((sSelected != null) && sSelected.equalsIgnoreCase("true")) //$NON-NLS-1$
        {
            control.addToSelection(folder);
        }

        return folder;
    }

    private void iList() throws ParserException, LexerException, IOException
    {
        match(Lexer.LT);

        boolean advanced = false;

        String strImageFile = null;
        String strImageName = null;

        // Each call parses one image element, in either the form <image .../> or <image
        // ...></image>.
        valueMatch(Lexer.NAME, IMAGETAG);

        while (lookahead != Lexer.GT && lookahead != Lexer.SLASH)
        {
            advanced = false;

            if (lookaheadText.equals(NAMEATTRIB))
            {
                valueMatch(Lexer.NAME, NAMEATTRIB);
                match(Lexer.EQ);
                strImageName = lookaheadText;
                match(Lexer.ATTR_VALUE);

                advanced = true;
            }

            if (lookaheadText.equals(FILEATTRIB))
            {
                valueMatch(Lexer.NAME, FILEATTRIB);
                match(Lexer.EQ);
                strImageFile = lookaheadText;
                match(Lexer.ATTR_VALUE);

                advanced = true;
            }

            if (!advanced)
            {
                skipAttribute();
            }
        }

        addImage(strImageName, strImageFile);

        if (lookahead == Lexer.GT)
        {
            match(Lexer.GT);

            match(Lexer.LT);

            match(Lexer.SLASH);

            valueMatch(Lexer.NAME, IMAGETAG);

            match(Lexer.GT);
        }
        else
        {
            match(Lexer.SLASH);
            match(Lexer.GT);
        }

        // After the image, lookahead is '<'; if the token after it is not '/', another image
        // follows and this recurses, one level per image, until </imageList> is next.
        if (farLookahead != Lexer.SLASH)
        {
            iList();
        }
    }

    private void imageList() throws ParserException, LexerException, IOException
    {
        match(Lexer.LT);

        valueMatch(Lexer.NAME, IMAGELISTTAG);

        // Accepts both <imageList/> and <imageList>...</imageList>; an open list with no images
        // goes straight to its closing tag.
        if (lookahead == Lexer.SLASH)
        {
            match(Lexer.SLASH);
            match(Lexer.GT);
        }
        else
        {
            match(Lexer.GT);

            // The '<' is lookahead here, so a '/' in farLookahead means the list closes at once
            // and iList is not called.
            if (farLookahead != Lexer.SLASH)
            {
                iList();
            }

            match(Lexer.LT);

            match(Lexer.SLASH);

            valueMatch(Lexer.NAME, IMAGELISTTAG);

            match(Lexer.GT);
        }
    }

    private Tree leaf() throws ParserException, LexerException, IOException
    {
        Vector links = new Vector();
        Vector leafElements = null;
        String sSelected = null;
        String strLeafName = null;
        String link = null;
        String image = null;
        String eImage = null;
        String ueImage = null;
        String font = null;
        String dataString = null;

        match(Lexer.LT);
        valueMatch(Lexer.NAME, LEAFTAG);

        boolean advanced = false;

        while (lookahead != Lexer.GT && lookahead != Lexer.SLASH)
        {
            advanced = false;

            if (lookaheadText.equals(NAMEATTRIB))
            {
                valueMatch(Lexer.NAME, NAMEATTRIB);
                match(Lexer.EQ);
                strLeafName = lookaheadText;
                match(Lexer.ATTR_VALUE);

                advanced = true;
            }

            if (lookaheadText.equals(SELECTEDATTRIB))
            {
                valueMatch(Lexer.NAME, SELECTEDATTRIB);
                match(Lexer.EQ);
                sSelected = lookaheadText;
                match(Lexer.ATTR_VALUE);

                advanced = true;
            }

            if (lookaheadText.equals(LINKATTRIB))
            {
                valueMatch(Lexer.NAME, LINKATTRIB);
                match(Lexer.EQ);
                link = lookaheadText;
                match(Lexer.ATTR_VALUE);

                advanced = true;
            }

            if (lookaheadText.equals(IMAGETAG))
            {
                valueMatch(Lexer.NAME, IMAGETAG);
                match(Lexer.EQ);
                image = lookaheadText;
                match(Lexer.ATTR_VALUE);

                advanced = true;
            }

            if (lookaheadText.equals(EXPANDIMAGEATTRIB))
            {
                valueMatch(Lexer.NAME, EXPANDIMAGEATTRIB);
                match(Lexer.EQ);
                eImage = lookaheadText;
                match(Lexer.ATTR_VALUE);

                advanced = true;
            }
            if (lookaheadText.equals(UNEXPANDIMAGEATTRIB))
            {
                valueMatch(Lexer.NAME, UNEXPANDIMAGEATTRIB);
                match(Lexer.EQ);
                ueImage = lookaheadText;
                match(Lexer.ATTR_VALUE);

                advanced = true;
            }
            if (lookaheadText.equals(FONTTAG))
            {
                valueMatch(Lexer.NAME, FONTTAG);
                match(Lexer.EQ);
                font = lookaheadText;
                match(Lexer.ATTR_VALUE);

                advanced = true;
            }
            if (lookaheadText.equals(DATAATTRIB))
            {
                valueMatch(Lexer.NAME, DATAATTRIB);
                match(Lexer.EQ);
                dataString = lookaheadText;
                match(Lexer.ATTR_VALUE);

                advanced = true;
            }

            if (!advanced)
            {
                skipAttribute();
            }
        }

        // Unlike a folder, a leaf may be self-closing; the open form may hold child elements,
        // which childElements reads up to </leaf>.
        if (lookahead == Lexer.SLASH)
        {
            match(Lexer.SLASH);
            match(Lexer.GT);
        }
        else
        {
            match(Lexer.GT);
            leafElements = childElements();
            match(Lexer.LT);
            match(Lexer.SLASH);
            valueMatch(Lexer.NAME, LEAFTAG);
            match(Lexer.GT);
        }

        if (link != null)
        {
            links.addElement(new TLink(link, control.displayWindowName));
        }

        Tree leaf = constructLeaf(strLeafName, image, eImage, ueImage, links, stringToFont(font));

        if (dataString != null)
        {
            leaf.setData(dataString);
        }

        // As with a folder, selection comes only after the leaf's own closing tag has been
        // matched.
        if ((sSelected != null) && sSelected.equalsIgnoreCase("true")) //$NON-NLS-1$
        {
            control.addToSelection(leaf);
        }

        // Children are attached only when the open form held at least one, so a self-closing leaf
        // and an empty <leaf></leaf> end up the same.
        if (leafElements != null && leafElements.size() != 0)
        {
            leaf.addNodeElements(leafElements);
        }

        return leaf;
    }

    private TLink link() throws ParserException, LexerException, IOException
    {
        match(Lexer.LT);

        // The tag name is the same constant as the link attribute, and url and then target must
        // follow in this fixed order with no other attributes; anything else fails in valueMatch.
        valueMatch(Lexer.NAME, LINKATTRIB);
        valueMatch(Lexer.NAME, URLATTRIB);

        match(Lexer.EQ);
        String strUrl = lookaheadText;
        match(Lexer.ATTR_VALUE);
        valueMatch(Lexer.NAME, TARGETATTRIB);

        match(Lexer.EQ);
        String strTarget = lookaheadText;
        match(Lexer.ATTR_VALUE);

        TLink link = new TLink(strUrl, strTarget);

        // Closes either as <link .../> or as <link ...></link>.
        if (lookahead == Lexer.GT)
        {
            match(Lexer.GT);
            match(Lexer.LT);
            match(Lexer.SLASH);
            valueMatch(Lexer.NAME, LINKATTRIB);
            match(Lexer.GT);
        }
        else
        {
            match(Lexer.SLASH);
            match(Lexer.GT);
        }

        return link;
    }

    private void match(short token) throws ParserException, LexerException, IOException
    {
        // On a mismatch the message carries only the line number; on success the window moves on
        // by one token.
        if (token != lookahead)
        {
            String msg = MessageFormat.format(Messages.getString("Parser.1"), new Long(lexer.getLineNumber())); //$NON-NLS-1$

            throw new ParserException(msg);
        }

        advance();
    }

    /**
     * Any other error that the markup causes, such as a bad font or a node without a name, comes
     * out as a ParserException too.
     */
    public void parse() throws ParserException, LexerException, IOException
    {
        try
        {
            // tree() reads the document through </tree>; nothing checks what follows it.
            tree();
        }
        catch (RuntimeException e)
        {
            // toString keeps the runtime exception's class name in the message as well as its
            // text.
            throw new ParserException(e.toString());
        }
    }

    /**
     * Expects "name/style/size", for example "Dialog/bold/12", which gives Font("Dialog", BOLD,
     * 12). Only "bold" and "italic" are recognised, ignoring case, and anything else gives PLAIN.
     * A missing '/' makes indexOf return -1 and substring throw. A non-numeric size throws
     * NumberFormatException. parse() reports both as a ParserException.
     */
    public static Font parseFont(String font) throws ParserException
    {
        if (null == font)
        {
            throw new ParserException(Messages.getString("Parser.2")); //$NON-NLS-1$
        }

        int nStyleStart = -1;
        int nSizeStart = -1;

        // For "Dialog/bold/12" the first '/' is at 6, so the name is "Dialog"; the second search
        // starts at 7 and finds '/' at 11, giving style "bold" and size "12".
        String fontName = font.substring(0, nStyleStart = font.indexOf('/'));
        String fontStyle = font.substring(nStyleStart + 1, nSizeStart = font.indexOf('/', nStyleStart + 1));
        // Everything after the second '/' is the size, so "a/b/1/2" leaves "1/2", which fails to
        // parse.
        String fontSize = font.substring(nSizeStart + 1, font.length());

        int nStyle = -1;

        if (fontStyle.equalsIgnoreCase("bold")) //$NON-NLS-1$
        {
            nStyle = Font.BOLD;
        }
        else if (fontStyle.equalsIgnoreCase("italic")) //$NON-NLS-1$
        {
            nStyle = Font.ITALIC;
        }
        else
        {
            nStyle = Font.PLAIN;
        }

        return new Font(fontName, nStyle, new Integer(fontSize).intValue());
    }

    private void root() throws ParserException, LexerException, IOException
    {
        match(Lexer.LT);
        valueMatch(Lexer.NAME, ROOTTAG);
        boolean advanced = false;

        String strRootName = null;
        String oImage = null;
        String cImage = null;
        String eImage = null;
        String ueImage = null;
        String font = null;

        // The root accepts only name, image and font attributes; link, selected, auto and data are
        // passed over by skipAttribute.
        while (lookahead != Lexer.GT && lookahead != Lexer.SLASH)
        {
            advanced = false;

            if (lookaheadText.equals(NAMEATTRIB))
            {
                valueMatch(Lexer.NAME, NAMEATTRIB);
                match(Lexer.EQ);
                strRootName = lookaheadText;
                match(Lexer.ATTR_VALUE);

                advanced = true;
            }

            if (lookaheadText.equals(OPENIMAGEATTRIB))
            {
                valueMatch(Lexer.NAME, OPENIMAGEATTRIB);
                match(Lexer.EQ);
                oImage = lookaheadText;
                match(Lexer.ATTR_VALUE);

                advanced = true;
            }
            if (lookaheadText.equals(CLOSEDIMAGEATTRIB))
            {
                valueMatch(Lexer.NAME, CLOSEDIMAGEATTRIB);
                match(Lexer.EQ);
                cImage = lookaheadText;
                match(Lexer.ATTR_VALUE);

                advanced = true;
            }
            if (lookaheadText.equals(EXPANDIMAGEATTRIB))
            {
                valueMatch(Lexer.NAME, EXPANDIMAGEATTRIB);
                match(Lexer.EQ);
                eImage = lookaheadText;
                match(Lexer.ATTR_VALUE);

                advanced = true;
            }
            if (lookaheadText.equals(UNEXPANDIMAGEATTRIB))
            {
                valueMatch(Lexer.NAME, UNEXPANDIMAGEATTRIB);
                match(Lexer.EQ);
                ueImage = lookaheadText;
                match(Lexer.ATTR_VALUE);

                advanced = true;
            }
            if (lookaheadText.equals(FONTTAG))
            {
                valueMatch(Lexer.NAME, FONTTAG);
                match(Lexer.EQ);
                font = lookaheadText;
                match(Lexer.ATTR_VALUE);

                advanced = true;
            }

            if (!advanced)
            {
                skipAttribute();
            }
        }

        // A self-closing root is rejected here, since '/' ends the attribute loop and '>' is then
        // required.
        match(Lexer.GT);

        Tree root = constructRoot(strRootName, oImage, cImage, eImage, ueImage, stringToFont(font));

        root.addNodeElements(childElements());

        match(Lexer.LT);
        match(Lexer.SLASH);
        valueMatch(Lexer.NAME, ROOTTAG);
        match(Lexer.GT);

        // The root reaches the control only after its closing tag; if parsing fails earlier, nodes
        // may already be in the control's selection while no root is set.
        control.setRoot(root);
    }

    /**
     * Passes over a token in a tag that is no known attribute name, with the '=' and value that
     * follow it, so a value is never tested as an attribute name. The end of the input inside a
     * tag throws, as the tag is never closed.
     */
    private void skipAttribute() throws ParserException, LexerException, IOException
    {
        // At a NULL token, matching '>' always fails, so an unfinished tag throws rather than
        // being skipped on.
        if (lookahead == Lexer.NULL)
        {
            match(Lexer.GT);
        }

        advance();

        // For example, color="red" advances past color, then '=' and "red", and stops at the next
        // name, '>' or '/'.
        while (lookahead == Lexer.EQ || lookahead == Lexer.ATTR_VALUE)
        {
            advance();
        }
    }

    private Font stringToFont(String font) throws ParserException
    {
        if (null == font)
        {
            // An absent font attribute takes the control's current font instead of being parsed.
            return control.getFont();
        }

        return Parser.parseFont(font);
    }

    private void tree() throws ParserException, LexerException, IOException
    {
        match(Lexer.LT);

        valueMatch(Lexer.NAME, TREETAG);

        match(Lexer.GT);

        boolean bMoreElements = true;

        while (bMoreElements)
        {
            // Zero or more image lists may come first; lexer.getText() names the element after the
            // next '<', and the first other name ends the loop.
            if (lexer.getText().equals(IMAGELISTTAG))
            {
                imageList();
            }
            else
            {
                bMoreElements = false;
            }
        }

        // Exactly one root must follow, then </tree>; an image list placed after the root is not
        // accepted.
        root();

        match(Lexer.LT);
        match(Lexer.SLASH);
        valueMatch(Lexer.NAME, TREETAG);
        match(Lexer.GT);
    }

    private void valueMatch(short token, String value) throws ParserException, LexerException, IOException
    {
        if (token != lookahead)
        {
            String msg = MessageFormat.format(Messages.getString("Parser.1"), new Long(lexer.getLineNumber())); //$NON-NLS-1$

            throw new ParserException(msg);
        }

        // The name comparison is case-sensitive, so <Folder> is rejected where folder is expected.
        if (!value.equals(lookaheadText))
        {
            String msg = MessageFormat.format(Messages.getString("Parser.3"), new Object[] { //$NON-NLS-1$
                        lookaheadText, new Long(lexer.getLineNumber()) });

            throw new ParserException(msg);
        }

        advance();
    }
}
