package ist.palcom.info;

import ist.palcom.discovery.InfoEvent;
import ist.palcom.resource.descriptor.PRDConnection;
import ist.palcom.resource.descriptor.PRDData;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.URN;

import java.util.ArrayList;

/**
 * What is known now about other devices: the latest info about each entity (device, service
 * list, connection, ...), as told by InfoEvents.
 */
public class ModifiableInfoHandler {
	private final ArrayList infos = new ArrayList();

	/**
	 * A kept info replaces the one about the same entity; an info not to be kept removes it.
	 */
	public void infoReceived(InfoEvent event) {
		infos.remove(getInfoThatIsAboutTheSameEntity(event.getInfo()));
		if (event.infoShouldBeKept()) {
			infos.add(event.getInfo());
		}
	}

	/**
	 * TRUE if both the provider and the customer are in known service lists.
	 */
	public boolean connectionIsPossible(PRDConnection ci) {
		return isKnownService(ci.getProviderURN()) && isKnownService(ci.getCustomerURN());
	}

	private boolean isKnownService(URN urn) {
		for (int i = 0; i < infos.size(); i++) {
			if (infos.get(i) instanceof PRDServiceList && ((PRDServiceList) infos.get(i)).getPRDService(urn) != null) {
				return true;
			}
		}
		return false;
	}

	public PRDData getInfoThatIsAboutTheSameEntity(PRDData info) {
		for (int i = 0; i < infos.size(); i++) {
			if (((PRDData) infos.get(i)).isAboutTheSameEntityAs(info)) {
				return (PRDData) infos.get(i);
			}
		}
		return null;
	}

	/**
	 * Nothing is pushed: the handler has no receivers, its users read the infos with getInfo.
	 */
	public void fireAllInfos() {
	}

	public int getNumberOfInfos() {
		return infos.size();
	}

	public PRDData getInfo(int i) {
		return (PRDData) infos.get(i);
	}
}
