/*
 * Shows a splash with a progress bar while music players, images and icons load into the Resources
 * tables, then hands the display to a new MainCanvas. loadAssets drives the work and repaints
 * synchronously after each image so the bar advances. It also drops the title screen reference.
 * The constructor caches the device's key names in static fields.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class LoadingCanvas extends FullCanvas {
  int assetCount;
  int loadedCount;

  public static String keyNameFire;
  public static String keyNameRight;
  public static String keyNameUp;
  public static String keyNameDown;
  public static String keyNameLeft;
  public static String keyNameSoft1;
  public static String keyNameSoft2;
  Image splashImage;

  public LoadingCanvas()
  {
    // Stores the device's names for the keys bound to game actions 8, 9, 2, 5, 1, 6 and 11.
    keyNameFire = getKeyName(getKeyCode(8));
    keyNameRight = getKeyName(getKeyCode(9));
    keyNameUp = getKeyName(getKeyCode(2));
    keyNameDown = getKeyName(getKeyCode(5));
    keyNameLeft = getKeyName(getKeyCode(1));
    keyNameSoft1 = getKeyName(getKeyCode(6));
    keyNameSoft2 = getKeyName(getKeyCode(11));

    assetCount = GameData.imageFiles.length;
    try {
      splashImage = Image.createImage("/splash s60.png");
    }
    catch (IOException e)
    {
    } }

  protected void paint(Graphics graphics) {
    graphics.setColor(255, 255, 255);
    graphics.fillRect(0, 0, getWidth(), getHeight());
    if (splashImage != null) {
      graphics.drawImage(splashImage, 0, 0, 20);
    }
    graphics.setColor(0);
    graphics.drawRoundRect(10, getHeight() - 20, getWidth() - 20, 15, 2, 2);
    graphics.setColor(0, 0, 255);

    // The fill is proportional: on a 176-pixel-wide screen the track is 156 pixels, so 5 of 10
    // images loaded fills 78 pixels.
    graphics.fillRoundRect(10, getHeight() - 20, (getWidth() - 20) * loadedCount / assetCount, 15, 2, 2);

    graphics.setFont(Font.getFont(0, 1, 16));
  }

  public void loadAssets() {
    try {
      loadSounds();

      for (int i = 0; i < GameData.imageFiles.length; i++) {
        // loadedCount is set before each load, so the bar counts images already finished and ends
        // at length - 1.
        loadedCount = i;
        Resources.images[i] = Image.createImage("/" + GameData.imageFiles[i]);

        repaint();
        serviceRepaints();
      }
      for (int i = 0; i < GameData.iconFiles.length; i++) {
        Resources.icons[i] = Image.createImage("/" + GameData.iconFiles[i]);
      }
    }
    catch (IOException e) {
    }
    splashImage = null;
    RPGMid.instance.titleScreen = null;
    RPGMid.instance.loader = new MainCanvas();
    Display.getDisplay(RPGMid.instance).setCurrent(RPGMid.instance.loader);
  }

  public void loadSounds()
  {
    for (int i = 0; i < GameData.musicFiles.length; i++) {
      Resources.music[i] = new MusicPlayer();
      Resources.music[i].load(GameData.musicFiles[i]);
    }
  }
}
