// Stand-in of Minecraft's Entity: placed on one axis, alive until removed.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
	private final UUID uuid = UUID.randomUUID();
	public double x;
	public boolean removed;

	public UUID method_5667() {
		return uuid;
	}

	public boolean method_5805() {
		return !removed;
	}

	public boolean method_31481() {
		return removed;
	}

	public double method_5858(class_1297 other) {
		return (x - other.x) * (x - other.x);
	}
}
