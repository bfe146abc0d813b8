/*
 * Excludes devices whose URN matches any URN in the list and keeps all others; a null list makes
 * every device fail.
 */
package ist.palcom.contingency.manager.filters.decl;

import ist.palcom.resource.descriptor.DeviceDecl;
import ist.palcom.resource.descriptor.URN;

import java.util.ArrayList;
import java.util.Iterator;

public class URNDeviceDeclFilter extends AbstractDeviceDeclFilter {
	
	private ArrayList<URN> URNs;
	
	public URNDeviceDeclFilter(URN urn) {
		URNs = new ArrayList<URN>();
		URNs.add(urn);
	}
	
	/**
	 * The caller's list is stored as is, so later changes to it change what is excluded.
	 */
	public URNDeviceDeclFilter(ArrayList<URN> URNs) {
		this.URNs = URNs;
	}

	@Override
	public boolean satisfies(DeviceDecl device) {
		if (URNs != null) {
			Iterator<URN> iter = URNs.iterator();
			while (iter.hasNext()) {
				if (iter.next().equals(device.getURN())) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
}
