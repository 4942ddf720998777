/*
 * Hosts a TreeControl in an applet page and connects it to the page's parameters, script and
 * server. init reads applet parameters into the control's fields, the image list, colors, font and
 * row height, animation timing and target window, then lays the control out with two initially
 * hidden scrollbars. Tree content arrives as XML, either through setTreeXML or as a server reply
 * in setTreeFromTrigger, and is loaded into tc. navigateURL first pushes the selected values into
 * the page by script, then runs a script command, stops for setdata^, or opens the URL in a
 * window. imageUpdate turns image loading progress into repaints of tc.
 */
package com.valvatia.clientside.tree;

import com.valvatia.clientside.xml.Element;
import com.valvatia.clientside.xml.InfoPipe;
import com.valvatia.clientside.xml.Parser;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Scrollbar;
import java.awt.image.ImageObserver;
import java.net.MalformedURLException;
import java.net.URL;

import netscape.javascript.JSObject;

public class BowTree extends Applet {
	
	class COMClassObject {}

	public String getAppletInfo() {
		return "Test1" + "\n\n" +
					 "Insert the type's description here." + "\n" +
					 "Creation date: (5/11/00 12:08:55 PM)" + "\n" +
					 "@author: "   + "\n" +
					 "XYZ" + "\n";
	}

