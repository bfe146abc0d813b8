package ist.palcom.hgraph;

/**
 * A manager that receives the return events of the commands it sent into the hgraph.
 */
public interface IHgraphManager {

	public void returnEvent(HgraphEvent event);
}
