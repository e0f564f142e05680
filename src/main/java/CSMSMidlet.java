/*
 * The MIDlet entry point: the constructor builds the main menu and the activation form, and
 * startApp either shows the menu or asks for an activation code, depending on what the record
 * store holds. The menu handler uses the selected entry's text to choose a screen: the news
 * reader, the receive and send forms, a glyph demo canvas, or an About form. The static display
 * and smsPort fields are read by the other screens, so startApp must run before any of them is
 * built. An accepted activation code is saved in the record store and checked again on each start.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 *  J2ME CSMS - Chinese Short Message Service MIDlet
 */
public class CSMSMidlet extends MIDlet implements CommandListener, ItemCommandListener {

	/**
	 * Static so other screens can reach it as CSMSMidlet.display; it is null until startApp runs
	 * and is set to null again by destroyApp.
	 */
	public static Display display;
	/**
	 * Taken from the "SMS-Port" application property, and null if the descriptor lacks it; the
	 * send and receive screens build their connection strings from it.
	 */
	public static String smsPort;
	/**
	 * Created on the first "Reading News" selection and reused on later ones.
	 */
	private NewsReader newsReader;
	private Command selectCommand, backCommand, exitCommand, linkCommand; // global command object
	// RMS Store to save application info
	private RecordStore recordStore = null;
	// For activation
	private Form activationForm;
	private TextField activationField;
	private String receivedTime;
	private Command activateCommand = new Command("Activate", Command.ITEM, 2);
	
	// main menu List
	private List menuList;

