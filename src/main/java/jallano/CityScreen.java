/*
 * Runs the main campaign screen. It covers a two-level command menu, the player's city actions,
 * and the rivals' turn with its calendar, yearly and disaster updates, all reading and writing the
 * shared GameData tables. onKey sends each key either to menu navigation or, once an action is
 * chosen, to a stage machine (stage) that steps through map, picker and dialog input. canvas.state
 * selects the mode: 5 for the menu, 6 while an action runs and 7 during the rivals' turn, with 11
 * and 12 set by checkVictory. Battles and the rivals' turn run on new threads because their
 * messages spin until paint has counted 30 frames in frameTimer.
 */
package jallano;

import javax.microedition.lcdui.Graphics;

// 城池画面
class CityScreen extends Screen {
    /**
     * These stat constants name indexes into a city's stats array. Gold (8), troops (9) and
     * training (10) have no constant.
     */
    public final byte maxPopulationStat = 0;
    /**
     * stats[0] is the population ceiling: yearlyUpdate caps stats[1] at it, and the clamp at the
     * end of applyDisasters starts at index 1, so that clamp never touches stats[0].
     */
    public final byte populationStat = 1;
    public final byte commerceStat = 2;
    public final byte agricultureStat = 3;
    public final byte irrigationStat = 4;
    public final byte defenseStat = 5;
    public final byte defenseStatAlt = 5;
    public final byte grainStat = 6;
    public final byte governanceStat = 7;
    public final byte submenuMilitaryAlt = 11;
    public final byte submenuIntelAlt = 12;
    public final byte subpageFirst = 20;
    public final byte subpageSecond = 21;
    public final byte subpageThird = 22;
    public final byte subpageFourth = 23;
    /**
     * Page values for menuPage: menuTop is the top row and 10 to 13 are the four submenus.
     * Confirming on the top row computes the page as 10 + (menuOption - 100), so these values must
     * stay in the order of menuDomestic to menuTrade.
     */
    public final byte menuTop = 9;
    public final byte submenuDomestic = 10;
    public final byte submenuMilitary = 11;
    public final byte submenuIntel = 12;
    public final byte submenuTrade = 13;
    /**
     * Option codes are menuLabels indexes plus 100. Codes 100 to 103 are top-menu entries, 104
     * (the fifth top entry) has no constant, and menuLabels[menuOption - 100] is the highlighted
     * label.
     */
    public final byte menuDomestic = 100;
    public final byte menuMilitary = 101;
    public final byte menuIntel = 102;
    public final byte menuTrade = 103;
    /**
     * Action codes 105-108, 109-112, 113-115 and 116-117 make up the domestic, military, intel and
     * trade submenus. The wrap limits in onKey and the slices paint draws rely on each group being
     * contiguous.
     */
    public final byte actionAgriculture = 105;
    public final byte actionCommerce = 106;
    public final byte actionIrrigate = 107;
    public final byte actionFortify = 108;
    public final byte actionConscript = 109;
    public final byte actionAttack = 110;
    public final byte actionTrain = 111;
    public final byte actionMove = 112;
    public final byte actionGenerals = 113;
    public final byte actionOwnCity = 114;
    public final byte actionOtherCity = 115;
    public final byte actionBuyGrain = 116;
    public final byte actionSellGrain = 117;
    public final byte actionSave = 118;
    public final byte actionLoad = 119;
    public final byte actionSettings = 120;
    public final byte actionExit = 121;
    /**
     * Step within the current multi-key action. Each handler advances it, and resetTurn puts it
     * back to 0.
     */
    public short stage;
    /**
     * menuPage is the menu row shown, menuOption the highlighted entry, and menuAction the action
     * receiving keys, which is 100 while none is running.
     */
    public byte menuPage;
    public byte menuOption;
    public byte menuAction;
    /**
     * Map, picker and dialogs are built in enter and reused for every action.
     */
    public MapPanel map;
    public ConfirmDialog optionPanel;
    public NumberPicker numberPicker;
    /**
     * Reused by applyDisasters to hold the rolled event code; -1 marks no event.
     */
    public int actionType;
    /**
     * Index into GameData.rivals of the region whose banner runAiTurn is showing.
     */
    public int rivalIndex;
    /**
     * Written by paint and read by the spin loops on worker threads. volatile makes each loop see
     * the increments rather than a stale value.
     */
    public volatile int frameTimer;
    public GameCanvas canvas;
    public String dateTitle;
    /**
     * Shown in the bottom status bar in states 6 and 7. fight, runAiTurn, yearlyUpdate and the
     * disasters set it before each 30-frame wait.
     */
    public String statusMessage;
    public String[] infoLines;
    /**
     * Order matters because index = option code - 100. Entries 0-4 are the top row, 5-8 domestic,
     * 9-12 military, 13-15 intel and 16-17 trade, and paint draws exactly those slices.
     */
    public final String[] menuLabels = {"内政", "军事", "情报", "交易", "系统", "农业", "商业", "治水", "城防", "招兵", "战争", "训练", "移动", "武将", "本城", "其它", "买米", "卖米", "保存", "读取", "设置", "退出"};
    /**
     * Holds the selected city's own generals panel object, so setMode and reset act on that city's
     * panel itself.
     */
    public MenuPanel generalPanel;
    /**
     * Five general slots filled by collectSelected; -1 marks an empty slot, and both the summary
     * and fight skip such slots.
     */
    public byte[] selectedGenerals;
    /**
     * Expedition amounts: [0] gold, [1] grain, [2] soldiers.
     */
    public int[] costs;
    public DialogPanel choicePanel;
    /**
     * Key-sequence state: keyState holds the digits matched so far, and keyPending is set once the
     * whole sequence is in.
     */
    public boolean keyPending;
    public byte[] keyState;
    /**
     * Amount chosen on the picker, kept for handleAmountKey's confirmation step.
     */
    public int amount;
    /**
     * Label of the second soft key in state 6. It is set to the cancel text only for attack and
     * move.
     */
    String cancelLabel;
    /**
     * Read only by fight, and only for the player's region; the key sequence in onKey flips it.
     */
    public boolean winAllBattles = false;

    /**
     * Only GameData's date is needed here. The panels, map and canvas are made in enter, so enter
     * must run before any key or paint reaches this screen.
     */
    public CityScreen() {
        this.keyState = new byte[3];
        this.keyPending = false;
        this.statusMessage = "";
        // Builds the title as "<year>年<month>月". runAiTurn advances both.
        this.dateTitle = new StringBuffer().append(GameData.year).append("年").append(GameData.month).append("月").toString();
        this.infoLines = new String[5];
        this.selectedGenerals = new byte[5];
        this.costs = new int[3];
        this.cancelLabel = "";
        // Starts on the top page with the first top option highlighted. menuAction 100 matches no
        // action case in onKey, so keys go to menu navigation.
        this.menuPage = menuTop;
        this.menuOption = menuDomestic;
        this.menuAction = 100;
        this.stage = 0;
        this.actionType = -1;
        this.rivalIndex = 0;
    }

    /**
     * Applies random events to random cities at the end of the AI turn. Each event's message is
     * held for 30 paint frames, so this must run off the paint thread while the canvas is in state
     * 7. Results are clamped to zero at the end.
     */
    public void applyDisasters() {
        // Zeroing the counter first makes the first event's wait last a full 30 frames.
        this.frameTimer = 0;
        this.map.setPendingOrder(this.map.defaultOrder);
        // The event count comes from randomInt(0, 5), so a turn may bring no event, leaving only
        // the final clamp to run.
        int[] cityIds = new int[this.canvas.randomInt(0, 5)];
        for (int i = 0; i < cityIds.length; i++) {
            // City ids are drawn independently, so the same city can be picked more than once and
            // take several events in one turn.
            cityIds[i] = this.canvas.randomInt(0, 26);
        }
        for (int i = 0; i < cityIds.length; i++) {
            // The code picks the event: 0 plague, 1 flood, 2 fire, 3 locusts, 4 bandits, 5
            // harvest. Only 5 raises stats.
            this.actionType = this.canvas.randomInt(0, 5);
            switch (this.actionType) {
                case 0:
                    // Each loss is stat * roll / 10 with integer division, so a roll of 4 on
                    // population 1000 removes 400. Plague also cuts stats[9] by a 1-3 tenths roll
                    // and stats[10] by a 3-6 tenths roll.
                    GameData.buildings[cityIds[i]].stats[populationStat] -= (GameData.buildings[cityIds[i]].stats[populationStat] * this.canvas.randomInt(2, 7)) / 10;
                    GameData.buildings[cityIds[i]].stats[9] -= (GameData.buildings[cityIds[i]].stats[9] * this.canvas.randomInt(1, 3)) / 10;
                    GameData.buildings[cityIds[i]].stats[10] -= (GameData.buildings[cityIds[i]].stats[10] * this.canvas.randomInt(3, 6)) / 10;
                    this.statusMessage = new StringBuffer().append(GameData.buildings[cityIds[i]].name).append("发生瘟疫").toString();
                    // Spins until paint has bumped frameTimer 30 times. paint does so only in
                    // canvas states 6 and 7, so during runAiTurn (state 7) this holds the message
                    // on screen for 30 frames.
                    while (this.frameTimer < 30) {
                    }
                    // Zeroing after the wait starts the next event's 30-frame hold from scratch.
                    this.frameTimer = 0;
                    break;
                case 1: {
                    // Higher stats[4] softens the flood. For example, stats[4] = 50 gives floodDivisor
                    // = 5, so a loss of pop * 5 / 50 turns 1000 population into a loss of 100.
                    int floodDivisor = 10 - (GameData.buildings[cityIds[i]].stats[irrigationStat] / 10);
                    // By this formula the divisor shrinks as stats[4] grows, which enlarges the
                    // loss. With stats[4] = 0 a roll of 5 takes 1000 * 5 / 100 = 50 population;
                    // with stats[4] = 90 the same roll takes 1000 * 5 / 10 = 500.
                    GameData.buildings[cityIds[i]].stats[populationStat] -= (GameData.buildings[cityIds[i]].stats[populationStat] * this.canvas.randomInt(4, 6)) / (10 * floodDivisor);
                    GameData.buildings[cityIds[i]].stats[9] -= (GameData.buildings[cityIds[i]].stats[9] * this.canvas.randomInt(1, 3)) / (10 * floodDivisor);
                    GameData.buildings[cityIds[i]].stats[grainStat] -= (GameData.buildings[cityIds[i]].stats[grainStat] * this.canvas.randomInt(2, 5)) / (10 * floodDivisor);
                    GameData.buildings[cityIds[i]].stats[defenseStat] -= (GameData.buildings[cityIds[i]].stats[defenseStat] * this.canvas.randomInt(2, 4)) / (10 * floodDivisor);
                    GameData.buildings[cityIds[i]].stats[agricultureStat] -= (GameData.buildings[cityIds[i]].stats[agricultureStat] * this.canvas.randomInt(1, 3)) / (10 * floodDivisor);
                    this.statusMessage = new StringBuffer().append(GameData.buildings[cityIds[i]].name).append("发生洪水").toString();
                    while (this.frameTimer < 30) {
                    }
                    this.frameTimer = 0;
                    break;
                }
                case 2:
                    // Fire takes a 1-3 tenths roll of population, a 3-6 tenths roll of grain and a
                    // 2-4 tenths roll of stats[5], each rounded down.
                    GameData.buildings[cityIds[i]].stats[populationStat] -= (GameData.buildings[cityIds[i]].stats[populationStat] * this.canvas.randomInt(1, 3)) / 10;
                    GameData.buildings[cityIds[i]].stats[grainStat] -= (GameData.buildings[cityIds[i]].stats[grainStat] * this.canvas.randomInt(3, 6)) / 10;
                    GameData.buildings[cityIds[i]].stats[defenseStat] -= (GameData.buildings[cityIds[i]].stats[defenseStat] * this.canvas.randomInt(2, 4)) / 10;
                    this.statusMessage = new StringBuffer().append(GameData.buildings[cityIds[i]].name).append("发生火灾").toString();
                    while (this.frameTimer < 30) {
                    }
                    this.frameTimer = 0;
                    break;
                case 3:
                    // Locusts touch only grain and agriculture.
                    GameData.buildings[cityIds[i]].stats[grainStat] -= (GameData.buildings[cityIds[i]].stats[grainStat] * this.canvas.randomInt(3, 6)) / 10;
                    GameData.buildings[cityIds[i]].stats[agricultureStat] -= (GameData.buildings[cityIds[i]].stats[agricultureStat] * this.canvas.randomInt(1, 3)) / 10;
                    this.statusMessage = new StringBuffer().append(GameData.buildings[cityIds[i]].name).append("发生蝗灾").toString();
                    while (this.frameTimer < 30) {
                    }
                    this.frameTimer = 0;
                    break;
                case 4: {
                    // (x + |x|) / 2 is x when x is positive and 0 otherwise, so a city with
                    // stats[5] of 100 or more takes no bandit loss. For example, stats[5] = 60
                    // gives lossPercent = 40.
                    int defenseGap = 100 - GameData.buildings[cityIds[i]].stats[defenseStat];
                    int lossPercent = (defenseGap + Math.abs(defenseGap)) / 2;
                    // lossPercent is the percentage of the rolled loss that is taken. For example,
                    // 1000 * 5 / 10 * 40 / 100 = 200.
                    GameData.buildings[cityIds[i]].stats[commerceStat] -= ((GameData.buildings[cityIds[i]].stats[commerceStat] * this.canvas.randomInt(4, 6)) / 10) * lossPercent / 100;
                    // The bandit roll also reaches stats[8], the city's gold, with the same 4-6
                    // tenths roll scaled by lossPercent.
                    GameData.buildings[cityIds[i]].stats[8] -= ((GameData.buildings[cityIds[i]].stats[8] * this.canvas.randomInt(4, 6)) / 10) * lossPercent / 100;
                    GameData.buildings[cityIds[i]].stats[grainStat] -= ((GameData.buildings[cityIds[i]].stats[grainStat] * this.canvas.randomInt(1, 3)) / 10) * lossPercent / 100;
                    GameData.buildings[cityIds[i]].stats[agricultureStat] -= ((GameData.buildings[cityIds[i]].stats[agricultureStat] * this.canvas.randomInt(1, 3)) / 10) * lossPercent / 100;
                    this.statusMessage = new StringBuffer().append(GameData.buildings[cityIds[i]].name).append("被山贼袭击").toString();
                    while (this.frameTimer < 30) {
                    }
                    this.frameTimer = 0;
                    break;
                }
                case 5:
                    // The harvest is the only gain. Grain rises by a 3-6 tenths roll and
                    // agriculture by a 1-3 tenths roll, and nothing here caps agriculture at 99.
                    GameData.buildings[cityIds[i]].stats[grainStat] += (GameData.buildings[cityIds[i]].stats[grainStat] * this.canvas.randomInt(3, 6)) / 10;
                    GameData.buildings[cityIds[i]].stats[agricultureStat] += (GameData.buildings[cityIds[i]].stats[agricultureStat] * this.canvas.randomInt(1, 3)) / 10;
                    this.statusMessage = new StringBuffer().append(GameData.buildings[cityIds[i]].name).append("大丰收").toString();
                    while (this.frameTimer < 30) {
                    }
                    this.frameTimer = 0;
                    break;
                default:
                    break;
            }
        }
        // clamp negative stats to zero
        for (int i = 0; i < GameData.buildings.length; i++) {
            // Index 0, the population ceiling, is skipped. Every other stat of every city, owned
            // or not, is floored at zero with (x + |x|) / 2, so -40 becomes (-40 + 40) / 2 = 0 and
            // 40 stays 40.
            for (int j = 1; j < GameData.buildings[i].stats.length; j++) {
                GameData.buildings[i].stats[j] = (GameData.buildings[i].stats[j] + Math.abs(GameData.buildings[i].stats[j])) / 2;
            }
        }
    }

