/*
 * Keeps three persisted on/off settings plus the UUID of at most one recorded opponent, and
 * decides from them whether chat should be hidden. Client init registers two key bindings, hooks
 * an end-of-tick handler and loads the settings from a JSON file. Every setter and key-driven
 * toggle writes that file back. The mixins report targets through markAttackedEntity and query
 * shouldHideChat, while the tick handler drops the UUID once it no longer resolves to a player
 * passing the method_5805 and method_31481 checks.
 */
package net.pelbefen;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_408;

import org.lwjgl.glfw.GLFW;

public final class PelbeFen implements ClientModInitializer {
	public static final String MOD_ID = "chat-hider";

	private static final String LOG_NAME = "Chat Hider";
	private static final Gson GSON = new Gson();
	private static final String KEY_CATEGORY = "category." + MOD_ID + ".main";
	/**
	 * Equals 100.0; isCombatOpponentActive compares method_5858's result against it directly, with
	 * no square root taken.
	 */
	private static final double COMBAT_FOCUS_RANGE_SQUARED = 10.0D * 10.0D;

	private static class_304 quickToggleBind;
	private static class_304 combatFocusToggleBind;

	/**
	 * These defaults stay in effect when the config file is missing or unreadable, or when a key
	 * lacks a boolean value.
	 */
	private static boolean combatFocusHide = true;
	private static boolean quickChatToggle = false;
	private static boolean statusMessages = true;
	/**
	 * Null means no opponent; each new mark overwrites it, so only the latest target is held.
	 */
	private static UUID combatOpponentUuid;

	@Override
	public void onInitializeClient() {
		quickToggleBind = KeyBindingHelper.registerKeyBinding(
				createKeyBinding("key." + MOD_ID + ".quick_toggle", GLFW.GLFW_KEY_H));
		combatFocusToggleBind = KeyBindingHelper.registerKeyBinding(
				createKeyBinding("key." + MOD_ID + ".combat_focus_toggle", GLFW.GLFW_KEY_J));

		ClientTickEvents.END_CLIENT_TICK.register(this::onEndTick);
		// Runs after registration, so a failed load only logs and leaves the defaults in place.
		loadConfig();
	}

	public static boolean isCombatFocusHideEnabled() {
		return combatFocusHide;
	}

	public static void setCombatFocusHide(boolean value) {
		combatFocusHide = value;
		if (!combatFocusHide) {
			// Clearing here makes re-enabling start with no opponent rather than reviving a stale
			// UUID that validateCombatState would keep while it still resolves.
			clearCombatState();
		}
		saveConfig();
	}

	public static boolean isQuickChatToggleEnabled() {
		return quickChatToggle;
	}

	public static void setQuickChatToggle(boolean value) {
		quickChatToggle = value;
		saveConfig();
	}

	public static boolean shouldShowStatusMessages() {
		return statusMessages;
	}

	public static void setStatusMessages(boolean value) {
		statusMessages = value;
		saveConfig();
	}

	public static boolean shouldHideChat() {
		class_310 currentClient = class_310.method_1551();
		// A null client, or a class_408 in field_1755, always yields false, whatever the settings.
		if (currentClient == null || currentClient.field_1755 instanceof class_408) {
			return false;
		}

		// Either condition alone suffices: with quickChatToggle true chat hides even with no
		// opponent.
		return quickChatToggle || isCombatOpponentActive(currentClient);
	}

	public static void markAttackedEntity(class_1297 entity) {
		if (!combatFocusHide || !(entity instanceof class_1657 player)) {
			return;
		}

		class_310 currentClient = class_310.method_1551();
		// Ignores marks made with no field_1724, and marks on field_1724 itself, compared by
		// reference.
		if (currentClient.field_1724 == null || player == currentClient.field_1724) {
			return;
		}

		combatOpponentUuid = player.method_5667();
	}

	public static void clearCombatState() {
		combatOpponentUuid = null;
	}

	public static void saveConfig() {
		JsonObject config = new JsonObject();
		config.addProperty("combatFocusHide", combatFocusHide);
		config.addProperty("quickChatToggle", quickChatToggle);
		config.addProperty("statusMessages", statusMessages);

		try {
			// Overwrites the whole file in the platform default charset; a failure is only logged,
			// so the new values stay in memory but unsaved.
			Files.write(getConfigPath(), GSON.toJson(config).getBytes());
		} catch (IOException exception) {
			logException(exception, "Failed to save Chat Hider config");
		}
	}

	public static void logException(Exception exception, String message) {
		System.err.printf("[%s] %s (%s: %s)%n",
				LOG_NAME,
				message,
				exception.getClass().getSimpleName(),
				exception.getLocalizedMessage());
	}

	private void onEndTick(class_310 tickClient) {
		// Drains every queued press, so two presses within one tick toggle twice and end
		// unchanged, saving and showing an overlay each time.
		while (quickToggleBind.method_1436()) {
			quickChatToggle = !quickChatToggle;
			saveConfig();
			showQuickToggleOverlay(tickClient);
		}

		while (combatFocusToggleBind.method_1436()) {
			setCombatFocusHide(!combatFocusHide);
			showCombatFocusOverlay(tickClient);
		}

		// Runs every tick regardless of key presses, so a vanished opponent is forgotten even if
		// shouldHideChat is never called.
		validateCombatState(tickClient);
	}

