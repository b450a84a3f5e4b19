/*
 * Plain holder passed between the dashboard service and the DAO. The lists start empty, and the
 * setters store the list passed in, so the caller and the model share it.
 */
package com.me.apm.dashboard.server.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A dashboard (a row of AM_MYPAGES) with the users and user roles it is shown to and the widget
 * types it holds.
 */
public class DashboardModel
{
    /**
     * Stays 0 until DashboardDAO.persistDashboard sets the new PAGEID; updates find the row by it.
     */
    private int id;
    private String name;
    private String description;
    /**
     * Stored as PAGETYPE; application dashboards use "APPLICATION".
     */
    private String type;
    private int userSelectionType;
    private long userID;
    /**
     * Saved to AM_MYPAGE_USERS and AM_MYPAGE_USERGROUPS; saving replaces every existing row there
     * with these values.
     */
    private List<Long> selectedUsers = new ArrayList<>();
    private List<String> selectedUserGroups = new ArrayList<>();
    /**
     * AppWidgetType ids; ApplicationDashboard creates one widget for each id.
     */
    private List<Integer> selectedWidgets = new ArrayList<>();

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getUserSelectionType() { return userSelectionType; }
    public void setUserSelectionType(int userSelectionType) { this.userSelectionType = userSelectionType; }
    public long getUserID() { return userID; }
    public void setUserID(long userID) { this.userID = userID; }
    public List<Long> getSelectedUsers() { return selectedUsers; }
    public void setSelectedUsers(List<Long> selectedUsers) { this.selectedUsers = selectedUsers; }
    public List<String> getSelectedUserGroups() { return selectedUserGroups; }
    public void setSelectedUserGroups(List<String> selectedUserGroups) { this.selectedUserGroups = selectedUserGroups; }
    public List<Integer> getSelectedWidgets() { return selectedWidgets; }
    public void setSelectedWidgets(List<Integer> selectedWidgets) { this.selectedWidgets = selectedWidgets; }
}
