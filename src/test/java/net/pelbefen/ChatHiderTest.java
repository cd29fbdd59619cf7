/*
 * Runs the mod end to end: it writes a config, starts the game through the launcher, feeds typed
 * commands to the client loop and compares the captured output. Each command prints one chat line
 * after any overlay line. The mod's state is static, so reset runs before each test.
 */
package net.pelbefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.impl.launch.knot.KnotClient;
import net.minecraft.class_310;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ChatHiderTest {
	private static final Path CONFIG = Path.of("config", "chat-hider.json");
	private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private static boolean loadedCombatFocusHide;
	private static boolean loadedStatusMessages;

	@BeforeAll
	static void launch() throws Exception {
		Files.createDirectories(CONFIG.getParent());
		// statusMessages holds a string, not a boolean, so the load should keep its default of
		// true while combatFocusHide becomes false.
		Files.writeString(CONFIG, "{\"combatFocusHide\":false,\"statusMessages\":\"no\"}");
		KnotClient.launch();
		loadedCombatFocusHide = PelbeFen.isCombatFocusHideEnabled();
		loadedStatusMessages = PelbeFen.shouldShowStatusMessages();
		System.setOut(new PrintStream(out));
	}

	@BeforeEach
	void reset() {
		// Tests change and save these static flags, so each test starts from the same defaults.
		PelbeFen.setCombatFocusHide(true);
		PelbeFen.clearCombatState();
		PelbeFen.setQuickChatToggle(false);
		PelbeFen.setStatusMessages(true);
	}

	private static String run(String... commands) throws Exception {
		out.reset();
		class_310.method_1551().run(new BufferedReader(new StringReader(String.join("\n", commands))));
		return out.toString();
	}

	@Test
	void startReadsOnlyTheBooleansOfTheConfig() {
		assertFalse(loadedCombatFocusHide);
		assertTrue(loadedStatusMessages);
	}

	@Test
	void quickToggleHidesTheChatAndSaves() throws Exception {
		assertEquals("[overlay] Chat hidden\n[chat hidden]\n", run("key h"));
		assertTrue(Files.readString(CONFIG).contains("\"quickChatToggle\":true"));
		assertEquals("[overlay] Chat shown\n[chat]\n", run("key h"));
		PelbeFen.setStatusMessages(false);
		assertEquals("[chat hidden]\n", run("key h"));
	}

	@Test
	void combatFocusHidesTheChatNearALivingOpponentUnlessTheChatIsOpen() throws Exception {
		// The chat stays shown after attacking yourself or a join. It hides after hitting Alex at
		// distance 0, shows at 11 apart, hides again at 10, shows while the chat screen is open
		// and hides when it closes. Once Alex is dead it stays shown, even 1 apart.
		assertEquals("[chat]\n[chat]\n[chat hidden]\n[chat]\n[chat hidden]\n[chat]\n[chat hidden]\n[chat]\n[chat]\n",
				run("attack me", "join Alex", "attack Alex", "move Alex 11", "move Alex 10", "chat", "chat", "kill Alex",
						"move Alex 1"));
	}

	@Test
	void combatFocusToggleTurnsHidingOffAndSaves() throws Exception {
		assertEquals("[overlay] Combat focus off\n[chat]\n[chat]\n[chat]\n", run("key j", "join Bo", "attack Bo"));
		assertTrue(Files.readString(CONFIG).contains("\"combatFocusHide\":false"));
	}
}
