package lorlenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.util.Util;

import lorlenex.features.FruitFeature;
import lorlenex.features.PetFeature;

/**
 * The rules the menu, save and world jobs rest on: resources.xml loading and the name-to-field rule,
 * Util.random's bounds, and the checkpoint keys.
 */
class RulesTest {

	@Test
	void resourcesLoadInDocumentOrderWithTheirFieldsAndNestedElements() {
		Play.start();
		assertEquals("shooty.pet", PetFeature.getPet(0).getName());
		assertEquals("laser.pet", PetFeature.getPet(1).getName());
		assertEquals("rocket.pet", PetFeature.getPet(2).getName());
		assertEquals("fruit.4", FruitFeature.getFruit(4).getName());
		Play.type("click play");
		Play.frames(1);
		assertEquals(40, GameScreen.getInstance().progressDisplay.getTotalBars());
	}

	@Test
	void aNameFieldFillsTheTransientFieldItIsTheLongestPrefixOf() throws ReflectiveOperationException {
		Play.start();
		assertNotNull(Res.getMineImage(0));
		assertSame(Resources.get("gidrah.0.mine.animation"), Res.getMineImage(0));
		assertSame(Resources.get("mine.0.hard.explosion.emitter"), Res.getMineExplosion(0));
		assertSame(Resources.get("turboReady.buffer"), Res.getTurboReadySound());
		Object rocketPet = PetFeature.getPet(2);
		Field bombFeature = rocketPet.getClass().getDeclaredField("bombFeature");
		bombFeature.setAccessible(true);
		assertSame(Resources.get("player.bomb"), bombFeature.get(rocketPet));
	}

	@Test
	void randomBoundsAreInclusiveEitherWayRound() {
		Set<Integer> seen = new HashSet<Integer>(), seenSwapped = new HashSet<Integer>();
		for (int i = 0; i < 2000; i++) {
			seen.add(Util.random(-3, 3));
			seenSwapped.add(Util.random(3, -3));
		}
		Set<Integer> all = Set.of(-3, -2, -1, 0, 1, 2, 3);
		assertEquals(all, seen);
		assertEquals(all, seenSwapped);
		assertEquals(5, Util.random(5, 5));
	}

	@Test
	void whatACheckpointWritesComesBackInTheWorldAfterIt() throws ReflectiveOperationException {
		Play.start();
		Play.type("click play");
		Play.frames(70);
		LorlenexGameState state = Play.state();
		state.setLevel(40);
		state.addMoney(4321);
		state.addScore(98765);
		state.setShields(7);
		state.addSmartBombs(2);
		state.addPower(3);
		state.addShootyPet();
		state.addPetRange();
		state.checkShootyPetUnlock();
		state.checkRocketPetUnlock();
		Method maybeCheckpoint = LorlenexGameState.class.getDeclaredMethod("maybeCheckpoint");
		maybeCheckpoint.setAccessible(true);
		maybeCheckpoint.invoke(state);
		Play.frames(1);
		assertTrue(Play.printed("label: CHECKPOINT REACHED"), Play.printed());
		Map<String, Object> saved = checkpointFields(state);

		Play.restart();
		Play.type("click play", "click world.4.checkpoint");
		Play.frames(1);
		assertEquals(41, Play.state().getLevel());
		assertEquals(saved, checkpointFields(Play.state()));
		assertEquals(4321, Play.state().getMoney());
		assertEquals(1, Play.state().getShootyPets());
	}

	/** The values of the fields marked @Checkpoint */
	private static Map<String, Object> checkpointFields(LorlenexGameState state) throws IllegalAccessException {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (Field f : LorlenexGameState.class.getDeclaredFields()) {
			if (f.getAnnotation(Checkpoint.class) != null) {
				f.setAccessible(true);
				values.put(f.getName(), f.get(state));
			}
		}
		return values;
	}
}
