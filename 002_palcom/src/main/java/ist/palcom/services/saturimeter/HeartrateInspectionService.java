/*
 * Cross-checks two incoming readings of the same rate and raises alarms when they disagree or
 * their average leaves a range. The constructor builds a service proxy with two out commands and
 * two in commands. The out commands are "<rate>Alarm" and InconsistencyAlarm, each with a "cause"
 * param. The in commands are "<rate>1" and "<rate>2", each with a "rate" param. The proxy hands in
 * commands to a LoopThread, which start schedules. For each event, the thread stores the matching
 * reading through parseRate and then calls inspectValues. The public constructors use rate
 * "Heartrate" with a range of 70 to 90.
 */
package ist.palcom.services.saturimeter;

import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.resource.descriptor.URNLeaf;
import ist.palcom.services.AbstractService;

import java.io.IOException;

public class HeartrateInspectionService extends AbstractService {
	/**
	 * This one object both receives the in commands and is the thread that start schedules and
	 * stop terminates.
	 */
	private LoopThread loopThread;
	
	/**
	 * Command IDs are built from this text, and its upper-case form starts the alarm text; for
	 * example, "Heartrate" gives "HEARTRATE".
	 */
	private final String		RATE;
	
	private final String		OUT_ALARM;
	private static final String		OUT_ALARM_PARAM		= "cause";
	
	private static final String		OUT_INCONSISTENCY		= "InconsistencyAlarm";
	private static final String		OUT_INCONSISTENCY_PARAM		= "cause";
	
	private final String		IN_HEARTRATE1;
	private static final String		IN_HEARTRATE1_PARAM		= "rate";
	private final String		IN_HEARTRATE2;
	private static final String		IN_HEARTRATE2_PARAM		= "rate";
	
	/**
	 * Integer.MIN_VALUE marks that no reading has arrived yet; inspectValues does nothing until
	 * both fields hold a parsed value.
	 */
	private int lastHeartrate1 = Integer.MIN_VALUE;
	private int lastHeartrate2 = Integer.MIN_VALUE;
	
	private static final double 		 ERROR1                        = 0.02;
	private static final double 		 ERROR2                        = 0.08;
	
	private final double			HEARTRATE_MAX;
	private final double			HEARTRATE_MIN;
	
    
    public HeartrateInspectionService(DeviceContext context, String urnLeaf) throws IOException {
    	this(context, context.getDeviceInfo().getURN().createSubUrn(new URNLeaf(urnLeaf)));
    }
    
	public HeartrateInspectionService(DeviceContext context, URN urn) throws IOException {
		this(context, urn, "HeartrateInspectionService", "Heartrate", 70, 90);
	}

	/**
	 * The same inspection for another rate: in commands <rate>1 and <rate>2, out <rate>Alarm when
	 * the average is outside min to max.
	 */
	protected HeartrateInspectionService(DeviceContext context, URN urn, String serviceName, String rate, double min, double max) throws IOException {
		// createServiceProxy is static and takes the name and rate as arguments because the
		// instance fields are not yet set while super runs.
		super(context,urn,serviceName,createServiceProxy(serviceName, rate));
		RATE = rate;
		OUT_ALARM = rate + "Alarm";
		IN_HEARTRATE1 = rate + "1";
		IN_HEARTRATE2 = rate + "2";
		HEARTRATE_MIN = min;
		HEARTRATE_MAX = max;
    	loopThread = new LoopThread();
    	// Only after this registration are in commands delivered to the loop thread, which runs
    	// once start schedules it.
    	getServiceProxy().addInCommandReceiver(loopThread);
	}
    
    static ServiceProxy createServiceProxy(String serviceName, String rate) {
        ServiceProxy sp = new ServiceProxy(serviceName);
        Command outCommand;
        Param outValueParam;
        Command inCommand;
        Param inValueParam;

        outCommand = new Command(rate + "Alarm","out");
        outValueParam = new Param(OUT_ALARM_PARAM,"text/plain");
        outCommand.addParamAndInfo(outValueParam);
        sp.addControlItemAndInfo(outCommand);
        
        outCommand = new Command(OUT_INCONSISTENCY,"out");
        outValueParam = new Param(OUT_INCONSISTENCY_PARAM,"text/plain");
        outCommand.addParamAndInfo(outValueParam);
        sp.addControlItemAndInfo(outCommand);
        
        inCommand = new Command(rate + "1","in");
        inValueParam = new Param(IN_HEARTRATE1_PARAM,"text/plain");
        inCommand.addParamAndInfo(inValueParam);
        sp.addControlItemAndInfo(inCommand);
        
        inCommand = new Command(rate + "2","in");
        inValueParam = new Param(IN_HEARTRATE2_PARAM,"text/plain");
        inCommand.addParamAndInfo(inValueParam);
        sp.addControlItemAndInfo(inCommand);
        
        return sp;
    }    
    
