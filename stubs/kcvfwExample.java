// The example start: it does the game runtime's part for one CRunkcvfw object on the stand-in in
// stubs/, then runs the commands that it reads from standard input (README.md).
import Actions.CActExtension;

import Conditions.CCndExtension;

import Extensions.CExtension;

import RunLoop.CCreateObjectInfo;
import RunLoop.CRun;

import Services.CBinaryFile;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.SwingUtilities;

public class kcvfwExample {

	/**
	 * Writes the object's data the way createRunObject reads it (4 bytes, width, height, flags,
	 * name), creates the object and hands it to the runtime's loop.
	 */
	public static CRunkcvfw create(CRun rh, String file, int flags, int width, int height) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(new byte[4], 0, 4);
		for (int value : new int[] { width, height, flags }) {
			data.write(value);
			data.write(value >> 8);
		}
		byte[] name = file.getBytes();
		data.write(name, 0, name.length);
		data.write(0);

		CRunkcvfw ext = new CRunkcvfw();
		ext.rh = rh;
		ext.ho = new CExtension(rh);
		ext.createRunObject(new CBinaryFile(data.toByteArray()), new CCreateObjectInfo(), 0);
		rh.rhObjects.add(ext);
		return ext;
	}

	/**
	 * The game's click events: condition 2 for the left, middle and right button, single and
	 * double.
	 */
	static void clickEvents(CRunkcvfw ext, int code) {
		for (int click : new int[] { 0, 1, 2, 256, 257, 258 })
			if (ext.condition(code, new CCndExtension("=", click)))
				System.out.println("click " + click);
	}

	/**
	 * Runs one command: act N [param], cnd N [comparison] [value], exp N, save FILE, load FILE.
	 */
	static String run(CRunkcvfw ext, String line) throws IOException {
		String[] words = line.trim().split("\\s+", 3);
		String param = words.length > 2 ? words[2] : "";
		int num = words.length > 1 && words[1].matches("\\d+") ? Integer.parseInt(words[1]) : -1;
		switch (words[0]) {
		case "act":
			if (num == 6) {
				ext.action(num, new CActExtension(param));
			} else {
				String[] values = param.length() > 0 ? param.split("\\s+") : new String[0];
				Object[] params = new Object[values.length];
				for (int i = 0; i < values.length; i++)
					params[i] = Integer.parseInt(values[i]);
				ext.action(num, new CActExtension(params));
			}
			return "done";
		case "cnd":
			String[] cmp = param.length() > 0 ? param.split("\\s+") : new String[] { "0" };
			if (cmp.length == 1)
				return "" + ext.condition(num, new CCndExtension("=", Integer.parseInt(cmp[0])));
			return "" + ext.condition(num, new CCndExtension(cmp[0], Integer.parseInt(cmp[1])));
		case "exp":
			return "" + ext.expression(num).getInt();
		case "save":
			try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(words[1]))) {
				return "" + ext.saveRunObject(dos);
			}
		case "load":
			try (DataInputStream dis = new DataInputStream(new FileInputStream(words[1]))) {
				return "" + ext.loadRunObject(dis);
			}
		}
		return "commands: act N [param], cnd N [comparison] [value], exp N, save FILE, load FILE, quit";
	}

	/**
	 * Arguments: the movie file, then optional flags (the AVICLIP_ bits as a number), width and
	 * height.
	 */
	public static void main(String[] args) throws Exception {
		CRun rh = new CRun(640, 480);
		CRunkcvfw[] ext = new CRunkcvfw[1];
		SwingUtilities.invokeAndWait(() -> {
			ext[0] = create(rh, args.length > 0 ? args[0] : "", args.length > 1 ? Integer.parseInt(args[1]) : 0,
					args.length > 2 ? Integer.parseInt(args[2]) : 320, args.length > 3 ? Integer.parseInt(args[3]) : 240);
			rh.rhEvents = code -> clickEvents(ext[0], code);
			rh.start();
		});
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
			String command = line;
			SwingUtilities.invokeAndWait(() -> {
				try {
					System.out.println(run(ext[0], command));
				} catch (Exception e) {
					System.out.println("error: " + e);
				}
			});
		}
		SwingUtilities.invokeAndWait(() -> ext[0].destroyRunObject(false));
		System.exit(0);
	}
}
