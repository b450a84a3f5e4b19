/* Stand-in for the framework interface com.zoho.versioning.Component: a versioned component of the installation. */
package com.zoho.versioning;

public interface Component {

    int compare(String version1, String version2);

    PatchType getPatchType(String version);

    String name();

    String version();

    String description();

    String[] componentType();

    String[][] dependencies();
}
