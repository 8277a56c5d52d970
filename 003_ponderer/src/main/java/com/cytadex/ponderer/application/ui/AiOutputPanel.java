/*
 * Shows a scrolling log of AI assistant output and status messages, plus a live status line and a
 * button that jumps back to the newest text. State holds the entries, status and scroll position
 * apart from the widget, and bumps a revision counter whenever the entry list changes. The panel
 * re-wraps entries into colored lines only when that revision or its own width differs from what
 * it last laid out. Each render either pins the scroll to the bottom, while following, or clamps
 * it to the current content. Wheel and key scrolling turn following off unless they land on the
 * end.
 */
package com.cytadex.ponderer.application.ui;

import com.mojang.blaze3d.platform.InputConstants;
import com.cytadex.ponderer.ai.AiOutputUpdate;
import com.cytadex.ponderer.application.ui.widgets.EntryTextSupport;
import com.cytadex.ponderer.application.ui.widgets.FormBoxWidget;
import com.cytadex.ponderer.support.ui.UIText;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.gui.UIRenderHelper;
import net.createmod.catnip.gui.element.BoxElement;
import net.createmod.catnip.gui.widget.AbstractSimiWidget;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

final class AiOutputPanel extends AbstractWidget {
    /**
     * Passed into the panel rather than created by it, so the caller owns the log and scroll
     * position.
     */
    static final class State {
        private final List<Entry> entries = new ArrayList<>();
        /**
         * The id is "turn:attempt" for assistant output and empty for retained status lines. The
         * assistant flag adds the "AI" heading, and error selects the error color.
         */
        private record Entry(String id, String text, boolean assistant, boolean error) {
        }

        private String status = "";
        private boolean error;
        /**
         * Bumped on every change to the entry list. layoutText compares it with renderedRevision
         * to decide whether to re-wrap.
         */
        private int revision;
        private double scroll;
        /**
         * While true, every render sets scroll to maxScroll, so the newest line stays visible.
         */
        private boolean follow = true;

        void clear() {
            entries.clear();
            status = "";
            error = false;
            scroll = 0;
            follow = true;
            // Bumped rather than reset, so a panel that laid out the old entries sees a different
            // number and re-wraps.
            revision++;
        }

        /**
         * An update whose turn and attempt match an existing entry replaces that entry in place;
         * otherwise it is appended. For example, two updates for turn 3, attempt 1 both use id
         * "3:1", and the second overwrites the first. Blank text is ignored entirely.
         */
        void output(AiOutputUpdate update) {
            if (update.text().isBlank()) {
                return;
            }
            String id = update.turn() + ":" + update.attempt();
            String text = update.text();
            if (text.length() > 12000) {
                // Keeps the first 12000 characters and marks the cut with an ellipsis.
                text = text.substring(0, 12000) + "\u2026";
            }
            Entry replacement = new Entry(id, text, true, false);
            // Searches from the newest entry backward and stops at the first id match.
            for (int i = entries.size() - 1; i >= 0; i--) {
                if (id.equals(entries.get(i).id())) {
                    // Records compare all fields, so an identical update leaves the revision alone
                    // and avoids a re-layout.
                    if (!replacement.equals(entries.get(i))) {
                        entries.set(i, replacement);
                        revision++;
                    }
                    return;
                }
            }
            append(replacement);
        }

        /**
         * Always replaces the status shown above the button. The revision is not bumped, because
         * the status is drawn separately from the wrapped lines. With retain set, a non-blank
         * status is also logged, unless the last entry is a status line with the same text, which
         * prevents repeats.
         */
        void status(String message, boolean error, boolean retain) {
            status = message == null ? "" : message;
            this.error = error;
            if (retain && !status.isBlank()) {
                Entry previous = entries.isEmpty() ? null : entries.getLast();
                if (previous == null || previous.assistant() || !previous.text().equals(status)) {
                    append(new Entry("", status, false, error));
                }
            }
        }

        /**
         * Caps the log at 128 entries by dropping the oldest one.
         */
        private void append(Entry entry) {
            entries.add(entry);
            if (entries.size() > 128) {
                entries.removeFirst();
            }
            revision++;
        }
    }

    /**
     * One wrapped visual row together with the color it is drawn in.
     */
    private record Line(FormattedCharSequence text, int color) {
    }

