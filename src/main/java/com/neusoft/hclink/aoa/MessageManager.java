package com.neusoft.hclink.aoa;

/**
 * Holder kept by ScmanagerServer; the messages themselves live in Scmanager.
 */
public class MessageManager {
}
