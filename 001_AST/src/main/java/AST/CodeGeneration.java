/*
 * CodeGeneration builds PRE assembly text in memory as a tree. Classes hold an instance side and a
 * class side, each side holds fields and top-level method blocks, and blocks hold nested child
 * blocks. Callers must nest their calls: enterClass, then a side, then matched
 * enterBlock/exitBlock pairs, with printlnPRECode and the emit helpers writing into whichever
 * block is current. Each instruction carries a stack delta that updates its block's running depth
 * and maximum, and local-variable accesses raise the owning block's local count. Nothing is
 * printed until toString renders the meta info followed by every class in the order it was
 * entered.
 */
package AST;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

/**
 * Codegeneration class is used to emit PRE-code in our particular variant
 * <code>
 * gen.enterClass("example/Foo", "java/lang/Object");
 * 
 * gen.enterInstanceSide();
 * 
 * gen.emitField("width");
 * gen.emitField("length");
 * 
 * gen.exitInstanceSide();
 * 
 * gen.enterClassSide();
 * 
 * gen.enterBlock("Sogo", 0); //gets added to the class side
 * gen.printlnPRECode("push.global #\"nil\"", 1);
 * gen.printlnPRECode("return.local", -1);
 * gen.exitBlock();
 * 
 * gen.exitClassSide();
 * 
 * gen.exitClass();
 * </code>
 * 
 * printlnPRECode is used to emit a single instruction.
 * 
 * CG has a stack of blocks each block has a list of
 * contained blocks which will result in that the final output will
 * be in proper order.
 * tracking of the stack-size and max-locals is done by keeping track of
 * the total size on each block and if a local is pushed or popped then the
 * maxLocals is raised accordingly.
 */

public class CodeGeneration {
	/**
	 * These are fixed once, when this class is initialized, from the -legacy option; later option
	 * changes do not alter them.
	 */
	public static final String NATIVE = 
		!Program.hasOption("-legacy") ? "ist.palcom.j.runtime"
				: "native";
	public static final String CORE = 
		!Program.hasOption("-legacy") ? "ist.palcom.base" 
				: "core";
	/**
	 * Prepended to selectors by emitSendJava and emitSendSmalltalk; the Java prefix also begins
	 * the implements constants used by the type tests.
	 */
	public static final String JAVA_PREFIX = "J";
	public static final String SMALLTALK_PREFIX = "S";
	

	/**
	 * Holds CodeGenerationClass objects in entry order; toString walks it to produce the output.
	 */
	private ArrayList classList = new ArrayList();
	private CodeGenerationClass currentClass = null;
	private CodeGenerationSide currentSide;
	/**
	 * Null when no method is open; every instruction emitter writes into this block.
	 */
	private CodeGenerationBlock currentBlock = null;
	private int currentFileNumber;

	
	/**
	 * Holds the block that was current before each enterBlock, with null for a top-level block, so
	 * exitBlock can restore it and the stack size gives the nesting depth.
	 */
	private Stack blockStack = new Stack();
	private StringWriter metaWriter = new StringWriter();
	
	/**
	 * Static, so the flag passed to the most recent constructor applies to all instances; read
	 * when a block renders itself.
	 */
	private static boolean addDebugInfo = false;

	
	static class CodeGenerationClass {
		public String className;
		public String superClass;
		public StringWriter writer = new StringWriter(); // not used
		
		public CodeGenerationInstanceSide instanceSide;
		public CodeGenerationClassSide classSide;
		
		
		public CodeGenerationClass(String className, String superClass) {
			this.className = className;
			this.superClass = superClass;
		}
		
		public String toString() {
			StringBuffer s = new StringBuffer();

			s.append(";------------ " + className + "-------------\n");
			s.append(".class " + className + "\n");
			s.append(".super " + superClass + "\n");
			
			
			
			// Both sides are expected to be entered; StringBuffer renders a side that was not
			// entered as the text null.
			s.append(instanceSide);
			s.append(classSide);
			
			return s.toString();
		}
	}
	
	abstract static class CodeGenerationSide {
		public ArrayList fields = new ArrayList();
		/**
		 * Holds only top-level blocks; nested blocks are rendered by their parent block instead.
		 */
		public ArrayList blocks;
		
		
		public CodeGenerationSide() {
			blocks = new ArrayList();
		}
		
