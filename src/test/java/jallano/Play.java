package jallano;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.After;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Runs the MIDlet headless in MicroEmulator and plays it through the keypad. */
abstract class Play {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_L = -6, SOFT_R = -7;

    GameAppBase app;

    GameCanvas game() {
        return app.gameCanvas;
    }

    void start(String jad) throws Exception {
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml",
                "--appclassloader", "system", "--propertiesjad", jad, "jallano.GameAppBase"});
        app = (GameAppBase) MIDletBridge.getCurrentMIDlet();
    }

    /** Quits through the main menu's 退出游戏. */
    void quit() throws Exception {
        awaitScene(MainMenu.class);
        key(UP, FIRE);
        await("exit", () -> MIDletBridge.getCurrentMIDlet() != app);
    }

    /** Quits and launches the MIDlet again in the same emulator. */
    void restart() throws Exception {
        quit();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        app = (GameAppBase) MIDletBridge.getCurrentMIDlet();
    }

    @After
    public void stopTimer() {
        if (app != null && app.gameCanvas != null) {
            app.gameCanvas.stopTimer();
        }
    }

    void toMenu() throws Exception {
        start("jallano.jad");
        awaitScene(MainMenu.class);
        game().m_Rand = new Random(7);
    }

    /** New game as the lord at that place of the lord list. */
    CityScreen newGame(int lord) throws Exception {
        toMenu();
        return chooseLord(lord);
    }

    CityScreen chooseLord(int lord) throws Exception {
        key(FIRE);
        for (int i = 0; i < lord; i++) {
            key(DOWN);
        }
        key(FIRE);
        await("confirm", () -> game().state == 4);
        key(FIRE);
        return city();
    }

    CityScreen city() throws Exception {
        awaitScene(CityScreen.class);
        await("city menu", () -> game().state == 5);
        return (CityScreen) game().currentScene;
    }

    /** Opens 系统 on the city screen and picks one of its rows. */
    void system(int row) throws Exception {
        key(LEFT, FIRE);
        awaitScene(SaveMenu.class);
        for (int i = 0; i < row; i++) {
            key(DOWN);
        }
        key(FIRE);
    }

    /** Opens a top menu button, then one of its entries. */
    void menu(int top, int entry) throws Exception {
        for (int i = 0; i < top; i++) {
            key(RIGHT);
        }
        key(FIRE);
        for (int i = 0; i < entry; i++) {
            key(UP);
        }
        key(FIRE);
    }

    /** Dials a value into the number picker, ones first, and accepts it. */
    void pick(int value) throws Exception {
        for (int v = value; v > 0; v /= 10) {
            for (int d = v % 10; d > 0; d--) {
                key(UP);
            }
            key(LEFT);
        }
        key(SOFT_L);
    }

    /** Closes the list of generals, dials gold, grain and troops and accepts the expedition. */
    void send(int gold, int grain, int troops) throws Exception {
        key(SOFT_R);
        pick(gold);
        pick(grain);
        pick(troops);
        key(FIRE);
    }

    void key(int... codes) throws Exception {
        for (int code : codes) {
            MIDletBridge.getMIDletAccess(app).getDisplayAccess().keyPressed(code);
            Thread.sleep(40);
        }
    }

    static void await(String what, Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 120000;
        while (!Boolean.TRUE.equals(cond.call())) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    void awaitScene(final Class<?> scene) throws Exception {
        await(scene.getSimpleName(), () -> scene.isInstance(game().currentScene));
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static boolean holds(byte[] ids, int id) {
        for (byte b : ids) {
            if (b == id) {
                return true;
            }
        }
        return false;
    }

    static boolean lists(MenuPanel panel, int id) {
        for (int i = 0; i < panel.items.size(); i++) {
            if (panel.valueAt(i) == id) {
                return true;
            }
        }
        return false;
    }
}
