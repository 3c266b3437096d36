/*
 * Holds one element of a reply's data array, and Gson fills it by reflection from matching JSON
 * names. There are no setters, so only Gson writes the fields. Each field is a String, and any
 * field whose name the item lacks stays null, so a material returns null from the appVersion
 * getters and a version record returns null from the material ones.
 */
package com.lanrilia.ppt.tools;

/**
 * One item of a server reply, filled by Gson from the reply's JSON by field name. Materials fill
 * the material and scene fields, a version record fills the appVersion fields.
 */
public class Bean {

    private String materialId;
    private String materialName;
    private String materialCover;
    private String materialClickVolume;
    private String materialDescription;
    private String materialPreview;
    private String materialContent;
    private String scenesName;
    private String scenesAbbreviation;
    /**
     * All four are Strings, so a caller compares a version code as text or parses it first.
     */
    private String appVersionCode;
    private String appVersionName;
    private String appDownloadUrl;
    private String appDescription;

    public String getMaterialId() {
        return materialId;
    }

    public String getMaterialName() {
        return materialName;
    }

    public String getMaterialCover() {
        return materialCover;
    }

    public String getMaterialClickVolume() {
        return materialClickVolume;
    }

    public String getMaterialDescription() {
        return materialDescription;
    }

    public String getMaterialPreview() {
        return materialPreview;
    }

    public String getMaterialContent() {
        return materialContent;
    }

    public String getScenesName() {
        return scenesName;
    }

    public String getScenesAbbreviation() {
        return scenesAbbreviation;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    public String getAppDescription() {
        return appDescription;
    }
}
