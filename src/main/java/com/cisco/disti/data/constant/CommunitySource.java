/*
 * Two string constants naming where a community comes from.
 */
package com.cisco.disti.data.constant;

public interface CommunitySource
{
    String CISCO = "Cisco";
    String DISTRIBUTOR = "Distributor";
}
