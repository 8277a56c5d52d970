package com.cytadex.ponderer.bootstrap;

import com.cytadex.ponderer.runtime.spi.RegistrationContribution;

/** The application's registration contribution to its runtime engine: the runtime's defaults. */
final class ProductRegistration implements RegistrationContribution {
}
