package ist.palcom.services;

import ist.palcom.device.DeviceContext;
import ist.palcom.resource.descriptor.URNLeaf;
import ist.palcom.services.saturimeter.HeartrateInspectionService;

import java.io.IOException;

/**
 * The breathing-rate twin of HeartrateInspectionService: Breathingrate1 and Breathingrate2 in,
 * InconsistencyAlarm when they disagree by more than 0.1 relative, otherwise BreathingrateAlarm
 * when their average is outside 12 to 20 breaths a minute.
 */
public class BreathingInspectionService extends HeartrateInspectionService
{
	public BreathingInspectionService(DeviceContext context, String urnLeaf) throws IOException
	{
		super(context, context.getDeviceInfo().getURN().createSubUrn(new URNLeaf(urnLeaf)), "BreathingInspectionService", "Breathingrate", 12, 20);
	}
}
