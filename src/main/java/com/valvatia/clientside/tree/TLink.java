/*
 * Pairs a URL with a target name; the no-argument form leaves both null.
 */
package com.valvatia.clientside.tree;

public class TLink {

	public TLink () {
	}

	public TLink ( String url, String target) {
		this.url = url;
		this.target = target;
	}

	String url = null;
	String target = null;
}
