/*
 * Lets the player pick a world to start from among the checkpoints reached so far. When opened, it
 * labels four checkpoint buttons with boss names, enables those the saved progress allows and, for
 * worlds 1 to 3, fills each row from a checkpoint node in the roaming preferences: score, cash,
 * shields, smart bombs and appearances for the player, scanner, pets and light. A click on a world
 * button settles controller ownership, reads the world number from the button id and initialises
 * the game state with it. One static instance, set while the screen is registered, backs the
 * static show method.
 */
package lorlenex;

import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.sprites.Appearance;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import net.puppygames.applet.Area;
import net.puppygames.applet.Game;
import net.puppygames.applet.MiniGame;
import net.puppygames.applet.Screen;

/**
 * Select world screen
 */
public class SelectWorldScreen extends Screen {

  private static final long serialVersionUID = 1L;

  private static final String ID_CANCEL = "cancel";

  private static SelectWorldScreen instance;

  /**
   * Constructor for SelectWorldScreen.
   * 
   * @param name
   */
  public SelectWorldScreen(String name) {
    super(name);
      setAutoCreated();
    }

  /*
   * (non-Javadoc)
   * @see net.puppygames.applet.Screen#doRegister()
   */
  protected void doRegister() {
    // show() reads this field, so it works only while the screen is registered.
    instance = this;
  }

  /*
   * (non-Javadoc)
   * @see net.puppygames.applet.Screen#doDeregister()
   */
  protected void doDeregister() {
    instance = null;
  }

  /**
   * Display the screen
   */
  public static void show() {
    instance.open();
  }

