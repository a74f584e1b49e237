/*
 * Finds the gametest holder classes in the compiled test package directory and collects their
 * static @GameTest methods. Each method becomes a JUnit dynamic test that runs against one shared
 * overworld. Holders are taken in file-name order and methods in name order, and each test's place
 * in that list fixes its origin, so inserting a test moves all the ones after it. A test named in
 * NEEDS_SCENE is aborted as skipped before anything is placed, an arena test gets a stone floor
 * first, and a test passes only if it returns normally and its helper reports success.
 */
package com.calletix.highroller;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

import standin.Boot;

/**
 * Runs the mod's own gametests (the {@code @GameTest} methods of every {@code @GameTestHolder}
 * class in the gametest package) as JUnit dynamic tests, one after another on this thread, the way
 * a gametest server would: the mod is booted once, each test gets a helper on the overworld at an
 * origin of its own, and it passes when it returns having called {@code succeed()}.
 */
class GameTestRunnerTest {
    /**
     * Tests that load the saloon and grand casino structure files. Those are engine scenes built in
     * the game and are not part of this checkout, so these are reported skipped, not failed.
     */
    private static final Map<String, String> NEEDS_SCENE = Map.of(
            "saloonTemplatePlaces", "needs the highroller:saloon structure scene, which is not written here",
            "grandCasinoManifest", "needs the highroller:grand_casino structure scene, which is not written here",
            "casinoStairsClimbable", "needs the highroller:grand_casino structure scene, which is not written here");

    /** The arena template: a floor at relative y=0 under air, larger than any test reaches. */
    private static final int ARENA_X = 24, ARENA_Z = 20;

    @TestFactory
    Stream<DynamicTest> gametests() throws Exception {
        // The mod is booted and the server created once, before any test; all tests share this
        // level, so blocks one test leaves behind stay in the world.
        Boot.loadMod(false);
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        List<Method> tests = new ArrayList<>();
        for (Class<?> holder : holders()) {
            // Instance methods are filtered out because run invokes each method with a null
            // receiver.
            Arrays.stream(holder.getDeclaredMethods())
                    .filter(m -> m.isAnnotationPresent(GameTest.class) && Modifier.isStatic(m.getModifiers()))
                    .sorted(Comparator.comparing(Method::getName))
                    .forEach(tests::add);
        }
        List<DynamicTest> out = new ArrayList<>();
        for (int i = 0; i < tests.size(); i++) {
            Method m = tests.get(i);
            // Each test is laid out 64 blocks east of the previous one, so no two share blocks.
            BlockPos origin = new BlockPos(64 * i, 64, 0);
            String name = m.getDeclaringClass().getSimpleName() + "." + m.getName();
            out.add(DynamicTest.dynamicTest(name, () -> run(level, origin, m)));
        }
        return out.stream();
    }

    private static void run(ServerLevel level, BlockPos origin, Method m) throws Throwable {
        String skip = NEEDS_SCENE.get(m.getName());
        // When skip is null the assumption holds and the test runs; otherwise JUnit aborts the
        // test with the reason as its message.
        Assumptions.assumeTrue(skip == null, skip);
        if (m.getAnnotation(GameTest.class).template().equals("arena")) {
            // Lays stone over x 0..23 and z 0..19 at the origin's height with flag 3, and only for
            // tests whose template is "arena".
            for (int x = 0; x < ARENA_X; x++)
                for (int z = 0; z < ARENA_Z; z++)
                    level.setBlock(origin.offset(x, 0, z), Blocks.STONE.defaultBlockState(), 3);
        }
        GameTestHelper helper = new GameTestHelper(level, origin);
        try {
            m.invoke(null, helper);
        } catch (InvocationTargetException e) {
            // Unwraps the reflective wrapper so that JUnit reports the test's own assertion or
            // exception.
            throw e.getCause();
        }
        // A test that returns normally but never called succeed() still fails here.
        if (!helper.isSucceeded()) throw new AssertionError(m.getName() + " returned without succeed()");
    }

    /** The {@code @GameTestHolder} classes of the gametest package, by name. */
    private static List<Class<?>> holders() throws Exception {
        String pkg = "com.calletix.highroller.gametest";
        // Reading the package as a File needs the compiled classes to sit in a directory on the
        // classpath.
        File dir = new File(GameTestRunnerTest.class.getClassLoader().getResource(pkg.replace('.', '/')).toURI());
        List<Class<?>> out = new ArrayList<>();
        // Nested and anonymous classes, whose file names contain '$', are left out; the 6 cut off
        // below is the length of ".class".
        String[] names = dir.list((d, n) -> n.endsWith(".class") && !n.contains("$"));
        Arrays.sort(names);
        for (String n : names) {
            Class<?> c = Class.forName(pkg + "." + n.substring(0, n.length() - 6));
            if (c.isAnnotationPresent(GameTestHolder.class)) out.add(c);
        }
        return out;
    }
}
