package ist.palcom.simulated.slideshow.slides;

/**
 * Anchor for the bundled slides (slide01.jpg ... slide05.jpg in this package), which
 * ImageProvider shows when there is no "slides" folder.
 */
public class Slides {
}
