/*
 * Feeds XML profile replies straight to GetProfileConnection.deserializeResponse, with status 200
 * and a null third argument, and checks the CiscoUser it returns. The tests expect the first User
 * element to be read wherever it is nested and whitespace around values to be trimmed. They also
 * expect unknown elements, including any children, to be passed over, and a reply with no User to
 * give null.
 */
package com.cisco.cia.auth.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetProfileConnectionTest {

    private static CiscoUser parse(String xml) throws Exception {
        // A new connection is built for every reply, so no parse sees state left by another.
        GetProfileConnection connection = new GetProfileConnection(RuntimeEnvironment.getApplication(), new HashMap<>());
        return connection.deserializeResponse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), 200, null);
    }

    @Test
    public void firstUserAtAnyDepthIsRead() throws Exception {
        // Sender sits outside User, Extra is not a profile field, and the second User must not
        // overwrite the first, so the fields must all come from the first User.
        CiscoUser user = parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<AcknowledgeUserProfileResponse><ApplicationArea><Sender>sso</Sender></ApplicationArea>"
                + "<DataArea><User><UserID> jdoe </UserID><UserFirstName>Jane</UserFirstName>"
                + "<Extra>ignored</Extra><Street2>Suite 5</Street2><Email>jane@example.com</Email></User>"
                + "<User><UserID>other</UserID></User></DataArea></AcknowledgeUserProfileResponse>");

        assertEquals("jdoe", user.getUserId());
        assertEquals("Jane", user.getUserFirstName());
        assertEquals("Suite 5", user.getStreet2());
        assertEquals("jane@example.com", user.getEmail());
    }

    @Test
    public void anUnknownElementWithChildrenIsSkippedWhole() throws Exception {
        // Extra holds a child of its own. Email after it is read only if the whole Extra subtree
        // is skipped, not just its opening tag.
        CiscoUser user = parse("<AcknowledgeUserProfileResponse><DataArea><User><UserID>jdoe</UserID>"
                + "<Extra><Inner>x</Inner></Extra><Email>jane@example.com</Email></User></DataArea></AcknowledgeUserProfileResponse>");

        assertEquals("jane@example.com", user.getEmail());
    }

    @Test
    public void replyWithoutUserGivesNoProfile() throws Exception {
        // DataArea is empty, so there is no user to build and null is expected.
        assertNull(parse("<AcknowledgeUserProfileResponse><DataArea/></AcknowledgeUserProfileResponse>"));
    }
}
