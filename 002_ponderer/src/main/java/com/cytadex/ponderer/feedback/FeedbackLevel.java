/*
 * Feedback severities; merging notices keeps the highest ordinal.
 */
package com.cytadex.ponderer.feedback;

public enum FeedbackLevel {
    INFO,
    SUCCESS,
    WARNING,
    ERROR
}
