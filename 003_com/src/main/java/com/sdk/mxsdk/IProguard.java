package com.sdk.mxsdk;

/**
 * marker interface for external api
 */
public interface IProguard {}
