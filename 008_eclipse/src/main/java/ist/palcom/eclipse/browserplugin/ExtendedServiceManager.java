/*
 * A ServiceManager extension that adds file transfer of service code between service managers. A
 * send_service command names an unbound service and a target manager; the class's classpath entry
 * is found, read into memory and sent to that manager through this service's outgoing
 * send_service_file command. An incoming send_service_file writes the received bytes into the root
 * directory. All other commands go to the superclass, and any exception is printed and not
 * rethrown.
 */
package ist.palcom.eclipse.browserplugin;

import ist.palcom.device.DeviceContext;
import ist.palcom.device.FullXMLFactory;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.ControlItem;
import ist.palcom.resource.descriptor.Group;
import ist.palcom.resource.descriptor.ServiceInstanceID;
import ist.palcom.service.manager.ServiceManager;
import ist.palcom.xml.XMLRepresentable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;

public class ExtendedServiceManager extends ServiceManager{

	private File rootDir;
	
	public ExtendedServiceManager(DeviceContext context, String serviceName, String root)
			throws IOException {
		super(context, serviceName, root);
		this.rootDir =  new File(root);
		
	}
	public void commandReceived(CommandEvent e) {
		String command = e.getCommand().getID();
		
		try {
			// Param 0 holds the unbound service's SIID as XML and param 1 the target service
			// manager's SIID; if either does not parse to a ServiceInstanceID a warning is printed
			// and nothing is sent.
			if(command.equals("send_service")){
				System.out.println("COMMAND_SEND_SERVICE");
				byte[] data = e.getCommand().getParam(0).getData();
				byte [] siidData;
				
				FullXMLFactory factory = new FullXMLFactory();
				XMLRepresentable obj = factory.createFromXMLData(data, 0, data.length);
				ServiceInstanceID unboundSIID = null, serviceManagerSIID = null;
				if(obj instanceof ServiceInstanceID){
					unboundSIID = (ServiceInstanceID)obj;
				} else{
					System.err.println("WARNING! ExtendedServiceManager.commandReceived: not SIID in XML:" + obj);
				}
				
				//servicemanager
				siidData = e.getCommand().getParam(1).getData();
				obj = factory.createFromXMLData(siidData, 0, siidData.length);
				if(obj instanceof ServiceInstanceID){
					serviceManagerSIID = (ServiceInstanceID)obj;
				} else{
					System.err.println("WARNING! ExtendedServiceManager.commandReceived: not SIID in XML:" + obj);
				}
				
				if(unboundSIID != null && serviceManagerSIID != null){
					doSendUnboundServiceCommand(unboundSIID, serviceManagerSIID);		
				}
			}
			else if(command.equals("send_service_file") && e.getCommand().getDirection().equals("in")){
				System.out.println("COMMAND_SEND_SERVICE_FILE");
				byte[] data = e.getCommand().getParam(0).getData(); //file data
				String fileName = new String(e.getCommand().getParam(1).getData());
				System.out.println("Received file: " + fileName);
				
				doReceiveServiceCommand(fileName, data);
			}
			else {
				super.commandReceived(e);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
	/**
	 * Tries each classpath URL with a one-URL class loader whose parent is the context's loader.
	 * loadClass alone may succeed through the parent, so findResource confirms the class file is
	 * inside that URL itself; the first such URL is sent and the loop stops.
	 */
	private void doSendUnboundServiceCommand(ServiceInstanceID unboundSIID, ServiceInstanceID serviceManagerSIID){
		//first get the class name of the service:
		String className = lookupClassName(unboundSIID);
		
		if(className != null){
			//second, find the jar file:
			//get the array of URLs:
			URL[] urls = ist.palcom.base.System.instance().getClassPathURLs();
			
			//parent loader:
			ClassLoader parentLoader = context.getClass().getClassLoader();
			Class unboundServiceClass = null;
			for(int i=0; i<urls.length; i++){
				URL[] currentURL = {urls[i]};
				URLClassLoader urlLoader = new URLClassLoader(currentURL, parentLoader);
				try {
					 unboundServiceClass = urlLoader.loadClass(className);
					 if(unboundServiceClass != null && urlLoader.findResource(className.replace('.', '/') + ".class") != null){
						 //got it:
						 File file = new File(urls[i].getFile());
						 FileInputStream fileStream = new FileInputStream(file);
						 String fileName = file.getName();
						 // available() is taken as the file size and the whole file is read with
						 // one read call.
						 int size = fileStream.available();
						 if(size >= 0){
							 byte []fileBuffer = new byte[size];
							 fileStream.read(fileBuffer);
							 fileStream.close();				 
							 Command cmd = null;
							 //now find the command out "send_service_file"
							 for(int k=0; cmd == null && k< getServiceProxy().getNumControlItem();k++){
								 ControlItem item = getServiceProxy().getControlItem(k);
								 if(item instanceof Command){
									 cmd = ((Command) item).findCommand("send_service_file", "out");
								} else if(item instanceof Group){
									cmd = ((Group) item).findCommand("send_service_file", "out");
								}
							 }
							 if(cmd != null){
								 //fill data:
								 cmd.getParam(0).setData(fileBuffer);
								 cmd.getParam(1).setData(fileName.getBytes());
								 
								 //send!
								 ArrayList receivers = new ArrayList();
								 // The command is sent only to the manager named in the
								 // send_service request.
								 receivers.add(serviceManagerSIID);
								 cmd.invoke(receivers);
							 }
						 }
						 break;
					 }
					
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					//ok, let's try the next URL.
					
				} finally {
					try {
						// Every loader is closed, whether the class was found, missing or an I/O
						// error occurred.
						urlLoader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			}
			
		}
		
	}
	private void doReceiveServiceCommand(String fileName, byte[] fileData){
		
		// only the plain file name is used, so the file stays inside rootDir
		File file = new File(rootDir, new File(fileName).getName());
		
		// An existing file is never overwritten; the received data is discarded with a message.
		if(file.exists()){
			//error.
			System.err.println("ExtendedServiceManager.doReceiveServiceCommand: file exists");
			
		} else{
			try{
				FileOutputStream fileStream = new FileOutputStream(file);
				try{
					fileStream.write(fileData);
					fileStream.flush();
				}finally{
					fileStream.close();
				}
			}catch(Exception e){
				e.printStackTrace();
				// On a write failure the partial file is removed so a later transfer of the same
				// name is not refused.
				file.delete();
			}
		}
	
		
	}

}