    private static final int TEXT = UIRenderHelper.COLOR_TEXT.getFirst().getRGB();
    private static final int MUTED = UIRenderHelper.COLOR_TEXT.getSecond().getRGB();
    private static final int ACCENT = UIRenderHelper.COLOR_TEXT_STRONG_ACCENT.getFirst().getRGB();
    private static final int ERROR = AbstractSimiWidget.COLOR_FAIL.getFirst().getRGB();
    private static final int INSET = 10;

    private final State state;
    private final BoxElement background = new BoxElement()
        .withBackground(BoxElement.COLOR_BACKGROUND_TRANSPARENT)
        .gradientBorder(AbstractSimiWidget.COLOR_DISABLED)
        .withBorderOffset(-2);
    private final BoxElement scrollThumb = new BoxElement()
        .withBackground(BoxElement.COLOR_BACKGROUND_TRANSPARENT)
        .gradientBorder(AbstractSimiWidget.COLOR_IDLE)
        .withBorderOffset(-2);
    private final FormBoxWidget followButton;
    private final List<Line> lines = new ArrayList<>();
    /**
     * Both start at -1, so the first layoutText call always builds the lines.
     */
    private int renderedRevision = -1;
    private int renderedWidth = -1;

    AiOutputPanel(int x, int y, int width, int height, State state) {
        super(x, y, width, height, Component.translatable("ponderer.ui.ai_generate.output.title"));
        this.state = state;
        // The button spans the panel width minus the insets, 20 pixels tall, with its top 24
        // pixels above the bottom edge. Its width is at least 1.
        followButton = new FormBoxWidget(x + INSET, getBottom() - 24, Math.max(1, width - INSET * 2), 20)
            .withCallback(this::followLatest);
    }

    void tick() {
        followButton.tick();
    }

    private void followLatest() {
        state.follow = true;
        state.scroll = maxScroll();
    }

    /**
     * The text body runs from 28 pixels below the top to 56 pixels above the bottom.
     */
    private int bodyTop() {
        return getY() + 28;
    }

    private int bodyBottom() {
        // Clamped so the body height is never negative on very short panels.
        return Math.max(bodyTop(), getBottom() - 56);
    }

    private int lineHeight() {
        return Minecraft.getInstance().font.lineHeight + 3;
    }

    /**
     * Content height minus body height, never below 0. For example, 30 lines at a line height of
     * 12 (font 9 plus 3) in a 200-pixel body give 360 - 200 = 160.
     */
    private int maxScroll() {
        return Math.max(0, lines.size() * lineHeight() - (bodyBottom() - bodyTop()));
    }

