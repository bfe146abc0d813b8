package ist.palcom.eclipse.browserplugin;

import ist.palcom.assemblies.AssemblyDeviceContext;
import ist.palcom.assemblies.AssemblyParser;
import ist.palcom.assembly.manager.AssemblyManager;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.List;
import ist.palcom.resource.descriptor.PRDAssembly;
import ist.palcom.resource.descriptor.PRDAssemblyList;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;

/**
 * The assembly manager of the browser device. Its update thread runs the loads asked for from any
 * Java thread (the workbench's among them), and takes ResourceUpdateEvents, sent when an assembly
 * file of the workspace is saved: a running version for which the file holds a released update runs
 * that update instead, and the running versions the file lacks are handed to the file's editor to
 * merge.
 */
public class EclipseAssemblyManager extends AssemblyManager {

	private final UpdateThread updateThread = new UpdateThread();

	public EclipseAssemblyManager(AssemblyDeviceContext context, String serviceName) throws IOException {
		super(context, serviceName, serviceName);
	}

	public void start() throws IOException {
		context.getScheduler().scheduleThread(updateThread);
		super.start();
	}

	public void stop() throws IOException {
		updateThread.terminate();
		super.stop();
	}

	public PalcomThread getUpdateThread() {
		return updateThread;
	}

	/** Loads the version later, on the update thread. */
	public void loadAssembly(PRDAssembly ai) {
		updateThread.putEvent(new LoadEvent(ai));
	}

	private void update(ResourceUpdateEvent e) throws Exception {
		Object parsed;
		try (InputStream in = ((IFile) e.getResource()).getContents()) {
			parsed = AssemblyParser.parseAssemblyXML(new String(in.readAllBytes()));
		}
		if (!(parsed instanceof PRDAssemblyList))
			return;
		PRDAssemblyList file = (PRDAssemblyList) parsed;
		PRDAssemblyList added = new PRDAssemblyList(new List(), file.getFormat(), file.getName(), file.getVersion());
		for (int i = 0; i < getNumAssemblies(); i++) {
			PRDAssembly running = (PRDAssembly) AssemblyParser.parseAssemblyXML(new String(readAssembly(i)));
			if (!file.isRelatedTo(running))
				continue;
			if (!file.hasPRDAssembly(running))
				added.addPRDAssembly(running);
			for (int j = 0; j < file.getNumPRDAssembly(); j++)
				if (file.getPRDAssembly(j).getReleased() && running.isUpdate(file.getPRDAssembly(j)))
					loadAssembly(file.getPRDAssembly(j));
		}
		if (added.getNumPRDAssembly() > 0 && e.getEditor() != null)
			e.getEditor().mergeAddedFromAssemblyDescriptor(added);
	}

	private static class LoadEvent extends Event {
		final PRDAssembly assembly;

		LoadEvent(PRDAssembly assembly) {
			this.assembly = assembly;
		}
	}

	private class UpdateThread extends PalcomPriorityThread {
		public void run() {
			while (true) {
				Event e = waitEvent();
				try {
					if (e instanceof LoadEvent)
						EclipseAssemblyManager.super.loadAssembly(((LoadEvent) e).assembly);
					else if (e instanceof ResourceUpdateEvent)
						update((ResourceUpdateEvent) e);
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
		}
	}
}
