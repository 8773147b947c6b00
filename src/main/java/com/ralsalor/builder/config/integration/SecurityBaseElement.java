package com.ralsalor.builder.config.integration;

/**
 * Security settings of an environment. It holds no value of its own yet; the environment
 * settings keep it as the place for them.
 */
public class SecurityBaseElement {
}
