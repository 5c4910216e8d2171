package com.neusoft.ssp.assis2.core;

/**
 * Usage of the assistant, the car's apps and mirroring, for the usage report.
 */
public interface AppUseListener {
    public void notifyAssistantUse(String state);
    public void notifyThirdAppUse(String appId);
    public void notifyMirrprUse(int status);
}
