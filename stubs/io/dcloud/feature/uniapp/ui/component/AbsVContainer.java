/* Stand-in for the JS app host's view container (the host is not served by any registry). */
package io.dcloud.feature.uniapp.ui.component;

/** The page element that holds a component; the plug-in only passes it on. */
public class AbsVContainer {
}
