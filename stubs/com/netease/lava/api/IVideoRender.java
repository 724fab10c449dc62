/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): a video render target. */
package com.netease.lava.api;

/**
 * Something the engine can be told to draw a user's video into (a view or a custom renderer).
 * This engine carries no media, so nothing is ever drawn; it only keeps which render is bound to
 * which user.
 */
public interface IVideoRender {
}
