// Stand-in of Minecraft's InGameHud: the overlay message is printed.
package net.minecraft;

public class class_329 {
	/**
	 * tinted is ignored.
	 */
	public void method_1758(class_2561 message, boolean tinted) {
		System.out.println("[overlay] " + message);
	}
}
