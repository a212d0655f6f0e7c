package com.caldaza.model;

/**
 * The character the player chose: its server area and role.
 */
public class CharacterInfo {
    private final String areaId;
    private final String roleId;

    /**
     * Both ids are fixed once made, so another character choice needs a new object.
     */
    public CharacterInfo(String areaId, String roleId) {
        this.areaId = areaId;
        this.roleId = roleId;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getRoleId() {
        return roleId;
    }
}
