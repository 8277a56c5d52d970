/*
 * Upgrades the AI section of a config file to CURRENT_VERSION in place. It loads the file, returns
 * early if the file is missing or already at the version, and otherwise rewrites it: it derives
 * ai.wireApi from the old ai.provider, normalises ai.apiBaseUrl, raises or fills numeric limits
 * and adds missing keys. Before saving it copies the file to a backup once, then stamps the
 * version so later calls skip it; any IO or runtime failure becomes an IllegalStateException.
 */
package com.cytadex.ponderer.ai;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;

/** Migrates old AI configuration files to the current version. */
public final class AiConfigMigration {
    public static final int CURRENT_VERSION = 1;
    private static final Logger LOGGER = LogUtils.getLogger();

    private AiConfigMigration() {}

    public static void migrate(Path path) {
        if (!Files.exists(path)) return;
        try (CommentedFileConfig config = CommentedFileConfig.builder(path)
                .sync()
                .preserveInsertionOrder()
                .writingMode(WritingMode.REPLACE_ATOMIC)
                .build()) {
            config.load();
            Object version = config.get("ai.configVersion");
            // A non-numeric or missing version counts as old and triggers migration.
            if (version instanceof Number number && number.longValue() >= CURRENT_VERSION) return;

            boolean hadWireApi = config.contains("ai.wireApi");
            Object wireApi = config.get("ai.wireApi");
            Object provider = config.get("ai.provider");
            // Only an absent or "auto" wire API is overwritten; an explicit non-auto value is kept
            // while ai.provider is still removed.
            if (!hadWireApi || "auto".equals(wireApi)) {
                String wire = provider instanceof String value && "anthropic".equalsIgnoreCase(value.trim())
                        ? "anthropic" : "auto";
                config.set("ai.wireApi", wire);
            }
            config.remove("ai.provider");
            config.removeComment("ai.provider");
            if (!hadWireApi && config.get("ai.apiBaseUrl") instanceof String base && !base.isBlank()) {
                String normalized = base.trim();
                while (normalized.endsWith("/")) normalized = normalized.substring(0, normalized.length() - 1);
                if (!normalized.startsWith("http://") && !normalized.startsWith("https://")) normalized = "https://" + normalized;
                if (!normalized.endsWith("/v1")) normalized += "/v1";
                config.set("ai.apiBaseUrl", normalized);
            }
            Object maxTokens = config.get("ai.maxTokens");
            // Any value below 65536, or a non-number, becomes 65536; larger values stay.
            if (!(maxTokens instanceof Number limit) || limit.longValue() < 65_536L) {
                config.set("ai.maxTokens", 65_536);
            }
            Object turns = config.get("ai.maxAgentTurns");
            // Only an absent value or exactly 6 becomes 12, so any other user choice survives.
            if (turns == null || turns instanceof Number number && number.intValue() == 6) {
                config.set("ai.maxAgentTurns", 12);
            }
            if (!config.contains("ai.reasoningEffort")) {
                config.set("ai.reasoningEffort", "");
            }
            if (!config.contains("ai.requestTimeoutSeconds")) {
                config.set("ai.requestTimeoutSeconds", 300);
            }
            config.set("ai.configVersion", CURRENT_VERSION);

            Path backup = path.resolveSibling(path.getFileName() + ".pre-ai-v1.bak");
            // The backup is written only if none exists, so a repeat migration never overwrites
            // the first copy of the old file.
            if (!Files.exists(backup)) Files.copy(path, backup);
            config.save();
            LOGGER.info("[Ponderer] Migrated AI configuration to version {}: {} (backup: {})",
                    CURRENT_VERSION, path, backup);
        } catch (IOException | RuntimeException error) {
            // Wrapping both IO and runtime errors makes any failure stop the caller rather than
            // leave a half-migrated file unnoticed.
            throw new IllegalStateException("Failed to migrate Ponderer AI configuration: " + path, error);
        }
    }
}
