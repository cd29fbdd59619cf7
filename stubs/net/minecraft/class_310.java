// Stand-in of Minecraft's MinecraftClient: one local player, a world, the HUDs and a typed-command loop.
package net.minecraft;

import java.io.BufferedReader;
import java.io.IOException;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class class_310 {
	private static class_310 instance;

	public class_437 field_1755;
	public class_746 field_1724 = new class_746();
	public class_638 field_1687 = new class_638();
	public class_329 field_1705 = new class_329();
	public class_239 field_1765;
	private final class_338 chatHud = new class_338();

	public class_310() {
		instance = this;
		field_1687.players.put("me", field_1724);
	}

	public static class_310 method_1551() {
		return instance;
	}

	/**
	 * Unlike Minecraft's attack method, this only checks the target, and nothing is hit.
	 */
	private boolean method_1536() {
		return field_1765 instanceof class_3966;
	}

	public void run(BufferedReader commands) throws IOException {
		for (String line; (line = commands.readLine()) != null; ) {
			String[] words = line.split(" ");
			class_1657 player = words.length > 1 ? field_1687.players.get(words[1]) : null;
			switch (words[0]) {
				case "key" -> class_304.press(words[1].toUpperCase().charAt(0));
				case "join" -> field_1687.players.put(words[1], new class_1657());
				case "move" -> player.x = Double.parseDouble(words[2]);
				case "attack" -> {
					field_1765 = new class_3966(player);
					method_1536();
				}
				case "kill" -> player.removed = true;
				case "chat" -> field_1755 = field_1755 == null ? new class_408() : null;
				default -> System.out.println("Unknown command: " + line);
			}
			// Each command counts as one tick here, not a fixed twenty a second.
			ClientTickEvents.END_CLIENT_TICK.listeners.forEach(listener -> listener.onEndTick(this));
			chatHud.render();
		}
	}
}
