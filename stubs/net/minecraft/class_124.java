// Stand-in of Minecraft's Formatting.
package net.minecraft;

public enum class_124 {
	field_1054, field_1060, field_1080
}
