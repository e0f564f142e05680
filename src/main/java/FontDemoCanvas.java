import app.geom.Bitmap;
import app.geom.Font;
import app.geom.GlyphRenderer;
import app.geom.Paint;
import app.text.Paragraph;
import app.text.RenderContext;
import app.text.RootNode;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

/**
 * FontDemoCanvas renders text with glyph fonts and, when the source
 * is a phone number, offers a reply by SMS.
 */
final public class FontDemoCanvas extends Canvas implements CommandListener {
	private Command backCommand, replyCommand;

	private Displayable returnScreen;

	private SmsSender smsSender;

	private Alert sendAlert;

	/** Source of the text, shown in the title */
	private String title;

	// display and image target
	private GlyphRenderer framebuffer;
	private RenderContext renderer;

	/** Paint values */
	private Paint penColor = new Paint(0xFF000000);

	private Paint brushColor = new Paint(0xFFFF8888);

	private Paint iconColor = new Paint(0xFF8888FF);

	/** Text page that we show */
	public FontDemoCanvas(Displayable returnTo, char[] text, String url) {
		backCommand = new Command("Back", Command.BACK, 1);
		replyCommand = new Command("Reply", Command.OK , 1);

		returnScreen = returnTo;
		title = url;

		int width = getWidth();
		int height = getHeight();
		setTitle(new StringBuffer().append("From: ").append(url).toString());
		Bitmap target = new Bitmap(width, height);
		renderer = new RenderContext(target);

		framebuffer = renderer.getTarget();

		// setting up the scene graph
		RootNode scene = renderer.root;

		// setup fonts
		Font font = new FontBuilder().buildFont(text);

		if (font != null) {
			scene.fontSource.put(font.name, font);
		}

		// adds some text
		int maxColumns = width / 16; // KaiTi 16 dots font size
		int tOffset = 0;

		// One extra line holds the remainder. A width of 176 gives 11 columns, so 13 characters
		// make 2 lines, the last with 2 characters. A length that is an exact multiple ends with a
		// zero-length paragraph.
		int lines = text.length / maxColumns;
		lines++;

		for (int y = 0; y < lines; y++) {
			int tLen = maxColumns;
			if (y == lines - 1)
				tLen = text.length - (y) * maxColumns;

			Paragraph p = new Paragraph();
			p.font = font.name;
			p.fillPaint = penColor;
			// 16 pixels in the 8-fractional-bit format: 16 × 256 = 4096.
			p.fontSize = 16 * 256; // KaiTi 16 dots font size

			p.setText(text, tOffset, tLen);
			tOffset += maxColumns;
			p.indent = 0;

			// fixed-point position with 8 fractional bits
			p.verticalOffset = 16 * (y + 1) * 256;
			scene.addChild(p, -1);
		}

		scene.layout();

		// define layers
		framebuffer.supersample = true;
		framebuffer.reset();

		// render
		renderer.renderRoot();

		addCommand(backCommand);
		if (SendMsgForm.isValidPhoneNumber(url)) {
			addCommand(replyCommand);

			Form receiveForm = new Form("CSMS Receive");
			receiveForm.addCommand(backCommand);
			receiveForm.setCommandListener(this);
			// Setup an alert for sending reply
			sendAlert = new Alert("CSMS", null, null, AlertType.INFO);
			sendAlert.setTimeout(3000);
			sendAlert.setCommandListener(this);

			smsSender = new SmsSender(CSMSMidlet.smsPort, CSMSMidlet.display, receiveForm,
					sendAlert);
		}
		
		// receiver the commands
		setCommandListener(this);
	}

	public final void commandAction(Command cmd, Displayable disp) {
		if (cmd == backCommand || cmd == Alert.DISMISS_COMMAND) {
			CSMSMidlet.display.setCurrent(returnScreen);
		} else if (cmd == replyCommand) {
			String msgString = new StringBuffer().append("Sending message to ").
				append(title).append("...").toString();
			sendAlert.setString(msgString);
			// Ask for the reply text; sending happens in a separate thread
			smsSender.setDestination(new StringBuffer().append("sms://")
					.append(title).toString());
		}
	}

	@Override
	protected final void paint(Graphics g) {
		Bitmap bmp = framebuffer.getBitmap();
		// The row stride equals the bitmap width, and alpha is processed.
		g.drawRGB(bmp.pixels, 0, bmp.width, 0, 0, bmp.width, bmp.height, true);
	}
}
