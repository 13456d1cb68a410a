/*
 * Title screen that drives its own state through game.state: enter resets the game data, loads the
 * sprites, lists the owned regions as choosable lords and sets the main state. onKey dispatches on
 * that state: it moves the cursor over five items, opens the lord list, hands off to other scenes,
 * loads a save through RecordStorage, and after confirmation sets GameData.selectedRegion and
 * GameData.rivals before switching to CityScreen. paint runs once per frame and animates by
 * changing panelX, panelWidth and cursor, so geometry set in onKey only takes effect over later
 * frames. enter must run before onKey or paint, because it sets game.
 */
package jallano;

import javax.microedition.lcdui.Graphics;

/**
 * Title menu. Its state is game.state. STATE_LORD_SELECT and STATE_CITY_SELECT are both 0 and
 * share one case. STATE_MAIN is -1, the value enter sets.
 */
public class MainMenu extends Screen {

	private final byte STATE_LORD_SELECT = 0;

	private final byte STATE_MAIN = -1;

	private final byte STATE_CONFIRM = 4;

	private final byte STATE_CITY_SELECT = 0;

	private final byte STATE_LOADING = 1;

	private final byte STATE_ENTER = 5;

	private final byte STATE_MESSAGE = 6;

	private final byte STATE_HELP = 13;

	public String[] menuItems;

	public ConfirmDialog lordConfirm;

	public int selectedLord;

	public MenuPanel lordList;

	private GameCanvas game;

	public Sprite hzImage;

	public Sprite logoImage;

	private String loadingText;

	private String titleText;

	private String[] infoLines;

	private String errorText;

	public short cursor;

	public short panelHeight;

	public short panelWidth;

	public short panelX;

	public short panelY;

	/**
	 * The starting date is fixed here, but a successful RecordStorage.load later overwrites month
	 * and year.
	 */
	public MainMenu() {
		super();
		this.menuItems = new String[5];
		this.titleText = "请选择君主";
		this.errorText = "档案读写错误";
		this.infoLines = new String[5];
		GameData.year = 209;
		GameData.month = 1;
	}

	/**
	 * lordList is built after gameData.init and takes only regions whose ownerId is not -1. Each
	 * item stores the region's index, which onKey later reads back as selectedLord.
	 */
	public void enter(GameCanvas game) {
		this.game = game;
		this.game.gameData.init(this.game);
		this.game.state = STATE_MAIN;
		this.loadingText = "读取……";
		this.hzImage = new Sprite("/hz.png");
		this.logoImage = new Sprite("/logo.png");
		this.menuItems[0] = "新游戏";
		this.menuItems[1] = "新君主";
		this.menuItems[2] = "帮助";
		this.menuItems[3] = "提取进度";
		this.menuItems[4] = "退出游戏";
		this.lordList = new MenuPanel(this.game, MenuPanel.PLAIN_MODE);
		this.lordList.setSize(4, 7);
		for (int i = 0; i < GameData.regions.length; i++) {
			if (GameData.regions[i].ownerId != -1) {
				this.lordList.addItem(GameData.regions[i].label, i);
			}
		}
		this.lordConfirm = new ConfirmDialog(this.game);
		this.panelWidth = 0;
		// There is one row of lineHeight+2 per menu item. panelX starts at the right edge of the
		// final centred panel, which is 80% of the width: at width 240 that is 192+24=216.
		// panelWidth starts at 0, so paint slides the panel open.
		this.panelHeight = (short) (5
				* (2 + FontInfo.lineHeight));
		this.panelX = (short) (this.game.width / 10 * 8 + (this.game.width - this.game.width / 10 * 8) / 2);
		this.panelY = (short) ((this.game.height - panelHeight) / 2 + 10);
		this.cursor = 0;
	}

