package ist.palcom.visualization.engines.jogl;

import ist.palcom.visualization.engines.AbstractDisplayEngine;

/**
 * A display engine that uses JOGL (a wrapper for OpenGL). 
 * 
 */
public class JOGLDisplayEngine extends AbstractDisplayEngine {

	/**
	 * Constructor
	 * 
	 * @param name name of the engine node
	 */
	public JOGLDisplayEngine(String name) {
		// The fully qualified type name given here is this class's own name.
		super(name, "JOGLDisplayEngine","1.0",
                        "ist.palcom.visualization.engines.jogl.JOGLDisplayEngine");
	}
	
}
