/*
 * Provides a modal six-digit number entry box drawn on the canvas's Graphics. Callers place it
 * with setBounds, call reset to clear the digits and show it, then pass key codes to handleKey and
 * call paint each frame. digitValues holds one digit per decimal place, with index 0 as the ones
 * place. Each accepted edit recomputes value from the digits and rebuilds digitChars for drawing.
 * On OK or CANCEL, handleKey hides the box and returns 0, after which getValue reads the result.
 */
package jallano;

import javax.microedition.lcdui.Graphics;

/**
 * 用于选择数字,up键和down键使数字增减，left和right使数位增减
 */
public class NumberPicker {
	/**
	 * Moves the cursor to the next higher decimal place (cursor + 1), stopping at place 5.
	 */
	final static byte DIGIT_NEXT = -3;

	/**
	 * Moves the cursor to the next lower place, stopping at the ones place (0).
	 */
	final static byte DIGIT_PREV = -4;
	final static byte VALUE_INC = -1;
	final static byte VALUE_DEC = -2;
	final static byte CANCEL = -5;
	final static byte OK = -6;
	public int value;
	public int upperLimit;
	public char[] digitChars;
	/**
	 * One entry per decimal place, each 0..9, with index 0 as ones; six places cap the number at
	 * 999999.
	 */
	public byte[] digitValues;
	/**
	 * Index into digitValues of the place being edited, kept within 0..5 by handleKey.
	 */
	public byte cursor;
	public char[] title;
	public boolean visible;
	public FontInfo metrics;
	public GameCanvas canvas;
	public short posX;
	public short posY;
	public short width;
	public short height;

	public NumberPicker(GameCanvas canvas, String title, int upperLimit, int value, int reserved) {
		this.canvas = canvas;
		this.upperLimit = upperLimit;
		this.digitChars = new char[6];
		this.digitValues = new byte[6];
		this.title = title.toCharArray();
		this.value = value;
		this.metrics = new FontInfo(0, this.canvas);
	}

	public void refreshDigits() {
		for (int i = 0; i < this.digitChars.length; ++i) {
			// 48 is the character code of '0', so digit 7 becomes '7'.
			this.digitChars[i] = (char) (48 + this.digitValues[i]);
		}

	}

	public int computeValue() {
		int result = 0;

		// Weights digit i by 10^i, building the power in the inner loop: i=1 gives 10 and i=3
		// gives 1000. Digits {3,2,1,0,0,0} yield 3 + 20 + 100 = 123.
		for (int i = 0; i < this.digitValues.length; ++i) {
			if (i > 0) {
				int multiplier = 10;

				for (int j = i; j > 1; --j) {
					multiplier *= 10;
				}

				result += this.digitValues[i] * multiplier;
			} else {
				result += this.digitValues[i];
			}
		}

		return result;
	}

	public void paint() {
		if (this.visible) {
			if (this.drawFrame()) {
				this.drawTitleAndDigits();
			}
		}
	}

	private boolean drawFrame() {
		// Draws a filled panel inset by 4 px and a light band for the digits, a quarter of the
		// height tall and centred vertically. It then adds 14x14 corner pieces cut from bcImage at
		// x offsets 0, 14, 28 and 42.
		this.canvas.graphics.setColor(181, 148, 99);
		this.canvas.graphics.fillRect(this.posX + 4, this.posY + 4, this.width - 8, this.height - 8);
		this.canvas.graphics.setColor(169, 85, 19);
		this.canvas.graphics.drawRect(this.posX + 4, this.posY + 4, this.width - 8, this.height - 8);
		this.canvas.graphics.setColor(200, 200, 200);
		this.canvas.graphics.fillRect(this.posX + 8, this.posY + (this.height - this.height / 4) / 2, this.width - 16, this.height / 4);
		this.canvas.graphics.setColor(169, 85, 19);
		this.canvas.graphics.drawRect(this.posX + 8, this.posY + (this.height - this.height / 4) / 2, this.width - 16, this.height / 4);
		this.canvas.drawSprite(this.posX, this.posY, 14, 14, 0, 0, GameData.bcImage);
		this.canvas.drawSprite(this.posX + this.width - 14, this.posY, 14, 14, 14, 0, GameData.bcImage);
		this.canvas.drawSprite(this.posX, this.posY + this.height - 14, 14, 14, 28, 0, GameData.bcImage);
		this.canvas.drawSprite(this.posX + this.width - 14, this.posY + this.height - 14, 14, 14, 42, 0, GameData.bcImage);
		return true;
	}

