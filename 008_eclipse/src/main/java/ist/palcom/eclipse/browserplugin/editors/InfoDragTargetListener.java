package ist.palcom.eclipse.browserplugin.editors;

import ist.palcom.assemblies.AssemblyParser;
import ist.palcom.eclipse.browserplugin.InfoTransfer;
import ist.palcom.resource.descriptor.ASTNode;
import ist.palcom.resource.descriptor.CommandInfo;
import ist.palcom.resource.descriptor.ConnectionDeclList;
import ist.palcom.resource.descriptor.EventHandlerClause;
import ist.palcom.resource.descriptor.PRDAssembly;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.Service;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.resource.descriptor.Use;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;

/**
 * Drops on the assembly editor's tree, as objects or as XML text (parsed first). Onto a node of a
 * version: a service connects the assembly to it, a device is declared, a command gets a clause
 * handling it (onto the script or the version) or is sent or invoked (onto a clause), and a
 * variable or parameter replaces a value (onto a value).
 */
public class InfoDragTargetListener extends DropTargetAdapter {

	private final AssemblyEditor editor;

	private final TextTransfer textTransfer;

	private final InfoTransfer infoTransfer;

	public InfoDragTargetListener(AssemblyEditor editor, TextTransfer textTransfer, InfoTransfer infoTransfer) {
		this.editor = editor;
		this.textTransfer = textTransfer;
		this.infoTransfer = infoTransfer;
	}

	public void dragEnter(DropTargetEvent event) {
		event.detail = DND.DROP_COPY;
	}

	public void dragOver(DropTargetEvent event) {
		event.feedback = DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND;
	}

	public void drop(DropTargetEvent event) {
		if (infoTransfer.isSupportedType(event.currentDataType) || textTransfer.isSupportedType(event.currentDataType))
			drop(editor, event.data, event.item == null ? null : event.item.getData());
	}

	/** Drops data onto the target node; true when the assembly changed. */
	static boolean drop(AssemblyEditor editor, Object data, Object target) {
		if (data instanceof String)
			data = AssemblyParser.parseAssemblyXML((String) data);
		if (data instanceof Service)
			data = ((Service) data).getInfo();
		PRDAssembly av = target instanceof ASTNode ? ((ASTNode) target).getParentPRDAssembly() : null;
		if (av == null || av.getReleased())
			return false;
		if (data instanceof PRDService)
			editor.addConnection((PRDService) data,
					target instanceof ConnectionDeclList ? (ConnectionDeclList) target : av.getConnections());
		else if (data instanceof CommandInfo && target instanceof EventHandlerClause)
			editor.addSendOrInvoke((CommandInfo) data, (EventHandlerClause) target);
		else if (data instanceof CommandInfo && ((CommandInfo) data).parentService() != null) {
			URN service = ((CommandInfo) data).parentService().getURN();
			editor.lookupOrAddServiceDecl(av, service, null);
			editor.doAddEventClause(av, ((CommandInfo) data).getID(), service, (CommandInfo) data);
		} else if (target instanceof Use && AssemblyEditor.createUseForObject(data) != null) {
			ASTNode parent = ((Use) target).getParent();
			parent.setChild(AssemblyEditor.createUseForObject(data), parent.getIndexOfChild((Use) target));
			editor.updateDocument();
		} else if (data instanceof PRDDevice) {
			editor.lookupOrAddDeviceDecl(av, ((PRDDevice) data).getURN(), ((PRDDevice) data).getName());
			editor.updateDocument();
		} else
			return false;
		return true;
	}
}
