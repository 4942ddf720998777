/*
 * Splits a character reader of XML-like markup into tokens, one per getSymbol call, each returned
 * as one of the short constants below. For NAME and ATTR_VALUE the matched text is then fetched
 * with getText. The reader must support mark/reset.
 */
package com.valvatia.clientside.xml;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.text.MessageFormat;

public class Lexer {
    public final static short EOF = 0;
    public final static short LT = 1;
    public final static short GT = 2;
    public final static short EQ = 3;
    public final static short SLASH = 4;
    public final static short NAME = 5;
    public static final short ATTR_VALUE = 6;
    public static final short NULL = 7;
    BufferedReader inputStream = null;
    /**
     * Text of the most recent NAME or ATTR_VALUE; any other token leaves it unchanged.
     */
    String yytext = "";
    long yyline = 0;

    public Lexer(BufferedReader input) throws LexerException {
        this.inputStream = input;
        // Mark support is needed because getSymbol reads one character past a name and resets back
        // to it.
        if (!this.inputStream.markSupported())
            throw new LexerException(Messages.getString("Lexer.0")); //$NON-NLS-1$
    }

    public long getLineNumber() {
        return yyline;
    }

    public short getSymbol() throws IOException, LexerException {
        try {
            int c;
            for (;;) {
                c = inputStream.read();
                // Skips spaces, tabs and carriage returns, and counts each newline in yyline. End
                // of input (-1) leaves the loop like any other character and later yields NULL.
                if (c != ' ' && c != '\t' && c != '\r') {
                    if (c == '\n') {
                        yyline++;
                    } else
                        break;
                }
            }
            if (c == '<')
                return LT;
            else if (c == '>')
                return GT;
            else if (c == '=')
                return EQ;
            else if (c == '/')
                return SLASH;
            else if (isLetter(c) || c == '_' || c == ':') {
                StringBuffer szText = new StringBuffer();
                for (;;) {
                    szText.append((char) c);
                    // The character that ends a name, such as '=' in id=, is reset here so the
                    // next call returns it as its own token.
                    inputStream.mark(2);
                    c = inputStream.read();

                    if (!isNameChar(c)) {
                        inputStream.reset();
                        break;
                    }

                }
                yytext = szText.toString();
                return NAME;
            } else if (c == '"') {
                StringBuffer szText = new StringBuffer();
                c = inputStream.read();
                // There is no escape handling, so "7" gives text 7 with the quotes dropped.
                while (c != '"') {
                    // unterminated value: end of input reached
                    if (c == -1)
                        return NULL;
                    szText.append((char) c);
                    c = inputStream.read();
                }
                yytext = szText.toString();
                return ATTR_VALUE;
            } else if (c == -1)
                return NULL;
            else {
                // Any other character, such as a leading digit or '?', is reported using the
                // Lexer.1 message filled in with that character.
                String msg =
                    MessageFormat.format(
                        Messages.getString("Lexer.1"), //$NON-NLS-1$
                        new Object[] { new Character((char) c)});
                throw new LexerException(msg);
            }

        } catch (EOFException e) {
            return EOF;
        }
    }

    public String getText() {
        return yytext;
    }

    private boolean isLetter(int c) {
        return (((c >= 'A') && (c <= 'Z'))
            || ((c >= 'a') && (c <= 'z')));
    }
    private boolean isNameChar(int c) {
        return (isLetter(c) || (!(c < '0' || c > '9'))
            || c == '.'
            || c == '-'
            || c == '_'
            || c == ':');
    }
}