  protected void onOpen() {
    int maxWorld = LorlenexGameState.getMaxCheckpointWorld();
    int maxCheckpoint = LorlenexGameState.getMaxCheckpoint();

    // Number of enabled checkpoints, capped by both limits; with maxWorld 1 and maxCheckpoint 4, n
    // is 2, so worlds 0 and 1 are enabled.
    int n = Math.min(maxCheckpoint, maxWorld+1);

    // All four labels are set every time, including those for worlds that stay disabled.
    for (int i=0; i<4; i++) {
      getArea("world."+i+".checkpoint").setText(GameScreen.BOSS_NAMES[i]);
    }

    for (int i=0; i<n; i++) {
      setEnabled("world."+i+".checkpoint", true);
      // World 0 is enabled but never gets a stats row.
      if (i > 0 && i < 4) { // cannot access 0 via custom menu
        // Checkpoint node names are i*10+1: world 1 reads "11", world 2 reads "21" and world 3
        // reads "31".
        String node = String.valueOf(i*10+1);

        try {
          // Checked first because Preferences.node creates a missing node; without a saved
          // checkpoint the row keeps its current text and appearances.
          if (Game.getRoamingPreferences().nodeExists(node)) {
            final Preferences checkpointNode = Game.getRoamingPreferences().node(node);
            getArea("world."+i+".score").setText(String.valueOf(checkpointNode.getInt("score", 0)));
            getArea("world."+i+".cash").setText("$" + String.valueOf(checkpointNode.getInt("money", 0)));
            getArea("world."+i+".shields").setText(String.valueOf(checkpointNode.getInt("shields", 0)));
            getArea("world."+i+".smarts").setText(String.valueOf(checkpointNode.getInt("smartBombs", 0)));
            getArea("world."+i+".player").setMouseOffAppearance((Appearance) Resources.get("checkpoint.player."+checkpointNode.getInt("power", 0)+".off.anim"));
            getArea("world."+i+".player").setMouseOnAppearance((Appearance) Resources.get("checkpoint.player."+checkpointNode.getInt("power", 0)+".on.anim"));
            getArea("world."+i+".player.eyes").setMouseOffAppearance((Appearance) Resources.get("shop.player."+checkpointNode.getInt("power", 0)+".eyes.animation"));
            getArea("world."+i+".player.glow").setMouseOffAppearance((Appearance) Resources.get("shop.player."+checkpointNode.getInt("power", 0)+".glow.animation"));

            getArea("world."+i+".scanner").setMouseOffAppearance((Appearance) Resources.get("checkpoint.scanner."+checkpointNode.getInt("petRange", 0)+".off.anim"));
            getArea("world."+i+".scanner").setMouseOnAppearance((Appearance) Resources.get("checkpoint.scanner."+checkpointNode.getInt("petRange", 0)+".on.anim"));
              // A petRange of 0 sets no scanner glow, and only petRange 4 uses the synch animation
              // on mouse-over.
              if (checkpointNode.getInt("petRange", 0) > 0) {
            getArea("world."+i+".scanner.glow").setMouseOffAppearance((Appearance) Resources.get("checkpoint.scanner."+checkpointNode.getInt("petRange", 0)+".glow.animation"));
                if (checkpointNode.getInt("petRange", 0) == 4) {
            getArea("world."+i+".scanner.glow").setMouseOnAppearance((Appearance) Resources.get("checkpoint.scanner.4.glow.synch.animation")); }
                else {
            getArea("world."+i+".scanner.glow").setMouseOnAppearance((Appearance) Resources.get("checkpoint.scanner."+checkpointNode.getInt("petRange", 0)+".glow.animation")); }
              }

            // Stored counts become zero-based resource indices: a count of 0 gives -1, which hides
            // that pet group, and a count of 2 picks the ".1." animations.
            int sPets = checkpointNode.getInt("shootyPets", 0) - 1;
            int lPets = checkpointNode.getInt("laserPets", 0) - 1;
            int rPets = checkpointNode.getInt("rocketPets", 0) - 1;

              if (sPets > -1) {
            getArea("world."+i+".pet.0").setMouseOffAppearance((Appearance) Resources.get("checkpoint.pet.0."+sPets+".off.anim"));
            getArea("world."+i+".pet.0").setMouseOnAppearance((Appearance) Resources.get("checkpoint.pet.0."+sPets+".on.anim"));
            getArea("world."+i+".pet.0.glow").setMouseOffAppearance((Appearance) Resources.get("shop.pet.0."+sPets+".glow.animation"));
                }
                else {
            setGroupVisible("world."+i+".pet.0", false);
                }

              if (lPets > -1) {
            getArea("world."+i+".pet.1").setMouseOffAppearance((Appearance) Resources.get("checkpoint.pet.1."+lPets+".off.anim"));
            getArea("world."+i+".pet.1").setMouseOnAppearance((Appearance) Resources.get("checkpoint.pet.1."+lPets+".on.anim"));
            getArea("world."+i+".pet.1.glow").setMouseOffAppearance((Appearance) Resources.get("shop.pet.1."+lPets+".glow.animation"));
                }
                else {
            setGroupVisible("world."+i+".pet.1", false);
                }

              if (rPets > -1) {
            getArea("world."+i+".pet.2").setMouseOffAppearance((Appearance) Resources.get("checkpoint.pet.2."+rPets+".off.anim"));
            getArea("world."+i+".pet.2").setMouseOnAppearance((Appearance) Resources.get("checkpoint.pet.2."+rPets+".on.anim"));
            getArea("world."+i+".pet.2.glow").setMouseOffAppearance((Appearance) Resources.get("shop.pet.2."+rPets+".glow.animation"));
                }
                else {
            setGroupVisible("world."+i+".pet.2", false);
                }

            // Counts how many of the three pet kinds are owned, 0 to 3; owning shooty and rocket
            // pets gives 2.
            int maxPet = (sPets > -1 ? 1:0) + (lPets > -1 ? 1:0) + (rPets > -1 ? 1:0);
            getArea("world."+i+".player.light").setMouseOffAppearance((Appearance) Resources.get("checkpoint.player.light."+maxPet+".off.anim"));
            getArea("world."+i+".player.light").setMouseOnAppearance((Appearance) Resources.get("checkpoint.player.light."+maxPet+".on.anim"));
          }
        } catch (BackingStoreException e) {
          // A preferences failure skips the rest of this row only; the loop carries on with the
          // next world.
          e.printStackTrace(System.err);
        }
      }
    }
    // Disables the buttons past the reachable world; with maxWorld 1 and maxCheckpoint 4 this
    // turns off worlds 2 and 3, and it does nothing when maxCheckpoint is no more than maxWorld+1.
    for (int i=maxWorld+1; i<maxCheckpoint; i++) {
      setEnabled("world."+i+".checkpoint", false);
    }
    }

  /*
   *           (non-Javadoc)
   * @see net.puppygames.applet.Screen#onClicked(java.lang.String)
   */
  protected void onClicked(String id) {
    if (ID_CANCEL.equals(id)) {
      MiniGame.showTitleScreen();
      }

    if (id.startsWith("world.")) {
      Area button = getArea(id);
      // A controller click passes that controller and 1 to Game.grabController; any other click
      // drops every controller.
      if (button.wasClickedByController())
        Game.grabController(button.getClickedByController(), 1);
      else
        Game.dropAllControllers();

      int world;
      // Index 6 holds the first digit after "world."; when index 7 is '.', as in
      // "world.2.checkpoint", the single-digit branch gives world 2.
      if (id.length() > 7 && id.charAt(7) != '.') {
        world = Character.getNumericValue((id.charAt(6)+id.charAt(7)));
      }
      else {
        world = Character.getNumericValue(id.charAt(6));
      }
      System.out.println("Start world "+world);
      Lorlenex.getGameState().init(world);
    }
  }

}
