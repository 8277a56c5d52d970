// Stand-in for NeoForge's FMLLoader (NeoForge is not served): finds the mod files (classpath roots holding
// META-INF/neoforge.mods.toml) and keeps them with the game directory.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import net.neoforged.fml.loading.moddiscovery.ModFile;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

public class FMLLoader {
    public static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    private static LoadingModList loadingModList;
    private static Path gamePath;

    public static LoadingModList getLoadingModList() {
        return loadingModList;
    }

    public static Path getGamePath() {
        return gamePath;
    }

    /** Reads every mods file on the classpath; the root that holds it is the mod file. */
    public static void load(Path gameDir) {
        gamePath = gameDir;
        List<ModFileInfo> files = new ArrayList<>();
        try {
            // Mods are found only as classpath roots that hold the mods file; no mods folder under
            // the game directory is scanned, unlike NeoForge, which also looks for mod jars there.
            Enumeration<URL> found = FMLLoader.class.getClassLoader().getResources(MODS_TOML);
            while (found.hasMoreElements()) {
                URL url = found.nextElement();
                Config toml;
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    toml = new TomlParser().parse(reader);
                }
                files.add(new ModFileInfo(new ModFile(rootOf(url)), toml));
            }
            // The AE2 stand-in is a mod only when asked for (the start's --ae2 option, or -Dstandin.ae2=true).
            URL ae2 = FMLLoader.class.getClassLoader().getResource("ae2.mods.toml");
            if (Boolean.getBoolean("standin.ae2") && ae2 != null) {
                try (Reader reader = new InputStreamReader(ae2.openStream(), StandardCharsets.UTF_8)) {
                    files.add(new ModFileInfo(new ModFile(Path.of(ae2.toURI()).getParent()), new TomlParser().parse(reader)));
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot read the mods files", e);
        }
        loadingModList = new LoadingModList(files);
    }

    private static Path rootOf(URL modsToml) throws IOException {
        try {
            if (modsToml.getProtocol().equals("jar")) {
                URL jar = ((JarURLConnection) modsToml.openConnection()).getJarFileURL();
                return FileSystems.newFileSystem(Path.of(jar.toURI())).getPath("/");
            }
            return Path.of(modsToml.toURI()).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IOException("Bad classpath location " + modsToml, e);
        }
    }
}
