package ist.palcom.assemblies;

import ist.palcom.palcomthreads.Event;
import ist.palcom.resource.descriptor.ConnectionDecl;
import ist.palcom.resource.descriptor.PRDConnection;

/**
 * The resource manager's answer about a ConnectionDecl: code 1 the connection is possible now,
 * 2 a better alternative replaces the old connection, 3 the connection is lost or no longer
 * possible.
 */
public class ResourceResponseEvent extends Event {
	private final ConnectionDecl declaration;
	private final PRDConnection connectionInfo;
	private final PRDConnection oldConnectionInfo;
	private final int code;

	public ResourceResponseEvent(ConnectionDecl declaration, PRDConnection connectionInfo, int code) {
		this(declaration, connectionInfo, null, code);
	}

	public ResourceResponseEvent(ConnectionDecl declaration, PRDConnection connectionInfo, PRDConnection oldConnectionInfo, int code) {
		this.declaration = declaration;
		this.connectionInfo = connectionInfo;
		this.oldConnectionInfo = oldConnectionInfo;
		this.code = code;
	}

	public ConnectionDecl getDeclaration() {
		return declaration;
	}

	public PRDConnection getConnectionInfo() {
		return connectionInfo;
	}

	public PRDConnection getOldConnectionInfo() {
		return oldConnectionInfo;
	}

	public int getCode() {
		return code;
	}
}
