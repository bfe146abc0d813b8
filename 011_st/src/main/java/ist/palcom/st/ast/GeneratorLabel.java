/*
 * Pairs a label number with its bytecode offset; equals compares label numbers only, so a lookup
 * by number works with any offset.
 */
package ist.palcom.st.ast;

class GeneratorLabel {

	public GeneratorLabel(int label, int offset){
		this.label = label;
		this.offset = offset;
	}

	public int offset(){
		return this.offset;
	}

	public boolean equals(Object o){
		return ((GeneratorLabel)o).label == this.label;
	}

	private int label;
	private int offset;

}
