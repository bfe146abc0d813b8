package ist.palcom.eclipse.browserplugin.editors;

import ist.palcom.assemblies.AssemblyParser;
import ist.palcom.assemblies.SemanticError;
import ist.palcom.debugging.DebugDispatcher;
import ist.palcom.eclipse.browserplugin.ArrayContentProvider;
import ist.palcom.eclipse.browserplugin.AssemblyContentProvider;
import ist.palcom.eclipse.browserplugin.AssemblyLabelProvider;
import ist.palcom.eclipse.browserplugin.DeviceTreeContentProvider;
import ist.palcom.eclipse.browserplugin.InfoTransfer;
import ist.palcom.eclipse.browserplugin.PalcomBrowserPlugin;
import ist.palcom.eclipse.browserplugin.ServiceLabelProvider;
import ist.palcom.eclipse.xml.editors.XMLEditor;
import ist.palcom.resource.descriptor.ASTNode;
import ist.palcom.resource.descriptor.AbstractXMLRepresentable;
import ist.palcom.resource.descriptor.ActionWithParams;
import ist.palcom.resource.descriptor.AddressUse;
import ist.palcom.resource.descriptor.CommandInfo;
import ist.palcom.resource.descriptor.ConnectionDecl;
import ist.palcom.resource.descriptor.ConnectionDeclList;
import ist.palcom.resource.descriptor.ConstantUse;
import ist.palcom.resource.descriptor.DeviceDecl;
import ist.palcom.resource.descriptor.DeviceUse;
import ist.palcom.resource.descriptor.EventHandlerClause;
import ist.palcom.resource.descriptor.EventHandlerList;
import ist.palcom.resource.descriptor.EventHandlerScript;
import ist.palcom.resource.descriptor.GroupInfo;
import ist.palcom.resource.descriptor.Identifier;
import ist.palcom.resource.descriptor.InvokeAction;
import ist.palcom.resource.descriptor.List;
import ist.palcom.resource.descriptor.MissingUse;
import ist.palcom.resource.descriptor.Opt;
import ist.palcom.resource.descriptor.PRDAssembly;
import ist.palcom.resource.descriptor.PRDAssemblyList;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.PRDServiceFMDescription;
import ist.palcom.resource.descriptor.ParamInfo;
import ist.palcom.resource.descriptor.ParamUse;
import ist.palcom.resource.descriptor.SendMessageAction;
import ist.palcom.resource.descriptor.Service;
import ist.palcom.resource.descriptor.ServiceDecl;
import ist.palcom.resource.descriptor.ServiceExp;
import ist.palcom.resource.descriptor.ServiceUse;
import ist.palcom.resource.descriptor.SingleServiceDecl;
import ist.palcom.resource.descriptor.ThisService;
import ist.palcom.resource.descriptor.ThisURN;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.resource.descriptor.Use;
import ist.palcom.resource.descriptor.VariableDecl;
import ist.palcom.resource.descriptor.VariableList;
import ist.palcom.resource.descriptor.VariableUse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * Multi-page editor for assembly descriptors with a tree editor page
 * and an XML editor page.
 */
public class AssemblyEditor extends MultiPageEditorPart implements IResourceChangeListener {

	XMLEditor editor;
	AssemblyContentProvider acp;
	TreeViewer viewer;
	private int astPageIdx;
	private int editorPageIdx;
	private ISelectionProvider oldSP;
	Action startAssemblyAction;
	private Action createConnectionAction;
	private Action createVariableAction;
	private Action addAssignmentAction;
	private Action addSendMessageAction;
	private Action changeUseAction;
	private Action addInvokeAction;
	private Action createSDAction;
	private Action addCommandAction;
	private Action addParamAction;
	private Action addGroupAction;
	private Action deleteNodeAction;
	private Action updateCommandInfoAction;
	private Action prettyPrintAction;
	private Action makeServiceAlternative;
	private Action unbindDeviceAction;
	private Action createEventClauseAction;
	/**
	 * Holds the AST nodes of all versions of the last semantically checked descriptor, in the order addASTtoList
	 * visits them. The "ASTNODE" marker attribute is an index into this list, so the list must be
	 * rebuilt whenever markers are recreated.
	 */
	private ArrayList ASTNodeList;

	private EditAssemblyVersionAction editVersionAction;
	private CreateNewVersionAction createNewVersionAction;
	private SetReleasedAction setReleasedAction;
	private CreateSelfTestAction addSelfTestAction;

	/**
	 * Opens an in-place text editor when an already selected tree item is selected again
	 */
	private final class AssemblyTreeSelectionAdapter extends SelectionAdapter {
		private final TreeEditor teditor;
		private final Tree tree;
		private Widget lastSelected;

		private AssemblyTreeSelectionAdapter(TreeEditor teditor, Tree tree) {
			this.teditor = teditor;
			this.tree = tree;
		}