		abstract public String toString();
	}
	
	static class CodeGenerationInstanceSide extends CodeGenerationSide {
		public String toString() {
			StringBuffer s = new StringBuffer();
			
			s.append(".instance_side\n");
			s.append("{\n");
		
			Iterator iter = fields.iterator();
			while (iter.hasNext()) {
				s.append("\t" + iter.next());
			}
			

			iter = blocks.iterator();
			while (iter.hasNext()) {
				s.append(iter.next());
			}
		
			s.append("}\n");
			
			return s.toString();
		}
	}
	
	static class CodeGenerationClassSide extends CodeGenerationSide {
		public String toString() {
			StringBuffer s = new StringBuffer();

			s.append(".class_side\n");
			s.append("{\n");
		
			Iterator iter = fields.iterator();
			while (iter.hasNext()) {
				s.append("\t" + iter.next());
			}
			

			iter = blocks.iterator();
			while (iter.hasNext()) {
				s.append(iter.next());
			}
			
			s.append("}\n");

			return s.toString();
		}
	}
	
	static class CodeGenerationField {
		public String name;

		public CodeGenerationField(String name) {
			this.name = name;
		}
		
		public String toString() {
			return ".field " + name + "\n";
		}
	}
		
	/**
	 * One PRE method body; its instructions are kept as text in writer while stackDepth, maxStack
	 * and maxLocals are tracked alongside.
	 */
	static class CodeGenerationBlock {
		public String name;
		/**
		 * One past the highest local index seen by checkMaxLocals or incMaxLocals.
		 */
		public int maxLocals;
		public int maxStack;
		public int stackDepth;
		public ArrayList blocks = new ArrayList();
		public StringWriter writer = new StringWriter();
		public CodeGenerationBlock parent;
		public String indent, bodyIndent;

		/**
		 * bcLineNumber counts instructions already recorded in debugInfo; bcLineOffset counts
		 * instructions emitted since the last nextDebugLine.
		 */
		private int bcLineNumber;
		private int bcLineOffset;
		private int fileLineNumber;
		private int fileNumber;
		private StringBuffer debugInfo;
		private boolean firstDebugInfo;
		
		public CodeGenerationBlock(String name, CodeGenerationBlock parent, 
				int fileNbr, int lineNbr) {
			this.name = name;
			this.parent = parent;

			// Registering with the parent is what places a nested method inside its enclosing
			// method's text, one tab deeper.
			if (parent != null) {
				parent.blocks.add(this);
				indent = parent.indent + "\t";
			} else {
				indent = "\t";
			}
			
			bodyIndent = indent + "\t";
			
			bcLineNumber = 0;
			bcLineOffset = 0;
			fileLineNumber = -1;
			fileNumber = fileNbr;
			debugInfo = new StringBuffer();
			debugInfo.append(fileNbr + ":" + lineNbr + "=0-");
			fileLineNumber = lineNbr;
			firstDebugInfo = true;
		}

		public String toString() {
			StringBuffer s = new StringBuffer();
			
			s.append(indent + ".method #\"" + name + "\"\n");
			s.append(indent + "{\n");
			
			if( addDebugInfo ) {
				s.append(bodyIndent + ".metainfo #\"ln\" #\"" + debugInfo.toString() + "\"\n");
			}
 

			// Both directives are written one higher than the tracked values.
			s.append(bodyIndent + ".locals " + (maxLocals + 1) + "\n");
			s.append(bodyIndent + ".maxstacksize " + (maxStack + 1) + "\n");
			
			// Child methods are written before this block's own instructions.
			Iterator iter = blocks.iterator();
			while (iter.hasNext()) {
				s.append(iter.next());
			}

			s.append(writer.getBuffer().toString());
			s.append(indent + "}\n");
			
			return s.toString();
		}


		/**
		 * While no instruction has been recorded yet, a call with no new instructions appends
		 * nothing. After that, each call appends an index, repeating the previous one if nothing
		 * was emitted in between. The file line advances in every case.
		 */
		public void nextDebugLine() {
			if( firstDebugInfo ) {
				if( bcLineOffset > 0 ) {
					firstDebugInfo = false;
					bcLineNumber += bcLineOffset;
					debugInfo.append( bcLineNumber-1 );
					bcLineOffset = 0;
				}
			} else {
				bcLineNumber += bcLineOffset;
				debugInfo.append( ";" + (bcLineNumber-1) );
				bcLineOffset = 0;
			}
			
			++fileLineNumber;
		}

