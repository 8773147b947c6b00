package com.ralsalor.builder.config.integration;

/**
 * Android security settings; all fields and behaviour come from SecurityBaseElement.
 */
public class SecurityAndroidElement extends SecurityBaseElement {
}