		public void widgetSelected(SelectionEvent e) {
			Widget selected = e.item;
			if(e.item.getData() instanceof ASTNode){
				boolean doEdit = false;
				final ASTNode n = (ASTNode)e.item.getData();
				if(selected!=lastSelected){
					lastSelected = selected;
				}else{
					// A node becomes editable only on the second selection of the same item. The
					// first selection just records the item, so single clicks can move around the
					// tree without opening editors.
					doEdit = !n.getParentPRDAssembly().getReleased(); // released versions are read-only
				}
				if(doEdit){
					final Text text = setupCellEditor(tree, teditor, e, n);
					if(text!=null){
						text.addKeyListener(new KeyListener(){
							public void keyPressed(KeyEvent e) {
							}

							public void keyReleased(KeyEvent e) {
								if(e.keyCode==SWT.CR){
									String s = text.getText();
									// The text is read before disposing, because an SWT widget
									// cannot be queried once it is disposed.
									text.dispose();
									// The document is rewritten only when the node reports that
									// its ID actually changed, so pressing Enter on unchanged text
									// causes no reserialization.
									if(n.updateIDfromEditor(s)) updateDocument();
								}else if(e.keyCode==SWT.ESC){
									text.dispose();
								}
							}
						});
					}
				}else{
					// Selecting a different item, or a node in a released version, closes any cell
					// editor still open. The cast holds because setupCellEditor only ever installs
					// a Text.
					Text tmpE = (Text)teditor.getEditor();
					if(tmpE!=null) tmpE.dispose();
				}
			}
		}

		private Text setupCellEditor(Tree tree, TreeEditor teditor, SelectionEvent e, Object info) {
			Control oldEditor = teditor.getEditor();
			// Only one cell editor exists at a time; the previous one is discarded before a new
			// one is created.
			if(oldEditor!=null) oldEditor.dispose();
			TreeItem item = (TreeItem)e.item;
			if(info instanceof ASTNode){
				String tmp = ((ASTNode)info).getIDforEditing();
				if(tmp==null) return null; // node is not editable
				Text text = new Text(tree, SWT.NONE);
				text.setText(tmp);
				teditor.horizontalAlignment = SWT.LEFT;
				teditor.grabHorizontal = true;
				teditor.minimumWidth = 50;
				teditor.setEditor(text, item);
				text.setFocus();
				return text;
			}
			return null;
		}
	}