		/**
		 * The text after the semicolon annotates the depth after this instruction, its zero-based
		 * index in the block and the current source line.
		 */
		public void addBytecode(String s, int stackChange) {
			changeStackDepth(stackChange);
			writer.write(
					bodyIndent + s + " ; Stack: " + stackDepth + " Line: " + (bcLineNumber + bcLineOffset) + " FileLine: " + fileLineNumber + "\n");
			++bcLineOffset;
		}


		/**
		 * maxStack is updated before the check, and a negative depth aborts generation with an
		 * Error.
		 */
		public void changeStackDepth(int i) {
			stackDepth += i;
			if (stackDepth > maxStack)
				maxStack = stackDepth;
			if (stackDepth < 0) {
				System.err.println("ERROR: GOT NEGATIVE STACK SIZE WHEN CHANGING STACK DEPTH BY " + i);
				throw new Error("STACK TRACE");
			}
		}
	}

	/**
	 * Only blocks entered after this call take the new number; existing blocks keep theirs.
	 */
	public void setFileNumber(int fileNbr) {
		currentFileNumber = fileNbr;
	}

	public void nextDebugLine() {
		if( currentBlock == null ) {
			System.err.println("CodeGeneration: Current block is null (setFileLineNumber)");
		} else {
			currentBlock.nextDebugLine();
		}
	}
	
	public CodeGeneration(boolean addDebugInfo) {
		CodeGeneration.addDebugInfo = addDebugInfo;		
	}
	
	public String toString() {
		StringBuffer s = new StringBuffer();
		
		s.append(metaWriter.getBuffer().toString());
			
		Iterator iter = classList.iterator();
		while (iter.hasNext()) {
		    s.append(iter.next());
		}
	   
		return s.toString();
	}
	
	
	public void enterFile() {
	   
	}
	
	public void exitFile() {
	    
	}

	/**
	 * Meta lines are written before every class, in the order they were emitted.
	 */
	public void emitMetaInfo(String metaInfo) {
	    metaWriter.write(metaInfo + "\n");
	}
	
	/**
	 * The class is listed at once, so it is output even if exitClass is never called.
	 */
	public void enterClass(String className, String superClass) {
		currentClass = new CodeGenerationClass(className, superClass);
		classList.add(currentClass);
	}
	
	/**
	 * Only clears the pointer; the finished class stays in classList.
	 */
	public void exitClass() {
		currentClass = null;
	}
	
	public void enterInstanceSide() {
		if (currentClass == null) {
			System.err.println("CodeGeneration: Current class is null\n\tInstanceSide");
		}
		// Entering a side again replaces the earlier side object along with its fields and blocks.
		currentSide = currentClass.instanceSide = new CodeGenerationInstanceSide();
	}
	
	public void exitInstanceSide() {
		currentSide = null;
	}
	
	public void enterClassSide() {
	    if (currentClass == null) {
			System.err.println("CodeGeneration: Current class is null\n\tClassSide");
	    }
		currentSide = currentClass.classSide = new CodeGenerationClassSide();
	}
	
	public void exitClassSide() {
		currentSide = null;
	}
	
	public void emitField(String name) {
	    if (currentSide == null) {
			System.err.println("CodeGeneration: Current side is null\n\tField:" + name);
	    } else {
	    	// Without a current side, the field is reported and dropped.
	    	currentSide.fields.add(new CodeGenerationField(name));
	    }
	}
	
	public void enterBlock(String name, int lineNumber) {
		blockStack.push(currentBlock);
		// The new block takes the file number set by setFileNumber and becomes a child of the
		// previous current block, if there is one.
		currentBlock = new CodeGenerationBlock(name, currentBlock, currentFileNumber, lineNumber);
		if (blockStack.size() == 1) {
			// The first block in the stack is added to the current side's block list.
			// Other blocks are children to that block and will get added to
			// its children.
			if (currentSide == null) {
			    System.err.println("CodeGeneration: Current side is null\n\tBlock:" + name);
			} else {
				currentSide.blocks.add(currentBlock);
			}
		}
	}

