// Stand-in of Minecraft's ChatHud: rendering prints whether the chat is drawn.
package net.minecraft;

public class class_338 {
	private boolean method_23677() {
		return false;
	}

	public void render() {
		System.out.println(method_23677() ? "[chat hidden]" : "[chat]");
	}
}
