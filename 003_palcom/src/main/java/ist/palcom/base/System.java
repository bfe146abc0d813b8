/*
 * Provides runtime services for the whole process through one eagerly created instance. These are
 * a millisecond clock relative to construction, sleeping, polling of channels, loading classes by
 * name from registered lookup folders, and device IDs and per-device storage folders kept in
 * .properties files under the user's home. The clock from time() drives both sleep() and select(),
 * which polls selectNow() every 10 ms. Paths added with addLookupPath feed getClassPathURLs, and
 * newInstance builds a fresh class loader from them on each call while holding the lookupPaths
 * lock. getNetworkInterfaces picks at most one IPv4 address per host interface for UDP.
 */
package ist.palcom.base;

import ist.palcom.base.networking.UDPNetworkInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.UUID;

public class System
{
    /**
     * Base for time(): it is set when the singleton is built, so time() counts milliseconds since
     * class initialisation.
     */
    private final long startTime = java.lang.System.currentTimeMillis();
    
    /** The folder where the file system of the PalCom is situated */
    private final String fileSystemFolderName = "PalCom-FileSystem";
    
    private static System instance = new System();
    
    private ArrayList<String> lookupPaths = new ArrayList<String>();
    
    private System() {}
    
    public static System instance()
    {
	return instance;
    }
    
    public void sleep(int milliseconds)
    {
	// The remaining time is recomputed after each wake-up, so an early return from Thread.sleep
	// still sleeps to the target. An interrupt ends the whole sleep at once and is not re-raised.
	int wakeUpTime = time() + milliseconds;
	int timeToSleep = milliseconds;
	try {
	while(timeToSleep > 0) {
	    Thread.sleep(timeToSleep);
	    timeToSleep = wakeUpTime - time();
	}
	} catch(InterruptedException ie) {
	}
    }
    
    public int time() {
	// The elapsed time is cast to int, so it wraps after 2^31 ms, about 24.8 days.
	return (int) (java.lang.System.currentTimeMillis() - startTime);
    }
    
    public int select(Channel[] channels, int numberOfChannels, int[] results, long timeout)
    {
	// A negative timeout waits until some channel is ready, and zero polls once. Example: a
	// timeout of 50 gives about five 10 ms naps before returning 0.
	long wakeUpTime = time() + timeout;
	int readyCount = selectNow(channels, numberOfChannels, results);
	while(readyCount == 0) {
	    if(timeout < 0 || time() < wakeUpTime) {
		sleep(10);
		readyCount = selectNow(channels, numberOfChannels, results);
	    } else {
		break;
	    }
	}
	
	return readyCount;
    }

	/**
	 * Sets results[i] to 1 for each ready channel and 0 for each idle one, covering only the first
	 * numberOfChannels entries, and returns the ready count. Both arrays must be at least that
	 * long.
	 */
	public int selectNow(Channel[] channels, int numberOfChannels, int[] results) {
		int count = 0;
		for (int i=0; i < numberOfChannels; i++) {
			if (channels[i].dataAvailable()) {
				count++;
				results[i] = 1;
			} else {
				results[i] = 0;
			}
		}
		
		return count;
	}

	public void yield() {
    }

    public Object createStackTrace()
    {
	return null;
    }
    
    public Object getHmapRoot() {
	return null;
    }
    
    private static final Object placeholder = new Object();
    public Object getExceptionPlaceholder() {
	return placeholder;
    }
    
    public void addExceptionMapping(String exceptionName, Object exception) {

    }
    
