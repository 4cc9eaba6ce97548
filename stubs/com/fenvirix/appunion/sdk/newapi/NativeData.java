/*
 * Stand-in for the ad union's SDK (an ad network, not available here): one item of the "guess you
 * like" list.
 */
package com.fenvirix.appunion.sdk.newapi;

public class NativeData {
}