    /**
     * Returns the screen to the command menu after an action or a turn. It hides the map and every
     * overlay, clears the action state, floors owned cities' stats at zero and rebuilds the info
     * lines. Callers use it both on cancel and after an action point is spent, so it must not
     * spend points itself.
     */
    public void resetTurn() {
        this.map.active = false;
        this.map.selected = GameData.selectedRegion.capital;
        this.map.setPendingOrder(this.map.defaultOrder);
        this.map.cursor = 0;
        this.statusMessage = "请选择目标城市";
        this.menuPage = menuTop;
        this.menuOption = menuDomestic;
        this.menuAction = 100;
        // State 5 is the menu mode: paint draws the buttons, and onKey accepts the end-of-turn and
        // save keys again.
        this.canvas.state = 5;
        this.stage = 0;
        this.actionType = -1;
        // The panels are made in enter, hence the null checks.
        if (this.numberPicker != null) {
            this.numberPicker.visible = false;
        }
        if (this.generalPanel != null) {
            this.generalPanel.visible = false;
        }
        if (this.choicePanel != null) {
            this.choicePanel.visible = false;
        }
        if (this.optionPanel != null) {
            this.optionPanel.visible = false;
        }
        // Unlike the clamp in applyDisasters, this one skips unowned cities but includes index 0.
        for (int i = 0; i < GameData.buildings.length; i++) {
            if (GameData.buildings[i].owner != -1) {
                for (int j = 0; j < GameData.buildings[i].stats.length; j++) {
                    if (GameData.buildings[i].stats[j] <= 0) {
                        GameData.buildings[i].stats[j] = 0;
                    }
                }
            }
        }
        updateInfoLines();
    }

    @Override
    public void hide() {
    }

    @Override
    public void enter(GameCanvas canvas) {
        // Builds the overlays against this canvas. They are reused for every action and only shown
        // or hidden later.
        this.canvas = canvas;
        this.numberPicker = new NumberPicker(this.canvas, "", 0, 0, 0);
        // Centres the 130 x 80 picker; on a 240-wide screen x = (240 - 130) / 2 = 55.
        this.numberPicker.setBounds((this.canvas.width - 130) / 2, (this.canvas.height - 80) / 2, 130, 80);
        this.choicePanel = new DialogPanel(this.canvas);
        this.optionPanel = new ConfirmDialog(this.canvas);
        this.map = new MapPanel(this.canvas);
        this.map.selected = GameData.selectedRegion.cityIds[0];
        updateInfoLines();
        // Clears any half-entered key sequence carried over from a previous visit.
        this.keyState[0] = 0;
        this.keyState[1] = 0;
        this.keyState[2] = 0;
    }

