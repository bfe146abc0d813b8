/*
 * Configures StreamTokenizer for the assembler's syntax and adds typed readers that either return
 * the expected token or throw with the current token and line in the message. Line breaks are
 * reported as tokens, so callers decide whether they are required (matchEOLs) or merely skipped
 * (consumeEOLs). Failing readers leave the offending token consumed; only matches and consumeEOLs
 * push back what they do not use.
 */
package ist.palcom.assembler;

import java.io.Reader;
import java.io.StreamTokenizer;

public class Tokenizer extends StreamTokenizer
{
	public Tokenizer(Reader reader)
	{
		super(reader);
		this.eolIsSignificant(true);
		this.slashSlashComments(true);
		this.slashStarComments(true);
		this.parseNumbers();
		// ordinaryChar removes '.' from number parsing, and the later '*' to '/' range makes it a
		// word character, so directives such as .method read as single words.
		this.ordinaryChar('.');
		// With '#' and '&' as word characters, symbols and reals read as words, and the ':' to '@'
		// range lets 'label:' and ':=' read as words too.
		this.wordChars('#', '&');
		this.wordChars('*', '/');
		this.wordChars(':', '@');
		this.wordChars('_', '_');
		this.wordChars('|', '|');
		this.wordChars('~', '~');
		this.ordinaryChar('{'); // Special handling of left brace
		this.ordinaryChar('}'); // Special handling of right brace
		// This runs after the ':' to '@' range, so ';' ends up as a comment start rather than a
		// word character.
		this.commentChar(';');
	}

	public int getNumber() throws Exception
	{
		if (nextToken() != StreamTokenizer.TT_NUMBER)
			throw new Exception(
				"Parser error: Expecting number, got " + this);
		return (int)nval;
	}

	public byte getByte() throws Exception
	{
		int number = getNumber();
		// Values above 255 are rejected, but 128 to 255 wrap when cast, so 200 is stored as -56.
		if (number < 0 || number > 255)
			throw new Exception(
				"Parser error: Expecting number between 0 and 255 "
					+ "(both included), got "
					+ this);
		return (byte)number;
	}

	public String getStringOrNull() throws java.io.IOException
	{
		// The token is consumed even when null is returned, so callers push it back if they still
		// need it.
		if (nextToken() != StreamTokenizer.TT_WORD)
			return null;
		return sval;
	}

	public String getString() throws Exception
	{
		String str = getStringOrNull();
		if (str == null)
			throw new Exception("Parser error: Expecting token, got " + this);
		return str;
	}

	public String getSymbol() throws Exception
	{
		String str = getStringOrNull();
		if (str != null && str.startsWith("#"))
		{
			// #foo yields foo, while a lone # must be followed by quoted text, whose contents
			// become the symbol.
			if (str.length() > 1)
				return str.substring(1);
			if (nextToken() != '"')
				throw new Exception("Parser error: Expecting quoted symbol, got " + this);
			return sval;
		}
		throw new Exception("Parser error: Expecting symbol, got " + this);
	}

	public double getReal() throws Exception
	{
		String str = getStringOrNull();
		if (str != null && str.startsWith("&"))
			return Double.parseDouble(str.substring(1));
		throw new Exception("Parser error: Expected double, got " + this);
	}

	public void matchString(String str) throws Exception
	{
		if (!str.equals(getStringOrNull()))
			throw new Exception(
				"Parser error: Expecting '"
					+ str
					+ "', got "
					+ this);
	}

	/**
	 * Unlike matchString, a mismatch here pushes the token back, so this test does not consume the
	 * token when it fails.
	 */
	public boolean matches(String str) throws java.io.IOException
	{
		if (!str.equals(getStringOrNull()))
		{
			pushBack();
			return false;
		}
		return true;
	}

	public void matchEOLs() throws Exception
	{
		// Requires at least one line break and then swallows any further ones.
		if (nextToken() != StreamTokenizer.TT_EOL)
			throw new Exception("Parser error: Expecting end of line, got " + this);
		consumeEOLs();
	}

	public void consumeEOLs() throws java.io.IOException
	{
		while (nextToken() == StreamTokenizer.TT_EOL)
			;
		// The first token that is not a line break is pushed back so the next read sees it.
		pushBack();
	}
}
