/*
 * Checked error raised by Lexer; the no-argument form takes its message from Messages.
 */
package com.valvatia.clientside.xml;

public class LexerException extends Exception {
    public LexerException() {
		super(Messages.getString("LexerException.0")); //$NON-NLS-1$
	}
    public LexerException(String s) {
		super(s);
	}
}
