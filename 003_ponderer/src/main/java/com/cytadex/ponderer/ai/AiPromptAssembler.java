/*
 * Builds the agent's system prompt from bundled text resources in a fixed order: a version header,
 * the core prompt, the editing or authoring prompt, the building prompt for new tutorials, then
 * the tool contracts and the compact step index. Before building, it moves any older user prompt
 * files out of the config directory into a backup folder and records the prompt version there. A
 * missing or unreadable bundled resource throws, while failures in the config directory are only
 * logged.
 */
package com.cytadex.ponderer.ai;

import com.mojang.logging.LogUtils;
import com.cytadex.ponderer.scene.step.SceneStepCatalog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** Assembles compact, mode-specific system prompts from built-in resources. */
public final class AiPromptAssembler {
    public static final int VERSION = 9;
    private static final String ROOT = "/assets/ponderer/ai/prompts/";

    private AiPromptAssembler() {}

    static String build(Path configDirectory, boolean buildTutorial,
                        boolean editing, String toolContracts) {
        // Runs on every build; once the old files are moved, later calls find nothing to move and
        // only rewrite the version file.
        archiveLegacyPrompts(configDirectory);
        StringBuilder prompt = new StringBuilder("Ponderer prompt version: ").append(VERSION).append("\n\n");
        prompt.append(resource("core.txt")).append("\n\n");
        prompt.append(resource(editing ? "editing.txt" : "authoring.txt")).append("\n\n");
        // The building prompt is added only when authoring, never when editing.
        if (buildTutorial && !editing) {
            prompt.append(resource("building.txt")).append("\n\n");
        }
        prompt.append("<tool_contracts>\n").append(toolContracts).append("\n</tool_contracts>\n");
        prompt.append("<step_index>\n").append(SceneStepCatalog.compactIndex()).append("</step_index>\n");
        return prompt.toString();
    }

    /**
     * synchronized so two concurrent builds do not both try to move the same files.
     */
    private static synchronized void archiveLegacyPrompts(Path directory) {
        try {
            Files.createDirectories(directory);
            Path archive = null;
            for (String name : List.of("user_instructions.txt", "agent_system.txt",
                    "json_system.txt", "outline_system.txt")) {
                Path legacy = directory.resolve(name);
                if (!Files.isRegularFile(legacy)) continue;
                // The archive folder is created only when at least one old file exists.
                if (archive == null) {
                    Path backups = Files.createDirectories(directory.resolve("backups"));
                    // A temp directory gives each archiving pass a fresh, uniquely named folder
                    // under backups.
                    archive = Files.createTempDirectory(backups, "pre-v" + VERSION + "-");
                }
                Files.move(legacy, archive.resolve(name));
            }
            Files.writeString(directory.resolve("prompt-version.txt"), Integer.toString(VERSION),
                    StandardCharsets.UTF_8);
        } catch (IOException exception) {
            // Logs and continues, so the prompt is still built from bundled resources.
            LogUtils.getLogger().warn("Could not archive legacy AI prompts; using built-in prompts only: {}",
                    exception.getMessage());
        }
    }

    private static String resource(String name) {
        try (InputStream stream = AiPromptAssembler.class.getResourceAsStream(ROOT + name)) {
            if (stream == null) throw new IllegalStateException("Missing built-in AI prompt: " + name);
            // Strip removes surrounding whitespace so the "\n\n" separators in build control
            // spacing.
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8).strip();
        } catch (IOException exception) {
            throw new IllegalStateException("Could not read AI prompt " + name, exception);
        }
    }
}
