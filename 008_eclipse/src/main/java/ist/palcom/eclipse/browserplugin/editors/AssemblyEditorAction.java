package ist.palcom.eclipse.browserplugin.editors;

import ist.palcom.eclipse.browserplugin.ArrayContentProvider;
import ist.palcom.eclipse.browserplugin.AssemblyLabelProvider;
import ist.palcom.eclipse.browserplugin.PalcomBrowserPlugin;
import ist.palcom.resource.descriptor.AbstractXMLRepresentable;
import ist.palcom.resource.descriptor.CommandInfo;
import ist.palcom.resource.descriptor.ConstantUse;
import ist.palcom.resource.descriptor.ControlService;
import ist.palcom.resource.descriptor.EventHandlerClause;
import ist.palcom.resource.descriptor.PRDAssembly;
import ist.palcom.resource.descriptor.PRDAssemblyList;
import ist.palcom.resource.descriptor.ServiceDecl;
import ist.palcom.resource.descriptor.Use;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * An action of the assembly editor's context menu on the selected node: edit changes the model
 * there, after which the editor writes its document again from the model.
 */
abstract class AssemblyEditorAction extends Action {

	protected final AssemblyEditor editor;

	AssemblyEditorAction(AssemblyEditor editor, String text) {
		super(text);
		this.editor = editor;
	}

	public void run() {
		AbstractXMLRepresentable node = AssemblyEditor.getInfoFromSelection(editor.viewer.getSelection());
		if (node != null && edit(node))
			editor.updateDocument();
	}

	/** Edits the model at the node; true when the document is to be written again. */
	abstract boolean edit(AbstractXMLRepresentable node);

	/**
	 * The seven parts of the version's version string (creating URN, initial time, parent URN,
	 * parent time, logical version, updating URN, update time), missing ones empty.
	 */
	static String[] versionParts(PRDAssembly av) {
		String d = PRDAssemblyList.VERSION_DELIM;
		return java.util.Arrays.copyOf((av.getVersion() + d.repeat(6)).split(d, -1), 7);
	}

	/** A text the user enters; null when cancelled. */
	String ask(String title, String message, String initial) {
		InputDialog d = new InputDialog(editor.getSite().getShell(), title, message, initial, null);
		return d.open() == Window.OK ? d.getValue() : null;
	}

	/** The element the user picks (shown by assembly label); null when cancelled. */
	Object choose(String title, String message, Object[] elements) {
		ListDialog d = new ListDialog(editor.getSite().getShell());
		d.setContentProvider(new ArrayContentProvider(elements));
		d.setLabelProvider(new AssemblyLabelProvider());
		d.setInput(elements);
		d.setTitle(title);
		d.setMessage(message);
		return d.open() == Window.OK && d.getResult().length > 0 ? d.getResult()[0] : null;
	}

	/** A declared service of the version the user picks; null when cancelled. */
	ServiceDecl chooseService(PRDAssembly av, String title) {
		Object[] services = new Object[av.getServices().getNumServiceDecl()];
		for (int i = 0; i < services.length; i++)
			services[i] = av.getServices().getServiceDecl(i);
		return (ServiceDecl) choose(title, "Select a declared service", services);
	}

	/**
	 * A command of the declared service the user picks, from the description the browser has
	 * discovered; null when cancelled or when there is no description (the user is told).
	 */
	CommandInfo chooseCommand(ServiceDecl sd, String title) {
		ControlService s = PalcomBrowserPlugin.findControlService(sd.getURN());
		if (s == null || s.getDescription() == null) {
			editor.showMessage("No description of " + sd.getURN() + " has been discovered.");
			return null;
		}
		return editor.selectCommand(s.getDescription(), title);
	}

	/**
	 * A value the user picks for the clause (a variable, a parameter of its command or a constant,
	 * whose text is then asked for); null when cancelled.
	 */
	Use chooseValue(EventHandlerClause ehc, String message) {
		Object value = editor.selectSourceValueFromDialog(ehc, "Value", message, true);
		if (value instanceof ConstantUse) {
			String constant = ask("Constant", "Enter constant string", ((ConstantUse) value).getConstant());
			if (constant == null)
				return null;
			((ConstantUse) value).setConstant(constant);
		}
		return AssemblyEditor.createUseForObject(value);
	}
}
