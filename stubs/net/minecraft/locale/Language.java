/** Stand-in for Minecraft's Language (not available here): en_us strings from every assets/<ns>/lang/en_us.json on the classpath, and the vanilla names of the stand-in's own blocks and items. */
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;

public final class Language {
    private static Language instance;

    private final Map<String, String> strings;

    private Language(Map<String, String> strings) {
        this.strings = strings;
    }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language(load());
        return instance;
    }

    /** The translation, or the key itself when there is none. */
    public String getOrDefault(String key) {
        return strings.getOrDefault(key, key);
    }

    private static Map<String, String> load() {
        Map<String, String> strings = new HashMap<>();
        ClassLoader loader = Language.class.getClassLoader();
        try {
            Set<String> namespaces = new TreeSet<>();
            for (URL root : Collections.list(loader.getResources("assets"))) namespaces.addAll(namespacesUnder(root));
            for (String ns : namespaces) {
                for (URL file : Collections.list(loader.getResources("assets/" + ns + "/lang/en_us.json"))) {
                    try (Reader in = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                        for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                            strings.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The host's own en_us is not on this classpath: the game's names for the vanilla blocks and items registered here.
        String[] vanilla = {"block.minecraft.air", "Air", "block.minecraft.stone", "Stone", "block.minecraft.grass_block", "Grass Block",
                "block.minecraft.oak_log", "Oak Log", "block.minecraft.sand", "Sand", "block.minecraft.water", "Water",
                "block.minecraft.poppy", "Poppy", "block.minecraft.iron_block", "Block of Iron", "block.minecraft.chest", "Chest",
                "block.minecraft.barrel", "Barrel", "block.minecraft.quartz_stairs", "Quartz Stairs",
                "block.minecraft.smooth_sandstone", "Smooth Sandstone", "block.minecraft.polished_blackstone", "Polished Blackstone",
                "item.minecraft.coal", "Coal", "item.minecraft.diamond", "Diamond", "item.minecraft.emerald", "Emerald",
                "item.minecraft.iron_ingot", "Iron Ingot", "item.minecraft.gold_ingot", "Gold Ingot", "item.minecraft.redstone", "Redstone Dust",
                "item.minecraft.nether_star", "Nether Star", "item.minecraft.bread", "Bread", "item.minecraft.cookie", "Cookie",
                "item.minecraft.sweet_berries", "Sweet Berries", "item.minecraft.pumpkin_pie", "Pumpkin Pie", "item.minecraft.cooked_beef", "Steak",
                "item.minecraft.baked_potato", "Baked Potato", "item.minecraft.golden_carrot", "Golden Carrot",
                "item.minecraft.writable_book", "Book and Quill"};
        // Only these pairs are built in, so any other vanilla key comes back as the key itself,
        // where the game's Language has a name for every vanilla block and item; putIfAbsent lets
        // a classpath en_us.json win over them.
        for (int i = 0; i < vanilla.length; i += 2) strings.putIfAbsent(vanilla[i], vanilla[i + 1]);
        return strings;
    }

    /** The directory names directly below an "assets" folder or jar entry. */
    private static Set<String> namespacesUnder(URL assets) throws IOException {
        Set<String> names = new TreeSet<>();
        if ("jar".equals(assets.getProtocol())) {
            for (JarEntry entry : Collections.list(((JarURLConnection) assets.openConnection()).getJarFile().entries())) {
                String[] parts = entry.getName().split("/");
                if (parts.length > 2 && parts[0].equals("assets")) names.add(parts[1]);
            }
        } else if ("file".equals(assets.getProtocol())) {
            try {
                File[] dirs = new File(assets.toURI()).listFiles(File::isDirectory);
                if (dirs != null) for (File d : dirs) names.add(d.getName());
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
        }
        return names;
    }
}