	/**
	 * Closes the debug entry for the last source line before returning to the enclosing block; it
	 * must be paired with an earlier enterBlock.
	 */
	public void exitBlock() {
	    currentBlock.nextDebugLine();
		currentBlock = (CodeGenerationBlock) blockStack.pop();
	}

	/**
	 * stackChange is the net effect of the instruction on the operand stack, for example +1 for a
	 * push and -1 for a branch that consumes a boolean.
	 */
	public void printlnPRECode(String s, int stackChange) {
		if (currentBlock == null) {
		    System.err.println("CodeGeneration.printlnPRECode: Current block is null\n\t" + s);
		}  else {
			currentBlock.addBytecode(s, stackChange);
		}
	}
	
	/**
	 * offset is the number of enclosing blocks to climb, so a local of an outer method raises that
	 * method's count. With num 3, offset 1 and a parent maxLocals of 2, the parent becomes 4; with
	 * a parent maxLocals of 5 nothing changes.
	 */
	public void checkMaxLocals(int num, int offset) {
		CodeGenerationBlock block = currentBlock;
		for (int i = 0; i < offset; ++i) {
			block = block.parent;
		}
		
		if (num >= block.maxLocals) {
			block.maxLocals = num + 1;
		}
	}
	
	/**
	 * Adds one just as the .locals directive does, so it equals the emitted local count.
	 */
	public int maxLocals (){
	    return currentBlock.maxLocals+1;
	}
	
	/**
	 * Adjusts the count directly, without the highest-index rule used by checkMaxLocals.
	 */
	public void incMaxLocals(int i) {
		currentBlock.maxLocals += i;
	}
	
	/**
	 * Static, so label numbers are unique across all CodeGeneration instances in one run and are
	 * never reused.
	 */
	private static  int labelCounter = 1;
	
	public int label(){
	    return labelCounter++;
	}
	
	/**
	 * Renders as LabelN:, the form that the int overloads of the branch emitters target.
	 */
	public void addLabel(int label){
	    printlnPRECode("Label" + label +":", 0);
	}
	
	public void addLabel(String label) {
	    printlnPRECode(label +":", 0);
	}
	
	public void emitComment(String comment) {
		if (currentBlock == null) {
			System.err.println("CodeGeneration: Current block is null can't emit comment");
		} else {
			// Written straight to the block's text, so it changes neither the stack depth nor the
			// instruction index used for debug lines.
			currentBlock.writer.write(currentBlock.bodyIndent+"; " +comment  +"\n");
		}
	}
	
	/**
	 * String types map to the core String class; an empty component name gives a bare class name,
	 * otherwise component:class.
	 */
	public static void emitClassPRE(TypeDecl typeType, CodeGeneration gen) {
	    if (typeType.isString()) {
			gen.emitPushGlobal(CORE + ":String");
		} else if (typeType.preComponentName().equals("")) {
			gen.emitPushGlobal(typeType.preClassName());
		} else {
		    gen.emitPushGlobal(typeType.preComponentName() + ":" + typeType.preClassName());
		}
	}
	
	public void emitClassPRE(TypeDecl typeType) {
		
	    if (typeType.preComponentName().equals("")) {
	    	printlnPRECode("push.global #\"" + typeType.preClassName() + "\"", 1);
	    } else {
	    	printlnPRECode("push.global #\"" + typeType.preComponentName() + ":" + typeType.preClassName() + "\"", 1);
	    }
	}
	
	/**
	 * Any name other than String is pushed verbatim; emitInstanceof relies on this to push the
	 * global false.
	 */
	public void emitClassPRE(String classname) {
	    if (classname.equals("String")) { 
	    		printlnPRECode("push.global #\"" + CORE + ":String\"", 1);
	    } else {
			printlnPRECode("push.global #\"" + classname + "\"", 1);    
		}
	}
	
	public void emitClassPREFrom(TypeDecl typeType, String currentPackage) {
	    
		if (typeType.isString()) {
			printlnPRECode("push.global #\"" + CORE + ":String\"", 1);
		} else
		if (typeType.preComponentName().equals("")) {
			printlnPRECode("push.global #\"" + typeType.preClassName() + "\"", 1);
		} else {
			printlnPRECode("push.global #\"" 
					+ typeType.preComponentName()
					+ ":"
					+ typeType.preClassName()
					+ "\"", 1);
		}
	}
	
