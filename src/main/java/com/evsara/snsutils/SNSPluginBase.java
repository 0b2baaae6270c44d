package com.evsara.snsutils;

/**
 * Base class of the plugins that SNSConfigManager.callPluginMethod reaches by name.
 */
public class SNSPluginBase {
}
