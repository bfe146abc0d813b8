package ist.palcom.services.location.compass.tokenizer;

import java.util.StringTokenizer;

/**
 * Splits a compass sentence ("heading pitch roll") at whitespace.
 */
public class Tokenizer extends StringTokenizer
{
	public Tokenizer(String str)
	{
		super(str);
	}

	/**
	 * The next token; throws NoSuchElementException when none is left.
	 */
	public String next()
	{
		return nextToken();
	}
}
