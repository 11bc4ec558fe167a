// Stand-in for the plugin framework's annotation, which no registry serves: it marks a host
// component that the plugin imports; plain Spring injection does that here.
package com.atlassian.plugin.spring.scanner.annotation.imports;

public @interface ComponentImport {
}