    /**
     * Rebuilds the lines only when the entries or the width changed. Entries are separated by a
     * blank line, and assistant entries get an "AI" heading. Text wraps 5 pixels narrower than the
     * insets. Error entries use the error color, assistant text uses the normal color, and status
     * lines are muted.
     */
    private void layoutText() {
        if (renderedRevision == state.revision && renderedWidth == width) {
            return;
        }
        lines.clear();
        Font font = Minecraft.getInstance().font;
        for (State.Entry entry : state.entries) {
            if (!lines.isEmpty()) {
                lines.add(new Line(FormattedCharSequence.EMPTY, MUTED));
            }
            if (entry.assistant()) {
                lines.add(new Line(Component.literal("AI").getVisualOrderText(), ACCENT));
            }
            for (FormattedCharSequence line : font.split(Component.literal(entry.text()), Math.max(1, width - INSET * 2 - 5))) {
                lines.add(new Line(line, entry.error() ? ERROR : (entry.assistant() ? TEXT : MUTED)));
            }
        }
        renderedRevision = state.revision;
        renderedWidth = width;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        layoutText();
        // When not following, the scroll is clamped because the content may have shrunk since the
        // last frame, for example after clear or a wider layout.
        state.scroll = state.follow ? maxScroll() : Math.min(state.scroll, maxScroll());
        Font font = Minecraft.getInstance().font;
        background.at(getX(), getY()).withBounds(width - 4, height).render(graphics);
        graphics.drawString(font, getMessage(), getX() + INSET, getY() + 10, ACCENT);

        graphics.enableScissor(getX(), bodyTop(), getRight() - 6, bodyBottom());
        try {
            // A translated placeholder is drawn when there is nothing to show.
            if (lines.isEmpty()) {
                int y = bodyTop();
                for (FormattedCharSequence line : font.split(Component.translatable("ponderer.ui.ai_generate.output.empty"), Math.max(1, width - INSET * 2))) {
                    graphics.drawString(font, line, getX() + INSET, y, MUTED);
                    y += lineHeight();
                }
            }
            int first = Math.max(0, (int) state.scroll / lineHeight());
            for (int i = first; i < lines.size(); i++) {
                int y = bodyTop() + i * lineHeight() - (int) state.scroll;
                if (y >= bodyBottom()) {
                    break;
                }
                Line line = lines.get(i);
                graphics.drawString(font, line.text(), getX() + INSET, y, line.color());
            }
        } finally {
            graphics.disableScissor();
        }

        if (maxScroll() > 0) {
            int track = bodyBottom() - bodyTop();
            // The thumb length is the track scaled by the visible fraction, bounded to the range
            // 12 to track. For example, track 200 and content 360 give 40000 / 360 = 111.
            int thumb = Math.min(track, Math.max(12, track * track / (lines.size() * lineHeight())));
            // Places the thumb in proportion to how far the view has scrolled, so it touches the
            // track bottom at maxScroll.
            int top = bodyTop() + (int) ((track - thumb) * state.scroll / maxScroll());
            scrollThumb.at(getRight() - 10, top).withBounds(4, thumb).render(graphics);
        }

        // Status lines go in the 22-pixel band between the body and the button, and lines past
        // that band are clipped.
        graphics.enableScissor(getX() + INSET, getBottom() - 50, getRight() - INSET, getBottom() - 28);
        try {
            int y = getBottom() - 50;
            for (FormattedCharSequence line : font.split(Component.literal(state.status), Math.max(1, width - INSET * 2))) {
                graphics.drawString(font, line, getX() + INSET, y, state.error ? ERROR : MUTED);
                y += font.lineHeight + 1;
            }
        } finally {
            graphics.disableScissor();
        }

        // The button only does something when the view has stopped following.
        followButton.active = !state.follow;
        followButton.setFocused(isFocused() && !state.follow);
        followButton.updateGradientFromState();
        followButton.render(graphics, mouseX, mouseY, partialTicks);
        EntryTextSupport.drawButtonLabel(
            graphics,
            followButton,
            UIText.of(state.follow ? "ponderer.ui.ai_generate.output.following" : "ponderer.ui.ai_generate.output.latest"),
            state.follow ? MUTED : TEXT
        );
    }

    private void scrollBy(double amount) {
        // Lays out first, so maxScroll reflects the current entries.
        layoutText();
        state.scroll = Math.max(0, Math.min(maxScroll(), state.scroll + amount));
        // Reaching the bottom by scrolling turns following back on.
        state.follow = state.scroll >= maxScroll();
    }

    @Override
    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        if (!isMouseOver(x, y)) {
            return false;
        }
        // Three lines per wheel step. The sign is flipped because a positive vertical value means
        // scrolling up.
        scrollBy(-vertical * lineHeight() * 3);
        return true;
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        // Any left click inside the panel is consumed, even one that misses the button.
        if (button != 0 || !isMouseOver(x, y)) {
            return false;
        }
        followButton.mouseClicked(x, y, button);
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (!isFocused()) {
            return false;
        }
        switch (key) {
            case InputConstants.KEY_UP -> scrollBy(-lineHeight());
            case InputConstants.KEY_DOWN -> scrollBy(lineHeight());
            case InputConstants.KEY_PAGEUP -> scrollBy(-(bodyBottom() - bodyTop()));
            case InputConstants.KEY_PAGEDOWN -> scrollBy(bodyBottom() - bodyTop());
            // Home and End move by the whole range, and scrollBy's clamp turns that into the exact
            // top or bottom.
            case InputConstants.KEY_HOME -> scrollBy(-maxScroll());
            case InputConstants.KEY_END -> scrollBy(maxScroll());
            case InputConstants.KEY_SPACE, InputConstants.KEY_RETURN -> followLatest();
            default -> {
                // Other keys fall through unhandled so the screen can process them.
                return false;
            }
        }
        return true;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, getMessage());
        output.add(NarratedElementType.USAGE, state.status);
    }
}
