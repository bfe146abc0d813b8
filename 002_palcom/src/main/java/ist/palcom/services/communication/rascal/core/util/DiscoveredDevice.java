/*
 * Keeps what the agent knows about one discovered device: its descriptor, its latest service list,
 * and the technologies it was seen on, each mapped to the time it was last updated.
 * updateTechnology adds or refreshes a technology, and clean or removeTechnology drops one. Once
 * no technology is left, clean also forgets the service list, and the GUI agent's cleaner pass
 * treats a null list as services that are down.
 */
package ist.palcom.services.communication.rascal.core.util;

import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDServiceList;

import jade.util.Logger;
import jade.util.leap.ArrayList;
import jade.util.leap.HashMap;
import jade.util.leap.Iterator;
import jade.util.leap.List;
import jade.util.leap.Map;

import java.util.Date;

public class DiscoveredDevice {

    private PRDDevice deviceInfo;
    private PRDServiceList services;
    /**
     * Keys are technology names and values are the Date of the last update; the dates are read
     * only to tell whether removeTechnology found its key.
     */
    private Map technologies;
    private Logger myLogger = Logger.getMyLogger(this.getClass().getName());

    public DiscoveredDevice(PRDDevice deviceInfo) {
        super();
        this.deviceInfo = deviceInfo;
        this.technologies = new HashMap();
    }

    public PRDDevice getDeviceInfo() {
        return deviceInfo;
    }

    public PRDServiceList getServices() {
        return services;
    }


    public void setServices(PRDServiceList services) {
        this.services = services;
    }

    /**
     * Appends a trailing bar after every technology name, so technologies a and b give a|b| in
     * hash map order; an empty map gives an empty string.
     */
    public String getTechnologiesString() {
        String retval = new String();
        Iterator it = this.technologies.keySet().iterator();
        while (it.hasNext()) {
            String real = (String) it.next();
            retval += real + "|";
        }
        return retval;
    }
    public void updateTechnology(String technology) {
        this.technologies.put(technology, new Date());
    }

    /**
     * Unlike removeTechnology, a removal here that leaves no technology also drops the service
     * list.
     */
    public void clean(String technology) {
        this.technologies.remove(technology);
        if (this.technologies.size() == 0) {
            services = null;
        }
    }




    public List getTechnologies() {
        List l = new ArrayList();
        Iterator it = this.technologies.keySet().iterator();
        while (it.hasNext()) {
            l.add(it.next());
        }
        return l;
    }

    /**
     * Logs only when the technology was present, and keeps the service list even if this was the
     * last technology.
     */
    public void removeTechnology(String technology) {
    	Date value = (Date) this.technologies.remove(technology);
        if (value != null) {
    	myLogger.log(Logger.INFO, "Got a MediaDownNotification. Removed technology "+ technology + " from device " + this.getDeviceInfo().getDeviceURN());
        } 
    }
}
