/*
 * Stand-in for the Chartboost SDK, not the SDK: it calls no network and draws no ad. It keeps which
 * locations hold a cached ad, drives the delegate as the SDK does, and logs under the tag "Chartboost".
 */
package com.chartboost.sdk.Model;

public final class CBError {
	private CBError() {
	}

	public enum CBImpressionError {
		NO_AD_FOUND
	}

	public enum CBClickError {
	}
}
