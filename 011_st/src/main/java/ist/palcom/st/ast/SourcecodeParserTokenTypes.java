/*
 * Gives the parser the integer code for each token kind it matches. Names and values are identical
 * to those in SourcecodeLexerTokenTypes, so codes produced by the lexer can be compared here
 * directly. Codes start at 1 and end at 62, skipping 2. A change to one interface needs the same
 * change in the other, or the token codes will no longer line up.
 */
package ist.palcom.st.ast;

public interface SourcecodeParserTokenTypes {
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int WhiteSpace = 4;
	int AnnotationStart = 5;
	int AnnotationEnd = 6;
	int DocStart = 7;
	int DocEnd = 8;
	int Documentation = 9;
	int NullComment = 10;
	int Comment = 11;
	int KeywordOrIdentifier = 12;
	int Identifier = 13;
	int Primitive = 14;
	int Constructor = 15;
	int Keyword = 16;
	int KeywordSelector = 17;
	int Letter = 18;
	int Upper = 19;
	int Lower = 20;
	int Digit = 21;
	int Real = 22;
	int Integer = 23;
	int String = 24;
	int Character = 25;
	int NewBlock = 26;
	int EndBlock = 27;
	int NewPrim = 28;
	int EndPrim = 29;
	int Colon = 30;
	int Period = 31;
	int Exit = 32;
	int Assign = 33;
	int NewTerm = 34;
	int EndTerm = 35;
	int Hash = 36;
	int NewLiteralArray = 37;
	int NewLiteralHashMap = 38;
	int Dollar = 39;
	int PeriodWS = 40;
	int Space = 41;
	int Tab = 42;
	int Form = 43;
	int Number = 44;
	int BinarySelector = 45;
	int Separator = 46;
	int Arrow = 47;
	int OperatorSequence = 48;
	int SingleOperator = 49;
	int Not = 50;
	int And = 51;
	int Or = 52;
	int Star = 53;
	int Div = 54;
	int Mod = 55;
	int Plus = 56;
	int Minus = 57;
	int Equal = 58;
	int More = 59;
	int Less = 60;
	int Comma = 61;
	int Per = 62;
}
