package ist.palcom.eclipse.browserplugin;

import ist.palcom.eclipse.browserplugin.editors.AssemblyEditor;
import ist.palcom.palcomthreads.Event;

import org.eclipse.core.resources.IResource;

/**
 * A class that represents a event that was triggered by a change on a workspace
 * resource.
 */
public class ResourceUpdateEvent extends Event {
	private IResource resource;
	private AssemblyEditor editor;

	/**
	 * Both arguments are stored exactly as given, and neither is checked for null.
	 */
	public ResourceUpdateEvent(AssemblyEditor editor, IResource resource) {
		super();
		this.resource = resource;
		this.editor = editor;
	}

	public IResource getResource() {
		return resource;
	}

	public AssemblyEditor getEditor() {
		return editor;
	}

}
