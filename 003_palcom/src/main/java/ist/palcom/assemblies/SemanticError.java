package ist.palcom.assemblies;

import ist.palcom.resource.descriptor.ASTNode;

/**
 * A problem found when checking an assembly, with the node it was found at.
 */
public class SemanticError {
	public static final int TYPE_ERROR = 1;
	public static final int TYPE_WARNING = 2;

	private final int type;
	private final String message;
	private final ASTNode location;

	public SemanticError(int type, String message, ASTNode location) {
		this.type = type;
		this.message = message;
		this.location = location;
	}

	public int getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	public ASTNode getLocation() {
		return location;
	}

	public String toString() {
		return (type == TYPE_ERROR ? "Error: " : "Warning: ") + message;
	}
}
