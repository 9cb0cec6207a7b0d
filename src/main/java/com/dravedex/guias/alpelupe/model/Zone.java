package com.dravedex.guias.alpelupe.model;

/**
 * An area offered on the zone screen: its name, its map image and the place code it opens.
 */
public class Zone {
    /**
     * Set only by the constructor. With no setters, a Zone never changes after it is created.
     */
    private String name;
    private int iconRes;
    private String code;

    public Zone(String name, int iconRes, String code) {
        this.name = name;
        this.iconRes = iconRes;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getCode() {
        return code;
    }
}
