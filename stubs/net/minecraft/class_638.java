// Stand-in of Minecraft's ClientWorld: its players by name.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class class_638 {
	public final Map<String, class_1657> players = new HashMap<>();

	public class_1657 method_18470(UUID uuid) {
		return players.values().stream().filter(player -> player.method_5667().equals(uuid)).findFirst().orElse(null);
	}
}
