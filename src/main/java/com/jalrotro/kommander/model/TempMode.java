package com.jalrotro.kommander.model;

/**
 * One feature parameter of a device (temperature, humidity, power state...): paramType tells
 * which, content holds its value.
 */
public class TempMode {
    private String name;
    private String content;
    private String describe;
    private int paramType;

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescribe() {
        return describe;
    }

    public int getParamType() {
        return paramType;
    }
}
