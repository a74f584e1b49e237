/** Stand-in host glue (no NeoForge here): boots the mod as the loader would — constructs it, registers its subscribers, fires the registers, keeps its configs. */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.Bootstrap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Boot {
    private Boot() {}

    static {
        // The served event bus logs through log4j-api; without log4j-core it complains once on stderr. Its simple logger is enough.
        System.getProperties().putIfAbsent("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    /** The mod's own event bus (registers, screen registration). */
    public static final IEventBus MOD_BUS = BusBuilder.builder().build();

    private static final List<ModConfig> CONFIGS = new ArrayList<>();
    private static boolean loaded;

    /** Loads the mod once: with client true the client-only subscribers and screens come too. */
    public static synchronized void loadMod(boolean client) {
        if (loaded) return;
        loaded = true;
        Bootstrap.bootStrap();

        ClassLoader loader = Boot.class.getClassLoader();
        URL modsToml = loader.getResource("META-INF/neoforge.mods.toml");
        if (modsToml == null) throw new IllegalStateException("No META-INF/neoforge.mods.toml on the classpath");
        List<Class<?>> classes = new ArrayList<>();
        for (String name : classNames(modsToml)) {
            try {
                classes.add(Class.forName(name, false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                // A class that cannot link here (e.g. missing client pieces) is simply not loaded, as on a server.
            }
        }

        Class<?> modClass = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class)).findFirst()
                .orElseThrow(() -> new IllegalStateException("No @Mod class next to " + modsToml));
        String modId = modClass.getAnnotation(Mod.class).value();
        ModContainer container = new ModContainer(modId);
        try {
            // Only a public (IEventBus, ModContainer) constructor is tried; FML's loader also
            // accepts other parameter sets, such as one with a Dist, or none at all.
            modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(MOD_BUS, container);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Constructing " + modClass.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(modClass.getName() + " needs a public (IEventBus, ModContainer) constructor", e);
        }

        Dist side = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        for (Class<?> c : classes) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub == null || !(sub.modid().isEmpty() || sub.modid().equals(modId))) continue;
            if (!Arrays.asList(sub.value()).contains(side)) continue;
            (sub.bus() == EventBusSubscriber.Bus.MOD ? MOD_BUS : NeoForge.EVENT_BUS).register(c);
        }

        // Only these five registries get a RegisterEvent, always in this order; NeoForge fires one
        // for every registry, so a DeferredRegister for any other registry never binds its holders
        // here.
        MOD_BUS.post(new RegisterEvent(BuiltInRegistries.BLOCK));
        MOD_BUS.post(new RegisterEvent(BuiltInRegistries.ITEM));
        MOD_BUS.post(new RegisterEvent(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        MOD_BUS.post(new RegisterEvent(BuiltInRegistries.MENU));
        MOD_BUS.post(new RegisterEvent(NeoForgeRegistries.ATTACHMENT_TYPES));

        // Values already hold their defaults; loading a config only makes it reachable for config().
        CONFIGS.addAll(container.getConfigs());

        if (client) MOD_BUS.post(new RegisterMenuScreensEvent());
    }

    /**
     * Sets a loaded config value by its dotted path (e.g. "house.dailyLossCap"), as an operator editing the
     * server config would. Booleans, ints, doubles and enum names parse as written; a list takes its
     * entries separated by '|' ("" for an empty list). Throws IllegalArgumentException for an unknown
     * path or a bad value.
     */
    @SuppressWarnings("unchecked")
    public static void config(String path, String value) {
        for (ModConfig config : CONFIGS) {
            ModConfigSpec.ConfigValue<?> v = config.getSpec().getValues().get(path);
            if (v != null) {
                ((ModConfigSpec.ConfigValue<Object>) v).set(parse(v, value.trim()));
                return;
            }
        }
        throw new IllegalArgumentException("No config value " + path);
    }

    private static Object parse(ModConfigSpec.ConfigValue<?> v, String text) {
        try {
            if (v instanceof ModConfigSpec.BooleanValue) {
                if (!text.equals("true") && !text.equals("false")) throw new IllegalArgumentException("Not true/false: " + text);
                return Boolean.parseBoolean(text);
            }
            if (v instanceof ModConfigSpec.IntValue) return Integer.parseInt(text);
            if (v instanceof ModConfigSpec.DoubleValue) return Double.parseDouble(text);
            if (v.getDefault() instanceof Enum<?> e) return enumValue(e.getDeclaringClass(), text);
            if (v.getDefault() instanceof List<?>) return text.isEmpty() ? List.of() : List.of(text.split("\\|"));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a number: " + text);
        }
        throw new IllegalArgumentException("Cannot set " + String.join(".", v.getPath()) + " from text");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class enumClass, String text) {
        return Enum.valueOf(enumClass, text);
    }

    /** Every class under the classpath root (directory or jar) that holds META-INF/neoforge.mods.toml. */
    private static List<String> classNames(URL modsToml) {
        List<String> names = new ArrayList<>();
        try {
            if ("jar".equals(modsToml.getProtocol())) {
                for (JarEntry e : Collections.list(((JarURLConnection) modsToml.openConnection()).getJarFile().entries())) {
                    addClassName(names, e.getName());
                }
            } else {
                Path root = Path.of(modsToml.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    files.forEach(p -> addClassName(names, root.relativize(p).toString().replace(File.separatorChar, '/')));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        Collections.sort(names);
        return names;
    }

    private static void addClassName(List<String> names, String path) {
        if (!path.endsWith(".class") || path.endsWith("module-info.class") || path.endsWith("package-info.class")) return;
        names.add(path.substring(0, path.length() - ".class".length()).replace('/', '.'));
    }
}