    public Object newInstance(String name, Object[] optionalParameter) throws Exception {
    	
    	synchronized (lookupPaths) {
    		ClassLoader parent;
    		// Without arguments the new loader delegates to this class's loader. Otherwise it
    		// delegates to the loader of the first argument's class, so classes that argument can
    		// see resolve through that parent first.
    		if( (optionalParameter == null) || (optionalParameter.length == 0)) {
    			parent = System.class.getClassLoader();
    		} else {
    			parent = optionalParameter[0].getClass().getClassLoader();
    		}
    		int parameterCount = (optionalParameter == null) ? 0 : optionalParameter.length;
    		URL[] urls = getClassPathURLs();
    		// A new URLClassLoader is made per call, so a class found only in the lookup folders
    		// is defined anew by each call's loader.
    		URLClassLoader classLoader = new URLClassLoader(urls, parent);
    		Class clazz = classLoader.loadClass(name);
    		Constructor[] constructors = clazz.getConstructors();
    		Constructor constructor = null;
    		// Picks the first public constructor, in getConstructors order, whose parameter count
    		// equals the argument count and whose each parameter type accepts the argument's
    		// runtime class.
    		for (int i = 0; constructor == null && i < constructors.length; i++) {
    			Class[] paramTypes = constructors[i].getParameterTypes();
    			boolean paramsMatched = (paramTypes.length == parameterCount);
    			for (int j = 0; paramsMatched && j < paramTypes.length; j++) {
    				if( ! paramTypes[j].isAssignableFrom(optionalParameter[j].getClass()) ) {
    					paramsMatched = false;
    				}
    			}
    			if(paramsMatched) {
    				constructor =  constructors[i];
    			}
    		}
    		if(constructor == null) {
    			throw new NoSuchMethodException(name);
    		}
    		return constructor.newInstance(optionalParameter);
    		
    	}
    }

