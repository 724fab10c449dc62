/* Stand-in for the JS app host's component data (the host is not served by any registry). */
package io.dcloud.feature.uniapp.ui.action;

/** The attributes and styles that a page gives a component; the plug-in only passes it on. */
public class AbsComponentData {
}
