import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Drives CSMSMidlet in the headless emulator the way a user does: screens and commands. */
final class Phone {

	/** Starts the MIDlet with a new, empty record store, its properties from the JAD. */
	static void start() {
		Headless.main(new String[] { "--rms", "memory", "--usesystemclassloader", "CSMSMidlet",
				"--propertiesjad", "target/CSMS.jad" });
		waitFor(Displayable.class);
	}

	/** Starts the MIDlet again in the same emulator, on the same record store. */
	static void restart() {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		waitFor(Displayable.class);
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	/** Waits up to ten seconds for the condition to hold; tells whether it did. */
	static boolean until(BooleanSupplier condition) {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			sleep(50);
		}
		return condition.getAsBoolean();
	}

	/** Waits for a screen of the given type, or fails. */
	static <T> T waitFor(Class<T> type) {
		if (!until(() -> MIDletBridge.getMIDletAccess() != null && type.isInstance(current()))) {
			throw new AssertionError("no " + type.getSimpleName() + " shown, but " + current());
		}
		return type.cast(current());
	}

	/** Waits for a screen whose title or text holds the given words. */
	static Displayable waitForText(String words) {
		if (!until(() -> text(current()).indexOf(words) >= 0)) {
			throw new AssertionError("no \"" + words + "\" shown, but " + text(current()));
		}
		return current();
	}

	/** The title, alert text or form items of a screen, as one string. */
	static String text(Displayable d) {
		StringBuffer s = new StringBuffer(String.valueOf(d.getTitle()));
		if (d instanceof Alert) {
			s.append('|').append(((Alert) d).getString());
		}
		if (d instanceof Form) {
			Form form = (Form) d;
			for (int i = 0; i < form.size(); i++) {
				Item item = form.get(i);
				s.append('|');
				if (item.getLabel() != null) {
					s.append(item.getLabel());
				}
				if (item instanceof StringItem && ((StringItem) item).getText() != null) {
					s.append(((StringItem) item).getText());
				}
			}
		}
		return s.toString();
	}

	/** Selects an item of the menu. */
	static void select(String item) {
		List menu = waitFor(List.class);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getString(i).equals(item)) {
				menu.setSelectedIndex(i, true);
			}
		}
		command("Select");
	}

	/** Selects the command with the given label on the current screen, as its soft key does. */
	static void command(String label) {
		Displayable d = current();
		Command c = find(d, label);
		if (c == null) {
			throw new AssertionError("no command " + label + " on " + text(d));
		}
		display().commandAction(c, d);
	}

	static Command find(Displayable d, String label) {
		try {
			Method m = Displayable.class.getDeclaredMethod("getCommands");
			m.setAccessible(true);
			Vector commands = (Vector) m.invoke(d);
			for (int i = 0; i < commands.size(); i++) {
				Command c = (Command) commands.elementAt(i);
				if (c.getLabel().equals(label)) {
					return c;
				}
			}
			return null;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Selects an item's default command on a form, as the emulator does for the focused item. (Its
	 * forms never focus a StringItem, so it shows no soft key for a hyperlink's command.)
	 */
	static void itemCommand(Form form, String label) {
		try {
			Field field = Item.class.getDeclaredField("defaultCommand");
			field.setAccessible(true);
			Method wrap = Command.class.getDeclaredMethod("getItemCommand", Item.class);
			wrap.setAccessible(true);
			for (int i = 0; i < form.size(); i++) {
				Command c = (Command) field.get(form.get(i));
				if (c != null && c.getLabel().equals(label)) {
					display().commandAction((Command) wrap.invoke(c, form.get(i)), form);
					return;
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no item command " + label);
	}

	/** Counts the dark pixels of a canvas's painted image in rows [top, bottom). */
	static int ink(FontDemoCanvas canvas, int top, int bottom) {
		Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
		canvas.paint(image.getGraphics());
		int[] row = new int[image.getWidth()];
		int dark = 0;
		for (int y = top; y < bottom; y++) {
			image.getRGB(row, 0, row.length, 0, y, row.length, 1);
			for (int x = 0; x < row.length; x++) {
				if ((row[x] & 0xff) < 0x80) {
					dark++;
				}
			}
		}
		return dark;
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