    /**
     * Draws one command tile and its label. The label turns red only when it is the same String
     * object as menuLabels[menuOption - 100], so callers must pass menuLabels elements for the
     * highlight to work; with menuOption 101 the second label lights up.
     */
    public void drawButton(String text, int x, int y) {
        this.canvas.drawSprite(x, y, GameData.commandImage.getWidth(), GameData.commandImage.getHeight(), 0, 0, GameData.commandImage);
        if (text == this.menuLabels[this.menuOption - 100]) {
            this.canvas.graphics.setColor(255, 0, 0);
        } else {
            this.canvas.graphics.setColor(255, 255, 255);
        }
        this.canvas.graphics.drawString(text, x + 6, y + 5, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws a header strip lineHeight + 2 tall holding dateTitle, with a body below listing the
     * five infoLines, each lineHeight + 3 apart.
     */
    public void drawInfoPanel(int x, int y, int w, int h) {
        int py = y + FontInfo.lineHeight + 2;
        this.canvas.graphics.setColor(164, 104, 19);
        this.canvas.graphics.fillRect(x, y, w, FontInfo.lineHeight + 2);
        this.canvas.graphics.setColor(255, 255, 255);
        this.canvas.graphics.drawString(this.dateTitle, x + 8, y + 1, Graphics.TOP | Graphics.LEFT);
        this.canvas.graphics.setColor(8, 71, 12);
        this.canvas.graphics.fillRect(x, py, w, h - FontInfo.lineHeight + 2);
        this.canvas.graphics.setColor(255, 255, 255);
        for (int i = 0; i < this.infoLines.length; i++) {
            this.canvas.graphics.drawString(this.infoLines[i], x + 8, (py + 2) + (i * (FontInfo.lineHeight + 3)), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Drives attack (110) and move (112) through six stages: 0 chooses a neighbouring city, 1
     * chooses generals from the capital, 2 to 4 pick gold, grain and soldiers capped by the
     * capital's stock, and 5 confirms. The picks build up in selectedGenerals and costs, which
     * stage 5 hands to fight or spends directly for a move.
     */
    public void handleExpeditionKey(int mode, int key) {
        switch (this.stage) {
            case 0:
                // In stage 0, key -7 abandons the expedition before anything is spent.
                if (key == -7) {
                    this.cancelLabel = "";
                    resetTurn();
                    return;
                }
                // A return of 1 from the map means a city was chosen, and its id is then read from
                // map.selected.
                if (this.map.handleKey(key) == 1) {
                    // A move may only go to the player's own or an unowned city. A city held by
                    // another region is refused, and the message names its owner.
                    if (mode == actionMove && GameData.buildings[this.map.selected].owner != GameData.selectedRegion.ownerId && GameData.buildings[this.map.selected].owner != -1) {
                        this.statusMessage = new StringBuffer().append(GameData.buildings[this.map.selected].name).append("已归").append(GameData.regions[GameData.buildings[this.map.selected].owner].label).append("所有").toString();
                        // The thread spins to 10000 before reactivating the map and restoring the
                        // prompt, so the refusal shows briefly while this key handler returns at
                        // once. Stage stays 0, so the next confirm retries.
                        new Thread() {
                            int wait = 0;

                            @Override
                            public void run() {
                                while (wait < 10000) {
                                    wait++;
                                }
                                CityScreen.this.map.active = true;
                                CityScreen.this.statusMessage = "请选择目标城市";
                            }
                        }.start();
                        return;
                    }
                    // An attack needs a city held by another region. Own and unowned cities are
                    // refused, which also keeps fight from looking up an owner of -1.
                    if (mode == actionAttack && (GameData.buildings[this.map.selected].owner == GameData.selectedRegion.ownerId || GameData.buildings[this.map.selected].owner == -1)) {
                        this.statusMessage = "无法攻击这个城市";
                        new Thread() {
                            int wait = 0;

                            @Override
                            public void run() {
                                while (wait < 10000) {
                                    wait++;
                                }
                                CityScreen.this.map.active = true;
                                CityScreen.this.statusMessage = "请选择目标城市";
                            }
                        }.start();
                        return;
                    }
                    // Generals always come from the capital (selectedRegion.capital), not from the
                    // city under the cursor.
                    this.generalPanel = GameData.buildings[GameData.selectedRegion.capital].generals;
                    this.generalPanel.setMode(MenuPanel.SELECT_MODE);
                    this.generalPanel.reset();
                    this.statusMessage = "选择武将";
                    this.stage = 1;
                    this.cancelLabel = "";
                }
                break;
            case 1:
                // handleKey returning true ends the general selection. collectSelected then writes
                // the chosen ids into the five slots, with -1 in the unused ones, as stage 4 and
                // fight expect.
                if (this.generalPanel.handleKey(key)) {
                    this.generalPanel.collectSelected(this.selectedGenerals);
                    this.numberPicker.setTitle("金钱");
                    this.numberPicker.setLimit(GameData.buildings[GameData.selectedRegion.capital].stats[8], 10, 10);
                    this.numberPicker.reset();
                    this.statusMessage = "用多少钱";
                    this.stage = 2;
                }
                break;
            case 2:
                if (this.numberPicker.handleKey(key) == 0) {
                    // A picker result of 0 confirms the value, which is stored for stage 5.
                    this.costs[0] = this.numberPicker.value;
                    this.numberPicker.setTitle("粮草");
                    this.numberPicker.setLimit(GameData.buildings[GameData.selectedRegion.capital].stats[grainStat], 10, 10);
                    this.numberPicker.reset();
                    this.statusMessage = "计划携带多少粮草？";
                    this.stage = 3;
                }
                break;
            case 3:
                if (this.numberPicker.handleKey(key) == 0) {
                    this.costs[1] = this.numberPicker.value;
                    this.numberPicker.setTitle("兵马");
                    this.numberPicker.setLimit(GameData.buildings[GameData.selectedRegion.capital].stats[9], 10, 10);
                    this.numberPicker.reset();
                    this.statusMessage = "计划派遣多少兵马？";
                    this.stage = 4;
                }
                break;
            case 4:
                if (this.numberPicker.handleKey(key) == 0) {
                    this.costs[2] = this.numberPicker.value;
                    // Empty slots show as a blank line, so the summary always lists five names.
                    String[] names = new String[5];
                    for (int i = 0; i < this.selectedGenerals.length; i++) {
                        if (this.selectedGenerals[i] == -1) {
                            names[i] = " ";
                        } else {
                            names[i] = GameData.units[this.selectedGenerals[i]].name;
                        }
                    }
                    this.choicePanel.setLines(new String[]{"武将", "", names[0], names[1], names[2], names[3], names[4], new StringBuffer().append("金钱:").append(this.costs[0]).toString(), new StringBuffer().append("粮草:").append(this.costs[1]).toString(), new StringBuffer().append("兵马:").append(this.costs[2]).toString()}, DialogPanel.MODE_MENU);
                    this.choicePanel.menu.setButtons(new String[]{"确定", "取消"});
                    this.choicePanel.show();
                    this.stage = 5;
                }
                break;
            case 5: {
                // Result 1 carries out the order, and 0 abandons it with nothing spent. Any other
                // value keeps the summary open.
                int result = this.choicePanel.handleKey(key);
                if (result == 1) {
                    switch (mode) {
                        case actionAttack /* 110 */:
                            this.choicePanel.hide();
                            // fight runs on its own thread because its messages spin on
                            // frameTimer, which only advances while paint runs; the key handler
                            // must return for that to happen.
                            new Thread() {
                                @Override
                                public void run() {
                                    // Soldiers, grain and gold come from costs, while training is
                                    // the capital's stats[10]. fight deducts the three amounts
                                    // from the capital itself.
                                    if (CityScreen.this.fight(GameData.selectedRegion, CityScreen.this.selectedGenerals, GameData.selectedRegion.capital, CityScreen.this.map.selected, CityScreen.this.costs[2], GameData.buildings[GameData.selectedRegion.capital].stats[10], CityScreen.this.costs[1], CityScreen.this.costs[0])) {
                                        CityScreen.this.checkVictory();
                                        // State 11 or 12 means checkVictory has already switched
                                        // to the ending screen, so neither the action point nor
                                        // resetTurn applies.
                                        if (CityScreen.this.canvas.state == 11 || CityScreen.this.canvas.state == 12) {
                                            return;
                                        }
                                    }
                                    // Each completed action uses one action point, which is
                                    // shown as "行动值 n/5". When it reaches zero the AI turn starts,
                                    // and runAiTurn ends with its own resetTurn.
                                    if (--GameData.selectedRegion.actionPoints == 0) {
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                CityScreen.this.runAiTurn();
                                            }
                                        }.start();
                                        return;
                                    }
                                    CityScreen.this.resetTurn();
                                }
                            }.start();
                            return;
                        case actionMove /* 112 */: {
                            // A move needs no battle. The picked soldiers, gold and grain go from
                            // the capital to the chosen city, so 500 soldiers leave the capital's
                            // stats[9] and arrive in the target's stats[9].
                            GameData.buildings[GameData.selectedRegion.capital].stats[9] -= this.costs[2];
                            GameData.buildings[GameData.selectedRegion.capital].stats[8] -= this.costs[0];
                            GameData.buildings[GameData.selectedRegion.capital].stats[grainStat] -= this.costs[1];
                            int cityId = GameData.selectedRegion.capital;
                            // Only the city lists change here; the region's general list is left
                            // as it is.
                            for (int i = 0; i < this.selectedGenerals.length; i++) {
                                if (this.selectedGenerals[i] != -1) {
                                    GameData.buildings[cityId].removeGeneral(this.selectedGenerals[i]);
                                    GameData.buildings[this.map.selected].addGeneral(this.selectedGenerals[i]);
                                }
                            }
                            GameData.buildings[this.map.selected].stats[9] += this.costs[2];
                            GameData.buildings[this.map.selected].stats[8] += this.costs[0];
                            GameData.buildings[this.map.selected].stats[grainStat] += this.costs[1];
                            updateInfoLines();
                            // Spending the last point starts the rivals' turn on a new thread. Its
                            // closing resetTurn hides the dialog, which is why this path returns
                            // before the hide below.
                            if (--GameData.selectedRegion.actionPoints == 0) {
                                new Thread() {
                                    @Override
                                    public void run() {
                                        CityScreen.this.runAiTurn();
                                    }
                                }.start();
                                return;
                            }
                            this.choicePanel.hide();
                            resetTurn();
                            return;
                        }
                        default:
                            return;
                    }
                }
                if (result == 0) {
                    this.choicePanel.hide();
                    resetTurn();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Handles the three intel actions. Viewing generals jumps straight into the own-city flow at
     * stage 2, and viewing an owned foreign city hands over to it at stage 1. So stages 1 to 3 of
     * actionOwnCity serve all three: 1 for the report's buttons, 2 for the general list and 3 for
     * one general's attributes.
     */
    public void handleIntelKey(int mode, int key) {
        switch (mode) {
            case actionGenerals:
                if (this.map.handleKey(key) == 1) {
                    this.generalPanel = GameData.buildings[this.map.selected].generals;
                    this.generalPanel.setMode(MenuPanel.PLAIN_MODE);
                    this.generalPanel.reset();
                    // Switching menuAction makes the next keys land in the actionOwnCity branch at
                    // stage 2.
                    this.stage = 2;
                    this.menuAction = actionOwnCity;
                }
                break;
            case actionOwnCity:
                switch (this.stage) {
                    case 0:
                        if (this.map.handleKey(key) == 1) {
                            // The report's ruler line uses the player's label; for this action the
                            // map only offers the player's cities.
                            this.choicePanel.setLines(new String[]{new StringBuffer().append("君主:").append(GameData.selectedRegion.label).toString(), new StringBuffer().append("武将:").append(GameData.buildings[this.map.selected].generals.items.size()).append("员").toString(), new StringBuffer().append("商业:").append(GameData.buildings[this.map.selected].stats[commerceStat]).toString(), new StringBuffer().append("农业:").append(GameData.buildings[this.map.selected].stats[agricultureStat]).toString(), new StringBuffer().append("治水:").append(GameData.buildings[this.map.selected].stats[irrigationStat]).toString(), new StringBuffer().append("城防:").append(GameData.buildings[this.map.selected].stats[defenseStat]).toString(), new StringBuffer().append("统治:").append(GameData.buildings[this.map.selected].stats[governanceStat]).toString(), new StringBuffer().append("人口:").append(GameData.buildings[this.map.selected].stats[populationStat]).toString(), new StringBuffer().append("金钱:").append(GameData.buildings[this.map.selected].stats[8]).toString(), new StringBuffer().append("粮食:").append(GameData.buildings[this.map.selected].stats[grainStat]).toString(), new StringBuffer().append("兵力:").append(GameData.buildings[this.map.selected].stats[9]).toString(), new StringBuffer().append("训练度:").append(GameData.buildings[this.map.selected].stats[10]).toString()}, DialogPanel.MODE_MENU);
                            this.choicePanel.menu.setButtons(new String[]{"武将", "确定"});
                            this.choicePanel.show();
                            this.stage = 1;
                        }
                        break;
                    case 1: {
                        int result = this.choicePanel.handleKey(key);
                        // Result 1 opens the city's general list, and 0 closes the report.
                        if (result == 1) {
                            this.generalPanel = GameData.buildings[this.map.selected].generals;
                            this.generalPanel.setMode(MenuPanel.PLAIN_MODE);
                            this.generalPanel.reset();
                            this.stage = 2;
                            break;
                        }
                        if (result == 0) {
                            this.choicePanel.hide();
                            resetTurn();
                        }
                        break;
                    }
                    case 2:
                        if (this.generalPanel.handleKey(key)) {
                            // getCurrentValue gives the highlighted general's unit id, which
                            // indexes GameData.units.
                            int currentGeneral = this.generalPanel.getCurrentValue();
                            this.choicePanel.setLines(new String[]{new StringBuffer().append("武将:").append(GameData.units[currentGeneral].name).toString(), new StringBuffer().append("魅力:").append(GameData.units[currentGeneral].charm).toString(), new StringBuffer().append("武力:").append(GameData.units[currentGeneral].martial).toString(), new StringBuffer().append("谋略:").append(GameData.units[currentGeneral].strategy).toString(), new StringBuffer().append("政治:").append(GameData.units[currentGeneral].politics).toString()}, DialogPanel.MODE_TEXT);
                            this.choicePanel.show();
                            this.stage = 3;
                        }
                        break;
                    case 3:
                        if (this.choicePanel.handleKey(key) == 1) {
                            this.choicePanel.hide();
                            resetTurn();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case actionOtherCity:
                switch (this.stage) {
                    case 0:
                        if (this.map.handleKey(key) == 1) {
                            // Owned cities show the owner's figures and then continue in the
                            // own-city flow, so its general button works. Unowned cities show
                            // dashes, and the next key closes the report.
                            if (GameData.buildings[this.map.selected].owner != -1) {
                                this.choicePanel.setLines(new String[]{new StringBuffer().append("君主:").append(GameData.regions[GameData.buildings[this.map.selected].owner].label).toString(), new StringBuffer().append("武将:").append(GameData.buildings[this.map.selected].generals.items.size()).append("员").toString(), new StringBuffer().append("商业:").append(GameData.buildings[this.map.selected].stats[commerceStat]).toString(), new StringBuffer().append("农业:").append(GameData.buildings[this.map.selected].stats[agricultureStat]).toString(), new StringBuffer().append("治水:").append(GameData.buildings[this.map.selected].stats[irrigationStat]).toString(), new StringBuffer().append("城防:").append(GameData.buildings[this.map.selected].stats[defenseStat]).toString(), new StringBuffer().append("统治:").append(GameData.buildings[this.map.selected].stats[governanceStat]).toString(), new StringBuffer().append("人口:").append(GameData.buildings[this.map.selected].stats[populationStat]).toString(), new StringBuffer().append("金钱:").append(GameData.buildings[this.map.selected].stats[8]).toString(), new StringBuffer().append("粮食:").append(GameData.buildings[this.map.selected].stats[grainStat]).toString(), new StringBuffer().append("兵力:").append(GameData.buildings[this.map.selected].stats[9]).toString(), new StringBuffer().append("训练度:").append(GameData.buildings[this.map.selected].stats[10]).toString()}, DialogPanel.MODE_MENU);
                                this.choicePanel.menu.setButtons(new String[]{"武将", "确定"});
                                this.choicePanel.show();
                                this.menuAction = actionOwnCity;
                                this.stage = 1;
                            } else {
                                this.choicePanel.setLines(new String[]{"君主:(空白)", "武将:---", "商业:---", "农业:---", "治水:---", "城防:---", "统治:---", "人口:---", "金钱:---", "粮食:---", "兵力:---", "训练度:---"}, DialogPanel.MODE_MENU);
                                this.choicePanel.menu.setButtons(new String[]{"确定", "取消"});
                                this.choicePanel.show();
                                this.stage = 1;
                            }
                        }
                        break;
                    // Reached only for unowned cities, since owned ones switched menuAction. Any
                    // key closes the report.
                    case 1:
                        this.choicePanel.hide();
                        resetTurn();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resolves one attack from sourceCityId on targetCityId and returns true when the attacking
     * region takes the city. The committed soldiers, grain and gold leave the source city at once
     * and are not credited back, or to the target, on either outcome. The target must have an
     * owner and at least one general, and the general array must hold at least one id other than
     * -1, or the owner lookup or the two average divisions fail. It spins on frameTimer for each
     * message, so it must run off the paint thread.
     */
    public boolean fight(Unit attacker, byte[] attackerGenerals, int sourceCityId, int targetCityId, int soldiers, int training, int grain, int gold) {
        GameData.buildings[sourceCityId].stats[9] -= soldiers;
        GameData.buildings[sourceCityId].stats[grainStat] -= grain;
        GameData.buildings[sourceCityId].stats[8] -= gold;
        // The result flag starts true, and only the two shortage checks set it false, so a battle
        // still undecided after five rounds counts as won by the attacking side.
        boolean attackerWon = true;
        byte defenderOwnerId = GameData.buildings[targetCityId].owner;
        Unit defender = GameData.regions[defenderOwnerId];
        // lossDivisor scales down the damage the garrison deals to the attacking soldiers.
        int lossDivisor = 1;
        int totalStrategy = 0;
        short bestStrategy = 0;
        short bestCharm = 0;
        int activeCount = 0;
        // Collects the best strategy, the best charm and the strategy total over the non-empty
        // slots; activeCount counts those slots.
        for (int i = 0; i < attackerGenerals.length; i++) {
            if (attackerGenerals[i] != -1) {
                if (GameData.units[attackerGenerals[i]].strategy > bestStrategy) {
                    bestStrategy = GameData.units[attackerGenerals[i]].strategy;
                }
                if (GameData.units[attackerGenerals[i]].charm > bestCharm) {
                    bestCharm = GameData.units[attackerGenerals[i]].charm;
                }
                totalStrategy += GameData.units[attackerGenerals[i]].strategy;
                activeCount++;
            }
        }
        int avgStrategy = totalStrategy / activeCount;
        int defTotalStrategy = 0;
        short defBestStrategy = 0;
        short defBestCharm = 0;
        for (int j = 0; j < GameData.buildings[targetCityId].generals.items.size(); j++) {
            int defGeneralId = GameData.buildings[targetCityId].generals.valueAt(j);
            if (GameData.units[defGeneralId].strategy > defBestStrategy) {
                defBestStrategy = GameData.units[defGeneralId].strategy;
            }
            if (GameData.units[defGeneralId].charm > defBestCharm) {
                defBestCharm = GameData.units[defGeneralId].charm;
            }
            defTotalStrategy += GameData.units[defGeneralId].strategy;
        }
        int avgDefStrategy = defTotalStrategy / GameData.buildings[targetCityId].generals.items.size();
        // Outscheming the defenders in total strategy raises the divisor to 2, and also having the
        // best single strategist raises it to 4. Totals of 180 against 150 with bests of 90
        // against 70 give 4, so 8000 garrison damage costs the attacking side 2000 soldiers a
        // round.
        if (totalStrategy > defTotalStrategy) {
            if (bestStrategy > defBestStrategy) {
                lossDivisor += 3;
            } else {
                lossDivisor++;
            }
        }
        // Per-round garrison damage is troops * (stats[5] / 10 + (stats[10] + best charm) / 100),
        // in integer steps. 2000 troops with stats[5] = 60, stats[10] = 50 and charm 80 give 2000
        // * (6 + 1) = 14000.
        int defenderDamage = GameData.buildings[targetCityId].stats[9] * (GameData.buildings[targetCityId].stats[defenseStat] / 10 + (GameData.buildings[targetCityId].stats[10] + defBestCharm) / 100);
        // This is the attacker's per-round damage. A sum under 100 makes it zero. Both damage
        // values are fixed here, so the changes to soldiers and training made in later rounds
        // do not alter them.
        int attackerDamage = soldiers * ((training + bestCharm) / 100);
        int round = 0;
        // Each round first checks the end conditions in order: the attacking side out of soldiers,
        // then out of grain, then the garrison gone. A garrison with no grain left loses at the
        // bottom of the loop.
        while (round < 5) {
            if (soldiers <= 0) {
                attackerWon = false;
                if (GameData.buildings[targetCityId].stats[9] < 0) {
                    GameData.buildings[targetCityId].stats[9] = 0;
                }
                if (GameData.buildings[targetCityId].stats[grainStat] < 0) {
                    GameData.buildings[targetCityId].stats[grainStat] = 0;
                }
                break;
            }
            if (grain <= 0) {
                attackerWon = false;
                if (GameData.buildings[targetCityId].stats[9] < 0) {
                    GameData.buildings[targetCityId].stats[9] = 0;
                }
                if (GameData.buildings[targetCityId].stats[grainStat] < 0) {
                    GameData.buildings[targetCityId].stats[grainStat] = 0;
                }
                break;
            }
            if (GameData.buildings[targetCityId].stats[9] <= 0) {
                attackerWon = true;
                if (GameData.buildings[targetCityId].stats[9] < 0) {
                    GameData.buildings[targetCityId].stats[9] = 0;
                }
                if (GameData.buildings[targetCityId].stats[grainStat] < 0) {
                    GameData.buildings[targetCityId].stats[grainStat] = 0;
                }
                break;
            }
            // In a round, both sides trade their precomputed damage. The garrison eats one grain
            // per 100 remaining troops and the attacking side three per 100, so 1000 surviving
            // soldiers cost 30 grain.
            if (GameData.buildings[targetCityId].stats[grainStat] > 0) {
                GameData.buildings[targetCityId].stats[9] -= attackerDamage;
                soldiers -= defenderDamage / lossDivisor;
                GameData.buildings[targetCityId].stats[grainStat] -= GameData.buildings[targetCityId].stats[9] / 100;
                grain -= (soldiers * 3) / 100;
                // The two rolls decide which side plays the stratagem picked by eventRoll % 10,
                // and ties go to the defenders.
                int attackRoll = this.canvas.randomInt(bestStrategy, totalStrategy);
                int defenseRoll = this.canvas.randomInt(defBestStrategy, defTotalStrategy);
                int eventRoll = this.canvas.randomInt(0, 100);
                // Only remainders 2, 3, 4, 6 and 9 trigger a stratagem. The side that wins the
                // roll pays 80, 50, 30, 80 or 100 gold to cut the other side's soldiers, training
                // or grain by a rolled fraction. The attacking side pays from the gold argument
                // and the defenders from the city's stats[8], and without enough gold nothing
                // happens.
                switch (eventRoll % 10) {
                    case 2:
                        if (attackRoll <= defenseRoll) {
                            if (GameData.buildings[targetCityId].stats[8] > 80) {
                                // Dividing by a roll of 3 to 5 takes a third to a fifth, so 900
                                // soldiers lose 300 on a roll of 3.
                                soldiers -= soldiers / this.canvas.randomInt(3, 5);
                                GameData.buildings[targetCityId].stats[8] -= 80;
                                break;
                            }
                        } else if (gold > 80) {
                            GameData.buildings[targetCityId].stats[9] -= GameData.buildings[targetCityId].stats[9] / this.canvas.randomInt(3, 5);
                            gold -= 80;
                            break;
                        }
                        break;
                    case 3:
                        if (attackRoll <= defenseRoll) {
                            if (GameData.buildings[targetCityId].stats[8] > 50) {
                                // This cuts training, but attackerDamage was already computed from
                                // it.
                                training -= training / this.canvas.randomInt(3, 5);
                                GameData.buildings[targetCityId].stats[8] -= 50;
                                break;
                            }
                        } else if (gold > 50) {
                            GameData.buildings[targetCityId].stats[10] -= GameData.buildings[targetCityId].stats[10] / this.canvas.randomInt(3, 5);
                            gold -= 50;
                            break;
                        }
                        break;
                    case 4:
                        if (attackRoll <= defenseRoll) {
                            if (GameData.buildings[targetCityId].stats[8] > 30) {
                                grain -= grain / this.canvas.randomInt(3, 5);
                                GameData.buildings[targetCityId].stats[8] -= 30;
                                break;
                            }
                        } else if (gold > 30) {
                            GameData.buildings[targetCityId].stats[grainStat] -= GameData.buildings[targetCityId].stats[grainStat] / this.canvas.randomInt(3, 5);
                            gold -= 30;
                            break;
                        }
                        break;
                    case 6:
                        if (attackRoll <= defenseRoll) {
                            if (GameData.buildings[targetCityId].stats[8] > 80) {
                                soldiers -= soldiers / this.canvas.randomInt(4, 6);
                                GameData.buildings[targetCityId].stats[8] -= 80;
                                break;
                            }
                        } else if (gold > 80) {
                            GameData.buildings[targetCityId].stats[9] -= GameData.buildings[targetCityId].stats[9] / this.canvas.randomInt(4, 6);
                            gold -= 80;
                            break;
                        }
                        break;
                    case 9:
                        if (attackRoll <= defenseRoll) {
                            if (GameData.buildings[targetCityId].stats[8] > 100) {
                                // A roll of 1 here divides by one and removes all remaining
                                // soldiers, and a roll of 2 removes half.
                                soldiers -= soldiers / this.canvas.randomInt(1, 3);
                                GameData.buildings[targetCityId].stats[8] -= 100;
                                break;
                            }
                        } else if (gold > 100) {
                            GameData.buildings[targetCityId].stats[9] -= GameData.buildings[targetCityId].stats[9] / this.canvas.randomInt(1, 3);
                            gold -= 100;
                            break;
                        }
                        break;
                    default:
                        break;
                }
                round++;
                continue;
            }
            // Reached when the garrison has no grain: the attacking side wins even with troops
            // still in the city.
            attackerWon = true;
            if (GameData.buildings[targetCityId].stats[9] < 0) {
                GameData.buildings[targetCityId].stats[9] = 0;
            }
            if (GameData.buildings[targetCityId].stats[grainStat] < 0) {
                GameData.buildings[targetCityId].stats[grainStat] = 0;
            }
            break;
        }
        // When winAllBattles is set, every battle the player's region fights counts as won,
        // whatever the rounds gave.
        if (attacker == GameData.selectedRegion && this.winAllBattles) {
            attackerWon = true;
        }
        if (attackerWon) {
            this.statusMessage = new StringBuffer().append(attacker.label).append("胜利").toString();
            this.frameTimer = 0;
            while (this.frameTimer < 30) {
            }
            // fled is cleared for each neighbour tried and set only when a general actually
            // escapes.
            boolean fled = false;
            int listIndex = 0;
            // Handles the target's generals one by one until the index passes the end of the list.
            // Then it hands the city over and moves the attacking generals in from the source
            // city.
            while (true) {
                if (listIndex >= GameData.buildings[targetCityId].generals.items.size()) {
                    // The city changes region only after every defending general has been dealt
                    // with, so surrendered generals still in its list come over with it.
                    defender.removeCity(targetCityId);
                    attacker.addCity(targetCityId);
                    for (int k = 0; k < attackerGenerals.length; k++) {
                        if (attackerGenerals[k] != -1) {
                            GameData.buildings[sourceCityId].removeGeneral(attackerGenerals[k]);
                            GameData.buildings[targetCityId].addGeneral(attackerGenerals[k]);
                        }
                    }
                    return attackerWon;
                }
                int generalId = GameData.buildings[targetCityId].generals.valueAt(listIndex);
                int fate = this.canvas.randomInt(0, 2);
                // The defending ruler is never killed outright or made to surrender here. The
                // ruler tries to flee and dies only when no neighbour can take them.
                if (generalId == defender.rulerId) {
                    fate = 0;
                }
                // a general who flees or dies leaves the list, so the index only advances on surrender
                switch (fate) {
                    case 0: {
                        int n = 0;
                        while (n < GameData.buildings[targetCityId].neighbors.length) {
                            fled = false;
                            // A neighbour qualifies when the defending region owns it or it is
                            // unowned. The first such neighbour receives the general.
                            if (GameData.buildings[GameData.buildings[targetCityId].neighbors[n]].owner != defender.ownerId && GameData.buildings[GameData.buildings[targetCityId].neighbors[n]].owner != -1) {
                                n++;
                                continue;
                            }
                            GameData.buildings[GameData.buildings[targetCityId].neighbors[n]].addGeneral(generalId);
                            GameData.buildings[targetCityId].removeGeneral(generalId);
                            this.statusMessage = new StringBuffer().append(GameData.units[generalId].name).append("逃跑").append(GameData.buildings[GameData.buildings[targetCityId].neighbors[n]].name).toString();
                            this.frameTimer = 0;
                            while (this.frameTimer < 30) {
                            }
                            fled = true;
                            break;
                        }
                        // No neighbour took the general, so the general dies instead. The dead
                        // flag is what checkVictory reads for rulers.
                        if (!fled) {
                            defender.removeGeneral(generalId);
                            GameData.buildings[targetCityId].removeGeneral(generalId);
                            GameData.units[generalId].dead = true;
                            this.statusMessage = new StringBuffer().append(GameData.units[generalId].name).append("被杀").toString();
                            this.frameTimer = 0;
                            while (this.frameTimer < 30) {
                            }
                        }
                        continue;
                    }
                    case 1:
                        defender.removeGeneral(generalId);
                        GameData.buildings[targetCityId].removeGeneral(generalId);
                        GameData.units[generalId].dead = true;
                        this.statusMessage = new StringBuffer().append(GameData.units[generalId].name).append("被杀").toString();
                        this.frameTimer = 0;
                        while (this.frameTimer < 30) {
                        }
                        continue;
                    case 2:
                        // A surrendering general changes region list but stays in the city's list,
                        // hence listIndex++ to step past them.
                        defender.removeGeneral(generalId);
                        attacker.addGeneral(generalId);
                        this.statusMessage = new StringBuffer().append(GameData.units[generalId].name).append("归降").append(attacker.label).toString();
                        this.frameTimer = 0;
                        while (this.frameTimer < 30) {
                        }
                        listIndex++;
                        continue;
                    default:
                        continue;
                }
            }
        }
        // Defeat path: each committed general then withdraws, defects to the defending region and
        // the target city, or dies.
        this.statusMessage = new StringBuffer().append(attacker.label).append("失败").toString();
        this.frameTimer = 0;
        while (this.frameTimer < 30) {
        }
        for (int k = 0; k < attackerGenerals.length; k++) {
            if (attackerGenerals[k] != -1) {
                int fate = this.canvas.randomInt(0, 2);
                // The attacking ruler always withdraws.
                if (attackerGenerals[k] == attacker.rulerId) {
                    fate = 0;
                }
                switch (fate) {
                    case 0:
                        // Withdrawing leaves the general in the source city and in the region.
                        this.statusMessage = new StringBuffer().append(GameData.units[attackerGenerals[k]].name).append("撤回").toString();
                        this.frameTimer = 0;
                        while (this.frameTimer < 30) {
                        }
                        break;
                    case 1:
                        attacker.removeGeneral(attackerGenerals[k]);
                        GameData.buildings[sourceCityId].removeGeneral(attackerGenerals[k]);
                        defender.addGeneral(attackerGenerals[k]);
                        GameData.buildings[targetCityId].addGeneral(attackerGenerals[k]);
                        this.statusMessage = new StringBuffer().append(GameData.units[attackerGenerals[k]].name).append("归降").append(defender.label).toString();
                        this.frameTimer = 0;
                        while (this.frameTimer < 30) {
                        }
                        break;
                    case 2:
                        attacker.removeGeneral(attackerGenerals[k]);
                        GameData.buildings[sourceCityId].removeGeneral(attackerGenerals[k]);
                        GameData.units[attackerGenerals[k]].dead = true;
                        this.statusMessage = new StringBuffer().append(GameData.units[attackerGenerals[k]].name).append("被杀").toString();
                        this.frameTimer = 0;
                        while (this.frameTimer < 30) {
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // After repelling the attack, the garrison gains 30 training and loses 20 stats[5],
        // floored at zero.
        GameData.buildings[targetCityId].stats[10] += 30;
        GameData.buildings[targetCityId].stats[defenseStat] -= 20;
        if (GameData.buildings[targetCityId].stats[defenseStat] <= 0) {
            GameData.buildings[targetCityId].stats[defenseStat] = 0;
        }
        return attackerWon;
    }

    /**
     * Applies the yearly economy to every owned city and lets new generals join. runAiTurn calls
     * it once the month passes 12, after the year has been incremented.
     */
    public void yearlyUpdate() {
        for (int i = 0; i < GameData.buildings.length; i++) {
            if (GameData.buildings[i].owner != -1) {
                // Gold income is the mean of governance and commerce times 100: 60 and 40 give 50
                // * 100 = 5000.
                GameData.buildings[i].stats[8] += ((GameData.buildings[i].stats[governanceStat] + GameData.buildings[i].stats[commerceStat]) / 2) * 100;
                // Grain income is agriculture * 100 scaled by a roll of 7 to 10 tenths:
                // agriculture 50 with a roll of 8 gives 5000 * 8 / 10 = 4000.
                GameData.buildings[i].stats[grainStat] += ((GameData.buildings[i].stats[agricultureStat] * 100) * this.canvas.randomInt(7, 10)) / 10;
                // Only governance above 75 grows the population, by governance / 10 percent.
                // Governance 80 gives 8%, so 10000 becomes 10800, which is then capped at
                // stats[0].
                if (GameData.buildings[i].stats[governanceStat] > 75) {
                    GameData.buildings[i].stats[populationStat] += (GameData.buildings[i].stats[populationStat] * (GameData.buildings[i].stats[governanceStat] / 10)) / 100;
                    if (GameData.buildings[i].stats[populationStat] > GameData.buildings[i].stats[maxPopulationStat]) {
                        GameData.buildings[i].stats[populationStat] = GameData.buildings[i].stats[maxPopulationStat];
                    }
                }
                // Governance decays by 20 a year and is floored at zero.
                GameData.buildings[i].stats[governanceStat] -= 20;
                if (GameData.buildings[i].stats[governanceStat] < 0) {
                    GameData.buildings[i].stats[governanceStat] = 0;
                }
                // The decline roll is drawn up to the reduced governance. So a city at 24 or less
                // always loses 20 commerce, agriculture and irrigation (indexes 2 to 4), each
                // floored at zero.
                if (this.canvas.randomInt(0, GameData.buildings[i].stats[governanceStat]) < 25) {
                    for (int j = 2; j < 5; j++) {
                        GameData.buildings[i].stats[j] -= 20;
                        if (GameData.buildings[i].stats[j] < 0) {
                            GameData.buildings[i].stats[j] = 0;
                        }
                    }
                }
            }
        }
        // yearOffset counts from the constant 209. With year already at 211 it is 3, and units
        // whose birthYear is 3 are processed.
        int yearOffset = GameData.year - 209 + 1;
        this.map.setPendingOrder(this.map.defaultOrder);
        for (int i = 0; i < GameData.units.length; i++) {
            // Units with id -1 are skipped. A unit with targetRegion -1 joins whoever owns
            // its home city. Otherwise it only joins its target region, and only if that region's
            // capital is the unit's city and the region's ruler is alive.
            if (GameData.units[i].id != -1 && GameData.units[i].birthYear == yearOffset) {
                short targetRegion = GameData.units[i].targetRegion;
                if (targetRegion == -1) {
                    short homeCity = GameData.units[i].cityId;
                    byte ownerId = GameData.buildings[homeCity].owner;
                    if (ownerId != -1) {
                        GameData.regions[ownerId].addGeneral(i);
                        GameData.buildings[GameData.units[i].cityId].addGeneral(i);
                        this.statusMessage = new StringBuffer().append(GameData.units[i].name).append("投奔").append(GameData.regions[ownerId].label).toString();
                        while (this.frameTimer < 30) {
                        }
                        this.frameTimer = 0;
                    }
                } else if (GameData.regions[targetRegion].capital == GameData.units[i].cityId && !GameData.units[GameData.regions[targetRegion].rulerId].dead) {
                    GameData.regions[targetRegion].addGeneral(i);
                    GameData.buildings[GameData.units[i].cityId].addGeneral(i);
                    this.statusMessage = new StringBuffer().append(GameData.units[i].name).append("投奔").append(GameData.regions[targetRegion].label).toString();
                    while (this.frameTimer < 30) {
                    }
                    this.frameTimer = 0;
                }
            }
        }
    }

    /**
     * Shared stage machine for the actions that spend an amount: the development actions,
     * conscription and both grain trades. sourceStat caps the picker, costStat is charged and
     * targetStat receives the result, but the formula is chosen from menuAction, not from the
     * parameters. Stage 0 picks one of the player's cities, 1 the amount and 2 the confirmation,
     * and the next key in stage 3 spends the action point.
     */
    public void handleAmountKey(int key, String resourceName, String promptText, String actionName, int sourceStat, int targetStat, int costStat) {
        int income;
        switch (this.stage) {
            case 0:
                if (this.map.handleKey(key) == 1) {
                    this.statusMessage = "用多少钱";
                    this.numberPicker.setTitle(resourceName);
                    if (sourceStat == populationStat) {
                        // Conscription may draw on at most a third of the population, so 9000
                        // people allow a pick of up to 3000.
                        this.numberPicker.setLimit(GameData.buildings[this.map.selected].stats[sourceStat] / 3, 10, 10);
                        this.statusMessage = "计划从多少人中招募?";
                    } else if (sourceStat == grainStat) {
                        this.statusMessage = "卖出多少粮草?";
                        this.numberPicker.setLimit(GameData.buildings[this.map.selected].stats[sourceStat], 10, 10);
                    } else {
                        this.numberPicker.setLimit(GameData.buildings[this.map.selected].stats[sourceStat], 10, 10);
                    }
                    this.numberPicker.reset();
                    this.stage = 1;
                }
                break;
            case 1:
                if (this.numberPicker.handleKey(key) == 0) {
                    this.amount = this.numberPicker.value;
                    this.statusMessage = new StringBuffer().append("决定对").append(GameData.buildings[this.map.selected].name).append("实行").append(actionName).toString();
                    this.optionPanel.show();
                    this.stage = 2;
                }
                break;
            case 2: {
                int result = this.optionPanel.handleKey(key);
                if (result == 1) {
                    // Conscription is charged further down, by the soldiers actually raised rather
                    // than by the amount picked.
                    if (this.menuAction != actionConscript) {
                        GameData.buildings[this.map.selected].stats[costStat] -= this.amount;
                    }
                    int increase = 0;
                    if (this.menuAction == actionConscript) {
                        // Fewer than 10000 picked people raise no soldiers. At 12000 picked, a
                        // roll of 2 and a ruler charm of 80 give 12000 * 2 * 80 / 1000 = 1920
                        // soldiers, which lowers training by 1920 / 100 = 19 and population by
                        // 1920.
                        if (this.amount < 10000) {
                            income = 0;
                        } else {
                            income = (this.amount * this.canvas.randomInt(1, 5) * GameData.units[GameData.selectedRegion.rulerId].charm) / 1000;
                        }
                        GameData.buildings[this.map.selected].stats[10] -= income / 100;
                        GameData.buildings[this.map.selected].stats[costStat] -= income;
                    } else if (this.menuAction == actionBuyGrain) {
                        // Buying grain converts gold at commerce / 10 per 6: 600 gold at commerce
                        // 60 yields 600 * 6 / 6 = 600 grain.
                        income = ((this.amount * (GameData.buildings[this.map.selected].stats[commerceStat] / 10)) / 6);
                        // actionName is reused to name the received resource in the status
                        // message.
                        actionName = "粮草";
                    } else if (this.menuAction == actionSellGrain) {
                        // Selling uses the same rate the other way: 600 grain at commerce 30
                        // yields 600 * 3 / 6 = 300 gold.
                        income = ((this.amount * (GameData.buildings[this.map.selected].stats[commerceStat] / 10)) / 6);
                        actionName = "金钱";
                    } else {
                        // Development gain is amount * roll(1-10) * ruler politics / 50000,
                        // trimmed so the stat ends at 99. 1000 gold with a roll of 5 and politics
                        // 80 gives 400000 / 50000 = 8.
                        income = (this.amount * this.canvas.randomInt(1, 10) * GameData.units[GameData.selectedRegion.rulerId].politics) / 50000;
                        if (GameData.buildings[this.map.selected].stats[targetStat] + income > 99) {
                            income = 99 - GameData.buildings[this.map.selected].stats[targetStat];
                        }
                    }
                    GameData.buildings[this.map.selected].stats[targetStat] += income;
                    // Indexes 2 to 5 are the developed stats, and the 99 ceiling applies only to
                    // them, not to gold, grain or troops.
                    if (targetStat < 6 && targetStat > 1 && GameData.buildings[this.map.selected].stats[targetStat] > 99) {
                        GameData.buildings[this.map.selected].stats[targetStat] = 99;
                    }
                    this.statusMessage = new StringBuffer().append(GameData.buildings[this.map.selected].name).append("的").append(actionName).append("为").append(GameData.buildings[this.map.selected].stats[targetStat]).toString();
                    // Stage 3 leaves the result message up until the next key.
                    this.stage = 3;
                    return;
                }
                if (result == 0) {
                    resetTurn();
                    return;
                }
                break;
            }
            case 3:
                // The next key spends the action point. At zero, the rivals' turn starts on a new
                // thread and ends in resetTurn.
                if (--GameData.selectedRegion.actionPoints == 0) {
                    new Thread() {
                        @Override
                        public void run() {
                            CityScreen.this.runAiTurn();
                        }
                    }.start();
                    break;
                }
                resetTurn();
                break;
            default:
                break;
        }
    }

    /**
     * Ends the game once it is decided: state 12 if the player's ruler is dead, otherwise state 11
     * when every rival ruler is dead. The player's loss is checked first, so it takes precedence
     * when both hold; otherwise nothing changes.
     */
    public void checkVictory() {
        if (GameData.units[GameData.selectedRegion.rulerId].dead) {
            this.canvas.state = 12;
            this.canvas.setScene(new InfoScreen());
            return;
        }
        for (int i = 0; i < GameData.rivals.length; i++) {
            if (!GameData.units[GameData.rivals[i].rulerId].dead) {
                return;
            }
        }
        this.canvas.state = 11;
        this.canvas.setScene(new InfoScreen());
    }

    /**
     * Plays the rivals' turn and then advances the calendar. Each rival whose ruler lives makes
     * three random moves in random cities of its own. Afterwards the player's points are restored,
     * owned cities pay upkeep, the month moves on by two, the yearly update and disasters run, and
     * resetTurn returns to the menu. It spins on frameTimer, so it must run on its own thread, and
     * state 7 stops onKey from acting meanwhile.
     */
    public void runAiTurn() {
        // State 7 also makes paint draw only the status bar and count frames.
        this.canvas.state = 7;
        this.map.setPendingOrder(this.map.defaultOrder);
        int incomingCityId = 0;
        for (int i = 0; i < GameData.rivals.length; i++) {
            if (!GameData.units[GameData.rivals[i].rulerId].dead) {
                this.rivalIndex = i;
                this.statusMessage = new StringBuffer().append(GameData.rivals[this.rivalIndex].label).append("策略中...").toString();
                // Shows this rival's cities on the map while its banner is held for 30 frames.
                this.map.setPendingOrder(GameData.rivals[this.rivalIndex].cityIds);
                this.frameTimer = 0;
                while (this.frameTimer < 30) {
                }
                for (int actionsLeft = 3; actionsLeft > 0; actionsLeft--) {
                    // Picks one of the rival's cities by position in cityIds. Each of the three
                    // moves draws again, so a city may act more than once.
                    int memberIndex = this.canvas.randomInt(0, GameData.rivals[i].cityIds.length - 1);
                    byte cityId = GameData.rivals[i].cityIds[memberIndex];
                    // Move codes: 0-3 develop a stat with gold, 4 conscripts, 5 trains, 6 balances
                    // food and money, 7 shifts generals, 8 may attack a neighbour.
                    switch (this.canvas.randomInt(0, 8)) {
                        case 0: {
                            // A random share of the city's gold, from none to all of it, buys
                            // development by the player's formula. 2000 gold with a roll of 4 and
                            // politics 70 gives 2000 * 4 * 70 / 50000 = 11.
                            int goldForAgri = this.canvas.randomInt(0, GameData.buildings[cityId].stats[8]);
                            GameData.buildings[cityId].stats[8] -= goldForAgri;
                            int agriBonus = (goldForAgri * this.canvas.randomInt(1, 10) * GameData.units[GameData.rivals[i].rulerId].politics) / 50000;
                            GameData.buildings[cityId].stats[agricultureStat] += agriBonus;
                            if (GameData.buildings[cityId].stats[agricultureStat] > 99) {
                                GameData.buildings[cityId].stats[agricultureStat] = 99;
                            }
                            break;
                        }
                        case 1: {
                            int goldForComm = this.canvas.randomInt(0, GameData.buildings[cityId].stats[8]);
                            GameData.buildings[cityId].stats[8] -= goldForComm;
                            int commBonus = (goldForComm * this.canvas.randomInt(1, 10) * GameData.units[GameData.rivals[i].rulerId].politics) / 50000;
                            GameData.buildings[cityId].stats[commerceStat] += commBonus;
                            if (GameData.buildings[cityId].stats[commerceStat] > 99) {
                                GameData.buildings[cityId].stats[commerceStat] = 99;
                            }
                            break;
                        }
                        case 2: {
                            int goldForWater = this.canvas.randomInt(0, GameData.buildings[cityId].stats[8]);
                            GameData.buildings[cityId].stats[8] -= goldForWater;
                            int waterBonus = (goldForWater * this.canvas.randomInt(1, 10) * GameData.units[GameData.rivals[i].rulerId].politics) / 50000;
                            GameData.buildings[cityId].stats[irrigationStat] += waterBonus;
                            if (GameData.buildings[cityId].stats[irrigationStat] > 99) {
                                GameData.buildings[cityId].stats[irrigationStat] = 99;
                            }
                            break;
                        }
                        case 3: {
                            int goldForDef = this.canvas.randomInt(0, GameData.buildings[cityId].stats[8]);
                            GameData.buildings[cityId].stats[8] -= goldForDef;
                            int defBonus = (goldForDef * this.canvas.randomInt(1, 10) * GameData.units[GameData.rivals[i].rulerId].politics) / 50000;
                            GameData.buildings[cityId].stats[defenseStat] += defBonus;
                            if (GameData.buildings[cityId].stats[defenseStat] > 99) {
                                GameData.buildings[cityId].stats[defenseStat] = 99;
                            }
                            break;
                        }
                        case 4: {
                            // Draws on up to a third of the population, with no 10000 threshold
                            // unlike the player's conscription. 900 people with a roll of 3 and
                            // charm 60 give 900 * 3 * 60 / 1000 = 162 soldiers, while all 900
                            // leave the population.
                            int peopleToMove = this.canvas.randomInt(0, GameData.buildings[cityId].stats[populationStat] / 3);
                            GameData.buildings[cityId].stats[populationStat] -= peopleToMove;
                            int soldiersReturned = (peopleToMove * this.canvas.randomInt(1, 5) * GameData.units[GameData.rivals[i].rulerId].charm) / 1000;
                            GameData.buildings[cityId].stats[9] += soldiersReturned;
                            break;
                        }
                        case 5: {
                            // A random general of the city trains the troops: martial 80, a roll
                            // of 5 and charm 70 give 80 * 5 * 70 / 1000 = 28 training, with no
                            // ceiling. The city needs at least one general here.
                            int trainerId = GameData.buildings[cityId].generals.valueAt(this.canvas.randomInt(0, GameData.buildings[cityId].generals.items.size() - 1));
                            int moraleBonus = (GameData.units[trainerId].martial * this.canvas.randomInt(1, 10) * GameData.units[trainerId].charm) / 1000;
                            GameData.buildings[cityId].stats[10] += moraleBonus;
                            break;
                        }
                        case 6: {
                            // With commerce below 50 the move is farm investment; otherwise it
                            // trades between grain and gold depending on which is short.
                            if (GameData.buildings[cityId].stats[commerceStat] < 50) {
                                int goldForBoth = this.canvas.randomInt(0, GameData.buildings[cityId].stats[8]);
                                GameData.buildings[cityId].stats[8] -= goldForBoth;
                                int farmBonus = (goldForBoth * this.canvas.randomInt(1, 10) * GameData.units[GameData.rivals[i].rulerId].politics) / 50000;
                                GameData.buildings[cityId].stats[agricultureStat] += farmBonus;
                                if (GameData.buildings[cityId].stats[agricultureStat] > 99) {
                                    GameData.buildings[cityId].stats[agricultureStat] = 99;
                                }
                                break;
                            }
                            // Above 100 grain the move ends here. It sells 50 or more grain, up to
                            // a third, only when gold is under 50.
                            if (GameData.buildings[cityId].stats[grainStat] > 100) {
                                if (GameData.buildings[cityId].stats[8] < 50) {
                                    int grainToConvert = this.canvas.randomInt(50, GameData.buildings[cityId].stats[grainStat] / 3);
                                    // Selling uses the player's rate: 300 grain at commerce 60
                                    // gives 300 * 6 / 6 = 300 gold.
                                    int goldGained = (grainToConvert * (GameData.buildings[cityId].stats[commerceStat] / 10)) / 6;
                                    GameData.buildings[cityId].stats[grainStat] -= grainToConvert;
                                    GameData.buildings[cityId].stats[8] += goldGained;
                                }
                                break;
                            }
                            // Reached with 100 grain or less. Gold over 50 buys grain at commerce
                            // / 10 per 4, so 90 gold at commerce 60 gives 90 * 6 / 4 = 135 grain.
                            if (GameData.buildings[cityId].stats[8] > 50) {
                                if (GameData.buildings[cityId].stats[grainStat] < 100) {
                                    int goldToConvert = this.canvas.randomInt(10, GameData.buildings[cityId].stats[8] / 3);
                                    int foodGained = (goldToConvert * (GameData.buildings[cityId].stats[commerceStat] / 10)) / 4;
                                    GameData.buildings[cityId].stats[8] -= goldToConvert;
                                    GameData.buildings[cityId].stats[grainStat] += foodGained;
                                }
                                break;
                            }
                            // Both gold and grain are low, so the city gets 0, 100 or 200 of each.
                            int share = this.canvas.randomInt(0, 2);
                            GameData.buildings[cityId].stats[8] += share * 100;
                            GameData.buildings[cityId].stats[grainStat] += share * 100;
                            break;
                        }
                        case 7: {
                            this.statusMessage = new StringBuffer().append(GameData.rivals[this.rivalIndex].label).append("兵力调动...").toString();
                            this.frameTimer = 0;
                            while (this.frameTimer < 30) {
                            }
                            // minCount starts high and maxCount at 0, so the first city with
                            // generals sets both.
                            int minCount = 100;
                            int maxCount = 0;
                            byte targetCity = GameData.rivals[i].cityIds[0];
                            byte sourceCity = GameData.rivals[i].cityIds[0];
                            for (int j = 0; j < GameData.rivals[i].cityIds.length; j++) {
                                if (GameData.buildings[GameData.rivals[i].cityIds[j]].generals.items.size() < minCount) {
                                    minCount = GameData.buildings[GameData.rivals[i].cityIds[j]].generals.items.size();
                                    targetCity = GameData.rivals[i].cityIds[j];
                                }
                                if (GameData.buildings[GameData.rivals[i].cityIds[j]].generals.items.size() > maxCount) {
                                    maxCount = GameData.buildings[GameData.rivals[i].cityIds[j]].generals.items.size();
                                    sourceCity = GameData.rivals[i].cityIds[j];
                                }
                                // only the first neighbour is considered
                                int k = 0;
                                // An unowned first neighbour becomes the target with minCount
                                // forced to 0. After that, no later own city can replace it, only
                                // another unowned neighbour can, and the generals moved there do
                                // not change its owner.
                                if (k < GameData.buildings[GameData.rivals[i].cityIds[j]].neighbors.length && GameData.buildings[GameData.buildings[GameData.rivals[i].cityIds[j]].neighbors[k]].owner == -1) {
                                    targetCity = GameData.buildings[GameData.rivals[i].cityIds[j]].neighbors[k];
                                    minCount = 0;
                                }
                            }
                            // Half the gap is moved: 6 and 2 generals move 2, while a gap of one
                            // or none moves nobody.
                            if ((maxCount - minCount) / 2 == 0) {
                                break;
                            }
                            int[] picked = new int[(maxCount - minCount) / 2];
                            for (int j = 0; j < picked.length; j++) {
                                picked[j] = -1;
                            }
                            int placedCount = 0;
                            while (placedCount < picked.length) {
                                // Draws random positions in the source list until picked holds the
                                // required number of distinct ids. That number is at most half of
                                // maxCount, so the loop can finish.
                                int drawIndex = this.canvas.randomInt(0, maxCount - 1);
                                int generalId = GameData.buildings[sourceCity].generals.valueAt(drawIndex);
                                boolean fresh = true;
                                for (int m = 0; m < picked.length; m++) {
                                    if (generalId == picked[m]) {
                                        fresh = false;
                                        break;
                                    }
                                }
                                if (fresh) {
                                    for (int m = 0; m < picked.length; m++) {
                                        if (picked[m] == -1) {
                                            picked[m] = generalId;
                                            placedCount++;
                                            break;
                                        }
                                    }
                                }
                            }
                            for (int m = 0; m < picked.length; m++) {
                                GameData.buildings[sourceCity].removeGeneral(picked[m]);
                                GameData.buildings[targetCity].addGeneral(picked[m]);
                            }
                            break;
                        }
                        case 8: {
                            int targetCityId = -1;
                            int goldSent = 0;
                            int soldiersSent = 0;
                            int grainSent = 0;
                            // Scans neighbours held by another region. A weak one (stats[5] under
                            // 70 and fewer troops than this city) is chosen on a roll of 3 out of
                            // 0-5 and a strong one on a roll of 5 out of 0-10, and the first
                            // success wins.
                            for (int n = 0; n < GameData.buildings[cityId].neighbors.length; n++) {
                                byte targetOwner = GameData.buildings[GameData.buildings[cityId].neighbors[n]].owner;
                                if (targetOwner != GameData.rivals[i].ownerId && targetOwner != -1) {
                                    boolean weakTarget = GameData.buildings[GameData.buildings[cityId].neighbors[n]].stats[defenseStat] < 70 && GameData.buildings[GameData.buildings[cityId].neighbors[n]].stats[9] < GameData.buildings[cityId].stats[9];
                                    if (!weakTarget) {
                                        if (this.canvas.randomInt(0, 10) == 5) {
                                            targetCityId = GameData.buildings[cityId].neighbors[n];
                                            break;
                                        }
                                    } else if (this.canvas.randomInt(0, 5) == 3) {
                                        targetCityId = GameData.buildings[cityId].neighbors[n];
                                        break;
                                    }
                                }
                            }
                            // With no neighbour chosen, there is no attack this move.
                            if (targetCityId == -1) {
                                break;
                            }
                            // Sends between one and all of the city's generals, drawn without
                            // repeats; the city needs at least one general here.
                            byte[] commanders = new byte[this.canvas.randomInt(1, GameData.buildings[cityId].generals.items.size())];
                            for (int scan = 0; scan < commanders.length; scan++) {
                                commanders[scan] = -1;
                            }
                            int placed = 0;
                            while (placed < commanders.length) {
                                int generalIndex = this.canvas.randomInt(0, GameData.buildings[cityId].generals.items.size() - 1);
                                int generalId = GameData.buildings[cityId].generals.valueAt(generalIndex);
                                boolean isNew = true;
                                for (int k = 0; k < commanders.length; k++) {
                                    if (commanders[k] == generalId) {
                                        isNew = false;
                                        break;
                                    }
                                }
                                if (isNew) {
                                    for (int k = 0; k < commanders.length; k++) {
                                        if (commanders[k] == -1) {
                                            commanders[k] = (byte) generalId;
                                            placed++;
                                            break;
                                        }
                                    }
                                }
                            }
                            // Gold, soldiers and grain are each a random share, from none to all,
                            // of the city's stock; fight deducts them from the city.
                            goldSent = this.canvas.randomInt(0, GameData.buildings[cityId].stats[8]);
                            soldiersSent = this.canvas.randomInt(0, GameData.buildings[cityId].stats[9]);
                            grainSent = this.canvas.randomInt(0, GameData.buildings[cityId].stats[grainStat]);
                            this.statusMessage = new StringBuffer().append(GameData.rivals[this.rivalIndex].label).append("进攻").append(GameData.buildings[targetCityId].name).toString();
                            this.frameTimer = 0;
                            while (this.frameTimer < 30) {
                            }
                            // The rival's attack goes through the same fight, so its outcome rules
                            // and message waits are the same as for the player.
                            fight(GameData.rivals[i], commanders, cityId, targetCityId, soldiersSent, GameData.buildings[cityId].stats[defenseStat], grainSent, goldSent);
                            checkVictory();
                            // If checkVictory ended the game, the rest of the turn, the calendar
                            // included, is skipped.
                            if (this.canvas.state != 11 && this.canvas.state != 12) {
                                break;
                            }
                            return;
                        }
                        default:
                            break;
                    }
                }
            }
        }
        // Refills the player's five action points, matching the n/5 shown in the info panel.
        GameData.selectedRegion.actionPoints = 5;
        for (int i = 0; i < GameData.buildings.length; i++) {
            if (GameData.buildings[i].owner != -1) {
                // Upkeep: every stat of each owned city except governance drops by 2, and all of
                // them, governance included, are floored at zero.
                for (int j = 0; j < GameData.buildings[i].stats.length; j++) {
                    if (j != governanceStat) {
                        GameData.buildings[i].stats[j] -= 2;
                    }
                    if (GameData.buildings[i].stats[j] <= 0) {
                        GameData.buildings[i].stats[j] = 0;
                    }
                }
            }
        }
        // Each turn is two months, so months run 1, 3, 5, 7, 9, 11, and 11 + 2 = 13 rolls into
        // month 1 of the next year.
        GameData.month += 2;
        if (GameData.month > 12) {
            GameData.year++;
            // yearlyUpdate runs after the year is incremented, and its yearOffset depends on that.
            yearlyUpdate();
            GameData.month = 1;
        }
        // Disasters come after the calendar change and still in state 7, so their messages are
        // held on screen.
        applyDisasters();
        this.dateTitle = new StringBuffer().append(GameData.year).append("年").append(GameData.month).append("月").toString();
        resetTurn();
    }

    @Override
    public void onKey(int key) {
        // During the rivals' turn every key is ignored, the key sequence included.
        if (this.canvas.state == 7) {
            return;
        }
        // Keys 49, 51 and 55 (the 1, 3 and 7 number keys in MIDP) feed a sequence kept in
        // keyState: 3 sets keyState[0], then 7 sets keyState[1], then 3 sets keyState[2], and a
        // further 3 sets keyPending. Once pending, 1 marks the player's ruler dead, 3 marks every
        // rival ruler dead, and 7 toggles winAllBattles. Any other key clears keyState but not
        // keyPending.
        switch (key) {
            case 49:
                if (this.keyPending) {
                    GameData.units[GameData.selectedRegion.rulerId].dead = true;
                    checkVictory();
                    this.keyPending = false;
                }
                // Key 1 always breaks the sequence, whether or not it was pending.
                this.keyState[0] = 0;
                this.keyState[1] = 0;
                this.keyState[2] = 0;
                break;
            case 51:
                if (this.keyPending) {
                    for (int i = 0; i < GameData.rivals.length; i++) {
                        GameData.units[GameData.rivals[i].rulerId].dead = true;
                    }
                    checkVictory();
                    this.keyState[0] = 0;
                    this.keyState[1] = 0;
                    this.keyState[2] = 0;
                    this.keyPending = false;
                    return;
                } else if (this.keyState[2] == 3) {
                    this.keyPending = true;
                    break;
                } else if (this.keyState[1] == 7) {
                    this.keyState[2] = 3;
                    break;
                } else {
                    this.keyState[0] = 3;
                    break;
                }
            case 55:
                if (this.keyPending) {
                    // After the completed sequence, this key flips winAllBattles, which makes
                    // the player win every battle.
                    this.winAllBattles = !this.winAllBattles;
                    this.keyPending = false;
                }
                if (this.keyState[0] == 3) {
                    this.keyState[1] = 7;
                    break;
                }
                break;
            default:
                this.keyState[0] = 0;
                this.keyState[1] = 0;
                this.keyState[2] = 0;
                break;
        }
        // After the sequence handling the key is still processed normally. In the menu state, key
        // 1 also ends the turn at once, whatever points remain.
        if (this.canvas.state == 5) {
            if (key == -7) {
                this.canvas.setScene(new SaveMenu());
                return;
            }
            // Ending the turn early leaves the remaining points unspent; runAiTurn resets them to
            // 5 anyway.
            if (key == 49) {
                new Thread() {
                    @Override
                    public void run() {
                        CityScreen.this.runAiTurn();
                    }
                }.start();
                return;
            }
        }
        // An action in progress gets every key. menuAction 100, or any value without a case, falls
        // to menu navigation.
        switch (this.menuAction) {
            case actionAgriculture /* 105 */:
                // Development actions take gold (index 8) as both source and cost and raise the
                // named stat.
                handleAmountKey(key, "金钱", "用多少钱", "农业", 8, agricultureStat, 8);
                return;
            case actionCommerce /* 106 */:
                handleAmountKey(key, "金钱", "用多少钱", "商业", 8, commerceStat, 8);
                return;
            case actionIrrigate /* 107 */:
                handleAmountKey(key, "金钱", "用多少钱", "治水", 8, irrigationStat, 8);
                return;
            case actionFortify /* 108 */:
                handleAmountKey(key, "金钱", "用多少钱", "城防", 8, defenseStat, 8);
                return;
            case actionConscript /* 109 */:
                // Conscription picks from population, adds to troops (index 9) and charges
                // population.
                handleAmountKey(key, "人口", "招募多少兵马", "招兵", populationStat, 9, populationStat);
                return;
            case actionAttack /* 110 */:
            case actionMove /* 112 */:
                handleExpeditionKey(this.menuAction, key);
                return;
            case actionTrain /* 111 */:
                // Training: stage 0 picks the city, 1 the general and 2 the confirmation, and
                // stage 3 spends the action point.
                switch (this.stage) {
                    case 0:
                        if (this.map.handleKey(key) == 1) {
                            // numberPicker.value is copied into amount, but this action never
                            // uses it.
                            this.amount = this.numberPicker.value;
                            this.statusMessage = new StringBuffer().append("决定对").append(GameData.buildings[this.map.selected].name).append("实行训练").toString();
                            this.generalPanel = GameData.buildings[this.map.selected].generals;
                            this.generalPanel.setMode(MenuPanel.PLAIN_MODE);
                            this.generalPanel.reset();
                            this.statusMessage = "选择武将";
                            this.stage = 1;
                        }
                        break;
                    case 1:
                        if (this.generalPanel.handleKey(key)) {
                            this.statusMessage = new StringBuffer().append("委派").append(GameData.units[this.generalPanel.getCurrentValue()].name).append("执行训练吗?").toString();
                            this.optionPanel.show();
                            this.stage = 2;
                        }
                        break;
                    case 2: {
                        int result = this.optionPanel.handleKey(key);
                        if (result == 1) {
                            int actorId = this.generalPanel.getCurrentValue();
                            // Gain is martial * roll(1-10) * charm / 1000, with no cap: martial
                            // 90, a roll of 5 and charm 80 give 36000 / 1000 = 36.
                            int trainingGain = (GameData.units[actorId].martial * this.canvas.randomInt(1, 10) * GameData.units[actorId].charm) / 1000;
                            GameData.buildings[this.map.selected].stats[10] += trainingGain;
                            this.statusMessage = new StringBuffer().append(GameData.buildings[this.map.selected].name).append("的训练度为").append(GameData.buildings[this.map.selected].stats[10]).toString();
                            this.stage = 3;
                            return;
                        }
                        if (result == 0) {
                            resetTurn();
                            return;
                        }
                        break;
                    }
                    case 3:
                        if (--GameData.selectedRegion.actionPoints == 0) {
                            new Thread() {
                                @Override
                                public void run() {
                                    CityScreen.this.runAiTurn();
                                }
                            }.start();
                            break;
                        }
                        resetTurn();
                        break;
                    default:
                        break;
                }
                return;
            case actionGenerals /* 113 */:
            case actionOwnCity /* 114 */:
            case actionOtherCity /* 115 */:
                handleIntelKey(this.menuAction, key);
                return;
            case actionBuyGrain /* 116 */:
                // Buying grain spends gold for grain; selling, below, spends grain for gold at the
                // same commerce rate.
                handleAmountKey(key, "金钱", "用多少钱", "交易", 8, grainStat, 8);
                return;
            case actionSellGrain /* 117 */:
                handleAmountKey(key, "粮草", "买入多少粮草", "交易", grainStat, 8, grainStat);
                return;
            default:
                switch (this.menuPage) {
                    case menuTop /* 9 */:
                        switch (key) {
                            case -6:
                            case -5:
                                // Option 104 is the fifth top button, and it opens the save menu
                                // instead of a submenu.
                                if (this.menuOption == 104) {
                                    this.canvas.setScene(new SaveMenu());
                                    return;
                                }
                                // The submenu page is 10 plus the option's offset, so domestic 100
                                // opens page 10 and trade 103 opens page 13. The highlight then
                                // moves to that page's first action.
                                this.menuPage = (byte) (10 + (this.menuOption - 100));
                                switch (this.menuOption) {
                                    case menuDomestic /* 100 */:
                                        this.menuOption = actionAgriculture;
                                        return;
                                    case menuMilitary /* 101 */:
                                        this.menuOption = actionConscript;
                                        return;
                                    case menuIntel /* 102 */:
                                        this.menuOption = actionGenerals;
                                        return;
                                    case menuTrade /* 103 */:
                                        this.menuOption = actionBuyGrain;
                                        return;
                                    default:
                                        return;
                                }
                            case -4:
                                // Top-menu options wrap within 100 to 104 in both directions.
                                this.menuOption++;
                                if (this.menuOption > 104) {
                                    this.menuOption = menuDomestic;
                                    return;
                                }
                                return;
                            case -3:
                                this.menuOption--;
                                if (this.menuOption < menuDomestic) {
                                    this.menuOption = 104;
                                    return;
                                }
                                return;
                            default:
                                return;
                        }
                    // Each submenu page returns from every branch, so control never falls through
                    // into the next page's case.
                    case submenuDomestic /* 10 */:
                        switch (key) {
                            case -6:
                            case -5:
                                this.statusMessage = "请选择目标城市";
                                // Choosing an action enters state 6 and turns the map on with the
                                // player's cities as the choices.
                                this.canvas.state = 6;
                                this.menuAction = this.menuOption;
                                this.map.setPendingOrder(GameData.selectedRegion.cityIds);
                                this.map.active = true;
                                return;
                            case -4:
                            case -3:
                            default:
                                // Keys other than confirm and the two stepping keys leave the
                                // submenu and put the highlight back on its top-menu entry.
                                this.menuOption = menuDomestic;
                                this.menuPage = menuTop;
                                return;
                            case -2:
                                // Steps wrap within 105 to 108.
                                this.menuOption--;
                                if (this.menuOption < actionAgriculture) {
                                    this.menuOption = actionFortify;
                                    return;
                                }
                                return;
                            case -1:
                                this.menuOption++;
                                if (this.menuOption > actionFortify) {
                                    this.menuOption = actionAgriculture;
                                    return;
                                }
                                return;
                        }
                    case submenuMilitary /* 11 */:
                        switch (key) {
                            case -6:
                            case -5:
                                this.statusMessage = "请选择目标城市";
                                this.canvas.state = 6;
                                this.menuAction = this.menuOption;
                                // stage is zeroed here because the expedition handler reads it as
                                // soon as the map reports a choice.
                                this.stage = 0;
                                // Attack and move may only target the capital's neighbours, and
                                // the cursor starts on the first of them. cancelLabel labels the
                                // second soft key for cancelling.
                                if (this.menuAction == actionAttack || this.menuAction == actionMove) {
                                    this.cancelLabel = "取消";
                                    this.map.setPendingOrder(GameData.buildings[GameData.selectedRegion.capital].neighbors);
                                    this.map.selected = GameData.buildings[GameData.selectedRegion.capital].neighbors[0];
                                } else {
                                    this.map.setPendingOrder(GameData.selectedRegion.cityIds);
                                }
                                this.map.active = true;
                                return;
                            case -4:
                            case -3:
                            default:
                                this.menuOption = menuMilitary;
                                this.menuPage = menuTop;
                                return;
                            case -2:
                                this.menuOption--;
                                // Steps wrap within 109 to 112.
                                if (this.menuOption < actionConscript) {
                                    this.menuOption = actionMove;
                                    return;
                                }
                                return;
                            case -1:
                                this.menuOption++;
                                if (this.menuOption > actionMove) {
                                    this.menuOption = actionConscript;
                                    return;
                                }
                                return;
                        }
                    case submenuIntel /* 12 */:
                        switch (key) {
                            case -6:
                            case -5:
                                this.menuAction = this.menuOption;
                                this.canvas.state = 6;
                                this.statusMessage = "请选择目标城市";
                                // The own-city and general views list only the player's cities.
                                // The other-city view lists every city and starts on the first in
                                // the default order.
                                if (this.menuOption == actionOwnCity || this.menuOption == actionGenerals) {
                                    this.map.setPendingOrder(GameData.selectedRegion.cityIds);
                                } else {
                                    this.map.setPendingOrder(this.map.defaultOrder);
                                    this.map.selected = this.map.order[0];
                                }
                                this.map.active = true;
                                return;
                            case -4:
                            case -3:
                            default:
                                this.menuOption = menuIntel;
                                this.menuPage = menuTop;
                                return;
                            case -2:
                                this.menuOption--;
                                // Steps wrap within 113 to 115.
                                if (this.menuOption < actionGenerals) {
                                    this.menuOption = actionOtherCity;
                                    return;
                                }
                                return;
                            case -1:
                                this.menuOption++;
                                if (this.menuOption > actionOtherCity) {
                                    this.menuOption = actionGenerals;
                                    return;
                                }
                                return;
                        }
                    case submenuTrade /* 13 */:
                        switch (key) {
                            case -6:
                            case -5:
                                this.menuAction = this.menuOption;
                                this.canvas.state = 6;
                                this.statusMessage = "请选择目标城市";
                                this.map.setPendingOrder(GameData.selectedRegion.cityIds);
                                this.map.active = true;
                                return;
                            case -4:
                            case -3:
                            default:
                                this.menuOption = menuTrade;
                                this.menuPage = menuTop;
                                return;
                            case -2:
                            case -1:
                                // Trade has two actions, so either stepping key toggles between
                                // them.
                                if (this.menuOption == actionBuyGrain) {
                                    this.menuOption = actionSellGrain;
                                    return;
                                } else {
                                    this.menuOption = actionBuyGrain;
                                    return;
                                }
                        }
                    default:
                        return;
                }
        }
    }

    /**
     * Releases are not used; only presses drive this screen.
     */
    @Override
    public void onKeyRelease(int key) {
    }

    /**
     * Refills the five info lines from the player's region: ruler label, capital name, city count,
     * general count and action points as n/5. It also moves the map selection to the region's
     * first city.
     */
    public void updateInfoLines() {
        this.infoLines[0] = new StringBuffer().append("君主:").append(GameData.selectedRegion.label).toString();
        this.infoLines[1] = new StringBuffer().append("都城:").append(GameData.buildings[GameData.selectedRegion.capital].name).toString();
        this.infoLines[2] = new StringBuffer().append("城池:").append(GameData.selectedRegion.cityIds.length).append("座").toString();
        this.infoLines[3] = new StringBuffer().append("武将:").append(GameData.selectedRegion.generalIds.length).append("员").toString();
        this.infoLines[4] = new StringBuffer().append("行动值: ").append(GameData.selectedRegion.actionPoints).append("/5").toString();
        this.map.selected = GameData.selectedRegion.cityIds[0];
    }

    /**
     * Draws according to canvas.state: the menu in 5, the action overlays and status bar in 6, and
     * only the status bar in 7. States 6 and 7 also count frameTimer, the clock every 30-frame
     * message wait depends on.
     */
    @Override
    public void paint() {
        this.canvas.graphics.setColor(164, 104, 19);
        this.canvas.graphics.fillRect(0, 0, this.canvas.width, this.canvas.height);
        this.map.paint();
        switch (this.canvas.state) {
            case 5:
                this.canvas.setLabels("确定", "");
                // The info panel sits 110 pixels from the right edge and is 100 wide and 135 tall.
                drawInfoPanel(this.canvas.width - 110, 0, 100, 135);
                // Bottom row: the five top-menu buttons, one tile width apart.
                for (int i = 0; i < 5; i++) {
                    drawButton(this.menuLabels[i], GameData.commandImage.getWidth() * i, this.canvas.height - GameData.commandImage.getHeight());
                }
                switch (this.menuPage) {
                    case submenuDomestic /* 10 */:
                        // A submenu stacks upward above its top-menu button. For military, i = 9
                        // goes to height - 2 tiles and i = 12 to height - 5 tiles, in the second
                        // column.
                        for (int i = 5; i < 5 + 4; i++) {
                            drawButton(this.menuLabels[i], 0, this.canvas.height - (GameData.commandImage.getHeight() * (i - 5 + 2)));
                        }
                        return;
                    case submenuMilitary /* 11 */:
                        for (int i = 9; i < 9 + 4; i++) {
                            drawButton(this.menuLabels[i], GameData.commandImage.getWidth(), this.canvas.height - (GameData.commandImage.getHeight() * (i - 9 + 2)));
                        }
                        return;
                    case submenuIntel /* 12 */:
                        for (int i = 13; i < 13 + 3; i++) {
                            drawButton(this.menuLabels[i], GameData.commandImage.getWidth() * 2, this.canvas.height - (GameData.commandImage.getHeight() * (i - 13 + 2)));
                        }
                        return;
                    case submenuTrade /* 13 */:
                        for (int i = 16; i < 16 + 2; i++) {
                            drawButton(this.menuLabels[i], GameData.commandImage.getWidth() * 3, this.canvas.height - (GameData.commandImage.getHeight() * (i - 16 + 2)));
                        }
                        return;
                    default:
                        return;
                }
            case 6:
                this.canvas.setLabels("确定", this.cancelLabel);
                // Counting frames here is what releases fight's message waits during the player's
                // attack.
                this.frameTimer++;
                this.canvas.graphics.setColor(164, 104, 19);
                this.canvas.graphics.fillRect(0, this.canvas.height - (FontInfo.font.getHeight() + 2), this.canvas.width, FontInfo.font.getHeight() + 2);
                this.canvas.graphics.setColor(0);
                this.canvas.graphics.drawString(this.statusMessage, 2, this.canvas.height - (FontInfo.font.getHeight() + 1), Graphics.TOP | Graphics.LEFT);
                this.numberPicker.paint();
                this.optionPanel.paint(this.canvas.width - (GameData.commandImage.getWidth() * 2), (this.canvas.height - GameData.commandImage.getHeight()) - (FontInfo.font.getHeight() + 2));
                this.choicePanel.paint(0, 0, this.canvas.width, this.canvas.height);
                if (this.generalPanel != null) {
                    this.generalPanel.paint(0, 0);
                    return;
                }
                return;
            case 7:
                this.canvas.setLabels("", "");
                this.canvas.graphics.setColor(164, 104, 19);
                this.canvas.graphics.fillRect(0, this.canvas.height - (FontInfo.font.getHeight() + 2), this.canvas.width, FontInfo.font.getHeight() + 2);
                this.canvas.graphics.setColor(0);
                this.canvas.graphics.drawString(this.statusMessage, 2, this.canvas.height - (FontInfo.font.getHeight() + 1), Graphics.TOP | Graphics.LEFT);
                // This count is what lets the rivals' turn and the disasters move past each held
                // message.
                this.frameTimer++;
                return;
            default:
                return;
        }
    }
}
