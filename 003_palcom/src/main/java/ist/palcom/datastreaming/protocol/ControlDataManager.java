/*
 * Stores the MediaManager given at construction and declares a private abstract scheduled-thread
 * type for control data, which has nothing beyond an empty constructor.
 */
package ist.palcom.datastreaming.protocol;

import ist.palcom.mal.MediaManager;
import ist.palcom.palcomthreads.PalcomPriorityThread;

public class ControlDataManager {

    private MediaManager mediaManager;

    public ControlDataManager(MediaManager mediaManager) {
        this.mediaManager = mediaManager;
    }

    /**
     * Thread intended for receiving ControlData.
     *
     */
    private abstract class ControlDataReceiverThread extends PalcomPriorityThread {

        public ControlDataReceiverThread() {

        }
    }
}
