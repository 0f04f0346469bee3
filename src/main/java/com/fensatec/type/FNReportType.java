/*
 * Enum of reportable game events: login, role creation and a finished tutorial.
 */
package com.fensatec.type;

public enum FNReportType
{
    /*
     * 登入
     */
    Login,
    /*
     * 注册角色
     */
    CreateRole,
    /*
     * 完成新手教程
     */
    GuideFinish,
}