	private void drawTitleAndDigits() {
		this.canvas.graphics.setColor(0);
		this.canvas.graphics.drawChars(this.title, 0, this.title.length, this.posX + 8, this.posY + 7, Graphics.TOP | Graphics.LEFT);
		// Each digit slot is charWidth-4 pixels wide. margin centres the six slots in the box, and
		// rightX is the x of the rightmost slot.
		int margin = (this.width - (FontInfo.charWidth - 4) * this.digitChars.length) / 2;
		int rightX = this.posX + margin + (FontInfo.charWidth - 4) * this.digitChars.length - (FontInfo.charWidth - 4);

		// 第0位绘制在最右侧
		for (int i = 0; i < this.digitChars.length; ++i) {
			this.canvas.graphics.setColor(0);
			// The digit under the cursor is drawn in white on the light band; all other digits are
			// black.
			if (i == this.cursor) {
				this.canvas.graphics.setColor(255, 255, 255);
			}

			this.canvas.graphics.drawChar(this.digitChars[i], rightX - i * (FontInfo.charWidth - 4), this.posY + (this.height - this.height / 4) / 2 + 1, Graphics.TOP | Graphics.LEFT);
		}

		this.canvas.graphics.setColor(0);
		this.canvas.graphics.drawString(new StringBuffer().append("上限:").append(this.upperLimit).toString(), this.posX + 8, this.posY + (this.height - this.height / 4) / 2 + 2 + FontInfo.lineHeight, Graphics.TOP | Graphics.LEFT);
	}

	public int getValue() {
		return this.value;
	}

	public int handleKey(int key) {
		switch (key) {
			case OK:
			case CANCEL:
				this.visible = false;
				return 0;
			case DIGIT_PREV:
				if (this.cursor > 0) {
					--this.cursor;
				}
				break;
			case DIGIT_NEXT:
				if (this.cursor < 5) {
					++this.cursor;
				}
				break;
			case VALUE_DEC:
				if (this.digitValues[this.cursor] > 0) {
					--this.digitValues[this.cursor];
					if (this.computeValue() < 0) {
						++this.digitValues[this.cursor];
					} else {
						this.value = this.computeValue();
						this.refreshDigits();
					}
				}
				break;
			case VALUE_INC:
				if (this.digitValues[this.cursor] < 9) {
					++this.digitValues[this.cursor];
					// The increment is applied first and undone when the new number would pass
					// upperLimit. For example, with limit 150 and digits 0,5,1 (value 150), +1 on
					// the ones place would give 151 > 150, so it is reverted and value stays 150.
					if (this.computeValue() > this.upperLimit) {
						--this.digitValues[this.cursor];
					} else {
						this.value = this.computeValue();
						this.refreshDigits();
					}
				}
		}

		return 1;
	}

	public void reset() {
		int i;
		// Clears every digit, returns the cursor to the ones place and makes the box visible; call
		// this before each use.
		for (i = 0; i < this.digitValues.length; ++i) {
			this.digitValues[i] = 0;
		}

		this.refreshDigits();
		this.value = 0;
		this.cursor = 0;
		this.visible = true;
	}

	public void setTitle(String title) {
		this.title = title.toCharArray();
	}

	public void setLimit(int upperLimit, int ignoredFirst, int ignoredSecond) {
		// Sets the ceiling that VALUE_INC checks against and zeroes value; the digits are left as
		// they are until reset.
		this.upperLimit = upperLimit;
		this.value = 0;
	}

	public void setBounds(int x, int y, int width, int height) {
		this.posX = (short) x;
		this.posY = (short) y;
		this.width = (short) width;
		this.height = (short) height;
	}
}