	/**
	 * Only String in java.lang is redirected to the core String class; an empty package gives a
	 * bare name.
	 */
	public void emitClassPREFrom(String name, String packageName) {
	    if (name.equals("String")  && packageName.equals("java.lang")) {
	    	printlnPRECode("push.global #\"" + CORE +":String\"", 1);
	    } else if (packageName.equals("")) {
	    	printlnPRECode("push.global #\"" + name +"\"", 1);
	    } else {
			printlnPRECode("push.global #\"" + packageName + ":" + name + "\"", 1);    
		}
	}
		
	/**
	 * Expects the tested object on top of the stack and replaces it with a boolean. A nil object
	 * is popped and false is pushed; a non-nil object falls through to false_label, where it
	 * receives implements: with the target type. Depth tracking is linear, so after the goto the
	 * recorded depth already matches the object still on the stack at false_label.
	 */
	public void emitInstanceof(TypeDecl type) {
	    label();

	    int end_label = label();
	    int false_label = label();
	    label();
	    
	    if (type.isInterfaceDecl()) {
			emitDup();
			emitCheckNull();
			emitBranchFalse(false_label);
	    	emitPop();
	    	emitClassPRE("false");
			emitGoto(end_label);
			addLabel(false_label);
			// The interface is named by a constant of the form J$implements_component.class.
			printlnPRECode("push.constant #\"" + JAVA_PREFIX + "$implements_" + type.preComponentName() + "." + type.preClassName() + "\"", 1);	
			emitSendSmalltalk("implements:", -1);	
			addLabel(end_label);
	    } else if (type.isArrayDecl()) {
			emitDup();
			emitCheckNull();
			emitBranchFalse(false_label);
	    	emitPop();
	    	emitClassPRE("false");
			
			emitGoto(end_label);
			addLabel(false_label);
			// For arrays, CheckedJavaArray is asked for the class that matches the element type
			// and dimension. Byte elements, interface elements and other classes each use a
			// different selector.
			emitClassPREFrom("CheckedJavaArray", NATIVE);	
			if (type.elementType().isByte()) {
				IntType.push(this, type.dimension()); 
				emitSendSmalltalk("getByteArrayClassWithDimension:", -1);
			} else if (type.elementType().isInterfaceDecl()) {
		    	printlnPRECode("push.constant #\"" + JAVA_PREFIX + "$implements_" + type.elementType().preComponentName() + "." + type.elementType().preClassName() + "\"", 1);	
				IntType.push(this, type.dimension()); 
				emitSendSmalltalk("getInterface:withDimension:", -1);
			}  else {
				emitClassPREFrom(type.elementType().preClassName(), type.elementType().preComponentName());
				IntType.push(this, type.dimension()); 
				emitSendSmalltalk("getClass:withDimension:",-1);
			}
			emitSendSmalltalk("implements:", -1);
			addLabel(end_label);
	    } else {
			emitDup();
			emitCheckNull();
			emitBranchFalse(false_label);
	    	emitPop();
	    	emitClassPRE("false");
			emitGoto(end_label);
			addLabel(false_label);

			emitClassPREFrom(type.preClassName(), type.preComponentName());
			// Writes the same selector that emitSendSmalltalk("implements:") would produce.
			printlnPRECode("send #\"Simplements:\"",-1);
			addLabel(end_label);
	    }
	}
	