	/**
	 * Creates the assembly editor.
	 */
	public AssemblyEditor() {
		super();
		// Registered here and removed in dispose, so the listener lives exactly as long as the
		// editor.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.MultiPageEditorPart#getAdapter(java.lang.Class)
	 */
	@Override
	public Object getAdapter(Class required){
		// Markers are resolved to a tree node selection rather than to a text position.
		if (IGotoMarker.class.equals(required)) {
			return new IGotoMarker() {
				public void gotoMarker(IMarker marker) {
					try {
						// The index was stored by markProblem. It is -1 when the error's node was
						// not found, and the resulting IndexOutOfBoundsException is swallowed so
						// the goto quietly does nothing.
						int idx = ((Integer) marker.getAttribute("ASTNODE")).intValue();
						Object tmp = ASTNodeList.get(idx);
						if (tmp instanceof ASTNode) {
							ISelection sel = new StructuredSelection(tmp);
							viewer.setSelection(sel, true);
						}
					} catch (CoreException e) {
						e.printStackTrace();
					} catch (IndexOutOfBoundsException e) {
					}
				}
			};
		}
		return super.getAdapter(required);
	}

	public PRDAssembly getLatestVersionFromActiveEditor(){
		return acp.getLatestVersion();
	}

	private int createXMLEditorPage(){
		int index=-1;
		try {
			index = addPage(editor, getEditorInput());
			if(getEditorInput() instanceof FileEditorInput){
			}
		} catch (PartInitException e) {
			ErrorDialog.openError(
				getSite().getShell(),
				"Error creating nested text editor",
				null,
				e.getStatus());
		}
		return index;
	}

	private void setupDND(){
		setupDNDSource();
		setupDNDTargetOld();
	}

	private void setupDNDTarget(){
		int operations = DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY;

		TextTransfer textTransfer = TextTransfer.getInstance();
		InfoTransfer infoTransfer = InfoTransfer.getInstance();
		Transfer[] types = new Transfer[] {infoTransfer, textTransfer}; 

		viewer.addDropSupport(operations, types, new ASTViewDropAdapter(viewer,this));
	}

	private void setupDNDTargetOld(){
		int operations = DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY;
		DropTarget target = new DropTarget(viewer.getControl(), operations);

		TextTransfer textTransfer = TextTransfer.getInstance();
		InfoTransfer infoTransfer = InfoTransfer.getInstance();
		Transfer[] types = new Transfer[] {infoTransfer, textTransfer}; 
		target.setTransfer(types);

		target.addDropListener (new InfoDragTargetListener(this,textTransfer,infoTransfer));
	}

	private void setupDNDSource(){
		DragSource dragSource = new DragSource(viewer.getControl(), DND.DROP_COPY);

		Transfer[] types = new Transfer[] {InfoTransfer.getInstance(), TextTransfer.getInstance()};
		dragSource.setTransfer(types);

		dragSource.addDragListener(new InfoDragSourceListener(viewer));
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each showing, so fillContextMenu rebuilds it for the current
		// selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		// Registering the menu lets other plug-ins contribute to the "additions" group.
		getSite().registerContextMenu(menuMgr, viewer);
	}


	static AbstractXMLRepresentable getInfoFromSelection(ISelection s) {
		AbstractXMLRepresentable info = null;
		if (s instanceof IStructuredSelection) {
			Iterator it = ((IStructuredSelection) s).iterator();
			// Only the first element of a selection is used, even though the tree allows multiple
			// selection.
			Object first = it.hasNext() ? it.next() : null;
			if (first instanceof AbstractXMLRepresentable) {
				info = (AbstractXMLRepresentable) first;
			}
		} else {
			DebugDispatcher.debug("AssemblyEditor.getInfoFromSelection: s ==" + s, 256);
		}
		return info;
	}

	private void fillContextMenu(IMenuManager manager) {
		try {
			ISelection s = viewer.getSelection();
			AbstractXMLRepresentable info = getInfoFromSelection(s);

			// Describe all possible actions (based on the content of the current selection)
			if (info instanceof PRDAssembly) {
				manager.add(startAssemblyAction);
				manager.add(createNewVersionAction);
				manager.add(setReleasedAction);
				PRDAssembly av = (PRDAssembly) info;
				// A released version offers only start, new version and release; its editing
				// actions are left out.
				if (!av.getReleased()) {
					manager.add(editVersionAction);
					manager.add(createConnectionAction);
					// A synthesized service description can be created only once per version.
					if (!((PRDAssembly) info).hasPRDServiceFMDescription()) {
						manager.add(createSDAction);
					}
				}
			} else if (info instanceof DeviceDecl) {
				manager.add(unbindDeviceAction);
			} else if (info instanceof ServiceDecl) {
				manager.add(makeServiceAlternative);
			} else if (info instanceof EventHandlerScript) {
				manager.add(createEventClauseAction);
				manager.add(createVariableAction);
			} else if (info instanceof VariableList) {
				manager.add(createVariableAction);
			} else if (info instanceof EventHandlerClause) {
				manager.add(addAssignmentAction);
				manager.add(addSendMessageAction);
				manager.add(addInvokeAction);
				manager.add(addSelfTestAction);
				manager.add(updateCommandInfoAction);
			} else if (info instanceof Use) {
				manager.add(changeUseAction);
			} else if (info instanceof GroupInfo) {
				manager.add(addCommandAction);
				manager.add(addGroupAction);
			} else if (info instanceof CommandInfo) {
				manager.add(addParamAction);
			}
			// Delete and pretty print are offered for any AST node, after the type-specific
			// actions.
			if (info instanceof ASTNode) {
				manager.add(deleteNodeAction);
				manager.add(prettyPrintAction);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		// Other plug-ins can contribute their actions here
		manager.add(new GroupMarker("additions"));		
	}

	private void makeActions() {
		startAssemblyAction = new StartAssemblyAction(this);
		createConnectionAction = new CreateConnectionAction(this);
		createVariableAction = new CreateVariableAction(this);
		createEventClauseAction = new CreateEventClauseAction(this);
		addAssignmentAction = new CreateAssignmentAction(this);
		addSendMessageAction = new CreateSendMessageAction(this);
		changeUseAction = new ChangeUseAction(this);
		addInvokeAction = new CreateInvokeAction(this);
		createSDAction = new CreateServiceDescriptionAction(this);
		addCommandAction = new AddCommandAction(this);
		addParamAction = new AddParamAction(this);
		addGroupAction = new AddGroupAction(this);
		deleteNodeAction = new DeleteNodeAction(this);
		updateCommandInfoAction = new UpdateCommandInfoAction(this);
		prettyPrintAction = new PrettyPrintAction(this);
		makeServiceAlternative = new MakeServiceAlternativeAction(this);
		unbindDeviceAction = new UnbindDeviceAction(this);
		editVersionAction = new EditAssemblyVersionAction(this);
		createNewVersionAction = new CreateNewVersionAction(this);
		setReleasedAction = new SetReleasedAction(this);
		addSelfTestAction = new CreateSelfTestAction(this);
	}


	/**
	 * Creates the page of the multi-page editor
	 * which contains the tree view of the assembly.
	 */
	private int createASTViewPage(){
		Composite composite = new Composite(getContainer(), SWT.NONE);
		FillLayout layout = new FillLayout();
		composite.setLayout(layout);

		acp = new AssemblyContentProvider(); // NB this one is created before document is set
		Tree tree = new Tree(composite, SWT.MULTI);
		TreeEditor teditor = new TreeEditor(tree);

		tree.addSelectionListener(new AssemblyTreeSelectionAdapter(teditor, tree));

		viewer = new TreeViewer(tree);
		viewer.setContentProvider(acp);
		AssemblyLabelProvider labelProvider = new AssemblyLabelProvider();
		viewer.setLabelProvider(labelProvider);
		// The input is only the editor input. acp receives the assembly model later, when
		// pageChange parses the document.
		viewer.setInput(getEditorInput());

		// The viewer must already exist, because drag-and-drop and the context menu are attached
		// to its control.
		setupDND();
		makeActions();
		hookContextMenu();

		int index = addPage(composite);
		return index;
	}

	/**
	 * Sets the correct text to the pages
	 */
	private void setPageTexts(){
		setPageText(editorPageIdx, "XML editor");
		setPageText(astPageIdx, "Tree editor");
		setPartName(editor.getTitle());
	}

	/**
	 * Creates the pages of the multi-page editor.
	 */
	protected void createPages() {
		// The pages must exist before pageChange runs. It needs the XML page's editor input to
		// parse the document, and setPageTexts needs the nested editor's title.
		editor = new XMLEditor();
		astPageIdx = createASTViewPage();
		editorPageIdx = createXMLEditorPage();
		setPageTexts();
		// Parses the document into the tree and installs the tree as selection provider. This also
		// sets oldSP before any switch to the XML page restores it. The tab is selected first, as the
		// workbench activates the nested site of the selected page.
		setActivePage(astPageIdx);
	}
	/**
	 * The <code>MultiPageEditorPart</code> implementation of this 
	 * <code>IWorkbenchPart</code> method disposes all nested editors.
	 * Subclasses may extend.
	 */
	public void dispose() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		if(getEditorInput() instanceof FileEditorInput){
		}
		super.dispose();
	}
	/**
	 * Saves the multi-page editor's document.
	 */
	public void doSave(IProgressMonitor monitor) {
		// Saving goes through the XML page, because every tree edit is already written into its
		// document by updateDocument. The browser device's assembly manager is then told of the
		// saved file.
		getEditor(editorPageIdx).doSave(monitor);
		if(getEditorInput() instanceof IFileEditorInput)
			PalcomBrowserPlugin.getDefault().putAssemblyUpdateEvent(this, ((IFileEditorInput)getEditorInput()).getFile());
	}
	/**
	 * Saves the multi-page editor's document as another file.
	 * Also updates the page texts, and updates this multi-page editor's input
	 * to correspond to the nested editor's.
	 */
	public void doSaveAs() {
		IEditorPart editor = getEditor(editorPageIdx);
		editor.doSaveAs();
		setPageTexts();
		setInput(editor.getEditorInput());
		
	}
	/* (non-Javadoc)
	 * Method declared on IEditorPart
	 */
	public void gotoMarker(IMarker marker) {
		setActivePage(editorPageIdx);
		IDE.gotoMarker(getEditor(editorPageIdx), marker);
	}
	/**
	 * The <code>AssemblyEditor</code> implementation of this method
	 * checks that the input is an instance of <code>IFileEditorInput</code>
	 * or <code>AssemblyManagerInput</code>.
	 */
	public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
		// AssemblyManagerInput is accepted as well, despite the exception message.
		if (!(editorInput instanceof IFileEditorInput)&&!(editorInput instanceof AssemblyManagerInput)) throw new PartInitException("Invalid Input: Must be IFileEditorInput");
		super.init(site, editorInput);
	}
	/* (non-Javadoc)
	 * Method declared on IEditorPart.
	 */
	public boolean isSaveAsAllowed() {
		return true;
	}

	/**
	 * When changing page hook up to context menu functionality
	 * Calls the superclass implementation of the method
	 * @see org.eclipse.ui.part.MultiPageEditorPart#pageChange(int)
	 */
	protected void pageChange(int newPageIndex) {
		try{
			if(newPageIndex==astPageIdx){
				// Each switch to the tree page re-parses the XML text, so edits made on the XML
				// page show up in the tree.
				boolean refresh = parseOrCreateDocument(editor.getEditorInput());
				if(refresh) viewer.refresh();
				// The current provider is remembered so it can be restored when the XML page
				// becomes active.
				oldSP = getSite().getSelectionProvider();
				getSite().setSelectionProvider(viewer);
			}else{
				getSite().setSelectionProvider(oldSP);
			}
		}catch(Exception e){
			e.printStackTrace();
		}catch(Error e){
			e.printStackTrace();
		}
		// The superclass is still notified when parsing fails, so the page switch itself always
		// completes.
		super.pageChange(newPageIndex);
	}


	/**
	 * Get the text in the editor and try to create an AssemblyInfo object
	 * Fills the document with the "empty version" if the editor is empty
	 * Update acp (the content provider)
	 * @param input
	 * @return true if the current document could be displayed/used (with respect to viewers) and false
	 * if not and a refresh should not be done
	 */
	private boolean parseOrCreateDocument(IEditorInput input) {
		editor.checkDocumentProvider(input);
		String theDoc = editor.getDocumentProvider().getDocument(input).get();
		boolean refresh = false;
		// An empty document is filled with a default descriptor. That descriptor is written back
		// into the document through updateDocument.
		if(theDoc==null || theDoc.equals("")) {
			// Handle new document
			createEmptyAssemblyDescriptor();
			refresh = true;
		}else{
			AbstractXMLRepresentable tmp = AssemblyParser.parseAssemblyXML(theDoc);
			// Only a PRDAssemblyList root can pass the format check, so a document whose root is a
			// bare PRDAssembly always shows this warning.
			if (!checkFormatVersion(tmp)) {
				MessageDialog.openWarning(getEditorSite().getShell(),"Version mismatch","Warning! Format version is not supported by editor. Strange things may happen.");
			}
			if(tmp instanceof PRDAssemblyList){
				acp.setAssemblyDescriptor((PRDAssemblyList)tmp);
				refresh = true;
			}else if(tmp instanceof PRDAssembly){
				acp.setAssemblyInfo((PRDAssembly)tmp);
				refresh = true;
			}else
				System.out.println("failed to parse XML:"+tmp);
		}
		if(refresh) checkStaticSemantics(acp.getAssemblyDescriptor());
		return refresh;
	}

	private boolean checkFormatVersion(AbstractXMLRepresentable ast) {
		if (ast instanceof PRDAssemblyList) {
			// "2" is the only supported format, and it is also the format given to new descriptors
			// below.
			return ((PRDAssemblyList) ast).getFormat().equals("2");
		} else {
			return false;
		}
	}

	void createEmptyAssemblyDescriptor() {
		DebugDispatcher.debug("createEmptyAssemblyInfo");
		String name = editor.getEditorInput().getName();
		// Strips the suffix, e.g. "my.ass.bak" (index 2) gives "my". A name without ".ass", or
		// with at most one character before it ("a.ass", index 1), becomes "AssemblyName".
		int suffixIdx = name.indexOf(".ass");
		if(suffixIdx>1) name=name.substring(0,suffixIdx);
		else name="AssemblyName";
		URN did = PalcomBrowserPlugin.getDefault().getBrowserDeviceID();
		String tsStr = PRDAssemblyList.tsStr();
		// Both version parts carry the same device and timestamp.
		String version = did+";"+tsStr+";;;1.0;"+did+";"+tsStr;
		PRDAssembly avv = new PRDAssembly("2",name,version);
		PRDAssemblyList av = new PRDAssemblyList(avv);
		String test = av.getBaseVersion().toString();
		System.out.println("new version:"+test);
		// A new version starts with an empty script, so variables and event clauses have a
		// container to go into.
		avv.setEventHandlerScript((new EventHandlerScript(new VariableList(),new EventHandlerList())));
		acp.setAssemblyDescriptor(av);
		updateDocument();
	}

	/**
	 * Get the current ast from the content provider as XML text
	 */
	private String unparseAssemblyXML(){
		return new String(acp.getAssemblyDescriptor().getXMLData());
	}

	/////// IResourceChangeListener Methods ////////////////////////////////////
	/**
	 * Closes the editor when the project containing its file is about to be closed
	 */
	public void resourceChanged(final IResourceChangeEvent event) {
		if (event.getType() == IResourceChangeEvent.PRE_CLOSE) {
			// Resource change events are not delivered on the UI thread, so closing the editor is
			// deferred to it.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					IWorkbenchPage[] pages = getSite().getWorkbenchWindow().getPages();
					for (int i = 0; i<pages.length; i++){
						// Only the editor whose file belongs to the closing project is closed.
						if(editor.getEditorInput() instanceof IFileEditorInput && ((IFileEditorInput)editor.getEditorInput()).getFile().getProject().equals(event.getResource())){
							IEditorPart editorPart = pages[i].findEditor(editor.getEditorInput());
							pages[i].closeEditor(editorPart,true);
						}
					}
				}            
			});
		}
	}

	/**
	 * Update the document instance and do a refresh since we usually also want to 
	 * update the tree
	 */
	void updateDocument() {
		updateDocument(true);
	}

	/**
	 * Update the document based on the contents of the acp
	 * @param doRefresh
	 */
	private void updateDocument(boolean doRefresh) {
		// Markers are recomputed from the model before the text is replaced.
		IDocument doc = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		PRDAssemblyList ad = acp.getAssemblyDescriptor();
		checkStaticSemantics(ad);

		// The document text is always replaced by the serialization of acp's model; the tree model
		// is the source of truth here.
		doc.set(unparseAssemblyXML());
		if(doRefresh) viewer.refresh(); // We usually want the tree to update
	}

	private void checkStaticSemantics(PRDAssemblyList ad) {
		if (ad==null) return;
		// The file's problem markers are cleared once, then each version is checked in turn and
		// adds its own markers.
		if(PalcomBrowserPlugin.getDefault().getCheckSemantics() && editor.getEditorInput() instanceof IFileEditorInput){
			ASTNodeList = new ArrayList();
			try {
				removeAllProblemMarkers(((IFileEditorInput)editor.getEditorInput()).getFile());
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		for (int i=0; i<ad.getNumPRDAssembly(); i++) {
			checkStaticSemantics(ad.getPRDAssembly(i));
		}
	}

	private void checkStaticSemantics(PRDAssembly ai){
		// With semantic checking switched off, nothing happens, and existing markers are also left
		// in place. Markers belong to files, so an assembly of the assembly manager is not checked.
		if(ai==null || !PalcomBrowserPlugin.getDefault().getCheckSemantics() || !(editor.getEditorInput() instanceof IFileEditorInput)) return;
		// The version's nodes are appended to the node list, so marker indices created below
		// refer to that list.
		ai.addASTtoList(ASTNodeList);
		ArrayList al = ai.getErrorList();

		for (Iterator i=al.iterator(); i.hasNext();) {
			SemanticError s = (SemanticError)i.next();
			markProblem(s);
		}
	}

	private void markProblem(SemanticError s) {
		IMarker marker;
		IEditorInput ei = editor.getEditorInput();
		IResource resource = ((FileEditorInput)ei).getFile();
		try {
			marker = resource.createMarker("org.eclipse.core.resources.problemmarker");
			marker.setAttribute(IMarker.MESSAGE, s.getMessage());
			// Transient markers are not persisted, and every semantic check deletes and recreates
			// them.
			marker.setAttribute(IMarker.TRANSIENT, true);
			marker.setAttribute(IMarker.PRIORITY, IMarker.PRIORITY_NORMAL);
			// The list index serves both as the marker's line number and as the "ASTNODE" key used
			// by gotoMarker. It is -1 when the error location is not in the list.
			marker.setAttribute(IMarker.LINE_NUMBER, findASTNodeIndex(s));
			marker.setAttribute("ASTNODE", findASTNodeIndex(s));
			if (s.getType() == SemanticError.TYPE_WARNING) {
				marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
			} else if (s.getType() == SemanticError.TYPE_ERROR) {
				marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
			} else {
				marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_INFO);
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	private int findASTNodeIndex(SemanticError s) {
		ListIterator i = ASTNodeList.listIterator();
		while (i.hasNext()) {
			int idx=i.nextIndex();
			ASTNode n = (ASTNode)i.next();
			// Nodes are matched by identity, not equals, so only the exact node instance reported
			// by the error matches.
			if (n==s.getLocation()) {
				return idx;
			}
		}
		return -1;
	}

	/**
	 * delete problem markers recursively
	 * @param resource
	 * @throws CoreException
	 */
	private void removeAllProblemMarkers(IResource resource) throws CoreException {
		int depth = IResource.DEPTH_INFINITE;
		// Deletes problem markers and their subtypes on the resource and everything below it.
		resource.deleteMarkers("org.eclipse.core.resources.problemmarker", true, depth);

	}

	void showMessage(String string) {
		MessageDialog.openInformation(
			viewer.getControl().getShell(),
			"Assembly Editor",
			string);
	}

	void doAddEventClause(PRDAssembly av, String message, URN sa, CommandInfo ci) {
		DebugDispatcher.debug("doAddEventClause");
		// The script is created on first use, so versions without one can still receive clauses.
		if(!av.hasEventHandlerScript()){
			av.setEventHandlerScript(new EventHandlerScript(new VariableList(), new EventHandlerList()));
		}
		ServiceExp svcExp = null;
		// The assembly's own address becomes ThisService. Any other address must already
		// have a ServiceDecl in this version.
		if(sa instanceof ThisURN){
			svcExp = new ThisService();
		} else {
			ServiceDecl sd = av.lookupService(sa);
			ServiceUse su = new ServiceUse(sd.getLocalName());
			svcExp = su;
		}
		DebugDispatcher.debug("doAddEventClause: svcExp=="+svcExp);
		// The clause carries the command info and starts with no actions.
		EventHandlerClause eventHandlerClause = new EventHandlerClause(message,svcExp,new Opt(ci),new List());
		av.getEventHandlerScript().getEventHandlers().addEventHandlerClause(eventHandlerClause);
		updateDocument();
	}

	public static String getParamNames(CommandInfo ci) {
		String paramNames = null;
		// Returns null when there is no command or it has no parameters. For parameters a and b
		// the result is "Parameters (a, b)".
		if(ci!=null && ci.getNumParamInfo()>0){
			paramNames = "Parameters ("+ci.getParamInfo(0).getID();
			for(int i=1; i<ci.getNumParamInfo(); i++){
				paramNames=paramNames+", "+ci.getParamInfo(i).getID(); 
			}
			paramNames = paramNames+")";
			DebugDispatcher.debug(paramNames);
		}
		return paramNames;
	}

	Object selectSourceValueFromDialog(EventHandlerClause ee, String title, String message, boolean includeVars) {
		Object result = null;
		ArrayList<Object> aList = new ArrayList<Object>();
		// The order of the list entries is variables, then command parameters, then the constant
		// entry.
		if(includeVars){
			VariableList variables = ee.ai().getEventHandlerScript().getVariables();
			for (int i=0; i<variables.getNumVariableDecl(); i++){
				aList.add(variables.getVariableDecl(i));
			}
		}
		CommandInfo ci = PalcomBrowserPlugin.doGetCommandInfoFromEHC(ee);
		if(ci !=null && ci.getNumParamInfo() > 0){
			for(int i=0; i<ee.getCommandInfo().getNumParamInfo(); i++){
				aList.add(ee.getCommandInfo().getParamInfo(i));
			}
		}else if(ci==null) // FIXME: no ci "shouldn't" happen
			aList.add(new ParamUse("[enter parameter name]"));

		// The constant entry is always added, so the list is never empty.
		aList.add(new ConstantUse("Constant"));
		if(!aList.isEmpty()){
		ListDialog d = new ListDialog(getSite().getShell());
		d.setContentProvider(new ArrayContentProvider(aList.toArray()));
		d.setLabelProvider(new AssemblyLabelProvider());
		d.setInput(editor.getEditorInput());
		d.setTitle(title);
		d.setMessage(message);
		d.open();
		Object[] selected = d.getResult();
		// Only the first chosen entry is used. The result stays null when the dialog is cancelled.
		if(selected!= null){
			result = selected[0];
		}
		}
		return result;
	}

	public static String getIDfromObject(Object o) {
		String result = null;
		if(o instanceof VariableUse){
			result = ((VariableUse)o).getName();
		}else if(o instanceof VariableDecl){
			result = ((VariableDecl)o).getIdentifier().getID(); 
		}else if(o instanceof ParamUse){
			result = ((ParamUse)o).getName();
		}else if(o instanceof ParamInfo){
			result = ((ParamInfo)o).getID();
		} else {
			DebugDispatcher.debug("getSource: "+o);
			if(o!=null)
			DebugDispatcher.debug("  unknown type:"+o.getClass());
		}
		return result;
	}

	/**
	 * A command of a service becomes a send-message action to that service's declaration. A
	 * command of this assembly version becomes an invoke sent to all. Anything else only prints a
	 * warning and adds nothing.
	 */
	void addSendOrInvoke(CommandInfo ci, EventHandlerClause ehc) {
		Service service = ci.parentService();
		DebugDispatcher.debug("AssemblyEditor.addSendOrInvoke:");
		DebugDispatcher.debug("parent=="+service);
		if(service!=null){
			// Similar to CreateSendMessageAction.java
			ActionWithParams a;
			URN parSvc = service.getURN();
			ServiceDecl sd = ehc.ai().lookupService(parSvc);
			ServiceUse su = new ServiceUse(sd.getLocalName());
			a = new SendMessageAction(ci.getID(), new List(), su);
			doAddSendOrInvoke(ci, ehc, a);
		}else if(ehc.ai().equals(ci.getParentPRDAssembly())){
			// Similar to CreateInvokeAction.java
			ActionWithParams a;
			a = new InvokeAction(ci.getID(), new List(), "ToAll", new Opt(), new Opt());
			doAddSendOrInvoke(ci, ehc, a);
		}else{
			System.err.println("WARNING! AssemblyEditor.addSendOrInvoke() unknown parent service for "+ci.getAssemblyLabel());
		}
	}

	private void doAddSendOrInvoke(CommandInfo ci, EventHandlerClause ehc, ActionWithParams a) {
		// Parameter values are chosen before the action is added, so the document is rewritten
		// only once.
		selectParamValues(ci, ehc, a);
		ehc.addAction(a);
		updateDocument();
	}

	void selectInvokeAddressType(CommandInfo ci, EventHandlerClause ehc, InvokeAction a) {
		ArrayList<Object> aList = new ArrayList<Object>();
		aList.add("To all");
		aList.add("To instance");
		aList.add("Address from parameter");
		aList.add("Select a service");

		ListDialog d = new ListDialog(getSite().getShell());
		d.setContentProvider(new ArrayContentProvider(aList.toArray()));
		d.setLabelProvider(new AssemblyLabelProvider());
		d.setInput(editor.getEditorInput());
		d.setTitle("Address type");
		d.setMessage("Select type of addressing");
		d.open();
		Object[] selected = d.getResult();
		if (selected!= null){
			Object result = selected[0];
			// The strings compared here must match the labels added to the list above.
			if(((String)result).equals("To all")){
				a.setAddressingType("ToAll");
			}else if(((String)result).equals("To instance")){
				a.setAddressingType("ToInstance");
			}else if(((String)result).equals("Address from parameter")){
				// Select param to use
				a.setAddressingType("FromParam");
				selectParamValuesForAddress(ci, ehc, a);
			}else if(((String)result).equals("Select a service")){
				Service service = selectService("Choose the service to invoke to");
				// Cancelling the service dialog leaves the addressing type unchanged.
				if(service!=null){
					a.setAddressingType("ToService");
					a.setServiceURN(service.getURN());
				}
			}
		}
	}

	private void selectParamValuesForAddress(CommandInfo ci, EventHandlerClause ehc, InvokeAction a) {
		// One dialog is shown per command parameter, and each selection calls setAddressUse on the
		// same action.
		for(int k=0; k<ci.getNumParamInfo(); k++){
			String name = ci.getParamInfo(k).getID();
			selectParamValueAsAddress(ehc, a, "Select parameter with invoke address for "+name);
		}
	}

	private void selectParamValueAsAddress(EventHandlerClause ehc, InvokeAction a, String message) {
		Object val = selectSourceValueFromDialog(ehc, "Command parameters", message, true);
		if(val instanceof ParamInfo){
			a.setAddressUse(new AddressUse(((ParamInfo)val).getID()));
		}else if(val instanceof VariableDecl){
			a.setAddressUse(new AddressUse(((VariableDecl)val).getIdentifier().getID()));
		}else DebugDispatcher.debug("Unable to use ="+val+" as address");
	}

	Service selectService(String title) {
		Service val = null;
		DeviceTreeContentProvider cp = new DeviceTreeContentProvider(PalcomBrowserPlugin.getDefault().getDeviceTree()){
			@Override
			public Object[] getElements(Object nop) {
				// The dialog tree is rooted at the Universe of the device tree.
				return new Object[]{PalcomBrowserPlugin.getDefault().getDeviceTree().getUniverse()}; 
			}
		};
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getSite().getShell(), new ServiceLabelProvider(), cp);
		dialog.setInput(editor.getEditorInput());
		dialog.setTitle(title);
		dialog.setMessage("Select a service");
		dialog.open();
		Object[] selected = dialog.getResult();
		if(selected != null && selected[0] instanceof Service){
			val = (Service)selected[0];
		}
		return val;
	}

	// TODO: sometimes parameter useType must be non-variable (remote invocation)
	// TODO: give user dialog to handle Projections (at least for variables)
	void selectParamValues(CommandInfo ci, EventHandlerClause ehc, ActionWithParams a) {
		for(int k=0; k<ci.getNumParamInfo(); k++){
			String name = ci.getParamInfo(k).getID();
			selectParamValue(ehc, a, "Select value for parameter "+name);
		}
	}

	void selectParamValue(EventHandlerClause ehc, ActionWithParams a, String message) {
		Object val = selectSourceValueFromDialog(ehc, "Command parameters", message, true);
		// Maps the chosen source to a Use. Cancelling, or an unsupported choice, adds a
		// MissingUse, so every parameter still gets a value in order.
		if(val instanceof VariableDecl){
			a.addParamValue(new VariableUse(((VariableDecl)val).getIdentifier().getID()));
		}else if(val instanceof ParamInfo){
			a.addParamValue(new ParamUse(((ParamInfo)val).getID()));
		}else if(val instanceof ParamUse){ // TODO: remove, ParamUse included in ci? (ehc)
			ParamUse pu = (ParamUse)val;
			InputDialog d = new InputDialog(getSite().getShell(),
					"new ParamUse", "Enter param name", "", null);
			d.open();
			pu.setName(d.getValue());
			a.addParamValue(pu);
		}else if(val instanceof ConstantUse){
			String s = getConstantValue(((ConstantUse)val).getConstant());
			((ConstantUse)val).setConstant(s);
			a.addParamValue(((ConstantUse)val));
		}else {
			a.addParamValue(new MissingUse());
			DebugDispatcher.debug("TODO: implement variable ="+val);
		}
	}

	private String getConstantValue(String c) {
		String s = c;
		InputDialog d = new InputDialog(getSite().getShell(),
				"New constant", "Enter constant string", c, null);
		int result = d.open();
		// Cancelling keeps the previous constant.
		if(result == Window.OK) s = d.getValue();
		return s;
	}

	CommandInfo selectCommand(final PRDServiceFMDescription sdi, String title) {
		CommandInfo command = null;
		DeviceTreeContentProvider cp = new DeviceTreeContentProvider(PalcomBrowserPlugin.getDefault().getDeviceTree()){
			@Override
			public Object[] getElements(Object nop) {
				// The dialog tree is rooted at the given service description, so only its commands
				// can be chosen.
				return new Object[]{sdi};
			}
		};
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getSite().getShell(), new ServiceLabelProvider(), cp);
		dialog.setInput(editor.getEditorInput());
		dialog.setTitle(title);
		dialog.setMessage("Select command");
		dialog.open();
		Object[] selected = dialog.getResult();
		if(selected != null && selected[0] instanceof CommandInfo){
			command = (CommandInfo)selected[0];
		}
		return command;
	}

	public static Use createUseForObject(Object obj) {
		Use newUse = null;
		if(obj instanceof VariableDecl){
			newUse = new VariableUse( ((VariableDecl) obj ).getIdentifier().getID());
		}else if (obj instanceof ParamInfo) {
			newUse = new ParamUse( ((ParamInfo) obj ).getID());
		}else if (obj instanceof ConstantUse) {
			// A ConstantUse is passed through as the same instance. Types not listed here give
			// null.
			newUse = (Use) obj;
		} else{
			DebugDispatcher.debug("TODO: implement variable ="+obj);
		}
		return newUse;
	}

	void addConnection(PRDService si, ConnectionDeclList l) {
		Object otherAddress, serviceAddress;
		ServiceExp p, c;
		String s1name = null, s2name = null;
		System.err.println("WARNING! AssemblyEditor.addConnection: check hasDesc semantics)"); // TODO: handle need for ThisService
		// When the service info has a description, its service is the first end of the connection
		// and this assembly's service is the second. Otherwise the order is reversed. The given
		// name applies only to the end taken from the service info.
		if(si.getHasDesc()){
			serviceAddress = si.getURN();	
			otherAddress = new ThisURN();
			s1name = si.getName();
		}else{
			otherAddress = si.getURN();
			s2name = si.getName();
			serviceAddress = new ThisURN();			
		}
		p = lookupOrAddServiceDecl(l.ai(), (URN)serviceAddress, s1name);
		c = lookupOrAddServiceDecl(l.ai(), (URN)otherAddress, s2name);
		ConnectionDecl connectionDecl = new ConnectionDecl(p,c);
		l.addConnectionDecl(connectionDecl);
		updateDocument();
	}

	DeviceDecl lookupOrAddDeviceDecl(PRDAssembly av, URN did, String name) {
		String localName;
		DeviceDecl dd = av.lookupDevice(did);
		// Existing declarations are reused. A new one gets the first free local name, e.g.
		// "device", then "device2", "device3".
		if(dd==null){
			localName = (name==null?"device":name);
			Identifier id = new Identifier(localName);
			if(av.lookupDevice(id)!=null){
				int suffix = 2;
				String tmpName;
				do{
					tmpName = localName+suffix++;
					id.setID(tmpName); 
				}while(av.lookupDevice(id)!=null);
			}
			dd = new DeviceDecl(id, did);
			av.getDevices().addDeviceDecl(dd);
		}
		return dd;
	}
	
	ServiceExp lookupOrAddServiceDecl(PRDAssembly av, URN sa, String name) { 
		// A ThisURN needs no declaration.
		if(sa instanceof ThisURN){ // TODO: handle
			return new ThisService();
		}
		SingleServiceDecl ssd;
		Identifier id;
		String localName = (name!=null?name:"service");
		String sname = sa.getLeaf().getString();
		URN da = sa.getDeviceURN();
		// The device is declared first, because the service declaration refers to the device's
		// local name.
		DeviceDecl dd = lookupOrAddDeviceDecl(av, da, null);
		ServiceDecl sd = av.lookupService(sa);
		if(sd==null){
			id = new Identifier(localName);
			// Free names follow the same pattern: "service", "service2", "service3".
			if(av.lookupService(id)!=null){
				int suffix = 2;
				String tmpName;
				do{
					tmpName = localName+suffix++;
					id.setID(tmpName); 
				}while(av.lookupService(id)!=null);
			}
			ssd = new SingleServiceDecl(new Identifier(sname), new DeviceUse(new Identifier(dd.getNameID().getID())), sa.toString().substring(da.toString().length()));
			sd = new ServiceDecl(id, ssd);
			av.getServices().addServiceDecl(sd);
		}
		// A new use of the local name is returned, whether the declaration was found or created.
		return new ServiceUse(new Identifier(sd.getLocalName().getID()));
	}

	public boolean startAndRelease(PRDAssembly a) {
		boolean doStart = true; // do by default 
		if(!a.getReleased()){
			int release = PalcomBrowserPlugin.getDefault().yesNoCancelDialog("Release Assembly?", "Assembly is not released. Do you want to mark this version as released?");
			// The dialog result is 0 for yes, 1 for no and 2 for cancel. Both yes and no go on to
			// start the assembly; only cancel stops it.
			if(release == 0) // user answered yes, release assembly
			{  
				a.setReleased(true);
				updateDocument();
			}
			doStart = release!=2; // abort if user cancelled
		}	
		return doStart;
	}
	
	public void doRefresh() {
		Runnable r = new Runnable(){
			public void run() {
				try{
					// The runnable may run after the editor has been closed, hence the dispose
					// check.
					if(!viewer.getControl().isDisposed()) viewer.refresh();
				}catch(Exception e){e.printStackTrace();}
			}};
		// The runnable is run later on the UI thread, so this can be called from other threads.
		Display.getDefault().asyncExec(r);
	}
	
	public void mergeAddedFromAssemblyDescriptor(final PRDAssemblyList ad) {
		Runnable r = new Runnable(){
			public void run() {
				try{
					// Received versions are merged into the current descriptor, and the document
					// is then rewritten from it.
					acp.getAssemblyDescriptor().mergeAddedVersionsFrom(ad);
					updateDocument();
					showMessage("New verision for "+ad.getName()+" received.");
				}catch(Exception e){e.printStackTrace();}
			}};
		Display.getDefault().asyncExec(r);
	}
	
}
