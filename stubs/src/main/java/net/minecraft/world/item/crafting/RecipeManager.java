// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeManager: answers from the
// data/<namespace>/recipe/<path>.json files on the classpath.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public class RecipeManager {
    public Optional<RecipeHolder<?>> byKey(ResourceKey<Recipe<?>> key) {
        String path = "data/" + key.identifier().getNamespace() + "/recipe/" + key.identifier().getPath() + ".json";
        // Reads the file anew on each call, keeping only "type"; Minecraft's looks up recipes
        // loaded from data packs.
        try (InputStream stream = RecipeManager.class.getClassLoader().getResourceAsStream(path)) {
            if (stream == null) {
                return Optional.empty();
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            String type = json.get("type").getAsString();
            return Optional.of(new RecipeHolder<>(key, (Recipe<Object>) () -> type));
        } catch (IOException | RuntimeException exception) {
            return Optional.empty();
        }
    }
}
