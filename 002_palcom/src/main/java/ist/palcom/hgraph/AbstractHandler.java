/*
 * AbstractHandler keeps a handler's name and description and formats them, with any signatures
 * from the subclass, as an indented text block. Subclasses supply handle and getSignatures.
 */
package ist.palcom.hgraph;

import ist.palcom.base.StringBuilder;

public abstract class AbstractHandler implements Handler{
	private String name;
	private String description;
		
	public AbstractHandler(String name, String description){
		this.name = name;
		this.description = description;
	}
	
	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}

	public abstract void handle(HgraphEvent event);
	
	public String toString(int indent){
		StringBuilder builder = StringBuilder.instantiate();
		// Runs indent + 1 times, so an indent of 0 still prefixes one space.
		for (int i = 0; i <= indent ; i++){
			builder.append(" ");
		}
		// Captured before the header is appended, so ind holds only the spaces.
		String ind = builder.toString();
		builder.append("---> ");
		builder.append(name);
		builder.append("----------------------------------------\r\n");
		builder.append(ind);
		builder.append("> Description: <");
		builder.append(description);
		builder.append(">\r\n"); 
		// A null or empty signature array leaves out the whole Signatures section.
		if (this.getSignatures() != null && this.getSignatures().length > 0){
			builder.append(ind);
			builder.append("> Signatures: \r\n");
			for (int i = 0 ; i< this.getSignatures().length; i++){
				builder.append(ind);
				builder.append(">    ");
				builder.append(this.getSignatures()[i]);
				builder.append("\r\n");
			}
		}
		
		builder.append(ind);
		builder.append("-----------------------------------------------------------\r\n");
		return builder.toString();
	}

}
