/*
 * Holds three UI flags, set through the nested Builder and fixed once built: hide the back button,
 * show the chat call, and debugging. The debug flag is also read from the shared configuration's
 * "sys_open_debug" value, fetched through the RooyeeUI singleton's injector.
 */
package com.lannonix.unicorn;

public class RooyeeConfig {
    private boolean debuggerEnabled;
    private boolean hideBackButton;
    private boolean showChatCall;

    private RooyeeConfig(boolean hideBackButton, boolean debuggerEnabled, boolean showChatCall) {
        this.hideBackButton = hideBackButton;
        this.debuggerEnabled = debuggerEnabled;
        this.showChatCall = showChatCall;
    }

    public boolean isDebuggerEnabled() {
        // The stored flag can only add to the configuration value: if "sys_open_debug" is true the
        // result is true even when the builder set false.
        return RooyeeUI.getInstance().getConfiguration().getBoolean("sys_open_debug") || debuggerEnabled;
    }

    public boolean isHideBackButton() {
        return hideBackButton;
    }

    public boolean isShowChatCall() {
        return showChatCall;
    }

    /**
     * Any flag whose setter is never called stays false, and each build call returns a new config
     * with the values held at that moment.
     */
    public static class Builder {
        private boolean debuggerEnabled;
        private boolean hideBackButton;
        private boolean showChatCall;

        public Builder setHideBackButton(boolean hideBackButton) {
            this.hideBackButton = hideBackButton;
            return this;
        }

        public Builder setSmackDebuggerEnabled(boolean debuggerEnabled) {
            this.debuggerEnabled = debuggerEnabled;
            return this;
        }

        public Builder setShowChatCall(boolean showChatCall) {
            this.showChatCall = showChatCall;
            return this;
        }

        public RooyeeConfig build() {
            return new RooyeeConfig(hideBackButton, debuggerEnabled, showChatCall);
        }
    }
}
