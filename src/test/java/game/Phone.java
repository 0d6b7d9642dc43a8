package game;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Config;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs the MIDlet game.threekingdom in MicroEmulator, headless and in this JVM, on a 240x320
 * device with a file record store, and plays it as a phone's owner does: keys go to the current
 * canvas through the display, and the screen is read back from the emulator's display image.
 */
final class Phone {
    /**
     * Raw key codes, passed to the display as they are.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

    private Phone() {
    }

    /** Starts the MIDlet; with wipe, the record stores of earlier runs are deleted first. */
    static threekingdom start(boolean wipe) {
        if (wipe) {
            // Everything under the config path is deleted, record stores included, so no earlier
            // save shows.
            delete(Config.getConfigPath());
        }
        // With the system class loader, the MIDlet's classes are the ones the tests use, so the
        // cast below and the reads by reflection work.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "--resizableDevice", "240", "320",
                "game.threekingdom"});
        return (threekingdom) MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the MIDlet with this save in the store and waits for the main menu to offer it. */
    static threekingdom startWithSave(int stage, int score, int mode) throws Exception {
        threekingdom game = start(true);
        // written during the logos: the menu reads the store when they end
        save(stage, score, mode);
        waitFor("main menu with a save", () -> game.menu != null && game.menu.screenState == 14 && game.menu.hasSave,
                8000);
        return game;
    }

    /** Starts the MIDlet with no save and waits for the main menu. */
    static threekingdom startAtMenu() {
        threekingdom game = start(true);
        waitFor("main menu", () -> game.menu != null && game.menu.screenState == 14, 8000);
        return game;
    }

    /** Ends the MIDlet if it still runs. */
    static void stop(threekingdom game) {
        // The MIDlet may already be gone, as after the exit test.
        if (game != null && MIDletBridge.getCurrentMIDlet() == game) {
            game.quitGame();
        }
        // The pause lets it wind down before the next test starts another.
        sleep(150);
    }

    static void key(threekingdom game, int code) {
        DisplayAccess display = MIDletBridge.getMIDletAccess(game).getDisplayAccess();
        display.keyPressed(code);
        display.keyReleased(code);
        // a player's next press comes after the screen has answered this one
        sleep(150);
    }

    static void press(threekingdom game, int code) {
        // Unlike key, press and release do not pause, so a test can time a press to the tick.
        MIDletBridge.getMIDletAccess(game).getDisplayAccess().keyPressed(code);
    }

    static void release(threekingdom game, int code) {
        MIDletBridge.getMIDletAccess(game).getDisplayAccess().keyReleased(code);
    }

    static void keys(threekingdom game, int code, int times) {
        for (int i = 0; i < times; i++) {
            key(game, code);
        }
    }

    /** Pages through the dialogue on screen with FIRE once its first line shows. */
    static void readDialogue(threekingdom game) {
        BattleCanvas battle = game.battle;
        waitFor("dialogue", () -> battle.state == 4 && get(battle, "dialogText") != null, 8000);
        // At most 80 presses; the loop stops as soon as the dialogue state is left.
        for (int i = 0; i < 80 && battle.state == 4; i++) {
            key(game, FIRE);
        }
    }

    /** Holds a key for the given number of run loop ticks. */
    static void hold(threekingdom game, int code, int ticks) {
        DisplayAccess display = MIDletBridge.getMIDletAccess(game).getDisplayAccess();
        display.keyPressed(code);
        waitTicks(game, ticks);
        display.keyReleased(code);
    }

    static void waitTicks(threekingdom game, int ticks) {
        for (int i = 0; i < ticks; i++) {
            int t = game.tickCounter;
            // Ticks are counted by watching tickCounter change. A tick has 3 seconds before the
            // test fails.
            waitFor("a tick", () -> game.tickCounter != t, 3000);
        }
    }

    static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // Polls every 10 ms and fails with the awaited thing's name once time runs out.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(10);
        }
    }

    /** The colour shown at x, y of the 240x320 screen, as 0xRRGGBB. */
    static int pixel(int x, int y) {
        try {
            Object display = DeviceFactory.getDevice().getDeviceDisplay();
            // The display's context is not public, so it is read by reflection.
            EmulatorContext context = (EmulatorContext) get(display, "context");
            J2SEMutableImage image = (J2SEMutableImage) context.getDisplayComponent().getDisplayImage();
            if (image == null) {
                // -1 before any frame is drawn. A masked colour is never negative, so -1 never
                // matches a colour.
                return -1;
            }
            // The mask drops alpha so values compare as 0xRRGGBB.
            return ((BufferedImage) image.getImage()).getRGB(x, y) & 0xffffff;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The colour of a placeholder image under /res/. */
    static int colour(String image) {
        try {
            // Only the image's top left pixel is taken.
            return javax.imageio.ImageIO.read(Phone.class.getResource("/res/" + image)).getRGB(0, 0) & 0xffffff;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Writes the save record as the game does: stage, score and mode in record 1 of "sot". */
    static void save(int stage, int score, int mode) throws Exception {
        // The store is created if missing. The test can write before the game ever has.
        RecordStore db = RecordStore.openRecordStore("sot", true);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        // The order of stage, score and mode must match saved().
        out.writeInt(stage);
        out.writeInt(score);
        out.writeInt(mode);
        byte[] record = bytes.toByteArray();
        // In a new store the first record added gets id 1, the id read back in saved().
        if (db.getNumRecords() == 0) {
            db.addRecord(record, 0, record.length);
        } else {
            db.setRecord(1, record, 0, record.length);
        }
        db.closeRecordStore();
    }

    /** Reads the three ints of the save record; none while there is no record. */
    static int[] saved() {
        try {
            RecordStore db = RecordStore.openRecordStore("sot", false);
            java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(db.getRecord(1)));
            int[] slots = {in.readInt(), in.readInt(), in.readInt()};
            db.closeRecordStore();
            return slots;
        } catch (Exception e) {
            // With no store or no record, every slot is -1, which matches no stage, score or mode.
            return new int[] {-1, -1, -1};
        }
    }

    static Object get(Object target, String name) {
        try {
            Field field = find(target.getClass(), name);
            return field.get(target);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            find(target.getClass(), name).set(target, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Field find(Class<?> type, String name) throws NoSuchFieldException {
        // Climbs the superclasses, so fields declared in a parent class are found too.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                // Lets private fields be read and written.
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that Thread.sleep cleared.
            Thread.currentThread().interrupt();
        }
    }

    private static void delete(File file) {
        // listFiles gives null for a plain file. Children go first because File.delete does not
        // remove a directory that is not empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
