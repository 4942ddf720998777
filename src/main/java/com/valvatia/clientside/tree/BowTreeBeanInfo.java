/*
 * Declares an empty class alongside the applet.
 */
package com.valvatia.clientside.tree;

public class BowTreeBeanInfo
{
}