	public void onKey(int key) {
		switch (this.game.state) {
		case STATE_MAIN:
			switch (key) {
			// select
			case -6:
			case -5:
				// The cursor is the index of the highlighted row in menuItems.
				switch (this.cursor) {
				case 0:
					// Reshapes the panel into a one-line strip along the bottom. It starts
					// off-screen at x=width with zero width, and the lord-select branch of paint
					// widens it 10 px per frame.
					this.panelWidth = 0;
					this.panelHeight = (short) (8 + FontInfo.lineHeight);
					this.panelX = (short) this.game.width;
					this.panelY = (short) (this.game.height - panelHeight);
					this.game.state = STATE_LORD_SELECT;
					this.lordList.reset();
					break;
				case 1:
					// Writes the shared value 0 before switching to the name-entry scene.
					this.game.state = STATE_CITY_SELECT;
					this.game.setScene(new CharNameScreen());
					break;
				case 2:
					this.game.state = STATE_HELP;
					game.setScene(new InfoScreen());
					break;
				case 3:
					// On success, cursor restarts at 0 because it becomes the progress-bar width
					// in STATE_LOADING. On failure, gameData.init runs again, since load may
					// already have written part of GameData before it failed.
					if (new RecordStorage().load()) {
						this.cursor = 0;
						this.logoImage = null;
						this.game.state = STATE_LOADING;
					} else {
						this.cursor = 0;
						this.game.gameData.init(this.game);
						this.game.state = STATE_MESSAGE;
					}
					break;
				case 4:
					this.game.requestExit();
					break;
				default:
					break;
				}
				break;
			// down
			case -2:
				// Wraps over five rows: down from row 4 gives 0, and up from row 0 gives 4.
				this.cursor += 1;
				this.cursor %= 5;
				break;
			// up
			case -1:
				this.cursor -= 1;
				if (this.cursor < 0)
					this.cursor = 4;
				break;
			default:
				break;
			}
			break;
		case STATE_LORD_SELECT:
			// Keys go to the list until handleKey returns true. Until then nothing else in this
			// state runs.
			if (!this.lordList.handleKey(key))
				return;
			this.selectedLord = this.lordList.getCurrentValue();
			// Builds the five lines that STATE_CONFIRM paints. Each city name is followed by a
			// comma.
			this.infoLines[0] = new StringBuffer().append("君主:  ").append(
					GameData.regions[this.selectedLord].label).toString();
			this.infoLines[1] = "城市:";
			for (int i = 0; i < GameData.regions[this.selectedLord].cityIds.length; i++) {
				byte cityId = GameData.regions[this.selectedLord].cityIds[i];
				this.infoLines[1] = new StringBuffer().append(
						this.infoLines[1]).append(
						GameData.buildings[cityId].name).append(",")
						.toString();
			}
			this.infoLines[2] = "武将:";
			this.infoLines[3] = "         ";
			// generals are listed alternately on two lines
			for (int i = 0; i < GameData.regions[this.selectedLord].generalIds.length; i++) {
				byte heroId = GameData.regions[this.selectedLord].generalIds[i];
				this.infoLines[2] = new StringBuffer().append(
						this.infoLines[2]).append(
						GameData.units[heroId].name).append(",")
						.toString();
				if (++i < GameData.regions[this.selectedLord].generalIds.length) {
					heroId = GameData.regions[this.selectedLord].generalIds[i];
					this.infoLines[3] = new StringBuffer().append(
							this.infoLines[3]).append(
							GameData.units[heroId].name).append(",")
							.toString();
				}
			}
			this.infoLines[4] = "是否这样决定?";
			this.lordConfirm.show();
			this.game.state = STATE_CONFIRM;
			this.cursor = 255;
			break;
		case STATE_CONFIRM:
			int ret = this.lordConfirm.handleKey(key);
			// 1 accepts and 0 cancels; any other value keeps the dialog open. On accept the chosen
			// region gets setup(5), and every other owned region gets setup(3) and is stored in
			// rivals.
			if (ret == 1) {
				// The chosen region gets 5 action points. Every other owned region fills
				// GameData.rivals in region order and gets 3.
				GameData.selectedRegion = GameData.regions[this.selectedLord];
				GameData.selectedRegion.setActionPoints(5);
				GameData.rivals = new Unit[9];
				int count = 0;
				for (int i = 0; i < GameData.regions.length; i++) {
					if (GameData.selectedRegion != GameData.regions[i]
							&& GameData.regions[i].ownerId != -1) {
						GameData.rivals[count] = GameData.regions[i];
						GameData.rivals[count].setActionPoints(3);
						count += 1;
					}
				}

				this.game.setScene(new CityScreen());
				this.game.state = STATE_ENTER;
			} else if (ret == 0) {
				// Cancel restores the same panel geometry as enter, so the main menu slides in
				// again from the right.
				this.panelWidth = 0;
				this.panelHeight = (short) (5 * (2 + FontInfo.lineHeight));
				this.panelX = (short) (this.game.width / 10 * 8 + (this.game.width - this.game.width / 10 * 8) / 2);
				this.panelY = (short) ((this.game.height - panelHeight) / 2
						+ 10);
				this.cursor = 0;
				this.game.state = STATE_MAIN;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Each call draws one frame. The animations move forward only as paint is called, not on a
	 * timer.
	 */
	public void paint() {
		switch (this.game.state) {
		case STATE_MAIN:
			this.game.setLabels("确定", "");
			this.game.graphics.setColor(131, 6, 27);
			this.game.graphics.fillRect(0, 0, this.game.width,
					this.game.height);
			this.game.drawSprite((this.game.width - this.logoImage.getWidth())
					/ 2, 10, this.logoImage.getWidth(),
					this.logoImage.getHeight(), 0, 0, this.logoImage);
			// The panel grows 3 px wider and shifts 3 px left each frame. Once it is wider than
			// two-thirds of the screen, it snaps to the centred 80% panel. At width 240 that
			// happens at width 162 after 54 frames, giving x=24 and width 192.
			this.panelX -= 3;
			this.panelWidth += 3;
			if (this.panelWidth > this.game.width / 3 * 2) {
				this.panelX = (short) ((this.game.width - this.game.width / 10 * 8) / 2);
				this.panelWidth = (short) (this.game.width / 10 * 8);
			}
			this.game.graphics.setColor(181, 148, 99);
			this.game.graphics.fillRect(this.panelX, this.panelY + 3,
					this.panelWidth, this.panelHeight);
			// The hz sprite draws a border down both sides, one piece per row, and then 4-pixel
			// end pieces above and below each side.
			for (int i = 0; i < 5; i++) {
				this.game.drawSprite(this.panelX - 7, this.panelY + 2
						+ (2 + FontInfo.lineHeight) * i, this.hzImage
						.getWidth(), 2 + FontInfo.lineHeight, 0,
						3, this.hzImage);
				this.game.drawSprite(this.panelX + this.panelWidth - 1,
						this.panelY + 2 + (2 + FontInfo.lineHeight) * i,
						this.hzImage.getWidth(), 2 + FontInfo.lineHeight,
						0, 3, this.hzImage);
			}
			this.game.drawSprite(this.panelX - 7, this.panelY + 2 - 4,
					this.hzImage.getWidth(), 4, 0, 0, this.hzImage);
			this.game.drawSprite(this.panelX - 7, this.panelY + 2
					+ (2 + FontInfo.lineHeight) * 5,
					this.hzImage.getWidth(), 4, 0, 33,
					this.hzImage);
			this.game.drawSprite(this.panelX + this.panelWidth - 1,
					this.panelY + 2 - 4, this.hzImage.getWidth(), 4, 0,
					0, this.hzImage);
			this.game.drawSprite(this.panelX + this.panelWidth - 1,
					this.panelY + 2 + (2 + FontInfo.lineHeight)
							* 5, this.hzImage.getWidth(), 4,
					0, 33, this.hzImage);
			// Text and highlight appear only once the width equals its final value, so nothing is
			// written over the panel while it slides.
			if (this.panelWidth != this.game.width / 10 * 8)
				return;
			this.game.graphics.setColor(0);
			for (int i = 0; i < this.menuItems.length; i++) {
				int x = (this.game.width - FontInfo.font
						.stringWidth(this.menuItems[i])) / 2;
				this.game.graphics.drawString(this.menuItems[i], x,
						this.panelY + 4 + (2 + FontInfo.lineHeight) * i,
						Graphics.TOP | Graphics.LEFT);
			}
			this.game.graphics.setColor(255, 255, 0);
			// The highlight uses the same row step as the text, so cursor picks which item is
			// boxed.
			this.game.graphics.drawRoundRect(this.panelX + 2, this.panelY + 3
					+ (2 + FontInfo.lineHeight) * this.cursor,
					this.panelWidth - 4, FontInfo.lineHeight
							+ 1, 6, 6);
			this.game.graphics.setColor(181, 148, 99);
			// The version string is drawn at a fixed x of 170, whatever the screen width.
			this.game.graphics.drawString(this.game.version, 170,
					(this.game.height - FontInfo.lineHeight - 2),
					Graphics.TOP | Graphics.LEFT);
			break;
		case STATE_LORD_SELECT:
			this.game.setLabels("确定", "");
			this.game.graphics.setColor(73, 56, 14);
			this.game.graphics.fillRect(0, 0, this.game.width,
					this.game.height);
			this.game.graphics.setColor(181, 148, 99);
			// The strip moves 10 px left per frame until panelX is no longer positive. It then
			// snaps to full width, and the title is drawn only from then on. The list is painted
			// on every frame.
			if (this.panelX > 0) {
				this.panelX -= 10;
				this.panelWidth += 10;
				this.game.graphics.fillRect(this.panelX, this.panelY,
						this.panelWidth, this.panelHeight);
			} else {
				this.panelX = 0;
				this.panelWidth = (short) this.game.width;
				this.game.graphics.fillRect(this.panelX, this.panelY,
						this.panelWidth, this.panelHeight);
				this.game.graphics.setColor(255, 255, 255);
				this.game.graphics.drawString(this.titleText, this.panelX + 5,
						this.panelY + 2, Graphics.TOP | Graphics.LEFT);
			}
			this.lordList.paint(0, 0);
			break;
		case STATE_CONFIRM:
			this.game.setLabels("确定", "取消");
			this.game.graphics.setColor(8, 71, 12);
			this.game.graphics.fillRect(0, 0, this.game.width,
					this.game.height);
			this.game.graphics.setColor(255, 255, 255);
			// The lines use a step of lineHeight+10, so the five lines need about five times that
			// in screen height.
			for (int i = 0; i < this.infoLines.length; i++) {
				this.game.graphics.drawString(this.infoLines[i], 5,
						2 + i * (FontInfo.lineHeight + 10),
						Graphics.TOP | Graphics.LEFT);
			}
			break;
		case STATE_LOADING:
			this.game.setLabels("", "");
			this.game.graphics.setColor(131, 6, 27);
			this.game.graphics.fillRect(0, 0, this.game.width,
					this.game.height);
			this.game.graphics.setColor(220, 220, 220);
			this.game.graphics.drawString(this.loadingText,
					(this.game.width - 100) / 2,
					(this.game.height - 10) / 2 - FontInfo.lineHeight,
					Graphics.TOP | Graphics.LEFT);
			// The filled width equals cursor inside a 100-px outline. cursor was set to 0 before
			// this state, and the bar is drawn before the increment. After 101 frames cursor
			// reaches 101 and CityScreen takes over.
			this.game.graphics.fillRect((this.game.width - 100) / 2,
					(this.game.height - 10) / 2, this.cursor, 10);
			this.game.graphics.drawRect((this.game.width - 100) / 2,
					(this.game.height - 10) / 2, 100, 10);
			this.cursor += 1;
			if (this.cursor == 101) {
				this.game.state = STATE_ENTER;
				this.game.setScene(new CityScreen());
			}
			break;
		case STATE_MESSAGE:
			this.game.setLabels("", "");
			this.game.graphics.setColor(131, 6, 27);
			this.game.graphics.fillRect(0, 0, this.game.width,
					this.game.height);
			this.game.graphics.setColor(255, 255, 255);
			this.game.graphics
					.drawString(this.errorText,
							(this.game.width - FontInfo.font
									.stringWidth(this.errorText)) / 2,
							(this.game.height - FontInfo.lineHeight) / 2,
							Graphics.TOP | Graphics.LEFT);
			// The error text stays for 50 frames, then the main menu returns with cursor 0. The
			// panel geometry is left as it was, so a fully opened menu reappears without sliding.
			this.cursor += 1;
			if (this.cursor == 50) {
				this.game.state = STATE_MAIN;
				this.cursor = 0;
			}
			break;
		default:
			break;
		}
	}
}
