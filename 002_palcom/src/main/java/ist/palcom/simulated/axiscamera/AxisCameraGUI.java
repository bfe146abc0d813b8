/*
 * Swing window that shows a camera picture with an inset 180x200 display panel. The panel holds a
 * label showing a view image, and dragging over the panel pans the label, clamped so it cannot
 * move past the panel's top-left corner. Clicking the shutter area asks the device to take a
 * photo, and the device calls back into takePhoto. takePhoto draws the view image at the label's
 * offset into an off-screen buffer the size of the panel, encodes it as JPEG, and caches the bytes
 * until the offset changes.
 */
package ist.palcom.simulated.axiscamera;

import ist.palcom.device.AbstractDevice;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.simulated.device.AbstractSimulatedDeviceGUI;
import ist.palcom.simulated.device.widgets.ClickableArea;
import ist.palcom.simulated.device.widgets.ImagePanel;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * AxisCameraGUI is a simulation of the Axis camera model 207w. It provides a
 * virtual pan/tilt mechanism through drag and drop interaction. Pressing the
 * shutter button triggers a photo.
 */
public class AxisCameraGUI extends AbstractSimulatedDeviceGUI {
	
    private static final URL CAMERA_IMAGE_URL = AxisCameraGUI.class.getResource("207w.png");

    private static final URL VIEW_IMAGE_URL = AxisCameraGUI.class.getResource("macau_senator_web.jpg");

    private JPanel displayPanel;

    private JLabel viewLabel;

    private ClickableArea triggerArea;

    /**
     * ImageIO.read throws IOException, which is why the constructor declares it; field
     * initializers run only after super(urn) returns.
     */
    private BufferedImage viewImage = ImageIO.read(VIEW_IMAGE_URL);

    private BufferedImage photoImage;

    private Graphics2D photoGraphics2D;

    /**
     * 8132 is only the starting capacity; the buffer grows to fit larger JPEGs and is reused for
     * every photo.
     */
    private ByteArrayOutputStream photoByteArrayOutputStream = new ByteArrayOutputStream(
            8132);

    private ImageOutputStream photoImageOutputStream = ImageIO
            .createImageOutputStream(photoByteArrayOutputStream);

    private byte[] photoImageData;

    /**
     * Offset of the view label at the last encode; together with photoImageData this forms the
     * photo cache key.
     */
    private int lastImageX, lastImageY;

    public AxisCameraGUI(URN urn) throws IOException {
        super(urn);
        setResizable(false);
        getContentPane().setLayout(new BorderLayout());
        ImagePanel backgroundPanel = new ImagePanel(CAMERA_IMAGE_URL);
        getContentPane().add(backgroundPanel, BorderLayout.CENTER);
        backgroundPanel.setLayout(null);

        displayPanel = new JPanel();
        displayPanel.setBorder(null);
        // Absolute bounds are needed because the background panel has a null layout; the photo
        // buffer is later sized from these same bounds.
        displayPanel.setBounds(180, 100, 180, 200);
        displayPanel.setLayout(null);
        backgroundPanel.add(displayPanel);

        ImageIcon viewIcon = new ImageIcon(viewImage);
        viewLabel = new JLabel(viewIcon);
        displayPanel.add(viewLabel);

        // Center the view image.
        int x = (displayPanel.getWidth() - viewImage.getWidth()) / 2;
        // For example, a view image 400 pixels wide gives x = (180 - 400) / 2 = -110, so the label
        // starts left of the panel and its middle shows.
        int y = (displayPanel.getHeight() - viewImage.getHeight()) / 2;
        viewLabel.setBounds(x, y, viewImage.getWidth(), viewImage.getHeight());

        triggerArea = new ClickableArea();
        backgroundPanel.add(triggerArea);
        // Invisible shutter hotspot over the background picture; clicks on it fire
        // TriggerActionListener.
        triggerArea.setBounds(65, 205, 50, 80);

        triggerArea.addActionListener(new TriggerActionListener());
        displayPanel.setToolTipText("Pan by dragging the mouse over the picture.");
        displayPanel.addMouseListener(new MovementMouseListener());
        pack();

        // The buffer matches the display panel's 180x200 bounds, so a photo holds exactly the
        // visible crop.
        photoImage = new BufferedImage(getDisplayWidth(), getDisplayHeight(),
                BufferedImage.TYPE_INT_RGB);
        photoGraphics2D = photoImage.createGraphics();
    }

