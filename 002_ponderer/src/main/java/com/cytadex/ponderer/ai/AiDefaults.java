/*
 * Default AI settings used by the config migration, plus the upper limit allowed for the agent
 * turn count setting.
 */
package com.cytadex.ponderer.ai;

public final class AiDefaults {

    public static final String OPENAI_MODEL = "gpt-6-astra";
    public static final String ANTHROPIC_MODEL = "claude-sonnet-5-5";
    public static final int MAX_TOKENS = 65_536;
    public static final int REQUEST_TIMEOUT_SECONDS = 300;
    public static final int MAX_AGENT_TURNS = 12;

    /** Upper limit for the agent turn setting. */
    public static final int AGENT_TURN_LIMIT = 64;

    private AiDefaults() {
    }
}