    public void start() throws IOException {
    	context.getScheduler().scheduleThread(loopThread);
        super.start();
    }
    
    public void stop() throws IOException {
    	loopThread.terminate();
    	super.stop();
    }
    
    
       
    private class LoopThread extends PalcomPriorityThread {
    	
    	

		public void run() {
    		while (true) {
    		    // Every event is cast to CommandEvent; an event matching neither ID changes no
    		    // reading but still triggers inspectValues.
    		    CommandEvent event = (CommandEvent) waitEvent();
    		    System.out.println("***************** " + this.getClass().getName() + " received event: " + event.toString());
    		    if (IN_HEARTRATE1.equals(event.getCommand().getID())) { 
    		    	Command inCommand = event.getCommand();
    		    	Param inParam = inCommand.getParam(IN_HEARTRATE1_PARAM);
    		    	lastHeartrate1 = parseRate(inParam, lastHeartrate1);
    		    }
    		    if (IN_HEARTRATE2.equals(event.getCommand().getID())) {
    		    	Command inCommand = event.getCommand();
    		    	Param inParam = inCommand.getParam(IN_HEARTRATE2_PARAM);
    		    	lastHeartrate2 = parseRate(inParam, lastHeartrate2);
    		    }
    		    
    		    inspectValues();
    		    
    		}
    	}

	
    }
    
    /**
     * Returns previous when the param or its data is missing or the text is not a decimal int; for
     * example, "72" gives 72, while "72.5" or "" keeps previous. The bytes are decoded with the
     * platform default charset.
     */
    private static int parseRate(Param param, int previous) {
    	if (param == null || param.getData() == null)
    		return previous;
    	try {
    		return Integer.parseInt(new String(param.getData()));
    	} catch (NumberFormatException e) {
    		return previous;
    	}
    }
    
    public void inspectValues() {
    	double error = 0;
    	double averageHeartrate = 0;
    	if ((lastHeartrate1 == Integer.MIN_VALUE) || (lastHeartrate2 == Integer.MIN_VALUE))
    		return;
    	// This is the relative difference |a-b|/|a+b|. For 60 and 90 it is 30/150 = 0.2, above
    	// 0.1, so only the inconsistency alarm fires. For 72 and 88 it is 16/160 = 0.1, not above,
    	// so the average is checked. If both readings are 0 the ratio is NaN, the test is false,
    	// and the average 0 is checked.
    	error = (double) Math.abs(lastHeartrate1-lastHeartrate2)/Math.abs(lastHeartrate1+lastHeartrate2);
    	if (error > 0.1) {
        	Command outCommand = (Command) getServiceProxy().findItem(OUT_INCONSISTENCY);
        	Param outParam = outCommand.getParam(OUT_INCONSISTENCY_PARAM);
           	// The cause is the ratio as decimal text, for example "0.2".
           	outParam.setData((error+"").getBytes());
        	outCommand.invoke();
    	}
    	else {
    		// Dividing by 2.0 keeps the half of an odd sum; for example, 71 and 72 give 71.5.
    		averageHeartrate = (lastHeartrate1+lastHeartrate2) / 2.0;
    		if ((averageHeartrate < HEARTRATE_MIN) || (averageHeartrate > HEARTRATE_MAX)) {
            	Command outCommand = (Command) getServiceProxy().findItem(OUT_ALARM);
            	Param outParam = outCommand.getParam(OUT_ALARM_PARAM);
               	
            	if (averageHeartrate < HEARTRATE_MIN) {
            		// With the defaults, 65 and 67 average 66.0 and produce "HEARTRATE LESS THEN
            		// 70.0(66.0)". The bounds print with a decimal point because they are doubles.
            		outParam.setData((RATE.toUpperCase() + " LESS THEN " + HEARTRATE_MIN + "(" + averageHeartrate + ")").getBytes());
            	}
               	if (averageHeartrate > HEARTRATE_MAX) {
               		outParam.setData((RATE.toUpperCase() + " GREATER THEN " + HEARTRATE_MAX + "(" + averageHeartrate + ")").getBytes());
               	}
            	// Because inspectValues runs after every event, this alarm is sent again on each
            	// event while the condition holds.
            	outCommand.invoke();
    		}
    	}
    		
    }
}
