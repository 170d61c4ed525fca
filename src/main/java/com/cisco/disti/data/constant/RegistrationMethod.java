/*
 * Registration options, serialized by constant name, with NoRegistration returned as the parser
 * default.
 */
package com.cisco.disti.data.constant;

import com.drarerio.android.serialize.parser.EnumGenericParser;

public enum RegistrationMethod implements EnumGenericParser<RegistrationMethod, String>
{
    InAppRegistration,
    ExternalWebsiteRegistration,
    NoRegistration;

    /**
     * Returned by getDefaultValue.
     */
    public static final RegistrationMethod DEFAULT = RegistrationMethod.NoRegistration;

    @Override
    public String getValue()
    {
        return this.name();
    }

    @Override
    public RegistrationMethod getDefaultValue()
    {
        return DEFAULT;
    }
}
