/*
 * Wraps a single MIDP Image loaded from a resource path and exposes its size.
 */
package jallano;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * 精灵类
 */
class Sprite {

	public Image image = null;

	Sprite(String filePath) {
		loadImage(filePath);
	}

	Sprite() {
	}

	public int loadImage(String filePath) {
		try {
			image = Image.createImage(filePath);

		} catch (IOException e) {
			// On a load failure this returns -1 and image keeps its previous value.
			return -1;
		}
		return 0;
	}

	public void release() {
		image = null;
	}

	public int getHeight() {
		return image.getHeight();
	}

	public int getWidth() {
		return image.getWidth();
	}

}
