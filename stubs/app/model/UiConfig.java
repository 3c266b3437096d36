/*
 * Stand-in for the update library's UiConfig (see update/UpdateAppUtils.java).
 */
package model;

public class UiConfig {

    private String uiType;

    public void setUiType(String uiType) {
        this.uiType = uiType;
    }
}
