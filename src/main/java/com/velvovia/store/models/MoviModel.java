package com.velvovia.store.models;

// an app of the store catalogue
public class MoviModel {

    private final String lkname;
    private final String version;
    private final double v;
    private final String namepack;
    private boolean isinstailed;
    private boolean update;

    public MoviModel(String id, String type, String category, String lkname, String version, double v, String url,
                     String icone, String namepack, String size, String description, boolean isinstailed, boolean update) {
        this.lkname = lkname;
        this.version = version;
        this.v = v;
        this.namepack = namepack;
        this.isinstailed = isinstailed;
        this.update = update;
    }

    public String getLkname() {
        return lkname;
    }

    public String getVersion() {
        return version;
    }

    public double getV() {
        return v;
    }

    public String getNamepack() {
        return namepack;
    }

    public boolean isinstailed() {
        return isinstailed;
    }

    public void setIsinstailed(boolean isinstailed) {
        this.isinstailed = isinstailed;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }
}
