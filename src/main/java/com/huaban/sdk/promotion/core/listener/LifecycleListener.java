/*
 * Declares callbacks that parts of the SDK fan out to: resume and pause of a screen, package
 * events such as download or install outcomes, and clicks tagged with what was clicked.
 */
package com.huaban.sdk.promotion.core.listener;

/**
 * 生命周期监听
 */
public interface LifecycleListener {

    /**
     * app行为
     */
    void appAction(final String pkgName, final int versionCode, final ActionType actionType)
            throws Exception;

    /**
     * 开始生命周期
     */
    void onResume() throws Exception;

    /**
     * 暂停生命周期
     */
    void onPause() throws Exception;

    /**
     * 点击
     */
    void click(final String pkgName, final int versionCode, final ClickType from) throws Exception;

    /**
     * 行为类型
     */
    public enum ActionType {
        /**
         * Passed to appAction together with the package name and version code.
         */
        DOWNLOAD_SUCCESS, DOWNLOAD_FAILED, PACKAGE_INSTALL, PACKAGE_REMOVED;
    }

    /**
     * 点击类型
     */
    public enum ClickType {
        DOWNLOAD, INSTALL, LAUNCH, SYSTEM_INSTALL;
    }
}
