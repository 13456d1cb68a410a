/*
 * Scrolling list panel with a plain mode, which closes when an item is picked, and a select mode,
 * which toggles checkboxes on up to five items. Items are in a Vector and keep a caption and an
 * int value. handleKey moves cursor, cursorInPage and scrollOffset together, and paint and
 * paintFrame use them to place the rows and the highlight bar. setSize must run before paint,
 * because row spacing divides by pageSize.
 */
package jallano;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MenuPanel {
	public static final byte SELECT_MODE       = 1;
	public static final byte PLAIN_MODE 		= 0;

	public byte     mode;                // mode of list
	public GameCanvas canvas;            // canvas to draw on

	// size of the panel
	public short width, height;
	public int scrollOffset;
	// Max items shown on screen
	public short pageSize;
	// cursor of entire list
	public int cursor;
	// cursor in current page
	public int cursorInPage;
	public short itemWidth, padding, spacing, margin;

	public byte style;
	public int selectedCount;

	public String okLabel = "确定";
	public Vector items;   // List of List Item
	public boolean visible; // is list showned on screen
	public ListItem currentItem;

	/**
	 * Keeps only the caption, the value and the selected flag; the sprite and size arguments are
	 * accepted but not stored.
	 */
	class ListItem {
		public short itemWidth;
		public String text;
		public int value;
		public boolean selected;

		public ListItem(String title, Sprite sprite, int spriteWidth, int spriteHeight,
				int charWidth, int charHeight, int value, boolean enable) {
			this.value = value;
			text = title;
			selected = enable;
		}

		public ListItem(Sprite sprite, int spriteWidth, int spriteHeight,
				int charWidth, int charHeight, int value) {
			this("", sprite, spriteWidth, spriteHeight, charWidth, charHeight, value,
					false);
		}

		public ListItem(String title, Sprite sprite, int charWidth,
				int charHeight, int value) {
			this(title, sprite, 24, 24, charWidth, charHeight, value, false);
		}

		public void paint(int x, int y, byte style) {
			switch (style) {
			case PLAIN_MODE:
				canvas.graphics.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
				break;

			case SELECT_MODE:
				canvas.graphics.drawString(text, x + 2 + canvas.fontHolder.charWidth, y,
						Graphics.LEFT | Graphics.TOP);
				canvas.graphics.drawRect(x, y, canvas.fontHolder.charWidth, canvas.fontHolder.charWidth);
				// Reads the panel's currentItem, which the panel's paint loop sets to this item
				// just before calling, so the X mark matches this row.
				if (currentItem.selected) {
					canvas.graphics.drawLine(x, y, x + canvas.fontHolder.charWidth, y
							+ canvas.fontHolder.charWidth);
					canvas.graphics.drawLine(x+ canvas.fontHolder.charWidth, y, x, y +canvas.fontHolder.charWidth);
				}
				break;
			}
		}
	}

	/**
	 * Leaves items unset; only the two-argument constructor creates the vector.
	 */
	public MenuPanel(GameCanvas canvas) {
		this.canvas = canvas;
		visible = false;
		selectedCount = 0;
	}

	public MenuPanel(GameCanvas canvas, byte mode) {
		this.canvas = canvas;
		visible = false;
		this.mode = mode;
		items = new Vector(10, 3);
		selectedCount = 0;
	}

	public void addTableItem(int index) {
		items.addElement(new ListItem(GameData.units[index].name, null, 0,
				0, index));
	}

	public void addItem(String s, int item) {
		items.addElement(new ListItem(s, null, 0, 0, item));
	}

	/**
	 * Clears every item.
	 */
	public void clear() {
		items.removeAllElements();
	}

	public void toggleSelect(int index) {
		if(items.isEmpty())
			return;
		if (((ListItem)items.elementAt(index)).selected) {
			((ListItem)items.elementAt(index)).selected = false;
			selectedCount--;
		}  else {
			// Selection is capped: a sixth item is refused while five are marked.
			if (selectedCount == 5)
				return;
			((ListItem)items.elementAt(index)).selected = true;
			selectedCount++;
		}
	}

	public void paint(int left, int top) {
		if (!visible) {
			return;
		}

		paintFrame(left, top);
		canvas.graphics.setColor(0xffffff);
		int end = items.size();
		int current = 0;
		// draw items
		while (current + scrollOffset < end && current < pageSize) {
			currentItem = (ListItem) items.elementAt(current + scrollOffset);
			// Rows are spaced (height-12)/pageSize apart. For example, setSize(6, 4) with
			// lineHeight 12 gives height 64, so the rows are 13 pixels apart, starting 6 pixels
			// in.
			currentItem.paint(left + 6, top + 6 + current
					* ((height - 12) / pageSize), mode);
			current++;
		}

		switch (mode) {
		case SELECT_MODE:
			canvas.setLabels("选择", "确定");
			break;

		}
	}

	public void paintFrame(int left, int top) {
		canvas.graphics.setColor(0xB59463);
		canvas.graphics.fillRect(left + 1, top + 1, width - 2, height - 2);
		canvas.graphics.setColor(0XA95513);
		canvas.graphics.drawRect(left + 1, top + 1, width - 2, height - 2);
		// The highlight bar uses the same row formula, with the cursor's offset from scrollOffset.
		drawBar(left + 2, top + 6 + (cursor - scrollOffset)
				* (height - 12) / pageSize, width - 4);

		// Each of the four corners is a 14x14 cell from bcImage, taken at x 0, 14, 28 and 42.
		canvas.drawSprite(left, top, 14, 14, 0, 0,
				GameData.bcImage);
		canvas.drawSprite(left + width - 14, top, 14, 14, 14, 0,
				GameData.bcImage);
		canvas.drawSprite(left, top + height - 14, 14, 14, 28, 0,
				GameData.bcImage);
		canvas.drawSprite(left + width - 14, top + height - 14, 14, 14,
				42, 0, GameData.bcImage);
	}

	public void drawBar(int left, int top, int width) {
		canvas.graphics.setColor(0Xdcdcdc);
		canvas.graphics.fillRect(left, top, width, canvas.fontHolder.lineHeight);
	}

	public int valueAt(int index) {
		return ((ListItem)items.elementAt(index)).value;
	}

	public int getCurrentValue() {
		return ((ListItem)items.elementAt(cursor)).value;
	}

	public void collectSelected(byte[] targets) {
		// Fills targets with -1, then writes the selected values in list order and clears their
		// flags. targets needs at least as many slots as there are selected items.
		int count = -1;
		for (int i = 0; i < targets.length; i++) {
			targets[i] = -1;
		}
		for (int i = 0; i < items.size(); i++) {
			currentItem = (ListItem) items.elementAt(i);
			if (currentItem.selected) {
				count++;
				targets[count] = (byte) currentItem.value;
				currentItem.selected = false;
			}
		}
	}

	/**
	 * Returns true only when the panel closes or commits a pick; movement and toggling return
	 * false.
	 */
	public boolean handleKey(int keyCode) {

		switch (keyCode) {
		case -1: // move up
			// At the top of the page the list scrolls instead of moving cursorInPage, so cursor
			// always equals scrollOffset plus cursorInPage.
			if (cursor > 0) {
				if (cursorInPage > 0) {
					cursorInPage--;
				} else {
					scrollOffset--;
				}
				cursor--;
				return false;
			}
			break;
		case -2: // move down
			if (cursor < items.size() - 1) {
				if (cursorInPage < pageSize - 1) {
					cursorInPage++;
				} else {
					scrollOffset++;
				}
				cursor++;
				return false;
			}
			break;

		// -6 falls through to the select case.
		case -6:

		case -5: // select
			switch (mode) {
			case PLAIN_MODE:
				visible = false;
				cursorInPage = 0;
				break;

			case SELECT_MODE:
				toggleSelect(cursor);
				return false;

			}
			return true;

		case -7: // close
			switch (mode) {
			case SELECT_MODE:
				// In select mode the panel will not close with nothing selected.
				if (selectedCount == 0) {
					return false;
				} else {
					visible = false;
					cursorInPage = 0;
				}
				return true;
			}
		}
		return false;
	}

	public void removeSelected() {
		if(items.isEmpty())
			return;
		for (int i = 0; i < items.size(); i++) {
			if (((ListItem)items.elementAt(i)).selected) {
				items.removeElementAt(i);
				// Steps back so the element shifted into index i is also checked.
				i--;
			}
		}
	}

	public void removeCurrent() {
		if(items.isEmpty())
			return;
		items.removeElementAt(cursor);
	}

	public void removeValue(byte id) {
		for (int i = 0; i < items.size(); i++) {
			// Compares only the low byte of each value, and removes the first match alone.
			if ((byte) ((ListItem)items.elementAt(i)).value == id) {
				items.removeElementAt(i);
				return;
			}
		}
	}

	public void setSize(int maxChar, int maxItem) {
		// For example, 6 characters at charWidth 12 give a width of 84, and 4 items at lineHeight
		// 12 give a height of 64.
		width = (short) (maxChar * canvas.fontHolder.charWidth + 12);
		height = (short) (maxItem * (canvas.fontHolder.lineHeight + 1) + 12);
		pageSize = (short) maxItem;
	}

	public void setMode(byte style) {
		mode = style;
	}

	/**
	 * Shows the panel at the top of the list with no selections counted; cursorInPage is left as
	 * it was.
	 */
	public void reset() {
		visible = true;
		selectedCount = 0;
		scrollOffset = 0;
		cursor = 0;
	}
}