	/**
	 * Leaves the object on the stack when it is nil or passes the type test. Otherwise it builds a
	 * ClassCastException with a fixed message and throws it. On every path the depth at the final
	 * label is the same one object.
	 */
	public void emitCheckCast(TypeDecl type) {
	    int label = label();		    
		label(); 
		label(); 
		label(); 
		
		emitDup();
		emitCheckNull();
		emitBranchTrue(label);
	    
	    if (type.isInterfaceDecl()) {
	    	emitDup();
		    printlnPRECode("push.constant #" + JAVA_PREFIX + "$implements_" + type.preComponentName() + "." + type.preClassName(), 1);
		    printlnPRECode("send #\"Simplements:\"",-1);
		    emitBranchTrue(label);		    
	    } else if (type.isArrayDecl()) {
	    	emitDup();
			emitClassPREFrom("CheckedJavaArray", NATIVE);	
			if (type.elementType().isByte()) {
				IntType.push(this, type.dimension()); 
				emitSendSmalltalk("getByteArrayClassWithDimension:", -1);
			} else if (type.elementType().isInterfaceDecl()) {
		    	printlnPRECode("push.constant #\"" + JAVA_PREFIX + "$implements_" + type.elementType().preComponentName() + "." + type.elementType().preClassName() + "\"", 1);	
				IntType.push(this, type.dimension()); 
				emitSendSmalltalk("getInterface:withDimension:", -1);
			}  else {
				emitClassPREFrom(type.elementType().preClassName(), type.elementType().preComponentName());
				IntType.push(this, type.dimension()); 
				emitSendSmalltalk("getClass:withDimension:",-1);
			}
	    	emitSendSmalltalk("implements:", -1);
	    	emitBranchTrue(label);	
	    } else {
	    	emitDup();
		    emitClassPREFrom(type.preClassName(), type.preComponentName());
		    printlnPRECode("send #\"Simplements:\"",-1);
		    emitBranchTrue(label);
	    }
	    
	    
	    emitClassPREFrom("ClassCastException","java.lang");
	    emitSendSmalltalk("new", 0);
	    StringLiteral.push(this, "Message");
	    emitSendJava("init$_V_java_lang_String:", -1);
	    emitThrow();
	    
	    addLabel(label);
	}
	
	public void emitDup() {
	    printlnPRECode("dup", 1);
	}
	/**
	 * Consumes the top value, giving -1.
	 */
	public /* poppn */ void emitPop() {
	    printlnPRECode("pop", -1);
	}
	
	/* swapn */ public void emitSwap() {
	    printlnPRECode("swap", 0);
	}
	public void emitOperation(Expr e) {
	    e.emitOperation(this);
	}
	/* jsr n */  public void emitJsr(int label) {
	   
	}
	/* goton */        public void emitGoto(int label){
	    // Targets the LabelN form written by addLabel(int).
	    printlnPRECode("branch Label" + label, 0);
	}
	/* goton */        public void emitGoto(String label){
	    printlnPRECode("branch " + label, 0);
	}
	
	/*if_acmpeqn */  public void emitBranchIdentical(int label){
	    // Compares and consumes the top two values.
	    printlnPRECode("branch.identical Label" + label, -2);
	}
	
	/*if_acmpeqn */  public void emitBranchIdentical(String label){
	    printlnPRECode("branch.identical " + label, -2);
	}
	
	
	
	/*ifnen */      public void emitBranchTrue(int label){
	    printlnPRECode("branch.if.true Label" + label, -1);
	}
	
	/*ifnen */      public void emitBranchTrue(String label){
	    printlnPRECode("branch.if.true " + label, -1);
	}
	
	/*ifeq*/	   public void emitBranchFalse(int label){
	    printlnPRECode("branch.if.false Label" + label, -1);
	}
	
	/*ifeq*/	   public void emitBranchFalse(String label){
	    printlnPRECode("branch.if.false " + label, -1);
	}
	    
	/**
	 * Emits exactly what emitBranchFalse does.
	 */
	public void emitCompareEQ(int label){
	    printlnPRECode("branch.if.false Label" + label, -1);
	}
	    
	/*ifneq */      public void emitCompareNE(int label){
	    printlnPRECode("branch.if.true Label" + label, -1);
	}
	    
	/**
	 * Argument 0 is the receiver, and diff selects which enclosing block's receiver to push.
	 */
	public void emitLoadThis(int diff){
	    emitPushArgument(0, diff);
	}
	    
	    

	public void emitPushLocal(int i) {
		emitPushLocal(i,0);
	}
	
	public void emitPopLocal(int i) {
		emitPopLocal(i,0);
	}
	
	public void emitPushArgument(int i) {
		emitPushArgument(i,0);
	}
	
	public void emitPopArgument(int i) {
		emitPopArgument(i,0);
	}
	
