/*
 * Callback for screens with an NBT expand button; it receives the NBT text.
 */
package com.cytadex.ponderer.application.ui;

public interface NbtExpandButtonHost {
    void startNbtExpandFromButton(String nbt);
}
