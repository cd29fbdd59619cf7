// Stand-in of Minecraft's MutableText: a translatable text shown in English from the mod's language file.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;

public class class_5250 implements class_2561 {
	private final String key;

	public class_5250(String key) {
		this.key = key;
	}

	/**
	 * Formatting is ignored here; Minecraft applies it.
	 */
	public class_5250 method_27692(class_124 formatting) {
		return this;
	}

	@Override
	public String toString() {
		InputStream lang = getClass().getResourceAsStream("/assets/" + key.split("\\.")[1] + "/lang/en_us.json");
		JsonElement text = lang == null ? null : JsonParser.parseReader(new InputStreamReader(lang)).getAsJsonObject().get(key);
		return text == null ? key : text.getAsString();
	}
}
