/*
 * Simulates one tile device whose role is chosen from its URN. An assembler tile hosts the puzzle
 * assembler and touch services; any other tile hosts LED, connectivity and puzzle game services.
 * Both roles also get a resource manager and an assembly manager, which are attached to the
 * assembly context that createDeviceContext builds over an IR context. After the base
 * initialisation, the assembly script for the role is loaded from the classpath, its first device
 * declaration is given this tile's URN, and the assembly is loaded. Four LED flags are kept for
 * services to set and the GUI peer to draw, and gateway calls are passed to the IR media manager.
 */
package ist.palcom.services.tilessimulator;

import ist.palcom.assemblies.AssemblyDeviceContext;
import ist.palcom.assemblies.AssemblyParser;
import ist.palcom.assembly.manager.AssemblyManager;
import ist.palcom.assembly.manager.ResourceManager3;
import ist.palcom.device.AbstractDevice;
import ist.palcom.device.DeviceContext;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.DeviceDecl;
import ist.palcom.resource.descriptor.DeviceDeclList;
import ist.palcom.resource.descriptor.PRDAssembly;
import ist.palcom.resource.descriptor.PRDAssemblyList;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.AbstractService;
import ist.palcom.services.tilessimulator.communication.IRDeviceContext;
import ist.palcom.services.tilessimulator.communication.IRMediaManager;
import ist.palcom.services.tilessimulator.games.puzzle.PuzzleAssembler;
import ist.palcom.services.tilessimulator.games.puzzle.PuzzleGame;
import ist.palcom.services.tilessimulator.gui.Pool;
import ist.palcom.services.tilessimulator.gui.TilePeer;
import ist.palcom.services.tilessimulator.services.ConnectivityService;
import ist.palcom.services.tilessimulator.services.LEDService;
import ist.palcom.services.tilessimulator.services.TouchService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Iterator;

public class Tile extends AbstractDevice {
	private boolean leds[] = new boolean[4];
	private IRDeviceContext ircontext;

	TilePeer tilePeer;

	public Tile(URN deviceURN, TilePeer tilePeer) {
		super(deviceURN);
		this.tilePeer = tilePeer;
	}

	protected void initDevice() throws IOException {
		
		AbstractService pass = null;
		AbstractService touch = null;
		AbstractService led = null;
		AbstractService con = null;
		AbstractService puz = null;
		
		// Substring match ignoring case, so "assembler" anywhere in the URN selects the assembler role.
		boolean isAssembler = (getDeviceURN().toString().toLowerCase().indexOf("assembler") != -1);
		if(isAssembler) {
			pass = new PuzzleAssembler(context, "PuzzleAssembler");
			touch = new TouchService(context, "TouchService", this);
			context.addService(pass);
			context.addService(touch);
		}else {
			led = new LEDService(context, "LEDService", this);
			con = new ConnectivityService(context, "ConnectivityService");
			puz = new PuzzleGame(context, "PuzzleGame");
			context.addService(led);
			context.addService(con);
			context.addService(puz);
		}

		// Both managers are stored on the context as well as added as services; stopDevice reads
		// the resource manager back from the context.
		ResourceManager3 rm = new ResourceManager3(context, "resourceManager", "ResourceManager");
		context.addService(rm);
		((AssemblyDeviceContext) context).setResourceManager(rm);

		AssemblyManager am = new AssemblyManager((AssemblyDeviceContext) context, "AssemblyManager", "AssemblyManager");
		((AssemblyDeviceContext) context).setAssemblyManager(am);
		context.addService(am);
		
		// Services are started only after all of them, managers included, have been added to the
		// context.
		if(isAssembler) {
			pass.start();
			touch.start();
		}else {
			led.start();
			con.start();
			puz.start();
		}
		rm.start();
		am.start();
		

		super.initDevice();

		String script;
		if(isAssembler)
			script = loadScript("PuzzleAssemblerScript.ass");
		else
			script = loadScript("PuzzleTileScript.ass");
		// Only the first assembly in the script and its first device declaration are used.
		// Rebinding that declaration to this tile's URN lets tiles of the same role share one
		// script.
		PRDAssemblyList descriptor = (PRDAssemblyList) AssemblyParser.parseAssemblyXML(script);
		PRDAssembly assemblyInfo = descriptor.getPRDAssembly(0);
		DeviceDeclList devices = assemblyInfo.getDevices();
		DeviceDecl device = devices.getDeviceDecl(0);
		device.setURN(getDeviceURN());
		am.loadAssembly(assemblyInfo);
	}

	/**
	 * The IR context is built first and wrapped in an assembly context. It is kept in a field so
	 * getIRInterfaceID can reach it, and initDevice casts context to AssemblyDeviceContext on the
	 * strength of this method.
	 */
	protected DeviceContext createDeviceContext(URN deviceURN, PalcomScheduler scheduler) {
		this.ircontext = new IRDeviceContext(this, deviceURN, scheduler);
		this.context = new AssemblyDeviceContext(this.ircontext);
		return context;
	}

	/**
	 * The name is mirrored onto the GUI peer only when one was given.
	 */
	public void setName(String name) {
		super.setName(name);
		if(tilePeer != null) {
			tilePeer.setName(name);
		}
	}

	/**
	 * Every registered service is stopped, then the resource manager once more if the context
	 * holds one, then the base device. The GUI peer is removed from the pool last.
	 */
	protected void stopDevice() throws IOException {
		Iterator it = context.serviceIterator();
		while (it.hasNext()) {
			((AbstractService) it.next()).stop();
		}
		if (((AssemblyDeviceContext) this.context).getResourceManager() != null)
			((AssemblyDeviceContext) this.context).getResourceManager().stop();
		super.stopDevice();
		Pool.getInstance().removeTilePeer(tilePeer);
	}

	public void repaint() {
		tilePeer.repaint();
	}

	public URN getDeviceURN() {
		return super.getDeviceInfo().getDeviceURN();
	}

	public String getIRInterfaceID() {
		return this.ircontext.getInterfaceID();
	}

	/**
	 * i ranges from 0 to getLEDCount() - 1, that is 0 to 3. Any other index throws
	 * ArrayIndexOutOfBoundsException, and setLed behaves the same way.
	 */
	public boolean getLed(int i) {
		return leds[i];
	}

	public void setLed(int i, boolean b) {
		this.leds[i] = b;
	}

	public int getLEDCount() {
		return leds.length;
	}

	public void attachGateway() {
		((IRMediaManager) context.getMediaManager()).attachGateway();

	}

	public void detachGateway() {
		((IRMediaManager) context.getMediaManager()).detachGateway();
	}

	/**
	 * Reads scripts/<filename> relative to this class's package and joins the lines with no
	 * separator, so the XML must not rely on line breaks. An IOException is rethrown as a
	 * RuntimeException.
	 */
	private String loadScript(String filename) {
		try {
			URL s = this.getClass().getResource("scripts/"+filename);
			System.out.println("Script url: "+s);
			BufferedReader rd = new BufferedReader(new InputStreamReader(s.openStream()));
			try {
				String read;
				StringBuilder script = new StringBuilder();
				while ((read = rd.readLine()) != null) {
					script.append(read);
				}
				return script.toString();
			} finally {
				rd.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("Failed to load assembly script", e);
		}
	}
}
