/*
 * Enumerates tracked event parameter kinds such as cart, link, purchase, login and search, plus
 * None.
 */
package com.cyvirio.ace.common.config;

public enum ACEPublicStaticConfig$ACEParamsType {
    AddInCart,
    DeleteInCart,
    TrackLinkEvent,
    TrackTelEvent,
    TrackEvent,
    AppearProduct,
    Buy,
    Leave,
    Login,
    Join,
    Search,
    None
}
