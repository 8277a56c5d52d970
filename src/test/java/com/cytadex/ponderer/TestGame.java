package com.cytadex.ponderer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.minecraft.client.main.Main;

/**
 * Boots the stand-in game once per test run in a copy of src/test/resources/gamedir, as the start
 * command does, and runs typed lines. The log (standard error) and printed output are kept for the tests.
 */
public final class TestGame {
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    private static Path gameDir;
    private static String bootOutput;

    private TestGame() {
    }

    public static synchronized Path boot() {
        return boot(false, dir -> { });
    }

    /** Boots on NeoForge, or on Fabric, in a copy of the test game directory that {@code prepare} may change first. */
    public static synchronized Path boot(boolean fabric, java.util.function.Consumer<Path> prepare) {
        if (gameDir != null) return gameDir;
        try {
            gameDir = Files.createTempDirectory("game");
            Path source = Path.of("src/test/resources/gamedir");
            try (Stream<Path> files = Files.walk(source)) {
                for (Path file : files.toList()) {
                    Path target = gameDir.resolve(source.relativize(file).toString());
                    if (Files.isDirectory(file)) Files.createDirectories(target);
                    else Files.copy(file, target);
                }
            }
            prepare.accept(gameDir);
            System.setErr(new PrintStream(new Tee(System.err, LOG), true, StandardCharsets.UTF_8));
            Main.boot(gameDir, fabric);
            bootOutput = run("tick 1");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return gameDir;
    }

    /** Runs the lines as typed at the console and returns what they printed. */
    public static String run(String... lines) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) Main.runLine(line);
        } finally {
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    /** What the first tick after the boot printed (chat lines queued during the start). */
    public static String bootOutput() {
        return bootOutput;
    }

    public static String log() {
        synchronized (LOG) {
            return LOG.toString(StandardCharsets.UTF_8);
        }
    }

    private static final class Tee extends OutputStream {
        private final OutputStream first;
        private final ByteArrayOutputStream second;

        Tee(OutputStream first, ByteArrayOutputStream second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public void write(int b) throws IOException {
            first.write(b);
            synchronized (second) {
                second.write(b);
            }
        }
    }
}
