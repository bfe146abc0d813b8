/*
 * Runs source text through the generated lexer and compares a flat rendering of its tokens with
 * expected strings. lex maps each token type back to its constant name by reflection over
 * SourcecodeLexerTokenTypes, so expectations read as names. Each test covers one token family, and
 * the last one also checks the line each token starts on.
 */
package ist.palcom.st.ast;

import static org.junit.Assert.assertEquals;

import antlr.Token;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import org.junit.Test;

/** The token contract of the generated lexer, one test per token family. */
public class SourcecodeLexerTest {
	/** "Name text" per token, blank-separated; with lines, "line:Name text". */
	private static String lex(String source, boolean lines) throws Exception {
		SourcecodeLexer lexer = new SourcecodeLexer(new ByteArrayInputStream(source.getBytes("UTF-8")));
		StringBuilder s = new StringBuilder();
		// Reads until the EOF token, which is not itself rendered.
		for (Token t = lexer.nextToken(); t.getType() != Token.EOF_TYPE; t = lexer.nextToken()) {
			// Every public constant is compared with the type; a type with no matching constant
			// adds nothing, and two constants sharing a value would both be appended.
			for (Field f : SourcecodeLexerTokenTypes.class.getFields())
				if (f.getInt(null) == t.getType())
					s.append(s.length() > 0 ? " " : "").append(lines ? t.getLine() + ":" : "").append(f.getName()).append(" ").append(t.getText());
		}
		return s.toString();
	}

	@Test
	public void identifiersAndKeywords() throws Exception {
		// "at:x" splits into Keyword and Identifier, but a bare "at:put:" is one KeywordSelector;
		// "primitive" has its own type while "constructor" outside an annotation stays an
		// Identifier.
		assertEquals("Identifier foo Identifier @raw Identifier ns$Name Keyword at: Identifier x KeywordSelector at:put: "
				+ "Identifier y Assign := Primitive primitive Identifier constructor",
				lex("foo @raw ns$Name at:x at:put: y:=primitive constructor", false));
	}

	@Test
	public void literals() throws Exception {
		// "3." yields Integer then PeriodWS rather than a Real, "-2" splits into Minus and
		// Integer, and the doubled quote stays inside the String text.
		assertEquals("Integer 42 Integer 16rFF Real 3.25 Integer 3 PeriodWS . String 'it''s' Character $a Minus - Integer 2",
				lex("42 16rFF 3.25 3. 'it''s' $a -2", false));
	}

	@Test
	public void brackets() throws Exception {
		assertEquals("NewBlock [ EndBlock ] NewTerm ( EndTerm ) NewPrim { EndPrim } NewLiteralArray #( "
				+ "NewLiteralHashMap #{ Hash # Exit ^ Colon : PeriodWS .",
				lex("[](){}#( #{#^:.", false));
	}

	@Test
	public void operators() throws Exception {
		// The comment after ">" vanishes, five dashes form a Separator, and "->" outside an
		// annotation is an OperatorSequence.
		assertEquals("Or | Minus - Equal = Comma , SingleOperator + OperatorSequence >= Separator ----- "
				+ "OperatorSequence -> Identifier a SingleOperator > Identifier b",
				lex("| - = , + >= ----- -> a >\"comment\" b", false));
	}

	@Test
	public void commentsAndAnnotations() throws Exception {
		// A comment opening with < becomes annotation tokens, in which "->" is Arrow and
		// "constructor" is Constructor; one opening with * is Documentation; plain, empty and
		// lone-star comments yield nothing.
		assertEquals("AnnotationStart \"< Identifier Integer Arrow -> Identifier Integer AnnotationEnd >\" "
				+ "AnnotationStart \"< Constructor constructor AnnotationEnd >\" Documentation \"* doc *\" Identifier x",
				lex("\"< Integer -> Integer >\" \"<constructor>\" \"* doc *\" \"comment\" \"\" \"*\" x", false));
	}

	@Test
	public void lineBreaksEverywhere() throws Exception {
		assertEquals("1:Identifier a 3:String 'b\nc' 5:Documentation \"*\n*\" 7:Character $\n 8:Identifier z",
				lex("a\n\"x\ny\"'b\nc'\n\"*\n*\"\n$\nz", true));
	}
}
