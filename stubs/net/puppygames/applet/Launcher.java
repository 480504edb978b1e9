/* Stand-in for net.puppygames.applet.Launcher (the real engine cannot be had): loads resources.xml from
 * the classpath, creates the game and its Res, opens the title screen and runs frames at 60 a second
 * until Game.exit(); typed lines on standard input stand in for the mouse and two gamepads. */
package net.puppygames.applet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.lwjgl.input.Controller;

import com.shavenpuppy.jglib.Resources;

import net.puppygames.applet.screens.TitleScreen;

/**
 * Starts the game and runs the frame loop. Typed commands, one a line: click ID; pad N press B;
 * pad N release B; pad N move X Y; pad N aim X Y; wait T.
 */
public class Launcher {

	/** Frames a second */
	private static final int FPS = 60;

	/** The two stand-in gamepads */
	static final Pad[] PADS = {new Pad(0), new Pad(1)};

	/** Typed lines not yet run */
	private static final Queue<String> INPUT = new ConcurrentLinkedQueue<String>();

	/** Frames left before the next typed line is read */
	private static int waitFrames;

	/** Standard input has ended */
	private static volatile boolean inputEnded;

	private Launcher() {
	}

	/**
	 * Start, then run frames at 60 a second until the game exits, reading standard input in a daemon
	 * thread. Once standard input has ended and its last command has run, the game exits, as when its
	 * window is closed.
	 */
	public static void main(String[] args) {
		start();
		Thread reader = new Thread(() -> {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
				for (String line; (line = in.readLine()) != null;) {
					input(line);
				}
				inputEnded = true;
			} catch (IOException e) {
				e.printStackTrace(System.err);
			}
		}, "stdin");
		reader.setDaemon(true);
		reader.start();
		long next = System.nanoTime();
		while (frame()) {
			if (inputEnded && waitFrames == 0 && INPUT.isEmpty()) {
				Game.exit();
			}
			next += 1000000000L / FPS;
			long sleep = next - System.nanoTime();
			if (sleep > 0) {
				try {
					Thread.sleep(sleep / 1000000L, (int) (sleep % 1000000L));
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		System.exit(0);
	}

	/**
	 * Load resources.xml from the classpath (once a run), create the game afresh and its Res, and open
	 * the title screen. No frames are run.
	 */
	public static void start() {
		if (Game.game == null) {
			try (InputStream in = Launcher.class.getResourceAsStream("/resources.xml")) {
				Resources.load(in);
			} catch (Exception e) {
				throw new RuntimeException("Failed to load resources.xml", e);
			}
		}
		Screen.reset();
		MiniGame.reset();
		INPUT.clear();
		waitFrames = 0;
		for (Pad pad : PADS) {
			pad.reset();
		}
		Game.game.destroy();
		Game.game.create();
		Res.instance.create();
		TitleScreen.show();
	}

	/**
	 * Queue one typed command.
	 */
	public static void input(String line) {
		INPUT.add(line);
	}

	/**
	 * Run one frame: the queued commands (up to a wait), then the ticks, updates and renders of the open
	 * screens.
	 * @return false once the game has exited
	 */
	public static boolean frame() {
		for (String line; waitFrames == 0 && !Game.exited && (line = INPUT.poll()) != null;) {
			command(line.trim());
		}
		MiniGame.finishEndGame();
		if (Game.exited) {
			return false;
		}
		Screen.frame();
		MiniGame.finishEndGame();
		if (waitFrames > 0) {
			waitFrames--;
		}
		return !Game.exited;
	}

	/**
	 * Run one typed command; anything else is reported on System.err.
	 */
	private static void command(String line) {
		String[] w = line.split("\\s+");
		if (line.isEmpty()) {
			return;
		}
		if (w[0].equals("click") && w.length == 2) {
			Screen screen = Screen.findClickable(w[1]);
			if (screen == null) {
				System.err.println("Nothing to click: " + w[1]);
			} else {
				screen.onClicked(w[1]);
			}
			return;
		}
		try {
			if (w[0].equals("wait") && w.length == 2) {
				waitFrames = Integer.parseInt(w[1]);
				return;
			}
			if (w[0].equals("pad") && w.length >= 4) {
				Pad pad = PADS[Integer.parseInt(w[1])];
				if (w[2].equals("press") && w.length == 4) {
					pad.buttons[Integer.parseInt(w[3])] = true;
					return;
				} else if (w[2].equals("release") && w.length == 4) {
					pad.buttons[Integer.parseInt(w[3])] = false;
					return;
				} else if (w[2].equals("move") && w.length == 5) {
					pad.axes[0] = Float.parseFloat(w[3]);
					pad.axes[1] = Float.parseFloat(w[4]);
					return;
				} else if (w[2].equals("aim") && w.length == 5) {
					pad.axes[2] = Float.parseFloat(w[3]);
					pad.axes[3] = Float.parseFloat(w[4]);
					return;
				}
			}
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			// reported below
		}
		System.err.println("Unknown command: " + line);
	}

	/**
	 * A stand-in gamepad: 12 buttons; axes 0, 1 = left stick x, y; axes 2, 3 = right stick x, y.
	 */
	static final class Pad implements Controller {

		private final int index;
		final boolean[] buttons = new boolean[12];
		final float[] axes = new float[4];

		Pad(int index) {
			this.index = index;
		}

		void reset() {
			Arrays.fill(buttons, false);
			Arrays.fill(axes, 0.0f);
		}

		@Override
		public String getName() {
			return "Pad " + index;
		}

		@Override
		public int getIndex() {
			return index;
		}

		@Override
		public int getButtonCount() {
			return buttons.length;
		}

		@Override
		public String getButtonName(int button) {
			return "Button " + button;
		}

		@Override
		public boolean isButtonPressed(int button) {
			return buttons[button];
		}

		/**
		 * Unlike LWJGL's Controller.poll, which reads fresh state from the device, this does
		 * nothing: the buttons and axes change only through typed pad commands.
		 */
		@Override
		public void poll() {
		}

		@Override
		public float getPovX() {
			return 0.0f;
		}

		@Override
		public float getPovY() {
			return 0.0f;
		}

		@Override
		public float getDeadZone(int axis) {
			return 0.0f;
		}

		@Override
		public void setDeadZone(int axis, float zone) {
		}

		@Override
		public int getAxisCount() {
			return axes.length;
		}

		@Override
		public String getAxisName(int axis) {
			return "Axis " + axis;
		}

		@Override
		public float getAxisValue(int axis) {
			return axes[axis];
		}

		@Override
		public float getXAxisValue() {
			return axes[0];
		}

		@Override
		public float getXAxisDeadZone() {
			return 0.0f;
		}

		@Override
		public void setXAxisDeadZone(float zone) {
		}

		@Override
		public float getYAxisValue() {
			return axes[1];
		}

		@Override
		public float getYAxisDeadZone() {
			return 0.0f;
		}

		@Override
		public void setYAxisDeadZone(float zone) {
		}

		@Override
		public float getZAxisValue() {
			return 0.0f;
		}

		@Override
		public float getZAxisDeadZone() {
			return 0.0f;
		}

		@Override
		public void setZAxisDeadZone(float zone) {
		}

		@Override
		public float getRXAxisValue() {
			return axes[2];
		}

		@Override
		public float getRXAxisDeadZone() {
			return 0.0f;
		}

		@Override
		public void setRXAxisDeadZone(float zone) {
		}

		@Override
		public float getRYAxisValue() {
			return axes[3];
		}

		@Override
		public float getRYAxisDeadZone() {
			return 0.0f;
		}

		@Override
		public void setRYAxisDeadZone(float zone) {
		}

		@Override
		public float getRZAxisValue() {
			return 0.0f;
		}

		@Override
		public float getRZAxisDeadZone() {
			return 0.0f;
		}

		@Override
		public void setRZAxisDeadZone(float zone) {
		}

		@Override
		public int getRumblerCount() {
			return 0;
		}

		@Override
		public String getRumblerName(int rumbler) {
			return null;
		}

		@Override
		public void setRumblerStrength(int rumbler, float strength) {
		}
	}
}
