/*
 * Plain data holder for one dashboard widget with a getter and setter pair for each of its four
 * fields and no checks. Unset fields read as 0 for the id and null for the strings.
 */
package com.me.apm.dashboard.server.model;

/**
 * A widget placed on a dashboard (AM_MYPAGE_WIDGETS).
 */
public class WidgetModel
{
    private int id;
    private String name;
    private String description;
    private String type;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}