	public boolean imageUpdate( Image img, int infoflags, int x, int y, int width, int height) {
		// Because + binds tighter than &, the sum of the two distinct flag bits acts as a mask, so
		// either size flag matches; the reference comparison limits the size update to the
		// background image.
		if ( (infoflags & ImageObserver.WIDTH + ImageObserver.HEIGHT) != 0 && img == imgBackground)
			{
 			tc.setBackgroundImage( imgBackground, new Dimension( width, height));
    			tc.bNeedUpdate = true;
	    		tc.repaint();
	    		}

  		// Loading counts as finished once a full frame, the whole image or an error has been
  		// reported.
  		boolean done = ( (infoflags & ImageObserver.FRAMEBITS + ImageObserver.ALLBITS + ImageObserver.ERROR) != 0);

  		// Finished loads force a full redraw, while partial progress asks for a repaint within 100
  		// ms so that frequent calls can merge.
  		if ( done)
    			{
    			tc.bNeedUpdate = true;
    			tc.repaint();
    			}
  		else
    			tc.repaint( 100);
  		// tell the caller whether we are through loading the image
  		return !done;
		}


public void init() 
{
	super.init();
	// Names are registered in a fixed order, so these five get indices 0 to 4; ImageList.reset
	// later truncates back to exactly these entries.
	imageList = new ImageList (this);
	imageList.add( "__oImage",
				getParameter("openFolderIconFile"));
	imageList.add( "__cImage",
				getParameter("closeFolderIconFile"));
	imageList.add( "__leaf",
				getParameter("leafIconFile"));
	imageList.add( "__eImage",
				   getParameter("expandNodeIconFile"));
	imageList.add( "__ueImage",
				   getParameter("unexpandNodeIconFile"));
	
	// The control takes the image list, so the list must exist first.
	tc = new TreeControl( imageList, this);

	// Color scheme
	initializeColorScheme(tc);
	// Must run after initializeColorScheme, because without a backgroundImageFile the fallback
	// image is filled with tc.bkgColor.
	initializeBackgroundImage();
	initializeDisplayDest(tc);
	initializeScrollingParams(tc);
	initializeRegistrationKey(tc);
	
	// A failure here is ignored and leaves the control's previous background.
	try {
		 tc.setBackground( tc.bkgColor);
		} 
		catch ( Exception ex) 
			{
			} 
	
	setLayout( new BorderLayout());
	// The scrollbars start hidden, and their listeners copy each new position into tc before
	// repainting it.
	vBar.setVisible(false);
	hBar.setVisible(false);

	add( "East", vBar);
	add( "South", hBar);
	vBar.addAdjustmentListener( new VBarListener( tc));
	hBar.addAdjustmentListener( new HBarListener( tc));
	add( "Center", tc);
	}
	// end of init()

private void initializeBackgroundImage() {
	// The file name is resolved against the applet's code base.
	String fileName = getParameter( "backgroundImageFile");
	if ( fileName != null) 
		{
		try 
			{
			imgBackground = getImage( getCodeBase(), fileName);
			} 
		catch ( Exception ex) 
		    {
			}
		// an image that can't be resolved leaves only the background color
		if ( imgBackground == null)
			return;
			int width = imgBackground.getWidth( this);
			int height = imgBackground.getHeight( this);
			// A size of -1 means it is not known yet; imageUpdate then supplies it when the image
			// reports WIDTH and HEIGHT.
			if ( width != -1 && height != -1) 
				{
    		tc.setBackgroundImage( imgBackground, new Dimension( width, height));
    		}
			} 
	else 
	  {
	  // Without a background file, a 200 by 200 image filled with the background color is used
	  // instead.
	  imgBackground = createImage( 200, 200);
	  Graphics g = imgBackground.getGraphics();
	  Color old = getForeground();
	  g.setColor( tc.bkgColor);
	  g.fillRect( 0, 0, 200, 200);
	  g.setColor( old);
	  g.dispose();
	  tc.setBackgroundImage( imgBackground, new Dimension( 200, 200));
	  }
	}
	// end of initializeBackgroundImage


private void initializeColorScheme( TreeControl control) 
	{
	String red = getParameter( "bkgColorR");
	String green = getParameter( "bkgColorG");
	String blue = getParameter( "bkgColorB");
	
	// A color changes only when all three components are given and valid; a non-number or a value
	// outside 0 to 255 throws inside the try and keeps the earlier color, and the three color
	// blocks below follow the same rule.
	if ( red != null && green != null && blue != null) 
		{
	  try 
	  		{
      control.bkgColor = new Color( Integer.parseInt( red),
                                    Integer.parseInt( green),
                                    Integer.parseInt( blue));
      } 
    catch ( Exception ex) 
    		{}
  	}
  red = getParameter( "selectionColorR");
	green = getParameter( "selectionColorG");
	blue = getParameter( "selectionColorB");
	// boundInput names the page input that navigateURL passes to setTreeInput.
	boundInput = getParameter( "boundInput");
	selectedValue = getParameter( "selectedValue");
	if ( red != null && green != null && blue != null) 
			{
	    try 
	    	{
     	control.selectionColor = new Color( Integer.parseInt( red),
                                          Integer.parseInt( green),
                                          Integer.parseInt( blue));
			}
	  	catch ( Exception ex) 
	    	{
			}
	  }
	  
	red = getParameter( "selectedTextColorR");
	green = getParameter( "selectedTextColorG");
	blue = getParameter( "selectedTextColorB");
	if ( red != null && green != null && blue != null) 
	  	{
	    try 
	    	{
     	control.selectedTextColor =
      			new Color( Integer.parseInt( red),
         		Integer.parseInt( green),
              Integer.parseInt( blue));
     } 
    catch ( Exception ex) 
    	{
			}
	} 

	red = getParameter( "textColorR");
	green = getParameter( "textColorG");
	blue = getParameter( "textColorB");
	if ( red != null && green != null && blue != null) 
	  	{
	    try 
	    	{
     	control.textColor =
       			new Color( Integer.parseInt( red),
                        Integer.parseInt( green),
                        Integer.parseInt( blue));
     	}
   catch ( Exception ex) 
   	{
		}
	} 

String defaultFont = getParameter( "defaultFont");
if ( defaultFont != null) 
	{
  try 
  	{
    Font font = Parser.parseFont( defaultFont);
    control.setFont( font);
    // Row height is the font size plus 2, but never less than 18: a 12-point font gives 18, a
    // 20-point font gives 22.
    control.yStep = font.getSize() + 2 > 18 ? font.getSize() + 2 : 18;
    } 
  catch ( Exception ex) 
  	{
	  }
 	}
  
String lineHeight = getParameter( "lineHeightPercent");
if ( lineHeight != null) 
	{
  try 
  	{
    int height = Integer.parseInt( lineHeight);
    // Only percentages from 80 to 999 apply, with integer division: yStep 18 at 125 percent
    // becomes 22.
    if ( height >= 80 && height < 1000)
      control.yStep = ( control.yStep * height)/100;
    }
  catch ( Exception ex) 
  	{
	  }
 	}
	}
// end of initializeColorSheme

private void initializeDisplayDest( TreeControl control) 
	{
	String target = getParameter( "documentWindowName");
	// Without the parameter the control keeps its own default window name.
	if ( target != null)
  	control.displayWindowName = target;
	}

private void initializeRegistrationKey( TreeControl control) 
	{
	// Both values are copied as given and are null when the parameter is absent.
	control.registrationKey = getParameter( "registrationKey");
	control.userName = getParameter( "registrationName");
	}

private void initializeScrollingParams( TreeControl control) 
	{
	String frameDelay = getParameter( "frameDelay");
	if ( frameDelay != null) 
		{
  	try {
    	int delay = Integer.parseInt( frameDelay);
    	// A negative delay is ignored.
    	if ( delay >= 0)
      	control.nFrameDelay = delay;
    	} 
  	catch ( Exception ex) 
  		{
  		}
			}

	String slideStep = getParameter( "slideStep");
	if ( slideStep != null) 
		{
  	try 
  		{
    	int step = Integer.parseInt( slideStep);
    	// Only steps from 1 to 16 pixels are accepted; the animation threads divide by this value.
    	if ( step > 0 && step < 17)
      	control.nSlideStep = step;
    	} 
  	catch ( Exception ex) 
  		{
	  	}
		}

	String useAnimation = getParameter( "useAnimation");
	if ( useAnimation != null) 
		{
  	// Boolean.valueOf gives true only for "true" in any letter case, so any other text turns
  	// animation off.
  	control.bDoAnimation = Boolean.valueOf( useAnimation).booleanValue();
		}
	}


protected void navigateURL(String url, String target) {
	URL urlOpen = null;
	
	// The selection goes to the page before every kind of navigation, including setdata^, with
	// null sent as an empty string.
	String value = tc.getSelectedValues();
	if ( value == null) {
		value = "";
	}
	// escape for use inside a single-quoted script string
	value = value.replace( "\\", "\\\\");
	// Backslashes are doubled first, so the \x27 escapes added here are not doubled afterwards; a
	// value such as O'Neil reaches the script as O\x27Neil.
	value = replacePattern( value, "'", "\\x27");
	JSObject.getWindow( this).eval( "setTreeInput('" + escapeScriptString( boundInput) + "','" + value + "')");
	// For a javascript: link, the text after the prefix is run in the page window.
	if ( url.startsWith( ECMACOMMAND)) {
		JSObject owin = JSObject.getWindow( this);
		String code = url.substring( ECMACOMMAND.length());
		// HTML entities for quotes are turned back into quote characters, and the token
		// TREE_INPUT_NAME is replaced by the escaped bound input name.
		code = replacePattern( code, "&apos;", "'");
		code = replacePattern( code, "&quot;", "\"");
		code = replacePattern( code, "TREE_INPUT_NAME", escapeScriptString( boundInput));
		owin.eval( code);
		return;
	}
	
	else if ( url.startsWith( COMMAND_SETDATA))
		{
		// A setdata^ link does nothing beyond the setTreeInput call above.
		return;
		}
	else {
		try {
			// An absolute URL is tried first, then one relative to the code base; if both are
			// malformed, the error is printed and nothing opens.
			urlOpen = new URL(url);
		} catch( MalformedURLException me) {
			try {
				urlOpen = new URL( getCodeBase(), url);
			}
			catch ( MalformedURLException me1) {
				System.err.println ( "Bad url: " + url);
			}
		}
		if ( urlOpen != null) {
			getAppletContext().showDocument( urlOpen, target);
		}
	}	
}


public void paint( Graphics g) 
	{
	super.paint( g);
	}

public void setTreeXML( String sXML) 
	{
	try 
		{
  	// The same XML feeds the control and a separate Element kept for getElementNode; any exception
  	// ends the method silently, and when the control's parse fails, m_element keeps its earlier
  	// value.
  	tc.initializeFromString( sXML);
  	m_element = new Element();
  	m_element.parseString( sXML, 0);
  	tc.setBackground( tc.bkgColor);
  	}
	catch ( Exception ex) 
		{
  	}
	}

public Element getElementNode() 
	{
	return m_element;
	}

public void setTreeFromTrigger( String modelHandle, String modelTrigger, String data)
	{
	win = JSObject.getWindow(this); 	
	// The pipe is set to send a cookie, which is read from the page below.
	InfoPipe ip = new InfoPipe( modelHandle);
	ip.setUseCookie( true);
	// We need to get the cookie from the page and pass it along with the request
	
	URL base = getDocumentBase();
	String sHost = base.getHost();
	// The server address is rebuilt from the document base as protocol, host and port.
	sHost = base.getProtocol() + "://" + sHost;
	sHost = sHost + ":" + String.valueOf( base.getPort());
	String cookie = null;
	try {
		// If the script call fails, the request goes without a cookie.
		cookie = (String)win.eval( "document.cookie");
		} 
		catch ( Exception ex) {
		}
	String results = ip.connect( sHost, "POST", cookie, data, modelHandle, modelTrigger);
	// With no reply the current tree stays as it is.
	if ( results == null)
		{
		System.err.println ( "No answer from " + sHost);
		return;
		}
	try 
		{
		tc.initializeFromString( results);
		tc.setBackground( tc.bkgColor);
	 	}
	catch ( Exception ex) 
		{
		}
	}

private String escapeScriptString( String s)
	{
	// Null passes through unchanged; backslashes are doubled before the quote escapes are added so
	// those escapes stay intact.
	if ( s == null)
		return s;
	s = s.replace( "\\", "\\\\");
	s = replacePattern( s, "'", "\\x27");
	s = replacePattern( s, "\"", "\\x22");
	return s;
	}

private String replacePattern( String src, String pat, String repl)
	{
	int indexOf = 0;
	int patlen = pat.length();
	String head, tail;
	// Each pass replaces the first remaining match and searches the rebuilt string again: "a'b'c"
	// with ' replaced by \x27 takes two passes.
	while ( ( indexOf = src.indexOf( pat)) >= 0)
		{
		head = src.substring( 0, indexOf);
		tail = src.substring( indexOf + patlen);
		src = head + repl + tail;
		}
	return src;
	}


/**
 * Set by setTreeXML and returned by getElementNode.
 */
Element m_element          = null;
JSObject win			   = null;

ImageList imageList        = null;
/**
 * Compared by reference in imageUpdate to recognise background loading events.
 */
Image imgBackground        = null;
TreeControl tc             = null;
Scrollbar vBar             = new Scrollbar( Scrollbar.VERTICAL);
Scrollbar hBar             = new Scrollbar( Scrollbar.HORIZONTAL);
String boundInput		   = "";
String selectedValue	   = "";
/**
 * URLs with this prefix are run as script by navigateURL.
 */
static final String ECMACOMMAND = "javascript:";
static final String EVENTCOMMAND = "eventhandler:";

/**
 * URLs with this prefix only push the selection to the page in navigateURL.
 */
public static final String COMMAND_SETDATA = "setdata^";
public static final String COMMAND_HANDLEEVENT = "handleevent^";
public static final String COMMAND_DELIM = "|";

}
