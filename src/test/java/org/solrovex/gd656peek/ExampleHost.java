/*
 * Rebuilds the test class path as a fresh URLClassLoader, creates the example's PeekExample inside
 * it with the given game directory, and drives it only by reflection, since none of the classes it
 * loads are the ones this test class sees.
 */
package org.solrovex.gd656peek;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the example's host in a class loader of its own, so each test gets the mod's static state
 * fresh, and reads that state back.
 */
final class ExampleHost {
    private final URLClassLoader loader;
    private final Object example;

    ExampleHost(Path gameDir) throws Exception {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(Path.of(entry).toUri().toURL());
        }
        // The platform loader as parent, not the application loader, makes every class path class
        // load again here, so statics set by an earlier host never leak in.
        this.loader = new URLClassLoader(urls.toArray(URL[]::new), ClassLoader.getPlatformClassLoader());
        this.example = this.loader.loadClass("org.solrovex.gd656peek.example.PeekExample").getConstructor(Path.class).newInstance(gameDir);
    }

    String run(String script) throws Exception {
        return (String) this.example.getClass().getMethod("run", String.class).invoke(this.example, script);
    }

    void call(String method) throws Exception {
        this.example.getClass().getMethod(method).invoke(this.example);
    }

    Object get(String className, String field) throws Exception {
        // Reads a public static field, so the value comes back boxed; tests compare it to a Double
        // such as 15.0.
        return this.loader.loadClass(className).getField(field).get(null);
    }

    void setPartialTick(float partialTick) throws Exception {
        Class<?> minecraft = this.loader.loadClass("net.minecraft.client.Minecraft");
        // Sets partialTick on the Minecraft instance that m_91087_ returns inside this loader,
        // which is the copy the example's code reads.
        minecraft.getField("partialTick").set(minecraft.getMethod("m_91087_").invoke(null), partialTick);
    }
}