	/* iloadn */  public void emitLoadLocal(int i, int diff){ 
	    emitPushLocal(i,diff);
	}
	    
	/**
	 * The operands are the slot then the block distance, and the same pair updates that block's
	 * local count.
	 */
	public void emitPushLocal(int i, int diff){
	    printlnPRECode("push.local " + i + " " + diff, 1);
	    checkMaxLocals(i, diff);
	}
	
	    
	/* istoren */  public void emitStoreLocal(int i, int diff){
	    emitPopLocal(i,diff);
	}
	    
	public void emitPopLocal(int i, int diff){
	    printlnPRECode("pop.local " + i + " " + diff, -1);
	    checkMaxLocals(i, diff);
	}
	    
	/**
	 * Arguments do not affect the local count.
	 */
	public void emitPushArgument(int i, int diff){
	    printlnPRECode("push.argument " + i + " " + diff, 1);
	}
	    
	public void emitPopArgument(int i, int diff){
	    printlnPRECode("pop.argument " + i + " " + diff, -1);
	}
	    
	    
	    
	/* iloadn */  public void emitLoadArgument(int i, int diff){ 
	    emitPushArgument(i,diff);
	}
	    
	/* istoren */  public void emitStoreArgument(int i, int diff){
	    emitPopArgument(i,diff);
	}
	    
	public void emitPushField(String name){
	    printlnPRECode("push.field #\"" + name + "\"", 1);
	       
	}
	public void emitPopField(String name){
	     printlnPRECode("pop.field #\"" + name + "\"", -1);
	}
	
/* areturnn */    public void emitReturnLocal(){
	    // Pushes local 0 0 before return.local, so the tracked depth is unchanged overall.
	    printlnPRECode("push.local 0 0", 1);
	    printlnPRECode("return.local", -1);
	}
	    
/* areturnn */    public void emitReturnNonLocal(){
	    printlnPRECode("return.non_local", -1);
	}
	    
	public void emitReturnSelf() {
	    emitLoadThis(0);
	    emitReturnNonLocal();
	}           
	public void emitReturnVoid(){
	    printlnPRECode("push.global #\"nil\"",1);
	    emitReturnNonLocal();
	}
	
	/**
	 * A result is returned by its type's own emitReturn. Without a result, an empty stack gets nil
	 * pushed first; otherwise the value already on top is returned.
	 */
	public void emitReturn(ReturnStmt r) {				
	    if (r.hasResult()) {		
			r.getResult().type().emitReturn(this);	 	
	    } else if (stackDepthPRE() == 0) {
	    	emitReturnVoid();		
	    } else {		
	    	emitReturnNonLocal();		
	    }
	}
	    
/* getstaticn */  public void emitOutput (String s){
	    // The println reply is popped, so the net stack effect is zero.
	    emitPushConstant(s);
	    emitSendSmalltalk("println",0);                 
	    emitPop();
	}
	    
	    
/* ifnonnulln */  public void emitCheckNull(){
	    // Replaces the top value with a boolean, so the depth is unchanged.
	    emitSendSmalltalk("isNil",0);
	}
	    
	/* invokevirtualn */  public void emitSendSuper(String signature, int stackdiff){
	    printlnPRECode("send.super #\"" + signature + "\"", stackdiff);
	}
	    
	/* invokevirtualn */  public void emitSend(String signature, int stackdiff){
	    printlnPRECode("send #\"" + signature + "\"", stackdiff);
	}
	    
	/* invokevirtualn */  public void emitSendJava(String signature, int stackdiff){
	    // stackdiff is the caller's net count, for example -1 for a one-argument send whose
	    // receiver and argument give one result.
	    printlnPRECode("send #\"" + JAVA_PREFIX + signature + "\"", stackdiff);
	}
	    
	/* invokevirtualn */  public void emitSendSmalltalk(String signature, int stackdiff) {
	    printlnPRECode("send #\"" + SMALLTALK_PREFIX + signature + "\"", stackdiff);
	}
	    
	public void emitThrow(){
	    // Consumes the exception object.
	    printlnPRECode("call #\"Object throw\"",-1);
	}
	    
	public void emitPushGlobal(String name) {
		printlnPRECode("push.global #\""  + name + "\"", 1);
	}
	
