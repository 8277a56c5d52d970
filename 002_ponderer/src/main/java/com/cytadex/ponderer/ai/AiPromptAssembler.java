/*
 * Builds the system prompt for the AI agent from bundled text resources, after first moving older
 * prompt files out of the given directory. The prompt is a version header, the core text, then
 * either the editing or the authoring text, optionally the building text, and finally the supplied
 * tool contracts and the step index, each wrapped in tags. A missing or unreadable resource throws
 * IllegalStateException, while archiving failures are only logged.
 */
package com.cytadex.ponderer.ai;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

final class AiPromptAssembler {
    static final int VERSION = 9;
    private static final String ROOT = "/assets/ponderer/ai/prompts/";

    private AiPromptAssembler() {
    }

    static String build(Path directory, boolean building, boolean adjusting, String tools) {
        archiveLegacyPrompts(directory);
        StringBuilder prompt = new StringBuilder("Ponderer prompt version: " + VERSION + "\n\n");
        prompt.append(resource("core.txt")).append("\n\n");
        prompt.append(resource(adjusting ? "editing.txt" : "authoring.txt")).append("\n\n");
        // The building text is added only for new authoring, never while adjusting.
        if (building && !adjusting) {
            prompt.append(resource("building.txt")).append("\n\n");
        }
        prompt.append("<tool_contracts>\n").append(tools).append("\n</tool_contracts>\n");
        prompt.append("<step_index>\n").append(SceneStepCatalog.compactIndex()).append("</step_index>\n");
        return prompt.toString();
    }

    /**
     * Synchronized so that concurrent builds cannot both try to move the same files. The backup
     * folder is created only when a legacy file exists, and prompt-version.txt is written even
     * when nothing was moved.
     */
    private static synchronized void archiveLegacyPrompts(Path directory) {
        try {
            Files.createDirectories(directory);
            Path backup = null;
            for (String name : List.of(
                    "user_instructions.txt",
                    "agent_system.txt",
                    "json_system.txt",
                    "outline_system.txt")) {
                Path legacy = directory.resolve(name);
                if (!Files.isRegularFile(legacy)) {
                    continue;
                }
                if (backup == null) {
                    Path backups = Files.createDirectories(directory.resolve("backups"));
                    // createTempDirectory makes a new uniquely named folder for each archiving
                    // pass, so earlier backups are not overwritten.
                    backup = Files.createTempDirectory(backups, "pre-v" + VERSION + "-");
                }
                Files.move(legacy, backup.resolve(name));
            }
            Files.writeString(directory.resolve("prompt-version.txt"), Integer.toString(VERSION), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtils.getLogger().warn("Could not archive legacy AI prompts; using built-in prompts only: {}", e.getMessage());
        }
    }

    private static String resource(String name) {
        try (InputStream stream = AiPromptAssembler.class.getResourceAsStream(ROOT + name)) {
            if (stream == null) {
                throw new IllegalStateException("Missing built-in AI prompt: " + name);
            }
            // Stripping surrounding whitespace leaves the spacing to the fixed "\n\n" separators
            // in build.
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8).strip();
        } catch (IOException e) {
            throw new IllegalStateException("Could not read AI prompt " + name, e);
        }
    }
}
