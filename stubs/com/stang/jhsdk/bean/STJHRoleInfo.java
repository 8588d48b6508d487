package com.stang.jhsdk.bean;

/** Stand-in for the channel SDK's role report bean. */
public class STJHRoleInfo {
    private int reportRoleType;
    private long happenedTime;
    private String roleId;
    private String roleName;
    private int roleServerId;
    private String roleServerName;
    private int roleLevel;
    private int roleMoney;
    private String roleFightValue;

    public int getReportRoleType() {
        return reportRoleType;
    }

    public void setReportRoleType(int reportRoleType) {
        this.reportRoleType = reportRoleType;
    }

    public void setHappenedTime(long happenedTime) {
        this.happenedTime = happenedTime;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleServerId() {
        return roleServerId;
    }

    public void setRoleServerId(int roleServerId) {
        this.roleServerId = roleServerId;
    }

    public void setRoleServerName(String roleServerName) {
        this.roleServerName = roleServerName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleMoney(int roleMoney) {
        this.roleMoney = roleMoney;
    }

    public void setRoleFightValue(String roleFightValue) {
        this.roleFightValue = roleFightValue;
    }

    @Override
    public String toString() {
        return "type=" + reportRoleType + " time=" + happenedTime + " role=" + roleId + "/" + roleName
                + " server=" + roleServerId + "/" + roleServerName + " level=" + roleLevel
                + " money=" + roleMoney + " power=" + roleFightValue;
    }
}
