package com.cytadex.ponderer.application.ui;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * A form value read and written through the screen's own state. A binding with a key takes part
 * in the form's snapshot; a transient one (no key) does not.
 */
public interface FieldBinding<T> extends SnapshotParticipant {
    @Nullable
    String key();

    T get();

    void set(T value);

    /** The value as snapshot text, and back. */
    String encode(T value);

    T decode(String text);

    @Override
    default void captureSnapshot(Map<String, String> snapshot) {
        if (key() != null) snapshot.put(key(), encode(get()));
    }

    @Override
    default void restoreSnapshot(Map<String, String> snapshot) {
        if (key() != null && snapshot.containsKey(key())) set(decode(snapshot.get(key())));
    }
}
