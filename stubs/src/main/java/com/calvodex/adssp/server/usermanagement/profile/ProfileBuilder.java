// Stands in for com.calvodex.adssp.server.usermanagement.profile.ProfileBuilder (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.usermanagement.profile;

public class ProfileBuilder {
}
