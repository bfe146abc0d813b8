/*
 * Declares an empty package-private class with no fields or methods.
 */
package ist.palcom.visualization.guicomponents.palcom;

class PalDeviceWindow$1 {}
