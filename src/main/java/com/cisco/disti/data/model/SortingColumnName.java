/*
 * Lists the keys a list can be sorted by, and each key carries a fixed integer code read through
 * getValue. The codes run from 0 to 32 in declaration order and then jump, so ExpiryDate has
 * ordinal 33 but value 61. Code that needs the integer must therefore call getValue, not
 * ordinal().
 */
package com.cisco.disti.data.model;

public enum SortingColumnName {
    Id(0),
    Timestamp(1),
    Name(2),
    Title(3),
    OwnerRegionName(4),
    OwnerSubRegionName(5),
    ArchitectureName(6),
    DeliveryTypeName(7),
    DateTime(8),
    OwnerCompanyName(9),
    EventTitle(10),
    NumberOfTotalViewed(11),
    NumberOfVisitedWebsite(12),
    NumberOfEmailedLink(13),
    NumberOfContactedDistributor(14),
    NumberOfUniqueViewed(15),
    NumberOfUniqueVisitedWebsite(16),
    TotalEvents(17),
    NumberOfCommunityEvents(18),
    MembersViewed(19),
    NumberOfShareOnFacebook(20),
    NumberOfShareOnTwitter(21),
    NumberOfShareByEmail(22),
    OwnerDistributor(23),
    DisplayTargetRegions(24),
    DisplayCategories(25),
    CreatedByUserName(26),
    PublishedDate(27),
    CreatedDate(28),
    PostTitle(29),
    AverageRating(30),
    NumberOfShareOnWeibo(31),
    EventTypeOrder(32),
    ExpiryDate(61);

    private final int value;

    private SortingColumnName(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
