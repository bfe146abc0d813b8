/*
 * Parses one class definition of a message-send language into AST nodes, using recursive descent
 * over a token stream on top of the antlr LLkParser base. classdef is the entry point. It reads
 * the header, then fields and methods, and delegates to rule methods that call each other in
 * grammar order down to literals and selectors. Every branch decision inspects only the next
 * token. The exceptions are three places where an Or or an identifier is ambiguous: there a
 * syntactic predicate parses ahead with inputState.guessing raised, rewinds, and then commits.
 * Nodes are only built when guessing is zero, so rule results are null during a predicate.
 */
package ist.palcom.st.ast;

import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Token type constants such as Identifier and EndTerm come from the implemented
 * SourcecodeParserTokenTypes. Each rule method consumes its tokens with match, which throws on a
 * mismatch, and returns the node it built.
 */
public class SourcecodeParser extends antlr.LLkParser implements SourcecodeParserTokenTypes
 { protected SourcecodeParser(TokenBuffer tokenBuf, int k) {
	super(tokenBuf,k);
	tokenNames = _tokenNames;
}

/**
 * The public constructors fix the lookahead depth at 1, which matches every LA(1)/LT(1) decision
 * below.
 */
public SourcecodeParser(TokenBuffer tokenBuf) {
	this(tokenBuf,1);
}

protected SourcecodeParser(TokenStream lexer, int k) {
	super(lexer,k);
	tokenNames = _tokenNames;
}

public SourcecodeParser(TokenStream lexer) {
	this(lexer,1);
}

/**
 * Reads tokens from a ParserSharedInputState, and so from its guessing counter, rather than owning
 * a new buffer.
 */
public SourcecodeParser(ParserSharedInputState state) {
	super(state,1);
	tokenNames = _tokenNames;
}

	/**
	 * Parses, in order: optional Documentation, class name, Equal, optional superclass, NewTerm,
	 * instance fields and methods, then optionally Separator followed by class fields and class
	 * methods, then EndTerm. The ASTClass is created up front and filled as each part is
	 * recognised.
	 */
	public final ASTClass  classdef() throws RecognitionException, TokenStreamException {
		ASTClass returnAST = null;
		
		ASTClass  h = new ASTClass();
		ASTAnnotation a = null;
		ASTIdentifierUse i = null;
		ASTIdentifierUse parent = null;
		String p="Object";
		String n=null; 
		ASTInvokable im = null;
		ASTInvokable cm = null;
		
		{
		// An Identifier or Primitive here means no doc comment; any other token cannot start a
		// class and raises NoViableAltException.
		switch ( LA(1)) {
		case Documentation:
		{
			Token  a_t = LT(1);
			match(Documentation);
			// Node building runs only when guessing is zero, so none of it happens while a
			// syntactic predicate is parsing ahead and will be rewound.
			if ( inputState.guessing==0 ) {
				String t = a_t.getText();
				// Drops two characters from each end of the token text before storing it as the
				// class annotation.
				a = new ASTAnnotation(t.substring(2, t.length()-2));
				h.setAnnotation(a);
				
			}
			break;
		}
		case Identifier:
		case Primitive:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		i=identifier();
		match(Equal);
		{
		// NewTerm straight after Equal means no superclass was named, so p keeps its default
		// "Object" and n stays null.
		switch ( LA(1)) {
		case Identifier:
		case Primitive:
		{
			parent=identifier();
			break;
		}
		case NewTerm:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		if ( inputState.guessing==0 ) {
			// a super class name may be qualified as "namespace$name"
			if (parent != null) {
			// Splitting "Lib$Base" gives n = "Lib", p = "Base". A plain "Base" gives p = "Base"
			// with n null. A name with two '$' signs, such as "a$b$c", splits into three parts and
			// is rejected.
			String tb[] = parent.name.split("[$]");
			
			if (tb.length > 2) {
			// This is a java.lang.Error, not a RecognitionException, so parser error handling that
			// catches RecognitionException does not catch it.
			throw new Error("Illegal super class name");
			}
			
			if (tb.length == 1) {
			p = tb[0];
			}
			else {
			p = tb[1];
			n = tb[0];
			}
			}
			
			// Names are set before the fields are parsed, so the fields and methods are added to a
			// class that already has its name and parent.
			h.set_names(i.name,p,n);
			
		}
		match(NewTerm);
		instanceFields(h);
		{
		_loop7:
		do {
			// _tokenSet_0 is the set of tokens that can begin a method. Parsing methods continues
			// until a token outside it, normally Separator or EndTerm, is seen.
			if ((_tokenSet_0.member(LA(1)))) {
				im=method();
				if ( inputState.guessing==0 ) {
					h.add_instance_invokable(im);
				}
			}
			else {
				break _loop7;
			}
			
		} while (true);
		}
		{
		// Without a Separator the class ends right after the instance methods and has no
		// class-side fields or methods.
		switch ( LA(1)) {
		case EndTerm:
		{
			break;
		}
		case Separator:
		{
			match(Separator);
			classFields(h);
			{
			_loop9:
			do {
				if ((_tokenSet_0.member(LA(1)))) {
					cm=method();
					if ( inputState.guessing==0 ) {
						h.add_class_invokable(cm);
					}
				}
				else {
					break _loop9;
				}
				
			} while (true);
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		match(EndTerm);
		returnAST = h;
		return returnAST;
	}
	
	/**
	 * Accepts either Identifier or Primitive as a name and records its text and source line.
	 * Callers test for these same two token types before calling it.
	 */
	public final ASTIdentifierUse  identifier() throws RecognitionException, TokenStreamException {
		ASTIdentifierUse i = null;
		
		Token  i_t = null;
		Token  p_t = null;
		
		{
		switch ( LA(1)) {
		case Identifier:
		{
			i_t = LT(1);
			match(Identifier);
			if ( inputState.guessing==0 ) {
				i = new ASTIdentifierUse(i_t.getText(), i_t.getLine());
			}
			break;
		}
		case Primitive:
		{
			p_t = LT(1);
			match(Primitive);
			if ( inputState.guessing==0 ) {
				i = new ASTIdentifierUse(p_t.getText(), p_t.getLine());
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		return i;
	}
	
	/**
	 * Reads an optional "| a b |" list of instance field names. An Or can also begin a method
	 * whose binary selector is Or, so one token is not enough to decide. The predicate first tries
	 * Or, names, Or without side effects. For "| other = (...)" the trial fails at Equal, and the
	 * Or is left for method() to parse.
	 */
	public final void instanceFields(
		ASTClass h
	) throws RecognitionException, TokenStreamException {
		
		ASTVariableUse i; 
		
		boolean synPredMatched13 = false;
		if (((LA(1)==Or))) {
			// mark and rewind bracket the trial parse, so the tokens it consumed are read again by
			// whichever branch is then taken.
			int _m13 = mark();
			synPredMatched13 = true;
			inputState.guessing++;
			try {
				{
				match(Or);
				{
				_loop12:
				do {
					if ((LA(1)==Identifier||LA(1)==Primitive)) {
						variable();
					}
					else {
						break _loop12;
					}
					
				} while (true);
				}
				match(Or);
				}
			}
			catch (RecognitionException pe) {
				// A failed trial is not an error; it only selects the branch without fields.
				synPredMatched13 = false;
			}
			rewind(_m13);
inputState.guessing--;
		}
		// With the trial confirmed, the same tokens are parsed again, this time with guessing back
		// at zero, so each field is actually added to the class.
		if ( synPredMatched13 ) {
			match(Or);
			{
			_loop15:
			do {
				if ((LA(1)==Identifier||LA(1)==Primitive)) {
					i=variable();
					if ( inputState.guessing==0 ) {
						// Stores the ASTVariable held in the use node, not the use node itself.
						h.add_instance_field(i.v);
					}
				}
				else {
					break _loop15;
				}
				
			} while (true);
			}
			match(Or);
		}
		else if ((_tokenSet_1.member(LA(1)))) {
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
	}
	
	/**
	 * Parses an optional annotation (AnnotationStart … AnnotationEnd, or a Documentation comment),
	 * then a selector pattern, Equal and a parenthesised body, and combines them into one
	 * ASTMethod.
	 */
	public final ASTInvokable  method() throws RecognitionException, TokenStreamException {
		ASTInvokable returnAST = null;
		
		ASTPattern p = null; ASTBlock b;
		ASTInvokable m = null;
		ASTAnnotation a = null;
		Token  a_t = null;
		
		{
		switch ( LA(1)) {
		case AnnotationStart:
		{
			match(AnnotationStart);
			a=annotation();
			match(AnnotationEnd);
			break;
		}
		case Documentation:
		{
			a_t = LT(1);
			match(Documentation);
			if ( inputState.guessing==0 ) {
				String t = a_t.getText();
				// A Documentation comment has two characters trimmed from each end, as in
				// classdef, and becomes a plain text annotation instead of a typed one.
				a = new ASTAnnotation(t.substring(2, t.length()-2));
			}
			break;
		}
		case Identifier:
		case Primitive:
		case Keyword:
		case OperatorSequence:
		case SingleOperator:
		case Or:
		case Minus:
		case Equal:
		case Comma:
		{
			// Tokens that begin a pattern mean the method has no annotation, and a is left null.
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		p=pattern();
		match(Equal);
		b=methodBlock();
		if ( inputState.guessing==0 ) {
			m = new ASTMethod(p,b,a);
		}
		returnAST = m;
		return returnAST;
	}
	
	/**
	 * Same predicate-guarded "| names |" parse as instanceFields, but for class-side fields after
	 * the Separator. It uses its own follow set, _tokenSet_2, for the case with no fields.
	 */
	public final void classFields(
		ASTClass h
	) throws RecognitionException, TokenStreamException {
		
		ASTVariableUse i; 
		
		boolean synPredMatched18 = false;
		if (((LA(1)==Or))) {
			int _m18 = mark();
			synPredMatched18 = true;
			inputState.guessing++;
			try {
				{
				match(Or);
				{
				_loop17:
				do {
					if ((LA(1)==Identifier||LA(1)==Primitive)) {
						variable();
					}
					else {
						break _loop17;
					}
					
				} while (true);
				}
				match(Or);
				}
			}
			catch (RecognitionException pe) {
				synPredMatched18 = false;
			}
			rewind(_m18);
inputState.guessing--;
		}
		if ( synPredMatched18 ) {
			match(Or);
			{
			_loop20:
			do {
				if ((LA(1)==Identifier||LA(1)==Primitive)) {
					i=variable();
					if ( inputState.guessing==0 ) {
						h.add_class_field(i.v);
					}
				}
				else {
					break _loop20;
				}
				
			} while (true);
			}
			match(Or);
		}
		else if ((_tokenSet_2.member(LA(1)))) {
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
	}
	
	/**
	 * Wraps an identifier in an ASTVariableUse via ASTVariableUse.create. Many rules reach names
	 * through this, and argument reads the variable back out of it.
	 */
	public final ASTVariableUse  variable() throws RecognitionException, TokenStreamException {
		ASTVariableUse v = null;
		
		ASTIdentifierUse i; 
		
		i=identifier();
		if ( inputState.guessing==0 ) {
			v = ASTVariableUse.create(i);
		}
		return v;
	}
	
	/**
	 * An Identifier, Primitive or Arrow starts a method signature annotation; a Constructor token
	 * starts a constructor annotation.
	 */
	public final ASTAnnotation  annotation() throws RecognitionException, TokenStreamException {
		ASTAnnotation returnAST = null;
		
		switch ( LA(1)) {
		case Identifier:
		case Primitive:
		case Arrow:
		{
			returnAST=methodAnnotation();
			break;
		}
		case Constructor:
		{
			returnAST=constructorAnnotation();
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return returnAST;
	}
	
	/**
	 * Chooses the pattern kind from the first token: a name gives a unary selector, a Keyword
	 * gives one or more keyword parts, and an operator token gives a binary selector with one
	 * argument.
	 */
	public final ASTPattern  pattern() throws RecognitionException, TokenStreamException {
		ASTPattern p = null;
		
		switch ( LA(1)) {
		case Identifier:
		case Primitive:
		{
			p=unaryPattern();
			break;
		}
		case Keyword:
		{
			p=keywordPattern();
			break;
		}
		case OperatorSequence:
		case SingleOperator:
		case Or:
		case Minus:
		case Equal:
		case Comma:
		{
			p=binaryPattern();
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return p;
	}
	
	/**
	 * The body is bracketed by NewTerm and EndTerm. Those two tokens supply the first and last
	 * line numbers of the block.
	 */
	public final ASTBlock  methodBlock() throws RecognitionException, TokenStreamException {
		ASTBlock r = null;
		
		ASTBlock b = null;
		Token  i = null;
		Token  f = null;
		
		i = LT(1);
		match(NewTerm);
		b=blockContents();
		f = LT(1);
		match(EndTerm);
		if ( inputState.guessing==0 ) {
			r = b;
			// The opening line is recorded both as the line number and as the initial line number.
			b.set_line_number(i.getLine());
			b.set_final_line_number(f.getLine());
			b.set_initial_line_number(i.getLine());
			
		}
		return r;
	}
	
	/**
	 * Reads the Constructor token followed by zero or more class names, in source order.
	 */
	public final ASTAnnotation  constructorAnnotation() throws RecognitionException, TokenStreamException {
		ASTAnnotation a = null;
		
		ArrayList<String> classes = new ArrayList<String>();
		ASTIdentifierUse i;
		
		match(Constructor);
		{
		_loop29:
		do {
			if ((LA(1)==Identifier||LA(1)==Primitive)) {
				i=identifier();
				if ( inputState.guessing==0 ) {
					classes.add(i.name);
				}
			}
			else {
				break _loop29;
			}
			
		} while (true);
		}
		if ( inputState.guessing==0 ) {
			// The true flag marks a constructor annotation; it carries no result name.
			a = new ASTAnnotation(true,classes,null);
		}
		return a;
	}
	
	/**
	 * Reads zero or more parameter type names, then Arrow, then one result name. For example "A
	 * B", Arrow, "C" gives parameters [A, B] and result C.
	 */
	public final ASTAnnotation  methodAnnotation() throws RecognitionException, TokenStreamException {
		ASTAnnotation a = null;
		
		ArrayList<String> parameters = new ArrayList<String>();
		ASTIdentifierUse  i = null;
		
		methodAnnotationParameters(parameters);
		match(Arrow);
		i=identifier();
		if ( inputState.guessing==0 ) {
			a = new ASTAnnotation(false,parameters,i.name);
		}
		return a;
	}
	
	/**
	 * Appends into the caller's list and does not clear it, so the order of the names is their
	 * source order.
	 */
	public final void methodAnnotationParameters(
		ArrayList<String> parameters
	) throws RecognitionException, TokenStreamException {
		
		ASTIdentifierUse  i = null;
		
		{
		_loop33:
		do {
			if ((LA(1)==Identifier||LA(1)==Primitive)) {
				i=identifier();
				if ( inputState.guessing==0 ) {
					parameters.add(i.name);
				}
			}
			else {
				break _loop33;
			}
			
		} while (true);
		}
	}
	
	public final ASTPattern  unaryPattern() throws RecognitionException, TokenStreamException {
		ASTPattern p = null;
		
		ASTIdentifierUse s = null;
		
		s=unarySelector();
		if ( inputState.guessing==0 ) {
			p = new ASTUnaryPattern(s.name);
		}
		return p;
	}
	
	/**
	 * A binary pattern is an operator selector followed by exactly one argument variable.
	 */
	public final ASTPattern  binaryPattern() throws RecognitionException, TokenStreamException {
		ASTPattern p = null;
		
		ASTIdentifierUse s = null; 
		ASTVariable a;
		
		s=binarySelector();
		a=argument();
		if ( inputState.guessing==0 ) {
			p = new ASTBinaryPattern(s.name,a);
		}
		return p;
	}
	
	/**
	 * Reads keyword-argument pairs in source order. The counter makes a pattern with no Keyword at
	 * all fail with NoViableAltException.
	 */
	public final ASTKeywordPattern  keywordPattern() throws RecognitionException, TokenStreamException {
		ASTKeywordPattern p = new ASTKeywordPattern(); 
		
		ASTIdentifierUse key = null;
		ASTVariable var = null;
		
		{
		int _cnt41=0;
		_loop41:
		do {
			if ((LA(1)==Keyword)) {
				key=keyword();
				var=argument();
				if ( inputState.guessing==0 ) {
					p.add_argument(key.name,var);
				}
			}
			else {
				if ( _cnt41>=1 ) { break _loop41; } else {throw new NoViableAltException(LT(1), getFilename());}
			}
			
			_cnt41++;
		} while (true);
		}
		return p;
	}
	
	public final ASTIdentifierUse  unarySelector() throws RecognitionException, TokenStreamException {
		ASTIdentifierUse i = null;
		
		i=identifier();
		return i;
	}
	
	/**
	 * Turns any of six operator-like tokens into a selector, keeping the token's own text and
	 * line. Or, Minus, Equal and Comma count as selectors even though the grammar uses them
	 * elsewhere as delimiters or signs.
	 */
	public final ASTIdentifierUse  binarySelector() throws RecognitionException, TokenStreamException {
		ASTIdentifierUse s = null;
		
		Token  os_t = null;
		Token  so_t = null;
		Token  or_t = null;
		Token  mi_t = null;
		Token  eq_t = null;
		Token  co_t = null;
		
		switch ( LA(1)) {
		case OperatorSequence:
		{
			os_t = LT(1);
			match(OperatorSequence);
			if ( inputState.guessing==0 ) {
				s = new ASTIdentifierUse(os_t.getText(), os_t.getLine());
			}
			break;
		}
		case SingleOperator:
		{
			so_t = LT(1);
			match(SingleOperator);
			if ( inputState.guessing==0 ) {
				s = new ASTIdentifierUse(so_t.getText(), so_t.getLine());
			}
			break;
		}
		case Or:
		{
			or_t = LT(1);
			match(Or);
			if ( inputState.guessing==0 ) {
				s = new ASTIdentifierUse(or_t.getText(), or_t.getLine());
			}
			break;
		}
		case Minus:
		{
			mi_t = LT(1);
			match(Minus);
			if ( inputState.guessing==0 ) {
				s = new ASTIdentifierUse(mi_t.getText(), mi_t.getLine());
			}
			break;
		}
		case Equal:
		{
			eq_t = LT(1);
			match(Equal);
			if ( inputState.guessing==0 ) {
				s = new ASTIdentifierUse(eq_t.getText(), eq_t.getLine());
			}
			break;
		}
		case Comma:
		{
			co_t = LT(1);
			match(Comma);
			if ( inputState.guessing==0 ) {
				s = new ASTIdentifierUse(co_t.getText(), co_t.getLine());
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return s;
	}
	
	/**
	 * Reads a name and returns the ASTVariable inside the use node. The result is null while
	 * guessing.
	 */
	public final ASTVariable  argument() throws RecognitionException, TokenStreamException {
		ASTVariable v = null;
		
		ASTVariableUse t;
		
		t=variable();
		if ( inputState.guessing==0 ) {
			v = t.v;
		}
		return v;
	}
	
	/**
	 * Builds the selector part from the Keyword token text, without any change, plus its line.
	 */
	public final ASTIdentifierUse  keyword() throws RecognitionException, TokenStreamException {
		ASTIdentifierUse i = null;
		
		Token  k_t = null;
		
		k_t = LT(1);
		match(Keyword);
		if ( inputState.guessing==0 ) {
			i = new ASTIdentifierUse(k_t.getText(), k_t.getLine());
		}
		return i;
	}
	
	/**
	 * A leading Or opens a "| locals |" declaration before the statements; any token that can
	 * start or end a statement goes straight to the body. Because an expression never starts with
	 * Or, one token is enough here.
	 */
	public final ASTBlock  blockContents() throws RecognitionException, TokenStreamException {
		ASTBlock b = null;
		
		b = new ASTBlock();
		
		switch ( LA(1)) {
		case Identifier:
		case Primitive:
		case Real:
		case Integer:
		case String:
		case Character:
		case NewBlock:
		case EndBlock:
		case NewPrim:
		case Exit:
		case NewTerm:
		case EndTerm:
		case Hash:
		case NewLiteralArray:
		case NewLiteralHashMap:
		case Minus:
		{
			blockBody(b);
			break;
		}
		case Or:
		{
			match(Or);
			locals(b);
			match(Or);
			blockBody(b);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return b;
	}
	
	/**
	 * Parses statements one at a time. After each expression, a PeriodWS means another statement
	 * follows, through recursion on the same block, while EndBlock or EndTerm ends the body. An
	 * Exit statement is handled by result and also ends the body.
	 */
	public final void blockBody(
		ASTBlock b
	) throws RecognitionException, TokenStreamException {
		
		ASTExpression e;
		
		switch ( LA(1)) {
		case EndBlock:
		case EndTerm:
		{
			blockEnd();
			break;
		}
		case Identifier:
		case Primitive:
		case Real:
		case Integer:
		case String:
		case Character:
		case NewBlock:
		case NewPrim:
		case NewTerm:
		case Hash:
		case NewLiteralArray:
		case NewLiteralHashMap:
		case Minus:
		{
			e=expression();
			if ( inputState.guessing==0 ) {
				b.add_expression(e);
			}
			{
			switch ( LA(1)) {
			case EndBlock:
			case EndTerm:
			{
				{
				blockEnd();
				}
				break;
			}
			case PeriodWS:
			{
				{
				statementEnd();
				// One recursion level per statement, so a body of n statements nests n calls deep.
				blockBody(b);
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			break;
		}
		// After the returned expression only an optional period may follow, so nothing can be
		// written after a return statement.
		case Exit:
		{
			result(b);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
	}
	
	/**
	 * Zero names are allowed, so "| |" declares no locals.
	 */
	public final void locals(
		ASTBlock b
	) throws RecognitionException, TokenStreamException {
		
		ASTVariableUse u;
		
		{
		_loop72:
		do {
			if ((LA(1)==Identifier||LA(1)==Primitive)) {
				u=variable();
				if ( inputState.guessing==0 ) {
					b.add_local(u.v);
				}
			}
			else {
				break _loop72;
			}
			
		} while (true);
		}
	}
	
	/**
	 * Wraps the returned expression in ASTExitExpression tagged with the line of the Exit token.
	 * The trailing PeriodWS is optional; EndBlock or EndTerm is left for the caller to match.
	 */
	public final void result(
		ASTBlock b
	) throws RecognitionException, TokenStreamException {
		
		Token  e_t = null;
		ASTExpression e;
		
		e_t = LT(1);
		match(Exit);
		e=expression();
		{
		switch ( LA(1)) {
		case EndBlock:
		case EndTerm:
		{
			break;
		}
		case PeriodWS:
		{
			match(PeriodWS);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		if ( inputState.guessing==0 ) {
			b.add_expression(new ASTExitExpression(e, e_t.getLine()));
		}
	}
	
	/**
	 * Consumes nothing: the closing EndTerm is matched by methodBlock or nestedTerm, and the
	 * closing EndBlock by nestedBlock.
	 */
	public final void blockEnd() throws RecognitionException, TokenStreamException {
		
		if ( inputState.guessing==0 ) {
		}
	}
	
	/**
	 * Both alternatives start with the same tokens, so a trial parse of "name :=" decides between
	 * them. For "x := 3" the trial succeeds and assignation is used; for "x foo" it fails at foo
	 * and evaluation is used.
	 */
	public final ASTExpression  expression() throws RecognitionException, TokenStreamException {
		ASTExpression e = null;
		
		// look ahead for "variable :=" to tell an assignment from a plain evaluation
		boolean synPredMatched100 = false;
		if (((_tokenSet_3.member(LA(1))))) {
			int _m100 = mark();
			synPredMatched100 = true;
			inputState.guessing++;
			try {
				{
				assignment();
				}
			}
			catch (RecognitionException pe) {
				synPredMatched100 = false;
			}
			rewind(_m100);
inputState.guessing--;
		}
		// The trial consumed nothing for good, because of the rewind, so assignation parses the
		// assignment targets again with node building on.
		if ( synPredMatched100 ) {
			e=assignation();
		}
		else if ((_tokenSet_3.member(LA(1)))) {
			e=evaluation();
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		return e;
	}
	
	public final void statementEnd() throws RecognitionException, TokenStreamException {
		
		match(PeriodWS);
	}
	
	/**
	 * Parses one "name Assign" target. It also serves as the trial rule for the predicates in
	 * expression and assignments.
	 */
	public final ASTVariableUse  assignment() throws RecognitionException, TokenStreamException {
		ASTVariableUse a = null;
		
		ASTVariableUse v;
		
		v=variable();
		match(Assign);
		a = v;
		return a;
	}
	
	/**
	 * Collects every leading target and attaches them to the expression that follows. For "a := b
	 * := 3", a becomes [a, b] and the node for 3 carries both.
	 */
	public final ASTExpression  assignation() throws RecognitionException, TokenStreamException {
		ASTExpression e = null;
		
		ASTExpression p;
		ArrayList<ASTVariableUse> a = new ArrayList<ASTVariableUse>();
		
		assignments(a);
		p=evaluation();
		if ( inputState.guessing==0 ) {
			p.set_assignments(a);
			
		}
		e = p;
		return e;
	}
	
	/**
	 * Parses one primary and then any message chain. A statement terminator right after the
	 * primary leaves the primary as the whole expression.
	 */
	public final ASTExpression  evaluation() throws RecognitionException, TokenStreamException {
		ASTExpression e = null;
		
		ASTExpression p; ASTExpression m;
		
		p=primary();
		m = p;
		{
		switch ( LA(1)) {
		case Identifier:
		case Primitive:
		case Keyword:
		case OperatorSequence:
		case SingleOperator:
		case Or:
		case Minus:
		case Equal:
		case Comma:
		{
			m=messages(m);
			break;
		}
		case EndBlock:
		case EndTerm:
		case PeriodWS:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		e = m;
		return e;
	}
	
	/**
	 * Each level checks with a trial parse whether another "name Assign" follows and recurses if
	 * so. It stops at the first token that starts the value itself, such as the 3 in "a := b :=
	 * 3".
	 */
	public final void assignments(
		List<ASTVariableUse> a
	) throws RecognitionException, TokenStreamException {
		
		ASTVariableUse t;
		
		boolean synPredMatched81 = false;
		if (((LA(1)==Identifier||LA(1)==Primitive))) {
			int _m81 = mark();
			synPredMatched81 = true;
			inputState.guessing++;
			try {
				{
				assignment();
				}
			}
			catch (RecognitionException pe) {
				synPredMatched81 = false;
			}
			rewind(_m81);
inputState.guessing--;
		}
		if ( synPredMatched81 ) {
			t=assignment();
			if ( inputState.guessing==0 ) {
				a.add(t);
			}
			assignments(a);
		}
		else if ((_tokenSet_3.member(LA(1)))) {
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
	}
	
	/**
	 * Chooses the operand kind from the first token. Minus here starts a negative number literal,
	 * not a binary message, because primary only runs where an operand is expected.
	 */
	public final ASTExpression  primary() throws RecognitionException, TokenStreamException {
		ASTExpression r = null;
		
		ASTVariableUse v = null; 
		ASTLiteralUse l = null;
		ASTBlock b = null;
		
		switch ( LA(1)) {
		case Identifier:
		case Primitive:
		{
			v=variable();
			if ( inputState.guessing==0 ) {
				r = new ASTVariableExpression(v);
			}
			break;
		}
		case Real:
		case Integer:
		case String:
		case Character:
		case Hash:
		case NewLiteralArray:
		case NewLiteralHashMap:
		case Minus:
		{
			l=literal();
			if ( inputState.guessing==0 ) {
				r = new ASTLiteralExpression(l);
			}
			break;
		}
		case NewBlock:
		{
			b=nestedBlock();
			if ( inputState.guessing==0 ) {
				r = new ASTBlockExpression(b);
			}
			break;
		}
		case NewPrim:
		{
			r=primitiveCall();
			break;
		}
		case NewTerm:
		{
			// A parenthesised expression returns its inner node directly, with no wrapper node
			// around it.
			r=nestedTerm();
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return r;
	}
	
	/**
	 * Applies messages in precedence order: every unary message first, then binary messages, then
	 * at most one keyword message. Each send wraps the result so far, so "1 + 2 * 3" gives (1 + 2)
	 * * 3, and "x foo + y bar: z" sends bar: to (x foo) + y.
	 */
	public final ASTExpression  messages(
		ASTExpression e
	) throws RecognitionException, TokenStreamException {
		ASTExpression r = null;
		
		r = e;
		
		switch ( LA(1)) {
		case Identifier:
		case Primitive:
		{
			{
			int _cnt88=0;
			_loop88:
			do {
				if ((LA(1)==Identifier||LA(1)==Primitive)) {
					r=unaryMessage(r);
				}
				else {
					if ( _cnt88>=1 ) { break _loop88; } else {throw new NoViableAltException(LT(1), getFilename());}
				}
				
				_cnt88++;
			} while (true);
			}
			{
			_loop90:
			do {
				// _tokenSet_4 is the set of tokens that begin a binary message, the same six
				// operators binarySelector accepts.
				if ((_tokenSet_4.member(LA(1)))) {
					r=binaryMessage(r);
				}
				else {
					break _loop90;
				}
				
			} while (true);
			}
			{
			// Only one keyword message can follow; its keyword parts are all collected by
			// keywordMessage into a single send.
			switch ( LA(1)) {
			case Keyword:
			{
				r=keywordMessage(r);
				break;
			}
			case EndBlock:
			case EndTerm:
			case PeriodWS:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			break;
		}
		// Starting with an operator requires at least one binary message, enforced by the counter
		// below.
		case OperatorSequence:
		case SingleOperator:
		case Or:
		case Minus:
		case Equal:
		case Comma:
		{
			{
			int _cnt93=0;
			_loop93:
			do {
				if ((_tokenSet_4.member(LA(1)))) {
					r=binaryMessage(r);
				}
				else {
					if ( _cnt93>=1 ) { break _loop93; } else {throw new NoViableAltException(LT(1), getFilename());}
				}
				
				_cnt93++;
			} while (true);
			}
			{
			switch ( LA(1)) {
			case Keyword:
			{
				r=keywordMessage(r);
				break;
			}
			case EndBlock:
			case EndTerm:
			case PeriodWS:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			break;
		}
		case Keyword:
		{
			r=keywordMessage(r);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return r;
	}
	
	public final ASTExpression  nestedTerm() throws RecognitionException, TokenStreamException {
		ASTExpression e = null;
		
		match(NewTerm);
		e=expression();
		match(EndTerm);
		return e;
	}
	
	/**
	 * Parses "[", optional ":a :b |" parameters, then contents, then "]". The parameter list
	 * always starts with an extra variable named "$block self" ahead of the declared ones, so "[:x
	 * | x]" gets two arguments.
	 */
	public final ASTBlock  nestedBlock() throws RecognitionException, TokenStreamException {
		ASTBlock b = null;
		
		List<ASTVariable> p = new ArrayList<ASTVariable>();
		p.add(ASTVariable.create("$block self"));
		Token  i = null;
		Token  f = null;
		
		i = LT(1);
		match(NewBlock);
		{
		// A Colon means the block declares parameters; any other listed token starts the contents,
		// including Or for a locals declaration.
		switch ( LA(1)) {
		case Identifier:
		case Primitive:
		case Real:
		case Integer:
		case String:
		case Character:
		case NewBlock:
		case EndBlock:
		case NewPrim:
		case Exit:
		case NewTerm:
		case Hash:
		case NewLiteralArray:
		case NewLiteralHashMap:
		case Or:
		case Minus:
		{
			break;
		}
		case Colon:
		{
			blockPattern(p);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		b=blockContents();
		f = LT(1);
		match(EndBlock);
		if ( inputState.guessing==0 ) {
			// Arguments and line numbers are set after the contents are parsed, because
			// blockContents creates the ASTBlock itself.
			b.set_arguments(p);
			b.set_line_number(i.getLine());
			b.set_final_line_number(f.getLine());
			b.set_initial_line_number(i.getLine());
			
		}
		return b;
	}
	
	/**
	 * Expects, in order: NewPrim, a Primitive name, Hash with a string symbol, then a
	 * parenthesised list of variable names and EndPrim. The symbol takes the line of the Hash
	 * token.
	 */
	public final ASTPrimitiveCall  primitiveCall() throws RecognitionException, TokenStreamException {
		ASTPrimitiveCall p = new ASTPrimitiveCall();
		
		ASTString s;
		ASTVariableUse arg;
		Token  p_t = null;
		
		match(NewPrim);
		match(Primitive);
		p_t = LT(1);
		match(Hash);
		s=string();
		if ( inputState.guessing==0 ) {
			p.set_symbol(ASTSymbolUse.create(s.getValue(), p_t.getLine()));
		}
		match(NewTerm);
		{
		_loop110:
		do {
			if ((LA(1)==Identifier||LA(1)==Primitive)) {
				arg=variable();
				if ( inputState.guessing==0 ) {
					p.add_argument(arg);
				}
			}
			else {
				break _loop110;
			}
			
		} while (true);
		}
		match(EndTerm);
		match(EndPrim);
		return p;
	}
	
	/**
	 * Selects the literal kind from its first token. Minus leads to a negative number through
	 * simpleLiteral.
	 */
	public final ASTLiteralUse  literal() throws RecognitionException, TokenStreamException {
		ASTLiteralUse l = null;
		
		switch ( LA(1)) {
		case Real:
		case Integer:
		case Character:
		case Hash:
		case Minus:
		{
			l=simpleLiteral();
			break;
		}
		case String:
		{
			l=literalString();
			break;
		}
		case NewLiteralArray:
		{
			l=literalArray();
			break;
		}
		case NewLiteralHashMap:
		{
			l=literalHashMap();
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return l;
	}
	
	/**
	 * Strips the first and last characters of the String token text and keeps the token line.
	 */
	public final ASTString  string() throws RecognitionException, TokenStreamException {
		ASTString r = null;
		
		Token  s = null;
		
		s = LT(1);
		match(String);
		if ( inputState.guessing==0 ) {
			r = new ASTString(s.getText().substring(1, s.getText().length() - 1), s.getLine());
		}
		return r;
	}
	
	/**
	 * Wraps the receiver in a unary send using the selector's name and line.
	 */
	public final ASTExpression  unaryMessage(
		ASTExpression r
	) throws RecognitionException, TokenStreamException {
		ASTExpression m = null;
		
		ASTIdentifierUse s = null;
		
		s=unarySelector();
		if ( inputState.guessing==0 ) {
			m = new ASTUnaryMessageSend(r, s.name, s.line_number);
		}
		return m;
	}
	
	/**
	 * The operand may itself carry unary messages but no further binary messages, which is what
	 * makes the chain in messages left-associative.
	 */
	public final ASTExpression  binaryMessage(
		ASTExpression r
	) throws RecognitionException, TokenStreamException {
		ASTExpression m = null;
		
		ASTIdentifierUse s; ASTExpression o;
		
		s=binarySelector();
		o=binaryOperand();
		if ( inputState.guessing==0 ) {
			m = new ASTBinaryMessageSend(r,s.name,o,s.line_number);
		}
		return m;
	}
	
	/**
	 * The node is created with line -1. Each keyword part then overwrites the line, so the final
	 * value is the line of the last keyword. At least one keyword is required.
	 */
	public final ASTKeywordMessageSend  keywordMessage(
		ASTExpression r
	) throws RecognitionException, TokenStreamException {
		ASTKeywordMessageSend m = new ASTKeywordMessageSend(r, -1);
		
		{
		int _cnt102=0;
		_loop102:
		do {
			if ((LA(1)==Keyword)) {
				keywordPhrase(m);
			}
			else {
				if ( _cnt102>=1 ) { break _loop102; } else {throw new NoViableAltException(LT(1), getFilename());}
			}
			
			_cnt102++;
		} while (true);
		}
		return m;
	}
	
	/**
	 * Reads a primary followed by any number of unary sends, for example the "y bar" in "x + y
	 * bar".
	 */
	public final ASTExpression  binaryOperand() throws RecognitionException, TokenStreamException {
		ASTExpression o = null;
		
		ASTExpression p;
		
		p=primary();
		o=p;
		{
		_loop105:
		do {
			if ((LA(1)==Identifier||LA(1)==Primitive)) {
				p=unaryMessage(p);
				o=p;
			}
			else {
				break _loop105;
			}
			
		} while (true);
		}
		return o;
	}
	
	public final void keywordPhrase(
		ASTKeywordMessageSend m
	) throws RecognitionException, TokenStreamException {
		
		ASTExpression e = null; ASTIdentifierUse s = null;
		
		s=keyword();
		e=formula();
		if ( inputState.guessing==0 ) {
			m.add_argument(s.name,e);
			// The line is set from each keyword as it is parsed, so it keeps the last keyword's
			// line.
			m.setLineNumber(s.line_number);
		}
	}
	
	/**
	 * A keyword argument may contain unary and binary messages but not a nested keyword message,
	 * so "at: i + 1 put: x" gives two separate arguments.
	 */
	public final ASTExpression  formula() throws RecognitionException, TokenStreamException {
		ASTExpression f = null;
		
		ASTExpression o;
		
		o=binaryOperand();
		{
		_loop108:
		do {
			if ((_tokenSet_4.member(LA(1)))) {
				o=binaryMessage(o);
			}
			else {
				break _loop108;
			}
			
		} while (true);
		}
		f=o;
		return f;
	}
	
	/**
	 * The literals accepted here can also be keys in literalHashMap, which is why strings, arrays
	 * and hash maps are left out.
	 */
	public final ASTLiteralUse  simpleLiteral() throws RecognitionException, TokenStreamException {
		ASTLiteralUse l = null;
		
		{
		switch ( LA(1)) {
		case Real:
		case Integer:
		{
			l=positiveNumber();
			break;
		}
		case Character:
		{
			l=character();
			break;
		}
		case Hash:
		{
			l=literalSymbol();
			break;
		}
		case Minus:
		{
			l=negativeNumber();
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		return l;
	}
	
	/**
	 * Real text is converted with Double.parseDouble. Integer text is decimal unless it contains
	 * an 'r' or 'R' radix marker.
	 */
	public final ASTLiteralUse  positiveNumber() throws RecognitionException, TokenStreamException {
		ASTLiteralUse r = null;
		
		 Token  i_t = null;
		Token  f_t = null;
		
		{
		switch ( LA(1)) {
		case Real:
		{
			f_t = LT(1);
			match(Real);
			if ( inputState.guessing==0 ) {
				r = new ASTReal(Double.parseDouble(f_t.getText()));
				r.set_line_number(f_t.getLine());
				
			}
			break;
		}
		case Integer:
		{
			i_t = LT(1);
			match(Integer);
			if ( inputState.guessing==0 ) {
				String s = i_t.getText();
				// a radix literal is written as <base>r<digits>
				int radixlet = s.indexOf('r');
				
				// A lowercase 'r' is looked for first, so the uppercase form only counts when no
				// lowercase one is present.
				if((radixlet==-1)){
				radixlet=s.indexOf('R');
				}
				
				int value = 0;
				
				if(radixlet == -1){
				// Without a marker, the whole token text is read as a decimal int.
				r = new ASTInteger(java.lang.Integer.parseInt(i_t.getText()));
				
				}	else {
				// The digits before the marker give the base; the digits after it are accumulated
				// most significant first.
				int radix = java.lang.Integer.parseInt(s.substring(0, radixlet));
				
				String numeric = s.substring(radixlet+1);
				char current;
				
				// For "16r1F": the value starts at 1, then 1*16 + 15 = 31. For "2r101": 1, then 2,
				// then 5.
				for(int i=0; i < numeric.length(); i++){
				value = value * radix;
				current = numeric.charAt(i);
				// Characters up to '9' are decimal digits. Those up to 'Z' are uppercase letters
				// worth 10 and up, with 'A' = 10. Anything else is treated as a lowercase letter,
				// with 'a' = 10.
				if(current <= '9'){
				value+=(current - '0');
				}
				else if(current <= 'Z'){
				value+=(current + 10 - 'A');
				}
				else {
				value+=(current + 10 - 'a');
				}
				}
				
				r = new ASTInteger(value);
				
				}
				
				r.set_line_number(i_t.getLine());
				
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		return r;
	}
	
	/**
	 * Matches the Minus sign, parses the number after it, and replaces the result with r.negate().
	 * So "-16rFF" gives -255.
	 */
	public final ASTLiteralUse  negativeNumber() throws RecognitionException, TokenStreamException {
		ASTLiteralUse r = null;
		
		match(Minus);
		r=positiveNumber();
		if ( inputState.guessing==0 ) {
			r = r.negate();
		}
		return r;
	}
	
	/**
	 * Stores the second character of the token text as an ASTInteger holding its char code; the
	 * first character of the token is skipped.
	 */
	public final ASTLiteralUse  character() throws RecognitionException, TokenStreamException {
		ASTLiteralUse r = null;
		
		Token  c_t = null;
		
		c_t = LT(1);
		match(Character);
		if ( inputState.guessing==0 ) {
			String s = c_t.getText();
			r = new ASTInteger(s.charAt(1));
			r.set_line_number(c_t.getLine());
			
		}
		return r;
	}
	
	/**
	 * A symbol is either a Hash followed by a selector, taking the selector's line, or a Hash
	 * followed by a string, taking the Hash token's line. In the string case the text is used as
	 * the symbol name.
	 */
	public final ASTSymbolUse  literalSymbol() throws RecognitionException, TokenStreamException {
		ASTSymbolUse s = null;
		
		ASTIdentifierUse a; ASTString str;
		Token  t = null;
		
		t = LT(1);
		match(Hash);
		{
		switch ( LA(1)) {
		case Identifier:
		case Primitive:
		case Keyword:
		case KeywordSelector:
		case OperatorSequence:
		case SingleOperator:
		case Or:
		case Minus:
		case Equal:
		case Comma:
		{
			a=selector();
			if ( inputState.guessing==0 ) {
				s = ASTSymbolUse.create(a.name, a.line_number);
			}
			break;
		}
		case String:
		{
			str=string();
			if ( inputState.guessing==0 ) {
				s = ASTSymbolUse.create(str.getValue(), t.getLine());
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		return s;
	}
	
	public final ASTString  literalString() throws RecognitionException, TokenStreamException {
		ASTString s = null;
		
		s=string();
		return s;
	}
	
	/**
	 * Collects literals, which may be nested arrays or hash maps, until a token outside the
	 * literal start set _tokenSet_5 appears. The array then closes with EndTerm and has the line
	 * of its opening token.
	 */
	public final ASTLiteralArray  literalArray() throws RecognitionException, TokenStreamException {
		ASTLiteralArray c = new ASTLiteralArray();
		
		Token  a_t = null;
		ASTLiteralUse l;
		
		a_t = LT(1);
		match(NewLiteralArray);
		if ( inputState.guessing==0 ) {
			c.setLine(a_t.getLine());
		}
		{
		_loop135:
		do {
			if ((_tokenSet_5.member(LA(1)))) {
				l=literal();
				if ( inputState.guessing==0 ) {
					c.addLiteral(l);
				}
			}
			else {
				break _loop135;
			}
			
		} while (true);
		}
		LT(1);
		match(EndTerm);
		return c;
	}
	
	/**
	 * Reads "key Assign value" entries in source order; _tokenSet_6 is the set of tokens that can
	 * start a simple literal key. The map closes with EndPrim, not EndTerm.
	 */
	public final ASTLiteralHashMap  literalHashMap() throws RecognitionException, TokenStreamException {
		ASTLiteralHashMap h = new ASTLiteralHashMap();
		
		Token  m_t = null;
		ASTLiteralUse k; ASTLiteralUse v;
		
		m_t = LT(1);
		match(NewLiteralHashMap);
		if ( inputState.guessing==0 ) {
			h.setLine(m_t.getLine());
		}
		{
		_loop138:
		do {
			if ((_tokenSet_6.member(LA(1)))) {
				k=simpleLiteral();
				match(Assign);
				v=literal();
				if ( inputState.guessing==0 ) {
					h.addEntry(k,v);
				}
			}
			else {
				break _loop138;
			}
			
		} while (true);
		}
		LT(1);
		match(EndPrim);
		return h;
	}
	
	/**
	 * Used only after Hash in literalSymbol, and it accepts every selector form, including
	 * KeywordSelector tokens that patterns do not accept.
	 */
	public final ASTIdentifierUse  selector() throws RecognitionException, TokenStreamException {
		ASTIdentifierUse s = null;
		
		switch ( LA(1)) {
		case Identifier:
		case Primitive:
		{
			s=unarySelector();
			break;
		}
		case Keyword:
		case KeywordSelector:
		{
			s=keywordSelector();
			break;
		}
		case OperatorSequence:
		case SingleOperator:
		case Or:
		case Minus:
		case Equal:
		case Comma:
		{
			s=binarySelector();
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return s;
	}
	
	public final ASTIdentifierUse  keywordSelector() throws RecognitionException, TokenStreamException {
		ASTIdentifierUse s = null;
		
		Token  k_t = null;
		
		switch ( LA(1)) {
		case Keyword:
		{
			s=keyword();
			break;
		}
		case KeywordSelector:
		{
			k_t = LT(1);
			match(KeywordSelector);
			if ( inputState.guessing==0 ) {
				s = new ASTIdentifierUse(k_t.getText(), k_t.getLine());
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return s;
	}
	
	/**
	 * The parameter list must be followed by Or, which separates the parameters from the block
	 * contents.
	 */
	public final void blockPattern(
		List<ASTVariable> p
	) throws RecognitionException, TokenStreamException {
		
		blockArguments(p);
		match(Or);
	}
	
	/**
	 * Appends ":name" parameters after the entries already in the caller's list; at least one is
	 * required.
	 */
	public final void blockArguments(
		List<ASTVariable> p
	) throws RecognitionException, TokenStreamException {
		
		ASTVariable var;
		
		{
		int _cnt115=0;
		_loop115:
		do {
			if ((LA(1)==Colon)) {
				match(Colon);
				var=argument();
				if ( inputState.guessing==0 ) {
					p.add(var);
				}
			}
			else {
				if ( _cnt115>=1 ) { break _loop115; } else {throw new NoViableAltException(LT(1), getFilename());}
			}
			
			_cnt115++;
		} while (true);
		}
	}
	
	
	/**
	 * Indexed by token type number, so each entry must stay at the position of the matching
	 * constant in SourcecodeParserTokenTypes.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"WhiteSpace",
		"AnnotationStart",
		"AnnotationEnd",
		"DocStart",
		"DocEnd",
		"Documentation",
		"NullComment",
		"Comment",
		"KeywordOrIdentifier",
		"Identifier",
		"Primitive",
		"Constructor",
		"Keyword",
		"KeywordSelector",
		"Letter",
		"Upper",
		"Lower",
		"Digit",
		"Real",
		"Integer",
		"String",
		"Character",
		"NewBlock",
		"EndBlock",
		"NewPrim",
		"EndPrim",
		"Colon",
		"Period",
		"Exit",
		"Assign",
		"NewTerm",
		"EndTerm",
		"Hash",
		"NewLiteralArray",
		"NewLiteralHashMap",
		"Dollar",
		"PeriodWS",
		"Space",
		"Tab",
		"Form",
		"Number",
		"BinarySelector",
		"Separator",
		"Arrow",
		"OperatorSequence",
		"SingleOperator",
		"Not",
		"And",
		"Or",
		"Star",
		"Div",
		"Mod",
		"Plus",
		"Minus",
		"Equal",
		"More",
		"Less",
		"Comma",
		"Per"
	};
	
	/**
	 * Each token set is an antlr BitSet in which bit n of the long words marks token type n as a
	 * member.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 2743536597998854688L, 0L};
		return data;
	}
	/**
	 * Used by classdef as the test for whether another method follows.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = { 2743607001102770720L, 0L};
		return data;
	}
	/**
	 * Follow set that lets instanceFields accept an absent field list.
	 */
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = { 2743536632358593056L, 0L};
		return data;
	}
	/**
	 * Follow set that lets classFields accept an absent field list.
	 */
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	private static final long[] mk_tokenSet_3() {
		long[] data = { 144115686690545664L, 0L};
		return data;
	}
	/**
	 * Set of tokens that can start an expression; expression and assignments use it to accept the
	 * value part.
	 */
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	private static final long[] mk_tokenSet_4() {
		long[] data = { 2743536597998764032L, 0L};
		return data;
	}
	/**
	 * Set of tokens that begin a binary message, tested by messages, formula and the binary loops.
	 */
	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
	private static final long[] mk_tokenSet_5() {
		long[] data = { 144115669175107584L, 0L};
		return data;
	}
	/**
	 * Set of tokens that can start an element of a literal array.
	 */
	public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());
	private static final long[] mk_tokenSet_6() {
		long[] data = { 144115256841469952L, 0L};
		return data;
	}
	/**
	 * Set of tokens that can start a key in a literal hash map.
	 */
	public static final BitSet _tokenSet_6 = new BitSet(mk_tokenSet_6());
	
	}
