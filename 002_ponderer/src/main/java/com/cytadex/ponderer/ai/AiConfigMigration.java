/*
 * Rewrites the AI section of a config file in place when its ai.configVersion is missing,
 * non-numeric or below 1. Missing files and current files are left alone. It derives ai.wireApi
 * from the old ai.provider key, normalizes the base URL, raises token and turn settings to current
 * defaults and fills absent keys. It then stamps the version, saves a one-time backup and writes
 * the file. Any I/O or runtime failure is rethrown as IllegalStateException carrying the path.
 */
package com.cytadex.ponderer.ai;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;

/**
 * Upgrades a version 0 AI configuration to the current version. Files already at the current
 * version are left untouched.
 */
public final class AiConfigMigration {
    public static final int CURRENT_VERSION = 1;

    private static final Logger LOGGER = LogUtils.getLogger();

    private AiConfigMigration() {}

    public static void migrate(Path path) {
        if (!Files.exists(path)) {
            return;
        }

        try (CommentedFileConfig config = CommentedFileConfig.builder(path)
                .sync()
                .preserveInsertionOrder()
                .writingMode(WritingMode.REPLACE)
                .build()) {
            config.load();
            Object rawVersion = config.get("ai.configVersion");
            // Only a numeric version of at least 1 skips migration; a string "1" is still
            // migrated.
            if (rawVersion instanceof Number number && number.longValue() >= CURRENT_VERSION) {
                return;
            }

            boolean explicitProtocol = config.contains("ai.wireApi");
            Object wireApi = config.get("ai.wireApi");
            Object provider = config.get("ai.provider");
            // An absent or "auto" wireApi becomes "anthropic" when the trimmed provider equals
            // that word in any case, otherwise "auto". Any other explicit wireApi is kept.
            if (!explicitProtocol || "auto".equals(wireApi)) {
                config.set("ai.wireApi", provider instanceof String value
                        && "anthropic".equalsIgnoreCase(value.trim()) ? "anthropic" : "auto");
            }
            config.remove("ai.provider");
            config.removeComment("ai.provider");

            // Normalize a legacy base URL: strip trailing slashes, add a scheme and the /v1 suffix.
            if (!explicitProtocol && config.get("ai.apiBaseUrl") instanceof String legacyBaseUrl
                    && !legacyBaseUrl.isBlank()) {
                String normalized = legacyBaseUrl.trim();
                while (normalized.endsWith("/")) {
                    normalized = normalized.substring(0, normalized.length() - 1);
                }
                if (!normalized.startsWith("http://") && !normalized.startsWith("https://")) {
                    normalized = "https://" + normalized;
                }
                if (!normalized.endsWith("/v1")) {
                    normalized = normalized + "/v1";
                }
                config.set("ai.apiBaseUrl", normalized);
            }

            Object maxTokens = config.get("ai.maxTokens");
            // A missing, non-numeric or smaller value becomes 65,536. Larger values are kept.
            if (!(maxTokens instanceof Number number) || number.longValue() < AiDefaults.MAX_TOKENS) {
                config.set("ai.maxTokens", AiDefaults.MAX_TOKENS);
            }

            // A missing value or the old default of 6 turns becomes the current default.
            Object turns = config.get("ai.maxAgentTurns");
            if (turns == null || (turns instanceof Number number && number.intValue() == 6)) {
                config.set("ai.maxAgentTurns", AiDefaults.MAX_AGENT_TURNS);
            }
            if (!config.contains("ai.reasoningEffort")) {
                config.set("ai.reasoningEffort", "");
            }
            if (!config.contains("ai.requestTimeoutSeconds")) {
                config.set("ai.requestTimeoutSeconds", AiDefaults.REQUEST_TIMEOUT_SECONDS);
            }

            config.set("ai.configVersion", CURRENT_VERSION);
            // Files.copy runs before save, so the backup holds the unmigrated file. An existing
            // backup is never overwritten, which keeps the earliest copy.
            Path backup = path.resolveSibling(path.getFileName() + ".pre-ai-v" + CURRENT_VERSION + ".bak");
            if (!Files.exists(backup)) {
                Files.copy(path, backup);
            }
            config.save();
            LOGGER.info("[Ponderer] Migrated AI configuration to version {}: {} (backup: {})",
                    CURRENT_VERSION, path, backup);
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Failed to migrate Ponderer AI configuration: " + path, e);
        }
    }
}
