/*
 * Implemented by screens that show feedback themselves instead of chat.
 */
package com.cytadex.ponderer.feedback;

import net.minecraft.class_2561;

public interface FeedbackTarget {
    void acceptFeedback(class_2561 message, FeedbackLevel level);
}