	// Initialize global variables
	public CSMSMidlet() {
		exitCommand = new Command("Exit", Command.EXIT, 1);
		backCommand = new Command("Back", Command.BACK, 2);
		linkCommand = new Command("Link", Command.ITEM, 2);
		
		// If any icon resource fails to load, the rest of this block is skipped and the exception
		// is swallowed, so menuList and activationForm stay null.
		try {
			Image imageCommand, imageAbout, imageDemo;
			// Menu icons
			selectCommand = new Command("Select", Command.ITEM, 1);
			imageCommand = Image.createImage("/icons/command.png");
			imageDemo = Image.createImage("/icons/demo.png");
			imageAbout = Image.createImage("/icons/about.png");
			menuList = new List("OPTIONS", List.IMPLICIT);
			menuList.append("Reading News", imageCommand);
			menuList.append("Receive Msg", imageCommand);
			menuList.append("Sending Msg", imageCommand);
			menuList.append("Demo", imageDemo);
			menuList.append("About", imageAbout);
			// In an IMPLICIT list this makes pressing an entry fire selectCommand, which
			// commandAction then routes by the entry's text.
			menuList.setSelectCommand(selectCommand);
			menuList.setCommandListener(this);
			menuList.addCommand(selectCommand);
			menuList.addCommand(exitCommand);
			smsPort = getAppProperty("SMS-Port");
			
			// Activation
			activationForm = activationForm = new Form("Activation");
			// The field allows up to 10 characters, but the activate handler accepts only exactly
			// 8.
			activationField = new TextField("Activation Code: ", "", 10, TextField.EMAILADDR);
			activationForm.append(activationField);
			activationForm.append("You can get the free activation code at http://www.csms.example/j2me.php?url=getCode.php&product=J2MECSMS for this application.\n");
			activationForm.addCommand(activateCommand);
			activationForm.setCommandListener(this);
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Only the characters at indices 1, 3, 5 and 7 are compared, with S, M, S and C, and the
	 * others are ignored. For example, "aSbMcSdC" passes, while "SMSC1234" fails because index 1
	 * is 'M'. Input shorter than 8 characters throws StringIndexOutOfBoundsException. On a stored
	 * record of the form "code:-:time", only the leading code is examined.
	 */
	private boolean checkCode(String activateCode) {
		String s0 = activateCode.substring(1,2);
		String s1 = activateCode.substring(3,4);
		String s2 = activateCode.substring(5,6);
		String s3 = activateCode.substring(7,8);
		
		String myCode = new StringBuffer().append(s0).append(s1).append(s2).append(s3).toString();
		if (s0.equals("S") && s1.equals("M") && s2.equals("S") && s3.equals("C")) {
			return true;
		} else {
			return false;
		}
	}
	
	// Replace the stored activation record
	private void storeActivation(String activateCode) {
		try {
			String str = "J2MECSMS";
			// Deleting the old store means the new one holds exactly one record, which isActivated
			// expects; a failed delete, such as when the store does not exist, is ignored.
			if (RecordStore.listRecordStores() != null) {
				try {
					RecordStore.deleteRecordStore(str);
				} catch (Exception ex) {
					// Ignore if not found
				}
			}
			
			// The save time follows the code after a ":-:" separator, giving a record like
			// "aSbMcSdC:-:<date text>".
			receivedTime = Calendar.getInstance().getTime().toString();
			recordStore = RecordStore.openRecordStore("J2MECSMS", true); // create if necessary
			str = new StringBuffer().append(activateCode).append(":-:").append(receivedTime).toString();
			byte[] activateBytes = str.getBytes();
			recordStore.addRecord(activateBytes, 0, activateBytes.length);
			recordStore.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns the checkCode result for the single stored record; any exception returns the value
	 * reached so far, which starts as true.
	 */
	private boolean isActivated() {
		boolean isActivated = true;
		try {
			byte[] activateRecord = new byte[100];
			// Opening with create set to true gives an empty store on the first launch, which then
			// takes the else branch.
			recordStore = RecordStore.openRecordStore("J2MECSMS", true);
			if (recordStore.getNumRecords() == 1) {
				// Check the stored activation record
				for (int i = 1; i <= recordStore.getNumRecords(); i++) {
					// The buffer holds 100 bytes, so a longer record makes getRecord throw and
					// ends in the catch.
					int len = recordStore.getRecord(i, activateRecord, 0);
					String recordString = new String(activateRecord, 0, len);
					isActivated = checkCode(recordString);
				}
			} else {
				// When the store does not hold exactly one record, a fresh single record is
				// written, and isActivated keeps its initial value for this start.
				storeActivation("00000000");
			}
			recordStore.closeRecordStore();
		} catch (Exception ex) {
		}
		return isActivated;
	}

	public void startApp() {
		// The Display is fetched only when the static is null, which is the case on the first
		// start and after destroyApp.
		if (display == null) {
			display = Display.getDisplay(this);
		}
		// This runs on every startApp, including each resume after a pause, so activation is
		// checked again every time.
		if (isActivated()) {
			display.setCurrent(menuList);
		} else {
			display.setCurrent(activationForm);
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean arg0) {
		display = null; // Clean-up for GC
		System.gc();
	}

	/**
	 * Only the About hyperlink carries linkCommand: the platform is asked to open the site, and
	 * then the MIDlet exits.
	 */
	public void commandAction(Command cmd, Item item) {
		if (cmd == linkCommand) {
			try {
				platformRequest("http://www.csms.example");
			} catch (Exception ex) {
				// Ignore
			}
			// notifyDestroyed does not call destroyApp, so the cleanup is run here first.
			destroyApp(true);
			notifyDestroyed();
		}
	}
	
	// Handling menu item in the main menu list
	public void commandAction(Command cmd, Displayable disp) {
		// Entries are matched by their text, so renaming an entry in the constructor needs the
		// same change here.
		if (cmd == selectCommand) {
			String menuItem = menuList.getString(menuList.getSelectedIndex());
			if (menuItem.equals("Reading News")) {
				if (newsReader == null) {
					newsReader = new NewsReader(menuList);
				}
				display.setCurrent(newsReader);
			} else if (menuItem.equals("Receive Msg")) {
				// Each of these constructors switches the display itself, so no setCurrent
				// follows.
				new ReceiveMsgForm(menuList);
			} else if (menuItem.equals("Sending Msg")) {
				new SendMsgForm(menuList);
			} else if (menuItem.equals("Demo")) {
				// "英文手机中文显示王小明开发"
				char[] demoText = { 0x82f1, 0x6587, 0x624b, 0x673a, 0x4e2d, 0x6587, 0x663e, 0x793a, 0x738b, 0x5c0f, 0x660e, 0x5f00, 0x53d1 };
				FontDemoCanvas demoCanvas = new FontDemoCanvas(menuList, demoText, "Demo");
				display.setCurrent(demoCanvas);
			} else if (menuItem.equals("About")) {
				Form aboutForm = new Form("CSMS About");
				StringItem name, link;
				name = new StringItem(" CSMS v1.3 ", null);
				name.setLayout(Item.LAYOUT_CENTER);
				aboutForm.append(name);
				aboutForm.append(new StringItem("Author: ", "John Doe"));
				aboutForm.append(new StringItem("Date: ", "July 1, 2007\n"));
				link = new StringItem(null, "http://www.csms.example\n", Item.HYPERLINK);
				// Routes the link's default command to the Item-based commandAction instead of
				// this one.
				link.setItemCommandListener(this);
				link.setDefaultCommand(linkCommand);
				aboutForm.append(link);
				aboutForm.append(new StringItem(null, "=================\n"));
				aboutForm.append(new StringItem(null, "TinyLine Source:\n"));
				aboutForm.append(new StringItem(null, "http://tinyline.com/ \n", Item.HYPERLINK));
				// The shared backCommand returns to the menu through the branch below.
				aboutForm.addCommand(backCommand);
				aboutForm.setCommandListener(this);
				display.setCurrent(aboutForm);
			}
		} else if (cmd == backCommand) {
			display.setCurrent(menuList);
		} else if (cmd == exitCommand) {
			destroyApp(false);
			notifyDestroyed();
		} else if (cmd == activateCommand) {
			Alert msgAlert;
			// Add activation Listener here
			if (activationField.size() != 8) {
				msgAlert = new Alert("Activation Code", "Activation Code should be 8 digits", null, AlertType.ERROR);
				// The timeout is in milliseconds; once it ends, the Alert returns to the screen
				// that was current before it, here the activation form.
				msgAlert.setTimeout(3000);
				display.setCurrent(msgAlert);
			} else {
				if (checkCode(activationField.getString())) {
					// Saving the accepted code means the next startApp finds one passing record
					// and opens the menu.
					this.storeActivation(activationField.getString());
					display.setCurrent(menuList);
				} else {
					// Fail
					msgAlert = new Alert("Activation Code", "Invalid activation code", null, AlertType.ERROR);
					msgAlert.setTimeout(2000);
					display.setCurrent(msgAlert);
				}
			}
		}
	}
}