	private static boolean isCombatOpponentActive(class_310 currentClient) {
		if (!combatFocusHide || combatOpponentUuid == null || currentClient.field_1687 == null) {
			return false;
		}

		// A failed lookup clears the state as a side effect, so a query can end tracking before
		// the next tick's validation does.
		class_1657 opponent = currentClient.field_1687.method_18470(combatOpponentUuid);
		if (opponent == null || !opponent.method_5805() || opponent.method_31481()) {
			clearCombatState();
			return false;
		}

		// Example: a squared distance of 64.0 is within 100.0 and hides chat; 144.0 does not, but
		// the UUID is kept, so moving back in range hides chat again.
		return currentClient.field_1724 != null
				&& currentClient.field_1724.method_5858(opponent) <= COMBAT_FOCUS_RANGE_SQUARED;
	}

	private static void validateCombatState(class_310 currentClient) {
		// A null field_1687 also discards the opponent, so it must be marked again afterwards.
		if (combatOpponentUuid == null || currentClient.field_1687 == null) {
			clearCombatState();
			return;
		}

		class_1657 opponent = currentClient.field_1687.method_18470(combatOpponentUuid);
		if (opponent == null || !opponent.method_5805() || opponent.method_31481()) {
			clearCombatState();
		}
	}

	private static void showQuickToggleOverlay(class_310 tickClient) {
		if (!statusMessages || tickClient.field_1705 == null) {
			return;
		}

		// Key suffix and formatting both follow the already-flipped quickChatToggle value.
		tickClient.field_1705.method_1758(
				class_2561.method_43471(
						quickChatToggle ? "overlay." + MOD_ID + ".quick_on" : "overlay." + MOD_ID + ".quick_off")
						.method_27692(quickChatToggle ? class_124.field_1054 : class_124.field_1080),
				false);
	}

	private static void showCombatFocusOverlay(class_310 tickClient) {
		if (!statusMessages || tickClient.field_1705 == null) {
			return;
		}

		tickClient.field_1705.method_1758(
				class_2561.method_43471(combatFocusHide
						? "overlay." + MOD_ID + ".combat_focus_on"
						: "overlay." + MOD_ID + ".combat_focus_off")
						.method_27692(combatFocusHide ? class_124.field_1060 : class_124.field_1080),
				false);
	}

	private void loadConfig() {
		try {
			// A missing file throws IOException and is only logged, as on the first run before any
			// save; an empty file makes fromJson return null, so config.get raises the caught
			// NullPointerException.
			JsonObject config = GSON.fromJson(Files.readString(getConfigPath()), JsonObject.class);
			// Each key is applied on its own, so one bad or absent entry leaves only that field
			// unchanged.
			asBoolean(config.get("combatFocusHide"), value -> combatFocusHide = value);
			asBoolean(config.get("quickChatToggle"), value -> quickChatToggle = value);
			asBoolean(config.get("statusMessages"), value -> statusMessages = value);
		} catch (IOException | JsonSyntaxException | NullPointerException exception) {
			logException(exception, "Failed to load Chat Hider config");
		}
	}

	private static class_304 createKeyBinding(String translationKey, int keyCode) {
		// Newer versions take a category object as the fourth constructor argument
		for (Constructor<?> constructor : class_304.class.getConstructors()) {
			// Only constructors shaped (String, class_3675.class_307, int, non-String) are tried;
			// a reflective failure moves on to the next candidate.
			Class<?>[] parameters = constructor.getParameterTypes();

			if (parameters.length != 4
					|| parameters[0] != String.class
					|| parameters[1] != class_3675.class_307.class
					|| parameters[2] != int.class
					|| parameters[3] == String.class) {
				continue;
			}

			try {
				Object category = createKeyBindingCategory(parameters[3]);
				return (class_304) constructor.newInstance(translationKey, class_3675.class_307.field_1668, keyCode,
						category);
			} catch (ReflectiveOperationException ignored) {
			}
		}

		// Older versions take the category as a plain string
		try {
			Constructor<class_304> constructor = class_304.class.getConstructor(
					String.class,
					class_3675.class_307.class,
					int.class,
					String.class);

			return constructor.newInstance(
					translationKey,
					class_3675.class_307.field_1668,
					keyCode,
					KEY_CATEGORY);
		} catch (ReflectiveOperationException oldCategoryMissing) {
			// Propagates out of onInitializeClient before the tick hook is registered.
			throw new IllegalStateException("Unable to create key binding for this Minecraft version",
					oldCategoryMissing);
		}
	}

	private static Object createKeyBindingCategory(Class<?> categoryClass) throws ReflectiveOperationException {
		try {
			Constructor<?> constructor = categoryClass.getConstructor(class_2960.class);
			return constructor.newInstance(class_2960.method_60655(MOD_ID, "main"));
		} catch (NoSuchMethodException constructorMissing) {
			// Fall back to a static factory taking an identifier
			for (Method method : categoryClass.getMethods()) {
				Class<?>[] parameters = method.getParameterTypes();

				// The first public method returning the category type and taking one class_2960 is
				// used; invoking with a null target only suits a static method. With no match, the
				// original NoSuchMethodException is rethrown.
				if (method.getReturnType() == categoryClass
						&& parameters.length == 1
						&& parameters[0] == class_2960.class) {
					return method.invoke(null, class_2960.method_60655(MOD_ID, "main"));
				}
			}

			throw constructorMissing;
		}
	}

	private void asBoolean(JsonElement element, BooleanConsumer onSuccess) {
		// Only JSON booleans count: a string "true" or the number 1 is ignored and the field keeps
		// its value.
		if (element == null || !element.isJsonPrimitive() || !((JsonPrimitive) element).isBoolean()) {
			return;
		}

		onSuccess.accept(element.getAsBoolean());
	}

	private static Path getConfigPath() {
		return FabricLoader.getInstance().getConfigDir().resolve(MOD_ID + ".json");
	}

	@FunctionalInterface
	private interface BooleanConsumer {
		void accept(boolean value);
	}
}
