// Stands in for the SmartDeviceLink class com.smartdevicelink.proxy.rpc.Choice.
package com.smartdevicelink.proxy.rpc;

import java.util.Vector;

/**
 * Unlike SmartDeviceLink's Choice, this stub has no secondary or tertiary text or secondary image.
 */
public class Choice {

    private Integer choiceID;
    private String menuName;
    private Vector<String> vrCommands;
    private Image image;

    public Integer getChoiceID() {
        return choiceID;
    }

    public void setChoiceID(Integer choiceID) {
        this.choiceID = choiceID;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public Vector<String> getVrCommands() {
        return vrCommands;
    }

    public void setVrCommands(Vector<String> vrCommands) {
        this.vrCommands = vrCommands;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }
}
