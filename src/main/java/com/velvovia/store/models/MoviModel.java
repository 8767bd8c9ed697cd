/*
 * Holds a catalogue app's name, version text, numeric version and package name, all fixed at
 * construction. Its installed and update flags can be changed later through setters.
 */
package com.velvovia.store.models;

// an app of the store catalogue
public class MoviModel {

    private final String name;
    private final String version;
    /**
     * The caller supplies this number separately; nothing here checks that it matches the version
     * text.
     */
    private final double versionNumber;
    private final String packageName;
    /**
     * Installed and update are independent flags; MainActivity shows update first when both are
     * true.
     */
    private boolean installed;
    private boolean update;

    public MoviModel(String id, String type, String category, String name, String version, double versionNumber, String url,
                     String icon, String packageName, String size, String description, boolean installed, boolean update) {
        this.name = name;
        this.version = version;
        this.versionNumber = versionNumber;
        this.packageName = packageName;
        this.installed = installed;
        this.update = update;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public double getVersionNumber() {
        return versionNumber;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }
}
