// Lexer for SourcecodeParser (ANTLR 2.7.7). Rule names come from the parser's vocabulary only;
// the build generates SourcecodeLexer.java from this file.
header { package ist.palcom.st.ast; }

class SourcecodeLexer extends Lexer;
options { importVocab=SourcecodeParser; k=2; testLiterals=false; charVocabulary='\u0003'..'\uFFFE'; }

{
	// Between "< and >": "constructor", "->" and >" mean Constructor, Arrow and AnnotationEnd.
	private boolean annotation = false;
}

WhiteSpace : ( ' ' | '\t' | '\f' | '\r' | '\n' { newline(); } )+ { $setType(Token.SKIP); } ;

// "comment", "* documentation *" and the annotation opener "<
Comment
	: '"'
	( options { generateAmbigWarnings=false; }
	: '<' { $setType(AnnotationStart); annotation = true; }
	| { LA(2) != '"' }? '*'
		( options { generateAmbigWarnings=false; }
		: { LA(2) != '"' }? '*' | '\n' { newline(); } | ~('*' | '\n') )*
		"*\"" { $setType(Documentation); }
	| ( '\n' { newline(); } | ~('"' | '\n') )* '"' { $setType(Token.SKIP); }
	)
	;

// name, @rawName, keyword: and the selector at:put:
Identifier
	: ('@')? KeywordOrIdentifier
	( { LA(2) != '=' }? ':' { $setType(Keyword); }
		( (KeywordOrIdentifier ':') => KeywordOrIdentifier ':' { $setType(KeywordSelector); } )*
	)?
	{
		if ($getText.equals("primitive")) $setType(Primitive);
		if (annotation && $getText.equals("constructor")) $setType(Constructor);
	}
	;

protected KeywordOrIdentifier : Letter ( Letter | Digit | '_' | '$' )* ;
protected Letter : 'a'..'z' | 'A'..'Z' ;
protected Digit : '0'..'9' ;

// 42, 16rFF and 3.25
Integer
	: (Digit)+
	( ('r' | 'R') ( Letter | Digit )+
	| { LA(2) >= '0' && LA(2) <= '9' }? '.' (Digit)+ { $setType(Real); }
	)?
	;

String : '\'' ( options { generateAmbigWarnings=false; } : "''" | '\n' { newline(); } | ~('\'' | '\n') )* '\'' ;
Character : '$' ( '\n' { newline(); } | ~'\n' ) ;

NewBlock : '[' ;
EndBlock : ']' ;
NewTerm : '(' ;
EndTerm : ')' ;
NewPrim : '{' ;
EndPrim : '}' ;
Exit : '^' ;
PeriodWS : '.' ;
Colon : ':' ( '=' { $setType(Assign); } )? ;
Hash : '#' ( '(' { $setType(NewLiteralArray); } | '{' { $setType(NewLiteralHashMap); } )? ;

// Runs of operator characters: | - = , alone are Or, Minus, Equal and Comma, four or more dashes
// the class-side Separator.
BinarySelector
	: ( '~' | '&' | '|' | '*' | '/' | '\\' | '%' | '+' | '-' | '=' | '>' | '<' | ',' | '?' )+
	{
		String t = $getText;
		int i = t.length() == 1 ? "|-=,".indexOf(t) : -2, type = t.matches("----+") ? Separator : OperatorSequence;
		if (i >= -1) type = i < 0 ? SingleOperator : new int[] { Or, Minus, Equal, Comma }[i];
		$setType(type);
		if (annotation && t.equals("->")) $setType(Arrow);
		if (annotation && t.equals(">") && LA(1) == '"') { match('"'); $setType(AnnotationEnd); annotation = false; }
	}
	;
