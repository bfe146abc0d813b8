/*
 * Declares mouse callbacks that take a point, plus one that toggles a minimized state.
 */
package ist.palcom.visualization.guicomponents.utils;

import java.awt.Point;

public interface MouseListenable {

	  void doMousePressed(Point aPoint);

	  void doMouseReleased(Point aPoint);

	  /**
	   * Unlike the other callbacks, this one takes no point.
	   */
	  void doToggleMinimized();

	  void doMouseDragged(Point aPoint);
	  
	  void doMouseClicked(Point aPoint);

}
