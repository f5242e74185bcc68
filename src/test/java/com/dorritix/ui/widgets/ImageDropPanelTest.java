package com.dorritix.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * The profile photo box: a stored photo does not count as an edit (the profile saves the photo
 * only when edited), zooming it does, and the saved photo is the box's picture.
 */
public class ImageDropPanelTest {

  private static BufferedImage photo() {
    BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.red);
    g.fillRect(0, 0, 64, 32);
    g.dispose();
    return image;
  }

  @Test
  public void storedPhotoIsNotAnEditButZoomingItIs() {
    ImageDropPanel panel = new ImageDropPanel(128, 128);
    // A zoom set while there is no photo does not count as an edit.
    panel.setZoom(2.0F);
    assertFalse(panel.isModified());

    panel.setImage(photo());
    assertFalse(panel.isModified());
    panel.setZoom(3.0F);
    assertTrue(panel.isModified());

    // Setting a photo again clears the flag the zoom had set.
    panel.setImage(photo());
    assertFalse(panel.isModified());
  }

  @Test
  public void savedPhotoIsTheBoxPictureAndNothingWithoutPhoto() throws Exception {
    ImageDropPanel panel = new ImageDropPanel(128, 128);
    ByteArrayOutputStream empty = new ByteArrayOutputStream();
    panel.saveImage("jpg", empty);
    // With no photo nothing is written at all, not even an empty image.
    assertEquals(0, empty.size());

    panel.setImage(photo());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    panel.saveImage("jpg", out);
    BufferedImage saved = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
    // The saved picture has the box's 128 x 128 size, not the photo's 64 x 32.
    assertEquals(128, saved.getWidth());
    assertEquals(128, saved.getHeight());
    // The 2:1 photo is fitted into the box: red in the middle, white above and below.
    Color middle = new Color(saved.getRGB(64, 64));
    // Fitted to the width, the 2:1 photo is 128 x 64 and covers rows 32 to 95. That puts y = 5 in
    // the white band above it.
    Color top = new Color(saved.getRGB(64, 5));
    // The thresholds leave room for JPEG compression shifting the colours.
    assertTrue(middle.getRed() > 200 && middle.getGreen() < 60);
    assertTrue(top.getRed() > 200 && top.getGreen() > 200 && top.getBlue() > 200);
  }
}
