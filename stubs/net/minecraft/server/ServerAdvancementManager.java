/** Stand-in for Minecraft's ServerAdvancementManager (host is not available here): every data/<ns>/advancement/*.json on the classpath. */
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public class ServerAdvancementManager {
    private static final Pattern PATH = Pattern.compile("data/([a-z0-9_.-]+)/advancement/([a-z0-9_./-]+)\\.json");
    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

    public ServerAdvancementManager() {
        try {
            Enumeration<URL> roots = Thread.currentThread().getContextClassLoader().getResources("data");
            while (roots.hasMoreElements()) scan(roots.nextElement());
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not list advancements", e);
        }
    }

    @Nullable
    public AdvancementHolder get(ResourceLocation id) { return advancements.get(id); }

    private void scan(URL root) throws IOException, URISyntaxException {
        if ("file".equals(root.getProtocol())) {
            Path data = Path.of(root.toURI());
            Path base = data.getParent();
            try (Stream<Path> files = Files.walk(data)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    String name = base.relativize(file).toString().replace('\\', '/');
                    if (PATH.matcher(name).matches()) {
                        try (InputStream in = Files.newInputStream(file)) {
                            load(name, in);
                        }
                    }
                }
            }
        } else if ("jar".equals(root.getProtocol())) {
            JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
            for (JarEntry entry : java.util.Collections.list(jar.entries())) {
                if (PATH.matcher(entry.getName()).matches()) {
                    try (InputStream in = jar.getInputStream(entry)) {
                        load(entry.getName(), in);
                    }
                }
            }
        }
    }

    private void load(String path, InputStream in) {
        Matcher m = PATH.matcher(path);
        if (!m.matches()) return;
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(m.group(1), m.group(2));
        // The first file found for an id wins, while in vanilla a later data pack overrides an
        // earlier one.
        if (advancements.containsKey(id)) return;
        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        LinkedHashSet<String> criteria = new LinkedHashSet<>();
        // Only the criterion names are read, while vanilla also parses triggers, requirements,
        // display, rewards and parent.
        if (json.has("criteria")) criteria.addAll(json.getAsJsonObject("criteria").keySet());
        advancements.put(id, new AdvancementHolder(id, new Advancement(criteria)));
    }
}
