/*
 * Intent action strings gathered in one interface so screens can be started by action name. Each
 * value is this package name, then intent.action, then an upper-case label. Renaming one breaks
 * any code or filter that compares against the old string.
 */
package com.cisco.android.pems;

public interface CiscoIntents {

    String ACTION_LOGIN = "com.cisco.android.pems.intent.action.LOGIN";
    String ACTION_SETTING = "com.cisco.android.pems.intent.action.SETTING";
    String ACTION_MY_PROFILE = "com.cisco.android.pems.intent.action.MY_PROFILE";

    String ACTION_CISCO_EVENTS = "com.cisco.android.pems.intent.action.CISCO_EVENTS";
    String ACTION_CISCO_PROMOTIONS = "com.cisco.android.pems.intent.action.CISCO_PROMOTIONS";
    String ACTION_BLOGS = "com.cisco.android.pems.intent.action.BLOGS";

    String ACTION_DISTRIBUTOR_EVENTS = "com.cisco.android.pems.intent.action.DISTRIBUTOR_EVENTS";
    String ACTION_DISTI_MINUTES = "com.cisco.android.pems.intent.action.DISTI_MINUTES";
    String ACTION_DISTRIBUTOR_LOCATOR = "com.cisco.android.pems.intent.action.DISTRIBUTOR_LOCATOR";

}
