/*
 * Callback for screens with an NBT pick button; it receives the NBT text and a forList flag.
 */
package com.cytadex.ponderer.application.ui;

public interface NbtPickButtonHost {
    void startNbtPickFromButton(String nbt, boolean forList);
}
