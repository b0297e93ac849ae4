package com.milevo.mobill.api.core;

/**
 * Server phases. The declaration order is used: ConfigStore picks the host by ordinal, and
 * InAppConfigurationManager.isRelease treats BETA and later as release.
 */
public enum InAppServer {
    LOCAL,
    ALPHA,
    BETA,
    REAL
}
