/*
 * Seven setting categories with no attached data; the names are used as given.
 */
package com.cisco.disti.data.constant;

public enum SettingType
{
    Architecture, Distributor, CiscoRegion, DeliveryType, VerticalMarket, Community, CommunicationLanguage
}
