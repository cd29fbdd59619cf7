// Stand-in of Minecraft's KeyBinding (the newer form, with a category object): counts the presses of its key.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
	private static final List<class_304> bindings = new ArrayList<>();

	private final int keyCode;
	private int presses;

	/**
	 * Unlike Minecraft, keeps only the key code.
	 */
	public class_304(String translationKey, class_3675.class_307 type, int keyCode, Category category) {
		this.keyCode = keyCode;
		bindings.add(this);
	}

	public static void press(int keyCode) {
		bindings.stream().filter(binding -> binding.keyCode == keyCode).forEach(binding -> binding.presses++);
	}

	public boolean method_1436() {
		if (presses == 0) {
			return false;
		}
		presses--;
		return true;
	}

	public record Category(class_2960 id) {
	}
}