	public URL[] getClassPathURLs() {
		ArrayList<URL> urlList = new ArrayList<URL>();
		for (int i = 0; i < lookupPaths.size(); i++) {
			try {
				File dir = new File(lookupPaths.get(i));
				File[] files = dir.listFiles( new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return name.toLowerCase().endsWith(".jar");
					}
				});
				// Each lookup folder is added before the jars it directly contains, so loose class
				// files there are found too. A missing folder lists as null and contributes only
				// its own URL.
				urlList.add(dir.toURL());
				for (int j = 0; files != null && j < files.length; j++) {
					urlList.add(files[j].toURL());
				}
			} catch(MalformedURLException murle) {
				throw new RuntimeException(murle);
			}
		}
		URL[] urls = new URL[urlList.size()];
		urls = urlList.toArray(urls);
		return urls;
	}

	public void addLookupPath(String classLookupPath) {
		synchronized (lookupPaths) {
			lookupPaths.add(classLookupPath);
		}
	}
	
	public void removeLookupPath(String classLookupPath) {
		synchronized (lookupPaths) {
			lookupPaths.remove(classLookupPath);
		}
	}

	/**
	 * 
	 * @param deviceId
	 *            , an identifier for the device
	 * @param rootFolderName
	 *            , the name of the folder to persist data to
	 * @return The absolute path to the root folder as the String.
	 */
	public String getRootPath(String deviceId, String rootFolderName) {
		return getRootPath(deviceId, rootFolderName, 1);
	}

	/**
	 * 
	 * @param deviceId
	 *            , an identifier for the device
	 * @param rootFolderName
	 *            , the name of the folder to persist data to
	 * @param counter
	 *            , to create the folder if another device has already created
	 *            it
	 * @return The absolute path to the root folder as the String.
	 */
	private String getRootPath(String deviceId, String rootFolderName,
			int counter) {
		// Tries <home>/PalCom-FileSystem/<rootFolderName>, then the -2 suffix, then -3 and so on,
		// and claims the first folder that is new or whose .properties names this deviceId.
		// Example: if the base folder belongs to another device and -2 does not exist, -2 is
		// created with this deviceId and returned.
		String rootPath = java.lang.System.getProperty("user.home");

		rootPath += File.separator + fileSystemFolderName;

		File rootFile = new File(rootPath);
		// Creates parent folders as well
		rootFile.mkdirs();

		File persistFolder = new File(rootFile, File.separator + rootFolderName
				+ (counter > 1 ? ("-" + counter) : ""));

		try {
			// Folder already exists
			if (persistFolder.exists()) {
				Properties props;
				try {
					props = readPropertiesFile(new File(persistFolder,
							".properties"));
				} catch (FileNotFoundException e) {
					// A folder without .properties is claimed by writing this device's ID, so
					// later calls reuse it.
					props = new Properties();
					props.put("deviceID", deviceId);
					writePropertiesToFile(new File(persistFolder,
							".properties"), props);
				}

				// The device-id in the .properties file is not the same as for
				// the current device
				if (!deviceId.equals(props.getProperty("deviceID"))) {
					// Each folder owned by another device adds one level of recursion.
					return getRootPath(deviceId, rootFolderName, counter + 1);
				}
			} else {
				persistFolder.mkdirs();

				File propFile = new File(persistFolder, ".properties");

				Properties props = new Properties();
				props.put("deviceID", deviceId);

				writePropertiesToFile(propFile, props);
			}

			rootPath = persistFolder.getCanonicalPath();

		} catch (IOException e) {
			// On an I/O failure the error is printed, and the base PalCom-FileSystem path is
			// returned instead of a device folder.
			e.printStackTrace();
		}
		return rootPath;
	}

	/**
	 * @return The device-id as a String.
	 */
	public String getDeviceID() throws IOException {
		String rootPath = java.lang.System.getProperty("user.home");

		rootPath += File.separator + fileSystemFolderName;

		File rootFile = new File(rootPath);

		rootFile.mkdirs();

		File propFile = new File(rootFile, ".properties");

		// The ID is generated once and stored in the base folder's .properties, so later calls
		// read the same value back. A file without a deviceID key yields null.
		if (propFile.exists()) {
			Properties props = readPropertiesFile(propFile);

			return props.getProperty("deviceID");
		} else {
			String deviceID = "C:" + UUID.randomUUID().toString();

			Properties props = new Properties();
			props.put("deviceID", deviceID);

			writePropertiesToFile(propFile, props);

			return deviceID;
		}
	}
	
	public static ArrayList getNetworkInterfaces(String protocol) {
		// Any protocol other than udp, compared case-insensitively, gets an empty list.
		if (protocol.equalsIgnoreCase("udp")) {
			try {

				ArrayList networkInterfaces = new ArrayList();
				if (Boolean.getBoolean("palcom.loopback")) { // the loopback setting: UDP stays on this machine
					networkInterfaces.add(new UDPNetworkInterface(InetAddress.getByName("127.0.0.1")));
					return networkInterfaces;
				}
				Enumeration<NetworkInterface> interfaces = NetworkInterface
                    .getNetworkInterfaces();
				InetAddress localInterface = null;
				while (interfaces.hasMoreElements()) {
					
						NetworkInterface iface = interfaces.nextElement();
						java.lang.System.out.println("System: Found interface: " + iface.getName());

						Enumeration<InetAddress> addresses = iface.getInetAddresses();
						boolean finished = false;
						// At most one address is taken per host interface. The first non-loopback
						// IPv4 address is added, while a loopback IPv4 address ends that
						// interface's scan and is remembered. IPv6 addresses are passed over.
						while (addresses.hasMoreElements() && ! finished) {
							InetAddress address = addresses.nextElement();
							if (! address.isLoopbackAddress() && address instanceof Inet4Address) {
								java.lang.System.out.println("System: Adding interface: " + iface.getName());
								networkInterfaces.add(new UDPNetworkInterface(address));
								finished = true;	
							} else if (address instanceof Inet4Address) { // store localInterface in case it is the only one
								java.lang.System.out.println("System: found localInterface");
								localInterface = address;
								finished = true;
							}
							java.lang.System.out.println("System: Inetaddress: " + address.getHostAddress());
						}
				}
				// The last loopback IPv4 address seen is used only when no other IPv4 address was
				// added.
				if (networkInterfaces.isEmpty()) {
					java.lang.System.out.println("System: Adding inetAddress " + localInterface.getHostAddress());
					networkInterfaces.add(new UDPNetworkInterface(localInterface));
				}
				return networkInterfaces;
				
			} catch (Exception e) {
				// Any failure is printed, and the method falls through to an empty list.
				e.printStackTrace();
			}
		}
		
		return new ArrayList();
	}

	/**
	 * @param propFile
	 * @return The Properties object specified in the given file.
	 */
	private Properties readPropertiesFile(File propFile) throws IOException {
		FileInputStream fis = new FileInputStream(propFile);
		Properties props = new Properties();
		props.load(fis);
		fis.close();
		return props;
	}

	private void writePropertiesToFile(File propFile, Properties props)
			throws IOException {
		FileOutputStream fos = new FileOutputStream(propFile);
		// Overwrites the whole file, so earlier keys are lost.
		props.store(fos, "Device properties");
		fos.close();
	}
}