    @Override
    protected AbstractDevice createDevice(URN deviceURN) {
        // Called from the base constructor before this class's field initializers and constructor
        // body run, so viewImage, displayPanel and the photo buffers are still null here and the
        // device may only store the reference.
        return new AxisCamera(deviceURN, this);
    }

    /**
     * Creates a photo image from the current view's crop.
     * 
     * @return The JPEG encoded photo.
     */
    synchronized byte[] takePhoto() {
        // Synchronized because it is reached both from the shutter click on the Swing event thread
        // and from PictureService's command thread, and both paths share the same buffers and
        // cache.
        try {
            // Re-encode only when no photo exists yet or the view has moved; otherwise the same
            // cached array instance is returned.
            if (photoImageData == null
                    || lastImageX != getViewImageX()
                    || lastImageY != getViewImageY()) {
                // Drawing at the label's offset puts the visible crop at the buffer origin; with
                // the label at (-110, -50), image pixel (110, 50) lands at (0, 0).
                photoGraphics2D.drawImage(viewImage, getViewImageX(),
                        getViewImageY(), null);
                // Emptying the byte buffer keeps bytes from earlier photos out of the new array.
                photoByteArrayOutputStream.reset();
                photoImageOutputStream.reset();
                // Takes the first registered JPEG writer, so at least one must be available or
                // next() throws.
                ImageWriter photoWriter = ImageIO.getImageWritersByFormatName(
                        "jpeg").next();
                photoWriter.setOutput(photoImageOutputStream);
                photoWriter.write(photoImage);
                // Flushing pushes the encoded bytes into the byte buffer before toByteArray copies
                // them.
                photoImageOutputStream.flush();
                photoImageData = photoByteArrayOutputStream.toByteArray();
                // A fresh writer is fetched on every encode, so each one is disposed right after
                // use.
                photoWriter.dispose();
                // Recording the offset lets the next call at the same position reuse
                // photoImageData.
                lastImageX = getViewImageX();
                lastImageY = getViewImageY();
            }

            return photoImageData;
        }
        catch (IOException e) {
            // Wrapped unchecked so the device and listener callers need not declare IOException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs on the event thread and goes through the device, so a click sends the photo out the
     * same way as a TakePicture command.
     */
    private class TriggerActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            ((AxisCamera) getDevice()).takePhoto();
        }
    }

    /**
     * Returns the display panel's width.
     * 
     * @return The display panel's width.
     */
    int getDisplayWidth() {
        return displayPanel.getWidth();
    }

    /**
     * Returns the display panel's height.
     * 
     * @return The display panel's height.
     */
    int getDisplayHeight() {
        return displayPanel.getHeight();
    }

    /**
     * Returns the view image's x position.
     * 
     * @return The view image's x position.
     */
    int getViewImageX() {
        // The label's location inside the display panel is the pan offset, normally zero or
        // negative.
        return viewLabel.getX();
    }

    /**
     * Returns the view image's y position.
     * 
     * @return The view image's y position.
     */
    int getViewImageY() {
        return viewLabel.getY();
    }

    /**
     * Pans once, on release, by the total displacement from press to release; nothing moves while
     * dragging.
     */
    private class MovementMouseListener extends MouseAdapter {

        private int startX, startY;

        @Override
        public void mousePressed(MouseEvent e) {
            startX = e.getX();
            startY = e.getY();
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            int x, y;

            x = getViewImageX();
            y = getViewImageY();

            int dx = e.getX() - startX;
            int dy = e.getY() - startY;

            x += dx;
            y += dy;

            // Clamp x to [panel width - label width, 0]: with a 400-wide label, x stays in [-220,
            // 0], so a 50-pixel drag right from -10 gives 40, then 0. If the label is narrower
            // than the panel, the lower bound is positive and min(x, 0) wins, so the label snaps
            // to the left edge; y is handled the same way.
            x = Math.max(x, displayPanel.getWidth() - viewLabel.getWidth());
            y = Math.max(y, displayPanel.getHeight() - viewLabel.getHeight());
            x = Math.min(x, 0);
            y = Math.min(y, 0);

            viewLabel.setLocation(x, y);
        }
    }
}
