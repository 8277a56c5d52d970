package com.cytadex.ponderer.bootstrap;

import com.cytadex.ponderer.product.catalog.PondererAttribution;
import com.cytadex.ponderer.runtime.spi.RegistrationContribution;

import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.minecraft.resources.ResourceLocation;

/** The application's registration contribution to its runtime engine: its attribution tag, else the runtime's defaults. */
final class ProductRegistration implements RegistrationContribution {
    @Override
    public void beforeTags(PonderTagRegistrationHelper<ResourceLocation> helper) {
        PondererAttribution.register();
    }
}