	public void emitPushNull() {
	    	printlnPRECode("push.global #\"nil\"", 1);
	}		 
	    
	 public void emitPushConstant(String s) {
		 // Plain strings are quoted, while emitPushConstantAsSymbol marks the text with # as a
		 // symbol.
		 printlnPRECode("push.constant \"" + s + "\"", 1);
	 }
	    
	 public void emitPushConstantAsSymbol(String s) {
		 printlnPRECode("push.constant #\"" + s + "\"", 1);
	 }
	    
	 public void emitPushConstant(long i) {
		 printlnPRECode("push.constant " + i, 1);
	 }
	    
	 public void emitPushConstant(int i) {
		 printlnPRECode("push.constant " + i, 1);
	 }
	    
	 public void emitPushConstant(short i) {
		 printlnPRECode("push.constant " + i, 1);
	 }
	    
	 public void emitPushConstant(byte i) {
		printlnPRECode("push.constant " + i, 1);
	 }
	    
	 public void emitPushConstant(char i) {
		 // Chars are pushed as their numeric code, for example 'A' as 65.
		 printlnPRECode("push.constant " + (int) i, 1);
	 }
	    
	 public void emitPushConstant(double v) {
		 // Floating-point literals are marked with &.
		 printlnPRECode("push.constant &" + v, 1);
	 }
	   
	 public void emitPushConstant(float v) {
		printlnPRECode("push.constant &" + v, 1);
	 }
	    
	public void emitPushBlock(String block) {
		printlnPRECode("push.block #\"" + block + "\"", 1);	    
	}
	    
	public void emitStoreArrayElement() {
		// Receiver, index and value become one result, giving a net -2.
		emitSendSmalltalk("at:put:", -2);
	}
	    
	public void emitLoadArrayElement() {
		emitSendSmalltalk("at:", -1);
	}
	 
	/**
	 * Applies the same depth rules as the block's changeStackDepth, but does nothing when no
	 * method is open.
	 */
	public void changeStackDepthPRE(int i) {
		if (currentBlock == null) return;
		
		currentBlock.stackDepth += i;
		if (currentBlock.stackDepth > currentBlock.maxStack) {
			currentBlock.maxStack = currentBlock.stackDepth;
		}
		if (currentBlock.stackDepth < 0) {
			System.err.println("ERROR: GOT NEGATIVE STACK SIZE WHEN CHANGING STACK DEPTH BY " + i);
			throw new Error("STACK TRACE");
		}
	}
	
	public int stackDepthPRE() {
		// Returns 0 when no block is open, so emitReturn then takes the push-nil path.
		if (currentBlock == null) return 0;
		return currentBlock.stackDepth;
	}
	
	/**
	 * Builds an Sinitialize method that compares true with the isClinit field and skips to the end
	 * if they are identical. Otherwise it stores true into isClinit before sending clinit, so an
	 * initialize reached again during that call returns at once. Both paths return the receiver.
	 */
	public static void emitDoClinitPRE(CodeGeneration gen, TypeDecl typeDecl) {
		gen.enterBlock("Sinitialize", typeDecl.lineNumber());
		gen.emitPushGlobal("true");
    	gen.emitDup();
    	gen.emitPushField("isClinit");
    	// Consumes both the field value and the duplicated true, leaving a single true that
    	// popField then stores.
    	gen.emitBranchIdentical("ALREADY_CLINIT");
    	gen.emitPopField("isClinit");
    	gen.emitPushArgument(0,0);							// push this
    	gen.emitSendJava("clinit$_V_" +typeDecl.typeDesc(),0);		// send clinit

    	gen.addLabel("ALREADY_CLINIT");
    	gen.emitPushArgument(0,0);                    	// push this
    	gen.emitReturnNonLocal();							// return this;
		gen.exitBlock();
	}
	
	/**
	 * Sends initialize to the named global and discards the reply, giving a net stack change of
	 * zero.
	 */
	public void doClinitPRE(String classname) {
		emitPushGlobal(classname);
    	emitSendSmalltalk("initialize",0);
    	emitPop();
	}
	
	public static void doClinitPRE(CodeGeneration gen, String classname) {
		gen.emitPushGlobal(classname);
    	gen.emitSendSmalltalk("initialize",0);
    	gen.emitPop();
	}
}
